/*
 * A FrameLayout holding a start button and up to three status slots in a row. The attribute
 * constructors turn XML attributes into a StateTrayParameter; onFinishInflate inflates the tray
 * layout into itself, finds the start button and builds the slots from that parameter once.
 * reflectParameter removes the earlier slots and creates new ones, storing each StateView by its
 * style so callers can look it up, show or hide it, reset it or make it clickable. Clicks on
 * StateViews come back through onClick and go to the single registered listener.
 */
package jp.co.bratavia.bu01a.view.state;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.widget.StartButton;

/// 最大３つの状態表示とスタートボタンを持つビュー。
//
//  レイアウトパラメータは XML と動的生成を組み合わせで対応する。
//  XML 中で状態表示のタイプを３つまで与える。
//  
public class StateTray
	extends FrameLayout
	implements
		View.OnClickListener	///< StateView へのクリック イベント処理
{
	private StateTrayParameter _param;	///< XML 宣言からのパラメータ
	private StartButton _startButton;	///< スタートボタン
	/**
	 * Created with 6 entries on the first reflectParameter and null until then; indexed by the
	 * value getStyle returns.
	 */
	private StateView[] _stateViewArray;	///< 状態表示ビュー (スタイルをインデックスとする)
	private StateView.OnStateViewClickListener _stateViewListener;	///< 状態表示ビューへのクリック イベント用
	/**
	 * Every slot view added, spacers included, so the next reflectParameter can remove them all.
	 */
	private final ArrayList<View> _addedViews = new ArrayList<View>();	///< stateList に追加したビュー
	
    public StateTray(Context context) {
        super(context);
    }

    public StateTray(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        prepare(context, attrs);
    }

    public StateTray(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        
        prepare(context, attrs);
    }

    public StateTray(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        
        prepare(context, attrs);
    }

    /// ctor 時点の情報を準備
	private void prepare(Context context, AttributeSet attrs)
	{
		_param = StateTrayParameter.create(context, attrs);
	}

	/// inflate を終えて、初期化を完了する
	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();

		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.view_state_tray, this);
		
		_startButton = (StartButton)findViewById(R.id.startButton);

		if ( _param != null )
		{
			reflectParameter(_param);
			// Cleared so the XML parameter is applied only once; later changes go through
			// reflectParameter directly.
			_param = null;	// 設定を完了
		}
	}
	
	/// パラメータの変更を状態表示ビューに反映する
	public void reflectParameter(StateTrayParameter param)
	{
		FrameLayout stateArea = (FrameLayout)findViewById(R.id.stateList);
		
		// Removing all earlier views and emptying the style array lets this run repeatedly without
		// leaving old slots behind.
		for ( View v : _addedViews )
		{
			stateArea.removeView(v);
		}
		_addedViews.clear();
		
		if ( _stateViewArray != null )
		{
			int n = _stateViewArray.length;
			for ( int i = 0; i < n; ++i )
			{
				StateView sv = _stateViewArray[i];
				if ( sv != null )
				{
					stateArea.removeView(sv);
					_stateViewArray[i] = null;
				}
			}
		}
		else
		{
			_stateViewArray = new StateView[6];
		}
		
		Resources r = getResources();
		final int stateWidth = r.getDimensionPixelSize(R.dimen.stateWidth);
		final int stateHeight = r.getDimensionPixelSize(R.dimen.stateHeight);
		// Slot i gets a left margin of i times stateWidth; with stateWidth 100 px, slots start at
		// 0, 100 and 200 px. A type-0 slot still advances left, leaving a blank space.
		int left = 0;
		
		loadStateView(param, 0, stateWidth, stateHeight, left, stateArea);
		left += stateWidth;
		loadStateView(param, 1, stateWidth, stateHeight, left, stateArea);
		left += stateWidth;
		loadStateView(param, 2, stateWidth, stateHeight, left, stateArea);
	}
	
	//! 指定のインデックスに配置する状態表示を作成する
	private void loadStateView(StateTrayParameter param, int index, int stateWidth, int stateHeight, int left, FrameLayout stateArea)
	{
		int style = StateTrayParameter.getStateTypeAtIndex(param, index);
		// Type 0 adds nothing, type 1 adds a spacer with no click handling, and any other value
		// becomes a StateView.
		if ( style == 0 )	// 表示なし
		{
			return;
		}
		
		View view = null;
		if ( style == 1 )	// 隙間
		{
			view = LayoutInflater.from(getContext()).
																			inflate(R.layout.view_state_empty, null);
		}
		else
		{
			StateView sv = StateView.createStateView(getContext(), style);
			view = sv;
			sv.setOnClickListener(this);
			// Stored under the style the view reports, not under the slot index, so if two slots
			// share a style only the later one stays in the array.
			_stateViewArray[sv.getStyle()] = sv;
		}
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
																	stateWidth, stateHeight);
		lp.leftMargin = left;
		stateArea.addView(view, lp);
		_addedViews.add(view);
	}
	
	//! スタートボタンのイベント処理を登録する
	public void setOnStartButtonClickListener(StartButton.OnStartButtonClickListener listener)
	{
		// Relies on onFinishInflate having run; before that _startButton is null.
		_startButton.setOnStartButtonClickListener(listener);
	}
	
	/// 状態表示ビューのイベント処理を登録する
	public void setOnStateViewClickListener(StateView.OnStateViewClickListener listener)
	{
		_stateViewListener = listener;
	}

	public StartButton getStartButton()
	{
		return _startButton;
	}
	
	public void setStartButtonEnabled(boolean enabled)
	{
		_startButton.setEnabled(enabled);
	}
	
	/// 状態表示のリセット (スタイル 2 は対象外)
	public void initValues()
	{
		// The array exists only after reflectParameter; views of style 2 keep their values.
		int n = _stateViewArray.length;
		for ( int i = 0; i < n; ++i )
		{
			StateView sv = _stateViewArray[i];
			if ( sv != null && sv.getStyle() != 2 )
			{
				sv.initValue();
			}
		}
	}
	
	//! 生成時のスタイルから取得できる状態表示ビューを返す
	public StateView getStateViewForStyle(int style)
	{
		if ( style >= 0 && _stateViewArray != null && style < _stateViewArray.length )
		{
			return _stateViewArray[style];
		}
		return null;
	}
	
	/// 指定スタイルの状態表示ビューの表示非表示設定
	public void setStateViewVisibleWithStyle(int style, boolean visible)
	{
		StateView sv = getStateViewForStyle(style);
		if ( sv != null )
		{
			sv.setVisible(visible);
		}
	}
	
	/// 内部の StateView (ボタンを除く) のクリック可否を設定する
	public void setStateViewClickable(boolean clickable)
	{
		// Views that report isButton keep their current clickable setting.
		for ( StateView sv : _stateViewArray )
		{
			if ( sv != null )
			{
				if ( false == sv.isButton() )
				{
					sv.setClickable(clickable);
				}
			}
		}
	}
	
	/// ボタンイベントの実装
	@Override
	public void onClick(View view)
	{
		if ( _stateViewListener != null )
		{
			// Within this class only StateViews are given this listener, so the cast holds for the
			// clicks it registers.
			_stateViewListener.onStateViewClick((StateView)view);
		}
	}
}
