/*
 * Presents one mode's settings as a two-level tree of on/off items for a settings list. The public
 * constructor makes the root item for the mode and adds child items for the NEW option, seat
 * position and each visible gadget, depending on the ModeDelegate's flags and the stored gadget
 * count. Each item's _type decides which Preferences getter and setter isEnabled and setEnabled
 * use.
 */
package jp.co.bratavia.bu01a.data.mode;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;

/** モード有効設定データ。 */
public class ModeEnabledData
{
	//----------------------------------------------------------------------
	// 変数
	//----------------------------------------------------------------------

	private ModeDelegate _modeDlg;
	/**
	 * Negative values mark mode-level toggles, and values from 0 up are gadget indexes.
	 */
	private byte _type;
	private String _description;
	private ModeEnabledData[] _childs;

	private static final byte TYPE_MODE_ENABLED = -1;
	private static final byte TYPE_MODE_NEW_ENABLED = -2;
	private static final byte TYPE_SEAT_POSITION_ENABLED = -3;

	/**
	 * Used for child items, which never get children of their own.
	 */
	private ModeEnabledData(ModeDelegate modeDlg, byte type,
			String description)
	{
		_modeDlg = modeDlg;
		_type = type;
		_description = description;
	}

	private ModeEnabledData(Resources res, ModeDelegate modeDlg, byte type,
			int resId)
	{
		this(modeDlg, type, res.getString(resId));
	}

	public ModeEnabledData(Resources res, ModeDelegate modeDlg)
	{
		_modeDlg = modeDlg;
		// -1 is TYPE_MODE_ENABLED, so the root toggles whether the whole mode is enabled.
		_type = -1;

		_description = res.getString(modeDlg.getTitleStringId());

		List<ModeEnabledData> list = new ArrayList<>(7);

		// Children are added in a fixed order: NEW, then seat position, then gadgets by index, and
		// getChildAtIndex relies on this order.
		if(modeDlg.isNewEnabled())
		{
			list.add(new ModeEnabledData(res, modeDlg, TYPE_MODE_NEW_ENABLED,
					R.string.sceneTitleNew));
		}

		if(modeDlg.isSeatPositionEnabled())
		{
			list.add(new ModeEnabledData(res, modeDlg,
					TYPE_SEAT_POSITION_ENABLED,
					R.string.positioning_title));
		}

		int gadgetNameResId = modeDlg.getGadgetNameArrayResourceId();
		if(gadgetNameResId >= 0)
		{
			String[] array = res.getStringArray(gadgetNameResId);
			// The number of gadget children comes from Preferences rather than from the array
			// length, and each child's index doubles as its type.
			int gadgetCount = Preferences.getDefault().getVisibleGadgetCount();
			for(byte i=0; i<gadgetCount; i++)
			{
				list.add(new ModeEnabledData(modeDlg, i, array[i]));
			}
		}

		// With no children _childs stays null, which getChildCount reports as 0.
		int len = list.size();
		if(len != 0)
		{
			_childs = list.toArray(new ModeEnabledData[len]);
		}
	}

	/**
	 * 子数を返す。
	 *
	 * @return 子数。
	 */
	public int getChildCount()
	{
		return _childs != null? _childs.length : 0;
	}

	/**
	 * 指定されたインデックスの子を返す。
	 *
	 * @param index インデックス。
	 * @return 指定されたインデックスの子。
	 */
	public ModeEnabledData getChildAtIndex(int index)
	{
		// Out-of-range or childless lookups return null instead of throwing.
		if((index < 0) || (_childs == null) || (index >= _childs.length))
		{
			return null;
		}

		return _childs[index];
	}

	public String getDescription()
	{
		return _description;
	}

	public boolean isEnabled()
	{
		Preferences pref = Preferences.getDefault();
		boolean ret = true;

		// Types 0 to 4 are gadget visibility; any other type reads as enabled.
		switch(_type)
		{
		case TYPE_MODE_ENABLED:
			ret = pref.isModeEnabled(_modeDlg);
			break;

		case TYPE_MODE_NEW_ENABLED:
			ret = pref.isModeNewEnabled(_modeDlg);
			break;

		case TYPE_SEAT_POSITION_ENABLED:
			ret = pref.isSeatPositionEnabled(_modeDlg);
			break;

		// ギャジェット表示設定。
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			ret = pref.isGadgetVisible(_modeDlg, _type);
			break;

		default:
			break;
		}

		return ret;
	}

	/**
	 * A type outside the listed cases is ignored, and nothing is stored.
	 */
	public void setEnabled(boolean enabled)
	{
		Preferences pref = Preferences.getDefault();
		switch(_type)
		{
		case TYPE_MODE_ENABLED:
			pref.setModeEnabled(_modeDlg, enabled);
			break;

		case TYPE_MODE_NEW_ENABLED:
			pref.setModeNewEnabled(_modeDlg, enabled);
			break;

		case TYPE_SEAT_POSITION_ENABLED:
			pref.setSeatPositionEnabled(_modeDlg, enabled);
			break;

		// ギャジェット表示設定。
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			pref.setGadgetVisible(_modeDlg, _type, enabled);
			break;

		default:
			break;
		}
	}
}
