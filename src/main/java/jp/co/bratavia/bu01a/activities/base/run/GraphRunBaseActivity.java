/*
 * Base for run screens with a live graph. finishSetup builds the program assistant list, the
 * RunView and the GraphView and hands the GraphEnv the data lists; later callbacks push time, new
 * data and reset and finish events to the graph. The GraphEnv must be set through setGraphEnv
 * before finishSetup and isTorqueReceiveNeeded, which use it without a null check. Torque and
 * power targets during a run come from the program assistant list by time.
 */
package jp.co.bratavia.bu01a.activities.base.run;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.aggregater.DataAggregater;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.graph.GraphStyleSelector;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.view.GraphView;
import jp.co.bratavia.bu01a.view.RunView;
import jp.co.bratavia.bu01a.view.meter.MeterView;
import jp.co.bratavia.bu01a.view.runeditor.IRunEditor;
import jp.co.bratavia.bu01a.view.runeditor.info.InfoEditor;
import jp.co.bratavia.bu01a.view.state.StateTray;
import jp.co.bratavia.lib.app.ControllerResourceHolder;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * グラフを持つRUN実行のベースとなるクラスです。
 */
public abstract class GraphRunBaseActivity
	extends RunBaseActivity
	implements
		GraphStyleSelector.OnSelectGraphStyleListener,
		GraphView.OnStyledButtonClickListener{

	// 心拍以外のデータ種別のマスク
	private static final int DATA_TYPE_MASK_HEART_RATE_LESS = (0x1f & ~0x20);

	private ProgramAssistantList _progAssistList;

	private GraphEnv _graphEnv;

	private RunView _runView;
	private GraphView _graphView;

	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder holder){
		return new GraphRunBaseActivityResource();
	}

	/**
	 * GraphViewのgetterです。
	 * @return GraphView
	 */
	public GraphView getGraphView(){
		return _graphView;
	}

	/**
	 * GraphEnvのgetterです。
	 * @return GraphEnv
	 */
	protected GraphEnv getGraphEnv(){
		return _graphEnv;
	}

	/**
	 * GraphEnvを設定します。
	 * @param env GraphEnv
	 */
	protected void setGraphEnv(GraphEnv env){
		// The env can be set only once; a later call is logged and ignored, keeping the first env.
		if(_graphEnv != null){
			MethodLog.e("GraphEnvを多重に設定しようとした");
			return;
		}
		_graphEnv = env;
	}

	/**
	 * RunViewのgetterです。
	 * @return RunView
	 */
	protected RunView getRunView(){
		return _runView;
	}

	/**
	 * ProgramAssistantListのgetterです。
	 * @return ProgramAssistantList
	 */
	@Override
	protected ProgramAssistantList getProgramAssistantList(){
		return _progAssistList;
	}

	/**
	 * ProgramDataListのgetterです。
	 * @return ProgramDataList
	 */
	final protected ProgramDataList getProgramDataList(){
		return getApp().getCurrentProgramDataList();
	}

	@Override
	protected boolean isTorqueReceiveNeeded(){
		//縦型スタイルがある場合、強制で受信ON
		if(_graphEnv.isExistVerticalEnvSetStyle(0)){
			return true;
		}

		return super.isTorqueReceiveNeeded();
	}

	/** 心拍取得有効無効の取得です。 */
	@Override
	public boolean isHeartRateCheckingEnabled(){
		if(super.isHeartRateCheckingEnabled()){
			return true;
		}

		// Heart rate is checked if either the base class or the mode delegate asks for it.
		return getModeDelegate().isHeartRateDataNeeded();
	}

	/**
	 * RunViewのセットアップと、modeDelegateのデータタイプ設定を行います。
	 * また、プログラムの設定も行います。
	 */
	@Override
	protected boolean finishSetup(MeterView meterView,StateTray tray,int bar){
		if(!super.finishSetup(meterView,tray,bar)){
			return false;
		}

		ModeDelegate delegate = getModeDelegate();

		//ProgramAssistantList
		if(_progAssistList == null){
			ProgramDataList list = getApp().getCurrentProgramDataList();
			if(list != null){
				_progAssistList = ProgramAssistantList.create(list);
				//プログラムタイプが無く、トルクデータが必要な場合はグラフに設定しない
				if(AppDefine.getProgramTypeWithFileCategory(_progAssistList.getProgramDataList().getCategory()) != 0
						|| !delegate.isTorqueDataNeeded()){
					_graphEnv.setProgamAssistantList(_progAssistList);
				}
			}
		}

		//view
		_runView = (RunView)findViewById(R.id.runView);
		_runView.init(delegate);

		_graphView = _runView.getGraphView();

		IRunEditor editor = _runView.getRunEditor();
		if(editor != null){
			InfoEditor info = editor.getInfoEditor();
			if(info != null){
				info.setup(getValues(),getProgramAssistantList());
			}
		}

		// The same lists the base class records into are given to the env, so the graph draws from
		// them.
		_graphEnv.setLists(
			getTorqueDataList(),
			getRevolutionDataList(),
			getHeartRateDataList(),
			getCalorieDataList(),
			getEventFlagDataList()
		);

		_graphView.setup(
			_graphEnv,
			_runView.getStyledButton0(),
			_runView.getStyledButton1(),
			_runView.getFlagButton(),
			null,null,
			_runView.getZoomInButton(),
			_runView.getZoomOutButton()
		);

		_graphView.setOnStyledButtonClickListener(this);
		return true;
	}

	/**
	 * 記録できる時間をミリ秒で取得します。
	 */
	@Override
	protected int getRecordingTimeMillis(){
		ProgramAssistantList assist = getProgramAssistantList();
		if(assist != null){
			// With a program, recording lasts its total time in seconds, converted to
			// milliseconds.
			return CalcTool.convertSecondToMillis(assist.getTotalTime());
		}
		return super.getRecordingTimeMillis();
	}

	/**
	 * 待機時間が始まる時の処理です。<br>
	 * RunEditorのリセットを行います。
	 */
	@Override
	protected void startWarmingup(){
		super.startWarmingup();

		//Infoのリセット
		IRunEditor editor = _runView.getRunEditor();
		if(editor != null){
			editor.reset();
		}
	}

	/**
	 * 値の初期化を行います。<br>
	 * プログラムのタイマーをリセットします。<br />
	 * グラフのリセットを行います。
	 */
	@Override
	protected void resetValues(){
		super.resetValues();

		if(_progAssistList != null){
			_progAssistList.reset();
		}
		// Resets the graph even without a program; _graphView must exist, so finishSetup must have
		// run.
		_graphView.reset();
	}

	/**
	 * 記録を完了する時の処理です。<br>
	 * グラフの書き込みを完了します。
	 */
	@Override
	protected void finishRecord(int doneMillis,int totalMillis){
		super.finishRecord(doneMillis,totalMillis);

		_graphView.finishAppend();
	}

	@Override
	public void onChangeTime(DataAggregater agg,int millisTime){
		super.onChangeTime(agg,millisTime);

		_graphView.setTime(CalcTool.convertMillisToSecond(millisTime));
	}

	@Override
	public float getTorqueAtTime(int millisTime){
		// Torque and power both read the same program value at the given time.
		return getProgramValueAtTime(millisTime);
	}

	@Override
	public float getPowerAtTime(int millisTime){
		return getProgramValueAtTime(millisTime);
	}

	private float getProgramValueAtTime(int millisTime){
		// Without a program list the target is 0.
		float value = 0;

		if(_progAssistList != null){

			//すべてがMillisecond単位なら変換しなくてよい
			float time = CalcTool.convertMillisToSecond(millisTime);
			value = _progAssistList.searchTorqueAtTime(time);
		}

		return value;
	}

	/**
	 * 記録準備完了の時の処理です。<br>
	 * グラフの記録準備完了状態にします。
	 */
	@Override
	protected void onRecordableStarted(){
		super.onRecordableStarted();

		_graphView.setAppendable();
	}

	@Override
	public void onUpdateList(DataAggregater agg,int startMillis,int currentMillis,int dataType){
		// Any data type bit other than the heart rate bit 0x20 goes to the graph's general append;
		// the heart rate bit is sent on its own, so one update may trigger both calls.
		if((dataType & DATA_TYPE_MASK_HEART_RATE_LESS) != 0){
			_graphView.tellAppendData(
				CalcTool.convertMillisToSecond(startMillis),
				CalcTool.convertMillisToSecond(currentMillis),
				dataType);
		}

		//心拍
		if((dataType & 0x20) != 0){
			_graphView.tellAppendHeartRate(
				CalcTool.convertMillisToSecond(startMillis),
				CalcTool.convertMillisToSecond(currentMillis));
		}
	}

	@Override
	public void onStyledButtonClick(GraphView v){
		// Opens the style picker at the current main and sub indices; the choice comes back in
		// onSelectGraphStyle.
		GraphEnv env = _graphView.getGraphEnv();

		GraphStyleSelector.create(
			env.createStyleArray(),
			env.getMainStyleIndex(),
			env.getSubStyleIndex(),
			this
		).start(this);
	}

	@Override
	public void onSelectGraphStyle(GraphStyleSelector styler,int mainIndex,int subIndex){
		_graphView.setVerticalGaugeEnvStyleWithIndices(mainIndex,subIndex);
	}
}
