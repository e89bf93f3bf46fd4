/*
 * Records kilocalories per fixed period as one short holding tenths, offset by 32768. A reading of
 * 0.0 is stored as -32768, and the largest value, 6553.5, is stored as 32767. Adding rounds and
 * clamps, then returns the value exactly as a later read will produce it. Reads by index or by
 * millisecond time reverse the offset. Only an empty list can be built here.
 */
package jp.co.bratavia.bu01a.data.list;

import jp.co.bratavia.bu01a.data.list.base.FixedPeriodDataListBase;
import jp.co.bratavia.bu01a.data.list.base.propotional.ShortFixedPeriodDataList;

public class CalorieDataList extends FixedPeriodDataListBase {
	//JSON
	public static final String	JSON_KEY	= "CalorieDataList";
	private static final int	REVISION	= 1;

	//constructor
	public CalorieDataList(int totalTime, int unitTime) {
		_dataList	= ShortFixedPeriodDataList.create(totalTime,
										unitTime);

		setDataList(_dataList);
	}

	private CalorieDataList(ShortFixedPeriodDataList dataList) {
		_dataList	= dataList;
		setDataList(dataList);
	}

	//getter
	public float getKilloCalorieAtIndex(int index) {
		//float inside(-32768以上0x7fff以下)を取得し、再構成する
		return (_dataList.getValueAtIndex(index) + 32768)
											/ 10.0f;
	}
	public float getKilloCalorieAtMillis(int totalMillis) {
		// The base maps the time to a sample index; a negative index means no sample covers it,
		// and 0 kcal is reported.
		int index	= getIndexAtMillis(totalMillis);

		if (index<0) {
			return 0;
		}

		//float inside(-32768以上0x7fff以下)を取得し、再構成する
		return (_dataList.getValueAtIndex(index) + 32768)
											/ 10.0f;
	}

	//setter(data)
	public float addKilloCalorie(float killoCalorie) {//returns rounded data
		//float inside(-32768以上0x7fff以下)にして格納する
		int inside	= Math.round(killoCalorie * 10.0f);

		// Example: 12.34 kcal rounds to 123 tenths and is stored as -32645. Reading it back gives
		// (-32645 + 32768) / 10 = 12.3.
		inside	= inside - 32768;

		// Anything above 6553.5 kcal is saturated to the top code so the short cast cannot wrap.
		if (inside>32767) {
			inside	= 32767;
		}

		_dataList.addValue((short)inside);

		//同じ丸められた形で返す
		return (inside + 32768) / 10.0f;
	}

	private ShortFixedPeriodDataList	_dataList;

	@Override
	public int getRevision() {
		return REVISION;
	}

	public static CalorieDataList create(int totalTime, int unitTime) {
		return new CalorieDataList(totalTime, unitTime);
	}
}
