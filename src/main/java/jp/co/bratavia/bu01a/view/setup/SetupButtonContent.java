/*
 * One section of a SetupButton. After inflation it looks up title, value and unit text views and a
 * mark image by id. SetupButton then calls init to give it its owner, its index and, when set, the
 * owner's text color. Setters accept plain strings or string resource ids; the resource variants
 * return the resolved string so the owner can cache it. Enabled state is forwarded to whichever
 * parts exist, and pressing dims the mark.
 */
package jp.co.bratavia.bu01a.view.setup;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * セットアップ設定ボタンのコンテンツ
 * タイトル/値/単位/マークの表示部を持つ。
 */
public class SetupButtonContent extends FrameLayout{
	
	/** タイトル項目 */
	public static final int VALUE_ID_TITLE	= 0;
	/** 単位項目 */
	public static final int VALUE_ID_UNIT	= VALUE_ID_TITLE + 1;
	/** 値項目 */
	public static final int VALUE_ID_VALUE	= 2;
	
	/** セットアップボタン */
	private SetupButton _setupButton;

	/** コンテンツインデックス */
	private int _index;

	/** タイトル表示部 */
	private TextView _titleView;

	/** 値表示部 */
	private TextView _valueView;

	/** 単位表示部 */
	private TextView _unitView;

	/** マーク表示部 */
	private ImageView _markView;
	
	public SetupButtonContent(Context context){
		super(context);
	}

	public SetupButtonContent(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public SetupButtonContent(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SetupButtonContent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		
		// 各部の取得
		_titleView = (TextView)findViewById(R.id.title);
		// Any of these is null when the layout omits that id; title, unit and mark are treated as
		// optional by the methods below.
		_valueView = (TextView)findViewById(R.id.value);
		_unitView = (TextView)findViewById(R.id.unit);
		_markView = (ImageView)findViewById(R.id.mark);
	}
	
	@Override
	public void setEnabled(boolean enabled){
		// The change is detected before super.setEnabled, and the parts are updated only when the
		// state flips.
		boolean needUpdate = enabled != this.isEnabled();
		super.setEnabled(enabled);
		
		// 設定変化なし
		if(!needUpdate) return;
		
		// 全コンテンツの有効/無効設定に適用
		callSetEnabled(_titleView, enabled);
		callSetEnabled(_valueView, enabled);
		callSetEnabled(_unitView, enabled);
		callSetEnabled(_markView, enabled);
	}
	
	private void callSetEnabled(View view, boolean enabled){
		if(view == null) return;	// 該当コンテンツが無い場合チェックしない
		view.setEnabled(enabled);
	}
	
	/**
	 * セットアップボタンを取得
	 * 
	 * @return SetupButton
	 */
	public SetupButton getSetupButton(){ return _setupButton; }

	/**
	 * コンテンツインデックスを取得
	 * 同じSetupButtonに対してユニークで連番。0オリジン
	 * 
	 * @return インデックス
	 */
	public int getContentIndex(){ return _index; }
	
	/**
	 * 初期化
	 * SetupButtonが管理者となる
	 * 
	 * @param setupButton 管理者
	 * @param index コンテンツインデックス
	 */
	public void init(SetupButton setupButton, int index){
		_setupButton = setupButton;
		_index = index;
		
		// The owner's color is applied only when it is non-zero. This uses the views found in
		// onFinishInflate, so init has to follow inflation.
		if(setupButton.isTextColorEnabled()){
			int textColor = setupButton.getTextColor();
			setTextColor(_titleView, textColor);
			setTextColor(_valueView, textColor);
			setTextColor(_unitView, textColor);
		}
	}
	
	private void setTextColor(TextView textView, int textColor){
		if(textView == null) return;	// コンテンツが無いことはあるので無視
		textView.setTextColor(textColor);
	}
	
	/**
	 * テキストカラー設定
	 * テキストビューのカラーのみ変更。無いコンテンツのものは無視される。
	 * 
	 * @param colorState 適用するカラー設定
	 */
	public void setTextColor(ColorStateList colorState){
		// Title and unit are optional here, but the value view is used without a check, so layouts
		// used with this call need R.id.value.
		if(_titleView != null) _titleView.setTextColor(colorState);
		_valueView.setTextColor(colorState);
		if(_unitView != null) _unitView.setTextColor(colorState);
	}
	
	private String getStringWithStringResId(int rString){
		return rString >= 0 ? getResources().getString(rString) : null;
	}
	
	public void setTitle(String title){
		if(_titleView != null) _titleView.setText(title);
	}
	/**
	 * Resolves the resource for the view and again for the return value. A negative id shows and
	 * returns null.
	 */
	public String setTitle(int rString){
		setTitle(getStringWithStringResId(rString));
		return getStringWithStringResId(rString);
	}
	/**
	 * Returns "" when the layout has no title view.
	 */
	public String getTitle(){ return _titleView == null ? "" : _titleView.getText().toString(); }
	
	public void setUnit(String unit){
		if(_unitView != null) _unitView.setText(unit);
	}
	public String setUnit(int rString){
		setUnit(getStringWithStringResId(rString));
		return getStringWithStringResId(rString);
	}
	public String getUnit(){ return _unitView == null ? "" : _unitView.getText().toString(); }
	
	public void setValue(String value){
		_valueView.setText(value);
	}
	public String setValue(int rString){
		setValue(getStringWithStringResId(rString));
		return getStringWithStringResId(rString);
	}
	public String getValue(){ return _valueView == null ? "" : _valueView.getText().toString(); }
	
	/**
	 * An unknown valueId is ignored.
	 */
	public void setText(int valueId, String text){
		switch(valueId){
			case VALUE_ID_TITLE: setTitle(text);break;
			case VALUE_ID_VALUE: setValue(text);break;
			case VALUE_ID_UNIT: setUnit(text);break;
		}
	}
	public String setTextWithStringResId(int valueId, int rString){
		switch(valueId){
			case VALUE_ID_TITLE: return setTitle(rString);
			case VALUE_ID_VALUE: return setValue(rString);
			case VALUE_ID_UNIT: return setUnit(rString);
		}
		// Unknown ids change nothing and return "".
		return "";
	}
	
	@Override
	public void setPressed(boolean pressed){
		super.setPressed(pressed);
		// MULTIPLY by opaque white leaves the mark unchanged, while half-alpha white halves its
		// opacity as long as it is pressed. Unlike SetupButton.setPressed, this runs on every
		// call.
		if(_markView != null) _markView.setColorFilter(pressed ? 0x80FFFFFF : 0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
	}
}
