/*
 * Hosts a chart-style graph by inflating a layout whose resource id comes from the chart result
 * data source, then binding the GraphView found in it to the given environment, meter views and
 * zoom buttons. setup builds this only once; later calls return the same GraphView. The tint color
 * read during setup is shared by the graph resources and by the title labels. The labels are
 * filled in afterSetup, which onLayout runs once the graph view exists and until afterSetup has
 * stored the vertical meter title view.
 */
package jp.co.bratavia.bu01a.graph.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.graph.GraphResources;
import jp.co.bratavia.bu01a.graph.datasource.GraphDataSource;
import jp.co.bratavia.bu01a.graph.datasource.result.IGraphChartResultDataSource;
import jp.co.bratavia.bu01a.graph.datasource.rowcolumn.IGraphRowColumnDataSource;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.lib.widget.textview.TextView;

//==========================================================================
public class ChartGraphViewBase extends FrameLayout
{
    private GraphVerticalMeterTitleView _vMeterTitleView;
    private GraphView _graphView;
    private int _tintColor;


    //----------------------------------------------------------------------
    public ChartGraphViewBase(Context context)
    {
        super(context);
    }

    //----------------------------------------------------------------------
    public ChartGraphViewBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //----------------------------------------------------------------------
    public ChartGraphViewBase(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    //----------------------------------------------------------------------
    public ChartGraphViewBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //----------------------------------------------------------------------
    public GraphView setup
        (GraphEnv env, View hMeterView, View hMeterTitleView1, View hMeterTitleView2,
         View zoomInButton, View zoomOutButton)
    {
        // A non-null graph view means inflation and GraphView.setup have already run, so repeated
        // calls return it unchanged instead of adding a second copy of the layout.
        if (_graphView != null)
        {
            return _graphView;
        }

        // Each early null return leaves _graphView null, so nothing is inflated and a later call
        // to setup can try again.
        GraphDataSource dataSource = env.getDataSource();
        if (dataSource == null)
        {
            return null;
        }

        IGraphChartResultDataSource chartDataSource =
            dataSource.getChartResultDataSource();
        if (chartDataSource == null)
        {
            return null;
        }

        // A negative resource id means no graph layout is available, and setup returns before
        // inflating anything.
        int res = chartDataSource.getGraphViewResId();
        if (res < 0)
        {
            return null;
        }

        // The layout is inflated with this frame as its root, so its children attach directly here
        // and the findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(res, this);

        // Zoom buttons passed as null are looked up in the inflated layout instead; if the layout
        // has no such id, null is passed on to GraphView.setup.
        if (zoomInButton == null)
        {
            zoomInButton = findViewById(R.id.vZoomInButton);
        }
        if (zoomOutButton == null)
        {
            zoomOutButton = findViewById(R.id.vZoomOutButton);
        }

        _graphView = (GraphView)findViewById(R.id.graph);

        // The tint is kept in a field so that the title labels colored later in afterSetup and
        // setTitleText match the color given to the graph resources.
        _tintColor = chartDataSource.getTintColor();

        _graphView.setup
            (env, hMeterView, hMeterTitleView1, hMeterTitleView2, null, null, zoomInButton, zoomOutButton);

        GraphResources rsrcs = _graphView.getGraphResources();
        rsrcs.setTintColor(_tintColor);

        if (_vMeterTitleView != null)
        {
            afterSetup();
        }

        return _graphView;
    }

    //----------------------------------------------------------------------
    private void setTitleText
        (View groupView, int id, IGraphRowColumnDataSource aDataSource, int row)
    {
        // A label id that is missing from the group is skipped silently; otherwise the label shows
        // the data source's column title for the given index in the tint color.
        TextView tv = (TextView)groupView.findViewById(id);
        if (tv != null)
        {
            String text = aDataSource.getColumnTitleAtIndex(row);
            tv.setText(text);
            tv.setTextColor(_tintColor);
        }
    }

    //----------------------------------------------------------------------
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (_graphView != null)
        {
            // _vMeterTitleView acts as a done marker: once afterSetup has assigned it, later
            // layout passes no longer refill the titles.
            if (_vMeterTitleView == null)
            {
                afterSetup();
            }
        }
    }

    /**
     * Needs _graphView to be set. A missing data source or chart source returns before
     * _vMeterTitleView is assigned, so onLayout will call this again on the next layout.
     */
    private void afterSetup()
    {
        GraphEnv graphEnv = _graphView.getGraphEnv();

        GraphDataSource dataSource = graphEnv.getDataSource();
        if (dataSource == null)
        {
            return;
        }

        IGraphChartResultDataSource chartDataSource = dataSource.getChartResultDataSource();
        if (chartDataSource == null)
        {
            return;
        }

        _vMeterTitleView = (GraphVerticalMeterTitleView)_graphView.findViewById(R.id.graphLeftVMeterTitle);

        // The four labels in the left group receive column titles 0 to 3 in order, for example
        // chartTitle2 shows getColumnTitleAtIndex(2).
        View vg = _graphView.findViewById(R.id.left);
        setTitleText(vg, R.id.chartTitle0, chartDataSource, 0);
        setTitleText(vg, R.id.chartTitle1, chartDataSource, 1);
        setTitleText(vg, R.id.chartTitle2, chartDataSource, 2);
        setTitleText(vg, R.id.chartTitle3, chartDataSource, 3);

        // The vertical meter title shows the overall graph title rather than a column title,
        // colored with the same tint.
        _vMeterTitleView.setText(chartDataSource.getGraphTitle());
        _vMeterTitleView.setTextColor(_tintColor);
    }

    //----------------------------------------------------------------------
    public GraphView getGraphView()
    {
        return _graphView;
    }
}
