/*
 * A list adapter that gets its Context through setup and reports a display height.
 */
package jp.co.bratavia.bu01a.input;

import android.content.Context;
import android.widget.ListAdapter;

public interface InputAdapter extends ListAdapter
{
    void setup(Context context);

    int getDispHeight();
}
