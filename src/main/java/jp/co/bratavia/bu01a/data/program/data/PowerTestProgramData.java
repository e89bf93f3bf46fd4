/*
 * A power test step: a time plus two rpm thresholds that split the speed range into three bands,
 * each with its own added load in kp. setTorqueAddWithRpm picks the band for a measured rpm, and
 * getKPTorqueAdd returns that band's load. The band index is therefore state shared by those two
 * calls, and it is also saved and copied. The binary layout extends FlatProgramData's with two
 * shorts, three floats and a byte, and the export writes one line per band. The inherited single
 * load does not hold these values.
 */
package jp.co.bratavia.bu01a.data.program.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.ExecutingResult;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.lib.data.SheetArrayAccessor;
import jp.co.bratavia.lib.data.ValueObjectPool;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * パワーテスト専用の設定値を持つプログラムデータクラス
 *
 */
public final class PowerTestProgramData extends FlatProgramData {
	/**
	 * The two thresholds bound the middle band: an rpm below the first falls in band 0, and an rpm
	 * above the second falls in band 2.
	 */
	private int _thresholdRpm0;
	private int _thresholdRpm1;
	/**
	 * One added load per band, indexed 0 to 2.
	 */
	private float[] _torqueAdds;
	/**
	 * The current band, which starts at the middle band 1 until setTorqueAddWithRpm or load
	 * changes it.
	 */
	private byte _torqueAddIndex = 1;

	/**
	 * Used by duplicate and the create methods, which fill the fields afterwards; the array is
	 * allocated here because setup, load and index setters write into it rather than replacing it.
	 */
	protected PowerTestProgramData() {
		_torqueAdds = new float[3];
		// ダミーのKpTorqueを入れる
		setKPTorque(-1);
	}
	/**
	 * Sheet import constructor: values are stored as given without checks, the band index stays 1,
	 * and the inherited load keeps its default.
	 */
	public PowerTestProgramData(float time,
			int thresholdRpm0, int thresholdRpm1,
			float torqueAdd0, float torqueAdd1, float torqueAdd2)
	{
		super.setTime(time);
		_thresholdRpm0 = thresholdRpm0;
		_thresholdRpm1 = thresholdRpm1;
		_torqueAdds = new float[]{
				torqueAdd0, torqueAdd1, torqueAdd2};
	}

	@Override
	public ProgramData duplicate() {
		PowerTestProgramData d = new PowerTestProgramData();
		copyTo(d);
		return d;
	}

	@Override
	protected void copyTo(ProgramData dst) {
		super.copyTo(dst);
		PowerTestProgramData d = dst.getPowerTestProgramData();
		d._thresholdRpm0 = _thresholdRpm0;
		d._thresholdRpm1 = _thresholdRpm1;
		// The load array is copied element by element, so the duplicate does not share it with the
		// source.
		float []torqueAdds = new float[3];
		torqueAdds[0] = _torqueAdds[0];
		torqueAdds[1] = _torqueAdds[1];
		torqueAdds[2] = _torqueAdds[2];
		d._torqueAdds = torqueAdds;
		d._torqueAddIndex = _torqueAddIndex;
	}

	/**
	 * The highest rpm of band 0; for example, a first threshold of 60 gives 59.
	 */
	public int getPreThresholdRpm() {
		return _thresholdRpm0 - 1;
	}
	public String getPreThresholdRpmString() {
		return Integer.toString(getPreThresholdRpm());
	}
	public int getThresholdRpm0() { return _thresholdRpm0; }
	public String getThresholdRpm0String() {
		return Integer.toString(getThresholdRpm0());
	}
	/**
	 * 閾値を設定する。
	 * 前後の閾値なども考慮すること。
	 * @param rpm
	 */
	public boolean setThresholdRpm0(int rpm) {
		if (_thresholdRpm0 == rpm) {
			return false;
		}
		_thresholdRpm0 = rpm;
		return true;
	}
	public int getThresholdRpm1() { return _thresholdRpm1; }
	public String getThresholdRpm1String() {
		return Integer.toString(getThresholdRpm1());
	}
	/**
	 * 閾値を設定する。
	 * 前後の閾値なども考慮すること。
	 * @param rpm
	 */
	public boolean setThresholdRpm1(int rpm) {
		if (_thresholdRpm1 == rpm) {
			return false;
		}
		_thresholdRpm1 = rpm;
		return true;
	}
	/**
	 * The lowest rpm of band 2; for example, a second threshold of 90 gives 91.
	 */
	public int getPostThresholdRpm() {
		return _thresholdRpm1 + 1;
	}
	public String getPostThresholdRpmString() {
		return Integer.toString(getPostThresholdRpm());
	}

	public int getTorqueAddCount() {
		return _torqueAdds.length;
	}

	public int getTorqueAddIndex() { return _torqueAddIndex; }
	/**
	 * 指定インデックスの負荷値を設定する。
	 * 値はチェックしない。
	 * @param index
	 * @param torque
	 */
	private boolean _setKPTorqueAdd(int index, float torque) {
		if (_torqueAdds[index] == torque) {
			return false;
		}
		_torqueAdds[index] = torque;
		return true;
	}

	/**
	 * 指定インデックスの負荷値を返す。
	 * @param index
	 * @return 指定インデックスが不適切な値ならNaN
	 */
	public float getKPTorqueAddAtIndex(int index) {
		// An out-of-range index gives NaN, which the string variant below formats as is.
		if ((index < 0) || ((index >= _torqueAdds.length))) {
			return Float.NaN;
		}
		return _torqueAdds[index];
	}
	public String getKPTorqueAddStringAtIndex(int index) {
		return String.format("%.1f", getKPTorqueAddAtIndex(index));
	}
	public float getNmTorqueAddAtIndex(int index) {
		return CalcTool.convertKpToNm(getKPTorqueAddAtIndex(index));
	}
	public String getNmTorqueAddStringAtIndex(int index) {
		return String.format("%.1f", getNmTorqueAddAtIndex(index));
	}
	/**
	 * 指定インデックスのステップに負荷を設定する
	 * @param index
	 * @param torque
	 * @return 失敗、値が同じならfalse
	 */
	public boolean setKPTorqueAddAtIndex(int index, float torque) {
		if ((index < 0) || ((index >= _torqueAdds.length))) {
			return false;
		}
		if (_torqueAdds[index] == torque) { return false; }
		_torqueAdds[index] = torque;
		return true;
	}

	/**
	 * 現在選択している負荷値を取得する
	 * @return
	 */
	public float getKPTorqueAdd() {
		// A negative index is treated as no added load.
		return _torqueAddIndex >= 0 ? _torqueAdds[_torqueAddIndex] : 0;
	}

	protected boolean setup(ProgramDataList list, int stepIndex,
			float time,
			int thresholdRpm0, int thresholdRpm1,
			float torqueAdd0, float torqueAdd1, float torqueAdd2) {

		// The flat part is set up with a load of 0, so the list's torque check still runs and can
		// reject the step; the band loads are checked separately.
		if (!super.setup(list, stepIndex, time, 0)) {
			return false;
		}
		if (!checkValues(thresholdRpm0, thresholdRpm1,
				torqueAdd0, torqueAdd1, torqueAdd2)) {
			return false;
		}

		_thresholdRpm0 = thresholdRpm0;
		_thresholdRpm1 = thresholdRpm1;
		_torqueAdds[0] = torqueAdd0;
		_torqueAdds[1] = torqueAdd1;
		_torqueAdds[2] = torqueAdd2;
		return true;
	}

	/**
	 * The int thresholds are widened to float for comparison. Values must be non-negative and
	 * non-decreasing, with equal neighbours allowed. Thresholds 60 and 90 with loads 0.5, 1.0, 1.0
	 * pass, while loads 1.0, 0.5, 2.0 fail the second test.
	 */
	private boolean checkValues(
			float thresholdRpm0, float thresholdRpm1,
			float torqueAdd0, float torqueAdd1, float torqueAdd2) {
		// すべて負値チェック
		if ((thresholdRpm0 < 0) || (thresholdRpm1 < 0) ||
				torqueAdd0 < 0 || torqueAdd1 < 0 || torqueAdd2 < 0) {
			MethodLog.e("または回転数閾値または負荷のどれかが負");
			return false;
		}
		// 前段階の回転数閾値より小さくなっていないかチェック
		if ((thresholdRpm0 > thresholdRpm1) ||
				(torqueAdd0 > torqueAdd1) ||
				(torqueAdd1 > torqueAdd2)) {
			MethodLog.e("閾値、負荷が前段階より小さくなっているものがある");
			return false;
		}
		return true;
	}

	/**
	 * With thresholds 60 and 90, rpm 59 selects band 0, rpm 60 through 90 select band 1, and rpm
	 * 91 selects band 2; both thresholds belong to the middle band.
	 */
	public void setTorqueAddWithRpm(int rpm) {
		if (rpm < _thresholdRpm0) {
			_torqueAddIndex = 0;
		}
		else if (rpm > _thresholdRpm1) {
			_torqueAddIndex = 2;
		}
		else {
			_torqueAddIndex = 1;
		}
	}

	@Override
	public boolean load(ProgramDataList list, int stepIndex,
			DataInputStream stream) {

		if (!super.load(list, stepIndex, stream)) {
			return false;
		}
		int thresholdRpm0;
		int thresholdRpm1;
		float torqueAdd0;
		float torqueAdd1;
		float torqueAdd2;
		byte torqueAddIndex;
		try {
			// The read order must match save: superclass fields, two shorts, three floats, then
			// one byte. readShort sign-extends, so a stored value above 32767 comes back negative
			// and checkValues rejects it.
			thresholdRpm0 = stream.readShort();
			thresholdRpm1 = stream.readShort();
			torqueAdd0 = stream.readFloat();
			torqueAdd1 = stream.readFloat();
			torqueAdd2 = stream.readFloat();
			torqueAddIndex = stream.readByte();
		}
		catch (IOException e) {
			return false;
		}

		if (!checkValues(thresholdRpm0, thresholdRpm1,
				torqueAdd0, torqueAdd1, torqueAdd2)) {
			return false;
		}

		_thresholdRpm0 = thresholdRpm0;
		_thresholdRpm1 = thresholdRpm1;
		_torqueAdds[0] = torqueAdd0;
		_torqueAdds[1] = torqueAdd1;
		_torqueAdds[2] = torqueAdd2;
		_torqueAddIndex = torqueAddIndex;
		return true;
	}

	@Override
	public int save(DataOutputStream stream) {
		int superResult = super.save(stream);
		if (superResult != 0) {
			return superResult;
		}
		try {
			// writeShort keeps only the low 16 bits of each threshold.
			stream.writeShort(_thresholdRpm0);
			stream.writeShort(_thresholdRpm1);
			stream.writeFloat(_torqueAdds[0]);
			stream.writeFloat(_torqueAdds[1]);
			stream.writeFloat(_torqueAdds[2]);
			stream.writeByte(_torqueAddIndex);
		} catch (IOException e) {
			ExecutingResult.setException(e);
			return ExecutingResult.createFailedResultState(e.getMessage(), 4);
		}
		return 0;
	}

	/**
	 * ステップと時間を追加する
	 * @param builder
	 * @param stepIndex
	 */
	private void appendStepTime(ExportBuilder builder, int stepIndex) {
		// ステップ
		builder.appendInt(stepIndex); builder.appendInt((int)getTime());
	}

	/**
	 * 追加負荷を追加する
	 * @param builder
	 * @param torqueAddIndex
	 */
	private void appendTorqueAdd(ExportBuilder builder, int torqueAddIndex) {
		// 追加負荷
		builder.appendText("+" + getKPTorqueAddStringAtIndex(torqueAddIndex));
		// The Nm column has no plus sign, unlike the kp column before it.
		builder.appendText(getNmTorqueAddStringAtIndex(torqueAddIndex));
	}


	/**
	 * All three lines share the step and time columns, followed by the band's rpm range and its
	 * load. The first line puts 0 in the lower rpm column and the last puts 0 in the upper one.
	 * For example, thresholds 60 and 90 export as 0–59, 60–90 and 91–0.
	 */
	@Override
	public boolean addExportString(ExportBuilder builder, int stepIndex) {
		// 1段階目
		builder.beginLine();
		appendStepTime(builder, stepIndex);
		builder.appendInt(0);
		builder.appendInt(getPreThresholdRpm());
		appendTorqueAdd(builder, 0);
		builder.endLine();

		// 2段階目
		builder.beginLine();
		appendStepTime(builder, stepIndex);
		builder.appendInt(getThresholdRpm0());
		builder.appendInt(getThresholdRpm1());
		appendTorqueAdd(builder, 1);
		builder.endLine();

		// 3段階目
		builder.beginLine();
		appendStepTime(builder, stepIndex);
		builder.appendInt(getPostThresholdRpm());
		builder.appendInt(0);
		appendTorqueAdd(builder, 2);
		builder.endLine();

		return true;
	}

	public static PowerTestProgramData create(ProgramDataList list, int stepIndex,
			float time,
			int thresholdRpm0, int thresholdRpm1,
			float torqueAdd0, float torqueAdd1, float torqueAdd2) {
		PowerTestProgramData data = new PowerTestProgramData();
		// This path checks the sign and order of the thresholds and loads through checkValues.
		if (!data.setup(list, stepIndex, time,
				thresholdRpm0, thresholdRpm1,
				torqueAdd0, torqueAdd1, torqueAdd2)) {
			return null;
		}
		return data;
	}

	public static PowerTestProgramData create(
			ProgramDataList list, int stepIndex, DataInputStream stream) {
		PowerTestProgramData data = new PowerTestProgramData();
		if (!data.load(list, stepIndex, stream)) {
			return null;
		}
		return data;
	}

	/**
	 * シートからプログラムデータを復号化する
	 * @param arrayAccessor 読み込むシートデータ
	 * @param timeIndex 時間指定列
	 * @param rpmIndex0 閾値回転数列（第１閾値）
	 * @param rpmIndex1 閾値回転数列（第２閾値）
	 * @param torqueIndex0 負荷列（第１段階）
	 * @param torqueIndex1 負荷列（第２段階）
	 * @param torqueIndex2 負荷列（第３段階）
	 * @param timeLimit 読み込む時間上限
	 * @param torqueLimit 読み込むトルク上限
	 * @return 読み込んだプログラムデータ。
	 * インデックスエラーが出る場合はnull
	 */
	public static PowerTestProgramData create(
			SheetArrayAccessor arrayAccessor,
			int timeIndex,
			int rpmIndex0, int rpmIndex1,
			int torqueIndex0, int torqueIndex1, int torqueIndex2,
			int timeLimit, float torqueLimit) {
		// The time is read as an int bounded by timeLimit and then widened to float; a time of 0
		// or less gives null.
		ValueObjectPool.IntValueObject timeValue =
			arrayAccessor.intValueAtKeyIndex(timeIndex, 0, timeLimit);
		if (timeValue == null) {
			return null;
		}
		float time = timeValue.getValue();
		arrayAccessor.releaseIntValue(timeValue);
		if (time <= 0) {
			return null;
		}

		// The helpers return -1 when a value is missing, so each result is tested for being
		// negative.
		int thresholdRpm0 = _readMaxRev(arrayAccessor, rpmIndex0);
		if (thresholdRpm0 < 0) {
			return null;
		}
		int thresholdRpm1 = _readMaxRev(arrayAccessor, rpmIndex1);
		if (thresholdRpm1 < 0) {
			return null;
		}

		float torqueAdd0 =
			_readTorque(arrayAccessor, torqueIndex0, torqueLimit);
		if (torqueAdd0 < 0) {
			return null;
		}
		float torqueAdd1 =
			_readTorque(arrayAccessor, torqueIndex1, torqueLimit);
		if (torqueAdd1 < 0) {
			return null;
		}
		float torqueAdd2 =
			_readTorque(arrayAccessor, torqueIndex2, torqueLimit);
		if (torqueAdd2 < 0) {
			return null;
		}
		// The constructor stores the values without checkValues, so threshold and load order are
		// not checked on this path.
		return new PowerTestProgramData(time, thresholdRpm0, thresholdRpm1,
				torqueAdd0, torqueAdd1, torqueAdd2);
	}

	/**
	 * 指定列から回転数を読み取る。
	 * @param arrayAccessor 読み込むシートデータ
	 * @param rpmIndex 読み込むカラム
	 * @return 読み込んだ回転数。
	 * インデックスエラーが出る場合は-1。
	 */
	private static int _readMaxRev(SheetArrayAccessor arrayAccessor, int rpmIndex) {
		// 回転数読み取り（上限300）
		ValueObjectPool.IntValueObject rpmValue =
			arrayAccessor.intValueAtKeyIndex(rpmIndex, 0, 300);
		// The rpm is read with bounds of 0 to 300, and -1 marks a missing value.
		if (rpmValue == null) {
			return -1;
		}
		int rpm = rpmValue.getValue();
		arrayAccessor.releaseIntValue(rpmValue);
		return rpm;
	}

	/**
	 * 指定列からトルクを読み取る。
	 * @param arrayAccessor 読み込むシートデータ
	 * @param torqueIndex 読み込むカラム
	 * @param torqueLimit 読み込み上限
	 * @return 読み込んだトルク。
	 * インデックスエラーが出る場合は-1。
	 */
	private static float _readTorque(SheetArrayAccessor arrayAccessor,
			int torqueIndex, float torqueLimit) {
		ValueObjectPool.FloatValueObject torqueValue =
			arrayAccessor.floatValueAtKeyIndex(torqueIndex, 0.0F, torqueLimit);
		if (torqueValue == null) {
			// -1 marks a missing value, matching the negative test in the sheet create method.
			return -1;
		}
		float torque = torqueValue.getValue();
		arrayAccessor.releaseFloatValue(torqueValue);
		return torque;
	}


	/**
	 * copyTo reaches the destination's power test fields through this override.
	 */
	@Override
	public PowerTestProgramData getPowerTestProgramData() {
		return this;
	}

	@Override
	public boolean isPeak() {
		return true;
	}
}
