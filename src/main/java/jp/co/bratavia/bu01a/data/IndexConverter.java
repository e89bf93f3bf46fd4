/*
 * Converts between a string and its position in Android string-array resources. Each array is
 * loaded on first use and cached. The ids are positions in the resource id array given to the
 * constructor. The default instance from initDefault puts goal types at 0 and time-trial torque
 * types at 1, matching ID_GOAL_TYPE and ID_TIME_TRIAL_TORQUE_TYPE.
 */
package jp.co.bratavia.bu01a.data;

import android.content.res.Resources;

import java.util.Arrays;

import jp.co.bratavia.bu01a.R;

public class IndexConverter
{
    public static final int ID_GOAL_TYPE = 0;
    public static final int ID_TIME_TRIAL_TORQUE_TYPE = 1;

    private Resources _rsrcs;
    private int[] _arrayResArray;
    /**
     * Parallel to _arrayResArray; an entry stays null until getArray loads it.
     */
    private String[][] _stringArray;
    private static IndexConverter _default;

    public IndexConverter(Resources rsrcs, int[] arrayResArray)
    {
        _rsrcs = rsrcs;
        _arrayResArray = arrayResArray;
        _stringArray = new String[arrayResArray.length][];
    }

    /**
     * Drops only the cache; the next lookup reloads each array from the resources.
     */
    public void clear()
    {
        Arrays.fill(_stringArray, null);
    }

    /**
     * Any failure, such as an id out of range or a missing resource, returns null and caches
     * nothing.
     */
    private String[] getArray(int stringArrayId)
    {
        try
        {
            String[] strArray = _stringArray[stringArrayId];
            if (strArray == null)
            {
                strArray = _rsrcs.getStringArray(_arrayResArray[stringArrayId]);
                _stringArray[stringArrayId] = strArray;
            }
            return strArray;
        }
        catch (Exception e)
        {

        }
        return null;
    }

    /**
     * The two failure codes differ: -1 means the array could not be loaded, and -2 means it loaded
     * but has no such string.
     */
    public int getIndex(int stringArrayId, String str)
    {
        String[] strArray = getArray(stringArrayId);
        if (strArray == null)
        {
            return -1;
        }
        int len = strArray.length;
        for (int i = 0; i < len; i++)
        {
            if (strArray[i].equals(str))
            {
                return i;
            }
        }
        return -2;
    }

    /**
     * Returns null for either a bad array id or a bad index.
     */
    public String getString(int stringArrayId, int index)
    {
        try
        {
            return getArray(stringArrayId)[index];
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Only the first call builds the instance, so later calls keep the first Resources. getDefault
     * returns null until this has run.
     */
    public static void initDefault(Resources rsrcs)
    {
        if (_default == null)
        {
            _default = new IndexConverter(rsrcs,
                new int[] { R.array.goalTypeDefines, R.array.timeTrialTorqueTypeDefines });
        }
    }

    public static IndexConverter getDefault()
    {
        return _default;
    }
}
