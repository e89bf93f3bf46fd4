/*
 * Wraps an array of step results together with a weight and gives bounds-checked access to them.
 */
package jp.co.bratavia.bu01a.data.list.powertest;

public class PowerTestStepResultList {
	private float _weight;
	private PowerTestStepResult[] _array;

	//--------------------------------------------------------------
	public float getWeight() {
		return _weight;
	}

	//--------------------------------------------------------------
	public int getCount() {
		// A list built without an array reports 0 entries.
		return ( _array != null ) ? _array.length : 0;
	}

	/**
	 * An index outside 0 to count - 1 returns null instead of throwing.
	 */
	public PowerTestStepResult getStepResultAtIndex( final int index ) {
		//----------------------------------------
		if( index < 0 || index >= getCount() ) return null;

		//----------------------------------------
		return _array[ index ];
	}

	//--------------------------------------------------------------
	public static PowerTestStepResultList create( final PowerTestStepResult[] array, final float weight ) {
		//----------------------------------------
		final PowerTestStepResultList res = new PowerTestStepResultList( array, weight );

		//----------------------------------------
		return res;
	}

	//--------------------------------------------------------------
	private PowerTestStepResultList( final PowerTestStepResult[] array, final float weight ) {
		// The caller's array itself is kept, so later changes to it show up through this list.
		_array = array;
		_weight = weight;
	}
	/**
	 * Leaves _array null, which getCount treats as empty.
	 */
	private PowerTestStepResultList( final float weight ) {
		_weight = weight;
	}

}
