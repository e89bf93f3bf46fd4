/*
 * Supplies ticks from an explicit array for uneven scales; an out-of-range index yields NaN, and
 * the caller's array is kept, not copied.
 */
package jp.co.bratavia.bu01a.graph.env.gauge;

class GraphDataGaugeEnv extends GraphGaugeEnv {
	private float[] _gauges;

	protected GraphDataGaugeEnv(float start, float end, float[] gauges) {
		super(start, end);
		_gauges = gauges;
	}

	@Override
	public int getGaugeCount() {
		return _gauges.length;
	}

	@Override
	public float getGaugeAtIndex(int index) {
		if (index >= 0 && index < _gauges.length) {
			return _gauges[index];
		} else {
			return Float.NaN;
		}
	}

}
