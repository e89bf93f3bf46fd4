/*
 * Holds the resource ids for a toggle button's per-state backgrounds, background tints, texts and
 * text colors, and turns them into arrays on demand from a given Context. The attribute factory
 * reads the ToggleButton styleable attributes with -1 for each absent one, and returns null when
 * neither backgrounds nor texts are given, so callers must accept a null parameter. Each static
 * getter returns null for a null parameter or an id below zero, and builds a new array on every
 * call.
 */
package jp.co.bratavia.lib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;

/**
 * ToggleButtonのパラメータ
 */
public class ToggleButtonParameter
{
	//---------------------------------------------------------
	// constructor
	//
	private ToggleButtonParameter(int bgResId, int bgColStatListId,
						int bgColStatListsId, int textResId, int textColStatListsId)
	{
		_bgResId = bgResId;
		_bgColStatListId = bgColStatListId;
		_bgColStatListsId = bgColStatListsId;
		_textResId = textResId;
		_textColStatListsId = textColStatListsId;
	}

	//---------------------------------------------------------
	// public
	//
	public static Drawable[] getBackgroundArray(
						ToggleButtonParameter param, Context c)
	{
		Drawable[] bgArray = null;

		if(param == null) {
			return bgArray;
		}

		if(param._bgResId < 0) {
			return bgArray;
		}

		// Resources throws NotFoundException when the id names no resource.
		TypedArray array = c.getResources().obtainTypedArray(
							param._bgResId);
		if(array == null) {
			return bgArray;
		}

		int n = array.length();
		// An empty array yields null rather than a zero-length array, so callers test only for
		// null.
		if(n == 0) {
			array.recycle();
			return bgArray;
		}

		bgArray = new Drawable[n];
		for(int i = 0; i < n; i++) {
			bgArray[i] = array.getDrawable(i);
		}

		array.recycle();

		return bgArray;
	}

	public static ColorStateList getBackgroundColorStateList(
					ToggleButtonParameter param, Context c)
	{
		ColorStateList cs = null;
		if(param == null) {
			return cs;
		}

		if(param._bgColStatListId < 0) {
			return cs;
		}

		cs = ContextCompat.getColorStateList(c, param._bgColStatListId);
		return cs;
	}

	public static ColorStateList[] getBackgroundColorStateListArray(
					ToggleButtonParameter param, Context c)
	{
		ColorStateList[] colorStateLists = null;
		if(param == null) {
			return colorStateLists;
		}

		return getColorStateListArray(c, param._bgColStatListsId);
	}

	private static ColorStateList[] getColorStateListArray(Context c, int resId)
	{
		ColorStateList[] colorStateLists = null;
		if(resId < 0) {
			return colorStateLists;
		}

		// TypedArray
		TypedArray array =
			c.getResources().obtainTypedArray(resId);

		int n = array.length();
		if(n == 0) {
			array.recycle();
			return colorStateLists;
		}

		colorStateLists = new ColorStateList[n];
		for(int i = 0; i < n; i++) {
			// TypedArray.getColorStateList also turns a plain color entry into a single-color
			// list.
			colorStateLists[i] = array.getColorStateList(i);
		}

		// recycle
		array.recycle();

		return colorStateLists;
	}

	public static String[] getTextArray(
					ToggleButtonParameter param, Context c)
	{
		String[] strings = null;

		if(param == null) {
			return strings;
		}

		if(param._textResId < 0) {
			return strings;
		}

		// getStringArray throws NotFoundException when the id names no string array.
		strings = c.getResources().getStringArray(param._textResId);

		return strings;
	}

	public static ColorStateList[] getTextColorStateListArray(
				ToggleButtonParameter param, Context c)
	{
		ColorStateList[] colStatListArray = null;

		if(param == null) {
			return colStatListArray;
		}

		return getColorStateListArray(c, param._textColStatListsId);
	}

	//---------------------------------------------------------
	// factory
	//
	public static ToggleButtonParameter create(int bgResId,
				int bgColStatListId, int bgColStatListsId,
					int textResId, int textColStatListsId)
	{
		ToggleButtonParameter param = null;

		// BackgroundもTextも無指定なら無効
		if(bgResId < 0 && textResId < 0) {
			// Neither backgrounds nor texts leaves the button with nothing to toggle, so no
			// parameter is made.
			return param;
		}

		// BackgroundColorStateList指定あればlists id(配列ID)は無効
		if(bgColStatListId >= 0) {
			// A single background list overrides the per-state one, e.g. giving both leaves the
			// array id -1, so every state uses the single list.
			bgColStatListsId = -1;
		}

		param = new ToggleButtonParameter(bgResId, bgColStatListId,
										bgColStatListsId,
										textResId, textColStatListsId);

		return param;
	}

	public static ToggleButtonParameter create(Context context, AttributeSet attrs)
	{
		TypedArray ta = context.obtainStyledAttributes(
			attrs, R.styleable.ToggleButton);

		int bgdrawablesResId =
			ta.getResourceId(R.styleable.ToggleButton_set_btn_bg, -1);
		int bgColStatListId =
			ta.getResourceId(R.styleable.ToggleButton_set_btn_bg_color_statelist, -1);
		int bgColStatListsId =
			ta.getResourceId(R.styleable.ToggleButton_set_btn_bg_color_statelist_array, -1);
		int textsResId =
			ta.getResourceId(R.styleable.ToggleButton_set_btn_text, -1);
		int textColorStateListsId =
			ta.getResourceId(R.styleable.ToggleButton_set_btn_text_color_statelist_array, -1);

		ToggleButtonParameter param = ToggleButtonParameter.
						create(bgdrawablesResId, bgColStatListId, bgColStatListsId,
								textsResId, textColorStateListsId);

		// Recycled only after every id has been read, since the id-based factory does not use ta.
		ta.recycle();

		return param;
	}

	//---------------------------------------------------------
	// data member
	//
	private int _bgResId;
	private int _bgColStatListId;
	private int _bgColStatListsId;		// array
	private int _textResId;				// Text array
	private int _textColStatListsId;	// ColorStateList array
}
