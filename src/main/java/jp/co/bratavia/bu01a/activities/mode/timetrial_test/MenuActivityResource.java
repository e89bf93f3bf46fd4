/*
 * Holds a one-way first-time flag: atFirst reports true until resetAtFirst is called, and after
 * that it stays false for the life of the object.
 */
package jp.co.bratavia.bu01a.activities.mode.timetrial_test;

import jp.co.bratavia.bu01a.activities.base.SetupBaseActivityResource;

public class MenuActivityResource extends SetupBaseActivityResource {

    private boolean _atFirst = true;

    @Override
    public boolean atFirst() {
        return _atFirst;
    }

    @Override
    public void resetAtFirst() {
        _atFirst = false;
    }

}
