/*
 * Stores a progress dialog's settings plus a one-way started flag, and extends the base resource
 * so it also carries cancel settings and the phase. ProgressDialogFragment writes these fields
 * from its setters and reads each of them in createDialog.
 */
package jp.co.bratavia.lib.app.dialog.progress;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;

import java.text.NumberFormat;

import jp.co.bratavia.lib.app.dialog.DialogBaseFragmentResource;

public class ProgressDialogFragmentResource extends DialogBaseFragmentResource {

	/**
	 * Set by show and never cleared here, which blocks repeated shows.
	 */
	private boolean _isStarted;

	private boolean _indeterminate;
	/**
	 * Stays 0 until setMax is called.
	 */
	private int _max;
	/**
	 * Null means createDialog leaves the dialog's message as is; the same holds for
	 * _progressDrawable, _numberFormat and _progressPercentFormat.
	 */
	private CharSequence _message;
	private int _progress;
	private Drawable _progressDrawable;
	private String _numberFormat;
	private NumberFormat _progressPercentFormat;
	/**
	 * Style used when setProgressStyle is never called.
	 */
	private int _progressDialogStyle = ProgressDialog.STYLE_SPINNER;
	private int _secondaryProgress;
	/**
	 * -1 means no theme; createDialog uses the themeless constructor for any negative value.
	 */
	private int _theme = -1;
	private Drawable _indeterminateDrawable;

	public ProgressDialogFragmentResource() {
		super();
	}

	public boolean isStarted() {
		return _isStarted;
	}

	public void setStarted() {
		_isStarted = true;
	}

	public boolean getIndeterminate() {
		return _indeterminate;
	}

	public void setIndeterminate(boolean indeterminate) {
		_indeterminate = indeterminate;
	}

	public int getMax() {
		return _max;
	}

	public void setMax(int max) {
		_max = max;
	}

	public CharSequence getMessage() {
		return _message;
	}

	public void setMessage(CharSequence message) {
		_message = message;
	}

	public String getNumberFormat() {
		return _numberFormat;
	}

	public void setNumberFormat(String numberFormat) {
		_numberFormat = numberFormat;
	}

	public int getProgress() {
		return _progress;
	}

	public void setProgress(int progress) {
		_progress = progress;
	}

	public int getProgressDialogStyle() {
		return _progressDialogStyle;
	}

	public void setProgressDialogStyle(int progressDialogStyle) {
		_progressDialogStyle = progressDialogStyle;
	}

	public int getSecondaryProgress() {
		return _secondaryProgress;
	}

	public void setSecondaryProgress(int secondaryProgress) {
		_secondaryProgress = secondaryProgress;
	}

	public int getTheme() {
		return _theme;
	}

	/**
	 * The theme is read only in createDialog, so a change affects the next dialog built, not one
	 * already shown.
	 */
	public void setTheme(int theme) {
		_theme = theme;
	}

	public Drawable getIndeterminateDrawable() {
		return _indeterminateDrawable;
	}

	public void setIndeterminateDrawable(Drawable indeterminateDrawable) {
		_indeterminateDrawable = indeterminateDrawable;
	}

	public Drawable getProgressDrawable() {
		return _progressDrawable;
	}

	public void setProgressDrawable(Drawable progressDrawable) {
		_progressDrawable = progressDrawable;
	}

	public NumberFormat getProgressPercentFormat() {
		return _progressPercentFormat;
	}

	public void setProgressPercentFormat(NumberFormat progressPercentFormat) {
		_progressPercentFormat = progressPercentFormat;
	}
}
