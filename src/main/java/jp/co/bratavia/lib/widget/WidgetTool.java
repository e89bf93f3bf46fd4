/*
 * Helper that turns an integer attribute value into a PorterDuff.Mode by the mode's position in
 * the enum's declaration order.
 */
package jp.co.bratavia.lib.widget;

import android.graphics.PorterDuff;

//**************************************************************************************************
// ウィジェット共通のヘルパー
//**************************************************************************************************
public class WidgetTool
{
	//----------------------------------------------------------------------------------------------
	// 属性の整数値(PorterDuff.Mode の順番)を PorterDuff.Mode に変換する。未設定(範囲外)なら defaultMode
	public static PorterDuff.Mode convertPorterDuffMode(int value, PorterDuff.Mode defaultMode)
	{
		PorterDuff.Mode[] modes = PorterDuff.Mode.values();
		// A negative or too-large value gives defaultMode, and 0 gives values()[0], the first
		// declared mode.
		return (value < 0 || value >= modes.length) ? defaultMode : modes[value];
	}
}
