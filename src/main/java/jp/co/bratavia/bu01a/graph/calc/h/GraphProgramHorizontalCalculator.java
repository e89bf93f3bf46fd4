/*
 * Horizontal axis measured in program step indexes instead of raw time. Each entry of
 * ProgramDataList holds a step duration (getTime), and ProgramAssistantList gives the cumulative
 * start time of each index. Time-to-position turns a time into a fractional index (step plus
 * fraction of that step's duration) and passes it to the base calculatePosition;
 * calculateTimeAtPosition reverses this. setupCellEnv caches _progDataList, so it must run before
 * convertTimeToText.
 */
package jp.co.bratavia.bu01a.graph.calc.h;

import android.graphics.Paint;

import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.graph.env.GraphCellEnv;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.env.GraphHorizontalEnv;

public class GraphProgramHorizontalCalculator extends GraphHorizontalCalculator {
    private ProgramDataList _progDataList;

    @Override
    public void setupCellEnv(GraphCellEnv env) {
        GraphEnv graphEnv = env.getGraphEnv();
        ProgramAssistantList assi = graphEnv.getProgramAssistantList();
        _progDataList = assi.getProgramDataList();
        int dc = _progDataList.getCount();
        int ls = -1;
        int le = -1;
        float ts = 0.0f;
        float te = 0.0f;
        // An empty list reports indexes -1, -1 and times 0, 0.
        if (dc != 0) {
            int li = dc - 1;
            float envStart = env.getStart();
            float envIndexStart = envStart - (envStart % 1.0f);
            ls = adjustIndex((int) envIndexStart, li);

            float envEnd = env.getEnd();
            // An end exactly on an integer belongs to the previous step: end 3.0 gives 2, end 3.4
            // gives 3; both ends are clamped to 0..count-1.
            int envIndexEnd = envEnd % 1.0f == 0 ? ((int) envEnd) -1 : (int) envEnd;
            le = adjustIndex(envIndexEnd, li);

            ts = assi.getTimeAtIndex(ls);
            // Uses index le + 1 so te is the end time of the last visible step.
            te = assi.getTimeAtIndex(le + 1);
        }

        env.afterSetup(ls, le, ts, te);
    }

    @Override
    public float calculatePositionAtTime(GraphCellEnv env, float time) {
        GraphEnv graphEnv = env.getGraphEnv();
        ProgramAssistantList assi = graphEnv.getProgramAssistantList();
        ProgramDataList dataList = assi.getProgramDataList();
        float index;
        // Negative times are extrapolated with the first step's duration; duration 10 and time -5
        // give index -0.5.
        if (time < 0) {
            // 0未満の場合では、一区画時間の比で出す
            float timeu = dataList.getProgramDataAtIndex(0).getTime();
            index = time / timeu;
        }
        else {
            int startIndex = assi.searchFloorIndexAtTime(time);
            float div;
            // For a non-negative time a negative search result is treated as past the last step
            // and extrapolated from the total time with the last duration; 3 steps totalling 60
            // with last duration 20 and time 70 give 3.5.
            if (startIndex < 0) {
                // 一区画時間の外の場合の位置の出し方は最後の区画と同じ
                startIndex = dataList.getCount();
                div = assi.getTimeAtIndex(startIndex);
                div = time - div;
                int previIndex = startIndex - 1;
                float timeu = dataList.getProgramDataAtIndex(previIndex).getTime();
                div = div / timeu;
            }
            else {
                // 一区画の最初の時間からの差
                div = assi.getTimeAtIndex(startIndex);
                // Within a step the fraction comes from that step's start; step 1 starting at 10
                // with duration 20 and time 20 gives 1.5.
                div = time - div;
                float timeu = dataList.getProgramDataAtIndex(startIndex).getTime();
                div = div / timeu;
            }
            index = startIndex + div;
        }

        return calculatePosition(env, index);
    }

    @Override
    public float calculateTimeAtPosition(GraphCellEnv env, float position) {
        GraphEnv graphEnv = env.getGraphEnv();
        ProgramAssistantList assi = graphEnv.getProgramAssistantList();
        ProgramDataList dataList = assi.getProgramDataList();

        GraphHorizontalEnv hEnv = graphEnv.getHorizontalEnv();
        float turnLen = hEnv.getCellWidth();
        float oneLen = graphEnv.getCellDispWidth(); // セルの表示長さは同一とする
        // Inverts the mapping as index = position * cellWidth / cellDispWidth + startIndex;
        // position 50, cellWidth 1, display width 100 and startIndex 2 give 2.5.
        float index = position * turnLen;
        index /= oneLen;
        index += env.getStartIndex();
        float time;
        int ii = (int) index;
        if (ii < 0) {
            float timeu = dataList.getProgramDataAtIndex(0).getTime();
            time = index * timeu;
        }
        else if (ii >= dataList.getCount()) {
            ii = dataList.getCount();
            time = assi.getTimeAtIndex(ii);
            float timeu = dataList.getProgramDataAtIndex(ii - 1).getTime();
            time += timeu * (index - ii);
        }
        else {
            time = assi.getTimeAtIndex(ii);
            float timeu = dataList.getProgramDataAtIndex(ii).getTime();
            time += timeu * (index - ii);
        }

        return time;
    }

    @Override
    public float calculatePositionAtDataIndex(GraphCellEnv env, int dataIndex) {
        // A data index is already an axis unit here, so it goes straight to calculatePosition.
        return calculatePosition(env, dataIndex);
    }

    @Override
    public float calculateMeterTextPosition(float xStart, float xEnd, Paint paint, String meterText) {
        // Centres the text between xStart and xEnd.
        float xc = (xStart + xEnd - paint.measureText(meterText)) / 2.0f;
        return xc;
    }

    @Override
    public String convertTimeToText(float time) {
        // The value is a step index; the text is that step's duration truncated to an integer, or
        // null outside the list.
        int index = (int) time;
        String ret = null;
        if ((index >= 0) && (index < _progDataList.getCount())) {
            ret = Integer.toString((int) _progDataList.getProgramDataAtIndex(index).getTime());
        }

        return ret;
    }

    /**
     * Clamps an index into 0..lastIndex.
     */
    private int adjustIndex(int index, int lastIndex) {
        if (index < 0) {
            index = 0;
        }
        else if (index > lastIndex) {
            index = lastIndex;
        }

        return index;
    }
}
