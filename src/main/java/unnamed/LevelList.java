/*
 * Splits the levels text into lines and turns each non-blank one into a LevelEntry, kept in file
 * order. Any bad line throws out of the constructor, so no partial list is ever returned.
 */
package unnamed;

import java.util.Vector;

/**
 * The levels file: each non-blank line is one level of comma-separated key=value pairs.
 */
public final class LevelList {
    private Vector levels = new Vector();

    public LevelList(String text) throws LevelParseException {
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            // Trimming strips the \r of a \r\n line end and makes whitespace-only lines count as
            // blank.
            String line = text.substring(start, end).trim();
            if (line.length() > 0) {
                levels.addElement(new LevelEntry(line));
            }
            start = end + 1;
        }
    }

    public final int size() {
        return levels.size();
    }

    /**
     * Indexes are zero-based; an index outside 0..size()-1 makes Vector.elementAt throw.
     */
    public final LevelEntry getLevel(int index) {
        return (LevelEntry) levels.elementAt(index);
    }
}
