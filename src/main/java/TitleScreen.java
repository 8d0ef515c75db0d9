/**
 * TitleScreen - 标题画面，继承ScreenBase。
 */
public final class TitleScreen extends ScreenBase {
    public LineLayout hintIcon;
    public SpriteGroup2 bottomBar;
    public LineLayout titleIcon;
    public SavedDataScreen menuLink;
    public SpriteGroup2 topBar;

    public final void onReady() {
        if (owner == null || !owner.hasExtraInfo()) return;
        topBar.setSize(topBar.width, (short) 44);
        bottomBar.setSize(bottomBar.width, (short) 44);
        topBar.setPosition(topBar.x, (short) 20);
        menuLink.setTarget((SpriteGroup2) null);
        hintIcon.attachTo((SpriteGroup2) null);
    }

    public TitleScreen() {
        menuId = 2129985;
    }

    public final void updateLabel() {
        titleIcon.setText(new ByteString(owner.getTitleText()));
    }

    public final void refresh(BattleScreen screen) {
        textKey = owner.getTextKey();
        titleIcon = LineLayout.fromObject(scene.getElement(6));
        if (owner.hasExtraInfo()) {
            topBar = null; topBar = SpriteGroup2.fromObject(scene.getElement(7));
            topBar.setSize(topBar.width, (short) 64);
            bottomBar = null; bottomBar = SpriteGroup2.fromObject(scene.getElement(2));
            bottomBar.setSize(bottomBar.width, (short) 64);
            menuLink = null; menuLink = SavedDataScreen.asSavedDataScreen(scene.getElement(9));
            menuLink.setTarget(topBar);
            hintIcon = null; hintIcon = LineLayout.fromObject(scene.getElement(10));
            hintIcon.setText(new ByteString(owner.getHintText()));
            hintIcon.attachTo(topBar);
            topBar.setPosition(topBar.x, (short) 0);
        }
        updateLabel();
        super.refresh(screen);
    }
}
