/*
 * Lets an admin reorder the home menu buttons by dragging cells in a grid, and saves each move to
 * Preferences at once. onCreate builds a MenuConfigAdapter, which loads the stored order, and
 * keeps mViewlist as the working order with enabled modes first. Each drag step runs onMove, which
 * shifts one id in mViewlist, writes the array to Preferences and gives the same order back to the
 * adapter. The bottom bar reset button replaces the stored order with ModeTool's enabled-mode
 * array when they differ, then rebuilds the adapter and mViewlist.
 */
package jp.co.bratavia.bu01a.activities.admin;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.BaseActivity;
import jp.co.bratavia.bu01a.appmode.AppMode;
import jp.co.bratavia.bu01a.data.mode.ModeTool;

public class MenuConfigActivity extends BaseActivity
{
	public static String TAG = "MenuConfigActivity";

	private static final int BOTTOM_BAR_RESET_BUTTON_TYPE = 4;

	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private MenuConfigAdapter mAdapter = null;
	private List<Integer> mViewlist;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_admin_menu_config);

		setupBars();

		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		mRecyclerView.setHasFixedSize(true);

		// The grid's column count comes from the current app mode's home button mode.
		mLayoutManager = new GridLayoutManager(MenuConfigActivity.this, AppMode.getCurrentAppMode().getHomeButtonMode());
		mRecyclerView.setLayoutManager(mLayoutManager);

		mAdapter = new MenuConfigAdapter(null);
		mRecyclerView.setAdapter(mAdapter);

		Preferences pref = Preferences.getDefault();

		mViewlist = new ArrayList<>();
		// mViewlist must match the adapter's display order, because the drag positions in onMove
		// are used as indexes into it.
		mViewlist = mAdapter.chkModeType(mAdapter.tempButtonDatas);

		ItemTouchHelper ith = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
				ItemTouchHelper.UP |  ItemTouchHelper.DOWN |  ItemTouchHelper.LEFT |  ItemTouchHelper.RIGHT,
				0) {

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				int fromPos = viewHolder.getAdapterPosition();
				int toPos = target.getAdapterPosition();
				// アイテムを入れ替え
				mAdapter.notifyItemMoved(fromPos, toPos);
				// データも入れ替え
				saveModeTypes(fromPos, toPos);
				return true;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
				// 未実装
			}
		});

		ith.attachToRecyclerView(mRecyclerView);
	}

	/*
	 * Preference保存とセルの入れ替え
	 */
	public void saveModeTypes(int fromPos, int toPos)
	{
		// Moves one id rather than swapping two: with mViewlist [3,0,5], moving from 0 to 2 gives
		// [0,5,3].
		int modeType = mViewlist.get(fromPos);
		mViewlist.remove(fromPos);
		mViewlist.add(toPos, modeType);

		Preferences.getDefault().setMenuModeArray(mAdapter.toArr(mViewlist));

		// toArr also stores its result as the adapter's order, so this call passes a fresh copy of
		// the same order.
		mAdapter.setRedIds(mAdapter.toArr(mViewlist));
	}

	@Override
	public boolean isAdmin()
	{
		return true;
	}

	@Override
	public boolean onBottomBarButtonClick(int buttonType)
	{
		switch (buttonType)
		{
			case BOTTOM_BAR_RESET_BUTTON_TYPE:
				Preferences pref = Preferences.getDefault();
				int[] beforelist = pref.getMenuModeArray();
				int[] afterlist = ModeTool.createEnabledModeArray();
				// b stays true only when both arrays have the same length and equal entries; any
				// difference triggers the reset below.
				boolean b = true;

				// 比較(falseの時変更あり)
				if(beforelist.length == afterlist.length )
				{
					for (int i = 0; i < beforelist.length; ++i)
					{
						if (beforelist[i] != afterlist[i])
						{
							b = false;
							break;
						}
					}
				}
				else
				{
					b = false;
				}

				if(b == false)
				{
					pref.setMenuModeArray(ModeTool.createEnabledModeArray());
					mAdapter.buildItems();
					mViewlist = mAdapter.chkModeType(mAdapter.tempButtonDatas);
				}
				// Returns true even when nothing changed, so the base class never handles the
				// reset button.
				return true;
		}
		return super.onBottomBarButtonClick(buttonType);
	}
}
