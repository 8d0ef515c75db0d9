/**
 * Renders and measures text with the glyphs of a sprite.
 */
public final class GlyphLayout extends Painter {

    private static final int CHARMAP_LOW = 0;
    private static final int CHARMAP_LEN = 1;

    public final Painter load(DataReader directory) {
        DataReader input = directory;
        codes = ShortArrays.castShorts(input.readObject((byte) 0x34, false, false));
        // the lookup table, filled by buildTable
        table = new short[input.readInt()];
        // Three bytes: index 1 is read by kind() and index 2 by layer().
        metrics = input.readBytes(3);
        return this;
    }

    public final void buildTable(short[] glyphRects, int glyphCount) {
        // A nonzero length means the table was already built, so the table is built only once. The
        // table size read in load must hold 2 + the character range.
        if (table[CHARMAP_LEN] != 0) return;

        // Records are 8 shorts each (REC_SHIFT 3) with the character code at offset 7. The records
        // are expected in ascending character order, so the first and last give the range.
        final int minChar = glyphRects[GlyphLayout.REC_CHAR + (0 << GlyphLayout.REC_SHIFT)] & 0xff;
        final int maxChar = glyphRects[GlyphLayout.REC_CHAR + ((glyphCount -1) << GlyphLayout.REC_SHIFT)] & 0xff;

        final short[] arr = table;
        int i;
        // Characters without a glyph get -1, which lookupIndex reads as 0xff, the "no glyph"
        // value.
        for (i = minChar; i <= maxChar; i++) arr[2 + i - minChar] = -1;

        int idx;
        for (i = 0; i < glyphCount; i++) {
            idx = glyphRects[GlyphLayout.REC_CHAR + (i << GlyphLayout.REC_SHIFT)] & 0xff;
            // If two records share a character code, the later record wins.
            table[2 + idx - minChar] = (short) i;
        }

        table[CHARMAP_LOW] = (short) minChar;
        // For example, glyphs for characters 32 to 126 give low 32 and length 95, and the index
        // for 'A' (65) sits at table[2 + 33].
        table[CHARMAP_LEN] = (short) (maxChar - minChar + 1);
    }


    // draws a single glyph and returns the x position for the next one
    private short placeGlyph(SpriteFrames sprite, RectPacker renderer, int idx, short x, short y, boolean firstChar) {
        short[] rect = sprite.coords;

        // Each glyph record in coords is 8 shorts: offset 6 is drawn as the width, 7 as the height
        // and 4 is the bearing.
        final int i = idx << 3;
        final short charWidth = rect[6 + i];
        final short bearingX = rect[4 + i];

        // The first character is pulled left by its bearing, so its total advance is just its
        // width, which matches measure with firstChar set.
        if (firstChar) x = (short) (x - bearingX);

        sprite.draw(idx, renderer, x, y, charWidth, rect[7 + i], false, false);
        return (short) (x + charWidth + bearingX);
    }

    private int lookupIndex(byte c) {
        // Both codes are compared as unsigned bytes, and a code below the table's low character
        // gives a negative d. Glyph indices must stay below 255, since 0xff means no glyph.
        final short d = (short) ((c & 0xff) - (table[CHARMAP_LOW] & 0xff));
        if (d < 0 || d >= (table[CHARMAP_LEN] & 0xff)) return 0xff;
        return table[2 + d] & 0xff;
    }

    private byte normalizeChar(byte c) {
        final int ic = c & 0xff;

        // check for special characters or whitespace
        switch (ic){
            // new lines and 255 are not drawn
            case 13:
            case 10:
            case 255:
                // Returning 0 tells paint to skip the character, so code 0 itself is never drawn.
                return 0;
            // hard space and 30 become a normal space
            case 160:
            case 30:
                c = ' ';
                break;
        }
        return c;
    }

    public final byte kind() {
        return metrics[METRIC_KIND];
    }

    public final byte layer() {
        return metrics[METRIC_LAYER];
    }

    /**
     * Draws {@code length} characters of the text starting at {@code offset};
     * a negative length draws up to the end of the text.
     */
    public final void paint(SpriteFrames sprite, RectPacker renderer, ByteString text, short x, short y, int offset, int length) {
        // A positive length runs the loop exactly length times, because the counter is decremented
        // only after each character.
        if (length < 0) length = text.size() - offset;
        if (length == 0) return;

        boolean isFirstChar = true;
        for (;;) {
            byte c = normalizeChar(text.byteAt(offset++));
            // skip characters that are not drawn
            if (c != 0) {
                // get character index and draw
                final int charIdx = lookupIndex(c);
                if (charIdx != 0xff) {
                    x = placeGlyph(sprite, renderer, charIdx, x, y, isFirstChar);
                    // isFirstChar is cleared only once a glyph is actually drawn, so skipped
                    // leading characters do not use up the bearing adjustment.
                    isFirstChar = false;
                }
            }
            if (--length == 0) break;
        }
    }

    /**
     * Finds out the width of a text string if it would be printed with given
     * sprite. Trailing characters without a glyph are not counted.
     *
     * @param text the text data
     * @param containsframeOffset offset in the text
     * @param containsframeNo length of the string, negative for up to the end
     * @param cutTrailBearing whether the last character is measured without its advance
     * @param firstChar whether the first character is measured without its bearing
     * @return width of the text.
     */
    public final int measure(SpriteFrames sprite, ByteString text, int containsframeOffset, int containsframeNo, boolean cutTrailBearing, boolean firstChar) {
        int result = 0;
        int i = containsframeOffset;
        if (containsframeNo < 0) containsframeNo = text.size() - containsframeOffset;

        if (containsframeNo > 0) {
            // ignore trailing characters that have no glyph
            for (;;) {
                // Trimming tests the raw byte: 255 (-1), '\n', or any code with no table entry. If
                // every character is trimmed the width is 0.
                final byte c = text.byteAt(containsframeOffset + containsframeNo - 1);
                if (c == -1 || c == '\n' || lookupIndex(c) == 0xff) {
                    if (--containsframeNo > 0) continue;
                }
                break;
            }

            // The post-decrement makes isLast true for exactly the final remaining character.
            while (containsframeNo-- > 0) {
                result += drawFrame(
                        sprite,
                        text.byteAt(i++),
                        firstChar,
                        containsframeNo <= 0,
                        cutTrailBearing);
                firstChar = false;
            }
        }
        return result;
    }

    public final int drawFrame(SpriteFrames sprite, byte c, boolean isFirst, boolean isLast, boolean cutTrailBearing) {
        final short[] rect = sprite.coords;

        final int charIdx = lookupIndex(normalizeChar(c));
        int result;

        if (charIdx == 0xff) {
            // characters without a glyph have no width
            result = 0;
        } else {
            final int i = charIdx << 3;

            if (isLast && cutTrailBearing) {
                // With cutTrailBearing, the last character is measured by its offset-2 value
                // instead of its full advance.
                result = rect[2 + i];
            } else {
                result = rect[6 + i];
            }

            // The bearing is added for every character except the first, matching how paint
            // advances x.
            if (!isFirst) result += rect[4 + i];
        }
        return result;
    }

    // index of the character code within a glyph record
    final static int REC_CHAR = 7;

    static final int REC_SHIFT = 3;

    static final int METRIC_KIND = 1;
    static final int METRIC_LAYER = 2;

    public short[] codes;

    /**
     * The table is:
     * <pre>
     *   ----------------------
     *   | CHARMAP_LOW |
     *   ----------------------
     *   | CHARMAP_LEN |
     *   ----------------------
     *   | glyph index of each |
     *   | of (CHARMAP_LEN) chars |
     *   | -1 if no character |
     *   ----------------------
     * </pre>
     */
    public short[] table = null;

    /**
     * Bytes describing metrics of this painter.
     */
    public byte[] metrics = null;

}
