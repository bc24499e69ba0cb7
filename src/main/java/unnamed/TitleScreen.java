/*
 * Full-screen canvas that shows the background, the title and a vertical text menu, with the ball
 * image beside both ends of the selected entry. The constructor reads the saved "level" through
 * TextLayout.loadString, and a value above 1 adds a first entry that leads to that level.
 * keyReleased moves the selection with UP and DOWN. On FIRE it calls GameController according to
 * which of three menu layouts is active. enableContinue switches to the four-entry layout whose
 * first entry resumes the game.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zenrivo.controller.GameController;

public final class TitleScreen extends Canvas {
    private Image background;
    private Image titleImage;
    private Image cursorImage;
    private int selectedIndex;
    private BitmapFont font;
    private boolean continueEnabled;
    /**
     * The labels are drawn with the bitmap font, so any character missing from its charset adds no
     * width and is not drawn.
     */
    private String[] menuItems = new String[] { "Yeni Oyun", "Daha Fazlas\u0131", "\u00c7\u0131k\u0131\u015f" };
    private int level;
    private boolean hasSave = false;

    public TitleScreen() {
        setFullScreenMode(true);

        try {
            background = Image.createImage("/bg.png");
            titleImage = Image.createImage("/title.png");
            cursorImage = GameController.getInstance().getBallImage();
            // Scales the title down to the screen width and keeps its aspect ratio: a 480x120
            // title on a 240-pixel screen becomes 240x60.
            if (titleImage.getWidth() > getWidth()) {
                titleImage = scaleImage(titleImage, getWidth(), getWidth() * titleImage.getHeight() / titleImage.getWidth());
            }
            font = GameController.getInstance().getFont();

            String level = TextLayout.loadString("level");
            if (level == null) {
                this.level = 1; // Default level
            } else {
                // A saved value that is not a number throws NumberFormatException, which the
                // IOException handler does not catch.
                this.level = Integer.parseInt(level);
            }

            if (this.level > 1) {
                menuItems = new String[] { "Devam", "Yeni Oyun", "Daha Fazlas\u0131", "\u00c7\u0131k\u0131\u015f" };
                hasSave = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        // The background is drawn once, plus a second copy to its right when the screen is wider,
        // so it covers up to twice its own width.
        g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (getWidth() > background.getWidth()) {
            g.drawImage(background, background.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
        }

        // Centred on half its own height, so the title's top edge sits at y=0.
        g.drawImage(titleImage, getWidth() / 2, titleImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

        g.setColor(0x000000);
        for (int i = 0; i < menuItems.length; i++) {
            // Rows start 10 pixels below the title and are spaced by the line height plus 5. With
            // a line height of 12 and a title 60 high, rows sit at 70, 87 and 104.
            int yPos = titleImage.getHeight() + 10 + i * (font.getLineHeight() + 5);
            TextLayout text = font.layoutText(menuItems[i]);
            text.draw(getWidth() / 2 - font.measureWidth(menuItems[i]) / 2, yPos, g);

            if (selectedIndex == i) {
                // The left marker ends 5 pixels before the centred text, and the right marker
                // starts 5 pixels after it.
                g.drawImage(cursorImage, getWidth() / 2 - font.measureWidth(menuItems[i]) / 2 - cursorImage.getWidth() - 5, yPos + 2, Graphics.LEFT | Graphics.TOP);
                g.drawImage(cursorImage, getWidth() / 2 + font.measureWidth(menuItems[i]) / 2 + 5, yPos + 2, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * continueEnabled takes precedence over hasSave. With either flag set, index 0 is the extra
     * first entry: resume the game or load the saved level. Without either, the indices shift down
     * by one.
     */
    protected final void keyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == Canvas.FIRE) {
            if (continueEnabled) {
                switch (selectedIndex) {
                    case 0: // Resume game
                        GameController.getInstance().resumeGame();
                        break;
                    case 1: // New game
                        GameController.getInstance().showGame();
                        break;
                    case 2: // Open link
                        GameController.getInstance().openUrl("http://games.example");
                        break;
                    case 3: // Exit game
                        GameController.getInstance().quit();
                        break;
                }
            } else {
                if (hasSave) {
                    switch (selectedIndex) {
                        case 0: // Continue game
                            GameController.getInstance().showLevel(level);
                            break;
                        case 1: // New game
                            GameController.getInstance().showGame();
                            break;
                        case 2: // Open link
                            GameController.getInstance().openUrl("http://games.example");
                            break;
                        case 3: // Exit game
                            GameController.getInstance().quit();
                            break;
                    }
                    return;
                }
                switch (selectedIndex) {
                    case 0:
                        GameController.getInstance().showGame();
                        break; // Start game
                    case 1:
                        GameController.getInstance().openUrl("http://games.example");
                        break; // Open link
                    case 2:
                        GameController.getInstance().quit();
                        break; // Exit game
                }
            }
        } else if (action == Canvas.UP) {
            // UP and DOWN clamp the selection to 0..length-1 instead of wrapping; repaint runs
            // either way.
            if (selectedIndex > 0) selectedIndex--;
            repaint();
        } else if (action == Canvas.DOWN) {
            if (selectedIndex < menuItems.length - 1) selectedIndex++;
            repaint();
        } else {
            super.keyReleased(keyCode);
        }
    }

    /**
     * Nearest-neighbour scaling with integer division: going from 480 to 240 wide reads every
     * second pixel, so x=3 reads srcX 6. Alpha is kept.
     */
    private static Image scaleImage(Image src, int newWidth, int newHeight) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();

        int[] srcPixels = new int[srcWidth * srcHeight];
        src.getRGB(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);

        int[] destPixels = new int[newWidth * newHeight];

        for (int y = 0; y < newHeight; y++) {
            for (int x = 0; x < newWidth; x++) {
                int srcX = x * srcWidth / newWidth;
                int srcY = y * srcHeight / newHeight;
                destPixels[x + y * newWidth] = srcPixels[srcX + srcY * srcWidth];
            }
        }

        return Image.createRGBImage(destPixels, newWidth, newHeight, true);
    }

    /**
     * The argument is not read; every call turns the continue layout on. It replaces the menu with
     * four entries and keeps selectedIndex as it was.
     */
    public final void enableContinue(boolean enable) {
        continueEnabled = true;
        menuItems = new String[] { "Devam", "Yeni Oyun", "Daha Fazlas\u0131", "\u00c7\u0131k\u0131\u015f" };

    }

}
