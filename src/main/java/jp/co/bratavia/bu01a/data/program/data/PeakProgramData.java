/*
 * A FlatProgramData step whose only difference is that isPeak returns true; duplicate and create
 * build this subclass so the flag survives copying and construction.
 */
package jp.co.bratavia.bu01a.data.program.data;

import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;

/**
 * ピークホルダー用の設定値データ
 *
 */
public final class PeakProgramData extends FlatProgramData{

	protected PeakProgramData() {}

	@Override
	public ProgramData duplicate() {
		PeakProgramData data = new PeakProgramData();
		copyTo(data);
		return data;
	}

	public static PeakProgramData create(ProgramDataList list, int stepIndex,
			float time, float torque) {
		PeakProgramData data = new PeakProgramData();
		if (!data.setup(list, stepIndex, time, torque)) {
			return null;
		}
		return data;
	}

	@Override
	public boolean isPeak() {
		return true;
	}
}
