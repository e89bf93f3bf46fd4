/*
 * Describes one storage location for a usage type, together with the MediaState its owner assigns.
 * A static info gets its hint and accessor at creation and keeps them; a dynamic one may start
 * empty and later take an accessor, deriving its media uri and hint from it. State queries treat a
 * missing media state as not mounted, unmounted and not waiting.
 */
package jp.co.bratavia.bu01a.storage;

import android.net.Uri;

import jp.co.bratavia.lib.io.storage.StorageAccessor;
import jp.co.bratavia.lib.util.MethodLog;

public class StorageInfo
{
    // ==================================================================================================
    public static final byte TYPE_NIL = 0x00;
    /**
     * Every type except TYPE_NIL is accepted by createCommon.
     */
    public static final byte TYPE_INTERNAL = 0x01;
    public static final byte TYPE_SAVE = 0x02;
    public static final byte TYPE_EXPORT = 0x03;
    public static final byte TYPE_UPDATE = 0x04;

    // ==================================================================================================
    public static StorageInfo createStatic(byte type, String hint, StorageAccessor storageAccessor)
    {
        // Static infos need both a hint and an accessor, since setStorageAccessor will not set
        // them later.
        if( hint == null || storageAccessor == null )
        {
            MethodLog.e("hint or storageAccessor is null");
            return null;
        }
        return createCommon(type, false, hint, storageAccessor);
    }

    // ------------------------------------------------------------------------------------------------
    public static StorageInfo createDynamic(byte type, String hint)
    {
        // Hint and accessor may both be null; StorageController uses this with a null hint for the
        // save fallback.
        return createCommon(type, true, hint, null);
    }

    private static StorageInfo createCommon(byte type, boolean dynamic, String hint, StorageAccessor storageAccessor)
    {
        // Any type outside the four listed, including TYPE_NIL, is logged and gives null.
        switch( type )
        {
        case TYPE_INTERNAL:
        case TYPE_SAVE:
        case TYPE_EXPORT:
		case TYPE_UPDATE:
            break;
        default:
            MethodLog.e("invalid type:%d", type);
            return null;
        }
        return new StorageInfo(type, dynamic, hint, storageAccessor);
    }

    // ==================================================================================================
    private StorageInfo(byte type, boolean dynamic, String hint, StorageAccessor storageAccessor)
    {
        _type = type;
        _dynamic = dynamic;
        _hint = hint;
        _storageAccessor = storageAccessor;
        // The media uri is read from the accessor once here and changes only through
        // setStorageAccessor.
        _mediaUri = storageAccessor != null ? storageAccessor.getUri() : null;
    }

    // ==================================================================================================
    private int _type;
    /**
     * True for infos from createDynamic; only those accept setStorageAccessor.
     */
    private boolean _dynamic;
    private String _hint;
    private StorageAccessor _storageAccessor;
    private Uri _mediaUri;
    private MediaState _mediaState;

    // ==================================================================================================
    public int getType()
    {
        return _type;
    }

    // ------------------------------------------------------------------------------------------------
    public boolean isDynamic()
    {
        return _dynamic;
    }

    // -------------------------------------------------------------------------------------------------
    public boolean isStatic()
    {
        return !_dynamic;
    }

    // ------------------------------------------------------------------------------------------------
    public String getHint()
    {
        return _hint;
    }

    // ------------------------------------------------------------------------------------------------
    public StorageAccessor getStorageAccessor()
    {
        return _storageAccessor;
    }

    // ------------------------------------------------------------------------------------------------
    public void setStorageAccessor(StorageAccessor storageAccessor)
    {
        // Static infos refuse with a log. On a dynamic info a null accessor clears it but keeps
        // the earlier uri and hint.
        if( !_dynamic )
        {
            MethodLog.e("cannot set accessor to static StorageInfo");
            return;
        }

        _storageAccessor = storageAccessor;
        if( _storageAccessor != null )
        {
            _mediaUri = _storageAccessor.getUri();
            _hint = StorageManager.createHintWithVolumePath(_mediaUri);
        }
    }

    // ------------------------------------------------------------------------------------------------
    public Uri getMediaUri()
    {
        return _mediaUri;
    }

    // ------------------------------------------------------------------------------------------------
    public MediaState getMediaState()
    {
        return _mediaState;
    }

    public void setMediaState(MediaState mediaState)
    {
        _mediaState = mediaState;
    }

   // ------------------------------------------------------------------------------------------------
    public boolean isMounted()
    {
        // isMounted and isUnmounted can both be false when the media state is neither; a null
        // state gives false here and true in isUnmounted.
        return _mediaState != null && _mediaState.isMounted();
    }

   // ------------------------------------------------------------------------------------------------
    public boolean isUnmounted()
    {
        return _mediaState == null || _mediaState.isUnmounted();
    }

    // ------------------------------------------------------------------------------------------------
    public boolean isWaitNeeded()
    {
        return _mediaState != null && _mediaState.isWaitNeeded();
    }
}
