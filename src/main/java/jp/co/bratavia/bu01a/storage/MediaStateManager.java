/*
 * Keeps one MediaState per hint, creating entries on demand and applying broadcast actions or a
 * forced mounted state to them. createHint derives hints by stripping the leading storage
 * directory from a URI path.
 */
package jp.co.bratavia.bu01a.storage;

import android.net.Uri;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * メディア状態管理者。
 * メディアの状態管理を行う。
 *
 */
public class MediaStateManager
{
	//--------------------------------------------------------------
	// Member Variable(s)
	
	private Dictionary<String, MediaState> _dict = new Hashtable<String, MediaState>();
	
	
	//--------------------------------------------------------------
	// Property method(s)
	
	public Enumeration<MediaState> getMediaStateEnumeration()
	{
		return _dict.elements();
	}

	
	//--------------------------------------------------------------
	// Method(s)
	
	public MediaState getMediaState(String hint)
	{
		if (hint == null)
			return null;
		
		return _dict.get(hint);
	}
	
	public MediaState getCreateMediaState(String hint, boolean isExternal)
	{
		if (hint == null)
			return null;
		
		// An existing entry is returned unchanged, so isExternal only matters when the entry is
		// first created.
		MediaState state = _dict.get(hint);
		if (state == null)
		{
			state = MediaState.CreateWithHint(hint, isExternal);
			_dict.put(hint, state);
		}
		return state;
	}
	
	public MediaState setExternalState(String hint, String action)
	{
		if (action == null)
			return null;
		
		MediaState state = getCreateMediaState(hint, true);
		if (state == null)
			return null;
		
		// Whether the state changed is discarded, so callers see only the updated object.
		state.setStateWithIntentAction(action);
		return state;
	}
	
	public MediaState setStateMounted(String hint, boolean isExternal)
	{
		MediaState state = getCreateMediaState(hint, isExternal);
		if (state == null)
			return null;
		
		state.setStateMounted();
		return state;
	}

	/**
	 * ヒントで状態を得る。
	 */
	public MediaState getStateWithHint(String hint)
	{
		return (hint != null) ? _dict.get(hint) : null;
	}
	
	//--------------------------------------------------------------
	// Class Method(s)
	
	public static String createHint(Uri uri)
	{
		if (uri == null)
			return null;
		
		String path = uri.getPath();
		if ((path == null) || !path.startsWith("/storage/"))
			return null;
		
		// The offset 9 is the length of "/storage/". For example, "/storage/emulated/0/a.txt"
		// gives "emulated/0/a.txt".
		return path.substring(9);
	}
	
	
}
