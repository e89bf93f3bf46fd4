/*
 * Holds the types of the three status slots read from the StateView styleable. create returns null
 * when all three are 0. getStateTypeAtIndex treats a null parameter or an index outside 0 to 2 as
 * type 0, so StateTray can call it without checks.
 */
package jp.co.bratavia.bu01a.view.state;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;

/// 状態表示ビューの設定
//
//  レイアウトパラメータは XML と動的生成を組み合わせで対応する。
//  XML 中で状態表示のタイプを３つまで与える。
//  
public class StateTrayParameter
{
	private int _stateType0;	///< 状態表示 0 番目のタイプ
	private int _stateType1;	///< 状態表示 1 番目のタイプ
	private int _stateType2;	///< 状態表示 2 番目のタイプ

	//! ctor
	private StateTrayParameter(int stateType0, int stateType1, int stateType2)
	{
		_stateType0 = stateType0;
		_stateType1 = stateType1;
		_stateType2 = stateType2;
	}

	//! 指定のインデックス中の型を取得する。範囲外やパラメータ無しなら 0。
	static public int getStateTypeAtIndex(StateTrayParameter self, int index)
	{
		int i = 0;
		if ( self != null )
		{
			switch ( index )
			{
				case 0:
					i = self._stateType0;
					break;
				case 1:
					i = self._stateType1;
					break;
				case 2:
					i = self._stateType2;
					break;
			}
		}
		return i;
	}
	
	//! Atr 中の情報から生成する (指定が無ければ null)
	static public StateTrayParameter create(Context context, AttributeSet attrs)
	{
		int stateType0 = 0;
		int stateType1 = 0;
		int stateType2 = 0;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateView);
		// Attribute indices 0 to 2 map to slots 0 to 2; a missing attribute reads as 0, meaning
		// nothing is shown.
		stateType0 = a.getInt(0, 0);
		stateType1 = a.getInt(1, 0);
		stateType2 = a.getInt(2, 0);
		a.recycle();
		
		// Types 0, 0, 3 give a parameter; 0, 0, 0 gives null, and the tray then builds no slots.
		if ( stateType0 == 0 && stateType1 == 0 && stateType2 == 0 )
		{
			return null;
		}
		
		return new StateTrayParameter(stateType0, stateType1, stateType2);
	}
}
