/*
 * Builds a square drawing area for graph subclasses: on each layout pass it takes the shorter of
 * the view's width and height as the size, the view's middle as the centre, and a radius inset
 * from that square, and hands them out through protected getters. It also keeps the current range
 * data for the graph. Subclasses implement setRangeData and can call _setRangeData, which stores
 * the new value and reports whether it changed, so they can decide whether to redraw. The
 * horizontal side offset is converted from dp to pixels once, at construction.
 */
package jp.co.bratavia.bu01a.view.poweranalysis;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.activities.mode.power_analysis.RangeDataList.RangeData;

/**
 * グラフ表示パーツの抽象クラス
 */
public abstract class GraphViewBase extends View {

    private final static float SIDE_HORIZONTAL_OFFSET = 30;

    private float _centerX, _centerY, _r, _sideHorizontalOffset;
    private int _size;

    private RangeData _rangeData;


    public GraphViewBase(Context context) {
        super(context);
        prepare(context, null);
    }

    public GraphViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare(context, null);
    }

    public GraphViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepare(context, null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GraphViewBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        prepare(context, null);
    }

    private void prepare(Context context, AttributeSet attrs) {
        _sideHorizontalOffset = CalcTool.convertFloatDpToPx(SIDE_HORIZONTAL_OFFSET);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // These are recomputed on every layout, so the getters give stale values until the first
        // layout has run.
        int w = getWidth();
        int h = getHeight();

        if (w < h) {
            _size = w;

        } else {
            _size = h;
        }

        _centerX = w / 2f;
        _centerY = h / 2f;

        // For a 300x500 view, _size is 300, the centre is (150, 250) and the radius is 300 / 2 -
        // 20 = 130; a shorter side under 40 px gives a negative radius.
        _r = (float) _size / 2f - 20f;
    }

    public float getSideHorizontalOffset() {
        return _sideHorizontalOffset;
    }

    protected int getSize() {
        return _size;
    }

    protected float getCenterX() {
        return _centerX;
    }

    protected float getCenterY() {
        return _centerY;
    }

    protected float getR() {
        return _r;
    }

    protected RangeData getRangeData() {
        return _rangeData;
    }

    /**
     * 表示範囲のデータを設定する<br><br>
     * ※すべてのGraphViewの表示範囲を変更する際は{@link GraphViewController}側を変更すること
     *
     * @param rangeData 表示範囲データ
     */
    public abstract void setRangeData(RangeData rangeData);

    /**
     * _rangeDataの値を設定する.
     *
     * @param rangeData 表示範囲のデータ
     *
     * @return true: 変更あり / false: 変更なし
     */
    protected boolean _setRangeData(RangeData rangeData) {

        // This compares references, not contents, so an equal but distinct RangeData object still
        // counts as a change and returns true.
        if (_rangeData == rangeData) {
            //既に要求されたデータが同じであるなら何もせず
            return false;
        }

        _rangeData = rangeData;

        return true;
    }
}
