/*
 * Shows a popover, as a dialog fragment, that lets the user pick left and right graph styles from
 * a given style array. create() builds an instance with the starting indices and a listener, and
 * start() shows it under a fixed tag. The inflated view reports each change through
 * onChangeSelect, which updates the stored indices. onDoneCancel sends them to the listener only
 * when the user did not cancel, then hides the popover. The static stop() removes any shown
 * instance found by that same tag.
 */
package jp.co.bratavia.bu01a.graph;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.graph.view.GraphStyleSelectorView;
import jp.co.bratavia.lib.app.popover.PopoverController;

public class GraphStyleSelector extends PopoverController implements
		GraphStyleSelectorView.OnChangeSelectListener,
		GraphStyleSelectorView.OnDoneCancelListener {
	public interface OnSelectGraphStyleListener {
		void onSelectGraphStyle(GraphStyleSelector gss,
				int leftStyleIndex, int rightStyleIndex);
	}

	private static final String DIALOG_TAG = "GraphStyleSelector";
	private int[] _styleArray;
	private int _leftStyleIndex;
	private int _rightStyleIndex;
	private OnSelectGraphStyleListener _listener;

	/**
	 * Private so that instances come only from create(), which sets every field.
	 */
	private GraphStyleSelector() {}

	@Override
	protected View createView(Context context) {
		GraphStyleSelectorView view = (GraphStyleSelectorView) LayoutInflater
				.from(context).inflate(R.layout.view_graph_style_selector, null);
		// The selector itself serves as both the change listener and the done/cancel listener.
		view.setup(_styleArray, _leftStyleIndex, _rightStyleIndex, this, this);
		return view;
	}

	@Override
	public void onChangeSelect(GraphStyleSelectorView view,
			int leftStyleIndex, int rightStyleIndex) {
		_leftStyleIndex = leftStyleIndex;
		_rightStyleIndex = rightStyleIndex;
	}

	@Override
	public void onDoneCancel(GraphStyleSelectorView view, boolean cancel) {
		if (!cancel) {
			// Sends the most recent indices from onChangeSelect, or the starting ones from create
			// if nothing changed.
			_listener.onSelectGraphStyle(this, _leftStyleIndex, _rightStyleIndex);
		}
		hide();
	}

	public void start(FragmentActivity activity) {
		startWithDialog(activity, DIALOG_TAG);
	}

	/**
	 * Static so that any holder of the FragmentManager can dismiss the popover without keeping a
	 * reference to it. If no fragment has the tag, nothing happens.
	 */
	public static void stop(FragmentManager fm) {
		Fragment remove = fm.findFragmentByTag(DIALOG_TAG);
		if (remove != null) {
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.remove(remove);
			fragmentTransaction.commit();
		}
	}

	public static GraphStyleSelector create(int[] styleArray,
			int leftStyleIndex, int rightStyleIndex,
			OnSelectGraphStyleListener listener) {
		GraphStyleSelector gss = new GraphStyleSelector();
		gss._styleArray = styleArray;
		gss._leftStyleIndex = leftStyleIndex;
		gss._rightStyleIndex = rightStyleIndex;
		gss._listener = listener;
		return gss;
	}
}
