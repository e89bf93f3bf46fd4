/*
 * Shows the power target and current value like its parent view, and adds six long-pressable
 * buttons that step the target by 100, 10 or 1 up or down. After inflation each button is looked
 * up by id and gets this view as its long-press listener, and the values switch to whole-number
 * display. On each long-press event the step is added to the current target. The result goes
 * through the optional change listener, which can replace it, before setTarget stores and shows
 * it. setButtonMode disables one button group and re-enables the one it last disabled, tracked in
 * _buttonState.
 */
package jp.co.bratavia.bu01a.view.runeditor.power;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.view.longpress.LongPressableView;
import jp.co.bratavia.lib.view.longpress.OnLongPressListener;

/**
 * パワー目標変更エディタの基底ビュー.
 *
 */
public class PowerEditor extends PowerView
implements OnLongPressListener
{
/*
 * パワー目標値を変更するためのリスナ.
 */

	/**
	 * パワー目標値を変更するためのリスナ.
	 *
	 */
	public interface OnChangeTargetListener
	{
		/**
		 * パワー目標値を変更.
		 * @param editor 情報エディタ.
		 * @param power 新しいパワー目標値.
		 * @return 修正した新しいパワー目標値を返すと、再設定.
		 */
		public float
		onChangeTarget( PowerEditor editor, float power );
	}

/*
 *
 */

	/** 目標値を変更するためのリスナ. */
	private PowerEditor.OnChangeTargetListener	_listener;

	/** ボタン状態. */
	private int			_buttonState;

	/** ＋ボタン（大）. */
	private LongPressableView	_buttonPlusBig;
	/** ＋ボタン（中）. */
	private LongPressableView	_buttonPlusMid;
	/** ＋ボタン（小）. */
	private LongPressableView	_buttonPlusSmall;

	/** －ボタン（大）. */
	private LongPressableView	_buttonMinusBig;
	/** －ボタン（中）. */
	private LongPressableView	_buttonMinusMid;
	/** －ボタン（小）. */
	private LongPressableView	_buttonMinusSmall;

/*
 * コンストラクタ.
 */

	public PowerEditor( Context context )
	{
		super( context );
	}

	public PowerEditor( Context context, AttributeSet attributeSet )
	{
		super( context, attributeSet );
	}

	public PowerEditor( Context context, AttributeSet attributeSet, int defStyle )
	{
		super( context, attributeSet, defStyle );
	}

	@TargetApi(21)
	public PowerEditor( Context context, AttributeSet attributeSet, int defStyle, int defStyleRes )
	{
		super( context, attributeSet, defStyle, defStyleRes );
	}

/*
 * 初期化.
 */

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// Each id must name a LongPressableView in the inflated layout; a missing view makes
		// initButton throw a NullPointerException when it registers the listener.
		_buttonPlusBig		= initButton( R.id.buttonPlusBig );
		_buttonPlusMid		= initButton( R.id.buttonPlusMid );
		_buttonPlusSmall	= initButton( R.id.buttonPlusSmall );

		_buttonMinusBig		= initButton( R.id.buttonMinusBig );
		_buttonMinusMid		= initButton( R.id.buttonMinusMid );
		_buttonMinusSmall	= initButton( R.id.buttonMinusSmall );

		// From here on, the target and current values are shown rounded to whole numbers, matching
		// the whole-number steps.
		setValueInteger( true );
	}

	/**
	 * ボタン初期化.
	 * @param id ボタンID.
	 * @return ボタン.
	 */
	private LongPressableView
	initButton( int id )
	{
		LongPressableView buttonView = (LongPressableView)findViewById( id );
		buttonView.setOnLongPressListener( this );
		return buttonView;
	}

/*
 * リスナ登録.
 */

	/**
	 * パワー目標値を変更するリスナを設定.
	 *
	 * 以降、＋－ボタンを押す下場合、設定したリスナでパワー目標値を変更します。
	 *
	 * @param listener リスナ.
	 */
	public void
	setOnChangeWattListener( PowerEditor.OnChangeTargetListener listener )
	{
		_listener	= listener;
	}

/*
 * ボタンモード設定.
 */

	/**
	 * ボタンモードサブ.
	 * @param mode ボタンモード.
	 * @param enabled 有効化する(true)ならtrue.
	 */
	private void
	setButtonModeSub( int mode, boolean enabled )
	{
		switch( mode )
		{
			case 1:
				_buttonPlusBig.setEnabled( enabled );
				_buttonPlusMid.setEnabled( enabled );
				_buttonPlusSmall.setEnabled( enabled );
				break;

			case -1:
				_buttonMinusBig.setEnabled( enabled );
				_buttonMinusMid.setEnabled( enabled );
				_buttonMinusSmall.setEnabled( enabled );
				break;
		}
	}

	/**
	 * ＋ボタン・－ボタンの有効設定.
	 * 現在の状態から、指定のモードに変更します.
	 * @param mode モード.＋モードなら１、－モードなら－１、無効化なら０.
	 */
	public void
	setButtonMode( int mode )
	{
		// Any mode is folded to -1, 0 or 1; for example 5 becomes 1 and -3 becomes -1.
		if( mode < 0 )
		{
			mode	= -1;
		}
		else
		if( mode > 0 )
		{
			mode	= 1;
		}

		// Asking for the mode already in effect changes nothing.
		if( _buttonState == mode ) return;

		// The group for the new mode is disabled first, then the group of the old mode is enabled
		// again; 0 matches no group. For example, from 0 to 1 the plus buttons are disabled, and a
		// later change to -1 disables the minus buttons and re-enables the plus buttons.
		setButtonModeSub( mode, false );

		// 有効状態の解除.
		setButtonModeSub( _buttonState, true );

		// Remembered so the next change knows which group to re-enable.
		_buttonState	= mode;
	}

/*
 * 実行.
 */

	@Override
	public void
	onLongPress( View v, int count )
	{
		int		wDif;

		// The button's id picks the step size and sign; a view with any other id leaves the target
		// unchanged.
		switch( v.getId() )
		{
			case R.id.buttonPlusBig:
				wDif	= 100;
				break;

			case R.id.buttonPlusMid:
				wDif	= 10;
				break;

			case R.id.buttonPlusSmall:
				wDif	= 1;
				break;

			case R.id.buttonMinusBig:
				wDif	= -100;
				break;

			case R.id.buttonMinusMid:
				wDif	= -10;
				break;

			case R.id.buttonMinusSmall:
				wDif	= -1;
				break;

			default:
				return;
		}

		// For example, a target of 250 with the middle minus button gives 240.
		float	power	= getTargetValue() + wDif;

		if( _listener != null )
		{
			// The listener's return value replaces the computed one, so it can clamp or correct
			// the target before it is shown.
			power	= _listener.onChangeTarget( this, power );
		}

		// setTarget redraws only if the value differs from the stored target.
		setTarget( power );
	}

/*
 * PowerEditor API.
 */

	/** @exclude */
	@Override
	public PowerEditor
	getPowerEditor()
	{
		// Returns itself, since it is its own power editor.
		return this;
	}
}
