/*
 * Singleton that switches the MIDlet's display between the title menu and the game canvas and
 * hands out shared resources. The ball image and bitmap font are loaded once in the private
 * constructor and returned by getters. Game screens are swapped by stopping the old one, then
 * creating and starting a new one and making it current, while one menu instance is reused. Level
 * settings come from a levels resource parsed on first use and cached. Every display call goes
 * through the midlet field, which GameMidlet.startApp must set first.
 */
package com.zenrivo.controller;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import unnamed.BitmapFont;
import unnamed.BubbleGame;
import unnamed.GameState;
import unnamed.LevelEntry;
import unnamed.LevelList;
import unnamed.LevelParseException;
import unnamed.TitleScreen;

public final class GameController {

    private static GameController instance;

    private BubbleGame gameScreen;
    private TitleScreen menuScreen;
    /**
     * Set by GameMidlet.startApp; Display lookups and quit depend on it being non-null.
     */
    GameMidlet midlet = null; //midlet instance needed by display
    private Image ballImage = null;
    private LevelList levelList = null;
    private BitmapFont font = null;

    /**
     * Creates the single instance on the first call, so the image and font are loaded at that
     * moment.
     */
    public static GameController getInstance() {
        if (instance == null) {
            instance = new GameController();
        }
        return instance;
    }

    private GameController() {
        try {
            ballImage = Image.createImage("/ball_red.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        font = BitmapFont.getFont("/arial13.bmf");
    }

    /**
     * Stopping the previous screen first keeps only one game running; the replacement always
     * starts from a fresh BubbleGame.
     */
    public final void showGame() {
        if (gameScreen != null) {
            gameScreen.stop();
        }
        gameScreen = new BubbleGame();
        gameScreen.start();
        Display.getDisplay(midlet).setCurrent(gameScreen);
    }

    public final void showLevel(int level) {
        if (gameScreen != null) {
            gameScreen.stop();
        }
        gameScreen = new BubbleGame(level);
        gameScreen.start();
        Display.getDisplay(midlet).setCurrent(gameScreen);
    }

    /**
     * togglePause flips the pause state on each call; with no game created, nothing happens.
     */
    public final void resumeGame() {
        if (gameScreen != null) {
            Display.getDisplay(midlet).setCurrent(gameScreen);
            gameScreen.togglePause();
        }
    }

    public final void showMenu() {
        if (menuScreen == null) {
            menuScreen = new TitleScreen();
        }
        Display.getDisplay(midlet).setCurrent(menuScreen);
    }

    /**
     * Only acts on a menu already created by showMenu, turning on its continue option before
     * showing it.
     */
    public final void refreshMenu() {
        if (menuScreen == null) {
            return;
        }
        menuScreen.enableContinue(true);
        Display.getDisplay(midlet).setCurrent(menuScreen);
    }

    public final Image getBallImage() {
        return ballImage;
    }


    public final void openUrl(String url) {
        try {
            midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
        }
    }

    public final void updateGame() {
        gameScreen.nextLevel();
    }

    /**
     * Level numbers are 1-based: level 3 reads list entry 2, and a level above the list size
     * returns null. Keys missing from the entry leave the GameState values as constructed.
     */
    public final GameState loadLevel(final int level) {
        if (levelList == null) {

            InputStream is = null;

            try {
                is = getClass().getResourceAsStream("/levels.txt");

                InputStreamReader isr = new InputStreamReader(is);

                StringBuffer sb = new StringBuffer();

                // Chunks of up to 2048 chars are appended until read returns -1, so a file longer
                // than the buffer is still read whole.
                char[] b = new char[2048];
                int n;

                // Read the stream
                while ((n = isr.read(b)) != -1) {
                    sb.append(b, 0, n);
                }

                levelList = new LevelList(sb.toString());

            } catch (LevelParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the stream whether parsing succeeded or threw.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (levelList.size() >= level) {
            try {
                LevelEntry entry = levelList.getLevel(level - 1);
                GameState config = new GameState();
                if (entry.hasKey("level")) {
                    entry.getInt("level");
                }
                if (entry.hasKey("colorNum")) {
                    config.setColorCount(entry.getInt("colorNum"));
                }
                if (entry.hasKey("bubbleSize")) {
                    config.setBubbleCount(entry.getInt("bubbleSize"));
                }
                if (entry.hasKey("time")) {
                    config.setDropInterval(entry.getInt("time"));
                }
                if (entry.hasKey("bgColor")) {
                    config.setBackgroundColor(entry.getInt("bgColor"));
                }
                return config;
            } catch (LevelParseException e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    public final void quit() {
        midlet.destroyApp(true);
    }

    public final BitmapFont getFont() {
        return font;
    }

    public final void releaseGame() {
        gameScreen.restartLevel();
    }

}
