// Turns the readable game data source (gamelib.txt) into the binary gamelib.0 that ObjectCache/IndexTable/DataReader read.
// Usage: java GamelibWriter.java <source> <output>. The source format is described at the top of gamelib.txt.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Static state is shared across the phases: main fills fonts from the font blocks, fills recs from
 * the token list through the pos cursor, then serializes every record slot into one file.
 */
public class GamelibWriter {
    // A value: raw bytes, an inline object (type >= 0 with its type byte, -1 without), a reference or null
    static final class Node {
        /**
         * Nodes start at type -9, which is below -1, so number() treats them as non-objects; only
         * ( ) forms and png's palette set type to -1 or higher. pend is the node's index among its
         * record's inline objects, and top is its index among the record's top-level values; -1
         * means unset.
         */
        byte[] raw; int type = -9; String ref; boolean isNull; int pend = -1, top = -1;
        List<Node> kids = new ArrayList<>();
    }
    /**
     * The same Rec is stored under every number in nums. children holds raw child keys that base()
     * turns into record numbers. inline is the total of inline objects that number() counted, and
     * labels is local to this record.
     */
    static final class Rec { int[] nums; int[] children = {}; List<Node> values = new ArrayList<>(); int inline; Map<String, Node> labels = new HashMap<>(); }
    /**
     * h is the bitmap row count of every glyph. glyphs is keyed by character code and sorted, so
     * glyph-table can take the code range from firstKey and lastKey, and the strips lay glyphs out
     * in code order.
     */
    static final class Font { int h, space; TreeMap<Integer, String[]> glyphs = new TreeMap<>(); }

    static final Map<String, Font> fonts = new HashMap<>();
    static final TreeMap<Integer, Rec> recs = new TreeMap<>();
    static List<String> toks = new ArrayList<>();
    static int pos;

    public static void main(String[] a) throws Exception {
        List<String> lines = Files.readAllLines(Path.of(a[0]), StandardCharsets.ISO_8859_1);
        StringBuilder rest = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            String[] w = lines.get(i).trim().split("\\s+");
            // Font blocks are consumed here. Every other line is kept with its newline so that a
            // ';' comment still ends at the line end in tokenize.
            if (!w[0].equals("font")) { rest.append(lines.get(i)).append('\n'); continue; }
            Font f = new Font(); f.h = Integer.parseInt(w[2]); fonts.put(w[1], f);
            // The loop reads lines up to "endfont" and leaves i on that line, so the outer i++
            // steps past it.
            for (i++; !(w = lines.get(i).trim().split("\\s+"))[0].equals("endfont"); i++) {
                // The space gets an empty one-row bitmap. Its width reads as 0 in the glyph
                // generators, and its advance comes from f.space instead.
                if (w[0].equals("space")) { f.space = Integer.parseInt(w[1]); f.glyphs.put(32, new String[]{""}); }
                if (!w[0].equals("glyphs")) continue;
                String[][] rows = new String[f.h][];
                // The h lines after "glyphs X Y ..." each hold one row per glyph, separated by
                // whitespace. Token g-1 of row r is row r of the glyph named by word g.
                for (int r = 0; r < f.h; r++) rows[r] = lines.get(++i).trim().split("\\s+");
                for (int g = 1; g < w.length; g++) {
                    String[] bm = new String[f.h];
                    for (int r = 0; r < f.h; r++) bm[r] = rows[r][g - 1];
                    f.glyphs.put((int) w[g].charAt(0), bm);
                }
            }
        }
        tokenize(rest.toString());
        while (pos < toks.size()) {
            expect("record");
            Rec r = new Rec();
            // Every leading decimal token is a record number that this record is stored under.
            List<Integer> nums = new ArrayList<>();
            while (toks.get(pos).matches("\\d+")) nums.add(Integer.parseInt(toks.get(pos++)));
            r.nums = nums.stream().mapToInt(Integer::intValue).toArray();
            if (toks.get(pos).equals("children")) {
                pos++;
                // Child keys may be negative, so the sign is allowed; only bits 15..29 are kept
                // later by base().
                List<Integer> c = new ArrayList<>();
                while (toks.get(pos).matches("-?\\d+")) c.add(Integer.parseInt(toks.get(pos++)));
                r.children = c.stream().mapToInt(Integer::intValue).toArray();
            }
            while (!toks.get(pos).equals("end")) r.values.add(form(r));
            pos++;
            // A number claimed by two records is rejected, because recs.put returns the earlier
            // Rec.
            for (int n : r.nums) if (recs.put(n, r) != null) throw new RuntimeException("record " + n + " twice");
            int[] count = {0};
            // Each top-level value must be an object, typed, untyped, null or a reference. The
            // count array carries on from one value to the next, so pending indices run across the
            // whole record.
            for (int i = 0; i < r.values.size(); i++) {
                Node v = r.values.get(i);
                if (v.raw != null) throw new RuntimeException("record " + r.nums[0] + " value " + i + " is not an object");
                v.top = i;
                number(v, count);
            }
            r.inline = count[0];
        }
        // The table has at least 114 slots. An absent slot gets 13 zero bytes, the same bytes
        // record() emits for a record with no children and no values.
        int n = Math.max(114, recs.lastKey() + 1);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int[] offsets = new int[n];
        // The header is the 4-byte block size, the 4-byte total length, the packed slot count and
        // one 4-byte absolute offset per slot. head is therefore where the first record begins.
        int head = 8 + packed(n).length + 4 * n;
        for (int i = 0; i < n; i++) {
            offsets[i] = head + body.size();
            body.write(recs.containsKey(i) ? record(recs.get(i)) : new byte[13]);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.writeInt(0); // block size 0: one block
        out.writeInt(head + body.size());
        out.write(packed(n));
        for (int o : offsets) out.writeInt(o);
        body.writeTo(out);
        Path dst = Path.of(a[1]);
        // Path.getParent is null for a bare file name, and then no directory is created.
        if (dst.getParent() != null) Files.createDirectories(dst.getParent());
        Files.write(dst, file.toByteArray());
    }

    // ---- source
    static void tokenize(String s) {
        // Tokens are brackets, words, and strings kept with a leading '"' as a marker and no
        // closing quote. A ';' starts a comment that runs to the end of the line.
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) i++;
            else if (c == ';') while (i < s.length() && s.charAt(i) != '\n') i++;
            else if ("()[]{}".indexOf(c) >= 0) { toks.add("" + c); i++; }
            else if (c == '"') {
                StringBuilder b = new StringBuilder("\"");
                for (i++; s.charAt(i) != '"'; i++) {
                    char d = s.charAt(i);
                    // After a backslash, 'n' becomes a newline and any other char is taken
                    // literally, so \" and \\ give a quote and a backslash.
                    if (d == '\\') { d = s.charAt(++i); d = d == 'n' ? '\n' : d; }
                    b.append(d);
                }
                i++;
                toks.add(b.toString());
            } else {
                int j = i;
                while (j < s.length() && !Character.isWhitespace(s.charAt(j)) && "()[]{};\"".indexOf(s.charAt(j)) < 0) j++;
                toks.add(s.substring(i, j));
                i = j;
            }
        }
    }

    static void expect(String t) {
        // The message shows up to eight tokens ending at the one that failed.
        if (!toks.get(pos++).equals(t)) throw new RuntimeException("expected " + t + " at token " + (pos - 1) + " near " + toks.subList(Math.max(0, pos - 8), pos));
    }

    static Node raw(byte[] b) { Node n = new Node(); n.raw = b; return n; }

    static Node form(Rec r) {
        String t = toks.get(pos++);
        String label = null;
        // A token ending in '=' labels the form after it. A string token is excluded because it
        // may end in '='.
        if (t.endsWith("=") && !t.startsWith("\"")) { label = t.substring(0, t.length() - 1); t = toks.get(pos++); }
        Node n;
        if (t.equals("(")) {
            n = new Node();
            String ty = toks.get(pos++);
            // "-" marks an untyped inline object, written without a type byte.
            n.type = ty.equals("-") ? -1 : Integer.parseInt(ty);
            while (!toks.get(pos).equals(")")) n.kids.addAll(forms(r));
            pos++;
        } else if (t.equals("null")) { n = new Node(); n.isNull = true; }
        else if (t.startsWith("&")) { n = new Node(); n.ref = t.substring(1); }
        else { pos--; List<Node> l = forms(r); if (l.size() != 1) throw new RuntimeException("one value expected near " + t); n = l.get(0); }
        if (label != null && r.labels.put(label, n) != null) throw new RuntimeException("label " + label + " twice in a record");
        return n;
    }

    // One source item as nodes: a form, a [counted list], a {generator}, a string or a primitive
    static List<Node> forms(Rec r) {
        String t = toks.get(pos);
        // Objects, null, references and labelled forms go through form, so labels inside lists are
        // registered too.
        if (t.equals("(") || t.equals("null") || t.startsWith("&") || (t.endsWith("=") && !t.startsWith("\""))) return List.of(form(r));
        pos++;
        if (t.equals("[")) {
            List<Node> l = new ArrayList<>();
            int count = 0;
            // count counts source items, not nodes. For example, [5 "ab"] gives the prefix
            // packed(2) followed by three nodes: packed(5), packed(3) and the bytes a b NUL.
            while (!toks.get(pos).equals("]")) { l.addAll(forms(r)); count++; }
            pos++;
            // The item count goes in front of the items.
            l.add(0, raw(packed(count)));
            return l;
        }
        if (t.equals("{")) {
            // Generator arguments stay raw tokens, with strings still carrying their '"' marker.
            List<String> args = new ArrayList<>();
            while (!toks.get(pos).equals("}")) args.add(toks.get(pos++));
            pos++;
            return generate(args);
        }
        if (t.startsWith("\"")) {
            // Adjacent string tokens are joined into one string. The NUL terminator is counted in
            // the packed length, so "ab" gives length 3.
            StringBuilder s = new StringBuilder(t.substring(1));
            while (toks.get(pos).startsWith("\"")) s.append(toks.get(pos++).substring(1));
            byte[] b = (s + "\0").getBytes(StandardCharsets.ISO_8859_1);
            return List.of(raw(packed(b.length)), raw(b));
        }
        if (t.equals("t") || t.equals("f")) return List.of(raw(new byte[]{(byte) (t.equals("t") ? 1 : 0)}));
        // Integer.decode accepts hex and a sign, so b0x1F and b-1 both give one byte.
        if (t.startsWith("b")) return List.of(raw(new byte[]{(byte) (int) Integer.decode(t.substring(1))}));
        // The i prefix gives a 4-byte big-endian int instead of a packed short.
        if (t.startsWith("i")) return List.of(raw(intBytes(Integer.decode(t.substring(1)))));
        return List.of(raw(packed(Integer.decode(t))));
    }

    // ---- generators: images, fonts, music
    static List<Node> generate(List<String> a) {
        String g = a.get(0);
        switch (g) {
            case "solid": { // {solid W H RRGGBB}: a single-colour image
                int w = Integer.parseInt(a.get(1)), h = Integer.parseInt(a.get(2));
                // All pixels default to 0, the single palette entry.
                return png(w, h, new int[]{Integer.parseInt(a.get(3), 16)}, new byte[0], new byte[w * h]);
            }
            case "blocks": { // {blocks W H RRGGBB ...}: one W x H block of each colour, side by side (frame i at x = i * W)
                int w = Integer.parseInt(a.get(1)), h = Integer.parseInt(a.get(2)), n = a.size() - 3;
                int[] pal = new int[n];
                byte[] px = new byte[n * w * h];
                for (int i = 0; i < n; i++) pal[i] = Integer.parseInt(a.get(3 + i), 16);
                // The palette index is the block number x / w. With W = 4, columns 0..3 use colour
                // 0 and columns 4..7 use colour 1.
                for (int y = 0; y < h; y++) for (int x = 0; x < n * w; x++) px[y * n * w + x] = (byte) (x / w);
                return png(n * w, h, pal, new byte[0], px);
            }
            case "strip-rects": { // {strip-rects W H N}: a short[] (type 52) payload: N frames of W x H side by side (the frames of {blocks})
                int w = Integer.parseInt(a.get(1)), h = Integer.parseInt(a.get(2)), n = Integer.parseInt(a.get(3));
                List<Node> l = new ArrayList<>(List.of(raw(intBytes(n))));
                // Each frame is eight packed values: x = i*W, y = 0, W, H, then four zeros.
                for (int i = 0; i < n; i++) for (int v : new int[]{i * w, 0, w, h, 0, 0, 0, 0}) l.add(raw(packed(v)));
                return l;
            }
            case "image": { // {image c=RRGGBB c=- ... "row" "row" ...}: a hand-drawn image, '-' = transparent
                List<Integer> pal = new ArrayList<>(); StringBuilder keys = new StringBuilder(); List<String> rows = new ArrayList<>();
                int trans = 0;
                for (String s : a.subList(1, a.size())) {
                    if (s.startsWith("\"")) { rows.add(s.substring(1)); continue; }
                    keys.append(s.charAt(0));
                    boolean clear = s.substring(2).equals("-");
                    // The tRNS table gives alpha only for the first palette entries. trans zero
                    // alphas therefore cover exactly the clear colours, which must be listed
                    // first.
                    if (clear && pal.size() != trans) throw new RuntimeException("transparent colours first");
                    if (clear) trans++;
                    pal.add(clear ? 0 : Integer.parseInt(s.substring(2), 16));
                }
                // The width comes from the first row, and each pixel's palette index is its key
                // character's position in keys.
                int w = rows.get(0).length(), h = rows.size();
                byte[] px = new byte[w * h];
                for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) px[y * w + x] = (byte) keys.indexOf("" + rows.get(y).charAt(x));
                return png(w, h, pal.stream().mapToInt(Integer::intValue).toArray(), new byte[trans], px);
            }
            case "glyph-table": { // {glyph-table FONT}: size of GlyphLayout's lookup table
                Font f = fonts.get(a.get(1));
                // For example, keys from 32 to 90 give 2 + 59 = 61.
                return List.of(raw(intBytes(2 + f.glyphs.lastKey() - f.glyphs.firstKey() + 1)));
            }
            case "glyph-rects": // {glyph-rects FONT SCALE}: 8 shorts per glyph: src x y w h, offset x y, advance, char
            case "glyph-image": { // {glyph-image FONT RRGGBB SCALE}: the glyphs side by side on a transparent strip
                Font f = fonts.get(a.get(1));
                // SCALE is the last argument for both generators. x advances in unscaled pixels
                // and is multiplied by s when stored.
                int s = Integer.parseInt(a.get(a.size() - 1)), x = 0;
                List<Node> rects = new ArrayList<>(List.of(raw(intBytes(f.glyphs.size()))));
                for (Map.Entry<Integer, String[]> e : f.glyphs.entrySet()) {
                    int w = e.getValue()[0].length(), adv = e.getKey() == ' ' ? f.space : w + 1;
                    if (e.getKey() == ' ') w = 0;
                    // For scale 2, a width-3 glyph at x 5 gives 10, 0, 6, 2h, 0, 0, 8 (its advance
                    // of 3+1, doubled) and its char code.
                    for (int v : new int[]{x * s, 0, w * s, f.h * s, 0, 0, adv * s, e.getKey()}) rects.add(raw(packed(v)));
                    x += w;
                }
                if (g.equals("glyph-rects")) return rects;
                int w = x * s, h = f.h * s;
                byte[] px = new byte[w * h];
                x = 0;
                for (Map.Entry<Integer, String[]> e : f.glyphs.entrySet()) {
                    if (e.getKey() == ' ') continue;
                    String[] bm = e.getValue();
                    // Each output pixel maps back to bitmap cell (y/s, i/s). A '#' takes palette
                    // index 1; every other pixel keeps index 0, which the one-entry alpha table
                    // makes transparent.
                    for (int y = 0; y < h; y++) for (int i = 0; i < bm[0].length() * s; i++)
                        if (bm[y / s].charAt(i / s) == '#') px[y * w + x * s + i] = 1;
                    x += bm[0].length();
                }
                return png(w, h, new int[]{0, Integer.parseInt(a.get(2), 16)}, new byte[1], px);
            }
            case "midi": { // {midi BPM "E5/4 B4/8 r/8 A4/4. ..."}: a one-track MIDI file, square-wave lead
                ByteArrayOutputStream t = new ByteArrayOutputStream();
                // us is microseconds per quarter note, so 120 BPM gives 500000. The track opens
                // with a tempo meta event and a program change to 80 on channel 0.
                int us = 60000000 / Integer.parseInt(a.get(1)), rest = 0;
                t.writeBytes(new byte[]{0, (byte) 0xFF, 0x51, 3, (byte) (us >> 16), (byte) (us >> 8), (byte) us, 0, (byte) 0xC0, 80});
                for (String note : a.get(2).substring(1).trim().split("\\s+")) {
                    String[] p = note.split("/");
                    // The header sets 96 ticks per quarter, so a whole note is 384. /4 gives 96
                    // ticks and /4. gives 144.
                    int ticks = 384 / Integer.parseInt(p[1].replace(".", ""));
                    if (p[1].endsWith(".")) ticks += ticks / 2;
                    // Rests add up into the delta time before the next note-on.
                    if (p[0].equals("r")) { rest += ticks; continue; }
                    // The key is 12*(octave+1) plus the semitone, plus 1 for '#'. A4 gives 60 + 9
                    // = 69 and C4 gives 60.
                    int key = 12 * (p[0].charAt(p[0].length() - 1) - '0' + 1) + "C D EF G A B".indexOf(p[0].charAt(0)) + (p[0].contains("#") ? 1 : 0);
                    t.writeBytes(varLen(rest)); t.writeBytes(new byte[]{(byte) 0x90, (byte) key, 100});
                    t.writeBytes(varLen(ticks)); t.writeBytes(new byte[]{(byte) 0x80, (byte) key, 0});
                    rest = 0;
                }
                t.writeBytes(new byte[]{0, (byte) 0xFF, 0x2F, 0});
                ByteArrayOutputStream m = new ByteArrayOutputStream();
                // The header is format 0 with one track and a division of 96.
                m.writeBytes("MThd".getBytes()); m.writeBytes(intBytes(6)); m.writeBytes(new byte[]{0, 0, 0, 1, 0, 96});
                m.writeBytes("MTrk".getBytes()); m.writeBytes(intBytes(t.size())); m.writeBytes(t.toByteArray());
                return List.of(raw(intBytes(m.size())), raw(m.toByteArray()));
            }
        }
        throw new RuntimeException("unknown generator " + g);
    }

    // A PngImage (value type 91) as PngImage.readImage reads it: the PNG without its fixed parts, the palette as an untyped type-33 object
    static List<Node> png(int w, int h, int[] pal, byte[] alpha, byte[] px) {
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream(), rows = new ByteArrayOutputStream(), plte = new ByteArrayOutputStream();
        // Bit depth 8 and colour type 3 make an indexed-colour PNG.
        ihdr.writeBytes(intBytes(w)); ihdr.writeBytes(intBytes(h)); ihdr.writeBytes(new byte[]{8, 3, 0, 0, 0});
        // Each scanline starts with filter byte 0 (none) before its w palette indices.
        for (int y = 0; y < h; y++) { rows.write(0); rows.write(px, y * w, w); }
        Deflater d = new Deflater(9); d.setInput(rows.toByteArray()); d.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        // The loop deflates into IDAT until the zlib stream is complete.
        byte[] buf = new byte[4096];
        while (!d.finished()) idat.write(buf, 0, d.deflate(buf));
        d.end();
        for (int c : pal) plte.writeBytes(new byte[]{(byte) (c >> 16), (byte) (c >> 8), (byte) c});
        byte[] z = idat.toByteArray();
        List<Node> l = new ArrayList<>();
        // The total is the IHDR data and CRC (17), the IDAT length field (4), z and its CRC (4),
        // plus the tRNS data and CRC when present, which comes to 21 + z + 4.
        l.add(raw(intBytes(21 + z.length + 4 + (alpha.length > 0 ? alpha.length + 4 : 0))));
        l.add(raw(packed(pal.length)));
        l.add(raw(packed(alpha.length)));
        l.add(raw(new byte[]{0}));
        l.add(raw(chunk("IHDR", ihdr.toByteArray())));
        if (alpha.length > 0) l.add(raw(chunk("tRNS", alpha)));
        l.add(raw(intBytes(z.length)));
        l.add(raw(chunk("IDAT", z)));
        Node p = new Node();
        p.type = -1;
        // The palette object holds its colour count and the PLTE chunk, written as RGB triples.
        p.kids.add(raw(packed(pal.length)));
        p.kids.add(raw(chunk("PLTE", plte.toByteArray())));
        l.add(p);
        return l;
    }

    // chunk data followed by its CRC (over type and data)
    static byte[] chunk(String type, byte[] data) {
        // The PNG CRC-32 covers the chunk type and data, and is appended big-endian.
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
        crc.update(data);
        byte[] b = Arrays.copyOf(data, data.length + 4);
        System.arraycopy(intBytes((int) crc.getValue()), 0, b, data.length, 4);
        return b;
    }

    // ---- binary
    static byte[] intBytes(int v) { return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v}; }

    static byte[] varLen(int v) {
        // This is MIDI variable-length encoding: 7 bits per byte, with the high bit set on all but
        // the last. For 200, i is 2, giving 0x81 0x48.
        byte[] b = {(byte) (v >> 21 | 128), (byte) (v >> 14 | 128), (byte) (v >> 7 | 128), (byte) (v & 127)};
        int i = v >= 1 << 21 ? 0 : v >= 1 << 14 ? 1 : v >= 128 ? 2 : 3;
        return Arrays.copyOfRange(b, i, 4);
    }

    // DataReader's packed short: 1 to 3 bytes, the low bit of each says whether another follows
    static byte[] packed(int v) {
        if (v < -32768 || v > 32767) throw new RuntimeException("packed short out of range: " + v);
        // One byte holds -64..63, two hold -8192..8191 and three hold the rest. For example, 5
        // gives 10, and 100 gives 201 then 0.
        if (v >= -64 && v < 64) return new byte[]{(byte) (v << 1)};
        int w = v >> 7;
        if (w >= -64 && w < 64) return new byte[]{(byte) ((v & 127) << 1 | 1), (byte) (w << 1)};
        // The third byte's low bit is 0, which ends the value.
        return new byte[]{(byte) ((v & 127) << 1 | 1), (byte) ((w & 127) << 1 | 1), (byte) ((v >> 14) << 1)};
    }

    // inline objects get their index in the record's pending list in reading order (DataReader.readObjectValue)
    static void number(Node n, int[] count) {
        // Types -1 and up are inline objects, numbered in pre-order: a parent before its kids.
        // This matches the order in which write increments made.
        if (n.type >= -1) n.pend = count[0]++;
        for (Node k : n.kids) number(k, count);
    }

    /**
     * The key 0x18000 gives record 3.
     */
    static int base(int key) { return (key & 0x3FFF8000) >> 15; }

    static byte[] record(Rec r) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The layout is a zero byte, the child count, each child's record number, the value count,
        // the inline-object count, then the values.
        b.write(0);
        b.writeBytes(intBytes(r.children.length));
        for (int c : r.children) b.writeBytes(packed(base(c)));
        b.writeBytes(intBytes(r.values.size()));
        b.writeBytes(intBytes(r.inline));
        int[] made = {0};
        for (Node v : r.values) write(b, v, r, made);
        return b.toByteArray();
    }

    static void write(ByteArrayOutputStream b, Node n, Rec r, int[] made) {
        // Tag 0 announces an inline object and tag 1 is null, which is why reference tags start at
        // 2. made counts inline objects already written, including the current one before its
        // kids.
        if (n.raw != null) b.writeBytes(n.raw);
        else if (n.isNull) b.writeBytes(packed(1));
        else if (n.ref != null) b.writeBytes(packed(resolve(n.ref, r, made[0])));
        else {
            b.writeBytes(packed(0));
            if (n.type >= 0) b.write(n.type);
            made[0]++;
            for (Node k : n.kids) write(b, k, r, made);
        }
    }

    // the tag of a reference: 2 + index over the children's values in child order, then this record's inline objects.
    // A label names an object of this record, or a value of a child record (labels are local to their record).
    static int resolve(String name, Rec r, int made) {
        // A local label takes precedence. A child's label is used only when no local one exists
        // and it names a top-level value of that child.
        Node n = r.labels.get(name);
        int offset = 0;
        for (int c : r.children) {
            Rec child = recs.get(base(c));
            Node v = child == null ? null : child.labels.get(name);
            if (n == null && v != null && v.top >= 0) return 2 + offset + v.top;
            // offset accumulates each child's value count. With children of 3 and 2 values, child
            // two's value 0 is tag 5, and local pending index 1 is tag 8.
            offset += child == null ? 0 : child.values.size();
        }
        if (n == null) throw new RuntimeException("label " + name + " is neither in record " + r.nums[0] + " nor a value of its children");
        // A label on a reference follows that reference's own name.
        if (n.ref != null) return resolve(n.ref, r, made);
        // Only objects already written, and so read before this point, can be referred to.
        if (n.pend >= made) throw new RuntimeException("label " + name + " used before it is read, record " + r.nums[0]);
        return 2 + offset + n.pend;
    }
}
