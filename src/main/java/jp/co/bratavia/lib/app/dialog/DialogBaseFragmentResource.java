/*
 * Holds a dialog fragment's state outside the fragment: cancel settings, lifecycle phase and an
 * identifier exchanged through the IdentifierListener interface. Each cancel setting is kept as a
 * pair of bits, one in _flags for its value and one in _initFlags marking that it was set at all,
 * so callers can tell "set to false" from "never set".
 */
package jp.co.bratavia.lib.app.dialog;

import jp.co.bratavia.lib.app.ControllerResourceHolder;

public class DialogBaseFragmentResource implements ControllerResourceHolder.IdentifierListener {
    /**
     * Distinct bits, so the two settings never overwrite each other in either int.
     */
    private static final int MASK_PARAM_CANCELABLE = 1;
    private static final int MASK_PARAM_CANCELED_ON_TOUCH_OUTSIDE = 2;

	private String _dialogTag = "Dialog";

    private int _flags;
    /**
     * Bits are set once a setting is assigned; the public setters never clear them.
     */
    private int _initFlags;
    /**
     * Defaults to 0, which is FRAGMENT_PHASE_DEACTIVE.
     */
    private int _fragmentPhase;
    private int _rsrcId;

    public DialogBaseFragmentResource() {
    	super();
	}
    
	private boolean getFlag(int mask) {
		return ( mask & _flags ) != 0;
	}
    
	/**
	 * Changes only the masked bits; e.g. _flags 3 with mask 1 and false gives 2.
	 */
	private void setFlags(int mask, boolean value) {
		if (value)
			_flags = _flags | mask;
		else
			_flags = _flags & ~mask;
	}
    
	private boolean getInitFlag(int mask) {
		return ( mask & _initFlags ) != 0;
	}
    
	private void setInitFlags(int mask, boolean value) {
		if (value)
			_initFlags = _initFlags | mask;
		else
			_initFlags = _initFlags & ~mask;
	}

    
    public boolean isCancelableSetted() {
    	return getInitFlag(MASK_PARAM_CANCELABLE);
    }
    
    public boolean isCancelable() {
    	return getFlag(MASK_PARAM_CANCELABLE);
    }

    /**
     * Marks the setting as assigned before storing its value; e.g. setCancelable(false) on a new
     * resource leaves _initFlags 1 and _flags 0, so isCancelableSetted is true and isCancelable
     * false.
     */
    public void setCancelable(boolean newVal) {
    	setInitFlags(MASK_PARAM_CANCELABLE, true);
    	setFlags(MASK_PARAM_CANCELABLE, newVal);
    }

    public boolean isCanceldOnTouchOutsideSetted() {
    	return getInitFlag(MASK_PARAM_CANCELED_ON_TOUCH_OUTSIDE);
    }
    
    public boolean isCanceldOnTouchOutside() {
    	return getFlag(MASK_PARAM_CANCELED_ON_TOUCH_OUTSIDE);
    }

    public void setCanceledOnTouchOutside(boolean newVal) {
    	setInitFlags(MASK_PARAM_CANCELED_ON_TOUCH_OUTSIDE, true);
    	setFlags(MASK_PARAM_CANCELED_ON_TOUCH_OUTSIDE, newVal);
    }

	/**
	 *	Fragmentの状態を取得。
	 *	 {@link DialogBaseFragment#FRAGMENT_PHASE_DEACTIVE}, {@link DialogBaseFragment#FRAGMENT_PHASE_ACTIVE} or {@link DialogBaseFragment#FRAGMENT_PHASE_GONE}
	 */
	public int getFragmentPhase() {
		return _fragmentPhase;
	}

	/**
	 *	Fragmentの状態を設定。
	 * @param phase {@link DialogBaseFragment#FRAGMENT_PHASE_DEACTIVE}, {@link DialogBaseFragment#FRAGMENT_PHASE_ACTIVE} or {@link DialogBaseFragment#FRAGMENT_PHASE_GONE}
	 */
	public void setFragmentPhase(int phase) {
		_fragmentPhase = phase;
	}

	public boolean isFragmentRemoved() {
		return _fragmentPhase == DialogBaseFragment.FRAGMENT_PHASE_GONE;
	}

	@Override
	public int getIdentifier(ControllerResourceHolder controllerResourceHolder) {
		return _rsrcId;
	}

	@Override
	public void setIdentifier(ControllerResourceHolder controllerResourceHolder, int id) {
		// getIdentifier returns this value unchanged.
		_rsrcId = id;
	}

	/**
	 *	シンクロナイズド用
	 */
	public Object getSyncronizedObject() {
		// Returns the resource itself, so any fragment instances sharing this resource lock on one
		// monitor.
		return this;
	}
}
