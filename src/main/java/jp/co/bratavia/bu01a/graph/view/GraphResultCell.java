/*
 * A graph cell that also shows a table of result values. After the base cell setup, it creates one
 * column view per column of the cell, once, in equal-width slots of the "chart" layout. On every
 * setup it fills each column with the values for its absolute column index and colors its
 * background by that index's parity. If the data source or its chart source is missing, only the
 * base layers are set up.
 */
package jp.co.bratavia.bu01a.graph.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.graph.GraphResources;
import jp.co.bratavia.bu01a.graph.datasource.GraphDataSource;
import jp.co.bratavia.bu01a.graph.datasource.result.IGraphChartResultDataSource;
import jp.co.bratavia.bu01a.graph.env.GraphCellEnv;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;

//==========================================================================
public class GraphResultCell extends GraphCell
{
    private LinearLayout      _chartView;
    private ResultGraphChartColumn _columnArray[];

    //----------------------------------------------------------------------
    public GraphResultCell(Context context)
    {
        super(context);
    }

    //----------------------------------------------------------------------
    public GraphResultCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //----------------------------------------------------------------------
    public GraphResultCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    //----------------------------------------------------------------------
    public GraphResultCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //----------------------------------------------------------------------
    @Override
    public void setup(GraphCellEnv cellEnv, GraphResources rsrcs)
    {
        super.setup(cellEnv, rsrcs);

        GraphEnv graphEnv = cellEnv.getGraphEnv();

        GraphDataSource dataSource = graphEnv.getDataSource();
        if (dataSource == null)
        {
            // Returning here still leaves the base layers and meter set up by super.setup; only
            // the result table is skipped.
            return;
        }

        IGraphChartResultDataSource chartDataSource = dataSource.getChartResultDataSource();
        if (chartDataSource == null)
        {
            return;
        }

        // The column count is read on every setup, but the column views and their array are
        // created only on the first call.
        int count = chartDataSource.getColumnCountPerCell();

        // create result chart
        if (_chartView == null)
        {
            _chartView = (LinearLayout)findViewById(R.id.chart);

            _columnArray = new ResultGraphChartColumn[count];

            LayoutInflater inflater = LayoutInflater.from(getContext());

            int res = chartDataSource.getCellColumnResId();
            int color = chartDataSource.getTintColor();

            for (int row = 0; row < count; row++)
            {
                // Inflating without a parent ignores the layout parameters of the XML root; the
                // LayoutParams given to addView below decide the size.
                ResultGraphChartColumn c =
                    (ResultGraphChartColumn)inflater.inflate(res, null);

                _columnArray[row] = c;

                c.setTintColor(color);

                // Zero width with weight 1 splits the chart's width equally among all the columns.
                LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams
                    (0, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.weight = 1.0f;

                _chartView.addView(c, lp);
            }
        }

        // setup result chart
        int startColumn = cellEnv.getStartIndex();

        for (int row = 0; row < count; row++)
        {
            ResultGraphChartColumn c = _columnArray[row];

            // Columns are addressed by absolute index, cell start plus position, so the odd/even
            // background stripes continue across neighboring cells. For example, a cell starting
            // at 5 gives its first column an odd background.
            int index = startColumn + row;

            boolean isOdd = (index & 1) != 0;
            c.setBackgroundColor(rsrcs.getBasePaintColor(isOdd));

            int rows = chartDataSource.getRowCount();
            for (int i = 0; i < rows; i++)
            {
                String text = chartDataSource.getValueAtIndex(index, i);
                if (text == null)
                {
                    // A missing value is shown as "-" so that the row is never left blank.
                    text = "-";
                }
                c.setText(i, text);
            }
        }
    }
}
