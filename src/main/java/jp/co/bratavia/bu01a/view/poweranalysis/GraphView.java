/*
 * Draws torque over the GraphBackgroundView rings. The first half of the sampled positions sweeps
 * around the right centre, and the second half mirrors it around the left centre. setup() binds a
 * PowerAnalysisData, the range data that fixes full-scale torque, and whether the finished result
 * or the live run is shown. On its first call it also precomputes a unit direction per position,
 * two straight-down directions and a colour table. During a run, each position's radial line takes
 * a colour step from how long ago it was sampled, and stop() moves every line to the last step. In
 * result mode, each side's average torque points are instead joined into a path.
 */
package jp.co.bratavia.bu01a.view.poweranalysis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.mode.power_analysis.RangeDataList;
import jp.co.bratavia.bu01a.data.PowerAnalysisData;
import jp.co.bratavia.bu01a.hardware.HardwareTimeController;

public class GraphView
extends GraphViewBase {

	//**************************************************************************
	// 定数
	//**************************************************************************
	// 色
	private static final int COLOR_MODE_SIZE = 10;
	/**
	 * The colour table has 21 entries. Slot 0 is never written by createColors. Slots 1..10 serve
	 * the first half of the positions and slots 11..20 the second half, and each block starts with
	 * the front colour.
	 */
	private static final int COLOR_OFFSET_0 = 1;
	private static final int COLOR_OFFSET_HALF = 1 + COLOR_MODE_SIZE;
	private static final float RUN_LINE_WIDTH = 2f;

	/**
	 * drawForResult passes only TORQUE_TYPE_AVERAGE; addPath also accepts the other two types.
	 */
	private static final int TORQUE_TYPE_AVERAGE = 1;
	private static final int TORQUE_TYPE_MAX = 0;
	private static final int TORQUE_TYPE_TORQUE = 2;

	//**************************************************************************
	// フィールド
	//**************************************************************************
	private int[] _colorArray;

	private PowerAnalysisData _data;

	private DirectionData[] _dircDataArray;

	/**
	 * Positions below this value draw on the unreversed side and the rest on the mirrored side.
	 * For example, 36 positions give 18.
	 */
	private int _halfPosSize;

	private boolean _isResult;
	private boolean _isStopped;

	/**
	 * This is the torque drawn at the full radius r.
	 */
	private float _maxTorque;

	private Paint _paint;

	// 色比較用変数
	private int _paintColorMode;

	//--------------------------------------------------------------------------
	// コンストラクタ
	//--------------------------------------------------------------------------
	public GraphView(Context context){
		super(context);
	}

	public GraphView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public GraphView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	public GraphView(Context context, AttributeSet attrs, int defStyle, int defStyle2){
		super(context, attrs, defStyle, defStyle2);
	}

	//--------------------------------------------------------------------------
	// setup
	//--------------------------------------------------------------------------
	public void setup(final PowerAnalysisData data,
	                  final RangeDataList.RangeData ranges,
	                  boolean isResult){
		this.setRangeData(ranges);
		this._data = data;
		this._isResult = isResult;
		this._isStopped = false;

		int N = data.getPositionSize();
		// This is integer division, so an odd N puts the extra position in the second, mirrored
		// half.
		this._halfPosSize = N  / 2;

		// Directions, paint and colours are built only on the first setup(), from that call's N
		// and isResult; later calls reuse them.
		if (this._dircDataArray == null) {
			this._dircDataArray = new DirectionData[2 + N];

			for (int i = 0; i < N; i++) {
				// Position i gets the angle i*2π/N turned back a quarter turn, so position 0
				// points straight up on screen, where y grows downward. For example, N 8 and i 2
				// give angle 0, which points right. Negative angles are wrapped into 0..2π.
				double r = (((double)i) * 2 * Math.PI / N) - Math.PI / 2;

				if (r < 0)
					r += Math.PI * 2;

				// Positions from halfPosSize on are marked reversed, which negates their sine. For
				// example, N 8 and i 5 give angle 3π/4, which after the flip points up and to the
				// left, mirroring i 1's up-right direction.
				boolean isRev = (i < this._halfPosSize) ? false : true;

				this._dircDataArray[i] = new DirectionData(r, isRev);
			}

			// The two extra entries point straight down (sin 1, cos 0), one on each side. They
			// carry the last point of each half-circle down to the bottom.
			this._dircDataArray[N] = new DirectionData(1, 0, false);
			this._dircDataArray[1 + N] = new DirectionData(1, 0, true);

			this._paint = new Paint();
			this._paint.setAntiAlias(true);
			// Result outlines take their width from a dimension resource, while run lines use a
			// fixed 2 pixels.
			this._paint.setStrokeWidth(isResult
			                           ? this.getResources().getDimensionPixelSize(R.dimen.powerAnalysisResultLineWidth)
			                           : RUN_LINE_WIDTH);
			this._paint.setStyle(Paint.Style.STROKE);

			int frontColor, secondColor, leftColor, rightColor;

			{
				Context context = this.getContext();
				frontColor  = ContextCompat.getColor(context, R.color.powerAnalysisFront);
				secondColor  = ContextCompat.getColor(context, R.color.powerAnalysisSecond);
				leftColor  = ContextCompat.getColor(context, R.color.powerAnalysisRunLeft);
				rightColor = ContextCompat.getColor(context, R.color.powerAnalysisRunRight);
			}

			this._colorArray = new int[1 + COLOR_MODE_SIZE * 2];

			createColors(COLOR_OFFSET_0, frontColor, secondColor, leftColor);
			createColors(COLOR_OFFSET_HALF, frontColor, secondColor, rightColor);
		}

		// Resetting the cache and the paint colour to 0 means a table colour is applied before
		// anything is drawn.
		this._paintColorMode = 0;
		this._paint.setColor(0);
	}

	//--------------------------------------------------------------------------
	// createColors
	//--------------------------------------------------------------------------
	private void createColors(int offset, int frontColor, int secondColor, int targetColor){
		// Slot offset takes the front colour unchanged. The next nine slots blend from secondColor
		// at offset+1 to targetColor at offset+9.
		this._colorArray[offset] = frontColor;

		int tr = (secondColor >> 16) & 0xff;
		int tg = (secondColor >> 8 ) & 0xff;
		int tb = (secondColor      ) & 0xff;

		int dr = ((targetColor >> 16) & 0xff) - tr;
		int dg = ((targetColor >> 8 ) & 0xff) - tg;
		int db = ((targetColor      ) & 0xff) - tb;

		int start = offset + 1;

		for (int i = start + COLOR_MODE_SIZE - 2; i >= start; i--) {
			// t runs in steps of 32 out of 256, from 0 at start to 256 at start+8, so each channel
			// is second + delta*t/256. For example, with a second red of 0 and a target red of
			// 200, slot start+4 gets t 128 and red 100.
			int t = ((i - start) << 8) / (COLOR_MODE_SIZE - 2);

			int r = (tr + (dr * t >> 8) << 16);
			int g = (tg + (dg * t >> 8) << 8);
			int b = (tb + (db * t >> 8));

			// The alpha channel is forced opaque whatever alpha the source colours carried.
			this._colorArray[i] = 0xff000000 | r | g | b;
		}
	}

	//--------------------------------------------------------------------------
	// setRangeData
	//--------------------------------------------------------------------------
	@Override
	public void setRangeData(RangeDataList.RangeData ranges){
		if (super._setRangeData(ranges)) {
			this.setNeedsDisplay();
			// Full scale equals the first range value, which GraphBackgroundView draws at radius
			// r, so a torque equal to it reaches the outer ring.
			this._maxTorque = ranges.getRangeAtIndex(0);
		}
	}

	//--------------------------------------------------------------------------
	// stop
	//--------------------------------------------------------------------------
	public void stop(){
		// Repeated stop() calls do not trigger another redraw.
		if (this._isStopped)
			return;

		this._isStopped = true;

		this.setNeedsDisplay();
	}

	//--------------------------------------------------------------------------
	// setNeedsDisplay
	//--------------------------------------------------------------------------
	public void setNeedsDisplay(){
		this.invalidate();
	}

	//--------------------------------------------------------------------------
	// create系
	//--------------------------------------------------------------------------
	private int createColorOffset(int posIndex){
		return (posIndex < this._halfPosSize) ? COLOR_OFFSET_0 : COLOR_OFFSET_HALF;
	}

	//**************************************************************************
	// onDraw
	//**************************************************************************
	@Override
	public void onDraw(Canvas canvas){
		PowerAnalysisData data = this._data;
		if (data == null)
			return;

		if (this._isResult)
			this.drawForResult(canvas);
		else
			this.drawForRun(canvas);
	}

	//--------------------------------------------------------------------------
	// drawForRun
	//--------------------------------------------------------------------------
	private void drawForRun(Canvas canvas){
		final PowerAnalysisData data = this._data;

		// A negative front position means there is no sample to draw yet.
		int pos0Index = data.getGraphFrontPosition();
		if (pos0Index < 0)
			return;

		// The front sample's time is the reference from which every line's age is measured.
		long baseTime = data.getDirectionDataAtIndex(pos0Index).getTime();

		{
			int colorOffset = this.createColorOffset(pos0Index);
			float cx = this.getCenterX();
			float cy = this.getCenterY();
			// -1 matches no table index, which forces setColorMode to apply the colour in this
			// frame whatever the paint already held.
			this._paintColorMode = -1;
			this.setColorMode(0, colorOffset);

			float r = this.getR();

			int N = data.getPositionSize();

			// Starting one past the front and wrapping, the loop visits all N positions and ends
			// at the front itself, so the front line is drawn last, on top of the others.
			int p = pos0Index + 1;
			if (p >= N)
				p = 0;

			float length0 = 0, length1 = 0;
			int alpha0 = 0, alpha1 = 0;

			for (int i = N - 1; i >= 0; i--) {
				PowerAnalysisData.DirectionData pointData = data.getDirectionDataAtIndex(p);

				DirectionData dirData = this._dircDataArray[p];

				// サイズ
				float length = pointData.getTorque();

				// Torque is mapped to pixels and clamped: zero or less gives 0, and _maxTorque or
				// more gives r. For example, r 200, max 50 and torque 25 give 100.
				if (length <= 0)
					length = 0;
				else if (length < this._maxTorque)
					length = r * length / this._maxTorque;
				else
					length = r;

				// 経過時間による色の段階
				int alpha;

				if (!this._isStopped) {
					alpha = HardwareTimeController.convertAssembledTimeToMillis(
							(baseTime - pointData.getTime()));

					// The converted age in milliseconds picks a step via (ms*8+100)/100. So 0 ms
					// stays at step 0 (the front colour), 1 ms gives 1, 50 ms gives 5, and 112 ms
					// or more ends at 9. Once the graph is stopped, every line uses step 9.
					if (alpha == 0)
						alpha = 0;
					else {
						alpha = (alpha * 8 + 100) / 100;

						if (alpha >= COLOR_MODE_SIZE)
							alpha = COLOR_MODE_SIZE - 1;
					}
				} else
					alpha = 9;

				// 描画
				if (pointData.getTorque() != 0) {
					// Lines with zero torque are skipped, but their length and step are still
					// recorded below for the closing lines.
					this.setColorMode(alpha, this.createColorOffset(p));
					this.drawLine(canvas,
					              cx, cy,
					              dirData,
					              length);
				}

				// ---

				if (p == 0) {
					// The samples at position 0 and at halfPosSize, the two straight-up positions,
					// are kept to size and colour the two downward closing lines.
					length0 = length;
					alpha0 = alpha;
				} else if (p == this._halfPosSize) {
					length1 = length;
					alpha1 = alpha;
				}

				// --
				p++;
				if (p >= N)
					p = 0;
			}

			// 右側の下向きの線
			{
				// The unreversed downward line takes the length and step recorded at halfPosSize,
				// coloured from the first-half block. The reversed one below takes position 0's
				// values with the second-half block.
				this.setColorMode(alpha1, COLOR_OFFSET_0);

				DirectionData dd = this._dircDataArray[N];
				this.drawLine(canvas, cx, cy, dd, length1);
			}

			// 左側の下向きの線
			{
				this.setColorMode(alpha0, COLOR_OFFSET_HALF);

				DirectionData dd = this._dircDataArray[N + 1];
				this.drawLine(canvas, cx, cy, dd, length0);
			}
		}
	}

	private void setColorMode(int alpha, int offset){
		// The table index is the block offset plus the step; for example, step 3 in the second
		// half gives 14. The paint is updated only when the index differs from the cached one.
		int colorIndex = offset + alpha;

		if (this._paintColorMode != colorIndex) {
			this._paint.setColor(this._colorArray[colorIndex]);
			this._paintColorMode = colorIndex;
		}
	}

	//--------------------------------------------------------------------------
	// drawLine
	//--------------------------------------------------------------------------
	private void drawLine(Canvas canvas,
	                      float cx, float cy,
	                      DirectionData dirData,
	                      float length){

		// Reversed directions start from the centre shifted left by the side offset and the others
		// from the centre shifted right, matching the background's two half-circles.
		float adj = this.getSideHorizontalOffset();
		if (dirData.isReverseSide())
			adj = -adj;
		cx += adj;

		canvas.drawLine(cx, cy,
		                cx + dirData.getCos() * length,
		                cy + dirData.getSin() * length,
		                this._paint);
	}

	//--------------------------------------------------------------------------
	// drawForResult
	//--------------------------------------------------------------------------
	private void drawForResult(Canvas canvas){
		float r = this.getR();

		int N = this._data.getPositionSize();

		// Only the average torque outline is drawn, in a single colour taken from resources.
		this.setColor(R.color.powerAnalysisResultAverageColor);
		this.drawResultPath(canvas, TORQUE_TYPE_AVERAGE, N, r);
	}

	//--------------------------------------------------------------------------
	// setColor
	//--------------------------------------------------------------------------
	private void setColor(int resId){
		this._paint.setColor(ContextCompat.getColor(this.getContext(), resId));
	}

	//--------------------------------------------------------------------------
	// drawResultPath
	//--------------------------------------------------------------------------
	private void drawResultPath(Canvas canvas, int torqueType, int N, float r){
		Path path = null;

		// The first outline joins positions 0..halfPosSize-1 on the unreversed side. It then ends
		// at halfPosSize's sample, placed on the downward direction N.
		for (int i = 0; i < this._halfPosSize; i++)
			path = this.addPath(this._data.getDirectionDataAtIndex(i),
			                    this._dircDataArray[i],
			                    r,
			                    torqueType,
			                    path);

		path = this.addPath(this._data.getDirectionDataAtIndex(this._halfPosSize),
		                    this._dircDataArray[N],
		                    r,
		                    torqueType,
		                    path);

		// A path stays null if every point was skipped, in which case nothing is drawn for that
		// side.
		if (path != null)
			canvas.drawPath(path, this._paint);

		// ---
		path = null;

		// The second outline covers the mirrored positions and ends at position 0's sample, placed
		// on the reversed downward direction.
		for (int i = this._halfPosSize; i < N; i++) {
			path = this.addPath(this._data.getDirectionDataAtIndex(i),
			                    this._dircDataArray[i],
			                    r,
			                    torqueType,
			                    path);
		}

		path = this.addPath(this._data.getDirectionDataAtIndex(0),
		                    this._dircDataArray[N + 1],
		                    r,
		                    torqueType,
		                    path);

		if (path != null)
			canvas.drawPath(path, this._paint);
	}

	//--------------------------------------------------------------------------
	// addPath
	//--------------------------------------------------------------------------
	private Path addPath(PowerAnalysisData.DirectionData data,
	                     DirectionData dirData,
	                     float r,
	                     int torqueType,
	                     Path path){
		float torque;

		switch (torqueType) {
			case TORQUE_TYPE_MAX:
				torque = data.getMaxTorque();
				break;

			case TORQUE_TYPE_AVERAGE:
				torque = data.getAverageTorque();
				break;

			case TORQUE_TYPE_TORQUE:
				torque = data.getTorque();
				break;

			default:
				return path;
		}

		// A non-positive torque adds no point, so the outline runs straight on to the next
		// positive one. An unknown torqueType also leaves the path unchanged.
		if (torque <= 0)
			return path;

		float side = this.getSideHorizontalOffset();
		if (dirData.isReverseSide())
			side = -side;

		float cx = this.getCenterX() + side;
		float cy = this.getCenterY();

		if (torque != 0) {
			// This uses the same scale as the run lines but without clamping, so a torque above
			// _maxTorque lands outside the outer ring.
			float t = r * torque / this._maxTorque;

			cx += dirData.getCos() * t;
			cy += dirData.getSin() * t;
		}

		// The first accepted point starts the path and each later one extends it with a straight
		// segment; the path is never closed.
		if (path == null) {
			path = new Path();
			path.moveTo(cx, cy);
		} else
			path.lineTo(cx, cy);

		return path;
	}

	//**************************************************************************
 	// classDirection
	//**************************************************************************
	private class DirectionData {
		
		//** フィールド
		private float _sin;
		private float _cos;
		private boolean _isRevSide;

		//** コンストラクタ
		// double r : 角度(ラジアン)
		// side : 反転(左)側か
		public DirectionData(double r, boolean side){
			this._sin = (float)Math.sin(r);
			this._cos = (float)Math.cos(r);

			// Negating the sine flips the direction vertically. This makes position half+k point
			// to the left-right mirror of position k.
			if (side)
				this._sin = -this._sin;
			
			this._isRevSide = side;
		}
		
		public DirectionData(float sin, float cos, boolean isRevSide){
			this._sin = sin;
			this._cos = cos;
			this._isRevSide = isRevSide;
		}

		//** Getter
		public float getSin(){ return this._sin; }
		public float getCos(){ return this._cos; }
		
		public boolean isReverseSide(){ return this._isRevSide; }
	}
}
