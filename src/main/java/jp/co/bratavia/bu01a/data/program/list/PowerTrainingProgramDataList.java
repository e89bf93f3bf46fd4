/*
 * Builds a power training list of alternating flat elements: a training element at each even index
 * and a rest element at each odd index. The factory checks the load, time, set count and rest
 * time, builds the list with the set count times two minus one elements, and puts it in place in
 * one call. Decoding reads every element from the stream as flat data.
 */
package jp.co.bratavia.bu01a.data.program.list;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.data.program.data.FlatProgramData;
import jp.co.bratavia.bu01a.data.program.data.ProgramData;

/***********************************************************************
 * パワートレーニング カテゴリ(パワートレーニングモード)のプログラム データのリストクラスです。
 */
public class PowerTrainingProgramDataList extends InterProgramDataList
{
    private static final int REVISION = 1;

    /***
     * コンストラクタ
     */
    protected PowerTrainingProgramDataList(float torqueLimit)
    {
        // Category 7 is the case that ProgramDataList.create builds with this constructor, giving
        // an empty list.
        super(7, torqueLimit);
    }

    @Override
    protected ProgramData createTorqueData(
            ProgramDataList progDataList_, int _index, DataInputStream _input)
    {
        // Every index, rests included, is read from the stream as flat data, so the stream holds
        // one record per element.
        return FlatProgramData.create(this, _index, _input);
    }

    /**
     * パワートレーニングプログラムのリストを作成し、返す。
     *
     * @param   category 作成する対象のファイルカテゴリを指定します。
     *                   カテゴリ 0 または 1 のみ対応します。
     * @param   trainingRpm         負荷
     * @param   trainingTime        運動タイム[sec]
     * @param   trainingSetCount    セット数
     * @param   restTime            休止タイム[sec]
     * @param   restRpm             休止負荷
     * @param   maxTorque           最大負荷
     * @return  作成したリストを返します。不当な引数の場合、nullを返します。
     */
    public static PowerTrainingProgramDataList create(
            int category,
            float trainingRpm,
            float trainingTime,
            int trainingSetCount,
            float restTime,
            float restRpm,
            float maxTorque)
    {
        // 負荷のチェック
        float checkedTrainingRpm = _checkTorque(trainingRpm,maxTorque);
        // Both loads are clamped to maxTorque, and a negative or NaN load becomes NaN, which makes
        // the factory return null.
        float checkedRestRpm = _checkTorque(restRpm, maxTorque);

        // Categories 0 and 1 apply the same checks with a 3600 limit for times and 100 for sets.
        // Any other category returns null.
        switch (category)
        {
            case 0:
            {
                if (Float.isNaN(checkedTrainingRpm) ||
                        !checkTime(trainingTime,3600f)  ||
                        Float.isNaN(checkedRestRpm) ||
                        !checkCount(trainingSetCount,100) ||
                        !checkIntervalTime(restTime,3600f))
                {
                    return null;
                }
            }
            break;
            case 1:
            {
                if (Float.isNaN(checkedTrainingRpm) ||
                        !checkTime(trainingTime,3600f)  ||
                        Float.isNaN(checkedRestRpm) ||
                        !checkCount(trainingSetCount,100) ||
                        !checkIntervalTime(restTime,3600f))
                {
                    return null;
                }
            }
            break;
            default:
            {
                return null;
            }
        }

        // リストを作成
        PowerTrainingProgramDataList progDataList = new PowerTrainingProgramDataList(maxTorque);

        // 運動と休止が交互に並ぶので、要素数はセット数の２倍 - 1
        List<ProgramData> dataList = new ArrayList<>(trainingSetCount * 2 - 1 );

        // 最後の運動のインデックス。この後には休止を入れない
        int remain = (trainingSetCount * 2) - 2;

        // For 3 sets, remain is 4: i = 0 and i = 2 each add training then rest, and i = 4 adds the
        // last training and stops, giving 5 elements.
        for (int i=0; i<(trainingSetCount * 2); i=i+2) // インデックス偶数のみ
        {
            // 運動
            dataList.add(FlatProgramData.create(progDataList, i, trainingTime, checkedTrainingRpm));

            // Breaking here keeps the list from ending with a rest, so it matches the capacity of
            // set count times two minus one.
            if (i == remain)
            {
                // 最後のときだけ休止を入れない
                break;
            }

            // 休止
            dataList.add(FlatProgramData.create(progDataList, i+1, restTime, checkedRestRpm));

        }

        // The built list replaces the empty one from the constructor, and every element already
        // carries its own index.
        progDataList.setProgramDataList(dataList);

        return progDataList;
    }





    //region オーバーライド

    @Override
    protected int getRevision() { return REVISION; }

    //endregion
}
