/*
 * Shows a torque value as two texts with one decimal place each: the stored value, and its
 * CalcTool.convertKpToNm conversion. Both texts show "---" when there is no value. Any negative
 * input is normalised to -1, which stands for no value, and a value equal to the stored one skips
 * the redraw.
 */
package jp.co.bratavia.bu01a.view.runeditor.torque;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.view.ITorqueSettable;
import jp.co.bratavia.bu01a.view.runeditor.RunEditorLinearLayout;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * トルクビュー
 * トルクを表示するための画面を制御する
 * 		ボタンなどのタッチ操作は行わない
 * 		子レイアウトに編集操作用の子ビューを追加したときのための親ビュー
 * 
 */
public class TorqueView extends RunEditorLinearLayout
		implements ITorqueSettable{
	
	/**
	 * Starts at -2 so that the setTorque(-1) in onFinishInflate differs from the stored value and
	 * the placeholder text is actually written.
	 */
	private float _torque = -2.0f;
	private TextView _mainTorqueText;
	private TextView _subTorqueText;

	public TorqueView(Context context){
		super(context);
	}

	public TorqueView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public TorqueView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TorqueView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	public void onFinishInflate(){
		super.onFinishInflate();
		
		_mainTorqueText = (TextView)findViewById(R.id.mainValueText);
		_subTorqueText = (TextView)findViewById(R.id.subValueText);
		
		// Runs after the text views are found, because setTorque writes to them.
		setTorque(-1.0f);
	}
	
	public float getValue(){ return _torque; }

	@Override
	public void setTorque(float prmNewTorque){
		float newTorque = prmNewTorque;
		
		// 変化なし
		if(newTorque < 0.0f) newTorque = -1.0f;
		if(newTorque == _torque) return;
		
		// トルク値変化
		_torque = newTorque;
		if(_torque < 0.0f){
			_mainTorqueText.setText("---");
			_subTorqueText.setText("---");
		}else{
			// Example: 12.34 shows "12.3" in the main text, and the sub text shows the converted
			// value with the same format.
			_mainTorqueText.setText(StringTool.format("%.1f", _torque));
			_subTorqueText.setText(StringTool.format("%.1f", CalcTool.convertKpToNm(_torque)));
		}
	}
	
	/**
	 * Lets code typed to the shared interface reach the display; TorqueInfoEditor overrides this
	 * to return its nested child instead.
	 */
	@Override
	public TorqueView getTorqueView(){ return this; }
	
	/**
	 * ボタンモード設定
	 * 表示のみのビューでは何もしない。
	 * 
	 * @param mode	設定するモード値
	 */
	public void setButtonMode(int mode){
	}
	
}
