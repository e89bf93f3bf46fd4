/*
 * Shows a horizontally scrolling strip of graph cells in a RecyclerView between a left and an
 * optional right vertical meter, and links style buttons, an event-flag button and horizontal and
 * vertical zoom buttons to one shared GraphEnv. setup must run before the first layout, because
 * onLayout builds the adapter from _graphEnv once, sizes the environment from the RecyclerView's
 * real size and sets up the meters. Callers then push time, appended data and program-data changes
 * through the tell* methods, and each is forwarded to the GraphCell children attached at that
 * moment. Two GraphZoomController instances call back zoomChanged, which updates the environment's
 * gauge index and rescales the scroll position. Scrolling follows the current time until the user
 * touches the list, and resumes once the manual position catches up with the last automatic
 * target.
 */
package jp.co.bratavia.bu01a.graph.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.list.EventFlagDataList;
import jp.co.bratavia.bu01a.graph.GraphResources;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.bratavia.bu01a.graph.widget.StyledButton;

/**
 * 真ん中のグラフと左右の目盛を表示するビュー
 */
public class GraphView
    extends RelativeLayout
    implements View.OnClickListener, View.OnTouchListener, GraphZoomController.OnZoomListener
{
    /** グラフボタンクリックリスナー */
    public interface OnStyledButtonClickListener {
        /**
         * クリックされた場合に呼ばれる
         * @param graphView　クリックされたグラフ表示用View
         */
        public void onStyledButtonClick(GraphView graphView);
    }

    /** グラフ拡大率変更リスナー */
    public interface OnScaleChangeListener {
        /**
         * 拡大率が変更した場合に呼ばれる
         * @param graphView 拡大率が変更されたグラフ表示用View
         * @param isVertical 縦軸の拡大率が変更された場合はtrue
         * @param scaleIndex 拡大率リスト上のインデックス
         */
        public void onScaleChange(GraphView graphView, boolean isVertical, int scaleIndex);
    }

    /**
     * Working copy of the environment's automatic vertical zoom setting. It is loaded in setup and
     * setAppendable, and cleared when the user changes vertical zoom or when automatic zoom
     * reaches the last index, so automatic zooming stays off until setAppendable reloads it.
     */
    private boolean _isAutomaticVerticalScaleChangeEnabled;
    private boolean _isAutomaticVerticalScaleChangeEnabledCopy;

    ////////////////////////////////////////////////////////////////////////////////
    // 子View
    ////////////////////////////////////////////////////////////////////////////////
    private View _eventFlagButton;
    /**
     * Laid out horizontally in setup, and every child is cast to GraphCell by the tell* methods,
     * so the adapter must only create GraphCell views.
     */
    private RecyclerView _recyclerView;

    // 左側
    private StyledButton _leftStyledButton;
    private GraphVerticalMeterView _leftVMeterView;

    // 右側
    private GraphVerticalMeterView _rightVMeterView;
    private StyledButton _rightStyledButton;


    ////////////////////////////////////////////////////////////////////////////////
    // データ関連
    ////////////////////////////////////////////////////////////////////////////////
    private GraphEnv _graphEnv;
    /**
     * Stays null until the first onLayout, and that null check is what limits environment sizing
     * and adapter creation to a single run.
     */
    private GraphViewAdapter _adapter;
    private LinearLayoutManager _layoutManager;

    /** スクロール位置 */
    private int _scrollPos;
    /** 自動的にスクロールするときの位置 */
    private int _autoScrollPos;
    /** スクロールが自動であればtrue */
    private boolean _isScrollAutomatic;

    ////////////////////////////////////////////////////////////////////////////////
    // その他
    ////////////////////////////////////////////////////////////////////////////////
    private boolean _eventFlagButtonEnabledByView;
    /**
     * The event flag button is enabled only when both this flag and _eventFlagButtonEnabledByView
     * are true. This one starts true, so the view-side state decides alone until a caller disables
     * it.
     */
    private boolean _eventFlagButtonEnabledByCaller = true;
    private OnStyledButtonClickListener _styledButtonClickListener;

    /**
     * Null when there are no zoom buttons, or when there is no scale value set and at most one
     * gauge environment; most uses check for null.
     */
    private GraphZoomController _hZoomController;
    private GraphZoomController _vZoomController;
    private OnScaleChangeListener _scaleChangeListener;
    private GraphResources _rsrcs;
    private boolean _isVerticalScaleChangeNeeded;

    /**
     * コンストラクタ
     * @param context
     */
    public GraphView(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     */
    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare(context, attrs);
    }

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public GraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepare(context, attrs);
    }

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    public GraphView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        prepare(context, attrs);
    }

    /**
     * 準備処理
     * @param context 対象Context
     * @param attrs 属性情報
     */
    private void prepare(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GraphView);
        // Reads the first attribute of the GraphView styleable as a resource id, giving -1 when it
        // is absent; recycle releases the TypedArray before the id is passed on.
        int resId = typedArray.getResourceId(0, -1);
        typedArray.recycle();
        _rsrcs = new GraphResources(resId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The left meter is used later without null checks, so the inflated layout must contain
        // leftVMeter, while rightVMeter is optional in most paths.
        _leftVMeterView = (GraphVerticalMeterView)findViewById(R.id.leftVMeter);
        _rightVMeterView = (GraphVerticalMeterView)findViewById(R.id.rightVMeter);
        _recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        // The scroll listener feeds each dx into tellScrolled so _scrollPos tracks the real pixel
        // offset; the touch listener detects a user drag so automatic following can stop.
        _recyclerView.addOnScrollListener(new OnScrollListener(this));
        _recyclerView.setOnTouchListener(this);
    }

    /**
     * メインメーター横のViewの横幅を設定する
     * @param width 横幅
     */
    public void setLeftPartWidth(int width) {
        View left = findViewById(R.id.left);
        ViewGroup.LayoutParams lp = left.getLayoutParams();
        lp.width = width;
        // The layout params must be assigned back for the changed width to trigger a new layout.
        left.setLayoutParams(lp);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The RecyclerView's width and height are known only after layout, so the one-time sizing
        // happens here. It uses _graphEnv and _layoutManager, so setup must already have run.
        if (_adapter == null) {
            GraphViewAdapter adapter = new GraphViewAdapter(_graphEnv, _rsrcs, getContext());
            // 空間を設定させ、左メータービューの高さを取得する
            _graphEnv.setupForView(_recyclerView.getWidth(), _recyclerView.getHeight(),
                                   _leftVMeterView.getMeteredHeight());
            // The adapter is attached after setupForView so that onCreateViewHolder sizes the
            // cells from the configured cell display width and height.
            setAdapter(adapter);
            // 左右のメーターを設定する
            _leftVMeterView.setup(_graphEnv, _rsrcs, _graphEnv.getMainCalculator(), false);
            _leftVMeterView.setStepResultUnitViewShown(_graphEnv.isStepResultShown());
            if (_rightVMeterView != null) _rightVMeterView.setup(_graphEnv, _rsrcs, _graphEnv.getSubCalculator(), true);
            resetScroll();
            if (_graphEnv.isAutomaticVerticalScaleChangeEnabled()) {
                // The first automatic vertical zoom check runs 32 ms later on the view's message
                // queue, not inside the layout pass.
                postDelayed(_automaticVZoomRunnable, 32L);
            }
        }
    }
    
    /**
     * A single shared instance lets scheduleAutomaticVZoomChange remove a pending run before
     * posting, so that only one check is queued at a time.
     */
    private final Runnable _automaticVZoomRunnable = new Runnable() {
        @Override
        public void run() {
            changeVZoomAutomatically();
        }
    };

    /**
     * セットアップする
     * @param graphEnv グラフに関する環境
     * @param leftStyledButton 左のグラフスタイルボタン
     * @param rightStyledButton 右のグラフスタイルボタン
     * @param eventFlagButton イベントフラグボタン
     * @param hInButton 拡大ボタン(横)
     * @param hOutButton 縮小ボタン(横)
     * @param vInButton 拡大ボタン(縦)
     * @param vOutButton 縮小ボタン(縦)
     */
    public void setup(GraphEnv graphEnv, View leftStyledButton, View rightStyledButton, View eventFlagButton,
                      View hInButton, View hOutButton, View vInButton, View vOutButton) {
        _graphEnv = graphEnv;
        _isAutomaticVerticalScaleChangeEnabled = _graphEnv.isAutomaticVerticalScaleChangeEnabled();
        _rsrcs.setup(this);

        // Horizontal and not reversed, so cell i starts at x = i * cell display width;
        // scrollToPosition relies on this when it splits a pixel position into a cell index and an
        // offset.
        _layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        _recyclerView.setLayoutManager(_layoutManager);
        _leftStyledButton = setupStyledButton(leftStyledButton, graphEnv.getMainStyle());
        _rightStyledButton = setupStyledButton(rightStyledButton, graphEnv.getSubStyle());
        _eventFlagButton = eventFlagButton;
        if (_eventFlagButton != null) {
            // Records the button's current state as the view-side flag, then forces it off until
            // setAppendable. If the button started enabled, the flag becomes true and the
            // following call disables it; if it started disabled, that call returns early and the
            // button stays disabled.
            _eventFlagButtonEnabledByView = _eventFlagButton.isEnabled();
            _setEventFlagButtonEnabled(false);
            _eventFlagButton.setOnClickListener(this);
        }
        // Uses the horizontal scale value set if present, otherwise the number of horizontal gauge
        // environments. The controller's starting index is pushed into the horizontal environment
        // so the cell widths match the zoom buttons.
        _hZoomController = GraphZoomController.create(graphEnv.getHScaleValueSet(),
                                                      graphEnv.getHorizontalEnv().getGaugeEnvCount(), hInButton, hOutButton, this);
        if (_hZoomController != null) _graphEnv.getHorizontalEnv().setGaugeEnvAtIndex(_hZoomController.getIndex());
        _vZoomController = GraphZoomController.create(graphEnv.getVScaleValueSet(),
                                                      graphEnv.getVerticalGaugeEnvCount(), vInButton, vOutButton, this);
        // Brings the environment's vertical gauge index into line with the controller, or with 0
        // when there is no controller, and notifies the meters and cells only if it differed.
        setVerticalGaugeIndex();
    }

    /**
     * グラフスタイルボタンのセットアップを行う
     * @param v 対象View
     * @param style スタイル
     * @return StyledButtonたるViewオブジェクト
     */
    private StyledButton setupStyledButton(View v, int style) {
        // A null view is accepted and leaves that button field null.
        if (v == null) { return null; }
        StyledButton btn = (StyledButton)v;
        btn.setStyle(style);
        btn.setOnClickListener(this);
        return btn;
    }

    /**
     * アダプタを設定する
     * @param adapter
     */
    private void setAdapter(GraphViewAdapter adapter) {
        _adapter = adapter;
        _recyclerView.setAdapter(_adapter);
    }

    /**
     * データをリセットする
     */
    public void reset() {
        // Needs the adapter, so it can only be used after the first layout.
        resetScroll();
        setTime(0);
        _adapter.notifyDataSetChanged();
    }

    /**
     * スクロールをリセットする
     */
    private void resetScroll() {
        // Zeroing both positions and turning automatic scrolling back on makes the view follow
        // setTime from the start again.
        _scrollPos = 0;
        _autoScrollPos = 0;
        _layoutManager.scrollToPosition(0);
        _isScrollAutomatic = true;
    }

    /**
     * データ追加可能状態にする
     */
    public void setAppendable() {
        // Reloads the automatic zoom setting, so a user override from an earlier append session no
        // longer blocks it. Then it blocks clicks on the list, enables the view side of the event
        // flag button and queues a zoom check.
        _isAutomaticVerticalScaleChangeEnabled = _graphEnv.isAutomaticVerticalScaleChangeEnabled();
        _recyclerView.setClickable(false);
        _setEventFlagButtonEnabled(true);
        scheduleAutomaticVZoomChange();
    }

    public void setEventFlagButtonEnabled(boolean enabled) {
        // A repeated value does nothing; otherwise the combined enabled state is applied again.
        if (_eventFlagButtonEnabledByCaller == enabled) return;
        _eventFlagButtonEnabledByCaller = enabled;
        _setEventFlagButtonEnabled();
    }

    private void _setEventFlagButtonEnabled(boolean enabled) {
        // The view-side flag goes through the same combine step as the caller-side flag, so
        // neither one alone can enable the button.
        if (_eventFlagButtonEnabledByView == enabled) return;
        _eventFlagButtonEnabledByView = enabled;
        _setEventFlagButtonEnabled();
    }

    private void _setEventFlagButtonEnabled() {
        if (_eventFlagButton != null) {
            if(_eventFlagButtonEnabledByView && _eventFlagButtonEnabledByCaller)
            	_eventFlagButton.setEnabled(true);
            else
            	_eventFlagButton.setEnabled(false);
        }
    }

    /**
     * 横軸拡大率を変えることができるようであればtrue
     * @return 横軸拡大率を変えることができるようであればtrue
     */
    public boolean isHScaleChangable() { return _hZoomController != null; }

    /**
     * データ追加を終了する
     */
    public void finishAppend() {
        // Re-enables clicks on the list and disables the event flag button from the view side
        // until the next setAppendable.
        _recyclerView.setClickable(true);
        _setEventFlagButtonEnabled(false);
    }

    /**
     * グラフスタイルボタンクリック時に呼ばれる処理を設定する
     * @param listener 処理
     */
    public void setOnStyledButtonClickListener(OnStyledButtonClickListener listener) {
        _styledButtonClickListener = listener;
    }

    /**
     * グラフス拡大率変更リスナーを設定する
     * @param listener リスナー
     */
    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        _scaleChangeListener = listener;
    }

    /**
     * グラフに関する環境を返す
     * @return
     */
    public GraphEnv getGraphEnv() { return _graphEnv; }

    /**
     * グラフに関するリソースを返す
     * @return
     */
    public GraphResources getGraphResources() { return _rsrcs; }

    /**
     * 現在時間を設定する
     * @param sec
     */
    public void setTime(float sec) {
        // Negative times are ignored. The time is stored in the adapter so that cells bound later
        // get it in onBindViewHolder, while attached cells are updated directly only when a cursor
        // layer exists (index >= 0).
        if (sec < 0) { return; }
        _adapter.setTime(sec);
        if (_graphEnv.getCursorLayerIndex() >= 0) {
            int cnt = _recyclerView.getChildCount();
            for (int i = 0; i < cnt; ++i) {
                GraphCell cell = (GraphCell)_recyclerView.getChildAt(i);
                cell.setTime(sec);
            }
        }
        GraphHorizontalEnv env = _graphEnv.getHorizontalEnv();
        // The target is the time's position minus the cursor limit display position, so the cursor
        // stays at that display offset. The int cast truncates, and the range is clamped to
        // 0..cellDispWidth*(cellCount-1); for example, 5 cells of 300 give a maximum of 1200.
        float pos = (int)(env.calculatePositionAtTime(sec) - env.getCursorLimitDispPos());
        if (pos < 0) {
            pos = 0;
        } else {
            float maxPos = env.getCellDispWidth() * (env.getCellCount() - 1);
            if (pos > maxPos) { pos = maxPos; }
        }
        // After the user takes over scrolling, the adapter and cells still get the time, but the
        // view stays where the user left it.
        if (_isScrollAutomatic) {
            scrollToPosition(env, Math.round(pos));
        }
    }

    /**
     * 指定の位置までスクロールする
     * @param env 横軸環境
     * @param pos グラフ内での位置
     */
    private void scrollToPosition(GraphHorizontalEnv env, int pos) {
        pos = Math.round(pos);
        if (pos < 0) pos = 0;
        else {
            int maxPos = env.getCellDispWidth() * (env.getCellCount() - 1);
            if (pos > maxPos) pos = maxPos;
        }
        // Both positions are set to the target, so tellScrolled measures manual scrolling from
        // this point.
        _autoScrollPos = pos;
        _scrollPos = _autoScrollPos;
        int cellWidth = env.getCellDispWidth();
        // Splits the pixel position into a cell and an offset inside it. For example, pos 750 with
        // a cell width of 300 gives cellIdx 2, dx 600 and offset -150, which puts cell 2's left
        // edge 150 px before the list start.
        int cellIdx = pos / cellWidth;
        int dx = cellIdx * cellWidth;
        _layoutManager.scrollToPositionWithOffset(cellIdx, -(pos - dx));
    }

    //region VerticalZoom

    private boolean setVerticalGaugeIndex() {
        // Returns true only when the environment's index actually changed, after notifying both
        // meters and the attached cells.
        int gaugeIdx = 0;
        if (_vZoomController != null) gaugeIdx = _vZoomController.getIndex();
        if (gaugeIdx == _graphEnv.getVerticalGaugeEnvIndex()) return false;
        _graphEnv.setVerticalGaugeEnvIndex(gaugeIdx);
        _leftVMeterView.tellModifyCalculator();
        if (_rightVMeterView != null) _rightVMeterView.tellModifyCalculator();
        _tellModifyEnvironments();
        return true;
    }

    /**
     * 縦の目盛のインデックスを変更し、目盛に反映させる
     * @param idx 縦の目盛のインデックス
     * @param isChangedByUser 操作に伴い変更されるときはtrue
     * @return 実際に変更されたときはtrue
     */
    public boolean setVerticalGaugeIndex(int idx, boolean isChangedByUser) {
        // The controller rejects an index that is out of range or unchanged; otherwise it calls
        // back zoomChanged, which applies the index to the environment and meters.
        return _vZoomController.setZoom(idx, isChangedByUser);
    }

    //endregion

    //region Scrolled

    /**
     * 横スクロールされたことを知らせる
     * @param dx
     */
    public void tellScrolled(int dx) {
        // Accumulates the scroll deltas. Once a manual position reaches the last automatic target,
        // following resumes; for example, with an auto target of 900, dragging back to 600 and
        // then forward past 900 turns automatic scrolling back on.
        _scrollPos += dx;
        if ((!_isScrollAutomatic) && (_scrollPos >= _autoScrollPos)) {
            _isScrollAutomatic = true;
        }
    }

    //endregion

    //region Update ProgramData

    /**
     * プログラムデータのリストが変更されたことを知らせる
     */
    public void tellChangeProgramDataList() {
        // Does nothing without a program assistant list; otherwise it resets the environment and
        // rebinds every cell.
        if (_graphEnv.getProgramAssistantList() == null) { return; }
        _graphEnv.reset();
        _recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * プログラムデータのリストが更新されたことを知らせる
     */
    public void tellUpdateProgramDataList() {
        if (_graphEnv.getProgramAssistantList() == null) { return; }
        // Updates only the attached cells in place, without rebinding.
        int cnt = _recyclerView.getChildCount();
        for (int i = 0; i < cnt; ++i) {
            ((GraphCell)_recyclerView.getChildAt(i)).tellUpdateProgramDataList();
        }
    }

    //endregion

    //region Append Data

    /**
     * データが追加されたことを知らせる
     * @param time 追加時間
     * @param value 値
     * @param type 種類
     */
    public void tellAppendData(float time, float value, int type) {
        // Only attached cells are told about the data; cells bound later go through
        // onBindViewHolder instead. Each append then queues an automatic vertical zoom check.
        int cnt = _recyclerView.getChildCount();
        for (int i = 0; i < cnt; ++i) {
            ((GraphCell)_recyclerView.getChildAt(i)).tellAppendData(time, value, type);
        }
        scheduleAutomaticVZoomChange();
    }

    /**
     * HeartRateデータが追加されたことを知らせる
     * @param time 追加時間
     * @param value 値
     */
    public void tellAppendHeartRate(float time, float value) {
        int cnt = _recyclerView.getChildCount();
        for (int i = 0; i < cnt; ++i) {
            ((GraphCell)_recyclerView.getChildAt(i)).tellAppendHeartRate(time, value);
        }
        scheduleAutomaticVZoomChange();
    }

    /**
     * イベントフラグが追加されたことを知らせる
     * @param time
     */
    public void tellAppendEventFlag(float time) {
        // Unlike data appends, this does not queue a vertical zoom check.
        int cnt = _recyclerView.getChildCount();
        for (int i = 0; i < cnt; ++i) {
            ((GraphCell)_recyclerView.getChildAt(i)).tellAppendEventFlag(time);
        }
    }

    //endregion

    //region Total Time Data

    /**
     * プログラムデータが変更されたことを知らせる
     * @param type 種類
     * @param dataIdx データごとのインデックス
     * @param value 変更値
     */
    public void tellChangeProgramData(int type, int dataIdx, int value) {
        // 時間表示形式が2の場合のみ反映する
        if (_graphEnv.getHorizontalEnv().getTimeFormat() != 2) {
            return;
        }
        int cnt = _recyclerView.getChildCount();
        for (int i = 0; i < cnt; ++i) {
            ((GraphCell)_recyclerView.getChildAt(i)).tellChangeProgramData(type, dataIdx, value);
        }
    }

    //endregion

    //region Set Vertical Gauge Env

    public void setVerticalGaugeEnvStyleWithIndices(int mainGaugeIdx, int subGaugeIdx) {
        // The result is a bit mask: 0 means nothing changed, bit 1 marks the main (left) meter and
        // bit 4 the sub (right) meter. For example, 5 refreshes both meters, then the cells and
        // both style buttons.
        int result = _graphEnv.setVerticalGaugeEnvStyleWithIndices(mainGaugeIdx, subGaugeIdx);
        if (result == 0) { return; }
        if ((result & 1) != 0) _leftVMeterView.tellModifyCalculator();
        if (_rightVMeterView != null && (result & 4) != 0) {
            _rightVMeterView.tellModifyCalculator();
        }
        _tellModifyEnvironments();
        _leftStyledButton.setStyle(_graphEnv.getMainStyle());
        _rightStyledButton.setStyle(_graphEnv.getSubStyle());
    }

    /**
     * Reaches only the attached cells; cells that attach later are refreshed in
     * onViewAttachedToWindow.
     */
    private void _tellModifyEnvironments() {
        int cnt = _recyclerView.getChildCount();
        for (int i = 0; i < cnt; ++i) {
            ((GraphCell)_recyclerView.getChildAt(i)).tellModifyEnvironments();
        }
    }

    //endregion

    //region Automatic Vertical Scale Change

    private void scheduleAutomaticVZoomChange() {
        // Removing before posting keeps at most one check queued, so many appends in one frame
        // lead to a single changeVZoomAutomatically run.
        removeCallbacks(_automaticVZoomRunnable);
        post(_automaticVZoomRunnable);
    }

    //endregion

    //region Step Result

    public boolean isStepResultShown() { return _graphEnv.isStepResultShown(); }

    public void setStepResultShown(boolean isShown) {
        // The environment returns false when the value did not change, and then nothing is
        // redrawn.
        if (!_graphEnv.setStepResultShown(isShown)) return;
        _leftVMeterView.setStepResultUnitViewShown(isShown);
        // While step results are shown, the right meter is hidden with INVISIBLE, so it keeps its
        // space in the layout.
        _rightVMeterView.setVisibility(isShown ? INVISIBLE : VISIBLE);
        _tellModifyEnvironments();
    }

    //endregion

    //region General

    /**
     * プログラムなどにより、スケールなどの値が変更されている場合、それを反映させる
     */
    public void reflectValues() {
        // Each controller compares its index with its value set and applies any difference as a
        // user change, which for the vertical axis also turns automatic zoom off.
        if (_hZoomController != null) _hZoomController.update();
        if (_vZoomController != null) _vZoomController.update();
    }

    //endregion

    //region Program Events

    @Override
    public void onClick(View view) {
        // The same listener serves the event flag button and both style buttons, so dispatch
        // depends on which view was clicked.
        if (view == _eventFlagButton) {
            onClickEventFlagButton();
        } else if (view == _leftStyledButton || view == _rightStyledButton) {
            if (_styledButtonClickListener != null) { _styledButtonClickListener.onStyledButtonClick(this); }
        }
    }

    private void onClickEventFlagButton() {
        EventFlagDataList eventFlagDataList = getGraphEnv().getEventFlagDataList();
        if (eventFlagDataList == null) { return; }
        // イベントフラグは40個まで
        if (eventFlagDataList.getCount() >= 40) { return; }
        // The adapter's time is the last value given to setTime. It is stored in milliseconds in
        // the list, while the cells are told in seconds.
        float timeToAdd = _adapter.getTime();
        eventFlagDataList.addEventFlag(CalcTool.convertSecondToMillis(timeToAdd));
        tellAppendEventFlag(timeToAdd);
        if (eventFlagDataList.getCount() >= 40) {
            _setEventFlagButtonEnabled(false);
        }
    }

    /**
     * Runs only when the environment asks for a vertical scale change and a controller exists. If
     * automatic zoom is off, the request is just cleared.
     */
    private void changeVZoomAutomatically() {
        if (!_graphEnv.isVerticalScaleChangeNeeded()) return;
        if (_vZoomController == null) return;
        if (!_isAutomaticVerticalScaleChangeEnabled) {
            _graphEnv.setVerticalScaleChangeNeeded(false);
            return;
        }
        // Steps one index toward the zoom-out end. At the last index setZoom returns false and the
        // request stays pending.
        boolean isZoomed =_vZoomController.setZoom(_vZoomController.getIndex() + 1, false);
        if (!isZoomed) return;
        _graphEnv.setVerticalScaleChangeNeeded(false);
        // Reaching the last index turns automatic zoom off, because no further step is possible.
        if (_vZoomController.getIndex() >= _vZoomController.getCount() - 1) {
            _isAutomaticVerticalScaleChangeEnabled = false;
        }
    }

    //endregion

    //region Implementation of Listener

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The first finger down turns automatic following off. Returning false lets the
        // RecyclerView still handle the touch and scroll.
        if ((_isScrollAutomatic) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
            _isScrollAutomatic = false;
        }
        return false;
    }

    @Override
    public void zoomChanged(GraphZoomController zoomController, boolean isChangedByUser) {
        boolean isVertical = false;
        int index = 0;
        if (zoomController == _vZoomController) {
            // Any user change of vertical zoom turns automatic zooming off.
            if (isChangedByUser) _isAutomaticVerticalScaleChangeEnabled = false;
            // Returns without telling the listener when the environment already had this index.
            if (!setVerticalGaugeIndex()) return;
            isVertical = true;
            index = _graphEnv.getVerticalGaugeEnvIndex();
            // An automatic step queues another check, so zooming continues one step at a time
            // until the environment stops asking or the last index is reached.
            if ((!isChangedByUser) && (_isAutomaticVerticalScaleChangeEnabled)) {
                scheduleAutomaticVZoomChange();
            }
        } else if (zoomController == _hZoomController) {
            GraphHorizontalEnv env = _graphEnv.getHorizontalEnv();
            index = 0;
            if (_hZoomController != null) index = _hZoomController.getIndex();
            if (index == env.getGaugeEnvIndex()) return;
            // The width is read before switching the gauge environment, because the scroll
            // position has to be rescaled from the old width.
            float oldWidth = env.getCellWidth();
            env.setGaugeEnvAtIndex(index);
            _adapter.notifyDataSetChanged();
            float newWidth = env.getCellWidth();
            // 表示の中央位置を保ったままスクロール位置を換算する
            float dispWidth = ((float)env.getCellDispWidth()) / 2;
            // Scales the scroll position about half a cell display width. For example, with
            // _scrollPos 1000, half-width 150, old width 200 and new width 100, the result is
            // (1150*200/100)-150 = 2150.
            float newPos = (_scrollPos + dispWidth) * oldWidth / newWidth;
            newPos -= dispWidth;
            scrollToPosition(env, (int)newPos);
        } else {
            return;
        }

        if (_scaleChangeListener != null) {
            _scaleChangeListener.onScaleChange(this, isVertical, index);
        }
    }

    //endregion

    //region Holder Class

    /**
     * グラフCell用ViewHolder
     */
    private static class GraphCellHolder extends RecyclerView.ViewHolder {
        private GraphCell _cell;

        /**
         * コンストラクタ
         * @param cell GraphCell(View)
         */
        public GraphCellHolder(GraphCell cell) {
            super(cell);
            _cell = cell;
        }

        /**
         * GraphCell(View)を返す
         * @return GraphCell(View)
         */
        public GraphCell getCell() { return _cell; }
    }

    //endregion

    //region Adapter Class

    /**
     * グラフ表示用アダプター
     */
    private static class GraphViewAdapter extends RecyclerView.Adapter<GraphCellHolder> {
        private GraphEnv _graphEnv;
        private GraphResources _rsrcs;
        /** Context */
        private Context _context;
        /** 時間 */
        private float _time;

        /**
         * Also read by the event flag button to stamp new flags with the current time.
         */
        public float getTime() { return _time; }
        public void setTime(float time) { _time = time; }

        /**
         * コンストラクタ
         * @param graphEnv グラフの描画環境
         * @param rsrcs グラフに関するリソース
         * @param context Context
         */
        public GraphViewAdapter(GraphEnv graphEnv, GraphResources rsrcs, Context context) {
            super();
            _graphEnv = graphEnv;
            _context = context;
            _rsrcs = rsrcs;
        }

        /**
         * グラフ描画環境を返す
         * @return グラフ描画環境
         */
        public GraphEnv getGraphEnv() { return _graphEnv; }

        @Override
        public GraphCellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating without a parent drops the root layout params, so explicit params with the
            // cell display size are set right after.
            GraphCell cell = (GraphCell)LayoutInflater.from(_context).inflate(_rsrcs.getCellResId(), null);
            cell.setTintColor(_rsrcs.getTintColor());
            cell.setLayoutParams(new ViewGroup.LayoutParams(_graphEnv.getCellDispWidth(),
                                                            _graphEnv.getCellDispHeight()));
            return new GraphCellHolder(cell);
        }

        @Override
        public void onBindViewHolder(GraphCellHolder holder, int position) {
            GraphCell cell = holder.getCell();
            // The adapter position indexes the horizontal environment's cell environments
            // directly, so the item count and the cell environments must match.
            cell.setup(_graphEnv.getHorizontalEnv().getCellEnvAtIndex(position), _rsrcs);
            cell.setTime(_time);
        }

        @Override
        public int getItemCount() {
            return _graphEnv.getCellCount();
        }

        @Override
        public void onViewAttachedToWindow(GraphCellHolder holder) {
            // Attached cells are the only ones notified of environment changes, so a recycled cell
            // refreshes here to pick up changes made while it was detached.
            holder.getCell().tellModifyEnvironments();
        }
    }
    //endregion

    //region Other Inner Class


    class OnScrollListener extends RecyclerView.OnScrollListener {
        private GraphView _graphView;

        /**
         * コンストラクタ
         * @param graphView
         */
        public OnScrollListener(GraphView graphView) {
            super();
            _graphView = graphView;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Passes only horizontal movement; vertical movement is ignored.
            _graphView.tellScrolled(dx);
        }
    }
    //endregion
}
