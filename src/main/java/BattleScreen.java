/**
 * Runs a falling-block round for a TetrisPlayer taken from the engine's rules, and updateState
 * advances the phase once per frame. start makes the panels and the player, load and show read the
 * scene and build the board through setupBoard, and onFrame feeds the player only in phase 3. A
 * sub-screen passes through openScreen, phase 8, showScreen and phase 5, and the pause popup
 * passes through phase 9, openPopup and phase 6; both pause the player, and onAction or closePopup
 * then uses pendingState to resume, end the round or restart. Keys reach the player only in phase
 * 3, and touch buttons whenever it accepts input; dispose releases it all.
 */
public final class BattleScreen extends GameLevel2
{
    /**
     * Id of the sub-screen that openScreen opened (1 to 7), or 0 when there is none. onAction
     * reads and clears it to pick what follows, closePopup reopens the screen it names, and
     * updateSelection does nothing while it is 2, 3, 6 or 7.
     */
    public byte pendingState;
    // the screen's step (updateState): 0 the first load, 1 a restart, 2 the load after it, 3 in play, 4 the round over,
    // 5 a sub-screen shown, 6 the pause popup shown, 7 the mode's intro awaited, 8 a sub-screen loading, 9 the popup loading
    public byte phase;
    // a round is to be set up (setupBoard starts it); false while the set-up round is kept (re-entry, the app shown again)
    public boolean freshRound;
    public SlotTable3 slotTable;
    public ToggleSlot resource;
    public TetrisPlayer player;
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
    /**
     * The phase closePopup returns to, 5 by default. Command -20 saves the current phase unless it
     * is already 6, so a second popup request keeps the phase from before the first.
     */
    public byte phaseBeforePopup;
    /**
     * Set by onHide when the phase was 0, 1, 2 or 6; resumeCheck clears it and then requests the
     * pause popup unless a restore is under way.
     */
    public boolean wasRunning;
    public TimedAction currentScreen;
    /**
     * Handed to the next sub-screen's begin(); closePopup sets it when it reopens a pending
     * screen, and showScreen clears it after use.
     */
    public boolean retryFlag;
    public SlotGroup popup;
    public SavedDataScreen savedData;
    /**
     * True from onReload or show until resumeAfterRestore runs, so that resumeCheck does not
     * request the popup itself.
     */
    public boolean restoring;

	/**
	 * Begins loading the primary selector buffer for PlayState.version(), fresh panels and the
	 * player; the player is made only when none is kept from an earlier entry, and isComplete
	 * waits on all of these.
	 */
	public final void start()
	{
		super.start();
		Engine.getInstance().getSelector().reset(); // the menus' mute (LayerManager.deactivateOverlay) ends: the game's music plays
		Engine.getInstance().getRouter().ensureSlot();
    	
		int index = PlayState.version();
    	Engine.getInstance().getSelector().buffer.ensurePrimary(index);
		
		createPanels();
		
		stateTouch.reset();
		stateFalling.reset();
		
		if(player == null)
		{
			createPlayer();
		}
		
		startPlayer();

    	// Re-entered while the popup was shown: the popup is loaded again, and phase 9 makes
    	// updateState call openPopup once it has loaded.
    	if(freshRound == false && phase == 6)
    	{
    		phase = 9;
    		popup = new SlotGroup();
    		popup.open();
    	}
	}

	/**
	 * Takes the result of the sub-screen that just ended, which pendingState names. Screen 4
	 * resumes play with player.resume, 5 resumes without it, and 2 and 3 go to handleRoundEnd. For
	 * 6 and 7, result 3 restarts (phase 1) and anything else forwards command 27 or -62; for any
	 * other screen, result 3 also resets the PlayState cursor and anything else forwards -62.
	 */
	public final void onAction(int result)
	{
        byte state = pendingState;
        
        // Cleared before the branches, since handleRoundEnd may open the next screen and set it
        // again.
        pendingState = 0;
        
        closeScreen();
        
        // Back to audio mode 2, the in-play key set, from the mode 3 that showScreen set.
        Engine.getInstance().getAudio().setMode(2);
        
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
				phase = 0x1;
			}
			else
			{
				int command = 27;
				if(state == 7)
				{
					command = -62;
				}
				isUnlocked(command);
			}
		}
		else
		{
			if(result == 3)
			{
				Engine.getInstance().getPlayState().resetCursor();
				phase = 0x1;
			}
			else
			{
				isUnlocked(-62);
			}
		}

		resetControls();
	}

	/**
	 * In phase 6 the popup must have loaded as well; in any other phase the popup is not checked
	 * and may be null.
	 */
	public final boolean isComplete() {
        Engine engine = Engine.getInstance();
        return super.isComplete() && this.player != null && this.player.IsResourceActive() && this.stateTouch.isReady() && this.stateFalling.isReady() && engine.getSelector().buffer.hasPrimary() && engine.getRouter().isActive() && (this.phase != 6 || this.popup.isLoaded());
	}

	/**
	 * Releases in order: the rules, the selector and its primary buffer, the six border painters,
	 * the popup and the sub-screen, both panels, the two overlay groups, and then the board. The
	 * border, panel and overlay fields are nulled as they go.
	 */
	public final void dispose()
	{
		Engine engine = Engine.getInstance();
		engine.getRules().release();
        engine.getSelector().reset();
        engine.getSelector().buffer.releasePrimary();
		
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

        // A popup that has not finished loading is dropped without being disposed.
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
            input.setParent((SpriteGroup2)null);
            input = null;
        }

        if(overlayRoot != null) {
            overlayRoot.setParent((SpriteGroup2)null);
            overlayRoot = null;
        }

        // releaseBoard disposes the player, so player must be set here.
        releaseBoard();
        if(slotTable != null) {
            // Removes the slot range from 2 that load filled through loadRange.
            slotTable.removeRange((byte)2, 4);
        }

        engine.getRouter().clear();
        super.dispose();
	}

    /**
     * The player and the arrow keys run only while updateState reports phase 3. stateTouch keeps
     * updating whenever the player's resource is active, whether the player is paused or not.
     */
    public final void onFrame(int x, int y) {
        if(updateState()) {
            player.update(x, y);
            this.arrowKeys.tick(y);
            checkPieceState();
        }

        if(player != null && player.IsResourceActive()) {
            stateTouch.update(y);
        }

        super.onFrame(x, y);
    }

    /**
     * Runs a soft-key or forwarded command and returns true when this screen or the base screen
     * handled it. -68 is the left key while the popup is up (openPopup sets it): it re-sends the
     * popup's current value, or the sub-screen's command when no popup exists. 12 restarts, 13
     * closes the popup, 15 opens screen 5, and 3, 4, 5 and 11 go to the open sub-screen.
     */
    public final boolean isUnlocked(int key) {
        boolean handled = true;
        switch(key) {
            case -68:
                if(this.popup != null) {
                    this.isUnlocked(this.popup.currentValue());
                } else {
                    this.isUnlocked(((ModalScreen)this.currentScreen).getCommand());
                }
                break;
            // -20 is the right soft key that showScreen and closePopup set; it loads the pause
            // popup, which updateState shows in phase 9 once it has loaded.
            case -20:
				if(phase != 6)
				{
					phaseBeforePopup = phase;
				}
				
				// The soft keys go blank until openPopup gives them the popup's commands.
				clearSoftKeys();
				phase = 9;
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
                // Returning to 5 rather than 3 keeps closePopup from showing the controls.
                // pendingState is 0 by then, so closePopup reopens no screen, and phase 1 below
                // then replaces the phase it restored.
                phaseBeforePopup = 5;
                if(currentScreen != null) {
                    currentScreen.finish();
                    closeScreen();
                }

                pendingState = 0;
                Engine.getInstance().getPlayState().resetCursor();
                closePopup(false);
                phase = 1;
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

        if(!handled && !super.isUnlocked(key)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Touch events; only action -125 is handled here. attackButton and resource go through
     * handleTap and handleSwipe as keys 3 and 4, so they move as LEFT and RIGHT do and only in
     * phase 3. soundToggle holds soft drop while active is 1. The other buttons act once on press:
     * pauseButton turns (direction 3, as UP does in handleGameKey), defendButton sets direction 2,
     * rowSeedButton holds and input hard-drops.
     */
    public final boolean dispatch(Cell target, int action, int active) {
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
                    this.handleTap(key);
                } else {
                    this.handleSwipe(key);
                }
            } else if(target == this.soundToggle) {
                if(player.canAcceptInput()) {
                    if(active == 0x1) {
                        player.setSoftDrop(true);
                    } else {
                        player.setSoftDrop(false);
                    }
                }
            } else if(active == 0x1) {
                if(player.canAcceptInput()) {
                    if(target == this.pauseButton) {
                        player.setDirection(3);
                    } else if(target == this.defendButton) {
                        player.setDirection(2);
                    } else if(target == this.rowSeedButton) {
                        player.Hold();
                    } else if(target == this.attackButton) {
                        player.setDirection(0);
                    } else if(target == this.resource) {
                        player.setDirection(1);
                    } else if(target == this.input) {
                        player.HardDrop();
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

        if(!handled && !super.dispatch(target, action, active)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * In phase 3 a press goes first to the keypad mapping and then to the arrow handler; outside
     * play, or when neither takes it, the base screen handles it.
     */
    public final boolean handleTap(int keyCode) {
        if(this.phase == 3 && this.handleGameKey(keyCode, true)) {
            return true;
        }
        boolean handled = false;
        if(this.phase == 3 && this.arrowKeys.press(keyCode)) {
            handled = true;
        }

        if(handled) {
            return true;
        } else {
            return super.handleTap(keyCode);
        }
    }

    /**
     * The release counterpart of handleTap, in the same order: keypad mapping, then the arrow
     * handler, then the base screen.
     */
    public final boolean handleSwipe(int keyCode) {
        if(this.phase == 3 && this.handleGameKey(keyCode, false)) {
            return true;
        }
        boolean handled = false;
        if(this.phase == 3 && (keyCode == 3 || keyCode == 4) && this.arrowKeys.release(keyCode)) { // only the arrows: release() takes every key, the soft keys too
            handled = true;
        }

        if(handled) {
            return true;
        } else {
            return super.handleSwipe(keyCode);
        }
    }

    // The keypad in play (Audio mode 2 gives 2, 4, 5, 6 and 8 keys of their own): UP or 2 turns, 4 and 6 move as
    // LEFT and RIGHT do, DOWN or 8 drops faster while held, FIRE or 5 drops, * or # holds; as the touch buttons do
    private boolean handleGameKey(int key, boolean pressed) {
        // Keys 11 and 13 are fed to the arrow handler as 3 and 4, so they press and release
        // exactly as the arrows do.
        if(key == 11 || key == 13) {
            return pressed ? this.arrowKeys.press(key == 11 ? 3 : 4) : this.arrowKeys.release(key == 11 ? 3 : 4); // LEFT 3, RIGHT 4
        }
        // Soft-drop keys count as handled even when the player refuses input, so they never reach
        // the base screen.
        if(key == 2 || key == 15) {
            if(player.canAcceptInput()) {
                player.setSoftDrop(pressed);
            }
            return true;
        }
        // The remaining game keys act only on press: 1 or 9 turns, 20 or 12 hard-drops, and 17 or
        // 18 holds.
        boolean gameKey = key == 1 || key == 9 || key == 20 || key == 12 || key == 17 || key == 18;
        if(pressed && gameKey && player.canAcceptInput()) {
            if(key == 1 || key == 9) {
                player.setDirection(3);
            } else if(key == 20 || key == 12) {
                player.HardDrop();
            } else {
                player.Hold();
            }
        }
        // Also returned on release, so a game key's release is consumed rather than passed on.
        return gameKey;
    }

    /**
     * Runs after a re-entry rebuilds the board: it tells the player it has started again and, if
     * the popup was up (phase 6), puts the popup back over the new scene.
     */
    private void resumeAfterRestore() {
        this.player.onStarted();
        if(this.phase == 6) {
            this.openPopup();
        }

    }

    /**
     * Discards the round and starts another. The rules, the old board and the old player go, and
     * arrowKeys is dropped because it wraps the old player. A new player is then taken and
     * acquired, and phase 2 waits in updateState for its resource.
     */
    private void restartGame() {
        Engine.getInstance().getRules().release();
        releaseBoard();
        this.arrowKeys = null;
        createPlayer();
        startPlayer();
        this.phase = 2;
    }

    private void createPlayer() {
        this.player = Engine.getInstance().getRules().get();
        // The arrow handler wraps this player, so the two are made together.
        this.arrowKeys = new ArrowKeyHandler(this.player);
    }

    /**
     * Precondition: player is set. The overlay groups are detached only when
     * TetrisPlayer.hasOverlays() is true, the same test under which attachOverlays attached them.
     */
    private void releaseBoard() {
		Engine.getInstance().getSelector().reset();
        player.dispose();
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
            this.input.setParent((SpriteGroup2)null);
            this.overlayRoot.setParent((SpriteGroup2)null);
        }

        this.tileRenderer = null;
        this.spriteGroup = null;
    }

    private void startPlayer() {
        this.player.acquire();
    }

    /**
     * Hangs the input group (entry 10) and the overlay root (entry 55) under the group at entry 0,
     * and draws any held piece in layer 6, as refreshPieces does.
     */
    private void attachOverlays() {
        SpriteGroup2 base = SpriteGroup2.fromObject(this.data.get(0));
        this.input = SpriteGroup2.fromObject(this.data.get(10));
        this.input.setParent(base);
        this.overlayRoot = SpriteGroup2.fromObject(this.data.get(55));
        this.overlayRoot.setParent(base);
        Piece pltoken = this.player.heldPiece;
        if(pltoken != null) {
            this.spriteGroup.applyState(pltoken, (byte)6);
        }

    }

    /**
     * Returns to play after screen 4: it restores the in-play soft key (text 4, command 15 opens
     * screen 5), shows the controls, sets phase 3 and resumes the paused player.
     */
    private void resumeWithPlayer() {
        this.dispatcher.setText(TextUtil.getDescText(0x4));
        this.dispatcher.setCommand(0xf);
        this.setControlsVisible(true);
        this.phase = 3;
        this.player.resume();
    }

    /**
     * Returns to play after screen 5, set up as in resumeWithPlayer but without calling
     * player.resume.
     */
    private void resumePlay() {
        this.dispatcher.setText(TextUtil.getDescText(0x4));
        this.dispatcher.setCommand(0xf);
        this.setControlsVisible(true);
        this.phase = 3;
    }

    /**
     * A lost round outside mode 1 shows screen 1. Otherwise the player's rank is added to the
     * PlayState, and while the PlayState is not finished, phase 1 starts the next round. Once it
     * is finished, the turn is closed and the registry saved; mode 0 then forwards 23 on the last
     * row or shows screen 6, and modes 1 and 2 show screen 7.
     */
    private void handleRoundEnd() {
        if(!this.player.hasWon() && Engine.getInstance().getSave().mode != 1) {
            this.openScreen((byte)1);
        } else {
            PlayState state = Engine.getInstance().getPlayState();
            state.addSlot(this.player.rank);
            if(state.isFinished()) {
				state.finishTurn();
				Engine.getInstance().registry.saveAll();
                byte gameType = Engine.getInstance().getSave().mode;
                if(gameType == 0) {
					if(state.isLastRow())
					{
						isUnlocked(23);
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
                this.phase = 1;
            }
        }
    }

    /**
     * Runs after each popup or sub-screen closes and at board setup, so a direction or soft drop
     * held when it opened does not stay on.
     */
    private void resetControls() {
        this.tick(); // the keys go to the scene again: the closed popup's or sub-screen's entry had the focus
        this.arrowKeys.reset();
        this.player.setSoftDrop(false);
    }

    private void createPanels() {
        this.stateTouch = new CountdownScreen();
        this.stateFalling = new TitleScreen();
    }

    private void updateHud() {
        this.hudLayout.setText(this.player.GetName());
    }

    /**
     * Draws the current piece through the tile renderer only while soft drop is on and the piece
     * can still move one row down (canMoveBy(0, 1)); otherwise the tile panels are cleared.
     */
    private void updateTileRenderer() {
        Piece shadow = this.player.currentPiece;
        if(shadow.softDrop && shadow.canMoveBy(0, 0x1)) {
            this.tileRenderer.renderPiece(shadow);
        } else {
            this.tileRenderer.clearPanels();
        }

    }

    /**
     * Selects entry 2 plus the PlayState level, so level 3 selects entry 5. This happens only once
     * the primary buffer is loaded and while no screen 2, 3, 6 or 7 is pending.
     */
    public final void updateSelection() {
		Engine engine = Engine.getInstance();
		Selector selector = engine.getSelector();
		if(selector.buffer.hasPrimary() && pendingState != 2 && pendingState != 3 && pendingState != 6 && pendingState != 7) {
			selector.select(2 + engine.getPlayState().level, true);
		}
    }

    // Advances the screen state; returns true while the round is being played.
    private boolean updateState() {
		boolean playing = false;
        switch(this.phase) {
            // Restart: restartGame leaves phase 2 for the next frame.
            case 1:
                this.restartGame();
                break;
            case 0: // the first round: start() has begun loading the player
            case 2:
                // Waits frame by frame until the player's resource is active, then builds the
                // board and moves to phase 7.
                if(this.player.IsResourceActive()) {
                    this.freshRound = true;
                    this.stateFalling.start();
                    setupBoard();
                    resumeCheck();
                    this.phase = 7;
                    slotTable.removeRange((byte)0, 1);
                }
                break;
            case 3:
				playing = true;
				break;
            // Round over (finishRound sets this): screen 2 for a win, 3 otherwise. openScreen
            // moves on to phase 8, so this runs only once.
            case 4:
                if(this.player.hasWon()) {
                    this.openScreen((byte)2);
                } else {
                    this.openScreen((byte)3);
                }
                break;
            case 7:
                // Waits until slot 0 is gone, then shows screen 4.
                if(!slotTable.hasSlot((byte)0)) {
                    this.openScreen((byte)4);
                }
                break;
            case 8:
                // A loading sub-screen is initialised, started and shown once isBusy is true, and
                // showScreen moves to phase 5.
                if(this.currentScreen.isBusy()) {
                    this.currentScreen.onInit();
                    this.currentScreen.onStart();
                    showScreen();
                }
                break;
            case 9:
                // The loading popup is opened once it has loaded, and openPopup moves to phase 6.
                if(this.popup.isLoaded()) {
                	openPopup();
                }
                break;
            default:
                break;
        }

		return playing;
    }

    /**
     * Builds the board for the player's round and hooks the panels and the scene to it. The first
     * load, show and onReload all call it.
     */
    private void setupBoard() {
        if(this.freshRound) player.onEnter(); else player.load(); // the first start sets the round up; a re-entry only reads the mode's record again
        this.stateTouch.player = player;
        this.stateFalling.player = player;
        this.resetControls();
        GameApp app = GameApp.getInstance();
        // After restoreKeys, keys 17 and 18 are set to 0 on every setup.
        app.restoreKeys();
        app = GameApp.getInstance();
        app.setKey(17, 0);
        app = GameApp.getInstance();
        app.setKey(18, 0);
        // Each setup makes a new sprite group over this player's board and reads its nine layers
        // from data.
        this.spriteGroup = new SpriteGroup(player.board);
        this.spriteGroup.readSprites(this.data);
        this.tileRenderer = new TileRenderer(player.Spacing());
        this.tileRenderer.bindScene(this.data, this.spriteGroup);
        // The message box stays hidden until showText opens it.
        this.rootScene.setVisible(false);
        if(TetrisPlayer.hasOverlays()) {
            this.attachOverlays();
        }

        this.stateTouch.refresh(this);
        if(player.hasTitle()) {
            this.stateFalling.refresh(this);
        }

        this.updateHud();
        // The intro runs only on the first setup of a round; clearing freshRound makes later
        // setups reload instead.
        if(this.freshRound) {
            this.freshRound = false;
            player.EnterIntro();
        }

        // A paused player with no popup hides the controls and waits in phase 7 for screen 4.
        if(this.phase != 9 && this.phase != 6 && this.player.isPaused()) {
            this.setControlsVisible(false);
            this.phase = 7;
        }

        this.refreshTitle();
        this.showPreview();
        player.attach(this);
    }

    public final SpriteGroup2 getScene() {
        return this.sceneRef;
    }

    public final void onReload()
	{
		super.onReload();
		
		// Read before setupBoard, which clears freshRound on a first setup and would otherwise
		// make a first load look like a restore.
		restoring = (!freshRound);
		
		setupBoard();
		if(restoring) { // the app shown again (-54): the kept player's pieces on the new board, the popup over it (show() restores a re-entered scene)
			restoring = false;
			resumeAfterRestore();
		}
	}
	
	/**
	 * Records whether the screen was loading, restarting or paused (phase 0, 1, 2 or 6) so that
	 * resumeCheck requests the popup on return. During play, with no popup and no screen 6 or 7
	 * pending, the popup is requested at once.
	 */
	public final void onHide() {
		wasRunning = phase == 0 || phase == 1 || phase == 6 || phase == 2;

        if(!wasRunning && popup == null && pendingState != 6 && pendingState != 7 && phase == 0x3) {
			isUnlocked(-20);
		}

		super.onHide();
	}

	/**
	 * Removes the slot range from 0 only when no sub-screen is loaded and no popup exists.
	 */
	public final void refreshOverlay()
	{
		if(this.currentScreen == null || !this.currentScreen.isBusy())
		{
			if(this.popup == null)
			{
		        slotTable.removeRange((byte)0, 1);
			}
		}
	}
	
	/**
	 * Ends play: phase 4 makes the next updateState open screen 2 or 3, and any bonus the player
	 * has is shown first.
	 */
	public final void finishRound() {
		this.phase = 4;
		if(this.player.hasBonus) {
			this.stateTouch.showBonus(this.player.bonus);
		}

	}

	/**
	 * Hides and disposes the popup and returns to phaseBeforePopup. A pending sub-screen is
	 * reopened with retryFlag set; otherwise the controls are shown only when the phase was 3.
	 * restoreLabel also brings back the in-play left key with command 15.
	 */
	private void closePopup(boolean restoreLabel)
	{
		slotTable.removeRange((byte)0, 1);
		
		phase = phaseBeforePopup;
		
		popup.hide();
		
		if(restoreLabel == true)
		{
			dispatcher.setText(TextUtil.getDescText(0x4));
			dispatcher.setCommand(0xf);
		}
		
		dataStream.setText(TextUtil.getDescText(0x2));
        dataStream.setCommand(-20);
		
        Engine.getInstance().getAudio().setMode(2);
        
        if(pendingState != 0)
        {
			retryFlag = true;
			
			openScreen(pendingState);
		}
        else if (phaseBeforePopup == 3) {
            setControlsVisible(true);
        }
        
        resetControls();
		
		// Hover tracking is suspended while the popup is disposed and resumed after the reference
		// is dropped.
		HoverTracker.getInstance().suspend();
        popup.dispose();
		
        popup = null;
		HoverTracker.getInstance().resume();
	}

    /**
     * Shows or hides everything drawn for play; rowSeedButton is not part of setButtonsVisible and
     * keeps its own visibility.
     */
    private void setControlsVisible(boolean visible) {
        this.input.setVisible(visible);
        this.panelBorder.parent.setVisible(visible);
        this.stateTouch.setVisible(visible);
        this.stateFalling.setVisible(visible);
        this.spriteGroup.setVisible(visible);
        this.setButtonsVisible(visible);
    }

    public final void refreshTitle() {
        if(this.player.hasTitle()) {
            this.stateFalling.updateLabel();
        }

    }

    /**
     * Blanks the soft keys, records screenId as pendingState, creates the screen for ids 1 to 7
     * and moves to phase 8, where updateState waits for the screen to load.
     */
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
                this.currentScreen = new pieceQueue(this, this.dispatcher, this.dataStream);
                break;
            default:
                break;
        }

        this.phase = 8;
        this.currentScreen.acquireHandle();
    }

    /**
     * The next piece is drawn in layer 5, beside the held piece in layer 6 and the current piece
     * in layer 4 (see refreshPieces).
     */
    public final void showPreview() {
        Piece preview = this.player.PeekNext();
        if(preview != null) {
            this.spriteGroup.applyState(preview, (byte)5);
        }

    }

    /**
     * Disposes only a screen whose isBusy is true, but drops the reference in every case.
     */
    private void closeScreen() {
        if(this.currentScreen != null && this.currentScreen.isBusy()) {
            this.currentScreen.dispose();
        }

        this.currentScreen = null;
    }

    /**
     * Shows the loaded sub-screen: it pauses the player, sets the right soft key to -20 for the
     * popup, hides the controls, switches to audio mode 3 and moves to phase 5.
     */
    private void showScreen() {
        this.player.pause();
        this.dataStream.setText(TextUtil.getDescText(2));
        this.dataStream.setCommand(-20);
        this.currentScreen.attachTarget(this.sceneRef);
        this.currentScreen.begin(this.retryFlag);
        this.currentScreen.attachTarget(this.sceneRef); // on top again: begin() put it first, under the board
        this.retryFlag = false;
        this.setControlsVisible(false);
        Engine.getInstance().getAudio().setMode(3);
        this.phase = 5;
    }

    /**
     * Puts the loaded popup up: it hides the controls, pauses the player and ends any sub-screen
     * first. The popup's assets and soft keys (left -68 re-sends its value, right 13 closes it)
     * are set only when the scene is the root and the popup has loaded. Phase 6 and audio mode 3
     * are set in any case.
     */
    private void openPopup() {
        this.setControlsVisible(false);
        this.player.pause();
        if(this.currentScreen != null) {
            this.currentScreen.finish();
            this.closeScreen();
        }

        if(this.sceneRef.isRoot() && this.popup.isLoaded()) {
            this.popup.loadAssets();
            this.popup.setTarget(this.sceneRef);
            this.popup.refresh();
            this.dispatcher.setText(TextUtil.getDescText(1));
            this.dispatcher.setCommand(-68);
            this.dataStream.setText(TextUtil.getDescText(0));
            this.dataStream.setCommand(13);
        }

        Engine.getInstance().getAudio().setMode(3);
        this.phase = 6;
    }

    /**
     * Sizes the message box to 130 wide and 15 per text line, so three lines give a height of 45,
     * then shows it.
     */
    private void showText(ByteString text) {
        this.messageLayout.setText(text);
        short height = (short)(15 * this.messageLayout.lineCount);
        this.locked.parent.setSize((short)130, height);
        this.rootScene.setSize((short)130, height);
        this.rootScene.setVisible(true);
    }

    /**
     * Shows data entry resourceId as text in slot 4, resetting the slot first if it is already
     * visible.
     */
    private void showTextResource(int resourceId) {
        if(this.slotTable.isVisible((byte)4)) {
            this.slotTable.resetSlot((byte)4);
        }

        ByteString text = ByteString.cast(this.data.get(resourceId));
        this.showText(text);
        this.slotTable.showSlotFully((byte)4);
    }

    private void sendDefaultToScreen() {
        this.sendToScreen(0);
    }

    private void sendToScreen(int key) {
        this.currentScreen.interrupt(key);
    }

    /**
     * Rebinds the held piece to layer 6 with its blocks laid out, and the current piece to layer 4
     * without layout.
     */
    public final void refreshPieces() {
        this.spriteGroup.applyState(player.heldPiece, (byte)6);
        this.spriteGroup.setPosition(player.currentPiece, (byte)4);
    }

    /**
     * Refreshes the selection and the camera overlay, then uses up wasRunning. The popup is
     * requested unless a restore is under way; in that case resumeAfterRestore brings the popup
     * back, but only if the phase is 6.
     */
    private void resumeCheck() {
		updateSelection();
        Engine.getInstance().getCamera().refreshOverlay();
		
		if(this.wasRunning)
		{
			this.wasRunning = false;
			
			if(!this.restoring)
			{
				isUnlocked(-20);
			}
		}
    }

    /**
     * Piece states 4 and 5 refresh the tile renderer on each played frame.
     */
    private void checkPieceState() {
        byte pieceState = this.player.GetState();
        if(pieceState == 4 || pieceState == 5) {
            this.updateTileRenderer();
        }

    }

    /**
     * Reads the scene from data entries: the slot range through loadRange, the HUD and message
     * layouts (59, 63), and the message box group (60). It also builds six border painters over
     * frames 4, 5, 6 and 62, one palette (3) shared by the SavedDataScreens at 9 and 13, and the
     * six touch buttons at 64 to 69.
     */
    public final void load() {
        super.load();
        this.slotTable.loadRange(this.data, (byte)2, 14, 4);
		this.stateTouch.load();
		this.stateFalling.load();
        this.hudLayout = LineLayout.fromObject(this.data.get(59));
        this.messageLayout = LineLayout.fromObject(this.data.get(63));
        this.rootScene = SpriteGroup2.fromObject(this.data.get(60));
        SpriteFrames frames = SpriteFrames.castFrom(this.data.get(5));
        SpriteFrames altFrames = SpriteFrames.castFrom(this.data.get(6));
        SpriteFrames baseFrames = SpriteFrames.castFrom(this.data.get(4));
        SpriteFrames lockFrames = SpriteFrames.castFrom(this.data.get(62));
        this.backgroundBorder = new BorderPainter(SpriteGroup2.fromObject(this.data.get(58)), baseFrames);
        this.borderTop = new BorderPainter(SpriteGroup2.fromObject(this.data.get(7)), frames);
        this.headerBorder = new BorderPainter(SpriteGroup2.fromObject(this.data.get(8)), altFrames);
        this.panelBorder = new BorderPainter(SpriteGroup2.fromObject(this.data.get(11)), frames);
        this.borderBottom = new BorderPainter(SpriteGroup2.fromObject(this.data.get(12)), altFrames);
        this.locked = new BorderPainter(SpriteGroup2.fromObject(this.data.get(61)), lockFrames);
        short[] palette = Interpolator.toShortArray(this.data.get(3));
        this.savedData = SavedDataScreen.asSavedDataScreen(this.data.get(9));
        this.savedData.setData(palette);
        SavedDataScreen altData = SavedDataScreen.asSavedDataScreen(this.data.get(13));
        altData.setData(palette);
        this.pauseButton = ToggleSlot.from(this.data.get(65));
        this.defendButton = ToggleSlot.from(this.data.get(66));
        this.attackButton = ToggleSlot.from(this.data.get(67));
        this.resource = ToggleSlot.from(this.data.get(68));
        this.soundToggle = ToggleSlot.from(this.data.get(69));
        this.rowSeedButton = ToggleSlot.from(this.data.get(64));
    }

    public final void show() {
        super.show();
        group.register(); // the scene root ticks onFrame (GameLevel2 never registers it; SpeedScreen/TimedLevel register theirs in show() too)
        byte gameMode = Engine.getInstance().getSceneManager().currentScene;
        IconSet icons;
        // Both soft-key panels take their icons from entry 0x55 in scenes 5, 6 and 7, and from
        // entry 0x56 otherwise.
        if(gameMode == 5 || gameMode == 6 || gameMode == 7) {
            icons = IconSet.cast(this.data.get(0x55));
        } else {
            icons = IconSet.cast(this.data.get(0x56));
        }

        this.dispatcher.getPanel().setFont(icons);
        this.dataStream.getPanel().setFont(icons);
        if(!this.freshRound) { // re-entered (back from the options over the paused game): the kept player's board again, restored below
            this.restoring = true;
            this.setupBoard();
        }
        // Runs before the restore, so a set restoring flag keeps it from requesting the popup.
        resumeCheck();
        if(this.restoring) {
            this.restoring = false;
            this.resumeAfterRestore();
        }

        Engine.getInstance().getBoard().sendPoint((short)0x6c, (short)0xbc);
    }

    private void setButtonsVisible(boolean visible) {
        this.pauseButton.setVisible(visible);
        this.defendButton.setVisible(visible);
        this.attackButton.setVisible(visible);
        this.resource.setVisible(visible);
        this.soundToggle.setVisible(visible);
    }

    public final void onReset() {
        Engine.getInstance().getSceneManager().setMode((byte)1);
    }

    /**
     * Sets both soft keys to command 0 while a popup or sub-screen loads.
     */
    public final void clearSoftKeys() {
        this.dispatcher.setCommand(0);
        this.dataStream.setCommand(0);
    }

	/**
	 * Starts in phase 0 with a fresh round pending and phaseBeforePopup at 5; it also disables the
	 * selector and sets the scene manager's current scene to -1.
	 */
	public BattleScreen(int id, int layout)
	{
		super(id, layout);
		this.slotTable = Engine.getInstance().getSlotTable();
        this.phaseBeforePopup = 5;
        this.pendingState = 0;
        this.phase = 0;
        this.freshRound = true;
        this.state = 8;
        Engine.getInstance().getSelector().enabled = false;
        (Engine.getInstance().getSceneManager()).currentScene = -1;
    }

    /**
     * -1 means no hint. Otherwise the text shown is data entry '#' plus hint, that is 35 plus
     * hint, so hint 2 shows entry 37.
     */
    public final void showHint(int hint) {
        if(hint != -1) {
            this.showTextResource('#' + hint);
            player.onHintShown();
        }

    }
}
