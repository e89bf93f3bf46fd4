/*
 * Extends the torque editor with references to a nested torque display and an info editor, both
 * looked up by id once inflation is complete. Button handling and the value display are inherited
 * unchanged.
 */
package jp.co.bratavia.bu01a.view.runeditor.torque;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.view.runeditor.info.InfoEditor;
import jp.co.bratavia.lib.view.longpress.OnLongPressListener;

/**
 * トルク・情報編集ビュー
 * TorqueEditorを継承し、トルクビューと情報エディタを保持
 * 
 */
public class TorqueInfoEditor extends TorqueEditor
		implements OnLongPressListener{
	
	/**
	 * トルク変更リスナー
	 * 		ユーザーがトルク値の変更を指示した時に通知する。
	 * 		返り値に反映値を指定する。（画面値と異なる場合もあるので）
	 */
	public interface OnTorqueChangeListener{
		/**
		 * Same shape as TorqueEditor.OnTorqueChangeListener but a separate type;
		 * setOnTorqueChangeListener accepts only the TorqueEditor one.
		 */
		float onShouldChangeTorque(TorqueView view, float newValue);
	}

	private TorqueView _torqueView;
	private InfoEditor _infoEditor;
	
	/**
	 * Overrides TorqueView's version, so callers get the nested child view rather than this view.
	 * It is null until onFinishInflate has run, or when no R.id.torqueView child exists.
	 */
	public TorqueView getTorqueView(){
		return _torqueView;
	}

	public InfoEditor getInfoEditor(){
		return _infoEditor;
	}
	
	public TorqueInfoEditor(Context context){
		super(context);
	}

	public TorqueInfoEditor(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public TorqueInfoEditor(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TorqueInfoEditor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	public void onFinishInflate(){
		// super runs first so the inherited buttons and text views are set up before the extra
		// children are looked up.
		super.onFinishInflate();
		
		_torqueView = (TorqueView)findViewById(R.id.torqueView);
		_infoEditor = (InfoEditor)findViewById(R.id.infoEditor);
	}

}
