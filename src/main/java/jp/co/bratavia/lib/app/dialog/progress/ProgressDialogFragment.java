/*
 * Progress dialog fragment whose settings are each written to a ProgressDialogFragmentResource
 * first and, if a ProgressDialog currently exists, to that dialog too. createDialog builds a
 * ProgressDialog from the stored values, so a dialog built later shows the values set so far.
 * createProgressDialogFragment prepares the resource so setters can be called before show, and
 * show proceeds only once per resource. getProgressDialogFragment finds an existing instance by
 * tag.
 */
package jp.co.bratavia.lib.app.dialog.progress;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.text.NumberFormat;

import jp.co.bratavia.lib.app.ControllerResourceHolder;
import jp.co.bratavia.lib.app.dialog.DialogBaseFragment;

public class ProgressDialogFragment extends DialogBaseFragment {
	/**
	 * Same object as the base class's _r, typed as the progress subtype; both are assigned in
	 * resourcePrepared.
	 */
	private ProgressDialogFragmentResource _r;

	public ProgressDialogFragment() {
		super();
	}

	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder controllerResourceHolder) {
		return new ProgressDialogFragmentResource();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void resourcePrepared(ControllerResourceHolder controllerResourceHolder, ControllerResourceHolder.IdentifierListener item,
			boolean created) {
		// Calling super keeps the base class's _r set too, which lifecycle and cancel handling
		// use.
		super.resourcePrepared(controllerResourceHolder, item, created);
		_r = (ProgressDialogFragmentResource)item;
	}

	@Override
	protected Dialog createDialog() {
		ProgressDialog res;
		// A negative theme, the resource default of -1, selects the constructor without a theme.
		int theme= _r.getTheme();
		Context context = getContext();
		if (theme < 0)
			res = new ProgressDialog(context);
		else
			res = new ProgressDialog(context, theme);

		// The indeterminate drawable is passed even when null, while the message, progress
		// drawable and both formats below are applied only when non-null.
		res.setIndeterminate(_r.getIndeterminate());
		res.setIndeterminateDrawable(_r.getIndeterminateDrawable());
		res.setMax(_r.getMax());
		CharSequence message = _r.getMessage();
		if (message != null) {
			res.setMessage(message);
		}
		res.setProgress(_r.getProgress());
		Drawable d = _r.getProgressDrawable();
		if ( d != null) {
			res.setProgressDrawable(d);
		}
		String str = _r.getNumberFormat();
		if (str != null) {
			res.setProgressNumberFormat(str);
		}
		NumberFormat nf = _r.getProgressPercentFormat();
		if( nf != null) {
			res.setProgressPercentFormat(nf);
		}
		res.setProgressStyle(_r.getProgressDialogStyle());
		res.setSecondaryProgress(_r.getSecondaryProgress());

		return res;
	}
	
	private ProgressDialog getProgressDialog() {
		return (ProgressDialog)getDialog();
	}

	/**
	 * Each setter writes the resource first so the value is kept even when no dialog exists yet.
	 */
	public void setIndeterminate(boolean indeterminate) {
		_r.setIndeterminate(indeterminate);
		// getDialog is null before the dialog is built; the value is then only stored and used
		// later by createDialog.
		ProgressDialog p = getProgressDialog();
	    if (p != null) {
			p.setIndeterminate(indeterminate);
		}
	}

	public void setIndeterminateDrawable(Drawable d) {
		_r.setIndeterminateDrawable(d);
		ProgressDialog p = getProgressDialog();
	    if (p != null) {
			p.setIndeterminateDrawable(d);
		}
	}

	public void setMax(int max) {
		_r.setMax(max);
		ProgressDialog p = getProgressDialog();
	    if (p != null) {
			p.setMax(max);
		}
	}

	public void setMessage(CharSequence message) {
		_r.setMessage(message);
		ProgressDialog p = getProgressDialog();
		if (p != null) {
			p.setMessage(message);
		}
	}

	public void setProgress(int value) {
		_r.setProgress(value);
		ProgressDialog p = getProgressDialog();
		if (p != null) {
			p.setProgress(value);
		}
	}

	public void setProgressDrawable(Drawable d) {
		_r.setProgressDrawable(d);
		ProgressDialog p = getProgressDialog();
		if (p != null) {
			p.setProgressDrawable(d);
		}
	}

	public void setProgressNumberFormat(String format) {
		_r.setNumberFormat(format);
		ProgressDialog p = getProgressDialog();
		if (p != null) {
			p.setProgressNumberFormat(format);
		}
	}

	public void setProgressPercentFormat(NumberFormat format) {
		_r.setProgressPercentFormat(format);
		ProgressDialog p = getProgressDialog();
		if (p != null) {
			p.setProgressPercentFormat(format);
		}
	}

	public void setProgressStyle(int style) {
		_r.setProgressDialogStyle(style);
		ProgressDialog p = getProgressDialog();
		if (p != null) {
			p.setProgressStyle(style);
		}
	}

	public void setSecondaryProgress(int secondaryProgress) {
		_r.setSecondaryProgress(secondaryProgress);
		ProgressDialog p = getProgressDialog();
		if (p != null) {
			p.setSecondaryProgress(secondaryProgress);
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// _isStarted is set only once and never cleared, so a second show on the same resource
		// returns here without showing.
		if (_r.isStarted()) {
			return;
		}
		super.show(manager, tag);
		// Marked after super.show, so didShow already sees the started state.
		_r.setStarted();
		didShow();
	}

	protected void didShow() {
	}

	public static ProgressDialogFragment createProgressDialogFragment() {
		ProgressDialogFragment res = new ProgressDialogFragment();
		// Gives _r a value before the fragment is attached, so setters can be called before show.
		res.prepareResource();
		return res;
	}

	public static ProgressDialogFragment getProgressDialogFragment(FragmentManager fm, String tag) {
		Fragment f = fm.findFragmentByTag(tag);
		// Returns null when no fragment has the tag or it is not a ProgressDialogFragment or
		// subclass.
		if (f != null && ProgressDialogFragment.class.isAssignableFrom(f.getClass())) {
			return (ProgressDialogFragment)f;
		}
		return null;
	}
}
