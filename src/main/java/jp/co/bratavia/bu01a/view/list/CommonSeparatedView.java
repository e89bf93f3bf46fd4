/*
 * A LinearLayout base that paints separators and decorations beneath its children by walking its
 * own tree of nested LinearLayouts before normal child drawing. After inflation it records each
 * TextView found through nested LinearLayouts, along with its starting pixel size, so setScale can
 * resize them all from those originals. In dispatchDraw it recurses through the tree, giving each
 * view its depth, a packed path of child indexes, whether it is the last sibling, and its offset
 * from this view. Subclasses paint in drawPreOrganelle and drawPostOrganelle, using the
 * DisplayResource held here for paint, shaders, colors and pixel sizes.
 */
package jp.co.bratavia.bu01a.view.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class CommonSeparatedView extends LinearLayout
{
	/**
	 * TextViews found at inflation, index-aligned with _textSizeArray; both stay null when none
	 * are found.
	 */
	private TextView[]	_textViewArray;
	/**
	 * Pixel text sizes captured at inflation, which setScale treats as the unscaled base.
	 */
	private float[]		_textSizeArray;
	private DisplayResource _dispRsrc;

//	---------------------------------------------------------------------------
//	<constructor>
//	---------------------------------------------------------------------------

	public CommonSeparatedView(Context context)
	{
		super(context);
	}

	public CommonSeparatedView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CommonSeparatedView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public CommonSeparatedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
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

		// Runs after the children exist, so the walk sees the whole inflated tree.
		collectTextView();
	}

	private void collectTextView()
	{
		List list = collectTextViewSub(this, null);
		// A null list means no TextView was found, and setScale then does nothing.
		if (list == null) return;

		int count = list.size();
		_textViewArray = (TextView[])list.toArray(new TextView[count]);
		_textSizeArray = new float[count];
		for (int i = 0; i < count; i++) {
			_textSizeArray[i] = _textViewArray[i].getTextSize();
		}
	}

	/**
	 * Depth-first walk that descends only into LinearLayouts; TextViews under any other container
	 * type are not collected. The list is created lazily and threaded through the recursion, so it
	 * comes back null when nothing matched.
	 */
	private List<TextView> collectTextViewSub(LinearLayout ll, List<TextView> list)
	{
		for (int i = 0, iC = ll.getChildCount(); i < iC; i++) {
			View			child	= ll.getChildAt(i);
			Class<?>		clazz	= child.getClass();

			// The LinearLayout test runs first, so a view matching both types is searched into,
			// not collected.
			if (LinearLayout.class.isAssignableFrom(clazz)) {
				list = collectTextViewSub((LinearLayout)child, list);

			} else
			if (TextView.class.isAssignableFrom(clazz)) {
				if (list == null) {
					list = new ArrayList<>(10);
				}
				list.add((TextView)child);
			}
		}
		return list;
	}

	public DisplayResource getDisplayResource()
	{
		return _dispRsrc;
	}

	public final void setDisplayResource(DisplayResource rsrc)
	{
		_dispRsrc = rsrc;
	}

	/**
	 * Sizes come from the captured originals, so scales do not compound: a 30px label at scale 1.5
	 * becomes 45px, and a later scale of 1 returns it to 30px.
	 */
	public void setScale(float scale)
	{
		if (_textViewArray != null)
		{
			for (int i = 0, iC = _textViewArray.length; i < iC; i++) {
		       _textViewArray[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, _textSizeArray[i] * scale);
			}
		}
	}

//	---------------------------------------------------------------------------
//	<dispatchDraw>
//	---------------------------------------------------------------------------

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Decorations are drawn before super.dispatchDraw, so the child views paint on top of
		// them.
		drawViewContents(canvas, this, 0, 0, true, 0, 0, 0);

		super.dispatchDraw(canvas);
	}

	/**
	 * Recursive walk: drawPreOrganelle returning false stops descent into that view and also skips
	 * its drawPostOrganelle. Non-LinearLayout views get only the pre call. Each child's offset is
	 * the sum of the widths or heights of the siblings before it, so margins and padding are not
	 * counted.
	 */
	private void drawViewContents(Canvas canvas, View v, int depth, int intPath, boolean isLast, float x, float y, int childOrentation)
	{

		if (!drawPreOrganelle(canvas, v, depth, intPath, isLast, x, y, childOrentation)) return;

		Class<?> clazz = v.getClass();
		if (!LinearLayout.class.isAssignableFrom(clazz)) return;

		depth++;

		LinearLayout ll			= (LinearLayout)v;
		int myOrientation		= ll.getOrientation();
		int lastIndex			= ll.getChildCount() - 1;
		// Each level owns four bits of intPath, so depth 1 uses bits 4 to 7. For example, the
		// third child at depth 1 adds 2 << 4 = 32. An index is recoverable only while a layout has
		// at most 16 children.
		int baseShift			= 1 << (depth << 2);
		int shiftValue			= 0;
		float childX			= x;
		float childY			= y;
		for (int i = 0; i <= lastIndex; i++, shiftValue += baseShift)
		{
			View child = ll.getChildAt(i);

			drawViewContents(canvas, child, depth, intPath | shiftValue, (i == lastIndex), childX, childY, myOrientation);

			if (myOrientation == LinearLayout.HORIZONTAL) {
				childX += child.getWidth();

			} else
			if (myOrientation == LinearLayout.VERTICAL) {
				childY += child.getHeight();
			}

		}

		// depth was incremented for the children, so the post hook gets this view's own depth
		// back.
		drawPostOrganelle(canvas, v, depth - 1, intPath, isLast, x, y, childOrentation);
	}
	
	/**
	 * Extracts the child index stored in the four-bit slot for depth. For example, depth 1 and
	 * intPath 32 give (32 & 0xF0) >> 4 = 2. Because the root adds nothing, depth 0 always yields
	 * 0.
	 */
	protected static int convertOrganelleLocalIndex(int depth, int intPath) {
		int shiftValue = depth << 2;
		return (intPath & (0x0F << shiftValue)) >> shiftValue;
	}

	/**
	 * Default returns null. Subclasses build their own resource, and the caller installs it with
	 * setDisplayResource.
	 */
	public DisplayResource createDisplayResource()
	{
		return null;
	}

	/**
	 * Default returns false, which stops the walk at the root so nothing is drawn.
	 */
	protected boolean drawPreOrganelle(Canvas canvas, View v, int depth, int intPath, boolean isLast, float x, float y, int childOrentation) {
		return false;
	}

	protected void drawPostOrganelle(Canvas canvas, View v, int depth, int intPath, boolean isLast, float x, float y, int childOrentation) {
	}

//	---------------------------------------------------------------------------
//	<inner class>
//	---------------------------------------------------------------------------

	public static class DisplayResource
	{
		private Paint _paint;
		private Shader[] _shaderArray;
		private int[] _colorArray;
		private int[] _pixelSizeArray;

		public Paint getPaint()
		{
			return _paint;
		}

		public void setPaint(Paint paint)
		{
			_paint = paint;
		}

		/**
		 * An index out of range or an unallocated array is swallowed, and the call returns null.
		 */
		public Shader getShaderAtIndex(int index)
		{
			Shader shader = null;
			try {
				shader = _shaderArray[index];
			} catch(Exception ex) {}

			return shader;
		}

		/**
		 * Only grows the array, copying the existing entries; a smaller count leaves it unchanged.
		 * A negative count returns false.
		 */
		public boolean setShaderCapacity(int count)
		{
			if (count < 0) return false;

			if (_shaderArray == null) {
				_shaderArray = new Shader[count];

			} else {
				int curr = _shaderArray.length;
				if (curr < count) {
					Shader[] arySrc = _shaderArray;
					Shader[] aryDst = new Shader[count];
					for (int i = 0; i < curr; i++) {
						aryDst[i] = arySrc[i];
					}

					_shaderArray = aryDst;
				}
			}

			return true;
		}

		public void setShaderAtIndex(int index, Shader shader)
		{
			// Grows the array to fit index first, so callers need not size it beforehand.
			if (!setShaderCapacity(index + 1)) return;
			_shaderArray[index] = shader;
		}

		public void clearShaders()
		{
			if (_shaderArray != null) {
				Arrays.fill(_shaderArray, null);
			}
		}

		/**
		 * Returns 0 when the index is out of range or no colors have been set.
		 */
		public int getColorAtIndex(int index)
		{
			int color = 0;
			try {
				color = _colorArray[index];
			} catch(Exception ex) {}

			return color;
		}

		/**
		 * Resolves each color resource id through ContextCompat. A null context or null id array
		 * clears the colors to null.
		 */
		public void setColors(Context context, int[] aryColorResId) 
		{
			int[] aryColor = null;
			if ((context != null) && (aryColorResId != null)) {
				aryColor = new int[aryColorResId.length];
				for (int i = 0, iC = aryColorResId.length; i < iC; i++) {
					aryColor[i] = ContextCompat.getColor(context, aryColorResId[i]);
				}
			}

			_colorArray = aryColor;
		}

		public void setColors(int[] aryColor)
		{
			// Keeps a private copy so later changes to the caller's array do not leak in; passing
			// the array already held skips the clone.
			if ((aryColor != null) && (_colorArray != aryColor)) {
				aryColor = aryColor.clone();
			}

			_colorArray = aryColor;
		}
		
		/**
		 * Returns 0 when the index is out of range or no sizes have been set.
		 */
		public int getPixelSizeAtIndex(int index)
		{
			int pixelSize = 0;
			try {
				pixelSize = _pixelSizeArray[index];
			} catch (Exception ex) {}

			return pixelSize;
		}

		/**
		 * Converts each dimension id to whole pixels with getDimensionPixelSize. Null resources or
		 * a null id array clear the sizes.
		 */
		public void setPixelSizes(Resources resources, int[] aryDimenResId)
		{
			int[] arySize = null;
			if ((resources != null) && (aryDimenResId != null)) {
				arySize = new int[aryDimenResId.length];
				for (int i = 0, iC = aryDimenResId.length; i < iC; i++) {
					arySize[i] = resources.getDimensionPixelSize(aryDimenResId[i]);
				}
			}

			_pixelSizeArray = arySize;
		}
	}
}
