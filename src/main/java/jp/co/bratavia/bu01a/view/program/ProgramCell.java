/*
 * Base row for program lists. It shows the one-based step number and the formatted time of one
 * program entry, and tints its background. ProgramListAdapter calls setup for each bound row.
 * Subclasses extend setup, may remap which data entry the time comes from through
 * convertCellIndexToDataIndex, and may react to selection mode in setSelectable.
 */
package jp.co.bratavia.bu01a.view.program;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.view.list.ListCell;
import jp.co.bratavia.lib.lang.PrimitiveTextConverter;
import jp.co.bratavia.lib.widget.textview.TextView;

public abstract class ProgramCell extends ListCell {
    
    //////////////
    // Variables
    //
    private TextView _stepText;
    private TextView _timeText;
    
    //////////////
    // Constructors
    //
    
    public ProgramCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    public ProgramCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public ProgramCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ProgramCell(Context context) {
        super(context);
    }
    
    //////////////
    // Overrides : ListCell
    //
    @Override
    protected void onFinishInflate() {
        
        // まず、基底クラスの処理を呼ぶ。
        //
        super.onFinishInflate();
        
        // 要素を取得しておく。
        //
        _stepText = (TextView)findViewById(R.id.step);
        _timeText = (TextView)findViewById(R.id.time);
        
        //
        // 背景にColorFilterをかける。
        final Drawable background = getBackground();
        if (background != null) {
            // MULTIPLY scales each colour channel of the background by the listBackground colour,
            // so white areas take on that colour. A view with no background is left alone.
            background.setColorFilter(ContextCompat.getColor(getContext(), R.color.listBackground), PorterDuff.Mode.MULTIPLY);
        }
    }

    //////////////
    // Privates
    //
    protected int convertCellIndexToDataIndex(int cellIndex) {
        return cellIndex;
    }
    
    //////////////
    // Inners
    //
    public void setup(ProgramListView listView, PrimitiveTextConverter timeTextConverter, ProgramDataList programList, int index, boolean isSelectable) {
        
        _stepText.setText(Integer.toString(index + 1)); // index+1を表示する。
        // The converter decides the text format, and the adapter chooses it from the program type.
        _timeText.setText(timeTextConverter.convertFloat(programList.getProgramDataAtIndex(convertCellIndexToDataIndex(index)).getTime()));
        setSelectable(isSelectable);
    }
    
    public TextView getStepTextView() {
        return _stepText;
    }
    
    public TextView getTimeTextView() {
        return _timeText;
    }
    
    /**
     * Does nothing at this level. ProgramListView.setCellSelectable calls it on every attached
     * cell, and setup calls it on every bind.
     */
    public void setSelectable(boolean isSelectable) {
        ;
    }
}
