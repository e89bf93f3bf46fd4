/*
 * Configures the FR variant with all five feature flags on, fourteen mode ids, and fixed
 * admin-menu, maintenance-menu and backup-category lists, all passed once to the AppMode
 * constructor.
 */
package jp.co.bratavia.bu01a.appmode;

import jp.co.bratavia.bu01a.R;

public class FRAppMode extends AppMode {
    public FRAppMode() {
        super(AppMode.ID_FUZIN_RAIZIN, R.string.app_name_fuzin_raizin, R.string.app_name_fuzin_raizin_pro,
                AppMode.IS_CALORIE_ENABLED | AppMode.IS_HEART_RATE_SENSOR_ENABLED | AppMode.IS_RPM_THRESHOLD_ENABLED |
                        AppMode.IS_MINIMUM_RPM_ENABLED | AppMode.IS_SAVE_ENABLED_VALUE_SET_ENABLED,
                new int[] {
                        0, 1, 2, 3, 10, 4, 5, 6, 7, 8, 9, 11, 12, 13
                },
                new int[] {
                        8, 9, 0, 6, 7, 5, 4, 3, 1, 2, 14, 10, 12, 15
                },
                new int[] {
                        0, 1, 2, 3, 4, 5, 6
                },
                new int[] { 0, 4, 1 });
    }
}
