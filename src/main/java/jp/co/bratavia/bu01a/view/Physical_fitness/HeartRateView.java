package jp.co.bratavia.bu01a.view.Physical_fitness;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.view.IHeartRateSettable;
import jp.co.bratavia.lib.widget.ImageView;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * 心拍数表示 View
 */
public class HeartRateView extends LinearLayout
    implements IHeartRateSettable
{
    /** ハートアイコン View */
    private ImageView _heartIconView;
    /** エラー表示用ＴＸＴ */
    private TextView _errorTextView;
    /** 表示用ＴＸＴ */
    private TextView _valueTextView;
    /** ハートアイコンのアニメーション */
    private AnimatorSet _animSet;
    /** 今の表示状態 */
    private int _heartRateState;
    /** 前の心拍数 */
    private int _prevHeartRate = Integer.MIN_VALUE;


    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public HeartRateView(Context context)
    {
        super(context);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性情報
     */
    public HeartRateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性情報
     * @param defStyleAttr デフォルトスタイル
     */
    public HeartRateView(
        Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性情報
     * @param defStyleAttr デフォルトスタイル
     * @param defStyleRes デフォルトスタイルＩＤ
     */
    public HeartRateView(
        Context context, AttributeSet attrs,
        int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * onFinishInflate オーバーライド
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // ビュー取得
        _heartIconView =
            (ImageView)findViewById(R.id.heartIcon);
        _errorTextView =
            (TextView)findViewById(R.id.heartRateError);
        _valueTextView =
            (TextView)findViewById(R.id.heartRate);
        // The animation is loaded again on every inflate and aimed at the heart icon, so the icon
        // must be found before this point.
        _animSet =
            (AnimatorSet)AnimatorInflater.loadAnimator(
                this.getContext(),
                R.animator.anim_heart);
        _animSet.setTarget(_heartIconView);

        // アイコン表示、エラー非表示で初期化
        setVisibility(View.VISIBLE, View.INVISIBLE);
        // 状態初期化
        _heartRateState = 0;
    }


    /**
     * 心拍数設定
     * @param heartRate 心拍数
     * @param state 状態（-2=エラー）
     * @param anim アニメーション表示
     * @param redraw 再描画フラグ
     */
    @Override
    public void setHeartRate(
        float heartRate,
        int state,
        boolean anim,
        boolean redraw)
    {
        // 状態変化？
        if (_heartRateState != state)
        {
            // Only entering or leaving -2 changes what is visible. A move between two non-error
            // states only forces a redraw.
            if (_heartRateState == -2)
            {
                // 元エラー
                setVisibility(View.VISIBLE, View.INVISIBLE);
            }
            else if (state == -2)
            {
                setVisibility(View.INVISIBLE, View.VISIBLE);
            }
            // 保存
            _heartRateState = state;
            // 状態が変わってるんだから当然、更新はいるよな
            redraw = true;
        }
        // アニメ？
        if (anim)
        {
            // アニメーション開始
            _animSet.start();
            redraw = true;
        }

        // 心拍数が変化していたら再描画
        if (!redraw)
        {
            // Only the rounded value is compared, so 70.6 and 71.4 both give 71 and cause no
            // redraw. The stored value starts at Integer.MIN_VALUE so that a normal first reading
            // differs from it.
            int rnd = Math.round(heartRate);
            redraw = _prevHeartRate != rnd;
            // This is skipped when a redraw was already forced, so the stored value can lag
            // behind. The next call may then redraw once more than needed.
            _prevHeartRate = rnd;
        }
        if (redraw)
        {
            // 切り替え、更新する
            String txt =
                _heartRateState == -2 ?
                    "-" :
                    ValueTool.createHeartRateString(heartRate, _heartRateState);
            _valueTextView.setText(txt);
        }
    }


    /**
     * 見え方設定（可視、不可視判定）
     *  @param iconVisibility アイコンの可視状態
     *  @param errTxtVisibility エラー表示の可視状態
     */
    private void setVisibility(int iconVisibility, int errTxtVisibility)
    {
        // アイコン
        _heartIconView.setVisibility(iconVisibility);
        // エラー表示
        _errorTextView.setVisibility(errTxtVisibility);
    }
}
