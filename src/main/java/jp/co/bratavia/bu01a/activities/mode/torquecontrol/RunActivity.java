/*
 * Runs a torque-control measurement in which the user changes the target torque with a torque
 * editor while recording. onCreate builds a four-layer graph and connects the editor to the torque
 * value set. startHardware creates a single TorqueSender. Each editor change goes through
 * setAdjustedValue, updates the editor buttons and is handed to the TorqueSender. After a 500 ms
 * wait the sender writes it to the value set through setTorque. finishRecord cancels any pending
 * write before the base class finishes.
 */
package jp.co.bratavia.bu01a.activities.mode.torquecontrol;

import android.os.Bundle;
import android.os.Handler;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.run.GraphRunBaseActivity;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.value.TorqueControlValues;
import jp.co.bratavia.bu01a.data.value.ValueCenter;
import jp.co.bratavia.bu01a.data.value.set.FloatValueSet;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.bratavia.bu01a.graph.env.GraphTheme;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.bratavia.bu01a.view.runeditor.torque.TorqueEditor;
import jp.co.bratavia.bu01a.view.runeditor.torque.TorqueView;

/**
 * 計測Activity.<br>
 */
public class RunActivity extends GraphRunBaseActivity implements TorqueEditor.OnTorqueChangeListener {
    //========================================================================
    //  メンバ.
    //========================================================================
    /** トルク. */
    private FloatValueSet _torqueValueSet;
    /** トルク送信制御. */
    private TorqueSender _torqueSender;

    //========================================================================
    //  ライフサイクル.
    //========================================================================
    /**
     * onCreate.
     * @param savedInstanceState    保存データ
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_torque_control_run);

        getApp().setCurrentProgramDataList(null);

        // Values and mode delegate are looked up directly by the torque-control mode, not through
        // getValues() or getModeDelegate().
        TorqueControlValues values = ValueCenter.getDefault().getTorqueControlValues();

        _torqueValueSet = values.getTorqueValueSet();

        // グラフEnvセットアップ.
        ModeDelegate modeDelegate = ModeDelegate.getModeDelegate(AppDefine.MODE_TORQUE_CONTROL);

        GraphEnv graphEnv = GraphEnv.create(
                GraphTheme.createRunningGraphTheme(),
                GraphHorizontalEnv.create(
                        this,
                        modeDelegate.getTimeFormat(),
                        GraphGaugeEnv.createRunningGaugeEnv(modeDelegate, null),
                        modeDelegate.getGraphCellUnit()),
                GraphGaugeTool.createGaugeEnvSetArray(modeDelegate),
                GraphEnv.createDefaultCommandMask()
                        | 2,
                values);
        // Layers get ids 1 to 4: border, two content layers and a cursor layer, with no event-flag
        // layer.
        graphEnv.setupLayers(new GraphLayerEnv[]{
                GraphLayerEnv.createBorderLayerEnv(
                        1, 1, graphEnv),
                GraphLayerEnv.createContentLayerEnv(
                        2, graphEnv, false),
                GraphLayerEnv.createContentLayerEnv(
                        3, graphEnv, true),
                GraphLayerEnv.createCursorLayerEnv(
                        4, graphEnv)});
        setGraphEnv(graphEnv);

        finishSetup(0);

        // トルクView.
        TorqueEditor torqueEditor = getRunView().getRunEditor().getTorqueEditor();
        torqueEditor.setOnTorqueChangeListener(this);
        // The editor starts from the stored torque and a button state taken from the value set's
        // limit state.
        torqueEditor.setTorque(_torqueValueSet.getValue());
        torqueEditor.setButtonMode(_torqueValueSet.getValueLimitState());
    }

    /**
     * トルク設定.
     * @param torque    トルク
     */
    public void setTorque(float torque) {
        // Called by TorqueSender once its delay has passed. It writes the torque to the value set
        // without adjusting it again.
        _torqueValueSet.setValue(torque);
    }

    //========================================================================
    //  ハードウェア.
    //========================================================================
    /**
     * ハードウェアを開始.
     */
    @Override
    protected void startHardware() {
        super.startHardware();

        // The sender is created only once, so a later startHardware call keeps its handler and any
        // pending write.
        if (_torqueSender == null) {
            _torqueSender = new TorqueSender(this);
        }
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
        // Dereferences _torqueSender without a null check, so startHardware must already have run.
        _torqueSender.cancel();

        super.finishRecord(mode, state);
    }

    //========================================================================
    //  TorqueEditor.OnTorqueChangeListener.
    //========================================================================
    /**
     * 指定したタイミングのトルクを取得.
     * @param elapsedTime   時間/ミリ秒
     * @return  トルク
     */
    @Override
    public float getTorqueAtTime(int elapsedTime) {
        return _torqueValueSet.getValue();
    }

    /**
     * トルクを変更.
     * @param torqueView    変更トルクView
     * @param torque        変更トルク
     * @return              反映トルク
     */
    @Override
    public float onShouldChangeTorque(TorqueView torqueView, float torque) {
        // The adjusted torque is stored and returned to the editor, and the buttons follow
        // checkValueLimit for that value. Changes made before startHardware are stored but not
        // sent.
        float torqueFixed = _torqueValueSet.setAdjustedValue(torque);
        torqueView.setButtonMode(
                _torqueValueSet.checkValueLimit(torqueFixed));
        if (_torqueSender != null) {
            // Each change restarts the 500 ms wait and replaces the pending torque. Changes at 0
            // ms and 300 ms leave only the second, applied at about 800 ms.
            _torqueSender.setTorque(500, torqueFixed);
        }

        return torqueFixed;
    }

    //========================================================================
    //  RunBaseActivity.
    //========================================================================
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
        return AppDefine.MODE_TORQUE_CONTROL;
    }

    //========================================================================
    //  TorqueSender.
    //========================================================================
    /**
     * トルク時間制御.
     */
    private class TorqueSender implements Runnable {

        private RunActivity _activity;
        private Handler _handler;
        /**
         * True when no run() is queued on the handler.
         */
        private boolean _postNeeded;
        private int _time;
        private float _torque;
        /**
         * Wall-clock time of the last setTorque call, in milliseconds.
         */
        private long _startTime;

        /**
         * コンストラクタ.
         * @param activity  計測Activity
         */
        public TorqueSender(RunActivity activity) {
            _activity = activity;
            _postNeeded = true;
        }

        /**
         * トルク値設定.
         * @param timeMSec  指定時間(ミリ秒)経過後に反映する
         * @param torque    トルク
         */
        public void setTorque(int timeMSec, float torque) {
            _time = timeMSec;
            _torque = torque;

            if (_handler == null) {
                // Created on the first setTorque call, on that thread's Looper.
                _handler = new Handler();
            }

            _startTime = System.currentTimeMillis();

            // Only one run() chain is queued at a time; later calls just update the time, torque
            // and start time read by that chain.
            if (_postNeeded) {
                _handler.post(this);
                _postNeeded = false;
            }
        }

        public void cancel() {
            // _postNeeded only becomes false after the handler exists, so _handler is never null
            // inside this branch. The null token removes every callback and message on the
            // handler.
            if (!_postNeeded) {
                _handler.removeCallbacksAndMessages(null);
                _postNeeded = true;
            }
        }

        @Override
        public void run() {
            // 指定時間が経過するまで再投稿し、経過後にトルクを反映.

            long time = System.currentTimeMillis();
            long elapsed = time - _startTime;
            // run() re-posts itself with no delay until _time has passed since _startTime, so it
            // polls the message queue for about 500 ms. It uses currentTimeMillis, so a wall-clock
            // change shortens or lengthens the wait.
            if (elapsed >= _time) {
                _activity.setTorque(_torque);
                // Cleared so the next setTorque starts a new chain.
                _postNeeded = true;
            }
            else {
                _handler.post(this);
            }
        }
    }
}
