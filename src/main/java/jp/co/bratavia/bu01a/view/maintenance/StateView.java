package jp.co.bratavia.bu01a.view.maintenance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;
import jp.co.bratavia.bu01a.view.IHeartRateSettable;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * 状態描画ビューを表すクラスです。
 *
 */
public class StateView extends FrameLayout implements IHeartRateSettable {
    /** タイトルテキスト */
    private TextView _titleTextView;
    /** OK ボタン */
    private View _okButton;
    /** 状態描画ビュー */
    private StateContentView _contentView;

    /**
     * {@code StateView} オブジェクトを生成します。
     * @param context コンテキスト
     */
    public StateView(Context context) {
        super(context);
    }

    /**
     * {@code StateView} オブジェクトを生成します。
     * @param context コンテキスト
     * @param attrs タグで記述された属性
     */
    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@code StateView} オブジェクトを生成します。
     * @param context コンテキスト
     * @param attrs タグで記述された属性
     * @param defStyle スタイル
     */
    public StateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        // The title and OK button are looked up here, so setTitle and setOkButtonOnClickListener
        // need inflation to have finished.
        super.onFinishInflate();
        _titleTextView = (TextView) findViewById(R.id.title);
        _okButton = findViewById(R.id.okButton);
    }

    /**
     * タイトルを設定します。
     * @param title タイトルを表す文字列
     */
    public void setTitle(String title) {
        _titleTextView.setText(title);
    }

    /**
     * タイトルを設定します。
     * @param id タイトルを表すリソースID
     */
    public void setTitle(int id) {
        _titleTextView.setText(id);
    }

    /**
     * 状態描画ビューを設定します。
     * @param id 状態描画ビューのレイアウトID
     */
    public void setContentViewWithLayoutId(int id) {
        // The content view is set only once. Any later call is ignored, even with a different
        // layout ID.
        if (_contentView != null)
            return;
        // With a null root, the layout attributes of the inflated root element are not applied,
        // and the container's defaults are used instead.
        View v = LayoutInflater.from(getContext()).inflate(id, null);
        FrameLayout flayout = (FrameLayout) findViewById(R.id.content);
        flayout.addView(v);
        // The layout root must be a StateContentView. Otherwise the cast throws after the view has
        // already been added, and _contentView stays null.
        _contentView = (StateContentView) v;
    }

    /**
     * ペダル位置検出装置のセットアップを行います。
     * @param posCount ペダル位置数
     * @param width 描画領域の幅
     * @param height 描画領域の高さ
     * @return 処理の成否
     */
    public boolean setPedalPositionCount(int posCount, int width, int height) {
        // Every forwarding method needs setContentViewWithLayoutId to have run first, because
        // _contentView is null until then.
        return _contentView.setPedalPositionCount(posCount, width, height);
    }

    /**
     * ペダル位置検出装置の状態を書き換えます。
     * @param pos ペダル位置
     */
    public void setPedalPosition(int pos) {
        _contentView.setPedalPosition(pos);
    }

    /**
     * OK ボタンにクリックリスナーを設定します。
     * @param listener クリックリスナー
     * @return OK ボタンのID
     */
    public int setOkButtonOnClickListener(OnClickListener listener) {
        _okButton.setOnClickListener(listener);
        // The button ID is returned so a listener shared by several views can tell the clicks
        // apart.
        return _okButton.getId();
    }

    /**
     * センサー接続状態を変更します。
     * @param sensorBits センサーフラグビット配列
     */
    public void setSensorConnection(int sensorBits) {
        _contentView.setSensorConnection(sensorBits);
    }

    /**
     * スタータの温度を変更します。
     * @param temperature 温度値
     */
    public void setStaterTemperature(float temperature) {
        _contentView.setStaterTemperature(temperature);
    }

    /**
     * ロータの温度を変更します。
     * @param temperature 温度値
     */
    public void setRotorTemperature(float temperature) {
        _contentView.setRotorTemperature(temperature);
    }

    /**
     * 電池の状態を変更します。
     * @param ratio 数値は0.F≦value≦1.Fが有効範囲です。
     * @param health 電池のヘルスです。
     *             {@link android.os.BatteryManager}の BATTERY_HEALTH_*
     *             定数を指定します。
     * @param status バッテリの状態です。
     *             {@link android.os.BatteryManager}の BATTERY_STATUS_* 定数を指定します。
     */
    public void setBatteryState(float ratio, int health, int status) {
        _contentView.setBatteryState(ratio, health, status);
    }

    /**
     * ハードウェア情報に応じたセットアップを行います。
     */
    public void setup(HardwareInfo hardwareInfo) {
        _contentView.setup(hardwareInfo);
    }

    @Override
    public void setHeartRate(float rpm, int analogStick, boolean batteryNormal, boolean charging) {
        _contentView.setHeartRate(rpm, analogStick, batteryNormal, charging);
    }
}
