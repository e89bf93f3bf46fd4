/*
 * Builds and starts numeric, enumerated and time input dialogs on an InputController, one for each
 * setting the activities edit, and adds single inputs to controllers that callers already hold.
 * Each public startInput method maps one setting to a title, caption, unit label, text format,
 * slider size and step-button data, then hands off to one of a few private common builders. A
 * builder creates the controller from resources, adds the input, and then calls
 * startInputControllerCommon, which tags the controller and starts it on the activity. A null
 * return means the setup was rejected or the controller did not start. The value-set overloads
 * only unpack value, minimum and maximum and delegate.
 */
package jp.co.bratavia.bu01a.input;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import jp.co.bratavia.bu01a.CommonResources;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.data.value.set.FloatValueSet;
import jp.co.bratavia.bu01a.data.value.set.IntValueSet;
import jp.co.bratavia.bu01a.hardware.HardwareDefine;
import jp.co.bratavia.bu01a.input.data.InputSliderData;
import jp.co.bratavia.bu01a.input.data.step.InputFloatStepData;
import jp.co.bratavia.bu01a.input.data.step.InputIntegerStepData;
import jp.co.bratavia.lib.lang.FloatTextConverter;
import jp.co.bratavia.lib.lang.IntegerTextConverter;
import jp.co.bratavia.lib.lang.PrimitiveTextConverter;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * 入力表示に関連するクラス。
 *
 */
public class InputHelper {

    ///**** 機種入力のタグ

    /**ハンドル高さ*/
    public static final int MACHINE_INPUT_TAG_HANDLE_HEIGHT = 1;
    /**ハンドル前後*/
    public static final int MACHINE_INPUT_TAG_HANDLE_POSITION= 2;
    /**シート高さ*/
    public static final int MACHINE_INPUT_TAG_SEAT_HEIGHT=3;
    /**シート前後*/
    public static final int MACHINE_INPUT_TAG_SEAT_POSITION=4;
    /**シート角度*/
    public static final int MACHINE_INPUT_TAG_SEAT_ANGLE=5;



    /////***** 刻みパターン
    /**１刻み*/
    private static final int STEP_PATTERN_INTEGER_1=1;
    /**１: 10 刻み*/
    private static final int STEP_PATTERN_INTEGER_1_10=2;
    /**１ : 100*/
    private static final int STEP_PATTERN_INTEGER_1_100=3;



    /**1 : 10刻み*/
    private static final int STEP_PATTERN_FLOAT_1_10=1;
    /**0.1 : 1刻み*/
    private static final int STEP_PATTERN_FLOAT_01_1=2;
    /**0.1 : 10刻み*/
    private static final int STEP_PATTERN_FLOAT_01_10=3;



    /**
     * タグを設定して入力を開始する
     *
     */
    private static boolean startInputControllerCommon(FragmentActivity activity,InputController controller,int tag) {


        // The tag is stored before start, so it is already on the controller for as long as the
        // controller runs.
        controller.setIntTag(tag);

        // The boolean from start is passed through unchanged. Every caller of this method turns
        // false into a null return instead of handing back a controller that did not start.
        return controller.start(activity);
    }

    /**
     * InputStepData生成
     *
     */
    private static InputIntegerStepData createIntegerStepData(int inputStepPattern){

        // The step data is not built here; it comes from the CommonResources default instance.
        CommonResources res=CommonResources.getDefault();
        InputIntegerStepData ret=null;
        // Only the three STEP_PATTERN_INTEGER values match. Any other number leaves ret null, and
        // that null is passed on as the input's step data. The integer and float pattern constants
        // both use the values 1 to 3, so passing a float constant here picks an integer pattern
        // without any error.
        switch(inputStepPattern){
            case STEP_PATTERN_INTEGER_1:
                ret=res.getOneIntegerStepData();
                break;
            case STEP_PATTERN_INTEGER_1_10:
                ret=res.getOneTenIntegerStepData();
                break;
            case STEP_PATTERN_INTEGER_1_100:
                ret=res.getOneHundredIntegerStepData();
                break;
        }
        return ret;
    }


    /**
     * InputFloatStepData生成
     *
     */
    private static InputFloatStepData createFloatStepData(int inputStepPattern){

        CommonResources res=CommonResources.getDefault();
        InputFloatStepData ret=null;
        // This is the same lookup for float patterns: FLOAT_1_10 gives getOneTenFloatStepData,
        // FLOAT_01_1 gives getOneTenOneFloatStepData, and FLOAT_01_10 gives
        // getOneTenTenFloatStepData. Any other value yields null.
        switch(inputStepPattern){
            case STEP_PATTERN_FLOAT_1_10:
                ret=res.getOneTenFloatStepData();
                break;
            case STEP_PATTERN_FLOAT_01_1:
                ret=res.getOneTenOneFloatStepData();
                break;
            case STEP_PATTERN_FLOAT_01_10:
                ret=res.getOneTenTenFloatStepData();
                break;
        }
        return ret;
    }


    /**
     * Int入力初期化共通
     *
     */
    private static InputController startInputIntCommon(FragmentActivity activity, int value, int min, int max,int tag,int titleResID, int captionResID,String name,PrimitiveTextConverter textConverter,int labelResID,int stepPattern,boolean withCancel){

        // The caption resource is formatted with min and max as its two format arguments, so its
        // placeholders must accept integers here.
        Resources res=activity.getResources();
        InputController con=InputController.create(res, titleResID);

        // The slider gets max - min positions, one for each integer unit. For example, min 40 and
        // max 220 give a 180-position slider labelled from labelResID. The first argument is null
        // and name goes in the third position.
        con.addAutomaticIntegerInput(null,res.getString(captionResID, min, max), name, value, min, max,textConverter
                ,InputSliderData.create(max-min, res, labelResID),
                createIntegerStepData(stepPattern));

        // The OK and Cancel titles are set only when withCancel is true. Otherwise the buttons
        // keep whatever InputController.create gave them.
        if(withCancel){
            con.setOKButtonTitle(res, R.string.inputControllerOK);
            con.setCancelButtonTitle(res, R.string.inputControllerCancel);
        }

        // If start fails, the built controller is dropped and the caller gets null.
        if( ! startInputControllerCommon(activity,con,tag)){
            return null;
        }

        return con;
    }

    /**
     * Int入力初期化共通
     * フォーマットをリソースIDで指定する
     */
    private static InputController startInputIntCommon(FragmentActivity activity, int value, int min, int max,int tag,int titleResID, int captionResID,String name, int fmtID,int labelResID,int stepPattern,boolean withCancel){

        // The format comes from a string resource, passed to IntegerTextConverter together with a
        // trailing 0 as given.
        return startInputIntCommon(activity, value, min, max, tag, titleResID, captionResID, name,
                new IntegerTextConverter(activity.getResources(),fmtID,0), labelResID, stepPattern, withCancel);
    }


    /**
     * Int入力初期化共通
     * 名前とfmtだけ指定する
     */
    private static InputController startInputIntCommon(FragmentActivity activity, int value, int min, int max, int tag,int titleResID, int captionResID,String name,String fmt,int labelResID, int stepPattern,boolean withCancel){
        // This works like the resource variant, but the format is a literal; every caller here
        // passes "%d". A call with a null name and a String literal format resolves to this
        // overload, because a String cannot match the PrimitiveTextConverter parameter.
        return startInputIntCommon(activity, value, min, max, tag, titleResID, captionResID, name,
                new IntegerTextConverter(fmt,0), labelResID, stepPattern, withCancel);
    }


    /**
     * float入力初期化共通
     * 名前用のfmtと表示用のfmtを別に指定する。
     */
    private static InputController startInputFloatCommon(FragmentActivity activity, float value, float min, float max,int tag,int titleResID, int captionResID,String name,String fmt,int labelSliderFactor,int labelResID,int stepPattern){

        Resources res=activity.getResources();
        // Despite its name, titleString holds the caption: captionResID formatted with the float
        // min and max. titleResID stays the dialog title.
        String titleString=res.getString(captionResID, min, max);



        // labelSliderFactor sets how many slider positions there are per unit, and the product is
        // cast to int, which truncates. For example, 30.0 to 150.0 with factor 10 gives 1200
        // positions, one per 0.1; a max of 150.05 gives 1200.5, which still becomes 1200.
        float convertFactor=labelSliderFactor;
        InputSliderData sliderData=InputSliderData.create((int)((max-min)*convertFactor), res, labelResID);


        // fmt is used only by the FloatTextConverter; name is passed separately as the input name.
        return startInputFloatCommon(activity, value, min, max, tag,  titleResID, titleString, name,
                new FloatTextConverter(fmt), sliderData, createFloatStepData(stepPattern));
    }


    /**
     * float入力初期化共通
     * stepdataなどを直接指定する
     *
     */
    private static InputController startInputFloatCommon(FragmentActivity activity, float value, float min, float max,
        int tag,int titleResID, String titleString,String name,PrimitiveTextConverter textConverter, InputSliderData sliderData ,InputFloatStepData stepData){

        Resources res=activity.getResources();
        // This lower-level float builder is used when the caller supplies its own converter,
        // slider and step data, as startInputAlpha does.
        InputController con=InputController.create(res, titleResID);

        // The first argument is null, and the caller's titleString goes in the caption position.
        con.addAutomaticFloatInput(null,titleString, name, value, min, max, textConverter, sliderData, stepData);

        if( ! startInputControllerCommon(activity,con,tag)){
            return null;
        }

        return con;
    }



  /**
     * Enum入力初期化共通
     */
    private static InputController startInputEnumCommon(FragmentActivity activity,int value, String[] nameStr, int length,int tag,int titleResID){

        Resources res=activity.getResources();
        // Enum inputs use the same create-add-start sequence as the numeric ones, but with no
        // slider, converter or step data.
        InputController con=InputController.create(res, titleResID);

        // value is an index into nameStr, not the raw stored setting, so callers must shift it
        // first. length is passed separately from the array, and no caption string is given.
        con.addEnumInput(null ,null, nameStr, value, length);

        if( ! startInputControllerCommon(activity,con,tag)){
            return null;
        }

        return con;
    }


    /**
     * 入力追加(IntValueSet)
     * */
    private static int addAutomaticIntegerInput(InputController con,Resources res ,int captionResID, IntValueSet valueSet , String name, int labelResID,
                                                InputIntegerStepData stepData ){

        // min and max are read once, so the caption, the range and the slider size all use the
        // same pair.
        int minValue=valueSet.getMin();
        int maxValue=valueSet.getMax();

        // The text format is fixed to "%d"; name only names the input. The method returns the
        // index the controller reports for the new input, which addMachineIntInput uses to tag
        // that input.
        return con.addAutomaticIntegerInput(null,res.getString(captionResID, minValue, maxValue),
                name, valueSet.getValue(),
                minValue,
                maxValue,new IntegerTextConverter("%d",0),
                InputSliderData.create(maxValue - minValue, res, labelResID),
                stepData
                );
    }


    /**
     * 入力追加(FloatValueSet)
     * nameは表示のフォーマットにも使う
     * */
    private static int addAutomaticFloatInput(InputController con,Resources res ,int captionResID, FloatValueSet valueSet , String name, int labelSliderFactor, int labelResID,
                                              InputFloatStepData stepData ){

        // This is the float version of the helper above. It also reads min and max once for the
        // caption, the range and the slider.
        float minValue=valueSet.getMin();
        float maxValue=valueSet.getMax();

        float convertFactor=labelSliderFactor;

        // name is used twice: as the input name and as the FloatTextConverter format, so it must
        // be a valid format string such as "%.1f". The slider size is (max - min) *
        // labelSliderFactor, truncated; for example, 0.0 to 45.0 with factor 10 gives 450.
        return con.addAutomaticFloatInput(null,
                res.getString(captionResID, minValue, maxValue),
                name, valueSet.getValue(),
                minValue,
                maxValue,
                new FloatTextConverter(name),
                InputSliderData.create((int)((maxValue - minValue)*convertFactor), res, labelResID),
                stepData
        );
    }




    /**
     * アルファの入力
     *
     */
    public static InputController startInputAlpha(FragmentActivity activity,float value,float minValue, float maxValue){

        // Alpha skips the pattern lookup. The slider gets 1000 positions per unit (0.0 to 1.0
        // gives 1000) and is created without a label resource. The step buttons are built inline:
        // the first pair moves by 0.001 and the second by 0.01. "%.3f" is used both as the input
        // name and as the converter format.
        return startInputFloatCommon(activity,
                value,
                minValue, maxValue,
                ActivityDefine.INPUT_TAG_ALPHA,
                R.string.alphaInputTitle,
                activity.getResources().getString(R.string.alphaInputCaption,minValue,maxValue),
                "%.3f",
                new FloatTextConverter("%.3f"),
                InputSliderData.create((int)((maxValue - minValue)*1000), null),
                InputFloatStepData.create("+", "+0.001", "-", "-0.001", 0.001f,
                        "+", "+0.01", "-", "-0.01", 0.01f)
        );


    }


    /**
     * Value-set overloads like this one unpack value, min and max in that order and call the
     * explicit variant. The set must not be null, since its getters are called directly.
     */
    public static InputController startInputAlpha(FragmentActivity activity,FloatValueSet valueSet){

        return startInputAlpha(activity,valueSet.getValue(),valueSet.getMin(), valueSet.getMax());
    }






    /**
     * 年齢(Old)入力
     *
     *
     */
    public static InputController startInputOld(FragmentActivity activity,int value,int minValue, int maxValue){


        // Age is an integer input with a null name, the "%d" format, the 1/10 step pattern and no
        // Cancel title.
        return startInputIntCommon(activity,
                value,
                minValue, maxValue,
                ActivityDefine.INPUT_TAG_OLD,
                R.string.oldInputTitle,
                R.string.oldInputCaption,
                null,
                "%d",
                R.string.old,STEP_PATTERN_INTEGER_1_10,false);
    }

    public static InputController startInputOld(FragmentActivity activity,IntValueSet valueSet){

        return startInputOld(activity,valueSet.getValue(),valueSet.getMin(),valueSet.getMax());
    }





    /**
     * カウントの入力
     *
     */
    public static InputController startInputCount(FragmentActivity activity,int value,int minValue, int maxValue){

        // The count input uses the same integer settings as age, differing only in tag, title,
        // caption and the count label.
        return startInputIntCommon(activity,
                value,
                minValue, maxValue,
                ActivityDefine.INPUT_TAG_COUNT,
                R.string.countInputTitle,
                R.string.countInputCaption,
                null,
                "%d",
                R.string.count,STEP_PATTERN_INTEGER_1_10,false);
    }


    public static InputController startInputCount(FragmentActivity activity,IntValueSet valueSet){

        return startInputCount(activity,valueSet.getValue(),valueSet.getMin(), valueSet.getMax());
    }





    /**
     * 距離の入力
     *
     */
    public static InputController startInputDistance(FragmentActivity activity,int value,int minValue, int maxValue){

        // Distance is also an integer input with 1/10 steps, with the slider labelled from
        // R.string.meter.
        return startInputIntCommon(activity,
                value,
                minValue, maxValue,
                ActivityDefine.INPUT_TAG_DISTANCE,
                R.string.distanceInputTitle,
                R.string.distanceInputCaption,
                null,
                "%d",
                R.string.meter,STEP_PATTERN_INTEGER_1_10,false);
    }



    public static InputController startInputDistance(FragmentActivity activity,IntValueSet valueSet){

        return startInputDistance(activity,valueSet.getValue(),valueSet.getMin(), valueSet.getMax());

    }







    /**
     * 運動レベルの入力
     *
     */
    public static InputController startInputFitnessLevel(FragmentActivity activity,IntValueSet valueSet,String[] fitnessLevelArray){

        // The enum inputs treat the stored value as a range of consecutive values starting at the
        // set's minimum.
        int defValueIndex=valueSet.getMin();

        // The array must hold exactly max - min + 1 names. For example, min 1 and max 3 need three
        // names, since 1 + 3 - 1 = 3. A mismatch is logged and null is returned before any
        // controller is created.
        if((defValueIndex + fitnessLevelArray.length-1)!=valueSet.getMax()){
            MethodLog.e("fitnessLevelStrArray\u306e\u8981\u7d20\u6570\u3068valueSet\u306e\u6700\u5927\u5024-\u6700\u5c0f\u5024+1\u304c\u4e00\u81f4\u3057\u306a\u3044");
            return null;
        }

        // Subtracting the minimum turns the stored value into an array index. For example, value 2
        // with min 1 selects index 1.
        return startInputEnumCommon(activity,valueSet.getValue()-defValueIndex,fitnessLevelArray,fitnessLevelArray.length,ActivityDefine.INPUT_TAG_FITNESS_LEVEL,R.string.fitnessLevelInputTitle);

    }


    /**
     * 性別の入力
     *
     */
    public static InputController startInputGender(FragmentActivity activity,IntValueSet valueSet,String[] genderStrArray){

        // Gender follows the same rule: the array length must equal max - min + 1 of the value
        // set.
        int defValueIndex=valueSet.getMin();

        if((defValueIndex + genderStrArray.length-1)!=valueSet.getMax()){
            MethodLog.e("genderStrArray\u306e\u8981\u7d20\u6570\u3068valueSet\u306e\u6700\u5927\u5024-\u6700\u5c0f\u5024+1\u304c\u4e00\u81f4\u3057\u306a\u3044");
            return null;
        }

        // The stored gender value is shifted by the minimum to get the index.
        return startInputEnumCommon(activity,valueSet.getValue()-defValueIndex,genderStrArray,genderStrArray.length,ActivityDefine.INPUT_TAG_GENDER,R.string.genderInputTitle);

    }


    public static InputController startInputGoalType(FragmentActivity activity,IntValueSet valueSet,String[] goalTypeArray){

        // The goal type uses the same minimum-based index mapping as fitness level and gender.
        int defValueIndex=valueSet.getMin();

        if((defValueIndex + goalTypeArray.length-1)!=valueSet.getMax()){
            MethodLog.e("goalTypeArray\u306e\u8981\u7d20\u6570\u3068valueSet\u306e\u6700\u5927\u5024-\u6700\u5c0f\u5024+1\u304c\u4e00\u81f4\u3057\u306a\u3044");
            return null;
        }

        // value - min selects the goal type name, and the array length is the number of choices.
        return startInputEnumCommon(activity,valueSet.getValue()-defValueIndex,goalTypeArray,goalTypeArray.length,ActivityDefine.INPUT_TAG_GOAL_TYPE,R.string.goalTypeInputTitle);

    }


    public static InputController startInputMaxHeartRate(FragmentActivity activity,int value,int minValue, int maxValue){

        // Unlike age and count, withCancel is true here, so OK and Cancel titles are set.
        return startInputIntCommon(activity,
                value,
                minValue, maxValue,
                ActivityDefine.INPUT_TAG_MAX_HEART_RATE,
                R.string.maxHeartRateInputTitle,
                R.string.maxHeartRateInputCaption,
                null,
                "%d",
                R.string.bpm,STEP_PATTERN_INTEGER_1_10,true);
    }

    public static InputController startInputMaxHeartRate(FragmentActivity activity,IntValueSet valueSet){
        return startInputMaxHeartRate(activity,valueSet.getValue(), valueSet.getMin(), valueSet.getMax());
    }






    /**
     * 目標の心拍数
     *
     */
    public static InputController startInputTargetHeartRate(FragmentActivity activity,IntValueSet valueSet){

        // The target heart rate is read straight from the set, with the same bpm label, 1/10 steps
        // and Cancel title as the maximum heart rate.
        return startInputIntCommon(activity,
                valueSet.getValue(),
                valueSet.getMin(), valueSet.getMax(),
                ActivityDefine.INPUT_TAG_TARGET_HEART_RATE,
                R.string.targetHeartRateInputTitle,
                R.string.targetHeartRateInputCaption,
                null,
                "%d",
                R.string.bpm,STEP_PATTERN_INTEGER_1_10,true);

    }










    /**
     * 強さの入力
     *
     */
    public static InputController startInputIntensity(FragmentActivity activity,IntValueSet valueSet){

        // Here "%d" is the name argument, and the text comes from the shared CommonResources
        // integer converter. The call therefore resolves to the converter overload, not the
        // String-format one.
        return startInputIntCommon(activity,
                valueSet.getValue(),
                valueSet.getMin(), valueSet.getMax(),
                ActivityDefine.INPUT_TAG_INTENSITY,
                R.string.intensityInputTitle,
                R.string.percentInputCaption,
                "%d",
                CommonResources.getDefault().getIntegerTextConverter(),
                R.string.percent,
                STEP_PATTERN_INTEGER_1_10,false);
    }







    public static InputController startInputIntervalTime(FragmentActivity activity,IntValueSet valueSet){
        // Time type 5 selects the minute-second format in addTime. value, min and max are passed
        // in the order _startInputTime declares.
        return _startInputTime(activity,R.string.intervalTimeInputTitle,5,valueSet.getValue(),valueSet.getMin(), valueSet.getMax(), ActivityDefine.INPUT_TAG_INTERVAL_TIME);
    }


    /**
     * インターバルトルクの入力
     *
     */
    public static InputController startInputIntervalTorque(FragmentActivity activity,float value,float min, float max){



        // Both the name and the format are "%.1f" and the factor is 10, so 0.0 to 20.0 gives 200
        // slider positions. Step buttons come from FLOAT_01_1.
        return startInputFloatCommon(activity,
                value,
                min, max,
                ActivityDefine.INPUT_TAG_INTERVAL_TORQUE,
                R.string.intervalTorqueInputTitle,
                R.string.intervalTorqueInputCaption,
                "%.1f",
                "%.1f",
                10,
                R.string.kp,STEP_PATTERN_FLOAT_01_1);
    }

    public static InputController startInputIntervalTorque(FragmentActivity activity,FloatValueSet valueSet){
        return startInputIntervalTorque(activity,valueSet.getValue(),valueSet.getMin(), valueSet.getMax());
    }



    /**
     * マシンの入力
     * tagが15ならシートとハンドル、16ならハンドル、17ならシートを入力する
     *
     */
    public static InputController startInputMachine(FragmentActivity activity,Values values,int tag){

        Resources res=activity.getResources();

        // The controller is created before the tag is checked. An unknown tag returns null, and
        // that controller is never started.
        InputController con=InputController.create(res, R.string.machineInputTitle);

        switch( tag){

            // The combined tag adds the seat inputs before the handle inputs on the same
            // controller.
            case ActivityDefine.INPUT_TAG_MACHINE:
                addSeatMachineInput(con,res,values);
                addHandleMachineInput(con,res,values);
                break;

            case ActivityDefine.INPUT_TAG_MACHINE_HANDLE:
                addHandleMachineInput(con,res,values);
                break;

            case ActivityDefine.INPUT_TAG_MACHINE_SEAT:
                addSeatMachineInput(con,res,values);
                break;

            default :
                //エラーなのでNULL
                return null;
        }

        // The controller as a whole carries the machine tag, while each added input carries its
        // own MACHINE_INPUT_TAG value.
        if( ! startInputControllerCommon(activity,con,tag)){
            return null;
        }

        return con;
    }



    /**
     * ハンドル　基準位置などの入力
     */
    private static void addHandleMachineInput(InputController con,Resources res,Values values){

        // Both handle inputs pass useOneTen true, so they get getOneTenIntegerStepData.
        addMachineIntInput(con,res,R.string.handleHeightInputCaption, values, "HandleHeight" , R.string.handleHeight,true,MACHINE_INPUT_TAG_HANDLE_HEIGHT);
        addMachineIntInput(con,res,R.string.handlePositionInputCaption,values,"HandlePosition",R.string.handlePosition,true,MACHINE_INPUT_TAG_HANDLE_POSITION);

    }


    /**
     * シート基準位置などの入力
     */
    private static void addSeatMachineInput(InputController con,Resources res,Values values){

        // Seat height and position are integers added through the same helper as the handle
        // inputs.
        addMachineIntInput(con,res,R.string.seatHeightInputCaption, values, "SeatHeight" , R.string.seatHeight,true,MACHINE_INPUT_TAG_SEAT_HEIGHT);
        addMachineIntInput(con,res,R.string.seatPositionInputCaption,values,"SeatPosition",R.string.seatPosition,true,MACHINE_INPUT_TAG_SEAT_POSITION);

        // Seat angle is the only float machine input. It uses factor 10 with "%.1f", and useOneTen
        // false selects getOneTenOneFloatStepData.
        addMachineFloatInput(con,res,R.string.seatAngleInputCaption,values,10,"SeatAngle",R.string.seatAngle,false,MACHINE_INPUT_TAG_SEAT_ANGLE);

    }

    /**
     * マシン設定の整数入力を追加するヘルパーメソッド
     */
    private static void addMachineIntInput(InputController con,Resources res,int captionResID,Values values,String key,int labelResID,boolean useOneTen,int tag){

        // The value set is looked up by the hash key string, and the lookup result is used without
        // a null check.
        IntValueSet valueSet=values.getValueSetWithHashKey(key).getIntValueSet();

        // Invalid settings are skipped entirely. A controller can therefore end up with fewer
        // inputs, or none, and startInputMachine still starts it.
        if(valueSet.isInvalid()){
            //Invalidの場合は何もしない
            return;
        }

        CommonResources resManager=CommonResources.getDefault();
        // "%d" is passed as the name. useOneTen chooses between getOneTenIntegerStepData and
        // getOneIntegerStepData.
        int index=addAutomaticIntegerInput(con, res, captionResID, valueSet , "%d", labelResID,
                useOneTen? resManager.getOneTenIntegerStepData():resManager.getOneIntegerStepData());

        // A negative index is treated as no input added, and then no per-input tag is set.
        if(index>=0){
            con.setIntTagAtIndex(index,tag);
        }

    }

    /**
     * マシン設定の小数入力を追加するヘルパーメソッド
     */
    private static void addMachineFloatInput(InputController con,Resources res,int captionResID,Values values,int labelFactor,String key,int labelResID,boolean useOneTen,int tag){

        // This is the float counterpart of the lookup above, with the same unchecked lookup and
        // the same skip for invalid sets.
        FloatValueSet valueSet=values.getValueSetWithHashKey(key).getFloatValueSet();

        if(valueSet.isInvalid()){
            //Invalidの場合は何もしない
            return;
        }

        CommonResources resManager=CommonResources.getDefault();
        // "%.1f" serves as both the name and the converter format. labelFactor scales the slider,
        // and useOneTen picks getOneTenFloatStepData or getOneTenOneFloatStepData.
        int index=addAutomaticFloatInput(con, res, captionResID, valueSet , "%.1f", labelFactor,labelResID,
                useOneTen? resManager.getOneTenFloatStepData():resManager.getOneTenOneFloatStepData());

        if(index>=0){
            con.setIntTagAtIndex(index,tag);
        }
    }




    /**
     * PROPER　RPMの入力
     *
     */
    public static InputController startInputProperRpm(FragmentActivity activity,IntValueSet valueSet){

        // Proper RPM uses the shared integer converter with "%d" as the name, the rpm label and
        // 1/10 steps.
        return startInputIntCommon(activity,
                valueSet.getValue(),
                valueSet.getMin(), valueSet.getMax(),
                ActivityDefine.INPUT_TAG_PROPER_RPM,
                R.string.properRpmInputTitle,
                R.string.rpmInputCaption,
                "%d",
                CommonResources.getDefault().getIntegerTextConverter(),
                R.string.rpm,STEP_PATTERN_INTEGER_1_10,false);
    }


    //適正RPM範囲の入力
    public static InputController startInputProperRpmRange(FragmentActivity activity,IntValueSet valueSet){

        // The RPM range input has the same settings as proper RPM, except for its tag and title.
        return startInputIntCommon(activity,
                valueSet.getValue(),
                valueSet.getMin(), valueSet.getMax(),
                ActivityDefine.INPUT_TAG_PROPER_RPM_RANGE,
                R.string.properRpmRangeInputTitle,
                R.string.rpmInputCaption,
                "%d",
                CommonResources.getDefault().getIntegerTextConverter(),
                R.string.rpm,STEP_PATTERN_INTEGER_1_10,false);
    }


    //安静時心拍数の入力
    public static InputController startInputRestingHeartRate(FragmentActivity activity,IntValueSet valueSet){
        // Resting heart rate reuses the maximum heart rate caption and uses the bpm_title label.
        return startInputIntCommon(activity,
                valueSet.getValue(),
                valueSet.getMin(), valueSet.getMax(),
                ActivityDefine.INPUT_TAG_RESTING_HEART_RATE,
                R.string.restingRpmInputTitle,
                R.string.maxHeartRateInputCaption,
                "%d",
                CommonResources.getDefault().getIntegerTextConverter(),
                R.string.bpm_title,STEP_PATTERN_INTEGER_1_10,false);
    }




    /**
     * RPM基準値の入力
     *
     */
    public static InputController startInputRPMThreshold(FragmentActivity activity,int value,int minValue, int maxValue){

        // The RPM threshold is the one integer input that uses STEP_PATTERN_INTEGER_1, and it also
        // sets the Cancel title.
        return startInputIntCommon(activity,
                value,
                minValue, maxValue,
                ActivityDefine.INPUT_TAG_THRESHOLD_RPM,
                R.string.rpmThresholdInputTitle,
                R.string.rpmInputCaption,
                null,
                "%d",
                R.string.rpm,STEP_PATTERN_INTEGER_1,true);
    }

    public static InputController startInputRPMThreshold(FragmentActivity activity,IntValueSet valueSet){

        return startInputRPMThreshold(activity,valueSet.getValue(),valueSet.getMin(), valueSet.getMax());
    }





    /**
     * パワーの入力
     *
     */
    public static InputController startInputPower(FragmentActivity activity,FloatValueSet valueSet){

        // The format "%.0f" shows whole numbers, but factor 10 still gives ten slider positions
        // per unit; for example, 0 to 400 gives 4000.
        return startInputFloatCommon(activity,
                valueSet.getValue(),
                valueSet.getMin(), valueSet.getMax(),
                ActivityDefine.INPUT_TAG_POWER,
                R.string.powerInputTitle,
                R.string.powerInputCaption,
                "%.0f",
                "%.0f",
                10,
                R.string.power,STEP_PATTERN_FLOAT_1_10);

    }




    /**
     * 警告RPMの入力
     */
    public static InputController startInputWarningRpm(FragmentActivity activity,IntValueSet valueSet){

        // The warning RPM input sets the OK and Cancel titles and uses 1/10 integer steps.
        return startInputIntCommon(activity,
                valueSet.getValue(),
                valueSet.getMin(), valueSet.getMax(),
                ActivityDefine.INPUT_TAG_WARNING_RPM,
                R.string.warningRpmInputTitle,
                R.string.warningRpmInputCaption,
                null,
                "%d",
                R.string.rpm,STEP_PATTERN_INTEGER_1_10,true);
    }


    /**
     * 入力追加(rpm)
     * */
    public static int addRpm(InputController con,Resources res ,int value, int minValue, int maxValue){

        // This adds an input to an existing controller and returns its index; nothing is started
        // or tagged. It uses no name, the shared integer converter, a slider of max - min
        // positions and 1/10 integer steps.
        return con.addAutomaticIntegerInput(null, res.getString(R.string.rpmInputCaption, minValue, maxValue),
                null, value,
                minValue,
                maxValue,CommonResources.getDefault().getIntegerTextConverter(),
                InputSliderData.create(maxValue - minValue, res, R.string.rpm),
                createIntegerStepData(STEP_PATTERN_INTEGER_1_10));
    }




    /**
     * 目標時間の入力
     *
     */
    public static InputController startInputTargetTime(FragmentActivity activity,int index,IntValueSet valueSet){

        Resources res=activity.getResources();

        // Tagging and starting are done inline here, and the OK and Cancel titles are set after
        // the time input is added. index is the time format code passed straight to addTime.
        InputController con=InputController.create(res, R.string.targetTimeInputTitle);
        con.setIntTag(ActivityDefine.INPUT_TAG_TARGET_TIME);

        addTime(con,res,index,null,null,valueSet.getValue(), valueSet.getMin(), valueSet.getMax());
        con.setOKButtonTitle(res, R.string.inputControllerOK);
        con.setCancelButtonTitle(res, R.string.inputControllerCancel);
        con.start(activity);

        return con;
    }








    /**
     * 目標カロリー
     *
     */
    public static InputController startInputTargetCalorie(FragmentActivity activity,int value,int minValue, int maxValue){

        // The calorie input is an integer input with the cal label, 1/10 steps and a Cancel title.
        return startInputIntCommon(activity,
                value,
                minValue, maxValue,

                ActivityDefine.INPUT_TAG_TARGET_CALORIE,
                R.string.calInputTitle,
                R.string.calInputCaption,
                null,
                "%d",
                R.string.cal,STEP_PATTERN_INTEGER_1_10,true);

    }


    public static InputController startInputTargetCalorie(FragmentActivity activity,FloatValueSet valueSet){

        // The float values are cast to int, which drops any fraction toward zero; for example,
        // 250.9 becomes 250.
        return startInputTargetCalorie(activity,(int)valueSet.getValue(),(int)valueSet.getMin(), (int)valueSet.getMax());

    }



    /**
     * 時間入力の共通処理
     */
    private static InputController _startInputTime(FragmentActivity activity,int titleResID,int timeType,int defValue,int minValue, int maxValue,int tag){

        // The shared time path builds, tags and starts the controller inline, and returns it
        // whatever start reports.
        Resources res=activity.getResources();


        InputController con=InputController.create(res, titleResID);
        con.setIntTag(tag);

        // With a null name and header, the caption is the plain time caption.
        addTime(con,res,timeType,null,null,defValue, minValue, maxValue);

        con.start(activity);

        return con;
    }







    /**
     * 時間(秒)入力
     */
    public static InputController startInputTimeSecond(FragmentActivity activity,IntValueSet valueSet){

        // Format 0 selects seconds in addTime.
        return _startInputTime(activity,R.string.timeInputTitle,0,valueSet.getValue(),valueSet.getMin(), valueSet.getMax(), ActivityDefine.INPUT_TAG_TARGET_TIME);
    }


    /**
     * タイムトライアルのトルクタイプ入力
     */
    public static InputController startInputTimeTrialTorqueType(FragmentActivity activity,IntValueSet valueSet,String[] timeTrialTorqueTypeStrArray){

        // The stored value is used directly as the array index, so it must already run from 0 to
        // the array length minus 1.
        return startInputEnumCommon(activity,valueSet.getValue(),timeTrialTorqueTypeStrArray,timeTrialTorqueTypeStrArray.length,ActivityDefine.INPUT_TAG_TIMETRIAL_TORQUE_TYPE,R.string.timeTrialTorqueTypeTitle);
    }


    public static InputController startInputTimeMinute(FragmentActivity activity,IntValueSet valueSet){

        // Format 1 selects minutes, where the value moves in steps of 60.
        return _startInputTime(activity, R.string.timeInputTitle,
                1,valueSet.getValue(), valueSet.getMin(), valueSet.getMax(),
                ActivityDefine.INPUT_TAG_TARGET_TIME);
    }






    /**
     * ピーク秒
     */
    public static InputController startInputPeakTimeSecond(FragmentActivity activity,IntValueSet valueSet){

        // Peak seconds use format 0 with the PEAK_TIME tag.
        return _startInputTime(activity, R.string.timeInputTitle,
                0,valueSet.getValue(),valueSet.getMin(), valueSet.getMax(),
                ActivityDefine.INPUT_TAG_PEAK_TIME);
    }


    /**
     * ピーク分秒
     */
    public static InputController startInputPeakTimeMinuteSecond(FragmentActivity activity,IntValueSet valueSet){

        // Peak minute-second uses format 5 with the same PEAK_TIME tag.
        return _startInputTime(activity, R.string.timeInputTitle, 5,
                valueSet.getValue(),valueSet.getMin(), valueSet.getMax(),ActivityDefine.INPUT_TAG_PEAK_TIME);


    }



    /**
     * 時間入力を追加する
     * indexは時間フォーマット(0:秒 1:分 5:分秒)
     * nameHeaderがあればキャプションの先頭に付ける
     * */
    public static int addTime(InputController con,Resources res ,int index,String name,String nameHeader, int value, int minValue, int maxValue){

        //スライダーの刻み(分の場合は60秒単位)
        int seekFactor;
        int captionID;
        int labelID;
        int oneStep;
        int tenStep;
        // Only formats 0, 1 and 5 are supported. Minutes keep the value in steps of 60: one slider
        // position or "+1" moves 60, and "+10" moves 600. For example, 0 to 3600 gives 3600 / 60 =
        // 60 positions. Integer division truncates any range that is not a multiple of 60.
        switch (index){
            case 0:
                seekFactor=1;
                captionID =R.string.secondTimeInputCaption;
                labelID=R.string.second;
                oneStep=1;
                tenStep=10;
                break;


            case 1:
                seekFactor=60;
                captionID=R.string.minuteTimeInputCaption_1;
                labelID=R.string.minute;
                oneStep=60;
                tenStep=600;
                break;


            case 5:
                seekFactor=1;
                captionID=R.string.minuteSecondTimeInputCaption;
                labelID=R.string.minuteSecond;
                oneStep=1;
                tenStep=10;
                break;

            default:
                // An unsupported format is logged and -1 is returned before anything is added to
                // the controller.
                MethodLog.e("\u672a\u5bfe\u5fdc\u306e\u6642\u9593\u30d5\u30a9\u30fc\u30de\u30c3\u30c8");
                return -1;
        }

        // The converter is chosen by the same format code, so the caption shows min and max in the
        // same form as the value.
        PrimitiveTextConverter textConverter=CommonResources.getDefault().getTimeTextConverterWithTimeFormat(index);
        String titleString=res.getString(captionID, textConverter.convertInteger(minValue),textConverter.convertInteger(maxValue));

        // A header is joined to the caption with one space. The button labels always read
        // "+1"/"-1" and "+10"/"-10", while the amounts they move are oneStep and tenStep.
        return con.addAutomaticIntegerInput(name,
                nameHeader!=null ? String.format("%s %s",nameHeader,titleString) : titleString,
                null, value,
                minValue,
                maxValue,
                textConverter,
                InputSliderData.create((maxValue - minValue)/seekFactor, res, labelID),
                InputIntegerStepData.create("+", "+1", "-", "-1", oneStep,
                        "+", "+10", "-", "-10", tenStep)
        );

    }

    /**
     * 時間入力を追加する(名前とヘッダーをリソースIDで指定、負のIDは指定なし)
     * 最大値・最小値の引数順に注意
     */
    public static void addTime(InputController con,Resources res ,int index,int nameResID,int headerResID,int defaultValue, int maxValue, int minValue){

        // Negative resource IDs mean no text; 0 or above is looked up. This overload declares
        // maxValue before minValue and forwards them in min-then-max order, so callers must pass
        // the maximum first.
        String nameText = (nameResID >= 0) ? res.getString(nameResID) : null;
        String headerText = (headerResID >= 0) ? res.getString(headerResID) : null;
        addTime(con, res, index, nameText, headerText, defaultValue, minValue, maxValue);
    }



    /**
     * トルク入力
     *
    */
    public static InputController startInputTorque(FragmentActivity activity,float value,float minKp, float maxKp){

        // Torque uses the common start path, so a failed start returns null.
        Resources res=activity.getResources();

        InputController con=InputController.create(res, R.string.torqueInputTitle);

        // addTorque supplies the caption, the shared torque converter, 10 slider positions per
        // unit and the FLOAT_01_1 step buttons.
        addTorque(con,res,value,minKp,maxKp);

        if( ! startInputControllerCommon(activity,con,ActivityDefine.INPUT_TAG_TORQUE)){
            return null;
        }

        return con;
    }


    public static InputController startInputTorque(FragmentActivity activity,FloatValueSet valueSet){

        return startInputTorque(activity,valueSet.getValue(),valueSet.getMin(), valueSet.getMax());
    }



    /**
     * These local codes pick between the two kinds of finisher input and are used only inside
     * startInputTorqueFinisherValue.
     */
    private static final int FINISHING_POWER=1;
    private static final int FINISHING_TIME=0;

    /**
     * トルクフィニッシャーの入力
     * キーによってトルクか時間の入力になる
     */
    public static InputController startInputTorqueFinisherValue(FragmentActivity activity, Values values,String settingKey){

        // The same key picks both the value set and, below, the kind of input. A null float set
        // returns null before anything is built.
        FloatValueSet valueSet=values.getValueSetWithHashKey(settingKey).getFloatValueSet();

        if(valueSet==null){
            return null;
        }


        Resources res=activity.getResources();

        InputController con;

        int tagType;

        int fullNameID;
        int measure;
        // The two torque keys share the torque path, and the time key uses the seconds path. Each
        // case also sets the tag and the title resource. Any other key is logged and null is
        // returned, with no controller created.
        switch( settingKey){

            case "TorqueFinisherFinishingTorque":
                tagType=ActivityDefine.INPUT_TAG_TORQUE_FINISHER_FINISHING_TORQUE;
                fullNameID = R.string.torqueFinisherFinishingTorque;
                measure=FINISHING_POWER;
                break;

            case "TorqueFinisherFinishingTime":
                tagType=ActivityDefine.INPUT_TAG_TORQUE_FINISHER_FINISHING_TIME;
                fullNameID = R.string.torqueFinisherFinishingTime;
                measure=FINISHING_TIME;
                break;

            case "TorqueFinisherRisingTorque":
                tagType=ActivityDefine.INPUT_TAG_TORQUE_FINISHER_RISING_TORQUE;
                fullNameID = R.string.torqueFinisherRisingTorque;
                measure=FINISHING_POWER;
                break;

            default:
                //バグ
                MethodLog.e("\u30cf\u30c3\u30b7\u30e5\u30ad\u30fc%s\u306f\u7121\u52b9",settingKey);
                return null;
        }

        // The controller title is the full name resource of the chosen setting.
        con  = InputController.create(res, fullNameID);

        if(measure==FINISHING_POWER){
            addTorque(con, res, valueSet.getValue(), valueSet.getMin(), valueSet.getMax());
        }
        else{



            // The time caption is formatted with the float min and max directly.
            String name = null, captionString = res.getString(R.string.second10TimeInputCaption, valueSet.getMin(), valueSet.getMax());

            // The time input uses "%.1f" as the name and 10 slider positions per second; for
            // example, 0.0 to 30.0 gives 300. Step buttons come from getOneTenOneFloatStepData.
            CommonResources commonRes=CommonResources.getDefault();

            //時間の入力
            con.addAutomaticFloatInput(name, captionString, "%.1f", valueSet.getValue(),
                    valueSet.getMin(),
                    valueSet.getMax(),
                    commonRes.getFloatSecond10TimeTextConverter(),
                    InputSliderData.create((int)((valueSet.getMax() - valueSet.getMin())*10), res, R.string.second),
                    commonRes.getOneTenOneFloatStepData() );

        }

        // The finisher controller is tagged with the per-key tag chosen in the switch.
        if( ! startInputControllerCommon(activity,con,tagType)){
            return null;
        }

        return con;
    }






    /**
     * トルク入力の追加
     *
     */
    public static int addTorque(InputController con,Resources res,float defaultValue, float minKp, float maxKp){
                // "%.1f" goes in the name position. The slider has 10 positions per unit; for
                // example, 0.0 to 12.0 gives 120, truncated to int. The method returns the
                // controller's index for the input.
                return con.addAutomaticFloatInput(null, res.getString(R.string.torqueInputCaption, minKp, maxKp),
                "%.1f", defaultValue,
                minKp,
                maxKp,CommonResources.getDefault().getTorqueTextConverter(),
                InputSliderData.create((int) ((maxKp - minKp) * 10), res, R.string.kp),
                createFloatStepData(STEP_PATTERN_FLOAT_01_1));
    }

    public static int addTorque(InputController con,Resources res,float defaultValue){

        // The range runs from 0 to HardwareDefine.getMaxTorque(); the default value is passed
        // through unchanged.
        return addTorque(con, res, defaultValue, 0, HardwareDefine.getMaxTorque());
    }


    /**
     * ワットトルクの入力
     */
    public static InputController startInputWattTorque(FragmentActivity activity,float value,float min, float max){

        // Watt torque uses the same float settings as interval torque: "%.1f", factor 10 and
        // FLOAT_01_1 steps.
        return startInputFloatCommon(activity,
                value,
                min, max,
                ActivityDefine.INPUT_TAG_PERCENT_WATT,
                R.string.pwtInputTitle,
                R.string.pwtInputCaption,
                "%.1f",
                "%.1f",
                10,
                R.string.wattTorque,STEP_PATTERN_FLOAT_01_1);
    }


    public static InputController startInputWattTorque(FragmentActivity activity,FloatValueSet valueSet){

        return startInputWattTorque(activity,valueSet.getValue(),valueSet.getMin(), valueSet.getMax());
    }





    /**
     * 体重の入力
     */
    public static InputController startInputWeight(FragmentActivity activity,float value,float min, float max){

        // Weight uses one slider position per 0.1; for example, 30.0 to 150.0 gives 1200.
        return startInputFloatCommon(activity,
                value,
                min, max,
                ActivityDefine.INPUT_TAG_WEIGHT,
                R.string.weightInputTitle,
                R.string.weightInputCaption,
                "%.1f",
                "%.1f",
                10,
                R.string.weight,STEP_PATTERN_FLOAT_01_1);
    }



    public static InputController startInputWeight(FragmentActivity activity,FloatValueSet valueSet){
        return startInputWeight(activity,valueSet.getValue(),valueSet.getMin(), valueSet.getMax());
    }



    /**
     * work入力
     *
     */
    public static InputController startInputWork(FragmentActivity activity,float value,float min, float max){

        // Factor 1 gives one slider position per whole unit; for example, 0 to 500 gives 500.
        // Steps come from FLOAT_1_10.
        return startInputFloatCommon(activity,
                value,
                min, max,
                ActivityDefine.INPUT_TAG_WORK,
                R.string.workInputTitle,
                R.string.workInputCaption,
                "%.0f",
                "%.0f",
                1,
                R.string.work,STEP_PATTERN_FLOAT_1_10);

    }

    public static InputController startInputWork(FragmentActivity activity,FloatValueSet valueSet){

        return startInputWork(activity,valueSet.getValue(),valueSet.getMin(), valueSet.getMax());
    }


    /**
     * ゴール時間(分)の入力
     */
    public static InputController startInputGoalTimeMinute(FragmentActivity activity,int value,int minValue, int maxValue){
        Resources res=activity.getResources();
        InputController con=InputController.create(res, R.string.timeInputTitle);

        // Format 1 is minutes, so the slider has (max - min) / 60 positions and the buttons move
        // 60 or 600.
        addTime(con,res,1,null,null,value, minValue, maxValue);

        // Unlike the other time inputs, this one uses the common start path, so a failed start
        // returns null.
        if( ! startInputControllerCommon(activity,con,ActivityDefine.INPUT_TAG_GOAL_TIME)){
            return null;
        }


        return con;
    }

    public static InputController startInputGoalTimeMinute(FragmentActivity activity,IntValueSet valueSet){
        return startInputGoalTimeMinute(activity,valueSet.getValue(),valueSet.getMin(), valueSet.getMax());
    }




}
