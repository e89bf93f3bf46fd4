/*
 * A LinearLayout base that implements IRunEditor the same way as RunEditorFrameLayout: getView
 * returns this, every part getter returns null, and reset is a no-op. Editors that need linear
 * arrangement extend this class and override the getters for the parts they actually contain.
 */
package jp.co.bratavia.bu01a.view.runeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.view.runeditor.heartrate.HeartRateEditor;
import jp.co.bratavia.bu01a.view.runeditor.info.InfoEditor;
import jp.co.bratavia.bu01a.view.runeditor.power.PowerEditor;
import jp.co.bratavia.bu01a.view.runeditor.power.PowerView;
import jp.co.bratavia.bu01a.view.runeditor.progress.RingProgressView;
import jp.co.bratavia.bu01a.view.runeditor.torque.TorqueEditor;
import jp.co.bratavia.bu01a.view.runeditor.torque.TorqueView;

/**
 * 強度変更用Viewの基底クラス
 */
public class RunEditorLinearLayout extends LinearLayout implements IRunEditor {
	public RunEditorLinearLayout(Context context) {
		super(context);
	}

	public RunEditorLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RunEditorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public RunEditorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public HeartRateEditor getHeartRateEditor() {
		// Null tells callers this layout holds no heart-rate editor; the getters below follow the
		// same rule.
		return null;
	}

	@Override
	public PowerEditor getPowerEditor() {
		return null;
	}

	@Override
	public PowerView getPowerView() {
		return null;
	}

	@Override
	public TorqueEditor getTorqueEditor() {
		return null;
	}

	@Override
	public TorqueView getTorqueView() {
		return null;
	}

	@Override
	public InfoEditor getInfoEditor() {
		return null;
	}

	@Override
	public RingProgressView getRingProgressView() {
		return null;
	}

	@Override
	public void reset() {
	}
}
