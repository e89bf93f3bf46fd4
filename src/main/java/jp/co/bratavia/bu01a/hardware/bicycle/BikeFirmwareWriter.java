/*
 * Drives a firmware update over an FTDI serial link as a polled state machine. start() resets the
 * handshake and write state and enters WAIT_BOOT; each later tick() drains received bytes into
 * _pendingBytes and runs the handler for the current Stage. The handlers move through boot
 * detection, version read, flash erase, chunked writes, self-verify, device reset and a final
 * quiet wait. They send 11-byte command packets and parse replies out of the shared pending
 * buffer. tick() returns RESULT_RUNNING until it returns RESULT_SUCCEED or an error code (30, 100
 * or 101), and progress from 5 to 100 is published through getProgress() and
 * consumeProgressChanged().
 */
package jp.co.bratavia.bu01a.hardware.bicycle;

import android.util.Log;

import java.nio.charset.StandardCharsets;

import jp.co.bratavia.lib.usb.serial.ftdi.UsbFtdiSerialDeviceController;

/**
 * FTDI シリアル経由で bike へ ROM 書き込みを行う制御クラス。
 */
public final class BikeFirmwareWriter
{
    /**
     * Returned by tick() once FINISHED is reached and on every later call; the other non-running
     * results are the error codes 30, 100 and 101.
     */
    public static final int RESULT_SUCCEED = -1;
    /**
     * Returned while work is still in progress; the caller keeps calling tick() until another
     * value comes back.
     */
    public static final int RESULT_RUNNING = Integer.MIN_VALUE;

    private static final String TAG = "BikeFirmwareWriter";

    private static final int MAX_RESET_RETRY = 5;
    private static final int MAX_VERSION_RETRY = 3;
    /**
     * Measured from _lastReceiveTime, which receiving bytes or clearing the receive pool resets,
     * so it limits silence rather than the total time for a reply.
     */
    private static final int RESPONSE_TIMEOUT_MILLIS = 1000;
    /**
     * How long WAIT_BOOT listens for the heartbeat before querying bootloader support;
     * WAIT_BOOT_AFTER_RESET_MILLIS replaces it once a reset has been sent.
     */
    private static final int WAIT_BOOT_HEARTBEAT_MILLIS = 2000;
    private static final int WAIT_BOOT_AFTER_RESET_MILLIS = 5000;
    /**
     * Counted from _bootSupportQueryTime, not from stage entry.
     */
    private static final int SUPPORT_QUERY_TIMEOUT_MILLIS = 1000;
    /**
     * Quiet time after the reset reply before pending bytes are discarded and the writer finishes.
     */
    private static final int TITLE_WAIT_MILLIS = 1500;

    /**
     * Expected value of the last byte (index 11) of a 12-byte status reply.
     */
    private static final int RESPONSE_COMMAND_SUCCESS = 1;

    /**
     * Command codes go in byte 0 of the 11-byte packet built by sendCommand.
     */
    private static final int COMMAND_READ_VERSION = 0x65;
    private static final int COMMAND_ERASE_FLASH = 0x69;
    private static final int COMMAND_WRITE_FLASH2 = 0x68;
    private static final int COMMAND_SELF_VERIFY = 0x6C;
    private static final int COMMAND_RESET_DEVICE = 0x6B;

    /**
     * ASCII line sent in WAIT_BOOT; the two replies below are matched as text anywhere in the
     * pending bytes.
     */
    private static final String COMMAND_QUERY_BOOTLOADER_SUPPORT = "Q00011\n";
    private static final String RESPONSE_BOOTLOADER_SUPPORTED = "S01100001";
    private static final String RESPONSE_BOOTLOADER_UNSUPPORTED = "S01100000";

    /**
     * getStageValue() exposes the ordinal, so reordering these constants changes the values
     * callers see.
     */
    private enum Stage
    {
        WAIT_BOOT,
        WAIT_VERSION,
        WAIT_ERASE,
        PREPARE_WRITE,
        WAIT_WRITE,
        WAIT_VERIFY,
        WAIT_RESET,
        WAIT_TITLE,
        FINISHED,
    }

    /**
     * Filled by parseVersionResponse from a 26-byte payload, and only when the id matches, both
     * sizes are positive and end >= start.
     */
    private static final class VersionResponse
    {
        int deviceId;
        int eraseSize;
        int writeSize;
        int userStartAddress;
        int userEndAddress;
    }

    /**
     * Decoded from a fixed 12-byte status reply: byte 0 goes to command and byte 11 to success.
     */
    private static final class Response
    {
        int command;
        int success;
    }

    private final UsbFtdiSerialDeviceController _controller;
    private final byte[] _romImage;
    /**
     * Reused for every controller read; its contents are copied into _pendingBytes before the next
     * read.
     */
    private final byte[] _readBuffer;

    /**
     * Received bytes not yet consumed; parsers remove a prefix with dropPendingBytes, and the
     * array is replaced rather than changed in place.
     */
    private byte[] _pendingBytes;

    private Stage _stage;
    /**
     * Reset by setStage and by sendBootloaderReset; times stage-level waits such as the boot
     * heartbeat and the title wait.
     */
    private long _stageStartTime;
    /**
     * Updated on every received chunk and every receive-pool clear; isResponseTimedOut measures
     * from here.
     */
    private long _lastReceiveTime;

    private int _progress;
    /**
     * Set only when the progress value actually changes; consumeProgressChanged reads and clears
     * it.
     */
    private boolean _progressChanged;

    private int _resetRetryCount;
    private int _versionRetryCount;
    private int _deviceId;
    /**
     * Lets WAIT_VERSION fall back to a bootloader reset at most once per start().
     */
    private boolean _versionResetSent;

    /**
     * True from sending R12345 until a heartbeat or version reply arrives; selects the longer boot
     * timeout and makes later expiries resend the reset instead of the support query.
     */
    private boolean _bootTransitionRequested;
    /**
     * While true, WAIT_BOOT looks only for the support reply and skips the heartbeat search.
     */
    private boolean _bootSupportQueryPending;
    private long _bootSupportQueryTime;

    private int _topAddress;
    /**
     * Next write address: it starts at the end of the image's address range and steps down to
     * _topAddress, while _dataOffset counts image bytes already sent from the start of the image.
     */
    private int _lastAddress;
    private int _dataOffset;

    private String _lastAction;
    private String _lastReceivePreview;
    private int _totalReceivedBytes;

    public BikeFirmwareWriter(UsbFtdiSerialDeviceController controller, byte[] romImage)
    {
        _controller = controller;
        // Copied so later changes to the caller's array do not affect the data being written.
        // Writes go in 6-byte units (2 words of 3 bytes), so the image is padded with erased
        // flash (0xFF) to a whole unit; otherwise its tail is lost and the last write has no size.
        _romImage = java.util.Arrays.copyOf(romImage, (romImage.length + 5) / 6 * 6);
        // Arrays.copyOf pads with zero bytes, so the pad is overwritten here. Example: a 1000-byte
        // image becomes (1005 / 6) * 6 = 1002 bytes, and bytes 1000 and 1001 become 0xFF; a length
        // that is already a multiple of 6 gives an empty range.
        java.util.Arrays.fill(_romImage, romImage.length, _romImage.length, (byte)0xFF);
        _readBuffer = new byte[1024];
        _pendingBytes = new byte[0];
        _lastAction = "init";
        _lastReceivePreview = "-";
    }

    public void start()
    {
        clearPendingBytes();
        _resetRetryCount = 0;
        _versionRetryCount = 0;
        _deviceId = 0;
        _versionResetSent = false;
        _topAddress = 0;
        _lastAddress = 0;
        _dataOffset = 0;
        _bootTransitionRequested = false;
        _bootSupportQueryPending = false;
        _bootSupportQueryTime = 0L;
        // Starts the response clock now so silence before start() is not counted.
        _lastReceiveTime = System.currentTimeMillis();
        setStage(Stage.WAIT_BOOT, 5);
    }

    public int tick()
    {
        // Drains everything the controller has ready before the stage handler parses
        // _pendingBytes. Calling tick() before start() leaves _stage null, and a switch on a null
        // enum throws NullPointerException.
        readIncoming();

        switch (_stage) {
        case WAIT_BOOT:
            return tickWaitBoot();
        case WAIT_VERSION:
            return tickWaitVersion();
        case WAIT_ERASE:
            return tickWaitErase();
        case PREPARE_WRITE:
            return tickPrepareWrite();
        case WAIT_WRITE:
            return tickWaitWrite();
        case WAIT_VERIFY:
            return tickWaitVerify();
        case WAIT_RESET:
            return tickWaitReset();
        case WAIT_TITLE:
            return tickWaitTitle();
        case FINISHED:
        default:
            return RESULT_SUCCEED;
        }
    }

    public boolean consumeProgressChanged()
    {
        // Read-and-clear, so each change is reported once.
        boolean changed = _progressChanged;
        _progressChanged = false;
        return changed;
    }

    public int getProgress()
    {
        return _progress;
    }

    public int getStageValue()
    {
        return _stage.ordinal();
    }

    public int getDeviceId()
    {
        return _deviceId;
    }

    public String getDebugSummary()
    {
        return String.format(
                "action=%s, rx=%dB, preview=%s",
                _lastAction,
                _totalReceivedBytes,
                _lastReceivePreview);
    }

    private void setStage(Stage stage, int progress)
    {
        _stage = stage;
        // Every stage change restarts the stage timer, so each stage gets its own full wait.
        _stageStartTime = System.currentTimeMillis();
        _lastAction = "stage=" + stage.name();
        Log.d(TAG, getDebugSummary());
        setProgress(progress);
    }

    private void setProgress(int progress)
    {
        if (_progress != progress) {
            _progress = progress;
            _progressChanged = true;
        }
    }

    private int tickWaitBoot()
    {
        // A version reply is accepted even here, so a device already in the bootloader skips the
        // heartbeat and reset steps.
        VersionResponse version = consumeVersionResponse();
        if (version != null) {
            _lastAction = "version detected before heartbeat";
            return handleVersionResponse(version);
        }

        if (_bootSupportQueryPending) {
            // Tri-state result: null means no complete reply yet.
            Boolean supported = consumeBootloaderSupportResponse();
            if (supported != null) {
                _bootSupportQueryPending = false;
                if (supported) {
                    _lastAction = "bootloader supported";
                    return sendBootloaderReset();
                }
                _lastAction = "bootloader unsupported";
                // An unsupported bootloader ends the run with code 101, and no reset is sent.
                return 101;
            }
            if (System.currentTimeMillis() - _bootSupportQueryTime >= SUPPORT_QUERY_TIMEOUT_MILLIS) {
                _lastAction = "Q00011 timeout";
                _bootSupportQueryPending = false;
                return proc_error();
            }
            return RESULT_RUNNING;
        }

        // The heartbeat resets both retry counters, so the version request starts with a fresh
        // budget.
        if (consumeAckString("OCL ")) {
            _lastAction = "heartbeat detected";
            _bootTransitionRequested = false;
            _bootSupportQueryPending = false;
            _resetRetryCount = 0;
            _versionRetryCount = 0;
            if (!requestReadVersion()) {
                return proc_error();
            }
            setStage(Stage.WAIT_VERSION, 10);
            return RESULT_RUNNING;
        }

        int timeout = _bootTransitionRequested
                ? WAIT_BOOT_AFTER_RESET_MILLIS
                : WAIT_BOOT_HEARTBEAT_MILLIS;
        if ((System.currentTimeMillis() - _stageStartTime) < timeout) {
            return RESULT_RUNNING;
        }

        // After five resets without a heartbeat the run fails; this is checked only once the
        // current wait has expired.
        if (_resetRetryCount >= MAX_RESET_RETRY) {
            return proc_error();
        }

        // Before any reset, the first expiry asks whether a bootloader is present; later expiries
        // resend R12345 after the 5-second wait.
        if (!_bootTransitionRequested) {
            clearReceivePool();
            _lastAction = "send Q00011";
            if (!writeAscii(COMMAND_QUERY_BOOTLOADER_SUPPORT)) {
                return proc_error();
            }
            _bootSupportQueryPending = true;
            _bootSupportQueryTime = System.currentTimeMillis();
            return RESULT_RUNNING;
        }

        return sendBootloaderReset();
    }

    private int sendBootloaderReset()
    {
        // Drops stale text so the heartbeat search starts on fresh bytes, and restarts the
        // response clock.
        clearReceivePool();
        _lastAction = "send R12345";
        if (!writeAscii("R12345\n")) {
            return proc_error();
        }
        _bootTransitionRequested = true;
        _bootSupportQueryPending = false;
        _resetRetryCount++;
        // Restarts the stage timer without calling setStage, so the stage and progress stay as
        // they are.
        _stageStartTime = System.currentTimeMillis();
        return RESULT_RUNNING;
    }

    /**
     * While _resetRetryCount is 0, which the heartbeat path ensures, the first version timeout
     * since start() sends a reset and returns to WAIT_BOOT. Otherwise the version request is
     * resent. _versionRetryCount
     * is raised before the check, so the third timeout ends in an error after two resends.
     */
    private int tickWaitVersion()
    {
        VersionResponse response = consumeVersionResponse();
        if (response == null) {
            if (isResponseTimedOut()) {
                if (_resetRetryCount == 0 && !_versionResetSent) {
                    _versionResetSent = true;
                    clearReceivePool();
                    _lastAction = "version timeout -> send R12345";
                    if (!writeAscii("R12345\n")) {
                        return proc_error();
                    }
                    // Same steps as sendBootloaderReset, but also moves back to WAIT_BOOT so the
                    // post-reset timeout and the reset budget apply.
                    _bootTransitionRequested = true;
                    _resetRetryCount++;
                    setStage(Stage.WAIT_BOOT, 5);
                    return RESULT_RUNNING;
                }
                _versionRetryCount++;
                if (_versionRetryCount >= MAX_VERSION_RETRY) {
                    return proc_error();
                }
                if (!requestReadVersion()) {
                    return proc_error();
                }
                _stageStartTime = System.currentTimeMillis();
            }
            return RESULT_RUNNING;
        }

        return handleVersionResponse(response);
    }

    private int handleVersionResponse(VersionResponse response)
    {
        // The id is stored before the check, so getDeviceId() reports even a rejected id.
        _deviceId = response.deviceId;
        _bootTransitionRequested = false;
        if (_deviceId != 0x4E23) {
            _lastAction = String.format("unexpected deviceId=0x%04X", _deviceId);
            return 100;
        }
        // Erase is sent with a fixed length, key and start address; the same key also goes with
        // every write command.
        if (!sendCommand(COMMAND_ERASE_FLASH, 36, 0x00AA0055L, 0x1C00L)) {
            return proc_error();
        }
        setStage(Stage.WAIT_ERASE, 25);
        return RESULT_RUNNING;
    }

    private int tickWaitErase()
    {
        // readIncoming already ran this tick, so any new byte has reset _lastReceiveTime before
        // this check; only a full second of silence since the command fails.
        if (isResponseTimedOut()) {
            return proc_error();
        }
        Response response = consumeStatusResponse();
        if (response == null) {
            return RESULT_RUNNING;
        }
        if (response.success != RESPONSE_COMMAND_SUCCESS) {
            return proc_error();
        }
        _topAddress = 0x1C00;
        // Example: a 600-byte image gives 0x1C00 + 600 * 4 / 3 / 2 = 0x1C00 + 400 = 0x1D90.
        _lastAddress = topAddrToFirstAddr(_romImage.length);
        _dataOffset = 0;
        setStage(Stage.PREPARE_WRITE, 35);
        return RESULT_RUNNING;
    }

    private int tickPrepareWrite()
    {
        // Once the address reaches the start, every image byte has been sent and the device is
        // asked to verify; an empty image comes straight here.
        if (_lastAddress <= _topAddress) {
            if (!sendCommand(COMMAND_SELF_VERIFY, 0, 0L, 0L)) {
                return proc_error();
            }
            setStage(Stage.WAIT_VERIFY, 90);
            return RESULT_RUNNING;
        }

        // アドレス幅をバイト数に換算 (3 バイトごとに 2 アドレス)
        int size = (_lastAddress - _topAddress);
        // The 6-byte padding keeps every span a multiple of 4, so these steps are exact: a span of
        // 400 gives 400 * 3 / 4 = 300, times 2 = 600 bytes.
        size = size * 3 / 4;
        size *= 2;
        // Each write carries at most 192 bytes, which is 128 addresses.
        if (size > 192) {
            size = 192;
        }

        // Trace for 600 bytes from 0x1D90: three 192-byte writes at 0x1D10, 0x1C90 and 0x1C10,
        // then a span of 16 gives 24 bytes at 0x1C00, and _dataOffset ends at exactly 600.
        _lastAddress -= size * 4 / 6;
        if (!sendCommand(COMMAND_WRITE_FLASH2, size, 0x00AA0055L, _lastAddress)) {
            return proc_error();
        }
        // The image bytes follow the 11-byte header as a separate write; if either write fails,
        // the run ends.
        if (!writeImageSlice(_dataOffset, size)) {
            return proc_error();
        }
        _dataOffset += size;
        // Computed after _dataOffset advances, so progress counts the chunk just sent.
        setStage(Stage.WAIT_WRITE, getWriteProgress());
        return RESULT_RUNNING;
    }

    private int tickWaitWrite()
    {
        if (isResponseTimedOut()) {
            return proc_error();
        }
        Response response = consumeStatusResponse();
        if (response == null) {
            return RESULT_RUNNING;
        }
        if (response.success != RESPONSE_COMMAND_SUCCESS) {
            return proc_error();
        }
        // Progress is kept; the next PREPARE_WRITE either sends another chunk or starts verify.
        setStage(Stage.PREPARE_WRITE, _progress);
        return RESULT_RUNNING;
    }

    private int tickWaitVerify()
    {
        if (isResponseTimedOut()) {
            return proc_error();
        }
        Response response = consumeStatusResponse();
        if (response == null) {
            return RESULT_RUNNING;
        }
        if (response.success != RESPONSE_COMMAND_SUCCESS) {
            return proc_error();
        }
        if (!sendCommand(COMMAND_RESET_DEVICE, 0, 0L, 0L)) {
            return proc_error();
        }
        setStage(Stage.WAIT_RESET, 95);
        return RESULT_RUNNING;
    }

    private int tickWaitReset()
    {
        if (isResponseTimedOut()) {
            return proc_error();
        }
        Response response = consumeStatusResponse();
        if (response == null) {
            return RESULT_RUNNING;
        }
        if (response.success != RESPONSE_COMMAND_SUCCESS) {
            return proc_error();
        }
        // A successful reset reply starts the final quiet wait.
        setStage(Stage.WAIT_TITLE, 99);
        return RESULT_RUNNING;
    }

    private int tickWaitTitle()
    {
        if ((System.currentTimeMillis() - _stageStartTime) < TITLE_WAIT_MILLIS) {
            return RESULT_RUNNING;
        }
        // Reads and discards whatever the device sent after the reset, so nothing is left in the
        // pending buffer.
        readIncoming();
        clearPendingBytes();
        setStage(Stage.FINISHED, 100);
        return RESULT_SUCCEED;
    }

    private int proc_error()
    {
        // Generic failure code returned by tick(); the stage is not changed here.
        return 30;
    }

    private int getWriteProgress()
    {
        // An empty image reports the top of the write band (85) without dividing by zero.
        if (_romImage.length <= 0) {
            return 85;
        }
        // Maps sent bytes onto 35..85. Example: 192 of 600 bytes gives 35 + 9600 / 600 = 51.
        return 35 + (Math.min(_dataOffset, _romImage.length) * 50 / _romImage.length);
    }

    private boolean writeAscii(String text)
    {
        Log.d(TAG, "writeAscii=" + text.trim());
        return _controller.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private boolean writeImageSlice(int offset, int size)
    {
        byte[] chunk = new byte[size];
        // Callers keep offset + size within _romImage, which the constructor's padding allows.
        System.arraycopy(_romImage, offset, chunk, 0, size);
        return _controller.write(chunk);
    }

    private boolean sendCommand(int command, int size, long key, long addr)
    {
        // Drops stale bytes so the next parse sees only what arrives after this packet, and
        // restarts the response clock.
        clearReceivePool();
        _lastAction = String.format("send cmd=%d len=%d addr=0x%08X", command, size, addr);
        Log.d(TAG, _lastAction);
        // Layout is byte 0 command, bytes 1-2 length, 3-6 key and 7-10 address, all little-endian.
        // Example: the erase packet is 69 24 00 55 00 AA 00 00 1C 00 00.
        byte[] packet = new byte[11];
        packet[0] = (byte)command;
        putUInt16LE(packet, 1, size);
        putUInt32LE(packet, 3, key);
        putUInt32LE(packet, 7, addr);
        return _controller.write(packet);
    }

    private boolean requestReadVersion()
    {
        return sendCommand(COMMAND_READ_VERSION, 0, 0L, 0L);
    }

    private void clearReceivePool()
    {
        clearPendingBytes();
        // Drains the controller until a read returns nothing; these bytes are discarded, not
        // counted or previewed.
        while (true) {
            int length = _controller.read(_readBuffer);
            if (length <= 0) {
                break;
            }
        }
        _lastReceiveTime = System.currentTimeMillis();
    }

    private void clearPendingBytes()
    {
        _pendingBytes = new byte[0];
    }

    private void readIncoming()
    {
        while (true) {
            int length = _controller.read(_readBuffer);
            // A zero or negative read ends the loop, so each call takes only what is already
            // buffered.
            if (length <= 0) {
                return;
            }
            appendPendingBytes(_readBuffer, length);
            _totalReceivedBytes += length;
            _lastReceivePreview = createPreview(_readBuffer, length);
            Log.d(TAG, "rx(" + length + ") " + _lastReceivePreview);
            _lastReceiveTime = System.currentTimeMillis();
        }
    }

    private void appendPendingBytes(byte[] data, int size)
    {
        // Grows by copying on every chunk.
        byte[] buffer = new byte[_pendingBytes.length + size];
        System.arraycopy(_pendingBytes, 0, buffer, 0, _pendingBytes.length);
        System.arraycopy(data, 0, buffer, _pendingBytes.length, size);
        _pendingBytes = buffer;
    }

    private void dropPendingBytes(int offset)
    {
        if (offset <= 0) {
            return;
        }
        if (offset >= _pendingBytes.length) {
            clearPendingBytes();
            return;
        }
        byte[] buffer = new byte[_pendingBytes.length - offset];
        System.arraycopy(_pendingBytes, offset, buffer, 0, buffer.length);
        _pendingBytes = buffer;
    }

    private boolean consumeAckString(String ack)
    {
        byte[] expected = ack.getBytes(StandardCharsets.UTF_8);
        // Too few bytes to hold the ack: nothing is searched or dropped.
        if (_pendingBytes.length < expected.length) {
            return false;
        }

        int i = 0;
        int j = 0;
        for (; i < _pendingBytes.length; i++) {
            if (_pendingBytes[i] != expected[j]) {
                // On a mismatch the scan goes back to one past where the partial match began.
                // Example: searching OCL in OCOCL fails at index 2 and restarts at index 1.
                i -= j;
                j = 0;
                continue;
            }
            j++;
            if (j < expected.length) {
                continue;
            }
            // Drops everything through the end of the match, including any bytes before it.
            dropPendingBytes(i + 1);
            return true;
        }

        // 途中まで一致した部分は次回の受信に備えて残す
        dropPendingBytes(i - j);
        return false;
    }

    private void trimPendingBytes(int maxBytes)
    {
        if (_pendingBytes.length <= maxBytes) {
            return;
        }
        byte[] buffer = new byte[maxBytes];
        // Keeps the newest maxBytes bytes, so a reply arriving across several reads is not lost.
        System.arraycopy(_pendingBytes, _pendingBytes.length - maxBytes, buffer, 0, maxBytes);
        _pendingBytes = buffer;
    }

    private Boolean consumeBootloaderSupportResponse()
    {
        if (_pendingBytes.length == 0) {
            return null;
        }

        // US-ASCII decoding gives one char per byte, so string indices are also byte offsets for
        // dropPendingBytes.
        String text = new String(_pendingBytes, StandardCharsets.US_ASCII);
        // The two replies differ only in their last character, so neither contains the other; the
        // unsupported one wins only when both are present.
        int index = text.indexOf(RESPONSE_BOOTLOADER_UNSUPPORTED);
        if (index >= 0) {
            index += RESPONSE_BOOTLOADER_UNSUPPORTED.length();
            dropPendingBytes(skipLineEnding(index));
            return Boolean.FALSE;
        }

        index = text.indexOf(RESPONSE_BOOTLOADER_SUPPORTED);
        if (index >= 0) {
            index += RESPONSE_BOOTLOADER_SUPPORTED.length();
            dropPendingBytes(skipLineEnding(index));
            return Boolean.TRUE;
        }

        // No reply yet: the buffer is capped at 256 bytes so unrelated output cannot grow it
        // without bound.
        trimPendingBytes(256);
        return null;
    }

    private int skipLineEnding(int offset)
    {
        // Skips any run of CR and LF after a reply so the next parse does not start on a line
        // ending.
        while (offset < _pendingBytes.length) {
            byte value = _pendingBytes[offset];
            if (value == '\r' || value == '\n') {
                offset++;
                continue;
            }
            break;
        }
        return offset;
    }

    private Response consumeStatusResponse()
    {
        // Takes the first 12 pending bytes as the reply; sendCommand cleared the buffer, so these
        // bytes arrived after the command.
        if (_pendingBytes.length < 12) {
            return null;
        }

        Response response = new Response();
        response.command = _pendingBytes[0] & 0xFF;
        response.success = _pendingBytes[11] & 0xFF;
        dropPendingBytes(12);
        return response;
    }

    private VersionResponse consumeVersionResponse()
    {
        int index;
        // First search: the bytes '#' then 'N' read little-endian equal the expected id 0x4E23,
        // and the id sits 6 bytes into the payload, so the payload starts 6 bytes before the
        // match.
        for (index = 0; index + 1 < _pendingBytes.length; index++) {
            if ((_pendingBytes[index] & 0xFF) != '#') {
                continue;
            }
            if ((_pendingBytes[index + 1] & 0xFF) != 'N') {
                continue;
            }

            int payloadOffset = index - 6;
            // Skipped when the payload would start before the buffer or its full 26 bytes have not
            // arrived yet.
            if (payloadOffset < 0 || (payloadOffset + 26) > _pendingBytes.length) {
                continue;
            }

            VersionResponse response = parseVersionResponse(payloadOffset);
            if (response == null) {
                continue;
            }

            dropPendingBytes(payloadOffset + 26);
            _lastAction = String.format("version by devid @%d payload=%d", index, payloadOffset);
            Log.d(TAG, _lastAction + " " + getDebugSummary());
            return response;
        }

        // Second search: a frame that starts with the read-version command byte, followed by an
        // 11-byte header and the 26-byte payload, 37 bytes in all.
        for (index = 0; (index + 37) <= _pendingBytes.length; index++) {
            if ((_pendingBytes[index] & 0xFF) != COMMAND_READ_VERSION) {
                continue;
            }

            VersionResponse response = parseVersionResponse(index + 11);
            if (response == null) {
                continue;
            }

            dropPendingBytes(index + 37);
            _lastAction = String.format("version frame @%d devid=0x%04X", index, response.deviceId);
            Log.d(TAG, _lastAction + " " + getDebugSummary());
            return response;
        }

        // Third search: a bare 26-byte payload at any offset that passes the checks in
        // parseVersionResponse.
        for (index = 0; (index + 26) <= _pendingBytes.length; index++) {
            VersionResponse response = parseVersionResponse(index);
            if (response == null) {
                continue;
            }

            dropPendingBytes(index + 26);
            _lastAction = String.format("version payload @%d devid=0x%04X", index, response.deviceId);
            Log.d(TAG, _lastAction + " " + getDebugSummary());
            return response;
        }
        // No search matched; the bytes stay for the next tick.
        return null;
    }

    private VersionResponse parseVersionResponse(int payloadOffset)
    {
        // Precondition: payloadOffset + 26 <= _pendingBytes.length; every caller checks this
        // first. The last field ends at offset 26.
        int deviceId = getUInt16LE(_pendingBytes, payloadOffset + 6);
        int eraseSize = getUInt16LE(_pendingBytes, payloadOffset + 10);
        int writeSize = getUInt16LE(_pendingBytes, payloadOffset + 12);
        int userStartAddress = getUInt32LE(_pendingBytes, payloadOffset + 18);
        int userEndAddress = getUInt32LE(_pendingBytes, payloadOffset + 22);
        if (deviceId != 0x4E23) {
            return null;
        }
        if (eraseSize <= 0 || writeSize <= 0) {
            return null;
        }
        // Signed comparison: an address with the top bit set reads as negative.
        if (userEndAddress < userStartAddress) {
            return null;
        }

        VersionResponse response = new VersionResponse();
        response.deviceId = deviceId;
        response.eraseSize = eraseSize;
        response.writeSize = writeSize;
        response.userStartAddress = userStartAddress;
        response.userEndAddress = userEndAddress;
        return response;
    }

    private boolean isResponseTimedOut()
    {
        return (System.currentTimeMillis() - _lastReceiveTime) >= RESPONSE_TIMEOUT_MILLIS;
    }

    private static int topAddrToFirstAddr(int size)
    {
        // Long arithmetic keeps size * 4 from overflowing int; the nested floor divisions equal
        // 0x1C00 + size * 2 / 3, rounded down.
        return (int)(((long)size * 4L / 3L) / 2L + 0x1C00L);
    }

    private static int getUInt16LE(byte[] buffer, int offset)
    {
        // Masking with 0xFF stops Java's signed bytes from sign-extending.
        return (buffer[offset] & 0xFF)
                | ((buffer[offset + 1] & 0xFF) << 8);
    }

    private static int getUInt32LE(byte[] buffer, int offset)
    {
        // The top byte is shifted into bit 31, so values from 0x80000000 up come back negative.
        return (buffer[offset] & 0xFF)
                | ((buffer[offset + 1] & 0xFF) << 8)
                | ((buffer[offset + 2] & 0xFF) << 16)
                | ((buffer[offset + 3] & 0xFF) << 24);
    }

    private static void putUInt16LE(byte[] buffer, int offset, int value)
    {
        // Only the low 16 bits are written; the lengths sent here are at most 192.
        buffer[offset] = (byte)(value & 0xFF);
        buffer[offset + 1] = (byte)((value >> 8) & 0xFF);
    }

    private static void putUInt32LE(byte[] buffer, int offset, long value)
    {
        buffer[offset] = (byte)(value & 0xFF);
        buffer[offset + 1] = (byte)((value >> 8) & 0xFF);
        buffer[offset + 2] = (byte)((value >> 16) & 0xFF);
        buffer[offset + 3] = (byte)((value >> 24) & 0xFF);
    }

    private String createPreview(byte[] buffer, int size)
    {
        // Previews only the first 24 bytes of the latest read. Example: 4F 43 4C 20 0D shows as
        // ascii=OCL . hex=4F 43 4C 20 0D.
        int previewLength = Math.min(size, 24);
        StringBuilder ascii = new StringBuilder(previewLength);
        StringBuilder hex = new StringBuilder(previewLength * 3);
        for (int i = 0; i < previewLength; i++) {
            int value = buffer[i] & 0xFF;
            if (value >= 0x20 && value <= 0x7E) {
                ascii.append((char)value);
            } else {
                ascii.append('.');
            }
            if (i > 0) {
                hex.append(' ');
            }
            hex.append(String.format("%02X", value));
        }
        return String.format("ascii=%s hex=%s", ascii.toString(), hex.toString());
    }
}
