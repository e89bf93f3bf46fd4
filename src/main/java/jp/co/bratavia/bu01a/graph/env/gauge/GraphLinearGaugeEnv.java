/*
 * Evenly stepped ticks: the count is the truncated span over step plus one, e.g. 20..100 step 20
 * gives 5 ticks, while 0..10 step 3 gives 0, 3, 6, 9; indices outside the count yield NaN.
 */
package jp.co.bratavia.bu01a.graph.env.gauge;

class GraphLinearGaugeEnv extends GraphGaugeEnv {
	private float _gaugeStart;
	private float _gaugeStep;
	private int _gaugeCount;

	protected GraphLinearGaugeEnv(float start, float end,
			float gaugeStart, float gaugeEnd, float gaugeStep) {
		super(start, end);
		_gaugeStart = gaugeStart;
		_gaugeStep = gaugeStep;
		_gaugeCount = (int)((gaugeEnd - gaugeStart) / gaugeStep) + 1; // 目盛数
	}

	@Override
	public float getGaugeStep() {
		return _gaugeStep;
	}

	@Override
	public int getGaugeCount() {
		return _gaugeCount;
	}

	@Override
	public float getGaugeAtIndex(int index) {
		if (index >= 0 && index < _gaugeCount) {
			return _gaugeStart + _gaugeStep * index;
		} else {
			return Float.NaN;
		}
	}
}
