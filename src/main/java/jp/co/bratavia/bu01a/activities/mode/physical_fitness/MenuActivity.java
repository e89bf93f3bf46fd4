/*
 * Gates the physical-fitness menu behind a heart-rate check. Each resume disables the list and
 * bottom-bar button 0 and resets the check to idle. The first press of the confirm button starts
 * checking. Heart-rate callbacks then switch between checking and confirmable, depending on
 * whether the reported state is fatal. A second press while confirmable unlocks the list and the
 * button. The heart-rate listener is registered in onResume and cleared in onPause, so readings
 * arrive only while this screen is in the foreground.
 */
package jp.co.bratavia.bu01a.activities.mode.physical_fitness;

import android.os.Bundle;
import android.view.View;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.SetupBaseActivity;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.hardware.HardwareListeners;
import jp.co.bratavia.bu01a.view.Physical_fitness.HeartRateView;
import jp.co.bratavia.lib.widget.textview.TextView;

public class MenuActivity
	extends SetupBaseActivity
	implements View.OnClickListener, HardwareListeners.OnHardwareReceiveHeartRateListener
{
	/**
	 * Phases move IDLE to CHECKING on the first click, CHECKING to and from CONFIRMABLE as
	 * heart-rate states arrive, and CONFIRMABLE to CONFIRMED on the second click; IDLE and
	 * CONFIRMED ignore readings.
	 */
	private static final int HR_CHECK_PHASE_IDLE = 0;
	private static final int HR_CHECK_PHASE_CHECKING = 1;
	private static final int HR_CHECK_PHASE_CONFIRMABLE = 2;
	private static final int HR_CHECK_PHASE_CONFIRMED = 3;

	private HeartRateView _heartRateView;
	private TextView _confirmButton;
	private int _hrCheckPhase;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_physical_fitness_menu );

		ModeDelegate modeDelegate = getModeDelegate();

		setupBars();

		// The last argument is 22 only when the mode delegate reports physical-fitness mode, and
		// 255 otherwise.
		setupListView(
					21,
					4,
					10,
					modeDelegate.getMode() == AppDefine.MODE_PHYSICAL_FITNESS ? 22 : 255 );

		setTopBarTitle( modeDelegate.getTitleStringId() );

		_heartRateView = (HeartRateView)findViewById( R.id.heartRateView );

		_confirmButton = (TextView)findViewById( R.id.confirmButton );
		_confirmButton.setOnClickListener( this );
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The list and button are locked again on every resume, so returning from the run screen
		// requires a new check.
		getListViewAdapter().setEnabled( false );

		getBottomBar().setButtonEnabled( 0, false );

		_hrCheckPhase = HR_CHECK_PHASE_IDLE;

		setConfirmButton( true, R.string.physicalFitnessHeartRateCheckButtonCheck );

		// Clears the display with a zero rate and state -1, the same reset used after
		// confirmation.
		_heartRateView.setHeartRate( 0.0f, -1, false, true );
		_confirmButton.setClickable( true );

		// Paired with the null registration in onPause; without it no readings would ever move the
		// phase out of CHECKING.
		getApp().getHardwareManager().getListenerController().setOnHardwareReceiveHeartRateListener( this );
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		getApp().getHardwareManager().getListenerController().setOnHardwareReceiveHeartRateListener( null );
	}

	private void setConfirmButton( boolean enabled, int stringId )
	{
		_confirmButton.setEnabled( enabled );
		_confirmButton.setText( stringId );
	}

	@Override
	protected int getOverrideMode()
	{
		return AppDefine.MODE_PHYSICAL_FITNESS;
	}

	@Override
	public boolean isHeartRateCheckingEnabled()
	{
		return true;
	}

	@Override
	public boolean onBottomBarButtonClick( int buttonIndex )
	{
		boolean result = false;

		switch( buttonIndex )
		{
			// Only index 4 is handled; every other index returns false.
			case 4:
				getApp().setCurrentExtendData( null );

				pushActivity( RunActivity.class );

				result = true;
			break;
		}

		return result;
	}

	@Override
	public void onClick( View view )
	{
		switch( view.getId() )
		{
			case R.id.confirmButton:
				switch( _hrCheckPhase )
				{
					case HR_CHECK_PHASE_IDLE:
						// The button stays disabled with the confirm label until a non-fatal
						// reading arrives in onHardwareReceiveHeartRate.
						setConfirmButton( false, R.string.physicalFitnessHeartRateCheckButtonConfirm );

						_hrCheckPhase = HR_CHECK_PHASE_CHECKING;
					break;

					case HR_CHECK_PHASE_CONFIRMABLE:
						_hrCheckPhase = HR_CHECK_PHASE_CONFIRMED;

						// Made unclickable so later presses in CONFIRMED do nothing; onResume
						// makes it clickable again.
						_confirmButton.setClickable( false );

						getListViewAdapter().setEnabled( true );

						_heartRateView.setHeartRate( 0.0f, -1, false, true );

						getBottomBar().setButtonEnabled( 0, true );
					break;
				}
			break;

			default:
				super.onClick( view );
			break;
		}
	}

	@Override
	public void onHardwareReceiveHeartRate( int heartRate, int fraction, short state, boolean stable, boolean on, boolean measurable )
	{
		switch( _hrCheckPhase )
		{
			case HR_CHECK_PHASE_CHECKING:
				if( !AppDefine.isHeartRateStateFatal( state ) )
				{
					_confirmButton.setEnabled( true );

					_hrCheckPhase = HR_CHECK_PHASE_CONFIRMABLE;
				}
			break;

			case HR_CHECK_PHASE_CONFIRMABLE:
				if( AppDefine.isHeartRateStateFatal( state ) )
				{
					_confirmButton.setEnabled( false );

					_hrCheckPhase = HR_CHECK_PHASE_CHECKING;
				}
			break;

			// In IDLE and CONFIRMED the reading is dropped and the display is not updated.
			default:
			return;
		}

		// The stable flag is passed for both of the last two parameters.
		_heartRateView.setHeartRate( CalcTool.convertIntHeartRateToFloat( heartRate ), state, stable, stable );
	}
}
