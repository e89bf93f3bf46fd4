/*
 * A slider row that takes its maximum, starting position, unit label and value text from InputData
 * in setup. User drags are forwarded to the owning InputView by this row's index, and the value
 * text is then read back from the InputView. The child views are looked up in onFinishInflate, so
 * inflation must finish before setup is called. Progress changes made from code (setup,
 * resetValue, updateSliderProgress) are ignored by onProgressChanged, so they never echo back into
 * the InputView. Releasing a drag calls the sliderValueChanged hook, which subclasses override.
 */
package jp.co.bratavia.bu01a.input.line.slider;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.input.InputView;
import jp.co.bratavia.bu01a.input.data.InputData;
import jp.co.bratavia.bu01a.input.data.step.InputStepData;
import jp.co.bratavia.bu01a.input.line.InputViewLine;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.widget.textview.TextView;

// スライダーを持つ入力パーツ
public class InputViewSliderLine extends InputViewLine implements SeekBar.OnSeekBarChangeListener
{
	private TextView _unitView; // ユニット表示
	private TextView _valueView; // 数値表示
	private SeekBar _slider;

	public InputViewSliderLine(Context context)
	{
		super(context);
	}

	public InputViewSliderLine(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public InputViewSliderLine(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public InputViewSliderLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		_unitView = findViewById(R.id.unit);
		_valueView = findViewById(R.id.value);
		_slider = findViewById(R.id.slider);

		// Registers this row as the listener, which routes both drags and code-made progress
		// changes into onProgressChanged.
		_slider.setOnSeekBarChangeListener(this);
	}

	@Override
	public void setup(InputView inputView, InputData data)
	{
		super.setup(inputView, data);

		_slider.setMax(data.getMaxSliderValue());

		_slider.setProgress(data.getSliderValue());

		String unitText = data.getSliderData().getUnitText();
		// An empty unit clears the label by setting null text; otherwise the unit is bracketed, so
		// "kg" is shown as "[kg]".
		if (StringTool.isEmpty(unitText)) {
			unitText = null;
		}
		else {
			unitText = String.format("[%s]", unitText);
		}
		_unitView.setText(unitText);
		_valueView.setText(data.getSliderText());
	}

	@Override
	public void resetValue()
	{
		// 値を初期値に差し替え
		_slider.setProgress(getInputView().getInitSliderValue(getIndex()));
	}

	protected void updateContentView()
	{
		_valueView.setText(getInputView().getSliderTextAtIndex(getIndex()));
	}

	protected void updateSliderProgress()
	{
		_slider.setProgress(getInputView().getSliderValueAtIndex(getIndex()));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Skips progress set from code, such as setProgress in setup or in a subclass's refresh,
		// so only real drags update the InputView.
		if (!fromUser) {
			return;
		}

		InputView inputView = getInputView();
		int index = getIndex();
		// Passes the SeekBar's current maximum along with the raw progress, then shows the text
		// that the InputView derives for this index.
		inputView.onSliderValueChange(index, progress, seekBar.getMax());
		_valueView.setText(inputView.getSliderTextAtIndex(index));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		// Runs once per released drag rather than on every progress step.
		sliderValueChanged();
	}

	/**
	 * Hook with no body here; InputViewStepSliderLine overrides it to refresh its button states.
	 */
	protected void sliderValueChanged()
	{

	}

	// アサインステップデータからレイアウトを選択
	public static int getLayoutIdWithStepData(InputStepData stepData)
	{
		// With no step data the plain layout is used; step counts other than 1, 2 or 3 also fall
		// through to it.
		if (stepData == null) {
			return R.layout.view_input_slider_line;
		}
		switch (stepData.getStepCount())
		{
		case 3:
			return R.layout.view_input_slider_step3_line;
		case 2:
			return R.layout.view_input_slider_step2_line;
		case 1:
			return R.layout.view_input_slider_step_line;
		}
		return R.layout.view_input_slider_line;
	}
}
