/*
 * Stores a growing sequence of short values split into segments of getBundleCount() entries each,
 * so global index i lives in segment i / bundleCount at local position i minus that segment's
 * global offset. Values arrive either one at a time through addValue, which opens a new segment
 * whenever the current one is full, or from a stream through create(json, ...), where
 * createSegmentList, addSegment and saveSegment supply segment storage to the inherited load and
 * save logic. countSameValueAtIndex measures a run of equal values and can follow it across
 * segment boundaries. Each DataSegment keeps its values in a short array and stores each value as
 * a 2-byte short.
 */
package jp.co.bratavia.bu01a.data.list.base.propotional;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShortFixedPeriodDataList extends PropotionalDataList {
	//--------------------------------------------------------------
	/**
	 * メモリ表現形式.
	 */
	private static final int FORMAT = 1;


	//==============================================================
	// Variables.
	private List<DataSegment> _segmentList;

	//--------------------------------------------------------------
	public static ShortFixedPeriodDataList create( final JSONObject jsonObject, final String dataId, final DataInputStream dis, final RevisionConverter converter ) {
		//----------------------------------------
		final ShortFixedPeriodDataList res = new ShortFixedPeriodDataList();
		// A null converter is replaced by a default RevisionConverter, and a failed load yields
		// null rather than a partly filled list.
		if( ! res.load( jsonObject, dataId, dis, ( converter != null ) ? converter : new RevisionConverter() ) ) return null;
		return res;
	}

	//--------------------------------------------------------------
	public static ShortFixedPeriodDataList create( final int bundleCount, final int totalCount ) {
		// The list starts with no segments; addValue creates them as values are appended.
		return new ShortFixedPeriodDataList( bundleCount, totalCount );
	}

	//==============================================================
	// override.
	@Override
	public void clear() {
		super.clear();
		// Segments are dropped along with the inherited counts, so the next addValue starts again
		// at segment 0.
		_segmentList.clear();
	}

	//--------------------------------------------------------------
	@Override
	protected int getFormat() {
		return FORMAT;
	}

	//--------------------------------------------------------------
	public short getValueAtIndex( final int index ) {
		//----------------------------------------
		final int revisedIndex = fixIndex( index );
		// fixIndex is inherited, and a negative result from it is reported as -1.
		if( revisedIndex < 0 ) return -1;

		//----------------------------------------
		final int segmentIndex = revisedIndex / getBundleCount();
		// Example: with bundleCount 60, revisedIndex 130 falls in segment 2, which turns it into
		// local position 10 through its global offset.
		return _segmentList.get( segmentIndex ).getValueAtGrobalIndex( revisedIndex );
	}

	//--------------------------------------------------------------
	public void addValue( final short value ) {
		//----------------------------------------
		final int bundleCount = getBundleCount();
		// The current count is also the global index the new value will get; with bundleCount 60
		// and 120 values stored, the value goes to segment 2.
		final int segmentIndex = getCount() / bundleCount;

		//----------------------------------------
		final DataSegment segment;
		// The count grows by one per call, so the needed segment is either an existing one or
		// exactly one past the end.
		if( segmentIndex >= _segmentList.size() ) {
			segment = new DataSegment( bundleCount, segmentIndex );
			_segmentList.add( segment );
		}else{
			segment = _segmentList.get( segmentIndex );
		}

		//----------------------------------------
		segment.addValue( value );

		// The total is raised only after the value is stored, so the next call computes the
		// following position.
		incrementTotalCount();
	}

	//--------------------------------------------------------------
	public int countSameValueAtIndex( final int globalIndex ) {
		//----------------------------------------
		final int totalCount = getCount();
		// An index outside the stored values is reported as -1.
		if( globalIndex < 0 || globalIndex >= totalCount ) return -1;

		//----------------------------------------
		final int bundleCount = getBundleCount();
		int segmentIndex = globalIndex / bundleCount;

		//----------------------------------------
		DataSegment segment = _segmentList.get( segmentIndex );
		final short value = segment.getValueAtGrobalIndex( globalIndex );

		//----------------------------------------
		int globalIndexWork = globalIndex, sameCount, gotSameCount = 0;
		// Each pass counts the run inside one segment and moves on to the next segment only when
		// the run reached that segment's end.
		while( true ) {
			//----------------------------------------
			sameCount = segment.countSameValueAtGrobalIndex( value, globalIndexWork );

			//----------------------------------------
			if( sameCount == 0 ) break;
			gotSameCount = gotSameCount + sameCount;

			//----------------------------------------
			final int lastGrobalIndex = segment.getLastGrobalIndex();
			// getLastGrobalIndex acts as one past the segment's last index: with bundleCount 60, a
			// run from 55 of length 5 reaches 60 and continues in segment 1, while a shorter run
			// means a different value ended it.
			if( globalIndexWork + sameCount != lastGrobalIndex ) break;
			// Stops when the run has reached the last stored value, since no segment holds values
			// beyond it.
			if( lastGrobalIndex >= totalCount ) break;

			//----------------------------------------
			segmentIndex ++;
			segment = _segmentList.get( segmentIndex );
			globalIndexWork = lastGrobalIndex;
		}

		//----------------------------------------
		return gotSameCount;
	}

	//--------------------------------------------------------------
	@Override
	protected void createSegmentList( final int bundleCount, final int segmentCount ) {
		// Only the capacity is set here; the list stays empty until addSegment fills it.
		_segmentList = new ArrayList<DataSegment>( segmentCount );
	}

	//--------------------------------------------------------------
	@Override
	protected boolean addSegment( final int bundleCount, final DataInputStream dis, final int count, final RevisionConverter converter ) {
		//----------------------------------------
		// Add.
		final DataSegment segment = new DataSegment( getBundleCount(), _segmentList.size() );
		// The new segment takes the next segment index; if reading fails it isn't added and false
		// is returned.
		if( ! segment.load( dis, count, converter ) ) return false;
		_segmentList.add( segment );

		//----------------------------------------
		return true;
	}

	//--------------------------------------------------------------
	@Override
	protected int saveSegment( final DataOutputStream dos, final int segmentIndex ) {
		//----------------------------------------
		final DataSegment segment = _segmentList.get( segmentIndex );
		return segment.save( dos );
	}


	//==============================================================
	/**
	 * コンストラクタ.
	 * インスタンスを作成できないようにするためprivate.
	 */
	private ShortFixedPeriodDataList() {
	}
	/**
	 * Room for 10 segments is reserved at first; the ArrayList grows beyond that as needed.
	 */
	private ShortFixedPeriodDataList( final int bundleCount, final int totalCount  ) {
		super( bundleCount, totalCount );

		//----------------------------------------
		_segmentList = new ArrayList<DataSegment>( 10 );
	}


	//==============================================================
	// inner class.
	//--------------------------------------------------------------
	private class DataSegment extends PropotionalDataList.DataSegmentBase {
		/**
		 * Has bundleCount slots, filled from position 0 upward through the inherited count.
		 */
		private short[] _array;

		//--------------------------------------------------------------
		public DataSegment( final int bundleCount, final int segmentIndex ) {
			// The segment index given to the base supplies getGrobalOffset, which turns global
			// indexes into positions in _array.
			super( bundleCount, segmentIndex );

			//----------------------------------------
			_array = new short[ bundleCount ];
		}

		//--------------------------------------------------------------
		public short getValueAtGrobalIndex( final int grobalIndex ) {
			//----------------------------------------
			return _array[ grobalIndex - getGrobalOffset() ];
		}

		//--------------------------------------------------------------
		public void addValue( final short value ) {
			//----------------------------------------
			_array[ getCount() ] = value;
			// The count is raised after the write, so it always names the next free slot.
			incrementCount();
		}

		//--------------------------------------------------------------
		public int countSameValueAtGrobalIndex( final short value, final int globalIndex ) {
			int localIndex = globalIndex - getGrobalOffset();
			final int count = getCount();

			//----------------------------------------
			int gotSameCount = 0;
			// A start outside the filled part of this segment yields 0.
			if( localIndex >= 0 && localIndex < count ) while( true ) {
				//----------------------------------------
				if( localIndex >= count ) break;
				if( _array[ localIndex ] != value ) break;

				//----------------------------------------
				gotSameCount ++;
				localIndex ++;
			}

			//----------------------------------------
			return gotSameCount;
		}

		//--------------------------------------------------------------
		@Override
		protected boolean readAt( final DataInputStream dis, final int index, final RevisionConverter converter ) {
			try {
				// The short is widened to int for the converter, and the result is narrowed back
				// to short, so bits above 16 are dropped.
				final int value = dis.readShort();
				_array[ index ] = (short)( converter.convertRevision( value ) );
			}catch( Exception e ) {
				// Any exception, including running out of stream data, is reported as false.
				return false;
			}

			//----------------------------------------
			return true;
		}

		//--------------------------------------------------------------
		@Override
		protected void writeAtIndex( final DataOutputStream dos, final int arrayIndex ) throws IOException {
			// Writes the same big-endian 2-byte form readAt reads, but without passing through the
			// converter.
			dos.writeShort( _array[ arrayIndex ] );
		}
	}
}
