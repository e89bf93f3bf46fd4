/*
 * Collects title, button and cancel rows for an ActionSheet, then inflates the sheet and wires it
 * up. The add methods queue rows until finishAdd freezes them into _lineDataArray; after that
 * every add call returns false or does nothing. createActionSheet calls finishAdd, then lays out
 * the title, the queued buttons in order and the cancel row last. It gives the sheet an id table
 * so its clicks map back to indices.
 */
package jp.co.bratavia.lib.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.util.MethodLog;

public class ActionSheetCreater {
    /**
     * LINE_STYLE_TITLE is passed only for the header row. addLine rejects it, as it does any style
     * other than 1, 2 or 3.
     */
    private static final int LINE_STYLE_TITLE = 0;
    private static final int LINE_STYLE_NORMAL = 1;
    private static final int LINE_STYLE_CANCEL = 2;
    private static final int LINE_STYLE_DESTRUCTIVE = 3;

    private class LineData {
        public int _style;
        public String _title;

        public LineData(int style, String btnTitle) {
            _style = style;
            _title = btnTitle;
        }
    }

    private String _title;
    private String _cancel;
    private List<LineData> _lineDataList;
    /**
     * Null while rows may still be added. Once it is non-null the rows are frozen and
     * _lineDataList stays null.
     */
    private LineData[] _lineDataArray;

    public ActionSheetCreater(String title) {
        _title = title;
    }

    public boolean isCancelButtonEnabled() {
        return(_cancel != null);
    }

    /**
     * Cancel is kept apart in _cancel, and only one is allowed. Normal and destructive rows are
     * appended to the list in call order. Returns false after finishAdd, on a second cancel, or on
     * an unknown style.
     */
    public boolean addLine(int lineStyle, String title) {
        if(_lineDataArray != null) {
            return(false);
        }

        switch(lineStyle) {
            case LINE_STYLE_CANCEL:
                if(_cancel != null) {
                    MethodLog.e("キャンセルを複数回追加することはできない");
                    return(false);
                }

                _cancel = title;
                break;

            case LINE_STYLE_NORMAL:
            case LINE_STYLE_DESTRUCTIVE:
                if(_lineDataList == null) {
                    _lineDataList = new ArrayList<>();
                }

                _lineDataList.add(new LineData(lineStyle, title));
                break;

            default:
                MethodLog.e("スタイル(%d)が不当", lineStyle);
                return(false);
        }

        return(true);
    }

    /**
     * The cancel checks run before the loop, so a second cancel or several cancel titles fail with
     * nothing added. An empty title list returns true and adds nothing. The loop stops at the
     * first false from addLine, and rows added before it stay.
     */
    public boolean addLines(int lineStyle, String... title) {
        if(_lineDataArray != null) {
            return(false);
        }

        if(lineStyle == LINE_STYLE_CANCEL) {
            if(_cancel != null) {
                MethodLog.e("キャンセルを複数回追加することはできない");
                return(false);
            }

            if(title.length > 1) {
                MethodLog.e("複数個のキャンセルを追加することはできない");
                return(false);
            }
        }

        for(String line : title) {
            if(!addLine(lineStyle, line)) {
                return(false);
            }
        }

        return(true);
    }

    public void addNormalLine(String title) {
        if(_lineDataArray != null) {
            return;
        }

        addLine(LINE_STYLE_NORMAL, title);
    }

    public void addNormalLines(String... title) {
        if(_lineDataArray != null) {
            return;
        }

        addLines(LINE_STYLE_NORMAL, title);
    }

    public void addCancelLine(String title) {
        if(_lineDataArray != null) {
            return;
        }

        addLine(LINE_STYLE_CANCEL, title);
    }

    public void addDestructiveLine(String title) {
        if(_lineDataArray != null) {
            return;
        }

        addLine(LINE_STYLE_DESTRUCTIVE, title);
    }

    public void addDestructiveButtons(String... title) {
        if(_lineDataArray != null) {
            return;
        }

        addLines(LINE_STYLE_DESTRUCTIVE, title);
    }

    public void finishAdd() {
        if(_lineDataArray != null) {
            return;
        }

        if(_lineDataList == null) {
            // Uses an empty array rather than null, so the frozen state is still marked and
            // createActionSheet can read its length.
            _lineDataArray = new LineData[0];
        }
        else {
            _lineDataArray = new LineData[_lineDataList.size()];
            _lineDataList.toArray(_lineDataArray);
            _lineDataList = null;
        }
    }

    // A negative index creates a non-clickable title row.
    private static TextView createLine(ActionSheet actionSheet, LinearLayout.LayoutParams layoutParams, int style, String title, int index) {
        // Inflated with no parent, so the layout root's own layout params are not applied. The
        // shared LayoutParams set next give each row full width and the fixed row height.
        TextView btnView = (TextView)LayoutInflater.from(actionSheet.getContext()).inflate((index < 0)? R.layout.cell_action_sheet_title: R.layout.cell_action_sheet, null);
        btnView.setLayoutParams(layoutParams);
        btnView.setText(title);

        if(index >= 0) {
            btnView.setId(View.generateViewId());
            btnView.setClickable(true);
            btnView.setOnClickListener(actionSheet);
        }

        return(btnView);
    }

    /**
     * For example, title "Pick", rows "Copy" and "Delete" and cancel "Cancel" give the views Pick,
     * Copy, Delete, Cancel. The id table is then [Cancel, Copy, Delete], so Delete reports index 2
     * and Cancel reports index 0. Without a cancel row, slot 0 stays 0. The root of
     * R.layout.action_sheet must be an ActionSheet, or the cast fails.
     */
    public ActionSheet createActionSheet(Context context) {
        finishAdd();

        ActionSheet actionSheet = (ActionSheet)LayoutInflater.from(context).inflate(R.layout.action_sheet, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.actionSheetCellHeight));

        int lineNum = _lineDataArray.length;
        // Holds one slot more than there are rows: slot 0 is kept for cancel, so row idx goes to
        // slot idx + 1.
        int[] idArray = new int[lineNum + 1];
        boolean isCancelButtonEnabled = isCancelButtonEnabled();
        TextView btnView;

        if(_title != null) {
            // Index -1 makes the title a plain, non-clickable row with no slot in the id table.
            actionSheet.addView(createLine(actionSheet, layoutParams, 0, _title, -1));
        }

        if(lineNum != 0) {
            for(int idx = 0; idx < lineNum; ++idx) {
                LineData lineData = _lineDataArray[idx];
                btnView = createLine(actionSheet, layoutParams, lineData._style, lineData._title, idx + 1);
                idArray[idx + 1] = btnView.getId();
                actionSheet.addView(btnView);
            }
        }

        if(isCancelButtonEnabled) {
            btnView = createLine(actionSheet, layoutParams, LINE_STYLE_CANCEL, _cancel, 0);
            idArray[0] = btnView.getId();
            actionSheet.addView(btnView);
        }

        actionSheet.setup(idArray, isCancelButtonEnabled);

        return(actionSheet);
    }
}
