/*
 * Accumulates pedal-crank measurements per angular position: addPosition takes timestamped
 * position events, turns the time between consecutive positions into angular velocity and torque
 * through a seven-slot TorqueBuffer, and records torque and rpm into the DirectionData for a
 * position and into the left or right SideData. Each step's pass time is also kept in an
 * AssembledTimeDataList, which the export replays through the same buffer to write one row per
 * step. createJSON stores the header values, save writes the direction and side records followed
 * by the time list, and create(JSONObject, DataInputStream) reads them back in that order. The
 * export reuses _frontPos, _prevTime and the torque buffer, so running it overwrites live tracking
 * state.
 */
package jp.co.bratavia.bu01a.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.ExecutingResult;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.aggregater.DataAggregater;
import jp.co.bratavia.bu01a.data.list.AssembledTimeDataList;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.hardware.HardwareTimeController;
import jp.co.bratavia.lib.org.json.JSONObjectTool;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerAnalysisData extends ExtendData
{
	/**
	 * Positions per revolution; _halfPositionSize splits indices into left (below half) and right
	 * (half and above), e.g. 8 positions gives 0–3 left and 4–7 right.
	 */
	private int _positionSize;
	private int _halfPositionSize;
	/**
	 * One DirectionData per position index, indexed by the centre position computed in
	 * addPosition.
	 */
	private DirectionData[] _dircDataArray;
	private SideData _leftSideData;
	private SideData _rightSideData;
	private TorqueBuffer _torqueBuffer;

	/**
	 * Assembled time of the last recorded step; -1 means there is no reference yet, so the next
	 * event only sets it.
	 */
	private long _prevTime;
	/**
	 * _frontPos is the last position received; _graphFrontPos is the centre position last
	 * recorded, or -1 after a step that recorded nothing.
	 */
	private int _frontPos;
	private int _graphFrontPos;
	private float _torque;
	/**
	 * First position seen after creation or clear; -1 until then, and the export numbers its rows
	 * starting one step after it.
	 */
	private int _firstPos;
	private AssembledTimeDataList _timeList;
	
	private static final int REVISION = 2;
	private static final String JSON_KEY_REVISION = "revision";
	private static final String JSON_KEY_POSITION_SIZE = "positionSize";
	private static final String JSON_KEY_FIRST_POSITION = "firstPosition";
	private static final String JSON_KEY_TORQUE = "torque";
	/**
	 * Bundle count handed to the AssembledTimeDataList constructor in create.
	 */
	private static final int TIME_LIST_BUNDLE_COUNT = 1024 * 8;

	/**
	 * Bit flags returned by addPosition and combined with OR.
	 */
	public static final int PEDAL_POSITION_MASK_LEFT = 0x0001;
	public static final int PEDAL_POSITION_MASK_RIGHT = 0x0002;
	public static final int PEDAL_POSITION_GET_OVER_LEFT = 0x0004;
	public static final int PEDAL_POSITION_GET_OVER_RIGHT = 0x0008;

	/**
	 * コンストラクタ.<br>
	 * プライベートコンストラクタ.
	 * @param positionSize ペダルの位置数.
	 * @param torque　ペダル負荷.　単位はKp
	 */
	private PowerAnalysisData(int positionSize, float torque, int firstPos,
							  AssembledTimeDataList timeList)
	{
		super();

		_positionSize = positionSize;
		// Integer division, so an odd count such as 7 puts 3 positions on the left and 4 on the
		// right.
		_halfPositionSize = positionSize / 2;
		_dircDataArray = new DirectionData[positionSize];
		for(int i = 0; i < _positionSize; i++)
		{
			_dircDataArray[i] = new DirectionData();
		}
		_leftSideData = new SideData();
		_rightSideData = new SideData();
		_torqueBuffer = new TorqueBuffer(_positionSize, torque);
		
		_prevTime = -1;
		_frontPos = -1;
		_graphFrontPos = -1;

		_torque = torque;
		_firstPos = firstPos;
		// May be null when called from create(JSONObject, DataInputStream), which assigns the
		// loaded list afterwards.
		_timeList = timeList;
	}

	/**
	 * クリア.
	 */
	public void clear()
	{
		for(DirectionData dirctionData : _dircDataArray)
		{
			dirctionData.clear();
		}
		_leftSideData.clear();
		_rightSideData.clear();
		_torqueBuffer.clear();
		_timeList.clear();
		
		_prevTime = -1;
		_frontPos = -1;
		_graphFrontPos = -1;
		// Resetting _firstPos makes the next addPosition call act as the very first event again.
		_firstPos = -1;
	}
	
	/**
	 * 読み込み.
	 * @param readStream 読み込みストリーム.
	 * @return 成功=<b>true</b>.
	 */
	public boolean readStream(DataInputStream readStream)
	{
		// Reads in the same order save writes: each direction record, then left, then right; the
		// time list is read separately by create. It stops at the first failure, leaving records
		// already read updated.
		int size = _dircDataArray.length;
		for(int i = 0; i < size; i++)
		{
			if(! _dircDataArray[i].readStream(readStream))
			{
				return false;
			}
		}

		if(! _leftSideData.readStream(readStream))
		{
			return false;
		}

		if(! _rightSideData.readStream(readStream))
		{
			return false;
		}

		return true;
	}

	/**
	 * ペダルの負荷値を取得.
	 * @return　ペダル負荷値.　単位はKp
	 */
	public float getTorque()
	{
		return _torque;
	}

	/**
	 * ペダル位置数を取得.
	 * @return ペダル位置数.
	 */
	public int getPositionSize()
	{
		return _positionSize;
	}

	/**
	 * 一方向のDirectionDataを取得.
	 * @param index 位置　0 ～ (ペダル位置数 - 1).<br>
	 * 回転方向を向いてる状態が0で次に回転後、ペダルの位置が移動する方向に、
	 * 0から順に1,2.・・・とカウントアップする.
	 * @return DirectionData.
	 */
	public DirectionData getDirectionDataAtIndex(int index)
	{
		return _dircDataArray[index];
	}

	/**
	 * グラフ画面の先頭角度位置を取得.
	 * @return 位置　0 ～ (ペダル位置数 - 1).<br>
	 * 回転方向を向いてる状態が0で次に回転後、ペダルの位置が移動する方向に、
	 * 0から順に1,2.・・・とカウントアップする.
	 */
	public int getGraphFrontPosition()
	{
		return _graphFrontPos;
	}

	/**
	 * LEFTのSideDataを取得.
	 * @return SideData.
	 */
	public SideData getLeftSideData()
	{
		return _leftSideData;
	}

	/**
	 * RIGHTのSideDataを取得.
	 * @return SideData.
	 */
	public SideData getRightSideData()
	{
		return _rightSideData;
	}

	/**
	 * 周回情報の追加.
	 * @param data 情報.
	 * @param time 指定位置までの周回時間(AssembledTime).
	 * @param position 指定位置0から指定位置までの位置.
	 * @return 
	 *         bit:0 PEDAL_POSITION_MASK_LEFT:左ペダル<br>
	 *         bit:1 PEDAL_POSITION_MASK_RIGHT:右ペダル<br>
	 *         bit:2 PEDAL_POSITION_GET_OVER_LEFT:左ペダル回転超え(右から左)<br>
	 *         bit:3 PEDAL_POSITION_GET_OVER_RIGHT:右ペダル回転超え(左から右)<br>
	 *         bitなし 処理なし
	 */
	public int addPosition(DataAggregater data, long time, int position, boolean isContinus)
	{
		// A zero time is ignored and returns 0 without touching any state.
		if(time != 0)
		{
			long convertTime = HardwareTimeController.convertAssembledTimeToMillis(time);
			// Events stamped before the aggregator's start time are dropped.
			if(convertTime < data.getStartTime())
			{
				return 0;
			}
		
			// passTime stays -1 when there is no reference time; addedTime is the value fed to the
			// torque buffer, and a negative one means nothing is recorded.
			long passTime = -1;
			long addedTime = -1;
			if(_prevTime < 0){
				// The very first event only remembers its position and time; with no pass time
				// there is nothing to record, so it returns 0.
				if(_firstPos < 0)
				{
					//最初
					_firstPos = position;
					_frontPos = position;
					_prevTime = time;
					return 0;
				}
				else
				{
					//継続
					_prevTime = time;
				}
			}
			else
			{
				passTime = time - _prevTime;
			}

			if(isContinus)
			{
				// A continuation event drops the reference and leaves _frontPos and the time list
				// alone; addedTime stays -1, so the method returns 0 below.
				_prevTime = -1;
			}
			else
			{
				// A step to the next position gives diff 1, or 1 - _positionSize when wrapping,
				// e.g. 7 to 0 with 8 positions gives -7.
				int diff = position - _frontPos;
			
				if(diff != 1 && diff != (1 - _positionSize))
				{
					//連続したものではないのでリセット.
					_prevTime = -1;

					while(diff < 0)
					{
						diff += _positionSize;
					}

					// Adds one invalid entry to the time list and the buffer for each step from
					// _frontPos up to position, so both stay aligned with positions, e.g. 2 to 5
					// with 8 positions adds three entries.
					int i = _frontPos;
					while(i != position)
					{
						_timeList.addInvalid();

						i++;
						if(i >= _positionSize)
						{
							i = 0;
						}

						_torqueBuffer.addTime(-1);
					}
				}
				else
				{
					// No reference time existed, so a -1 placeholder keeps the time list one entry
					// per step.
					if(passTime < 0)
					{
						//周回しなかった.
						_timeList.addAssembledTime(-1);
						addedTime = passTime;
					}
					else
					{
						// The list's return value, not passTime, is what goes into the torque
						// buffer; a negative return also drops the reference.
						long value = _timeList.addAssembledTime(passTime);
						if(value < 0)
						{
							_prevTime = -1;
						}
						addedTime = value;
					}
				}
				_frontPos = position;
			}
		
			if(addedTime < 0)
			{
				// Invalidating the graph position makes the next recorded step count as coming
				// from the left side.
				_graphFrontPos = -1;
				return 0;
			}

			_torqueBuffer.addTime(addedTime);
			// The average is -1 until all seven slots hold valid times, so early steps are
			// recorded with torque 0.
			double nmTorque = _torqueBuffer.calclateAvarage();
			if(nmTorque < 0)
			{
				nmTorque = 0;
			}

			// The values belong to the position three steps behind the current one, the middle of
			// the seven buffered steps, e.g. position 1 with 8 positions gives 6, which is on the
			// right side.
			int centerPosition = _torqueBuffer.calclateCenterPositionWithFront(position);
			boolean isRight = centerPosition >= _halfPositionSize;
			SideData sideData = isRight ? _rightSideData : _leftSideData;
			DirectionData directionData = _dircDataArray[centerPosition];

			float rpm = data.getRpm();
			sideData.setTorque(nmTorque, centerPosition);
			sideData.setRpm(rpm);
			directionData.setTorque(nmTorque);
			directionData.setRpm(rpm);
			directionData.setTime(time);

			int ret = isRight ? PEDAL_POSITION_MASK_RIGHT : PEDAL_POSITION_MASK_LEFT;
			// A previous graph position of -1 counts as left; entering the right side sets
			// GET_OVER_LEFT and entering the left side sets GET_OVER_RIGHT.
			boolean pBefore = (_graphFrontPos < _halfPositionSize) ? false : true;
			if(isRight != pBefore)
			{
				ret |= isRight ? PEDAL_POSITION_GET_OVER_LEFT : PEDAL_POSITION_GET_OVER_RIGHT;
			}

			// The reference time advances only on recorded steps, so the next passTime covers
			// exactly one step.
			_prevTime = time;
			_graphFrontPos = centerPosition;
			return ret;
		}
		return 0;
	}

	/**
	 * 回転方向が指定角度か変換.<br>
	 * 0 = 0度<br>
	 * 1 = 360 / ペダルポジション数<br>
	 * ･<br>
	 * ･<br>
	 * (PositionSize -1) は (360/ペダルポジション数)*(ペダルポジション数 -1)<br>
	 * つまりペダルポジション数が4の場合、0,90,180,270の数値が返る.
	 * @param direction 回転方向値.
	 * @return 指定角度. 
	 */
	public int convertDirectionToDegree(int direction)
	{
		if(direction >= 0 && direction < _positionSize)
		{
			// Multiplies before dividing so integer division loses little, e.g. direction 3 with 8
			// positions gives 1080 / 8 = 135; out-of-range input returns -1.
			return 360 * direction / _positionSize;
		}
		return -1;
	}

	//以降インポートに関係

	/**
	 * JSONObject生成.<br>
	 * @return JSONObject.
	 */
	@Override
	public JSONObject createJSON()
	{
		// Returns null if the time list cannot build its JSON or a put throws.
		JSONObject jsonObj = createJSONBase(ModeDelegate.getModeDelegate(AppDefine.MODE_POWER_ANALYSIS));

		int firstPos = _firstPos;
		// An unset first position is stored as 0 so that create's range check accepts it on load.
		if(firstPos < 0)
		{
			firstPos = 0;
		}
		JSONObject timeListJSON = _timeList.createJSON();
		if(timeListJSON == null)
		{
			return null;
		}

		try
		{
			jsonObj.put(JSON_KEY_REVISION, REVISION);
			jsonObj.put(JSON_KEY_POSITION_SIZE, _positionSize);
			jsonObj.put(JSON_KEY_FIRST_POSITION, firstPos);
			jsonObj.put(JSON_KEY_TORQUE, _torque);
			// This key must match the one create reads the time list back from.
			jsonObj.put("AssembledTimeDataList", timeListJSON);
		}
		catch (JSONException e) 
		{
			return null;
		}

		return jsonObj;
	}

	@Override
	public int save(DataOutputStream writeStream)
	{
		// The direction and side records are written in the order readStream reads them, and the
		// time list is written last, matching the order create reads.
		try
		{
			int size = _dircDataArray.length;
			for(int i = 0; i < size; i++)
			{
				_dircDataArray[i].save(writeStream);
			}

			_leftSideData.save(writeStream);
			_rightSideData.save(writeStream);
		}
		catch(IOException e)
		{
			ExecutingResult.setException(e);
			// An IOException becomes a failed result state from ExecutingResult, and the time list
			// is then not written.
			return ExecutingResult.createFailedResultState(e.getMessage(), 4);
		}
		
		// On success the result is whatever the time list's save returns.
		return _timeList.save(writeStream);
	}

	public void addExportString(ExportBuilder builder)
	{
		//回転時間
		addRollingTimeString(builder);
	}

	private void addRollingTimeString(ExportBuilder builder)
	{
		// Half the buffer size, 3, is the number of entries the buffer is fed before the first
		// row, so that each row's centre item is three entries behind the newest.
		int amari = (TorqueBuffer.BUF_SIZE / 2);
		
		int count = _timeList.getCount();
		// Fewer than seven stored entries writes nothing, not even the header.
		if(count < (amari * 2) + 1)
		{
			//BUF_SIZE未満しかデータが無い場合は出力しない.
			return;
		}

		builder.beginLine();

		builder.appendText(R.string.second);
		builder.appendText(R.string.degree);
		builder.appendText(R.string.nmAverage);
		builder.appendText(R.string.nm);
		builder.appendText(R.string.rpm);

		builder.endLine();

		// Priming with entries 0–2 leaves the buffer's next slot at 3; adding entry 3 makes
		// getCenterItem return entry 0, so every stored entry yields exactly one row.
		_torqueBuffer.clear();
		for(int i = 0; i < amari; i++)
		{
			long time = _timeList.getAssembledTimeAtIndex(i); 
			_torqueBuffer.addTime(time);
		}

		int pos = _positionSize;
		// One step is 1/pos of a revolution, so rpm = 60 / (pos × seconds per step), e.g. 8
		// positions and 0.05 s give 7.5 / 0.05 = 150.
		double unit = 60 / (double)pos;
		float unitDgree = 360.0f / pos;

		// The first stored pass time ends one step after the first position, so the first row's
		// direction starts there.
		_frontPos = _firstPos + 1;

		// _prevTime is reused here as the running elapsed time for the time column.
		_prevTime = 0;

		TorqueBuffer.Item item = _torqueBuffer.createItem();

		for(int i = amari; i < count; i++)
		{
			long time = _timeList.getAssembledTimeAtIndex(i);
			_torqueBuffer.addTime(time);

			tickExportCalclate(builder, unitDgree, unit, item);
		}

		// Three invalid entries flush the last three stored entries through the centre slot.
		while(amari-- > 0)
		{
			_torqueBuffer.addTime(-1);
			
			tickExportCalclate(builder, unitDgree, unit, item);
		}
	}

	private void tickExportCalclate(ExportBuilder builder, float unitDgree, double unit, TorqueBuffer.Item item)
	{
		int pos = _positionSize;
			
		// _frontPos rises by one per row, so one subtraction is enough to wrap it.
		if(_frontPos >= pos)
		{
			_frontPos -= pos;
		}
		
		_torqueBuffer.getCenterItem(item);
		
		long time = item.passAssTime;
		// An invalid centre entry restarts the elapsed time column at 0.
		if(time < 0)
		{
			_prevTime = 0;
		}
		else
		{
			_prevTime += time;
		}
		
		//出力
		builder.beginLine();

		String timeString = ValueTool.createStringDouble("%f", HardwareTimeController.convertAssembledTimeToSecond(_prevTime));
		// Direction in whole degrees, e.g. _frontPos 3 with 8 positions gives 135.
		String directionString = String.format("%.0f", (float)_frontPos * unitDgree);
		String avarageTorqueString = "";
		{
			// Blank while any of the seven slots is invalid, which includes the first rows and
			// rows near gaps.
			double value = _torqueBuffer.calclateAvarage();
			if(value >= 0)
			{
				avarageTorqueString = ValueTool.createStringFloat("%.1f", (float)value);
			}
		}
		String torqueString = "";
		{
			double value = item.torque;
			if(! Double.isNaN(value))
			{
				// NaN marks an invalid entry and gives a blank cell; negative torque is printed as
				// 0.
				torqueString = value < 0 ? "0" : ValueTool.createStringDouble("%.1f", value);
			}
		}
		String rpmString = "";
		{
			if(time >= 0)
			{
				double rpm = unit / HardwareTimeController.convertAssembledTimeToSecond(time);
				rpmString = ValueTool.createStringFloat("%.1f", (float)rpm);
			}
		}

		builder.appendText(timeString);
		builder.appendText(directionString);
		builder.appendText(avarageTorqueString);
		builder.appendText(torqueString);
		builder.appendText(rpmString);

		builder.endLine();

		_frontPos++;
	}

	/**
	 * 新規生成.<br>
	 * @param positionSize ペダルの位置数. 
	 * @param torqu 負荷.
	 * @return PowerAnalysisData.
	 */
	public static PowerAnalysisData create(int positionSize, float torqu)
	{
		// A fresh instance starts with no first position and an empty time list.
		PowerAnalysisData data = new PowerAnalysisData(positionSize, torqu, -1,
										  new AssembledTimeDataList(TIME_LIST_BUNDLE_COUNT));
		return data;
	}
	
	/**
	 * 読み込んで生成.<br>
	 * @param jsonObj JSONObject.
	 * @param readStream ファイルストリーム.
	 * @return PowerAnalysisData.
	 */
	public static PowerAnalysisData create(JSONObject jsonObj, DataInputStream readStream)
	{
		int positionSize;
		int firstPos;
		float torque;
		{
			try 
			{
				// The revision is only required to exist; a missing key throws and makes the
				// method return null.
				jsonObj.getInt(JSON_KEY_REVISION);
				positionSize = jsonObj.getInt(JSON_KEY_POSITION_SIZE);
				firstPos = jsonObj.getInt(JSON_KEY_FIRST_POSITION);
				torque = (float)jsonObj.getDouble(JSON_KEY_TORQUE);
	
				// Rejects a first position outside 0 to positionSize - 1.
				if(firstPos < 0 || firstPos >= positionSize)
				{
					return null;
				}
			}
			catch (JSONException e)
			{
				return null;
			}
		}
		
		PowerAnalysisData data = new PowerAnalysisData(positionSize,
													   torque,
													   firstPos,
													   null);
		// The direction and side records come first in the stream, then the time list, matching
		// save.
		if(! data.readStream(readStream))
		{
			return null;
		}

		JSONObject timeListJSON = JSONObjectTool.getJSONObject(jsonObj, "AssembledTimeDataList");
		if(timeListJSON == null)
		{
			return null;
		}
		
		AssembledTimeDataList timeList = AssembledTimeDataList.create(timeListJSON, readStream);
		if(timeList == null)
		{
			return null;
		}
		data._timeList = timeList;

		return data;
	}

	@Override
	public PowerAnalysisData getPowerAnalysisData()
	{
		return this;
	}

	//end インポートに関係

	
	/**
	 * 単方向データクラス.
	 */
	public static class DirectionData
	{
		/**
		 * Latest value plus a running count, sum and maximum; averages are sum / count.
		 */
		private float _torque;
		private float _maxTorque;
		private int _torqueCount;
		private double _totalTorque;

		private float _rpm;
		private float _maxRpm;
		private int _rpmCount;
		private double _totalRpm;

		private long _time;

		public DirectionData()
		{
			clear();
		}

		/**
		 * クリア.
		 */
		public void clear()
		{
			_time = -1;
			
			_torque = 0.0f;
			_rpm = 0.0f;

			_torqueCount = 0;
			_rpmCount = 0;

			_totalTorque = 0.0f;
			_totalRpm = 0.0f;

			// The lowest float value lets the first setTorque or setRpm become the maximum.
			_maxTorque = -Float.MAX_VALUE;
			_maxRpm = -Float.MAX_VALUE;
		}

		/**
		 * 読み込み.
		 * @param readStream 読み込みストリーム.
		 * @return 成功=<b>true</b>.
		 */
		public boolean readStream(DataInputStream readStream)
		{
			// Reads into locals first so a failed read leaves the record unchanged; the latest
			// torque, rpm and time are not stored and keep their current values.
			int torqueCount;
			double totalTorque;
			float maxTorque;

			int rpmCount;
			double totalRpm;
			float maxRpm;

			//Torque
			try
			{
				torqueCount = readStream.readInt();
				totalTorque = readStream.readDouble();
				maxTorque = readStream.readFloat();

				rpmCount = readStream.readInt();
				totalRpm = readStream.readDouble();
				maxRpm = readStream.readFloat();
			}
			catch(IOException e)
			{
				return false;
			}

			_torqueCount = torqueCount;
			_totalTorque = totalTorque;
			_maxTorque = maxTorque;

			_rpmCount = rpmCount;
			_totalRpm = totalRpm;
			_maxRpm = maxRpm;

			return true;
		}

		/**
		 * 保存.
		 * @param writeStream 書き込みストリーム.
		 */
		public void save(DataOutputStream writeStream) throws IOException
		{
			// Field order must match readStream exactly.
			writeStream.writeInt(_torqueCount);
			writeStream.writeDouble(_totalTorque);
			writeStream.writeFloat(_maxTorque);

			writeStream.writeInt(_rpmCount);
			writeStream.writeDouble(_totalRpm);
			writeStream.writeFloat(_maxRpm);
		}

		private void appendTorqueText(ExportBuilder builder, float value)
		{
			String strValue = ValueTool.createStringFloat("%.1f", value);
			builder.appendText(strValue);
		}

		private void appendRpmText(ExportBuilder builder, float value)
		{
			String strValue = ValueTool.createStringFloat("%.0f", value);
			builder.appendText(strValue);
		}

		/**
		 * Writes one line: degree, max torque, average torque, max rpm, average rpm.
		 */
		public void addExportString(int degree, ExportBuilder builder)
		{
			builder.beginLine();
			{
				//回転方向（°）
				builder.appendInt(degree);

				//nm
				appendTorqueText(builder, getMaxTorque());
				appendTorqueText(builder, getAverageTorque());

				//rpm
				appendRpmText(builder, getMaxRpm());
				appendRpmText(builder, getAverageRpm());
			}
			builder.endLine();
		}

		/**
		 * 計測時間.
		 */
		public long getTime()
		{
			return _time;
		}

		/**
		 * 計測時間.
		 */
		public void setTime(long value)
		{
			_time = value;
		}

		/**
		 * 最新値の負荷（Nm）.
		 */
		public float getTorque()
		{
			return _torque;
		}

		/**
		 * 負荷（Nm）.
		 */
		public void setTorque(double value)
		{
			//Avarage用カウント
			_torque = (float)value;
			// The sum uses the value after rounding to float.
			_totalTorque += _torque;
			_torqueCount++;

			//MAX
			if(_torque > _maxTorque)
			{
				_maxTorque = _torque;
			}
		}

		/**
		 * 最新値の負荷（Nm）のみ設定.
		 */
		public void setTorqueOnly(float value)
		{
			// Changes the latest value only, leaving sum, count and maximum untouched.
			_torque = value;
		}

		/**
		 * MAXの負荷（Nm）.
		 */
		public float getMaxTorque()
		{
			return _maxTorque;
		}

		/**
		 * 平均負荷（Nm）.
		 */
		public float getAverageTorque()
		{
			float value;
			if(_torqueCount == 0)
			{
				value = 0.0f;
			}
			else
			{
				value = (float)(_totalTorque / _torqueCount);
			}
			return value;
		}
		
		/**
		 * 最新値のRPM.
		 */
		public float getRpm()
		{
			return _rpm;
		}

		/**
		 * RPM.
		 */
		public void setRpm(float rpm)
		{
			//Avarage用カウント
			_rpm = rpm;
			_totalRpm += rpm;
			_rpmCount++;

			//MAX
			if(rpm > _maxRpm)
			{
				_maxRpm = rpm;
			}
		}

		/**
		 * 最新値のRPMのみ設定.
		 */
		public void setRpmOnly(float value)
		{
			_rpm = value;
		}

		/**
		 * MAXのRPM.
		 */
		public float getMaxRpm()
		{
			return _maxRpm;
		}

		/**
		 * 平均RPM.
		 */
		public float getAverageRpm()
		{
			float value;
			if(_rpmCount == 0)
			{
				value = 0.0f;
			}
			else
			{
				value = (float)(_totalRpm / _rpmCount);
			}
			return value;
		}
	}

	/**
	 * 片側データクラス.
	 */
	public class SideData
	{
		private final static float INIT_MAX_TORQUE = -Float.MAX_VALUE;
		
		private double _totalTorque;
		private int _torqueCount;
		private float _maxTorque;
		private int _maxTorqueDirection;
		private double _totalRpm;
		private int _rpmCount;
		private float _maxRpm;

		private double _lTotalRpm;
		private float _lMaxRpm;
		private int _lRpmCount;
		private float _lMaxTorque;
		private int _lMaxTorqueDirection;

		public SideData()
		{
			clear();
		}

		/**
		 * クリア.
		 */
		public void clear()
		{
			_totalTorque = 0.0f;
			_totalRpm = 0.0f;

			_torqueCount = 0;
			_rpmCount = 0;
			
			// The sentinel lets isMaxTorqueRecorded tell whether any torque has been set.
			_maxTorque = INIT_MAX_TORQUE;
			_maxTorqueDirection = -1;

			_maxRpm = 0.0f;

			clearLately();
		}

		/**
		 * 直近値のクリア.
		 */
		public void clearLately()
		{
			_lTotalRpm = 0.0f;
			
			_lMaxTorque = INIT_MAX_TORQUE;
			_lMaxTorqueDirection = -1;

			// The lately maximum rpm starts at -1, while the total maximum starts at 0.
			_lMaxRpm = -1;

			_lRpmCount = 0;
		}

		/**
		 * 読み込み.
		 * @param readStream 読み込みストリーム.
		 * @return 成功=<b>true</b>.
		 */
		public boolean readStream(DataInputStream readStream)
		{
			// Only the session values are read, and into locals first; the lately values are
			// neither read nor saved.
			double totalTorque;
			int torqueCount;
			float maxTorque;
			int maximumTorqueDirection;

			double totalRpm;
			int rpmCount;
			float maxRpm;

			try
			{
				totalTorque = readStream.readDouble();
				torqueCount = readStream.readInt();
				maxTorque = readStream.readFloat();
				maximumTorqueDirection = readStream.readInt();

				totalRpm = readStream.readDouble();
				rpmCount = readStream.readInt();
				maxRpm = readStream.readFloat();
			}
			catch(IOException e)
			{
				return false;
			}

			_totalTorque = totalTorque;
			_torqueCount = torqueCount;
			_maxTorque = maxTorque;
			_maxTorqueDirection = maximumTorqueDirection;

			_totalRpm = totalRpm;
			_rpmCount = rpmCount;
			_maxRpm = maxRpm;

			return true;
		}

		/**
		 * 保存.
		 * @param writeStream 書き込みストリーム.
		 */
		public void save(DataOutputStream writeStream) throws IOException
		{
			writeStream.writeDouble(_totalTorque);
			writeStream.writeInt(_torqueCount);
			writeStream.writeFloat(_maxTorque);
			writeStream.writeInt(_maxTorqueDirection);
			
			writeStream.writeDouble(_totalRpm);
			writeStream.writeInt(_rpmCount);
			writeStream.writeFloat(_maxRpm);
		}

		/**
		 * 負荷（Nm）が有効か.
		 */
		public boolean isMaxTorqueRecorded()
		{
			return _maxTorque != INIT_MAX_TORQUE;
		}

		/**
		 * MAXの負荷（Nm）.
		 */
		public float getMaxTorque()
		{
			return _maxTorque;
		}

		/**
		 * MAXの負荷の角度位置.
		 */
		public int getMaxTorqueDirection()
		{
			return _maxTorqueDirection;
		}

		/**
		 * MAXのRPM.
		 */
		public float getMaxRpm()
		{
			return _maxRpm;
		}

		/**
		 * 平均RPM.
		 */
		public float getAverageRpm()
		{
			float result;
			if(_rpmCount > 0)
			{
				result = (float)(_totalRpm / _rpmCount);
			}
			else
			{
				result = 0.0f;
			}
			return result;
		}

		/**
		 * 平均負荷（Nm）.
		 */
		public float getAverageTorque()
		{
			float result;
			if(_torqueCount > 0)
			{
				result = (float)(_totalTorque / _torqueCount);
			}
			else
			{
				result = 0.0f;
			}
			return result;
		}

		/**
		 * 直近のMAXの負荷（Nm）.
		 */
		public float getLatelyMaxTorque()
		{
			return _lMaxTorque;
		}

		/**
		 * 直近のMAXの負荷の角度位置.
		 */
		public int getLatelyMaxTorqueDirection()
		{
			return _lMaxTorqueDirection;
		}

		/**
		 * 直近のMAXのRPM.
		 */
		public float getLatelyMaxRpm()
		{
			return _lMaxRpm;
		}

		/**
		 * 直近の平均RPM.
		 */
		public float getLatelyAverageRpm()
		{
			float result;
			if(_lRpmCount > 0)
			{
				result = (float)(_lTotalRpm / _lRpmCount);
			}
			else
			{
				result = 0.0f;
			}
			return result;
		}

		/**
		 * 負荷.
		 */
		public void setTorque(double value, int direction)
		{
			// A strict comparison keeps the earlier direction when a later maximum ties it.
			if(value > _maxTorque)
			{
				_maxTorque = (float)value;
				_maxTorqueDirection = direction;
			}
			_torqueCount++;
			_totalTorque += value;
			
			if(value > _lMaxTorque)
			{
				_lMaxTorque = (float)value;
				_lMaxTorqueDirection = direction;
			}
		}

		public void setLatelyMaxTorque(float value)
		{
			// Overrides the lately maximum without changing its recorded direction.
			_lMaxTorque = value;
		}

		/**
		 * RPM.
		 */
		public void setRpm(float value)
		{
			if(value > _maxRpm)
			{
				_maxRpm = value;
			}

			if(value > _lMaxRpm)
			{
				_lMaxRpm = value;
			}

			_rpmCount++;
			_totalRpm += value;
			_lTotalRpm += value;
			_lRpmCount++;
		}

		private String getTorqueText(float value)
		{
			// Negative values, including the unset sentinel, are shown as "0.0".
			return value >= 0 ? ValueTool.createStringFloat("%.1f", value) : "0.0";
		}

		private String getLatelyTorqueText(float value)
		{
			return value >= 0 ? ValueTool.createStringFloat("%.0f", value) : "0";
		}

		private String getTorqueDirectionText(PowerAnalysisData dat, int value)
		{
			// Returns null when no direction is recorded or it is outside the position range.
			if(value < 0)
			{
				return null;
			}
			int degree = dat.convertDirectionToDegree(value);
			if(degree < 0)
			{
				return null;
			}
			return Integer.toString(degree);
		}

		private String getRpmText(float value)
		{
			return value >= 0 ? ValueTool.createStringFloat("%.0f", value) : "0";
		}

		public String getMaxTorqueText()
		{
			return getTorqueText(getMaxTorque());
		}

		public String getMaxTorqueDirectionText(PowerAnalysisData dat)
		{
			return getTorqueDirectionText(dat, getMaxTorqueDirection());
		}

		public String getMaxRpmText()
		{
			return getRpmText(getMaxRpm());
		}

		public String getAverageRpmText()
		{
			return getRpmText(getAverageRpm());
		}

		public String getAverageTorqueText()
		{
			return getTorqueText(getAverageTorque());
		}

		public String getLatelyMaxTorqueText()
		{
			return getLatelyTorqueText(getLatelyMaxTorque());
		}

		public String getLatelyMaxTorqueDirectionText(PowerAnalysisData dat)
		{
			return getTorqueDirectionText(dat, getLatelyMaxTorqueDirection());
		}

		public String getLatelyMaxRpmText()
		{
			return getRpmText(getLatelyMaxRpm());
		}

		public String getLatelyAverageRpmText()
		{
			return getRpmText(getLatelyAverageRpm());
		}
	}


	/**
	 * トルクバッファクラス.
	 */
	private static class TorqueBuffer
	{
		/**
		 * Ring of BUF_SIZE step items; _index is the next slot to overwrite and _invalidSize
		 * counts slots whose time is negative.
		 */
		public static final int	BUF_SIZE = 7;
	
		private double 		_angleUnitRad;
		private double 		_nmTorque;
		private double		_prevAngVel;
	
		private Item[]		_items;
		private int			_index;
		private int			_posSize;
		private int			_invalidSize;

		/**
		 * Per-step values; torque and angVel are NaN whenever passAssTime is negative.
		 */
		public class Item
		{
			long 	passAssTime;	//1位置あたりの時間（AssembledTime）
			double	angVel;			//角速度rad/s			
			double 	torque;			//負荷（Nm）
			double 	angMomentum;	//角加速度
			double 	momentumTorque;	//慣性モーメントによるトルク（Nm）
			
			public boolean isValid()
			{
				return (passAssTime >= 0);
			}
			
			public void setInvalid()
			{
				passAssTime = -1;
				angVel = Double.NaN;
				torque = Double.NaN;
			}
			
			public void copyFrom(Item item)
			{
				this.passAssTime = item.passAssTime;
				this.angVel = item.angVel;
				this.torque = item.torque;
				this.angMomentum = item.angMomentum;
				this.momentumTorque = item.momentumTorque;
			}
		}
		
		public TorqueBuffer(int posSize, float torque)
		{
			_posSize = posSize;

			// Angle of one step in radians, e.g. π/4 for 8 positions.
			_angleUnitRad = Math.PI * 2.0 / (double)posSize;
			// The base torque is given in Kp and held in Nm.
			_nmTorque = CalcTool.convertKpToNm(torque);

			_items = new Item[BUF_SIZE];
			for(int i = 0; i < BUF_SIZE; i++)
			{
				_items[i] = new Item();
			}
			
			clear();
		}

		public void clear()
		{
			for(int i = 0; i < BUF_SIZE; i++)
			{
				_items[i].setInvalid();
			}
			_invalidSize = BUF_SIZE;
			_index = 0;

			// NaN means no previous valid velocity, so the next valid time gets torque 0.
			_prevAngVel = Double.NaN;
		}

		/**
		 * ベース負荷（Nm)取得.
		 */
		public double getBaseTorque()
		{
			return _nmTorque;
		}

		/**
		 * 周回パス時間追加.
		 * @param passAssTime 1位置あたりの時間（AssembledTime）、負数の場合無効.
		 */
		public void addTime(long passAssTime)
		{
			double angVel;	//角速度
			double torque;	//負荷（Nm）
			double or;		//角加速度
			double mt;		//慣性モーメントによる負荷（Nm）
			
			if(passAssTime < 0)
			{
				angVel = Double.NaN;
				torque = Double.NaN;
				or = Double.NaN;
				mt = Double.NaN;
			}
			else
			{
				double assTime = HardwareTimeController.convertAssembledTimeToSecond(passAssTime); //秒換算

				// Angular velocity is one step's angle over the step's duration in seconds.
				angVel = _angleUnitRad / assTime;

				if(Double.isNaN(_prevAngVel))
				{
					//前が無効
					torque = 0.0f;
					or = 0.0f;
					mt = 0.0f;
				}
				else
				{
					//厳密には I * AngVel = angularMomentum
					//これを時間で微分すると torque = I * α
					//angular = I * AngVel の AngVel変化量はω2-ω1なので
					double da = angVel - _prevAngVel;
					or = da / assTime;
		
					//慣性モーメント
					mt = 6.326 * or;
					torque = _nmTorque + mt;
				}
			}
			
			_prevAngVel = angVel;
			
			//格納
			Item item = _items[_index];
			// Keeps _invalidSize exact: the old slot stops counting if it was invalid, and the new
			// one counts if its torque is NaN.
			if(! item.isValid())
			{
				_invalidSize--;
			}
			if(Double.isNaN(torque))
			{
				_invalidSize++;
			}

			item.passAssTime = passAssTime;
			item.angVel = angVel;
			item.torque = torque;
			item.angMomentum = or;
			item.momentumTorque = mt;
			
			_index++;
			if(_index >= BUF_SIZE){
				_index = 0;
			}
		}

		/**
		 * 補正済み負荷(NM)の平均値を算出.
		 * @return 負荷（Nm). 取得できない場合-1.
		 */
		public double calclateAvarage()
		{
			if(_invalidSize != 0)
			{
				return -1;
			}

			double	sum = 0;

			for(Item item : _items)
			{
				double torque = item.torque;
				// Non-positive torques are skipped but the divisor stays at 7, e.g. six values of
				// 10 and one 0 give 60 / 7 ≈ 8.57.
				if(torque <= 0)
				{
					continue;
				}

				sum += torque;
			}

			return sum / BUF_SIZE;
		}
		
		public Item createItem()
		{
			return new Item();
		}

		/**
		 * 真ん中(最新値から４番目)の項目を取得.
		 * @return 項目.
		 */
		public Item getCenterItem(Item item)
		{
			// _index - 4 is the slot written four additions ago, the middle of seven, e.g. _index
			// 2 gives slot 5; the values are copied into the given item or a new one.
			int centerIndex = _index - 4;
			if(centerIndex < 0)
			{
				centerIndex += BUF_SIZE;
			}
			if(item == null)
			{
				item = new Item();
			}
			item.copyFrom(_items[centerIndex]);
			
			return item;
		}

		/**
		 * 指定位置の真ん中(３つ前の位置)を取得.
		 * @param pos 指定位置.
		 * @return 計算結果の位置.
		 */
		public int calclateCenterPositionWithFront(int pos)
		{
			// Pairs with getCenterItem: the newest entry belongs to pos, so the middle one belongs
			// to three steps earlier, wrapped, e.g. pos 1 with 8 gives 6.
			pos -= 3;
			if(pos < 0)
			{
				pos += _posSize;
			}
			return pos;
		}
	}
}
