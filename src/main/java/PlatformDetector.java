/**
 * 运行时平台检测，根据MG_Impl属性返回模式。
 */
public final class PlatformDetector {
    public ByteString staticName = new ByteString(ByteStrings.stringToBytes("static"));
    public ByteString resumeName;
    public ByteString nullName;
    public ByteString wapName = new ByteString(ByteStrings.stringToBytes("wap"));

    public PlatformDetector() {
        resumeName = new ByteString(ByteStrings.stringToBytes("wapstatic"));
        new ByteString(ByteStrings.stringToBytes(""));
        nullName = new ByteString(ByteStrings.stringToBytes("NULL"));
    }

    /**
     * Reads the MG_Impl property, trims it, upper-cases it, and compares it with the names above:
     * NULL gives 0, static 1, wap 2 or 0, wapstatic 3 or 1, anything else 0.
     */
    public final int detectMode() {
        ByteString ss = new ByteString(GameApp.getAppProperty2(ByteStrings.stringToBytes("MG_Impl")));
        new ByteString(GameApp.getAppProperty2(ByteStrings.stringToBytes("MG_Impl")));
        ss.trim();
        ss.toUpper();
        if (ss.contentEquals(nullName)) return 0;
        if (ss.contentEquals(staticName)) return 1;
        if (ss.contentEquals(wapName)) return isSupported() ? 2 : 0;
        if (ss.contentEquals(resumeName)) return isSupported() ? 3 : 1;
        return 0;
    }

    /**
     * Always false as shown, so wap maps to 0 and wapstatic maps to 1.
     */
    private static boolean isSupported() { return false; }

}
