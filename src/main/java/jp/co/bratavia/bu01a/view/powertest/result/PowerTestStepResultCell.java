/*
 * Renders one power-test step result as a list row: the step number, the time, torque in two
 * units, max rpm, max power and power per weight. The text views are cached once in
 * onFinishInflate, and the list adapter calls setup for each position it binds. Any value that is
 * missing or invalid is shown as "-".
 */
package jp.co.bratavia.bu01a.view.powertest.result;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.data.list.powertest.PowerTestStepResult;
import jp.co.bratavia.bu01a.view.list.ListCell;
import jp.co.bratavia.lib.widget.textview.TextView;

public final class PowerTestStepResultCell extends ListCell {
    
    //////////
    // Member variables
    //
    private TextView _stepTextView;
    private TextView _timeTextView;
    private TextView _kpTorqueTextView;
    private TextView _nmTorqueTextView;
    private TextView _maxRpmTextView;
    private TextView _maxPowerTextView;
    private TextView _maxPowerPerWeightTextView;
    
    //////////
    // Constructors
    //
    
    public PowerTestStepResultCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    public PowerTestStepResultCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public PowerTestStepResultCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public PowerTestStepResultCell(Context context) {
        super(context);
    }
    
    //////////
    // Overrides : CommonSeparatedView
    //
    
    @Override
    protected void onFinishInflate() {
        
        super.onFinishInflate();
        
        _stepTextView = findTextView(R.id.step);
        _timeTextView = findTextView(R.id.time);
        _kpTorqueTextView = findTextView(R.id.kp);
        _nmTorqueTextView = findTextView(R.id.nm);
        _maxRpmTextView = findTextView(R.id.rpm);
        _maxPowerTextView = findTextView(R.id.w);
        _maxPowerPerWeightTextView = findTextView(R.id.wkg);
    }
    
    private TextView findTextView(int id) {
        
        return (TextView)findViewById(id);
    }
    
    public void setup(int index, float weight, PowerTestStepResult result) {
        
        float kp = result.getTorque();
        // Negative torque counts as invalid, and both torque columns then show "-". Zero is still
        // formatted.
        boolean isTorqueValid = kp >= 0.0f;
        String kpStr = "-";
        String nmStr = "-";
        
        _stepTextView.setText(Integer.toString(index + 1)); // index+1を表示する。
        // The cast truncates the time, so 12.9 is shown as "12".
        _timeTextView.setText(Integer.toString((int)result.getTime()));
        if (isTorqueValid) {
            kpStr = String.format("%.1f", kp);
            // The Nm column is derived from the same kp value through CalcTool, and uses the same
            // one-decimal format.
            nmStr = String.format("%.1f", CalcTool.convertKpToNm(kp));
        }
        _kpTorqueTextView.setText(kpStr);
        _nmTorqueTextView.setText(nmStr);
        
        String maxRpmStr = ValueTool.createStringFloat("%.0f", result.getMaxRpm());
        // A null result from ValueTool.createStringFloat is treated as no value.
        if (maxRpmStr == null) {
            maxRpmStr = "-";
        }
        _maxRpmTextView.setText(maxRpmStr);
        // Max rpm is drawn in the invalid-text colour when the result reports that the next step's
        // max rpm is greater than this one. Otherwise it uses the normal cell text colour.
        _maxRpmTextView.setTextColor(ContextCompat.getColor(getContext(), result.isNextMaxRpmIsGraterThanThis() ? R.color.listItemInvalidText : R.color.listCellText));
        
        float maxPower = result.getMaxPower();
        String maxPowerStr = ValueTool.createStringFloat("%.0f", maxPower);
        String maxPowerPerWeightStr;
        // When power has no string form, the per-weight column also shows "-", so the two columns
        // stay consistent.
        if (maxPowerStr == null) {
            maxPowerStr = "-";
            maxPowerPerWeightStr = "-";
        }
        else {
            // Power is divided by the weight the caller passed in. For example, 300 W at 60 kg
            // gives "5.00".
            maxPowerPerWeightStr = ValueTool.createStringFloat("%.2f", (maxPower / weight));
        }
        _maxPowerTextView.setText(maxPowerStr);
        _maxPowerPerWeightTextView.setText(maxPowerPerWeightStr);
    }
}
