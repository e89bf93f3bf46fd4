/*
 * Polls hardware status at a fixed pace while recording. Each controlOnRecord call checks whether
 * at least 1000 ms have passed since the last send. If so, it passes the next value from a fixed
 * parameter list to the subclass's sendCommand, cycling through the list in order. Subclasses
 * decide what sending a parameter means.
 */
package jp.co.bratavia.bu01a.hardware.bicycle.maintenance;

import jp.co.bratavia.bu01a.hardware.bicycle.BicycleControlDelegate;
import jp.co.bratavia.bu01a.hardware.bicycle.BicycleController;

/**
 * メンテナンス用ロジック
 * 定期的にハードウェアから状態を取得。
 */
public abstract class MaintenanceBicycleControlDelegate extends BicycleControlDelegate {

    /** 順番に送る状態取得コマンドのパラメータ（ローター温度、スターター温度、状態ビット、メンテナンス） */
    private int _commandIndex;
    /**
     * Sent in this order, one per second, so each parameter is refreshed every four seconds.
     */
    private int[] _stateCommandParamArray = {
        6,
        7,
        8,
        9,
    };

    /**
     * Starts one second in the past, so the first controlOnRecord call sends at once instead of
     * waiting a second.
     */
    private long _prevStateReceiveTime = System.currentTimeMillis() - 1000;

    //--------------------------------------
    /** */
    protected MaintenanceBicycleControlDelegate() {
        super();
    }

    //--------------------------------------
    /**
     * 記録中のコントロール
     */
    @Override
    public void controlOnRecord(BicycleController bikeCtrl) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - _prevStateReceiveTime >= 1000) {
            sendCommand(bikeCtrl, _stateCommandParamArray[_commandIndex]);
            ++_commandIndex;
            // Wraps back to index 0 after the last entry, so successive sends go 6, 7, 8, 9, 6,
            // and so on.
            if (_commandIndex >= _stateCommandParamArray.length) {
                _commandIndex = 0;
            }
            _prevStateReceiveTime = currentTime;
        }
    }

    /** */
    protected abstract void sendCommand(BicycleController bikeCtrl, int param);

}
