/*
 * A program step made of a time, kept by ProgramData, and one load value in kp. Instances come
 * from the static create methods. They build from parameters through setup, from a binary stream
 * through load, or from sheet columns through the plain constructor. The first two validate the
 * load against the owning ProgramDataList at the given step. save and load must keep the same
 * field order, superclass fields first, and subclasses extend both by appending their own fields.
 */
package jp.co.bratavia.bu01a.data.program.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.bratavia.bu01a.ExecutingResult;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.lib.data.SheetArrayAccessor;
import jp.co.bratavia.lib.data.ValueObjectPool;

/**
 * 一般設定値を持つ共通の時間トルクデータ
 *
 */
public class FlatProgramData extends ProgramData {

	private float _torque;

	protected FlatProgramData() {}

	protected FlatProgramData(float time, float torque) {
		super(time);
		_torque = torque;
	}

	/**
	 * The superclass checks the time before the load. list.checkTorque returns NaN to reject;
	 * otherwise its return value, which may differ from the argument, is what gets stored.
	 */
	protected boolean setup(ProgramDataList list, int stepIndex,
			float time, float torque) {
		if (!super.setup(time)) {
			return false;
		}
		float torqueCheckResult = checkValues(list, stepIndex, torque);
		if (Float.isNaN(torqueCheckResult)) {
			return false;
		}
		_torque = torqueCheckResult;
		return true;
	}

	private float checkValues(ProgramDataList list, int stepIndex, float torque) {
		return list.checkTorque(stepIndex, torque);
	}

	@Override
	public ProgramData duplicate() {
		FlatProgramData data = new FlatProgramData();
		copyTo(data);
		return data;
	}

	@Override
	protected void copyTo(ProgramData dst) {
		super.copyTo(dst);
		// The destination is reached through getFlatProgramData, which this class overrides to
		// return the object itself.
		FlatProgramData d = dst.getFlatProgramData();
		d._torque = _torque;
	}

	@Override
	public float getKPTorque() {
		return _torque;
	}

	@Override
	public String getKpTorqueString() {
		return String.format("%.1f", getKPTorque());
	}

	@Override
	public String getNmTorqueString() {
		return String.format("%.1f", getNMTorque());
	}

	@Override
	public boolean setKPTorque(float torque)
	{
		// No range check is made here; the return value only says whether the stored value
		// changed.
		if (torque == _torque) {
			return false;
		}
		_torque = torque;
		return true;
	}

	@Override
	public boolean load(ProgramDataList list, int stepIndex,
			DataInputStream stream)
	{
		if (!super.load(list, stepIndex, stream)) {
			return false;
		}
		float torque;
		try {
			torque = stream.readFloat();
		}
		catch (IOException e) {
			return false;
		}

		float torqueCheckResult = checkValues(list, stepIndex, torque);
		if (Float.isNaN(torqueCheckResult)) {
			return false;
		}

		_torque = torqueCheckResult;
		return true;
	}

	@Override
	public int save(DataOutputStream stream) {
		// A nonzero result is a failure state from ExecutingResult and is passed up unchanged, so
		// the superclass's error wins; 0 means success.
		int superResult = super.save(stream);
		if (superResult != 0) {
			return superResult;
		}
		try {
			stream.writeFloat(_torque);
		} catch (IOException e) {
			ExecutingResult.setException(e);
			return ExecutingResult.createFailedResultState(e.getMessage(), 4);
		}
		return 0;
	}

	@Override
	public boolean addExportString(ExportBuilder builder, int stepIndex) {
		builder.beginLine();
		if (!addFlatExportString(builder, stepIndex)) {
			return false;
		}
		builder.endLine();
		return true;
	}

	/**
	 * Appends four columns: the step index, the time truncated to an int, then the load in kp and
	 * in Nm, both formatted with one decimal.
	 */
	protected boolean addFlatExportString(ExportBuilder builder,
			int stepIndex) {

		// ステップ
		builder.appendInt(stepIndex);
		// 時間
		builder.appendInt((int)getTime());
		// トルク
		builder.appendText(getKpTorqueString());
		builder.appendText(getNmTorqueString());

		return true;
	}

	public static FlatProgramData create(ProgramDataList list, int stepIndex,
			float time, float torque) {
		FlatProgramData data = new FlatProgramData();
		if (!data.setup(list, stepIndex, time, torque)) {
			return null;
		}
		return data;
	}

	/**
	 * ストリームからプログラムデータを復号化する
	 * @param list 自身が所属するプログラムデータリスト
	 * @param stepIndex 自身のステップインデックス
	 * @param stream 入力ストリーム
	 * @return 復号化したデータ
	 */
	public static FlatProgramData create(
			ProgramDataList list, int stepIndex, DataInputStream stream) {
		FlatProgramData data = new FlatProgramData();
		if (!data.load(list, stepIndex, stream)) {
			return null;
		}
		return data;
	}


	/**
	 * シートからプログラムデータを復号化する
	 * @param arrayAccessor 読み込むシートデータ
	 * @param timeIndex 時間指定列
	 * @param torqueIndex トルク指定列
	 * @param timeLimit 時間上限
	 * @param torqueLimit トルク上限
	 * @return 読み込んだプログラムデータ。
	 * インデックスエラーが出る場合はnull
	 */
	public static FlatProgramData create(
			SheetArrayAccessor arrayAccessor,
			int timeIndex, int torqueIndex,
			float timeLimit, float torqueLimit) {
		// Each value is read with bounds of 0 to its limit, and the pooled value object is
		// released right after its value is copied out. A missing value, or a time of 0 or less,
		// yields null.
		ValueObjectPool.FloatValueObject timeValue =
			arrayAccessor.floatValueAtKeyIndex(timeIndex, 0.0F, timeLimit);
		if (timeValue == null) {
			return null;
		}
		float time = timeValue.getValue();
		arrayAccessor.releaseFloatValue(timeValue);
		if (time <= 0) {
			return null;
		}

		ValueObjectPool.FloatValueObject torqueValue =
			arrayAccessor.floatValueAtKeyIndex(torqueIndex, 0.0F, torqueLimit);
		if (torqueValue == null) {
			return null;
		}
		float torque = torqueValue.getValue();
		arrayAccessor.releaseFloatValue(torqueValue);

		// No list or step index is available on this path, so the load is not passed through
		// checkTorque.
		return new FlatProgramData(time, torque);
	}

	@Override
	public FlatProgramData getFlatProgramData() {
		return this;
	}

}
