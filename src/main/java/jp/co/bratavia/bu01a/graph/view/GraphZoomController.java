/*
 * Keeps a zoom index within 0..count-1 and drives a zoom-in and a zoom-out button from it: "in"
 * lowers the index and "out" raises it, and each button is disabled at its end of the range. When
 * built from an IntValueSet, the index mirrors the set's value; otherwise it starts at 0. Each
 * real change is reported to OnZoomListener with a flag saying whether the user caused it.
 */
package jp.co.bratavia.bu01a.graph.view;

import android.view.View;

import jp.co.bratavia.bu01a.data.value.set.IntValueSet;

public class GraphZoomController implements View.OnClickListener {
    interface OnZoomListener {
        void zoomChanged(GraphZoomController zoomController, boolean isChangedByUser);
    }

    private IntValueSet _valueSet;
    private View _inButton;
    private View _outButton;
    private int _count;
    private int _index;
    private OnZoomListener _listener;

    private GraphZoomController(IntValueSet valueSet, View inButton, View outButton,
                         OnZoomListener listener) {
        _valueSet = valueSet;
        // The current value of the set is used directly as the index, and the count is max - min +
        // 1.
        _index = valueSet.getValue();
        int count = _valueSet.getMax() - _valueSet.getMin() + 1;
        commonInit(inButton, outButton, listener, count);
    }

    private GraphZoomController(int count, View inButton, View outButton,
                         OnZoomListener listener) {
        commonInit(inButton, outButton, listener, count);
    }

    private void commonInit(View inButton, View outButton, OnZoomListener listener, int count) {
        _inButton = setupZoomButton(inButton);
        _outButton = setupZoomButton(outButton);
        _listener = listener;
        _count = count;
        fixZoomButtons();
    }

    private View setupZoomButton(View zoomButton) {
        if (zoomButton == null) { return null; }
        zoomButton.setOnClickListener(this);
        return zoomButton;
    }

    private void fixZoomButtons() {
        // The in button also needs more than one level. For example, with count 3, index 0
        // disables "in" and index 2 disables "out".
        if (_inButton != null) { _inButton.setEnabled(_count > 1 && _index != 0); }
        if (_outButton != null) { _outButton.setEnabled(_index != _count - 1); }
    }

    public int getCount() { return _count; }

    public int getIndex() { return _index; }

    public boolean setZoom(int idx, boolean isChangedByUser) {
        // Rejects an index that is out of range or unchanged, so the listener only hears about
        // real changes.
        if ((idx < 0) || (idx >= _count) || (idx == _index)) { return false; }
        _index = idx;
        if (_valueSet != null) { _valueSet.setValue(_index); }
        fixZoomButtons();
        _listener.zoomChanged(this, isChangedByUser);
        return true;
    }

    public void update() {
        // Picks up a value that was changed on the set from outside and reports it as a user
        // change.
        if ((_valueSet == null) || (_index == _valueSet.getValue())) return;
        setZoom(_valueSet.getValue(), true);
    }

    @Override
    public void onClick(View view) {
        int idx = _index;
        if (view == _inButton) {
            // The index is clamped at the range ends, and setZoom then ignores the unchanged
            // index.
            --idx;
            if (idx < 0) idx = 0;
            setZoom(idx, true);
        } else if (view == _outButton) {
            ++idx;
            if (idx >= _count) idx = _count - 1;
            setZoom(idx, true);
        }
    }

    public static GraphZoomController create(IntValueSet valueSet, int count, View inButton, View outButton, OnZoomListener listener) {
        // Returns null when neither button exists, and also when there is no value set and at most
        // one level; in that last case the buttons are disabled.
        if((inButton == null) && (outButton == null)) return null;
        GraphZoomController zoomController = null;
        if (valueSet != null) {
            zoomController = new GraphZoomController(valueSet, inButton, outButton, listener);
        } else if (count > 1) {
            zoomController = new GraphZoomController(count, inButton, outButton, listener);
        } else {
            setDisableButton(inButton);
            setDisableButton(outButton);
        }
        return zoomController;
    }

    private static void setDisableButton(View zoomButton) {
        if (zoomButton == null) { return; }
        zoomButton.setEnabled(false);
    }
}
