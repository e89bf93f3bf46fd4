package jp.co.bratavia.lib.data;

/*===============================================
 * 外部ライブラリからのデータを2次配列側に変換する際に使用するメソッド群
 ===============================================*/
public interface ArrayAccessor {
    /**
     * 行数を返します。
     * 
     * @return 行数を返します。
     */
    public int getRowCount();
    /**
     * 行に対する列数を返します。
     * 
     * @param rowIndex 行インデックス
     * @return 列数を返します。
     */
    public int getColumnCountAt(int rowIndex);
    /**
     * 指定した位置にある文字列を返します。
     * @param rowIndex 行インデックス
     * @param columnIndex 列インデックス
     * @return 区間に対応するデータがない場合はnullを返します。それ以外の場合は文字列を返します。
     */
    public String getValue(int rowIndex, int columnIndex);
}
