/*
 * Shows a three-item maintenance menu and drives what each item starts: a confirmation alert that
 * resets ageing in the default Preferences, the shipment inspection screen, and a model picker
 * filled from the models string array. The inspection screen opens directly when a bicycle
 * controller exists, and otherwise only after a hardware connection check. Results come back
 * through onButtonClick, onFinish(InputController) and onFinish(AsyncProgressFragment); each
 * handles only its own tag or type and passes anything else to the superclass. The ageing reset
 * ends with a finished alert, shown either at once or after the preferences save completes.
 */
package jp.co.bratavia.bu01a.activities.ocl;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.HomeActivity;
import jp.co.bratavia.bu01a.activities.base.ThatNameActivity;
import jp.co.bratavia.bu01a.fragments.AsyncProgressFragment;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.view.simplemenu.Adapter;
import jp.co.bratavia.lib.app.alert.AlertController;

public final class OCLMenuActivity extends ThatNameActivity
implements AdapterView.OnItemClickListener, AlertController.OnButtonClickListener {

	/**
	 * Positions in the list adapter; they must stay in the same order as the string ids handed to
	 * the Adapter in onCreate.
	 */
	private static final int MENU_ITEM_INDEX_RESET_AGEING			= 0;
	private static final int MENU_ITEM_INDEX_INSPECTION_CALIBRATION	= 1;
	private static final int MENU_ITEM_INDEX_MODEL_SELECT			= 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ocl_menu);
		setupBars();

		ListView list = (ListView)findViewById(R.id.list);
		list.setAdapter(
				new Adapter(this,
						R.layout.cell_menu_button_narrow,
						new int[]{
								R.string.resetAgeing,
								R.string.sceneTitleOCLTest,
								R.string.hardwareCategorySelect,
						}
				)
		);
		list.setOnItemClickListener(this);
	}

	@Override
	protected boolean onBottomBarButtonClick(int buttonId) {
		// Every bottom bar button, whatever its id, starts the name change, and returning true
		// marks the click as handled.
		startChangeThatName();
		return true;
	}

	@Override
	public boolean onBackButtonClick() {
		dismissActivity(HomeActivity.class, 2);
		return true;
	}

	// OnItemClickListener
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		switch(position){
		case MENU_ITEM_INDEX_RESET_AGEING:
		{
			AlertController ac = new AlertController();
			// The tag is how onButtonClick tells this alert apart from alerts raised by the
			// superclass.
			ac.setIntTag(ALERT_RESET_AGEING);
			ac.startWithAlertView(this,
					R.string.alertResetAgeingTitle, -1,
					R.string.cancel,
					new int[]{R.string.ok}
			);
			break;
		}
		case MENU_ITEM_INDEX_INSPECTION_CALIBRATION:
		{
			if(getApp().getHardwareManager().getBicycleController() != null){
				pushActivity(ShipmentInspectionActivity.class);
			}else{
				// With no connected controller, the target screen is recorded first so that the
				// connection check can move on to it once it finishes.
				getThatNameActivityResource().setFinishToClass(
						ShipmentInspectionActivity.class
				);
				startHardwareCheckingConnection(false);
			}
			break;
		}
		case MENU_ITEM_INDEX_MODEL_SELECT:
		{
			Resources res = getResources();
			InputController ic = InputController.create(res,
					R.string.hardwareCategorySelect
			);
			String[] models = res.getStringArray(R.array.models);
			// All entries of the array are offered, and the model currently stored in Preferences
			// is the preselected choice.
			ic.addEnumInput(null, null,
					models,
					Preferences.getDefault().getModel(), models.length
			);
			// This tag routes the result to onFinish(InputController) below.
			ic.setIntTag(INPUT_MODEL_SELECT);
			ic.start(this);
			break;
		}
		default:
			break;
		}
	}

	// ------------------------------------------------------------------------
	//		AlertController delegate
	// ------------------------------------------------------------------------
	private static final int ALERT_RESET_AGEING			=  801;

	@Override
	public void onButtonClick(AlertController ac, int index) {
		// Stays false only for tags this class does not know, so those alerts fall through to the
		// superclass handler.
		boolean called = false;

		switch (ac.getIntTag()) {
		case ALERT_RESET_AGEING:
			called = true;
			// Button index 0 does nothing; any other index performs the reset.
			if (index != 0) {
				Preferences p = Preferences.getDefault();
				p.resetAgeing();
				// When the reset leaves unsaved changes, the save runs in an AsyncProgressFragment
				// and the finished alert waits for onFinish(AsyncProgressFragment). If creating
				// the fragment returns null, neither the save dialog nor the finished alert
				// appears.
				if (p.isSaveNeeded()) {
					FragmentManager fm = getSupportFragmentManager();
					AsyncProgressFragment f = AsyncProgressFragment
							.createForSavePreferences(fm);
					if (f != null) {
						f.show(fm, null);
					}
				} else {
					startResetAgingFinishedAlert();
				}
			}
			break;
		default:
			break;
		}

		if (called == false) {
			super.onButtonClick(ac, index);
		}
	}

	private void startResetAgingFinishedAlert(){
		AlertController ac = new AlertController();
		ac.startWithAlertView(this,
				R.string.alertResetedAgeingTitle, 0,
				R.string.ok
		);
	}

	// ------------------------------------------------------------------------
	//		InputController delegate
	// ------------------------------------------------------------------------
	private static final int INPUT_MODEL_SELECT			=   37;

	@Override
	public boolean onFinish(InputController ic, boolean canceled) {

		// Unlike onButtonClick, this starts true and is cleared only in the default branch; the
		// return value reports whether some handler took the result.
		boolean called = true;

		switch (ic.getIntTag()) {
		case INPUT_MODEL_SELECT:
			if(canceled == false){
				// Index 0 is the single enum input added in onItemClick, so its value is the
				// chosen position in the models array.
				int model = ic.getIntegerValueAtIndex(0);
				Preferences p = Preferences.getDefault();
				// The confirmation alert appears only when setModel returns true; a false return
				// shows nothing.
				if(p.setModel(model)){
					AlertController ac = new AlertController();
					ac.startWithAlertView(this,
							R.string.modelSelectedAlertTitle,
							R.string.modelSelectedAlertMessage,
							-1
					);
				}
			}
			break;
		default:
			called = false;
			break;
		}

		if (called == false) {
			called = super.onFinish(ic, canceled);
		}

		return called;
	}

	// ------------------------------------------------------------------------
	//		AsyncProgressFragment delegate
	// ------------------------------------------------------------------------
	@Override
	public void onFinish(AsyncProgressFragment f) {

		boolean called = true;

		switch (f.getType()) {
		case 11:	// saving preferences after the ageing reset
			startResetAgingFinishedAlert();
			break;
		default:
			called = false;
			break;
		}

		// Other progress fragment types are left to the superclass.
		if (called == false) {
			super.onFinish(f);
		}
	}
}
