/*
 * Holds the state of a FileController: the file list and file, the content resolver, the current
 * name and label, and the defaults they are compared with. setup sets each default equal to its
 * current value, and FileController calls the reset methods after a save. So isModified is true
 * only while the save flag is set or the name or label differs from its default. It also carries
 * flags that span asynchronous steps: a deferred save, whether a save should end in quitting, and
 * the name and input controller waiting on a confirmation alert. Its setters for name, label and
 * result report whether the value actually changed.
 */
package jp.co.bratavia.bu01a.file;

import jp.co.bratavia.bu01a.file.content.FileContentResolver;
import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.bu01a.file.info.FileInfoList;
import jp.co.bratavia.bu01a.input.InputController;
import jp.co.bratavia.lib.app.ResourceFragmentResource;
import jp.co.bratavia.lib.lang.StringTool;

/**
 * FileControllerのデータを保持するリソース。
 */
public final class FileControllerResource extends ResourceFragmentResource
{
	private InputController _inputController;

	private boolean _isSaveNeeded;
	/**
	 * Set when a save is requested with no activity attached; FileController.onStart clears it and
	 * starts the save.
	 */
	private boolean _isReserveSave;
	/**
	 * True when the current save was started by startQuit(true), which decides the result reported
	 * after the save.
	 */
	private boolean _isFinishing;

	private FileInfoList _fileInfoList;
	private FileInfo _fileInfo;
	private FileContentResolver _fileCtntRslv;

	private String _name;
	private String _label;

	private String _defaultName;
	private String _defaultLabel;

	/**
	 * The clashing name kept between the input dialog and the overwrite alert.
	 */
	private String _tempName; //入力間の一時変数

	/**
	 * The last result sent or to be sent to the listener, one of the FileController RESULT_
	 * values.
	 */
	private int _result;

	public boolean isSaveNeeded() {
		return _isSaveNeeded;
	}
	public void setSaveNeeded(boolean needsSave) {
		_isSaveNeeded = needsSave;
	}

	public boolean isModified()
	{
		if(_isSaveNeeded) {
			return true;
		}
		// For example, after setup with name "a", setName("b") makes this true, and setName("a")
		// makes it false again.
		if(isNameChanged()) {
			return true;
		}
		if(isLabelChanged()) {
			return true;
		}
		return false;
	}

	public boolean isReserveSave() {
		return _isReserveSave;
	}
	public void setReserveSave(boolean saveReserved) {
		_isReserveSave = saveReserved;
	}

	public boolean isFinishing() {
		return _isFinishing;
	}
	public void setFinishing(boolean finishing) {
		_isFinishing = finishing;
	}

	public FileInfoList getFileInfoList() {
		return _fileInfoList;
	}

	public FileInfo getFileInfo() {
		return _fileInfo;
	}
	public void setFileInfo(FileInfo fsCfg) {
		_fileInfo = fsCfg;
	}

	public FileContentResolver getFileContentResolver() {
		return _fileCtntRslv;
	}
	public void setFileContentResolver(FileContentResolver ctntRslv) {
		_fileCtntRslv = ctntRslv;
	}

	public InputController getInputController() {
		return _inputController;
	}
	public void setInputController(InputController ic) {
		_inputController = ic;
	}

	public String getDefaultName() {
		return _defaultName;
	}
	public void resetDefaultName() {
		_defaultName = _name;
	}
	public boolean isNameChanged()
	{
		// StringTool.equals decides the comparison, so a null default and a null name count as
		// unchanged only if that helper treats two nulls as equal.
		return !StringTool.equals(_defaultName, _name);
	}

	public String getName() {
		return _name;
	}
	public boolean setName(String newName)
	{
		// Returns false for an unchanged name so callers can skip updating the view.
		if(StringTool.equals(newName, _name)) {
			return false;
		}
		_name = newName;
		return true;
	}

	public String getTempName() {
		return _tempName;
	}
	public void setTempName(String newName) {
		_tempName = newName;
	}

	public String getLabel() {
		return _label;
	}
	public boolean setLabel(String newLabel)
	{
		if(StringTool.equals(newLabel, _label)) {
			return false;
		}
		_label = newLabel;
		return true;
	}

	public String getDefaultLabel() {
		return _defaultLabel;
	}
	public void resetDefaultLabel() {
		_defaultLabel = _label;
	}

	public boolean isLabelChanged()
	{
		return !StringTool.equals(_defaultLabel, _label);
	}

	public int getResult() {
		return _result;
	}
	public boolean setResult(int r)
	{
		// Returning false for an unchanged value lets updateResult avoid notifying the listener
		// twice for the same state.
		if(r == _result) {
			return false;
		}
		_result = r;
		return true;
	}

	public void setup(FileInfoList infoListCfg, FileInfo fileInfo,
					  String name, String label,
					  FileContentResolver ctntRslv, boolean needsSave)
	{
		_fileInfoList = infoListCfg;
		_fileInfo = fileInfo;

		_name = name;
		_defaultName = name;
		_label = label;
		_defaultLabel = label;

		_fileCtntRslv = ctntRslv;

		// The starting result matches needsSave, so a later updateResult call notifies only when
		// the modified state flips.
		_result = needsSave ?
			FileController.RESULT_SAVE_NEEDED :
			FileController.RESULT_SAVE_NOT_NEEDED;
		_isSaveNeeded = needsSave;
	}
}
