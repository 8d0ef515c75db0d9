/**
 * ByteString模式扫描器。
 * 在源串中检测子串的边界匹配。
 */
public final class PatternScanner {
    public ByteString needle;
    public ByteString source;
    /**
     * Index where the next scan starts; only nextMatch advances it.
     */
    public int position;
    /**
     * When false, nextMatch skips a run of consecutive leading delimiters. When true, it skips one
     * and then stops at the next, giving an empty segment. Only the private constructor can set
     * it.
     */
    public boolean nonOverlapping;

    /**
     * 构造扫描器。
     * @param source 源ByteString
     * @param pattern 模式ByteString
     */
    public PatternScanner(ByteString source, ByteString pattern) {
        this(source, pattern, false);
    }

    /**
     * 构造扫描器（可选不重叠匹配）。
     * @param source 源ByteString
     * @param pattern 模式ByteString
     * @param nonOverlapping false=允许重叠匹配
     */
    private PatternScanner(ByteString source, ByteString pattern, boolean nonOverlapping) {
        this.source = new ByteString(source);
        this.needle = new ByteString(pattern);
        this.nonOverlapping = nonOverlapping;
    }

    /**
     * 获取从当前位置到下一个分隔处的子串，并前移位置。
     * @return 截取的子串
     */
    public final ByteString nextMatch() {
        byte[] sb = ByteStrings.getData(source);
        int pl = needle.size();
        int sl = source.size();
        int i = position - 1;
        boolean first = true;
        while (i < sl) {
            i++;
            if (!matchesAt(sb, i, pl)) continue;
            if (position != i || !first) break;
            first = !nonOverlapping;
            position += pl;
            i += pl - 1;
        }
        ByteString result = new ByteString(source, position, i - position);
        // position is left on the delimiter that ended the segment, so the next call skips it as a
        // leading match.
        position = i;
        return result;
    }

    /**
     * 从当前位置按模式长度逐段检查。
     * @return true如果遇到不匹配的段或重复的匹配
     */
    public final boolean matchesAll() {
        // Steps by pattern length from position. It returns true at the first step that is not the
        // pattern, or, in non-overlapping mode, at a second match; it returns false when the rest
        // is all pattern repeats.
        boolean ki = false;
        boolean first = true;
        ByteString ss = source;
        int start = position;
        int len = ss.size();
        int keyLen = needle.size();
        for (; start < len && !ki; start += keyLen) {
            if (matchesAt(ByteStrings.getData(ss), start, keyLen)) {
                if (first) {
                    first = !nonOverlapping;
                } else {
                    ki = true;
                }
            } else {
                ki = true;
            }
        }
        return ki;
    }

    /**
     * 计算总匹配数。
     * @return 匹配数
     */
    public final int countMatches() {
        int sl = source.size();
        int keyLen = needle.size();
        byte[] sb = ByteStrings.getData(source);
        int count = 0;
        boolean prevMatch = false;
        // Counts from position + 1. In default mode, back-to-back matches count once, because
        // prevMatch suppresses the later ones. A NUL byte not preceded by a match adds one and
        // ends the count.
        for (int i = 1; i < sl + 1; i++) {
            if (source.byteAt(position + i) == 0 && !prevMatch) { count++; break; }  // NUL char counts as match boundary
            if (matchesAt(sb, position + i, keyLen)) {
                if (!prevMatch || nonOverlapping) count++;
                prevMatch = true;
                i += keyLen - 1;
            } else {
                prevMatch = false;
            }
        }
        return count;
    }

    /**
     * Compares len bytes of kk from start with the needle; start + len must lie within kk.
     */
    private boolean matchesAt(byte[] kk, int start, int len) {
        byte[] nb = ByteStrings.getData(needle);
        for (int i = 0; i < len; i++)
            if (kk[start + i] != nb[i]) return false;
        return true;
    }
}
