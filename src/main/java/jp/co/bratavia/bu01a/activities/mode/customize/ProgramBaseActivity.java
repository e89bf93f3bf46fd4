/*
 * Base for the customize-mode program editors. setup builds a graph environment from the mode's
 * limits and a torque or power gauge chosen by file category. It then creates one
 * ProgramAssistantList, shares it between the graph environment and the screen, and adds the
 * layers before calling setupGraphView. Added sections come from createDefaultProgramData, which
 * sets the time and end value by program type.
 */
package jp.co.bratavia.bu01a.activities.mode.customize;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.bu01a.data.program.CheckResult;
import jp.co.bratavia.bu01a.data.program.data.SlantProgramData;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.GraphHorizontalEnv;
import jp.co.bratavia.bu01a.graph.env.GraphTheme;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnv;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeEnvSet;
import jp.co.bratavia.bu01a.graph.env.gauge.GraphGaugeTool;
import jp.co.bratavia.bu01a.graph.env.layer.GraphLayerEnv;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * プログラムの編集画面(個別モード)の基礎クラス
 * <p/>
 * 自分、他人共通
 */
public abstract class ProgramBaseActivity extends jp.co.bratavia.bu01a.activities.base.ProgramBaseActivity {

    /** グラフ環境 */
    private GraphEnv _graphEnv;

    @Override
    protected void setup(boolean isNew) {
        super.setup(isNew);

        ModeDelegate modeDelegate = getModeDelegate();
        int programFileCategory = modeDelegate.getProgramFileCategory();
        GraphGaugeEnvSet graphGaugeEnvSet;
        // Category 0 uses a torque gauge and category 4 uses a power gauge. Any other category is
        // logged and setup returns early, leaving _graphEnv null and no graph view set up.
        switch (programFileCategory) {
            case 0:
                graphGaugeEnvSet = GraphGaugeTool.createTorqueGaugeEnvSet();
                break;
            case 4:
                graphGaugeEnvSet = GraphGaugeTool.createPowerGaugeEnvSet();
                break;
            default:
                MethodLog.e("未対応のファイルカテゴリ(%d)", programFileCategory);
                return;
        }

        final float maxTime = modeDelegate.getMaxTime();
        final float editBorderStep = modeDelegate.getEditBorderStep();
        final float graphCellUnit = modeDelegate.getGraphCellUnit();
        // There are three horizontal gauges, all spanning 0 to maxTime, with the border step and
        // cell unit at 1x, 2x and 3x. For example, editBorderStep 5 gives steps of 5, 10 and 15.
        _graphEnv = GraphEnv.create(
                GraphTheme.createEditingGraphTheme(),
                GraphHorizontalEnv.create(
                        this,
                        modeDelegate.getTimeFormat(),
                        new GraphGaugeEnv[]{
                                GraphGaugeEnv.createLinearGaugeEnv(0f, maxTime, 0f, maxTime, editBorderStep),
                                GraphGaugeEnv.createLinearGaugeEnv(0f, maxTime, 0f, maxTime, editBorderStep * 2),
                                GraphGaugeEnv.createLinearGaugeEnv(0f, maxTime, 0f, maxTime, editBorderStep * 3),
                        },
                        new float[]{graphCellUnit, graphCellUnit * 2, graphCellUnit * 3}
                ),
                new GraphGaugeEnvSet[]{graphGaugeEnvSet},
                GraphEnv.createDefaultCommandMask() | 2,
                getValues()
        );

        // プログラムリストからassistantを作成し、グラフ環境と画面に設定する
        ProgramAssistantList pal = ProgramAssistantList.create(getProgramDataList());
        // The graph environment and the screen hold the same assistant list instance.
        _graphEnv.setProgamAssistantList(pal);
        setProgramAssistantList(pal);

        // The layers are set up on the environment before it is handed to setupGraphView.
        _graphEnv.setupLayers(
                new GraphLayerEnv[]{
                        GraphLayerEnv.createBorderLayerEnv(1, 1, _graphEnv),
                        GraphLayerEnv.createContentLayerEnv(2, _graphEnv, false)
                }
        );

        setupGraphView(_graphEnv, null);
    }

    /**
     * ＋ボタンを押された
     * <p/>
     * リストの末尾にデフォルトのプログラムデータを追加する
     *
     * @return 成功/失敗と失敗の理由
     */
    @Override
    protected CheckResult addItem() {
        ProgramDataList programDataList = getProgramDataList();
        final SlantProgramData addedSlantProgramData = createDefaultProgramData(programDataList);
        // Inserting at getCount appends the section at the end. The CheckResult is returned
        // unchanged, so the caller sees any failure reason.
        CheckResult result = programDataList.insertData(programDataList.getCount(), addedSlantProgramData);

        return result;
    }

    /**
     * 新規時のデフォルトプログラムデータを作成する
     * <p>
     * 上限リミットの適用はされていない
     *
     * @param programDataList プログラムリスト
     * @return プログラムデータ
     */
    protected SlantProgramData createDefaultProgramData(ProgramDataList programDataList) {
        float time = 10f;
        float endValue;
        // Program type 1 gets end value 100 and type 0 gets end value 1. Any other type is logged
        // and gets time 0 and end value 0.
        switch (programDataList.getProgramType()) {
            case 1:
                endValue = 100f;
                break;
            case 0:
                endValue = 1f;
                break;
            default:
                MethodLog.e("未対応のプログラムタイプ(%d)", programDataList.getProgramType());
                time = 0f;
                endValue = 0f;
                break;
        }

        // The time is raised to the mode's minimum. For example, a minimum of 15 turns the default
        // 10 into 15, and an unsupported type's 0 also becomes 15.
        final float minTime = getModeDelegate().getMinTime();
        if (time < minTime)
            time = minTime;

        // The new section's index is the list's current count, matching an append at the end.
        final SlantProgramData newSlantProgramData = SlantProgramData.create(programDataList, programDataList.getCount(), time, endValue, false);
        return newSlantProgramData;
    }

    /**
     * @return 現在のモード
     */
    @Override
    protected int getOverrideMode() {
        return AppDefine.MODE_CUSTOMIZE;
    }

    /**
     * セットアップ時にグラフのスケールをプログラムリストへ適用しない
     *
     * @return false
     */
    @Override
    protected boolean shouldApplyGraphScaleToProgramListOnSetup() {
        return false;
    }
}
