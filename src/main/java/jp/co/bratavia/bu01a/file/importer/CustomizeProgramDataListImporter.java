/*
 * Turns CSV rows of time, load and ramp columns into a ProgramDataList for the file category it
 * was built with. The base class reads the file and calls doImport, which turns each row into one
 * SlantProgramData step checked against the mode's maximum time and the list's torque limit. Any
 * early stop leaves rows unread, and the import then fails.
 */
package jp.co.bratavia.bu01a.file.importer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.program.data.SlantProgramData;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;
import jp.co.bratavia.lib.data.SheetArrayAccessor;

public class CustomizeProgramDataListImporter extends ProgramDataListImporter {

    /**
     * These column positions follow the key order in createCSVDataKeys, so the two must change
     * together.
     */
    public static final int CSV_INDEX_TIME = 0;
    public static final int CSV_INDEX_TORQUE = 1;
    public static final int CSV_INDEX_SLANT = 2;

    private static final String CSV_KEY_TIME = "Time";
    private static final String CSV_KEY_TORQUE = "Load";
    private static final String CSV_KEY_SLANT = "Ramp";

    private static List<String> createCSVDataKeys() {
        return new ArrayList<> ( Arrays.asList (
                CSV_KEY_TIME, CSV_KEY_TORQUE, CSV_KEY_SLANT ));
    }

    /**
     * カテゴリ
     */
    private int _fileCategory;

    protected CustomizeProgramDataListImporter(int fileCategory) {
        super ( createCSVDataKeys() .iterator() );
        _fileCategory = fileCategory;
    }

    @Override
    protected ProgramDataList doImport(SheetArrayAccessor acc) {
        ProgramDataList list = ProgramDataList .create (
                _fileCategory, HardwareDefine.getMaxTorque(), HardwareDefine.getMaxPower() );
        int maxTime = (int) ModeDelegate .getModeDelegate (
                AppDefine .getModeWithFileCategory(_fileCategory) ) .getMaxTime();
        float torqueLimit = list.getTorqueLimit();

        acc .beginIterate();
        int lineIndex = 0;
        float timeTotal = 0;

        while ( acc .hasNext() ) {
            // The line index is recorded before any check, so a failure reports the 1-based row
            // that stopped the loop.
            ++lineIndex;
            setResultLineIndex ( lineIndex );

            if ( list .isReachMaxStepCount() )
                break;

            SlantProgramData data = SlantProgramData .create ( acc,
                    CSV_INDEX_TIME, CSV_INDEX_TORQUE, CSV_INDEX_SLANT, maxTime, torqueLimit );

            if ( data == null )
                break;

            timeTotal += data .getTime();
            // This is a running total of step times. With maxTime 600 and steps of 300, 200 and
            // 200, the third row reaches 700 and stops the import at row 3.
            if ( timeTotal > maxTime )
                break;

            list .addData ( data );
            acc .next();
        }

        // Every break skips acc.next(), so the row stays unread and null signals failure; only a
        // fully consumed sheet returns the list.
        if ( acc .hasNext() ) {
            return null;
        } else {
            return list;
        }
    }
}
