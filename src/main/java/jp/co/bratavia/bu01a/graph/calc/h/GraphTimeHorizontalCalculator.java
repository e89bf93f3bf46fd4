/*
 * Plain time axis where x is linear in time, using the base multiplier with the cell's start time
 * as origin. setupCellEnv derives the data index range from the program assistant list when
 * present, else from the torque data list's sampling unit, else by truncating the start and end
 * times themselves.
 */
package jp.co.bratavia.bu01a.graph.calc.h;

import android.graphics.Paint;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.data.list.TorqueDataList;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.graph.env.GraphCellEnv;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;

public class GraphTimeHorizontalCalculator extends GraphHorizontalCalculator {

    @Override
    public void setupCellEnv(GraphCellEnv env) {
        float envStartTime = env.getStart();
        float envEndTime = env.getEnd();

        GraphEnv graphEnv = env.getGraphEnv();
        ProgramAssistantList assi = graphEnv.getProgramAssistantList();
        if (assi != null) {
            setupWithProgramAssistantList(env, assi, envStartTime, envEndTime);
        }
        else {
            TorqueDataList torqueDataList = graphEnv.getTorqueDataList();
            if (torqueDataList != null) {
                setupWithTorqueDataList(env, torqueDataList, envStartTime, envEndTime);
            }
            else {
                env.afterSetup((int) envStartTime, (int) envEndTime, envStartTime, envEndTime);

            }
        }
    }

    private void setupWithProgramAssistantList(GraphCellEnv env, ProgramAssistantList assi,
        float envStartTime, float envEndTime) {
        // A negative start search result also sets endIndex to -1, marking no usable range.
        int startIndex = assi.searchFloorIndexAtTime(envStartTime);
        int endIndex;
        if (startIndex < 0) {
            endIndex = -1;
        }
        else {
            endIndex = assi.searchCeilIndexAtTime(envEndTime);
            int endLimit = assi.getProgramDataList().getCount() - 1;
            // A failed or too-large end search is clamped to the last program index.
            if ((endIndex < 0) || (endIndex > endLimit)) {
                endIndex = endLimit;
            }
        }

        env.afterSetup(startIndex, endIndex, envStartTime, envEndTime);
    }

    private void setupWithTorqueDataList(GraphCellEnv env, TorqueDataList torqueDataList,
        float envStartTime, float envEndTime) {
        int unitTime = torqueDataList.getUnitTime();
        // Seconds become milliseconds and are divided by the unit time with integer truncation;
        // 2.5 s with unitTime 100 gives index 25.
        int startIndex = CalcTool.convertSecondToMillis(envStartTime) / unitTime;
        int endIndex = CalcTool.convertSecondToMillis(envEndTime) / unitTime;
        env.afterSetup(startIndex, endIndex, envStartTime, envEndTime);
    }

    @Override
    public float calculatePositionAtTime(GraphCellEnv graphCellEnv, float time) {
        // With multiplier 10 and start time 5, time 7 maps to 20, and calculateTimeAtPosition maps
        // 20 back to 20 / 10 + 5 = 7.
        return (time - graphCellEnv.getStartTime()) * getTimeMultiplier();
    }

    @Override
    public float calculateTimeAtPosition(GraphCellEnv graphCellEnv, float position) {
        return (position / getTimeMultiplier()) + graphCellEnv.getStartTime();
    }

    @Override
    public float calculatePositionAtDataIndex(GraphCellEnv env, int dataIndex) {
        // GraphEnvのProgramAssistantListがnullでないことを前提としている
        GraphEnv graphEnv = env.getGraphEnv();
        ProgramAssistantList assi = graphEnv.getProgramAssistantList();
        // The index is turned into its cumulative time, then positioned through the base
        // calculatePosition, which measures from getStart rather than getStartTime.
        float time = assi.getTimeAtIndex(dataIndex);
        return calculatePosition(env, time);
    }

    @Override
    public float calculateMeterTextPosition(float xStart, float xEnd, Paint paint, String meterText) {
        // The text is left-aligned at xStart, unlike the centred text of the program axis.
        return xStart;
    }
}
