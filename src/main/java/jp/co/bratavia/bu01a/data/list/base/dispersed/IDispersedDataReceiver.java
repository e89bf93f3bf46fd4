package jp.co.bratavia.bu01a.data.list.base.dispersed;

/**
 * リストから取得したデータの範囲を受け取るインターフェースです。
 *
 */
public interface IDispersedDataReceiver
{
	/**
	 * 指定のセグメント内の範囲を受け取ります。
	 * @param list 元のリスト
	 * @param segumentIndex セグメントのインデックス
	 * @param index セグメント内の開始インデックス
	 * @param count 要素数
	 */
	public void receiveDispersedData(DispersedDataList list, int segumentIndex, int index, int count);

}
