/**
 * Help screen on a BoardPanel. load builds a header and a footer BorderPainter from data entries 9
 * to 12 and brings the header to the front. show joins text entries 5 and 6, the upper-cased
 * version string, and entries 7 and 8, separated by blank lines, and lays the result out on the
 * board. dispose releases both painters and nulls them, so a second call skips them.
 */
public final class HelpScreen extends BoardPanel
{
    public BorderPainter footerPanel;
    public BorderPainter headerPanel;
    
    public final void dispose() {
        if (this.headerPanel != null) {
            this.headerPanel.release();
            this.headerPanel = null;
        }
        if (this.footerPanel != null) {
            this.footerPanel.release();
            this.footerPanel = null;
        }
        super.dispose();
    }
    
    public HelpScreen(final int n, final int n2) {
        super(n, n2);
    }
    
    public final void load() {
        super.load();
        this.headerPanel = new BorderPainter(SpriteGroup2.fromObject(data.get(9)), SpriteFrames.castFrom(data.get(10)));
        this.headerPanel.bringToFront();
        this.footerPanel = new BorderPainter(SpriteGroup2.fromObject(data.get(11)), SpriteFrames.castFrom(data.get(12)));
    }
    
    public final void show() {
        super.show();
        final ByteString byteString = new ByteString();
        byteString.concat(ByteString.cast(data.get(5)));
        byteString.concat(ByteStrings.stringToBytes("\n\n"));
        byteString.concat(ByteString.cast(data.get(6)));
        // The version goes into its own ByteString so that toUpperCase changes only the version,
        // not the text around it.
        final ByteString byteString2 = new ByteString();
        byteString2.concat(GameApp.readVersion());
        TextUtil.toUpperCase(byteString2);
        byteString.concat(byteString2);
        byteString.concat(ByteStrings.stringToBytes("\n\n"));
        byteString.concat(ByteString.cast(data.get(7)));
        byteString.concat(ByteStrings.stringToBytes("\n\n"));
        byteString.concat(ByteString.cast(data.get(8)));
        LayoutUtil.layoutPair(this.board, byteString);
    }
}
