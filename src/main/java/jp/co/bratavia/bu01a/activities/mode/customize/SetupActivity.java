/*
 * Setup screen for customize mode. onCreate loads the layout, the bars, the mode title and a list
 * view, and every bottom-bar action leads to the customize RunActivity. A static check reports
 * whether a mode's minimum-RPM setting is switched on.
 */
package jp.co.bratavia.bu01a.activities.mode.customize;

import android.os.Bundle;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.SetupBaseActivity;
import jp.co.bratavia.bu01a.data.value.ValueCenter;
import jp.co.bratavia.bu01a.data.value.set.ValueSet;

public class SetupActivity
extends SetupBaseActivity
{

	//■Activity Override■//

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_customize_setup);
		this.setupBars();
		
		//トップバー
		this.getTopBar().setTitleText(
				this.getModeDelegate().getTitleStringId());

		//リスト
		this.setupListView(15);
	}
	
	@Override
	protected Class getBottomBarButtonActivityClass(
			int action)
	{
		return RunActivity.class;
	}

	//■ミニマムRPM■//

	/**
	 * モードのミニマムRPMが有効かどうかを返す
	 *
	 * @param mode モード
	 * @return 有効ならtrue
	 */
	public static boolean isActivityEnabled(int mode) {

		ValueSet vs
				= ValueCenter.getDefault().getValuesWithMode(
				mode).getMinimumRPMEnabledValueSet();

		// False when the mode has no minimum-RPM value set; otherwise its bool value.
		boolean boo = vs != null && vs.getBoolValueSet().getValue();

		return boo;
	}
	
	@Override
	protected int getOverrideMode()
	{
		return 0;
	}

}
