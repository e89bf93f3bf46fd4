/*
 * Runs the heart-rate-control workout screen. onCreate builds the graph, meter and heart-rate
 * editor from the stored Values. startWarmingup creates or re-sets an HRControlTorqueController
 * from the gender value, the getOldValueSet value, the target heart rate and the hardware's
 * maximum power. While recording, powerControl plays a beep at the proper-rpm interval and returns
 * the controller's power, cut back below 40 rpm, while onChangeRevolution shows a meter caption
 * once rpm stays on one side of the proper range for 5 seconds. Target heart rate edits pass
 * through setTargetHeartRate to Values, the editor and the controller, and max heart rate edits
 * come back through onFinish.
 */
package jp.co.bratavia.bu01a.activities.mode.hrcontrol;

import android.content.res.Resources;
import android.os.Bundle;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.SoundManager;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.activities.base.run.GraphRunBaseActivity;
import jp.co.bratavia.bu01a.aggregater.DataAggregater;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.value.HRControlValues;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.data.value.set.IntValueSet;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.bratavia.bu01a.graph.env.GraphTheme;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.input.InputHelper;
import jp.co.bratavia.bu01a.view.meter.MeterView;
import jp.co.bratavia.bu01a.view.runeditor.heartrate.HeartRateEditor;

/************************************************************
 * HRコントロールログアクティビティ
 ************************************************************/
public final class RunActivity extends GraphRunBaseActivity
		implements HeartRateEditor.OnChangeTargetHeartRateListener,
				   HeartRateEditor.OnShouldStartChangeMaxHeartRateListener,
				   InputController.OnFinishListener
{
	//範囲外状態継続で警告を出す時間 5秒
	private static final int OUTRANGE_WARNING_TIME = 5000;
	// メーターメッセージ
	private String[] _meterMessageArray;	
	// メータービュー
	private MeterView _meterView;
	//最適ペダル回転数
	private float _properRpmMax;	//上限
	/**
	 * Lower edge of the proper rpm band, set in onCreate as the upper edge minus twice the range
	 * value.
	 */
	private float _properRpmMin;	//下限
	//範囲外状態継続で警告を出す為のパラメータ
	private int _outrangeStartTime;
	/**
	 * -1 while rpm is below the band, +1 above it, 0 inside it; it also picks the caption, since
	 * the caption index is this sign plus 1.
	 */
	private int _outrangeRpmSign;
	/**
	 * Index into _meterMessageArray of the caption now shown; 1 is the null entry, meaning no
	 * caption.
	 */
	private int _meterViewCaptionIndex;
	//サウンド
	private SoundManager _soundManager;
	/**
	 * Milliseconds between metronome beeps, or -1 when the proper rpm is not positive, which turns
	 * the beep off.
	 */
	private int _soundPitch;
	/**
	 * Recording time in ms after which the next beep is due; reset to 0 at each warmup.
	 */
	private int _nextSoundTime;
	//ハートレートコントロール情報
	private HRControlTorqueController _torqueController;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_hr_control_run);
        
		//バーセットアップ
		setupBars();
        
		//トップバータイトル設定
		int modeNameId = getValues().getHRControlTypeValueSet().getValue();
		// A type value outside 0 to 3 leaves titleId at -1, and that is what reaches setTitleText.
		int titleId = -1;
		switch(modeNameId){
		case 1:

			titleId = R.string.hrControlTypeDiet;
			break;

		case 2:

			titleId = R.string.hrControlTypeStrength;
			break;

		case 3:

			titleId = R.string.hrControlTypeKarvonen;
			break;
			
		case 0:

			titleId = R.string.hrControlTypeFree;
			break;
		}
		getTopBar().setTitleText(titleId);
		
		Values _values = getValues();
		App app = getApp();
		
		_soundManager = app.getSoundManager();
		
		//プログラムデータクリア
    	app.setCurrentProgramDataList(null);
		
		

		//メーターメッセージ設定
		Resources r = getResources();
		// Entry 0 is shown below the band (sign -1), entry 2 above it (sign +1), and the null
		// middle entry means no caption.
		_meterMessageArray = new String[] {
			r.getString(R.string.hrControlRpmUpMessage),
			null,
			r.getString(R.string.hrControlRpmDownMessage)
		};

		//運動モードデリゲート生成
		ModeDelegate modeDelegate = ModeDelegate.getModeDelegate(AppDefine.MODE_HR_CONTROL);
		
		//グラフアクティビティ用環境生成
		GraphEnv env = GraphEnv.create(
			GraphTheme.createRunningGraphTheme(),
			GraphHorizontalEnv.create(this,
				modeDelegate.getTimeFormat(),
				GraphGaugeEnv.createRunningGaugeEnv(modeDelegate, null),
				modeDelegate.getGraphCellUnit()),
			GraphGaugeTool.createGaugeEnvSetArray(modeDelegate),
			GraphEnv.createDefaultCommandMask()
				| 2,
			_values
		);
		
		//グラフ描画レイヤー設定
		env.setupLayers(new GraphLayerEnv[] {
			GraphLayerEnv.createBorderLayerEnv(
				1,
				2,
				env),
			GraphLayerEnv.createContentLayerEnv(
				2,
				env,
				false),
			GraphLayerEnv.createContentLayerEnv(
				3,
				env,
				true),
			GraphLayerEnv.createCursorLayerEnv(
				4,
				env),
		});
		setGraphEnv(env);
		
		//セットアップ終了処理
		finishSetup(1);
		
		//ハートレートエディター取得
		_heartRateEditor = getRunView().getRunEditor().getHeartRateEditor();
		
		//メーター表示初期化
		_meterView = getMeterView();
		
		//心拍数関連
		setMaxHeartRate();
		
		//回転数関連初期化
		_properRpmMax = _values.getProperRpmValueSet().getValue();	//指定回転数
		float rpmRange = _values.getProperRpmRangeValueSet().getValue();	//回転数範囲
		// The proper rpm becomes the upper edge. For example, a proper rpm of 60 with a range of 5
		// gives a maximum of 65 and a minimum of 65 - 10 = 55.
		_properRpmMax += rpmRange;
		_properRpmMin = _properRpmMax - rpmRange * 2f;
		_meterView.setRpmRange(_properRpmMin, _properRpmMax);
		_soundPitch = _values.getProperRpmValueSet().getValue();	//指定回転ターゲットサウンドピッチ
        // Integer division turns rpm into ms per beat, so 60 rpm gives a beep every 1000 ms and 75
        // rpm gives 800 ms.
        _soundPitch = (_soundPitch > 0) ? 60000 / _soundPitch : -1;
		
		//強度
		int intensity = -1;
		// Only types that enable intensity show an intensity; for the others the base intensity
		// stays -1.
		if(HRControlValues.isIntensityEnabled(_values.getHRControlTypeValueSet().getValue())){
		    
			intensity = _values.getIntensityValueSet().getValue();

			_heartRateEditor.setIntensity(intensity);
		}
		_heartRateEditor.setBaseIntensity(intensity);
		
		//心拍数エディターリスナー設定
		_heartRateEditor.setOnChangeTargetHeartRateListener(this);
		_heartRateEditor.setOnShouldStartChangeMaxHeartRateListener(this);
		
		//目標心拍数範囲を設定
		IntValueSet targetHr = _values.getTargetHeartRateValueSet();

		_heartRateEditor.setTargetHeartRateMinMax(
			targetHr.getMin(),
			targetHr.getMax());
		_heartRateEditor.setTargetHeartRate(targetHr.getValue());
	}
	
	@Override
	protected Class getResultActivityClass(){
	    
	    return ResultActivity.class;
	}
	
	@Override
	protected int getOverrideMode(){
	    
	    return AppDefine.MODE_HR_CONTROL;
	}
	
	@Override
	protected boolean isTorqueControlPower(){
	    
	    return true;
	}
	
	//現時点のパワー（Ｗ）求める
    @Override
	public float getPowerAtTime(int msec){
      
		// Before the first warmup creates the controller, the power is 0.
		return(_torqueController == null)
		   ? 0f
		   : _torqueController.calculatePower(getDataAggregater(), msec);
	}

    @Override
    public float powerControl(DataAggregater data, int msec){

        // Beeps play only while recording, but the power below is worked out on every call.
        if(data.isRecording()){

            // サウンド再生
            if(_soundPitch >= 0 &&
               msec > _nextSoundTime)
            {
                // メーター用のサウンド
                if(isMeterSoundOn()) _soundManager.playSoundWithIndex(3);

                // 次回時間
                while((_nextSoundTime += _soundPitch) <= msec)
                {
                    // The loop body is empty on purpose: the condition itself moves _nextSoundTime
                    // forward by whole intervals until it passes msec. After a long gap only one
                    // beep plays, not a burst. For example, with an interval of 1000, a next time
                    // of 0 and msec 3500, one beep plays and the next time becomes 4000.
                    ; //処理なし
                }
            }
        }

        float power = getPowerAtTime(msec);
        float rpm = data.getRpm();

        //回転停止中はkp値０＝パワー０
        if(rpm == 0f){

            // A stopped crank gets no load at all.
            power = 0f;
        }
        //低回転＝高kp値＝高パワーを下げる
        else if(rpm < 40f){

            // The kp value this power would have at 40 rpm is converted back to power at the real
            // rpm. Below 40 rpm the load therefore falls with cadence instead of holding the full
            // power.
            float kp = CalcTool.createKpWithPowerRpm(power, 40f);

            power = CalcTool.createPowerWithKpRpm(kp, rpm);
        }

        return power;
    }
	
	@Override
	protected void startWarmingup(){
	    
		super.startWarmingup();
		
		//範囲外状態継続で警告を出す為のパラメータ初期化
		_outrangeRpmSign = 0;
		// Index 1 matches the null caption just set, so the first warning in range handling really
		// updates the view.
		_meterViewCaptionIndex = 1;
		_meterView.setCaption(null);
		
		//心拍数変更する為のマックス心拍数編集ボタン無効
		_heartRateEditor.setMaxHeartRateChangeEnabled(false);
		
		//サウンド
        _nextSoundTime = 0;
		
		//ハートレートコントロール情報
        Values values = getValues();

		// The controller is reused across warmups, but setup runs each time with the current
		// settings and hardware maximum power.
		if(_torqueController == null){

			_torqueController = new HRControlTorqueController();
		}
		_torqueController.setup(
			values.getGenderValueSet().getValue(),
			values.getOldValueSet().getValue(),
			values.getTargetHeartRateValueSet().getValue(),
			getApp().getHardwareManager().getHardwareInfo().getMaxPower());
	}
	
	@Override
	protected void finishRecord(int passed, int due){
	    
		// After the base class finishes, the caption is cleared and max heart rate editing comes
		// back, having been disabled at warmup.
		super.finishRecord(passed, due);
		
		//メータービューキャプション無し
		_meterView.setCaption(null);
		
		//心拍数変更する為のマックス心拍数編集ボタン有効
		_heartRateEditor.setMaxHeartRateChangeEnabled(true);
	}
	
	/***************************************************
	 * ハートレートエディタ
	 */
	//編集中ハートレートエディタ
	private HeartRateEditor _heartRateEditor;
	
    //目標心拍数変更
    private int setTargetHeartRate(int val){
        
		//設定項目に編集値を保存
        Values values = getValues();
        IntValueSet targetHRSet = values.getTargetHeartRateValueSet();
        
        // The value set stores an adjusted value and returns it. From here on that value, not the
        // raw input, goes to the editor, the controller and the intensity.
        val = targetHRSet.setAdjustedValue(val);
        _heartRateEditor.setTargetHeartRate(val);
        
		//ハートレートコントロール再計算
		if(_torqueController != null){

			// The controller exists only after the first warmup; before that, the new target
			// reaches it later through setup in startWarmingup.
			_torqueController.setTargetHeartRate(val);
		}

		int mode = values.getHRControlTypeValueSet().getValue();
        
		// For intensity types, the percentage is worked out from the type, the getOldValueSet
		// value, the new target and the resting heart rate.
		if(HRControlValues.isIntensityEnabled(mode)){
		    
			// 強度 %
			int ip = HRControlCalcTool.createIntensity(
				mode, values.getOldValueSet().getValue(),
				val, values.getRestingHeartRateValueSet().getValue());
											
			_heartRateEditor.setIntensity(ip);
		}
        return val;
    }
    
	/***************************************************
	 * 心拍数コールバック
	 */
	@Override
	public int onChangeTargetHeartRate(HeartRateEditor editor, int heartRate){
	    
		// Returns the adjusted target so the editor can show what was actually stored.
		return setTargetHeartRate(heartRate);
	}
			
	/***************************************************
	 * ハートレートエディタ
	 */
	@Override
	public void onShouldStartChangeMaxHeartRate(HeartRateEditor editor){
	    
		//マックス心拍数更新
		InputHelper.startInputMaxHeartRate(this, getValues().getMaxHeartRateValueSet());
	}

	/***************************************************
	 * 回転数コールバック
	 */	
	@Override
	public void onChangeRevolution(
		DataAggregater dataAggregater,
		int msec, float rpm, float resistance, boolean changed
	){
	    
		super.onChangeRevolution(
			dataAggregater,
			msec, rpm, resistance, changed);
		
		//記録中のみ判定
		if(!dataAggregater.isRecording()){
		    
			// Warnings are only tracked while recording; outside that, the sign and timer keep
			// their last state.
			return;
		}
		
		//最適回転数から外れた場合は、警告表示
		int outrangeSign;		
		// With a band of 55 to 65, rpm 50 gives -1, rpm 70 gives +1, and rpm 60 falls through to
		// the in-range branch.
		if(rpm < _properRpmMin){
			outrangeSign = -1;
		}
		else if(rpm > _properRpmMax){
			outrangeSign = +1;
		}
		else{
			//範囲内に戻ったら警告解除
			if(_outrangeRpmSign != 0){
				// Going back into range resets the sign, so setMeterViewCaption uses index 1 and
				// clears the caption.
				_outrangeRpmSign = 0;
				setMeterViewCaption();
			}
			return;
		}
		
		//時間回転数判定
		if(outrangeSign != _outrangeRpmSign){
			// A new side of the band, such as jumping from below to above, restarts the 5-second
			// timer instead of showing a warning at once.
			_outrangeRpmSign = outrangeSign;
			_outrangeStartTime = msec;
		}
		else{
			// With a start of 10000 and msec 15000, the caption appears. Later calls on the same
			// side do nothing, because the caption index no longer changes.
			if(msec - _outrangeStartTime >= OUTRANGE_WARNING_TIME){
				setMeterViewCaption();
			}
		}
		
	}

	private void setMeterViewCaption(){
		
		// Sign -1, 0 and +1 map to message indexes 0, 1 and 2. setCaption is only called when the
		// index differs from the one shown.
		int index = _outrangeRpmSign + 1;
		if(index != _meterViewCaptionIndex){
			_meterViewCaptionIndex = index;
			_meterView.setCaption(_meterMessageArray[index]);
		}
	}
	
	/***************************************************
	 * 入力ヘルパー
	 */	
	private void setMaxHeartRate(){
	    
		// An invalid stored maximum reaches the editor as -1.
		IntValueSet intValueSet = getValues().getMaxHeartRateValueSet();
		
		_heartRateEditor.setMaxHeartRate(
			(intValueSet.isInvalid()) ? -1 : intValueSet.getValue()
		);
	}
	
	/*
	 * インプットコントローライベント
	 * (マックス心拍数)
	 */
	@Override
	public boolean onFinish(InputController controller, boolean isOK){
	    
		// The base class handles the input result first; the editor is only refreshed when the
		// finished input carries the max heart rate tag.
		boolean r = super.onFinish(controller, isOK);
		
		//心拍数セットアップ
		if(controller.getIntTag() == ActivityDefine.INPUT_TAG_MAX_HEART_RATE){
		    
			setMaxHeartRate();

		}
		return(r);
	}	
}
