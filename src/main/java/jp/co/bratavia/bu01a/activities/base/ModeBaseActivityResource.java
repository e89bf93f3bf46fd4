/*
 * Resource that adds a ModeDelegate and Values pair to BaseActivityResource. setup assigns both at
 * once, and both getters return null until setup has been called.
 */
package jp.co.bratavia.bu01a.activities.base;

import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.value.Values;

public class ModeBaseActivityResource extends BaseActivityResource
{	
	private ModeDelegate _modeDelegate;
	private Values _values;

	public ModeDelegate getModeDelegate(){
		return _modeDelegate;
	}
	
	public Values getValues() {
		return _values;
	}

	public void setup(ModeDelegate md, Values values) {
		_modeDelegate = md;
		_values = values;
	}
	
}
