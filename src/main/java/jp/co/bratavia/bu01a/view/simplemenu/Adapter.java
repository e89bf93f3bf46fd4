/*
 * Supplies a list view with one button cell per title string. getView inflates the button layout
 * when no recycled view is given, casts it to IButton to set the title for that position, then
 * hands the cell to an optional CellSetupper. An optional EnabledChecker decides per position
 * whether a cell is enabled; without one every position is enabled. The item count is the title
 * array length, and no item objects or ids are kept.
 */
package jp.co.bratavia.bu01a.view.simplemenu;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/// シンプルメニューのボタンの配列を管理するアダプタ
public class Adapter extends BaseAdapter
{
	/// セル カスタマイズ設定
	public interface CellSetupper
	{
		void setupCell(Adapter adapter, int position, View cell);
	}
	/// ボタン有効判定
	public interface EnabledChecker
	{
		boolean isEnabled(Adapter adapter, int position);
	}
	
	private Context _context;
	private int _buttonLayoutId;			///< ボタンのビューリソースID
	private String[] _titleArray;			///< 表示するタイトル文字列
	
	private CellSetupper _cellSetupper;		///< セルのカスタマイズ設定
	private EnabledChecker _enabledChecker;	///< 個別にボタン有効判定する場合

	/// ctor
	// タイトルを文字列リソースIDで指定する場合。
	public Adapter(Context context, int buttonLayoutId, int[] titleResIdArray)
	{
		_context = context;
		_buttonLayoutId = buttonLayoutId;
		Resources res = context.getResources();
		// Resource ids are turned into strings once, at construction, so the adapter keeps only
		// strings afterwards.
		int n = titleResIdArray.length;
		_titleArray = new String[n];
		for ( int i = 0; i < n; ++i )
		{
			_titleArray[i] = res.getString(titleResIdArray[i]);
		}
	}

	/// ctor
	// タイトルの文字列を直接指定する場合。
	public Adapter(Context context, int buttonLayoutId, String[] titleArray)
	{
		_context = context;
		_buttonLayoutId = buttonLayoutId;
		// The caller's array is kept by reference, so later changes to its elements show on the
		// next getView for that position.
		_titleArray = titleArray;
	}

	/// セルのカスタマイズ設定
	public void setCellSetupper(CellSetupper cellSetupper)
	{
		_cellSetupper = cellSetupper;
	}

	/// ボタン有効判定
	public void setEnabledChecker(EnabledChecker enabledChecker)
	{
		_enabledChecker = enabledChecker;
	}

	/// 必須
	@Override
	public int getCount()
	{
		return _titleArray.length;
	}

	/// 必須 (項目オブジェクトは持たない)
	@Override
	public Object getItem(int position)
	{
		return null;
	}

	/// 必須 (項目IDは持たない)
	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/// ボタン有効判定 (判定が未設定なら常に有効)
	@Override
	public boolean isEnabled(int position)
	{
		if ( _enabledChecker != null )
		{
			return _enabledChecker.isEnabled(this, position);
		}
		return true;
	}

	/// 必須
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		View button = convertView;
		if ( button == null )
		{
	        LayoutInflater inflater = LayoutInflater.from(_context);
	        button = inflater.inflate(_buttonLayoutId, null);
		}

		// The root of the button layout must implement IButton, or this cast throws
		// ClassCastException.
		IButton newButton = (IButton)button;
		newButton.setTitle(_titleArray[position]);

		// Runs after the title is set, so a setupper can override it; because convertView cells
		// are reused, whatever a setupper changes stays on the cell unless it sets it again for
		// each position.
		if ( _cellSetupper != null )
		{
			_cellSetupper.setupCell(this, position, button);
		}
		return button;
    }
}
