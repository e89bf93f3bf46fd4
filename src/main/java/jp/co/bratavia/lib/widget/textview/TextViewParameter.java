/*
 * Collects text view settings either from explicit values or from XML attributes, and records in a
 * bit set which settings were given. reflect copies them onto any platform TextView. With
 * isReflectSetFlag it writes colour and size only when they were given, so unset attributes leave
 * the view's own values. The XML constructor reads three styleables in turn and recycles each
 * TypedArray.
 */
package jp.co.bratavia.lib.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;

public class TextViewParameter {

	/**
	 * Each bit marks one attribute as present. _flags starts at zero, so nothing counts as set
	 * until a constructor marks it.
	 */
	private static final int FLAG_HAS_FONT_TYPE = 1 << 0;
	private static final int FLAG_HAS_TEXT_COLOR = 1 << 1;
	private static final int FLAG_HAS_TEXT_SIZE = 1 << 2;
	private static final int FLAG_HAS_TEXT_STYLE = 1 << 3;
	private static final int FLAG_HAS_SUB_TEXT_RATIO = 1 << 4;

	private int _flags;

	private int _fontType;
	public boolean hasFontType(){ return getFlag( FLAG_HAS_FONT_TYPE ); }

	private int _textColor;
	public boolean hasTextColor(){ return getFlag( FLAG_HAS_TEXT_COLOR ); }

	private int _colorStateListResId;

	private float _textSize;
	public boolean hasTextSize(){ return getFlag( FLAG_HAS_TEXT_SIZE); }

	private int _style;
	public boolean hasTextStyle(){ return getFlag( FLAG_HAS_TEXT_STYLE); }

	private String _text;

	private String _subText;
	/**
	 * This stays 0.5 when no attributes are read.
	 */
	private float _subTextRatio = 0.5f;
	public boolean hasSubTextRatio(){ return getFlag( FLAG_HAS_SUB_TEXT_RATIO ); }



	public TextViewParameter( int fontType, int textColor, int colorStateListResId, float textSize, String text ){
		_fontType = fontType;
		_textColor = textColor;
		_colorStateListResId = colorStateListResId;
		_textSize = textSize;
		_text = text;
		// Values given here count as set for font, colour and size; style and sub-text ratio stay
		// unset.
		_flags |= ( FLAG_HAS_FONT_TYPE | FLAG_HAS_TEXT_COLOR | FLAG_HAS_TEXT_SIZE );
	}

	public TextViewParameter( Context context, AttributeSet attrs ){

		if( attrs == null ){
			// Without attributes every field keeps its initial value and no flag is set.
			return;
		}

		{
			TypedArray ta = context.obtainStyledAttributes( attrs, R.styleable.FontType );
			setFlag( FLAG_HAS_FONT_TYPE, ta.hasValue( 0 ) );
			_fontType = ta.getInt( 0, TextView.FONT_TYPE_DEFAULT );
			ta.recycle();
		}

		{
			TypedArray ta = context.obtainStyledAttributes( attrs, R.styleable.TextView );

			_text = ta.getString( 1 );

			setFlag( FLAG_HAS_TEXT_COLOR,  ta.hasValue( 2 ) );
			_textColor = ta.getColor( 2, 0xffffffff );

			_colorStateListResId = ta.getResourceId( 0, -1 );

			setFlag( FLAG_HAS_TEXT_SIZE, ta.hasValue( 3 ) );
			_textSize = ta.getDimensionPixelSize( 3, CalcTool.convertIntDpToPx( 12 ) );

			// setFlag returns its input, so the style is read only when the attribute exists;
			// otherwise _style stays 0.
			if( setFlag( FLAG_HAS_TEXT_STYLE, ta.hasValue( 4 ) ) ){

				_style = ta.getInteger( 4, Typeface.NORMAL );
			}

			ta.recycle();
		}

		{

			TypedArray ta = context.obtainStyledAttributes( attrs, R.styleable.TextExtend );

			_subText = ta.getString( 0 );
			setFlag( FLAG_HAS_SUB_TEXT_RATIO, ta.hasValue( 1 ) );
			_subTextRatio = ta.getFloat( 1, 0.5f );
			ta.recycle();
		}

	}

	private boolean getFlag( int flag ){
		return ( ( _flags & flag ) != 0 );
	}

	/**
	 * Returns flagval so a call can sit inside a condition.
	 */
	private boolean setFlag( int flag, boolean flagval ){
		if( flagval ){
			_flags |= flag;
		}
		else{
			_flags &= ~flag;
		}
		return flagval;
	}

	public int getFontType(){
		return _fontType;
	}

	public String getText(){
		return _text;
	}

	public int getTextColor(){
		return _textColor;
	}

	public int getColorStateListResId(){
		return _colorStateListResId;
	}

	public float getTextSize(){
		return _textSize;
	}

	public String getSubText(){
		return _subText;
	}

	public float getSubTextRatio(){
		return _subTextRatio;
	}

	public void reflect( android.widget.TextView txt, boolean isReflectSetFlag ){
		txt.setText( _text );

		// A colour state list resource is applied regardless of isReflectSetFlag and wins over the
		// plain colour.
		if( _colorStateListResId >= 0 ){
			txt.setTextColor( ContextCompat.getColorStateList( txt.getContext(), _colorStateListResId ) );
		}
		else{
			if( ( ! isReflectSetFlag )  || ( hasTextColor() ) ){
				txt.setTextColor( _textColor );
			}
		}

		// setTypeface with a null family uses the platform default typeface in this style, which
		// replaces any font set earlier.
		if( hasTextStyle()){
			txt.setTypeface( null, _style );
		}

		// _textSize holds pixels (see getDimensionPixelSize above)
		if( ( ! isReflectSetFlag ) || hasTextSize()){
			txt.setTextSize( TypedValue.COMPLEX_UNIT_PX, _textSize );
		}
	}


}
