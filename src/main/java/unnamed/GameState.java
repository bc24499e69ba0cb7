package unnamed;

/**
 * Holder for score, lives, stage and elapsed time. The setters store any value without checks.
 */
public final class GameState {
    private int score;
    private int lives;
    private long timeMillis;
    private int stage;

    public final int getStage() {
        return this.stage;
    }

    public final void setStage(int stage) {
        this.stage = stage;
    }

    public final int getLives() {
        return this.lives;
    }

    public final void setLives(int lives) {
        this.lives = lives;
    }

    public final int getScore() {
        return this.score;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    public final long getTimeMillis() {
        return this.timeMillis;
    }

    public final void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }
}
