/*
 * Contract for menu button cells; Adapter sets each cell's title through it.
 */
package jp.co.bratavia.bu01a.view.simplemenu;

import android.view.View;

/// ボタン機能を実現したい場合に前提とするインターフェース
public interface IButton
{
	View getView();
	void setTitle(String title);
}
