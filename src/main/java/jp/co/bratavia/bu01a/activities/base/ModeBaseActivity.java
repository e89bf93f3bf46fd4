/*
 * Base activity that binds a ModeDelegate and matching Values to its resource. resourcePrepared
 * runs the superclass step first, then keeps the resource. On creation it resolves the mode,
 * falling back to the subclass's getOverrideMode when the resource holds MODE_NIL. The getters
 * read from that resource, so resourcePrepared must have run before they are called.
 */
package jp.co.bratavia.bu01a.activities.base;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.value.ValueCenter;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.data.value.set.StringValueSet;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.lib.app.ControllerResourceHolder;
import jp.co.bratavia.lib.util.MethodLog;

abstract public class ModeBaseActivity extends BaseActivity {

	private ModeBaseActivityResource _r;

	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder sender) {
		return new ModeBaseActivityResource();
	}

	@Override
	public void resourcePrepared(ControllerResourceHolder sender,
			ControllerResourceHolder.IdentifierListener resource, boolean atCreate) {

		super.resourcePrepared(sender, resource, atCreate);

		_r = (ModeBaseActivityResource) resource;

		// When atCreate is false, the resource keeps the delegate and values it already holds.
		if (atCreate) {
			int mode = _r.getMode();

			boolean overrideMode = false;
			if (mode == AppDefine.MODE_NIL) {
				// 初回アクセスで、オーバーライドモードが設定されている
				mode = getOverrideMode();
				overrideMode = true;
			}

			ModeDelegate md = ModeDelegate.getModeDelegate(mode);
			Values values = ValueCenter.getDefault().getValuesWithMode(mode);
			_r.setup(md, values);
			if (overrideMode) {
				MethodLog.d(String
						.format("モードをオーバーライドして、%sになった",
								getResources()
										.getString(md.getTitleStringId())));
			}
		}
	}

	public ModeDelegate getModeDelegate() {
		return _r.getModeDelegate();
	}

	public Values getValues() {
		return _r.getValues();
	}

	// 現在のファイルのラベル名を取得する
	public String getCurrentLabel() {
		StringValueSet vs = _r.getValues().getCurrentLabelValueSet();
		// Returns an empty string, not null, when the values have no current-label set.
		return vs != null ? vs.getValue() : "";
	}

	// 指定されたファイルのラベルをカレントに設定する
	public void setCurrentLabel(FileInfo fi) {
		// A null file info, or values without a label set, leaves the current label unchanged.
		if (fi == null)
			return;

		StringValueSet vs = _r.getValues().getCurrentLabelValueSet();
		if (vs != null)
			vs.setValue(fi.getLabel());
	}

	abstract protected int getOverrideMode();
}
