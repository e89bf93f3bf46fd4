/*
 * Shows a caller-supplied view inside a PopoverDialogFragment and tracks that fragment so the
 * popover can be dismissed later. A public startWithDialog stores either a PopoverCreater or a
 * layout id, then createFragment builds the fragment, links it back through setup, and shows it
 * under the given tag. The fragment later calls createView and viewCreated when it builds its
 * dialog, and viewDestroyed when the dialog goes away. hide sets a hidden flag that nothing
 * clears, so any later start returns false and any fragment attached afterwards through
 * setFragment is dismissed at once.
 */
package jp.co.bratavia.lib.app.popover;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * ポップオーバー制御クラス
 *
 */
public class PopoverController {

    /**
     * Current popover content, set by the fragment after its dialog is built and cleared when the
     * dialog is destroyed, so it is null before showing and after dismissal.
     */
    private View _view;
    private int _layoutId;
    private int _tag;
    /**
     * Set once a fragment has been shown and never cleared in this class, so each controller shows
     * at most one popover through the public startWithDialog overloads.
     */
    private boolean _isFragmentCreated;
    private boolean _isHidden;
    private PopoverCreater _creater;
    private PopoverDialogFragment _fragment;

    public interface PopoverCreater{
        View createPopoverView(Context context,PopoverController c);
    }

    /**
     * タグを取得する
     * @return　タグ
     */
    public int getIntTag() {
        return _tag;
    }

    /**
     * タグを設定する
     * @param tag タグ
     */
    public void setIntTag(int tag) {
        _tag = tag;
    }

    /**
     * フラグメントを取得する
     * @return フラグメント
     */
    public PopoverDialogFragment getFragment() {
        return _fragment;
    }

    /**
     * フラグメントを設定する
     * @param fragment フラグメント
     */
    public void setFragment(PopoverDialogFragment fragment) {
        _fragment = fragment;
        // A fragment attached after hide() was called is dismissed immediately rather than left on
        // screen.
        if(_isHidden){
            hide();
        }
    }

    /**
     * ビューを取得する
     * @return ビュー
     */
    public View getView() {
        return _view;
    }

    protected View createView(Context context){
        View view;
        // A creater, when set, takes priority over _layoutId; inflating with a null parent drops
        // the layout params of the layout's root element.
        if (_creater != null) {
            view = _creater.createPopoverView(context, this);
        } else {
            view = LayoutInflater.from(context).inflate(_layoutId, null);
        }
        return view;
    }

    protected void viewCreated(View view){
        _view = view;
    }

    protected void viewDestroyed(){
        _view = null;
    }

    /**
     * ポップオーバーを表示する
     * @param activity アクティビティ
     * @param tag ダイアログに付けるタグ
     * @return true:ポップオーバー表示作成　false:指定タグのポップオーバーが存在しているか、既にポップオーバーを表示済み
     */
    protected boolean startWithDialog(FragmentActivity activity,String tag){
        return createFragment(activity, tag);
    }

    /**
     * Returns false without showing anything when hidden, or when a fragment with the same tag
     * already exists in the manager; a null tag skips the duplicate check.
     */
    private boolean createFragment(FragmentActivity activity,String tag) {
        // 非表示指定されていたら抜ける
        if (_isHidden) {
            return false;
        }
        if (tag != null) {
            List<Fragment> fragmentList = activity.getSupportFragmentManager().getFragments();
            if (fragmentList != null) {
                for (Fragment fragment : fragmentList) {
                    if (fragment == null) {
                        continue;
                    }
                    String fragmentTag = fragment.getTag();
                    if (fragmentTag != null && fragmentTag.equals(tag)) {
                        return false;
                    }
                }
            }
        }
        PopoverDialogFragment fragment = PopoverDialogFragment.createPopoverDialogFragment();
        fragment.setup(this);
        fragment.setCanceledOnTouchOutside(false);
        // 表示する
        fragment.show(activity.getSupportFragmentManager(), tag);
        _isFragmentCreated = true;
        return true;
    }

    /**
     * ポップオーバーを表示する
     * @param activiy アクティビティ
     * @param creater ビュー生成コールバッククラス
     * @param tag ダイアログに付けるタグ
     * @return true:ポップオーバー表示作成　false:指定タグのポップオーバーが存在しているか、既にポップオーバーを表示済み
     */
    public boolean startWithDialog(FragmentActivity activiy,PopoverCreater creater,String tag){
        if (_isFragmentCreated) {
            return false;
        }
        _creater = creater;
        return createFragment(activiy, tag);
    }

    /**
     * ポップオーバーを表示する
     * @param activity アクティビティ
     * @param layoutId インフレートするレイアウトID
     * @param tag ダイアログに付けるタグ
     * @return true:ポップオーバー表示作成　false:指定タグのポップオーバーが存在しているか、既にポップオーバーを表示済み
     */
    public boolean startWithDialog(FragmentActivity activity,int layoutId,String tag){
        if (_isFragmentCreated) {
            return false;
        }
        _layoutId = layoutId;
        return createFragment(activity, tag);
    }

    /**
     * ポップオーバーを非表示にする
     */
    public void hide(){
        _isHidden = true;
        if (_fragment != null) {
            _fragment.dismiss();
            _fragment = null;
        }
    }

}
