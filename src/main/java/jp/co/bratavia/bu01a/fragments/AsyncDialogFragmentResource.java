/*
 * Holds the state that AsyncDialogFragment keeps across recreation: the title and message string
 * IDs, the start time, the current phase and whether progress is drawn.
 */
package jp.co.bratavia.bu01a.fragments;

import jp.co.bratavia.lib.app.dialog.DialogBaseFragmentResource;

public class AsyncDialogFragmentResource
		extends DialogBaseFragmentResource
{

	/** ダイアログに表示するタイトル文字列のID. */
	private int _titleStrId;
	/** ダイアログに表示するメッセージ文字列のID. */
	private int _messageStrId;

	/** 非同期処理の開始時刻. */
	private long _startTime;
	/** 現在の処理段階. */
	private int _phase;

	/** プログレスを使用する場合に<code>true</code>. */
	private boolean _progressEnabled;


	public int getTitleStringId()
	{
		return _titleStrId;
	}

	public int getMessageStringId()
	{
		return _messageStrId;
	}


	/**
	 * ダイアログ表示に必要なパラメータを指定.
	 * @param titleStringId タイトルとして表示するテキストを格納した文字列リソースのＩＤ.
	 * @param messageStringId メッセージとして表示するテキストを格納した文字列リソースのＩＤ.
	 */
	public void setupDialog( int titleStringId, int messageStringId )
	{
		// A negative ID makes createDialog skip that string.
		_titleStrId = titleStringId;
		_messageStrId = messageStringId;
	}


	public long getStartTime() {
		return _startTime;
	}
	public void setStartTime( long time ) {
		_startTime = time;
	}

	public int getPhase() {
		return _phase;
	}
	/**
	 * The values are the PHASE_ constants of AsyncDialogFragment.
	 */
	public void setPhase( int phase ) {
		_phase = phase;
	}

	public boolean isProgressEnabled() {
		return _progressEnabled;
	}
	/**
	 * When false, setProgress stores -2, so no progress is drawn.
	 */
	public void setProgressEnabled( boolean enabl ) {
		_progressEnabled = enabl;
	}
}
