/*
 * Lays out one row with a title on the left and a value on the right, using two TextViews built in
 * code. Constructors that receive attributes read the title from the styled attributes. The
 * one-argument constructor skips this, so its title stays null. onFinishInflate creates both text
 * views with the same size, colour, padding and layout params, and the value starts as "-" until
 * setValueText replaces it.
 */
package jp.co.bratavia.bu01a.view.maintenance;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * 1行テキスト描画ビューを表すクラスです。
 * 
 */
public class TextLineView extends FrameLayout {
	private TextView _valueTextView;
	private String _title;

	/**
	 * {@code TextLineView} オブジェクトを生成します。
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public TextLineView(Context context) {
		super(context);
	}

	/**
	 * {@code TextLineView} オブジェクトを生成します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            タグで記述された属性
	 */
	public TextLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		prepare(context, attrs);
	}

	/**
	 * {@code TextLineView} オブジェクトを生成します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            タグで記述された属性
	 * @param defStyle
	 *            スタイル
	 */
	public TextLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		prepare(context, attrs);
	}

	public TextLineView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		prepare(context, attrs);
	}

	private void prepare(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TextView);
		// インデックス 1 はタイトル属性
		_title = typedArray.getString(1);
		// The title string is copied out before the TypedArray is handed back with recycle.
		typedArray.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		Resources resources = getResources();
		// Both views get the same full-width, fixed-height params and the same parent. Since a
		// FrameLayout stacks its children, they overlap, and only the LEFT and RIGHT gravity keeps
		// title and value apart.
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				resources.getDimensionPixelSize(R.dimen.maintenanceTextViewHeight));
		int textSize = resources.getDimensionPixelSize(R.dimen.maintenanceTextSize);
		int textColor = ContextCompat.getColor(getContext(), R.color.foreground);
		TextView textView = createTextView(lparams, Gravity.LEFT, textColor, textSize, _title);
		_valueTextView = createTextView(lparams, Gravity.RIGHT, textColor, textSize, "-");

		textView.setText(_title);
		_valueTextView.setText("-");
	}

	private TextView createTextView(LinearLayout.LayoutParams lparams, int gravity,
			int textColor, int textSize, String text) {
		TextView textView = new TextView(getContext());
		textView.setGravity(gravity);
		textView.setTextColor(textColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		{
			// The same horizontal padding is applied on both sides with none vertically, so the
			// text keeps clear of the row edges.
			int padding = CalcTool.convertIntDpToPx(16);
			textView.setPadding(padding, 0, padding, 0);
		}
		addView(textView, lparams);
		return textView;
	}

	/**
	 * 値テキストを設定します。
	 * 
	 * @param text
	 *            値テキスト
	 */
	public void setValueText(String text) {
		// _valueTextView exists only after onFinishInflate, so values can be set only once
		// inflation has finished.
		_valueTextView.setText(text);
	}
}
