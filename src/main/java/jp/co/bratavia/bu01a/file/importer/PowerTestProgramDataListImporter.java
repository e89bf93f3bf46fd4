/*
 * Builds a power-test program list from CSV rows read through six keyed columns. Row 1 supplies
 * only the interval time, row 2 becomes a FlatProgramData step, and every later row becomes a
 * PowerTestProgramData step. Each step adds the interval plus its own time to a running total
 * capped by the mode's maximum time. As in the other importer, a break leaves a row unread and
 * turns the result into null.
 */
package jp.co.bratavia.bu01a.file.importer;

import java.util.Arrays;
import java.util.List;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.program.data.FlatProgramData;
import jp.co.bratavia.bu01a.data.program.data.PowerTestProgramData;
import jp.co.bratavia.bu01a.data.program.data.ProgramData;
import jp.co.bratavia.bu01a.data.program.list.PowerTestProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;
import jp.co.bratavia.lib.data.SheetArrayAccessor;
import jp.co.bratavia.lib.data.ValueObjectPool;

public class PowerTestProgramDataListImporter extends ProgramDataListImporter {

    public static final int CSV_INDEX_TIME = 0;
    public static final int CSV_INDEX_MAX_REV0 = 1;
    public static final int CSV_INDEX_MAX_REV1 = 2;
    public static final int CSV_INDEX_TORQUE0 = 3;
    public static final int CSV_INDEX_TORQUE1 = 4;
    public static final int CSV_INDEX_TORQUE2 = 5;

    private static final String CSV_KEY_TIME = "Time";
    private static final String CSV_KEY_MAX_REV0 = "MaxRev1";
    private static final String CSV_KEY_MAX_REV1 = "MaxRev2";
    private static final String CSV_KEY_TORQUE0 = "Load1";
    private static final String CSV_KEY_TORQUE1 = "Load2";
    private static final String CSV_KEY_TORQUE2 = "Load3";

    private static List<String> createCSVDataKeys() {
        return Arrays .asList ( CSV_KEY_TIME,
                CSV_KEY_MAX_REV0, CSV_KEY_MAX_REV1,
                CSV_KEY_TORQUE0, CSV_KEY_TORQUE1, CSV_KEY_TORQUE2 );
    }

    protected PowerTestProgramDataListImporter() {
        super ( createCSVDataKeys() .iterator() );
    }

    @Override
    protected ProgramDataList doImport(SheetArrayAccessor acc) {
        // Category 1 is the value the factory maps to this importer, and the cast relies on create
        // returning a PowerTestProgramDataList for it.
        PowerTestProgramDataList list = (PowerTestProgramDataList) ProgramDataList .create (
                1,
                HardwareDefine .getMaxTorque(), HardwareDefine .getMaxPower() );
        int maxTime = (int) ModeDelegate .getModeDelegate (
                AppDefine .getModeWithFileCategory ( 1 ) ) .getMaxTime();
        float torqueLimit = list.getTorqueLimit();

        acc .beginIterate();
        int lineIndex = 0;
        float timeTotal = 0;
        // This holds the interval read from row 1 and is reused for every later step's time total.
        float time = 0;

        while ( acc .hasNext() ) {
            ++lineIndex;
            setResultLineIndex ( lineIndex );

            if ( lineIndex == 1 ) {
                // 最初の行が ピッチ時間
                ValueObjectPool.FloatValueObject fo = acc .floatValueAtKeyIndex ( CSV_INDEX_TIME );
                if ( fo == null )
                    break;

                time = fo .getValue();
                acc .releaseFloatValue ( fo );

                // An interval of zero or less, or NaN, rejects the file, because row 1 stays unread.
                if ( time <= 0 || Float.isNaN ( time ) ) {
                    break;
                }

                timeTotal += time;
                list .setIntervalTime ( time );
                // 時間以外は無視
            } else if ( lineIndex == 2 ) {
                // 2 行目は FlatProgramData

                ProgramData data = FlatProgramData .create ( acc,
                        CSV_INDEX_TIME, CSV_INDEX_TORQUE0, maxTime, torqueLimit );
                if ( data == null )
                    break;

                // The interval is counted again before each step. With an interval of 10 and a
                // row-2 time of 30, the total goes from 10 to 50, and a row-3 time of 20 makes it
                // 80.
                timeTotal += time + data .getTime();

                list .addData ( data );
            } else {
                // Only rows from 3 on are checked against the step limit; row 2 is always added
                // once it parses.
                if ( list .isReachMaxStepCount() )
                    break;

                ProgramData data = PowerTestProgramData .create ( acc,
                        CSV_INDEX_TIME,
                        CSV_INDEX_MAX_REV0, CSV_INDEX_MAX_REV1,
                        CSV_INDEX_TORQUE0, CSV_INDEX_TORQUE1, CSV_INDEX_TORQUE2,
                        maxTime, torqueLimit );
                if ( data == null )
                    break;

                timeTotal += time + data .getTime();

                list .addData ( data );
            }


            // This check runs after the data has been added, so the step that crosses maxTime is
            // already in the list even though the import then fails.
            if ( timeTotal > maxTime )
                break;

            acc .next();
        }

        // Any row left unread after a break makes the whole import return null.
        if ( acc .hasNext() ) {
            return null;
        } else {
            return list;
        }
    }
}
