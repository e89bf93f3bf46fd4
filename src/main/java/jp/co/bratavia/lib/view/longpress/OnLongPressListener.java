package jp.co.bratavia.lib.view.longpress;

import android.view.View;

//**************************************************************************************************
// ボタンが長押しされている時に繰り返しイベントを受け取るための OnLongPressListener インターフェース
//
// LongPressableView や LongPressableTextView と組み合わせて
// 長押しイベントを処理することができる
//**************************************************************************************************
public interface OnLongPressListener {

	// 長押しの繰り返しイベントを受け取る
	void onLongPress( View v, int repeatCount );
	
}
//**************************************************************************************************
