/*
 * Draws a ring of dots, one for each pedal position, into an offscreen bitmap and marks the
 * current position in red. setPedalPositionCount must run first: it spaces the positions evenly
 * around a circle, stores their centres in PosData, and paints them all white. setPedalPosition
 * then repaints the previous marker white, paints the new one red, and shows the index in the text
 * view. A single Canvas and Paint are shared and pointed at whichever bitmap is being drawn.
 * dispatchDraw copies the view bitmap over the children.
 */
package jp.co.bratavia.bu01a.view.maintenance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * ペダル位置検出装置の状態描画ビューを表すクラスです。
 *
 */
public class PedalPositionView extends StateContentView {
    /** ペダル位置データ配列 */
    private PosData _posDataArray[];
    /** 直前のペダル位置 */
    private int _prevPos = -1;
    /** 円態表示用ビットマップ */
    private Bitmap _viewBitmap;
    /** 円態落書き用ビットマップ */
    private Bitmap _circleBitmap;
    /** ビットマップ描画用キャンバス */
    private Canvas _bitmapCanvas;
    /** 表示用ペイント */
    private Paint _paint;
    /** ペダル位置数表示用テキストビュー */
    private TextView _textView;

    /**
     * {@code PedalPositionView} オブジェクトを生成します。
     * @param context コンテキスト
     */
    public PedalPositionView(Context context) {
        super(context);
    }

    /**
     * {@code PedalPositionView} オブジェクトを生成します。
     * @param context コンテキスト
     * @param attrs タグで記述された属性
     */
    public PedalPositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@code PedalPositionView} オブジェクトを生成します。
     * @param context コンテキスト
     * @param attrs タグで記述された属性
     * @param defStyle スタイル
     */
    public PedalPositionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PedalPositionView(Context context, AttributeSet attrs,
                             int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _textView = (TextView) findViewById(R.id.text);
    }

    @Override
    public boolean setPedalPositionCount(int posCount, int width, int height) {
        // Non-positive counts are rejected before posCount is used as a divisor and as an array
        // length.
        if (posCount <= 0)
            return false;

        // The old index may not exist in the new array, and the old bitmap is being replaced, so
        // no earlier marker is erased.
        _prevPos = -1;

        // The ring radius is half the shorter side minus a 32 px margin. For example, 400×300 with
        // 12 positions gives a radius of 150 − 32 = 118 and an arc spacing of about 61.8.
        // Subtracting the 2 px gap gives len 59, and a dot radius of 29.5.
        float minSize = width < height ? width : height;
        float radius = minSize / 2.f - 32.f;
        double interval = 2 * Math.PI * radius / posCount;
        final double pad = 2;
        int len = (int) (interval - pad);
        float bitmapRadius = len / 2.f;

        // The canvas and paint are created once and reused by every later setup call and marker
        // update.
        if (_bitmapCanvas == null) {
            _bitmapCanvas = new Canvas();
            _paint = new Paint();
            _paint.setStyle(Paint.Style.FILL);
        }

        // This bitmap holds one white disc of diameter len. Later, setPedalPosition reads only its
        // width, to size the marker.
        _circleBitmap = Bitmap.createBitmap(len, len, Bitmap.Config.ARGB_4444);
        _bitmapCanvas.setBitmap(_circleBitmap);
        _paint.setColor(Color.WHITE);
        _paint.setAntiAlias(false);
        _bitmapCanvas.drawCircle(bitmapRadius, bitmapRadius, bitmapRadius, _paint);

        // The canvas is now pointed at the full-size bitmap that dispatchDraw shows. Anti-aliasing
        // is switched on for the ring dots and the markers.
        _viewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        _bitmapCanvas.setBitmap(_viewBitmap);
        _paint.setAntiAlias(true);

        _posDataArray = new PosData[posCount];
        // Starting at −π/2 puts index 0 at the top. Because screen y grows downward, increasing
        // angles go clockwise, so 4 positions land at top, right, bottom and left.
        double startAngle = -Math.PI / 2;
        double lw = width / 2.;
        double lh = height / 2.;
        int i;
        for (i = 0; i < posCount; i++) {
            double angle = 2 * Math.PI * i / posCount + startAngle;
            float x = (float) (lw + radius * Math.cos(angle));
            float y = (float) (lh + radius * Math.sin(angle));
            _posDataArray[i] = new PosData(x, y);
            _bitmapCanvas.drawCircle(x, y, bitmapRadius, _paint);
        }

        invalidate();
        return true;
    }

    @Override
    public void setPedalPosition(int pos) {
        // The call is ignored before the first setup and for any index outside the current ring.
        if (_posDataArray == null || pos < 0 || pos >= _posDataArray.length)
            return;

        _textView.setText(String.format("%02d", pos));

        // For len 59 this gives 29.5, the same radius as the ring dots, so a repaint covers the
        // dot exactly.
        float radius = _circleBitmap.getWidth() / 2.f;
        // _prevPos is −1 right after setup, so the first marker has nothing to erase.
        if (_prevPos >= 0) {
            _paint.setColor(Color.WHITE);
            drawCircle(_prevPos, radius); // 以前の場所を消す。
        }

        _paint.setColor(Color.RED);
        drawCircle(pos, radius); // 新しい場所を描く。

        _prevPos = pos;

        invalidate();
    }

    /**
     * Paints a disc at the stored centre for pos in whatever colour the paint currently has, so
     * callers set the colour first. pos must be a valid index into the current array.
     */
    public void drawCircle(int pos, float radius) {
        PosData p = _posDataArray[pos];
        _bitmapCanvas.drawCircle(p.getXPos(), p.getYPos(), radius, _paint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The bitmap is null until the first successful setup. It is drawn after the children, so
        // it sits on top of them.
        if (_viewBitmap != null)
            canvas.drawBitmap(_viewBitmap, 0, 0, null);
    }

    /**
     * ペダル位置データの情報構造体を表すクラスです。
     *
     */
    class PosData {
        /**
         * Centre coordinates of one position, in view pixels, fixed when the ring is laid out.
         */
        private float _xpos;
        private float _ypos;

        /**
         * {@code PosData} オブジェクトを生成します。
         * @param x X座標
         * @param y Y座標
         */
        public PosData(float x, float y) {
            _xpos = x;
            _ypos = y;
        }

        /**
         * X座標を返します。
         * @return X座標
         */
        public float getXPos() {
            return _xpos;
        }

        /**
         * Y座標を返します。
         * @return Y座標
         */
        public float getYPos() {
            return _ypos;
        }
    }
}
