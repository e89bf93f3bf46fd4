/*
 * Shows one file entry as a list row. After inflation it looks up the name and date text views.
 * setup then copies a FileInfo's name and creation-date text into them, and picks the disabled
 * color for the name when the file is locked. The cell keeps the last FileInfo and a check-change
 * listener, which subclasses read through the protected getters, so setup must follow
 * onFinishInflate.
 */
package jp.co.bratavia.bu01a.view.filelist;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.bu01a.view.list.ListCell;
import jp.co.bratavia.lib.widget.textview.TextView;

public class FileInfoListCell extends ListCell
{
    /**
     * Asked before a row's check state is allowed to change; returning false refuses the change.
     */
    public interface OnShouldCheckedChangeListener
    {
        boolean onShouldCheckedChange(FileInfoListCell cell, FileInfo fileInfo);
    }

    private FileInfo _fileInfo;
    private TextView _nameTextView;
    private TextView _dateTextView;
    private OnShouldCheckedChangeListener _listener;

    public FileInfoListCell(Context context)
    {
        super(context);
    }
    public FileInfoListCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public FileInfoListCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    public FileInfoListCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Both ids must exist in the inflated layout, since setup uses these views without null
        // checks.
        _nameTextView = findViewById(R.id.name);
        _dateTextView = findViewById(R.id.date);
    }

    protected OnShouldCheckedChangeListener getOnOnShouldCheckedChangeListener() {return _listener;}
    public void setOnShouldCheckedChangeListener(OnShouldCheckedChangeListener listener) {_listener = listener;}

    protected FileInfo getFileInfo() {return _fileInfo;}

    public void setup(FileInfo fileInfo)
    {
        // Kept so a later check event can tell which file this row shows.
        _fileInfo = fileInfo;

        _nameTextView.setText(fileInfo.getName());
        _nameTextView.setTextColor(ContextCompat.getColorStateList(
                getContext(),
                fileInfo.isLocked() ?
                        R.color.disabled :
                        R.color.foreground));

        _dateTextView.setText(fileInfo.getCreationDateText());
    }
}
