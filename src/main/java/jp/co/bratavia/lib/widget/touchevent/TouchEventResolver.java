/*
 * Decides, for one host view, whether a touch event goes to a press/release listener, to a
 * raw-event listener, or to neither. It returns whether the host should continue with its normal
 * handling. Host layouts create one resolver bound to themselves, forward their listener setters
 * to it, and call onTouchEvent at the start of their own onTouchEvent.
 */
package jp.co.bratavia.lib.widget.touchevent;

import android.view.MotionEvent;
import android.view.View;

/**
 * Viewにおいかえて本クラスのonTouchEventを呼ぶことにより、登録OnTouchListernerのTouch Down/Upによる
 * 振り分けをresolverが行う。
 *
 * reslover使用時はViewにそとから登録されるのを防ぐため以下メソッドはオーバライドすること。
 *  setOnTouchEventListener / setOnTouchListener / onTouchEvent
 */
public class TouchEventResolver implements ITouchEventView {

    private OnTouchListener _listener;
    private OnTouchEventListener _eventListener;

    /**
     * The host view, passed to every listener callback and checked for clickability.
     */
    private View _view;

    /**
     * コンストラクタ
     * @param v 本resolverによる対処させるView
     */
    public TouchEventResolver(View v){
        _view = v;
    }


    @Override
    public void setOnTouchEventListener(OnTouchEventListener listener) {
        _eventListener = listener;
    }


    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        _listener = listener;
    }


    /**
     * タッチ時に以下を行う。<br>
     * ・view.isClickableのチェック - falseなら何もせずtrue<br>
     * ・setOnTouchListener設定時 - Down/Upイベントの振り分け(優先)<br>
     * ・setOnTouchEventListener設定時 - MotionEventをそのまま渡す<br>
     *
     * @param event
     * @return trueなら呼び出し側で続けて通常の処理を行う。
     * falseのときは呼び出し側でイベント処理を打ち切る。
     */
    public boolean onTouchEvent(MotionEvent event){
        // A non-clickable host gets no callbacks at all, and true lets the host's superclass
        // handling run as usual.
        if(_view.isClickable()==false) return true;

        // The press/release listener takes precedence, so when both listeners are set the
        // raw-event listener is not called.
        if(_listener!=null){
            final int action = event.getAction();
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                return _listener.onTouchDown(_view);
            case MotionEvent.ACTION_UP:
            // Cancel and outside are reported as a release, so onTouchUp also fires when a gesture
            // is aborted, not only when the finger lifts.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                return _listener.onTouchUp(_view);
            }
        }else if(_eventListener!=null){
            return _eventListener.onTouch(_view, event);
        }

        // Reached for actions such as ACTION_MOVE while the press/release listener is set, and
        // when neither listener is set.
        return true;
    }


}
