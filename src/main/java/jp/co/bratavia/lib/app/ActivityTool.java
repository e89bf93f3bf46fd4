/*
 * Starts another Activity with a chosen direction and transition animation. Every public entry
 * point funnels into startActivity(). pushActivity and popActivity use the slide style, forward or
 * backward. presentActivity and dismissActivity first map a public MODAL_* constant to a private
 * style. startActivity records the direction on the Intent through IntentTool, sets back-stack
 * flags for backward moves, starts the Activity, and then overrides the pending transition.
 */
package jp.co.bratavia.lib.app;

import android.app.Activity;
import android.content.Intent;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.content.IntentTool;

/**
 * ActivityToolクラス<br>
 *
 * 遷移の方向と遷移アニメーションを指定してActivityを開始するメソッドを提供するクラスです。
 * またIntentに遷移の方向を設定します。
 */
public class ActivityTool
{
    /**
     * Activity_IDのキーです。
     */
    private static final String FromActivityIDName =  "FromActivityID";

    /**
     * モーダル遷移のTransitionStyle定数です。
     * no transition.
     */
    public static final int MODAL_TRANSITION_STYLE_DEFAULT = 0;

    /**
     * モーダル遷移のTransitionStyle定数です。
     * cross dissolve transition style
     */
    public static final int MODAL_TRANSITION_STYLE_CROSS_DISSOLVE = 1;

    /**
     * モーダル遷移のTransitionStyle定数です。
     * cover vertical transition style
     */
    public static final int MODAL_TRANSITION_STYLE_COVER_VERTICAL = 2;

    /**
     * Accepted by present/dismiss and mapped to no animation, the same as any unrecognised modal
     * value.
     */
    public static final int MODAL_TRANSITION_STYLE_INVALID = -1;

    /**
     * startActivity()が解釈するTransitionStyle定数です。
     * 遷移アニメーションを指定しません。
     */
    private static final int TRANSITION_STYLE_DEFAULT = 0;

    /**
     * startActivity()が解釈するTransitionStyle定数です。
     * スライドタイプのNavigation遷移を設定します。
     * 進む場合と戻る場合で向きが変わります。
     */
    private static final int TRANSITION_STYLE_NAVIGATION = 1;

    /**
     * startActivity()が解釈するTransitionStyle定数です。
     * Dissolve遷移を設定します。
     */
    private static final int TRANSITION_STYLE_CROSS_DISSOLVE = 3;

    /**
     * startActivity()が解釈するTransitionStyle定数です。
     * Cover vertical遷移を設定します。
     * 進む場合は下から表示し、戻る場合は下へ消えます。
     */
    private static final int TRANSITION_STYLE_COVER_VERTICAL = 4;

    /**
     * Navigation遷移で進む方向へIntentのActivityを開始します。
     *
     * @param mactivity 自身のActivityです。
     * @param intent 表示するIntentです。
     */
    public static void pushActivity(Activity mactivity, Intent intent)
    {
        // Forward slide: the new screen enters from the right and the current one leaves to the
        // left.
        ActivityTool.startActivity(mactivity, intent, TRANSITION_STYLE_NAVIGATION, true);
    }

    /**
     * Navigation遷移で戻る方向へIntentのActivityを開始します。
     *
     * @param mactivity  自身のActivityです。
     * @param intent 表示するIntentです。
     */
    public static void popActivity(Activity mactivity, Intent intent)
    {
        // Backward slide: the target gets CLEAR_TOP|SINGLE_TOP and enters from the left.
        ActivityTool.startActivity(mactivity, intent, TRANSITION_STYLE_NAVIGATION, false);
    }

    /**
     * 遷移の種別と方向を設定してIntentで別のActivityを実行します。<br>
     * <br>
     * 戻る場合はFLAG_ACTIVITY_CLEAR_TOPとFLAG_ACTIVITY_SINGLE_TOPをセットします。<br>
     * 遷移の方向はIntentToolでIntentに設定されます。
     *
     * @param mactivity 自身のActivityです。
     * @param intent 表示するIntentです。
     * @param transitionStyle トランジションスタイルの種別を選択します。
     * @param goForward 進む場合はtrue、戻る場合はfalseです。
     */
    public static void startActivity(Activity mactivity, Intent intent,
            int transitionStyle, boolean goForward)
    {
        // setFlags replaces every flag already on the Intent. CLEAR_TOP|SINGLE_TOP makes a target
        // already in the task come forward, finishing the Activities above it, instead of being
        // stacked again.
        if (goForward == false) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        int animEnterRes = 0;
        int animExitRes = 0;
        // The direction is written for every style, including no animation, so the started
        // Activity can always read it.
        IntentTool.setIntentDirection(intent, goForward); //進む方向を設定する

        // Picks an enter/exit animation pair from the style and direction. For example, style 4
        // going backward gives no enter motion and slides the old screen out to the bottom.
        switch (transitionStyle) {
        case TRANSITION_STYLE_CROSS_DISSOLVE:
            //遷移アニメ
            animEnterRes = R.anim.transition_fade_in;
            animExitRes = R.anim.transition_fade_out;
            break;

        case TRANSITION_STYLE_NAVIGATION:
            //遷移アニメ
            if (goForward == true) {
                animEnterRes = R.anim.transition_from_right;
                animExitRes = R.anim.transition_to_left;
            }
            else {
                animEnterRes = R.anim.transition_from_left;
                animExitRes = R.anim.transition_to_right;
            }
            break;

        case TRANSITION_STYLE_COVER_VERTICAL:
            //遷移アニメ
            if (goForward == true) {
                animEnterRes = R.anim.transition_from_bottom;
                animExitRes = R.anim.transition_null;
            }
            else {
                animEnterRes = R.anim.transition_null;
                animExitRes = R.anim.transition_to_bottom;
            }
            break;

        // An unknown style leaves both animation ids at 0, so no override is applied.
        case TRANSITION_STYLE_DEFAULT:
        default:
            //no transition.
            break;
        }

        // Uses request code 0 for every start, so callers cannot tell results apart by code.
        mactivity.startActivityForResult(intent, 0);
        // overridePendingTransition only affects the start just made, so it must come right after
        // it. It is skipped when no case set an animation.
        if (animEnterRes != 0) {
            mactivity.overridePendingTransition(animEnterRes, animExitRes);
        }
    }

    /**
     * モーダルTransitionStyleを指定して進む方向へActivityを開始します。
     *
     * @param mactivity 自身のActivityです。
     * @param intent 表示するIntentです。
     * @param modalTransitionStyle モーダル遷移のトランジションスタイルを選択します。
     */
    public static void presentActivity(Activity mactivity, Intent intent,
            int modalTransitionStyle)
    {
        // Example: MODAL_TRANSITION_STYLE_COVER_VERTICAL (2) becomes
        // TRANSITION_STYLE_COVER_VERTICAL (4), so the screen slides up from the bottom.
        int style = convertModalTransitionStyleToTransitionStyle(modalTransitionStyle);

        ActivityTool.startActivity(mactivity, intent, style, true);
    }

    /**
     * モーダルTransitionStyleを指定して戻る方向へActivityを開始します。<br>
     * dismissの時の遷移を表します。
     *
     * @param mactivity 自身のActivityです。
     * @param intent 表示するIntentです。
     * @param modalTransitionStyle モーダル遷移のトランジションスタイルを選択します。
     */
    public static void dismissActivity(Activity mactivity, Intent intent,
            int modalTransitionStyle)
    {
        int style = convertModalTransitionStyleToTransitionStyle(modalTransitionStyle);
        // Backward, so the target also gets the clear-top flags and the reverse animation.
        ActivityTool.startActivity(mactivity, intent, style, false);
    }

    /**
     * The private style values are not the same numbers as the modal ones (1 becomes 3, 2 becomes
     * 4), so callers must always go through this mapping.
     */
    private static int convertModalTransitionStyleToTransitionStyle(int modalTransitionStyle)
    {
        int style;
        switch (modalTransitionStyle) {
        case MODAL_TRANSITION_STYLE_CROSS_DISSOLVE:
            style = TRANSITION_STYLE_CROSS_DISSOLVE;
            break;

        case MODAL_TRANSITION_STYLE_COVER_VERTICAL:
            style = TRANSITION_STYLE_COVER_VERTICAL;
            break;

        default:
        case MODAL_TRANSITION_STYLE_DEFAULT:
        case MODAL_TRANSITION_STYLE_INVALID:
            style = TRANSITION_STYLE_DEFAULT;
            break;
        }
        return style;
    }
}
