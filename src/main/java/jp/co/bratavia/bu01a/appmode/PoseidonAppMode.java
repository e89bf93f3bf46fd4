/*
 * Configures the Poseidon variant with no feature flags and a single mode id, 3. It overrides the
 * layout and record-finisher hooks so that model 3 gets its own run layout and the customize
 * finisher. Its home layout applies to every model, and all other cases fall back to the AppMode
 * defaults.
 */
package jp.co.bratavia.bu01a.appmode;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.hardware.bicycle.recordfinisher.BicycleRecordFinisher;
import jp.co.bratavia.bu01a.hardware.bicycle.recordfinisher.CustomizeBicycleRecordFinisher;

public class PoseidonAppMode extends AppMode {
    public PoseidonAppMode() {
        super(AppMode.ID_POSEIDON, R.string.app_name_poseidon, R.string.app_name_poseidon_pro,
                0,
                new int[] {
                        3
                },
                new int[] {
                        8, 9, 13, 4, 3, 1, 2, 10, 14, 12, 15
                },
                new int[] {
                        1, 2, 3, 4, 5, 6
                },
                new int[] { 0 });
    }

    @Override
    public int getActivityRayoutResId(int model, Class<?> activityClass) {
        // Matching is by simple class name, so any class named HomeActivity or RunActivity
        // matches, whatever its package.
        String className = activityClass.getSimpleName();
        int id = -1;
        switch (className) {
            case "HomeActivity" :
                id = R.layout.activity_home_poseidon;
                break;
            case "RunActivity" :
                switch (model) {
                    case 3:
                        id = R.layout.activity_customize_run_poseidon;
                        break;
                }
                break;
        }
        // Cases not matched above, such as RunActivity with model 2, leave -1 and defer to the
        // base hook, which also returns -1.
        if (id < 0) {
            id = super.getActivityRayoutResId(model, activityClass);
        }
        return id;
    }

    @Override
    public BicycleRecordFinisher createRecordFinisher(int model) {
        BicycleRecordFinisher finisher;
        switch (model) {
            // Only model 3 gets a finisher of its own; other models get the base result, null.
            case 3:
                finisher = new CustomizeBicycleRecordFinisher();
                break;
            default:
                finisher = super.createRecordFinisher(model);
                break;
        }
        return finisher;
    }
}
