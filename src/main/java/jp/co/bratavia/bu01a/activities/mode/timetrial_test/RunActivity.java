/*
 * Runs a time-trial measurement. It draws a five-layer graph, shows goal progress on a ring for a
 * work, distance or time goal, and supplies the target torque or power at each moment. onCreate
 * caches the torque type, constant power, constant torque and hardware maximum power, and
 * startWarmingup caches alpha. createHardwareDataAggregater attaches a TimeTrialDelegate built
 * from the goal and registers this activity as progress listener, so onChangeProgress moves the
 * ring. For type 2, getPowerAtTime computes alpha times rpm squared, capped at the hardware
 * maximum.
 */
package jp.co.bratavia.bu01a.activities.mode.timetrial_test;

import android.os.Bundle;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.run.GraphRunBaseActivity;
import jp.co.bratavia.bu01a.aggregater.DataAggregater;
import jp.co.bratavia.bu01a.aggregater.delegate.TimeTrialDelegate;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.value.TimetrialTestValues;
import jp.co.bratavia.bu01a.data.value.set.ValueSet;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.bratavia.bu01a.graph.env.GraphTheme;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;
import jp.co.bratavia.bu01a.view.runeditor.progress.RingProgressView;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * 計測.
 */
public final class RunActivity extends GraphRunBaseActivity
        implements DataAggregater.OnChangeProgressListener {
    //========================================================================
    //  メンバ.
    //========================================================================
    /** 値群. */
    private TimetrialTestValues _values;

    /** 定トルク(N). */
    private float _constTorque;
    /** トルクタイプ. */
    private int _torqueType;
    /** 定出力. */
    private float _constPower;
    /** α. */
    private float _alpha;

    /**
     * Hardware power ceiling, read once in onCreate; it caps the alpha-based power in
     * getPowerAtTime.
     */
    private float _maxPower;

    /** リングプログレスView. */
    private RingProgressView _ringProgressView;

    //========================================================================
    //  ライフサイクル.
    //========================================================================
    /**
     * onCreate.
     * @param savedInstanceState    状態データ
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timetrial_test_run);

        getApp().setCurrentProgramDataList(null);

        // Assumes getValues() returns a TimetrialTestValues in this mode; any other type throws
        // ClassCastException here.
        _values = (TimetrialTestValues) getValues();

        // These three are read only once, so changes to their value sets after onCreate do not
        // reach getTorqueAtTime or getPowerAtTime.
        _torqueType = _values.getTimeTrialTorqueTypeValueSet().getValue();
        _constPower = _values.getPowerValueSet().getValue();
        _constTorque = _values.getTorqueValueSet().getValue();
        _maxPower = HardwareDefine.getMaxPower();

        // グラフEnvセットアップ.
        ModeDelegate modeDelegate = getModeDelegate();

        GraphEnv graphEnv = GraphEnv.create(
                GraphTheme.createRunningGraphTheme(),
                GraphHorizontalEnv.create(
                        this,
                        modeDelegate.getTimeFormat(),
                        GraphGaugeEnv.createRunningGaugeEnv(modeDelegate, null),
                        modeDelegate.getGraphCellUnit()),
                GraphGaugeTool.createGaugeEnvSetArray(47),
                GraphEnv.createDefaultCommandMask()
                        | 2,
                _values);
        // Layers get ids 1 to 5: border, a content layer, a second content layer created with
        // true, an event-flag layer and a cursor layer. The torque-control run screen uses the
        // same list without the event-flag layer.
        graphEnv.setupLayers(new GraphLayerEnv[]{
                GraphLayerEnv.createBorderLayerEnv(
                        1, 1, graphEnv),
                GraphLayerEnv.createContentLayerEnv(
                        2, graphEnv, false),
                GraphLayerEnv.createContentLayerEnv(
                        3, graphEnv, true),
                GraphLayerEnv.createEventFlagLayerEnv(
                        4, graphEnv
                ),
                GraphLayerEnv.createCursorLayerEnv(
                        5, graphEnv
                )});
        setGraphEnv(graphEnv);

        // The ring progress view is fetched from getRunView() only after finishSetup has run.
        finishSetup(0);

        // プログレスView取得.
        _ringProgressView = getRunView().getRunEditor().getRingProgressView();

        // プログレスViewセットアップ.
        int goalType;
        // Goal type 0 shows the work value set, 1 distance and 2 time. Any other type leaves sv
        // null, and that null is passed to setup.
        ValueSet sv = null;
        goalType = _values.getGoalTypeValueSet().getValue();
        switch (goalType) {
            case 0:
                sv = _values.getWorkValueSet();
                break;

            case 1:
                sv = _values.getDistanceValueSet();
                break;

            case 2:
                sv = _values.getTimeValueSet();
                break;
        }

        _ringProgressView.setup(goalType, sv);
    }

    /**
     * 値の初期化処理.
     */
    @Override
    protected void resetValues() {
        super.resetValues();

        // Relies on _ringProgressView having been set in onCreate; the base reset runs first.
        _ringProgressView.reset();
    }

    //========================================================================
    //  ウォーミングアップ.
    //========================================================================
    /**
     * ウォーミングアップ開始.
     */
    @Override
    protected void startWarmingup() {
        // Alpha is read when warm-up starts, not in onCreate, so getPowerAtTime uses the value in
        // effect at that moment.
        _alpha = _values.getAlphaValueSet().getValue();

        super.startWarmingup();
    }

    //========================================================================
    //  データ構築.
    //========================================================================
    /**
     * データ集計オブジェクトを作成.
     * @return  既定のデータ集計オブジェクト
     */
    @Override
    protected DataAggregater createHardwareDataAggregater() {
        DataAggregater aggregater = super.createHardwareDataAggregater();

        // Work is multiplied by 1000, so a work value of 12 gives a goal of 12000. Distance and
        // time are passed unchanged. An unknown goal type is logged and uses a goal of 0.
        int goalType = _values.getGoalTypeValueSet().getValue();

        double goal;

        switch (goalType) {
            case 0:
                goal = _values.getWorkValueSet().getValue() * 1000f;
                break;

            case 1:
                goal = _values.getDistanceValueSet().getValue();
                break;

            case 2:
                goal = _values.getTimeValueSet().getValue();
                break;

            default:
                MethodLog.e("ゴールタイプ(%d)に対応した処理が実装されていない", goalType);
                goal = 0;
                break;
        }

        HardwareInfo hardwareInfo =
                getApp().getHardwareManager().getHardwareInfo();

        aggregater.setDelegate(new TimeTrialDelegate(
                goalType, goal,
                (int) hardwareInfo.getSensorPositionCount(),
                hardwareInfo.getDistancePerRolling()));
        // Registering this activity makes the aggregater report progress through onChangeProgress.
        aggregater.setOnChangeProgressListener(this);

        return aggregater;
    }

    //========================================================================
    //  ファイル操作.
    //========================================================================
    /**
     * 記録を終了.
     * @param mode  通常/一時停止/強制終了(enum FINISH_MODE_*)
     * @param state 終了状態
     */
    @Override
    protected void finishRecord(int mode, int state) {
        super.finishRecord(mode, state);

        // For finish modes 6, 7 and 8 the ring is forced to full. Other modes leave the last
        // reported progress.
        switch (mode) {
            case 6:
            case 7:
            case 8:
                _ringProgressView.setProgress(1);
                break;
        }
    }

    //========================================================================
    //  ユーティリティ.
    //========================================================================
    /**
     * トルク制御タイプを取得.
     * @return  パワー制御
     */
    @Override
    protected boolean isTorqueControlPower() {
        // Reads the torque type again from getValues() instead of the cached _torqueType. Types 0
        // and 2 count as power control and type 1 does not. An unknown type is logged and returns
        // false.
        int torqueType = getValues().getTimeTrialTorqueTypeValueSet().getValue();
        switch (torqueType) {
            case 0:
                return true;

            case 1:
                return false;

            case 2:
                return true;

            default:
                MethodLog.e("タイプ%d用のコードが記述されていない", torqueType);
                break;
        }

        return false;
    }

    /**
     * 計測終了状態成功チェック.
     * @param stopState 計測終了理由
     * @return  true で成功
     */
    @Override
    protected boolean isStopStateSucceed(int stopState) {
        // Stop states 7 and 8 count as success, in addition to whatever the base class accepts.
        if (stopState == 7
                || stopState == 8) {
            return true;
        }

        return super.isStopStateSucceed(stopState);
    }

    //========================================================================
    //  OnChangeProgressListener.
    //========================================================================
    /**
     * 降順/昇順のプログレス変更を通知.
     * @param aggregater    データ集計
     * @param progress      降順=0 -> 昇順=1
     */
    @Override
    public void onChangeProgress(DataAggregater aggregater, float progress) {
        // Progress is passed straight to the ring.
        _ringProgressView.setProgress(progress);
    }

    //========================================================================
    //  RunBaseActivity.
    //========================================================================
    /**
     * 指定したタイミングのトルクを取得.
     * @param elapsedTime   時間/ミリ秒
     * @return  トルク
     */
    @Override
    public float getTorqueAtTime(int elapsedTime) {
        // The constant torque cached in onCreate is returned for every elapsed time.
        return _constTorque;
    }

    /**
     * 指定したタイミングのパワーを取得.
     * @param elapsedTime   時間/ミリ秒
     * @return  パワー
     */
    @Override
    public float getPowerAtTime(int elapsedTime) {
        float power;

        // Type 0 gives the cached constant power. Type 1 and unknown types give 0.
        switch (_torqueType) {
            case 0:
                power = _constPower;
                break;

            // Y = αXXの計算を行う.
            case 2:
                float rpm = getDataAggregater().getRpm();
                // Computed in double, then cast to float. With alpha 0.01 and 80 rpm: 0.01 × 6400
                // = 64. If 64 exceeded _maxPower, _maxPower would be returned instead.
                power = (float) ((double) _alpha * rpm * rpm);
                if (power > _maxPower) {
                    power = _maxPower;
                }
                break;

            default:
                power = 0;
                break;
        }

        return power;
    }

    /**
     * リザルトActivityのクラス取得.
     * @return  リザルトActivity
     */
    @Override
    protected Class getResultActivityClass() {
        return ResultActivity.class;
    }

    /**
     * オーバーライドモード取得.
     * @return  モード
     */
    @Override
    protected int getOverrideMode() {
        return AppDefine.MODE_TIME_TRIAL;
    }

    /**
     * 記録最大時間取得.
     * @return  最大記録時間/ミリ秒(要らないときはマイナス値)
     */
    @Override
    protected int getRecordingTimeMillis() {
        return -1;
    }

}
