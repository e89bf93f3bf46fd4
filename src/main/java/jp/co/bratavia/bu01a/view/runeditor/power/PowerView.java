/*
 * Shows a target power and a current power in two text views and keeps both numbers in fields. The
 * public setters skip values equal to the stored ones. The private setters always store the value
 * and redraw its text. Text is either a rounded integer or one decimal place. Changing that choice
 * redraws both values in the new format. The text views are only looked up in onFinishInflate, so
 * values can be set only after inflation.
 */
package jp.co.bratavia.bu01a.view.runeditor.power;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.view.IPowerSettable;
import jp.co.bratavia.bu01a.view.runeditor.RunEditorLinearLayout;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * パワー目標・現在値表示ビュー.
 *
 */
public class PowerView extends RunEditorLinearLayout
implements IPowerSettable
{
/** ターゲットパワー値. @exclude */
	private float _targetValue = -2;

/** 現在パワー値. @exclude */
	private float _nowValue = -2;

/** 数値を整数表記にするならtrue. @exclude */
	private boolean		_isValueInteger;

/** ターゲットテキストビュー. @exclude */
	private TextView	_targetText;

/** 現在テキストビュー. @exclude */
	private TextView	_nowText;

/*
 * コンストラクタ.
 */

	public PowerView( Context context )
	{
		super( context );
	}

	public PowerView( Context context, AttributeSet attributeSet )
	{
		super( context, attributeSet );
	}

	public PowerView( Context context, AttributeSet attributeSet, int defStyle )
	{
		super( context, attributeSet, defStyle );
	}

	@TargetApi(21)
	public PowerView( Context context, AttributeSet attributeSet, int defStyle, int defStyleRes )
	{
		super( context, attributeSet, defStyle, defStyleRes );
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		_targetText	= (TextView)findViewById( R.id.targetText );
		_nowText	= (TextView)findViewById( R.id.nowText );
	}

/*
 * 設定.
 */

	/**
	 * 数値を整数で表記するかどうか設定.
	 *
	 * trueを設定すると整数表記.
	 *
	 * falseを設定すると、実数表記.
	 *
	 * デフォルトは実数表記.
	 * @param isInteger 整数表記ならtrue、実数はfalse.
	 */
	public void
	setValueInteger( boolean isInteger )
	{
		// An unchanged format setting triggers no redraw.
		if( _isValueInteger == isInteger ) return;

		_isValueInteger = isInteger;

		// Both stored values are redrawn with the new format even though the numbers did not
		// change; before onFinishInflate the text views are null and this would throw.
		_setTarget( _targetValue );
		_setPower( _nowValue );
	}

/*
 * 目標値.
 */

	/**
	 * 目標パワーを取得.
	 * @return 現在の目標パワー.
	 */
	public float
	getTargetValue()
	{
		return _targetValue;
	}

	/**
	 * 目標パワーを設定.
	 *
	 * 値が変わった場合はtrueを返します。
	 *
	 * @param value 目標パワー値.
	 * @return setされたらtrue、されなかったらfalse.
	 */
	public boolean
	setTarget( float value )
	{
		// Uses exact float comparison; an equal value returns false and leaves the text untouched.
		if( _targetValue == value ) return false;

		_setTarget( value );

		return true;
	}

	private void
	_setTarget( float value )
	{
		_targetValue	= value;

		_targetText.setText( createValueText( value ) );
	}

/*
 * 現在のパワー.
 */

	/** @exclude */
	@Override
	public void
	setPower	( float power )
	{
		// A repeated value does not touch the text.
		if( _nowValue == power ) return;

		_setPower( power );
	}

	private void
	_setPower	( float power )
	{
		_nowValue	= power;

		_nowText.setText( createValueText( power ) );
	}

	private String
	createValueText( float value )
	{
		String	text;

		if( _isValueInteger )
		{
			// Math.round gives the nearest int, with halves rounded up; for example 149.5 shows as
			// "150" and -2.5 as "-2".
			text	= Integer.toString( Math.round( value ) );
		}
		else
		{
			// The pattern %.1f gives one decimal place, for example 149.46 shows as "149.5".
			text	= StringTool.format( "%.1f", value );
		}

		return text;
	}

/*
 * IPowerSettable API.
 */

	/** @exclude */
	@Override
	public PowerView
	getPowerView()
	{
		// Returns itself as the power view for callers that use the interface.
		return this;
	}
}
