/*
 * Holds the slant-type program entries for file categories 0 and 4. Entries are read from a stream
 * as time, value and alert flag. Each modify or append is applied first, and then the running sum
 * of entry times is checked against the mode's maximum time. If the limit is exceeded, the change
 * is undone and a CheckResult describes the overrun.
 */
package jp.co.bratavia.bu01a.data.program.list;

import java.io.DataInputStream;
import java.io.IOException;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.program.CheckResult;
import jp.co.bratavia.bu01a.data.program.data.ProgramData;
import jp.co.bratavia.bu01a.data.program.data.SlantProgramData;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * カスタマイズ(縦一列型)プログラムのトルクデータのリスト
 */
public final class CustomizeProgramDataList extends ProgramDataList{

    private static final int REVISION = 1;

    private int _progType;

    @Override
    public int getProgramType(){return _progType;}

    private CustomizeProgramDataList(int progCat, float maxTime){
        super(progCat, maxTime);
        // The program type is derived from the file category; addLocalHeaderExportString uses it
        // to label the third column.
        _progType = AppDefine.getProgramTypeWithFileCategory(progCat);

    }

    @Override
    protected int getRevision(){
        return REVISION;
    }

    @Override
    protected int getExportColumnCount(){
        // Five columns, matching the five labels written by addLocalHeaderExportString.
        return 5;
    }

    @Override
    protected ProgramData createTorqueData(ProgramDataList progList, int index, DataInputStream dis){
        float value, time;
        boolean alert;
        try{
            // Read order is time, value, alert; any IOException yields null instead of
            // propagating.
            time    = dis.readFloat();
            value   = dis.readFloat();
            alert   = dis.readBoolean();
        }catch(IOException ioExcp){
            return null;
        }
        return SlantProgramData.create(this, index, time, value, alert);
    }

    /**
     * A non-negative progIndex replaces that entry and a negative one appends; a null newData
     * changes nothing and only re-checks the current list. Returns null when the list is within
     * the time limit.
     */
    @Override
    protected CheckResult _modify(int progIndex, ProgramData newData){
        CheckResult result = null;
        ProgramData old = null;
        if(newData != null){
            if(progIndex >= 0){ //modify
                old = getProgramDataAtIndex(progIndex);
                setProgramDataAtIndex(progIndex, newData);
            }else{  //append
                addData(newData);
            }
        }

        /*
            変更可能時間のエラーチェック
         */
        float maxTime = getModeDelegate().getMaxTime();
        int count = getCount();
        float totalTime = 0.0f;
        // The loop runs over every entry so totalTime ends as the full sum, but only the first
        // step that crosses the limit is recorded, 1-based. Example: max 60, times 30, 20, 15 give
        // sums 30, 50, 65, so timeOverStep is 3 and totalTime 65.
        for(int i=0; i<count; ++i){
            ProgramData torque = getProgramDataAtIndex(i);
            totalTime += torque.getTime();
            if(totalTime > maxTime){    //エラー発生
                result = prepareCheckResult(result);
                if(!result.isTimeOver){
                    result.isTimeOver = true;
                    result.timeOverStep = i+1;
                }
            }
        }
        if(result != null){
            if(result.isTimeOver){
                // The casts truncate, so a total of 65.7 is reported as 65.
                result.maxTime = (int)maxTime;
                result.totalTime = (int)totalTime;
            }
            // Rollback restores the replaced entry or drops the appended last one, leaving the
            // list as it was before the call.
            if(newData != null){
                if(progIndex >= 0){
                    setProgramDataAtIndex(progIndex, old);
                }else{
                    removeData(getCount()-1, 1);
                }
            }
        }

        return result;
    }

    @Override
    public boolean addLocalHeaderExportString(ExportBuilder builder){
        builder.appendText5Line(
                R.string.step, R.string.second,
                (_progType == 1 ?  R.string.power : R.string.kp),
                R.string.nm,
                R.string.slant);
        return true;

    }

    public static CustomizeProgramDataList create(int progCat, float maxTime){
        // Only categories 0 and 4 are accepted; others are logged and return null.
        if(!(progCat == 0 || progCat == 4)){
            MethodLog.e("未対応のファイルカテゴリ(%d)", progCat);
            return null;
        }

        return new CustomizeProgramDataList(progCat, maxTime);
    }

}
