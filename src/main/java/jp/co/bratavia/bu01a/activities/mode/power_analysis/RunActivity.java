/*
 * Records a power-analysis run. It creates PowerAnalysisData sized by the sensor position count at
 * the chosen torque and publishes it as the app's extend data for ResultActivity. Pedal callbacks
 * OR the bits returned by addPosition into _updateBits. onFinishReceive then refreshes the left
 * and/or right table, redraws the graph and clears the bits, so a batch of pedal events costs one
 * refresh.
 */
package jp.co.bratavia.bu01a.activities.mode.power_analysis;

import android.os.Bundle;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.run.RunBaseActivity;
import jp.co.bratavia.bu01a.aggregater.DataAggregater;
import jp.co.bratavia.bu01a.data.PowerAnalysisData;
import jp.co.bratavia.bu01a.view.poweranalysis.GraphViewController;
import jp.co.bratavia.lib.widget.table2d.Table2D;

public final class RunActivity
	extends RunBaseActivity
{
	private PowerAnalysisData     _data;
	private GraphViewController   _graphViewCtrl;
	private TableController       _tableCtrl;
	private int                   _updateBits;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_power_analysis_run );

		App app = getApp();

		float torque = getValues().getTorqueValueSet().getValue();

		// The program list set by the menu is cleared; torque comes from _data through
		// getTorqueAtTime instead.
		app.setCurrentProgramDataList( null );

		_data = PowerAnalysisData.create( (int)getHardwareManager().getHardwareInfo().getSensorPositionCount(), torque );

		app.setCurrentExtendData( _data );

		finishSetup( 1 );

		getStateTray().getStateViewForStyle( 4 ).setTorque( torque );

		_graphViewCtrl = new GraphViewController(
			_data, getValues().getGraphVScaleValueSet(), getWindow().getDecorView(), false );

		_tableCtrl = new TableController( getResources(), _data, R.array.powerAnalysisRunTableTitleUnits );

		Table2D t = (Table2D)findViewById( R.id.table );

		t.setupTable2D( null, _tableCtrl );
	}

	@Override
	protected int getOverrideMode()
	{
		return AppDefine.MODE_POWER_ANALYSIS;
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Each start reapplies the stored vertical scale to the graph.
		_graphViewCtrl.reflectScale();
	}

	@Override
	protected void finishRecord( int timeRecord, int stickSample )
	{
		super.finishRecord( timeRecord, stickSample );

		_graphViewCtrl.getGraphView().stop();
	}

	@Override
	protected void resetValues()
	{
		super.resetValues();

		// A reset empties the data, redraws and rewrites both tables, so no stale values remain
		// shown.
		_data.clear();

		_graphViewCtrl.getGraphView().setNeedsDisplay();

		updateLeftTable();
		updateRightTable();
	}

	@Override
	public float getTorqueAtTime( int time )
	{
		return _data.getTorque();
	}

	/**
	 * Writes the side's lately values into the table and then clears them, so each refresh shows
	 * only values gathered since the previous one.
	 */
	private void updateLeftTable()
	{
		_tableCtrl.setAllSideLatelyDataText( false );
		_data.getLeftSideData().clearLately();
	}

	private void updateRightTable()
	{
		_tableCtrl.setAllSideLatelyDataText( true );
		_data.getRightSideData().clearLately();
	}

	@Override
	public void onChangePedal( DataAggregater da, long receiveTime, int rotateHz, boolean isForwardRotate )
	{
		// Negative rotation rates are ignored and add no update bits.
		if( rotateHz < 0 )
		{
			return;
		}

		_updateBits |= _data.addPosition( da, receiveTime, rotateHz, isForwardRotate );
	}

	@Override
	public void onFinishReceive( DataAggregater da )
	{
		int updateBits = _updateBits;

		// Nothing changed since the last batch, so nothing is redrawn.
		if( updateBits == 0 )
		{
			return;
		}

		// left side updated
		if( ( updateBits & 4 ) != 0 )
		{
			updateLeftTable();
		}

		// right side updated
		if( ( _updateBits & 8 ) != 0 )
		{
			updateRightTable();
		}

		_graphViewCtrl.getGraphView().setNeedsDisplay();

		// Cleared so the next batch starts with no pending sides.
		_updateBits = 0;
	}

	@Override
	protected Class getResultActivityClass()
	{
		return ResultActivity.class;
	}
}
