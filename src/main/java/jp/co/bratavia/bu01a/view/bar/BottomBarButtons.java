package jp.co.bratavia.bu01a.view.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.widget.SimpleButton;

/**
 * BottomBar のボタン(SimpleButton)群レイアウト
 */
public class BottomBarButtons extends LinearLayout
{
    /** 単一ボタン群 */
    private SimpleButton[] _simpleButtonArray;


    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public BottomBarButtons(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性情報
     */
    public BottomBarButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性情報
     * @param defStyleAttr デフォルトスタイル
     */
    public BottomBarButtons(
        Context context, AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性情報
     * @param defStyleAttr デフォルトスタイル
     * @param defStyleRes デフォルトスタイルＩＤ
     */
    public BottomBarButtons(
        Context context, AttributeSet attrs,
        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * onFinishInflate オーバーライド
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 現在の子Ｖｉｅｗ数取得
        int viewCount = getChildCount();
        // With no children the array stays null. The getters below turn that into 0 or null.
        if (viewCount == 0) {
            return;
        }

        // 見回ってみる
        List<SimpleButton> btnList = new ArrayList<SimpleButton>(viewCount);
        // Only direct children are scanned. Array order follows child order, and non-SimpleButton
        // children are skipped, so indices count SimpleButtons only.
        for (int i = 0; i < viewCount; i++) {
            View view = getChildAt(i);
            // isAssignableFrom also accepts subclasses of SimpleButton.
            if (SimpleButton.class.isAssignableFrom(
                view.getClass()) == true)
            {
            	// クラス判定通った
                btnList.add((SimpleButton)view);
            }
        }

        // 設定
        _simpleButtonArray =
        	btnList.toArray(new SimpleButton[btnList.size()]);
    }


    /**
     * 単一ボタン（SimpleButton）の
     * ボタン数
     * @return ボタン数
     */
    public int getSimpleButtonCount() {
        try {
            // A null array throws here and is reported as 0 buttons.
            return _simpleButtonArray.length;
        }
        catch (Exception ex) {
            // 未設定時のポインタ例外
        }
        return 0;
    }


    /**
     * 単一ボタン（SimpleButton）
     * 取得
     * @param index インデクス
     * @return ボタン
     */
    public SimpleButton getSimpleButtonAtIndex(int index) {
        try {
            // A null array, a negative index or one past the end all give null.
            return _simpleButtonArray[index];
        }
        catch (Exception ex) {
            // ポインタ例外とインデクスレンジ例外
        }
        return null;
    }


    /**
     * ボタンインデクス取得
     * @param view 該当があるはずのＶｉｅｗ
     * @return インデクス。-1=なかった
     */
    public int getButtonIndex(View view)
    {
        // The bound comes from getSimpleButtonCount(), so a null array gives no loop passes. The
        // match is by reference.
        int acc = getSimpleButtonCount();
        for (int i = 0; i < acc; i++)
        {
            // 参照が等号判定した
            if (_simpleButtonArray[i] == view) {
                // 見つかった
                return i;
            }
        }
        return -1;
    }
}
