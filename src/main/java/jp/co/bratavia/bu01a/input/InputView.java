/*
 * Builds an input form from an array of InputData by inflating one line view per entry into the
 * lines container and adding a buttons view supplied by an InputButtonsController. Every value
 * query and change from those lines is relayed to an InputController. setupInputView must run
 * first: it creates a temporary InputViewBuildData that the add and register methods depend on,
 * and discards it once finishAddLine has turned the collected text fields and extra button ids
 * into arrays. Text fields are checked through the controller as they change, when they lose
 * focus, on the done action or Enter, and before OK or extra-button handling. OK and done report
 * shouldFinish(false), cancel reports shouldFinish(true).
 */
package jp.co.bratavia.bu01a.input;

import android.content.Context;
import android.text.Editable;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.input.data.InputData;
import jp.co.bratavia.bu01a.input.line.InputViewCheckBoxLine;
import jp.co.bratavia.bu01a.input.line.InputViewLine;
import jp.co.bratavia.bu01a.input.line.InputViewListLine;
import jp.co.bratavia.bu01a.input.line.InputViewTextLine;
import jp.co.bratavia.bu01a.input.line.slider.InputViewSliderLine;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.util.MethodLog;
import jp.co.bratavia.lib.widget.EditText;

public class InputView extends LinearLayout implements View.OnFocusChangeListener, EditText.TextWatcher,
						       KeyListener, TextView.OnEditorActionListener,
						       View.OnClickListener {

    public InputView(Context context) {
	super(context);
    }
    public InputView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }
    public InputView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }
    public InputView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
	super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void onFinishInflate() {
	super.onFinishInflate();
	_titleView = (jp.co.bratavia.lib.widget.textview.TextView)findViewById(R.id.title);
    }

    //==========================================================================
    //  初期化
    //
    private InputController _ctrl;
    /**
     * Filled once by finishAddLine, in the order the text lines were added; null when the form has
     * no text fields.
     */
    private EditText[] _editTextArray;
    /**
     * Ids of the registered OK and cancel buttons, compared with the clicked view's id in onClick;
     * both stay 0 until registered.
     */
    private int _okButtonId;
    private int _cancelButtonId;
    /**
     * Ids of buttons passed to registerOtherButton during setup; null when there are none.
     */
    private int[] _otherButtonIdArray;
    private jp.co.bratavia.lib.widget.textview.TextView _titleView;
    //  セットアップ時は必要だけれど、使い終わったら不要。破棄。
    private InputViewBuildData _buildData;

    /**
     * Each child of the lines container must be an InputViewLine, as addInputLine ensures, and
     * restores its own value.
     */
    public void resetValue() {
	LinearLayout linesView = (LinearLayout)findViewById(R.id.lines);
	int count = linesView.getChildCount();
	for (int i = 0; i < count; ++i) {
	    InputViewLine line = (InputViewLine)linesView.getChildAt(i);
	    line.resetValue();
	}
    }

    public void setTitle(String title) {
	_titleView.setText(title);  //タイトルを上書き
    }

    /**
     * Returns the live, not yet committed text of the field at that position in _editTextArray, or
     * null when the position is out of range or there are no text fields.
     */
    public String getEditingTextAtIndex(int index) {
	EditText[] textArray = _editTextArray;
	int count = (textArray != null ? textArray.length : 0);
	if (index < 0 || index >= count) {
	    return null;
	}
	return textArray[index].getText().toString();
    }

    public void setupInputView(InputController ctrl, String title, InputData[] datas,
			       InputButtonsController buttonsController) {
	_ctrl = ctrl;
	_buildData = new InputViewBuildData(this,
					    (LinearLayout)findViewById(R.id.lines));
	if (_titleView != null) {
	    _titleView.setText(title);
	} else {
	    //  タイトルビューが無い場合
	    removeView(_titleView);
	    _titleView = null;
	}
	// Lines are added in array order, which also fixes the order of the text fields and so their
	// focus chain and their positions in _editTextArray.
	for (InputData data : datas) {
	    addInputLine(data);
	}
	finishAddLine(buttonsController);
	// Dropped after setup, so addInputLine and registerOtherButton can only be used while setup is
	// running.
	_buildData = null;
    }

    public void addInputLine(InputData data) {
	InputViewLine line = null;

	// A negative custom layout id selects the default layout of each line type.
	int customLayoutId = data.getCustomLayoutId();

	// View types 1 to 4 map to text, slider, checkbox and list lines; any other type leaves line
	// null.
	switch (data.getViewType()) {
	case 1:
	    line = addTextInputLine(data, customLayoutId);
	    break;
	case 2:
	    line = addSliderInputLine(data, customLayoutId);
	    break;
	case 3:
	    line = addCheckBoxInputLine(data, customLayoutId);
	    break;
	case 4:
	    line = addListInputLine(data, customLayoutId);
	    break;
	}

	_buildData.addLine(line);
    }

    private InputViewLine addTextInputLine(InputData data, int customLayoutId) {
	int layoutId = (customLayoutId >= 0 ? customLayoutId : R.layout.view_input_text_line);
	InputViewTextLine line = (InputViewTextLine)_buildData.getInflater().inflate(layoutId, null);
	line.setup(this, data);
	EditText editText = line.getEditText();
	editText.addTextChangedListener(this);
	editText.setOnFocusChangeListener(this);
	editText.setOnEditorActionListener(this);  //  エンターキーで入力完了する

	// The tag carries the data index, so text callbacks reach the controller entry for this field,
	// which may differ from the field's position among text fields.
	editText.setIntTag(data.getIndex());
	editText.setSelectAllOnFocus(true);
	_buildData.addEditText(editText);

	// Chains the previous text field's down focus to this one; for example, when the third field
	// is added the count is 3 and the field at position 1 points to it.
	int count = _buildData.getEditTextCount();
	if (count > 1) {
	    EditText prev = _buildData.getEditTextAtIndex(count - 2);
	    prev.setNextFocusDownId(editText.getId());
	}

	return line;
    }

    private InputViewLine addSliderInputLine(InputData data, int customLayoutId) {
	// Without a custom layout, the slider layout is chosen from the step data.
	int layoutId = (customLayoutId >= 0 ? customLayoutId :
			InputViewSliderLine.getLayoutIdWithStepData(data.getStepData()));
	InputViewSliderLine line = (InputViewSliderLine)_buildData.getInflater()
	    .inflate(layoutId, null);
	line.setup(this, data);
	return line;
    }

    private InputViewLine addCheckBoxInputLine(InputData data, int customLayoutId) {
	int layoutId = (customLayoutId >= 0 ? customLayoutId : R.layout.view_input_checkbox_line);
	InputViewCheckBoxLine line = (InputViewCheckBoxLine)_buildData.getInflater().inflate(layoutId, null);
	line.setup(this, data);
	return line;
    }

    private InputViewLine addListInputLine(InputData data, int customLayoutId) {
	int layoutId = (customLayoutId >= 0 ? customLayoutId : R.layout.view_input_list_line);
	InputViewListLine line = (InputViewListLine)_buildData.getInflater().inflate(layoutId, null);
	line.setup(this, data);
	return line;
    }

    public void finishAddLine(InputButtonsController buttonsController) {
	// Returns early only when a previous call already built the text field array; with no text
	// fields the array stays null and this guard does not apply.
	if (_editTextArray != null) {
	    return;
	}
	final FrameLayout buttonsFrame = (FrameLayout)findViewById(R.id.inputButtonsFrame);
	// The buttons view is built before the other-button ids are collected, so buttons it registers
	// through registerOtherButton are included.
	buttonsFrame.addView(buttonsController.createButtonsView(this.getContext(), this));
	_editTextArray = _buildData.createEditTextArray();
	if (_editTextArray != null) {
	    EditText[] textArray = _editTextArray;
	    int count = textArray.length;
	    if (count > 1) {
		// Makes focus wrap around; with three fields, moving down goes from 0 to 1 to 2 and back
		// to 0.
		textArray[count - 1].setNextFocusDownId(textArray[0].getId());  //循環
	    }
	    //  一番はじめの編集ボックスにフォーカス
	    if (count > 0) {
		_editTextArray[0].requestFocus();
	    }
	}
	_otherButtonIdArray = _buildData.createOtherButtonIdArray();
    }

    /**
     * Returns the button's id; an id of 0 is logged as an error and the button gets no click
     * listener, so its clicks never reach onClick.
     */
    private int registerButton(View btn) {
	final int id = btn.getId();
	if (id == 0) {
	    MethodLog.e("\u30dc\u30bf\u30f3\u306bID\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044");
	} else {
	    btn.setOnClickListener(this);
	}
	return id;
    }

    public void registerOKButton(View btn) {
	_okButtonId = registerButton(btn);
    }

    public void registerCancelButton(View btn) {
	_cancelButtonId = registerButton(btn);
    }

    /**
     * Goes through the build data, so it is only usable during setup.
     */
    public void registerOtherButton(View btn) {
	_buildData.addOtherButton(btn);
    }

    //==========================================================================
    //  コールバック
    //

    //##### 文字列入力
    public String getStringValueAtIndex(int index) {
	return _ctrl.getStringValueAtIndex(index);
    }

    //##### 整数・スライダー入力 共通
    public int getSliderValueAtIndex(int index) {
	return _ctrl.getSliderValueAtIndex(index);
    }
    public String getSliderTextAtIndex(int index) {
	return _ctrl.getSliderTextAtIndex(index);
    }
    public boolean isMinValue(int index) {
	return _ctrl.isMinValue(index);
    }
    public boolean isMaxValue(int index) {
	return _ctrl.isMaxValue(index);
    }

    //##### 整数入力
    public void onIntValueChange(int index, int value) {
	_ctrl.onIntValueChange(index, value);
    }

    //##### スライダー入力
    public int onTextValueChange(int index, String text) {
	return _ctrl.onTextValueChange(index, text);
    }
    public void onSliderValueChange(int index, int progressValue, int actualValue) {
	_ctrl.onSliderValueChange(index, progressValue, actualValue);
    }
    public boolean onStepValueChange(int index, int step, boolean isDown) {
	return _ctrl.onStepValueChange(index, step, isDown);
    }

    //##### 真偽入力
    public void onBooleanValueChange(int index, boolean value) {
	_ctrl.onBooleanValueChange(index, value);
    }

    //##### 値
    public boolean getInitBoolValue(int index) {
	return _ctrl.getInitBoolValue(index);
    }
    public int getInitIntValue(int index) {
	return _ctrl.getInitIntValue(index);
    }
    public int getInitSliderValue(int index) {
	return _ctrl.getInitSliderValue(index);
    }
    public String getInitStringValue(int index) {
	return _ctrl.getInitStringValue(index);
    }

    //##### 文字列
    private int _focusIndex = -1;
    /**
     * Commits the focused field's current text through the controller; does nothing when no
     * tracked field has focus.
     */
    private void fixFocusedEditText() {
	int index = _focusIndex;
	if (index < 0) {
	    return;
	}
	EditText text = _editTextArray[index];
	callOnTextValueChange(text, text.getText().toString());
    }

    //正しくない場合には false が戻る
    private boolean callOnTextValueChange(EditText text, String string) {
	int intTag = text.getIntTag();
	int result = onTextValueChange(intTag, string);
	if (result != 0) {
	    switch (result) {
	    case 1:
		text.setSelected(true);
		return false;  // false で処理を戻す
	    case 2:
		break;
	    }
	}
	//フラグの解除
	text.setSelected(false);
	String str2 = getStringValueAtIndex(intTag);
	if (!StringTool.equals(string, str2)) {
	    text.setText(str2);
	}
	return true;
    }

    //##### TextWatcher
    public void beforeTextChanged(EditText editView, CharSequence s, int start, int count, int after) { }
    public void onTextChanged(EditText editView, CharSequence s, int start, int before, int count) {
	//  入力に際してエラーを解除する
	editView.setSelected(false);
    }
    /**
     * Returns -1 before the array exists and -2 for a view that is not one of the fields; both are
     * negative, so fixFocusedEditText ignores them.
     */
    private int getEditTextIndex(View view) {
	EditText[] textArray = _editTextArray;
	if (textArray == null) {
	    return -1;
	}
	int count = textArray.length;
	for (int i = 0; i < count; ++i) {
	    if (view == _editTextArray[i]) {
		return i;
	    }
	}
	return -2;
    }
    /**
     * Every edit is sent to the controller at once, so the error flag and the stored value follow
     * the text as it is typed.
     */
    public void afterTextChanged(EditText editView, Editable editable) {
	callOnTextValueChange(editView, editable.toString());
    }

    //##### KeyListener
    public int getInputType() {
	return 0;
    }
    public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
	return false;
    }
    public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
	//  キーが放されて、かつ【改行】の場合は【決定】と同じ動作にする
	if (event.getAction() == KeyEvent.ACTION_UP
	    && keyCode == KeyEvent.KEYCODE_ENTER) {
	    // Checks the first text field, and finishes the form only when the controller accepts its
	    // value.
	    EditText editText = _editTextArray[0];
	    if (callOnTextValueChange(editText, editText.getText().toString())) {
		_ctrl.shouldFinish(false);
	    }
	    return true;  // Return true to indicate that the listener swallowed the key event
	}
	return false;  //   false to let other listeners handle it
    }
    public void clearMetaKeyState(View view, Editable text, int states) { }
    public boolean onKeyOther(View view, Editable text, KeyEvent event) { return false; }
    //##### OnFocusChangeListener フォーカスが外れた事を検出
    public void onFocusChange(View view, boolean hasFocus) {
	// The field losing focus is committed before _focusIndex is reset, because fixFocusedEditText
	// reads that index.
	if (!hasFocus) {
	    fixFocusedEditText();
	    _focusIndex = -1;
	} else {
	    // Before finishAddLine there is no array, so focus gained during setup is not tracked.
	    if (_editTextArray != null) {
		_focusIndex = getEditTextIndex(view);
	    }
	}
    }
    //##### OnEditorActionListener
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	if (actionId == EditorInfo.IME_ACTION_DONE) {
	    // Clearing focus lets the focus-loss handler commit the field before the controller is
	    // told to finish.
	    v.clearFocus();
	    _ctrl.shouldFinish(false);
	} else if (event != null
		   && event.getAction() == KeyEvent.ACTION_DOWN
		   && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
	    //  エンターキーが押された場合、編集ボックスが1つの場合に限り入力値を確定する
	    //2つ以上の場合のアルゴリズムは未定
	    if (_editTextArray.length == 1) {
		fixFocusedEditText();
	    }
	} else {
	    return false;  //  処理していない場合に false を返す。他のものが処理する余地を与える
	}
	return true;
    }

    //##### View.OnClickListener
    public void onClick(View view) {
	int id = view.getId();
	if (id == _okButtonId) {
	    // OK commits the focused field, then asks the controller to finish with cancel set to
	    // false.
	    fixFocusedEditText();
	    _ctrl.shouldFinish(false);
	} else if (id == _cancelButtonId) {
	    _ctrl.shouldFinish(true);
	} else if (_otherButtonIdArray != null) {
	    // Extra buttons also commit the focused field before the controller handles their id; ids
	    // not in the array are ignored.
	    int length = _otherButtonIdArray.length;
	    for (int i = 0; i < length; ++i) {
		if (_otherButtonIdArray[i] == id) {
		    fixFocusedEditText();
		    _ctrl.onOtherButtonPushed(id);
		    break;
		}
	    }
	}
    }

    //==========================================================================
    //==========================================================================
    //  セットアップ用データ
    //
    private class InputViewBuildData {

	/**
	 * Holds what only setup needs: the inflater, the lines container, and growing lists of text
	 * fields and extra button ids that are turned into arrays at the end.
	 */
	public InputViewBuildData(InputView inputView, LinearLayout linesView) {
	    _inputView = inputView;
	    _linesView = linesView;
	    _inflater = LayoutInflater.from(inputView.getContext());
	}

	private InputView _inputView;
	private LayoutInflater _inflater;
	private LinearLayout _linesView;

	public LayoutInflater getInflater() {
	    return _inflater;
	}

	public void addLine(InputViewLine line) {
	    _linesView.addView(line);
	}

	/**
	 * Created on the first add, so it stays null for a form without text fields.
	 */
	private List<EditText> _editTextList;

	public void addEditText(EditText edit) {
	    if (_editTextList == null) {
		_editTextList = new ArrayList<EditText>();
	    }
	    _editTextList.add(edit);
	}

	public int getEditTextCount() {
	    List<EditText> list = _editTextList;
	    return (list != null ? list.size() : 0);
	}

	public EditText getEditTextAtIndex(int index) {
	    // Positions out of range return null rather than throwing.
	    return (index >= 0 && index < getEditTextCount() ? _editTextList.get(index) : null);
	}

	/**
	 * Returns null instead of an empty array, which finishAddLine and the readers of
	 * _editTextArray take to mean there are no text fields.
	 */
	public EditText[] createEditTextArray() {
	    List<EditText> list = _editTextList;
	    int count = (list != null ? list.size() : 0);
	    if (count == 0) {
		return null;
	    }
	    EditText[] array = new EditText[count];
	    _editTextList.toArray(array);
	    return array;
	}

	private List<Integer> _otherButtonIdList;

	/**
	 * Buttons with id 0 are skipped entirely, with no listener and no entry.
	 */
	public void addOtherButton(View btn) {
	    int id = btn.getId();
	    if (id == 0) {  //  保留：本来は登録するほうが悪い
		return;
	    }
	    btn.setOnClickListener(_inputView);  //  クリックリスナー登録
	    if (_otherButtonIdList == null) {
		_otherButtonIdList = new ArrayList<Integer>();
	    }
	    _otherButtonIdList.add(Integer.valueOf(id));
	}

	/**
	 * Returns null when no extra buttons were added, which onClick checks before searching.
	 */
	public int[] createOtherButtonIdArray() {
	    List<Integer> list = _otherButtonIdList;
	    int count = (list != null ? list.size() : 0);
	    if (count == 0) {
		return null;
	    }
	    int[] array = new int[count];
	    for (int i = 0; i < count; ++i) {
		array[i] = _otherButtonIdList.get(i).intValue();
	    }
	    return array;
	}

    }//InputViewBuildData

}
