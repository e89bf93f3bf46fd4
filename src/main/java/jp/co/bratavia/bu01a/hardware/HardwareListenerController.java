/*
 * Pools reusable command buffers, queues filled ones and drains them on the Handler's thread,
 * where each buffer is given this object as its IHardwareCommand target and the add methods
 * forward each item to at most one listener per kind. A producer takes a buffer from
 * getCommandBuffer, fills it and passes it to registerSendingCommandBuffer, which posts run() only
 * when the waiting list goes from empty to non-empty. run() swaps the waiting and sending lists
 * under the lock and processes the sending list without holding it, then returns the buffers to
 * the pool and fires the finish listener. Errors take a separate path: the first code is latched
 * and broadcast to a list of listeners until resetError. Once halt() is called, the queue stays
 * shut for the object's lifetime.
 */
package jp.co.bratavia.bu01a.hardware;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class HardwareListenerController extends Handler implements Runnable, IHardwareCommand
{
    /**
     * The pool starts with 4 buffers and its stack reserves room for 20; 64 is passed to every
     * HardwareCommandBuffer this class creates.
     */
    private static final int COMMAND_BUFFER_STACK_INITIAL_SIZE = 4;
    private static final int COMMAND_BUFFER_STACK_CAPACITY = 20;
    private static final int COMMAND_BUFFER_SIZE = 64;

    /**
     * -1 means no error is latched; addError treats any non-negative value as already set and
     * stays silent until resetError puts -1 back.
     */
    private int _errorCode = -1;
    private List<HardwareListeners.OnHardwareErrorListener> _errorListenerList = new ArrayList<HardwareListeners.OnHardwareErrorListener>();
    /**
     * Idle buffers ready for reuse, guarded by this object's lock: _releaseCommandBuffer pushes
     * them and getCommandBuffer pops them.
     */
    private Stack<HardwareCommandBuffer> _leftCommandBufferStack = new Stack<HardwareCommandBuffer>();
    /**
     * The two lists swap roles on every run(). Producers append to the waiting list while run()
     * walks the sending list, so buffers queued during callbacks wait for the next post.
     */
    private List<HardwareCommandBuffer> _waitingCommandBufferList;
    private List<HardwareCommandBuffer> _sendingCommandBufferList;
    /**
     * Last hrState seen by addHeartRate, -1 until the first one; it is written and read without
     * the lock.
     */
    private short _heartRateState = -1;
    private HardwareListeners.OnHardwareReceiveHeartRateListener _receiveHeartRateListener;
    private HardwareListeners.OnHardwareReceiveTimeListener _receiveTimeListener;
    private HardwareListeners.OnHardwareReceivePedalListener _receivePedalListener;
    private HardwareListeners.OnHardwareReceiveRpmListener _receiveRpmListener;
    private HardwareListeners.OnHardwareWarningListener _warningListener;
    private HardwareListeners.OnHardwareReceiveInfoListener _receiveInfoListener;
    private HardwareListeners.OnHardwareFinishReceiveDataListener _finishReceiveDataListener;
    private HardwareListeners.OnHardwareStopRecordListener _stopRecordListener;
    private HardwareListeners.OnHardwareReceiveOtherDataListener _receiveOtherDataListener;
    /**
     * Set by halt() and never cleared, so a halted controller drops every later registration and
     * ignores queued runs.
     */
    private boolean _isHalt;

    public HardwareListenerController()
    {
        _leftCommandBufferStack.ensureCapacity(COMMAND_BUFFER_STACK_CAPACITY);
        // Counts lc from 3 down to 0, so exactly COMMAND_BUFFER_STACK_INITIAL_SIZE buffers are
        // preloaded.
        for (int lc = COMMAND_BUFFER_STACK_INITIAL_SIZE; --lc >= 0; )
        {
            _leftCommandBufferStack.push(new HardwareCommandBuffer(COMMAND_BUFFER_SIZE));
        }
        _waitingCommandBufferList = new ArrayList<HardwareCommandBuffer>(COMMAND_BUFFER_STACK_INITIAL_SIZE);
        _sendingCommandBufferList = new ArrayList<HardwareCommandBuffer>(COMMAND_BUFFER_STACK_INITIAL_SIZE);
    }

    /**
     * Pops an idle buffer, or allocates a new one when the pool is empty. That extra buffer joins
     * the pool on release, so the pool grows with peak demand up to the cap in
     * _releaseCommandBuffer.
     */
    public HardwareCommandBuffer getCommandBuffer()
    {
        synchronized (this)
        {
            if (_leftCommandBufferStack.size() != 0)
            {
                return _leftCommandBufferStack.pop();
            }
            Log.d("create", "commandBuffer");
            return new HardwareCommandBuffer(COMMAND_BUFFER_SIZE);
        }
    }

    /**
     * Callers must hold this object's lock. Clears the buffer and pushes it back. Once the pool
     * holds more than 100, the buffer is dropped uncleared and left to the garbage collector: with
     * 100 idle buffers a release still lands, making 101, and the next one is discarded.
     */
    private void _releaseCommandBuffer(HardwareCommandBuffer commandBuffer)
    {
        // 異常
        if (_leftCommandBufferStack.size() > 100)
        {
            return;
        }
        commandBuffer.clear();
        _leftCommandBufferStack.push(commandBuffer);
    }

    public void releaseCommandBuffer(HardwareCommandBuffer commandBuffer)
    {
        synchronized (this)
        {
            _releaseCommandBuffer(commandBuffer);
        }
    }

    /**
     * Takes ownership of a filled buffer. After halt the buffer goes straight back to the pool
     * without being processed.
     */
    public void registerSendingCommandBuffer(HardwareCommandBuffer commandBuffer)
    {
        synchronized (this)
        {
            if (_isHalt)
            {
                _releaseCommandBuffer(commandBuffer);
                return;
            }
            // Posts only on the step from empty to non-empty: three registrations before run()
            // executes produce one post, and that run() handles all three.
            if (_waitingCommandBufferList.size() == 0)
            {
                post(this);
            }
            _waitingCommandBufferList.add(commandBuffer);
        }
    }

    /**
     * Error listeners stay registered; only the single-slot listeners are cleared.
     */
    public void clearAllListenersWithoutError()
    {
        synchronized (this)
        {
            _finishReceiveDataListener = null;
            _receiveHeartRateListener = null;
            _receiveInfoListener = null;
            _receiveOtherDataListener = null;
            _receivePedalListener = null;
            _receiveRpmListener = null;
            _receiveTimeListener = null;
            _stopRecordListener = null;
            _warningListener = null;
        }
    }

    /**
     * Re-arms addError so the next reported code is stored and broadcast.
     */
    public void resetError()
    {
        synchronized (this)
        {
            _errorCode = -1;
        }
    }

    public int getErrorCode()
    {
        synchronized (this)
        {
            return _errorCode;
        }
    }

    /**
     * Stores the code without notifying listeners; a non-negative value here also suppresses the
     * broadcast of later addError calls.
     */
    public void setErrorCode(int errorCode)
    {
        synchronized (this)
        {
            _errorCode = errorCode;
        }
    }

    public short getHeartRateState()
    {
        return _heartRateState;
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice, and each
     * removeOnHardwareErrorListener call removes one occurrence.
     */
    public void addOnHardwareErrorListener(HardwareListeners.OnHardwareErrorListener listener)
    {
        synchronized (this)
        {
            _errorListenerList.add(listener);
        }
    }

    public boolean isExistsHardwareErrorListener(HardwareListeners.OnHardwareErrorListener listener)
    {
        synchronized (this)
        {
            return _errorListenerList.indexOf(listener) >= 0;
        }
    }

    public void removeOnHardwareErrorListener(HardwareListeners.OnHardwareErrorListener listener)
    {
        synchronized (this)
        {
            _errorListenerList.remove(listener);
        }
    }

    /**
     * Each setter replaces the single listener of its kind; passing null turns that kind off.
     */
    public void setOnHardwareFinishReceiveDataListener(HardwareListeners.OnHardwareFinishReceiveDataListener listener)
    {
        synchronized (this)
        {
            _finishReceiveDataListener = listener;
        }
    }

    public void setOnHardwareReceiveHeartRateListener(HardwareListeners.OnHardwareReceiveHeartRateListener listener)
    {
        synchronized (this)
        {
            _receiveHeartRateListener = listener;
        }
    }

    public void setOnHardwareReceiveInfoListener(HardwareListeners.OnHardwareReceiveInfoListener listener)
    {
        synchronized (this)
        {
            _receiveInfoListener = listener;
        }
    }

    public void setOnHardwareReceiveOtherDataListener(HardwareListeners.OnHardwareReceiveOtherDataListener listener)
    {
        synchronized (this)
        {
            _receiveOtherDataListener = listener;
        }
    }

    public void setOnHardwareReceivePedalListener(HardwareListeners.OnHardwareReceivePedalListener listener)
    {
        synchronized (this)
        {
            _receivePedalListener = listener;
        }
    }

    public void setOnHardwareReceiveRpmListener(HardwareListeners.OnHardwareReceiveRpmListener listener)
    {
        synchronized (this)
        {
            _receiveRpmListener = listener;
        }
    }

    public void setOnHardwareReceiveTimeListener(HardwareListeners.OnHardwareReceiveTimeListener listener)
    {
        synchronized (this)
        {
            _receiveTimeListener = listener;
        }
    }

    public void setOnHardwareStopRecordListener(HardwareListeners.OnHardwareStopRecordListener listener)
    {
        synchronized (this)
        {
            _stopRecordListener = listener;
        }
    }

    public void setOnHardwareWarningListener(HardwareListeners.OnHardwareWarningListener listener)
    {
        synchronized (this)
        {
            _warningListener = listener;
        }
    }

    /**
     * Idempotent. Cancels every pending run() and dispatchHeartRate post on this Handler, then
     * returns the waiting buffers to the pool, last first. A run() already walking its sending
     * list still finishes and releases those buffers.
     */
    public void halt()
    {
        synchronized (this)
        {
            if (_isHalt)
            {
                return;
            }
            _isHalt = true;
            removeCallbacksAndMessages(null);
            for (int lc = _waitingCommandBufferList.size(); --lc >= 0; )
            {
                _releaseCommandBuffer(_waitingCommandBufferList.get(lc));
                _waitingCommandBufferList.remove(lc);
            }
        }
    }

    @Override
    public void run()
    {
        // After the swap, tmp is the same list object as _sendingCommandBufferList.
        List<HardwareCommandBuffer> tmp;

        synchronized (this)
        {
            // Stops a run that was already dequeued when halt took the lock.
            if (_isHalt)
            {
                return;
            }
            tmp = _waitingCommandBufferList;
            _waitingCommandBufferList = _sendingCommandBufferList;
            _sendingCommandBufferList = tmp;
        }

        int size = tmp.size();
        for (int lc1 = 0; lc1 < size; lc1++)
        {
            // Processed outside the lock, so producers on other threads are not blocked during
            // listener callbacks.
            _sendingCommandBufferList.get(lc1).getCommands(this);
        }
        // The finish listener fires once per non-empty batch and never for an empty run.
        if (size != 0)
        {
            synchronized (this)
            {
                for (int lc2 = 0; lc2 < size; lc2++)
                {
                    _releaseCommandBuffer(_sendingCommandBufferList.get(lc2));
                }
                _sendingCommandBufferList.clear();
            }
            // Copied to a local so that a concurrent clear between the null check and the call
            // cannot cause a NullPointerException.
            HardwareListeners.OnHardwareFinishReceiveDataListener listener = _finishReceiveDataListener;
            if (listener != null)
            {
                listener.onHardwareFinishReceiveData();
            }
        }
    }

    /**
     * First error wins. While _errorCode is non-negative, later codes are ignored without
     * notifying anyone. Listeners are copied under the lock and called outside it with the stored
     * code, so a listener may remove itself during its callback.
     */
    @Override
    public boolean addError(int errorCode)
    {
        List<HardwareListeners.OnHardwareErrorListener> list;
        synchronized (this)
        {
            if (_errorCode >= 0)
            {
                return true;
            }
            _errorCode = errorCode;
            list = new ArrayList<HardwareListeners.OnHardwareErrorListener>(_errorListenerList);
        }
        // エラーコード用ディスパッチ
        for (HardwareListeners.OnHardwareErrorListener listener : list)
        {
            listener.onHardwareError(_errorCode);
        }
        return true;
    }

    /**
     * Like the other add methods below, forwards to the current listener through a local copy, if
     * one is set, and always returns true.
     */
    @Override
    public boolean addHardwareInfo(int type, int state)
    {
        HardwareListeners.OnHardwareReceiveInfoListener listener = _receiveInfoListener;
        if (listener != null)
        {
            listener.onHardwareReceiveInfo(type, state);
        }
        return true;
    }

    @Override
    public boolean addHeartRate(int hr, int rawHr, short hrState, boolean wiredSensorHeartRatePulseReceived, boolean bluetoothSensorConnected, boolean wiredSensorConnected)
    {
        // The state is recorded even when no heart rate listener is set, so getHeartRateState
        // stays current.
        _heartRateState = hrState;
        HardwareListeners.OnHardwareReceiveHeartRateListener listener = _receiveHeartRateListener;
        if (listener != null)
        {
            listener.onHardwareReceiveHeartRate(hr, rawHr, hrState, wiredSensorHeartRatePulseReceived, bluetoothSensorConnected, wiredSensorConnected);
        }
        return true;
    }

    @Override
    public boolean addOtherData(int type, int value1, int value2)
    {
        HardwareListeners.OnHardwareReceiveOtherDataListener listener = _receiveOtherDataListener;
        if (listener != null)
        {
            listener.onHardwareReceiveOtherData(type, value1, value2);
        }
        return true;
    }

    @Override
    public boolean addPedalPosition(long date, short position, boolean pedalBrakeStopping)
    {
        HardwareListeners.OnHardwareReceivePedalListener listener = _receivePedalListener;
        if (listener != null)
        {
            listener.onHardwareReceivePedal(date, position, pedalBrakeStopping);
        }
        return true;
    }

    @Override
    public boolean addRpm(long date, int rpm)
    {
        HardwareListeners.OnHardwareReceiveRpmListener listener = _receiveRpmListener;
        if (listener != null)
        {
            listener.onHardwareReceiveRpm(date, rpm);
        }
        return true;
    }

    @Override
    public boolean addStopRecord(int stopRecord, int errorCode)
    {
        HardwareListeners.OnHardwareStopRecordListener listener = _stopRecordListener;
        if (listener != null)
        {
            listener.onHardwareStopRecord(stopRecord, errorCode);
        }
        return true;
    }

    @Override
    public boolean addTime(long date)
    {
        HardwareListeners.OnHardwareReceiveTimeListener listener = _receiveTimeListener;
        if (listener != null)
        {
            listener.onHardwareReceiveTime(date);
        }
        return true;
    }

    @Override
    public boolean addWarning(int errorCode, int state)
    {
        HardwareListeners.OnHardwareWarningListener listener = _warningListener;
        if (listener != null)
        {
            listener.onHardwareWarning(errorCode, state);
        }
        return true;
    }

    /**
     * Callable from any thread. Posts one heart rate to the Handler's thread, where it goes
     * through addHeartRate and then the finish listener, like a one-item batch of run(). halt's
     * removeCallbacksAndMessages cancels posts that are still pending.
     */
    public void dispatchHeartRate(final int hr, final int rawHr, final short hrState, final boolean wiredSensorHeartRatePulseReceived, final boolean bluetoothSensorConnected, final boolean wiredSensorConnected)
    {
        post(new Runnable() {
            @Override
            public void run() {
                addHeartRate(hr, rawHr, hrState, wiredSensorHeartRatePulseReceived, bluetoothSensorConnected, wiredSensorConnected);
                if (_finishReceiveDataListener != null) {
                    _finishReceiveDataListener.onHardwareFinishReceiveData();
                }
            }
        });
    }
}
