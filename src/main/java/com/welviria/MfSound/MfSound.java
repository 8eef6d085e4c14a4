/*
 * Plays short sounds through one shared SoundPool that allows up to 16 streams at once on the
 * music stream. init must run before any other method, because every static field is null until it
 * does. addSound loads a file and maps a caller-chosen key to the pool's sample id. playSound and
 * playLoopedSound look that key up and play it at the user's current music volume. The stream id
 * that playSound returns is what stopSound takes.
 */
package com.welviria.MfSound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;
import java.util.HashMap;

public class MfSound {
    /**
     * Created by init on the music stream with room for 16 sounds playing at the same time.
     */
    private static SoundPool mSoundPool;
    private static AudioManager  mAudioManager;
    /**
     * Maps the caller's key to the sample id from SoundPool.load; adding a key a second time
     * replaces the stored id, and the earlier sample stays loaded in the pool.
     */
    private static HashMap<Integer, Integer> mSoundPoolMap;

    private static Context mContext;

    public static void init(Context theContext)
    {
        mContext = theContext;
        mSoundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static boolean addSound(int nSoundKey, String strFilePath)
    {
        File soundfile;
        int nSoundId;

        try {
            soundfile = new File(strFilePath);
            // SoundPool.load returns an id at once and decodes in the background, so playing the
            // key right after adding it may produce no sound.
            nSoundId = mSoundPool.load(soundfile.getPath(), 1);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            mSoundPoolMap.put(nSoundKey, nSoundId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public static int  playSound(int nSoundKey, boolean bLooping)
    {
        int nStreamId = 0;
        // SoundPool uses -1 to loop until stopped and 0 to play once.
        int nLoop     = bLooping ? -1 : 0;

        try {
            // Getting the user sound settings
            float actualVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Scales the pool volume by the device setting; for example, a music volume of 5 out
            // of a maximum of 15 gives 0.333 for both channels.
            float volume = actualVolume / maxVolume;

            // An unknown key makes get return null, and unboxing it throws; the catch then leaves
            // nStreamId at 0.
            nStreamId = mSoundPool.play(mSoundPoolMap.get(nSoundKey), volume, volume, 1, nLoop, 1f);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return nStreamId;
    }

    public static void playLoopedSound(int nSoundKey)
    {
        // Getting the user sound settings
        float actualVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = actualVolume / maxVolume;
        int loop = -1;      // Sets it to loop...
        // There is no try block here, so an unknown key throws to the caller. The stream id from
        // play is not kept.
        mSoundPool.play(mSoundPoolMap.get(nSoundKey), volume, volume, 1, loop, 1f);
    }

    public static boolean stopSound(int nStreamId)
    {
        // Takes the id returned by playSound, not the sound key; it reports true whatever the pool
        // does.
        mSoundPool.stop(nStreamId);
        return true;
    }
}
