/*
 * Builds and walks a fixed table of exercise stages, one row per stage from FITNESS_STEP_BEFORE to
 * FITNESS_STEP_EXIT, where each row holds one or more StepData options. An option carries a
 * duration in seconds, the stage to go to next, a heart-rate range and the WT values picked by
 * that range. The constructor chooses one table from _progType, _sex, _old and _level and fills
 * the rows. A caller then reads getTime and getWT for the current stage and moves on with setNext.
 * The heart-rate band found in one stage, kept in _nextPos, picks which option a multi-option
 * stage (STEP3 in the banded tables) starts with.
 */
package jp.co.bratavia.bu01a.activities.mode.physical_fitness;

import android.util.Log;

/**
 * Holds the stage table together with a cursor (_step, _pos, _nextPos) into it, so one instance
 * follows one run through the stages in order.
 */
public class StepDataList {
	/**
	 * These values are row indices into _stepDataList and also the values stored in each StepData
	 * next field. FITNESS_STEP_EXIT2 (8) has no row of its own, because the table is sized
	 * FITNESS_STEP_EXIT + 1.
	 */
	public final static int FITNESS_STEP_BEFORE = 0;
	public final static int FITNESS_STEP_COUNTDOWN = 1;
	public final static int FITNESS_STEP_STEP1 = 2;
	public final static int FITNESS_STEP_STEP2 = 3;
	public final static int FITNESS_STEP_STEP3 = 4;
	public final static int FITNESS_STEP_AFTER1 = 5;
	public final static int FITNESS_STEP_AFTER2 = 6;
	public final static int FITNESS_STEP_EXIT = 7;
	public final static int FITNESS_STEP_EXIT2 = 8;
	
	/**
	 * Both values are seconds. They are used as the duration of the BEFORE row and of the
	 * COUNTDOWN row in most tables; some tables write the countdown as the literal 5 instead.
	 */
	public final static int STEP_COUNTDOWN_TIME = 5;
	public final static int STEP_WAIT_TIME = 55;
	
	/**
	 * With _progType 11 this is a column index into _rampWtData, so it must be 0 or 1. With any
	 * other program, 0 picks the first group of tables and any other value picks the second.
	 */
	private int _sex;
	/**
	 * Picks the table when _progType is not 11: each of 10 to 18 has its own case, and the ranges
	 * 19–29, 30–39, 40–49 and 50 or more each share one table. A value below 10 matches nothing.
	 */
	private int _old;
	
	/**
	 * Row index of the current stage. It starts at FITNESS_STEP_BEFORE and is changed only by the
	 * two setNext methods.
	 */
	private int _step;
	
	/**
	 * The value 11 selects the ramp table built from _rampWtData. Every other value falls through
	 * to the _sex/_old tables.
	 */
	private int _progType;
	/**
	 * Row index into _rampWtData, so it must be 0, 1 or 2. It is read only when _progType is 11.
	 */
	private int _level;
	
	/**
	 * Set only on the _progType 11 path. The other paths leave it null.
	 */
	private int[][] _rampWtData;
	
	/**
	 * The outer index is the stage (0–7) and the inner index is the option within that stage. A
	 * row no branch assigns stays null.
	 */
	private StepDataList.StepData[][] _stepDataList;
	
	/**
	 * Index of the active option within the current row. It is non-zero only on rows that hold
	 * more than one option.
	 */
	private int _pos;
	/**
	 * Heart-rate band 0, 1 or 2 from the last getWT(float) call. It is used both as the index into
	 * the current option's WT values and, on entering a multi-option row, as that row's option
	 * index.
	 */
	private int _nextPos;
	
	/**
	 * getStepDataList reads all four fields, so they must be assigned before it is called. The
	 * cursor starts at row 0, option 0, band 0.
	 */
	public StepDataList(int progType, int sex, int old, int lv) {
		
		_progType = progType;
		_sex = sex;
		_old = old;
		_level = lv;
		
		_step = FITNESS_STEP_BEFORE;
		_pos = 0;
		_nextPos = 0;
		// Eight rows, for BEFORE through EXIT. No row exists for EXIT2.
		_stepDataList = new StepDataList.StepData[FITNESS_STEP_EXIT + 1][];
		getStepDataList();
	}
	
	/**
	 * One option for a stage: the WT values per heart-rate band, an inclusive heart-rate range (0,
	 * 0 meaning none), a duration in seconds and the next stage index.
	 */
	public class StepData {
		/**
		 * Length is 1 for options with no range, where getStepAtHr always returns 0. Length is 3
		 * for options with a range, where it can return 0, 1 or 2. Every band result therefore
		 * indexes a value.
		 */
		private int[] _steps;
		private int _hrMin;
		private int _hrMax;
		private int _second;
		private int _next;
		public StepData(int[] step, int min, int max, int second, int next) {
			_steps = step;
			_hrMin = min;
			_hrMax = max;
			_second = second;
			_next = next;
		}
		/**
		 * Number of WT values held, 1 or 3 in the shown tables.
		 */
		public int getCount() { return _steps.length; }
		// 0: no heart rate range or below it, 1: within it, 2: above it
		public int getStepAtHr(float hr) {
			// Both comparisons are strict, so hr equal to _hrMin or _hrMax counts as within the
			// range. With the range 98..122: hr 97.5 gives 0, hr 98 and hr 122 give 1, hr 122.5
			// gives 2.
			if ((_hrMin == 0 && _hrMax == 0) || hr < _hrMin) {
				return 0;
			}
			else if (hr > _hrMax) {
				return 2;
			}
			return 1;
		}
		/**
		 * pos must be below getCount(). The outer getWT methods pass a band index, which the
		 * layout described above keeps in range.
		 */
		public int getWT(int pos) {
			return _steps[pos];
		}
		public int getTime() {
			return _second;
		}
		public int getNext() {
			return _next;
		}
	}
	
	/**
	 * Fills rows 0–6 from the selected table and then row 7 the same way for every path. It is
	 * called by the constructor; calling it again reassigns the rows from the current field values
	 * but does not reset the cursor.
	 */
	public void getStepDataList() {
		if(_progType == 11){
			// Minutes; the STEP1 row below uses tNormal * 60 = 1800 seconds.
			int tNormal = 30;
			
			// indexed by [level][sex]
			_rampWtData = new int[][]{
					  {15, 10},
					  {8, 5},
					  {25, 15},
			};
			
			// Rows 2–4 below read _rampWtData[_level][_sex]. A _level above 2 or a _sex above 1
			// therefore throws ArrayIndexOutOfBoundsException while the constructor runs.
			_stepDataList[0] = new StepDataList.StepData[] {
					new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN),
			};
			
			_stepDataList[1] = new StepDataList.StepData[] {
					new StepDataList.StepData(new int[] { 0 },0,0,STEP_COUNTDOWN_TIME,FITNESS_STEP_STEP1),
			};
			// WT is the ramp value times 30. For example, _level 1 and _sex 0 gives 8 * 30 = 240,
			// and _level 2 and _sex 0 gives 25 * 30 = 750. The next field jumps straight to
			// AFTER1, past rows 3 and 4.
			_stepDataList[2] = new StepDataList.StepData[] {
					new StepDataList.StepData(new int[] { _rampWtData[_level][_sex]*30 }, 0, 0, tNormal * 60, FITNESS_STEP_AFTER1),
			};
			// Rows 3 and 4 last 0 seconds and hold the unscaled ramp value. They are reached only
			// by stepping row by row with setNext(), not by following the next fields.
			_stepDataList[3] = new StepDataList.StepData[] {
					new StepDataList.StepData(new int[] { _rampWtData[_level][_sex] }, 0, 0, 0, FITNESS_STEP_STEP3),
			};
			_stepDataList[4] = new StepDataList.StepData[] {
					new StepDataList.StepData(new int[] { _rampWtData[_level][_sex] }, 0, 0, 0, FITNESS_STEP_AFTER1),
			};

			// The closing stages run 15 seconds and then 45 seconds before EXIT, the same as in
			// every other table.
			_stepDataList[5] = new StepDataList.StepData[] {
					new StepDataList.StepData(new int[] { 0 },0,0,15,FITNESS_STEP_AFTER2),
			};
			
			_stepDataList[6] = new StepDataList.StepData[] {
					new StepDataList.StepData(new int[] { 0 },0,0,45,FITNESS_STEP_EXIT),
			};
		}else {
			// _sex 0 selects this group; every other value goes to the else group.
			if (_sex == 0) {
			// Cases 10–18 hold single-value rows with no heart-rate range, so getWT(float) always
			// returns that value and _nextPos stays 0.
			switch (_old) {
			case 10:
				_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
				_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1), };
				// Three 180-second stages with rising WT of 25, 50 and 75. Cases 10 and 11 are
				// identical.
				_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 25 }, 0, 0, 180, FITNESS_STEP_STEP2), };
				_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 50 }, 0, 0, 180, FITNESS_STEP_STEP3), };
				_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 75 }, 0, 0, 180, FITNESS_STEP_AFTER1), };
				_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
				_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				break;
			case 11:
				_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
				_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1), };
				_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 25 }, 0, 0, 180, FITNESS_STEP_STEP2), };
				_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 50 }, 0, 0, 180, FITNESS_STEP_STEP3), };
				_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 75 }, 0, 0, 180, FITNESS_STEP_AFTER1), };
				_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
				_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				break;
			case 12:
				_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
				_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1), };
				_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 25 }, 0, 0, 180, FITNESS_STEP_STEP2), };
				// From case 12 onward the STEP2 and STEP3 values grow: 25, 75, 100 here, and 50,
				// 100, 150 for cases 15 to 18.
				_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 75 }, 0, 0, 180, FITNESS_STEP_STEP3), };
				_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 100 }, 0, 0, 180, FITNESS_STEP_AFTER1), };
				_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
				_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				break;
			case 13:
				_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
				_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1), };
				_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 50 }, 0, 0, 180, FITNESS_STEP_STEP2), };
				_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 75 }, 0, 0, 180, FITNESS_STEP_STEP3), };
				_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 100 }, 0, 0, 180, FITNESS_STEP_AFTER1), };
				_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
				_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				break;
			case 14:
				_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
				_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1), };
				_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 50 }, 0, 0, 180, FITNESS_STEP_STEP2), };
				_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 75 }, 0, 0, 180, FITNESS_STEP_STEP3), };
				_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 125 }, 0, 0, 180, FITNESS_STEP_AFTER1), };
				_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
				_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				break;
			case 15:
				_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
				_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1), };
				_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 50 }, 0, 0, 180, FITNESS_STEP_STEP2), };
				_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 100 }, 0, 0, 180, FITNESS_STEP_STEP3), };
				_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 150 }, 0, 0, 180, FITNESS_STEP_AFTER1), };
				_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
				_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				break;
			case 16:
				_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
				_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1), };
				_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 50 }, 0, 0, 180, FITNESS_STEP_STEP2), };
				_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 100 }, 0, 0, 180, FITNESS_STEP_STEP3), };
				_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 150 }, 0, 0, 180, FITNESS_STEP_AFTER1), };
				_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
				_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				break;
			case 17:
				_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
				_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1), };
				_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 50 }, 0, 0, 180, FITNESS_STEP_STEP2), };
				_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 100 }, 0, 0, 180, FITNESS_STEP_STEP3), };
				_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 150 }, 0, 0, 180, FITNESS_STEP_AFTER1), };
				_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
				_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				break;
			case 18:
				_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
				_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1), };
				_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 50 }, 0, 0, 180, FITNESS_STEP_STEP2), };
				_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 100 }, 0, 0, 180, FITNESS_STEP_STEP3), };
				_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 150 }, 0, 0, 180, FITNESS_STEP_AFTER1), };
				_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
				_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				break;
			// Only the four ranges below fill the rows. An _old below 10 leaves rows 0–6 null,
			// with just the EXIT row assigned after the switch.
			default:
				if (_old >= 19 && _old <= 29) {
					_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
					_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1), };
					_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 50 }, 0, 0, 180, FITNESS_STEP_STEP2), };
					// STEP2 is the first banded row. For example, hr 90 gives band 0 and WT 125,
					// hr 110 gives band 1 and WT 80, and hr 130 gives band 2 and WT 60. The band
					// stored last is the STEP3 option chosen by setNext.
					_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 125, 80, 60 }, 98, 122, 180, FITNESS_STEP_STEP3), };
					// Three options, indexed by the STEP2 band. Ending STEP2 in band 2 starts
					// STEP3 on the {100, 85, 70} option, whose range is 126..133, and later
					// getWT(float) calls re-band within that option.
					_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] {
							new StepDataList.StepData(new int[] { 210, 160, 135 }, 117, 137, 180, FITNESS_STEP_AFTER1),
							new StepDataList.StepData(new int[] { 150, 125, 90 }, 115, 139, 180, FITNESS_STEP_AFTER1), 
							new StepDataList.StepData(new int[] { 100, 85, 70 }, 126, 133, 180, FITNESS_STEP_AFTER1), };
					_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
					_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 },	0, 0, 45, FITNESS_STEP_EXIT), };
				} else if (_old >= 30 && _old <= 39) {
					_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
					_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1), };
					_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 50 }, 0, 0, 180, FITNESS_STEP_STEP2), };
					_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 120, 75, 55 }, 93, 117,180, FITNESS_STEP_STEP3), };
					// Same layout as the 19–29 table, with lower WT values and different
					// heart-rate ranges.
					_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] {
							new StepDataList.StepData(new int[] { 175, 150, 125 }, 115, 132, 180, FITNESS_STEP_AFTER1),
							new StepDataList.StepData(new int[] { 140, 115, 80 }, 108, 132, 180, FITNESS_STEP_AFTER1),
							new StepDataList.StepData(new int[] { 90, 75, 60 },	122, 132, 180, FITNESS_STEP_AFTER1), };
					_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
					_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				} else if (_old >= 40 && _old <= 49) {
					_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
					_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_COUNTDOWN_TIME, FITNESS_STEP_STEP1), };
					_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 25 }, 0, 0, 180, FITNESS_STEP_STEP2), };
					_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 115, 70, 50 }, 81, 103, 180, FITNESS_STEP_STEP3), };
					// The first two options share the upper bound 130. The third option has the
					// narrowest values, 85, 70 and 55.
					_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] {
							new StepDataList.StepData(new int[] { 160, 140, 120 }, 113, 130,	180, FITNESS_STEP_AFTER1),
							new StepDataList.StepData(new int[] { 130, 100, 80 }, 106, 130,	180, FITNESS_STEP_AFTER1),
							new StepDataList.StepData(new int[] { 85, 70, 55 }, 115, 135, 180, FITNESS_STEP_AFTER1), };
					_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
					_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				} else if (_old >= 50) {
					_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
					// The literal 5 equals STEP_COUNTDOWN_TIME, so this countdown lasts as long as
					// the others in this group.
					_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 5, FITNESS_STEP_STEP1), };
					_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 25 }, 0, 0, 180, FITNESS_STEP_STEP2), };
					// The range 80..100 is the lowest STEP2 range in this group.
					_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 75, 50, 40 }, 80, 100, 180, FITNESS_STEP_STEP3), };
					_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] {
							new StepDataList.StepData(new int[] { 130, 130, 85 }, 100, 124,	180, FITNESS_STEP_AFTER1),
							new StepDataList.StepData(new int[] { 120, 90, 60 }, 100, 124,	180, FITNESS_STEP_AFTER1),
							new StepDataList.StepData(new int[] { 70, 50, 45 }, 107, 127, 180, FITNESS_STEP_AFTER1), };
					_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
					_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				}

				break;

			}

		}
		else {
			// Any _sex other than 0 lands here. The countdown rows in this group all use the
			// literal 5 rather than the constant.
			switch (_old) {
			case 10:
				_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
				_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 5, FITNESS_STEP_STEP1), };
				// Cases 10 and 11 use 20, 40 and 60, lower than the matching _sex 0 cases.
				_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 20 }, 0, 0, 180, FITNESS_STEP_STEP2), };
				_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 40 }, 0, 0, 180, FITNESS_STEP_STEP3), };
				_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 60 }, 0, 0, 180, FITNESS_STEP_AFTER1), };
				_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
				_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				break;
			case 11:
				_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
				_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 5, FITNESS_STEP_STEP1), };
				_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 20 }, 0, 0, 180, FITNESS_STEP_STEP2), };
				_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 40 }, 0, 0, 180, FITNESS_STEP_STEP3), };
				_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 60 }, 0, 0, 180, FITNESS_STEP_AFTER1), };
				_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
				_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				break;
			case 12:
				_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
				_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 5, FITNESS_STEP_STEP1), };
				// Cases 12 to 18 share the values 25, 75, 100 for case 12 and 50, 75, 100 for
				// cases 13 to 18.
				_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 25 }, 0, 0, 180, FITNESS_STEP_STEP2), };
				_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 75 }, 0, 0, 180, FITNESS_STEP_STEP3), };
				_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 100 }, 0, 0, 180, FITNESS_STEP_AFTER1), };
				_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
				_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				break;
			case 13:
				_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
				_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 5, FITNESS_STEP_STEP1), };
				_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 50 }, 0, 0, 180, FITNESS_STEP_STEP2), };
				_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 75 }, 0, 0, 180, FITNESS_STEP_STEP3), };
				_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 100 }, 0, 0, 180, FITNESS_STEP_AFTER1), };
				_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
				_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				break;
			case 14:
				_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
				_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 5, FITNESS_STEP_STEP1), };
				_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 50 }, 0, 0, 180, FITNESS_STEP_STEP2), };
				_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 75 }, 0, 0, 180, FITNESS_STEP_STEP3), };
				_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 100 }, 0, 0, 180, FITNESS_STEP_AFTER1), };
				_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
				_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				break;
			case 15:
				_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
				_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 5, FITNESS_STEP_STEP1), };
				_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 50 }, 0, 0, 180, FITNESS_STEP_STEP2), };
				_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 75 }, 0, 0, 180, FITNESS_STEP_STEP3), };
				_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 100 }, 0, 0, 180, FITNESS_STEP_AFTER1), };
				_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
				_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				break;
			case 16:
				_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
				_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 5, FITNESS_STEP_STEP1), };
				_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 50 }, 0, 0, 180, FITNESS_STEP_STEP2), };
				_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 75 }, 0, 0, 180, FITNESS_STEP_STEP3), };
				_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 100 }, 0, 0, 180, FITNESS_STEP_AFTER1), };
				_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
				_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				break;
			case 17:
				_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
				_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 5, FITNESS_STEP_STEP1), };
				_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 50 }, 0, 0, 180, FITNESS_STEP_STEP2), };
				_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 75 }, 0, 0, 180, FITNESS_STEP_STEP3), };
				_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 100 }, 0, 0, 180, FITNESS_STEP_AFTER1), };
				_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
				_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				break;
			case 18:
				_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
				_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 5, FITNESS_STEP_STEP1), };
				_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 50 }, 0, 0, 180, FITNESS_STEP_STEP2), };
				_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 75 }, 0, 0, 180, FITNESS_STEP_STEP3), };
				_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 100 }, 0, 0, 180, FITNESS_STEP_AFTER1), };
				_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
				_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				break;
			default:
				// An _old below 10 again matches no range, leaving rows 0–6 null.
				if (_old >= 19 && _old <= 29) {
					_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
					_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 5, FITNESS_STEP_STEP1), };
					_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 25 }, 0, 0, 180, FITNESS_STEP_STEP2), };
					// Band example for the range 91..113: hr 120 gives band 2, so WT is 45 and
					// STEP3 later starts on its third option, {65, 55, 50}.
					_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 85, 65, 45 }, 91, 113, 180,
							FITNESS_STEP_STEP3), };
					_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] {
							new StepDataList.StepData(new int[] { 125, 105, 95 }, 120, 133,
									180, FITNESS_STEP_AFTER1),
							new StepDataList.StepData(new int[] { 100, 85, 75 }, 115, 133,
									180, FITNESS_STEP_AFTER1), new StepDataList.StepData(
									new int[] { 65, 55, 50 }, 125, 133, 180,
									FITNESS_STEP_AFTER1), };
					_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
					_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				} else if (_old >= 30 && _old <= 39) {
					_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
					_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 5, FITNESS_STEP_STEP1), };
					_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 25 }, 0, 0, 180, FITNESS_STEP_STEP2), };
					_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 80, 60, 40 }, 91, 113, 180,
							FITNESS_STEP_STEP3), };
					_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] {
							new StepDataList.StepData(new int[] { 115, 95, 85 }, 117, 130,
									180, FITNESS_STEP_AFTER1),
							new StepDataList.StepData(new int[] { 90, 75, 65 }, 112, 130,
									180, FITNESS_STEP_AFTER1), new StepDataList.StepData(
									new int[] { 60, 50, 45 }, 122, 130, 180,
									FITNESS_STEP_AFTER1), };
					_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
					_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				} else if (_old >= 40 && _old <= 49) {
					_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
					_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 5, FITNESS_STEP_STEP1), };
					_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 25 }, 0, 0, 180, FITNESS_STEP_STEP2), };
					_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 75, 55, 35 }, 88, 112, 180,
							FITNESS_STEP_STEP3), };
					// The second and third options here share the range 109..127 but differ in WT,
					// so the STEP2 band alone decides between them.
					_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] {
							new StepDataList.StepData(new int[] { 110, 90, 80 }, 114, 127,
									180, FITNESS_STEP_AFTER1),
							new StepDataList.StepData(new int[] { 85, 70, 60 }, 109, 127,
									180, FITNESS_STEP_AFTER1), new StepDataList.StepData(
									new int[] { 55, 45, 40 }, 109, 127, 180,
									FITNESS_STEP_AFTER1), };
					_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
					_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				} else if (_old >= 50) {
					_stepDataList[FITNESS_STEP_BEFORE] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, STEP_WAIT_TIME, FITNESS_STEP_COUNTDOWN), };
					_stepDataList[FITNESS_STEP_COUNTDOWN] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 5, FITNESS_STEP_STEP1), };
					_stepDataList[FITNESS_STEP_STEP1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 25 }, 0, 0, 180, FITNESS_STEP_STEP2), };
					_stepDataList[FITNESS_STEP_STEP2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 55, 45, 35 }, 87, 117, 180,
							FITNESS_STEP_STEP3), };
					// Every option here has the upper bound 120, so only the lower bound differs
					// between them.
					_stepDataList[FITNESS_STEP_STEP3] = new StepDataList.StepData[] {
							new StepDataList.StepData(new int[] { 100, 70, 60 }, 110, 120,
									180, FITNESS_STEP_AFTER1),
							new StepDataList.StepData(new int[] { 65, 55, 50 }, 104, 120,
									180, FITNESS_STEP_AFTER1), new StepDataList.StepData(
									new int[] { 45, 45, 40 }, 117, 120, 180,
									FITNESS_STEP_AFTER1), };
					_stepDataList[FITNESS_STEP_AFTER1] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 15, FITNESS_STEP_AFTER2), };
					_stepDataList[FITNESS_STEP_AFTER2] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 }, 0, 0, 45, FITNESS_STEP_EXIT), };
				}

				break;
			}
		}
		}
		// Runs after every branch, so row 7 is never null. It lasts 50 seconds, and its next field
		// is FITNESS_STEP_EXIT2 (8), which has no row.
		_stepDataList[FITNESS_STEP_EXIT] = new StepDataList.StepData[] { new StepDataList.StepData(new int[] { 0 },
				0, 0, 50, FITNESS_STEP_EXIT2), };

	}
	
	
	/**
	 * Always 8, the fixed length of the outer array, with null rows counted.
	 */
	public int getDataCount() { return _stepDataList.length; }

	/**
	 * Seconds of the option at (_step, _pos). The current row must have been filled for this call
	 * to work.
	 */
	public int getTime(){
		return _stepDataList[_step][_pos].getTime();
	}
	/**
	 * Uses the stored band rather than a new heart rate, so its result is the value last chosen by
	 * getWT(float) or set by setNext. Right after setNext enters a banded row with _nextPos 2,
	 * this returns option 2's third value. Logs through android.util.Log with an empty tag.
	 */
	public int getWT(){
		Log.d("","step:" + _step + " pos:" + _pos + " nextpos:" + _nextPos);
		return _stepDataList[_step][_pos].getWT(_nextPos);
	}
	/**
	 * Recomputes the band from hr, stores it in _nextPos for later getWT() calls and for setNext,
	 * then returns the matching WT value.
	 */
	public int getWT(float hr){
		_nextPos = _stepDataList[_step][_pos].getStepAtHr(hr);
		return _stepDataList[_step][_pos].getWT(_nextPos);
	}
	public int getStep() { return _step; }
	/**
	 * Advances exactly one row and never reads the next field. For _progType 11 this walks STEP1 →
	 * STEP2 → STEP3 → AFTER1 even though STEP1's next field names AFTER1. At the last row (EXIT)
	 * it does nothing.
	 */
	public void setNext(){
		if(_stepDataList.length > _step + 1){
			_step++;
			_pos = 0;
			// On a multi-option row the band from the previous stage becomes the option index, and
			// _nextPos stays as it is, so it also keeps indexing the WT values.
			if(_stepDataList[_step].length > 1){
				_pos = _nextPos;
			}else{
				// On a single-option row the band is reset so the one-value WT array is indexed at
				// 0 by getWT().
				_nextPos = 0;
			}
		}
	}
	/**
	 * Jumps to any row, applying the same option and band rules as setNext(). step must be 0–7,
	 * since index 8 (EXIT2) has no row. Passing getNext() follows the table's own next fields,
	 * which for _progType 11 goes from STEP1 straight to AFTER1.
	 */
	public void setNext(int step){
		_step = step;
		_pos = 0;
		if(_stepDataList[_step].length > 1){
			_pos = _nextPos;
		}else{
			_nextPos = 0;
		}
	}
	/**
	 * Next stage stored in the current option. From the EXIT row this is 8, which is not a valid
	 * setNext(int) argument.
	 */
	public int getNext(){
		return _stepDataList[_step][_pos].getNext();
	}
	
	public int getSex() { return _sex; }
	/**
	 * Hands out the row array held by this object, so changes made through it alter the table this
	 * instance walks.
	 */
	public StepDataList.StepData [] getStepDataAtIndex(int index) { return _stepDataList[index]; }
	///一阶段3步的总时间
	public int getStepTime(){
		// Sums the first-option durations of rows 2–4, skipping null rows. This gives 180 * 3 =
		// 540 for the _old tables, and 1800 + 0 + 0 = 1800 for _progType 11.
		int time = 0;
		if(_stepDataList[2] != null){
			time += _stepDataList[2][0].getTime();
		}
		if(_stepDataList[3] != null){
			time += _stepDataList[3][0].getTime();
		}
		if(_stepDataList[4] != null){
			time += _stepDataList[4][0].getTime();
		}	
		return time;
		
	}
	///获得下一阶段的时间
	public int getNextStepTime(){
		// _step must be below FITNESS_STEP_EXIT, because _step + 1 has to index a row of the
		// eight-row array. Only the first option's time is read, even on a multi-option row.
		int time = 0;
		if(_stepDataList[_step + 1] != null){
			time += _stepDataList[_step + 1][0].getTime();
		}
		return time;
		
	}
	///获得指定阶段的时间
	public int getStepTime(int AppWarmupStep){
		// Returns the first option's duration for any row 0–7, or 0 when that row was never
		// filled.
		int time = 0;
		if(_stepDataList[AppWarmupStep] != null){
			time += _stepDataList[AppWarmupStep][0].getTime();
		}
		return time;	
	}
	
	/**
	 * Returns the first WT value of STEP1's first option, or 0 if that row is null. For example,
	 * _progType 11 with _level 2 and _sex 1 gives 15 * 30 = 450, and the _sex 0 table for _old 12
	 * gives 25.
	 */
	public int getStepTorque(){
		int Torque = 0;
		if(_stepDataList[2] != null){
			Torque += _stepDataList[2][0].getWT(0);
		}
		return Torque;		
	}
}
