/*
 * Shows a full-screen, transparent spinner dialog while a subclass's asyncOperation runs on a
 * worker thread, and keeps it open for at least the minimum time that method returns. The phase
 * and start time live in the resource object, so they carry over when the fragment is recreated.
 * show records the start time, onStart launches the thread, and the thread sleeps out the
 * remaining time before posting run back to the UI thread, which calls finish. run serves both
 * threads and branches on whether it is on the main looper thread. Progress values pass through
 * _progress under the resource's lock.
 */
package jp.co.bratavia.bu01a.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.view.WindowManager;

import jp.co.bratavia.bu01a.view.alert.AlertView;
import jp.co.bratavia.bu01a.view.alert.SpinningAlertViewCreater;
import jp.co.bratavia.lib.app.ControllerResourceHolder;
import jp.co.bratavia.lib.app.dialog.DialogBaseFragment;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * 別スレッドを用いて処理を行うダイアログのフラグメント.
 */
abstract public class AsyncDialogFragment extends DialogBaseFragment
		implements
				Runnable
{

	/**
	 * Phases go START, then ASYNC_OPERATION in onStart, then FINISH from the worker, then OVER;
	 * WAIT_FINISH parks the finish until onStart or a later UI-thread run picks it up.
	 */
	private static final int PHASE_START = 0;			//開始前.
	private static final int PHASE_ASYNC_OPERATION = 1;	//非同期処理実行中.
	private static final int PHASE_WAIT_FINISH = 2;		//処理中。かつ終了命令待ち.
	private static final int PHASE_FINISH = 3;			//終了命令を処理中.
	private static final int PHASE_OVER = 4;			//終了命令が送信され、処理完了.


	private AsyncDialogFragmentResource _r;

	/** 表示用ビュー. */
	private AlertView	_alertView;

	/** プログレスバーに設定する値.<code>0</code>以上であれば、プログレスバーに反映する。. */
	private float _progress;



	@Override
	public ControllerResourceHolder.IdentifierListener createResource( ControllerResourceHolder holder )
	{
		// Reusing the existing resource keeps the phase and start time instead of restarting the
		// operation.
		AsyncDialogFragmentResource rsc = _r;
		if( rsc == null ) {
			rsc = new AsyncDialogFragmentResource();
		}

		return rsc;
	}

	@Override
	public void resourcePrepared(
		ControllerResourceHolder holder, ControllerResourceHolder.IdentifierListener accessor, boolean recreated )
	{
		super.resourcePrepared(holder, accessor, recreated);

		_r = (AsyncDialogFragmentResource)accessor;
	}


	@Override
	public void show(FragmentManager manager, String tag)
	{
		// Any phase other than START means the dialog was already shown, so a second show only
		// logs and returns.
		if( _r.getPhase() != PHASE_START ) {
			MethodLog.e("既に表示されている");
			return;
		}

		// Recorded before showing, so the minimum time counts from show and not from thread start.
		_r.setStartTime( System.currentTimeMillis() );

		//ダイアログを開く.
		super.show(manager, tag);
	}

	/**
	 * Left empty so the dialog cannot be closed from here; closing goes through finish.
	 */
	@Override public void dismiss() {
		/*
		 * このメソッドからは閉じられないようにして、finishメソッドで閉じるようにする.
		 */
	}


	@Override
	public void onStart() {
		super.onStart();

		int phase = _r.getPhase();

		switch( phase )
		{
			case PHASE_START:
				_r.setPhase( PHASE_ASYNC_OPERATION );
				// -1 marks that no progress value is pending.
				_progress = -1.0f;

				Thread th = new Thread( this );
				th.start();

				break;

			// The worker ended while no activity was available, so it finishes now that the
			// fragment is started again.
			case PHASE_WAIT_FINISH:
				_r.setPhase( PHASE_FINISH );
				finish();
				break;
		}
	}
	@Override
	public void onStop() {
		super.onStop();

		// The view is dropped on stop; createDialog builds a new one.
		_alertView = null;
	}


	/**
	 * ダイアログを生成.
	 * @return 生成したダイアログ.
	 */
	@Override
	protected Dialog createDialog()
	{
		Dialog dlg = new Dialog( getActivity() );
		Window wnd = dlg.getWindow();

		//タイトルバーを除去.
		wnd.requestFeature( Window.FEATURE_NO_TITLE );
		wnd.setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN );


		Context context = getContext();
		Resources res = context.getResources();

		String titleStr = null;
		String messageStr = null;

		int stringId = _r.getTitleStringId();
		// A negative ID leaves the title null.
		if( stringId >= 0 ) {
			titleStr = res.getString( stringId );
		}

		stringId = _r.getMessageStringId();
		if( stringId >= 0 ) {
			messageStr = res.getString( stringId );
		}

		_alertView = SpinningAlertViewCreater.create(
				context,
				titleStr,
				messageStr );
		dlg.setContentView( _alertView );


		//背景を透明に.
		wnd.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );

		return dlg;
	}


	@Override
	public void run()
	{
		//メインスレッドから呼ばれた場合はＵＩ更新と終了処理.

		if( Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId() )
		{
			//ＵＩ操作を行う場合のみ、同期を取る.
			synchronized( _r.getSyncronizedObject() )
			{
				// A negative value means nothing is pending (-1) or progress is disabled (-2).
				if( _progress >= 0.0f )
				{
					//プログレスバーの更新.

					//フラグメントが削除されている場合、
					//何もせず終わる.
					if( ! _r.isFragmentRemoved() ) {
						writeProgress( _progress );
					}

					//処理済み.
					_progress = -1f;
				}
			}


			if( _r.getPhase() == PHASE_FINISH )
			{
				int fphase = _r.getFragmentPhase();

				switch( fphase )
				{
					// Fragment phase 1 finishes and marks OVER, 2 leaves the phase as is, and any
					// other value falls back to WAIT_FINISH.
					case 1:
						//Activityの処理が完了し、finishが呼ばれているので、完了処理.
						finish();
						_r.setPhase( PHASE_OVER );
						break;
					case 2:
						break;
					default:
						_r.setPhase( PHASE_WAIT_FINISH );
						break;
				}
			}
			return;
		}


		//ここから非同期処理.

		//ここではＵＩ操作を一切行わない事.

		if( _r.getPhase() != PHASE_ASYNC_OPERATION ) {
			//非同期処理中でなければ何もしない.
			return;
		}


		//終了時刻の計算.
		long leastTime = asyncOperation();
		long curTime = System.currentTimeMillis();
		// If leastTime is 2000 and show ran 500 ms ago, fin is 1500 and the thread sleeps 1500 ms;
		// if the work took longer, fin is not positive and there is no wait.
		long fin = leastTime - (curTime - _r.getStartTime());

		//疑似処理時間が余っていたら、待つ.
		if( fin > 0 ) {
			try {
				Thread.sleep( fin );
			}
			catch( InterruptedException ignore ) {
				//スレッド中で例外発生した場合、とりあえず何もせず、処理を続ける.
			}
		}


		//onStart終了待ちを確認し、分岐処理.

		synchronized( _r.getSyncronizedObject() ) {

			int phase = _r.getPhase();
			//疑似処理時間は経過したので、終了へ.
			switch( phase )
			{
				// With an activity, the phase becomes FINISH and run is posted to the UI thread;
				// without one, WAIT_FINISH leaves the finish to onStart.
				case PHASE_ASYNC_OPERATION:
					Activity activity = getActivity();
					if( activity != null ) {
						_r.setPhase( PHASE_FINISH );
						activity.runOnUiThread( this );
					}
					else {
						_r.setPhase( PHASE_WAIT_FINISH );
					}
					break;

				case PHASE_WAIT_FINISH:
					break;

				default:
					_r.setPhase( PHASE_WAIT_FINISH );
					break;
			}
		}
	}

	/**
	 * 非同期処理を実装.
	 * 戻り値で示した時間分、非同期処理を行うようにすると効果的。.
	 * @return 最小実行時間を返す.
	 */
	abstract protected long asyncOperation();

	/**
	 * プログレスバーの値を設定.
	 * @param progress 比率。0～1を範囲指定する。.
	 */
	protected void setProgress( float progress )
	{
		// Only one value is held at a time: later calls are dropped until the UI thread resets
		// _progress to -1.
		synchronized( _r.getSyncronizedObject() ) {
			//まだ存在しない場合のみ、設定する.
			if( _progress < 0 ) {

				if( ! _r.isProgressEnabled() ){

					// -2 is negative, so the UI-thread run skips drawing, but the run is still
					// posted.
					_progress = -2;
				}
				else {
					_progress = progress;
				}
				//フラグメントが削除されていない場合、ＵＩスレッドで反映.
				Activity activity = getActivity();
				if( ! _r.isFragmentRemoved() && activity != null ) {
					activity.runOnUiThread( this );
				}
			}
		}
	}

	/**
	 * プログレスバーの値を設定.
	 * @param progress 比率。0～1を範囲指定する。.
	 */
	private void writeProgress( float progress )
	{
		float rate;

		// Clamps to 0 to 1 and scales to 10000, so 0.25 gives 2500 and 1.3 gives 10000.
		if( progress < 0f ) {
			rate = 0f;
		}
		else if( progress > 1f ) {
			rate = 1f;
		}
		else {
			rate = progress;
		}

		SpinningAlertViewCreater.setProgressBarProgress(
			_alertView, Math.round(rate * 10000) );
	}

}
