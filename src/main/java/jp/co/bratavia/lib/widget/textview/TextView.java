/*
 * A text view that applies a bundled font chosen by a font-type attribute and can tint its
 * background from a colour state list. Typefaces load from assets once per font type into a static
 * map shared by every instance. The background setter is built from XML attributes and applied
 * again after inflation, after each setBackground, and on enabled or pressed changes.
 * reflectParameter copies the font, colour, size and text from a TextViewParameter.
 */
package jp.co.bratavia.lib.widget.textview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.HashMap;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.ColorFilterSetter;
import jp.co.bratavia.lib.widget.WidgetTool;

public class TextView extends AppCompatTextView{

	public static final int FONT_TYPE_DEFAULT = 0;
	public static final int FONT_TYPE_DIGITAL = 1;

	/**
	 * The map is keyed by font type, filled lazily by getCreateTypeface and never cleared.
	 */
	private static HashMap<Integer, Typeface> _typefaceHash;

	private ColorFilterSetter _bgColSetter;

	public TextView( Context context ){
		super( context );
		prepare( context, null );
	}

	public TextView( Context context, AttributeSet attrs ){
		super( context, attrs );
		prepare( context, attrs );
	}

	public TextView( Context context, AttributeSet attrs, int defStyle ){
		super( context, attrs, defStyle );
		prepare( context, attrs );
	}

	protected void prepare( Context context, AttributeSet attrs ){

		// In the layout editor the asset fonts and attributes are skipped, leaving plain text view
		// behaviour.
		if( isInEditMode() ){
			return;
		}

		int fontType = 0;

		if( attrs != null ){
			TypedArray ta = context.obtainStyledAttributes( attrs, R.styleable.FontType );
			fontType = ta.getInt( 0, FONT_TYPE_DEFAULT );
			ta.recycle();
		}
		setFontType( fontType );

		{
			TypedArray ta = context.obtainStyledAttributes( attrs, R.styleable.BackgroundColor );
			ColorStateList bgcList = ta.getColorStateList( 0 );
			// The mode attribute is passed as -1 when absent, with MULTIPLY given as the fallback
			// mode.
			final PorterDuff.Mode porterMode = WidgetTool.convertPorterDuffMode( ta.getInt( 1, -1 ), PorterDuff.Mode.MULTIPLY );
			ta.recycle();
			if( bgcList != null ){
				_bgColSetter = new ColorFilterSetter( this, bgcList, porterMode );
			}
		}
	}

	public void reflectParameter( TextViewParameter param ){

		setFontType( param.getFontType() );

		{
			int colorStateListResId = param.getColorStateListResId();
			// A colour state list resource wins over the plain colour; a negative id means there
			// is none.
			if( colorStateListResId < 0 ){
				setTextColor( param.getTextColor() );
			}
			else{
				setTextColor( ContextCompat.getColorStateList( getContext(), colorStateListResId ) );
			}
		}

		setTextSize( TypedValue.COMPLEX_UNIT_PX, param.getTextSize() );

		setText( param.getText() );
	}


	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();

		// Applies the setter again once the XML background has been set during inflation.
		if( _bgColSetter != null ){
			_bgColSetter.forceSetBackground();
		}
	}

	@Override
	public void setBackground( Drawable background ){
		super.setBackground( background );

		// The null check matters because the view's super constructor may set a background before
		// this field is assigned.
		if( _bgColSetter != null ){
			_bgColSetter.forceSetBackground();
		}
	}

	protected ColorFilterSetter getBackgroundColorStateSetter(){
		return _bgColSetter;
	}

	/**
	 * 背景は、色だけ変化する背景に設定する.
	 * 不完全だが、enable、pressedの時にセットしておく、色設定を自動で行う.
	 * 形などに影響する背景は反映されない.
	 */
	public void setBackgroundColorStateSetter( ColorFilterSetter setter ){
		// Passing the current setter does nothing. Passing null drops the setter without touching
		// the background already shown.
		if( setter == _bgColSetter ){
			return;
		}

		_bgColSetter = setter;

		if( setter != null ){
			setter.forceSetBackground();
		}

	}

	@Override
	public void setEnabled( boolean enabled ){
		super.setEnabled( enabled );
		callBGColorSetter();
	}

	@Override
	public void setPressed( boolean pressed ){
		super.setPressed( pressed );
		callBGColorSetter();
	}

	/**
	 * Runs after super has updated the enabled or pressed state, so the setter sees the view's new
	 * state.
	 */
	private void callBGColorSetter(){
		if( _bgColSetter != null ){
			_bgColSetter.setBackground();
		}
	}

	public void setFontType( int fontType ){
		if( isInEditMode() ){
			return;
		}
		Typeface typeface = getCreateTypeface( fontType, getContext().getApplicationContext() );
		if( typeface != null ){
			setTypeface( typeface );
		}
	}

	public static Typeface getCreateTypeface( int fontType, Context applicationContext ){

		Integer typeInt = fontType;
		Typeface kernFont;

		HashMap<Integer, Typeface> hash = _typefaceHash;
		// The first call creates the map and goes straight to loading, since an empty map holds
		// nothing.
		if( hash == null ){
			hash = new HashMap<Integer, Typeface>();
			_typefaceHash = hash;
		}
		else{
			kernFont = hash.get( typeInt );
			if( kernFont != null ){
				return kernFont;
			}
		}

		String assetName;
		switch( fontType ){
		case FONT_TYPE_DIGITAL:
			assetName = "fonts/7barSPBd.TTF";
			break;
		case FONT_TYPE_DEFAULT:
		// Unknown types load the default font but are cached under their own key, so later calls
		// with the same value hit the cache.
		default:
			assetName = "fonts/mplus-1p-medium_0.ttf";
		}

		kernFont = Typeface.createFromAsset( applicationContext.getAssets(), assetName );
		// A null result is not cached, so the next call tries the load again.
		if( kernFont != null ){
			hash.put( typeInt, kernFont );
		}

		return kernFont;
	}


}
