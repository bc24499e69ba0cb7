package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bubble cut from a sheet of equal frames. A launched bubble flies in a straight line at half its
 * width per advance, keeping the fraction of a pixel, until snap stops it.
 */
public final class FrameSprite extends Sprite {
    private Image sheet;
    private int columns;
    private boolean moving = false;
    private boolean movingRight;
    private double stepX, stepY;
    private double posX, posY;

    public FrameSprite(Image sheet, int columns, int rows) {
        super(sheet, sheet.getWidth() / columns, sheet.getHeight() / rows);
        this.sheet = sheet;
        this.columns = columns;
    }

    /**
     * Angle 90 flies straight up, below 90 up and to the right, above 90 up and to the left. A
     * bubble already moving keeps its course.
     */
    public final void launch(int angle) {
        if (moving) {
            return;
        }
        double step = getWidth() / 2;
        stepX = Math.abs(step * Math.cos(Math.toRadians(angle)));
        stepY = step * Math.sin(Math.toRadians(angle));
        movingRight = angle < 90;
        posX = getX();
        posY = getY();
        moving = true;
    }

    public final boolean isMoving() {
        return moving;
    }

    public final void advance() {
        posX += movingRight ? stepX : -stepX;
        posY -= stepY;
        setPosition((int) Math.floor(posX), (int) Math.floor(posY));
    }

    public final void setMovingRight(boolean right) {
        movingRight = right;
    }

    public final void snap() {
        moving = false;
    }

    /**
     * Pixel-level collision is found where opaque pixels of both current frames overlap.
     */
    public final boolean collidesWith(FrameSprite other, boolean pixelLevel) {
        // The emulator's Sprite.collidesWith locates frames by rows instead of columns.
        boolean boxes = super.collidesWith(other, false);
        if (!boxes || !pixelLevel) {
            return boxes;
        }
        int left = Math.max(getX(), other.getX());
        int top = Math.max(getY(), other.getY());
        int width = Math.min(getX() + getWidth(), other.getX() + other.getWidth()) - left;
        int height = Math.min(getY() + getHeight(), other.getY() + other.getHeight()) - top;
        int[] mine = framePixels(left, top, width, height);
        int[] theirs = other.framePixels(left, top, width, height);
        for (int i = 0; i < mine.length; i++) {
            if ((mine[i] >>> 24) != 0 && (theirs[i] >>> 24) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The pixels of the current frame that lie under the given screen area.
     */
    private int[] framePixels(int left, int top, int width, int height) {
        int[] pixels = new int[width * height];
        int frame = getFrame();
        sheet.getRGB(pixels, 0, width, (frame % columns) * getWidth() + left - getX(),
                (frame / columns) * getHeight() + top - getY(), width, height);
        return pixels;
    }
}
