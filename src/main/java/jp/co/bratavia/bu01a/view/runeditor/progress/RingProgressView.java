/*
 * Shows progress toward a goal as a ring, a whole percentage, the value reached so far, the goal
 * value and a unit. setup picks the unit and number format from the goal type (0, 1 or 2). It
 * reads the goal from the value set, sizes the values area to fit the goal text plus unit, and
 * then resets. setProgress accepts only ratios larger than the last one and passes the percentage
 * to the ring. It also writes the floored percent and the value reached, ratio times the goal, in
 * the goal type's format.
 */
package jp.co.bratavia.bu01a.view.runeditor.progress;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import jp.co.bratavia.bu01a.CommonResources;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.value.set.ValueSet;
import jp.co.bratavia.bu01a.view.runeditor.RunEditorFrameLayout;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * リング進行状況ビュー.
 */
public class RingProgressView extends RunEditorFrameLayout
{
/** ゴールタイプ. */
	private int _goalType;

/** リング比率ビュー. @exclude */
	private RingRatioView _ringRatioView;

/** 進捗文字.@exclude */
	private TextView _percentView;

/** 値表示ビュー.@exclude */
	private TextView _valueView;

/** 単位ビュー.@exclude */
	private TextView _unitView;

/** @exclude */
	private RelativeLayout _valuesLayout;

/** @exclude */
	private TextView _maxView;

/** @exclude */
	private float _max;

/** @exclude */
	private float _prevProgress;

/** @exclude */
	private int _unitTextColor;

/*
 * コンストラクタ.
 */

///	コンストラクタ.
	public RingProgressView( Context context )
	{
		super( context );
	}

	/**
	 * コンストラクタ.
	 */
	public RingProgressView( Context context, AttributeSet attributeSet )
	{
		super( context, attributeSet );
	}

	/**
	 * コンストラクタ.
	 */
	public RingProgressView( Context context, AttributeSet attributeSet, int defStyle )
	{
		super( context, attributeSet, defStyle );
	}

	/**
	 * コンストラクタ.
	 */
	@TargetApi(21)
	public RingProgressView( Context context, AttributeSet attributeSet, int defStyle, int defStyleRes )
	{
		super( context, attributeSet, defStyle, defStyleRes );
	}

/*
 * 初期化.
 */

	@Override
	protected void
	onFinishInflate()
	{
		super.onFinishInflate();

		_valuesLayout	= (RelativeLayout)findViewById( R.id.values );

		_ringRatioView	= (RingRatioView)findViewById( R.id.ringRatio );

		_percentView	= (TextView)findViewById( R.id.percent );

		_valueView		= (TextView)findViewById( R.id.value );
		_maxView		= (TextView)findViewById( R.id.max );

		_unitView		= (TextView)findViewById( R.id.unit );

		// The layout's unit color is saved so setup can use it again after a type 2 setup has set
		// the unit color to fully transparent.
		_unitTextColor	= _unitView.getCurrentTextColor();
	}

/*
 * 初期状態.
 */

	/**
	 * 進捗を初期状態に戻す.
	 */
	@Override
	public void
	reset()
	{
		// -1 lets setProgress(0) pass its "must grow" check, so the ring and texts redraw at zero.
		_prevProgress	= -1;
		setProgress( 0 );
	}

/*
 * 設定.
 */

	/**
	 * セットアップ.
	 *
	 * @param goalType ゴールタイプ.
	 * @param valueSet 目標値.
	 */
	public void
	setup( int goalType, ValueSet valueSet )
	{
		int	unitStringId;

		// An unknown goal type returns at once and keeps the previous setup; type 2 has no unit
		// string.
		switch( goalType )
		{
			case 0:
				unitStringId	= R.string.work;
				break;

			case 1:
				unitStringId	= R.string.meter;
				break;

			case 2:
				unitStringId	= -1;
				break;

			default:
				return;
		}

		_goalType	= goalType;

		// The goal stays -1 when valueSet is null or its value type is neither 1 nor 2.
		_max	= -1;	// 値は規定しない場合 -1をセット.
		if( valueSet != null )
		{
			switch( valueSet.getValueType() )
			{
				case 1:	// 整数値.
					_max	= (float)(valueSet.getIntValueSet().getValue());
					break;

				case 2:	// 実数値.
					_max	=  valueSet.getFloatValueSet().getValue();
					break;
			}
		}

		String	maxString;

		// A missing goal becomes 0, so the value reached always shows as zero and the goal text is
		// empty.
		if( _max < 0 )
		{
			_max		= 0;
			maxString	= "";
		}
		else
		{
			maxString	= getTextWithValue( _max );
		}

		String	unitString;

		int		unitColor;

		// Type 2 still shows a "/" but fully transparent, so it takes up width in the layout
		// without being seen.
		if( unitStringId < 0 )
		{
			unitString	= "/";
			unitColor	= 0x00000000;
		}
		else
		{
			unitString	= getResources().getString( unitStringId );
			unitColor	= _unitTextColor;
		}

		// The width is measured with the goal view's typeface and size, then 7.5 px is added and
		// rounded; for example a measured 92.3 gives 100.
		Paint	paint	= new Paint();
		paint.setTypeface( _maxView.getTypeface() );
		paint.setTextSize( _maxView.getTextSize() );
		// The cast needs the values layout to sit directly in a FrameLayout.
		FrameLayout.LayoutParams	layoutParams	= ( FrameLayout.LayoutParams )_valuesLayout.getLayoutParams();
		float	width	= paint.measureText( maxString + unitString );
		layoutParams.width	= Math.round( width + 7.5f );
		_valuesLayout.setLayoutParams( layoutParams );

		_unitView.setText	( unitString );
		_unitView.setTextColor	( unitColor );

		_maxView.setText	( maxString );

		// Each setup starts the progress again from zero.
		reset();
	}

/*
 * 実行.
 */

	/**
	 * 進捗を設定. 以前より大きい値のみ反映.
	 * @param ratio 進捗比率(0～1).
	 */
	public void
	setProgress	( float ratio )
	{
		// Only strictly growing ratios are shown; for example after 0.4, both 0.4 and 0.35 are
		// ignored until reset.
		if( ratio <= _prevProgress ) return;

		_prevProgress	= ratio;

		float	percent	= ratio * 100;

		_ringRatioView.setPercent( percent );

		// Floored so that 99.7% shows as "99" and never reaches "100" before the goal is really
		// met.
		_percentView.setText( StringTool.format
			( "%.0f", Math.floor(percent) )
		);

		// For example, a ratio of 0.5 with a goal of 42.195 gives 21.0975, which type 0 shows as
		// "21.0".
		_valueView.setText( getTextWithValue( ratio * _max ) );
	}

	private String
	getTextWithValue( float value )
	{
		switch( _goalType )
		{
			case 0:
				// Truncates toward zero at one decimal place instead of rounding: 21.0975 becomes
				// 210 tenths, then 21.0.
				return StringTool.format( "%.1f", (float)((int)(value*10))/10 );

			case 1:
				// The cast to int drops the fraction, so 1234.9 shows as "1234".
				return Integer.toString( (int)value );

			case 2:
				// Time goals are formatted by the app's shared minute-and-second converter.
				return CommonResources.getDefault().getMinuteSecondTimeTextConverter().convertFloat( value );

		}

		return null;
	}

/*
 * IRingProgressView API.
 */

	/** @exclude */
	@Override
	public RingProgressView
	getRingProgressView()
	{
		return this;
	}
}
