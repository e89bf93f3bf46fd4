/*
 * Collects a set of typed input items, shows them in a popover dialog and hands their values back.
 * Items go one by one into a growing list. start freezes that list into an array, builds the
 * default button row if none was set, and opens the dialog; after that no more items can be added.
 * The on...ValueChange and getInit... methods forward to the item at a given index. When a button
 * ends the input, the hosting activity is asked through OnFinishListener whether to close.
 */
package jp.co.bratavia.bu01a.input;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.input.data.InputAutomaticBooleanData;
import jp.co.bratavia.bu01a.input.data.InputAutomaticFloatData;
import jp.co.bratavia.bu01a.input.data.InputAutomaticIntegerData;
import jp.co.bratavia.bu01a.input.data.InputData;
import jp.co.bratavia.bu01a.input.data.InputEnumData;
import jp.co.bratavia.bu01a.input.data.InputFloatData;
import jp.co.bratavia.bu01a.input.data.InputIntegerData;
import jp.co.bratavia.bu01a.input.data.InputSliderData;
import jp.co.bratavia.bu01a.input.data.InputStringData;
import jp.co.bratavia.bu01a.input.data.step.InputFloatStepData;
import jp.co.bratavia.bu01a.input.data.step.InputIntegerStepData;
import jp.co.bratavia.lib.app.popover.PopoverController;
import jp.co.bratavia.lib.lang.PrimitiveTextConverter;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.util.MethodLog;

public class InputController extends PopoverController
{
    /**
     * Implemented by the hosting activity; returning false keeps the dialog open after a button
     * press.
     */
    public interface OnFinishListener
    {
        boolean onFinish(InputController inputController, boolean ok);
    }

    public static final int VALUE_CHANGE_RESULT_PERMITTED = 0;
    public static final int VALUE_CHANGE_RESULT_FAILED    = 1;
    public static final int VALUE_CHANGE_RESULT_RESTORE   = 2;

    public interface OnStringValueChangeListener
    {
        int onStringValueChange(InputController v, int tag, String value);
    }

    public interface OnIntegerValueChangeListener
    {
        int onIntegerValueChange(InputController v, int tag, int value);
    }

    public interface OnFloatValueChangeListener
    {
        int onFloatValueChange(InputController v, int tag, float value);
    }


    /**
     * Value type codes passed to each item when it is created; each add method picks text,
     * integer, float or boolean by the kind of input.
     */
    public static final int VALUE_TYPE_TEXT    = 0;
    public static final int VALUE_TYPE_INTEGER = 1;
    public static final int VALUE_TYPE_FLOAT   = 2;
    public static final int VALUE_TYPE_BOOLEAN = 3;


    public static final int VIEW_TYPE_TEXT     = 1;
    public static final int VIEW_TYPE_SLIDER   = 2;
    public static final int VIEW_TYPE_CHECKBOX = 3;
    public static final int VIEW_TYPE_LIST     = 4;

    private String                _title;
    private String                _cancelButtonTitle;
    private String                _okButtonTitle;
    private InputButtonsController _buttonsController;

    /**
     * Items live in _dataList while they are being added and in _dataArray after start. start sets
     * the list to null and addInput refuses once the array exists, so at most one of the two is
     * non-null.
     */
    private InputData[]           _dataArray;
    private List<InputData>       _dataList;

    /**
     * Protected, so callers go through the create factories or a subclass. The default button
     * titles are read here from resources.
     */
    protected InputController(Resources resources, String title)
    {
        super();

        _title = title;

        _cancelButtonTitle = resources.getString(R.string.cancel);
        _okButtonTitle = resources.getString(R.string.ok);
    }

    /**
     * Items still in the building list are not reset; only the items frozen by start are.
     */
    public void resetValue()
    {
        if (_dataArray == null) {
            return;
        }

        InputView view = (InputView) getView();

        // While the dialog's view exists the reset goes through it; otherwise each item resets its
        // own value.
        if (view != null) {
            view.resetValue();
        } else {
            final int count = _dataArray.length;
            for (int i = 0; i < count; i++) {
                _dataArray[i].resetValue();
            }
        }
    }

    /**
     * Counts whichever store is active, so it works both before and after start.
     */
    public int getInputCount()
    {
        if (_dataArray != null) {
            return _dataArray.length;
        }
        if (_dataList != null) {
            return _dataList.size();
        }
        return 0;
    }

    /**
     * Works in both phases, reading the array after start and the list before it. An out-of-range
     * index gives null rather than an exception.
     */
    private InputData getInputDataAtIndedx(int index)
    {
        if (_dataArray != null) {
            try {
                return _dataArray[index];
            } catch (ArrayIndexOutOfBoundsException e) {}
        }

        if (_dataList != null) {
            try {
                return _dataList.get(index);
            } catch (IndexOutOfBoundsException e) {}
        }

        return null;
    }

    public void setTitle(String title)
    {
        // An equal title is ignored, so the view is not updated for no change.
        if (StringTool.equals(title, _title)) {
            return;
        }

        _title = title;

        InputView view = (InputView) getView();

        // Before the view exists the title is only stored, and createView uses it when it builds
        // the view.
        if (view != null) {
            view.setTitle(_title);
        }
    }

    /**
     * This only affects the default button row, which start builds from these titles, so setting
     * it after start changes nothing on screen.
     */
    public void setCancelButtonTitle(String title)
    {
        _cancelButtonTitle = title;
    }

    /**
     * A negative id means the default cancel text.
     */
    public void setCancelButtonTitle(Resources resources, int stringId)
    {
        if (stringId < 0) {
            stringId = R.string.cancel;
        }

        setCancelButtonTitle(resources.getString(stringId));
    }

    public void setOKButtonTitle(String title)
    {
        _okButtonTitle = title;
    }

    public void setOKButtonTitle(Resources resources, int stringId)
    {
        if (stringId < 0) {
            stringId = R.string.ok;
        }

        setOKButtonTitle(resources.getString(stringId));
    }

    public void setButtonsController(InputButtonsController buttonsController)
    {
        _buttonsController = buttonsController;
    }

    /**
     * The new item's index is the list size before adding, which is the position addInput puts it
     * at, so the two always agree.
     */
    private int getNextIndexOnAdding()
    {
        if (_dataList != null) {
            return _dataList.size();
        }
        return 0;
    }

    private int addInput(InputData data)
    {
        // After start the items are frozen, and -1 tells the caller the item was not added.
        if (_dataArray != null) {
            return -1;
        }

        if (_dataList == null) {
            _dataList = new ArrayList<>();
        }
        _dataList.add(data);

        return _dataList.size() - 1;
    }

    public int addStringInput(int maxLength, String name, String title, String defaultValue)
    {
        final int index = getNextIndexOnAdding();

        return addInput(new InputStringData(index, VALUE_TYPE_TEXT, maxLength, name, title, defaultValue));
    }

    public int addIntegerInput(String name, String title, String description,
                               boolean isSigned, int minValue)
    {
        final int index = getNextIndexOnAdding();

        return addInput(new InputIntegerData(index, VALUE_TYPE_INTEGER, name, title, description, isSigned, minValue));
    }

    public int addAutomaticIntegerInput(String name, String title, String description,
                                        int defaultValue,
                                        int minValue, int maxValue,
                                        PrimitiveTextConverter textConverter,
                                        InputSliderData slidervData,
                                        InputIntegerStepData stepData)
    {
        // An inverted range is rejected with -2. A default outside the range is clamped, so min 0,
        // max 10 and default 15 give 10.
        if (minValue > maxValue) {
            MethodLog.e("minValue(%d)の方が、maxValue(%d)より大きい", minValue, maxValue);
            return -2;
        }

        if (defaultValue < minValue) {
            defaultValue = minValue;
        } else if (defaultValue > maxValue) {
            defaultValue = maxValue;
        }

        final int index = getNextIndexOnAdding();

        return addInput(new InputAutomaticIntegerData(index, VALUE_TYPE_INTEGER, name, title, defaultValue,
                                                      description, minValue, maxValue, textConverter, slidervData, stepData));
    }

    public int addFloatInput(String name, String title, String description,
                             boolean isSigned, float minValue)
    {
        final int index = getNextIndexOnAdding();

        return addInput(new InputFloatData(index, VALUE_TYPE_FLOAT, name, title, description, isSigned, minValue));
    }

    public int addAutomaticFloatInput(String name, String title, String description,
                                      float defaultValue,
                                      float minValue, float maxValue,
                                      PrimitiveTextConverter textConverter,
                                      InputSliderData sliderData,
                                      InputFloatStepData stepData)
    {
        if (minValue > maxValue) {
            MethodLog.e("minValue(%f)の方が、maxValue(%f)より大きい", minValue, maxValue);
            return -2;
        }
        // Unlike the integer form, a float default outside the range is rejected with -3 rather
        // than clamped; for example, default 1.5 with range 0 to 1 returns -3.
        if ((defaultValue < minValue) || (defaultValue > maxValue)) {
            MethodLog.e("initValue(%f)が、minValue(%f)とmaxValue(%f)の間にない", defaultValue, minValue, maxValue);
            return -3;
        }

        final int index = getNextIndexOnAdding();

        return addInput(new InputAutomaticFloatData(index, VALUE_TYPE_FLOAT, name, title, defaultValue,
                                                    description, minValue, maxValue, textConverter, sliderData, stepData));
    }

    public int addAutomaticBooleanInput(String name, String title, String description, boolean defaultValue)
    {
        final int index = getNextIndexOnAdding();

        return addInput(new InputAutomaticBooleanData(index, VALUE_TYPE_BOOLEAN, name, title, description, defaultValue));
    }

    public int addEnumInput(String name, String title, InputAdapter adapter, int defaultIndex)
    {
        final int index = getNextIndexOnAdding();

        return addInput(new InputEnumData(index, name, title, adapter, defaultIndex));
    }

    public int addEnumInput(String name, String title, String[] nameArray, int initIndex, int cellCount)
    {
        final int index = getNextIndexOnAdding();

        return addInput(new InputEnumData(index, name, title, nameArray, initIndex, cellCount));
    }

    public int getIntTagAtIndex(int index)
    {
        // Any failure, including an index with no item, returns 0.
        try {
            return getInputDataAtIndedx(index).getIntTag();
        } catch (Exception e) {
            ;
        }
        return 0;
    }

    public void setIntTagAtIndex(int index, int intTag)
    {
        // An index with no item is silently ignored.
        try {
            getInputDataAtIndedx(index).setIntTag(intTag);
        } catch (Exception e) {
            ;
        }
    }

    public void setCustomLayoutId(int index, int customLayoutId)
    {
        // Only works before start, because start clears the list.
        if (_dataList == null) {
            return;
        }
        if ((index < 0) || (index >= _dataList.size())) {
            return;
        }
        _dataList.get(index).setCustomLayoutId(customLayoutId);
    }

    public boolean start(FragmentActivity activity)
    {
        // Fails when nothing was added or on a second call. The log message tells the two apart,
        // because only a second call finds the array already set.
        if (_dataList == null) {
            String msg = "addInput()されていない";
            if (_dataArray != null) {
                msg = "setupLayers()後に再びstart()しようとした";
            }
            MethodLog.e(msg);
            return false;
        }

        // Freezes the items; clearing the list is what makes later add calls and a second start
        // fail.
        _dataArray = new InputData[_dataList.size()];
        _dataList.toArray(_dataArray);
        _dataList = null;

        // A default row is built here only when none was set, using the titles current at this
        // moment.
        if (_buttonsController == null) {
            _buttonsController = new InputButtonsDefaultController(_cancelButtonTitle, _okButtonTitle);
        }

        // A non-zero int tag becomes the tag passed to startWithDialog, so 7 gives Input7; zero
        // passes null.
        String tag = null;
        int intTag = getIntTag();
        if (intTag != 0) {
            tag = String.format("Input%d", intTag);
        }

        return startWithDialog(activity, tag);
    }


    // Controller implements
    @Override
    public View createView(Context context)
    {
        // The view gets a copy of the array, but an array copy is shallow, so it shares the same
        // item objects with this controller.
        InputView view = ((InputView) LayoutInflater.from(context).inflate(R.layout.view_input, null));

        view.setupInputView(this, _title, _dataArray.clone(), _buttonsController);

        return view;
    }

    @Override
    protected void viewDestroyed()
    {
        super.viewDestroyed();

        // Relies on start having set the button row.
        _buttonsController.viewDestroyed();
    }

    public boolean isValueChanged()
    {
        // Before start nothing counts as changed; after it, one changed item is enough.
        if (_dataArray == null) {
            return false;
        }
        for (InputData d : _dataArray) {
            if (d.isValueChanged()) {
                return true;
            }
        }
        return false;
    }

    public boolean isFailedValueContained()
    {
        if (_dataArray == null) {
            return false;
        }
        for (InputData d : _dataArray) {
            if (d.isValueFailed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * These forwarders index the array directly, so start must have run and the index must be in
     * range; a bad index throws instead of returning a default.
     */
    public int onTextValueChange(int index, String value)
    {
        return _dataArray[index].onTextValueChange(this, value);
    }

    // valueがnullの時、nullを返すので注意
    public String getInitStringValue(int index)
    {
        return _dataArray[index].getInitStringValue();
    }

    public void onIntValueChange(int index, int value)
    {
        _dataArray[index].onIntValueChange(this, value);
    }

    public void onSliderValueChange(int index, int percentage, int value)
    {
        _dataArray[index].onSliderValueChange(this, percentage, value);
    }

    public int getInitSliderValue(int index)
    {
        return _dataArray[index].getInitSliderValue();
    }

    public boolean onStepValueChange(int index, int newValue, boolean isFullValue)
    {
        return _dataArray[index].onStepValueChange(this, newValue, isFullValue);
    }

    public void onBooleanValueChange(int index, boolean value)
    {
        _dataArray[index].onBooleanValueChange(this, value);
    }

    public boolean getInitBoolValue(int index)
    {
        return _dataArray[index].getInitBoolValue();
    }

    public int getInitIntValue(int index)
    {
        return _dataArray[index].getInitIntValue();
    }

    public void onOtherButtonPushed(int buttonTag)
    {
        // When the button row handles the press and returns true, the input ends as OK.
        if (_buttonsController.onOtherButtonPushed(this, buttonTag)) {
            shouldFinish(true);
        }
    }

    /**
     * ボタンが押されて終了すべきか否かをdelegateメソッドで確認する
     *
     * @return 終了してもよろしいか
     */
    public boolean shouldFinish(boolean ok)
    {
        // The hosting activity decides: if it implements OnFinishListener and returns false, the
        // dialog stays open and false is returned. If the activity lacks the listener, this is
        // logged and the dialog closes anyway.
        FragmentActivity activity = getFragment().getActivity();
        Class<?> cls = activity.getClass();
        if (OnFinishListener.class.isAssignableFrom(cls)) {
            if (!((OnFinishListener)activity).onFinish(this, ok)) {
                return false;
            }
        } else {
            MethodLog.e("Activity(%s)がOnFinishListenerを実装していない", cls.getName());
        }
        hide();
        return true;
    }

    /**
     * Unlike getInputDataAtIndedx, this reads only the array, so every getter below returns its
     * default before start.
     */
    private InputData getInputDataAtIndex(int index)
    {
        try {
            return _dataArray[index];
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Each getter falls back to a typed default when there is no item: null, 0, NaN or false.
     */
    public String getStringValueAtIndex(int index)
    {
        InputData data = getInputDataAtIndex(index);
        return data != null ? data.getStringValue() : null;
    }

    public int getIntegerValueAtIndex(int index)
    {
        InputData data = getInputDataAtIndex(index);
        return data != null ? data.getIntValue() : 0;
    }

    public float getFloatValueAtIndex(int index)
    {
        InputData data = getInputDataAtIndex(index);
        return data != null ? data.getFloatValue() : Float.NaN;
    }

    public boolean getBooleanValueAtIndex(int index)
    {
        InputData data = getInputDataAtIndex(index);
        return data != null ? data.getBoolValue() : false;
    }

    public int getSliderValueAtIndex(int index)
    {
        InputData data = getInputDataAtIndex(index);
        return data != null ? data.getSliderValue() : 0;
    }

    public String getSliderTextAtIndex(int index)
    {
        InputData data = getInputDataAtIndex(index);
        return data != null ? data.getSliderText() : null;
    }

    public InputAdapter getAdapterAtIndex(int index)
    {
        InputData data = getInputDataAtIndex(index);
        return data != null ? data.getAdapter() : null;
    }

    public boolean isValueFailedAtIndex(int index)
    {
        InputData data = getInputDataAtIndex(index);
        return data != null ? data.isValueFailed() : false;
    }

    public boolean isMinValue(int index)
    {
        InputData data = getInputDataAtIndex(index);
        return data != null ? data.isMinValue() : false;
    }

    public boolean isMaxValue(int index)
    {
        InputData data = getInputDataAtIndex(index);
        return data != null ? data.isMaxValue() : false;
    }

    // Factory
    public static InputController create(Resources resources, String title)
    {
        return new InputController(resources, title);
    }

    /**
     * A negative id gives a null title.
     */
    public static InputController create(Resources resources, int titleStringId)
    {
        String title = null;
        if (titleStringId >= 0) {
            title = resources.getString(titleStringId);
        }
        return create(resources, title);
    }
}
