/*
 * Edits one entry of a program data list through an input screen, working on the object that the
 * entry's duplicate() returns rather than on the list directly. On finish, the entered values are
 * written into that object by updateProgramData and committed with the list's modify. A non-null
 * CheckResult rolls the change back through recoverProgramData and shows an alert. Insert and
 * delete buttons reach startInsertData and startPermitDelete through the nested
 * InputButtonsController, and the delete confirmation ends in onButtonClick. After any change that
 * succeeds, the host activity is told if it implements OnProgramDataModifiedListener.
 */
package jp.co.bratavia.bu01a.data.program.edit;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.program.CheckResult;
import jp.co.bratavia.bu01a.data.program.data.ProgramData;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.lib.app.alert.AlertController;
import jp.co.bratavia.lib.util.MethodLog;

public abstract class ProgramDataEditController extends InputController
        implements InputController.OnFinishListener, AlertController.OnButtonClickListener{

    public static final String FRAGMENT_TAG = "ProgEdit";

    public static final int EDIT_BUTTON_MODE_ALL = 0;
    public static final int EDIT_BUTTON_MODE_REMOVE_DISABLED = 1;
    public static final int EDIT_BUTTON_MODE_INSERT_REMOVE_DISABLED = 2;

    private ModeDelegate _modeDlg;
    private ProgramDataList _progDataList;
    private int _progIndex;
    /**
     * Working object for the edit, first taken from duplicate() of the entry at _progIndex;
     * updateProgramData writes inputs into it, and it is what gets handed to modify or insertData.
     */
    private ProgramData _newData;
    private boolean _isPlusClicked;

    public ModeDelegate getModeDelegate() {
        return _modeDlg;
    }

    public ProgramData getEditingProgramData() {
        return _newData;
    }

    /**
     * progIndex must be a valid index of progList, because the entry there is fetched at once; the
     * ModeDelegate is looked up from mode.
     */
    protected ProgramDataEditController(Resources res, int mode,
                                        ProgramDataList progList, int progIndex,
                                        String tag, boolean isPlusClicked){
        super(res, tag);
        _modeDlg = ModeDelegate.getModeDelegate(mode);
        _progDataList = progList;
        _progIndex = progIndex;
        _newData = progList.getProgramDataAtIndex(progIndex).duplicate();
        _isPlusClicked = isPlusClicked;
    }

    @Override
    public boolean start(FragmentActivity act){
        // The tag is set before super.start runs, so it is already in place while the input
        // starts.
        setIntTag(ActivityDefine.INPUT_TAG_PROGRAM);
        return super.start(act);
    }

    public ProgramDataList getProgramDataList(){
        return _progDataList;
    }

    public int getProgramDataIndex(){
        return _progIndex;
    }

    /**
     * newIndex is _progIndex after an insert and -1 after a modify or delete; an activity that
     * does not implement the listener gets no call, and the fragment must be attached since act is
     * used.
     */
    private void callDataModifiedListener(int newIndex){
        final Class<OnProgramDataModifiedListener> LISTENER_CLS =
                OnProgramDataModifiedListener.class;
        FragmentActivity act = getFragment().getActivity();
        if(LISTENER_CLS.isAssignableFrom(act.getClass())){
            ((OnProgramDataModifiedListener)act).onProgramDataModified(this, newIndex);
        }
    }

    /**
     * Returns false without touching the list when a field holds an invalid value or the list
     * rejects the insert; in both cases an alert explains why, and the listener is called only on
     * true.
     */
    public boolean startInsertData(boolean after){
        if(isFailedValueContained()){
            AlertController alert = new AlertController();
            alert.startWithAlertView(
                getFragment().getActivity(),
                R.string.torqueDataEditCreateFailedTitle,
                R.string.torqueDataEditCreateFailedCaption,
                R.string.ok, new int[]{0});
            return false;
        }

        // By default this runs updateProgramData and reuses _newData, so the entered values become
        // the inserted entry; after chooses between inserting behind or in front of _progIndex.
        _newData = createInsertData(after);
        CheckResult checkResult = _progDataList.insertData(_progIndex, _newData, after);
        if(checkResult != null){
            checkResult.startAlert(getFragment().getActivity());
            return false;
        }else{
            callDataModifiedListener(_progIndex);
            return true;
        }
    }

    public void startPermitDelete(){
        AlertController alert = new AlertController();
        alert.setIntTag(ActivityDefine.ALERT_TYPE_PROGRAM_DATA_EDIT_PERMIT_DELETE);
        FragmentActivity act = getFragment().getActivity();
        Resources res = act.getResources();
        // Index to step is 1-based by default, so index 0 shows as step 1 in both title and
        // message.
        int step = createStepWithProgramIndex(_progIndex);

        alert.startWithAlertView(act,
                res.getString(R.string.stepDeleteAlertTitle, step),
                res.getString(R.string.stepDeleteAlertMessage, step),
                res.getString(R.string.cancel), new String[]{res.getString(R.string.ok)});
    }

    /**
     * Cancel returns true at once and leaves the list as it was; a validation or list failure
     * returns false after showing an alert.
     */
    @Override
    public boolean onFinish(InputController fragment, boolean cancel){
        if(cancel){
            return true;
        }

        if(isFailedValueContained()){
            AlertController alert = new AlertController();
            alert.startWithAlertView(
                getFragment().getActivity(),
                R.string.torqueDataEditModifyFailedTitle,
                R.string.torqueDataEditModifyFailedCaption,
                0,
                new int[]{R.string.ok});
            return false;
        }

        // An unchanged edit writes nothing and does not call the listener.
        if(!isValueChanged()){
            return true;   //変更されていなければ、やらない
        }

        // updateProgramData must run before modify so _newData carries the inputs; if the list
        // rejects it, recoverProgramData (a no-op unless overridden) undoes that write.
        updateProgramData();
        CheckResult checkResult = _progDataList.modify(_progIndex, _newData);
        if(checkResult != null){
            recoverProgramData();
            checkResult.startAlert(getFragment().getActivity());
            return false;
        }else{
            callDataModifiedListener(-1);
            return true;
        }
    }

    /**
     * Subclasses may override to build different data depending on after; this default ignores it.
     */
    protected ProgramData createInsertData(boolean after){
        updateProgramData();
        return _newData;
    }

    @Override
    public void onButtonClick(AlertController alert, int which){
        // Any nonzero which removes exactly one entry at _progIndex, notifies with -1 and hides
        // the editor; zero leaves everything unchanged.
        if(which != 0){
            //削除要求を受け付け
            _progDataList.removeData(_progIndex, 1);
            callDataModifiedListener(-1);
            hide();
        }
    }


    /**
     * Only MODE_CUSTOMIZE and MODE_WATT_CUSTOMIZE are handled; any other mode is logged and yields
     * null, so callers must check. setup runs here, before any start call.
     */
    public static ProgramDataEditController create(
            Resources res, int mode, ProgramDataList progList,
            int progIndex, boolean isPlusClicked){
        if(mode == AppDefine.MODE_CUSTOMIZE || mode == AppDefine.MODE_WATT_CUSTOMIZE){
            ProgramDataEditController editCont = new CustomizeProgramDataEditController(
                    res, progList, progIndex, isPlusClicked);
            editCont.setup(res);
            return editCont;
        }else{
            MethodLog.e("モード(%d)に対応したコードが書かれていない", mode);
            return null;
        }
    }

    /**
     * Overridable mapping from list index to the step number shown to the user.
     */
    protected int createStepWithProgramIndex(int progIndex){
        return progIndex + 1;
    }

    /**
     * 初期化処理を行う。
     * EditControllerができたあと、start()をする前に呼び出すこと。
     * (コンストラクタを呼び出した後に)
     */
    protected abstract void setup(Resources res);
    /**
     * Copies the current input values into _newData.
     */
    protected abstract void updateProgramData();

    protected void recoverProgramData(){}

    public interface OnProgramDataModifiedListener{
        void onProgramDataModified(ProgramDataEditController cont, int newProgIndex);
    }

    /**
     * Routes the insert and delete buttons to the owning edit controller; every other button id is
     * reported as unhandled.
     */
    protected abstract class InputButtonsController
            extends jp.co.bratavia.bu01a.input.InputButtonsController {

        public abstract ProgramDataEditController getProgramDataEditController();

        @Override
        public boolean onOtherButtonPushed(InputController fragment, int buttonId){
            ProgramDataEditController editCont = getProgramDataEditController();
            boolean result;
            if(buttonId == R.id.afterInsertButton){
                result = editCont.startInsertData(true);
            }else if(buttonId == R.id.prevInsertButton){
                result = editCont.startInsertData(false);
            }else if(buttonId == R.id.deleteButton){
                editCont.startPermitDelete();
                // Delete only opens the confirmation dialog here, so it reports false; the actual
                // removal happens in onButtonClick.
                result = false;
            }else{
                result = false;
            }
            return result;
        }
    }
}
