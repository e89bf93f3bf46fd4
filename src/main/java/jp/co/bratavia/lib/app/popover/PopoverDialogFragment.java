/*
 * Dialog fragment that hosts a PopoverController's view in a full-screen, untitled window with a
 * transparent background. The controller is kept in a PopoverDialogFragmentResource made by
 * createResource. resourcePrepared, setup and willFragmentRemove keep the controller's fragment
 * reference pointing at this fragment or at null, while createDialog and dialogDestroyed hand the
 * view's lifecycle back to the controller.
 */
package jp.co.bratavia.lib.app.popover;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import jp.co.bratavia.lib.app.ControllerResourceHolder;
import jp.co.bratavia.lib.app.dialog.DialogBaseFragment;

/**
 * ポップオーバーダイアログフラグメントクラス
 *
 */
public class PopoverDialogFragment extends DialogBaseFragment {

    private PopoverDialogFragmentResource _r;

    public PopoverDialogFragment(){
    }

    /**
     * ポップオーバーのコントローラーを獲得する
     * @return ポップオーバーのコントローラー
     */
    public PopoverController getPopoverController(){
        return _r != null ? _r.getPopoverController() : null;
    }

    @Override
    public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder holder){
        return new PopoverDialogFragmentResource();
    }

    @Override
    public void resourcePrepared(ControllerResourceHolder holder,ControllerResourceHolder.IdentifierListener r,boolean isRestore){
        super.resourcePrepared(holder, r, isRestore);
        _r = (PopoverDialogFragmentResource)r;

        // When the resource handed back already holds a controller, that controller is pointed at
        // this fragment again.
        PopoverController c = _r.getPopoverController();
        if (c != null) {
            c.setFragment(this);
        }
    }

    @Override
    public void willFragmentRemove(){
        _r.getPopoverController().setFragment(null);
    }

    public void setup(PopoverController controller){
        _r.setPopoverController(controller);
        controller.setFragment(this);
    }

    @Override
    protected Dialog createDialog(){
        PopoverController c = _r.getPopoverController();
        View view = c.createView(getContext());
        c.viewCreated(view);

        Dialog dialog = new Dialog(getActivity());
        Window window = dialog.getWindow();
        // The title feature has to be requested before setContentView, otherwise the window
        // throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(view);

        // Fully transparent window background, so only the popover view itself is visible.
        Drawable drawable = new ColorDrawable(0x00000000);
        window.setBackgroundDrawable(drawable);

        return dialog;
    }

    @Override
    protected void dialogDestroyed(){
        PopoverController c = _r.getPopoverController();
        c.viewDestroyed();
    }

    public static PopoverDialogFragment createPopoverDialogFragment() {
        PopoverDialogFragment fragment = new PopoverDialogFragment();
        // setup, called next by PopoverController, dereferences _r, so the resource is prepared
        // before the fragment is handed out.
        fragment.prepareResource();
        return fragment;
    }
}
