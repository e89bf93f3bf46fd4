/*
 * TextView that steps through a set of states on each click, each state picking a background
 * drawable, an optional background color filter, a text and a text color list from resource
 * arrays. Attributes are parsed in prepare into a ToggleButtonParameter, applied in
 * onFinishInflate after the XML background and text are saved as fallbacks, and then dropped. The
 * count of states is the length of the background drawable array, so shorter text or color arrays
 * fall back to defaults. Every state change goes through _setToggleIndex, which also tells the
 * listener.
 */
package jp.co.bratavia.lib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import jp.co.bratavia.lib.util.MethodLog;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * ToggleButton
 */
public class ToggleButton extends TextView
							implements View.OnClickListener
{
	//---------------------------------------------------------
	// constructor
	//
	public ToggleButton(Context context)
	{
		super(context);
	}

	public ToggleButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	//---------------------------------------------------------
	// attributes
	//
	@Override
	protected void prepare(Context context, AttributeSet attrs)
	{
		super.prepare(context, attrs);

		// イメージモードはここまで
		if(super.isInEditMode()) {
			return;
		}

		_param = ToggleButtonParameter.create(context, attrs);
	}

	//---------------------------------------------------------
	// onFinishInflate
	//
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// 初期Background, Text
		_defaultBG = getBackground();
		// Saved before the parameters are applied, so states past the end of the resource arrays
		// show the XML background and text.
		_defaultText = getText().toString();

		// パラメータ反映
		if(_param != null) {
			reflectParameter(_param);
			// Cleared so the parameters are applied only once.
			_param = null;
		}

		setOnClickListener(this);
	}

	//---------------------------------------------------------
	// public
	//
	public void reflectParameter(ToggleButtonParameter param)
	{
		Context context = getContext();

		// Backgroundのパラメータ
		Drawable[] bgArray = ToggleButtonParameter.
					getBackgroundArray(param, context);
		// Must be set before reflectBGParameter, which sizes its setter array from it.
		_bgArray = bgArray;

		// BackgroundColorStateListのParameter
		ColorStateList bgColStateList = ToggleButtonParameter.
									getBackgroundColorStateList(param, context);
		ColorStateList[] bgColStateListA = ToggleButtonParameter.
									getBackgroundColorStateListArray(param, context);
		reflectBGParameter(bgColStateList, bgColStateListA);

		// Text
		_textArray = ToggleButtonParameter.getTextArray(param, context);

		// ColorStateList
		_textColStatListArray = ToggleButtonParameter.
									getTextColorStateListArray(param, context);

		// ToggleIndex反映
		_setToggleIndex(0);
	}

	private void reflectBGParameter(
		ColorStateList bgColStateList, ColorStateList[] bgColStateListA)
	{
		// ToggleButton Grpahics Array
		Drawable[] bgArray = _bgArray;
		if(bgArray == null) {
			_bgColSetterArray = null;
			return;
		}

		int graphicsC = bgArray.length;

		// Graphics毎のColor
		int bgCLC = bgColStateListA != null ? bgColStateListA.length : 0;

		_bgColSetterArray = new ColorFilterSetter[graphicsC];
		for(int i = 0; i < graphicsC; i++) {
			ColorStateList colorStateList = null;
			// A per-state list wins; states past its end use the single list, e.g. 3 drawables and
			// 2 lists give lists 0 and 1, then the single list (or no filter if it is null) for
			// state 2.
			if(bgColStateListA != null && i < bgCLC) {
				colorStateList = bgColStateListA[i];
			}
			else {
				colorStateList = bgColStateList;
			}

			if(colorStateList != null) {
				_bgColSetterArray[i] = new ColorFilterSetter(
								this, colorStateList, PorterDuff.Mode.MULTIPLY);
			}
		}
	}

	//---------------------------------------------------------
	// data member
	//
	private ToggleButtonParameter _param;
	private Drawable[] _bgArray;
	// BGはColorFilterSetter part
	private ColorFilterSetter[] _bgColSetterArray;

	// OnCheckedChangeListener
	private OnCheckedChangeListener _listener;

	// 0-n index of array.
	// BG, Text, Text Color
	private int _toggleIndex;

	// defaults
	private Drawable _defaultBG;
	private String  _defaultText;

	// TextはTextColor(ColorStateList) part
	private String[] _textArray;
	private ColorStateList[] _textColStatListArray;

	//---------------------------------------------------------
	// listener
	//
	public interface OnCheckedChangeListener {
		public void onCheckedChange(
					ToggleButton toggleButton, int toggleIndex);
	}

	public void setOnCheckedChangeListener(
						OnCheckedChangeListener listener)
	{
		_listener = listener;
	}

	//---------------------------------------------------------
	// toggle
	//
	public int getToggleCount()
	{
		// Only background drawables count, so a button with texts but no drawables has 0 states
		// and ignores clicks.
		if(_bgArray == null) {
			return 0;
		}

		return _bgArray.length;
	}

	public int getToggleIndex()
	{
		return _toggleIndex;
	}

	public void setToggleIndex(int i)
	{
		// An equal index returns before the range check, so the listener is not called.
		if(_toggleIndex == i) {
			return;
		}

		if(i < 0 || i >= getToggleCount()) {
			MethodLog.e("インデックス(%d)が不当", i);
			return;
		}

		// Seviceは必ず_setToggleIndex経由で。
		_setToggleIndex(i);
	}

	private void _setToggleIndex(int i)
	{
		_toggleIndex = i;

		// BackgroundGraphicsセット
		Drawable newD = _defaultBG;
		// Index past the drawable array falls back to the saved XML background.
		if(_bgArray != null && i < _bgArray.length) {
			newD = _bgArray[i];
		}
		setBackground(newD);

		// BackgroundColor
		if(_bgColSetterArray != null) {
			ColorFilterSetter newBGSetter = null;
			if(i < _bgColSetterArray.length) {
				newBGSetter = _bgColSetterArray[_toggleIndex];
			}

			// state
			if(newBGSetter != null) {
				newBGSetter.setState();
			}

			// 次のColorFilterSetterセット
			setBackgroundColorStateSetter(newBGSetter);
		}

		// テキスト
		Object newText = _defaultText;
		if(_textArray != null && i < _textArray.length) {
			newText = _textArray[i];
		}
		setText((String)newText);

		// ColorStateLis
		if(_textColStatListArray != null) {
			ColorStateList newTextColorStateList = null;
			if(i < _textColStatListArray.length) {
				newTextColorStateList = _textColStatListArray[i];
			}
			setTextColor(newTextColorStateList);
		}

		// Also fires for the first state 0 set by reflectParameter if a listener is already set.
		if(_listener != null) {
			_listener.onCheckedChange(this, _toggleIndex);
		}
	}

	//---------------------------------------------------------
	// ToggleButton Service
	//
	@Override
	public void onClick(View v)
	{
		// 最大値
		int max = getToggleCount();
		if(max == 0) {
			return;
		}

		// 次の値
		int next = _toggleIndex + 1;
		// Wraps around, e.g. with 3 states the index goes 0, 1, 2, 0.
		if(next >= max) {
			next = 0;
		}

		// Seviceは必ず_setToggleIndex経由で。
		_setToggleIndex(next);
	}
}
