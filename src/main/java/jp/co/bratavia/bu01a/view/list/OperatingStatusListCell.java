/*
 * A list cell with a title label and a value label, found by their ids once inflation finishes.
 * The setters work only after onFinishInflate, and only if the layout contains views with ids
 * title and value.
 */
package jp.co.bratavia.bu01a.view.list;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.textview.TextView;

public class OperatingStatusListCell extends ListCell
{
	private TextView _titleTextView;
	private TextView _valueTextView;

//	---------------------------------------------------------------------------
//	<constructor>
//	---------------------------------------------------------------------------

	public OperatingStatusListCell(Context context)
	{
		super(context);
	}

	public OperatingStatusListCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public OperatingStatusListCell(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public OperatingStatusListCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

//	---------------------------------------------------------------------------
//	<base implementation>
//	---------------------------------------------------------------------------

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// The lookups come after super.onFinishInflate, which has already gathered the TextViews
		// for scaling.
		_titleTextView = (TextView)findViewById(R.id.title);
		_valueTextView = (TextView)findViewById(R.id.value);
	}

//	---------------------------------------------------------------------------
//	<public>
//	---------------------------------------------------------------------------

	public void setTitleWithResourceId(int strResId)
	{
		// strResId is a string resource id, resolved by setText.
		_titleTextView.setText(strResId);
	}

	public void setValue(String value)
	{
		_valueTextView.setText(value);
	}
}
