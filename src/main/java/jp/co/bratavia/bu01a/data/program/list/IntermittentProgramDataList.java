/*
 * Builds the intermittent program for category 3: peak entries separated by flat rest entries at
 * zero torque, laid out by createList.
 */
package jp.co.bratavia.bu01a.data.program.list;

import jp.co.bratavia.bu01a.data.program.data.FlatProgramData;
import jp.co.bratavia.bu01a.data.program.data.PeakProgramData;

/**
 * 断続プログラムのトルクデータのリスト
 */
public class IntermittentProgramDataList extends InterProgramDataList{

    private IntermittentProgramDataList(float maxTorque){
        super(3, maxTorque);
    }

    @Override
    protected int getRevision(){
        return 0;
    }

    /**
     * _checkTorque returning NaN marks an invalid torque. Time must be in (0, 300], count in 1..30
     * and intervalTime in (0, 600]; otherwise null. For count 3 the list is peak, rest, peak,
     * rest, peak, reusing the two objects created with indices 0 and 1.
     */
    public static IntermittentProgramDataList create(float peakTorque, float time,
                                                     int count, float intervalTime,
                                                     float maxTorque){
        peakTorque = _checkTorque(peakTorque, maxTorque);
        if(peakTorque != peakTorque ||
                !checkTime(time, 300.0f) ||
                count <= 0 || count > 30 ||
                intervalTime != intervalTime ||
                intervalTime <= 0.0f || intervalTime > 600.0f){
            return null;
        }

        IntermittentProgramDataList result = new IntermittentProgramDataList(maxTorque);
        result.setProgramDataList(createList(
                PeakProgramData.create(result, 0, time, peakTorque),
                FlatProgramData.create(result, 1, intervalTime, 0.0f), count));
        return result;
    }
}
