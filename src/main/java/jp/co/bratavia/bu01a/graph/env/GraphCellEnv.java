/*
 * Holds the horizontal layout state of one graph cell, in two steps. setup records the cell index,
 * its pixel start, its display range and its layout kind. It then hands the cell to the horizontal
 * calculator, if one exists. afterSetup stores the time-list indices and the XY time range. It
 * also derives a wider event-flag time window through the same calculator, so it needs a non-null
 * calculator and must follow setup.
 */
package jp.co.bratavia.bu01a.graph.env;

import jp.co.bratavia.bu01a.graph.calc.h.GraphHorizontalCalculator;
import jp.co.bratavia.lib.util.MethodLog;

public class GraphCellEnv {
	
	public static final byte LAYOUT_AT_START    = 0;
	public static final byte LAYOUT_AT_INTERIM  = 1;
	public static final byte LAYOUT_AT_LAST     = 2;
	public static final byte LAYOUT_AT_SINGLE   = 3;
	
	private GraphEnv _graphEnv;
	
	private int _index;
	private float _startPos;
	private float _start;
	private float _end;
	private float _startTime;
	private float _endTime;
	private int _startIndex;
	private int _endIndex;
	private float _eventFlagStartTime;
	private float _eventFlagEndTime;
	
	private byte _layoutAt;

	public GraphCellEnv(GraphEnv graphEnv) {
		_graphEnv = graphEnv;
	}
	
	public void setup(int index, float start, float end, byte layoutAt) {
		
		_index = index;
		// Cells sit side by side: with a display width of 200, cell 3 starts at 600.
		_startPos = _graphEnv.getCellDispWidth() * _index;
		_start = start;
		_end = end;
		// -1 marks the time-list indices as unset until afterSetup supplies them.
		_startIndex = -1;
		_endIndex = -1;
		
		// Any value other than the four layout constants is logged and replaced by
		// LAYOUT_AT_INTERIM, so _layoutAt always holds one of them.
		switch (layoutAt) {
		case LAYOUT_AT_START:
		case LAYOUT_AT_INTERIM:
		case LAYOUT_AT_LAST:
		case LAYOUT_AT_SINGLE:
			break;
		default:
			MethodLog.e("layoutAt(%d)が不当", layoutAt);
			layoutAt = LAYOUT_AT_INTERIM;
			break;
		}
		_layoutAt = layoutAt;
		
		GraphHorizontalCalculator hCalculator = _graphEnv.getHorizontalEnv().getCalculator();
		// Without a calculator the cell keeps only the values set above.
		if (hCalculator != null) {
			hCalculator.setupCellEnv(this);
		}
	}
	
	public void afterSetup(int startIndex, int endIndex, float startTime, float endTime) {
		
		_startIndex = startIndex;
		_endIndex = endIndex;
		_startTime = startTime;
		_endTime = endTime;
		
		GraphHorizontalCalculator hCalculator = _graphEnv.getHorizontalEnv().getCalculator();
		// The calculator is used here without a null check, so afterSetup relies on one being
		// present.
		_eventFlagStartTime = hCalculator.calculateTimeAtPosition(this, -3.0F);
		// The window runs from position -3 to width + 25, past the right edge; width 200 gives -3
		// to 225, converted to times.
		_eventFlagEndTime = hCalculator.calculateTimeAtPosition(this, _graphEnv.getHorizontalEnv().getCellDispWidth() + 28 - 3);
	}

	public int getIndex() {
		return _index;
	}
	
	public GraphEnv getGraphEnv() {
		return _graphEnv;
	}
	
	public GraphHorizontalEnv getHorizontalEnv() {
		return _graphEnv.getHorizontalEnv();
	}
	
	public GraphHorizontalCalculator getHorizontalCalculator() {
		return _graphEnv.getHorizontalEnv().getCalculator();
	}
	
	/*
	 * 0始まりの座標
	 */
	public float getStartPos() {
		return _startPos;
	}
	
	/*
	 * 表示開始時刻
	 */
	public float getStart() {
		return _start;
	}
	
	/*
	 * 表示終了時刻
	 */
	public float getEnd() {
		return _end;
	}
	
	/**
	 * XY表示開始時刻
	 * @return start
	 */
	public float getStartTime() {
		return _startTime;
	}
	/**
	 * XY表示終了時刻
	 * @return end
	 */
	public float getEndTime() {
		return _endTime;
	}
	
	public boolean isInnerTime(float time) {
		// Both ends are inclusive.
		return (time >= _startTime && time <= _endTime);
	}
	
	public boolean isInnerEventFlagTime(float time) {
		// Half-open: a time equal to the window end is outside it.
		return (time >= _eventFlagStartTime && time < _eventFlagEndTime);
	}
	
	/*
	 * TimeList開始Index
	 */
	public int getStartIndex() {
		return _startIndex;
	}
	
	/*
	 * TimeList終了Index
	 */
	public int getEndIndex() {
		return _endIndex;
	}
	
	public float getEventFlagStartTime() {
		return _eventFlagStartTime;
	}
	public float getEventFlagEndTime() {
		return _eventFlagEndTime;
	}
	
	public byte getLayoutAt() {
		return _layoutAt;
	}
}
