package jp.co.bratavia.bu01a.view.alert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.app.alert.IAlertView;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * アラートの View
 */
public class AlertView extends LinearLayout
    implements
        IAlertView,
        View.OnClickListener
{
    /** タイトル */
    private TextView _titleView;
    /** メッセージ */
    private TextView _messageView;
    /** キャンセルボタン */
    private TextView _cancelButton;
    /** 入力/確認ボタン */
    private TextView _okButton;
    /** プログレスバー */
    private ProgressBar _progressBar;
    /** リスナ */
    private OnClickAlertViewButtonListener _listener;


    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public AlertView(Context context)
    {
        super(context);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性情報
     */
    public AlertView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性情報
     * @param defStyleAttr デフォルトスタイル
     */
    public AlertView(
        Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性情報
     * @param defStyleAttr デフォルトスタイル
     * @param defStyleRes デフォルトスタイルＩＤ
     */
    public AlertView(
        Context context, AttributeSet attrs,
        int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * onFinishInflate オーバーライド
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // ビュー取得
        _titleView = (TextView)findViewById(R.id.title);
        // The cancel and OK buttons are not looked up here. Only create() sets them, so a view
        // inflated any other way keeps them null, and the button setters check for that.
        _messageView = (TextView)findViewById(R.id.message);
    }


    @Override
    public void setOnClickAlertViewButtonListener(
        OnClickAlertViewButtonListener listener)
    {
        _listener = listener;
    }


    /**
     * タイトル設定
     * @param title タイトル
     */
    public void setTitle(String title) {
        _titleView.setText(title);
    }


    /**
     * メッセージ設定（null なら非表示）
     * @param message メッセージ
     */
    public void setMessage(String message) {
        int visibility;
        // A null message uses GONE so the message takes no space. The old text stays in the view.
        if (message == null) {
            visibility = View.GONE;
        }
        else {
            _messageView.setText(message);
            visibility = View.VISIBLE;
        }
        _messageView.setVisibility(visibility);
    }


    /**
     * キャンセルボタン取得
     * @return ボタンView
     */
    public TextView getCancelButton() {
        return _cancelButton;
    }


    /**
     * キャンセルボタンの文字列設定
     * @param text 文字列
     */
    public void setCancelButtonText(String text) {
        if (_cancelButton != null) {
            _cancelButton.setText(text);
        }
    }


    /**
     * 設定確認ボタンの文字列設定
     * @param text 文字列
     */
    public void setOkButtonText(String text) {
        if (_okButton != null) {
            _okButton.setText(text);
        }
    }


    /**
     * プログレスバー（スピニング用）取得
     * @return プログレスバー
     */
    public ProgressBar getProgressBar() {
        return _progressBar;
    }


    /**
     * プログレスバー（スピニング用）設定
     * @param pb プログレスバー
     */
    public void setProgressBar(ProgressBar pb) {
        _progressBar = pb;
    }


    /**
     * ローカルレイアウトのアラート生成
     * @param context コンテキスト
     * @param title タイトル
     * @param message メッセージ
     * @param cancelButton キャンセルボタン
     * @param buttons ボタン（複数ボタン用）
     * @return AlertView
     */
    public static AlertView create(
        Context context, String title, String message,
        String cancelButton, String[] buttons)
    {
        // ローカルのレイアウトを元に作成
        LayoutInflater inflater = LayoutInflater.from(context);
        // The root of view_alert_local must be an AlertView or this cast throws. With no parent
        // given, the layout params of the root from the XML are not applied.
        AlertView alert = (AlertView)inflater.inflate(
            R.layout.view_alert_local, null);
        // タイトル設定
        if (title != null) {
            alert.setTitle(title);
        }
        // メッセージ設定
        alert.setMessage(message);

        // ボタン数をとりあえず設定
        int buttonCount = 0;
        // ボタン
        if (buttons != null) {
            // ボタン数
            buttonCount = buttons.length;
        }
        // ボタン群の枠を先に求める
        FrameLayout buttonFrame = (FrameLayout)
            alert.findViewById(R.id.inputButtonsFrame);
        // ボタン一つもない？
        if (cancelButton == null && buttonCount == 0) {
            // 枠の中身ごと外す
            buttonFrame.removeAllViews();
            alert._cancelButton = null;
            alert._okButton = null;
        }
        else {
            // ボタン設定
            alert._cancelButton = setupButton(
                alert, buttonFrame, R.id.cancelButton, cancelButton);
            // Only the first entry of buttons becomes the OK button. Any further entries are
            // ignored.
            alert._okButton = setupButton(
                alert, buttonFrame, R.id.okButton,
                (buttonCount == 0) ? null : buttons[0]);
        }

        return alert;
    }


    /**
     * ボタン設定
     * @param alert ＡｌｅｒｔＶｉｅｗ
     * @param buttonFrame ボタン群の枠ＦｒａｍｅＬａｙｏｕｔ
     * @param id ＩＤ
     * @param text ボタン文字列
     * @return ボタン View
     */
    private static TextView setupButton(
        AlertView alert, FrameLayout buttonFrame, int id, String text)
    {
        // Both button ids must exist inside the frame, or getParent() fails on null. A removed
        // button is still returned, so the field holds a detached view and not null.
        TextView button = (TextView)buttonFrame.findViewById(id);
        // テキストが無ければ削除
        if (text == null) {
            ViewGroup parent = (ViewGroup)button.getParent();
            parent.removeView(button);
        }
        else {
            // ボタン文字列設定
            button.setText(text);
            button.setOnClickListener(alert);
        }
        return button;
    }


    // リスナ
    @Override
    public void onClick(View v) {
        if (_listener != null) {
            // リスナがあった（1=OK、0=キャンセル）
            int id = v.getId();
            // Any view other than the OK button is reported as 0, the cancel type.
            int type = (id == R.id.okButton) ? 1 : 0;
            _listener.onClickAlertViewButton(this, type);
        }
    }


    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isCancelButtonEnabled() {
        // This view always reports false. AlertViewCreater decides from the cancel text instead.
        return false;
    }
}
