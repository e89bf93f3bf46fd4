/*
 * Builds one Locale for each language code and maps between a position and its Locale.
 */
package jp.co.bratavia.bu01a.data;

import java.util.Locale;

public class LocaleList
{
    private Locale[] _localeArray;

    public LocaleList(String[] localeLangs)
    {
        int localeCount = localeLangs.length;
        _localeArray = new Locale[localeCount];
        for (int i = 0; i < localeCount; i++)
        {
            // Only the language is set, so the country and variant are empty. Because
            // Locale.equals compares every field, a search with a locale that has a country finds
            // nothing.
            _localeArray[i] = new Locale(localeLangs[i]);
        }
    }

    public int getLocaleCount()
    {
        return _localeArray.length;
    }

    public Locale getLocaleAt(int index)
    {
        // An out-of-range index returns null instead of throwing.
        Locale loc = null;
        try
        {
            loc = _localeArray[index];
        }
        catch (Exception e)
        {
        }
        return loc;
    }

    /**
     * Returns the first matching position, or -1.
     */
    public int searchIndexWithLocale(Locale locale)
    {
        int len = _localeArray.length;
        for (int i = 0; i < len; i++)
        {
            if (locale.equals(_localeArray[i]))
            {
                return i;
            }
        }
        return -1;
    }
}
