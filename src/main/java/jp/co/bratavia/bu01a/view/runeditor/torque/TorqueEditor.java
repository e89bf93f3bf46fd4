/*
 * Turns long presses on four step buttons into torque changes, on top of the display inherited
 * from TorqueView. After inflation, the buttons with ids upButton0/1 and downButton0/1 are looked
 * up and this view becomes their long-press listener. Each press adds a fixed step to the current
 * value, lets the optional listener replace the sum, and passes the result to setTorque, which
 * clamps and redraws. setButtonMode separately disables the up or down pair according to a state
 * of -1, 0 or 1.
 */
package jp.co.bratavia.bu01a.view.runeditor.torque;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.view.longpress.LongPressableView;
import jp.co.bratavia.lib.view.longpress.OnLongPressListener;

/**
 * トルク編集ビュー
 * TorqueViewを継承し、編集設定を追加
 * 
 */
public class TorqueEditor extends TorqueView
		implements OnLongPressListener{
	
	/**
	 * トルク変更リスナー
	 * 		ユーザーがトルク値の変更を指示した時に通知する。
	 * 		返り値に反映値を指定する。（画面値と異なる場合もあるので）
	 */
	public interface OnTorqueChangeListener{
		/**
		 * Receives the proposed value (current plus step) and returns the value that is actually
		 * applied; a negative return ends up shown as no value.
		 */
		float onShouldChangeTorque(TorqueView view, float newValue);
	}

	// ボタン
	private LongPressableView _upButton0;
	private LongPressableView _downButton0;
	private LongPressableView _upButton1;
	private LongPressableView _downButton1;
	// ボタン状態
	private int _buttonState;
	
	private TorqueEditor.OnTorqueChangeListener _listener;
	
	public TorqueEditor(Context context){
		super(context);
	}

	public TorqueEditor(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public TorqueEditor(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TorqueEditor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	public void onFinishInflate(){
		super.onFinishInflate();
		
		// Each lookup returns null when the layout lacks that id, and that button then gets no
		// listener.
		_upButton0 = setupButton(R.id.upButton0);
		_upButton1 = setupButton(R.id.upButton1);
		_downButton0 = setupButton(R.id.downButton0);
		_downButton1 = setupButton(R.id.downButton1);
	}
	
	/**
	 * ボタン設定
	 * 
	 * @param viewId 設定するボタンのID
	 * @return 設定したボタン
	 */
	private LongPressableView setupButton(int viewId){
		LongPressableView button = (LongPressableView)findViewById(viewId);
		if(button != null){
			button.setOnLongPressListener(this);
		}
		return button;
	}
	
	private void setButtonModeSub(int buttonState, boolean enabled){
		if(buttonState <  0){
			_downButton0.setEnabled(enabled);
			_downButton1.setEnabled(enabled);
		}else if(buttonState > 0){
			_upButton0.setEnabled(enabled);
			_upButton1.setEnabled(enabled);
		}
	}
	
	/**
	 * Clamps the request to -1..1: -1 disables both down buttons, 1 disables both up buttons, and
	 * 0 leaves all of them enabled. The new side is disabled before the previous side is
	 * re-enabled. For example, going from 1 to -1 disables the down pair and then enables the up
	 * pair, while going from 0 to 1 only disables the up pair, because state 0 touches no buttons.
	 */
	public void setButtonMode(int buttonState){
		if(buttonState < -1) buttonState = -1;
		else if(buttonState > 1) buttonState = 1;
		
		// Repeating the current state does nothing, so no button is toggled twice.
		if(_buttonState == buttonState) return;
		
		setButtonModeSub(buttonState, false);
		setButtonModeSub(_buttonState, true);
		
		_buttonState = buttonState;
	}
	
	/**
	 * トルク変更リスナー設定
	 * 		トルク値の更新に通知を受け取る
	 * 
	 * @param listener トルク変更リスナー
	 */
	public void setOnTorqueChangeListener(TorqueEditor.OnTorqueChangeListener listener){
		_listener = listener;
	}
	
	@Override
	public TorqueEditor getTorqueEditor(){ return this; }

	@Override
	public void onLongPress(View view, int count){
		// トルクの変化値を決める
		float valueChange;
		// The 0 buttons step by a whole unit and the 1 buttons by a tenth; long presses from views
		// with any other id are ignored.
		switch(view.getId()){
			case R.id.downButton0:
				valueChange = -1.0f;
				break;
			case R.id.downButton1:
				valueChange = -0.1f;
				break;
			case R.id.upButton0:
				valueChange = 1.0f;
				break;
			case R.id.upButton1:
				valueChange = 0.1f;
				break;
			default:
				return;
		}

		// 変化を反映させる
		float newTorque = getValue() + valueChange;
		float value = newTorque;
		if(_listener != null){
			value = _listener.onShouldChangeTorque(this, newTorque);
		}
		// Without a listener the raw sum is applied.
		setTorque(value);
		
	}
	
}
