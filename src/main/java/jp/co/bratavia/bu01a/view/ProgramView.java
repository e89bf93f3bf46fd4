/*
 * Builds the program-editing screen inside this frame. The constructors that take attributes read
 * layout resource ids and bar parameters from XML. onFinishInflate then inflates the main layout
 * into this view, hands the saved parameters to the top and bottom bars, and can add a zoom-button
 * set and a program list into placeholder frames. Callers reach the graph, bars, zoom buttons and
 * list through the getters, which return null for any part whose resource id or placeholder was
 * absent. The getters only return these parts once inflation has finished.
 */
package jp.co.bratavia.bu01a.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.graph.view.GraphView;
import jp.co.bratavia.bu01a.view.bar.BottomBar;
import jp.co.bratavia.bu01a.view.bar.BottomBarParameter;
import jp.co.bratavia.bu01a.view.bar.TopBar;
import jp.co.bratavia.bu01a.view.bar.TopBarParameter;
import jp.co.bratavia.bu01a.view.program.ProgramListView;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * プログラム編集時の主要UI
 */
public class ProgramView extends FrameLayout
{
    //------------------------------
    // メンバ変数
    //------------------------------
    private TopBar          _topBar;
    private BottomBar       _bottomBar;
    private GraphView       _graphView;
    private View            _hZoomInButton;
    private View            _hZoomOutButton;
    private View            _vZoomInButton;
    private View            _vZoomOutButton;
    private ProgramListView _programListView;

    /**
     * Resource ids read in prepare. -1 marks an attribute that was not given, and the later >= 0
     * checks skip that part.
     */
    private int             _programViewRsrcId;
    private int             _zoomButtonsRsrcId;
    private int             _programListRsrcId;
    private int             _programCellRsrcId;
    /**
     * These parameters are held only between construction and onFinishInflate, where they are
     * applied to the bars and then set to null.
     */
    private TopBarParameter _topBarParam;
    private BottomBarParameter _bottomBarParam;


    /**
     * Cell height in pixels from the Cell styleable, or -1 when that attribute is absent.
     */
    private int             _cellHeight;

    //------------------------------
    // メンバ関数
    //------------------------------
    /**
     * コンストラクタ
     */
    public ProgramView(Context context)
    {
        super(context);
    }

    /**
     * コンストラクタ
     */
    public ProgramView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        prepare(context, attrs);
    }

    /**
     * コンストラクタ
     */
    public ProgramView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        prepare(context, attrs);
    }

    /**
     * コンストラクタ
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgramView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        prepare(context, attrs);
    }

    /**
     * 準備
     */
    private void prepare(Context context, AttributeSet attrs)
    {
        // Attributes are read by their position in the ProgramView styleable array: 0 gives the
        // main layout, 3 the zoom buttons, 2 the program list and 1 the list cell.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgramView);
        _programViewRsrcId = a.getResourceId(0, -1);
        if (_programViewRsrcId < 0) MethodLog.d("programViewResourceIdが指定されていない");

        _zoomButtonsRsrcId = a.getResourceId(3, -1);
        _programListRsrcId = a.getResourceId(2, -1);
        _programCellRsrcId = a.getResourceId(1, -1);
        _topBarParam = TopBarParameter.create(context, attrs);
        _bottomBarParam = BottomBarParameter.create(context, attrs);

        // recycle returns the TypedArray to the framework, so it must not be read after this call.
        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.Cell);
        _cellHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();
    }

    /* (非 Javadoc)
     * @see android.view.ViewGroup#onFinishInflate()
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this makes the main layout's views children of this frame, so the
        // findViewById calls below can reach the bars and graph. The layout must contain topBar
        // and bottomBar, because both are used without a null check.
        inflater.inflate(_programViewRsrcId, this, true);

        _topBar = (TopBar)findViewById(R.id.topBar);
        _topBar.reflectParameter(_topBarParam);
        // Released once applied, since the parameter object is not read again.
        _topBarParam = null;

        _bottomBar = (BottomBar)findViewById(R.id.bottomBar);
        _bottomBar.reflectParameter(_bottomBarParam);
        _bottomBarParam = null;

        _graphView = (GraphView)findViewById(R.id.graphView);

        if (_zoomButtonsRsrcId >= 0)
        {
            FrameLayout base = (FrameLayout)findViewById(R.id.zoomButtonsBase);
            if (base != null)
            {
                // The buttons are inflated without a parent, so their layout params are built
                // here: wrap-content size, centred in the placeholder. If zoomButtonsBase is
                // missing, all four zoom-button fields stay null.
                View buttons = inflater.inflate(_zoomButtonsRsrcId, null);
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                param.gravity = Gravity.CENTER;

                base.addView(buttons, param);

                _hZoomInButton = buttons.findViewById(R.id.hZoomInButton);
                _hZoomOutButton = buttons.findViewById(R.id.hZoomOutButton);
                _vZoomInButton = buttons.findViewById(R.id.vZoomInButton);
                _vZoomOutButton = buttons.findViewById(R.id.vZoomOutButton);
            }
        }

        if (_programListRsrcId >= 0)
        {
            // The list layout's root must be a ProgramListView. It is inflated detached and then
            // added to the torqueListBase frame.
            _programListView = (ProgramListView)inflater.inflate(_programListRsrcId, null);
            FrameLayout base = (FrameLayout)findViewById(R.id.torqueListBase);
            base.addView(_programListView);
        }

        // The cell layout id is passed on only when a list was created, because it configures that
        // list.
        if ((_programCellRsrcId >= 0) && (_programListView != null))
        {
            _programListView.setCellLayoutResourceId(_programCellRsrcId);
        }
    }

    /**
     * {@link #_topBar}を取得
     * @return {@link #_topBar}
     */
    public TopBar getTopBar()
    {
        return _topBar;
    }

    /**
     * {@link #_bottomBar}を取得
     * @return {@link #_bottomBar}
     */
    public BottomBar getBottomBar()
    {
        return _bottomBar;
    }

    /**
     * {@link #_graphView}を取得
     * @return {@link #_graphView}
     */
    public GraphView getGraphView()
    {
        return _graphView;
    }

    /**
     * {@link #_hZoomInButton}を取得
     * @return {@link #_hZoomInButton}
     */
    public View getHZoomInButton()
    {
        return _hZoomInButton;
    }

    /**
     * {@link #_hZoomOutButton}を取得
     * @return {@link #_hZoomOutButton}
     */
    public View getHZoomOutButton()
    {
        return _hZoomOutButton;
    }

    /**
     * {@link #_vZoomInButton}を取得
     * @return {@link #_vZoomInButton}
     */
    public View getVZoomInButton()
    {
        return _vZoomInButton;
    }

    /**
     * {@link #_vZoomOutButton}を取得
     * @return {@link #_vZoomOutButton}
     */
    public View getVZoomOutButton()
    {
        return _vZoomOutButton;
    }

    /**
     * {@link #_programListView}を取得
     * @return {@link #_programListView}
     */
    public ProgramListView getTorqueListView()
    {
        // Returns the program list held in _programListView, or null when no list layout id was
        // given.
        return _programListView;
    }

    /**
     * Pixel height read from the Cell attribute in prepare, or -1 when that attribute was absent.
     */
    public int getCellHeight()
    {
        return _cellHeight;
    }
}
