/*
 * Runs a physical-fitness test on top of the base runner: while the run advances, two summarizing
 * builders average heart rate, cadence and power, and at finish the samples are fitted with the
 * data lists' ramp model and the level is set. Elapsed time is measured from an offset read from
 * the extended data in setup. Ticks before that offset are ignored, and the same offset is
 * subtracted from export timestamps through getNowMillis. The call order is setup, begin, repeated
 * next, then finish: begin resets lists and sums, next feeds them, and finish builds the graph
 * lists before setLevel reads _wtData.
 */
package jp.co.bratavia.bu01a.data.runresult.runner;

import android.util.Log;

import java.util.List;

import jp.co.bratavia.bu01a.data.ExtendData;
import jp.co.bratavia.bu01a.data.list.EventFlagDataList;
import jp.co.bratavia.bu01a.data.list.HeartRateDataList;
import jp.co.bratavia.bu01a.data.list.PedalPulseDataList;
import jp.co.bratavia.bu01a.data.list.RevolutionDataList;
import jp.co.bratavia.bu01a.data.list.TorqueDataList;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.resultgraph.PhysicalFitnessDataList;
import jp.co.bratavia.bu01a.data.resultgraph.PhysicalFitnessGraphData;
import jp.co.bratavia.bu01a.data.resultgraph.PhysicalFitnessStepData;
import jp.co.bratavia.bu01a.data.runresult.RunResult;
import jp.co.bratavia.bu01a.file.ExportBuilder;

public class PhysicalFitnessResultRunner
	extends	PhysicalFitnessBaseResultRunner
	implements ExportSummarizeBuilder.ITimeGetter
{

	/**
	 * _builder supplies the averages stored as work samples; _builder100 supplies the averages
	 * that drive the heart-rate flags, the sums and the elapsed time.
	 */
	private ResultSummarizeBuilder _builder;
	private ResultSummarizeBuilder _builder100;

	/**
	 * Sums and count of _builder100 averages, cleared on every _builder tick. The _sm_ set is
	 * cleared only in begin and grows only once heart rate has reached 100.
	 */
	private float 	_pw100;
	private float	_hr100;
	private float	_ct100;
	private float _sm_pw100,_sm_hr100, _sm_ct100;

	/**
	 * Offset in milliseconds; it stays 0 when setup gets no extended data or no physical-fitness
	 * data inside it.
	 */
	private int _avTotalTime;

	private boolean isHr100;

	@Override
	public int getNowMillis(ExportSummarizeBuilder esb, ResultRunner rr) {
		// Example: with an offset of 30000, a time of 45000 becomes 15000, while a time of 20000
		// is returned unchanged.
		int nowMilis = rr.getNowMillis();
		if( nowMilis > _avTotalTime )
			return nowMilis - _avTotalTime;
		return nowMilis;
	}


	public PhysicalFitnessResultRunner(ExportBuilder exportBuilder,
            int downSamplingRate) {
		byte[] modes = { 14, 8, 2, 3, 9, 10 };

		init(0, 0,
        		exportBuilder,
        		modes,
        		downSamplingRate
        		);

        // The time getter is only registered when there is an exporter to use it.
        if (exportBuilder != null) {
            getExportSummarizeBuilder().setTimeGetter(this);
        }

    	_builder = new ResultSummarizeBuilder();
    	_builder.setup(522);

    	_builder100 = new ResultSummarizeBuilder();
    	_builder100.setup(522);

	}

	@Override
	public boolean setup(RunResult rr, ProgramDataList pdl,
			TorqueDataList tdl, RevolutionDataList rdl,
			HeartRateDataList hdl, HeartRateDataList bpdl,
			EventFlagDataList evdl, PedalPulseDataList pdpl, ExtendData edv)
	{

		super.setup(rr, pdl, tdl, rdl, hdl, bpdl, evdl, pdpl, edv);

		ExtendData phd = null;
		if( edv != null )
			 phd = edv.getPhysicalFitnessData();
		if( phd != null)
			_avTotalTime = phd.getPhysicalFitnessData().getAverageTotalTime();
		return true;
	}


	@Override
    public boolean begin(int mode)
    {
		if( super.begin(mode) == false )
			return false;

		_wtData = new PhysicalFitnessDataList(getRunResult().getGender());
		_vo2Data = new PhysicalFitnessDataList(getRunResult().getGender());

		// Runs after super.begin, which has to succeed first, and before the builders start, so
		// the lists exist before the first tick.
		init();

		if(_builder != null)
			_builder.begin(this,10000);
		if(_builder100 != null)
			_builder100.begin(this,100);
		_pw100 = 0;_hr100 = 0;_ct100 = 0;
		_sm_pw100 = 0;_sm_hr100 = 0;_sm_ct100 = 0;

		return true;
	}

	@Override
    public boolean next()
    {
		if( super.next() == false )
			return false;

		// Each builder reports on its own tick when its averaging window is complete, so either,
		// both or neither handler may run on a given step.
		if (_builder.tick(this)){
			setDataList();
        }
		if (_builder100.tick(this)){
			setDataList100();
        }
		return true;
	}

	@Override
	public void finish()
	{
        // finishRamp calls calcRampParameter on _wtData before setLevel reads PWC values from it.
        finishRamp();
        setLevel();
		super.finish();
	}


	private void finishRamp()
	{
		List<PhysicalFitnessGraphData> pointList = _wtData.getPointList();

        int goal = _wtData.getList().size();
        PhysicalFitnessStepData ppwd = null;
        for( int cnt = 0; cnt < goal; cnt++ ){
        	ppwd = _wtData.getList().get(cnt);
        	float bpm = ppwd.getBpm();
        	float power = ppwd.getAveragePower();

        	// Each work sample becomes one point of average power against heart rate.
        	pointList.add(cnt, new PhysicalFitnessGraphData(bpm, power));
        }

        setGraphWtPointData( _wtData.getPointList());

        _wtData.calcRampParameter(0);
        List<PhysicalFitnessGraphData> slopeList = _wtData.getGraphList();

        // Samples the fitted work line from 0 up to HRmax in tenths of HRmax; for example, HRmax
        // 180 gives points every 18 bpm.
        for( float bpmPos = 0.0f;
        		bpmPos <= getTestHr();
        		bpmPos += ( getTestHr() / 10 )){
        	float wt = _wtData.calcRamp( bpmPos );
        	slopeList.add(new PhysicalFitnessGraphData(bpmPos, wt));
        }

        setGraphWtData( _wtData.getGraphList());



        List<PhysicalFitnessGraphData> vo2PointList = _vo2Data.getPointList();

        goal = _wtData.getList().size();
        for( int cnt = 0; cnt < goal; cnt++ ){
        	ppwd = _wtData.getList().get(cnt);
        	float bpm = ppwd.getBpm();
        	float rpm = ppwd.getAverageRpm();

            // Each sample's heart rate is turned into a PWC on the work fit, then into VO2.
            float pwc = _wtData.getRampPwc(bpm);
            float vo2 = _wtData.getVo2( pwc );
        	// VO2 goes in the slot that holds power in _wtData samples, so the same ramp fit is
        	// applied to VO2.
        	_vo2Data.add( ppwd.getSec(), bpm, rpm, vo2);

        	vo2PointList.add(cnt, new PhysicalFitnessGraphData(bpm, vo2));
        }

        setGraphVo2PointData( _vo2Data.getPointList() );

        _vo2Data.calcRampParameter(0);
        List<PhysicalFitnessGraphData> vo2List = _vo2Data.getGraphList();

        // The step is truncated to an integer: HRmax 183.5 steps by 18 and stops at 180. HRmax
        // must be at least 10, or the step would be 0.
        for( int bpmPos = 0;
        		bpmPos <= getTestHr();
        		bpmPos += (int)( getTestHr() / 10 ) ){

            float vo2 = _vo2Data.calcRamp( bpmPos );
        	vo2List.add(new PhysicalFitnessGraphData(bpmPos, vo2));
        }
        setGraphVo2Data( _vo2Data.getGraphList());

        float pmc75 = _wtData.getRampPwc(getTest75Hr());
        float y0 = _wtData.getVo2( pmc75 );
        float y1 = _wtData.getRampVo2_HRmax(getTest75Hr());
        float y2 = _vo2Data.calcRamp(getTest75Hr());

        float y3 = _vo2Data.getVo2(pmc75);
        float y4 = getVo2_75HRmax( _wtData);
        float y5 = getVo2_75HRmaxWeight( _wtData );

        float y6 = _wtData.getRampVo2_HRmax(getTestHr());
        float y7 = getVo2_HRmax( _wtData );

        Log.d("DDDDDDFFFF", "pmc:"+pmc75+" y0:"+y0+" y1:"+y1+" y2:"+y2);

	}


	private void setDataList()
	{
		// Ticks before the offset fall in the excluded lead-in and are dropped.
		int time =  getNowMillis() - _avTotalTime;

		if( time < 0 )
			return;

		float hr = _builder.getAverageHeartRate();
		float rpm = _builder.getAverageRpm();
		float power = _builder.getAveragePower();

		// Work samples are only kept once heart rate has reached 100.
		if( isHr100() )
			_wtData.add( time, hr, rpm, power );

		// The fine sums restart with each coarse window.
		_pw100 = 0;_hr100 = 0;_ct100 = 0;
	}

	private void setDataList100()
	{
		int time =  getNowMillis() - _avTotalTime;
		if( time < 0 )
			return;

		float hr = _builder100.getAverageHeartRate();
		_builder100.getAverageRpm();
		float power = _builder100.getAveragePower();

		_pw100 += power;
		_hr100 += hr;
		_ct100 ++;


		// The heart-rate flags are driven by the fine averages, so they latch sooner than a coarse
		// window would.
		enableHrMax(hr );

		if( isHr100() == true ){
			_sm_pw100 += power;
			_sm_hr100 += hr;
			_sm_ct100 ++;
		}
		// The int is widened to the single-float overload, so _totalTime becomes the milliseconds
		// since the offset.
		setTotalTime( time );

	}

	public void calcParam2(List<PhysicalFitnessStepData> data)
	{
		// Does nothing until at least one fine average has been summed after the 100 bpm latch.
		if( _sm_ct100 == 0 )
			return ;

		for( PhysicalFitnessStepData percent : data )
		{
			float paf = percent.getAveragePower();
			float haf = percent.getBpm();
        }



	}

}
