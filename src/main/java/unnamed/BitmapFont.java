/*
 * Loads a bitmap font resource on first use and turns strings into TextLayout objects or pixel
 * widths. getFont only builds and caches an instance and reads nothing. layoutText, measureWidth
 * and getLineHeight each call load while the sheet is still null, and return null or -1 if it
 * stays null, so a failed load is retried on the next call. The resource holds a case flag, a UTF
 * charset string, one width byte per charset character and then the image bytes of a one-row glyph
 * sheet.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Shared by all fonts; getFont stores each instance under both the requested name and the
     * resolved path, so "url(a)" and "/a" end up as one instance.
     */
    private static Hashtable fontCache = new Hashtable();
    private String path;
    private Image sheet;
    private boolean caseSensitive;
    private byte[] glyphWidths;
    private short[] glyphOffsets;
    private String charset;
    private int lineHeight;
    /**
     * Index of ' ' in charset, or -1 when the charset has no space; passed on to TextLayout.
     */
    private int spaceIndex;

    private BitmapFont(String path) {
        this.path = path;
        System.out.println("Creating bitmap font " + path);
    }

    /**
     * Tries the path as given, then once more with ".bmf" appended if nothing was found and the
     * path lacks that suffix. A missing resource reaches readFont as null, which throws and is
     * logged here, so sheet stays null.
     */
    private void load() {
        InputStream stream = null;

        try {
            stream = this.getClass().getResourceAsStream(this.path);
            if (stream == null && !this.path.endsWith(".bmf")) {
                this.path = this.path + ".bmf";
                stream = this.getClass().getResourceAsStream(this.path);
            }

            this.readFont(stream);
        } catch (IOException e) {
            System.out.println("Unable to load bitmap-font [" + this.path + "]" + e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException closeError) {
                    System.out.println("Unable to close bitmap-font stream" + closeError);
                }
            }

        }

    }

    /**
     * Each glyph offset is the running sum of the widths before it: widths 4, 6, 5 give offsets 0,
     * 4, 10, the x of each glyph in the sheet.
     */
    private void readFont(InputStream stream) throws IOException {
        if (stream == null) {
            throw new IOException();
        }
        DataInputStream din = new DataInputStream(stream);
        this.caseSensitive = din.readBoolean();
        this.charset = din.readUTF();
        this.spaceIndex = this.charset.indexOf(' ');
        int chars = this.charset.length();
        this.glyphWidths = new byte[chars];
        this.glyphOffsets = new short[chars];
        short offset = 0;

        for(int i = 0; i < chars; ++i) {
            byte width = din.readByte();
            this.glyphWidths[i] = width;
            this.glyphOffsets[i] = offset;
            offset += width;
        }

        // Copies the rest of the stream in 3072-byte chunks until read returns -1, so the image
        // needs no length field in the header.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[3072];

        int c;
        while((c = stream.read(buffer, 0, buffer.length)) != -1) {
            baos.write(buffer, 0, c);
        }

        byte[] imageBytes = baos.toByteArray();
        this.sheet = Image.createImage(imageBytes, 0, imageBytes.length);
        // Glyphs sit side by side in one row, so the sheet height is the line height.
        this.lineHeight = this.sheet.getHeight();
        this.path = null;
    }

    /**
     * When the font is not case-sensitive the text is lowercased first, so 'A' is looked up as
     * 'a'. Each character becomes its charset index, -1 when absent, or -2 for a newline, which
     * TextLayout treats as a line break. The last argument gives one pixel between lines.
     */
    public final TextLayout layoutText(String text) {
        if (this.sheet == null) {
            this.load();
            if (this.sheet == null) {
                return null;
            }
        }

        if (!this.caseSensitive) {
            text = text.toLowerCase();
        }

        int length = text.length();
        int[] indices = new int[length];

        for(int i = length - 1; i >= 0; --i) {
            char character = text.charAt(i);
            if (character == '\n') {
                indices[i] = -2;
            } else {
                indices[i] = this.charset.indexOf(character);
            }
        }

        return new TextLayout(this.sheet, indices, this.glyphOffsets, this.glyphWidths, this.lineHeight, this.spaceIndex, 1);
    }

    /**
     * Names resolve as follows: "url( fonts/a )" gives "/fonts/a", and "fonts/a" gives "/fonts/a".
     * A name that starts with "url" but lacks either parenthesis keeps the whole name as its path.
     * The returned font is not loaded yet.
     */
    public static BitmapFont getFont(String name) {
        BitmapFont font = null;
        String originalName = name;
        if ((font = (BitmapFont)fontCache.get(name)) == null) {
            String path = name;
            if (name.startsWith("url")) {
                int start = name.indexOf('(');
                int end = name.indexOf(')', start);
                if (start != -1 && end != -1) {
                    path = name.substring(start + 1, end).trim();
                }

                if (path.charAt(0) != '/') {
                    path = "/" + path;
                }
            } else if (name.charAt(0) != '/') {
                path = "/" + name;
            }

            name = path;
            font = new BitmapFont(name);
            fontCache.put(name, font);
            fontCache.put(originalName, font);
        }

        return font;
    }

    /**
     * Sums the widths of characters found in charset by a linear scan. Unknown characters and
     * newlines add nothing, so multi-line text is measured as one line. Unlike layoutText, it does
     * not lowercase, so in a case-insensitive font an uppercase letter missing from charset adds
     * zero width.
     */
    public final int measureWidth(String text) {
        if (this.sheet == null) {
            this.load();
            if (this.sheet == null) {
                return -1;
            }
        }

        int width = 0;

        for(int i = 0; i < text.length(); ++i) {
            char character = text.charAt(i);

            for(int j = 0; j < this.charset.length(); ++j) {
                char cc = this.charset.charAt(j);
                if (cc == character) {
                    width += this.glyphWidths[j];
                    break;
                }
            }
        }

        return width;
    }

    public final int getLineHeight() {
        if (this.sheet == null) {
            this.load();
            if (this.sheet == null) {
                return -1;
            }
        }

        return this.lineHeight;
    }
}
