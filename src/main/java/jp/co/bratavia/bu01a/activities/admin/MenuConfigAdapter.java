/*
 * Supplies the grid cells for the menu order screen and holds the display order as an array of
 * mode ids. buildItems merges the order stored in Preferences with every id from
 * ModeTool.createModeArray, appending ids missing from the stored order, then builds the fixed
 * image table and per-id visibility flags. chkModeType and getIdArray both walk _resIds and split
 * ids by whether the mode has a delegate and is enabled. getItemCount counts the enabled ids, and
 * onBindViewHolder draws them. Mode ids are used directly as indexes into tempButtonDatas, _res,
 * _chkIds and _defIds.
 */
package jp.co.bratavia.bu01a.activities.admin;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.mode.ModeTool;

public class MenuConfigAdapter extends RecyclerView.Adapter<MenuConfigAdapter.ItemViewHolder>
{
	private Preferences _prefs;
	private OnModeTypeClickListener _listener;

	public TempButtonData[] tempButtonDatas;

	/**
	 * Display order, mapping a grid position to a mode id. buildItems, toArr and setRedIds all
	 * replace it.
	 */
	private int[] _resIds;
	/**
	 * Indexed by mode id; true for the ids returned by ModeTool.createModeArray.
	 */
	private Boolean[] _chkIds;
	/**
	 * Indexed by mode id; true for existing ids that are absent from the stored order.
	 */
	private Boolean[] _defIds;
	/**
	 * Indexed like tempButtonDatas; true where the mode has a delegate and is enabled.
	 */
	private boolean[] _res;

	public MenuConfigAdapter(OnModeTypeClickListener listener)
	{
		super();
		_listener = listener;
		buildItems();
	}

	// 各セルを作成
	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);

		ItemViewHolder vh = new ItemViewHolder(v);

		return vh;
	}

	// 各セルの内容をセット
	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position)
	{
		// リスト順のIDと値を取得
		_resIds = toArr(chkModeType(tempButtonDatas));
		TempButtonData tempButtonData = tempButtonDatas[_resIds[position]];

		final int modeType = tempButtonData._modeDelegate.getMode();

		// Modes without a delegate, or not enabled, return here without an image being set.
		if (ModeDelegate.getModeDelegate(modeType) == null)
		{
			return;
		}

		if (! _prefs.isModeExistsAndEnabled(modeType))
		{
			return;
		}

		final int imageResId = tempButtonData._imageResId;

		// セルをタップしたとき
		if (_listener != null)
		{
			holder.mImageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Taps on MODE_NIL are ignored.
					if (modeType == AppDefine.MODE_NIL)
					{
						return;
					}

					if (_listener != null)
					{
						_listener.onModeTypeClick(MenuConfigAdapter.this, modeType);
					}
				}
			});
		}

		// 画像をセット
		holder.mImageView.setImageResource(imageResId);

		return;
	}

	/*
	 * 全セルを取得
	 */
	@Override
	public int getItemCount()
	{
		// Counts ids whose _chkIds and _res flags are both true; positions past the end of _resIds
		// fall back to the loop index as the id.
		int cnt = 0;
		for(int i=0 ; i < tempButtonDatas.length ; i++)
		{
			int id = i;

			// リスト順になった時のID順を取得
			if (i < _resIds.length)
			{
				id = _resIds[i];
			}

			if (chkRedNoneId(id))
			{
				int modeType = tempButtonDatas[id]._modeDelegate.getMode();

				// 赤色ボタンは表示しない
				if (_res[id] == true)
				{
					cnt++;
				}
			}
		}

		return cnt;
	}

	// 各カウント
	public void getIdArray()
	{
		// Clears every flag first, so ids not reached below end up false.
		for(int i=0 ; i < tempButtonDatas.length ; i++)
		{
			_res[i] = false;
		}

		// リストに表示していないものを探し、flgをfalseに、存在するものはtrueにする。
		for(int i=0 ; i < tempButtonDatas.length ; i++)
		{
			// Reads _resIds[i] for each i below tempButtonDatas.length, so _resIds must be at
			// least that long.
			int id = _resIds[i];

			if (chkRedNoneId(id))
			{
				int modeType = tempButtonDatas[id]._modeDelegate.getMode();

				if (ModeDelegate.getModeDelegate(modeType) == null)
				{
					_res[id] = false;
				}
				else if (!  _prefs.isModeExistsAndEnabled(modeType))
				{
					_res[id] = false;
				}
				else {
					_res[id] = true;
				}
			}
		}
	}

	// _resIds中に引数が無いかの確認
	private  int chkResIds(int id)
	{
		for(int i=0 ; i < _resIds.length ; i++)
		{
			if (_resIds[i] == id)
			{
				return i;
			}
		}

		return -1;
	}

	// itemを保持するViewHolder
	public static class ItemViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView mImageView;

		public ItemViewHolder(View v)
		{
			super(v);
			mImageView = (ImageView) v.findViewById(R.id.image_item);
		}
	}

	/*
	 * ボタンアイコンリスト作成
	 */
	public static class TempButtonData
	{
		public ModeDelegate _modeDelegate;
		public int _imageResId;

		public TempButtonData(int modeType, int imageResId)
		{
			_modeDelegate = ModeDelegate.getModeDelegate(modeType);
			_imageResId = imageResId;
		}
	}

	/*
	 * 表示しているものIDの配列保存とボタンアイコンリスト作成
	 */
	public void buildItems()
	{
		_prefs = Preferences.getDefault();

		// プリファレンスからIDの一覧を取得
		int[] ModeArr = _prefs.getMenuModeArray();
		// Example: ids [0,1,2,3] and stored [2,0] give _chkIds true everywhere, _defIds true at 1
		// and 3, and resList [2,0,1,3].
		int[] ids = ModeTool.createModeArray();

		// idの存在しないところをfalseで初期化
		_chkIds = new Boolean[ids.length];
		// These arrays are sized by the number of ids but indexed by id value, so every id must be
		// below that number.
		_defIds = new Boolean[ids.length];

		for(int i=0 ; i < _chkIds.length ; i++)
		{
			_chkIds[i] = false;
			_defIds[i] = false;
		}

		// 現在あるidの部分のみtrueに変更
		for(int i=0 ; i < ids.length ; i++)
		{
			_chkIds[ids[i]] = true;
			_defIds[ids[i]] = true;
		}

		// Preferenceに入っているIDの部分のみflgをfalseにする変更
		for(int i=0 ; i < ModeArr.length ; i++)
		{
			_defIds[ModeArr[i]] = false;
		}

		// 現在リストに表示されているものIDだけListに変換
		List<Integer> resList = new ArrayList<>();
		for(int i=0 ; i < ModeArr.length ; i++)
		{
			resList.add(ModeArr[i]);
		}

		// リストに表示していないものを探し、新しいIDをListに追加する。
		for(int i=0 ; i < _defIds.length ; i++)
		{
			if (_defIds[i])
			{
				resList.add(i);
			}
		}

		// リスト順でのIDをInt型配列に変換
		_resIds = toArr(resList);
		// 表示するボタンの画像を定義
		tempButtonDatas = new TempButtonData[] {
				new TempButtonData(AppDefine.MODE_TORQUE_CONTROL , R.drawable.button_home_menu_torque),
				new TempButtonData(AppDefine.MODE_WATT_CONTROL , R.drawable.button_home_menu_watt),
				new TempButtonData(AppDefine.MODE_HR_CONTROL , R.drawable.button_home_menu_hr),
				new TempButtonData(AppDefine.MODE_CUSTOMIZE , R.drawable.button_home_menu_customize_torque),
				new TempButtonData(AppDefine.MODE_POWER_TEST , R.drawable.button_home_menu_power),
				new TempButtonData(AppDefine.MODE_WINGATE , R.drawable.button_home_menu_wingate),
				new TempButtonData(AppDefine.MODE_TIME_TRIAL , R.drawable.button_home_menu_time_trial),
				new TempButtonData(AppDefine.MODE_INTERMITTENT , R.drawable.button_home_menu_intermittent),
				new TempButtonData(AppDefine.MODE_POWER_ANALYSIS , R.drawable.button_home_menu_power_analysis),
				new TempButtonData(AppDefine.MODE_INTERVAL , R.drawable.button_home_menu_interval),
				new TempButtonData(AppDefine.MODE_WATT_CUSTOMIZE , R.drawable.button_home_menu_customize_watt),
				new TempButtonData(AppDefine.MODE_PHYSICAL_FITNESS , R.drawable.button_home_menu_physical_fitness),
				new TempButtonData(AppDefine.MODE_STEP_PHYSICAL_FITNESS , R.drawable.button_home_menu_step_physical_fitness),
				new TempButtonData(AppDefine.MODE_POWER_TRAINING , R.drawable.button_home_menu_power_training),
		};

		_res = new boolean[tempButtonDatas.length];

		// getIdArray fills _res, and then notifyDataSetChanged redraws the grid in the new order.
		getIdArray();

		notifyDataSetChanged();
	}

	// 緑のセル先頭に、赤のセルをリスト最後尾に移動させる。
	public List<Integer> chkModeType(TempButtonData[] tempButtonDatas)
	{
		List<Integer> sort = new ArrayList<>();
		List<Integer> list = new ArrayList<>();

		Preferences pref = Preferences.getDefault();

		for (int i = 0; i < tempButtonDatas.length; i++)
		{
			int id = _resIds[i];

			if (chkRedNoneId(id))
			{
				int modeType = tempButtonDatas[id]._modeDelegate.getMode();

				if (ModeDelegate.getModeDelegate(modeType) == null)
				{
					list.add(id);
				}
				else if (!  pref.isModeExistsAndEnabled(modeType))
				{
					list.add(id);
				}
				else {
					sort.add(id);
				}
			}
		}
		sort.addAll(list);

		return sort;
	}


	// List<>配列からInt型配列にする。
	public int[] toArr(List<Integer> list)
	{
		int size = list.size();
		int[] res = new int[size];
		Iterator<Integer> ite = list.iterator();

		for(int i = 0; i < size; i++)
		{
			res[i] = ite.next();
		}

		// Side effect: the result also becomes the adapter's display order.
		_resIds = res;

		return res;
	}

	// 外部の配列をセット
	public void setRedIds(int[] ids)
	{
		_resIds = ids;
	}

	// 指定したIDのflg確認
	public Boolean chkRedNoneId(int id)
	{
		// Returns the boxed flag, which the callers' if statements unbox.
		return _chkIds[id];
	}

	public interface OnModeTypeClickListener
	{
		public void onModeTypeClick(MenuConfigAdapter adapter, int modeType);
	}
}
