/*
 * A table title bar that paints a vertical gradient background, separator lines and sub-lines
 * between nested cells, and a frame around the whole view. It builds its own DisplayResource on
 * the first draw, with seven colors, two pixel sizes and two shader slots. It clears the cached
 * gradients whenever the height changes, because their coordinates depend on it. A fresh Paint is
 * attached for each dispatchDraw and removed afterwards, so drawPreOrganelle and drawPostOrganelle
 * rely on being called only from within the walk started by super.dispatchDraw.
 */
package jp.co.bratavia.bu01a.view.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.R;

public final class ListTitleView extends CommonSeparatedView
{
	private static final int SHADER_INDEX_BG_GRADIENT			= 0;
	private static final int SHADER_INDEX_SUBLINE_V_GRADIENT	= 1;
	private static final int SHADER_COUNT						= 2;

	private static final int COLOR_INDEX_BG0				= 0;
	private static final int COLOR_INDEX_BG1				= 1;
	private static final int COLOR_INDEX_LINE				= 2;
	private static final int COLOR_INDEX_FRAME				= 3;
	private static final int COLOR_INDEX_V_LINE0			= 4;
	private static final int COLOR_INDEX_V_LINE1			= 5;
	private static final int COLOR_INDEX_H_SUBLINE			= 6;

	private static final int PIXEL_SIZE_INDEX_FRAME_WIDTH	= 0;
	private static final int PIXEL_SIZE_INDEX_BORDER_WIDTH	= 1;

	/**
	 * Height at which the cached shaders were built; 0 until the first draw.
	 */
	private int _height;

//	---------------------------------------------------------------------------
//	<constructor>
//	---------------------------------------------------------------------------

	public ListTitleView(Context context) {

		super(context);
	}

	public ListTitleView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public ListTitleView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public ListTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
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
	}

//	---------------------------------------------------------------------------
//	<dispatchDraw>
//	---------------------------------------------------------------------------

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		DisplayResource dRsrc = getDisplayResource();
		// Built once and then kept, so later draws reuse the resolved colors and sizes.
		if (dRsrc == null) {
			dRsrc = new DisplayResource();
			dRsrc.setColors(getContext(), new int[]{
				R.color.listTitleBG0,
				R.color.listTitleBG1,
				R.color.listTitleLine,
				R.color.listTitleFrame,
				R.color.listTitleVSubLine0,
				R.color.listTitleVSubLine1,
				R.color.listTitleHSubLine
			});
			dRsrc.setPixelSizes(getResources(), new int[]{
				R.dimen.tableTitleFrameWidth,
				R.dimen.tableFrameBorderWidth
			});

			dRsrc.setShaderCapacity(SHADER_COUNT);
			setDisplayResource(dRsrc);
		}

		// shaderの生成座標に影響するデータの変更時... Shaderの再生成要求.
		int h = getHeight();
		// Both gradients run from frameWidth to height minus frameWidth, so they are rebuilt
		// lazily by setShader after a height change.
		if (h != _height) {
			dRsrc.setShaderAtIndex(SHADER_INDEX_BG_GRADIENT, null);
			dRsrc.setShaderAtIndex(SHADER_INDEX_SUBLINE_V_GRADIENT, null);
			_height = h;
		}

		dRsrc.setPaint(new Paint());

		super.dispatchDraw(canvas);

		// Dropping the paint after drawing means the paint state set in one frame never carries
		// into the next.
		dRsrc.setPaint(null);
	}

	/**
	 * Clears any shader so the plain color is actually used, since a shader on the paint would
	 * override it.
	 */
	private void setColor(Paint paint, DisplayResource dRsrc, int index)
	{
		paint.setColor(dRsrc.getColorAtIndex(index));
		paint.setShader(null);
	}

	/**
	 * Returns the cached gradient, building it on a miss. Index 0 uses the background colors and
	 * index 1 the vertical sub-line colors. Any other index reuses the sub-line gradient when
	 * cached, or else builds it into slot 1.
	 */
	private void setShader(Paint paint, DisplayResource dRsrc, int index)
	{
		int shaderIndex = index;

		Shader shader = dRsrc.getShaderAtIndex(shaderIndex);
		if (shader == null)
		{
			int color0Index = COLOR_INDEX_BG0;
			int color1Index = COLOR_INDEX_BG1;

			if (index == SHADER_INDEX_BG_GRADIENT) {
				;

			} else
			if (index == SHADER_INDEX_SUBLINE_V_GRADIENT) {
				shaderIndex = SHADER_INDEX_SUBLINE_V_GRADIENT;
				color0Index = COLOR_INDEX_V_LINE0;
				color1Index = COLOR_INDEX_V_LINE1;

			} else {
				shader = dRsrc.getShaderAtIndex(SHADER_INDEX_SUBLINE_V_GRADIENT);
				if (shader != null) {
					shaderIndex = SHADER_INDEX_BG_GRADIENT;

				} else {
					shaderIndex = SHADER_INDEX_SUBLINE_V_GRADIENT;
					color0Index = COLOR_INDEX_V_LINE0;
					color1Index = COLOR_INDEX_V_LINE1;
				}
			}

			if (shader == null) {
				float frameWidth = (float)dRsrc.getPixelSizeAtIndex(PIXEL_SIZE_INDEX_FRAME_WIDTH);
				// x changes only from 0 to 1, so the gradient is effectively vertical. CLAMP keeps
				// the end colors beyond the frame insets.
				shader = new LinearGradient((float)0, frameWidth, 1, getHeight() - frameWidth, 

					dRsrc.getColorAtIndex(color0Index), dRsrc.getColorAtIndex(color1Index), Shader.TileMode.CLAMP);
				dRsrc.setShaderAtIndex(shaderIndex, shader);
			}
		}

		// With a shader set, the shader supplies the colors; white keeps the paint fully opaque.
		paint.setColor(Color.WHITE);	// Single Color = Zone配色なし.
		paint.setShader(shader);
	}

	@Override
	protected boolean drawPreOrganelle(Canvas canvas, View v, int depth, int intPath, boolean isLast, float left, float top, int childOrentation)
	{
		DisplayResource dRsrc = getDisplayResource();
		Paint paint = dRsrc.getPaint();

		float right		= left + v.getWidth();
		float bottom	= top + v.getHeight();

		float lineHeight = (float)dRsrc.getPixelSizeAtIndex(PIXEL_SIZE_INDEX_BORDER_WIDTH);

		if (depth == 0)
		{
			// The whole view gets the background gradient. The paint is then left in stroke mode
			// at the border width for all the lines the deeper calls draw.
			paint.setStyle(Paint.Style.FILL);
			setShader(paint, dRsrc, SHADER_INDEX_BG_GRADIENT);
			canvas.drawRect(left, top, right, bottom, paint);

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(lineHeight);

		} else
		{
			// Separators go only between siblings, so the last child in a layout gets none.
			if (!isLast) {
				setColor(paint, dRsrc, COLOR_INDEX_LINE);
				if (childOrentation == LinearLayout.HORIZONTAL) {
					float y = top + lineHeight;
					// The separator starts one border width down, and deeper levels start two, so
					// it clears the enclosing frame and lines.
					if (depth > 1) y += lineHeight;

					canvas.drawLine(right, y, right, bottom, paint);

				} else
				if (childOrentation == LinearLayout.VERTICAL) {
					canvas.drawLine(left, bottom, right, bottom, paint);
				}
			}

			if (childOrentation == LinearLayout.VERTICAL)
			{
				// 縦方向にLayoutしているLayout内の横線配色.
				if (convertOrganelleLocalIndex(depth, intPath) != 0) {	// 最上部Cell以外.
					float y = top + lineHeight;
					setColor(paint, dRsrc, COLOR_INDEX_H_SUBLINE);
					canvas.drawLine(left + lineHeight, y, right - lineHeight, y, paint);
				}

			} else if (childOrentation == LinearLayout.HORIZONTAL)
			{
				if (!isLast) {
					// 横方向にLayoutしているLayout内の縦線配色.
					right -= lineHeight;
					top += lineHeight;
					setShader(paint, dRsrc, SHADER_INDEX_SUBLINE_V_GRADIENT);
					canvas.drawLine(right, top, right, (bottom - lineHeight), paint);
				}
			}
		}

		return true;
	}

	@Override
	protected void drawPostOrganelle(Canvas canvas, View v, int depth, int intPath, boolean isLast, float left, float top, int childOrentation)
	{
		// Runs after all children have been walked, so the frame lies over every separator, though
		// the child views painted by super.dispatchDraw still cover it.
		if (depth == 0)
		{
			DisplayResource dRsrc = getDisplayResource();
			Paint paint = dRsrc.getPaint();

			float frameWidth	= (float)dRsrc.getPixelSizeAtIndex(PIXEL_SIZE_INDEX_FRAME_WIDTH);
			// A stroke is centred on its path, so insetting by half the width keeps it inside the
			// view. For example, a frame of 4 gives an inset of 2, and the stroke covers 0 to 4.
			float frameWidthH	= frameWidth / 2;

			paint.setStrokeWidth(frameWidth);
			paint.setStyle(Paint.Style.STROKE);
			setColor(paint, dRsrc, COLOR_INDEX_FRAME);
			canvas.drawRect(
				left + frameWidthH,
				top + frameWidthH,
				left + (float)v.getWidth()  - frameWidthH,
				top + (float)v.getHeight() - frameWidthH,
				paint
			);
		}
	}
}
