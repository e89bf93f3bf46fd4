/*
 * Base for menu activities that checks whether the configured run fits within the mode's maximum
 * time. createCheckTime reads peak time, count and interval from the current Values, computes the
 * total, and then either stores it or shows an alert.
 */
package jp.co.bratavia.bu01a.activities.base;

import android.content.res.Resources;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.lib.app.ControllerResourceHolder;
import jp.co.bratavia.lib.app.alert.AlertController;

abstract public class InterMenuBaseActivity extends SetupBaseActivity {

	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder sender) {
		return new InterMenuBaseActivityResource();
	}

	protected boolean createCheckTime(){
		Values _values = getValues();
        int peakTime = _values.getPeakTimeValueSet().getValue();
        int count = _values.getCountValueSet().getValue();
        int interval = _values.getIntervalTimeValueSet().getValue();
        
        float max = getModeDelegate().getMaxTime();
        
        // Intervals fall only between runs: peak 10, count 3, interval 5 gives 10*3 + 5*2 = 40.
        int totalTime = peakTime * count + interval * (count-1);	
        
        // With max 40 or more, 40 is stored and true is returned; otherwise the time is left
        // unchanged, an alert shows the truncated max and the total, and false is returned.
        if(max >= totalTime) {
    		_values.getTimeValueSet().setValue(totalTime);
        	return true;
        }
        
		Resources resources = getResources();
		String title = resources.getString(R.string.maxTimeAlertTitle);
		String msg = resources.getString(R.string.maxTimeAlertMessage,
				(int)max, totalTime);
		AlertController ac = new AlertController();
		ac.startWithAlertView(this,
				title, msg, resources.getString(R.string.ok), null);
        
		return false;
	}

}
