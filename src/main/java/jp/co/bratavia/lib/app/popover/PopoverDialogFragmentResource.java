/*
 * Holds the PopoverController for a PopoverDialogFragment, which reads it when building and
 * tearing down its dialog.
 */
package jp.co.bratavia.lib.app.popover;

import jp.co.bratavia.lib.app.dialog.DialogBaseFragmentResource;

/**
 * ポップオーバーダイアログフラグメントのリソースクラス
 *
 */
public class PopoverDialogFragmentResource extends DialogBaseFragmentResource {

    private PopoverController _c;

    public PopoverDialogFragmentResource(){
    }


    public PopoverController getPopoverController() {
        return _c;
    }

    public void setPopoverController(PopoverController c) {
        _c = c;
    }
}
