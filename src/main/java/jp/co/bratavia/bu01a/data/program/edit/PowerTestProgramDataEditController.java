/*
 * Edit dialog controller for one entry of a power test list. Its inputs depend on a category: 1 is
 * time, 2 is two rpm thresholds, 3 is torque, and 4 is the list-wide rest time. The constructor
 * stores the category and then runs setup, which builds the inputs, sets the title from a step
 * number derived from the program index, and picks which insert and delete buttons are enabled.
 * updateProgramData writes the inputs back in the same index order, and keeps the rest time it
 * overwrites in _prevTime so recoverProgramData can restore it.
 */
package jp.co.bratavia.bu01a.data.program.edit;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.data.program.data.PowerTestProgramData;
import jp.co.bratavia.bu01a.data.program.data.ProgramData;
import jp.co.bratavia.bu01a.data.program.list.PowerTestProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.bu01a.input.InputHelper;
import jp.co.bratavia.bu01a.input.InputView;

/**
 * パワーテスト入力コントローラー
 *   パワーテストでは「ProgramDataEditController」クラスをオーバーライドして使用する
 */
public class PowerTestProgramDataEditController extends ProgramDataEditController {
    
    /**
     * Same button layout as the customize dialog, but which buttons are enabled comes from a bit
     * mask fixed at construction instead of from the list's state.
     */
    class InputButtonsController extends ProgramDataEditController.InputButtonsController {
        
        /**
         * Flags combine by OR: 1|2|4 = 7 enables all three buttons, while 2 alone enables only
         * after-insert.
         */
        public static final int BIT_PREV_INSERT_ENABLED = 1;
        public static final int BIT_AFTER_INSERT_ENABLED = 2;
        public static final int BIT_DELETE_ENABLED = 4;
        
        private PowerTestProgramDataEditController _ctrl;
        private int _bits;
        
        public InputButtonsController(int bits, PowerTestProgramDataEditController controller) {
            _ctrl = controller;
            _bits = bits;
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
            registerOtherButton(inputView, buttonsView, R.id.prevInsertButton, ((_bits & BIT_PREV_INSERT_ENABLED) !=0) & _isPlusClicked==false);
            registerOtherButton(inputView, buttonsView, R.id.afterInsertButton, ((_bits & BIT_AFTER_INSERT_ENABLED) !=0) & _isPlusClicked==false);
            // Delete depends only on its bit.
            registerOtherButton(inputView, buttonsView, R.id.deleteButton, ((_bits & BIT_DELETE_ENABLED) !=0));
            
            return buttonsView;
        }
        
        private void registerOtherButton(InputView inputView, ViewGroup buttonsView, int viewId, boolean enabled) {
                        
            // 存在しないボタンの場合はエラーを発生させるのではなく、
            // 単純に何もしない
            View button = buttonsView.findViewById(viewId);
            if (button == null) {
                return;
            }

            // A disabled button stays visible but is not registered with the input view.
            if (!enabled) {
                button.setEnabled(false);
                return;
            }
            
            inputView.registerOtherButton(button);
        }
    }
    
    /**
     * Input category chosen by the caller, 1 to 4 as handled in setup; any other value adds no
     * inputs and leaves the title null.
     */
    private int _category;
    private boolean _isPlusClicked;
    /**
     * Rest time from before the last category 4 update; 0 until updateProgramData has run for that
     * category.
     */
    private int _prevTime;
    
    public PowerTestProgramDataEditController(Resources resources,
            ProgramDataList list,
            int category,
            int programIndex,
            boolean isPlusClicked) {
        // Mode 4 is fixed, and the title is passed as null because setup sets it once the category
        // is known.
        super(resources,
                4,
                list,
                programIndex,
                null,
                (isPlusClicked));
        
        _isPlusClicked = isPlusClicked;
        
        this._category = category;
        
        // Called only after _category is stored, since setup branches on it.
        setup(resources);
    }
    
    @Override
    protected int createStepWithProgramIndex(int programIndex) {
        // Two program entries share one step number: indices 0 and 1 give step 1, indices 2 and 3
        // give step 2, and index 4 gives step 3.
        return (programIndex / 2) + 1;
    }
    
    @Override
    protected void setup(Resources resources) {
        
        setIntTag(ActivityDefine.INPUT_TAG_PROGRAM);
        
        PowerTestProgramDataList dataList = getProgramDataList().getPowerTestProgramDataList();
        int programIndex                  = getProgramDataIndex();
        
        // Inputs are filled from the list entry itself, while updateProgramData writes to
        // getEditingProgramData.
        ProgramData programData           = dataList.getProgramDataAtIndex(programIndex);
        
        int step                          = createStepWithProgramIndex(programIndex);
        
        String caption                    = null;
        PowerTestProgramData powerTestData= programData.getPowerTestProgramData(); 
        
        // カテゴリ 1:時間 2:回転数 3:トルク 4:休憩
        switch(_category) {
        case 4: 
        {
            caption = resources.getString(R.string.powerTestRestEditTitle);
            
            // The rest time belongs to the whole list, not to this entry, and its caption has no
            // step number.
            addTimeInput(this, resources, (int)dataList.getIntervalTime());
        }
        break;            
        case 3: 
        {
            caption = 
                    resources.getString(
                            R.string.powerTestTorqueEditTitle,
                            step);
            
            if (programIndex == 0) { // 先頭のデータは通常のトルクのみ編集する
                InputHelper.addTorque(this, resources, programData.getKPTorque());
            } 
            else {
            // Other entries edit three added torques, at indices 0 to 2, which updateProgramData
            // reads back in the same order.
            InputHelper.addTorque(this, resources, powerTestData.getKPTorqueAddAtIndex(0));
            InputHelper.addTorque(this, resources, powerTestData.getKPTorqueAddAtIndex(1));
            InputHelper.addTorque(this, resources, powerTestData.getKPTorqueAddAtIndex(2));
            }
        }
        break;
        case 2: 
        {
            caption =
                    resources.getString(
                            R.string.powerTestRpmEditTitle,
                            step);
            
            // Both thresholds are limited to 0..300 and become input indices 0 and 1.
            InputHelper.addRpm(this, resources, powerTestData.getThresholdRpm0(), 0, 300);
            InputHelper.addRpm(this, resources, powerTestData.getThresholdRpm1(), 0, 300);
        }
        break;
        case 1: 
        {
            caption =
                    resources.getString(
                            R.string.powerTestTimeEditTitle,
                            step);
            
            // The time is truncated to whole units before editing.
            addTimeInput(this, resources, (int)programData.getTime());
        }
        break;
        }
        setTitle(caption);
        // Rest edits get no button bar; entry 0 may only insert after itself, and every other
        // entry may insert before, insert after, or be deleted.
        int bits = 0;
        switch(_category) {
        case 4: 
            break;
        default:
        {
            bits = InputButtonsController.BIT_AFTER_INSERT_ENABLED;
            if(programIndex!=0) {
                bits =
                    InputButtonsController.BIT_PREV_INSERT_ENABLED |
                    InputButtonsController.BIT_AFTER_INSERT_ENABLED |
                    InputButtonsController.BIT_DELETE_ENABLED;
            }
        }
            break;
        }
        
        if(bits!=0) {
            setButtonsController(new InputButtonsController(bits, this));
        }
    }
    
    /**
     * @param inputCtrl 入力コントローラー
     * @param resources リソース
     * @param timeValue 時間
     */
    private static int addTimeInput(
            InputController inputCtrl,
            Resources resources,
            int timeValue) {
        
        // Time input limited to 1..3600; the setup calls ignore the value returned here.
        return InputHelper.addTime(
                inputCtrl,
                resources,
                5,
                null,
                null,
                timeValue,
                1,
                3600);
    }
    
    @Override
    protected void updateProgramData() {
        PowerTestProgramDataList dataList = getProgramDataList().getPowerTestProgramDataList();
        int programIndex                  = getProgramDataIndex();
        // Rest time is stored on the list, not on the editing entry, so it is handled first and
        // the entry is left untouched.
        if (_category == 4) {
            // The old value is kept so recoverProgramData can put it back.
            _prevTime = (int)dataList.getIntervalTime();
            dataList.setIntervalTime(getIntegerValueAtIndex(0)); // 休憩時間を更新
            return;
        }
        ProgramData programData           = getEditingProgramData();
        PowerTestProgramData powerTestData= programData.getPowerTestProgramData(); 
        // Input indices follow the order setup added them for each category; the category 1 time
        // comes back as an int.
        switch(_category) {
        case 3: 
        {
            if (programIndex == 0) { // 先頭のデータは通常のトルクのみ編集する
                programData.setKPTorque(getFloatValueAtIndex(0));
            } else {
                powerTestData.setKPTorqueAddAtIndex(0, getFloatValueAtIndex(0));
                powerTestData.setKPTorqueAddAtIndex(1, getFloatValueAtIndex(1));
                powerTestData.setKPTorqueAddAtIndex(2, getFloatValueAtIndex(2));
            }
        }
        break;
        case 2: 
        {
            powerTestData.setThresholdRpm0(getIntegerValueAtIndex(0));
            powerTestData.setThresholdRpm1(getIntegerValueAtIndex(1));
        }
        break;
        case 1: 
        {
            programData.setTime(getIntegerValueAtIndex(0));
        }
        break;
        }
        
    }
    
    @Override
    protected ProgramData createInsertData(boolean isPrevInsert) {
        // Only a before-insert at entry 0 is handled here; every other insert uses the parent's
        // behaviour.
        if(isPrevInsert==false || getProgramDataIndex()!=0) {
            return super.createInsertData(isPrevInsert);
        }
        
        // Pending inputs are applied first, so the new entry copies the time and torque currently
        // shown rather than the saved ones.
        updateProgramData();
        
        ProgramData program  = getEditingProgramData();
        float kpTorque       = program.getKPTorque(); 
        // The new first entry copies the edited time and repeats its kp torque in all three torque
        // slots, with 100 and 200 as fixed values for the remaining two arguments.
        ProgramData insert   = new PowerTestProgramData(program.getTime(), 100, 200, kpTorque, kpTorque, kpTorque); 
        
        return insert;
    }
    
    @Override
    protected void recoverProgramData() {
        PowerTestProgramDataList dataList = getProgramDataList().getPowerTestProgramDataList();
        // インデックスが末尾の場合だけ休憩時間を復旧する
        if (getProgramDataIndex() == dataList.getCount()) {
            dataList.setIntervalTime(_prevTime);
        }
    }
}
