/*
 * Full-screen canvas that shows a logo centered on white, then hands control to the title menu.
 * startSplash launches a thread running run, which sleeps for splashDelay and then calls the
 * controller's showMenu, so the splash lasts about two seconds while painting goes on separately.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zenrivo.controller.GameController;

public final class SplashScreen extends Canvas implements Runnable {

    private Thread splashThread;
    private long splashDelay = 2000;//ms
    private Image logoImage;

    public SplashScreen() {
        super();
        setFullScreenMode(true);
        try {
            logoImage = Image.createImage("/logo.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public final void startSplash() {
        this.splashThread = new Thread(this);
        this.splashThread.start(); // starting the thread
        repaint(); // to paint if the run method executes slowly and the canvas is not painted
    }

    protected final void paint(final Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(
                logoImage, getWidth() / 2, getHeight() / 2,
                Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void run() {
        try {
            // An interrupted sleep is only logged; the menu is still shown.
            Thread.sleep(splashDelay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        GameController.getInstance().showMenu();
    }

}
