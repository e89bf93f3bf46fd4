/*
 * Reads an import file into a CSV buffer, then hands a keyed sheet accessor to a subclass's
 * doImport to build a ProgramDataList. importCSVFile returns null on success and a failed result
 * with code 3 otherwise; for parse failures the message carries the file name and the row index
 * the subclass last recorded. A caller runs importCSVFile first and then takes the list once with
 * moveProgramDataList. The factory picks the subclass by file category.
 */
package jp.co.bratavia.bu01a.file.importer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Iterator;

import jp.co.bratavia.bu01a.ExecutingResult;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.file.info.ImportFileInfo;
import jp.co.bratavia.lib.data.CSV;
import jp.co.bratavia.lib.data.SheetArrayAccessor;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * Importer 基底クラス
 */
public abstract class ProgramDataListImporter {

    private CSV _csv;
    private SheetArrayAccessor _acc;

    private int _resultLineIndex;
    private ProgramDataList _resultProgramDataList;

    public ProgramDataListImporter(Iterator<String> keyIt) {
        _csv = new CSV();
        _acc = new SheetArrayAccessor();
        _acc .setKeys ( keyIt );
    }

    /**
     * Hands the stored list to the caller and clears it, so a second call returns null until the
     * next successful import.
     */
    public ProgramDataList moveProgramDataList() {
        ProgramDataList result = _resultProgramDataList;
        _resultProgramDataList = null;
        return result;
    }

    public ExecutingResult importCSVFile(ImportFileInfo fileInfo) {
        BufferedReader r = null;
        String fileName = fileInfo .getName();

        _resultLineIndex = -1;
        _resultProgramDataList = null;

        _csv .open();

        try {
            r = new BufferedReader(
                    new InputStreamReader( fileInfo .getStorageAccessor()
                            .createInputStreamAccessor() .getInputStream() ));

            // The whole stream is fed one character at a time into the CSV, between its open and
            // its close in the finally block.
            for (;;) {
                int ch = r .read();
                if ( ch < 0 )
                    break;

                _csv .addChar ( (char) ch );
            }
        } catch(Exception e) {
            // r is still null if opening the stream threw, so closing is skipped then.
            if ( r != null ) {
                try {
                    r .close();
                } catch(Exception e2) {
                }
            }
            return ExecutingResult .createFailedResult (
                    e, 3,
                    fileName );

        } finally {
            _csv .close();
        }

        try {
            r .close();
        } catch(Exception e) {
            return ExecutingResult .createFailedResult (
                    e, 3,
                    fileName );
        }

        // CSVからデータを取り出して、 ProgramDataList を作る
        _resultLineIndex = 0;

        // A setup failure reports line index 0, because no row has been visited yet.
        if ( ! _acc .setupWithArrayAccessor( _csv ) ) {
            return ExecutingResult .createFailedResult( null,
                    3,
                    String .format( "%s (%d)", fileName, _resultLineIndex ) );
        }

        ProgramDataList list = doImport ( _acc );
        if ( list == null ) {
            return ExecutingResult .createFailedResult ( null,
                    3,
                    String .format ( "%s (%d)",
                            fileName, _resultLineIndex ) );
        }

        // 完了
        _resultLineIndex = -1;
        _resultProgramDataList = list;

        // A null result means success; the list is then available from moveProgramDataList.
        return null;
    }

    protected void setResultLineIndex ( int idx ) {
        _resultLineIndex = idx;
    }

    // CSV をデータに変換する
    protected abstract ProgramDataList doImport(SheetArrayAccessor acc);

    /**
     * Categories 0 and 4 share the custom importer, and 1 gets the power-test importer. Any other
     * value is logged and yields null, which callers must handle.
     */
    public static ProgramDataListImporter create(int fileCategory) {
        switch( fileCategory ) {
        case 0:
        case 4:
            return new CustomizeProgramDataListImporter ( fileCategory );
        case 1:
            return new PowerTestProgramDataListImporter();
        default:
            MethodLog .e ( "ファイルカテゴリ(%d)は不当", fileCategory );
            return null;
        }
    }
}
