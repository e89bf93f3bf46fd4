/*
 * A program row that adds a torque value, a slant on/off label and, when the layout has it, the
 * same torque converted with CalcTool.convertKpToNm, on top of the step and time from ProgramCell.
 * setup picks the torque number format from the list's program type before formatting, so
 * convertTorqueToString must not be called before setup.
 */
package jp.co.bratavia.bu01a.view.program;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.program.data.ProgramData;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.lib.lang.PrimitiveTextConverter;
import jp.co.bratavia.lib.util.MethodLog;
import jp.co.bratavia.lib.widget.textview.TextView;

public final class SlantProgramCell extends ProgramCell {
    
    //////////
    // Variables
    //
    private TextView _torque0Text;
    private TextView _slantText;
    private TextView _torque1Text;
    private String _torqueTextFormat;
    
    //////////
    // Constructor
    //
    
    public SlantProgramCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    public SlantProgramCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public SlantProgramCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SlantProgramCell(Context context) {
        super(context);
    }
    
    //////////
    // Overrides : ListCell
    //

    @Override
    public void onFinishInflate() {
        
        super.onFinishInflate();
        
        _torque0Text = (TextView)findViewById(R.id.torque0);
        
        _torque0Text = (TextView)findViewById(R.id.torque0);
        
        _slantText = (TextView)findViewById(R.id.slant);
        
        // Some layouts may not have this view, so setup checks it for null before use.
        _torque1Text = (TextView)findViewById(R.id.torque1);
    }

    //////////
    // Privates
    //
    protected String convertTorqueToString(float torque) {
        return String.format(_torqueTextFormat, torque);
    }
    
    //////////
    // Controls
    //
    
    @Override
    public void setup(ProgramListView listView, PrimitiveTextConverter timeTextConverter, ProgramDataList programList, int index, boolean isSelectable) {
        
        super.setup(listView, timeTextConverter, programList, index, isSelectable);
        
        int unitType = programList.getProgramType();
        // Type 0 gives one decimal place and type 1 gives none. For example, 12.34 shows as "12.3"
        // under type 0 and "12" under type 1. Any other type logs a warning and uses one decimal
        // place.
        switch(unitType) {
        case 0:
            _torqueTextFormat = "%.1f";
            break;
        case 1:
            _torqueTextFormat = "%.0f";
            break;
        default:
            // 想定外。ログを出して処理は続ける。
            //
            _torqueTextFormat = "%.1f";
            MethodLog.w("未対応のプログラムタイプ(%d)", unitType);
            break;
        }
        // The raw index is used here, while the time in super.setup goes through
        // convertCellIndexToDataIndex. The two refer to the same entry while that mapping is the
        // identity.
        final ProgramData progData = programList.getProgramDataAtIndex(index);
        _torque0Text.setText(convertTorqueToString(progData.getKPTorque()));
        // The label comes from one of two string resources, chosen by isSlantEnabled.
        _slantText.setText(getContext().getResources().getString(progData.isSlantEnabled() ? R.string.listDataSlantOn : R.string.listDataSlantOff));
        
        final TextView torque1TextView = _torque1Text;
        if (torque1TextView != null) {
            // The converted value uses the same format as the first torque column, so type 1 also
            // rounds it to a whole number.
            _torque1Text.setText(convertTorqueToString(CalcTool.convertKpToNm(programList.getProgramDataAtIndex(index).getKPTorque())));
        }
    }
}
