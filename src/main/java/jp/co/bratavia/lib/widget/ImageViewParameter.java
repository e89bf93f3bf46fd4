/*
 * Reads an image resource id and an optional colour from the ImageView layout attributes, and
 * applies both to an ImageView on request.
 */
package jp.co.bratavia.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;

//**************************************************************************************************
// ImageView のプロパティ制御ヘルパー
//**************************************************************************************************
public class ImageViewParameter
{


	// Drawable リソースID
	int _srcId;
	
	// カラー値
	int _col;
	
	// カラー値は定義されているか
	private boolean _hasColor;

	
	//----------------------------------------------------------------------------------------------

	
	public ImageViewParameter( Context context, AttributeSet attrs )
	{
		// AttributeSet に定義されたパラメータを読み込む
		TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.ImageView );
		{
			// Drawable リソースID
			_srcId = a.getResourceId( 1, -1 );
			
			// カラー値が存在するか
			_hasColor = a.hasValue( 0 );
			
			// カラー値
			_col = a.getColor( 0, -1 );
		}
		a.recycle();
	}


	// src_id の定義が取得できているか
	public boolean hasSrc() {
		// A missing src attribute leaves the id at -1, so any negative id means there is none.
		return (_srcId >= 0);
	}


	public int getSrcId() {
		return _srcId;
	}

	
	// View に変更を反映する
	public void reflect( android.widget.ImageView view )
	{
		if( _srcId >= 0 ) {
			view.setImageDrawable( ContextCompat.getDrawable( view.getContext(), _srcId ) );
			// The colour filter is set only together with a drawable, so a colour without src is
			// ignored; _hasColor records whether the attribute was present, which the colour value
			// read alone cannot show.
			if( _hasColor ) view.setColorFilter( _col );
		}
	}


}
//**************************************************************************************************
