/*
 * Contract for views that report repeated long-press events to one listener and expose how many
 * repeats the current press has produced.
 */
package jp.co.bratavia.lib.view.longpress;

//**************************************************************************************************
// ボタンが長押しされている時に繰り返しイベントを発生させるための OnLongPressListener 用の
// ILongPressableView のインターフェース
//**************************************************************************************************
public interface ILongPressableView
{
	
	/**
	 * Replaces the single receiver of repeats.
	 */
	void setOnLongPressListener( OnLongPressListener listener );
	
	// 長押しイベントの繰り返し回数を取得する
	int getLongPressRepeatCount();
	
}

//**************************************************************************************************
