/*
 * Adds a check box to the file cell and runs every user check change through the
 * OnShouldCheckedChangeListener before it stays. Taps on the checkBase view and on the box itself
 * both end up in onCheckedChanged. When the code itself sets the box to match a FileInfo, it
 * raises a counter around setChecked so that onCheckedChanged ignores the call. If the listener
 * refuses a change, the box is put back to fileInfo.isChecked() under the same guard.
 */
package jp.co.bratavia.bu01a.view.filelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.lib.widget.CheckBox;

public final class FileInfoListFlaggedCell extends FileInfoListCell implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
    private CheckBox _checkBox;
    /**
     * Nonzero while this class is setting the box itself; onCheckedChanged does nothing in that
     * state.
     */
    private byte _isCheckListnerDontCalledCount;

    public FileInfoListFlaggedCell(Context context)
    {
        super(context);
    }
    public FileInfoListFlaggedCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public FileInfoListFlaggedCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    public FileInfoListFlaggedCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // The checkBase view is a wider tap target; its click toggles the box, which then reports
        // through onCheckedChanged like a direct tap.
        findViewById(R.id.checkBase).setOnClickListener(this);

        _checkBox = findViewById(R.id.check);
        _checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void setup(FileInfo fileInfo)
    {
        super.setup(fileInfo);

        // 表示を合わせているだけなので
        // リスナーの呼び出しは無視しなければならない。
        ++_isCheckListnerDontCalledCount;
        _checkBox.setChecked(fileInfo.isChecked());
        --_isCheckListnerDontCalledCount;
    }

    // チェックボックスのラベル部分のタップ

    @Override
    public void onClick(View v)
    {
        // The counter is zero here, so the resulting onCheckedChanged does consult the listener.
        _checkBox.setChecked(!_checkBox.isChecked());
    }

    // チェックボタンのチェックが変わる時。

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Example: setup raises the count to 1 around setChecked, so a display sync returns here
        // and no listener hears of it.
        if(_isCheckListnerDontCalledCount != 0)return;

        OnShouldCheckedChangeListener listener = getOnOnShouldCheckedChangeListener();
        if(listener != null)
        {
            FileInfo fileInfo = getFileInfo();
            // With no listener, the box keeps its new state and the FileInfo is left as it was.
            if(!listener.onShouldCheckedChange(this, fileInfo))
            {
                // falseなら変えるな。
                // いじった値にもどすか。
                ++_isCheckListnerDontCalledCount;
                // fileInfo still holds the old value, so this puts the box back; the guard stops
                // the revert from being checked again.
                _checkBox.setChecked(fileInfo.isChecked());
                --_isCheckListnerDontCalledCount;
            }
            // trueなら内部でcheckedをいじったはず。
        }

    }
}
