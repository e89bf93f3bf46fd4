/*
 * Tracks one storage medium, keyed by a hint string, with flags for whether it is external and
 * whether its last state-setting event was a bad removal. setStateWithIntentAction maps Android
 * media broadcast actions onto the byte state constants and reports whether the state really
 * changed. setStateMounted forces the mounted state. Static helpers classify a raw state value, so
 * callers can compare old and new states without an instance.
 */
package jp.co.bratavia.bu01a.storage;

import android.content.Intent;

/**
 * メディア状態。
 * メディアの状態管理を行う。
 *
 */
public class MediaState
{
	public static final byte STATE_UNKNOWN = 0;
	public static final byte STATE_CHECKING = 1;
	public static final byte STATE_MOUNTED = 2;
	public static final byte STATE_UNMOUNTED = 3;
	public static final byte STATE_UNACCESABLE = 4;


	private String _hint;
	
	/**
	 * 状態。
	 */
	private byte _state;
	
	
	/**
	 * 外部フラグ。
	 * メディアが外部のものであるか否かのフラグ。
	 */
	private boolean _external;
	
	/**
	 * 不正なストレージの取り外しであること。
	 */
	private boolean _badRemoval;

	/**
	 * _state is not set here, so a new instance starts at STATE_UNKNOWN, the byte default of 0.
	 */
	private MediaState(String hint, boolean external)
	{
		_hint = hint;
		_external = external;
	}

	/**
	 * A null hint yields no instance, so callers must check for null.
	 */
	public static MediaState CreateWithHint(String hint, boolean external)
	{
		if (hint == null)
			return null;

		return new MediaState(hint, external);
	}


	public String getHint()
	{
		return _hint;
	}

	public byte getState()
	{
		return _state;
	}
	
	public boolean isExternal()
	{
		return _external;
	}
	
	public boolean isBadRemoval()
	{
		return _badRemoval;
	}
	
	public boolean setStateMounted()
	{
		// The change is measured before assigning, so repeating the call returns false.
		boolean changed = (_state != STATE_MOUNTED);
		
		_state = STATE_MOUNTED;
		return changed;
	}
	
	public boolean setStateWithIntentAction(String action)
	{
		if (action == null)
			return false;


		byte state = STATE_UNKNOWN;
		// 不正取り外しフラグを更新するか否か
		boolean isStateChanged = false;
		boolean isBadRemoval = false;
		switch (action)
		{
		case Intent.ACTION_MEDIA_CHECKING:
			state = STATE_CHECKING;
			isStateChanged = true;
			break;
			
		case Intent.ACTION_MEDIA_MOUNTED:
			state = STATE_MOUNTED;
			isStateChanged = true;
			break;
			
		// Unmountable leaves isStateChanged false, so the bad-removal flag keeps its previous
		// value. Eject below does the same.
		case Intent.ACTION_MEDIA_UNMOUNTABLE:
			state = STATE_UNACCESABLE;
			// unmountableだからといってunmoutedとは限らない。
			break;
			
		case Intent.ACTION_MEDIA_BAD_REMOVAL:
			state = STATE_UNACCESABLE;
			isBadRemoval = true;
			isStateChanged = true;
			break;
		
		case Intent.ACTION_MEDIA_UNMOUNTED:
			state = STATE_UNACCESABLE;
			isStateChanged = true;
			break;
			
		case Intent.ACTION_MEDIA_EJECT:
			state = STATE_UNMOUNTED;
			break;
			
		default:
			return false;
		}
		
		if (isStateChanged)
			_badRemoval = isBadRemoval;


		// The flag may already have been updated even when false is returned here. For example,
		// bad removal followed by unmounted maps both to inaccessible, so the second call returns
		// false yet clears the bad-removal flag.
		if (_state == state)
			return false;
		
		_state = state;
		return true;
	}
	
	public boolean isMounted()
	{
		return isMounted(_state);
	}
	
	public boolean isUnmounted()
	{
		return isUnmounted(_state);
	}
	
	public boolean isWaitNeeded()
	{
		return isWaitNeeded(_state);
	}
	/**
	 * True only when exactly one side is mounted. For example, checking to unmounted gives false.
	 */
	public static boolean isMountStateChanged(byte oldState, byte state)
	{
		return (MediaState.isMounted(oldState) != MediaState.isMounted(state));
	}
	
	public static boolean isMounted(byte state)
	{
		return (state == STATE_MOUNTED);
	}
	public static boolean isUnmounted(byte state)
	{
		return (state == STATE_UNMOUNTED);
	}
	public static boolean isWaitNeeded(byte state)
	{
		return (state == STATE_CHECKING);
	}
}
