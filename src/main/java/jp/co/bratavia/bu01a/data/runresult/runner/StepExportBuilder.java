/*
 * Lays the per-step export text side by side, so that each output line holds one line from every
 * step in step order. begin sizes a reusable list of StepData to the program's step count and
 * clears it. summaryStep is called after each step's summary has been written into the
 * ExportBuilder's buffer and records where that step's text ends. finish turns those end offsets
 * into start and end ranges, then pulls one line from each step per row until every step is used
 * up. Steps may have different line counts, so a step that has run out is padded with separators
 * to keep later steps in their columns.
 */
package jp.co.bratavia.bu01a.data.runresult.runner;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.file.ExportBuilder;

/**
 * ステップごとのエクスポート行を1つの行として並べて出力するためのもの
 * 1ステップの行数が可変なので扱いが難しくなっている。
 */
public class StepExportBuilder
{
    /**
     * そのインデックスのStep情報の文字列作成開始位置を記憶しておく
     * 開始位置なので最初のStepは常に0
     */
    private static class StepData
    {
        /**
         * Step情報の文字列の終了位置
         * -1の場合は行がないので無視される
         * マイナスの場合は後続のデータも無視される
         */
        private int _size;

        /**
         * 次回追加の時はここから始まる
         * マイナスの場合は有効ではないので追加処理が行われない
         */
        private int _index;


        /**
         * 初期化
         */
        public void init()
        {
            // Both -1 means no end offset has been recorded and there is nothing to copy.
            // summaryStep only sets the size while it is still negative, so the first offset
            // recorded for a step is the one kept.
            _size = -1;
            _index = -1;
        }

        /**
         * サイズを取得する
         */
        public int getSize()
        {
            return _size;
        }

        /**
         * サイズを設定
         */
        public void setSize(int size)
        {
            _size = size;
        }

        /**
         * インデックスを設定
         */
        public void setIndex(int index)
        {
            _index = index;
        }

        /**
         * 追加が可能かどうか調べる
         */
        public boolean isAppendable()
        {
            return _index >= 0;
        }

        /**
         * 1行追加する。改行の場合は1行だけ追加して終わる。
         */
        public void appendLine(StringBuilder src, StringBuilder dest)
        {
            if (_index < 0) { return; } // 追加が出来ない時は何もしない

            char ch;
            for (;;) {
                // Copies characters from the shared source buffer, starting at the saved position.
                // The newline is consumed but not copied, so each call yields one line without its
                // terminator.
                ch = src.charAt(_index ++);
                if (ch == '\n') { break; }
                dest.append(ch);

                // Reaching the end offset marks the step as exhausted with -1, so isAppendable
                // turns false and finish skips the step on later rows.
                if (_index >= _size) {
                    _index = -1;
                    return;
                }
            }
            // Covers a newline that is the step's last character. For example, with size 10 and a
            // newline at 9, _index becomes 10 and the step is closed instead of yielding an empty
            // line in the next round.
            if (_index >= _size) {
                _index = -1;
            }
        }
    }

    /**
     * 列の数が既定値に足りない場合はダミーを入れてフィルした時の設定
     */
    private int _defaultColumnCount;

    /**
     * Stepごとに列の数を変更する
     */
    private int _listColumnCount;

    /**
     * ステップの数はプログラムによって可変されるので再利用しやすい構造にする。
     */
    private List<StepData> _stepDataList;

    /**
     * 有効なステップ数
     */
    private int _validStepCount;


    /**
     * コンストラクタ
     */
    public StepExportBuilder(int defaultColCount, int listColCount)
    {
        _defaultColumnCount = defaultColCount;
        _listColumnCount = listColCount;
    }


    /**
     * 有効ステップ数を取得する
     * finishを実施した後でないと取得できない。
     * （その時点で確定するため)
     */
    public int getValidStepCount()
    {
        return _validStepCount;
    }


    // ----
    private static void appendBlankStepLineIfNeeded(ExportBuilder ex,
            StringBuilder sb, int stepCout, int lastUseStep)
    {
        // Pads the steps between lastUseStep and stepCout that gave no line this round. For
        // stepCout 3 and lastUseStep 0, blankCount is 3 and the loop runs twice, for steps 1 and
        // 2; each gets a leading separator and appendLineSeparators. With lastUseStep -1, the
        // first pass reaches step 0, which gets no leading separator, matching the comma rule in
        // finish.
        int blankCount = stepCout - lastUseStep;
        if (blankCount <= 0) { return; }

        while (--blankCount > 0) {
            if (++lastUseStep != 0) {
                ex.appendSeparators(sb, 1);
            }
            ex.appendLineSeparators(sb);
        }
    }



    /**
     * 始める前にステップ数を設定する
     */
    public void begin(ProgramDataList pl)
    {
        int count = pl.getStepCount();

        if (_stepDataList == null) {
            _stepDataList = new ArrayList<StepData>(count);
        }

        // どの場合も、追加する・削除するなど柔軟にコントロール
        int diffCount = count - _stepDataList.size();
        // The list is grown or trimmed from the end so that StepData objects are reused across
        // runs. For example, 5 existing entries and 3 steps removes the last two.
        if (diffCount > 0) {
            while (--diffCount >= 0) {
                _stepDataList.add(new StepData());
            }
        }
        else if (diffCount < 0) {
            while (++diffCount <= 0) {
                _stepDataList.remove(_stepDataList.size() - 1);
            }
        }

        // Every entry is reset, reused ones included, so offsets from an earlier run cannot carry
        // over.
        for (StepData sd : _stepDataList) {
            sd.init();
        }

        _validStepCount = 0;
    }


    /**
     * Stepのサマリーがエクスポートビルダーに追加された後に呼び出し、
     * そのStepの文字列の終了位置を記録する。
     */
    public void summaryStep(ExportBuilder ex, ProgramDataList pl, int progIndex)
    {
        // The program index is mapped to a step. Indices with no step, or beyond the list sized in
        // begin, are ignored.
        int stepIndex = pl.getStepWithIndex(progIndex);
        if (stepIndex < 0) { return; }
        if (stepIndex >= _stepDataList.size()) { return; }

        StepData sd = _stepDataList.get(stepIndex);
        int size = sd.getSize();
        // Only the first call for a step records its end, taken as the current buffer length,
        // which is where the text appended so far ends.
        if (size < 0) {
            sd.setSize(ex.getStringBuilder().length());
        }
    }

    /**
     * エクスポートビルダーからEXPORTファイル行の複合作業をする。
     * 既にexhに含まれているヘッダ行はそのままに残す。
     * 記録されているステップの使用状態から、有効な行のみ順に書き込み、
     * 使わない行をコンパクトにした物を作成して返す。
     */
    public StringBuilder finish(ExportBuilder ex, StringBuilder exh)
    {
        if (exh == null) {
            exh = new StringBuilder();
        }

        // 現時点では有効か無効化しか判定出来ないが、その範囲で使用出来るかを整理
        int lastIndex = 0;
        int usefulCount = 0;
        // Each step starts where the previous one ended, and the first starts at 0. The scan stops
        // at the first step with no recorded end, so that step and all later ones are dropped even
        // if they have offsets. For example, sizes 40, 90, -1, 120 give usefulCount 2.
        for (StepData sd : _stepDataList) {
            sd.setIndex(lastIndex);
            lastIndex = sd.getSize();
            if (lastIndex < 0) { break; }
            usefulCount ++;
        }
        _validStepCount = usefulCount;

        // 列数が足りないフィル分を計算
        int useCount = _listColumnCount * usefulCount;
        int compCount = _defaultColumnCount;
        if (useCount >= _defaultColumnCount) {
            compCount = useCount;
        }
        int fillCount = (compCount - useCount);

        ex.setColumnCount(_listColumnCount); // ヘッダ行のフィルを減らす
        StringBuilder exsb = ex.getStringBuilder(); // ここではフィルするのでこれを利用
        do {
            // -1 means no step has given a line in this row yet. It is also the starting point for
            // padding before the first step that does.
            lastIndex = -1;
            for (int s = 0; s < usefulCount; ++ s) {
                StepData sd = _stepDataList.get(s);
                if (sd.isAppendable() == false) { continue; } // 無効なら飛ばす
                appendBlankStepLineIfNeeded(ex, exh, s, lastIndex);
                if (s != 0) { exh.append(','); }
                sd.appendLine(exsb, exh); // ここで1行だけ追加
                lastIndex = s;
            } // s
            if (lastIndex < 0) { // 出力行が無くなったら終了
                ex.setColumnCount(compCount); // ここで復帰
                return exh; // 終了
            }

            // フィルする為複数行作成する
            appendBlankStepLineIfNeeded(ex, exh, usefulCount, lastIndex);

            // フィルが必要な場合は全部フィルしておく
            ex.appendSeparators(exh, fillCount);
            exh.append('\n');
        } while (true);
    }
}
