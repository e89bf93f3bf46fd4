/*
 * Base for lists whose entries alternate work and rest, with an odd count that starts and ends on
 * work. Steps are counted in work/rest pairs. It also provides range checks for subclass factories
 * and a builder for the alternating list.
 */
package jp.co.bratavia.bu01a.data.program.list;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.data.program.data.ProgramData;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * インターバルプログラムのトルクデータのリスト
 */
public abstract class InterProgramDataList extends ProgramDataList{

    protected InterProgramDataList(int progCat, float maxTime){
        super(progCat, maxTime);
    }

    @Override
    protected ProgramData createTorqueData(ProgramDataList progList, int index, DataInputStream dis){
        return null;
    }

    @Override
    public int getStepCount(){
        // Rounds up, so 5 entries give 3 steps and 4 entries give 2.
        return (getCount() + 1)/2;
    }

    @Override
    public int getStepWithIndex(int index){
        // Index to step in pairs, 0-based: indices 0 and 1 are step 0, and 2 and 3 are step 1.
        return index / 2;
    }

    protected static boolean checkTime(float time, float maxTime){
        // time == time is false only for NaN; valid times lie in (0, maxTime], and a failure is
        // logged.
        boolean result = time == time && time > 0.0f && time <= maxTime;
        if(!result){
            MethodLog.e("時間(%f)が許される範囲(0～%f)の範囲にない", time, maxTime);
        }
        return result;
    }

    protected static boolean checkCount(int count, int maxCount){
        // Both ends are inclusive, so 0 is accepted.
        boolean result = (count >= 0 && count <= maxCount);
        if(!result){
            MethodLog.e("個数(%d)が許される範囲(0～%d)の範囲にない", count, maxCount);
        }
        return result;
    }

    protected static boolean checkIntervalTime(float time, float maxTime){
        boolean result = time == time && time > 0.0f && time <= maxTime;
        if(!result){
            MethodLog.e("インターバル時間(%f)が許される範囲(0～%f)の範囲にない", time, maxTime);
        }
        return result;
    }

    /**
     * For count 3 the result is a, b, a, b, a, which is 2*3-1 entries; the same a and b objects
     * are repeated, not new ones. count 0 gives capacity -1, which ArrayList rejects with
     * IllegalArgumentException.
     */
    protected static List<ProgramData> createList(final ProgramData a, final ProgramData b, int count){
        final int SIZE = count * 2 - 1;
        List<ProgramData> list = new ArrayList<ProgramData>(SIZE);
        final int LAST_INDEX = count-1;
        for(int i=0; i<LAST_INDEX; ++i){
            list.add(a);
            list.add(b);
        }
        list.add(a);
        return list;
    }

}
