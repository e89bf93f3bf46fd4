/*
 * Runs a one-field hidden text prompt through InputController and tells its two flows apart by the
 * controller's int tag. startInputThatName uses tag 1: the entry is checked and the result goes to
 * thatNameInputted. startChangeThatName uses tag 2: the first entry is kept in the shared
 * ThatNameActivityResource, the same controller is retagged 3 for a second entry, and the value is
 * saved to Preferences only when both entries are equal. onFinish sends tags 1 to 3 here and
 * passes any other tag to the superclass.
 */
package jp.co.bratavia.bu01a.activities.base;

import android.content.res.Resources;

import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.lib.app.ControllerResourceHolder;
import jp.co.bratavia.lib.app.alert.AlertController;
import jp.co.bratavia.lib.lang.StringTool;

public abstract class ThatNameActivity extends BaseActivity {

	/**
	 * Set only in resourcePrepared, so getResource returns null until that callback has run.
	 */
	private ThatNameActivityResource resource;
	private ThatNameActivityResource getResource() {
		return resource;
	}

	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder owner) {
		return new ThatNameActivityResource();
	}

	@Override
	public void resourcePrepared(ControllerResourceHolder owner, ControllerResourceHolder.IdentifierListener resource, boolean isReady) {
		super.resourcePrepared(owner, resource, isReady);
		this.resource = (ThatNameActivityResource)resource;
	}

	protected ThatNameActivityResource getThatNameActivityResource() {
		return getResource();
	}

	/**
	 * Tags the prompt with type so that onFinish can route the result. A messageId below zero
	 * leaves the caption null. Returns whatever start reports.
	 */
	private boolean _startInputThatName(int titleId, int messageId, int type) {
		final InputController imp = InputController.create(getResources(), titleId);
		// 129: text input with password variation
		imp.addStringInput(129, messageId < 0 ? null : getResources().getString(messageId), null, null);
		imp.setCustomLayoutId(0, R.layout.view_input_hidden_string_line);
		final Resources res = getResources();
		imp.setCancelButtonTitle(res, R.string.cancel);
		imp.setOKButtonTitle(res, R.string.inputCompletion);
		imp.setIntTag(type);
		return imp.start(this);
	}
	protected final void startInputThatName() {
		_startInputThatName(R.string.adminPasswordInputTitle, R.string.adminPasswordInputCaption, 1);
	}

	protected final void startChangeThatName() {
		_startInputThatName(R.string.passwordChangeAlertTitle, R.string.passwordChangeAlertMessage, 2);
	}

	protected void thatNameInputted(boolean isInstructor) {
	}

	// Tags: 1 = check, 2 = change (first entry), 3 = change (confirmation)
	protected final boolean finishInputThatName(InputController lis, String inputPass) {
		switch (lis.getIntTag()) {
		case 1:
			// A case-insensitive match on the built-in literal reports true. Otherwise an exact
			// match on the stored value reports false. With no match nothing is reported, but the
			// case still returns true.
			if(StringTool.equalsIgnoreCase("<master-password>", inputPass)) {
				thatNameInputted(true);
			}
			else if(StringTool.equals(Preferences.getDefault().getThatName(), inputPass)) {
				thatNameInputted(false);
			}

			return true;


		// Returns false, unlike the other handled cases, after reusing this controller with tag 3,
		// a new title and a cleared value for the confirmation entry.
		case 2:
			lis.setIntTag(3);
			lis.setTitle(getResources().getString(R.string.passwordChangeAlertTitle2));
			lis.resetValue();

			getResource()._thatName = inputPass;

			return false;

		case 3:
			int tit, msg;
			final String password1 = getResource()._thatName;
			if(StringTool.equals(inputPass, password1)) {
				Preferences.getDefault().setThatName(inputPass);
				tit = R.string.passwordCheckSucceedAlertTitle;
				msg = R.string.passwordCheckSucceedAlertMessage;
			}
			else {
				tit = R.string.passwordCheckFailedAlertTitle;
				msg = R.string.passwordCheckFailedAlertMessage;
			}

			(new AlertController()).startWithAlertView(this, tit, msg, R.string.ok);
			getResource()._thatName = null;
			return true;

		default:
			break;
		}

		return false;
	}

	@Override
	public boolean onFinish(InputController control, boolean cancelled) {
		switch (control.getIntTag()) {
		case 1:
		case 2:
		case 3:
			// A cancelled prompt returns true without calling finishInputThatName, so nothing is
			// checked or saved.
			if(!cancelled) {
				return finishInputThatName(control, control.getStringValueAtIndex(0));
			}

			return true;

		default:
			break;
		}

		return super.onFinish(control, cancelled);
	}
}
