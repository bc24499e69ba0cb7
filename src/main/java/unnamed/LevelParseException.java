package unnamed;

/**
 * Thrown for a levels file line or value that cannot be read.
 */
public final class LevelParseException extends Exception {
    public LevelParseException(String message) {
        super(message);
    }
}
