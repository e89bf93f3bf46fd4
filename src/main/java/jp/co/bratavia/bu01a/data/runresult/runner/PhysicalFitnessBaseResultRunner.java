/*
 * Holds the shared results of a physical-fitness run and turns them into display strings and a
 * six-step fitness level. init reads gender, age and mode from the RunResult, derives HRmax and
 * 75% HRmax from age, and creates the work (_wtData) and VO2 (_vo2Data) data lists that a subclass
 * fills during the run. Most outputs pick the ramp or the step PWC formula on the data list,
 * depending on whether the mode is MODE_PHYSICAL_FITNESS. setLevel must run after _wtData is
 * filled and before getResultLevel, which maps the stored level to a string resource.
 */
package jp.co.bratavia.bu01a.data.runresult.runner;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.activities.mode.physical_fitness.StepDataList;
import jp.co.bratavia.bu01a.data.resultgraph.PhysicalFitnessDataList;
import jp.co.bratavia.bu01a.data.resultgraph.PhysicalFitnessGraphData;
import jp.co.bratavia.bu01a.data.resultgraph.PhysicalFitnessStepData;
import jp.co.bratavia.bu01a.data.runresult.RunResult;

public abstract class PhysicalFitnessBaseResultRunner extends TotalResultRunner
{
	/**
	 * One minute expressed in milliseconds.
	 */
	public static final int STEPTEST_SAMPLING_TIME = 60 * 1000;

	/**
	 * String resources for levels 1 to 6; getResultLevel reads the entry at level minus 1.
	 */
	private static final int FITNESS_RESULT_LEVEL[] = {
			R.string.physicalFitnessResultLevel1,
			R.string.physicalFitnessResultLevel2,
			R.string.physicalFitnessResultLevel3,
			R.string.physicalFitnessResultLevel4,
			R.string.physicalFitnessResultLevel5,
			R.string.physicalFitnessResultLevel6
	};

	/**
	 * Heart rate against work samples; every PWC, VO2 and level value in this class is computed
	 * from this list.
	 */
	public PhysicalFitnessDataList _wtData;
	public PhysicalFitnessDataList _vo2Data;

	private float _testHr;
	private float _testHr75;


	private float _totalTime;
	private int _resultLevel;

	private List<PhysicalFitnessStepData> _timeData;
	private List<PhysicalFitnessGraphData> _gpaphWtBpmData;
	private List<PhysicalFitnessGraphData> _gpaphVo2BpmData;
	private List<PhysicalFitnessGraphData> _gpaphWtBpmPointData;
	private List<PhysicalFitnessGraphData> _gpaphVo2BpmPointData;
	private int _timeIndex;

	private RunResult _rr;
	/**
	 * Accumulated time per step in milliseconds, with nine slots indexed directly by step number.
	 */
	private float _stepSamplingTotalTime[];

	private boolean _isHr150;
	private boolean _isHr100;

	private PhysicalFitnessBaseResultRunner _baseRunnser;

	public PhysicalFitnessBaseResultRunner()
	{

	}


	/**
	 * Must run once the RunResult is available and before samples are added, because it replaces
	 * both data lists and restarts the time samples.
	 */
	public void init()
	{
		_rr = getRunResult();

		_wtData = new PhysicalFitnessDataList(_rr.getGender());
		_vo2Data = new PhysicalFitnessDataList(_rr.getGender());

		_timeData = new ArrayList<PhysicalFitnessStepData>();
		_timeIndex = 0;

		setTestHr( _rr.getOld() );

		_stepSamplingTotalTime = new float[9];
		StepDataList sdl = new StepDataList(
				_rr.getModeDelegate().getMode(), _rr.getGender(),
				_rr.getOld(), _rr.getLevel());

		for( int i = 2; i < 5; i++ ){
			setTotalTime(i, sdl.getStepTime(2));
		}
	}



    /**
     * _timeIndex always equals the list size here, so each call appends.
     */
    public void addTimeData(float sec, float bpm, float rpm , float power )
	{
		_timeData.add(_timeIndex, new PhysicalFitnessStepData(sec, power, rpm, bpm));
		_timeIndex++;
	}

    public float getVo2_75HRmax( PhysicalFitnessDataList dataList )
    {
    	return dataList.getVo2(getPwc_75HRmax(dataList));
    }

    public float getVo2_75HRmaxWeight( PhysicalFitnessDataList dataList )
    {
    	// Divides by body weight and scales by 1000; for example, 2.1 from getVo2_75HRmax at 70 kg
    	// weight gives 30.
    	return getVo2_75HRmax(dataList)/_rr.getWeight() * 1000;
    }

    public float getVo2_HRmax(PhysicalFitnessDataList dataList)
    {
    	// The ramp formula applies only in MODE_PHYSICAL_FITNESS; any other mode uses the step
    	// formula at full HRmax.
    	if( _rr.getModeDelegate().getMode() == AppDefine.MODE_PHYSICAL_FITNESS )
    		return (dataList.getVo2( dataList.getRampPwc(getTestHr()) ) / _rr.getWeight())* 1000;
    	else
    		return (dataList.getVo2( dataList.getStepPwc( getTestHr() ) ) / _rr.getWeight())* 1000;
    }

    public float getPwc_75HRmax( PhysicalFitnessDataList dataList )
    {
    	if( _rr.getModeDelegate().getMode() == AppDefine.MODE_PHYSICAL_FITNESS )
    		return dataList.getRampPwc( getTest75Hr());
    	else
    		return dataList.getStepPwc( getTest75Hr());

    }

    public float getTrainingPmc( PhysicalFitnessDataList dataList)
    {
    	// 80% of the PWC at 75% HRmax; for example, a PWC of 150 gives 120, and getDietPmc gives
    	// 90 for the same input.
    	return getPwc_75HRmax(dataList)*0.8f;

    }
    public float getDietPmc( PhysicalFitnessDataList dataList)
    {
    	return getPwc_75HRmax(dataList)*0.6f;
    }



	public void setTestHr( int old ){
		// Both limits come only from age, so they change only when this is called again.
		_testHr = CalcTool.createHRmax(old);
		_testHr75 = CalcTool.create75HRmax(old);
	}

	public float getTestHr(){
		return _testHr;
	}

	public float getTest75Hr(){
		return _testHr75;
	}

	public void setTotalTime( float time )
	{
		_totalTime = time;
	}

	/**
	 * Ages above 18 use the age regression; 18 and under use the fixed table, which only has rows
	 * for ages 13 to 18.
	 */
	public void setLevel()
	{
		if( _rr.getOld() > 18 )
			setResultLevel();
		else
			setResultLevelUnder18();
	}


	public void setResultLevel()
	{
		float gain = 0,intercept = 0,std_dev = 0;
		int old = _rr.getOld();
		int mode = _rr.getModeDelegate().getMode();
		int sex = _rr.getGender();

		// The level always comes from the work list, not the VO2 list.
		float pwc75 = getPwc_75HRmax( _wtData );

		if( mode == AppDefine.MODE_PHYSICAL_FITNESS ){
			if( sex == 0 ){
				gain = -0.815f;intercept = 161.88f; std_dev=23.75f;
			}else{
				gain = -0.41f; intercept = 97.06f; std_dev=13.75f;
			}
		}else{
			if( sex == 0 ){
				gain = -1.17f; intercept = 171.15f; std_dev=35.44f;
			}else{
				gain = -0.85f; intercept = 108.63f; std_dev=24.25f;
			}
		}

		// level boundaries are spaced 0.8 standard deviations apart
		float baseLevel = gain * old + intercept - std_dev * 1.2f;
		float level1 = baseLevel + std_dev * 0.8f;
		float level2 = baseLevel + std_dev * 1.6f;
		float level3 = baseLevel + std_dev * 2.4f;
		float level4 = baseLevel + std_dev * 3.2f;

		// Example: MODE_PHYSICAL_FITNESS, sex 0, age 40 gives baseLevel 100.78 and upper bounds
		// 119.78, 138.78, 157.78 and 176.78, so a pwc75 of 130 lands in level 3. Only a NaN pwc75
		// fails every comparison and yields -1.
		_resultLevel = (pwc75 <= baseLevel)? 1:
					(baseLevel < pwc75 && pwc75 <= level1)? 2:
					(level1 < pwc75 && pwc75 <= level2)? 3:
					(level2 < pwc75 && pwc75 <= level3)? 4:
					(level3 < pwc75 && pwc75 <= level4)? 5:
					(level4 < pwc75)? 6: -1;
		return;
	}

	public void setResultLevelUnder18()
	{
		// Starts at 4 so that passing the first, highest threshold gives 4 + 2 = 6.
		int stdDevLevelBunkatu = 4;

		// PWC150 thresholds per gender and age (13 to 18)
		float stdDev[][][] = {
			{
				{156,126,96,66},
				{187,149,111,73},
				{187,154,121,88},
				{223,175,127,79},
				{208,178,148,118},
				{207,164,121,78}
			},
			{
				{125,101,77,53},
				{123,97,71,45},
				{124,104,84,64},
				{120,99,78,57},
				{125,103,81,59},
				{109,92,75,58}
			}
		};

		int old = _rr.getOld();
		int sex = _rr.getGender();

		float pwc = (_rr.getModeDelegate().getMode() == AppDefine.MODE_PHYSICAL_FITNESS)?
					_wtData.getRampPwc150(): _wtData.getStepPwc150();

		// Ages under 13 use the age-13 row; after subtracting 13, the index is 0 to 5 because
		// setLevel only calls this for ages up to 18. sex must be 0 or 1.
		old = (old < 13)? 13: old;
		old = old - 13;

		int c = stdDev[sex][old].length;
		for( int i =0; i < c; i++ ){
			// Thresholds fall from left to right. Example: sex 1, age 15, pwc 90 misses 124 and
			// 104 and then passes 84 at i = 2, where the counter is 2, so the level is 4.
			if( pwc >= stdDev[sex][old][i] ){
				_resultLevel = stdDevLevelBunkatu + 2;
				return ;
			}
			stdDevLevelBunkatu--;
		}
		// A PWC150 below the lowest threshold gives no level, so the not-a-number text is shown.
		_resultLevel = -1;
		return;
	}

	public String getTestHRmaxText(){
		return ValueTool.createStringFloat("%.2f", getTestHr());
	}
	public String getTest75HRmaxText(){
		return ValueTool.createStringFloat("%.2f", getTest75Hr());
	}


	public String getVo2_75HRmaxText(){
		return ValueTool.createStringFloat("%.2f", getVo2_75HRmax(_wtData));
	}

	public String getVo2_75HRmaxWeightText(){
		return ValueTool.createStringFloat("%.2f", getVo2_75HRmaxWeight(_wtData));
	}

	public String getVo2_maxText(){
		return ValueTool.createStringFloat("%.2f", getVo2_HRmax(_wtData));
	}

	public String getPWC_75HRmaxText(){
		return ValueTool.createStringFloat("%.1f", getPwc_75HRmax(_wtData));
	}

	public String getTrainingParamText(){
		return ValueTool.createStringFloat("%.1f", getTrainingPmc(_wtData));
	}

	public String getDietParamText(){
		return ValueTool.createStringFloat("%.1f", getDietPmc(_wtData));
	}

	public int getResultLevel(){
		// Negative levels map to the not-a-number text; setLevel must have run first, since the
		// default of 0 has no entry in the table.
		if( _resultLevel < 0 ){
			return R.string.physicsFitness_NaN_param;
		}
		return FITNESS_RESULT_LEVEL[_resultLevel - 1];
	}

	public String getPWC150Text(){

		if( _rr.getModeDelegate().getMode() == AppDefine.MODE_PHYSICAL_FITNESS )
			return ValueTool.createStringFloat("%.1f", _wtData.getRampPwc150());
		else
			return ValueTool.createStringFloat("%.1f", _wtData.getStepPwc150());
	}


	public String getTotalTimeText()
	{
		// _totalTime holds milliseconds; it is shown as seconds with no decimals.
		return ValueTool.createStringFloat("%.0f", (_totalTime / 1000));
	}


	public void enableHrMax( float hr )
	{

		// Both flags are latches: once a reading reaches the threshold they stay true, and nothing
		// in this class clears them.
		if( hr >= 150 )
			_isHr150 = true;
		if( hr >= 100 )
			_isHr100 = true;

	}

	public boolean isHr100()
	{
		return _isHr100;
	}

	public boolean isHr150()
	{
		return _isHr150;
	}
	public void setGraphWtData( List<PhysicalFitnessGraphData> datas ){
		_gpaphWtBpmData = datas;
	}
	public List<PhysicalFitnessGraphData> getGraphWtData(){
		return _gpaphWtBpmData;
	}

	public void setGraphVo2Data( List<PhysicalFitnessGraphData> datas ){
		_gpaphVo2BpmData = datas;
	}
	public List<PhysicalFitnessGraphData> getGraphVo2Data(){
		return _gpaphVo2BpmData;
	}

	public void setGraphWtPointData( List<PhysicalFitnessGraphData> datas ){
		_gpaphWtBpmPointData = datas;
	}
	public List<PhysicalFitnessGraphData> getGraphWtPointData(){
		return _gpaphWtBpmPointData;
	}

	public void setGraphVo2PointData( List<PhysicalFitnessGraphData> datas ){
		_gpaphVo2BpmPointData = datas;
	}
	public List<PhysicalFitnessGraphData> getGraphVo2PointData(){
		return _gpaphVo2BpmPointData;
	}
	public List<PhysicalFitnessStepData> getTimeData(){
		return _timeData;
	}
	public void setTotalTime(int step, float time) {
		// Takes seconds, stores milliseconds, and adds to the slot rather than replacing it, so
		// repeated calls sum.
		_stepSamplingTotalTime[step] += time * 1000;
	}
	public float getTotalTime( int step ){
		return _stepSamplingTotalTime[step];
	}


}
