/*
 * Builds the run and result screen in this frame. With automatic initialization, the view inflates
 * a standard layout and applies bar, meter and state-tray parameters read from XML; otherwise it
 * looks up the same ids among its own XML children. onFinishInflate also fills a bottom button
 * area and an editor area when their placeholder frames exist, and the getters return null for any
 * part not found. init, called after inflation, hides the parts that the current mode and
 * preferences mark as not visible.
 */
package jp.co.bratavia.bu01a.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.graph.view.GraphView;
import jp.co.bratavia.bu01a.graph.widget.StyledButton;
import jp.co.bratavia.bu01a.view.bar.TopBar;
import jp.co.bratavia.bu01a.view.bar.TopBarParameter;
import jp.co.bratavia.bu01a.view.meter.MeterView;
import jp.co.bratavia.bu01a.view.meter.MeterViewParameter;
import jp.co.bratavia.bu01a.view.runeditor.IRunEditor;
import jp.co.bratavia.bu01a.view.state.StateTray;
import jp.co.bratavia.bu01a.view.state.StateTrayParameter;
import jp.co.bratavia.lib.widget.ImageView;

/**
 * 実行中や結果表示の主要UI
 */
public class RunView extends FrameLayout
{
    //------------------------------
    // メンバ変数
    //------------------------------
    private boolean         _isAutomaticInitializeEnabled;
    /**
     * Selects the bottom layout that has an extra flag button; stays false unless automatic
     * initialization is on.
     */
    private boolean         _eventFlagEnabled;
    /**
     * Editor layout resource id. It is -1 both when the attribute is absent and when automatic
     * initialization is off, and then no editor is added.
     */
    private int             _editorLayoutId;
    private TopBar          _topBar;
    /**
     * These parameter objects live only until onFinishInflate applies them, and they stay null
     * when automatic initialization is off.
     */
    private TopBarParameter _topBarParam;
    private MeterView       _meterView;
    private MeterViewParameter _meterParam;
    private StateTray       _stateTray;
    private StateTrayParameter _stateTrayParam;
    private StyledButton    _styledButton0;
    private StyledButton    _styledButton1;
    private ImageView       _flagButton;
    private View            _zoomInButton;
    private View            _zoomOutButton;
    private IRunEditor      _runEditor;
    private GraphView       _graphView;

    //------------------------------
    // メンバ関数
    //------------------------------
    /**
     * コンストラクタ
     */
    public RunView(Context context)
    {
        super(context);
    }

    /**
     * コンストラクタ
     */
    public RunView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        prepare(context, attrs);
    }

    /**
     * コンストラクタ
     */
    public RunView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        prepare(context, attrs);
    }

    /**
     * コンストラクタ
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RunView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        prepare(context, attrs);
    }

    /**
     * 準備
     */
    private void prepare(Context context, AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RunView);
        // The stored flag is the negation of attribute index 1, so setting that attribute to true
        // turns automatic initialization off; leaving it absent keeps it on.
        _isAutomaticInitializeEnabled = !a.getBoolean(1, false);

        if (_isAutomaticInitializeEnabled)
        {
            _editorLayoutId = a.getResourceId(2, -1);
            _eventFlagEnabled = a.getBoolean(0, false);

            _topBarParam = TopBarParameter.create(context, attrs);
            _meterParam = MeterViewParameter.create(context, attrs);
            _stateTrayParam = StateTrayParameter.create(context, attrs);
        }

        else
        {
            // Forces the no-editor path in onFinishInflate, which also removes any editor added
            // earlier.
            _editorLayoutId = -1;
        }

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

        View view;
        if (_isAutomaticInitializeEnabled)
        {
            // The standard layout becomes child 0 of this frame, and the part lookups below search
            // only inside it; in the manual case they search this view's own children.
            inflater.inflate(R.layout.view_run, this, true);
            view = getChildAt(0);
        }

        else
        {
            view = this;
        }

        _topBar = (TopBar)view.findViewById(R.id.topBar);
        // Each parameter is discarded even when its target view is missing, so it is never applied
        // later.
        if (_topBarParam != null)
        {
            if (_topBar != null)
            {
                _topBar.reflectParameter(_topBarParam);
            }
            _topBarParam = null;
        }

        _meterView = (MeterView)view.findViewById(R.id.meter);
        if (_meterParam != null)
        {
            if (_meterView != null)
            {
                _meterView.reflectParameter(_meterParam);
            }
            _meterParam = null;
        }

        _stateTray = (StateTray)view.findViewById(R.id.stateTray);
        if (_stateTrayParam != null)
        {
            if (_stateTray != null)
            {
                _stateTray.reflectParameter(_stateTrayParam);
            }
            _stateTrayParam = null;
        }

        // Searched from this view rather than from view, so the placeholder is found in both the
        // inflated layout and the manual one.
        FrameLayout styledButtonBase = (FrameLayout)findViewById(R.id.styledButtonBase);
        if (styledButtonBase != null)
        {
            // Inflating with a root attaches the chosen layout to the placeholder, so the buttons
            // are then looked up inside the placeholder.
            inflater.inflate(_eventFlagEnabled ? R.layout.view_run_bottom_flagged : R.layout.view_run_bottom,
                    styledButtonBase);

            _styledButton0 = (StyledButton)styledButtonBase.findViewById(R.id.styledButton0);
            _styledButton1 = (StyledButton)styledButtonBase.findViewById(R.id.styledButton1);

            // A flag button being present makes both styled buttons narrow. This assumes the
            // layout that has the flag also has both styled buttons.
            if ((_flagButton = (ImageView)styledButtonBase.findViewById(R.id.flagButton)) != null)
            {
                _styledButton0.setNarrow(true);
                _styledButton1.setNarrow(true);
            }

            // The bottom area's vertical zoom ids are stored as the plain zoom buttons.
            _zoomInButton = styledButtonBase.findViewById(R.id.vZoomInButton);
            _zoomOutButton = styledButtonBase.findViewById(R.id.vZoomOutButton);
        }

        FrameLayout editorBase = (FrameLayout)findViewById(R.id.editorBase);
        if (editorBase != null)
        {
            boolean isRingProgressUsed = false;
            if (_editorLayoutId != -1)
            {
                // Example: with the ring progress layout as the editor, isRingProgressUsed is true
                // and the editorBG view below is hidden; with any other layout, or with none, it
                // is shown.
                isRingProgressUsed = (_editorLayoutId == R.layout.view_ring_progress);
            }

            // Editor更新の場合は古いViewを削除
            else
            {
                if (_runEditor != null)
                {
                    editorBase.removeView(_runEditor.getView());
                    _runEditor = null;
                }
                editorBase = null;      // この後のeditorBaseの処理を飛ばす
            }

            if (_editorLayoutId >= 0)
            {
                // The layout's root must implement IRunEditor. It is inflated detached and added
                // with wrap-content width, a fixed height from runEditorHeight, top-right gravity
                // and margins taken from dimensions.
                IRunEditor runEditor = (IRunEditor)inflater.inflate(_editorLayoutId, null);
                Resources rsrc = getResources();
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        rsrc.getDimensionPixelSize(R.dimen.runEditorHeight));
                param.gravity = Gravity.RIGHT | Gravity.TOP;
                param.topMargin = rsrc.getDimensionPixelOffset(R.dimen.runEditorTopMargin);
                param.rightMargin = getResources().getDimensionPixelOffset(R.dimen.runEditorWidthMargin);

                editorBase.addView(runEditor.getView(), param);
                _runEditor = runEditor;
            }

            View view1 = findViewById(R.id.editorBG);
            if (view1 != null)
            {
                // INVISIBLE, unlike GONE, keeps the background's space in the layout.
                view1.setVisibility(isRingProgressUsed ? INVISIBLE : VISIBLE);
            }
        }

        _graphView = (GraphView)findViewById(R.id.graphView);
    }

    /**
     * 初期化
     */
    public void init(ModeDelegate modeDelegate)
    {
        // 要素の表示有無を設定
        Preferences p = Preferences.getDefault();

        ModeDelegate c = modeDelegate;
        // Hiding applies only when the mode allows it; otherwise every part keeps its current
        // visibility. Views are only ever hidden here, never shown again.
        if (c.isRunGadgetHiddenEnabled())
        {
            // Each index below the preference's visible gadget count is checked for this mode, and
            // a gadget marked not visible hides one group: 0 the meter, 1 the editor, 2 and 3 the
            // tray's state views 0 and 2, and 4 the bottom buttons together with the zoom buttons
            // and graph. Indices above 4 match no case and do nothing.
            int nMax = p.getVisibleGadgetCount();
            for (byte i = 0; i < nMax; ++i)
            {
                if (!p.isGadgetVisible(c, i))
                {
                    switch (i)
                    {
                        case 0:
                            setViewInvisible(_meterView);
                            break;

                        case 1:
                            setViewInvisible(_runEditor.getView());
                            break;

                        case 2:
                            _stateTray.setStateViewVisibleWithStyle(0, false);
                            break;

                        case 3:
                            _stateTray.setStateViewVisibleWithStyle(2, false);
                            break;

                        case 4:
                            setViewInvisible(_styledButton0);
                            setViewInvisible(_styledButton1);
                            setViewInvisible(_zoomInButton);
                            setViewInvisible(_zoomOutButton);
                            setViewInvisible(_graphView);
                            break;
                    }
                }
            }
        }
    }

    /**
     * View を Invisible に
     */
    private static void setViewInvisible(View view)
    {
        // Parts missing from the layout are null and are skipped.
        if (view != null)
        {
            view.setVisibility(INVISIBLE);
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
     * {@link #_meterView}を取得
     * @return {@link #_meterView}
     */
    public MeterView getMeterView()
    {
        return _meterView;
    }

    /**
     * {@link #_stateTray}を取得
     * @return {@link #_stateTray}
     */
    public StateTray getStateTray()
    {
        return _stateTray;
    }

    /**
     * {@link #_styledButton0}を取得
     * @return {@link #_styledButton0}
     */
    public StyledButton getStyledButton0()
    {
        return _styledButton0;
    }

    /**
     * {@link #_styledButton1}を取得
     * @return {@link #_styledButton1}
     */
    public StyledButton getStyledButton1()
    {
        return _styledButton1;
    }

    /**
     * {@link #_flagButton}を取得
     * @return {@link #_flagButton}
     */
    public ImageView getFlagButton()
    {
        return _flagButton;
    }

    /**
     * {@link #_zoomInButton}を取得
     * @return {@link #_zoomInButton}
     */
    public View getZoomInButton()
    {
        return _zoomInButton;
    }

    /**
     * {@link #_zoomOutButton}を取得
     * @return {@link #_zoomOutButton}
     */
    public View getZoomOutButton()
    {
        return _zoomOutButton;
    }

    /**
     * {@link #_runEditor}を取得
     * @return {@link #_runEditor}
     */
    public IRunEditor getRunEditor()
    {
        // Null when no editor layout id was given.
        return _runEditor;
    }

    /**
     * {@link #_graphView}を取得
     * @return {@link #_graphView}
     */
    public GraphView getGraphView()
    {
        return _graphView;
    }
}
