/*
 * A settings row with a title, a caption and a switch that reports only user-driven toggles to an
 * OnSwitchChangeListener. The setup methods set the texts and checked state while _onSetup is
 * raised, so the switch's change callback is ignored during those calls. _intTag is a free integer
 * that callers can set to tell cells apart inside a shared listener.
 */
package jp.co.bratavia.bu01a.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.textview.TextView;

public class SwitchCell extends FrameLayout
	implements CompoundButton.OnCheckedChangeListener
{
	private int						_intTag		= 0;
	private TextView				_titleView;
	private TextView				_captionView;
	private CompoundButton			_switch;
	private OnSwitchChangeListener	_listener;
	/**
	 * True only while a setup call is running; onCheckedChanged checks it to drop callbacks caused
	 * by code rather than by the user.
	 */
	private boolean					_onSetup	= false;

//	---------------------------------------------------------------------------
//	<constructor>
//	---------------------------------------------------------------------------

	public SwitchCell(Context context) {
		super(context);
	}

	public SwitchCell(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public SwitchCell(Context context, AttributeSet attrs, int defStyleAttr) {

		super(context, attrs, defStyleAttr);
	}

	public SwitchCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

		super(context, attrs, defStyleAttr, defStyleRes);
	}

//	---------------------------------------------------------------------------
//	<base implementation>
//	---------------------------------------------------------------------------

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		_titleView		= (TextView)findViewById(R.id.title);
		_captionView	= (TextView)findViewById(R.id.caption);
		_switch			= (CompoundButton)findViewById(R.id.saveSwitch);

		// The listener is attached only when the layout has a view with id saveSwitch.
		if (_switch != null) {
			_switch.setOnCheckedChangeListener(this);
		}
	}

//	---------------------------------------------------------------------------
//	<public>
//	---------------------------------------------------------------------------

	public void setOnChangeSaveNeededListener(OnSwitchChangeListener listener)
	{
		_listener = listener;
	}

	public int getIntTag( ) { return _intTag; }

	public void setIntTag( int intTag ){ _intTag = intTag; }

	/**
	 * A negative resource id clears that text instead of resolving it.
	 */
	public void setup(int title_resid, int caption_resid, boolean checked)
	{
		_onSetup = true;

		if( title_resid>=0 ) _titleView.setText( title_resid );
		else _titleView.setText( null );

		if( caption_resid>=0 ) _captionView.setText( caption_resid );
		else _captionView.setText( null );

		// setChecked raises onCheckedChanged only when the state actually changes, and _onSetup
		// silences it here.
		_switch.setChecked( checked );

		_onSetup = false;
	}

	public void setup(String title, String caption, boolean checked)
	{
		_onSetup = true;

		_titleView.setText( title );
		_captionView.setText( caption );

		_switch.setChecked( checked );

		_onSetup = false;
	}

//	---------------------------------------------------------------------------
//	<OnCheckedChangeListener interface>
//	---------------------------------------------------------------------------

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Changes made by setup are not forwarded; only user toggles reach the listener.
		if (_onSetup) return;

		if (_listener != null) {
			_listener.onSwitchChange(this, isChecked);
		}
	}

//	---------------------------------------------------------------------------
//	<inner class>
//	---------------------------------------------------------------------------

	public interface OnSwitchChangeListener
	{
		public void onSwitchChange(SwitchCell obj, boolean isCecked);
	}
}
