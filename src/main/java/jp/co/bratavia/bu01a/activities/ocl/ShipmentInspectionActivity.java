/*
 * Runs torque inspection, torque calibration and assembly inspection on the connected bicycle.
 * Picking a list item sends command 65 with the item's position as its parameter, shows a centred
 * progress alert over the list and subscribes to other-data events. stopShipmentInspection is the
 * shared teardown, used on start, on stop and by the alert's button: it hides the overlay, sends
 * command 69 with 0 and clears the listener. It then returns the HardwareManager so that onStart
 * can warm up and onStop can finish a record.
 */
package jp.co.bratavia.bu01a.activities.ocl;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.BaseActivity;
import jp.co.bratavia.bu01a.hardware.HardwareListeners;
import jp.co.bratavia.bu01a.hardware.HardwareManager;
import jp.co.bratavia.bu01a.view.alert.AlertView;
import jp.co.bratavia.bu01a.view.simplemenu.Adapter;

public class ShipmentInspectionActivity extends BaseActivity
implements
		AdapterView.OnItemClickListener,
		HardwareListeners.OnHardwareReceiveOtherDataListener,
		View.OnClickListener {

	// ------------------------------------------------------------------------
	//		View
	// ------------------------------------------------------------------------
	private FrameLayout _stateBase;
	/**
	 * Built once in onCreate and reused for every run; only its title, message and button text
	 * change between runs.
	 */
	private AlertView _alertView;

	// ------------------------------------------------------------------------
	//		Resource
	// ------------------------------------------------------------------------
	private String _progressMessage;
	/**
	 * Indexed by list position in onItemClick, so its order defines both the menu rows and the
	 * alert titles.
	 */
	private int[] _menuItemTitleIdArray;

	// ------------------------------------------------------------------------
	//		Activity life cycle
	// ------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_shipment_inspection);
		setupBars();

		_stateBase = (FrameLayout)findViewById(R.id.stateBase);

		_menuItemTitleIdArray = new int[]{
				R.string.inspectionCalibrationMenuItemTorqueInspection,
				R.string.inspectionCalibrationMenuItemTorqueCalibration,
				R.string.inspectionCalibrationMenuItemAssemblyInspection
		};

		ListView list = (ListView)findViewById(R.id.list);
		list.setAdapter(
				new Adapter(this,
						R.layout.cell_menu_button_narrow,
						_menuItemTitleIdArray
				)
		);
		list.setOnItemClickListener(this);

		Resources res = getResources();

		_alertView = AlertView.create(
				this, null, null, res.getString(R.string.cancel), null
		);
		_alertView.getCancelButton().setOnClickListener(this);
		_stateBase.addView(_alertView,
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER
				)
		);

		// A format string with one integer slot, filled in by setInspectionCalibrationProgress.
		_progressMessage = res.getString(R.string.inspectionCalibraionProgress);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The teardown runs first, so the overlay is hidden and no data listener is still attached
		// when warm-up begins.
		stopShipmentInspection().startWarmingup();
	}

	private HardwareManager stopShipmentInspection(){

		_stateBase.setVisibility(View.INVISIBLE);

		HardwareManager hm = getApp().getHardwareManager();
		hm.writeBikeCommand(69, 0);
		hm.getListenerController().setOnHardwareReceiveOtherDataListener(null);

		return hm;
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopShipmentInspection().finishRecord(1, 0);
	}

	// OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		int cmdParam;

		// Positions 0 to 2 map straight to parameters 0 to 2; any other position returns before
		// the overlay is shown or any command is sent.
		switch (position) {
		case 0:
			cmdParam = 0;
			break;
		case 1:
			cmdParam = 1;
			break;
		case 2:
			cmdParam = 2;
			break;
		default:
			return;
		}

		_stateBase.setVisibility(View.VISIBLE);

		Resources res = getResources();
		_alertView.setTitle(res.getString(_menuItemTitleIdArray[position]));
		// Resetting the progress to 0 and restoring the Cancel label clears what a previous
		// completed run left on the shared alert.
		setInspectionCalibrationProgress(0);
		_alertView.setCancelButtonText(res.getString(R.string.cancel));

		HardwareManager hm = getApp().getHardwareManager();
		hm.writeBikeCommand(65,
				cmdParam
				);
		// The listener is attached after the command is written and stays attached until
		// stopShipmentInspection clears it.
		hm.getListenerController().setOnHardwareReceiveOtherDataListener(this);

	}

	private void setInspectionCalibrationProgress(int progress){
		_alertView.setMessage(String.format(_progressMessage, progress));
	}

	// OnHardwareReceiveOtherDataListener
	@Override
	public void onHardwareReceiveOtherData(int dataType, int dataSize,
			int data) {
		switch (dataType) {
		case 2:	// inspection / calibration progress
			// For example, data 40 shows the progress message with 40. At exactly 100 the button
			// label becomes OK, but the same button still runs the teardown in onClick.
			setInspectionCalibrationProgress(data);
			if(data == 100){
				Resources res = getResources();
				_alertView.setCancelButtonText(res.getString(R.string.ok));
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Only the alert's button is wired to this listener, and it ends the run the same way
		// under either label.
		if(v == _alertView.getCancelButton()){
			stopShipmentInspection();
		}
	}
}
