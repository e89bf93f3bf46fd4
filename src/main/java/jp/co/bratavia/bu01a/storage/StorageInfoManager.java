/*
 * Keeps the list of registered StorageInfo objects, at most one per type, starting with an
 * internal entry for the external storage directory that is marked mounted in the
 * MediaStateManager. Lookups by type, by media state identity or by hint give the first match in
 * registration order, or null.
 */
package jp.co.bratavia.bu01a.storage;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.lib.io.storage.FileStorageAccessor;
import jp.co.bratavia.lib.io.storage.IStorageFileNameCreater;
import jp.co.bratavia.lib.lang.StringTool;
import jp.co.bratavia.lib.util.MethodLog;

public class StorageInfoManager
{
    // ==================================================================================================
    public static StorageInfoManager create(MediaStateManager mediaStateManager, IStorageFileNameCreater storageFileNameCreater)
    {
        // A null media state manager gives null; a null file-name creator is passed on as is.
        if( mediaStateManager == null )
        {
            return null;
        }
        return new StorageInfoManager(mediaStateManager, storageFileNameCreater);
    }

    private StorageInfoManager(MediaStateManager mediaStateManager, IStorageFileNameCreater storageFileNameCreater)
    {
        File file = Environment.getExternalStorageDirectory();
        // The internal entry's hint is built from the directory's file uri by the same helper used
        // for other hints, so getStorageInfoWithHint can find it.
        String hint = StorageManager.createHintWithVolumePath(Uri.fromFile(file));
        FileStorageAccessor storageAccessor = FileStorageAccessor.create(file);
        storageAccessor.setFileNameCreater(storageFileNameCreater);
        StorageInfo storageInfo = StorageInfo.createStatic(StorageInfo.TYPE_INTERNAL, hint, storageAccessor);
        // The media state comes back from the manager and is linked to the entry, so
        // getStorageInfoWithMediaState finds it by identity.
        MediaState mediaState = mediaStateManager.setStateMounted(hint, false);
        storageInfo.setMediaState(mediaState);
        _infos.add(storageInfo);
    }

    // ------------------------------------------------------------------------------------------------
    private List<StorageInfo> _infos = new ArrayList<>(3);

    // ==================================================================================================
    protected void registerStorageInfo(StorageInfo storageInfo)
    {
        if( storageInfo == null )
        {
            MethodLog.e("infoがnull");
            return;
        }

        for( StorageInfo info : _infos )
        {
            // Refused when the same object or another of the same type is already listed; the
            // constructor's TYPE_INTERNAL entry therefore blocks any second internal one.
            if( info == storageInfo
            || storageInfo.getType() == info.getType() )
            {
                MethodLog.e("infoは登録済み、または登録済みのものとtypeが同じ");
                return;
            }
        }
        _infos.add(storageInfo);
    }

    // ------------------------------------------------------------------------------------------------
    public StorageInfo getStorageInfoWithType(int type)
    {
        for( StorageInfo info : _infos )
        {
            if( type == info.getType() )
            {
                return info;
            }
        }
        return null;
    }

    public StorageInfo getStorageInfoWithMediaState(MediaState mediaState)
    {
        if( mediaState == null )
        {
            MethodLog.e("mediaStateがnull");
            return null;
        }

        for( StorageInfo info : _infos )
        {
            // Compares by identity, so a distinct MediaState with equal values does not match.
            if( mediaState == info.getMediaState() )
            {
                return info;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------------
    public StorageInfo getStorageInfoWithHint(String hint)
    {
        // A null or empty hint gives null without searching, even if some info holds an empty
        // hint.
        if( StringTool.isEmpty(hint) )
        {
            return null;
        }

        for( StorageInfo info : _infos )
        {
            if( StringTool.equals(hint, info.getHint()) )
            {
                return info;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------------
    public int getStorageInfoCount()
    {
        return _infos.size();
    }

    public StorageInfo getStorageInfoAtIndex(int index)
    {
        StorageInfo result = null;
        // An out-of-range index gives null instead of throwing.
        try
        {
            result = _infos.get(index);
        }
        catch(Exception e)
        {
        }
        return result;
    }
}
