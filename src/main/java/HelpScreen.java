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
        this.headerPanel = new BorderPainter(SpriteGroup2.fromObject(ScreenRouter.handleKey(9)), SpriteFrames.castFrom(ScreenRouter.handleKey(10)));
        this.headerPanel.enable();
        this.footerPanel = new BorderPainter(SpriteGroup2.fromObject(ScreenRouter.handleKey(11)), SpriteFrames.castFrom(ScreenRouter.handleKey(12)));
    }
    
    public final void show() {
        super.show();
        final ByteString byteString = new ByteString();
        byteString.concat(ByteString.fromObject(ScreenRouter.handleKey(5)));
        byteString.concat(ByteStrings.stringToBytes("\n\n"));
        byteString.concat(ByteString.fromObject(ScreenRouter.handleKey(6)));
        final ByteString byteString2 = new ByteString();
        byteString2.concat(GameApp.readVersion());
        TextUtil.toUpperCase(byteString2);
        byteString.concat(byteString2);
        byteString.concat(ByteStrings.stringToBytes("\n\n"));
        byteString.concat(ByteString.fromObject(ScreenRouter.handleKey(7)));
        byteString.concat(ByteStrings.stringToBytes("\n\n"));
        byteString.concat(ByteString.fromObject(ScreenRouter.handleKey(8)));
        LayoutUtil.layoutPair(this.textView, byteString);
    }
}
