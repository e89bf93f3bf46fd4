/*
 * Builds a setup button whose first child is a LinearLayout holding one or more SetupButtonContent
 * items, each showing title, value and unit texts. During construction, prepare reads styled
 * attributes: a background, up to three content layouts with optional text sizes and a margin, and
 * a text color. onFinishInflate then builds the contents, numbering them from 0. When no content
 * layout attribute was given, it adopts the SetupButtonContent children already in the layout;
 * otherwise it inflates one content per configured layout. The index-based setters write text into
 * a content and cache the resulting string for the getters. Enabled and pressed changes are
 * forwarded to the content layout and every content.
 */
package jp.co.bratavia.bu01a.view.setup;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.ColorChangableFrameLayout;
import jp.co.bratavia.lib.widget.ColorFilterSetter;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * セットアップ設定ボタン
 * 複数の子レイアウトで構成される
 * 
 */
public class SetupButton extends ColorChangableFrameLayout{

	/** 背景画像 */
	private Drawable _background;
	
	/** コンテンツパラメータ情報 */
	private ContentParams[] _contentParamsArray;
	
	/** コンテンツ用レイアウト */
	private LinearLayout _contentLayout;
	
	/** コンテンツ */
	private SetupButtonContent[] _contentArray;

	/** タイトル文字列配列 */
	private String[] _titleArray= new String[256];

	/** 値文字列配列 */
	private String[] _valueArray= new String[256];

	/** 単位文字列配列 */
	private String[] _unitArray= new String[256];
	
	/** ボタンの文字色 */
	private int _textColor;
	
	/** ボタンID */
	private int _id;
	
	/** ボタン種類 */
	private int _buttonType;
	
	/**
	 * コンテンツ配置情報
	 */
	private static class ContentParams{
		
		/** コンテンツレイアウトID */
		public int contentLayoutId;
		/** タイトルのテキストサイズ */
		public int titleTextSize;
		/** 値の下側マージン */
		public int valueBottomMargin;
		/** 値のテキストサイズ */
		public int valueTextSize;
		
		public ContentParams(int contentLayoutId, int titleTextSize, int valueBottomMargin, int valueTextSize){
			this.contentLayoutId = contentLayoutId;
			this.titleTextSize = titleTextSize;
			this.valueBottomMargin = valueBottomMargin;
			this.valueTextSize = valueTextSize;
		}
	}
	
	/**
	 * Unlike the other constructors, this one skips prepare, so no styled attributes are read.
	 */
	public SetupButton(Context context){
		super(context);
	}
	
	public SetupButton(Context context, AttributeSet attrs){
		super(context, attrs);
		prepare(context, attrs);
	}

	public SetupButton(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		prepare(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SetupButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
		prepare(context, attrs);
	}
	
	/**
	 * Adds one ContentParams for a content slot, given positions in the styled array. A slot
	 * without a layout resource (getResourceId falls back to -1) is skipped, so later slots move
	 * up: with only slots 1 and 3 configured, the list holds two entries, indexed 0 and 1. Unset
	 * sizes stay -1. The margin uses Integer.MIN_VALUE as unset because a negative margin is a
	 * valid value, and an rValueBottom of -1 means the slot has no margin attribute at all.
	 */
	private void addContentParam(List<SetupButton.ContentParams> list, TypedArray a, int rLayout, int rTitleSize, int rValueBottom, int rValueSize){
		int layoutId = a.getResourceId(rLayout, -1);
		if(layoutId < 0) return;
		
		list.add(new ContentParams(
				layoutId,
				a.getDimensionPixelSize(rTitleSize, -1),
				rValueBottom >= 0 ? a.getDimensionPixelSize(rValueBottom, Integer.MIN_VALUE) : Integer.MIN_VALUE,
				a.getDimensionPixelSize(rValueSize, -1)));
	}

	@Override
	protected void prepare(Context context, AttributeSet attrs){
		super.prepare(context, attrs);
		// Styled array positions used below: 0 background, 1 to 3 content layouts, 4 text color, 5
		// to 7 title sizes, 8 bottom margin of the first value, 9 to 11 value sizes.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SetupButton);
		
		// 背景
		_background = a.getDrawable(0);
		
		List<SetupButton.ContentParams> contentParamsList = new ArrayList<>(3);

		// コンテンツ情報
		addContentParam(contentParamsList, a, 1, 5, 8, 9);
		addContentParam(contentParamsList, a, 2, 6, -1, 10);
		addContentParam(contentParamsList, a, 3, 7, -1, 11);
		// An empty array means no content layout attribute was set, which onFinishInflate takes as
		// the signal to use the existing children.
		_contentParamsArray = contentParamsList.toArray(new SetupButton.ContentParams[contentParamsList.size()]);

		// テキストカラー
		_textColor = a.getColor(4, 0);
		
		// The TypedArray is recycled only after every attribute it holds has been read.
		a.recycle();		
	}
	
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		
		// 背景設定
		_contentLayout = (LinearLayout)this.getChildAt(0);
		// The first child is cast to LinearLayout, so the layout must place one there. A
		// background is added only when that layout has none: the background attribute if given,
		// otherwise R.drawable.button_setup.
		if(_contentLayout.getBackground() == null){
			Drawable setDrawable = _background;
			if(setDrawable == null) setDrawable = ContextCompat.getDrawable(this.getContext(), R.drawable.button_setup);
			_contentLayout.setBackground(setDrawable);
		}
		// Without a color setter of its own, the button gets a multiply color filter driven by the
		// R.color.colors_half_alpha state list.
		if(this.getBackgroundColorSetter() == null){
			// カラーセッターが無い場合土台のカラーセッターを設定
			setBackgroundColorSetter(new ColorFilterSetter(
					this,
					ContextCompat.getColorStateList(this.getContext(), R.color.colors_half_alpha),
					PorterDuff.Mode.MULTIPLY));
		}
		
		// コンテンツ設定
		if(_contentParamsArray.length == 0){
			// 子レイアウトからの作成
			
			// コンテンツを探す
			int childCount = _contentLayout.getChildCount();
			// Contents and the content layout start in the button's current enabled state,
			// because setEnabled only propagates changes.
			boolean enabled = this.isEnabled();
			_contentLayout.setEnabled(enabled);
			List<SetupButtonContent> contentList = new ArrayList<>(childCount);
			// The index counts only SetupButtonContent children, so for children [TextView,
			// content, content] the two contents get 0 and 1.
			int index = 0;
			for(int i=0; i<childCount; ++i){
				View child = _contentLayout.getChildAt(i);
				if(child instanceof SetupButtonContent){
					SetupButtonContent content = (SetupButtonContent)child;
					// 設定
					content.init(this, index++);
					content.setEnabled(enabled);
					// リストに保存
					contentList.add(content);
				}
			}			
			
			// コンテンツを配列にする
			_contentArray = contentList.toArray(new SetupButtonContent[contentList.size()]);
			
		}else{
			// パラメータから作成
			
			// コンテンツを作成する
			LayoutInflater inflater = LayoutInflater.from(this.getContext());
			int contentNum = _contentParamsArray.length;
			_contentArray = new SetupButtonContent[contentNum];
			boolean enabled = this.isEnabled();
			
			for(int i=0; i<contentNum; ++i){
				ContentParams contentParams = _contentParamsArray[i];
				// Inflated without a parent, so each layout's root must be a SetupButtonContent.
				// Inflation, including that content's onFinishInflate, completes before init runs,
				// so init can color the text views already found.
				SetupButtonContent content = (SetupButtonContent)inflater.inflate(contentParams.contentLayoutId, null);
				
				// 設定
				content.init(this, i);
				// A freshly inflated content starts enabled, so this call matters when the button
				// itself starts disabled.
				content.setEnabled(enabled);
				_contentArray[i] = content;
				
				// テキストの属性設定
				if(contentParams.titleTextSize >= 0) setContentTextSize(content, R.id.title, contentParams.titleTextSize);
				// Each text attribute is applied only when it was set; sizes and margin are
				// already in pixels from getDimensionPixelSize.
				if(contentParams.valueBottomMargin != Integer.MIN_VALUE) setContentBottomMargin(content, R.id.value, contentParams.valueBottomMargin);
				if(contentParams.valueTextSize >= 0) setContentTextSize(content, R.id.value, contentParams.valueTextSize);
				
				// ボタンに追加
				_contentLayout.addView(content, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}
	
	/**
	 * テキストビューの下マージンを設定
	 * 
	 * @param contentView	ビューが内包されているコンテナ
	 * @param viewId		ビューのID
	 * @param margin 		下マージン値
	 */
	private void setContentBottomMargin(SetupButtonContent contentView, int viewId, int margin){
		TextView textView = (TextView)contentView.findViewById(viewId);
		if(textView == null) return;
		
		// The cast requires the value view's layout params to be LinearLayout params.
		// setLayoutParams is called again so that the changed margin triggers a relayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)textView.getLayoutParams();
		lp.bottomMargin = margin;
		textView.setLayoutParams(lp);
	}

	/**
	 * テキストビューのテキストサイズを設定
	 * 
	 * @param contentView	ビューが内包されているコンテナ
	 * @param viewId		ビューのID
	 * @param size 			単位がPXのテキストサイズ
	 */
	private void setContentTextSize(SetupButtonContent contentView, int viewId, float size){
		TextView textView = (TextView)contentView.findViewById(viewId);
		if(textView == null) return;
		
		// Pixel unit because the size came from getDimensionPixelSize; the default scaled unit
		// would scale the size a second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	/**
	 * テキストカラー対応が可能か
	 * ボタンのテキストカラー要素を設定が有る場合はtrueを返す。
	 * @return 設定あり
	 */
	public boolean isTextColorEnabled(){ return _textColor != 0; }
	
	/**
	 * テキストカラーを取得
	 * 
	 * @return テキストカラー
	 */
	public int getTextColor(){ return _textColor; }

	@Override
	public void setEnabled(boolean enabled){
		// The change is checked before super.setEnabled updates isEnabled, and the children are
		// touched only when the state actually flips. This relies on onFinishInflate having built
		// _contentLayout and _contentArray.
		boolean needUpdate = enabled != this.isEnabled();
		super.setEnabled(enabled);
		
		// 設定変化なし
		if(!needUpdate) return;

		// 全子ビューに適用
		_contentLayout.setEnabled(enabled);
		for(SetupButtonContent content : _contentArray){
			content.setEnabled(enabled);
		}
	}
	
	@Override
	public void setPressed(boolean pressed){
		// Same pattern as setEnabled: the comparison must happen before super.setPressed changes
		// isPressed.
		boolean needUpdate = pressed != isPressed();
		super.setPressed(pressed);
		
		// 設定変化なし
		if(!needUpdate) return;
		
		// 全子ビューに適用
		_contentLayout.setPressed(pressed);
		for(SetupButtonContent content : _contentArray){
			content.setPressed(pressed);
		}
	}

	/**
	 * ボタン種類を取得
	 * 
	 * @return ボタン種類ID
	 */
	public int getButtonType(){ return _buttonType; }

	/**
	 * ボタン種類を設定
	 * 
	 * @param buttonType 種類ID
	 */
	public void setButtonType(int buttonType){
		_buttonType = buttonType;
	}

	/**
	 * 要素個別でのタッチリスナー設定
	 * 
	 * @param contentIndex	対象コンテンツインデックス
	 * @param listener 		クリックリスナー
	 * @return 設定したID。設定できなければ-1が返る
	 */
	public int setOnClickListenerAtIndex(int contentIndex, View.OnClickListener listener){
		SetupButtonContent content = null;
		// An out-of-range index, including a negative one, returns -1 without setting any
		// listener.
		try{
			content = _contentArray[contentIndex];
		}catch(IndexOutOfBoundsException e){
			return -1;
		}
		content.setOnClickListener(listener);
		
		int newId = content.getId();
		// A content with no usable id (0 or View.NO_ID) gets a generated one, so the caller can
		// match clicks by the returned id.
		if(newId == 0 || newId == View.NO_ID){
			newId = View.generateViewId();
			content.setId(newId);
		}
		return content.getId();
	}
	
	/**
	 * 一連の識別番号を取得する
	 */
	public int getIdentifier(){ return _id; }
	
	/**
	 * 一連の識別番号を設定する
	 * 
	 * @param id 識別番号
	 */
	public void setIdentifier(int id){ _id = id; }
	
	/**
	 * Returns null instead of throwing for an index outside the content array.
	 */
	private SetupButtonContent getContentAtIndex(int index){
		SetupButtonContent content = null;
		try{
			content = _contentArray[index];
		}catch(IndexOutOfBoundsException e){
		}
		return content;
	}
	
	/**
	 * Shows the text in the content and mirrors it into the matching cache array, so
	 * getButtonTitle and the other getters return it without reading views. Nothing is cached when
	 * the index has no content.
	 */
	private void setContentString(int index, int valueId, String value){
		SetupButtonContent content = getContentAtIndex(index);
		if(content == null) return;

		content.setText(valueId, value);

		switch(valueId){
			case SetupButtonContent.VALUE_ID_TITLE:
				_titleArray[index] = value;
				break;
			case SetupButtonContent.VALUE_ID_UNIT:
				_unitArray[index] = value;
				break;
			case SetupButtonContent.VALUE_ID_VALUE:
				_valueArray[index] = value;
				break;
		}
	}

	private void setContentString(int index, int valueId, int rString){
		SetupButtonContent content = getContentAtIndex(index);
		if(content == null) return;
		
		// Caches the string the content resolved, which is null for a negative resource id.
		String value = content.setTextWithStringResId(valueId, rString);
		
		switch(valueId){
			case SetupButtonContent.VALUE_ID_TITLE:
				_titleArray[index] = value;
				break;
			case SetupButtonContent.VALUE_ID_UNIT:
				_unitArray[index] = value;
				break;
			case SetupButtonContent.VALUE_ID_VALUE:
				_valueArray[index] = value;
				break;
		}
	}

	/**
	 * タイトルテキスト設定ボタン要素
	 * 
	 * @param index 押下時要素インデックス
	 * @param text タイトルの表示文字列
	 */
	public void setTitleTextAtIndex(int index, String text){
		setContentString(index, SetupButtonContent.VALUE_ID_TITLE, text);
	}
	
	/**
	 * タイトルテキスト設定
	 * 
	 * @param index 押下時要素インデックス
	 * @param rString タイトルの表示文字列リソース
	 */
	public void setTitleTextAtIndex(int index, int rString){
		setContentString(index, SetupButtonContent.VALUE_ID_TITLE, rString);
	}

	/**
	 * 単位テキスト設定
	 * 
	 * @param index 押下時要素インデックス
	 * @param text 単位の表示文字列
	 */
	public void setUnitTextAtIndex(int index, String text){
		setContentString(index, SetupButtonContent.VALUE_ID_UNIT, text);
	}
	
	/**
	 * 単位テキスト設定
	 * 
	 * @param index 押下時要素インデックス
	 * @param rString 単位の表示文字列リソース
	 */
	public void setUnitTextAtIndex(int index, int rString){
		setContentString(index, SetupButtonContent.VALUE_ID_UNIT, rString);
	}
	
	/**
	 * 選択値テキスト設定
	 * 
	 * @param index 押下時要素インデックス
	 * @param text 選択値の表示文字列
	 */
	public void setValueTextAtIndex(int index, String text){
		setContentString(index, SetupButtonContent.VALUE_ID_VALUE, text);
	}
	
	/**
	 * 選択値テキスト設定
	 * 
	 * @param index 押下時要素インデックス
	 * @param rString 選択値の表示文字列リソース
	 */
	public void setValueTextAtIndex(int index, int rString){
		setContentString(index, SetupButtonContent.VALUE_ID_VALUE, rString);
	}
	
	/**
	 * テキスト設定ボタン要素
	 * 
	 * @param index 押下時要素インデックス
	 * @param title タイトル文字列
	 * @param unit 単位文字列
	 */
	public void setTitleUnitTextAtIndex(int index, String title, String unit){
		SetupButtonContent content = getContentAtIndex(index);
		if(content == null) return;
		
		// Sets both views and caches both strings exactly as given.
		content.setTitle(title);
		content.setUnit(unit);
		_titleArray[index] = title;
		_unitArray[index] = unit;
	}
	
	/**
	 * テキスト設定ボタン要素
	 * 
	 * @param index 押下時要素インデックス
	 * @param rTitle タイトル文字列リソース
	 * @param rUnit 単位文字列リソース
	 */
	public void setTitleUnitTextAtIndex(int index, int rTitle, int rUnit){
		SetupButtonContent content = getContentAtIndex(index);
		if(content == null) return;
		
		// Caches the strings resolved by the content setters, null for a negative resource id.
		_titleArray[index] = content.setTitle(rTitle);
		_unitArray[index] = content.setUnit(rUnit);
	}
	
	/**
	 * ボタンタイトル取得
	 * 
	 * @param index 押下時要素インデックス
	 * @return タイトル文字列
	 */
	public String getButtonTitle(int index){
		// Returns null for an index never set. The caches hold 256 entries, so an index outside
		// 0..255 throws ArrayIndexOutOfBoundsException.
		return _titleArray[index];
	}

	/**
	 * ボタン単位取得
	 * 
	 * @param index 押下時要素インデックス
	 * @return 単位文字列
	 */
	public String getButtonUnit(int index){
		return _unitArray[index];
	}
	
	/**
	 * ボタン値取得
	 * 
	 * @param index 押下時要素インデックス
	 * @return 値文字列
	 */
	public String getButtonValue(int index){
		return _valueArray[index];
	}
	
	public String getStringWithStringResId(int rResourceId){
		// A negative id yields null without a resource lookup.
		return rResourceId >= 0 ? getResources().getString(rResourceId) : null;
	}
	
}
