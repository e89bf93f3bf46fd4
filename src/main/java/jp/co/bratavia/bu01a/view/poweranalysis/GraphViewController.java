/*
 * Connects a graph view and its background view to a zoom controller built from the zoom-in and
 * zoom-out buttons under the given base view. The constructor reads the controller's starting
 * range and passes it to both views' setup. Each later zoom callback pushes the new range to both
 * views, so they keep showing the same range.
 */
package jp.co.bratavia.bu01a.view.poweranalysis;

import android.view.View;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.mode.power_analysis.RangeDataList;
import jp.co.bratavia.bu01a.activities.mode.power_analysis.RangeDataList.RangeData;
import jp.co.bratavia.bu01a.activities.mode.power_analysis.RunZoomController;
import jp.co.bratavia.bu01a.data.PowerAnalysisData;
import jp.co.bratavia.bu01a.data.value.set.IntValueSet;

public class GraphViewController implements RunZoomController.OnChangeZoomListener {

    private PowerAnalysisData _data;
    private GraphView _graphView;
    private GraphBackgroundView _graphBGView;
    private RunZoomController _zoomCtrl;
    private boolean _isResult;

    /**
     * コンストラクタ
     */
    public GraphViewController(PowerAnalysisData data, IntValueSet valueSet, View baseView, boolean isResult) {

        _data = data;
        _graphView = baseView.findViewById(R.id.graph);
        _isResult = isResult;

        _graphBGView = baseView.findViewById(R.id.graphBG);

        // Passing this registers the controller as the zoom listener, so zoom changes come back
        // through onChangeZoom.
        _zoomCtrl = new RunZoomController(
                baseView.findViewById(R.id.vZoomInButton),
                baseView.findViewById(R.id.vZoomOutButton),
                new RangeDataList(),
                valueSet,
                this);

        RangeData rangeData = _zoomCtrl.getRangeData();

        // The views are set up only after _zoomCtrl exists, because the starting range comes from
        // it.
        _graphView.setup(_data, rangeData, _isResult);

        _graphBGView.setup(rangeData);
    }

    /**
     * GraphViewの参照を取得する
     */
    public GraphView getGraphView() {
        return _graphView;
    }

    public void reflectScale() {
        _zoomCtrl.reflectScale();
    }

    @Override
    public void onChangeZoom(RunZoomController ctrl, RangeData rangeData) {

        _graphView.setRangeData(rangeData);

        _graphBGView.setRangeData(rangeData);
    }
}
