/*
 * Polls real hardware by writing each status parameter to the bicycle controller with a fixed
 * first argument of 81. Unlike the dummy, it produces no reading itself.
 */
package jp.co.bratavia.bu01a.hardware.bicycle.maintenance;

import jp.co.bratavia.bu01a.hardware.bicycle.BicycleController;

/**
 * メンテナンス用ロジック
 * ハードウェアから状態を取得。
 */
public final class MaintenanceHardwareBicycleControlDelegate extends MaintenanceBicycleControlDelegate {

    //--------------------------------------
    /** */
    @Override
    protected void sendCommand(BicycleController bikeCtrl, int param) {
        bikeCtrl.write(81, param);
    }
}
