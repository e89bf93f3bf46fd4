/*
 * Declares the contract shared by the touch-event layouts and TouchEventResolver: a view accepts
 * one listener told only of press and release, and another given each raw MotionEvent.
 */
package jp.co.bratavia.lib.widget.touchevent;

import android.view.MotionEvent;
import android.view.View;

/**
 * タッチイベントに対処できるビューであることを表すインターフェース。
 * setOnTouchListenerによるタッチDown、Upとsuper.onTouchEvent呼び出しによる他onTouchイベント
 * の振り分けが行われるようになる。<br>
 *
 * <p>
 * タッチDownだったときはsetOnTouchListenerに登録されたリスナのonTouchDown()で受け取る。
 * タッチUpだったときはsetOnTouchListenerに登録されたリスナのonTouchUp()で受け取る。
 * </p>
 *
 * <p>
 * 直接MotionEventを受け取るにはsetOnTouchEventListenerを使う方法もある。
 * </p>
 *
 */
public interface ITouchEventView {

    /**
     * Each return value is passed back by TouchEventResolver.onTouchEvent, and false makes the
     * hosting layout stop and skip its superclass handling.
     */
    public interface OnTouchListener {
        public boolean onTouchDown(View v);
        public boolean onTouchUp(View v);
    }

    /**
     * Consulted by the resolver only when no OnTouchListener is set.
     */
    public interface OnTouchEventListener {
        public boolean onTouch(View v, MotionEvent event);
    }

    /**
     * OnTouchListenerのタッチDown/Up時のリスナを登録する。
     * @param listener
     */
    public void setOnTouchListener(OnTouchListener listener);

    /**
     * OnTouchEventListenerのMotionEvent時のリスナを登録する。
     * @param listener
     */
    public void setOnTouchEventListener(OnTouchEventListener listener);

}
