/*
 * Admin screen with a one-row list that shows the sleep time in minutes. Tapping the row opens an
 * InputController for the value, and the result comes back through onFinish, which writes
 * Preferences and refreshes the row. The sleep time is stored in seconds; the row divides it by
 * 60, and the input allows 5 to 30 minutes in 60-second steps.
 */
package jp.co.bratavia.bu01a.activities.admin;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import jp.co.bratavia.bu01a.CommonResources;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.activities.base.BaseActivity;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.input.data.InputSliderData;
import jp.co.bratavia.bu01a.input.data.step.InputIntegerStepData;
import jp.co.bratavia.bu01a.view.setup.SetupButton;

/**
 * スリープ設定画面
 *
 */
public class SleepSettingActivity extends BaseActivity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_sleep_setting);
		setupBars();

		// The adapter is kept in a field so that onFinish can refresh the row after a change.
		_adapter = new Adapter(this);
		ListView list = (ListView)findViewById(R.id.list);
		list.setAdapter(_adapter);
	}

	@Override
	public boolean isAdmin() {
		return true;
    }

	@Override
	public boolean onFinish(final InputController inputController, final boolean isCancel) {
		// The tag set in Adapter.onClick identifies which input finished; any other tag goes to
		// the base class.
		final int tag = inputController.getIntTag();
		switch(tag) {
		case ActivityDefine.INPUT_TAG_SLEEP_TIME: {
			// スリープまでの時間

			if(!isCancel) {
				Preferences preferences = Preferences.getDefault();
				// Index 0 is the single integer input added in onClick, and its value is in
				// seconds.
				int sleepTime = inputController.getIntegerValueAtIndex(0);
				// Preferences are written and the row redrawn only when the value actually
				// changed.
				if(sleepTime != preferences.getSleepTime()) {
					preferences.setSleepTime(sleepTime);
					_adapter.notifyDataSetChanged();
				}
			}
			// Returns true even on cancel, so the base handler never receives this tag.
			return true;
		}
		}
		return super.onFinish(inputController, isCancel);
	}

	// ////////////////////////////////////////////////////////////
    // 下部バー
	// ////////////////////////////////////////////////////////////

	private static final int BOTTOM_BAR_CANCEL_BUTTON_TYPE = 6;
	private static final int BOTTOM_BAR_CHANGE_BUTTON_TYPE = 5;

	// ////////////////////////////////////////////////////////////
	// attributes
	// ////////////////////////////////////////////////////////////

	private Adapter _adapter;

	// ////////////////////////////////////////////////////////////
	// data class
	// ////////////////////////////////////////////////////////////

	/**
	 * ListView用アダプター
	 *
	 */
    class Adapter extends BaseAdapter implements View.OnClickListener {
    	/**
    	 * The owning screen, used for inflation, for resources and as the context that starts the
    	 * input.
    	 */
    	private SleepSettingActivity _activity;

    	/**
    	 * 構築子
    	 * @param activity
    	 * 		呼び出し元画面
		 */
    	public Adapter(final SleepSettingActivity activity) {
    		super();
    		_activity = activity;
		}

        @Override
        public int getCount() {
        	// Exactly one row, the sleep time; getItem and getItemId carry no data.
        	return 1;
        }

        @Override
        public Object getItem(final int position) {
        	return null;
        }

        @Override
        public long getItemId(final int position) {
        	return 0;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            if(view == null) {
                // === スリープまでの時間 ===
            	view = LayoutInflater.from(_activity).inflate(R.layout.button_setup_numeric, null);
                // The click listener is set only on newly inflated rows, because recycled views
                // already have it.
                view.setOnClickListener(this);
            }

            SetupButton sb = (SetupButton)view;
            sb.setIdentifier(position);
            sb.setTitleUnitTextAtIndex(0, R.string.sleepTimeInputTitle, R.string.minute);

            // Integer division truncates, e.g. 330 seconds shows as 5 minutes.
            int sleepTime = getSleepTime() / 60;
            sb.setValueTextAtIndex(0, Integer.toString(sleepTime));

            return view;
        }

        /**
         * スリープまでの時間(秒)取得。
         */
        private int getSleepTime() {
        	Preferences preferences = Preferences.getDefault();
        	return preferences.getSleepTime();
        }

        @Override
        public void onClick(final View view) {
        	// ==========================================================================
            // Actually press
            // ==========================================================================

        	Resources res = _activity.getResources();
        	CommonResources cr = CommonResources.getDefault();

        	// ==========================================================================
           	// スリープまでの時間
            // ==========================================================================

        	InputController inputController = InputController.create(res, R.string.sleepTimeInputTitle);
        	inputController.setIntTag(ActivityDefine.INPUT_TAG_SLEEP_TIME);

            //スリープまでの時間(秒)
    		int sleepTime = getSleepTime();
    		// The value is bounded to 300 through 1800 seconds, and the caption is formatted with
    		// 5 and 30 to match those bounds. The step buttons add or subtract 60 seconds.
    		inputController.addAutomaticIntegerInput(
    				null,
    				res.getString(R.string.sleepTimeInputCaption, 5, 30),
    				"%d",
    				sleepTime,	//value
    				5*60,	//min
    				30*60,	//max
    				cr.getMinuteTimeTextConverter(),
    				InputSliderData.create(25, res, R.string.minute),
    				InputIntegerStepData.create("+" , "+1", "-" , "-1", 60)
    			);
    		// The result arrives later through SleepSettingActivity.onFinish, matched by the tag
    		// set above.
    		inputController.start(_activity);
        }
    }

}
