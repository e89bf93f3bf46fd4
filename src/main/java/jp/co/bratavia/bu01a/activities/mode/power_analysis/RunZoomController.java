/*
 * Drives zoom-in and zoom-out buttons over a stored range index into a RangeDataList. The
 * constructor registers itself on both buttons, bounds the value set to 0 through count - 1 and
 * sets button states. A click moves the index, clamps it, stores it, updates the buttons and
 * passes the new RangeData to the listener. reflectScale re-sends the current level without
 * changing it.
 */
package jp.co.bratavia.bu01a.activities.mode.power_analysis;

import android.view.View;

import jp.co.bratavia.bu01a.data.value.set.IntValueSet;

public class RunZoomController
	implements View.OnClickListener
{
	private View                      _inButton;
	private View                      _outButton;
	private RangeDataList             _rangeDataList;
	private IntValueSet               _rangeIndexValueSet;
	private OnChangeZoomListener      _listener;

	public RunZoomController( View inButton, View outButton, RangeDataList rangeDataList, IntValueSet rangeIndexValueSet, OnChangeZoomListener listener )
	{
		_inButton = inButton;
		inButton.setOnClickListener( this );

		_outButton = outButton;
		outButton.setOnClickListener( this );

		_rangeDataList = rangeDataList;

		_rangeIndexValueSet = rangeIndexValueSet;
		// With the four ranges of RangeDataList this bounds the index to 0..3.
		rangeIndexValueSet.setMinMax( 0, rangeDataList.getRangeDataCount() - 1 );

		_listener = listener;

		setButtonsEnabled();
	}

	/**
	 * Zoom-in is disabled at the last index and zoom-out at index 0.
	 */
	private void setButtonsEnabled()
	{
		int v = _rangeIndexValueSet.getValue();

		_inButton.setEnabled( v != _rangeDataList.getRangeDataCount() - 1 );
		_outButton.setEnabled( v != 0 );
	}

	public RangeDataList getRangeDataList()
	{
		return _rangeDataList;
	}
	public RangeDataList.RangeData getRangeData()
	{
		return _rangeDataList.getRangeDataAtIndex( _rangeIndexValueSet.getValue() );
	}

	public void reflectScale()
	{
		callListener( _rangeIndexValueSet.getValue() );
		setButtonsEnabled();
	}

	@Override
	public void onClick( View v )
	{
		// For example, at index 3 of 4, pressing in gives 4, which is clamped back to 3; since
		// that equals the stored value, the method returns without notifying.
		int index = _rangeIndexValueSet.getValue();
		int count = _rangeDataList.getRangeDataCount();

		if( v == _inButton )
		{
			index++;

			if( index >= count )
			{
				index = count - 1;
			}
		}
		else if( v == _outButton )
		{
			index--;

			if( index < 0 )
			{
				index = 0;
			}
		}
		else
		{
			// Clicks from any other view are ignored.
			return;
		}

		if( index == _rangeIndexValueSet.getValue() )
		{
			return;
		}

		_rangeIndexValueSet.setValue( index );

		setButtonsEnabled();

		callListener( index );
	}

	/**
	 * The listener is optional; an index outside the list throws from getRangeDataAtIndex.
	 */
	public void callListener( int index )
	{
		if( _listener != null )
		{
			_listener.onChangeZoom( this, _rangeDataList.getRangeDataAtIndex( index ) );
		}
	}

	public interface OnChangeZoomListener
	{
		public void onChangeZoom( RunZoomController ctrl, RangeDataList.RangeData data );
	}
}
