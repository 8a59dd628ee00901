/*
 * Plays short effects from a SoundPool at the device's music volume: initSounds must run first,
 * then addSound registers each clip under a caller's index that playSound later uses.
 */
package com.fenlaro.puzzle;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();
    private AudioManager audioManager;
    private Context context;
    // set once the music volume is found at zero, until the player turns it up again
    private boolean isMute;

    public void initSounds(Context context) {
        this.context = context;
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void addSound(int index, int soundId) {
        // Maps the caller's index to the pool's own sound id, loaded with priority 1.
        soundPoolMap.put(index, soundPool.load(context, soundId, 1));
    }

    public void playSound(int index) {
        // Volume is a ratio from 0 to 1: 6 of 15 steps gives 0.4 for both channels.
        float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (volume == 0) {
            isMute = true;
        }
        if (!isMute) {
            // Plays once, unlooped, at normal rate.
            soundPool.play(soundPoolMap.get(index), volume, volume, 1, 0, 1f);
        }
    }

    public void setUnmute() {
        isMute = false;
    }
}
