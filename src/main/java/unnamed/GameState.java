/*
 * Plain holder with one getter and setter per field and no other behaviour; with no constructor
 * arguments, every field reads zero until its setter is called.
 */
package unnamed;

/**
 * One level's settings: colour count, bubble count, background colour and drop interval. The
 * setters store any value without checks.
 */
public final class GameState {
    private int colorCount;
    private int bubbleCount;
    /**
     * The only long field, so its accessors take and return long rather than int.
     */
    private long dropInterval;
    private int backgroundColor;

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    public final void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final int getBubbleCount() {
        return this.bubbleCount;
    }

    public final void setBubbleCount(int bubbleCount) {
        this.bubbleCount = bubbleCount;
    }

    public final int getColorCount() {
        return this.colorCount;
    }

    public final void setColorCount(int colorCount) {
        this.colorCount = colorCount;
    }

    public final long getDropInterval() {
        return this.dropInterval;
    }

    public final void setDropInterval(long dropInterval) {
        this.dropInterval = dropInterval;
    }
}
