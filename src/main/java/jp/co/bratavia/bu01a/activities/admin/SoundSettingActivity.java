/*
 * Admin screen that sets the music stream volume with a SeekBar whose steps map one to one onto
 * the stream's volume index. Under the bar it draws a row of tick marks, one for each level from 0
 * to the maximum. Moving the bar applies the volume immediately, and releasing it plays sound
 * index 3 through the SoundManager as audible feedback. The bottom bar's change button only
 * consumes the click, because the volume is already applied; cancel goes back.
 */
package jp.co.bratavia.bu01a.activities.admin;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.SoundManager;
import jp.co.bratavia.bu01a.activities.base.BaseActivity;
import jp.co.bratavia.lib.widget.ImageView;

public class SoundSettingActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    public static String TAG = "SoundSettingActivity";

    private SoundManager sm;
    private Switch swView;

    // 音声の調整
    private AudioManager am;
	private SeekBar seekBar;
	private int vFlags = 0;

    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_sound_setting);
		setupBars();

		sm = getApp().getSoundManager();

		//効果音ID
		int soundId = sm.getSoundIdWithIndex(3);

		//スリープから復帰時の音量調整処理を追加
        Context con = getApplicationContext();
        am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

		//再生したい音量の指定値を設定する。
        int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Writes back the current level with no flags, so the volume stays the same and no system
        // volume panel appears.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);

        // 音声の調整
		seekBar = (SeekBar) findViewById(R.id.volumeSeekBar);

        // 最大ボリュームに合わせてSeekBarの目印の幅を合わせる。
        LinearLayout volumeMemori = (LinearLayout) findViewById(R.id.volumeBarMemori);
        // Tick spacing is 500 divided by the number of steps, and the strip width is that spacing
        // times the steps; e.g. a maximum of 15 gives 33 and a width of 495.
        int margin = (500/maxVolume);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) volumeMemori.getLayoutParams();
        marginParams.width = margin*maxVolume;
        volumeMemori.setLayoutParams(marginParams);

        // 目印の数から必要な数のImageViewを生成してLinearLayoutに表示させる。
        for (int count = 0; count <= maxVolume ;count++){
        	ImageView iv = new ImageView(this);
        	iv.setImageResource(R.drawable.soundui_memori);
        	// params
            int height = 25;
            int marginH_top = 43;
            // 0とmaxの時は高さを大きくする。
            if (count == 0 || count == maxVolume){
            	height = 35;
            	marginH_top = 33; // 調整
            }
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.MATCH_PARENT,
        			height
        			);
        	// Equal weights spread the ticks evenly across the strip width.
        	params.weight = 1;
        	params.setMargins(						// 均等割りせずに一部だけ高さ調整しているのでここで設定
        			params.leftMargin,				// なんとそのまま!!
        			marginH_top, 					// 上
        			params.rightMargin, 			// なんとそのまま!!
        			params.bottomMargin				// なんとそのまま!!
        			);
        	volumeMemori.addView(iv,params);
        }

        // Progress is in volume-index units, not percent, because the maximum is set to maxVolume
        // on the next line.
        seekBar.setProgress(currentVolume);
        seekBar.setMax(maxVolume);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(final SeekBar bar,final int progress, final boolean fromUser) {
            	// Each progress change is applied to the stream at once, using vFlags as the
            	// AudioManager flags.
            	setVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(final SeekBar bar) {
            }

            // ユーザがSeekBarから手を離したとき
            @Override
            public void onStopTrackingTouch(final SeekBar bar) {
            	// 効果音再生　※一定間隔で実行されずにSkipされるのでタッチ中には再生しない。
            	if (vFlags == 0){
	            	// アプリで再生
	            	sm.playSoundWithIndex(3);
            	}

            }
        });
    }

	/**
	 * パーセントから音量を算出し、SeekBarに反映する。
	 */
	private int getVol(final int procent){
		// Converts a 0–100 percentage into a volume index by truncation, e.g. 50 percent of a
		// maximum of 15 gives 7.
		int currentVolume =(int) (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*(procent/100.0f));
		seekBar.setProgress(procent);
		return currentVolume;
	}

	/**
	 * 音声の音量を設定
	 */
	private void setVolume( final int position ){
		// vFlags is only ever 0 here, so the change shows no system volume panel and plays no
		// system sound.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, position, vFlags);
		seekBar.setProgress(position);
	}

	// ////////////////////////////////////////////////////////////
    // 下部バー
	// ////////////////////////////////////////////////////////////

	private static final int BOTTOM_BAR_CANCEL_BUTTON_TYPE = 6;
	private static final int BOTTOM_BAR_CHANGE_BUTTON_TYPE = 5;

	@Override
	public boolean onBottomBarButtonClick(final int buttonType) {
		switch(buttonType) {
		// The volume is already applied while dragging, so the change button only consumes the
		// click.
		case BOTTOM_BAR_CHANGE_BUTTON_TYPE:
			return true;
		case BOTTOM_BAR_CANCEL_BUTTON_TYPE:
			onBackButtonClick();
			return true;
		}
		// Any other button type falls through to the base handler.
		return super.onBottomBarButtonClick(buttonType);
	}

	@Override
	public boolean isAdmin() {
		return true;
    }

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
	}

}
