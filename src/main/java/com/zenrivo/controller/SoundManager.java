/*
 * Singleton that plays two short WAV effects. Each Player is created, realized and set to a single
 * loop on the first request for its sound, then kept and restarted on later requests, so each
 * sound resource is loaded once.
 */
package com.zenrivo.controller;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager {

    private static SoundManager instance;

    /**
     * Both stay null until the matching play method first runs.
     */
    private Player popPlayer;
    private Player explodePlayer;

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    private SoundManager() {
    }

    public final void playPop() {
        if (popPlayer == null) {
            try {
                popPlayer =
                        Manager.createPlayer(
                                getClass().getResourceAsStream("/pop.wav"),
                                "audio/x-wav");
                // realize acquires the media resources before the first start.
                popPlayer.realize();
                // play once
                popPlayer.setLoopCount(1);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
        // Runs on every call, whether the player was just built or reused.
        try {
            popPlayer.start();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public final void playExplode() {
        if (explodePlayer == null) {
            try {
                explodePlayer =
                        Manager.createPlayer(
                                getClass().getResourceAsStream("/explode.wav"),
                                "audio/x-wav");
                explodePlayer.realize();
                // play once
                explodePlayer.setLoopCount(1);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
        // Same create-once, restart-each-time pattern as playPop, for the explosion sound.
        try {
            explodePlayer.start();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

}
