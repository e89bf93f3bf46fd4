/*
 * Base for screens that list a finished run's result in a table of cells and offer saving,
 * renaming and export of the result file. A subclass calls setupTable from its own setup: it takes
 * the current RunResult and file info from App, sets up a FileController for the name button when
 * a saved file is shown, and binds the Table2D to this activity as its data source. Back and home
 * both go through the FileController first, and onFileControllerResult finishes the navigation.
 * The run result, graph env and quit target live in ResultBaseActivityResource, not in fields.
 */
package jp.co.bratavia.bu01a.activities.base.result;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.bratavia.bu01a.App;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.ActivityDefine;
import jp.co.bratavia.bu01a.activities.base.ModeBaseActivity;
import jp.co.bratavia.bu01a.data.ResultCellData;
import jp.co.bratavia.bu01a.data.resulttable.ResultTableItemDefine;
import jp.co.bratavia.bu01a.data.resulttable.ResultTableItemDefineList;
import jp.co.bratavia.bu01a.data.runresult.RunResult;
import jp.co.bratavia.bu01a.file.FileController;
import jp.co.bratavia.bu01a.file.content.FileContentInfo;
import jp.co.bratavia.bu01a.file.content.ResultFileContentResolver;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.bu01a.file.info.FileInfoList;
import jp.co.bratavia.bu01a.fragments.AsyncProgressFragment;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;
import jp.co.bratavia.bu01a.graph.view.GraphView;
import jp.co.bratavia.bu01a.storage.StorageController;
import jp.co.bratavia.bu01a.view.ResultCell;
import jp.co.bratavia.bu01a.view.bar.BottomBar;
import jp.co.bratavia.bu01a.widget.NameButton;
import jp.co.bratavia.lib.app.ControllerResourceHolder;
import jp.co.bratavia.lib.util.MethodLog;
import jp.co.bratavia.lib.widget.table2d.ITable2DDataSource;
import jp.co.bratavia.lib.widget.table2d.Table2D;
import jp.co.bratavia.lib.widget.table2d.Table2DRow;

/*
	結果の一覧を表示するactivityのベースとなるクラス
*/
public abstract class ResultBaseActivity
	extends ModeBaseActivity
	implements FileController.OnFileControllerResultListener,ITable2DDataSource{
	private ResultBaseActivityResource _r;

	private GraphView _graphView;
	private Table2D _table;
	private ResultTableItemDefineList _itemDefList;
	private ResultCellData _cellData;
	private int _resultCellRsrcId;

	/**
	 * Stays null when the result has no file info, no category, or rsrcId setup has not run; the
	 * back, home and bottom bar paths check for that.
	 */
	private FileController _fileController;

	@Override
	protected FileController getFileController(){
		return _fileController;
	}

	protected ResultTableItemDefineList getItemDefineList(){
		return _itemDefList;
	}

	protected Table2D getTable(){
		return _table;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// The holder builds the resource through createResource below, so the cast matches the
		// object made there.
		_r = (ResultBaseActivityResource)getBaseActivityResource();
	}

	@Override
	public ControllerResourceHolder.IdentifierListener createResource(ControllerResourceHolder holder){
		return new ResultBaseActivityResource();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();

		//終了時かつ管理者の場合のみ、現在のデータを全て削除
		if(isFinishing() && isAdmin()){
			getApp().removeAllDataCurrent();
		}
	}

	protected RunResult getRunResult(){
		return _r.getRunResult();
	}

	protected GraphEnv getGraphEnv(){
		return _r.getGraphEnv();
	}

	protected void setGraphEnv(GraphEnv env){
		_r.setGraphEnv(env);
	}

	/**
	 * Passing null falls back to the view with id graph in the current layout.
	 */
	protected GraphView setGraphView(GraphView view){
		if(view == null){
			view = (GraphView)findViewById(R.id.graph);
		}

		_graphView = view;

		return view;
	}

	/**
	 * Call after the layout is set, since every view is found by id. A negative rsrcId skips
	 * building the item definitions and binding the table, so cells are never requested.
	 */
	protected void setupTable(int rsrcId,ResultCellData cellData){
		int category = getModeDelegate().getResultFileCategory();

		App app = getApp();
		_r.setRunResult(app.getCurrentRunResult());

		FileInfo fileInfo = app.getCurrentResultFileInfo();
		
		// Without file info there is nothing to rename, so the whole name button area is taken out
		// of the layout.
		if(fileInfo == null){
			View v = findViewById(R.id.nameButtonArea);
			if(v != null){
				ViewGroup parent = (ViewGroup)v.getParent();
				parent.removeView(v);
			}
		}else if(category != -1){
			// Guards against building a second controller if setupTable runs again.
			if(_fileController == null){
				FileInfoList list = app.setCurrentFileInfoList(category);

				if(list != null){
					// The file list is reloaded, so the stored FileInfo is replaced by the list's
					// entry, matched first by identifier and then by name; if neither matches, the
					// old object is kept.
					FileInfo fi = list.getFileInfoForIdentifier(fileInfo.createIdentifier());
					if(fi == null){
						fi = list.getFileInfoWithName(fileInfo.getName());
					}
					if(fi != null){
						app.setCurrentResultFileInfo(fi);
						fileInfo = fi;
					}
				}

				MethodLog.d("Result setupForNameChange category:%d file:%s id:%s list:%s",category,fileInfo.getName(),fileInfo.createStringIdentifier(),list);

				_fileController = FileController.getCreateFileController(this);
				_fileController.setupForNameChange(list,fileInfo,ResultFileContentResolver.createForSave(category,getApp()));

				_fileController.setupNameButton((NameButton)findViewById(R.id.nameButton));
			}
		}

		_cellData = cellData;

 		_table = (Table2D)findViewById(R.id.table);

		// The cell layout comes from cellData when it gives one of 0 or more, else the default
		// result cell layout.
		_resultCellRsrcId = -1;
		if(rsrcId >= 0){
			_itemDefList = ResultTableItemDefineList.create(_table,rsrcId);

			if(_cellData != null){
				_resultCellRsrcId = _cellData.getLayoutId();
			}
			if(_resultCellRsrcId < 0){
				_resultCellRsrcId = R.layout.cell_result;
			}

			_table.setupTable2D(null,this);
		}

		prepareStorageController((byte)3);

		setupBars();

		setBottomBarButtonEnabled();
	}

	@Override
	public boolean onBackButtonClick(){
		// The quit target is stored before startQuit because onFileControllerResult reads it later
		// to choose where to go.
		_r.setQuitToHome(false);
		if(_fileController != null){
			// When startQuit returns false, the controller is handling the quit itself and the
			// navigation waits for onFileControllerResult; returning true consumes the press.
			if(!_fileController.startQuit(true)){
				return true;
			}
		}
		return super.onBackButtonClick();
	}

	@Override
	protected boolean popActivityToHome(){
		_r.setQuitToHome(true);
		if(_fileController != null){
			if(!_fileController.startQuit(true)){
				return true;
			}
		}
		return super.popActivityToHome();
	}

	@Override
	public void onFileControllerResult(FileController fc,int code){
		// Only code 1 leads on; other codes leave the screen where it is. The super versions are
		// called so that startQuit is not run a second time.
		if(code == 1){
			//現在のラベルを更新してから戻る
			setCurrentLabel(fc.getFileInfo());

			if(_r.isQuitToHome()){
				super.popActivityToHome();
			}else{
				super.onBackButtonClick();
			}
		}
	}

	@Override
	public Table2DRow createTable2DRow(Table2D tbl,int index){
		return null;
	}

	@Override
	public View createTable2DCell(Table2D tbl,int x,int y){
		ResultCell cell = (ResultCell)LayoutInflater.from(tbl.getContext()).inflate(_resultCellRsrcId,null);
		cell.reflectData(_cellData);
		return cell;
	}

	@Override
	public void setupTable2DCell(Table2D tbl,View v,int x,int y){
		// An empty position or a definition with no name gives a cell with null header, value and
		// footer.
		ResultTableItemDefine def = _itemDefList.getItemDefineAtPosition(x,y);

		String name = null;
		String header = null;
		String value = null;
		String footer = null;
		if(def != null){
			name = def.getName();
			if(name != null){
				header = getTable2DCellHeaderString(def,name);
				value = getTable2DCellValueString(name);
				footer = getTable2DCellFooterString(def,name);
			}
		}
		ResultCell cell = (ResultCell)v;
		cell.setCellData(header,value,footer);
	}

	/**
	 * The three getters below are hooks; by default header and footer come from the definition and
	 * the value is the RunResult text for the item name.
	 */
	protected String getTable2DCellHeaderString(ResultTableItemDefine def,String name){
		return def.getHeader();
	}

	protected String getTable2DCellValueString(String name){
		return getRunResult().getTextValue(name);
	}

	protected String getTable2DCellFooterString(ResultTableItemDefine def,String name){
		return def.getFooter();
	}

	private void setBottomBarButtonEnabled(){
		BottomBar bb = getBottomBar();
		if(bb != null){
			// Button 0 follows checkFileAccessTryable and is refreshed again on every storage
			// state change. An unsaved result has no FileController and no file to export.
			bb.setButtonEnabled(0,(checkFileAccessTryable() && _fileController != null) ? true : false);
		}
	}

	@Override
	protected void startFileAccess(){
		// The export is named after the controller's current name, which may have been changed
		// through the name button. This path needs _fileController set, which the bottom bar
		// enabling above ensures.
		FileContentInfo contentInfo = new FileContentInfo();
		contentInfo.setName(_fileController.getName());

		App app = getApp();
		FragmentManager fm = getSupportFragmentManager();

		AsyncProgressFragment f =
			AsyncProgressFragment.createForExport(
				fm,
				app.getCurrentFileInfoList(false),
				app.getCurrentResultFileInfo(),
				contentInfo,
				0
			);
		// A null fragment from createForExport means no dialog is shown.
		if(f != null){
			f.show(fm,null);
		}
	}

	@Override
	public boolean onBottomBarButtonClick(int id){
		// Every bottom bar button id leads to the same write access.
		setFileAccessType(ActivityDefine.FILE_ACCESS_TYPE_WRITE);
		tryFileAccess();
		return true;
	}

	@Override
	public void onFinish(AsyncProgressFragment fragment){
		// The access type goes back to NIL before the base handling when the export fragment
		// finishes.
		setFileAccessType(ActivityDefine.FILE_ACCESS_TYPE_NIL);
		super.onFinish(fragment);
	}

	@Override
	public void onStorageStateChange(StorageController c,int reason){
		super.onStorageStateChange(c,reason);

		setBottomBarButtonEnabled();
	}
}
