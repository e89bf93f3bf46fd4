package jp.co.bratavia.bu01a.data;

import android.content.res.Resources;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;

/**
 * 停止時のデータを保持する
 */
public class StopState{
    /** 測定中のモード */
    private int _mode;
    /** 停止時のステータス */
    private int _stopState;

    public StopState(int mode, int stopState){
        _mode = mode;
        _stopState = stopState;
    }

    /**
     * 測定中のモードを返す
     * @return			モード
     */
    public int getMode(){
        return _mode;
    }

    /**
     * 停止時のステータスを返す
     * @return			ステータス
     */
    public int getStopState(){
        return _stopState;
    }

    /**
     * 停止理由文字列の取得
     * @param rh			Resourceヘルパ
     * @param stopState
     * @return			テキスト
     */
    protected String getStopStateText(Resources rh, int stopState){
        if (0 > stopState) {
            return null;
        }
        // Statuses index the common StopStates array first, and higher values continue into the
        // mode's extended array. With 5 common entries, status 7 reads extended entry 2. A status
        // past both arrays gives null.
        String[] stopStateText = rh.getStringArray(R.array.StopStates);
        String text = getStopStateTextSub(stopState, 0, stopStateText);
        if (null != text) {
            return text;
        }
        int curBaseIdx = stopStateText.length;
        stopStateText = rh.getStringArray(
            ModeDelegate.getModeDelegate(_mode).getExtendStopStateArrayResourceId() );
        return getStopStateTextSub(stopState, curBaseIdx, stopStateText);
    }

    /**
     * 停止理由文字列の取得（サブ処理）
     * @param stopState
     * @param curBaseIdx
     * @param stopStateText
     * @return			テキスト
     */
    private static String getStopStateTextSub(
        int stopState, int curBaseIdx, String[] stopStateText ){
        // Only the upper bound is checked. The second call is reached only when stopState is at
        // least curBaseIdx, so the index is never negative.
        if (curBaseIdx + stopStateText.length > stopState ) {
            return stopStateText[stopState - curBaseIdx];
        }
        return null;
    }

    /**
     * 停止理由文字列を作成する
     * @param rh			Resourceヘルパ
     * @return			テキスト
     */
    public String createText(Resources rh){
        return _createText( getStopStateText(rh, _stopState) );
    }

    /**
     * 停止理由文字列を作成する（サブ処理）
     * @param text
     * @return			テキスト
     */
    protected String _createText(String text){
        // The text for status 2 is a format string, and it receives the number 3.
        if(_stopState == 2){
            return String.format(text, 3);
        }
        return text;
    }

    /**
     * インスタンス作成
     * @param mode		モード
     * @param stop		ストップステータス
     * @return		インスタンス
     */
    public static StopState create(int mode, int stop) {
        return new StopState(mode,stop);
    }
}
