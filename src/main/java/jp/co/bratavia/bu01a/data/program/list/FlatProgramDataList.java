/*
 * Holds a list with a single flat entry, added in the constructor. Two factories build it: one for
 * category 5, whose torque is computed by CalcTool from weight and power, and one for category 6,
 * which passes power through directly as the entry's torque value. Nothing is read from a stream
 * for this list.
 */
package jp.co.bratavia.bu01a.data.program.list;

import java.io.DataInputStream;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.data.program.data.FlatProgramData;
import jp.co.bratavia.bu01a.data.program.data.ProgramData;

/**
 * 平坦プログラムのトルクデータのリスト
 */
public class FlatProgramDataList extends ProgramDataList{

    private static final int REVISION = 0;

    public static FlatProgramDataList createWingateProgramDataList(float time, float weight,
                                                                   float power, float maxTime){
        // Power is turned into a kp torque using the body weight before the list is built.
        float torque = CalcTool.createKpWithWeightWattTorque(weight, power);
        return new FlatProgramDataList(5, time, torque, maxTime);
    }

    public static FlatProgramDataList createPowerAnalysisProgramDataList(float time,
                                                                         float power, float maxTime){
        // Here power itself is stored in the torque slot, without conversion.
        return new FlatProgramDataList(6,
                time, power, maxTime);
    }

    protected FlatProgramDataList(int progCat,
                                float time, float torque, float maxTime){
        super(progCat, maxTime);
        // The entry is created with index -1 and appended as the only element.
        addData(FlatProgramData.create(this, -1, time, torque));
    }

    @Override
    protected int getRevision(){
        return REVISION;
    }

    @Override
    protected ProgramData createTorqueData(ProgramDataList progList, int index, DataInputStream dis){
        // Always null, so this list type yields no entries from stream data.
        return null;
    }
}
