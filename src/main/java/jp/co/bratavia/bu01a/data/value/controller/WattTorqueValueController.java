/*
 * Keeps the allowed load range in step with body weight. On a change notification it first
 * forwards to its child controllers. Then, for one item index, it recomputes the load's minimum
 * and maximum from the weight. When a torque value set is held, it rewrites the torque from the
 * weight and the clamped load.
 */
package jp.co.bratavia.bu01a.data.value.controller;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.data.value.set.FloatValueSet;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;
import jp.co.bratavia.bu01a.view.setup.SetupButtonListViewAdapter;

/**
 * 体重と設定ワットから設定トルク・設定比率を割り出す計算クラス
 */
public class WattTorqueValueController extends ValueController {

    private FloatValueSet _wattTorqueValueSet;
    private FloatValueSet _weightValueSet;
    private FloatValueSet _torqueValueSet;

    /**
     * 体重から設定負荷の最小値・最大値を更新し、設定トルクを計算し直すメソッド
     * @param wattTorqueValueSet 設定ワット
     * @param weightValueSet 体重
     * @param torqueValueSet 設定トルク
     */
    private static void setWattTorque(FloatValueSet wattTorqueValueSet,
                                      FloatValueSet weightValueSet,
                                      FloatValueSet torqueValueSet) {
        float weight = weightValueSet.getValue();
        // setMinMax clamps both the current and the reset load into the new range but does not
        // mark the value changed or save it. If the computed minimum exceeds the maximum, it logs
        // and keeps the old range.
        wattTorqueValueSet.setMinMax(
                CalcTool.createWattTorqueWithWeightKp(weight, 0),                       // ワット・トルク最小値
                CalcTool.createWattTorqueWithWeightKp(weight, HardwareDefine.getMaxTorque()));  // ワット・トルク最大値

        // Torque is optional. It is derived from the load after clamping, and its setValue saves
        // only when the result differs from the stored torque.
        if (torqueValueSet != null) {
            torqueValueSet.setValue(
                    CalcTool.createKpWithWeightWattTorque(weight, wattTorqueValueSet.getValue()));
        }
    }

    /**
     * 保持している設定項目で設定負荷を更新する
     */
    public void setWattTorque() {
        setWattTorque(_wattTorqueValueSet, _weightValueSet, _torqueValueSet);
    }

    public WattTorqueValueController(FloatValueSet wattTorqueValueSet,
                                     FloatValueSet weightValueSet,
                                     FloatValueSet torqueValueSet) {
        _wattTorqueValueSet = wattTorqueValueSet;
        _weightValueSet = weightValueSet;
        _torqueValueSet = torqueValueSet;
    }

    public WattTorqueValueController(Values wingateTestValues) {
        this(wingateTestValues.getWattTorqueValueSet(),     // 設定負荷設定
                wingateTestValues.getWeightValueSet(),      // 体重設定
                wingateTestValues.getTorqueValueSet());     // 設定トルク設定
    }

    /**
     * 設定変更の際に呼ばれるメソッド
     */
    @Override
    public void onChangeValue(SetupButtonListViewAdapter adapter, int buttonValueIndex) {
        // Children are notified before this controller recomputes, so they see the load values
        // from before this change.
        super.onChangeValue(adapter, buttonValueIndex);

        //
        // 10番の項目が変更された際
        //
        if (buttonValueIndex == 10) {
            // あたらしく設定負荷の最大値と最小値を計算して設定する
            setWattTorque();

            // 23番の項目のボタン表示を更新する
            adapter.setButtonValue(23);
        }
    }

}
