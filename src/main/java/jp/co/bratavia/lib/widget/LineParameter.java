/*
 * Reads the Line styleable attributes from an XML attribute set once and keeps them as read-only
 * values: the side the line sits on, its width, a fixed color and an optional color state list
 * resource id.
 */
package jp.co.bratavia.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;

/**
 * ライン画像のパラメータ
 */
public class LineParameter
{
	//---------------------------------------------------------
	// constructor
	//
	public LineParameter(Context context, AttributeSet attrs)
	{
		TypedArray ta = context.obtainStyledAttributes(
			attrs, R.styleable.Line);

		// Defaults for absent attributes are bottom direction, width 1, cyan and -1, which stands
		// for no state list resource; getDimension returns pixels already converted from the XML
		// unit.
		_direction = ta.getInt(
			R.styleable.Line_line_direction, DIRECTION_BOTTOM);
		_width = ta.getDimension(
			R.styleable.Line_line_width, 1f);
		_color = ta.getColor(
			R.styleable.Line_line_color, Color.CYAN);
		_colorStateListResId = ta.getResourceId(
			R.styleable.Line_line_color_statelist, -1);
		// All reads happen before recycle, because the TypedArray can't be used after it.
		ta.recycle();
	}

	//---------------------------------------------------------
	// public
	//
	public int getDirection() { return _direction; }
	public float getWidth() { return _width; }
	public int getColor() { return _color; }
	public int getColorStateListResId() { return _colorStateListResId; }

	//---------------------------------------------------------
	// data member
	//
	public static final int DIRECTION_LEFT  = 0;
	public static final int DIRECTION_TOP   = 1;
	public static final int DIRECTION_RIGHT = 2;
	public static final int DIRECTION_BOTTOM= 3;

	/**
	 * The stored value is whatever integer the XML holds; getInt does no check against the
	 * DIRECTION_ constants.
	 */
	private int _direction;
	private float _width;
	private int _color;
	private int _colorStateListResId;
}
