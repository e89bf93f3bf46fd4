/*
 * Serves as one device row: an underlined text view holding a SimpleButton with id button, whose
 * taps go to one listener together with the row index given in setup. onFinishInflate must run
 * before setup, since it looks the button up. setup runs again each time the row is reused, so the
 * reported index follows the latest call.
 */
package jp.co.bratavia.bu01a.view.bluetoothsetting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.widget.SimpleButton;
import jp.co.bratavia.lib.widget.underlineTextView.UnderlineTextView;

public final class BTDeviceCell extends UnderlineTextView implements View.OnClickListener {

    public interface OnButtonClickListener {
        void onButtonClick(BTDeviceCell deviceCell, int index);
    }

    private OnButtonClickListener _listener;

    private SimpleButton _button;

    /**
     * Row position from the latest setup call, sent back with button clicks.
     */
    private int _index;

    public BTDeviceCell(Context context) {
        super(context);
    }

    public BTDeviceCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BTDeviceCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BTDeviceCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        _listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _button = (SimpleButton)this.findViewById(R.id.button);
        _button.setOnClickListener(this);
    }

    public void setup(int index, String text, String buttonText) {
        _index = index;
        this.setText(text);
        // A null button text hides the button but keeps its space.
        _button.setVisibility((buttonText != null) ? View.VISIBLE : View.INVISIBLE);
        _button.setText(buttonText);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, button taps are ignored.
        if (_listener != null) {
            _listener.onButtonClick(this, _index);
        }
    }

}
