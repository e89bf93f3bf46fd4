/*
 * Shows a step label and a weight value, and passes taps on the weight view to a registered
 * listener along with this editor. The child views are found in onFinishInflate, so setWeight,
 * setStep and setEditable work only after the layout has been inflated. Otherwise they hit null
 * fields.
 */
package jp.co.bratavia.bu01a.view.powertest.result;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.textview.TextView;

public class PowerTestRunEditor extends FrameLayout implements View.OnClickListener {
    
    ////////
    // Types
    //
    public interface OnPowerTestRunEditorButtonClickListener {
        
        public abstract void onPowerTestRunEditorWeightButtonClick(PowerTestRunEditor editor);
        
    }
    
    ////////
    // Variables
    //
    private TextView _stepView;
    private TextView _weightButton;
    private OnPowerTestRunEditorButtonClickListener _listener;
    
    ////////
    // Constructors
    //
    
    public PowerTestRunEditor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    public PowerTestRunEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public PowerTestRunEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public PowerTestRunEditor(Context context) {
        super(context);
    }
    
    @Override
    public void onFinishInflate() {
        
        super.onFinishInflate();
        
        // This view is registered as the weight view's click handler, and onClick picks out the
        // tap by view id.
        _weightButton = (TextView)findViewById(R.id.weight);
        _weightButton.setOnClickListener(this);
        
        _stepView = (TextView)findViewById(R.id.step);
    }
    
    /**
     * Only one listener is kept, and a later call replaces it. Passing null makes weight taps do
     * nothing.
     */
    public void setOnPowerTestRunEditorButtonClickListener(OnPowerTestRunEditorButtonClickListener listener) {
        
        _listener = listener;
    }
    
    public void setEditable(boolean editable) {
        // Only clickability changes, so with false the weight taps stop reaching onClick while the
        // shown value stays visible.
        _weightButton.setClickable(editable);
    }
    
    public void setWeight(float kg) {
        // Shows one decimal place in the default locale, so 65f becomes "65.0".
        _weightButton.setText(String.format("%.1f", kg));
    }
    
    public void setStep(int step) {
        
        // The step number is passed as a format argument to the step_u string resource.
        _stepView.setText(getResources().getString(R.string.step_u, step));
    }
    
    @Override
    public void onClick(View view) {
        
        // Only the weight view's id is handled. Without a listener the tap is dropped.
        if (view.getId() == R.id.weight) {
            if (_listener != null) {
                _listener.onPowerTestRunEditorWeightButtonClick(this);
            }
        }
    }
}
