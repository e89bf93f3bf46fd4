/*
 * Builds button-less alerts that show a progress bar where the buttons would sit. setup and
 * createAlertView discard any cancel and button texts. create asks AlertView.create for an alert
 * with no buttons, which empties the button frame, then adds an indeterminate spinner there and
 * stores it on the alert. setProgressBarProgress later finds the bar through the alert and
 * switches it between spinning and a determinate bar scaled 0 to PROGRESS_MAX.
 */
package jp.co.bratavia.bu01a.view.alert;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.app.alert.IAlertView;

/**
 * スピニング表示のアラートＶｉｅｗ（自モジュール用アラートＶｉｅｗ）の
 * クリエイター
 */
public class SpinningAlertViewCreater extends AlertViewCreater
{
    /** プログレスバーの最大値 */
    public static final int PROGRESS_MAX = 10000;


    /**
     * コンストラクタ
     */
    public SpinningAlertViewCreater() {
    }


    /**
     * Storing null for the cancel text makes the inherited isCancelButtonEnabled report false.
     */
    @Override
    public void setup(String title, String message,
        String cancelButton, String... buttons)
    {
        // キャンセルボタン、ボタンは問答無用で無視
        super.setup(title, message, null, null);
    }


    @Override
    public IAlertView createAlertView(Context context) {
        // キャンセルボタン、ボタンは問答無用で無視
        return create(context, getTitle(), getMessage());
    }


    /**
     * キャンセルボタン無しの、スピンアラート生成
     * @param context コンテキスト
     * @param title タイトル
     * @param message メッセージ
     * @return AlertView
     */
    public static AlertView create(
        Context context, String title, String message)
    {
        // キャンセルボタン、ボタン無し
        AlertView alert = AlertView.create(
            context, title, message, null, null);

        // プログレスバー生成
        ProgressBar pb = new ProgressBar(
            context, null,
            android.R.attr.progressBarStyleHorizontal);
        // プログレスバーをスピニングにする
        pb.setIndeterminate(true);
        // The spinner drawable replaces the horizontal style's indeterminate look. Keeping the
        // horizontal style lets the same bar show determinate progress later.
        pb.setIndeterminateDrawable(
            ContextCompat.getDrawable(
                context, R.drawable.spinning_progress));
        // プログレスバーの最大値設定
        pb.setMax(PROGRESS_MAX);
        // レイアウト設定
        setProgressBarLayout(pb, true);

        // プログレスバーを配置する。
        // とりあえずボタンを収める枠に投入する。
        FrameLayout buttonFrame = (FrameLayout)alert.findViewById(
            R.id.inputButtonsFrame);
        // With no buttons, AlertView.create has already emptied this frame, so the bar is its only
        // child.
        buttonFrame.addView(pb);

        // 生成したプログレスバーを設定する
        alert.setProgressBar(pb);

        return alert;
    }


    /**
     * レイアウト設定
     * @param pb プログレスバー
     * @param indeterminate スピニングか
     */
    private static void setProgressBarLayout(
        ProgressBar pb, boolean indeterminate)
    {
        // レイアウト用意
        FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER);
        // スピニング？
        if (indeterminate) {
            // 大きさを固定
            int size = pb.getResources().getDimensionPixelSize(
                R.dimen.spinningPrograssBarSize);
            // Spinning mode uses a fixed square from the dimension resource. Determinate mode
            // keeps MATCH_PARENT in both directions with 16dp side margins.
            params.height = size;
            params.width = size;
        }
        else
        {
            // 左右に 16dp の余白を取る
            params.leftMargin = params.rightMargin =
                Math.round(CalcTool.convertFloatDpToPx(16f));
        }
        // 設定
        pb.setLayoutParams(params);
    }


    /**
     * プログレスバー設定
     * @param alert AlertView
     * @param progress プログレスの進捗（負ならスピニング）
     */
    public static void setProgressBarProgress(
        AlertView alert, int progress)
    {
        // Nothing happens for a null alert or for one without a progress bar, such as an alert
        // made by AlertView.create alone.
        if (alert == null) {
            return;
        }
        // プログレスバー取得
        ProgressBar pb = alert.getProgressBar();
        if (pb == null) {
            return;
        }

        // 変更形態の判定
        boolean newIndeterminate = (progress < 0f);
        // Layout and mode change only when the mode switches. For example, -1 on a spinning bar
        // does nothing, while 2500 resizes it, makes it determinate and fills a quarter of
        // PROGRESS_MAX.
        if (newIndeterminate != pb.isIndeterminate()) {
            // スピニング状態が変化した
            setProgressBarLayout(pb, newIndeterminate);
            pb.setIndeterminate(newIndeterminate);
        }

        if (!newIndeterminate) {
            // プログレス更新
            pb.setProgress(progress);
        }
    }
}
