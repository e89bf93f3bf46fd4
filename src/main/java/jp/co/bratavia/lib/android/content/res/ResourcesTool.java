package jp.co.bratavia.lib.android.content.res;

import android.content.res.Resources;

/**
 * ResourcesToolクラス<br>
 *
 * {@link Resources}が提供するメソッドを
 * 補完するメソッドを提供するクラスです。
 *
 */
public class ResourcesTool
{
    /**
     * DimensionPixelSizeのリソースを合算した値を返します。
     *
     * @param res
     * @param idList ディメンションのリソースID列
     * @return 合算したピクセルサイズ
     */
    public static int calculateSummarizeDimensionPixelSize(Resources res, int... idList)
    {
        // Returns 0 when no ids are given.
        int size = 0;
        for (int id : idList) {
            // Each term is already rounded to whole pixels, so the total can differ from rounding
            // the summed raw dimensions.
            size += res.getDimensionPixelSize(id);
        }

        return size;
    }

    /**
     * 配列が見つからなかった場合にエラーを出さずにnullを返すバージョンの
     * getStringArrayです。
     *
     * @param res
     * @param id 配列のリソースID
     * @return 文字列の配列 見つからなかった場合はnull
     */
    public static String[] getStringArray(Resources res, int id)
    {
        String[] strings = null;

        // Any exception, such as an unknown id, is swallowed, so callers must handle a null
        // result.
        try {
            strings = res.getStringArray(id);
        }
        catch (Exception e) { ; }

        return strings;
    }
}
