/*
 * Loads seven sound resources into a SoundPool and plays them by their position in that list. init
 * must run first. It builds the pool, with four streams on API 21 and later or one stream through
 * the older constructor, and records the sound id from each load. playSoundWithIndex maps an index
 * to that id and plays it once at full volume, while playDummySound plays the first sound at zero
 * volume.
 */
package jp.co.bratavia.bu01a;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

//==============================================================
/**
 *
 *  サウンド管理クラス
 *
 */
public class SoundManager
{
    private SoundPool _soundPool;

    /**
     * Entry i holds the pool id for the i-th entry of soundArray; both fields stay null until init
     * runs.
     */
    private int[] _soundIdArray;

    //--------------------------------------------------------------
    /**
     *
     *  初期化
     *
     *
     * @param context
     */
    void init(Context context)
    {
        if (Build.VERSION.SDK_INT >= 21)
        {
            AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
            audioAttributesBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
            audioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            AudioAttributes audioAttributes = audioAttributesBuilder.build();

            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setAudioAttributes(audioAttributes);
            builder.setMaxStreams(4);
            _soundPool = builder.build();
        }
        else
        {
            _soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        // The size must match the seven entries of soundArray; adding a sound without growing this
        // throws ArrayIndexOutOfBoundsException.
        _soundIdArray = new int[7];

        // The order defines the public indices: 0 is countdown01 and 5 is warning, which
        // RollingWarningController plays.
        final int[] soundArray =
        {
            R.raw.countdown01,
            R.raw.countdown02,
            R.raw.whistle,
            R.raw.button01a,
            R.raw.whistle3,
            R.raw.warning,
            R.raw.step,
        };
        int idIndex = 0;
        for(int soundIndex = 0; soundIndex < soundArray.length; soundIndex++)
        {
            final int soundId = soundArray[soundIndex];
            int priority = 1; // Currently has no effect. Use a value of 1.0.
            // SoundPool.load works asynchronously, so a play issued before loading finishes may
            // produce no sound.
            _soundIdArray[idIndex] = _soundPool.load(context, soundId, priority);
            idIndex++;
        }

    }

    //--------------------------------------------------------------
    /**
     *
     *  サウンドプールを取得
     *
     *
     * @return
     */
    public SoundPool getSoundPool()
    {
        return _soundPool;
    }


    //--------------------------------------------------------------
    /**
     *
     *  インデックスに対応するサウンドIDを取得
     *
     *
     * @param index
     * @return
     */
    public int getSoundIdWithIndex(int index)
    {
        // Out-of-range indexes give -1, which playSoundWithIndex treats as nothing to play.
        if((index >= 0) && (index < _soundIdArray.length))
        {
            return _soundIdArray[index];
        }
        return -1;
    }

    //--------------------------------------------------------------
    /**
     *
     *  指定のインデックスの音を再生
     *
     *
     * @param index
     */
    public void playSoundWithIndex(int index)
    {
        int soundId = getSoundIdWithIndex(index);
        if(soundId < 0)
        {
            return;
        }
        int priority = 1;
        int loop = 0; // 0 = play once, -1 = loop forever
        float rate = 1.0f; // playback rate (1.0 = normal playback)

        // Both channels play at volume 1.0, once, at normal rate.
        _soundPool.play(soundId, 1.0f, 1.0f, priority, loop, rate);
    }

    //--------------------------------------------------------------
    /**
     *
     *  ダミーのサウンドを再生する
     *
     *
     */
    public void playDummySound()
    {
        playDummySound(true);
    }

    //--------------------------------------------------------------
    /**
     *
     *  ダミーのサウンドを再生する
     *
     *
     */
    public void playDummySound(boolean enable)
    {
        // A false flag skips playback, so callers can pass a setting straight through.
        if(enable == false)
        {
            return;
        }

        // Always uses the first loaded sound with both volumes at zero, so nothing is audible.
        int soundId = _soundIdArray[0];

        int priority = 1;
        float leftVolume = 0.0f;
        float rightVolume = 0.0f;
        int loop = 0; // 0 = play once, -1 = loop forever
        float rate = 1.0f; // playback rate (1.0 = normal playback)

        _soundPool.play(soundId, leftVolume, rightVolume, priority, loop, rate);
    }

}
