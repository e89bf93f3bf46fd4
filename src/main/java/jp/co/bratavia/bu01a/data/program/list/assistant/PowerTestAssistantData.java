package jp.co.bratavia.bu01a.data.program.list.assistant;

import jp.co.bratavia.bu01a.data.program.data.ProgramData;

/**
 * 負荷試験の場合のプログラムロガーのアシスタントに使用するデータ.<br>
 * データのベースとなるのは負荷試験プログラムデータである.<br>
 */
public abstract class PowerTestAssistantData {	
	/**	負荷試験プログラムデータ	*/
	private ProgramData _data;
	/**	プログラム内での開始時間	*/
	private float _startTime;
	
	/**
	 * データのセットアップを行う.<br>
	 * @param data	負荷試験プログラムデータ
	 * @param startTime	プログラム内での開始時間
	 */
	public void setup(ProgramData data, float startTime)
	{
		// Called again by the owning list on every rebuild, so the same instance can be rebound to
		// different program data and start time.
		_data = data;
		_startTime = startTime;
	}
	
	/**
	 * 負荷試験プログラムデータを取得する.
	 * @return	負荷試験プログラムデータ
	 */
	public ProgramData getData()
	{
		return _data;
	}
	
	/**
	 * プログラム内での開始時間を取得する.<br>
	 * @return	プログラム内での開始時間
	 */
	public float getStartTime()
	{
		return _startTime;
	}
	
	/**
	 * 自身の負荷を取得する.<br>
	 * <br>
	 * このクラスのデフォルト実装では,プログラムデータの負荷を返す.<br>
	 * <br>
	 * @return	自身の負荷
	 */
	public float getTorque()
	{
		// Needs setup with non-null program data. The assistant list stores -1 here to mean the
		// torque is not set yet.
		return _data.getKPTorque();
	}
	
	/**
	 * 自身の負荷を設定する.<br>
	 * <br>
	 * このクラスのデフォルト実装では,プログラムデータに負荷を設定する.<br>
	 * <br>
	 * @param torque	設定したい負荷
	 */
	public void setTorque(float torque)
	{
		_data.setKPTorque(torque);
	}
	
	/**
	 * 予想負荷を取得する.<br>
	 * <br>
	 * このクラスのデフォルト実装では0を返す.<br>
	 * <br>
	 * @param index	予想負荷インデックス
	 * @return	予想負荷
	 */
	public float getExpectedTorqueAtIndex(int index)
	{
		// Subclasses that hold expected torques override this.
		return 0;
	}
	
	/**
	 * 前のデータを元に予想負荷をセットする.<br>
	 * <br>
	 * このクラスのデフォルト実装では何もせずfalseを返す.<br>
	 * <br>
	 * @param data	ベースになるデータ
	 * @return	true 予想負荷を設定した. false 予想負荷を設定しなかった.
	 */
	public boolean setExpectedTorquesWithPrevData(PowerTestAssistantData data)
	{
		// false means no expected torques were computed.
		return false;
	}
}
