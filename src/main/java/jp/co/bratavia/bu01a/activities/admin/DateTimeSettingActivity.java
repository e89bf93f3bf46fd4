/*
 * Lets an administrator pick a date and time and set the device clock through an su shell. The
 * pickers start at the current time, and their listeners keep two strings up to date: ymd as
 * yyyyMMdd and hms as HHmm00. onTimeChanged also carries the hour over when the minute spinner
 * wraps. The change button writes a date -s command built from those strings to the su process,
 * and cancel goes back.
 */
package jp.co.bratavia.bu01a.activities.admin;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.BaseActivity;

public class DateTimeSettingActivity extends BaseActivity implements View.OnClickListener,
		DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
	public static String TAG = "DateTimeSettingActivity";

    private static final int BOTTOM_BAR_CHANGE_BUTTON_TYPE = 5;
    private static final int BOTTOM_BAR_CANCEL_BUTTON_TYPE = 6;

	//==================================================================
	private DatePicker datePicker;
	private TimePicker timePicker;
	/**
	 * Last reported minute and hour, used by onTimeChanged to detect a 59-to-0 or 0-to-59 wrap.
	 */
	private int lastMinute;
	private int lastHour;
	private String ymd="";
	private String hms="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_date_time_setting);
		 
		this.setupBars();

		datePicker = (DatePicker) findViewById(R.id.datePicker);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		
		final Calendar c = Calendar.getInstance();

		int year = c.get(Calendar.YEAR);
		// Subtracting one and then applying ++month leaves month equal to Calendar.MONTH, the
		// 0-based value that both DatePicker.init and setYMD expect; for example, month index 2
		// formats as 03.
		int month = c.get(Calendar.MONTH)-1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		datePicker.init(year, ++month, day, this);
		setYMD(year,month,day);

		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		
		timePicker.setOnTimeChangedListener(this);
		lastMinute = minute;
		lastHour = hour;
		
		setHMS(hour,minute);
	}

	
    public void onDateChanged(DatePicker view, int year, int month, int day) {
		setYMD(year,month,day);
	}

	
	// 分が59と0の間で回り込んだ場合は時を合わせて進める・戻す
	public void onTimeChanged(TimePicker view, int hour, int min) {
		// Example: from 10:59, a move to minute 0 that leaves the hour at 10 becomes 11:00; from
		// 0:00, a move back to minute 59 gives hour -1. If the picker has already changed the
		// hour, the reported hour is kept.
		boolean flagPlus1hour = false;
		
		if ( lastMinute == 59 && min == 0 ) {
			flagPlus1hour = true;
			if ( hour == lastHour ) hour += 1;
		} else if ( lastMinute == 0 && min == 59 ) {
			flagPlus1hour = true;
			if ( hour == lastHour ) hour -= 1;
		}
		
		if ( flagPlus1hour ) {
			// Adding 24 before the modulo turns -1 into 23 and 24 into 0.
			hour = (hour + 24) % 24;
			lastMinute = min;
			lastHour = hour;
			setHMS(hour,min);
			// The corrected hour is pushed back into the picker; lastMinute already equals min, so
			// a repeated callback with the same minute does not wrap again.
			timePicker.setCurrentHour(hour);
		} else {
			lastMinute = min;
			lastHour = hour;
			setHMS(hour,min);
		}
	}
	

	//--------------------------------------------
	private void setYMD(int year, int month, int day) {
		// month is 0-based here, hence the +1; zero padding gives a fixed eight-digit yyyyMMdd
		// string.
		ymd = String.format("%1$04d", year)
			+String.format("%1$02d", month+1)
			+String.format("%1$02d", day)
		;
		Log.d(TAG, "" + ymd);
	}
	
	private void setHMS(int hour, int min) {
		// Seconds are always 00; hour 9 and minute 5 give 090500.
		hms = String.format("%1$02d", hour)
			+String.format("%1$02d", min)
			+"00"
		;
		Log.d(TAG, "" + hms);
	}

	//==================================================================
	@Override
	public boolean onBottomBarButtonClick(int buttonType)
	{

		switch( buttonType ){
		case BOTTOM_BAR_CHANGE_BUTTON_TYPE:
			Process proc;
			try {
				proc = Runtime.getRuntime().exec("su");
				DataOutputStream os = new DataOutputStream(proc.getOutputStream());
				// The shell receives date -s followed by ymd, a dot and hms, and the next line
				// exits it. The process result is not waited for, and an IOException is only
				// logged.
				os.writeBytes("date -s " + ymd + "." + hms + ";" + " \n");
				os.writeBytes("exit;" + " \n");
				os.flush();
				os.close();
			}
			catch(IOException e) {
				Log.d("MainActivity", "error==" + e.toString());
				e.printStackTrace();
			}
			break;

		case BOTTOM_BAR_CANCEL_BUTTON_TYPE:
			this.onBackButtonClick();
			break;

		default:
			return super.onBottomBarButtonClick( buttonType );
		}

		// Both handled buttons report the click as consumed; other button types go to the base
		// class.
		return true;
	}

	
	//==================================================================
	
	@Override
	public boolean isAdmin(){ return true; }		

}
