package jp.co.bratavia.bu01a.view.bar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.R;

/**
 * ＸＭＬからの属性や初期化パラメータを格納して
 * BottomBar に設定するクラス
 */
public class BottomBarParameter
{
    /** デフォルトのボタン幅 */
    private static final int DEFAULT_BUTTON_WIDTH = -1;


    /** ボタン幅（独自） */
    private int _buttonWidth;
    /** ボタン文字列群 */
    private String[] _buttonTextArray;


    /**
     * コンストラクタ
     * @param buttonWidth ﾎﾞﾀﾝ幅
     * @param buttonText1 ﾎﾞﾀﾝ文字列１左or中央
     * @param buttonText2 ﾎﾞﾀﾝ文字列２中央or右
     * @param buttonText3 ﾎﾞﾀﾝ文字列３右
     */
    private BottomBarParameter(int buttonWidth,
        String buttonText1, String buttonText2, String buttonText3)
    {
        _buttonWidth = buttonWidth;

        // null でない文字列のみ追加する
        List<String> btnList = new ArrayList<String>(3);
        addButtonText(btnList, buttonText1);
        addButtonText(btnList, buttonText2);
        addButtonText(btnList, buttonText3);

        // ボタンがあれば配列に設定
        int btnCount = btnList.size();
        // With no texts the array stays null and getButtonCount() returns 0.
        if (btnCount != 0)
        {
            // 内部の配列
            _buttonTextArray = new String[btnCount];
            btnList.toArray(_buttonTextArray);
        }
    }


    /**
     * ボタン文字列追加
     * @param buttonList リスト保存先
     * @param buttonText ボタン文字列（構成する個々）
     */
    private static void addButtonText(
        List<String> buttonList, String buttonText)
    {
        if (buttonText != null) {
            buttonList.add(buttonText);
        }
    }


    /**
     * ボタン幅取得
     * @param param 情報
     * @return 1ボタン時の幅
     */
    public static int getButtonWidth(BottomBarParameter param)
    {
        return (param != null) ?
            param._buttonWidth : DEFAULT_BUTTON_WIDTH;
    }


    /**
     * ボタン数を取得します
     * @param param 情報
     * @return ボタン数
     */
    public static int getButtonCount(BottomBarParameter param)
    {
        if (param == null) {
            return 0;
        }
        String[] txtArray = param._buttonTextArray;
        return (txtArray == null) ? 0 : txtArray.length;
    }


    /**
     * ボタンテキスト取得
     * @param param 情報
     * @param index インデクス
     * @return ボタン文字列
     */
    public static String getButtonTextAtIndex(
        BottomBarParameter param, int index)
    {
        // The range check comes first, so a null param yields count 0 and is never dereferenced.
        return (index >= 0) && (index < getButtonCount(param)) ?
            param._buttonTextArray[index] : null;
    }


    /**
     * 属性を元にパラメータ作成
     * @param context コンテキスト
     * @param attrs 属性情報
     * @return パラメータ
     */
    public static BottomBarParameter create(
        Context context, AttributeSet attrs)
    {
        // 属性取得
        TypedArray ta =
            context.obtainStyledAttributes(
                attrs, R.styleable.BottomBar);
        // ボタン幅取得
        int buttonWidth =
            ta.getDimensionPixelSize(
                3,
                DEFAULT_BUTTON_WIDTH);
        // ボタン文字列取得
        String btn1 =
            ta.getString(0);
        String btn2 =
                ta.getString(1);
        String btn3 =
                ta.getString(2);
        // Every read is done before recycle(), and the TypedArray must not be used after it.
        ta.recycle();

        // 何もなければ作らん
        BottomBarParameter param = null;
        // Returns null when nothing is set. A width of 0 or more with no texts still builds a
        // parameter that has zero buttons.
        if ((buttonWidth >= 0) ||
            (btn1 != null) || (btn2 != null) || (btn3 != null))
        {
            param = new BottomBarParameter(
                buttonWidth, btn1, btn2, btn3);
        }
        return param;
    }


	/**
	 * 文字列リソースを元にパラメータ作成
	 * @param context コンテキスト
	 * @param textArray ボタン文字列リソースID群
	 * @param buttonWidth ﾎﾞﾀﾝ幅
	 * @return インスタンス
	 */
	public static BottomBarParameter create(
		Context context, int[] textArray, int buttonWidth)
	{
        // 幅がなければ自動計算扱いにする
        buttonWidth = (buttonWidth > 0 ? buttonWidth : DEFAULT_BUTTON_WIDTH);

        // 文字列調整
        Resources res = context.getResources();
        int count = (textArray != null) ? textArray.length : 0;
        String btn0 = null;
        String btn1 = null;
        String btn2 = null;
        // Zero or more than three IDs leave all texts null. Unlike the XML version, this still
        // returns a parameter, one with zero buttons.
        switch (count)
        {
        // Falls through so that all three texts are read.
        case 3:
            // 文字列取得
            btn2 = res.getString(textArray[2]);
            // フォールスルー
        case 2:
            btn1 = res.getString(textArray[1]);
            btn0 = res.getString(textArray[0]);
            break;
        case 1:
            // 単一ボタンですな
            btn0 = res.getString(textArray[0]);
            break;
        default:
            // 仕様から外れている
            break;
        }

		// パラメータ作成
        return new BottomBarParameter(buttonWidth, btn0, btn1, btn2);
	}
}
