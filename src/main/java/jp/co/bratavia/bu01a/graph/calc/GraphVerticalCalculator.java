/*
 * Maps a measured value to a vertical pixel offset. A gauge environment is picked by index from a
 * set; its start is the origin, and pixel width divided by its width is the scale. setup,
 * setGaugeEnvSet, setGaugeEnvIndex and setPixelWidth each refresh the cached gauge env, width or
 * multiplier they affect, so calculatePositionWithValue uses current values. A set must be
 * installed before calculatePositionWithValue is called, because that method reads the set and the
 * gauge env without null checks.
 */
package jp.co.bratavia.bu01a.graph.calc;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnvSet;

/**
 * 縦軸計算器
 */
public class GraphVerticalCalculator {
    /**
     * Null means no set is installed; clearing it leaves the previously cached _gaugeEnv and
     * _multiplier in place.
     */
    private GraphGaugeEnvSet _gaugeEnvSet;
    private int _gaugeEnvIndex;
    private GraphGaugeEnv _gaugeEnv;
    private float _width;
    /**
     * Pixels per gauge unit, forced to 0 whenever the pixel width or gauge width is zero.
     */
    private float _multiplier;
    private float _pixWidth;
    /**
     * Exclusive upper bound for valid indexes given to setup and setGaugeEnvIndex.
     */
    private int _gaugeEnvCount;
    private boolean _isSub;

    /**
     * コンストラクタ
     * @param gaugeEnvCount 対応数
     * @param isSub サブの場合はtrue
     */
    public GraphVerticalCalculator(int gaugeEnvCount, boolean isSub) {
        _gaugeEnvCount = gaugeEnvCount;
        _isSub = isSub;
    }

    /**
     * セットアップ
     * @param gaugeEnvSet 縦軸ゲージ環境セット。設定しない場合はnull
     * @param gaugeEnvIndex 縦軸ゲージ環境インデックス
     * @return 変更された場合はtrue
     */
    public boolean setup(GraphGaugeEnvSet gaugeEnvSet, int gaugeEnvIndex) {
        boolean isChanged = false;
        if (gaugeEnvSet == null) {
            if (_gaugeEnvSet != null) {
                _gaugeEnvSet = null;
                isChanged = true;
            }
        }
        else {
            // An out-of-range index makes the call a no-op returning false, even if the set
            // differs; with a count of 3, index 3 changes nothing.
            boolean isRangeCorrect = (gaugeEnvIndex >= 0) && (gaugeEnvIndex < _gaugeEnvCount);
            // Passing the same set and index again returns false without recomputing.
            if (isRangeCorrect
                    && ((_gaugeEnvSet != gaugeEnvSet) || (gaugeEnvIndex != _gaugeEnvIndex))) {
                _setGaugeEnvSet(gaugeEnvSet);
                _gaugeEnvIndex = gaugeEnvIndex;
                _setGaugeEnvCommon();
                isChanged = true;
            }
        }
        return isChanged;
    }

    public boolean isSub() {
        return _isSub;
    }

    public GraphGaugeEnvSet getGaugeEnvSet() {
        return _gaugeEnvSet;
    }

    /**
     * 縦軸ゲージ環境セット設定
     * @param gaugeEnvSet 縦軸ゲージ環境セット。設定しない場合はnull
     * @return 変更された場合はtrue
     */
    public boolean setGaugeEnvSet(GraphGaugeEnvSet gaugeEnvSet) {
        boolean isChanged = false;
        if (gaugeEnvSet != _gaugeEnvSet) {
            if (gaugeEnvSet == null) {
                _gaugeEnvSet = null;
            }
            else {
                _setGaugeEnvSet(gaugeEnvSet);
                _setGaugeEnvCommon();
            }
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * 縦軸ゲージ環境セット設定実行
     * @param gaugeEnvSet 縦軸ゲージ環境セット
     */
    private void _setGaugeEnvSet(GraphGaugeEnvSet gaugeEnvSet) {
        _gaugeEnvSet = gaugeEnvSet;
    }

    /**
     * 縦軸ゲージ環境設定関連共通処理
     */
    private void _setGaugeEnvCommon() {
        // Reads both _gaugeEnvSet and _gaugeEnvIndex, so callers assign them before calling this.
        _gaugeEnv = _gaugeEnvSet.getGaugeEnvAtIndex(_gaugeEnvIndex);
        _width = _gaugeEnv.createWidth();
        createMultiplier();
    }

    /**
     * マルチプライヤ作成
     */
    private void createMultiplier() {
        // Guards the division; pixWidth 300 with width 150 gives a multiplier of 2.
        if ((_pixWidth == 0) || (_width == 0)) {
            _multiplier = 0.0f;
        }
        else {
            _multiplier = _pixWidth / _width;
        }
    }

    public int getGaugeEnvIndex() {
        return _gaugeEnvIndex;
    }

    public boolean setGaugeEnvIndex(int gaugeEnvIndex) {
        boolean isChanged = false;
        if (_gaugeEnvIndex != gaugeEnvIndex) {
            if ((gaugeEnvIndex >= 0) && (gaugeEnvIndex < _gaugeEnvCount)) {
                _gaugeEnvIndex = gaugeEnvIndex;
                // Without a set the index is only stored, and a later setGaugeEnvSet applies it.
                if (_gaugeEnvSet != null) {
                    _setGaugeEnvCommon();
                }
                isChanged = true;
            }
        }
        return isChanged;
    }

    public GraphGaugeEnv getGaugeEnv() {
        return _gaugeEnv;
    }

    public float getPixelWidth() {
        return _pixWidth;
    }

    /**
     * Can be called before or after a set is installed, since the multiplier is rebuilt from
     * whatever _width currently holds.
     */
    public void setPixelWidth(float pixWidth) {
        _pixWidth = pixWidth;
        createMultiplier();
    }

    /**
     * 計測値からY座標算出
     * @param value 計測値
     * @return Y座標
     */
    public float calculatePositionWithValue(float value) {
        // With style 1 the value is first converted by CalcTool.convertKpToNm; then with start 10
        // and multiplier 2, value 25 gives 30.
        if (_gaugeEnvSet.getStyle() == 1) {
            value = CalcTool.convertKpToNm(value);
        }
        return (value - _gaugeEnv.getStart()) * _multiplier;
    }
}
