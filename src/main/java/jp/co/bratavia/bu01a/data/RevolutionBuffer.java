/*
 * Keeps a fixed-size ring of paired time and pulse differences with running totals. add updates
 * both sums in constant time, and createRpm turns the totals over the newest samples into an rpm
 * value divided by the sensor count.
 */
package jp.co.bratavia.bu01a.data;

/**
 * 各センサーの周波数計測バッファ
 */
public class RevolutionBuffer {
    /** 時間差データ */
    private int[] _timeDiffArray;
    /** パルス数差データ */
    private int[]	 _pulseDiffArray;
    /** 時間差の合計 */
    private int _totalTimeDiff;
    /** パルス数の合計 */
    private int	_totalPulseDiff;
    /** 今どこ目だ？ */
    private int _index;
    /** 保持している値数 */
    private int _count;
    /** バッファサイズ */
    private int _size;
    /** 載ってるセンサーの数の回数計測をすることになる */
    private int _sensorCount;

    public RevolutionBuffer(int size, int sensorCount) {
        // A non-positive size becomes 1, so the arrays are never empty and the wrap in add stays
        // valid.
        if(size<=0){
            size=1;
        }
        _timeDiffArray = new int[size];
        _pulseDiffArray = new int[size];
        _size = size;
        _sensorCount = sensorCount;
    }

    /**
     * クリアする
     */
    public void clear() {
        _totalTimeDiff = 0;
        _totalPulseDiff = 0;
        _count = 0;
        _index = 0;
    }

    /**
     * 値を追加する
     * @param timeDiff		時間差
     * @param pulseDiff	パルス数差
     */
    public void add(int timeDiff, int pulseDiff) {
        // The index moves before writing, so after clear the first sample lands in slot 1. With
        // size 3, samples go to slots 1, 2 and 0, and the fourth overwrites slot 1 after its old
        // values are taken out of the totals.
        ++_index;
        if (_index >= _size) {
            _index = 0;
        }
        if (_count >= _size) {
            _totalTimeDiff -= _timeDiffArray[_index];
            _totalPulseDiff -= _pulseDiffArray[_index];
        } else {
            ++_count;
        }
        _timeDiffArray[_index] = timeDiff;
        _pulseDiffArray[_index] = pulseDiff;
        _totalTimeDiff += timeDiff;
        _totalPulseDiff += pulseDiff;
    }

    /**
     * 回転数を計算する
     * @return			回転数[rpm]
     */
    public float createRpm() {
        // 16ビット固定小数点で計算する
        long v = ((((long)_totalPulseDiff) * 1966080L) << 16 )
                / (long)(_sensorCount * _totalTimeDiff);
        // v carries 16 fractional bits, so dividing by 65536 restores the fraction. A zero sensor
        // count or time total makes the long division throw ArithmeticException.
        return (float)v / 65536.0F;
    }
}
