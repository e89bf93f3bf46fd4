/*
 * Parses CSV text that is fed one character at a time into an in-memory sheet of rows of cell
 * strings, and serves the sheet through ArrayAccessor. Callers call open() to reset state,
 * addChar() for each character, then close() to commit the last cell and row; reads before close()
 * miss that pending data. Commas and line feeds split cells and rows only while the running quote
 * count is even. _flushCell strips one pair of surrounding quotes and collapses doubled quotes.
 * Carriage returns and NUL characters are dropped.
 */
package jp.co.bratavia.lib.data;

import java.util.ArrayList;
import java.util.List;

/*===============================================
 * CSVパーサ
 ===============================================*/
public class CSV implements ArrayAccessor{

    //シート
    private List<List<String>> _sheet;

    //現在処理中のライン
    private List<String> _line;

    //現在処理中のセル文字列
    private StringBuffer _sb;

    //現在あるクオート「"」の数を数える。
    private int _quoteCount;

    /**
     * コンストラクタ
     */
    public CSV(){

        //シート
        _sheet = new ArrayList<List<String>>();

        //文字列ビルダー
        _sb = new StringBuffer();

    }

    /**
     * 開始処理
     */
    public void open(){

        //各データの初期化
        _sheet.clear();
        // _line stays null until a cell is committed, which lets _flushLine skip rows with no
        // cells, such as blank lines.
        _line = null;
        _sb.setLength(0);
        _quoteCount = 0;

    }

    /**
     * 終了処理
     */
    public void close(){

        //溜まっている最後のセルと行を確定させる。
        _flushLine();

    }

    /**
     * 1文字ずつデータを追加する。
     *
     * @param c
     */
    public void addChar(char c){

        //アクセシビリティ
        switch(c){
            case '\0':
                //何もしない
                break;
            case '\n':
                //行の確定
                //クオートの中にある改行は文字列として追加する。
                if(_quoteCount % 2 == 0){
                    // An even count means the newline is outside quotes, so it ends the row;
                    // inside quotes it stays part of the cell text.
                    _flushLine();
                }else{
                    _addChr(c);
                }
                break;
            case '\r':
                //何もしない
                break;
            // The quote character is added to the cell and counted, and the count runs across the
            // whole input since open().
            case '\"':
                //クオートの追加
                _quoteCount++;
                _addChr(c);
                break;
            case ',':
                //クオートが偶数回以内の時はセル文字列の確定をする。
                //奇数回の時はクオートの中に入っているので文字列の追加をする。
                if(_quoteCount % 2 == 0){
                    //セル文字列の確定
                    _flushCell();
                }else{
                    //文字列の追加
                    _addChr(c);
                }
                break;
            default:
                //文字列の追加
                _addChr(c);
                break;
        }

    }

    /**
     * 文字をセル文字列に追加する。
     *
     * @param c
     */
    private void _addChr(char c){

        //文字列の追加
        _sb.append(c);

    }

    /**
     * セル文字列を確定させる。
     */
    private void _flushCell(){

        //文字列の作成
        String ret;
        // len is the index of the last character, so -1 means an empty cell, which is stored as
        // null rather than as an empty string; a single character, even a lone quote, is kept as
        // is.
        int len = _sb.length() - 1;
        if(len < 0){
            //文字列が無い状態
            ret = null;
        }else if(len == 0){
            //1文字だけある状態
            //最後のクオートは無視されても問題ない。
            ret = _sb.toString();
            //文字列ビルダーの初期化
            _sb.setLength(0);
        }else{
            //２文字以上の場合
            //最初と最後が「"」されている場合削除する。
            //つまり、最初と最後の文字が「"」の場合にそこを削除し
            //その間にある文字列内でクオートが連続する場合に
            //その最初の1つだけを残す。
            //最初と最後をクオーテーションで囲まれている文字列から
            //なるべくクオートを消して元の文字列に近づけるアルゴリズム

            //最初と最後のクオートが存在している場合にはそのクオートを削除する。
            if(_sb.charAt(0) == '\"' && _sb.charAt(len) == '\"'){
                //文字列を詰める。
                _sb.deleteCharAt(len);
                // Example: the buffer "a""b" (6 chars) loses its outer quotes to become a""b with
                // len 3, and the loop below then removes one of the paired quotes, giving a"b.
                _sb.deleteCharAt(0);
                // For the input "" this makes len -1, so the loop is skipped and the cell becomes
                // an empty string, not null.
                len -= 2;
            }

            //クオートが連続する場合には、最初の1つだけをのこす。
            boolean isPrevDblQuot = false;
            // Scanning downward from the end means a deletion never shifts the indexes still to be
            // visited.
            int idx = len;
            while(idx >= 0){
                boolean isDblQuot = _sb.charAt(idx) == '\"';
                if(isDblQuot && isPrevDblQuot){
                    //1つ前の文字も"の場合現在のないぶをとばす。
                    _sb.deleteCharAt(idx);
                    isPrevDblQuot = false;
                }else{
                    //それ以外の場合次の文字を読む。
                    isPrevDblQuot = isDblQuot;
                }
                idx--;
            }

            //文字列の作成
            ret = _sb.toString();
            //文字列ビルダーを初期化
            _sb.setLength(0);

        }

        //行に追加
        //行が作られていない場合は行を作成して追加する。
        if(_line == null){
            _line = new ArrayList<String>();
        }
        //追加
        _line.add(ret);

    }

    /**
     * 行を確定させる。
     */
    private void _flushLine(){

        //セルを確定させる
        //セルに値がある場合のみ。
        if(_sb.length() != 0){
            // An empty buffer adds no cell, so an empty last cell such as the one after "a," is
            // not stored, while an empty cell before a comma is stored as null.
            _flushCell();
        }

        //行が作られていて、かつセルが少なくとも1つ以上あること
        if(_line != null){
            //シートにデータを追加
            _sheet.add(_line);
            //ラインを作り直す
            _line = null;
        }

    }

    /**
     * ******** ArrayAccessor互換メソッド ********
     */

    /**
     * 行数
     *
     * @return
     */
    @Override
    public int getRowCount(){

        // Counts only rows committed by a newline outside quotes or by close().
        return _sheet.size();

    }

    /**
     * 行に対応する列数
     *
     * @param rowIndex
     * @return
     */
    @Override
    public int getColumnCountAt(int rowIndex){

        //アクセシビリティ
        if(rowIndex < 0 || rowIndex >= _sheet.size()){
            return 0;
        }

        //列数
        List<String> list = _sheet.get(rowIndex);
        int ret = list != null ? list.size() : 0;

        //戻る
        return ret;

    }

    /**
     * セルの内容を文字列で取得する。
     *
     * @param rowIndex
     * @param columnIndex
     * @return
     */
    @Override
    public String getValue(int rowIndex, int columnIndex){

        //アクセシビリティ
        if(rowIndex < 0 || rowIndex >= _sheet.size()){
            return null;
        }
        //セルのインデックス
        List<String> list = _sheet.get(rowIndex);
        if(columnIndex < 0 || columnIndex >= list.size()){
            return null;
        }
        //セルの取得
        return list.get(columnIndex);

    }

}
