/*
 * Shows a step result as a table of text cells laid over the graph: a lazily built HorizontalCells
 * row holds one VerticalCells column per pair of data indices, and each column stacks one text
 * view per data-source column. setup sizes that row for the cell's index range, reuses or grows
 * the pooled columns, and fills their text through updateValues. Change notices also call
 * updateValues when they match the layer's update mask. HorizontalCells draws its own grid and
 * edge lines beneath its children, so redraw requests are forwarded to it.
 */
package jp.co.bratavia.bu01a.graph.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.graph.GraphResources;
import jp.co.bratavia.bu01a.graph.datasource.GraphDataSource;
import jp.co.bratavia.bu01a.graph.datasource.rowcolumn.IGraphRowColumnDataSource;
import jp.co.bratavia.bu01a.graph.env.GraphCellEnv;
import jp.co.bratavia.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.bratavia.lib.widget.textview.TextView;

public class GraphStepResultLayer extends GraphLayer
{
	/**
	 * Built on the first setup that finds a data source and then kept; stays null while no data
	 * source is available.
	 */
	private HorizontalCells _hCells;
	/**
	 * First row (data index divided by two) shown by the current setup; updateValues subtracts it
	 * to map a data index to a column.
	 */
	private int _dataStartIndex;
	private int _dataCount;

	//==============================================================================================
	//
	// Constructors
	//
	//==============================================================================================

	public GraphStepResultLayer(Context context)
	{
		super(context);
	}

	public GraphStepResultLayer(Context context,AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GraphStepResultLayer(Context context,AttributeSet attrs,int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public GraphStepResultLayer(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	//==============================================================================================
	//
	// Private
	//
	//==============================================================================================

	private IGraphRowColumnDataSource getRowColumnDataSource()
	{
		// Returns null when the graph has no data source; callers treat that as nothing to show.
		GraphDataSource dataSource = getGraphEnv().getDataSource();
		return (dataSource == null ? null : dataSource.getRowColumnDataSource());
	}

	//==============================================================================================
	//
	// Overrides / Implements
	//
	//==============================================================================================

	//----------------------------------------------------------------------------------------------
	@Override
	protected void init(GraphLayerEnv layerEnv,GraphResources rsrcs)
	{
		super.init(layerEnv,rsrcs);
		setOrientation(VERTICAL);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void setup(GraphCellEnv cellEnv)
	{
		super.setup(cellEnv);

		IGraphRowColumnDataSource rcds = getRowColumnDataSource();

		// The row is built once; if no data source exists yet the method stops before any sizing,
		// so a later setup can still build it.
		if(_hCells == null){
			if(rcds == null){
				return;
			}
			Context context = getContext();
			_hCells = new HorizontalCells(context);
			_hCells.init(getGraphResources(), rcds.getColumnCount());
			_hCells.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT));
			_hCells.setBackgroundResource(R.color.graphOpaqueBackground);
			addView(_hCells);
		}
		int startIdx = cellEnv.getStartIndex();
		int endIdx = cellEnv.getEndIndex();

		// Each row covers two data indices, so indices are halved: for startIdx 5 and endIdx 10,
		// startRow is 2, endRow is 5 and count is 4 columns.
		int startRow = startIdx/2;
		int endRow = endIdx/2;
		int count = endRow - startRow + 1;

		GraphCellEnv cellEnv1 = getCellEnv();
		GraphHorizontalEnv hEnv = cellEnv1.getHorizontalEnv();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)_hCells.getLayoutParams();
		// The width spans count*2 data cells scaled from cell units to display pixels; with count
		// 4, a display width of 30 and a cell width of 10 the row is round(8*30/10) = 24 pixels
		// wide.
		lp.width = Math.round(((count<<1))*hEnv.getCellDispWidth()/hEnv.getCellWidth());
		_hCells.setLayoutParams(lp);

		// Columns must be attached here before updateValues reaches them through
		// getVerticalCellAtIndex.
		_hCells.setup(cellEnv.getLayoutAt(), count, rcds);

		// _dataStartIndex has to be set before the updateValues call below, which subtracts it to
		// locate each column.
		_dataStartIndex = startRow;
		_dataCount = count;

		// Refills every data index of the shown rows, from startRow's even index through the end
		// of endRow's pair: indices 4 to 11 in the example above.
		updateValues(startRow<<1, count<<1);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void setNeedsRedraw()
	{
		super.setNeedsRedraw();
		// The grid is drawn by HorizontalCells itself, so it needs its own invalidate besides the
		// layer's redraw.
		if(_hCells != null){
			_hCells.invalidate();
		}
	}

	//----------------------------------------------------------------------------------------------
	// テキスト更新
	//
	private void updateValues(int startIndex,int dataCount)
	{
		IGraphRowColumnDataSource rcds = getRowColumnDataSource();
		// Without a data source there is nothing to write.
		if(rcds == null){
			return;
		}
		int i;
		int columnCount = rcds.getColumnCount();
		int endIndex = startIndex + dataCount;
		for(i=startIndex; i<endIndex; i++){
			// Only even indices carry text; index i goes to column i/2 - _dataStartIndex, so with
			// _dataStartIndex 2, index 6 fills column 1 and index 7 is skipped. Each text view
			// gets the source value for its own column number at i.
			if(i%2 == 0){
				VerticalCells vCells = _hCells.getVerticalCellAtIndex(i/2 - _dataStartIndex);
				for(int col=0; col<columnCount; col++){
					TextView view = vCells.getTextViewAtIndex(col);
					view.setText(rcds.getValueAtIndex(col,i));
				}
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void tellChangeProgramData(int startIndexHint,int dataCountHint,int changedMask)
	{
		int updateMask = getLayerEnv().getUpdateMask();
		// Changes outside this layer's update mask are ignored; the hints are data indices and
		// pass to updateValues unchanged.
		if((updateMask & changedMask) == 0){
			return;
		}

		updateValues(startIndexHint, dataCountHint);
	}

	//==============================================================================================
	//
	// Inner class
	//
	//==============================================================================================

	private static class HorizontalCells extends LinearLayout
	{
		private GraphResources _graphRsrcs;

		/**
		 * Number of text views per column, taken from the data source's column count when the row
		 * is created; also the number of horizontal grid rows.
		 */
		private int _vCount;
		/**
		 * Chooses which outer edges dispatchDraw draws inset by half a stroke.
		 */
		private byte _layoutAt;
		/**
		 * Pool of columns that grows but never shrinks; only the first cnt given to setup are
		 * attached.
		 */
		private List<VerticalCells> _verticalCellsList;

		//------------------------------------------------------------------------------------------

		public HorizontalCells(Context context)
		{
			super(context);
		}

		public HorizontalCells(Context context,AttributeSet attrs)
		{
			super(context, attrs);
		}

		public HorizontalCells(Context context,AttributeSet attrs,int defStyleAttr)
		{
			super(context, attrs, defStyleAttr);
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public HorizontalCells(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes)
		{
			super(context, attrs, defStyleAttr, defStyleRes);
		}

		//------------------------------------------------------------------------------------------

		public void init(GraphResources grs,int vCount)
		{
			// Must run before setup or drawing, since dispatchDraw takes its paint from
			// _graphRsrcs and the pool list is created here.
			_graphRsrcs = grs;
			_vCount = vCount;
			setOrientation(HORIZONTAL);
			_verticalCellsList = new ArrayList<>();
		}

		//------------------------------------------------------------------------------------------
		// layoutAt : Graph上の座標 -> 0-----0-----0 / 1/2/3
		//            ラインの太さ 1/2 pixelずらす
		//
		public void setup(byte layoutAt,int cnt,IGraphRowColumnDataSource rcds)
		{
			_layoutAt = layoutAt;

			int i;
			VerticalCells verticalCells;
			// Only the shortfall is created: with 3 pooled columns and cnt 5, two new columns are
			// appended; with cnt 2 none are made and the extra pooled ones stay detached.
			int viewCount = _verticalCellsList.size();
			int df = cnt - viewCount;
			if(df > 0){
				Context context = getContext();
				// One LayoutParams and one creator are shared by all columns made in this call;
				// width 0 with weight 1 gives each attached column an equal share of the row
				// width.
				LinearLayout.LayoutParams lp
						= new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
				// Text color is the data source's tint, falling back to a color resource when rcds
				// is null.
				int textColor = (rcds != null ? rcds.getTintColor() : ContextCompat.getColor(getContext(),R.color.iforeground));
				VerticalCells.TextViewCreater creator
						= new VerticalCells.TextViewCreater(context,textColor);
				while(df-- > 0){
					verticalCells = new VerticalCells(context);
					verticalCells.init(_vCount,lp,creator);
					_verticalCellsList.add(verticalCells);
				}
			}
			// Removing and re-adding makes the attached children exactly the first cnt pooled
			// columns, in order.
			removeAllViews();
			for(i=0; i<cnt; i++){
				addView(_verticalCellsList.get(i));
			}
		}

		//------------------------------------------------------------------------------------------

		public VerticalCells getVerticalCellAtIndex(int index)
		{
			return _verticalCellsList.get(index);
		}

		//------------------------------------------------------------------------------------------

		@Override
		protected void dispatchDraw(Canvas canvas)
		{
			float width = getWidth();
			float height = getHeight();

			Paint gridPaint = _graphRsrcs.getStyledStrokePaint(9);

			float px,py;
			int i;
			int childCount = getChildCount();
			// Inner dividers at i/childCount of the width, so n children give n-1 lines; with
			// width 300 and 3 children they fall at 100 and 200.
			for(i=1; i<childCount; i++){
				px = (width*i)/childCount;
				canvas.drawLine(px,0,px,height,gridPaint);
			}

			// Horizontal dividers split the height into _vCount equal rows, matching the text
			// views stacked in each column.
			for(i=1; i<_vCount; i++){
				py = (height*i)/_vCount;
				canvas.drawLine(0,py,width,py,gridPaint);
			}

			// Outer edges: 0 insets the start edge, 2 the end edge, 3 both, 1 neither; an inset
			// edge is moved half the stroke width inward so the whole line stays inside the view.
			// Any other value draws no outer edge.
			switch(_layoutAt){
				case 0:
					drawStart1(canvas,gridPaint,height);
					drawEnd(canvas,gridPaint,width,height);
					break;
				case 1:
					drawStart(canvas,gridPaint,height);
					drawEnd(canvas,gridPaint,width,height);
					break;
				case 2:
					drawStart(canvas,gridPaint,height);
					drawEnd1(canvas,gridPaint,width,height);
					break;
				case 3:
					drawStart1(canvas,gridPaint,height);
					drawEnd1(canvas,gridPaint,width,height);
					break;
			}

			// Children are drawn after the grid, so the text lies on top of the lines.
			super.dispatchDraw(canvas);
		}

		//------------------------------------------------------------------------------------------

		private void drawStart(Canvas canvas,Paint paint,float height)
		{
			// Centered at x=0, half of this stroke falls outside the view's left edge.
			canvas.drawLine(0,0,0,height,paint);
		}

		//------------------------------------------------------------------------------------------

		private void drawStart1(Canvas canvas,Paint paint,float height)
		{
			// With stroke width 2 the line is centered at x=1 and covers 0 to 2.
			float w = paint.getStrokeWidth()/2;
			canvas.drawLine(w,0,w,height,paint);
		}

		//------------------------------------------------------------------------------------------

		private void drawEnd1(Canvas canvas,Paint paint,float width,float height)
		{
			float w = paint.getStrokeWidth()/2;
			canvas.drawLine(width - w,0,width - w,height,paint);
		}

		//------------------------------------------------------------------------------------------

		private void drawEnd(Canvas canvas,Paint paint,float width,float height)
		{
			canvas.drawLine(width,0,width,height,paint);
		}
	}

	//----------------------------------------------------------------------------------------------

	private static class VerticalCells extends LinearLayout
	{
		private TextView[] _textViewArray;

		//------------------------------------------------------------------------------------------

		public VerticalCells(Context context)
		{
			super(context);
		}

		public VerticalCells(Context context,AttributeSet attrs)
		{
			super(context, attrs);
		}

		public VerticalCells(Context context,AttributeSet attrs,int defStyleAttr)
		{
			super(context, attrs, defStyleAttr);
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public VerticalCells(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes)
		{
			super(context, attrs, defStyleAttr, defStyleRes);
		}

		//------------------------------------------------------------------------------------------

		public void init(int vCount,LinearLayout.LayoutParams lp,TextViewCreater creator)
		{
			int i;
			TextView view;
			// Text views are added top to bottom, so array index matches the data-source column
			// used in getTextViewAtIndex.
			setOrientation(VERTICAL);
			setLayoutParams(lp);
			_textViewArray = new TextView[vCount];
			for(i=0; i<vCount; i++){
				view = creator.create();
				_textViewArray[i] = view;
				addView(view);
			}
		}

		//------------------------------------------------------------------------------------------

		public int getTextViewCount()
		{
			// Zero before init has created the array.
			return (_textViewArray != null ? _textViewArray.length : 0);
		}

		//------------------------------------------------------------------------------------------

		public TextView getTextViewAtIndex(int index)
		{
			// Returns null for an out-of-range index or before init, since any exception from the
			// array access is swallowed.
			TextView view = null;
			try{
				view = _textViewArray[index];
			}
			catch(Exception ex){
			}
			return view;
		}

		//==========================================================================================
		//
		// Inner class
		//
		//==========================================================================================

		public static class TextViewCreater
		{
			private ContextThemeWrapper _ctm;
			private LinearLayout.LayoutParams _lp;
			private int _textColor;

			//--------------------------------------------------------------------------------------

			public TextViewCreater(Context context,int textColor)
			{
				// Views are built with this themed context, so they take their styling from the
				// chart item style.
				_ctm = new ContextThemeWrapper(context, R.style.InterRunningResultChartItem);
				// This single LayoutParams object is set on every created view; height 0 with
				// weight 1 splits the column's height equally among its text views.
				_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0,1.0f);
				_textColor = textColor;
			}

			//--------------------------------------------------------------------------------------

			public TextView create()
			{
				TextView view = new TextView(_ctm);
				view.setTextColor(_textColor);
				view.setLayoutParams(_lp);
				return view;
			}
		}
	}
}
