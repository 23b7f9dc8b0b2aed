package com.funxl.cattranslator;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays sound files loaded into numbered slots, one MediaPlayer per slot, all started together.
 */
public class SoundEngine {

    /**
     * getInstance is not synchronized; only the slot methods below hold the lock.
     */
    private static SoundEngine instance;

    private MediaPlayer[] players = new MediaPlayer[0];

    public static SoundEngine getInstance() {
        if (instance == null) instance = new SoundEngine();
        return instance;
    }

    /**
     * Releases the players of the old slots and makes slots empty ones.
     */
    public synchronized void cBegin(int slots) {
        for (int i = 0; i < players.length; i++)
            if (players[i] != null) players[i].release();
        // Every slot starts empty. A slot given to cLoadSound must be below this count, or the
        // array index throws.
        players = new MediaPlayer[slots];
    }

    /**
     * Replaces the slot's player with one prepared on the file; the slot stays empty if the file
     * can't be read. Called from the recording thread, so the methods are synchronized.
     */
    public synchronized void cLoadSound(int slot, String wavPath) {
        // The old player is released and the slot cleared first, so a failed load leaves the slot
        // empty rather than holding the old sound.
        if (players[slot] != null) players[slot].release();
        players[slot] = null;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(wavPath);
            player.prepare();
            players[slot] = player;
        } catch (IOException e) {
            // The player that could not prepare is released here, since the slot never takes it.
            player.release();
        }
    }

    /**
     * Plays every loaded slot from its start, also one that is playing or has finished.
     */
    public synchronized void cStartAllSounds() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                // seekTo(0) rewinds a finished or half-played player. start alone would not
                // restart one that is already playing.
                players[i].seekTo(0);
                players[i].start();
            }
        }
    }
}
