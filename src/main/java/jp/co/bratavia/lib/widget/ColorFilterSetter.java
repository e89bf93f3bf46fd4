/*
 * Recolours a view's drawables by state. From a ColorStateList it builds one PorterDuff colour
 * filter each for enabled, disabled and pressed, and puts the one that matches the view's state on
 * a drawable. Filters are shared through a static cache keyed by colour and mode. Each filter has
 * a reference count that every setter raises once per slot on construction and lowers in finalize;
 * the cache entry is dropped when the count reaches zero. The stored _state lets setDrawable and
 * setBackground act only on a state change, while forceSetDrawable and forceSetBackground apply
 * the stored state's filter again to a new drawable.
 */
package jp.co.bratavia.lib.widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashMap;

//**************************************************************************************************
// ColorStateList の設定に含まれる色を Drawable 用の ColorFilter に設定するためのヘルパー
//**************************************************************************************************
public class ColorFilterSetter
{

	//----------------------------------------------------------------------------------------------

	// ColorStateList で使用する状態インデックス
	private static final int STATE_ENABLED = 0;
	/**
	 * These indices select both the filter slot and the state spec in the preparer, so the three
	 * orders must stay aligned.
	 */
	private static final int STATE_DISABLED = 1;	
	private static final int STATE_PRESSED = 2;

	//----------------------------------------------------------------------------------------------

	// ColorFilter を準備するため ColorFilterPreparer
	private static ColorFilterPreparer _colorFilterPreparer;

	//----------------------------------------------------------------------------------------------

	// 設定対象の View
	private View _view;

	// 色維持のため現在の状態を保持する変数
	private int _state;

	// 状態ごとの ColorFilter の配列
	private ColorFilter[] _colorFilterArray;

	//----------------------------------------------------------------------------------------------

	// コンストラクタ
	public ColorFilterSetter( View view, ColorStateList colorState, PorterDuff.Mode mode )
	{
		_view = view;

		// Built in index order, so _colorFilterArray[STATE_x] holds the filter for that state.
		_colorFilterArray = new ColorFilter[] {
			prepareColorFilter( colorState, STATE_ENABLED, mode ),
			prepareColorFilter( colorState, STATE_DISABLED, mode ),
			prepareColorFilter( colorState, STATE_PRESSED, mode )
		};

		// The state is recorded without touching any drawable, so until the state changes, only
		// the force methods put a filter on.
		_state = getState();
	}

	// ColorFilter 準備ヘルパー
	private ColorFilter prepareColorFilter( ColorStateList colorState, int state, PorterDuff.Mode mode )
	{
		if( _colorFilterPreparer == null ) _colorFilterPreparer = new ColorFilterPreparer();

		ColorFilter ret;
		{
			ret = _colorFilterPreparer.prepareColorFilter( colorState, state, mode );
			// One retain per slot: if enabled and pressed resolve to the same colour and mode,
			// both slots share one cached filter, whose count becomes 2.
			ret.retain();
		}
		return ret;
	}

	@Override
	public void finalize()
	{
		// finalize 中の例外は無視なので try catch で囲む
		try {
			super.finalize();
		}
		catch( Throwable e ) {
		}
		finally {
			// Prepare している分だけ Release
			if( _colorFilterArray != null ) {
				for( ColorFilter colorFilter : _colorFilterArray ) {
					if( colorFilter != null ) {
						// release returns true once the count falls to 0 or below. Only then is
						// the shared filter dropped from the cache, so other setters still using
						// it keep their entry.
						if( colorFilter.release() == true ) {
							_colorFilterPreparer.releaseColorFilterIfNeeded( colorFilter );
						}
					}
				}

				_colorFilterArray = null;
			}
		}
	}

	//----------------------------------------------------------------------------------------------

	// 現在の状態を保存
	public void setState()
	{
		// 色維持のため現在の状態を保持
		_state = getState();
	}

	// 現在の状態を取得
	private int getState()
	{
		// Disabled takes priority, so a disabled view that is also pressed gets the disabled
		// filter.
		if( _view.isEnabled() == false ) {
			return STATE_DISABLED;
		}
		return _view.isPressed() ? STATE_PRESSED : STATE_ENABLED;
	}

	// Drawable にフィルタを設定する。
	// 内部処理用
	private boolean _setDrawable( int state, Drawable drawable )
	{
		// A false result tells setDrawable not to record the new state, so the change is tried
		// again on the next call.
		if( drawable == null ) return false;

		ColorFilter colorFilter;
		{
			try {
				colorFilter = _colorFilterArray[state];
			}
			catch( ArrayIndexOutOfBoundsException e ) {
				return false;
			}
		}

		drawable.setColorFilter( colorFilter );

		return true;
	}

	// 現在の Drawable にフィルタを設定し直す。
	// 内部状態を変更しない設定方法
	public void forceSetDrawable( Drawable drawable ) {
		_setDrawable( _state, drawable );
	}

	// 現在の Drawable にフィルタを設定する。
	public void setDrawable( Drawable drawable )
	{
		int state = getState();

		if( _state == state ) return;

		// The state is stored only after a filter has actually been applied.
		if( _setDrawable( state, drawable ) == true ) _state = state;
	}

	//----------------------------------------------------------------------------------------------

	// 内部処理用
	private void _setBackground( int state ) {
		_setDrawable( state, _view.getBackground() );
	}

	// 現在の背景に現在の状態のフィルタを浴びせる。
	// 内部状態を変更しない設定方法
	public void forceSetBackground() {
		_setBackground( _state );
	}

	// 現在の背景に現在の状態のフィルタを浴びせる。
	public void setBackground() {
		setDrawable( _view.getBackground() );
	}

	//----------------------------------------------------------------------------------------------

	// 状態毎の色変更用のフィルター(ColorFilter)
	private static class ColorFilter extends PorterDuffColorFilter
	{

		// 参照カウンタ
		private int _referenceCount;

		// 色と Mode でユニークになるキー
		private ColorStateKey _key;


		public ColorFilter( ColorStateKey key ) {
			super( key.getColor(), key.getMode() );

			_key = key;
		}


		public ColorStateKey getKey() {
			return _key;
		}


		// カウンタ操作
		public void retain() {
			++_referenceCount;
		}


		public boolean release() {
			return (--_referenceCount <= 0);
		}

	}

	//----------------------------------------------------------------------------------------------

	// 状態キーを元に ColorFilter を準備するためのクラス
	private static class ColorFilterPreparer
	{

		// ColorFilter を一意にするキーを元に保持する Hash
		private final HashMap<ColorStateKey,ColorFilter> _colorFilterHash;


		// ColorFilterState の定義
		// 内部処理用
		private int[][] _statesArray = {
				{android.R.attr.state_enabled},
				{-android.R.attr.state_enabled},
				{android.R.attr.state_pressed}
		};


		public ColorFilterPreparer() {
			_colorFilterHash = new HashMap<>();
		}


		// ColorFilter を準備する。
		// 内部で ColorFilter をキャッシュするので、必ず releaseColorFilterIfNeeded() とセットで使う事
		public ColorFilter prepareColorFilter( ColorStateList colorState, int state, PorterDuff.Mode mode )
		{
			synchronized( _colorFilterHash ) {
				// Queries the list with a state set of one attribute; if the list matches nothing
				// for that set, the colour falls back to -1.
				ColorStateKey key =
					new ColorStateKey( colorState.getColorForState( _statesArray[state], -1 ), mode );

				// The same colour and mode give the same filter instance, which is what lets the
				// reference count be shared.
				ColorFilter colorFilter = _colorFilterHash.get( key );
				if( colorFilter == null ) {
					colorFilter = new ColorFilter( key );
					_colorFilterHash.put( key, colorFilter );
				}
				return colorFilter;
			}
		}


		public void releaseColorFilterIfNeeded( ColorFilter colorFilter )
		{
			synchronized( _colorFilterHash ) {
				// 参照カウンタが 0 以下なら HashMap から削除
				ColorStateKey key = colorFilter.getKey();
				// Removes the entry without checking; callers call this only after release has
				// reported the count at zero.
				_colorFilterHash.remove( key );
			}
		}


	}

	//----------------------------------------------------------------------------------------------

	// ColorStateKey 色・モードで ColorFilter の状態を区別する
	private static class ColorStateKey
	{

		// 色状態の定義
		private int _color;

		// モードの定義
		private PorterDuff.Mode _mode;


		public ColorStateKey( int color, PorterDuff.Mode mode )
		{
			_color = color;
			_mode = mode;
		}


		@Override
		public int hashCode() {
			// Equal keys give equal sums, which is all HashMap needs; distinct keys may collide,
			// but equals tells them apart.
			return _color + _mode.hashCode();
		}


		@Override
		public String toString() {
			return String.format( "%08x %s", _color, _mode.toString() );
		}


		@Override
		public boolean equals( Object o )
		{
			if( this.getClass().isAssignableFrom( o.getClass() )  == false ) return false;

			ColorStateKey key = (ColorStateKey)o;
			// Modes are enum constants, so comparing by identity is exact.
			return	( this.getColor() == key.getColor() && this.getMode() == key.getMode() );
		}


		public int getColor() {
			return _color;
		}


		public PorterDuff.Mode getMode() {
			return _mode;
		}


	}

	//----------------------------------------------------------------------------------------------

}
//**************************************************************************************************
