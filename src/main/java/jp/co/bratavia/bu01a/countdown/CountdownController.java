/*
 * Plays countdown images by keeping a list of CountdownExecuter objects and ticking them every 33
 * ms on the Handler created in the constructor. Each start method builds an executer. startCommon
 * then shortens any earlier executer that would still be running when the new one begins, and
 * posts the tick loop if it is not already queued. Each run ticks every executer, drops finished
 * ones, shows the first one that has a drawable, and ends through cancel once the list is empty.
 * On API 33 and above frames go through the view animator after a hidden warm-up pass over the
 * start images; below that, scale and alpha are copied to the ImageView on each tick.
 */
package jp.co.bratavia.bu01a.countdown;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.SoundManager;

public class CountdownController implements Runnable {
    /**
     * Only the two countdown types have drawable arrays here; TYPE_FINISH has none, so
     * getCountdownDrawableCount returns 0 for it.
     */
    public static final int TYPE_START_COUNTDOWN	= 1;
    public static final int TYPE_FINISH_COUNTDOWN	= 2;
    public static final int TYPE_FINISH				= 3;

    public static final int ANIMATION_TIME			= 500;
    public static final int WAIT_TIME				= 500;
    /**
     * 500 + 500 = 1000 ms.
     */
    public static final int ANIM_WAIT_TIME = ANIMATION_TIME + WAIT_TIME;	//アニメ＋待ち時間

    /**
     * Both intervals are 33 ms, about 30 ticks per second, so getDrawIntervalMillis gives 33 on
     * any API level.
     */
    private static final int DEFAULT_DRAW_INTERVAL_MILLIS = 33;
    private static final int STABLE_DRAW_INTERVAL_MILLIS = 33;
    static final String TIMING_TAG = "TimingTrace";
    /**
     * Not final, so it can be changed at run time; while true, starts, cancels, warm-up and
     * drawing each write a Log.w line.
     */
    static boolean TRACE_TIMING = true;
    /**
     * The stable-animation path ends every drawable at this scale, and warm-up draws at it too.
     */
    private static final float STABLE_ANIMATION_END_SCALE = 1.15f;
    /**
     * Wait frames alternate between 1.15 and 1.151, so consecutive wait ticks never set the same
     * scale.
     */
    private static final float STABLE_WAIT_FRAME_SCALE_DELTA = 0.001f;
    /**
     * Default clock: elapsedRealtime is monotonic and keeps counting in deep sleep, unlike
     * wall-clock time.
     */
    private static final TimeProvider SYSTEM_TIME_PROVIDER = new TimeProvider() {
        @Override
        public long getTimeMillis() {
            return SystemClock.elapsedRealtime();
        }
    };

    private View _baseView;
    private ImageView _imageView;

    private BitmapDrawable[] _startCountdownDrawableArray;
    private BitmapDrawable[] _finishCountdownDrawableArray;
    private BitmapDrawable _finishDrawable;

    private SoundManager _soundManager;

    private List<CountdownExecuter> _execList;
    private boolean _isDummySoundEnabled = true;
    /**
     * True while this Runnable is queued on _handler; it stops startCommon from posting it a
     * second time.
     */
    private boolean _isHandlerPosted;
    /**
     * Set once the warm-up is queued and never reset, so warm-up is queued at most once per
     * controller.
     */
    private boolean _isWarmUpPosted;
    private boolean _isWarmingUp;
    private long _warmUpStartMillis;
    private boolean _isBaseViewVisible;
    private boolean _stableWaitFrameToggle;
    /**
     * Cache of what was last written to the ImageView; null, NaN and MIN_VALUE mean nothing has
     * been applied yet, so the next frame writes drawable, scale and alpha.
     */
    private BitmapDrawable _displayedDrawable;
    private float _displayedScale = Float.NaN;
    private int _displayedAlpha = Integer.MIN_VALUE;
    private final DecelerateInterpolator _stableAnimationInterpolator = new DecelerateInterpolator();

    private Handler _handler;

    public CountdownController(Context context, SoundManager soundManager) {
        _soundManager = soundManager;

        createDrawables(context);

        // Capacity 2, since a start countdown and the following finish display can overlap
        // briefly.
        _execList = new ArrayList<>(2);
        _handler = new Handler();
    }

    /**
     * Both arrays get six entries: the start array is 5, 4, 3, 2, 1, start, and the finish array
     * shares the first five bitmaps and ends with the finish image.
     */
    private void createDrawables(Context context) {
        int[] resIdArray = new int[] {
                R.drawable.countdown_5,
                R.drawable.countdown_4,
                R.drawable.countdown_3,
                R.drawable.countdown_2,
                R.drawable.countdown_1,
                R.drawable.countdown_start,
        };

        _finishDrawable = (BitmapDrawable)ContextCompat.getDrawable(context, R.drawable.countdown_finish);

        _startCountdownDrawableArray = new BitmapDrawable[resIdArray.length];

        for(int i=0; i<resIdArray.length; i++){
            _startCountdownDrawableArray[i] = (BitmapDrawable)ContextCompat.getDrawable(context, resIdArray[i]);
        }

        _finishCountdownDrawableArray = new BitmapDrawable[resIdArray.length];

        // Copies indices 0 to 4 only, leaving the last slot for the finish drawable.
        for(int i=0; i<resIdArray.length-1; i++){
            _finishCountdownDrawableArray[i] = _startCountdownDrawableArray[i];
        }

        _finishCountdownDrawableArray[resIdArray.length-1] = _finishDrawable;
    }

    /**
     * Until this is called both views are null: ticks still run but nothing is drawn, and warm-up
     * cannot be queued.
     */
    public void setup(ImageView imageView, View baseView) {
        _imageView = imageView;
        _baseView = baseView;
        postWarmUpIfNeeded();
    }

    public SoundManager getSoundManager() {
        return _soundManager;
    }

    public boolean isDummySoundEnabled() {
        return _isDummySoundEnabled;
    }

    public void setDummySoundEnabled(boolean isDummySoundEnabled) {
        _isDummySoundEnabled = isDummySoundEnabled;
    }

    private BitmapDrawable[] getCountdownDrawableArray(int type){
        BitmapDrawable[] drawableArray;
        switch(type){
            case TYPE_START_COUNTDOWN:
                drawableArray = _startCountdownDrawableArray;
                break;
            case TYPE_FINISH_COUNTDOWN:
                drawableArray = _finishCountdownDrawableArray;
                break;
            default:
                drawableArray = null;
                break;
        }
        return drawableArray;
    }

    public int getCountdownDrawableCount(int type){
        BitmapDrawable[] drawableArray = getCountdownDrawableArray(type);
        if(drawableArray == null){
            return 0;
        }

        return drawableArray.length;
    }

    /**
     * Six drawables give 6000 ms for either countdown type, and any other type gives 0.
     */
    public int getCountdownMaxTime(int type){
        int count = getCountdownDrawableCount(type);
        return count * 1000;
    }

    public BitmapDrawable getCountdownDrawable(int type, int anim_index){
        BitmapDrawable drawable = null;

        BitmapDrawable[] arr = getCountdownDrawableArray(type);

        // An unknown type makes arr null and an out-of-range index throws; the catch turns both
        // into a null result.
        try{
            drawable = arr[anim_index];
        }catch(Exception e){

        }
        return drawable;
    }

    public BitmapDrawable getFinishDrawable(){
        return _finishDrawable;
    }

    public void startStartCountdown(int localTime, int delayTime, OnTimeListener timeListener,
                                    OnFinishListener finishListener) {
        startStartCountdown(localTime, delayTime, timeListener, finishListener, SYSTEM_TIME_PROVIDER);
    }

    /**
     * The TimeProvider is handed to the executer; the shorter overload passes
     * SYSTEM_TIME_PROVIDER.
     */
    public void startStartCountdown(int localTime, int delayTime, OnTimeListener timeListener,
                                    OnFinishListener finishListener, TimeProvider timeProvider) {
        if (TRACE_TIMING) {
            Log.w(TIMING_TAG, String.format("countdown startStartCountdown sys=%d elapsed=%d time=%d delay=%d provider=%s",
                    System.currentTimeMillis(), android.os.SystemClock.elapsedRealtime(), localTime, delayTime,
                    timeProvider.getClass().getName()));
        }
        CountdownExecuter exec = new CountdownExecuter(this);
        // If the executer does not start, nothing is added to the list and nothing is posted.
        if(!exec.startForStartCountdown(localTime, delayTime, timeListener, finishListener, timeProvider)) {
            return;
        }

        startCommon(exec);
    }

    public void startFinishCountdown(int localTime, int delayTime, OnTimeListener timeListener,
                                     OnFinishListener finishListener) {
        startFinishCountdown(localTime, delayTime, timeListener, finishListener, SYSTEM_TIME_PROVIDER);
    }

    public void startFinishCountdown(int localTime, int delayTime, OnTimeListener timeListener,
                                     OnFinishListener finishListener, TimeProvider timeProvider) {
        if (TRACE_TIMING) {
            Log.w(TIMING_TAG, String.format("countdown startFinishCountdown sys=%d elapsed=%d time=%d delay=%d provider=%s",
                    System.currentTimeMillis(), android.os.SystemClock.elapsedRealtime(), localTime, delayTime,
                    timeProvider.getClass().getName()));
        }
        CountdownExecuter exec = new CountdownExecuter(this);
        if(!exec.startForFinishCountdown(localTime, delayTime, timeListener, finishListener, timeProvider)) {
            return;
        }

        startCommon(exec);
    }

    public void startFinish(OnFinishListener finishListener) {
        CountdownExecuter exec = new CountdownExecuter(this);
        // Uses a fixed 2000 and the system clock; this method has no overload that takes a
        // TimeProvider.
        if(!exec.startForFinish(2000, finishListener, SYSTEM_TIME_PROVIDER)) {
            return;
        }

        startCommon(exec);
    }

    private void startCommon(CountdownExecuter exec){
        // Absolute time at which the new executer begins: its start time plus its delay.
        long startTime = exec.getStartMillis() + exec.getDelayTime();

        // An executer whose end lies past that moment has its final time cut so that it ends
        // exactly there. Example: one started at 10000 with final time 6000 ends at 16000; a new
        // one starting at 12000 with delay 500 gives 12500, so the old final time becomes 2500.
        for(CountdownExecuter e : _execList){
            long endTimeLevel = e.getStartMillis() + e.getFinalTime();
            if(startTime < endTimeLevel){
                e.setFinalTime((int)(startTime - e.getStartMillis()));
            }
        }

        _execList.add(exec);

        // Only the first start after an idle period posts run; later starts join the list that is
        // already being ticked.
        if(!_isHandlerPosted) {
            _isHandlerPosted = true;
            _handler.post(this);
        }
    }

    /**
     * Stops the tick loop, hides the image, cancels every executer and empties the list. run also
     * calls this when the last executer finishes, which resets _isHandlerPosted for the next
     * start.
     */
    public void cancel(){
        if (TRACE_TIMING) {
            Log.w(TIMING_TAG, String.format("countdown cancel sys=%d elapsed=%d execCount=%d",
                    System.currentTimeMillis(), android.os.SystemClock.elapsedRealtime(),
                    _execList.size()));
        }
        _isHandlerPosted = false;
        _handler.removeCallbacks(this);

        setInvisible();

        for(CountdownExecuter e : _execList){
            e.cancel();
        }

        _execList.clear();
    }

    private void setInvisible() {
        // The image is cleared only if something was shown, but the cache below is always reset so
        // the next frame rewrites drawable, scale and alpha.
        if (_imageView != null && _displayedDrawable != null) {
            if (TRACE_TIMING) {
                Log.w(TIMING_TAG, String.format("countdown display-hide sys=%d elapsed=%d drawable=%d",
                        System.currentTimeMillis(), android.os.SystemClock.elapsedRealtime(),
                        System.identityHashCode(_displayedDrawable)));
            }
            _imageView.animate().cancel();
            _imageView.setImageDrawable(null);
            _imageView.setAlpha(1.0f);
        }
        _displayedDrawable = null;
        _displayedScale = Float.NaN;
        _displayedAlpha = Integer.MIN_VALUE;
        // The cached flag skips setVisibility calls when the view is already hidden.
        if (_baseView != null && _isBaseViewVisible) {
            _baseView.setVisibility(View.INVISIBLE);
        }
        _isBaseViewVisible = false;
    }

    private void postWarmUpIfNeeded() {
        // Warm-up needs API 33 or later and both views, and it is queued at most once.
        if (!usesStableViewAnimation() || _imageView == null || _baseView == null || _isWarmUpPosted) {
            return;
        }
        _isWarmUpPosted = true;
        // Posting through the ImageView runs the first warm-up step as a later message instead of
        // inside setup.
        _imageView.post(new Runnable() {
            @Override
            public void run() {
                warmUpCountdownDrawables(0);
            }
        });
    }

    private void warmUpCountdownDrawables(final int index) {
        // Stops once all six start images have been drawn, or earlier if a countdown has started
        // or a view is missing.
        if (_imageView == null || _baseView == null || !_execList.isEmpty()
                || _startCountdownDrawableArray == null || index >= _startCountdownDrawableArray.length) {
            finishWarmUp();
            return;
        }

        _isWarmingUp = true;
        // The start time is taken on the first step only; finishWarmUp resets it to 0.
        if (_warmUpStartMillis <= 0) {
            _warmUpStartMillis = android.os.SystemClock.elapsedRealtime();
            if (TRACE_TIMING) {
                Log.w(TIMING_TAG, String.format("countdown warmup-start sys=%d elapsed=%d count=%d",
                        System.currentTimeMillis(), _warmUpStartMillis, _startCountdownDrawableArray.length));
            }
        }
        // The base view is laid out and drawn but at alpha 0, so nothing shows on screen.
        _baseView.setAlpha(0.0f);
        _baseView.setVisibility(View.VISIBLE);
        _imageView.setImageDrawable(_startCountdownDrawableArray[index]);
        _imageView.setScaleX(STABLE_ANIMATION_END_SCALE);
        _imageView.setScaleY(STABLE_ANIMATION_END_SCALE);
        _imageView.setAlpha(1.0f);
        _imageView.setImageAlpha(255);
        // Each step draws the next image one interval later: index 0 through 5, about 33 ms apart.
        _imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                warmUpCountdownDrawables(index + 1);
            }
        }, getDrawIntervalMillis());
    }

    private void finishWarmUp() {
        // Does nothing unless a warm-up step actually ran, so repeated or early calls are
        // harmless.
        if (!_isWarmingUp) {
            return;
        }
        _isWarmingUp = false;
        if (_imageView != null) {
            _imageView.setImageDrawable(null);
            _imageView.setAlpha(1.0f);
        }
        if (_baseView != null) {
            _baseView.setAlpha(1.0f);
            _baseView.setVisibility(View.INVISIBLE);
        }
        if (TRACE_TIMING && _warmUpStartMillis > 0) {
            Log.w(TIMING_TAG, String.format("countdown warmup-end sys=%d elapsed=%d cost=%d",
                    System.currentTimeMillis(), android.os.SystemClock.elapsedRealtime(),
                    android.os.SystemClock.elapsedRealtime() - _warmUpStartMillis));
        }
        // Clearing the cache and the visible flag makes the first real frame redraw everything and
        // set visibility from scratch.
        _warmUpStartMillis = 0;
        _displayedDrawable = null;
        _displayedScale = Float.NaN;
        _displayedAlpha = Integer.MIN_VALUE;
        _isBaseViewVisible = false;
    }

    private void setBaseViewVisible(boolean isVisible) {
        // Any display change ends a warm-up in progress first. Because finishWarmUp sets the
        // visible flag to false, the check below then applies the requested visibility.
        if (_isWarmingUp) {
            finishWarmUp();
        }
        if (_baseView != null && _isBaseViewVisible != isVisible) {
            _baseView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            // Restores full alpha whenever visibility changes.
            _baseView.setAlpha(1.0f);
        }
        _isBaseViewVisible = isVisible;
    }

    /**
     * Sets base-view visibility from the top executer, then on API 33 and above uses the animator
     * path. Below that, drawable, scale and alpha are copied each tick, writing only values that
     * changed.
     */
    private void reflectDisplayedState(CountdownExecuter topExec){
        boolean isVisible = topExec.isVisible();
        setBaseViewVisible(isVisible);
        if(!isVisible || _imageView == null){
            return;
        }
        if (usesStableViewAnimation()) {
            reflectDisplayedStateWithViewAnimator(topExec);
            return;
        }

        // 画像を反映させる
        BitmapDrawable nextDrawable = topExec.getDrawable();
        if(_displayedDrawable != nextDrawable){
            long drawCost = 0;
            if (TRACE_TIMING) {
                drawCost = android.os.SystemClock.elapsedRealtime();
            }
            _imageView.setImageDrawable(nextDrawable);
            if (TRACE_TIMING) {
                drawCost = android.os.SystemClock.elapsedRealtime() - drawCost;
                Log.w(TIMING_TAG, String.format("countdown display-drawable sys=%d elapsed=%d cost=%d type=%d anim=%d local=%d drawable=%d stable=%b",
                        System.currentTimeMillis(), android.os.SystemClock.elapsedRealtime(), drawCost,
                        topExec.getType(), topExec.getAnimIndex(), topExec.getLocalTime(),
                        System.identityHashCode(nextDrawable), false));
            }
            _displayedDrawable = nextDrawable;
        }

        float nextScale = topExec.getScale();
        // Scale changes under 0.001 are skipped; NaN forces the first write.
        if(Float.isNaN(_displayedScale) || Math.abs(_displayedScale - nextScale) >= 0.001f){
            _imageView.setScaleX(nextScale);
            _imageView.setScaleY(nextScale);
            _displayedScale = nextScale;
        }
        // Executer alpha from 0 to 1 becomes image alpha from 0 to 255, truncated: 0.5 gives 127.
        int nextAlpha = (int)(topExec.getAlpha() *255);
        if(_displayedAlpha != nextAlpha){
            _imageView.setImageAlpha(nextAlpha);
            _displayedAlpha = nextAlpha;
        }
    }

    @Override
    public void run() {
        CountdownExecuter topExec = null;
        int countLevel = _execList.size();
        // Index-based so finished executers can be removed in place; i and countLevel step back so
        // the next element is not skipped.
        for(int i=0; i<countLevel; i++) {
            CountdownExecuter e = _execList.get(i);
            // A false result from tick means this executer is done and is dropped.
            if(!e.tick(e.getTimeMillis())) {
                _execList.remove(i);
                i--;
                countLevel--;
                continue;
            }
            // The earliest surviving executer with a drawable is shown, even though later ones
            // keep ticking.
            if (topExec == null) {
                if (e.getDrawable() != null){
                    topExec = e;
                }
            }
        }

        if(topExec != null){
            reflectDisplayedState(topExec);

        }else{
            // Hides only when something is visible, to avoid repeating view calls on every empty
            // tick.
            if (_isBaseViewVisible || _displayedDrawable != null) {
                setInvisible();
            }
        }

        // An empty list ends the loop through cancel; otherwise the next tick is scheduled.
        if(_execList.isEmpty()){
            cancel();
        }else{
            _handler.postDelayed(this, getDrawIntervalMillis());
        }
    }

    /**
     * Starts one animator run per drawable change instead of per-tick updates; when the drawable
     * is unchanged, only the wait-frame toggle is applied while the executer is waiting.
     */
    private void reflectDisplayedStateWithViewAnimator(CountdownExecuter topExec) {
        BitmapDrawable nextDrawable = topExec.getDrawable();
        if (_displayedDrawable == nextDrawable) {
            if (topExec.isWaiting()) {
                reflectStableWaitFrame();
            }
            return;
        }

        // Cancels any animation still running for the previous drawable before the new start
        // values are set.
        _imageView.animate().cancel();
        long drawCost = 0;
        if (TRACE_TIMING) {
            drawCost = android.os.SystemClock.elapsedRealtime();
        }
        _imageView.setImageDrawable(nextDrawable);
        if (TRACE_TIMING) {
            drawCost = android.os.SystemClock.elapsedRealtime() - drawCost;
        }
        _displayedDrawable = nextDrawable;

        float currentScale = topExec.getScale();
        float currentAlpha = topExec.getAlpha();
        _imageView.setScaleX(currentScale);
        _imageView.setScaleY(currentScale);
        _imageView.setAlpha(currentAlpha);
        // Fading here uses the view alpha, so image alpha is held at 255.
        _imageView.setImageAlpha(255);
        _displayedScale = currentScale;
        _displayedAlpha = (int)(currentAlpha * 255);

        // The animation covers what is left of the first 500 ms of this drawable: local time 120
        // gives 380 ms, local time 500 or more gives 0, which jumps straight to the end values.
        // Negative local time counts as 0.
        int duration = Math.max(0, ANIMATION_TIME - Math.max(0, topExec.getLocalTime()));
        if (TRACE_TIMING) {
            Log.w(TIMING_TAG, String.format("countdown stable-anim-start sys=%d elapsed=%d drawableCost=%d type=%d anim=%d local=%d scale=%.3f alpha=%.3f duration=%d drawable=%d",
                    System.currentTimeMillis(), android.os.SystemClock.elapsedRealtime(), drawCost,
                    topExec.getType(), topExec.getAnimIndex(), topExec.getLocalTime(),
                    currentScale, currentAlpha, duration, System.identityHashCode(nextDrawable)));
        }
        // Every drawable ends at scale 1.15 and full alpha with a decelerating curve, whatever its
        // starting values.
        _imageView.animate()
                .scaleX(STABLE_ANIMATION_END_SCALE)
                .scaleY(STABLE_ANIMATION_END_SCALE)
                .alpha(1.0f)
                .setDuration(duration)
                .setInterpolator(_stableAnimationInterpolator)
                .start();
    }

    private void reflectStableWaitFrame() {
        if (_imageView == null) {
            return;
        }
        // Toggling the scale by 0.001 and invalidating makes each waiting tick change the view and
        // ask for a redraw.
        _stableWaitFrameToggle = !_stableWaitFrameToggle;
        float scale = STABLE_ANIMATION_END_SCALE
                + (_stableWaitFrameToggle ? STABLE_WAIT_FRAME_SCALE_DELTA : 0.0f);
        _imageView.setScaleX(scale);
        _imageView.setScaleY(scale);
        _imageView.setAlpha(1.0f);
        _imageView.invalidate();
        _displayedScale = scale;
        _displayedAlpha = 255;
    }

    private boolean usesStableViewAnimation() {
        // API 33 is Android 13.
        return Build.VERSION.SDK_INT >= 33;
    }

    private int getDrawIntervalMillis() {
        // Both branches are 33 ms.
        return usesStableViewAnimation()
                ? STABLE_DRAW_INTERVAL_MILLIS
                : DEFAULT_DRAW_INTERVAL_MILLIS;
    }

    public interface OnTimeListener {
        /**
         * remainTime is passed along with localTime; the controller only hands this listener to
         * the executers.
         */
        public void onTime(CountdownController countdown, int localTime, int remainTime);
    }

    public interface OnFinishListener {
        /**
         * type is one of the TYPE_* codes of the countdown that finished.
         */
        public void onFinish(CountdownController countdown, int type);
    }

    public interface TimeProvider {
        /**
         * Must return milliseconds on a clock that does not jump, like the default
         * elapsedRealtime.
         */
        public long getTimeMillis();
    }
}
