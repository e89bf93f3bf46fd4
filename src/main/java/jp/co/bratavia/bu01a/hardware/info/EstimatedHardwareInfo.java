/*
 * Hardware info for when limits are assigned by category rather than read from the device. Setting
 * a category also fills in a fixed max torque and max power for it. Any other valid category logs
 * an error and falls back to the category-0 figures.
 */
package jp.co.bratavia.bu01a.hardware.info;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * 推定ハードウェア情報
 */
public final class EstimatedHardwareInfo extends HardwareInfo {

    //--------------------------------------
    /** */
    @Override
    public boolean setCategory(int category) {
        // Unlike the base class, which refuses, this class lets the category be set publicly.
        return _setCategory(category);
    }

    //--------------------------------------
    /** */
    @Override
    protected boolean _setCategory(int category) {
        // Stops if the category is unchanged or rejected by the base, so the limits are rewritten
        // only when the category really changes.
        if (!super._setCategory(category)) {
            return false;
        }

        // 各カテゴリに応じて値をセット
        int maxTorqueKp;
        int maxPower;
        switch (category) {
            case 0:{
                maxTorqueKp = 13;
                maxPower = 1500;
                break;
            }
            case 1:{
                maxTorqueKp = 16;
                maxPower = 2200;
                break;
            }
            default:{
                MethodLog.e("ハードウェアカテゴリ%d用の処理が未記述", category);
                // とりあえず標準で設定
                maxTorqueKp = 13;
                maxPower = 1500;
            }
        }
        // The Kp figure is converted to Nm and stored multiplied by 100 and rounded, matching the
        // unit rule of the base torque field.
        _setHardwareMaxTorque(Math.round(CalcTool.convertKpToNm(maxTorqueKp) * 100));
        _setMaxPower(maxPower);
        return true;
    }
}
