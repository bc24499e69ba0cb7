/*
 * Starts the MIDlet once in a headless emulator and shares it across all tests, so each test
 * starts from the screen and saved data the previous one left. Helpers poll the current
 * Displayable with short sleeps, feed keys through the emulator's display access, and render the
 * game off-screen to sample its background colour. Some tests build a TitleScreen directly and
 * call keyReleased on it. Others read private BubbleGame fields through reflection or exercise the
 * level parser, FrameSprite, CursorSprite and saved strings without the running game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.zenrivo.controller.GameController;
import com.zenrivo.controller.GameMidlet;

/**
 * Runs the MIDlet in MicroEmulator once and drives it as a player would. The methods run in name
 * order: the first waits for the splash to end, the last ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    @BeforeClass
    public static void startMidlet() {
        // Runs once for the whole class, so every test shares this MIDlet and its saved data.
        Headless.main(new String[] {"--appclassloader", "system", "com.zenrivo.controller.GameMidlet"});
    }

    private static Displayable current() {
        // Returns null until the emulator has a current MIDlet, so waitFor keeps polling instead
        // of failing.
        return MIDletBridge.getCurrentMIDlet() == null ? null
                : Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    private static Displayable waitFor(Class type) throws InterruptedException {
        return waitFor(type, null);
    }

    /** Waits for a screen of the given type other than the one passed. */
    private static Displayable waitFor(Class type, Displayable old) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds. The final assertion checks the screen
        // again, because it can change between polls.
        for (int i = 0; i < 200 && (!type.isInstance(current()) || current() == old); i++) {
            Thread.sleep(50);
        }
        assertTrue(type.getSimpleName() + " never became current", type.isInstance(current()) && current() != old);
        return current();
    }

    /** Holds the key for a few frames, so that the game loop's key polling sees it. */
    private static void press(int gameAction) throws InterruptedException {
        // Maps the game action to this canvas's key code, so the current screen must be a Canvas.
        pressKey(((Canvas) current()).getKeyCode(gameAction));
    }

    private static void pressKey(int keyCode) throws InterruptedException {
        // Sends keys through the emulator's display rather than calling the canvas directly, so
        // the MIDlet receives them as real input.
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(150);
        display.keyReleased(keyCode);
    }

    private static void waitForBackground(BubbleGame game, int rgb) throws InterruptedException {
        // Paints the game into an image of the same size and samples its centre pixel, masking off
        // alpha so only RGB is compared; it retries up to 100 times at 50 ms.
        Image screen = Image.createImage(game.getWidth(), game.getHeight());
        int[] pixel = new int[1];
        for (int i = 0; i < 100 && (pixel[0] & 0xffffff) != rgb; i++) {
            Thread.sleep(50);
            game.paint(screen.getGraphics());
            screen.getRGB(pixel, 0, 1, game.getWidth() / 2, game.getHeight() / 2, 1, 1);
        }
        // Compares hex strings so a failure shows both colours readably.
        assertEquals(Integer.toHexString(rgb), Integer.toHexString(pixel[0] & 0xffffff));
    }

    @Test
    public void a_splashGivesWayToTitleMenu() throws InterruptedException {
        waitFor(TitleScreen.class);
    }

    @Test
    public void b_newGamePlaysLevelOne() throws InterruptedException {
        waitFor(TitleScreen.class);
        // FIRE on the first title item starts a new game.
        press(Canvas.FIRE);
        waitForBackground((BubbleGame) waitFor(BubbleGame.class), 14022399);
    }

    @Test
    public void c_softKeyPausesToMenuWhoseFirstItemResumes() throws InterruptedException {
        BubbleGame game = (BubbleGame) waitFor(BubbleGame.class);
        pressKey(-6);
        waitFor(TitleScreen.class);
        press(Canvas.FIRE);
        // assertSame proves the first item resumed the paused game rather than creating a new
        // BubbleGame.
        assertSame(game, waitFor(BubbleGame.class));
    }

    /** Saves the level, then takes "Devam", the first item of a new title menu. */
    private static BubbleGame continueFrom(String level) throws InterruptedException {
        TextLayout.saveString("level", level);
        TitleScreen title = new TitleScreen();
        // Captured before the key is sent, so waitFor insists on a BubbleGame different from any
        // already showing.
        Displayable previous = current();
        // This TitleScreen is never made current; the key release is delivered straight to it.
        title.keyReleased(title.getKeyCode(Canvas.FIRE));
        return (BubbleGame) waitFor(BubbleGame.class, previous);
    }

    @Test
    public void d_continueStartsTheSavedLevel() throws InterruptedException {
        waitForBackground(continueFrom("3"), 15794160);
    }

    @Test
    public void e_afterTheLastLevelReplayStartsFromLevelOne() throws InterruptedException {
        // loadLevel(6) returns null in test g, so continuing from "6" reaches the end of the
        // levels. The sleep gives the game time to reach that state before FIRE replays from level
        // one and saves "1".
        BubbleGame game = continueFrom("6");
        Thread.sleep(200);
        press(Canvas.FIRE);
        waitForBackground(game, 14022399);
        assertEquals("1", TextLayout.loadString("level"));
    }

    @Test
    public void f_moreGamesAsksThePlatformToOpenItsLink() throws InterruptedException {
        final Vector messages = new Vector();
        // Collects every message text the emulator shows; the test passes once one contains the
        // expected link.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.addElement(text);
            }
        });
        TitleScreen title = new TitleScreen();
        // One DOWN moves the selection to the second item, whose FIRE should request the link.
        title.keyReleased(title.getKeyCode(Canvas.DOWN));
        title.keyReleased(title.getKeyCode(Canvas.FIRE));
        for (int i = 0; i < 100 && messages.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(messages.toString(), messages.toString().indexOf("http://games.example") != -1);
    }

    @Test
    public void g_levelsMapIntoGameStateUntilTheyRunOut() {
        // Level index 2 must map each key into GameState; index 6 lies past the last level, so the
        // result is null.
        GameState state = GameController.getInstance().loadLevel(2);
        assertEquals(4, state.getColorCount());
        assertEquals(42, state.getBubbleCount());
        assertEquals(16000, state.getDropInterval());
        assertEquals(16774640, state.getBackgroundColor());
        assertNull(GameController.getInstance().loadLevel(6));
    }

    @Test
    public void h_malformedLevelsAreRefused() throws LevelParseException {
        try {
            // The first line parses and the blank line is skipped, but "colorNum" has no '=', so
            // the whole list is refused and the message quotes that line.
            new LevelList("level=1,colorNum=3\n\nlevel=2,colorNum\n");
            fail("a part without = was read");
        } catch (LevelParseException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("level=2,colorNum") != -1);
        }
        // The leading \r\n and trailing blank lines are skipped, leaving one level whose trimmed
        // colorNum reads as 3.
        LevelList levels = new LevelList("\r\nlevel=1, colorNum = 3 ,time=x\r\n\n");
        assertEquals(1, levels.size());
        assertEquals(3, levels.getLevel(0).getInt("colorNum"));
        assertFalse(levels.getLevel(0).hasKey("bgColor"));
        // A stored non-numeric value and an absent key must both throw.
        for (String key : Arrays.asList("time", "bgColor")) {
            try {
                levels.getLevel(0).getInt(key);
                fail(key + " was read as a number");
            } catch (LevelParseException expected) {
            }
        }
    }

    private static FrameSprite bubble(int frame, int x, int y) throws Exception {
        // A sheet of seven frames in one row, so the frame index selects a column.
        FrameSprite bubble = new FrameSprite(Image.createImage("/all.png"), 7, 1);
        bubble.setFrame(frame);
        bubble.setPosition(x, y);
        return bubble;
    }

    @Test
    public void i_launchedBubbleFliesAlongItsAimAndTurnsAtWalls() throws Exception {
        FrameSprite bubble = bubble(0, 100, 100);
        // The second launch is ignored while moving, so the angle-5 course holds. Each advance
        // moves about 0.996 of the half width right and 0.087 of it up; floor turns y = 100 -
        // 0.087·w/2 into 99.
        bubble.launch(5);
        bubble.launch(90);
        assertTrue(bubble.isMoving());
        for (int i = 0; i < 4; i++) {
            bubble.advance();
        }
        assertTrue(bubble.getX() > 125 && bubble.getY() < 100);
        // Turning mid-flight, as at a wall, must move x back left on the next advance.
        bubble.setMovingRight(false);
        int x = bubble.getX();
        bubble.advance();
        assertTrue(bubble.getX() < x);
        bubble.snap();
        assertFalse(bubble.isMoving());

        bubble = bubble(0, 100, 100);
        // At 135 degrees cos is negative, but its absolute value is taken and movingRight is
        // false. One step moves about 0.707 of the half width left and up, which is less than a
        // full width.
        bubble.launch(135);
        bubble.advance();
        assertTrue(bubble.getX() < 100 && bubble.getY() < 100);
        assertTrue(Math.abs(bubble.getX() - 100) < bubble.getWidth());
    }

    @Test
    public void j_bubblesCollideOnlyWhereTheirDiscsOverlap() throws Exception {
        // Frames 3 and 6 offset by 12,12 overlap as boxes but not in opaque pixels, so only the
        // box test reports a hit.
        assertTrue(bubble(3, 0, 0).collidesWith(bubble(5, 15, 0), true));
        assertFalse(bubble(3, 0, 0).collidesWith(bubble(6, 12, 12), true));
        assertTrue(bubble(3, 0, 0).collidesWith(bubble(6, 12, 12), false));
    }

    @Test
    public void k_savedStringsComeBack() {
        // Saving twice under one key keeps the later value; a key never saved loads as null.
        TextLayout.saveString("test", "first");
        TextLayout.saveString("test", "second");
        assertEquals("second", TextLayout.loadString("test"));
        assertNull(TextLayout.loadString("never saved"));
    }

    private static int[] cannonFrame(CursorSprite cannon, int angle) {
        cannon.setAngle(angle);
        Image image = Image.createImage(cannon.getWidth(), cannon.getHeight());
        Graphics g = image.getGraphics();
        // Shifting by the sprite's position makes its paint land at the image origin.
        g.translate(-cannon.getX(), -cannon.getY());
        cannon.paint(g);
        int[] pixels = new int[cannon.getWidth() * cannon.getHeight()];
        image.getRGB(pixels, 0, cannon.getWidth(), 0, 0, cannon.getWidth(), cannon.getHeight());
        return pixels;
    }

    @Test
    public void l_cannonTurnsBetweenEachAim() {
        CursorSprite cannon = new CursorSprite();
        cannon.setPosition(80, 150);
        assertFalse(Arrays.equals(cannonFrame(cannon, 90), cannonFrame(cannon, 85)));
    }

    private static Object field(BubbleGame game, String name) throws Exception {
        // Reads a private field by name; renaming lost, levelDone, gridSprites or currentBubble
        // makes these tests throw NoSuchFieldException.
        Field field = BubbleGame.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }

    /** Waits until the game's flag of that name is set, and says whether it was. */
    private static boolean waitForFlag(BubbleGame game, String name) throws Exception {
        // The named field must hold a Boolean; polling lasts up to about ten seconds.
        for (int i = 0; i < 200 && !((Boolean) field(game, name)).booleanValue(); i++) {
            Thread.sleep(50);
        }
        return ((Boolean) field(game, name)).booleanValue();
    }

    @Test
    public void m_levelIsLostWhenABubbleAwayFromTheShooterReachesTheBottomBar() throws Exception {
        BubbleGame game = continueFrom("1");
        FrameSprite bubble = ((ItemList) field(game, "gridSprites")).getItem(0);
        // Places the bubble's bottom edge 20 pixels above the screen bottom.
        bubble.setPosition(0, game.getHeight() - 20 - bubble.getHeight());
        assertTrue(waitForFlag(game, "lost"));
    }

    @Test
    public void n_aShotThatBurstsTheWholeGridEndsTheLevelAndTheNextOneFollows() throws Exception {
        BubbleGame game = continueFrom("1");
        ItemList grid = (ItemList) field(game, "gridSprites");
        // Giving every grid bubble and the loaded shot the same frame lets one shot burst the
        // whole grid.
        for (int i = 0; i < grid.size(); i++) {
            grid.getItem(i).setFrame(0);
        }
        ((FrameSprite) field(game, "currentBubble")).setFrame(0);
        press(Canvas.FIRE);
        assertTrue(waitForFlag(game, "levelDone"));
        assertEquals(0, grid.size());
        // The second FIRE moves on to level two, which must show its background and save "2".
        press(Canvas.FIRE);
        waitForBackground(game, 16774640);
        assertEquals("2", TextLayout.loadString("level"));
    }

    @Test
    public void z_exitEndsTheMidlet() throws InterruptedException {
        // "Çıkış" is the last item of either menu, and the selection stops there.
        TitleScreen title = new TitleScreen();
        for (int i = 0; i < 3; i++) {
            title.keyReleased(title.getKeyCode(Canvas.DOWN));
        }
        title.keyReleased(title.getKeyCode(Canvas.FIRE));
        // Polls up to 100 times at 50 ms until the emulator no longer runs GameMidlet.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof GameMidlet; i++) {
            Thread.sleep(50);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
    }
}
