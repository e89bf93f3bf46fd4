/*
 * Shows physical-fitness results for the app's current run result. It picks the under-18 or
 * regular layout and table by age. It then builds a result graph whose heart-rate axis and power
 * and oxygen gauges are bounded by the run's min and max values. getUp and getDown round those
 * values outward to tens or hundreds. Table cells are filled by code through
 * getTable2DCellValueString.
 */
package jp.co.bratavia.bu01a.activities.mode.physical_fitness;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.result.ResultBaseActivity;
import jp.co.bratavia.bu01a.data.ResultCellData;
import jp.co.bratavia.bu01a.data.runresult.PhysicalFitnessRunResult;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.bratavia.bu01a.graph.env.GraphTheme;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnvSet;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.bratavia.lib.util.MethodLog;
import jp.co.bratavia.lib.widget.textview.TextView;

public class ResultActivity
		extends ResultBaseActivity
{
	private int                   _tableId;
	private PhysicalFitnessRunResult _rr;
	private TextView              _resultLevel;

	private int graphStep = 5;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// The cast fails with ClassCastException if the current run result is another type.
		_rr = (PhysicalFitnessRunResult)getApp().getCurrentRunResult();

		int old = _rr.getOld();

		// Ages up to and including 18 get the under-18 layout here and the under-18 table below.
		setContentView( old <= 18 ? R.layout.activity_physical_fitness_under18_result :
									R.layout.activity_physical_fitness_result );

		_tableId = R.array.physicalFitnessResultTable;

		if( old <= 18 )
		{
			_tableId = R.array.physicalFitnessResultTableUnder18;
		}
		setupTable(  _tableId,
					 ResultCellData.createWithFontDimens(
						 							getResources(),
						 							-1,
						 							-1.0f,
						 							-1.0f,
						 							-1.0f, R.dimen.resultTextSizeN, R.dimen.resultTextSizeB, R.dimen.resultTextSizeN) );

		// 第一階段の計算値
		int wtMax = (int)_rr.getWtMax();
		int wtMin = (int)_rr.getWtMin();
		// The power and bpm upper bounds are widened by 10% after rounding; vo2 is not. For
		// example, wtMax 153 and wtMin 80 give a span of 73, so the unit is 10: up is 176.0 (160 ×
		// 1.1) and down is 70.
		float powerUp = getUp(wtMax, wtMin) * 1.1f;
		float powerDown = getDown(wtMax, wtMin);
		int bpmMax = (int)_rr.getBpmMax();
		int bpmMin = (int)_rr.getBpmMin();
		float bpmUp = getUp(bpmMax, bpmMin) * 1.1f;
		float bpmDown = getDown(bpmMax, bpmMin);
		int vo2Max = (int)_rr.getVo2Max();
		int vo2Min = (int)_rr.getVo2Min();
		float vo2Up = getUp(vo2Max, vo2Min);
		float vo2Down = getDown(vo2Max, vo2Min);

		// stepNum is the ceiling of scale / graphStep. For example, bpmMax 165 and bpmMin 90 give
		// up 187.0 and down 80, so scale is 107; 107 / 5 truncates to 21, and the remainder of 2
		// raises it to 22.
		float scale = bpmUp - bpmDown;
		int stepNum = (int)(scale / graphStep);
		if( (scale % graphStep) > 0 )
		{
			stepNum++;
		}

		// グラフの設定
		GraphEnv graphEnv = GraphEnv.create(
				GraphTheme.createResultGraphTheme(),
				GraphHorizontalEnv.create( this,
										   7,
										   GraphGaugeEnv.createLinearGaugeEnv(
												   bpmDown,
												   bpmUp,
												   bpmDown + stepNum,
												   bpmUp + 4.0f * stepNum,
												   stepNum ),
										   scale ),
				new GraphGaugeEnvSet[]
						{
							GraphGaugeTool.createPhysicalFitnessPowerGaugeEnvSet( powerDown, powerUp, 2.0f ),
							GraphGaugeTool.createOxygenVolumeGaugeEnvSet( vo2Down, vo2Up, 2.0f )
						},
				GraphEnv.createDefaultCommandMask(),
				null, null, null, null );

		graphEnv.setupLayers(
			new GraphLayerEnv[]{
					GraphLayerEnv.createBorderLayerEnv( 0, 1, graphEnv ),
					GraphLayerEnv.createOxygenVolumeLayerEnv( 1, graphEnv )
			} );

		graphEnv.setRunResult( _rr );

		setGraphEnv( graphEnv );

		setGraphView( null ).setup( graphEnv, null, null, null, null, null, null, null );

		_resultLevel = (TextView)findViewById( R.id.resultFitnessLevel );

		// getResultLevel supplies a string resource id, which is resolved to text here.
		_resultLevel.setText(
				getResources().getString( _rr.getResultLevel() ) );
	}

	@Override
	protected int getOverrideMode()
	{
		return AppDefine.MODE_PHYSICAL_FITNESS;
	}

	@Override
	protected String getTable2DCellValueString( String code )
	{
		// Null or unrecognised codes yield the empty string.
		String result = "";

		if( code == null )
		{
			return result;
		}

		switch( code )
		{
			case "trainingW":
				result = _rr.getTraining_paramText();
			break;

			case "dietW":
				result = _rr.getDiet_paramText();
			break;

			case "pwc75HRmax":
				result = _rr.getPwc_75hrmaxText();
			break;

			case "vo2_75HRmaxWeight":
				result = _rr.getVo2_75hrmax_weightText();
			break;

			case "vo2_75HRmax":
				result = _rr.getVo2_75hrmaxText();
			break;

			case "pwc_150":
				result = _rr.getPwc150Text();
			break;

			case "vo2max":
				if( _rr.getVo2_maxText() != null )
				{
					// "* " is prefixed only when isHr100 is true and the text differs from the
					// run's NaN string; a null text is returned as null.
					result = ( _rr.isHr100() && !_rr.getVo2_maxText().equals( _rr.getNanString() ) ? "* " : "" )
							+ _rr.getVo2_maxText();
				}
				else
				{
					result = _rr.getVo2_maxText();
				}
			break;

			default:
				// Logs the unsupported key and leaves the result empty.
				MethodLog.e( "未対応の値(キー:%s)の取得", new Object[]{ code });
			break;
		}

		return result;
	}
	/**
	 * The unit is 10 when val - val2 is at most 100, and 100 otherwise. The result is the next
	 * multiple above val's truncated multiple, e.g. 170 with unit 10 gives 180.
	 */
	private int getUp(int val,int val2)
	{
		int b = 100;

		if( val - val2 <= 100 )
		{
			b = 10;
		}

		return  ( ( val / b ) + 1 ) * b;
	}
	/**
	 * This uses the same unit rule as getUp. The result is one unit below val2's truncated
	 * multiple when that quotient is positive, e.g. 85 gives 70; otherwise it is the truncated
	 * multiple, e.g. 5 gives 0.
	 */
	private int getDown(int val,int val2)
	{
		int b = 100;

		if( val - val2 <= 100 )
		{
			b = 10;
		}

		return  ( val2 / b ) > 0 ? ( val2 / b - 1 ) * b : ( val2 / b ) * b;
	}
}
