/*
 * Shows the power-analysis result from the PowerAnalysisData that RunActivity stored as the app's
 * current extend data. The data feeds a graph controller, created with a true last flag where the
 * run screen passes false, and a TableController using the result title and unit array. When
 * extend data is absent, both receive null data.
 */
package jp.co.bratavia.bu01a.activities.mode.power_analysis;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.result.ResultBaseActivity;
import jp.co.bratavia.bu01a.data.ExtendData;
import jp.co.bratavia.bu01a.data.PowerAnalysisData;
import jp.co.bratavia.bu01a.view.poweranalysis.GraphViewController;

public final class ResultActivity
	extends ResultBaseActivity
{
	private GraphViewController _graphViewCtrl;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_power_analysis_result );

		// No table resource is given; the two-dimensional table is set up further down with its
		// own controller.
		setupTable(
			-1,
			null );

		ExtendData extendData = getApp().getCurrentExtendData();

		PowerAnalysisData data = ( extendData != null ? extendData.getPowerAnalysisData() : null );

		_graphViewCtrl = new GraphViewController(
			data, getValues().getGraphVScaleValueSet(), getWindow().getDecorView(), true );

		getTable().setupTable2D(
			null,
			new TableController( getResources(), data, R.array.powerAnalysisResultTableTitleUnits ) );
	}

	@Override
	protected int getOverrideMode()
	{
		return AppDefine.MODE_POWER_ANALYSIS;
	}
}
