/*
 * Shows a menu of labelled rows and, on a click, loads the program file list of the current mode
 * and opens the class at the same index. setup must run before any click.
 */
package jp.co.bratavia.bu01a.activities.base;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.view.simplemenu.Adapter;

/**
 * メニュー画面のベース抽象クラス。
 */
public abstract class ProgramMenuBaseActivity extends ModeBaseActivity
	implements AdapterView.OnItemClickListener
{
	private Class[] _transitionClassArray;
	

	
	/**
	 * 初期設定処理。
	 * @param labels 各ラベルの文字列ID
	 * @param transitionClassArray 遷移先のクラス配列
	 */
	protected void setup(int[] labels, Class[] transitionClassArray) {
		_transitionClassArray = transitionClassArray;
		
		//各バーの共通設定
		setupBars();

		//リストビュー
		ListView listView = (ListView)findViewById(R.id.list);
		Adapter adapter = new Adapter(
									  this,
									  R.layout.cell_menu_button_large,
									  labels);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	

	/**
	 * 各セルがクリックされた場合に遷移先の画面へ移る
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// The clicked row index looks up the class array directly, so the array must hold at least
		// as many entries as there are labels; a null entry marks a screen that is not
		// implemented.
		Class activityClass = _transitionClassArray[index];
		if(activityClass == null) {
			startUnimplementedAlert();
		}
		else
		{
			startLoadFileList(getModeDelegate().getProgramFileCategory(),
								activityClass,
								isProgramMaxSizeCheckNeededActivityClass(activityClass));
		}
	}
	
	/**
	 * 遷移先のActivityでプログラムの最大サイズのチェックが必要かを返す。
	 * @param activityClass 遷移先のActivity(ModeBaseActivityサブクラス)
	 * @return ProgramMaxSizeCheckを行う場合true
	 */
	protected abstract boolean isProgramMaxSizeCheckNeededActivityClass(Class activityClass);
}
