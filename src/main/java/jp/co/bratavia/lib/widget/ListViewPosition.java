/*
 * Saves a ListView's scroll position as the first visible position plus the top offset of its
 * first child, then restores it; setToListView does nothing until getFromListView has captured a
 * position with children.
 */
package jp.co.bratavia.lib.widget;

import android.view.View;
import android.widget.ListView;

/**
 * Listの前回位置を記憶
 */
public class ListViewPosition
{
	//---------------------------------------------------------
	// public
	//
	public void getFromListView(ListView listView)
	{
		_position = listView.getFirstVisiblePosition();
		if(0 < listView.getChildCount()) {
			View v = listView.getChildAt(0);
			_y = v.getTop();
		}
		else {
			// With no children there is no offset, so the sentinel makes the later restore skip.
			_y = Integer.MIN_VALUE;
		}
	}

	public void setToListView(ListView listView)
	{
		if(_position < 0 || _y == Integer.MIN_VALUE) {
			return;
		}

		listView.setSelectionFromTop(_position, _y);
	}

	//---------------------------------------------------------
	// data members
	//
	private int _position = -1;
	private int _y = Integer.MIN_VALUE;
}
