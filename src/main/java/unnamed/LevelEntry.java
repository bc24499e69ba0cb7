/*
 * Parses one level line into string pairs that getInt later reads as numbers. Parsing fails at
 * construction, so any LevelEntry that exists holds only well-formed pairs.
 */
package unnamed;

import java.util.Hashtable;

/**
 * One level's key=value pairs.
 */
public final class LevelEntry {
    /**
     * Keys and values are stored trimmed, as strings; a key given twice keeps its later value.
     */
    private Hashtable values = new Hashtable();

    LevelEntry(String line) throws LevelParseException {
        int start = 0;
        // The loop uses <= so a trailing comma or an empty line produces an empty final part,
        // which has no '=' and is refused. After the last part end equals the length and start
        // becomes length + 1, which ends the loop.
        while (start <= line.length()) {
            int end = line.indexOf(',', start);
            if (end == -1) {
                end = line.length();
            }
            String part = line.substring(start, end);
            int equals = part.indexOf('=');
            if (equals == -1) {
                throw new LevelParseException("No key=value in level line: " + line);
            }
            // For "level=1, colorNum = 3 ,time=x" this stores level to "1", colorNum to "3" and
            // time to "x".
            values.put(part.substring(0, equals).trim(), part.substring(equals + 1).trim());
            start = end + 1;
        }
    }

    public final boolean hasKey(String key) {
        return values.containsKey(key);
    }

    /**
     * A missing key and a non-numeric value both throw LevelParseException, so callers handle one
     * exception type.
     */
    public final int getInt(String key) throws LevelParseException {
        String value = (String) values.get(key);
        if (value == null) {
            throw new LevelParseException("No " + key + " in level");
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new LevelParseException("Not a number: " + key + "=" + value);
        }
    }
}
