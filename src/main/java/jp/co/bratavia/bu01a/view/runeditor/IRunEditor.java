/*
 * A common interface for views that edit run conditions. getView returns the editor as a plain
 * View, and each other getter exposes one sub-editor or display part, so callers can reach a part
 * through any editor. reset returns the displayed editor contents to their initial values.
 */
package jp.co.bratavia.bu01a.view.runeditor;

import android.view.View;

import jp.co.bratavia.bu01a.view.runeditor.heartrate.HeartRateEditor;
import jp.co.bratavia.bu01a.view.runeditor.info.InfoEditor;
import jp.co.bratavia.bu01a.view.runeditor.power.PowerEditor;
import jp.co.bratavia.bu01a.view.runeditor.power.PowerView;
import jp.co.bratavia.bu01a.view.runeditor.progress.RingProgressView;
import jp.co.bratavia.bu01a.view.runeditor.torque.TorqueEditor;
import jp.co.bratavia.bu01a.view.runeditor.torque.TorqueView;

/**
 * 走行条件を編集するView用のI/F
 */
public interface IRunEditor {
	/**
	 * Lets callers add or measure the editor without knowing which layout class implements it.
	 */
	View	getView();
	HeartRateEditor	getHeartRateEditor();
	PowerEditor		getPowerEditor();
	PowerView		getPowerView();
	TorqueEditor	getTorqueEditor();
	TorqueView		getTorqueView();
	RingProgressView	getRingProgressView();

	InfoEditor	getInfoEditor();

	/**
	 * これをコールすれば表示用Editorの内容が初期値に戻る
	 */
	void reset();
}
