public final class BattleScreen extends GameLevel2
{
    public byte pendingState;
    public byte softDropCount;
    public boolean isDropping;
    public SlotTable3 slotTable;
    public ToggleSlot resource;
    public TetrisPlayer soundPlayer;
    public CountdownScreen stateTouch;
    public TitleScreen stateFalling;
    public LineLayout hudLayout;
    public LineLayout messageLayout;
    public SpriteGroup2 rootScene;
    public BorderPainter backgroundBorder;
    public BorderPainter borderTop;
    public BorderPainter headerBorder;
    public BorderPainter borderBottom;
    public BorderPainter panelBorder;
    public BorderPainter locked;
    public SpriteGroup2 input;
    public SpriteGroup2 overlayRoot;
    public TileRenderer tileRenderer;
    public SpriteGroup spriteGroup;
    public ArrowKeyHandler arrowKeys;
    public ToggleSlot pauseButton;
    public ToggleSlot defendButton;
    public ToggleSlot attackButton;
    public ToggleSlot soundToggle;
    public ToggleSlot rowSeedButton;
    public byte pieceScore;
    public boolean wasRunning;
    public TimedAction currentScreen;
    public boolean retryFlag;
    public SlotGroup popup;
    public SavedDataScreen savedData;
    public boolean restoring;

	public final void onResume()
	{
		super.onResume();
		Engine.getInstance().getController().start();
    	
		int index = PlayState.currentIndex();
    	Engine.getInstance().getSelector().buffer.load(index);
		
		createPanels();
		
		stateTouch.reset();
		stateFalling.reset();
		
		if(soundPlayer == null)
		{
			createPlayer();
		}
		
		startPlayer();

    	if(isDropping == false && softDropCount == 6)
    	{
    		softDropCount = 9;
    		popup = new SlotGroup();
    		popup.open();
    	}
	}

	public final void execute(int result)
	{
        byte state = pendingState;
        
        pendingState = 0;
        
        closeScreen();
        
        Engine.getInstance().getInputMode().set(2);
        
		if(state == 4)
		{
			resumeWithPlayer();
		}
		else if(state == 5)
		{
			resumePlay();
		}
		else if(state == 2 || state == 3)
		{
			handleRoundEnd();
		}
		else if(state == 6 || state == 7)
		{
			if(result == 3)
			{
				softDropCount = 0x1;
			}
			else
			{
				int command = 27;
				if(state == 7)
				{
					command = -62;
				}
				handleCommand(command);
			}
		}
		else
		{
			if(result == 3)
			{
				Engine.getInstance().getPlayState().resetRound();
				softDropCount = 0x1;
			}
			else
			{
				handleCommand(-62);
			}
		}

		resetControls();
	}

	public final boolean isReady() {
        Engine engine = Engine.getInstance();
        return super.isReady() && this.soundPlayer != null && this.soundPlayer.isLoaded() && this.stateTouch.isReady() && this.stateFalling.isReady() && engine.getSelector().buffer.isLoaded() && engine.getController().isReady() && (this.softDropCount != 6 || this.popup.isLoaded());
	}

	public final void onLeave()
	{
		Engine engine = Engine.getInstance();
		engine.releaseBattle();
        engine.getSelector().reset();
        engine.getSelector().buffer.release();
		
        if(backgroundBorder != null) {
            backgroundBorder.release();
            backgroundBorder = null;
        }

        if(borderTop != null) {
            borderTop.release();
            borderTop = null;
        }

        if(headerBorder != null) {
            headerBorder.release();
            headerBorder = null;
        }

        if(panelBorder != null)
        {
            panelBorder.release();
            panelBorder = null;
        }

        if(borderBottom != null) {
            borderBottom.release();
            borderBottom = null;
        }

        if(locked != null) {
            locked.release();
            locked = null;
        }

        if(popup != null && popup.isLoaded()) {
            popup.dispose();
		}

        popup = null;
        closeScreen();
        if(stateTouch != null) {
            stateTouch.dispose();
            stateTouch = null;
        }

        if(stateFalling != null) {
            stateFalling.dispose();
            stateFalling = null;
        }

        if(input != null) {
            input.attach((SpriteGroup2)null);
            input = null;
        }

        if(overlayRoot != null) {
            overlayRoot.attach((SpriteGroup2)null);
            overlayRoot = null;
        }

        releaseBoard();
        if(slotTable != null) {
            slotTable.release((byte)2, 4);
        }

        engine.getController().setEnabled(false);
        super.onLeave();
	}

    public final void handleTouch(int x, int y) {
        if(updateState()) {
            soundPlayer.update(x, y);
            this.arrowKeys.update(y);
            checkPieceState();
        }

        if(soundPlayer != null && soundPlayer.isLoaded()) {
            stateTouch.update(y);
        }

        super.handleTouch(x, y);
    }

    public final boolean handleCommand(int key) {
        boolean handled = true;
        switch(key) {
            case -68:
                if(this.popup != null) {
                    this.handleCommand(this.popup.getResult());
                } else {
                    this.handleCommand(((ModalScreen)this.currentScreen).getCommand());
                }
                break;
            case -20:
				if(softDropCount != 6)
				{
					pieceScore = softDropCount;
				}
				
				clearSoftKeys();
				softDropCount = 9;
				popup = new SlotGroup();
				popup.open();
                break;
            case 3:
            case 4:
            case 5:
                this.sendToScreen(key);
                break;
            case 11:
                this.sendDefaultToScreen();
                break;
            case 12:
                pieceScore = 5;
                if(currentScreen != null) {
                    currentScreen.cancel();
                    closeScreen();
                }

                pendingState = 0;
                Engine.getInstance().getPlayState().resetRound();
                closePopup(false);
                softDropCount = 1;
                break;
            case 13:
                closePopup(true);
                break;
            case 15:
                this.openScreen((byte)5);
                break;
            default:
                handled = false;
        }

        if(!handled && !super.handleCommand(key)) {
            return false;
        } else {
            return true;
        }
    }

    public final boolean handleWidgetEvent(Widget target, int action, int active) {
        TetrisPlayer player = this.soundPlayer;
        boolean handled = true;
        if(action == -125) {
            int key = 0;
            if(target == this.attackButton) {
                key = 3;
            } else if(target == this.resource) {
                key = 4;
            }

            if(key != 0) {
                if(active == 0x1) {
                    this.keyPressed(key);
                } else {
                    this.keyReleased(key);
                }
            } else if(target == this.soundToggle) {
                if(player.acceptsInput()) {
                    if(active == 0x1) {
                        player.setBoost(true);
                    } else {
                        player.setBoost(false);
                    }
                }
            } else if(active == 0x1) {
                if(player.acceptsInput()) {
                    if(target == this.pauseButton) {
                        player.move(3);
                    } else if(target == this.defendButton) {
                        player.move(2);
                    } else if(target == this.rowSeedButton) {
                        player.useSpecial();
                    } else if(target == this.attackButton) {
                        player.move(0);
                    } else if(target == this.resource) {
                        player.move(1);
                    } else if(target == this.input) {
                        player.hardDrop();
                    } else {
                        handled = false;
                    }
                }
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }

        if(!handled && !super.handleWidgetEvent(target, action, active)) {
            return false;
        } else {
            return true;
        }
    }

    public final boolean keyPressed(int keyCode) {
        boolean handled = false;
        if(this.softDropCount == 3 && this.arrowKeys.keyPressed(keyCode)) {
            handled = true;
        }

        if(handled) {
            return true;
        } else {
            return super.keyPressed(keyCode);
        }
    }

    public final boolean keyReleased(int keyCode) {
        boolean handled = false;
        if(this.softDropCount == 3 && this.arrowKeys.keyReleased(keyCode)) {
            handled = true;
        }

        if(handled) {
            return true;
        } else {
            return super.keyReleased(keyCode);
        }
    }

    private void resumeAfterRestore() {
        this.soundPlayer.restoreState();
        if(this.softDropCount == 6) {
            this.openPopup();
        }

    }

    private void restartGame() {
        Engine.getInstance().resetBattle();
        releaseBoard();
        this.arrowKeys = null;
        createPlayer();
        startPlayer();
        this.softDropCount = 2;
    }

    private void createPlayer() {
        this.soundPlayer = Engine.getInstance().getPlayers().create();
        this.arrowKeys = new ArrowKeyHandler(this.soundPlayer);
    }

    private void releaseBoard() {
		Engine.getInstance().getSelector().reset();
        TetrisPlayer player = this.soundPlayer;
        player.detach();
        if(this.tileRenderer != null) {
            this.tileRenderer.dispose();
        }

        if(this.spriteGroup != null) {
            this.spriteGroup.clearSprites();
        }

        if(this.stateFalling != null) {
            this.stateFalling.clear();
        }

        if(this.input != null && TetrisPlayer.hasOverlays()) {
            this.input.attach((SpriteGroup2)null);
            this.overlayRoot.attach((SpriteGroup2)null);
        }

        this.tileRenderer = null;
        this.spriteGroup = null;
    }

    private void startPlayer() {
        this.soundPlayer.start();
    }

    private void attachOverlays() {
        SpriteGroup2 base = SpriteGroup2.readFrom(this.data.get(0));
        this.input = SpriteGroup2.readFrom(this.data.get(10));
        this.input.attach(base);
        this.overlayRoot = SpriteGroup2.readFrom(this.data.get(55));
        this.overlayRoot.attach(base);
        Piece pltoken = this.soundPlayer.currentPiece;
        if(pltoken != null) {
            this.spriteGroup.applyState(pltoken, (byte)6);
        }

    }

    private void resumeWithPlayer() {
        this.dispatcher.setText(TextUtil.getDescText(0x4));
        this.dispatcher.setCommand(0xf);
        this.setControlsVisible(true);
        this.softDropCount = 3;
        this.soundPlayer.onResumePlay();
    }

    private void resumePlay() {
        this.dispatcher.setText(TextUtil.getDescText(0x4));
        this.dispatcher.setCommand(0xf);
        this.setControlsVisible(true);
        this.softDropCount = 3;
    }

    private void handleRoundEnd() {
        if(!this.soundPlayer.hasWon() && Engine.getInstance().getSaveData().gameType != 1) {
            this.openScreen((byte)1);
        } else {
            PlayState state = Engine.getInstance().getPlayState();
            state.setResult(this.soundPlayer.result);
            if(state.isComplete()) {
				state.advance();
				Engine.getInstance().saveProgress();
                byte gameType = Engine.getInstance().getSaveData().gameType;
                if(gameType == 0) {
					if(state.hasEnding())
					{
						handleCommand(23);
					}else
					{
						this.openScreen((byte)6);
					}
                } else if(gameType == 1) {
                    this.openScreen((byte)7);
                } else if(gameType == 2) {
                    this.openScreen((byte)7);
                }
            } else {
                this.softDropCount = 1;
            }
        }
    }

    private void resetControls() {
        this.arrowKeys.reset();
        this.soundPlayer.setBoost(false);
    }

    private void createPanels() {
        this.stateTouch = new CountdownScreen();
        this.stateFalling = new TitleScreen();
    }

    private void updateHud() {
        this.hudLayout.setText(this.soundPlayer.getHudText());
    }

    private void updateTileRenderer() {
        Piece shadow = this.soundPlayer.shadowPiece;
        if(shadow.visible && shadow.fits(0, 0x1)) {
            this.tileRenderer.show(shadow);
        } else {
            this.tileRenderer.hide();
        }

    }

    public final void updateSelection() {
		Engine engine = Engine.getInstance();
		Selector selector = engine.getSelector();
		if(selector.buffer.isLoaded() && pendingState != 2 && pendingState != 3 && pendingState != 6 && pendingState != 7) {
			selector.select(2 + engine.getPlayState().level, true);
		}
    }

    // Advances the screen state; returns true while the round is being played.
    private boolean updateState() {
		boolean playing = false;
        switch(this.softDropCount) {
            case 1:
                this.restartGame();
                break;
            case 2:
                if(this.soundPlayer.isLoaded()) {
                    this.isDropping = true;
                    this.stateFalling.start();
                    setupBoard();
                    resumeCheck();
                    this.softDropCount = 7;
                    overlay.hide();
                }
                break;
            case 3:
				playing = true;
				break;
            case 4:
                if(this.soundPlayer.hasWon()) {
                    this.openScreen((byte)2);
                } else {
                    this.openScreen((byte)3);
                }
                break;
            case 7:
                if(overlay.isDone()) {
                    this.openScreen((byte)4);
                }
                break;
            case 8:
                if(this.currentScreen.isLoaded()) {
                    this.currentScreen.prepare();
                    this.currentScreen.show();
                    showScreen();
                }
                break;
            case 9:
                if(this.popup.isLoaded()) {
                	openPopup();
                }
                break;
            default:
                break;
        }

		return playing;
    }

    private void setupBoard() {
		TetrisPlayer player;
        (player = this.soundPlayer).prepare();
        this.stateTouch.player = player;
        this.stateFalling.player = player;
        this.resetControls();
        GameApp app = OverlayNotifier.getInstance();
        app.resetCounters();
        app = OverlayNotifier.getInstance();
        app.setValue(17, 0);
        app = OverlayNotifier.getInstance();
        app.setValue(18, 0);
        this.spriteGroup = new SpriteGroup(player.board);
        this.spriteGroup.readSprites(this.data);
        this.tileRenderer = new TileRenderer(player.getTiles());
        this.tileRenderer.load(this.data, this.spriteGroup);
        this.rootScene.setVisible(false);
        if(TetrisPlayer.hasOverlays()) {
            this.attachOverlays();
        }

        this.stateTouch.attach(this);
        if(player.hasTitle()) {
            this.stateFalling.attach(this);
        }

        this.updateHud();
        if(this.isDropping) {
            this.isDropping = false;
            player.onFirstStart();
        }

        if(this.softDropCount != 9 && this.softDropCount != 6 && this.soundPlayer.isPaused()) {
            this.setControlsVisible(false);
            this.softDropCount = 7;
        }

        this.refreshTitle();
        this.showPreview();
        player.setScreen(this);
    }

    public final SpriteGroup2 getScene() {
        return this.scene;
    }

    public final void onReload()
	{
		super.onReload();
		
		restoring = (!isDropping);
		
		setupBoard();
	}
	
	public final void onHide() {
		wasRunning = softDropCount == 0 || softDropCount == 1 || softDropCount == 6 || softDropCount == 2;

        if(!wasRunning && popup == null && pendingState != 6 && pendingState != 7 && softDropCount == 0x3) {
			handleCommand(-20);
		}

		super.onHide();
	}

	public final void refreshOverlay()
	{
		if(this.currentScreen == null || !this.currentScreen.isBusy())
		{
			if(this.popup == null)
			{
		        overlay.hide();
			}
		}
	}
	
	public final void finishRound() {
		this.softDropCount = 4;
		if(this.soundPlayer.hasBonus) {
			this.stateTouch.showBonus(this.soundPlayer.bonus);
		}

	}

	private void closePopup(boolean restoreLabel)
	{
		overlay.hide();
		
		softDropCount = pieceScore;
		
		popup.hide();
		
		if(restoreLabel == true)
		{
			dispatcher.setText(TextUtil.getDescText(0x4));
			dispatcher.setCommand(0xf);
		}
		
		dataStream.setText(TextUtil.getDescText(0x2));
        dataStream.setCommand(-20);
		
        Engine.getInstance().getInputMode().set(2);
        
        if(pendingState != 0)
        {
			retryFlag = true;
			
			openScreen(pendingState);
		}
        else if (pieceScore == 3) {
            setControlsVisible(true);
        }
        
        resetControls();
		
		HoverTracker.getInstance().suspend();
        popup.dispose();
		
        popup = null;
		HoverTracker.getInstance().resume();
	}

    private void setControlsVisible(boolean visible) {
        this.input.setVisible(visible);
        this.panelBorder.sprite.content.setVisible(visible);
        this.stateTouch.setVisible(visible);
        this.stateFalling.setVisible(visible);
        this.spriteGroup.setVisible(visible);
        this.setButtonsVisible(visible);
    }

    public final void refreshTitle() {
        if(this.soundPlayer.hasTitle()) {
            this.stateFalling.refresh();
        }

    }

    private void openScreen(byte screenId) {
        this.clearSoftKeys();
        this.pendingState = screenId;
        switch(screenId) {
            case 1:
                this.currentScreen = new ModalScreen(this, this.dispatcher, this.dataStream);
                break;
            case 2:
                this.currentScreen = new StageScreen(this, this.dispatcher, this.dataStream);
                break;
            case 3:
                this.currentScreen = new GameScreen(this, this.dispatcher, this.dataStream);
                break;
            case 4:
                this.currentScreen = new SettingsMenu(this, this.dispatcher, this.dataStream);
                break;
            case 5:
                this.currentScreen = new ShopScreen(this, this.dispatcher, this.dataStream);
                break;
            case 6:
                this.currentScreen = new ResultScreen2(this, this.dispatcher, this.dataStream);
                break;
            case 7:
                this.currentScreen = new ResultScreen3(this, this.dispatcher, this.dataStream);
                break;
            default:
                break;
        }

        this.softDropCount = 8;
        this.currentScreen.open();
    }

    public final void showPreview() {
        Piece preview = this.soundPlayer.getPreviewPiece();
        if(preview != null) {
            this.spriteGroup.applyState(preview, (byte)5);
        }

    }

    private void closeScreen() {
        if(this.currentScreen != null && this.currentScreen.isLoaded()) {
            this.currentScreen.dispose();
        }

        this.currentScreen = null;
    }

    private void showScreen() {
        this.soundPlayer.pause();
        this.dataStream.setText(TextUtil.getDescText(2));
        this.dataStream.setCommand(-20);
        this.currentScreen.attach(this.scene);
        this.currentScreen.setRetry(this.retryFlag);
        this.retryFlag = false;
        this.setControlsVisible(false);
        Engine.getInstance().getInputMode().set(3);
        this.softDropCount = 5;
    }

    private void openPopup() {
        this.setControlsVisible(false);
        this.soundPlayer.pause();
        if(this.currentScreen != null) {
            this.currentScreen.cancel();
            this.closeScreen();
        }

        if(this.scene.isShown() && this.popup.isLoaded()) {
            this.popup.prepare();
            this.popup.attach(this.scene);
            this.popup.show();
            this.dispatcher.setText(TextUtil.getDescText(1));
            this.dispatcher.setCommand(-68);
            this.dataStream.setText(TextUtil.getDescText(0));
            this.dataStream.setCommand(13);
        }

        Engine.getInstance().getInputMode().set(3);
        this.softDropCount = 6;
    }

    private void showText(ByteString text) {
        this.messageLayout.setText(text);
        short height = (short)(15 * this.messageLayout.lineCount);
        this.locked.sprite.setSize((short)130, height);
        this.rootScene.setSize((short)130, height);
        this.rootScene.setVisible(true);
    }

    private void showTextResource(int resourceId) {
        if(this.slotTable.isOpen((byte)4)) {
            this.slotTable.close((byte)4);
        }

        ByteString text = ByteString.from(this.data.get(resourceId));
        this.showText(text);
        this.slotTable.open((byte)4);
    }

    private void sendDefaultToScreen() {
        this.sendToScreen(0);
    }

    private void sendToScreen(int key) {
        this.currentScreen.handle(key);
    }

    public final void refreshPieces() {
        TetrisPlayer player = this.soundPlayer;
        this.spriteGroup.applyState(player.currentPiece, (byte)6);
        this.spriteGroup.setPosition(player.shadowPiece, (byte)4);
    }

    private void resumeCheck() {
		updateSelection();
        overlay.refresh();
		
		if(this.wasRunning)
		{
			this.wasRunning = false;
			
			if(!this.restoring)
			{
				handleCommand(-20);
			}
		}
    }

    private void checkPieceState() {
        byte pieceState = this.soundPlayer.getPieceState();
        if(pieceState == 4 || pieceState == 5) {
            this.updateTileRenderer();
        }

    }

    public final void load() {
        super.load();
        this.slotTable.load(this.data, (byte)2, 14, 4);
		this.stateTouch.load();
		this.stateFalling.load();
        this.hudLayout = LineLayout.from(this.data.get(59));
        this.messageLayout = LineLayout.from(this.data.get(63));
        this.rootScene = SpriteGroup2.readFrom(this.data.get(60));
        SpriteFrames frames = SpriteFrames.from(this.data.get(5));
        SpriteFrames altFrames = SpriteFrames.from(this.data.get(6));
        SpriteFrames baseFrames = SpriteFrames.from(this.data.get(4));
        SpriteFrames lockFrames = SpriteFrames.from(this.data.get(62));
        this.backgroundBorder = new BorderPainter(SpriteGroup2.readFrom(this.data.get(58)), baseFrames);
        this.borderTop = new BorderPainter(SpriteGroup2.readFrom(this.data.get(7)), frames);
        this.headerBorder = new BorderPainter(SpriteGroup2.readFrom(this.data.get(8)), altFrames);
        this.panelBorder = new BorderPainter(SpriteGroup2.readFrom(this.data.get(11)), frames);
        this.borderBottom = new BorderPainter(SpriteGroup2.readFrom(this.data.get(12)), altFrames);
        this.locked = new BorderPainter(SpriteGroup2.readFrom(this.data.get(61)), lockFrames);
        short[] palette = ShortTriple.toShorts(this.data.get(3));
        this.savedData = SavedDataScreen.from(this.data.get(9));
        this.savedData.setData(palette);
        SavedDataScreen altData = SavedDataScreen.from(this.data.get(13));
        altData.setData(palette);
        this.pauseButton = ToggleSlot.from(this.data.get(65));
        this.defendButton = ToggleSlot.from(this.data.get(66));
        this.attackButton = ToggleSlot.from(this.data.get(67));
        this.resource = ToggleSlot.from(this.data.get(68));
        this.soundToggle = ToggleSlot.from(this.data.get(69));
        this.rowSeedButton = ToggleSlot.from(this.data.get(64));
    }

    public final void onShow() {
        super.onShow();
        byte gameMode = Engine.getInstance().getGameMode().mode;
        IconSet icons;
        if(gameMode == 5 || gameMode == 6 || gameMode == 7) {
            icons = IconSet.from(this.data.get(0x55));
        } else {
            icons = IconSet.from(this.data.get(0x56));
        }

        this.dispatcher.getView().setIcons(icons);
        this.dataStream.getView().setIcons(icons);
        resumeCheck();
        if(this.restoring) {
            this.restoring = false;
            this.resumeAfterRestore();
        }

        Engine.getInstance().getDisplay().setOffset((short)0x6c, (short)0xbc);
    }

    private void setButtonsVisible(boolean visible) {
        this.pauseButton.setVisible(visible);
        this.defendButton.setVisible(visible);
        this.attackButton.setVisible(visible);
        this.resource.setVisible(visible);
        this.soundToggle.setVisible(visible);
    }

    public final void onEnter() {
        Engine.getInstance().getGameMode().setMode((byte)1);
    }

    public final void clearSoftKeys() {
        this.dispatcher.setCommand(0);
        this.dataStream.setCommand(0);
    }

	public BattleScreen(int id, int layout)
	{
		super(id, layout);
		this.slotTable = Engine.getInstance().getSlotTable();
        this.pieceScore = 5;
        this.pendingState = 0;
        this.softDropCount = 0;
        this.isDropping = true;
        this.transition = 8;
        Engine.getInstance().getSelector().enabled = false;
        (Engine.getInstance().getGameMode()).lastIndex = -1;
    }

    public final void showHint(int hint) {
        if(hint != -1) {
            this.showTextResource('#' + hint);
            TetrisPlayer player = this.soundPlayer;
            player.onHintShown();
        }

    }
}
