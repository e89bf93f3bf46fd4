/*
 * Abstract base for program data lists: it holds the ordered elements together with the file
 * category, the load limit and the mode delegate for that category. Subclasses supply decoding of
 * single elements, the revision and the export columns, and may override _modify, which checkValid
 * calls to check the whole list. Public inserts add first, check, and remove the new element again
 * on failure. Persistence writes a JSON header with the revision and element count, then each
 * element to a binary stream; the static create(category, json, input, ...) reverses this.
 */
package jp.co.bratavia.bu01a.data.program.list;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.program.CheckResult;
import jp.co.bratavia.bu01a.data.program.data.ProgramData;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.file.content.FileContentInfo;
import jp.co.bratavia.bu01a.file.content.FileContentResolver;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.lib.util.MethodLog;

import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************************
 * プログラム データのリストクラスです。
 */
public abstract class ProgramDataList
{
    // JSONでのキー名を定義します。
    public static final String JSON_KEY = "ProgramDataList";
    /**
     * The value is written by createJSON, and the decoder requires the key to be present.
     */
    private static final String JSON_KEY_REVISION = "revision";
    private static final String JSON_KEY_COUNT = "count";

    /// プログラムデータのリスト.
    private List<ProgramData> _progDataList;

    /// カテゴリ.
    private int _category;

    /// トルク制限値.
    private float _torqueLimit;

    /// モード.
    private ModeDelegate _modeDlg;

    /***********************************************************************
     * コンストラクタ
     */
    protected ProgramDataList(int category_, float torqueLimit)
    {
        // The mode is looked up from the file category, so the category must be one that AppDefine
        // can map.
        _category = category_;
        _torqueLimit = torqueLimit;

        // ファイルカテゴリからモードオブジェクトを取得する
        _modeDlg = ModeDelegate.getModeDelegate(AppDefine.getModeWithFileCategory(category_));
        // 初期容量はプログラムデータの最大数
        int count = _modeDlg.getMaxProgramDataCount();
        // The capacity only presizes the list; nothing here stops it from growing past the mode's
        // maximum.
        _progDataList = new ArrayList<ProgramData>(count);
    }

    /***
     * 負荷の上限値を返す。
     */
    public float getTorqueLimit()
    {
        return _torqueLimit;
    }

    /***********************************************************************
     * ファイルカテゴリを返す
     * @return カテゴリint型を返す
     */
    public int getCategory()
    {
        return _category;
    }

    /***********************************************************************
     * モード クラス オブジェクトを返します。
     * @return モード クラス オブジェクトを返します。
     */
    public ModeDelegate getModeDelegate()
    {
        return _modeDlg;
    }

    /***********************************************************************
     * 斜面モードに対応しているかを返します。
     * @return 斜面モードに対応している場合は true、そうでなければ false を返します。
     */
    public boolean isSlantContained()
    {
        return _modeDlg.isSlantSupported();
    }

    /********************************************************************
     * リストを空にする。
     */
    public void recycle()
    {
        _progDataList.clear();
    }

    /***********************************************************************
     * 継承クラスでlist要素を入れ替える
     */
    protected void setProgramDataList(List<ProgramData> list)
    {
        // Only the reference is stored, so the caller's list object becomes this list's storage.
        _progDataList = list;
    }



    /***********************************************************************
     * このデータ クラスに保持されている ProgramData の要素数を取得する。
     * @return   要素数を返す。
     */
    public int getCount()
    {
        // The null check covers a null list passed to setProgramDataList.
        return (_progDataList != null ? _progDataList.size() : 0);
    }

    /***********************************************************************
     * ステップ数を返す。
     * @return ステップ数を返す。
     */
    public int getStepCount()
    {
        // Each element is one step here; lists with rests between steps override this.
        return getCount();
    }

    /***********************************************************************
     * ステップ数が最大数に達しているかどうか
     * @return 最大数に達している場合、true を返す
     */
    public boolean isReachMaxStepCount()
    {
        int max = _modeDlg.getMaxProgramDataCount();
        // Steps are compared, not elements, so in a power test list with 5 elements the count
        // checked is 3.
        return (getStepCount() >= max);
    }

    /***********************************************************************
     * リスト インデックスに対応するステップを返す。
     * @param   index リスト インデックスを渡す。
     * @return  リスト インデックスをそのまま返す。
     */
    public int getStepWithIndex(int index)
    {
        // One step per element, so the index and the step are the same.
        return index;
    }

    /***********************************************************************
     * このデータ クラスから指定リスト インデックスの ProgramData を取得する。
     * @param   index ProgramData を取得するリスト インデックスを指定する。
     * @return  ProgramData を返す。
     */
    public ProgramData getProgramDataAtIndex(int index)
    {
        // An index outside 0 to count - 1 makes the list throw IndexOutOfBoundsException.
        return _progDataList.get(index);
    }

    /***********************************************************************
     * 引数のリスト インデックスの ProgramData を指定 ProgramData に設定する。
     * チェックは行わない。
     * @param   index リスト インデックス
     * @param   data 設定する ProgramData
     */
    protected void setProgramDataAtIndex(int index,ProgramData data)
    {
        // No check is made; _modify uses this to swap an element in for checking and to put the
        // old one back.
        _progDataList.set(index, data);
    }

    /***********************************************************************
     * このデータ クラスに ProgramData を追加する。
     * @param   data 新規のデータを渡す。
     */
    public void addData(ProgramData data)
    {
        _progDataList.add(data);
    }

    /********************************************************************
     * リスト中の指定インデックスに ProgramData を挿入する。
     * @param   programIndex ProgramData を挿入するリスト
     * インデックスを指定する。
     * @param   progData 挿入するProgramData を渡す。
     * @return  挿入動作後、チェックした結果を返す。
     */
    public CheckResult insertData(int programIndex, ProgramData progData)
    {
        // リストの要素数を覚えておく
        int max_count = _progDataList.size();
        // リストの挿入インデックス
        int index;

        // 登録先の要素番号（インデックス）を確定させる
        if (( programIndex >= 0 ) && ( programIndex <= max_count ))
        {
            // An index equal to the count appends at the end.
            index = programIndex;
        }
        else // 範囲外の登録先
        {
            MethodLog.e("挿入インデックス(%d)が不当", programIndex);

            // 不当なインデックスとしてチェック結果を返す
            CheckResult checkResult = new CheckResult(getModeDelegate().getMode(),this.getTorqueLimit(),true);
            // The list is left unchanged in this case.
            return checkResult;
        }

        // The element is inserted before the check because checkValid works on the list's current
        // contents.
        _progDataList.add(index, progData);
        // 挿入後にチェックし、問題があれば挿入を取り消す
        CheckResult checkResult = checkValid();
        if (checkResult != null)
        {
            // Later elements shifted right by the insert shift back, so the list returns to its
            // earlier order.
            _progDataList.remove(index);
        }
        return checkResult;
    }

    /********************************************************************
     * リスト中の指定インデックスに ProgramData を挿入する
     * @param   programIndex ProgramData を挿入するリスト
     * インデックスを指定する。
     * @param   progData 挿入するProgramData を渡す。
     * @param   after true の場合、指定インデックスの次に挿入する。
     * @return  挿入動作後、チェックした結果を返す。
     */
    public CheckResult insertData(int programIndex, ProgramData progData,boolean after)
    {
        if( after )
        {
            // 次の位置に入れる
            programIndex += 1;
        }

        // For example, programIndex 2 with after set inserts at 3, right behind element 2.
        return this.insertData(programIndex,progData);
    }

    /*******************************************************************************************
     * チェックを行わずに、指定インデックスへ ProgramData を挿入する。
     * @param   index 挿入するリスト インデックス
     * @param   progData 挿入する ProgramData
     */
    protected void _insertData(int index, ProgramData progData)
    {
        // Used by subclasses that insert several elements and check only once after all of them
        // are in place.
        _progDataList.add(index, progData);
    }

    /********************************************************************
     * 指定リスト インデックスのデータを指定個数分削除する。
     * @param   startIndex 削除を開始するリスト インデックスを指定する。
     * @param   stepCount 削除する要素数を指定する。
     */
    public boolean removeData(int startIndex, int stepCount)
    {
        int n = _progDataList.size();
        // For example, with 5 elements, startIndex 3 and a count of 4, only 2 are removed.
        if ((startIndex + stepCount) > n)
        {
            // 末尾までに収める
            stepCount = (n - startIndex);
        }
        while (( stepCount -- ) > 0)
        {
            // Each removal shifts later elements left, so removing at startIndex again takes the
            // next one.
            _progDataList.remove(startIndex);
        }
        return true;
    }

    /***********************************************************************
     * プログラム全体に対して変更が生じた際に、全データをチェックし、チェック結果を返す。
     * @return チェック後の結果を返す。問題がない場合、null を返す。
     */
    public CheckResult checkValid()
    {
        // Index -1 with null data asks for a check of the list as it stands, with no element
        // swapped in.
        return _modify(-1, null);
    }

    /***********************************************************************
     * 引数のリスト インデックスの torque を check する
     * @param   index リスト インデックス
     * @param   torque 抵抗値
     * @return  引数 torque よりも修正した場合その差し替えた torque を返す
     */
    public float checkTorque(int index, float torque)
    {
        // The index is ignored here; subclasses use it to skip the limit for some positions.
        return _checkTorque(torque,_torqueLimit);
    }

    /********************************************************************
     * 負荷をチェックする。上限を超える場合は上限に収め、
     * 負または NaN の場合は NaN を返す。
     */
    protected static float _checkTorque(float torque, float torqueLimit)
    {
        // With a limit of 50: 60 gives 50, 30 gives 30, and -1 or NaN gives NaN.
        float f = torque;

        // 負荷値は0以上でなければならない。
        if (Float.isNaN(f) || (f < 0f))
        {
            MethodLog.e("負荷が許容範囲外");
            return Float.NaN;
        }

        // 制限する
        if (f > torqueLimit)
        {
            MethodLog.w(
                    "負荷 %f が最大負荷 %f を上回った" + "のでクランプする", f, torqueLimit);
            f = torqueLimit;
        }

        return f;

    }

    /***********************************************************************
     * 引数のリスト インデックスの ProgramData を指定 ProgramData に修正する
     * @param   programDataIndex リスト インデックス
     * @param   programData ProgramData インスタンス
     * @return  修正動作後、チェックした結果を返す。
     */
    public CheckResult modify(int programDataIndex, ProgramData programData)
    {
        // The change stays only if _modify accepts it; the base _modify makes no change and
        // returns null.
        return _modify(programDataIndex, programData);
    }

    /***********************************************************************
     * 引数が null の場合、CheckResult を新規に作成して返す。
     * @return  modeに対応したCheckResultのオブジェクト
     */
    protected CheckResult prepareCheckResult(CheckResult cr)
    {
        if (cr == null)
        {
            // A new result takes the mode and load limit of this list.
            cr = new CheckResult(_modeDlg.getMode(),_torqueLimit);
        }
        return cr;
    }

    /***********************************************************************
     * JSONにエンコードします。
     * デコードは create() 経由
     * @return エンコードしたJSONを返します。
     */
    public JSONObject createJSON()
    {
        // The count is the raw element count, so subclasses must decode the same number of
        // elements.
        JSONObject json = new JSONObject();
        try
        {
            json.put(JSON_KEY_REVISION, getRevision());
            json.put(JSON_KEY_COUNT, _progDataList.size());
        }
        catch (JSONException e)
        {
            return null;
        }
        return json;
    }

    /***********************************************************************
     * 全ての ProgramData を保存する。
     */
    public int save(DataOutputStream output)
    {
        // Elements are written in list order. The first non-zero result stops saving and is
        // returned, with later elements not written.
        for(int i=0;i<_progDataList.size();++i)
        {
            // この ProgramData を保存データに変換します。
            ProgramData program = _progDataList.get(i);
            final int topprogramResult = program.save(output);
            if (topprogramResult != 0)
            {
                return topprogramResult;
            }
        }
        return 0;
    }




    /*****
     * 保存/共有用テキストを構築します。
     * @param builder   保存/共有用テキストのビルダーです。
     * @return          成功すればtrue、そうでなければfalseを返します。
     */
    public boolean addExportString(
            ExportBuilder builder,FileInfo fileInfo,FileContentInfo fileContentInfo,boolean isGenerateHeader)
    {
        // ヘッダ・一覧共通部分
        int column = getExportColumnCount();
        // The subclass column count is set before any line is built.
        builder.setColumnCount(column);

        // ヘッダを出力します。
        if (isGenerateHeader)
        {
            // The title line is written only when a header is requested. The file name, creation
            // time, local header and list follow in that order either way.
            builder.beginLine();
            builder.appendText(_modeDlg.getTitleStringId());
            builder.appendText(R.string.file_category_program);

            builder.endLine();
        }

        // ファイル名
        FileContentResolver.addFileInfoNameExportString(builder,fileInfo,fileContentInfo);

        // ファイル生成日時
        builder.appendCreationDateTime(fileInfo.getCreation());

        // ローカル ヘッダ部のテキストを構築します。
        if (!addLocalHeaderExportString(builder))
        {
            return false;
        }

        // 一覧
        if (!addListExportString(builder))
        {
            return false;
        }
        return true;
    }


    /*****************************************************
     * 一覧の文字列をビルダーに追加します。
     * @param builder 保存/共有用テキストのビルダーです。
     * @return 成功すればtrue、そうでなければfalseを返します。
     *****************************************************/
    protected boolean addListExportString(ExportBuilder builder)
    {
        int epCount =  getCount();
        for(int i=0;i<epCount;++i)
        {
            // ステップ番号は1から
            ProgramData progData = getProgramDataAtIndex(i);
            // The first failing element stops the export and makes it return false.
            if (!progData.addExportString(builder,(i+1) ))
            {
                return false;
            }
        }
        return true;
    }


    /***********************************************************************
     * プログラム データ リストのインスタンスを作成し、返す。
     * @param   category 作成するリストのカテゴリを指定します。
     * @param   torqueLimit リストに含むすべての要素の負荷の上限値(最大負荷値)を指定します。
     * @param   customTorqueLimit カスタムカテゴリのプログラムに含むすべての要素
     *          の負荷の上限値(最大負荷値)を指定します。カスタムカテゴリ以外では参照しません。
     * @return  リスト インスタンスを返す。カテゴリが不当の場合、null を返す。
     */
    public static ProgramDataList create(int category,float torqueLimit,float customTorqueLimit)
    {
        switch (category)
        {
            case 0:
            {
                // Category 0 uses the general limit but still builds a custom list, by falling
                // through to case 4.
                customTorqueLimit = torqueLimit;
                // (fall through)
            }
            case 4:
            {
                return CustomizeProgramDataList.create(category, customTorqueLimit);
            }
            case 2:
            {
                return new IntervalProgramDataList(torqueLimit);
            }
            case 1:
            {
                return PowerTestProgramDataList.create(torqueLimit);
            }
            case 7:
            {
                // An empty list; its elements come later from the stream or from
                // setProgramDataList.
                return new PowerTrainingProgramDataList(torqueLimit);
            }
            default:
            {
                MethodLog.e("未対応のファイルカテゴリ(%d)", category);
                return null;
            }
        }
    }

    /***
     * ProgramDataList のインスタンスをデコードします。
     * @param   category 作成するリストのカテゴリを指定します。
     * @param   json ファイルからデコードおよびパースされたJSONオブジェクトです。
     * @param   input ファイルの入力ストリームです。
     * @param   _torqueLimit 負荷の上限値
     * @param   _customTorqueLimit カスタムカテゴリの負荷の上限値
     * @return  ProgramDataList インスタンス。カテゴリが不正だったり、
     * 必要なデータが存在しない場合などにnullを返します。
     */
    public static ProgramDataList create(
            int category,
            JSONObject json,
            DataInputStream input,
            float _torqueLimit,
            float _customTorqueLimit)
    {
        // JSONフィールドをデコードします。
        int count;
        try
        {
            // The revision value is not used, but a missing key still makes decoding return null.
            json.getInt(JSON_KEY_REVISION);
            count = json.getInt(JSON_KEY_COUNT);
        }
        catch (JSONException e)
        {
            return null;
        }

        // インスタンスを作成します。
        ProgramDataList progDataList = ProgramDataList.create(category, _torqueLimit,_customTorqueLimit);
        if (progDataList == null)
        {
            return null;
        }

        // インスタンスのフィールドをデコードします。
        if (!progDataList.readJSON(json))
        {
            return null;
        }

        // A list that already has elements after readJSON is returned without reading the stream.
        if (progDataList._progDataList.size() != 0)
        {
            // 既に要素がある場合はそのまま使う
            return progDataList;
        }

        // 要素をストリームから読み込む
        for(int i=0;i<count;++i)
        {
            // The index tells the subclass which element type to read; a null result makes the
            // whole decode return null.
            ProgramData progData = progDataList.createTorqueData(progDataList,i,input);
            if(progData == null)
            {
                return null;
            }

            // Elements go straight into the list instead of through addData, so overrides such as
            // the power test one that add rests do not run during decoding.
            progDataList._progDataList.add(progData);
        }
        return progDataList;
    }

    /***************
     * デコード用ヘルパ。インデックスに応じた ProgramData を作成して返す。
     */
    protected abstract ProgramData createTorqueData(ProgramDataList progDataList,int _index,DataInputStream _input);


    /**
     * Written under the "revision" key of the JSON header.
     */
    protected abstract int getRevision();

    /***
     * @return 保存または共有時の出力列数を返します。
     */
    protected int getExportColumnCount()
    {
        // Zero columns unless a subclass overrides this.
        return 0;
    }


    /**
     * Power test lists return themselves here, so a null result means another kind of list.
     */
    public PowerTestProgramDataList getPowerTestProgramDataList(){return null;}

    /**
     * No checks in the base class, so checkValid returns null and every insert and modify is kept.
     */
    protected CheckResult _modify(int index, ProgramData newProgData) { return null; }

    /**
     * Subclasses with extra JSON fields return false when those fields cannot be read, and
     * decoding then fails.
     */
    protected boolean readJSON(JSONObject json) { return true; }

    /**
     * Adds nothing to the header by default and reports success.
     */
    protected boolean addLocalHeaderExportString(ExportBuilder builder) { return true; }

    /**************
     * プログラム種別を返す。
     * @return 基底では 0 を返す。
     */
    public int getProgramType()
    {
        // The base class returns 0 for every list that does not override this.
        return 0;
    }

}
