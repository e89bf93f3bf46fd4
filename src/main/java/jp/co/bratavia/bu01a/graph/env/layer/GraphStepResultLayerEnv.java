/*
 * Step-result layer environment that keeps only data types 1, 2, 3, 4 and 7 from the given list
 * and derives an update bit mask from them.
 */
package jp.co.bratavia.bu01a.graph.env.layer;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.lib.util.ListTool;

public class GraphStepResultLayerEnv extends GraphLayerEnv {
	private byte[] _dataTypeArray;
	private int _updateMask;

	protected GraphStepResultLayerEnv(int layerId, GraphEnv env,
			byte... dataTypeArray) {
		super(layerId, LAYER_TYPE_STEP_RESULT, env, false);

		List<Byte> tmpList = new ArrayList<Byte>(dataTypeArray.length);

		int tmpMask = 0;

		// 対応するデータタイプのみ採用し、更新マスクのビットを立てる
		for (byte data : dataTypeArray) {
			if ((data == 1)
					|| (data == 2)
					|| (data == 3)
					|| (data == 4)
					|| (data == 7)) {
				tmpList.add(data);

				// Each kept type sets the bit at its own value; for example types 1 and 7 give 2 +
				// 128 = 130.
				tmpMask |= (1 << data);
			}
		}

		_dataTypeArray = ListTool.toArray(tmpList, (byte[]) null);
		_updateMask = tmpMask;
	}

	@Override
	public int getDataTypeCount() {
		return _dataTypeArray.length;
	}

	@Override
	public int getDataTypeAtIndex(int i) {
		// An index outside the kept array returns -1 instead of throwing.
		int r = -1;
		try {
			r = _dataTypeArray[i];
		} catch (Exception e) {
		}

		return r;
	}

	@Override
	public int getUpdateMask() {
		return _updateMask;
	}
}
