/*
 * Precomputes per-character sheet offsets and widths and per-line widths for one string, then
 * draws it glyph by glyph from a shared sheet image. BitmapFont.layoutText builds it from charset
 * indices. draw places each line by align, which only setCentered changes. Two static helpers,
 * unrelated to layout, store and read one string under a record store name.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class TextLayout {
    private Image sheet;
    private short[] xOffsets;
    private byte[] widths;
    private int lineHeight;
    private int lineSpacing;
    private int lineCount;
    /**
     * Starts with room for 20 lines and grows by 10 whenever the count reaches the length, so the
     * final write at lineCount always fits.
     */
    private short[] lineWidths;
    private int align;

    /**
     * Index -1 is skipped and keeps width 0, and -2 stores a -2 width marker and closes the
     * current line. For "ab\nc" with widths a=4, b=6, c=5 this gives line widths 10 and 5 and a
     * lineCount of 2.
     */
    public TextLayout(Image sheet, int[] chars, short[] xOffsets, byte[] widths, int height, int spaceIndex, int lineSpace) {
        this.sheet = sheet;
        this.lineWidths = new short[20];
        this.lineSpacing = lineSpace;
        this.xOffsets = new short[chars.length];
        this.widths = new byte[chars.length];
        short lineWidth = 0;
        short lineCount = 0;

        for(int i = 0; i < chars.length; ++i) {
            int charIndex = chars[i];
            if (charIndex != -1) {
                if (charIndex == -2) {
                    this.lineWidths[lineCount] = lineWidth;
                    lineWidth = 0;
                    this.widths[i] = -2;
                    ++lineCount;
                    if (lineCount >= this.lineWidths.length) {
                        short[] temp = this.lineWidths;
                        this.lineWidths = new short[temp.length + 10];
                        System.arraycopy(temp, 0, this.lineWidths, 0, temp.length);
                    }
                } else {
                    this.xOffsets[i] = xOffsets[charIndex];
                    byte width = widths[charIndex];
                    this.widths[i] = width;
                    lineWidth = (short)(lineWidth + width);
                }
            }
        }

        // The running width after the loop belongs to the last line, which has no newline, so
        // lineCount is the number of breaks plus one.
        this.lineWidths[lineCount] = lineWidth;
        this.lineCount = lineCount + 1;
        this.lineHeight = height;
    }

    /**
     * Zero-width entries are skipped without moving x. A negative entry starts the next line at
     * initX, shifted by that line's width when aligned, and moves y down by lineHeight +
     * lineSpacing. A glyph starting at or past the right clip edge is skipped and x does not
     * advance, so the rest of that line is skipped too. With centring, a 10-pixel line at x=50
     * starts at 45.
     */
    public final void draw(int x, int y, Graphics g) {
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();
        int clipRight = clipX + clipWidth;
        int initX = x;
        int pos = 0;
        // An align of RIGHT treats x as the right edge and HCENTER centres each line on x. Any
        // other value draws left-aligned.
        boolean right = this.align == Graphics.RIGHT;
        boolean center = this.align == Graphics.HCENTER;
        if (center) {
            x -= this.lineWidths[0] / 2;
        } else if (right) {
            x -= this.lineWidths[0];
        }

        for(int i = 0; i < this.xOffsets.length; ++i) {
            byte width = this.widths[i];
            if (width != 0) {
                if (width < 0) {
                    ++pos;
                    if (pos == this.lineCount) {
                        return;
                    }

                    if (center) {
                        x = initX - this.lineWidths[pos] / 2;
                    } else if (right) {
                        x = initX - this.lineWidths[pos];
                    } else {
                        x = initX;
                    }

                    y += this.lineHeight + this.lineSpacing;
                } else if (x < clipRight) {
                    // Clips to the glyph cell, then draws the whole sheet shifted so only this
                    // glyph shows. The clip is restored after every glyph.
                    g.clipRect(x, y, width, this.lineHeight);
                    int drawX = x - this.xOffsets[i];
                    g.drawImage(this.sheet, drawX, y, Graphics.TOP | Graphics.LEFT);
                    x += width;
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                }
            }
        }

    }

    /**
     * The mode argument is not read; every call selects horizontal centring.
     */
    public final void setCentered(int mode) {
        this.align = Graphics.HCENTER;
    }

    public TextLayout() {
    }

    /**
     * Deletes the store named key first and ignores the error when it does not exist. The new
     * store then holds exactly one record with the value's bytes in the platform's default
     * encoding. Failures are swallowed.
     */
    public static void saveString(String key, String value) {
        RecordStore recordStore = null;

        try {
            RecordStore.deleteRecordStore(key);
        } catch (RecordStoreException e) {
        }

        try {
            recordStore = RecordStore.openRecordStore(key, true);
            byte[] data = value.getBytes();
            recordStore.addRecord(data, 0, data.length);
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (RecordStoreException closeError) {
                }
            }
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (RecordStoreException closeError) {
                }
            }

        }

    }

    /**
     * Keeps the last record the enumeration yields and decodes it with the default encoding; after
     * saveString the store holds one record. Returns null when the store cannot be opened,
     * including when it does not exist.
     */
    public static String loadString(String key) {
        RecordStore recordStore = null;

        String result;
        try {
            recordStore = RecordStore.openRecordStore(key, false);
            RecordEnumeration recordEnum = recordStore.enumerateRecords(null, null, true);

            byte[] data = null;
            while (recordEnum.hasNextElement()) {
                data = recordEnum.nextRecord();
            }

            result = new String(data);
            recordStore.closeRecordStore();
            return result;
        } catch (RecordStoreException e) {
            result = null;
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }

        }

        return result;
    }
}
