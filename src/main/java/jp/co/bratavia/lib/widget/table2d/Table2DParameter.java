/*
 * Holds the grid layout settings of a Table2D: column and row counts, optional per-column width
 * weights, row height, separator width and colour, and a bitmask choosing which vertical
 * separators are drawn. The value factory normalizes its input, and the XML factory reads the
 * styleable attributes and passes them to it. The class has no setters, so a built instance keeps
 * its values. Table2DAdapter reads the row count, and Table2DRow reads the rest for cell layout
 * and separator drawing.
 */
package jp.co.bratavia.lib.widget.table2d;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import jp.co.bratavia.bu01a.R;

public class Table2DParameter{

    private int _widthCount = 1;
    private int _heightCount = 1;
    private int[] _widthWeightArray;
    private int _totalWidthWeight;
    private int _rowHeight = -1;
    private int _separaterWidth = 0;
    private int _separaterColor = 0xffffffff;
	private int[] _vSeparatorEnabledArray;
	private int _vSeparatorEnabledMax;



    public int getWidthCount(){
    	return _widthCount;
    }

    public int getHeightCount(){
    	return _heightCount;
    }

    public boolean isWidthWeightEnabled(){
    	return ( _widthWeightArray != null );
    }

    public int getTotalWidthWeight(){
    	return _totalWidthWeight;
    }

    public int getWidthWeightAtIndex( int index ){

    	// Out-of-range indexes return -1. Without a weights array every column weighs 1, which
    	// matches the total that create sets to widthCount.
    	if( ! ( index >= 0 && index < getWidthCount() ) ){
    		return -1;
    	}

    	int weight;

    	if( _widthWeightArray != null ){
    		weight = _widthWeightArray[ index ];
    	}
    	else{
    		weight = 1;
    	}
    	return weight;
    }

    public int getRowHeight(){
    	return _rowHeight;
    }

    public int getSeparaterWidth(){
    	return _separaterWidth;
    }

    public int getSeparaterColor(){
    	return _separaterColor;
    }

	public boolean isVerticalSeparatorEnabledAtIndex( int index ){
		boolean isEnabled = true;
		int[] enabledArray = _vSeparatorEnabledArray;
		if( enabledArray != null ){
			// Each int holds 32 flags, so index 33 reads bit 1 of the second element. Indexes
			// beyond the array's reach count as enabled, and so does any index when no array is
			// set.
			if( index >= 0 && index < _widthCount ){
				if( index < _vSeparatorEnabledMax ){
					final int BIT_BLOCK_VALUE = ( 8 * 4 );
					int bit = ( 1 << ( index % BIT_BLOCK_VALUE ) );
					isEnabled = ( ( enabledArray[ ( index / BIT_BLOCK_VALUE ) ] & bit ) != 0 );
				}
			}
		}
		return isEnabled;
	}

    public static Table2DParameter create( int widthCount, int heightCount, int[] widthWeightArray, int rowHeight, int separaterWidth, int separaterColor, int[] vSeparatorEnabledArray ){

		int totalWidthWeight;

    	if( widthCount <= 0 ){
    		widthCount = 1;
    	}

		int[] defArray;
		if( widthWeightArray != null ){
			int inArrayLen = widthWeightArray.length;
			if( inArrayLen == 0 ){
				defArray = null;
				totalWidthWeight = widthCount;
			}
			else{
				// A non-empty weights array sets the column count itself: {1,2,1} gives 3 columns
				// with a total weight of 4, whatever widthCount was passed.
				widthCount = inArrayLen;
				defArray = widthWeightArray.clone();

				totalWidthWeight = 0;
				for( int index = 0; index < inArrayLen; index++ ){
					totalWidthWeight += defArray[ index ];
				}
			}
		}
		else{
			defArray = widthWeightArray;
			totalWidthWeight = widthCount;
		}

		int vSeparatorEnabledMax;
		if( vSeparatorEnabledArray != null && vSeparatorEnabledArray.length != 0){
			int enabledArrayLen = vSeparatorEnabledArray.length;
			if( enabledArrayLen == 0 ){
				vSeparatorEnabledArray = null;
				vSeparatorEnabledMax = -1;
			}
			else{
				// The clone keeps later changes to the caller's array out of this instance. The
				// limit allows 32 flags per element.
				vSeparatorEnabledArray = vSeparatorEnabledArray.clone();
				final int BIT_BLOCK_VALUE = 8 * 4;
				vSeparatorEnabledMax = ( BIT_BLOCK_VALUE * enabledArrayLen );
			}
		}
		else{
			vSeparatorEnabledMax = -1;
		}

    	Table2DParameter result = new Table2DParameter();
    	result._widthCount = widthCount;
    	// The row count is clamped to at least 1 and the separator width to at least 0; the row
    	// height is kept as given.
    	result._heightCount = ( heightCount <= 0 ? 1 : heightCount );
    	result._widthWeightArray = defArray;
    	result._rowHeight = rowHeight;
    	result._separaterWidth = ( separaterWidth >= 0 ? separaterWidth : 0 );
    	result._separaterColor = separaterColor;
    	result._totalWidthWeight = totalWidthWeight;
		result._vSeparatorEnabledArray = vSeparatorEnabledArray;
		result._vSeparatorEnabledMax = vSeparatorEnabledMax;

    	return result;
    }

	public static Table2DParameter create( Context context, AttributeSet attrs ){

		TypedArray attrArray = context.obtainStyledAttributes( attrs, R.styleable.Table2D );
		Resources res = context.getResources();

		int[] widthWeightArray = null;
		{
			// getResourceId returns the -1 default when the attribute is absent, which leaves the
			// weights null.
			int resID = attrArray.getResourceId( 7, -1 );

			if( resID >= 0 ){
				//リソースのIDの場合は、別に記述された配列のデフォルトが優先されるのみ.
				widthWeightArray = res.getIntArray( resID );
			}
		}

		int[] vSeparatorEnabledArray;
		{
			int resID = attrArray.getResourceId( 5, -1 );

			if( resID >= 0 ){
				//リソースのIDの場合は、別に記述された配列のデフォルトが優先されるのみ.
				vSeparatorEnabledArray = res.getIntArray( resID );
			}
			else{
				// With no array resource, a single int supplies the first 32 flags. Its -1 default
				// has all bits set, so every separator stays enabled.
				vSeparatorEnabledArray = new int[]{ attrArray.getInt( 4, -1 ) };
			}
		}

    	// Attribute indexes 6, 0, 1, 3 and 2 supply the column count, row count, row height,
    	// separator width and colour.
    	Table2DParameter param = Table2DParameter.create(
    			  attrArray.getInt( 6, 1 )
    			, attrArray.getInt( 0, 1 )
    			, widthWeightArray
    			, attrArray.getDimensionPixelSize( 1, -1 )
    			, attrArray.getDimensionPixelSize( 3, 0 )
    			, attrArray.getColor( 2, -1 )
				, vSeparatorEnabledArray
    			);

    	attrArray.recycle();

    	return param;
    }



}
