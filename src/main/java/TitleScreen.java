/**
 * TitleScreen - 标题画面，继承ScreenBase。
 */
public final class TitleScreen extends ScreenBase {
    public LineLayout hintIcon;
    public SpriteGroup2 bottomBar;
    public LineLayout titleIcon;
    public SavedDataScreen menuLink;
    public SpriteGroup2 topBar;

    /**
     * Runs only when the player has extra info. It shrinks both bars from the 64 set in refresh to
     * 44, moves the top bar to y 20, and detaches menuLink and hintIcon, which refresh must have
     * set up.
     */
    public final void onReady() {
        if (player == null || !player.hasExtraInfo()) return;
        topBar.setSize(topBar.width, (short) 44);
        bottomBar.setSize(bottomBar.width, (short) 44);
        topBar.setPosition(topBar.posX, (short) 20);
        menuLink.setParent((SpriteGroup2) null);
        hintIcon.setParent((SpriteGroup2) null);
    }

    public TitleScreen() {
        menuId = 2129985;
    }

    public final void updateLabel() {
        titleIcon.setTextData(new ByteString(player.getDescription()));
    }

    /**
     * Scene children are fetched by fixed index (6, 7, 2, 9, 10). With extra info, the bars grow
     * to 64, the name label and menuLink are attached to the top bar, and the top bar sits at y 0.
     * The title label is set before the base refresh runs.
     */
    public final void refresh(BattleScreen screen) {
        textKey = player.getTitleId();
        titleIcon = LineLayout.fromObject(scene.get(6));
        if (player.hasExtraInfo()) {
            topBar = null; topBar = SpriteGroup2.fromObject(scene.get(7));
            topBar.setSize(topBar.width, (short) 64);
            bottomBar = null; bottomBar = SpriteGroup2.fromObject(scene.get(2));
            bottomBar.setSize(bottomBar.width, (short) 64);
            menuLink = null; menuLink = SavedDataScreen.asSavedDataScreen(scene.get(9));
            menuLink.setParent(topBar);
            hintIcon = null; hintIcon = LineLayout.fromObject(scene.get(10));
            hintIcon.setTextData(new ByteString(player.GetName()));
            hintIcon.setParent(topBar);
            topBar.setPosition(topBar.posX, (short) 0);
        }
        updateLabel();
        super.refresh(screen);
    }
}
