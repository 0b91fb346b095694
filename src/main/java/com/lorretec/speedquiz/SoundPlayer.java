/*
 * Wraps one SoundPool, and init must run before load or play. Load maps the caller's id to the
 * pool's sound id, play looks that up and plays it once at full volume, and release frees the
 * pool.
 */
package com.lorretec.speedquiz;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays the game's short sounds from one SoundPool, each under the id its caller loaded it with.
 */
public class SoundPlayer {
    private Context context;
    private SoundPool pool;
    // Caller's id to the pool's sound id; 0 (never loaded) plays nothing.
    private final SparseIntArray soundIds = new SparseIntArray();

    public void init(Context context) {
        this.context = context;
        // At most four sounds play at once.
        pool = new SoundPool.Builder().setMaxStreams(4).build();
    }

    public void load(int id, int rawResId) {
        // Loading the same caller id again replaces the mapping with the newly loaded sound.
        soundIds.put(id, pool.load(context, rawResId, 1));
    }

    public void play(int id) {
        int soundId = soundIds.get(id);
        if (soundId != 0)
            pool.play(soundId, 1f, 1f, 1, 0, 1f);
    }

    public void release() {
        pool.release();
    }
}
