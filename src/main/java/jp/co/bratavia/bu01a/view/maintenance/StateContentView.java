package jp.co.bratavia.bu01a.view.maintenance;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;
import jp.co.bratavia.bu01a.view.IHeartRateSettable;

/**
 * 状態に応じた描画のためのビューを表すクラスです。
 * このクラスは抽象クラスです。
 * 
 */
public abstract class StateContentView extends FrameLayout implements IHeartRateSettable {
	/**
	 * {@code StateContentView} オブジェクトを生成します。
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public StateContentView(Context context) {
		super(context);
	}

	/**
	 * {@code StateContentView} オブジェクトを生成します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            タグで記述された属性
	 */
	public StateContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * {@code StateContentView} オブジェクトを生成します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            タグで記述された属性
	 * @param defStyle
	 *            スタイル
	 */
	public StateContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StateContentView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * ペダル位置検出装置のセットアップを行います。
	 * 
	 * @param posCount
	 *            ペダル位置数
	 * @param width
	 *            描画領域の幅
	 * @param height
	 *            描画領域の高さ
	 * @return 処理の成否
	 */
	public boolean setPedalPositionCount(int posCount, int width, int height) {
		// Every method of this base class does nothing by default, so a subclass overrides only
		// what its screen shows. Returning false here means pedal positions are not supported.
		return false;
	}

	/**
	 * ペダル位置検出装置の状態を書き換えます。
	 * 
	 * @param pos
	 *            ペダル位置
	 */
	public void setPedalPosition(int pos) {
	}

	/**
	 * センサー接続状態を変更します。
	 * 
	 * @param sensorBits
	 *            センサーフラグビット配列
	 */
	public void setSensorConnection(int sensorBits) {
	}

	/**
	 * スタータの温度を変更します。
	 * 
	 * @param temperature
	 *            温度値
	 */
	public void setStaterTemperature(float temperature) {
	}

	/**
	 * ロータの温度を変更します。
	 * 
	 * @param temperature
	 *            温度値
	 */
	public void setRotorTemperature(float temperature) {
	}

	/**
	 * 電池の状態を変更します。
	 * 
	 * @param ratio
	 *            数値は0.F≦value≦1.Fが有効範囲です。
	 * @param health
	 *            電池のヘルスです。 {@link android.os.BatteryManager}の BATTERY_HEALTH_*
	 *            定数を指定します。
	 * @param status
	 *            バッテリの状態です。 {@link android.os.BatteryManager}の
	 *            BATTERY_STATUS_* 定数を指定します。
	 */
	public void setBatteryState(float ratio, int health, int status) {
	}

	/**
	 * ハードウェア情報に応じたセットアップを行います。
	 */
	public void setup(HardwareInfo hardwareInfo) {
	}

	/**
	 * Heart-rate updates are ignored unless a subclass overrides this method. StateView forwards
	 * every call to its content view, so each of these defaults must stay harmless.
	 */
	@Override
	public void setHeartRate(float rpm, int analogStick, boolean batteryNormal,
			boolean charging) {
	}
}
