package jp.co.bratavia.bu01a.view.bar;

/**
 * BottomBar のボタンをクリックした時のリスナ
 */
public interface OnBarButtonClickListener
{
	/** BackButton クリック */
    int BUTTON_TYPE_BACK = 1;
	/** HomeButton クリック */
    int BUTTON_TYPE_HOME = 2;
	/** DebugButton クリック */
    int BUTTON_TYPE_DEBUG = 3;
	/** １つだけの位置に置かれたボタンクリック */
    int BUTTON_TYPE_BOTTOM = 4;
	/** 複数のボタン中、最左ボタンクリック */
    int BUTTON_TYPE_BOTTOM_0 = 5;
	/** 複数のボタン中、２番目のボタンクリック */
    int BUTTON_TYPE_BOTTOM_1 = 6;
	/** ３つのボタン中、最右ボタンクリック */
    int BUTTON_TYPE_BOTTOM_2 = 7;


	/**
	 * ボタンクリック
	 * @param type タイプ（BUTTON_TYPE_XXXX）
	 * @return 処理結果
	 */
    boolean onBarButtonClick(int type);
}
