/*
 * Layout container that pairs a power display with an information editor. After inflation it looks
 * up both children by id and returns them from the overridden getters.
 */
package jp.co.bratavia.bu01a.view.runeditor.power;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.view.runeditor.RunEditorLinearLayout;
import jp.co.bratavia.bu01a.view.runeditor.info.InfoEditor;

/**
 * パワー＋情報目標変更エディタ.
 */
public class PowerInfoEditor extends RunEditorLinearLayout
{
/*
 * 目標値を変更するためのリスナ.
 */

	/**
	 * 目標値を変更するためのリスナ.
	 *
	 */
	public interface OnChangeTargetListener
	{
		/**
		 * 目標値を変更.
		 * @param editor 情報エディタ.
		 * @param power 新しい目標値.
		 * @return 修正した新しい目標値を返すと、再設定.
		 */
		public float
		onChangeTarget( PowerEditor editor, float power );
	}

/** 目標値を変更するためのリスナ. */
	private PowerEditor.OnChangeTargetListener	_listener;

	/** パワービュー. */
	private PowerView	_powerView;

	/** インフォエディタ. */
	private InfoEditor	_infoEditor;

/*
 * PowerEditor API.
 */

	@Override
	public PowerView
	getPowerView()
	{
		// Stays null until onFinishInflate has run.
		return _powerView;
	}

	/** @exclude */
	@Override
	public InfoEditor
	getInfoEditor()
	{
		return _infoEditor;
	}

/*
 * コンストラクタ.
 */

	public PowerInfoEditor( Context context )
	{
		super( context );
	}

	public PowerInfoEditor( Context context, AttributeSet attributeSet )
	{
		super( context, attributeSet );
	}

	public PowerInfoEditor( Context context, AttributeSet attributeSet, int defStyle )
	{
		super( context, attributeSet, defStyle );
	}

	@TargetApi(21)
	public PowerInfoEditor( Context context, AttributeSet attributeSet, int defStyle, int defStyleRes )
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

		// Both casts need children with these ids and types in the inflated layout, or inflation
		// fails with a ClassCastException.
		_powerView	= (PowerView)findViewById( R.id.powerView );
		_infoEditor	= (InfoEditor)findViewById( R.id.infoEditor );
	}
}
