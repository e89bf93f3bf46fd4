/*
 * Hosts a row of one to three bottom buttons, inflated from a layout chosen by the button count,
 * and reports clicks to a listener as type codes. The attribute-taking constructors read XML
 * attributes into a BottomBarParameter; onFinishInflate applies it once and then drops it.
 * reflectParameter can be called again later with a new parameter to replace the row. Clicks map a
 * button's index in BottomBarButtons to BUTTON_TYPE_BOTTOM for a lone button, or to BOTTOM_0
 * through BOTTOM_2 when there are several.
 */
package jp.co.bratavia.bu01a.view.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.widget.SimpleButton;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * ＢＯＴＴＯＭバーＦＲＡＧＭＥＮＴ用共通ＢＡＲ
 */
public class BottomBar extends FrameLayout
    implements View.OnClickListener
{
    /** Bar上の付属品 */
    private BottomBarButtons _buttons;
    /** デバッグ実行機能ボタン */
    private SimpleButton _debugButton;
    /** Bar付属品セットアップ内容 */
    private BottomBarParameter _param;
    /** リスナ */
    private OnBarButtonClickListener _listener;


    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public BottomBar(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性情報
     */
    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // BottomBarParameter.create returns null when the XML gives no width and no text, which
        // reflectParameter treats as zero buttons.
        prepare(context, attrs);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性情報
     * @param defStyleAttr デフォルトスタイル
     */
    public BottomBar(
        Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        prepare(context, attrs);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性情報
     * @param defStyleAttr デフォルトスタイル
     * @param defStyleRes デフォルトスタイルＩＤ
     */
    public BottomBar(
        Context context, AttributeSet attrs,
        int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        prepare(context, attrs);
    }


    /**
     * 準備
     * @param context コンテキスト
     * @param attrs 属性情報
     */
    private void prepare(Context context, AttributeSet attrs) {
        // 属性取得（とりあえずバケツリレー）
        _param = BottomBarParameter.create(context, attrs);
    }


    /**
     * ＸＭＬからの展開完了時に属性を反映する
     */
    @Override
    public void onFinishInflate() {
        // The parameter is applied once and then cleared, so it is not held after the row is
        // built. Later changes go through reflectParameter directly.
        super.onFinishInflate();
        // がーっと反映させる
        reflectParameter(_param);
        // 設定役目は終わり
        _param = null;
    }


    /**
     * ボタンなど、Bar上の付属品を削除します。
     */
    public void removeAccrssories() {
        // ボタン類
        if (_buttons != null) {
            // Only the inflated button row is removed; any other children of this frame stay.
            removeView(_buttons);
            _buttons = null;
        }
    }


    /**
     * Bar上の付属品生成
     * @param param 属性情報
     */
    public void reflectParameter(BottomBarParameter param) {

        // 当初の情報整理
        removeAccrssories();

        // ボタンがいれば生成
        int buttonCount =
            BottomBarParameter.getButtonCount(param);
        // Zero buttons, including a null parameter, leaves the bar empty because the previous row
        // was already removed.
        if (buttonCount != 0)
        {
            // ボタンレイアウトID類
            int layoutId = -1;

            switch (buttonCount)
            {
            case 1:
                // 単発ボタンだ
                layoutId = R.layout.view_bottom_bar_button_1;
                break;
            case 2:
                // 複数ボタンあるなり
                layoutId = R.layout.view_bottom_bar_button_2;
                break;
            case 3:
                // 複数ボタンあるなり
                layoutId = R.layout.view_bottom_bar_button_3;
                break;
            // A count above three is logged and the method returns, leaving the bar with no row at
            // all, since the old row was removed first.
            default:
                MethodLog.e("ボタン数(%d)が不当。0～3のみ許される",
                    buttonCount);
                return;
            }

            // 生成された該当ボタンたちを取得
            LayoutInflater inflater =
                LayoutInflater.from(this.getContext());
            // The row is inflated without a parent, so the params below set its size: full width,
            // wrapped height, pinned to the bottom centre above the screen margin.
            _buttons = (BottomBarButtons)
                inflater.inflate(layoutId, null);
            // 自身に埋め込む
            FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(-1, -2);
            // 下に寄せる
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // 画面下のマージンを取る
            params.bottomMargin =
                getResources().getDimensionPixelSize(
                    R.dimen.screenTopBottomMargin);
            // 埋め込み
            this.addView(_buttons, params);

            // 作成したから設定しよう
            int buttonWidth =
                BottomBarParameter.getButtonWidth(param);
            // A custom width applies only to a single button with a positive pixel width. For
            // example, a width of 200 with one button sets it to 200 px. The default of -1, or any
            // multi-button row, keeps the layout's own widths.
            boolean acceptButtonWidth =
                (buttonCount == 1) && (buttonWidth > 0);
            for (int i = 0; i < buttonCount; i++)
            {
                // Texts are assigned left to right in the order the parameter kept them, with null
                // texts already dropped.
                SimpleButton btn =
                    _buttons.getSimpleButtonAtIndex(i);
                // 文字列設定
                btn.setText(
                    BottomBarParameter.getButtonTextAtIndex(param, i));
                // 幅は単発ボタンでないと無効
                if (acceptButtonWidth) {
                    ViewGroup.LayoutParams btnLp = btn.getLayoutParams();
                    btnLp.width = buttonWidth;
                    btn.setLayoutParams(btnLp);
                }


                // リスナは自身で
                btn.setOnClickListener(this);
            }

        }

    }


    /**
     * ボタンクリックリスナ設定
     * @param l リスナ
     */
	public void setOnBarButtonClickListener(OnBarButtonClickListener l) {
        _listener = l;
    }


    /**
     * ボタン数取得
     * @return ボタン数
     */
    public int getButtonCount() {
        // Counts the SimpleButton children found in the inflated row, not the parameter's text
        // count.
        return (_buttons != null) ? _buttons.getSimpleButtonCount() : 0;
    }


    /**
     * ボタン不可設定
     * @param index インデクス
     * @param enabled 可否
     */
    public void setButtonEnabled(int index, boolean enabled) {
        if (_buttons == null) {
            return;
        }

        // An index outside the row yields null and is skipped, so a one- or two-button bar accepts
        // calls for missing positions.
        SimpleButton btn = _buttons.getSimpleButtonAtIndex(index);
        if (btn != null) {
            btn.setEnabled(enabled);
        }
    }


    /**
     * 一括設定
     * @param isLeftButtonEnabled 左ボタン可否
     * @param isMiddleButtonEnabled 中央ボタン可否
     * @param isRightButtonEnabled 右ボタン可否
     */
    public void setThreeButtonsEnabled(
        boolean isLeftButtonEnabled,
        boolean isMiddleButtonEnabled,
        boolean isRightButtonEnabled)
    {
        // Indexes 0 to 2 mean left, middle and right only in a three-button row. With two buttons,
        // index 1 is the right one and index 2 is skipped.
        setButtonEnabled(0, isLeftButtonEnabled);
        setButtonEnabled(1, isMiddleButtonEnabled);
        setButtonEnabled(2, isRightButtonEnabled);
    }


    @Override
    public void onClick(View v) {
        if (_listener == null) {
            return;
        }

        // 該当なしは -1
        int type = -1;
        // デバッグボタン？
        if (v == _debugButton) {
            type = OnBarButtonClickListener.BUTTON_TYPE_DEBUG;
        }
        else if (_buttons != null) {
            // ボタン位置取得
            int btnIndex = _buttons.getButtonIndex(v);
            // Index 0 reports BUTTON_TYPE_BOTTOM (4) when it is the only button, but
            // BUTTON_TYPE_BOTTOM_0 (5) when it is the leftmost of several.
            if (btnIndex == 0) {
                // 最左位置？
                // ボタンが一つだけ？
                if (_buttons.getSimpleButtonCount() == 1) {
                    type = OnBarButtonClickListener.BUTTON_TYPE_BOTTOM;
                }
                else {
                    type = OnBarButtonClickListener.BUTTON_TYPE_BOTTOM_0;
                }
            }
            else if (btnIndex == 1) {
                // 真ん中
                type = OnBarButtonClickListener.BUTTON_TYPE_BOTTOM_1;
            }
            else if (btnIndex == 2) {
                // 最も右にある
                type = OnBarButtonClickListener.BUTTON_TYPE_BOTTOM_2;
            }
        }
        // A view not found in the row keeps -1, so no callback is made. The listener's boolean
        // result is not used here.
        if (type >= 0) {
            _listener.onBarButtonClick(type);
        }
    }


    /**
     * デバッグボタン設定
     * @param text ボタン文字列
     */
    public void setDebugButton(String text) {

    }
}
