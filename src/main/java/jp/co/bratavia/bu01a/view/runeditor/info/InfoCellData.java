/*
 * Reads a flat string array as consecutive triples of value key, title and unit, one triple per
 * row.
 */
package jp.co.bratavia.bu01a.view.runeditor.info;

public class InfoCellData {
    private String[] _array;
    private int _rowCount;

    public InfoCellData(String[] array) {
        _array = array;
        try {
            // Integer division drops trailing strings, e.g. 7 strings give 2 rows. A null array
            // leaves the count at 0.
            _rowCount = _array.length / 3;
        } catch (Exception e) {
        }
    }

    public int getRowCount() {
        return _rowCount;
    }

    //row 0~ column 0->key 1->title 2->unit
    private String getValue(int row, int column) {
        // Position is row*3+column, e.g. row 2 title is index 7. Returns null when that index lies
        // past the end.
        String value = null;

        try {
            value = _array[row*3+column];
        } catch (Exception e) {
        }

        return value;
    }

    public String getValueKeyAtIndex(int index) {
        return getValue(index, 0);
    }

    public String getTitleAtIndex(int index) {
        return getValue(index, 1);
    }

    public String getUnitAtIndex(int index) {
        return getValue(index, 2);
    }

}
