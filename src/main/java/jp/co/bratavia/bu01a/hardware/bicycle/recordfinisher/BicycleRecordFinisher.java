/*
 * Base for record-ending conditions. setup prepares the condition for a target value and returns
 * whether it applies. tick is then called with the elapsed time and returns true while the
 * condition is still running. Both defaults return false.
 */
package jp.co.bratavia.bu01a.hardware.bicycle.recordfinisher;

import jp.co.bratavia.bu01a.hardware.bicycle.BicycleController;

/**
 * 記録終了条件の基底クラス。
 */
public abstract class BicycleRecordFinisher {

    //--------------------------------------
    /** */
    public boolean setup(BicycleController bikeCtrl, float target) {
        return false;
    }

    //--------------------------------------
    /** */
    public boolean tick(BicycleController bikeCtrl, long time) {
        return false;
    }

}
