/*
 * A FrameLayout that hands each touch event first to a TouchEventResolver bound to itself, and
 * lets FrameLayout's own handling run only when the resolver returns true. The listener setters
 * forward to the resolver, so the listeners are stored there rather than in this view.
 */
package jp.co.bratavia.lib.widget.touchevent;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * ITouchEvenView実装FrameLayout
 *
 */
public class TouchEventFrameLayout extends FrameLayout implements ITouchEventView {

    /**
     * Created by prepare() in every constructor, so it exists before any setter or touch event
     * reaches this view.
     */
    private TouchEventResolver _resolver;

    public TouchEventFrameLayout(Context context) {
        super(context);
        prepare();
    }

    public TouchEventFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare();
    }

    public TouchEventFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepare();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TouchEventFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        prepare();
    }


    private void prepare(){
        _resolver = new TouchEventResolver(this);
    }


    public void setOnTouchEventListener(OnTouchEventListener listener) {
        _resolver.setOnTouchEventListener(listener);
    }

    /**
     * This overloads rather than overrides View.setOnTouchListener because the parameter type
     * differs, so a View.OnTouchListener set through the View method does not pass through the
     * resolver.
     */
    public void setOnTouchListener(ITouchEventView.OnTouchListener listener) {
        _resolver.setOnTouchListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports the event as unconsumed; for example, a false from onTouchDown
        // means this view will not receive the rest of that gesture.
        if(_resolver.onTouchEvent(event)==false) return false;
        return super.onTouchEvent(event);
    }

}
