/*
 * Builds arrays of mode codes and of their delegate objects. Each array holds every mode, the
 * modes the current AppMode supports, or the modes Preferences reports as existing and enabled.
 * Filtering takes two passes. A fixed master list is copied, and each rejected entry is
 * overwritten with MODE_NIL and counted. getUnnilModeArray then packs the remaining codes into a
 * shorter array in their original order. Delegate arrays map each code through
 * ModeDelegate.getModeDelegate, so they keep the order and length of the code array they came
 * from.
 */
package jp.co.bratavia.bu01a.data.mode;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.appmode.AppMode;

/**
 * モード関連のデータを取得するメソッドのみを提供。
 * データの実取得以外の関数は持たない
 *
 */
public class ModeTool {

	/**
	 * モードがAppModeで利用可能か否かを返す。
	 * @param mode 対象とするモード
	 * @return
	 * true ... 利用可能
	 * false ... 利用不可
	 */
	public static boolean isModeExists(int mode) {
		return AppMode.getCurrentAppMode().isModeExists(mode);
	}

	/**
	 * 全モードを含む配列を返す。
	 * @return 生成した配列
	 */
	public static int[] createModeArray() {
		// A fresh array is built on every call, so the filter methods can overwrite entries with
		// MODE_NIL without affecting later callers.
		return new int[] {
				AppDefine.MODE_TORQUE_CONTROL,
				AppDefine.MODE_WATT_CONTROL,
				AppDefine.MODE_HR_CONTROL,
				AppDefine.MODE_INTERVAL,
				AppDefine.MODE_POWER_TRAINING,
				AppDefine.MODE_CUSTOMIZE,
				AppDefine.MODE_WATT_CUSTOMIZE,
				AppDefine.MODE_POWER_TEST,
				AppDefine.MODE_WINGATE,
				AppDefine.MODE_INTERMITTENT,
				AppDefine.MODE_TIME_TRIAL,
				AppDefine.MODE_PHYSICAL_FITNESS,
				AppDefine.MODE_STEP_PHYSICAL_FITNESS,
				AppDefine.MODE_POWER_ANALYSIS,
		};
	}

	/**
	 * AppModeで利用可能なモードのみを含む配列を返す。
	 * @return 生成した配列
	 */
	public static int[] createExistsModeArray() {
		int[] modes = createModeArray();
		// 利用不可な要素を「なし」(255)に置き換えながら数える
		int removeIndex = 0;
		int modeLength = modes.length;
		for (int i = 0; i < modeLength; ++i) {
			if (!ModeTool.isModeExists(modes[i])) {
				modes[i] = AppDefine.MODE_NIL;
				++removeIndex;
			}
		}
		// The count passed here must equal the number of MODE_NIL entries, because it fixes the
		// length of the packed array.
		return getUnnilModeArray(modes, removeIndex);
	}

	/**
	 * 「なし」の値を除いたリストを生成する。
	 * @param modeArray 対象のモードリスト
	 * @param removeLength 「なし」の数
	 * @return 「なし」がない場合はそのまま。ある場合は生成したリスト
	 */
	private static int[] getUnnilModeArray(int []modeArray, int removeLength) {
		if (removeLength == 0) {
			// With nothing removed, the marked array itself is returned rather than a copy.
			return modeArray;
		}
		int modeLength = modeArray.length;
		int srcIndex = 0;
		int []newModeArray = new int[modeLength - removeLength];
		for (int i = 0; i < newModeArray.length; ++i) {
			// srcIndex is kept across outer iterations and is advanced by hand before break,
			// because break skips the loop increment. For example, [A, NIL, B] with one removal
			// gives length 2: i=0 takes A and leaves srcIndex at 1, then i=1 skips NIL and takes B
			// at index 2.
			for ( ; srcIndex < modeLength; ++srcIndex) {
				if (modeArray[srcIndex] != AppDefine.MODE_NIL){
					newModeArray[i] = modeArray[srcIndex];
					++srcIndex;
					break;
				}
			}
		}
		return newModeArray;
	}

	/**
	 * プリファレンスで有効かつAppModeで利用可能なモードのみを含む配列を返す。
	 * @return 生成した配列
	 */
	public static int[] createEnabledModeArray() {
		Preferences pref = Preferences.getDefault();
		int[] modes = createModeArray();
		int removeIndex = 0;
		int modeLength = modes.length;
		for (int i = 0; i < modeLength; ++i) {
			if (!pref.isModeExistsAndEnabled(modes[i])) {
				modes[i] = AppDefine.MODE_NIL;
				++removeIndex;
			}
		}
		return getUnnilModeArray(modes, removeIndex);
	}

	/**
	 * 全モードのデリゲートオブジェクトを生成する。
	 * @return 生成したデリゲート
	 */
	public static ModeDelegate[] createModeDelegateArray() {
		return getModeDelegateArray(createModeArray());
	}

	/**
	 * 指定のモード配列に対応するデリゲート配列を生成する。
	 * @param modeArray 対象のモード配列
	 * @return 生成したデリゲート配列
	 */
	private static ModeDelegate[] getModeDelegateArray(int[] modeArray) {
		int modeLength = modeArray.length;
		ModeDelegate []delegateArray = new ModeDelegate[modeLength];
		for (int i = 0; i < modeLength; ++i) {
			delegateArray[i] = ModeDelegate.getModeDelegate(modeArray[i]);
		}
		return delegateArray;
	}

	/**
	 * AppModeで利用可能なモードのデリゲートのみを含む配列を返す。
	 * @return 生成した配列
	 */
	public static ModeDelegate[] createExistsModeDelegateArray() {
		return getModeDelegateArray(createExistsModeArray());
	}

	/**
	 * プリファレンスで有効かつAppModeで利用可能なモードのデリゲートのみを含む配列を返す。
	 * @return 生成した配列
	 */
	public static ModeDelegate[] createEnabledModeDelegateArray() {
		return getModeDelegateArray(createEnabledModeArray());
	}
}
