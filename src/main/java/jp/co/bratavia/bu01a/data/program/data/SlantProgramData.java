/*
 * Flat program step extended with a slant on/off flag, built in one of three ways: from values
 * through setup, from a binary stream through load, or from a spreadsheet row. Each factory
 * returns null rather than a partly filled object when its input is rejected. When saving, loading
 * and exporting, the flag comes after the parent's fields. duplicate and copyTo carry the flag
 * over to clones.
 */
package jp.co.bratavia.bu01a.data.program.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.bratavia.bu01a.ExecutingResult;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.lib.data.SheetArrayAccessor;
import jp.co.bratavia.lib.data.ValueObjectPool;

/**
 * スラント時のプログラムデータ
 */
public final class SlantProgramData extends FlatProgramData {
    
    /**
     * Set by setup, load, setSlantEnabled, the private constructor or copyTo; false for an
     * instance made by the empty constructor until one of these runs.
     */
    private boolean _isSlantEnabled;
  
    protected SlantProgramData() {
        // create メソッドでインスタンス化が行われる
    }

    private SlantProgramData(float time, float torque, boolean isSlantEnabled) {
        super(time, torque);
        _isSlantEnabled = isSlantEnabled;
    }

    protected boolean setup(ProgramDataList list, int programIndex, float time, float torque, boolean isSlantEnabled) {
        // Flat validation runs first, and the flag is stored only once the time and torque have
        // been accepted.
        if (!super.setup(list, programIndex, time, torque)) {
            return false;
        }
        
        _isSlantEnabled = isSlantEnabled;
        
        return true;
    }
    
    @Override
    public ProgramData duplicate() {
        // Built with the empty constructor, so every field comes from copyTo rather than from any
        // validation.
        SlantProgramData newData = new SlantProgramData();
        copyTo(newData);
        return newData;
    }

    @Override
    protected void copyTo(ProgramData data) {
        super.copyTo(data);
        
        // getSlantProgramData returns the object itself in this class, so the target must be a
        // SlantProgramData; duplicate always passes one.
        SlantProgramData slantData = data.getSlantProgramData();
        slantData._isSlantEnabled = _isSlantEnabled;
    }

    @Override
    public boolean isSlantEnabled() {
        return _isSlantEnabled;
    }
    
    public boolean setSlantEnabled(boolean isEnabled) {
        // Returns whether the value changed, in the same way as setTime in the base class.
        if (_isSlantEnabled == isEnabled) {
            return false;
        }
        _isSlantEnabled = isEnabled;
        return true;
    }

    @Override
    public boolean load(ProgramDataList list, int programIndex, DataInputStream dis) {
        if(!super.load(list, programIndex, dis)) {
            return false;
        }

        try {
            // Read after everything the parent classes read, matching the order in which save
            // writes.
            _isSlantEnabled     = dis.readBoolean();
        }
        catch(IOException e) {
            return false;
        }

        return true;
    }
    
    @Override
    public int save(DataOutputStream dos) {
        // A parent write failure returns the parent's code at once, and the flag is not written.
        int ret = super.save(dos);
        if (ret != 0) {
            return ret;
        }

        try {
            dos.writeBoolean(_isSlantEnabled);
        }
        catch(IOException e) {
            ExecutingResult.setException(e);
            return ExecutingResult.createFailedResultState(e.getMessage(),
                    4);
        }
        
        return 0;
    }

    @Override
    public boolean addExportString(ExportBuilder builder, int programIndex) {
        // Builds one export row: the flat columns, then the localized on/off text. If the flat
        // columns fail, it returns false immediately.
        builder.beginLine();
        if (!addFlatExportString(builder, programIndex)) { return false; }
        builder.appendText((isSlantEnabled() ? R.string.on : R.string.off));
        builder.endLine();
        return true;
    }   

    public static SlantProgramData create(ProgramDataList list, int programIndex,
            float time, float torque, boolean isSlantEnabled) {
        SlantProgramData data = new SlantProgramData();
        // A setup failure gives null rather than an instance with default fields.
        if(!data.setup(list, programIndex, time, torque, isSlantEnabled)) {
            return null;
        }
        return data;
    }

    public static SlantProgramData create(ProgramDataList list, int programIndex, DataInputStream dis) {
        SlantProgramData data = new SlantProgramData();
        // A read failure or a non-positive time in the stream gives null.
        if(!data.load(list, programIndex, dis)) {
            return null;
        }
        return data;
    }
    
    /**
     * Time is read as a positive integer up to maxTime, and torque between 0 and maxTorque.
     * Returns null when either value cannot be read or time is not positive.
     */
    public static SlantProgramData create(
            SheetArrayAccessor accessor,
            int colTime,
            int colTorque,
            int colSlant,
            int maxTime,
            float maxTorque) {
        
        // Reads the time cell as an int with bounds 0 and maxTime; a null result ends the parse
        // with null.
        ValueObjectPool.IntValueObject timeObject = accessor.intValueAtKeyIndex(colTime, 0, maxTime);
        if (timeObject == null) {
            return null;
        }
        float time = (float)timeObject.getValue();
        // The pooled value object is released as soon as its number is copied out, before the
        // check that may return early.
        accessor.releaseIntValue(timeObject);
        // The lower bound passed above is 0, so a zero time has to be rejected here.
        if (time <= 0) {
            return null;
        }
        
        // Torque is read with bounds 0.0 and maxTorque; a null result again ends the parse with
        // null.
        ValueObjectPool.FloatValueObject torqueObject = accessor.floatValueAtKeyIndex(colTorque, 0.0f, maxTorque);
        if (torqueObject == null) {
            return null;
        }
        float torque = torqueObject.getValue();
        accessor.releaseFloatValue(torqueObject);
        
        // An absent or blank slant cell means disabled; otherwise only a case-insensitive "true"
        // enables it, so " TRUE " gives true and "yes" or "1" give false.
        String tokenSlant = accessor.stringValueAtKeyIndex(colSlant);
        boolean isEnabledSlant = false;
        if (tokenSlant != null) {
            tokenSlant = tokenSlant.trim();
            if (tokenSlant.length() != 0) {
                isEnabledSlant = Boolean.parseBoolean(tokenSlant);
            }
        }
        
        // Uses the private constructor, so the list-based setup checks are not applied on this
        // path; only the checks above are.
        return new SlantProgramData(time, torque, isEnabledSlant);
    }
    
    @Override
    public SlantProgramData getSlantProgramData() {
        return this;
    }
}
