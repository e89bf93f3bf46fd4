/*
 * Combines a header row (check, label, name and date sort headers) with a ListView of file rows.
 * setup must run after inflation and before any method that forwards to the inner adapter, because
 * it creates that adapter. The adapter holds the FileInfoList, a sort type, a label and a sorted
 * array that is rebuilt on every notifyDataSetChanged. It shows no rows while the sort type is 0.
 * Header taps become sort changes, check-all requests or label-change requests passed to
 * listeners. Check toggles from cells pass through the adapter's onShouldCheckedChange, which
 * updates the list and a running checked count.
 */
package jp.co.bratavia.bu01a.view.filelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.bu01a.file.info.FileInfoList;
import jp.co.bratavia.bu01a.view.list.CommonSeparatedView;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.widget.ListViewPosition;
import jp.co.bratavia.lib.widget.textview.TextView;

public class FileInfoListView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener
{
    public interface OnCheckClickListener
    {
        void onCheckClick(FileInfoListView listView);
    }

    public interface OnSortTypeChangeListener
    {
        void onSortTypeChange(FileInfoListView listView, int newSortType);
    }


    public interface OnFileInfoSelectListener
    {
        void onFileInfoSelect(FileInfoListView listView, FileInfo fileInfo);
    }

    public interface OnCheckedChangeListener
    {
        void onCheckedChange(FileInfoListView listView, FileInfo fileInfo);
    }

    public interface OnStartLabelChangingListener
    {
        void onStartLabelChanging(FileInfoListView listView);
    }

    /**
     * Every change to sort type or label goes through notifyDataSetChanged, so the row array is
     * rebuilt before views refresh; cells ask it via onShouldCheckedChange before a user check
     * takes effect.
     */
    private class Adapter extends BaseAdapter
            implements
            FileInfoListCell.OnShouldCheckedChangeListener
    {
        private FileInfoListView _fileInfoListView;
        private FileInfoList _fileInfoList;
        /**
         * Array built by the FileInfoList for the current sort type and label; stays null until a
         * nonzero sort type has been applied.
         */
        private FileInfo[] _fileInfoArray;
        private boolean _isFlagged;
        // 0はソート未指定。
        private int _sortType = 0;
        private String _predicateLabel;
        /**
         * Kept in step with the row array: recounted on each rebuild, set to all or none by
         * changeCheckAll, and moved by one for each accepted cell toggle.
         */
        private int _checkedCount;
        /**
         * Created from the first inflated cell and shared by every later cell.
         */
        private CommonSeparatedView.DisplayResource _dispRsrc;

        private OnCheckedChangeListener _checkedChangeListener;

        public Adapter(FileInfoListView fileInfoListView, FileInfoList fileInfoList, boolean isFlagged)
        {
            _fileInfoListView = fileInfoListView;
            _fileInfoList = fileInfoList;
            _isFlagged = isFlagged;
        }


        public FileInfo[] createFileInfoArray()
        {
            // The caller gets its own array, so reordering it does not touch the rows shown; the
            // FileInfo objects are shared.
            return _fileInfoArray == null ? null : _fileInfoArray.clone();
        }


        private void makeFileInfoArray()
        {
            int sortType = _sortType;
            // With sort type 0 nothing is rebuilt, so the old array and count are kept.
            if(sortType != 0)
            {
                FileInfo[] array = _fileInfoList.createSortedFileInfoArray(
                        sortType, _predicateLabel, _fileInfoArray);
                _fileInfoArray = array;

                // このタイミングでチェック数を出す。

                int checkedCount = 0;
                // Counts only the rows in the new array, so the count matches what is listed.
                for(FileInfo fileInfo : array)
                {
                    if(fileInfo.isChecked())++checkedCount;
                }

                _checkedCount = checkedCount;
            }
        }

        public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
        {
            _checkedChangeListener = listener;
        }

        public String getPredicateLabel()
        {
            return _predicateLabel;
        }
        public boolean setPredicateLabel(String predicateLabel)
        {
            // An unchanged label returns false without rebuilding, and the view then leaves its
            // label button text alone.
            if(StringTool.equals(predicateLabel, _predicateLabel))return false;

            _predicateLabel = predicateLabel;
            notifyDataSetChanged();
            return true;
        }

        public int getSortType()
        {
            return _sortType;
        }
        public boolean setSortType(int sortType)
        {
            // Returns false on no change, so no rebuild happens.
            if(_sortType == sortType)return false;

            _sortType = sortType;
            notifyDataSetChanged();
            return true;
        }

        public int getCheckedCount()
        {
            return _checkedCount;
        }

        /**
         * Example: with 3 rows of which 2 are checked, the scan finds an unchecked row, so all 3
         * become checked and the count is 3; a second call finds all checked and clears them,
         * giving 0.
         */
        public void changeCheckAll()
        {
            FileInfo[] fileInfoArray = _fileInfoArray;
            if(fileInfoArray == null)return;

            boolean isAllChecked = true;

            for(FileInfo fileInfo : fileInfoArray)
            {
                if(!fileInfo.isChecked())
                {
                    isAllChecked = false;
                    break;
                }
            }

            isAllChecked = !isAllChecked;

            for(FileInfo fileInfo : _fileInfoArray)
            {
                fileInfo.setChecked(isAllChecked);
            }

            // The superclass method is called directly, so row views refresh without the array
            // being rebuilt and re-sorted.
            super.notifyDataSetChanged();

            _checkedCount = isAllChecked ? _fileInfoArray.length : 0;
        }

        /**
         * チェックがついたもののなかに
         * ロックの付いたものがあるかどうか。
         */
        public boolean isContainsLockedOnChecked()
        {
            // これのチェック数が0の時は中身を見るまでもない。
            if(_checkedCount == 0)return false;

            // はい全検査。
            for(FileInfo fileInfo : _fileInfoArray)
            {
                if(fileInfo.isChecked() && fileInfo.isLocked())return true;
            }

            return false;
        }

        @Override
        public void notifyDataSetChanged()
        {
            // The array is rebuilt first, so observers told of the change read the new row count.
            makeFileInfoArray();
            super.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position)
        {
            // Rows are read through getFileInfoAtIndex, so getItem and the ids carry no data.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        public FileInfo getFileInfoAtIndex(int index)
        {
            FileInfo fileInfo = null;
            try
            {
                // A null array or an index out of range yields null instead of an exception.
                fileInfo = _fileInfoArray[index];
            }
            catch(Exception e)
            {
            }

            return fileInfo;
        }

        @Override
        public int getCount()
        {
            // Zero rows while unsorted, even if an array from an earlier nonzero sort is still
            // held.
            return (_sortType == 0 || _fileInfoArray == null) ? 0 : _fileInfoArray.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            FileInfoListCell cell;
            if(convertView == null)
            {
                // The root of the chosen layout must be a FileInfoListCell, or this cast throws.
                cell = (FileInfoListCell)LayoutInflater.from(_fileInfoListView.getContext()).inflate(
                        _isFlagged ?
                                R.layout.cell_flagged_file_info_list:
                                R.layout.cell_file_info_list, null);

                if(_dispRsrc == null)
                    _dispRsrc = cell.createDisplayResource();

                cell.setDisplayResource(_dispRsrc);
                // Lets each cell ask this adapter before a user check change takes effect.
                cell.setOnShouldCheckedChangeListener(this);
            }
            else
            {
                // A recycled cell is refilled by setup below, which also syncs its check box
                // without firing the listener.
                cell = (FileInfoListCell)convertView;
            }

            FileInfo fileInfo = _fileInfoArray[position];
            cell.setup(fileInfo);
            return cell;
        }

        // チェックが来たから変更を受け入れる。
        @Override
        public boolean onShouldCheckedChange(FileInfoListCell cell, FileInfo fileInfo)
        {
            // The new state comes from the FileInfo rather than the box, so the list's value is
            // flipped.
            boolean isChecked = !fileInfo.isChecked();

            // チェック内容を変更。
            _fileInfoList.setChecked(fileInfo, isChecked);

            // チェック数のカウントも。走査はいらない。
            if(isChecked) ++_checkedCount;
            else --_checkedCount;

            // 通知。
            OnCheckedChangeListener listener = _checkedChangeListener;
            if(listener != null)
            {
                listener.onCheckedChange(_fileInfoListView, fileInfo);
            }

            // True tells the cell to keep its box as is, which now matches the FileInfo.
            return true;
        }

    }
    public int getSortType()
    {
        return _adapter.getSortType();
    }


    private ListView _listView;
    private TextView _labelButton;
    private TextView _nameTextView;
    private TextView _dateTextView;
    /**
     * Header backgrounds that mark the sort column and direction; loaded once after inflation.
     */
    private Drawable _ascendDrawable;
    private Drawable _descendDrawable;
    /**
     * Null until setup; each method that forwards to it needs setup to have run.
     */
    private Adapter _adapter;

    private OnCheckClickListener _checkClickListener;
    private OnSortTypeChangeListener _sortTypeChangeListener;
    private OnFileInfoSelectListener _fileInfoSelectListener;
    private OnStartLabelChangingListener _startLabelChangeListener;

    public FileInfoListView(Context context)
    {
        super(context);
    }
    public FileInfoListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public FileInfoListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    public FileInfoListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // The check header may be absent from the layout, but the other three header views must
        // exist because setupTextView uses them directly.
        TextView textField = findViewById(R.id.check);
        if(textField != null)
            textField.setOnClickListener(this);

        _labelButton = setupTextView(R.id.labelText);
        _nameTextView = setupTextView(R.id.name);
        _dateTextView = setupTextView(R.id.date);

        _listView = findViewById(R.id.list);
        _listView.setOnItemClickListener(this);

        _ascendDrawable = ContextCompat.getDrawable(
                getContext(), R.drawable.view_file_list_header_ascend);
        _descendDrawable = ContextCompat.getDrawable(
                getContext(), R.drawable.view_file_list_header_descend);
    }

    private TextView setupTextView(int textViewId)
    {
        TextView textView = findViewById(textViewId);
        textView.setOnClickListener(this);
        return textView;
    }

    public void setLabelEnabled(boolean isLabelEnabled)
    {
        _labelButton.setVisibility(isLabelEnabled ? View.VISIBLE : View.GONE);
    }

    public void setDateTitle(int titleRes)
    {
        _dateTextView.setText(titleRes);
    }

    public void setDateTitle(String title)
    {
        _dateTextView.setText(title);
    }

    public void setOnCheckClickListener(OnCheckClickListener listener)
    {
        _checkClickListener = listener;
    }
    public void setOnSortTypeChangeListener(OnSortTypeChangeListener listener)
    {
        _sortTypeChangeListener = listener;
    }
    public void setOnFileInfoSelectListener(OnFileInfoSelectListener listener)
    {
        _fileInfoSelectListener = listener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
    {
        _adapter.setOnCheckedChangeListener(listener);
    }


    public void setOnStartLabelChangingListener(OnStartLabelChangingListener listener)
    {
        _startLabelChangeListener = listener;
    }


    // 中身を用意する。
    public void setup(FileInfoList fileInfoList, boolean isFlagged)
    {
        // Each setup makes a new adapter whose sort type is 0, so no rows show until setSortType
        // gives a nonzero type.
        _adapter = new Adapter(this, fileInfoList, isFlagged);
        _listView.setAdapter(_adapter);

        // With sort type 0 this returns early and leaves the header backgrounds unchanged.
        setSortMark();

        // セットアップ時は無条件にすべて表示に戻す。
        setLabelButtonText(null);

        // The name header's title depends on whether the list's category counts as a program
        // category.
        _nameTextView.setText(AppDefine.isFileCategoryProgram(fileInfoList.getCategory()) ?
                R.string.fileListProgramName : R.string.fileListDataName);
    }

    private void setLabelButtonText(String labelName)
    {
        // FileInfoList turns the label, including null, into the text shown on the button.
        _labelButton.setText(FileInfoList.convertDisplayLabel(labelName, getResources()));
    }

    // リストにチェックをつけたものの数を返す。
    public int getCheckedCount()
    {
        return _adapter.getCheckedCount();
    }

    // ロックのかかったファイルを含む。
    public boolean isContainsLockedOnChecked()
    {
        return _adapter.isContainsLockedOnChecked();
    }

    // すべてにチェック。すでに全部チェック済みなら全部外す。
    public void changeCheckAll()
    {
        _adapter.changeCheckAll();
    }

    // リロード。
    public void notifyDataSetChanged()
    {
        // Rebuilds the row array from the FileInfoList before the list redraws.
        _adapter.notifyDataSetChanged();
    }

    // ソートタイプを変える。
    public void setSortType(int newSortType)
    {
        // The header mark is redrawn even if the adapter reports no change.
        _adapter.setSortType(newSortType);
        setSortMark();
    }

    // ソートタイプ: 絶対値1は名前、2は日付。正は昇順、負は降順。
    private void setSortMark()
    {
        // Example: -1 gives the name header the descending drawable and clears the date header; a
        // value other than ±1 or ±2 leaves both headers untouched.
        int sortType = getSortType();
        boolean isFileNameSelected = false;
        boolean isAscend = false;

        switch (sortType)
        {
        case -2:
            isAscend = false;
            isFileNameSelected = false;
            break;
        case -1:
            isAscend = false;
            isFileNameSelected = true;
            break;
        case 1:
            isAscend = true;
            isFileNameSelected = true;
            break;
        case 2:
            isAscend = true;
            isFileNameSelected = false;
            break;
        default:
            return;
        }

        TextView selected;
        TextView unselected;
        if(isFileNameSelected)
        {
            selected = _nameTextView;
            unselected = _dateTextView;
        }
        else
        {
            selected = _dateTextView;
            unselected = _nameTextView;
        }

        selected.setBackground(isAscend ? _ascendDrawable : _descendDrawable);
        unselected.setBackground(null);
    }


    // 見てる位置を取得
    public void getListViewPosition(ListViewPosition listViewPosition)
    {
        // Fills the caller's object with the list's scroll position; setListViewPosition gives it
        // back later.
        listViewPosition.getFromListView(_listView);
    }

    // 見ている位置を設定。
    public void setListViewPosition(ListViewPosition listViewPosition)
    {
        listViewPosition.setToListView(_listView);
    }

    public void setLabel(String label)
    {
        // The button text changes only when the adapter accepted a new label and rebuilt its rows.
        if(!_adapter.setPredicateLabel(label))return;

        setLabelButtonText(label);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.check:
            if(_checkClickListener != null)_checkClickListener.onCheckClick(this);
            return;
        case R.id.labelText:
            if(_startLabelChangeListener != null)_startLabelChangeListener.onStartLabelChanging(this);
            return;
        case R.id.name:
        case R.id.date:
            // このテキストがタップされたという事は
            // ソートタイプを変えることを要求している。
            // この段階では乱暴にintで渡す。
            int sortType = getSortType();
            // Example: from 2 (date ascending), tapping name gives 1; tapping name again gives -1;
            // tapping date then gives -2 because -1 is not positive. From 0, tapping name gives
            // -1, since 0 counts as descending.
            int myType = v.getId() == R.id.name ? 1 : 2;

            // 同じ種類ならば逆順にする。
            if(Math.abs(sortType) == myType)sortType = -sortType;
            // 違う種類ならば今の向きを引き継ぐ。
            else if(sortType <= 0)sortType = -myType;
            else sortType = myType;

            // もとの種類じゃなければ変える。
            setSortType(sortType);

            // The computed type always differs from the old one, so the rows are rebuilt before
            // the listener hears of it.
            OnSortTypeChangeListener listener = _sortTypeChangeListener;
            if(listener != null)
            {
                listener.onSortTypeChange(this, sortType);
            }
            return;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(_fileInfoSelectListener != null)
        {
            // Null when the position lies outside the row array; the listener receives it as is.
            FileInfo fileInfo = _adapter.getFileInfoAtIndex(position);
            _fileInfoSelectListener.onFileInfoSelect(this, fileInfo);
        }
    }

}
