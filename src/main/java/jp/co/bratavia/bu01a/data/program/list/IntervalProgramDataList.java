/*
 * Builds the interval program for category 2: flat work entries at peakTorque alternating with
 * flat rest entries at intervalTorque. Both torques are screened by _checkTorque and the times and
 * count are range-checked. Each entry is built separately with its own index, and entries are read
 * from a stream through FlatProgramData.
 */
package jp.co.bratavia.bu01a.data.program.list;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.data.program.data.FlatProgramData;
import jp.co.bratavia.bu01a.data.program.data.ProgramData;

/**
 * インターバルプログラムのトルクデータのリスト
 */
public class IntervalProgramDataList extends InterProgramDataList{
    private static final int REVISION = 1;

    protected IntervalProgramDataList(float maxTorque){
        super(2, maxTorque);
    }

    @Override
    protected int getRevision(){
        return REVISION;
    }

    @Override
    protected ProgramData createTorqueData(ProgramDataList progList, int index, DataInputStream dis){
        // Delegates the stream read to FlatProgramData, passing this list and the entry's index.
        return FlatProgramData.create(this, index, dis);
    }

    /**
     * Returns null if either torque comes back NaN from _checkTorque, time or intervalTime is
     * outside (0, 3600], or totalStep is outside 0..100.
     */
    public static IntervalProgramDataList create(float peakTorque, float time,
                                                 int totalStep,
                                                 float intervalTime, float intervalTorque,
                                                 float maxTorque){
        peakTorque = _checkTorque(peakTorque, maxTorque);
        intervalTorque = _checkTorque(intervalTorque, maxTorque);
        if(peakTorque != peakTorque ||
                !checkTime(time, 3600.0f) ||
                intervalTorque != intervalTorque ||
                !checkCount(totalStep, 100) ||
                !checkIntervalTime(intervalTime, 3600.0f)){
            return null;
        }

        // Example: totalStep 3 gives TOTAL_STEP 6 and MAX_I 4; i takes 0, 2, 4, adding work at 0,
        // 2, 4 and rest at 1, 3. The rest is skipped at MAX_I, so the list ends on work with 5
        // entries.
        final int TOTAL_STEP = totalStep * 2;   //個数も2倍になる
        IntervalProgramDataList result = new IntervalProgramDataList(maxTorque);
        List<ProgramData> progList = new ArrayList<ProgramData>(TOTAL_STEP-1);
        final int MAX_I = TOTAL_STEP-2;
        for(int i=0; i<TOTAL_STEP; i+=2){
            progList.add(FlatProgramData.create(result, i, time, peakTorque));
            if(i != MAX_I){
                progList.add(FlatProgramData.create(result,
                        i+1, intervalTime, intervalTorque));
            }
        }
        result.setProgramDataList(progList);
        return result;
    }
}
