/*
 * Base dialog fragment that keeps its settings and lifecycle phase in a separate resource object
 * managed by ControllerResourceHolder, apart from the fragment instance. _r is assigned only in
 * resourcePrepared, the callback this class hands to the holder in prepareResource and onCreate.
 * onStart and onStop move the phase between active, inactive and gone. onSaveInstanceState
 * registers the resource in the outgoing Bundle, and onDetach releases it. Subclasses build the
 * Dialog in createDialog, and onCreateDialog then applies any cancel settings recorded in the
 * resource.
 */
package jp.co.bratavia.lib.app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.co.bratavia.lib.app.ControllerResourceHolder;
import jp.co.bratavia.lib.app.IFragment;

/**
 *	ダイアログフラグメント
 *
 */
public abstract class DialogBaseFragment extends DialogFragment implements IFragment, ControllerResourceHolder.ResourcePreparer {
	/**
	 * Assigned only in resourcePrepared and cleared in onDetach, so methods that dereference it
	 * expect to run between those points.
	 */
	private DialogBaseFragmentResource _r;
	
	/**
	 *	非アクティブ状態を示すフラグ
	 */
	public static final int FRAGMENT_PHASE_DEACTIVE = 0;
	/**
	 *	作成AND表示中を示すフラグ
	 */
	public static final int FRAGMENT_PHASE_ACTIVE = 1;
	/**
	 *	削除済みであることを示すフラグ
	 */
	public static final int FRAGMENT_PHASE_GONE = 2;

	
	protected DialogBaseFragment() {
		super();
	}

    
	/**
	 * Subclasses override this to supply their own resource subtype; the cast in resourcePrepared
	 * expects the item to be of the type returned here.
	 */
	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder controllerResourceHolder) {
		return new DialogBaseFragmentResource();
	}
    
    @SuppressWarnings("unchecked")
	@Override
	public void resourcePrepared(ControllerResourceHolder controllerResourceHolder, ControllerResourceHolder.IdentifierListener item,
			boolean created) {
    	_r = (DialogBaseFragmentResource)item;
	}
    
    /**
     * Lets a creator obtain the resource before the fragment is attached, so setters such as
     * setCancelable can run before onCreate; _r is passed as it stands and no Bundle is given.
     */
    @Override
    public ControllerResourceHolder.IdentifierListener prepareResource() {
        return ControllerResourceHolder.getDefault().getCreateControllerResource(_r, this, null);
    }


	protected void finish() {
		super.dismiss();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Must come before the phase update below, which dereferences _r; savedInstanceState is
		// passed so a recreated fragment can be matched with its registered resource.
		ControllerResourceHolder.getDefault().getCreateControllerResource(_r, this, savedInstanceState);

		// A fresh onCreate always starts in the inactive phase, whatever phase a restored resource
		// held.
		_r.setFragmentPhase(DialogBaseFragment.FRAGMENT_PHASE_DEACTIVE);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 *	Started状態になる場合呼び出される
	 */
	@Override
	public void onStart() {
		_r.setFragmentPhase(DialogBaseFragment.FRAGMENT_PHASE_ACTIVE);
		super.onStart();
	}
	
	/**
	 *	Started状態でなくなる場合呼び出される
	 */
	@Override
	public void onStop() {
		// isRemoving separates a final stop (GONE, which isFragmentRemoved reports) from a stop
		// that may be followed by another start.
		_r.setFragmentPhase(isRemoving() ? DialogBaseFragment.FRAGMENT_PHASE_GONE : DialogBaseFragment.FRAGMENT_PHASE_DEACTIVE);
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Runs after the superclass has written its own state, putting the resource's registration
		// into the same Bundle that onCreate later receives.
		ControllerResourceHolder.getDefault().registerResource(outState, _r);
	}
	
	/**
	 * Fragment削除直前に呼び出される
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		
		// The subclass hook runs before the resource may be released, so overrides can still use
		// it.
		willFragmentRemove();

		// The resource is released only on removal or when the activity is finishing; other
		// detaches keep it in the holder.
		if (isRemoving() || (getActivity() != null && getActivity().isFinishing())) {
			ControllerResourceHolder.getDefault().releaseResource(_r);
		}
		_r = null;
	}
	
	/**
	 * Fragmentが削除される直前に呼び出される。通常はFragmentが削除される場合、onDetachから呼び出される。
	 */
	@Override
	public void willFragmentRemove() {
	}
	
	/**
	 *	回収
	 */
	@Override
	protected void finalize() throws Throwable
	{
		try {
			// Last release of _r if the fragment is collected; super.finalize runs even if the
			// release throws.
			ControllerResourceHolder.getDefault().releaseResource(_r);
		} finally {
			super.finalize();
		}
	}
	
	@Override
	public void setCancelable(boolean canceledExternally) {
		// The value is recorded here and is applied when onCreateDialog builds the Dialog. The
		// base fragment also keeps it and applies it to its dialog.
		_r.setCancelable(canceledExternally);
		super.setCancelable(canceledExternally);
	}

	/**
	 * Only records the value; unlike setCancelable it does not touch a dialog that already exists.
	 */
	public void setCanceledOnTouchOutside(boolean outClose) {
		_r.setCanceledOnTouchOutside(outClose);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = createDialog();
		// Each setting is applied only if it was set explicitly, otherwise the Dialog keeps its
		// own default; e.g. after setCanceledOnTouchOutside(false) the set check is true and false
		// is applied.
		if (_r.isCancelableSetted()) {
			dialog.setCancelable(_r.isCancelable());
		}
		if (_r.isCanceldOnTouchOutsideSetted()) {
			dialog.setCanceledOnTouchOutside(_r.isCanceldOnTouchOutside());
		}
		return dialog;
	}
	
	/**
	 * Subclasses return the Dialog with their content; onCreateDialog adds the cancel settings
	 * afterwards.
	 */
	protected abstract Dialog createDialog();

	@Override
    public void onDestroyView() {
        super.onDestroyView();

        // Subclass hook, called after the superclass has torn down the dialog view.
        dialogDestroyed();
    }

    /**
     * ダイアログが終了しようとしている際に呼び出されます
     */
    protected void dialogDestroyed() {
    }
}
