/*
 * Keeps a power test program as one list: index 0 holds flat data, every later even index holds
 * power test data, and every odd index holds the same shared rest object placed between them. The
 * overridden add, insert and remove methods keep this alternation by always adding or removing a
 * rest together with its following element. _modify totals time and load over the whole list and
 * reports the first step that breaks each limit. Only even elements go to the binary stream, while
 * the rest time travels in the JSON "Time" value. On load, every odd index gets the shared rest
 * object back.
 */
package jp.co.bratavia.bu01a.data.program.list;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.program.CheckResult;
import jp.co.bratavia.bu01a.data.program.data.FlatProgramData;
import jp.co.bratavia.bu01a.data.program.data.PowerTestProgramData;
import jp.co.bratavia.bu01a.data.program.data.ProgramData;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;
import jp.co.bratavia.lib.util.MethodLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List type for file category 1 whose steps are separated by rest elements; the element count is
 * twice the step count minus one.
 */
public final class PowerTestProgramDataList extends ProgramDataList
{
    /**
     * Returned by getRevision and written under the base JSON "revision" key.
     */
    private static final int REVISION = 1;
    private static final String JSON_KEY_TIME = "Time";

    /// パワーテストの休止用データ（全ステップで共有する）.
    private FlatProgramData _intervalData;

    /***********************************************************************
     * コンストラクタ
     */
    private PowerTestProgramDataList(float torqueLimit)
    {
        // Category 1 makes the base class fetch the mode delegate, and with it the list capacity,
        // for that file category.
        super(1,torqueLimit);

        // 休止データ（インデックス -1、休止時間 1 秒、負荷 0）
        _intervalData = FlatProgramData.create(this, -1,1f,0f);
    }

    /***********************************************************************
     * ステップ数を返す。
     * @return ステップ数を返す。
     */
    @Override
    public int getStepCount()
    {
        // 要素の間に休止が入るので、要素数の半分（切り上げ）をステップ数とする
        int n = getCount();
        // For example, five elements (flat, rest, power, rest, power) give (5 + 1) / 2 = 3 steps.
        n = ((n + 1)/ 2);
        return n;
    }

    /***********************************************************************
     * リスト インデックスに対応するステップを返す。
     * @param   index リスト インデックスを渡す。
     * @return  リスト インデックスを２で割った値を返す。
     */
    @Override
    public int getStepWithIndex(int index)
    {
        // Zero-based, and a rest maps to the step before it: index 3 gives 1, the same as index 2.
        return (index / 2);
    }

    /***********************************************************************
     * 引数のリスト インデックスの torque を check する
     * @param   index リスト インデックス
     * @param   torque 抵抗値
     * @return  引数 torque よりも修正した場合その差し替えた torque を返す
     */
    @Override
    public float checkTorque(int index, float torque)
    {
        // 0 以外の偶数インデックス（パワーテストデータ）はそのまま返す
        if (( index != 0 )&&(( index & 0x0001 ) == 0 ))
        {
            // Power test data at index 2, 4 and so on is returned neither clamped nor set to NaN;
            // its load increments are checked in _modify instead.
            return torque;
        }
        else
        {
            // 先頭と休止は上限でチェックする
            return super.checkTorque(index, torque);
        }
    }

    /********************************************************************
     * このデータ クラスに ProgramData を追加する。
     * 既に要素がある場合は、前に休止を挟んでから追加する。
     * @param   data 新規のデータを渡す。
     */
    @Override
    public void addData(ProgramData data)
    {
        // Without this check a single element would be added after a rest; an empty list takes its
        // first element (index 0) with no rest in front.
        int n = getCount();
        if (n != 0)
        {
            // 休止を先に追加する
            super.addData(_intervalData);
        }
        // For example, [flat] followed by addData(p) gives [flat, rest, p].
        super.addData(data);
    }

    /********************************************************************
     * リスト中の指定インデックスに ProgramData を休止とともに挿入する。
     * @param   programIndex ProgramData を挿入するリスト インデックス
     * （0 以外の偶数、または要素数以上）を指定する。
     * @param   progData 挿入するProgramData を渡す。
     * @return  挿入動作後、チェックした結果を返す。
     */
    @Override
    public CheckResult insertData(int programIndex, ProgramData progData)
    {
        // リストのindex
        int index;

        // リストの要素数を覚えておく
        int max_count = getCount();

        // 登録先の要素番号（インデックス）を確定させる
        if (programIndex >= max_count )
        {
            // 既存要素数以上指定の場合は末尾に追加する
            index = max_count;
        }
        else if (( programIndex == 0 ) || (( programIndex % 2 ) == 1 ))
        {
            // Index 0 is the flat element and odd indexes are rests, so new data could land in
            // neither place without breaking the alternation.
            MethodLog.e("インデックス %d が不当", programIndex);

            // 不当なインデックスとしてチェック結果を返す
            CheckResult checkResult = new CheckResult(getModeDelegate().getMode(), getTorqueLimit(), true);
            // The list is left unchanged in this case.
            return checkResult;
        }
        else
        {
            // 指定インデックスの手前の休止の位置に挿入する
            index = (programIndex - 1);
        }

        // 挿入位置にデータを入れ、その前に休止を入れる
        _insertData(index, progData);
        // Inserting the rest at the same index pushes the data to index + 1. For example,
        // programIndex 2 in [f, r, p] gives index 1 and then [f, r, new, r, p].
        _insertData(index, _intervalData);

        // The whole list is checked after the insert; null means it passed.
        CheckResult checkResult = checkValid();
        // The rest and the data now sit at index and index + 1, so removing two elements from
        // index through the base class undoes the insert exactly.
        if (checkResult != null)
        {
            // 挿入した２要素を取り除く
            super.removeData(index,2);
        }

        // チェック結果を返す。
        return checkResult;
    }

    /********************************************************************
     * リスト中の指定インデックスに ProgramData を挿入する
     * @param   programIndex ProgramData を挿入するリスト インデックスを指定する。
     * @param   progData 挿入するProgramData を渡す。
     * @param   after true の場合、指定インデックスの次のステップの位置に挿入する。
     * @return  挿入動作後、チェックした結果を返す。
     */
    @Override
    public CheckResult insertData(int programIndex, ProgramData progData, boolean after)
    {
        // The step after the one at programIndex begins two elements later, past its rest.
        if( after )
        {
            int count =getCount();
            // For the last element, one step forward reaches the element count, which insertData
            // treats as an append.
            if( programIndex != (count-1) )
            {
                // 最後の要素でなければ、休止の分も進める
                programIndex += 1;
            }
            // For example, with 5 elements, programIndex 2 gives 4 (the new step goes before the
            // old step 2), and programIndex 4 gives 5 (appended).
            programIndex += 1;
        }
        // The adjusted index goes through the single-step insert, so the rules for index 0, odd
        // indexes and rollback still apply.
        return insertData(programIndex, progData);
    }

    /********************************************************************
     * 指定リスト インデックスから指定ステップ数分のデータを削除する。
     * 各ステップの直前の休止も合わせて削除する。
     * @param   startIndex 削除を開始するリスト インデックス（0 以外の偶数）を指定する。
     * @param   stepCount 削除するステップ数を指定する。
     * @return  削除した場合 true、インデックスが不当な場合 false を返す。
     */
    @Override
    public boolean removeData(int startIndex, int stepCount)
    {
        int n;
        // 0 と奇数（休止）のインデックスは不当
        if (( startIndex == 0 ) || (( startIndex & 0x0001 ) == 1 ))
        {
            MethodLog.e("インデックス %d が不当", startIndex);
            // The list is left unchanged when false is returned.
            return false;
        }

        // 削除する最後のステップのインデックスが要素数未満であること
        n = (((stepCount - 1 ) * 2) + startIndex);
        if (n >= getCount())
        {
            MethodLog.e("インデックス %d が不当", startIndex);
            return false;
        }
        // 直前の休止から、ステップ数の２倍の要素を削除する
        super.removeData(startIndex - 1, stepCount * 2);
        return true;
    }

    /***********************************************************************
     * 休止時間を取得する
     * @return  休止時間の秒数値を返す。
     */
    public float getIntervalTime()
    {
        // Every rest in the list is this one object, so its time applies to all rests.
        return _intervalData.getTime();
    }

    /***********************************************************************
     * 休止時間を変更する
     */
    public void setIntervalTime(float time)
    {
        // Changing the time here changes every rest at once, and _modify then counts the new time
        // at each odd index.
        _intervalData.setTime(time);
    }

    /***********************************************************************
     * リスト インデックスを、1 から始まるステップ番号に変換する。
     * @param   stepIndex リスト インデックスを渡す。
     * @return  リスト インデックスに１を足して２で割り、+ 1 した値を返す。
     */
    private static int convertIndexToStep(int stepIndex)
    {
        // One-based, unlike getStepWithIndex. Index 0 gives 1, and indexes 3 and 4 give 3.
        return ( ((stepIndex + 1) / 2 )  + 1);
    }

    //region オーバーライド

    /***
     * ProgramDataList の _modify() をオーバーライドします。
     */
    @Override
    protected CheckResult _modify(int index, ProgramData newProgData)
    {
        // The count is taken here and used as the bound of the check loop below.
        int n = getCount();
        if (n == 0)
        {
            return null;
        }

        ProgramData oldProgData = null;

        // 新しい要素があるか？
        if (newProgData != null)
        {
            // Index 0 holds flat data, so the load order check applies only to power test data.
            if ( index != 0 )
            {
                PowerTestProgramData power = newProgData.getPowerTestProgramData();
                // kp の大小関係をチェックする
                float kpC = power.getKPTorqueAddAtIndex(1);
                // The three load increments must not decrease from slot 0 to slot 2. This check
                // returns at once, before any element is changed.
                if ((power.getKPTorqueAddAtIndex(0) > kpC)||(kpC > power.getKPTorqueAddAtIndex(2)))
                {
                    CheckResult checkResult = prepareCheckResult(null);
                    checkResult.isTorqueConflict = true;
                    return checkResult;
                }
            }
            // The old element is saved here so it can be put back if the check below fails.
            if (index >= 0)
            {
                // 元のデータを退避して差し替える
                oldProgData = getProgramDataAtIndex(index);

                setProgramDataAtIndex(index, newProgData);
            }
            else
            {
                addData(_intervalData);

                addData(newProgData);
            }
        }

        CheckResult checkResult = null;

        // 最大時間と最大負荷
        int maxTime = (int)ModeDelegate.getModeDelegate(AppDefine.MODE_POWER_TEST).getMaxTime();
        float maxTorque = HardwareDefine.getMaxTorque();
        ProgramData progData = getProgramDataAtIndex(0);
        // The total time starts from the flat element's time.
        int totalTime = (int)progData.getTime();
        int stepIndex;
        // The load total starts from the flat element's KP load. Each power step then adds its
        // slot 2 increment.
        float torqueKpTotal = progData.getKPTorque();

        for (int i = 1; i < n; i= i+1)
        {
            stepIndex = -1;
            progData = getProgramDataAtIndex(i);
            // 時間を足す
            totalTime += (int)progData.getTime();

            // Only the first step that goes over the time limit is recorded. Later steps still add
            // their time to the total.
            if ((checkResult == null) || (!checkResult.isTimeOver))
            {
                if (totalTime > maxTime)
                {
                    // For a rest at index 3, the time over is reported against the step that
                    // follows it (step 3).
                    stepIndex = convertIndexToStep(i);
                    if (checkResult == null)
                    {
                        checkResult = prepareCheckResult(checkResult);
                    }
                    // 最初にタイムオーバーしたステップを記録する
                    checkResult.isTimeOver = true;
                    checkResult.timeOverStep = stepIndex;
                }
            }

            // 偶数インデックスはパワーテストデータ、奇数は休止
            if (( i & 0x0001) == 0)
            {
                PowerTestProgramData power = progData.getPowerTestProgramData();

                // 回転数しきい値の大小関係をチェックする
                if (power.getThresholdRpm0() > power.getThresholdRpm1())
                {
                    // Only the first step with rpm threshold 0 above threshold 1 is recorded.
                    if ((checkResult == null) || (!checkResult.isRpmConflict))
                    {
                        // A step that already got its number from the time check reuses it.
                        if (stepIndex < 0)
                        {
                            stepIndex = convertIndexToStep(i);
                        }
                        if (checkResult == null)
                        {
                            checkResult = prepareCheckResult(checkResult);
                        }
                        checkResult.isRpmConflict = true;
                        checkResult.rpmConflictStep = stepIndex;
                    }
                }

                // 負荷の加算分を足して最大負荷をチェックする
                torqueKpTotal = torqueKpTotal + power.getKPTorqueAddAtIndex(2);

                // Only the first step whose running load total exceeds the hardware maximum is
                // recorded.
                if ((checkResult == null) || (!checkResult.isTorqueOver))
                {
                    if (torqueKpTotal > maxTorque)
                    {
                        if (stepIndex < 0)
                        {
                            stepIndex = convertIndexToStep(i);
                        }
                        if (checkResult == null)
                        {
                            checkResult = prepareCheckResult(checkResult);
                        }
                        checkResult.isTorqueOver = true;
                        checkResult.torqueOverStep = stepIndex;
                    }
                }
            }
        }

        // On any failure, the result also reports the maximum time and the truncated total time.
        if (checkResult != null)
        {
            // 最大時間と合計時間をセット
            checkResult.maxTime = maxTime;
            checkResult.totalTime = totalTime;

            // A change passed in by the caller is undone on failure, so the list keeps only
            // changes that passed the check.
            if (newProgData != null)
            {
                // 元に戻す
                if (index >= 0)
                {
                    setProgramDataAtIndex(index, oldProgData);
                }
                else
                {
                    int size = getCount();
                    removeData(size-2,2);
                }
            }
        }

        // Null means every check passed, and any change passed in then stays in the list.
        return checkResult;
    }

    /***
     * JSONからデコードします。
     * @param json デコード元のJSONです。
     */
    @Override
    protected boolean readJSON(JSONObject json)
    {
        // The rest time comes only from JSON, because the binary stream holds no rest elements.
        double interval;
        try
        {
            // パワーテストは休止時間
            interval = json.getDouble(JSON_KEY_TIME);
        }
        catch (JSONException e)
        {
            // A missing or non-numeric "Time" makes ProgramDataList.create return null for the
            // whole file.
            return false;
        }

        // A new shared rest object replaces the one set up by the constructor. Decoding then
        // places this object at every odd index.
        _intervalData = FlatProgramData.create(this, -1,(float)interval,0f);

        return true;
    }

    /***
     * JSONにエンコードします。
     * @return エンコードしたJSONを返します。
     */
    @Override
    public JSONObject createJSON()
    {
        // The base JSON holds the revision and the full element count, rests included. That count
        // makes the decoder call createTorqueData once for each rest as well.
        JSONObject json = super.createJSON();

        try
        {
            // パワーテストは休止時間
            json.put(JSON_KEY_TIME, _intervalData.getTime());
        }
        catch (JSONException e)
        {
            // A failed put returns null rather than JSON without the rest time.
            return null;
        }
        return json;
    }

    /***
     * デコード用ヘルパ。インデックスに応じた ProgramData を返す。
     * @param progDataList_ 対象のリスト
     * @param _index リスト インデックス
     * @param _input 入力ストリーム
     * @return 作成した ProgramData
     */
    @Override
    protected ProgramData createTorqueData(ProgramDataList progDataList_, int _index, DataInputStream _input)
    {
        // The index order matches save, which writes only index 0 and the even indexes.
        if( _index == 0 )
        {
            // 先頭はフラット
            return FlatProgramData.create(progDataList_, _index, _input);
        }
        else if (( _index & 0x0001) == 0)
        {
            // 偶数はパワーテストデータ
            return PowerTestProgramData.create(progDataList_, _index, _input);
        }
        else
        {
            // 休止は共通オブジェクトとする
            return _intervalData;
        }
    }

    /**
     * Writes index 0, 2, 4 and so on, in order. The first non-zero result from an element stops
     * the loop and is returned.
     */
    @Override
    public int save(DataOutputStream output)
    {
        // 休止は保存しないので、偶数インデックスのみ保存する
        int count =  getCount();
        for(int i=0;i<count;i=i+2)
        {
            ProgramData progData = getProgramDataAtIndex(i);
            final int progDataSaveResult = progData.save(output);
            if (progDataSaveResult != 0)
            {
                return progDataSaveResult;
            }
        }
        return 0;
    }


    /*****
     * 保存/共有用テキストを構築します。
     * @param builder 保存/共有用テキストのビルダーです。
     * @return 成功すればtrue、そうでなければfalseを返します。
     */
    @Override
    public boolean addLocalHeaderExportString(ExportBuilder builder)
    {
        // 休止時間
        builder.appendParameter1Line(
                R.string.powerTestRest,
                Integer.toString((int)_intervalData.getTime()),
                R.string.second);

        // 一覧の項目名
        builder.appendText6Line(
                R.string.step,
                R.string.second,
                R.string.rpm1,
                R.string.rpm2,
                R.string.kp,
                R.string.nm);

        return true;
    }

    /***
     * 一覧の文字列をビルダーに追加します。
     * @param builder 保存/共有用テキストのビルダーです。
     * @return 成功すればtrue、そうでなければfalseを返します。
     */
    @Override
    protected boolean addListExportString(ExportBuilder builder)
    {
        // Unlike the base class, this method ignores each element's export result and always
        // returns true.
        int epCount =  getCount();

        // 先頭のフラットデータを1ステップ目として出力する
        ProgramData program = getProgramDataAtIndex(0);
        // Index 0 is read as flat data, and its row uses 0 in both rpm columns.
        FlatProgramData flatProg = program.getFlatProgramData();

        builder.beginLine();
        // ステップ
        builder.appendInt(1);
        // タイム
        builder.appendInt((int)flatProg.getTime());
        // 回転数は無いので 0
        builder.appendInt(0);
        builder.appendInt(0);

        // 負荷
        builder.appendText(flatProg.getKpTorqueString());
        builder.appendText(flatProg.getNmTorqueString());

        builder.endLine();


        // Rests get no row. Element i is written as step i / 2 + 1, so index 2 becomes step 2,
        // after the flat row as step 1.
        for(int i=2;i<epCount;i=i+2) // インデックス偶数のみ
        {
            ProgramData progData = getProgramDataAtIndex(i);
            progData.addExportString(builder,(i/2)+1 );
        }

        return true;
    }
    //endregion

    /***********************************************************************
     * パワーテストプログラムのリストを作成し、返す。
     */
    public static PowerTestProgramDataList create(float torqueLimit)
    {
        // The new list is empty, and its shared rest starts at 1 second with zero load.
        return new PowerTestProgramDataList(torqueLimit);
    }

    /**
     * Callers can test for a power test list through this method, because the base version returns
     * null.
     */
    @Override
    public PowerTestProgramDataList getPowerTestProgramDataList()
    {
        return this;
    }

    @Override
    protected int getRevision()
    {
        return REVISION;
    }

    /**
     * Six columns: step, time, two rpm values, KP load and Nm load.
     */
    @Override
    protected int getExportColumnCount()
    {
        return 6;
    }
}
