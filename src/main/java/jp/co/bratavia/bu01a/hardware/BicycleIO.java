/*
 * Exchanges data with an exercise bike over an FTDI USB serial link: it frames incoming ASCII
 * records, parses them into pooled result objects, samples a pulse input from the bit-mode pins,
 * and encodes outgoing commands. A caller opens the port, calls start to reset the receive timer,
 * then polls read, which returns how many records the chunk held. getResultAtIndex gives those
 * records until the next read overwrites them, and tellResultReceiveFinish trims the pool.
 * Raw-byte listeners are notified on every non-empty read, while result listeners hear only what
 * the caller passes to notifyBicycleIoResult. After dispose the object must not be used again.
 */
package jp.co.bratavia.bu01a.hardware;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.lib.usb.serial.ftdi.UsbFtdiSerialDeviceController;

public class BicycleIO
{
    /**
     * A complete record is one uppercase data-code letter followed by eight digits and then a
     * newline.
     */
    private static final int BUILDED_BUFFER_SIZE = 9;

    private UsbFtdiSerialDeviceController _ctrl;
    /**
     * Last pin value read in bit mode; it is updated only while pulse sampling is enabled.
     */
    private byte _bits;
    private byte[] _readBuffer;
    private byte[] _buildedBuffer;
    /**
     * Bytes of the current record collected so far; 0 means no record is in progress.
     */
    private int _buildedBufferSize;
    /**
     * Time of the last data received, or of start or flush, used for the 10 s receive-error rule.
     */
    private long _readingTime;
    private byte[] _writeBuffer;
    /**
     * Decimal place weights shared by field parsing and command encoding.
     */
    private int[] _digitWeightArray;
    private int _resultCount;
    /**
     * Result objects are reused across reads to avoid allocating on each poll; entries at or past
     * _resultCount are stale.
     */
    private List<BicycleOutputResult> _resultList;
    private boolean _isReceiveError;
    private boolean _isPulseEnabled;
    private boolean _pulse;
    private boolean _isPulseChanged;
    private boolean _isPulseConnected;
    private boolean _isPortOpened;
    private final List<OnBicycleIoResultListener> _resultListeners;
    private final List<OnBicycleIoRawBytesListener> _rawBytesListeners;

    public BicycleIO(UsbFtdiSerialDeviceController ctrl) {
        _ctrl = ctrl;
        _ctrl.setBitMode((byte)0x20);

        _readBuffer = new byte[1024];
        _buildedBuffer = new byte[BUILDED_BUFFER_SIZE];
        // Command frame layout: command byte, five ASCII digits, then a newline byte (10).
        _writeBuffer = new byte[7];
        _writeBuffer[6] = 10;
        _digitWeightArray = new int[]{ 10000, 1000, 100, 10, 1 };
        _resultList = new ArrayList<>(10);
        _resultListeners = new ArrayList<>();
        _rawBytesListeners = new ArrayList<>();
    }

    /**
     * Releases the port if the object is collected without dispose having been called.
     */
    @Override
    protected void finalize() throws Throwable
    {
        dispose();
        super.finalize();
    }

    private boolean isPortOpened() {
        return _ctrl.isPortOpened();
    }

    public void dispose() {
        close();
        _ctrl = null;
        _readBuffer = null;
        _buildedBuffer = null;
        _writeBuffer = null;
        _digitWeightArray = null;
        _resultList = null;
    }

    /**
     * Returns false if disposed, already open, or if opening fails; on success it writes pin value
     * 0xA0, the same value setPulseEnabled(false) writes.
     */
    public boolean open() {
        if ((_ctrl == null) || isPortOpened()) return false;
        if (_ctrl.openPort() == false) return false;
        _ctrl.setBitModeValue((byte)0xA0);
        _isPortOpened = true;
        return true;
    }

    /**
     * Only acts on a change; without a controller the flag is left unchanged.
     */
    public void setPulseEnabled(boolean isPulseEnabled) {
        if (_isPulseEnabled != isPulseEnabled) {
            if (_ctrl == null) return;

            _isPulseEnabled = isPulseEnabled;
            _ctrl.setBitModeValue(_isPulseEnabled ? ((byte)0xA2) : ((byte)0xA0));
        }
    }

    /**
     * Does nothing unless an earlier open succeeded; writes pin value 0xA8 before closing the
     * port.
     */
    public void close() {
        if (_ctrl == null) return;
        if (_isPortOpened == false) return;
        _ctrl.setBitModeValue((byte)0xA8);
        _ctrl.closePort();
        _isPortOpened = false;
    }

    /**
     * Gives a new session a full 10 s before read reports a receive error.
     */
    public void start() {
        _readingTime = System.currentTimeMillis();
    }

    public void addOnBicycleIoResultListener(OnBicycleIoResultListener listener) {
        synchronized (_resultListeners) {
            if (_resultListeners.contains(listener) == false) {
                _resultListeners.add(listener);
            }
        }
    }

    public void removeOnBicycleIoResultListener(OnBicycleIoResultListener listener) {
        synchronized (_resultListeners) {
            _resultListeners.remove(listener);
        }
    }

    public void addOnBicycleIoRawBytesListener(OnBicycleIoRawBytesListener listener) {
        synchronized (_rawBytesListeners) {
            if (_rawBytesListeners.contains(listener) == false) {
                _rawBytesListeners.add(listener);
            }
        }
    }

    public void removeOnBicycleIoRawBytesListener(OnBicycleIoRawBytesListener listener) {
        synchronized (_rawBytesListeners) {
            _rawBytesListeners.remove(listener);
        }
    }

    /**
     * The listener list is copied under the lock and called outside it, so a listener may add or
     * remove listeners during the callback.
     */
    public void notifyBicycleIoResult(BicycleOutputResult result) {
        List<OnBicycleIoResultListener> list;
        synchronized (_resultListeners) {
            int s = _resultListeners.size();
            if (s == 0) return;
            list = new ArrayList<>(_resultListeners);
        }
        for (OnBicycleIoResultListener listener : list) {
            listener.onBicycleIoResult(result);
        }
    }

    private void notifyRawBytes(byte[] bytes, int len) {
        List<OnBicycleIoRawBytesListener> list;
        synchronized (_rawBytesListeners) {
            int s = _rawBytesListeners.size();
            if (s == 0) return;
            list = new ArrayList<>(_rawBytesListeners);
        }
        // Each call gets its own copy of exactly len bytes, so listeners may keep it after
        // _readBuffer is refilled.
        byte[] arr = new byte[len];
        System.arraycopy(bytes, 0, arr, 0, len);
        for (OnBicycleIoRawBytesListener listener : list) {
            listener.onRawBytesReceived(arr, len);
        }
    }

    /**
     * Reads count ASCII digits from offset, weighting them by _digitWeightArray starting at index2. Any
     * non-digit gives -1. Example: "123" with index2 2 gives 1*100 + 2*10 + 3 = 123.
     */
    private int getFromBuildedBuffer(int offset, int index2, int count) {
        int r = 0;
        for (int i = 0; i < count; i++, offset++, index2++) {
            int c = _buildedBuffer[offset] - '0';
            // Parsing stops at the first non-digit; callers treat any negative result as a bad
            // field.
            if ((c < 0) || (c > 9)) {
                r = -1;
                break;
            } else if (c != 0) {
                r += c * _digitWeightArray[index2];
            }
        }
        return r;
    }

    /**
     * Drains all pending input without producing results or notifying listeners. A letter restarts
     * the record buffer, a newline clears it, and the index wraps to 0 after nine bytes so it
     * stays in bounds; the receive timer is reset at the end.
     */
    public void flush() {
        for (;;) {
            int len = _ctrl.read(_readBuffer);
            if (len <= 0) break;
            for (int i = 0; i < len; i++) {
                byte d = _readBuffer[i];
                if ((d >= 'A') && (d <= 'Z')) {
                    _buildedBufferSize = 0;
                } else if (d == '\n') {
                    _buildedBufferSize = 0;
                    continue;
                }
                _buildedBuffer[_buildedBufferSize++] = d;
                if (_buildedBufferSize >= BUILDED_BUFFER_SIZE) {
                    _buildedBufferSize = 0;
                }
            }
        }
        _readingTime = System.currentTimeMillis();
    }

    public byte getBits() {
        return _bits;
    }

    /**
     * Reads one chunk, notifies raw listeners, samples the pulse pins, then frames and parses
     * records and returns how many were parsed. A partial record stays in _buildedBuffer and
     * continues on the next call.
     */
    public int read() {
        int len = _ctrl.read(_readBuffer);
        if (len > 0) {
            notifyRawBytes(_readBuffer, len);
        }

        if (_isPulseEnabled) {
            byte bits = _ctrl.getBitModeValue();
            _bits = bits;
            // Bit 0x04 marks the pulse source as connected and a low bit 0x01 means pulse on;
            // _isPulseChanged is true only on the read where the level flips.
            _isPulseConnected = ((bits & 0x04) != 0);
            if (_isPulseConnected == false) {
                _pulse = false;
                _isPulseChanged = false;
            } else {
                boolean pulse = ((bits & 0x01) == 0);
                _isPulseChanged = (pulse != _pulse);
                _pulse = pulse;
            }
        }

        if (len <= 0) {
            // An empty read counts as an error only after more than 10000 ms without data since
            // the last data, start or flush.
            _isReceiveError = (System.currentTimeMillis() - _readingTime > 10000);
            return 0;
        }
        _readingTime = System.currentTimeMillis();
        _isReceiveError = false;

        int resultCount = 0;
        for (int i = 0; i < len; i++) {
            byte d = _readBuffer[i];
            // A letter always starts a new record and discards any partial one.
            if ((d >= 'A') && (d <= 'Z')) {
                _buildedBuffer[0] = d;
                _buildedBufferSize = 1;
                continue;
            } else if ((d >= '0') && (d <= '9') && (_buildedBufferSize != 0) && (_buildedBufferSize != BUILDED_BUFFER_SIZE)) {
                _buildedBuffer[_buildedBufferSize++] = d;
                continue;
            } else if (d == '\n') {
                // Only a newline that follows a full nine-byte record falls through to parsing.
                if (_buildedBufferSize != BUILDED_BUFFER_SIZE) {
                    _buildedBufferSize = 0;
                    continue;
                }
            } else {
                _buildedBufferSize = 0;
                continue;
            }

            byte dc = _buildedBuffer[0];

            int tens;
            int hundred;
            int value;

            // P records split their digits 1 + 2 + 5, e.g. P12345678 gives tens 1, hundred 23 and
            // value 45678; values above 65535 are dropped.
            if (dc == 'P') {
                tens = (byte)getFromBuildedBuffer(1, 4, 1);
                hundred = (short)getFromBuildedBuffer(2, 3, 2);
                value = getFromBuildedBuffer(4, 0, 5);
                if ((tens < 0) || (tens > 9) || (hundred < 0) || (value < 0) || (value > 65535)) {continue;}
            } else {
                // Other codes split 3 + 5, e.g. T12345678 gives hundred 123 and value 45678. Tens
                // becomes 0 only for O, S, T, X or Y within that code's limits; unknown letters
                // are dropped.
                hundred = (short)getFromBuildedBuffer(1, 2, 3);
                value = getFromBuildedBuffer(4, 0, 5);

                if ((hundred < 0) || (value < 0)) {continue;}
                else {
                    tens = -1;
                    switch (dc) {
                      case 'O':
                        if ((hundred <= 2) && (value <= 100)) {
                            tens = 0;
                        }
                        break;
                      case 'S':
                        if ((hundred <= 9) && (value <= 65535)) {
                            tens = 0;
                        }
                        break;
                      case 'T':
                        if ((hundred <= 255) && (value <= 65535)) {
                            tens = 0;
                        }
                        break;
                      case 'X':
                        if ((hundred <= 255) && (value <= 65535)) {
                            tens = 0;
                        }
                        break;
                      case 'Y':
                        if ((hundred <= 399) && (value <= 65535)) {
                            tens = 0;
                        }
                        break;
                      default:
                        break;
                    }
                    if (tens < 0) continue;
                }
            }

            BicycleOutputResult result;
            // The pool grows only when one read holds more records than ever before; otherwise
            // earlier objects are overwritten in place.
            if (resultCount >= _resultList.size()) {
                result = new BicycleOutputResult();
                _resultList.add(result);
            } else {
                result = _resultList.get(resultCount);
            }
            resultCount++;

            result.dataCode = dc;
            result.var0Sub = (byte)tens;
            result.var0 = (short)hundred;
            result.var1 = value;
        }

        _resultCount = resultCount;
        return resultCount;
    }

    /**
     * Keeps at most 100 spare objects beyond the last count, e.g. with count 3 and 150 pooled,
     * entries are removed until 103 remain.
     */
    public void tellResultReceiveFinish() {
        int s = _resultCount + 100;
        while (s < _resultList.size()) {
            _resultList.remove(_resultList.size() - 1);
        }
    }

    public boolean isReceiveError() {
        return _isReceiveError;
    }

    public boolean isPulseEnabled() {
        return _isPulseEnabled;
    }

    public boolean getPulse() {
        return _pulse;
    }

    public boolean isPulseChanged() {
        return _isPulseChanged;
    }

    public boolean isPulseConnected() {
        return _isPulseConnected;
    }

    public int getResultCount() {
        return _resultCount;
    }

    /**
     * Returns null outside the last read's count; the object is pooled and changes on the next
     * read.
     */
    public BicycleOutputResult getResultAtIndex(int index) {
        if ((index < 0) || (index >= _resultCount)) return null;
        return _resultList.get(index);
    }

    /**
     * Encodes param as five zero-padded ASCII digits after the command byte, e.g. ('S', 42) gives
     * S00042 and a newline. Only 0..99999 gives digits; other values produce non-digit bytes.
     */
    public boolean write(char command, int param) {
        // The lock keeps concurrent writers from interleaving in the shared _writeBuffer.
        synchronized (_readBuffer) {
            _writeBuffer[0] = (byte)command;
            for (int i = 1; i < 6; i++) {
                int weight = _digitWeightArray[i - 1];
                byte val = (byte)(param / weight);
                _writeBuffer[i] = (byte)(val + '0');
                param %= weight;
            }
            return _ctrl.write(_writeBuffer);
        }
    }

    public interface OnBicycleIoResultListener {
        void onBicycleIoResult(BicycleOutputResult result);
    }

    public interface OnBicycleIoRawBytesListener {
        void onRawBytesReceived(byte[] bytes, int length);
    }

    /**
     * One parsed record: the data-code letter, a one-digit field (0 except for P), a two- or
     * three-digit field, and the five-digit value.
     */
    public class BicycleOutputResult
    {
        public byte dataCode;
        public byte var0Sub;
        public short var0;
        public int var1;
    }
}
