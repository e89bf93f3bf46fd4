/*
 * Edit dialog controller for one slant step. It builds three inputs (time, torque or power, and
 * the slant flag), writes their values back into the edited SlantProgramData, and supplies a
 * button bar for confirm, cancel, insert and delete. Limits come from the list's mode delegate and
 * torque limit, and the program type picks power or kp units. The edit button mode has to be set
 * before setup runs, since setup reads it to decide whether the bar is attached at all.
 */
package jp.co.bratavia.bu01a.data.program.edit;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.bratavia.bu01a.CommonResources;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.program.data.SlantProgramData;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.input.InputHelper;
import jp.co.bratavia.bu01a.input.InputView;
import jp.co.bratavia.bu01a.input.data.InputSliderData;
import jp.co.bratavia.bu01a.input.data.step.InputFloatStepData;
import jp.co.bratavia.lib.lang.FloatTextConverter;

/**
 * カスタマイズプログラムデータエディットコントローラー
 */
public class CustomizeProgramDataEditController extends ProgramDataEditController {
    
    /**
     * An inner class, so it reads the enclosing controller's _isPlusClicked directly, while _ctrl
     * supplies the list and the edit button mode.
     */
    class CustomizeInputButtonsController extends InputButtonsController {

        private CustomizeProgramDataEditController _ctrl;

        public CustomizeInputButtonsController(CustomizeProgramDataEditController ctrl) {
            _ctrl = ctrl;
        }
        
        @Override
        public ProgramDataEditController getProgramDataEditController() {
            return _ctrl;
        }
        
        @Override
        public View createButtonsView(Context context, InputView inputView)
        {
            LayoutInflater inflater = LayoutInflater.from(context);

            // ボタンエリアのセットアップ
            ViewGroup buttonsView =
                    (ViewGroup)inflater.inflate(R.layout.input_buttons_torque, null);

            // 決定・キャンセルボタン登録
            inputView.registerOKButton(buttonsView.findViewById(R.id.decideButton));
            inputView.registerCancelButton(buttonsView.findViewById(R.id.cancelButton));
            
            // 挿入・削除ボタン登録
            View prevInsertButton = registerOtherButton(inputView, buttonsView, R.id.prevInsertButton, true);
            View afterInsertButton = registerOtherButton(inputView, buttonsView, R.id.afterInsertButton, true);
            // Delete is left disabled and unregistered when the edit button mode is 1.
            View deleteButton = registerOtherButton(inputView, buttonsView, R.id.deleteButton, (_ctrl.getEditButtonMode() != 1));

            // 入力状態の制限
            ProgramDataList list = _ctrl.getProgramDataList();

            // Insertion is blocked when the list is already at its step limit, and deletion when
            // only one step remains, so this bar cannot empty the list.
            if (list.isReachMaxStepCount()) {
                prevInsertButton.setEnabled(false);
                afterInsertButton.setEnabled(false);
            }
            if (list.getCount() == 1) {
                deleteButton.setEnabled(false);
            }
            // A dialog opened by a plus click cannot insert further steps either.
            if (_isPlusClicked) {
                prevInsertButton.setEnabled(false);
                afterInsertButton.setEnabled(false);
            }
            
            return buttonsView;
        }
        
        /**
         * A disabled button is greyed out but never passed to the input view's
         * registerOtherButton; it is still returned so that createButtonsView can adjust it
         * further.
         */
        private View registerOtherButton(InputView inputView, ViewGroup buttonsView, int viewId, boolean enabled) {
                        
            // 存在しないボタンの場合はエラーを発生させるのではなく、
            // 単純に何もしない
            View button = buttonsView.findViewById(viewId);
            if (button == null) {
                return null;
            }

            if (!enabled) {
                button.setEnabled(false);
                return button;
          }
            
          inputView.registerOtherButton(button);
            return button;
        }
    }
    
    /**
     * Also passed to the parent constructor; kept here for the button bar.
     */
    private boolean _isPlusClicked;
    /**
     * Compared with 1, which disables delete, and with 2, which skips the button bar; other values
     * give the full bar.
     */
    private int _editButtonMode;
    
    public int getEditButtonMode() {
        return _editButtonMode;
    }
    
    public void setEditButtonMode(int mode) {
        _editButtonMode = mode;
    }
    
    protected CustomizeProgramDataEditController(Resources resources, ProgramDataList list, int programIndex, boolean isPlusClicked) {
        // The title shows the step number one-based, so programIndex 0 appears as 1.
        super(
                resources,
                list.getModeDelegate().getMode(),
                list,
                programIndex,
                resources.getString(R.string.torqueDataEditDialogTitle, programIndex + 1),
                isPlusClicked);
        
        this._isPlusClicked = isPlusClicked;
    }

    /**
     * Inputs are added in the order time, torque, slant, giving indices 0, 1 and 2 that
     * updateProgramData reads back; reordering them here needs the same change there.
     */
    @Override
    protected void setup(Resources resources) {
        
        SlantProgramData data = getEditingProgramData().getSlantProgramData();
        
        ModeDelegate delegate = getModeDelegate();
        
        // 時間
        int timeMin = (int)delegate.getMinTime();
        // Minimum and maximum time are truncated to whole units, so for example 9.9 becomes 9.
        int timeMax = (int)delegate.getMaxTime();
        
        InputHelper.addTime(
                this,
                resources,
                delegate.getTimeFormat(),
                null,
                resources.getString(R.string.time_title),
                (int)data.getTime(),
                timeMin,
                timeMax);
        
        int programType = getProgramDataList().getProgramType();
        CommonResources commonResources = CommonResources.getDefault(); 
        float maxTorque = getProgramDataList().getTorqueLimit();
        
        int title = 0;
        int resource = 0;
        String format = null;
        int unit = 0;
        
        int torqueMax;
        float min;
        InputFloatStepData stepData;
        
        // Type 1 is edited as a whole-number power and any other type as kp torque with one
        // decimal; the slider's step count scales to match.
        switch(programType) {
        case 1:
        {
            // Slider steps are whole units, so a limit of 12.5 gives 12 steps.
            torqueMax = ((int)(maxTorque) - 0);
            
            stepData = commonResources.getOneTenFloatStepData();
            
            title       = R.string.power_title;
            resource    = R.string.powerInputCaption;
            format      = "%.0f";
            unit        = R.string.power;
            min         = 0;
        }
        break;
        default:
        {
            // Slider steps are tenths, so a limit of 12.5 gives 125 steps.
            torqueMax = (int)((maxTorque - 0)*10f);
    
            stepData = commonResources.getOneTenOneFloatStepData();
            
            title       = R.string.torque_title;
            resource    = R.string.torqueInputCaption;
            format      = "%.1f";
            unit        = R.string.kp;
            min         = 0;
        }
        break;
        }
        
        // kpトルク
        addAutomaticFloatInput(
                null,
                String.format("%s %s",
                        resources.getString(title),
                        resources.getString(resource,
                                min, 
                                maxTorque)),
                format,
                data.getKPTorque(),
                min,
                maxTorque,
                new FloatTextConverter(format),
                InputSliderData.create(torqueMax, resources, unit),
                stepData);
                
        // スラント
        addAutomaticBooleanInput(
                null,
                null,
                resources.getString(R.string.slant),
                data.isSlantEnabled());
        
        // With mode 2, setup returns before the insert and delete bar is attached.
        if (_editButtonMode == 2) {
            return;
        }
        
        setButtonsController(new CustomizeInputButtonsController(this));
    }
    
    @Override
    protected void updateProgramData() {
        // The setters' return values are ignored; time comes back as an int and is widened to
        // float.
        SlantProgramData data = getEditingProgramData().getSlantProgramData();
        
        data.setTime(getIntegerValueAtIndex(0));
        data.setKPTorque(getFloatValueAtIndex(1));
        data.setSlantEnabled(getBooleanValueAtIndex(2));
    }

}
