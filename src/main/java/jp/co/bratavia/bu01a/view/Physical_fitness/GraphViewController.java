/*
 * Builds the graph's layers and markers inside a screen layout and moves an RPM cursor over them.
 * The constructor stacks GraphBgView, GraphView and GraphWkView centred in graphFrame and adds
 * start, goal and bicycle icons to graphBaseFrame. It also hides the rpmFrame. setup passes the
 * data and TorqueSender to the three views and places the icons from the GraphView's position and
 * size. The cursor moves between two x positions set from an RPM by setRpmCursorTranslation or
 * initRpmCursorTranslation; perRpmCursorTranslation interpolates between them.
 */
package jp.co.bratavia.bu01a.view.Physical_fitness;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.mode.physical_fitness.RunActivity;
import jp.co.bratavia.bu01a.data.PhysicalFitnessData;
import jp.co.bratavia.bu01a.data.value.set.IntValueSet;
import jp.co.bratavia.lib.widget.ImageView;

public class GraphViewController {

	private GraphView _graphView;
	private GraphBgView _graphBgView;
	private GraphWkView _graphWkView;
	private ImageView _bgView2;
	private PhysicalFitnessData _data;
	private int _progType;

	private ImageView _startView;
	private ImageView _goalView;
	private ImageView _bicycleView;
	private boolean _isResult;

	View _rpmLayout;
	private ImageView _cursorView;
	private float _rpmFrom;
	private float _rpmTo;

	private final int WC = FrameLayout.LayoutParams.WRAP_CONTENT;

	public GraphViewController(Context context,
							   PhysicalFitnessData data,
							   IntValueSet currentValueSet,
							   View view, int progType, boolean isResult) {
		_data = data;
		_progType = progType;
		_isResult = isResult;

		FrameLayout baseFrame = (FrameLayout) view.findViewById(R.id.graphBaseFrame);
		FrameLayout graphBaseFrame = (FrameLayout) view.findViewById(R.id.graphFrame);
		// Both branches add the same three views in the same order. A FrameLayout draws later
		// children on top, so the outline view lies above the fill, which lies above the backdrop.
		if (_progType == 11) {

			_graphBgView = new GraphBgView(context);
			graphBaseFrame.addView(_graphBgView, createParamCenter(WC, WC));

			_graphView = new GraphView(context);
			graphBaseFrame.addView(_graphView, createParamCenter(WC, WC));


		    _graphWkView = new GraphWkView(context);
			graphBaseFrame.addView(_graphWkView, createParamCenter(WC, WC));
		} else {
			_graphBgView = new GraphBgView(context);
			graphBaseFrame.addView(_graphBgView, createParamCenter(WC, WC));

			_graphView = new GraphView(context);
			graphBaseFrame.addView(_graphView, createParamCenter(WC, WC));

		    _graphWkView = new GraphWkView(context);
			graphBaseFrame.addView(_graphWkView, createParamCenter(WC, WC));
		}

		// The icons go into the outer frame with no gravity, so they start at its top-left corner
		// and are placed only by the translations set later.
		_startView = new ImageView(context);
		_startView.setImageResource(R.drawable.ptesui_length_icon_s);
		baseFrame.addView(_startView, createParam(WC, WC));

		_goalView = new ImageView(context);
		_goalView.setImageResource(R.drawable.ptesui_length_icon_g);
		baseFrame.addView(_goalView, createParam(WC, WC));

		_bicycleView = new ImageView(context);
		_bicycleView.setImageResource(R.drawable.ptesui_length_icon_bike);
		baseFrame.addView(_bicycleView, createParam(WC, WC));

		_rpmLayout = view.findViewById(R.id.rpmFrame);
		_cursorView = (ImageView) _rpmLayout.findViewById(R.id.rpmCursor);
		// INVISIBLE hides the RPM frame but keeps its space in layout until setRpmCursor(true) is
		// called.
		setRpmCursor(false);
	}

	private FrameLayout.LayoutParams createParamCenter(int w, int h) {
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(w, h);
		param.gravity = Gravity.CENTER;
		return param;
	}

	private FrameLayout.LayoutParams createParam(int w, int h) {
		return new FrameLayout.LayoutParams(w, h);
	}

	//------------------------------------------------------------

	public void setup(RunActivity.TorqueSender torqueSender) {
		if (_graphView != null) {
			_graphView.setup(_data, torqueSender, _isResult);
		}
		if(_graphBgView != null) {
			_graphBgView.setup(_data, torqueSender, _isResult);
		}
		if(_graphWkView != null) {
			_graphWkView.setup(_data, torqueSender, _isResult);
		}
		// Icon positions use the current widths and heights of the icons and the graph view. These
		// are 0 before layout, so the icons land correctly only if this runs after layout.
		if (_bicycleView != null) {
			setBicycleTranslation(0f);
		}
		if (_startView != null) {
			setStartTranslation();
		}
		if (_goalView != null) {
			setGoalTranslation();
		}
		if (_rpmLayout != null) {
			if(_cursorView != null) {
				// RPM 0.5 maps to per 0.00333, close to the left edge. On the first call the
				// previous target is 0, and it becomes the start of the move.
				setRpmCursorTranslation(0.5f);
			}
			setRpmCursor(false);
		}
	}

	//------------------------------------------------------------

	public GraphView getGraphView() {
		return _graphView;
	}

	public GraphBgView getGraphBgView() {
		return _graphBgView;
	}

	public GraphWkView getGraphWkView() {
		return _graphWkView;
	}

	/**
	 * per is course progress from 0 to 1. The icon is centred horizontally on the computed point,
	 * with its bottom edge resting on it.
	 */
	public void setBicycleTranslation(float per) {
		if (_graphView == null) {
			return;
		}
		// For type 11 the point rides up the diagonal. For a graph at x 0 that is 300 wide and 150
		// high, per 0.5 gives x 150, 75 above the bottom.
		if (_progType == 11) {
			float iw = _bicycleView.getWidth();
			float ih = _bicycleView.getHeight();

			float x0 = _graphView.getX();
			float y0 = _graphView.getY() + _graphView.getHeight();
			float tx = x0 + _graphView.getWidth() * per;
			float ty = y0 - _graphView.getHeight() * per;
			_bicycleView.setTranslationX(tx - iw / 2);
			_bicycleView.setTranslationY(ty - ih);
		} else {
			float iw = _bicycleView.getWidth();
			float ih = _bicycleView.getHeight();

			float x0 = _graphView.getX();
			float y0 = _graphView.getY() + _graphView.getHeight();
			float gw = _graphView.getWidth();
			float g3 = 0.33f;
			// tx already includes x0 and -iw/2. The unshifted position gw * per is compared with
			// fractions of gw to pick a step height of 1/3, 2/3 or full. With gw 300 and per 0.5,
			// it is 150, which exceeds 99, giving 2/3 height.
			float tx = x0 - iw / 2 + _graphView.getWidth() * per;
			float ty;
			// The comparisons are strict, so per exactly 0.66 stays on the two-thirds step and per
			// 0.33 on the one-third step. Per 0.9 gives 270, which exceeds 198, so the height is
			// full.
			if (gw * per > gw * 0.66f) {
				ty = y0 - _graphView.getHeight() * 1.0f;
			} else if (gw * per > gw * g3) {
				ty = y0 - _graphView.getHeight() * 0.66667f;
			} else {
				ty = y0 - _graphView.getHeight() * 0.33333f;
			}
			_bicycleView.setTranslationX(tx);
			_bicycleView.setTranslationY(ty - ih);
		}
	}

	public void setStartTranslation() {
		if (_graphView == null) {
			return;
		}
		// For type 11 the start icon sits at the bottom-left corner. For other types it sits one
		// third up from the bottom, on top of the first step.
		if (_progType == 11) {
			float iw = _startView.getWidth();
			float ih = _startView.getHeight();

			float x0 = _graphView.getX();
			float y0 = _graphView.getY() + _graphView.getHeight();
			_startView.setTranslationX(x0 - iw / 2);
			_startView.setTranslationY(y0 - ih);
		} else {
			float iw = _startView.getWidth();
			float ih = _startView.getHeight();

			float x0 = _graphView.getX();
			float y0 = _graphView.getY() + _graphView.getHeight() - _graphView.getHeight() / 3;
			_startView.setTranslationX(x0 - iw / 2);
			_startView.setTranslationY(y0 - ih);
		}
	}

	/**
	 * For every program type, the goal icon's bottom centre sits on the graph's top-right corner.
	 */
	public void setGoalTranslation() {
		if (_graphView == null) {
			return;
		}
		float iw = _goalView.getWidth();
		float ih = _goalView.getHeight();

		float x0 = _graphView.getX();
		float y0 = _graphView.getY() + _graphView.getHeight();
		float tx = x0 + _graphView.getWidth() * 1.0f;
		float ty = y0 - _graphView.getHeight() * 1.0f;
		_goalView.setTranslationX(tx - iw / 2);
		_goalView.setTranslationY(ty - ih);
	}

	/**
	 * Returns the RPM frame's View visibility constant, VISIBLE or INVISIBLE as set by
	 * setRpmCursor, not a boolean.
	 */
	public int getRpmCursorEnabled() {
		return _rpmLayout.getVisibility();
	}

	public void setRpmCursor(boolean enabled) {
		if (enabled) {
			_rpmLayout.setVisibility(View.VISIBLE);
		} else {
			_rpmLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Each call turns the previous target into the new start, so successive calls chain moves that
	 * perRpmCursorTranslation plays back.
	 */
	public void setRpmCursorTranslation(float per) {
		_rpmFrom = _rpmTo;
		_rpmTo = calcRpmX(per);
	}

	public void initRpmCursorTranslation(float per) {
		// With both ends at the same x, any interpolation stays at that position.
		_rpmFrom = _rpmTo = calcRpmX(per);
	}

	public void posRpmCursorTranslation(float rpmX) {
		// The cursor's y is the graph's top, which is 0 after layout. It is set together with x,
		// so one call fixes the whole position.
		float y0 = _graphView.getLeftY();
		_cursorView.setTranslationX(rpmX);
		_cursorView.setTranslationY(y0);
	}

	public void perRpmCursorTranslation(float per) {
		// Linear interpolation: per 0 gives _rpmFrom, per 1 gives _rpmTo and 0.5 gives the
		// midpoint. Values outside 0 to 1 extend beyond the ends.
		float rpmX = _rpmFrom + (_rpmTo - _rpmFrom) * per;
		posRpmCursorTranslation(rpmX);
	}

	/**
	 * Maps an RPM to an x position on three piecewise-linear thirds of the width: below 50, 50 to
	 * 70, and above 70. Half the cursor width is subtracted, so the cursor's centre lands on the
	 * point.
	 */
	private float calcRpmX(float rpm) {
		// The cap at 109 limits the last segment to (109-70)/45*0.333+0.667, about 0.956 of the
		// width. For example, RPM 60 gives 10/20*0.333+0.333 = 0.4995, about 150 on a graph 300
		// wide.
		if (rpm > 109) {
			rpm = 109;
		}
		float per;
		if (rpm > 70) {
			//T3 2/3～1の区間
			per = (rpm - 70f) / 45f * 0.333f + 0.667f;
		} else if (rpm >= 50) {
			//T2 1/3～2/3の区間
			per = (rpm - 50f) / 20f * 0.333f + 0.333f;
		} else {
			//T1 0～1/3の区間
			per = rpm / 50f * 0.333f;
		}
		return _graphView.getLeftX() + _graphView.getWidth() * per - _cursorView.getWidth() / 2;
	}
}
