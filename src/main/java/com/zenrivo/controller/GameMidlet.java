/*
 * Application entry point: startApp hands this MIDlet to the controller, which needs it for every
 * Display call, then shows the splash screen and starts its timer.
 */
package com.zenrivo.controller;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.SplashScreen;

public class GameMidlet extends MIDlet {

    public void startApp() {
        GameController controller = GameController.getInstance();
        controller.midlet = this;

        SplashScreen splashScreen = new SplashScreen();
        Display.getDisplay(controller.midlet).setCurrent(splashScreen);
        splashScreen.startSplash();

    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

}
