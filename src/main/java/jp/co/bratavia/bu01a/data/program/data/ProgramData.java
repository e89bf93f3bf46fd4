/*
 * Abstract base for one program step that holds a duration and gives neutral defaults (zero, false
 * or null) for torque, rpm and the type-specific views, which subclasses override. Values enter
 * through setup or load, and both reject a non-positive time. duplicate and copyTo let subclasses
 * clone their state field by field. save writes fields in the same order that load reads them.
 */
package jp.co.bratavia.bu01a.data.program.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.ExecutingResult;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * プログラムデータ
 */
public abstract class ProgramData {

    /**
     * Step duration; setup and load keep it positive, but setTime and the protected constructor
     * store whatever value they are given.
     */
    private float _time;
    
    protected ProgramData(){
        // 継承クラスでセットアップが行われる
    }
    
    protected ProgramData(float time) { 
        _time = time; 
    }
    
    public abstract ProgramData duplicate();
    
    public boolean setup(float time) {
        // Validation runs before assignment, so a rejected time such as 0 or -1.5 only logs an
        // error and leaves the previous value in place.
        if (!checkValues(time)) {
            return false;
        }
        _time = time;
        return true;
    }
    
    private boolean checkValues(float time) {
        boolean ret = true;
        if (time <= 0) {
            MethodLog.e("time(%f)が正の数ではない", time);
            ret = false;
        }
        
        return ret;
    }
    
    /**
     * Subclasses override this, call it first, and then copy their own fields onto the same
     * target.
     */
    protected void copyTo(ProgramData data) {
        data._time = _time;
    }
    
    public float getTime() { return _time; }
    
    /**
     * 時間をセットする
     * @param time 時間
     * @return true:値が変更された false:変更されていない
     */
    public boolean setTime(float time) {
        if (time==_time) { return false; }
        _time = time;
        return true;
    }
    
    /**
     * A base step has no torque, so this returns 0 and setKPTorque refuses with false; torque
     * callers need a subclass that overrides both.
     */
    public float getKPTorque() { return 0; }
    
    public boolean setKPTorque(float kpTorque) {
        MethodLog.e("継承クラスで未定義");
        return false;
    }

    public String getKpTorqueString() {
        // 継承先で実装
        return null;
    }
    
    public String getNmTorqueString() {
        // 継承先で実装
        return null;
    }
    
    public FlatProgramData getFlatProgramData() {
        return null;
    }
    
    public SlantProgramData getSlantProgramData() {
        return null;
    }
    
    public PowerTestProgramData getPowerTestProgramData() {
        return null;
    }
    
    /**
     * Derived from getKPTorque, so a subclass only has to override the kp value and this result
     * follows it.
     */
    public float getNMTorque() {
        return CalcTool.convertKpToNm(getKPTorque());
    }
    
    public float getRpm() { return 0; }
    
    public boolean isPeak() { return false; }
    
    public boolean isSlantEnabled() { return false; }
    
    public boolean load(ProgramDataList list, int programIndex, DataInputStream dis) {
        boolean bRet = true;
        float time;   
  
        try {
            // Reads exactly one float; subclasses call this first and then read their own fields,
            // so the byte order must match save.
            time   = dis.readFloat();
        }
        catch(IOException e) {
            return false;
        }
        // A read failure or a non-positive time returns false and leaves _time unchanged.
        if (!checkValues(time)) { return false; }
        _time     = time;
        
        return bRet;
    }
    
    public int save(DataOutputStream dos) {
        try {
            dos.writeFloat(_time);
        }
        catch(IOException e) {
            ExecutingResult.setException(e);
            // A write failure is recorded in ExecutingResult, and its result code is returned
            // instead of 0; SlantProgramData.save stops on any non-zero value.
            return ExecutingResult.createFailedResultState(e.getMessage(),
                    4);
        }
        
        return 0;
    }
    
    public boolean addExportString(ExportBuilder builder, int programIndex) {
        // 継承先で実装
        MethodLog.e("継承クラスで未実装");
        return false;
    }

}
