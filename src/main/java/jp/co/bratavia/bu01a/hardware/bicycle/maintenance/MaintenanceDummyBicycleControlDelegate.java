/*
 * Simulates hardware replies without a device. For each polled parameter it derives a changing
 * value from the wall clock and hands it straight to bikeCtrl.addHardwareInfo, so maintenance
 * screens see moving data. Parameters other than 6 to 9 are dropped without recording anything.
 */
package jp.co.bratavia.bu01a.hardware.bicycle.maintenance;

import jp.co.bratavia.bu01a.hardware.bicycle.BicycleController;

/**
 * メンテナンス用ロジック
 * ダミー
 */
public final class MaintenanceDummyBicycleControlDelegate extends MaintenanceBicycleControlDelegate {

    //--------------------------------------
    /** */
    @Override
    protected void sendCommand(BicycleController bikeCtrl, int param) {
        long currentTime = System.currentTimeMillis();
        int value;
        switch (param) {
            case 6: {
                // ローター温度
                value = (int)((currentTime / 100) & 0xffff);
                // The value steps every 100 ms and is masked to 16 bits. 0xffff is replaced with
                // 0xfffe because RealHardwareInfo treats 65535 as a missing thermometer.
                if (value == 0xffff) {
                    value = 0xfffe;
                }
                break;
            }
            case 7: {
                // スターター温度
                value = (int)((currentTime / 100) & 0xffff);
                if (value == 0xffff) {
                    value = 0xfffe;
                }
                break;
            }
            // Alternates between 0 and 1 each second, so the status bits flip between all clear
            // and only bit 0 set.
            case 8: {
                // 状態ビット
                value = (int)((currentTime / 1000) & 0x1);
                break;
            }
            case 9: {
                // Cycles through 0, 1 and 2, changing once per second.
                value = (int)(((currentTime / 1000) % 3));
                break;
            }
            default: {
                // Unknown parameters return here, so addHardwareInfo is never called with an unset
                // value.
                return;
            }
        }
        bikeCtrl.addHardwareInfo(param, value);
    }
}
