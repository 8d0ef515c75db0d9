/**
 * Runs one player's falling-block round. It keeps the board, the falling, held and ghost pieces,
 * the timers and the goal counters, and leaves mode-specific rules to overridable hooks and
 * abstract text ids. Play moves through ten state objects built in CreateStates: SetState swaps
 * the active one, and update feeds it each frame after adding the frame's time to the score and
 * checking the target score. Input arrives through setDirection, setSoftDrop, HardDrop and Hold.
 * OnPieceLocked and ClearLines apply a locked piece and count full rows, EvaluateClear and
 * ApplyLines score them, and CheckCompleted and UpdateEndReason decide when the round ends. The
 * constructor must run first, then attach (renderer and sprites) and then onEnter (theme record
 * and piece queue).
 */
public abstract class TetrisPlayer
{
	/**
	 * Set from lineGoal in onEnter and lowered by ApplyLines, never below zero; when a line goal
	 * exists, updateReady counts the goal as met once this reaches zero.
	 */
	public int linesLeft;
	public StartState readyState;
	/**
	 * Row count of the scratch occupancy grid built by InitOccupancy; FreeOccupancy and
	 * ClearOccupancy loop over this many rows.
	 */
	public int occupancyRows;
	public Piece heldPiece;
	/**
	 * Zero means the mode has no line goal, and then goalMet follows targetReached instead.
	 */
	public int lineGoal;
	/**
	 * Grows by each frame's time in update while endReason is 0, and is compared with targetScore
	 * there.
	 */
	public int score;
	public short[] cellShapes;
	public Board board;
	/**
	 * Rows fallen in the last hard drop times 13; HandleLock plays the trail effect only above 26,
	 * so a drop of three or more rows (39 or more).
	 */
	public int dropDistance;
	/**
	 * Set by updateReady from the goals, or forced true by RequestLock; hasWon reports it.
	 */
	public boolean goalMet;
	public boolean backToBack;
	public Caption popupTitle;
	public ChargeAction placedState;
	public FormScreen riseState;
	public int pendingGarbage;
	public Piece ghostPiece;
	public int level;
	/**
	 * Once RequestLock sets this, CheckCompleted reports completion whatever the goals say.
	 */
	public boolean forceStep;
	public boolean toppedOut;
	/**
	 * Null except while ScatterPieces runs; indexed by board row minus occupancyTop, then by
	 * column 0–9.
	 */
	public boolean[][] occupancy;
	/**
	 * Milliseconds between gravity steps, taken from GetSpeed(level); for example 1000 at level 1.
	 */
	public int fallDelay;
	public int stepDelay;
	public ActorState state;
	public BattleScreen parent;
	public GameContext2 pieces;
	/**
	 * Move and rotation budget for the current piece, reset to 15; each successful move or
	 * rotation spends one.
	 */
	public int movesLeft;
	public int themeId;
	public int variant;
	public boolean hardDropped;
	public int targetScore;
	public int dropTimer;
	public Description popupText;
	/**
	 * Two thresholds read from the level record; ComputeRank gives rank 0 for reaching index 0,
	 * rank 1 for index 1, otherwise 2.
	 */
	public int[] rankThresholds = new int[2];
	/**
	 * Board row that occupancy row 0 stands for.
	 */
	public int occupancyTop;
	/**
	 * Number of live marker blocks with a non-zero mask: CreateMarkerPiece adds one and
	 * ReleasePiece takes one away.
	 */
	public int markedCount;
	public short[] trailPositionPath;
	/**
	 * Ascending thresholds from BuildStepTable, searched by FindStep.
	 */
	public int[] stepTable;
	public SpriteGroup sprites;
	public SlotTable3 slotTable;
	public boolean targetReached;
	public TileSlot resource;
	/**
	 * Number of full rows found by ClearLines for the last locked piece.
	 */
	public int linesCleared;
	public PlayerUpdater fallingState;
	public GameOverState gameOverState;
	/**
	 * -1 for nothing special; 0–2 for a t-spin with 0–2 lines and 3 for four or more lines, each
	 * raised by 3 when it continues a back-to-back chain.
	 */
	public int clearType;
	public PlayerController clearState;
	/**
	 * 0 while the round runs; the code here sets 1 on top-out, 6 on reaching the target score and
	 * 7 when the goal is met at the end.
	 */
	public int endReason;
	public int holdAnimId;
	public AchievementTracker results;
	/**
	 * Set by a rotation of piece kind 5 that counts as a t-spin; any successful sideways move or
	 * hold clears it.
	 */
	public boolean tSpinPending;
	/**
	 * Picks the measure that UpdateRank uses: 0 lines cleared, 1 a value from the board's top row,
	 * anything else the score.
	 */
	public int spawnMode;
	public boolean canHold;
	public PendingScreen introState;
	public int softDropDelay;
	public Piece currentPiece;
	public boolean landingActive;
	/**
	 * Milliseconds before the piece locks; 500 after ResetLockTimer, 0 after a hard drop, and zero
	 * or below counts as expired.
	 */
	public int lockTimer;
	public Statistics stats;
	public short[] trailSizePath;
	public TileRenderer tileRenderer;
	public ScrollPiece landingState;
	/**
	 * -1 until UpdateRank runs at a won round.
	 */
	public int rank;
	public CountdownScreen2 waitState;
	public IdleState startState;

	public boolean canAcceptInput()
	{
		return true;
	}

	/**
	 * The Board has to exist before CreateStates, because every state object is handed it; the
	 * state objects are then built once for the life of the player.
	 */
	public TetrisPlayer()
	{
		occupancy = (boolean[][]) null;
		stepTable = null;
		variant = -1;
		spawnMode = -1;
		level = 1;
		canHold = true;
		endReason = 0;
		rank = -1;
		holdAnimId = 19;
		slotTable = Engine.getInstance().getSlotTable();
		clearType = -1;
		stats = Statistics.getInstance();
		board = new Board(this);
		CreateStates();
		tSpinPending = false;
	}

	/**
	 * True only when a theme record has been acquired and reports itself active, so false before
	 * acquire and after dispose.
	 */
	public final boolean IsResourceActive()
	{
		if (resource != null && resource.isActive())
			return true;

		return false;
	}

	/**
	 * Returns the renderer slots 20, 19 and 6 and the palettes, empties the board and gives the
	 * theme record back to the cache; tileRenderer, parent and sprites are null afterwards until
	 * attach runs again.
	 */
	public void dispose()
	{
		if (tileRenderer != null)
			tileRenderer.releaseSlot((byte)20);

		if (tileRenderer != null)
		{
			tileRenderer.releaseSlot((byte)19);
			tileRenderer.clearPalettes();
			tileRenderer.releaseSlot((byte)6);
		}

		tileRenderer = null;

		if (board != null)
			board.clearAll();

		if (resource != null)
		{
			ObjectCache.release(resource);
			resource = null;
		}

		parent = null;
		sprites = null;
	}

	public boolean CanRotate()
	{ return true; }

	public boolean CanMove()
	{ return true; }

	public byte getKind()
	{
		return (byte) -1;
	}

	/**
	 * Called after a hard drop. A drop of more than two rows plays the trail effect in slot 19,
	 * unless that slot is already visible; a shorter drop goes straight to CancelPendingAdd, which
	 * picks the landing or placed state.
	 */
	public void HandleLock(boolean showEffect)
	{
		if (dropDistance > 26)
		{
			if (!slotTable.isVisible((byte)19))
			{
				if (showEffect)
				{
					tileRenderer.scheduleFlash(cellShapes, sprites);
				}

				tileRenderer.renderPieceWith(currentPiece, 65, trailPositionPath, trailSizePath);

				// 300 matches the size that attach gave slot 19.
				slotTable.getSlot((byte)19).slotIndex = 300;
				slotTable.showSlot((byte)19, (byte)1);
			}
		}
		else
		{
			CancelPendingAdd();
		}
	}

	/**
	 * With the default Spacing of 4 this gives 14, the size attach allocates for slot 19.
	 */
	public int LineHeight()
	{ return (Spacing() * 2 + 6); }

	public int Spacing()
	{ return 4; }

	public int GetExtraMode()
	{ return -1; }

	public int ColumnCount()
	{ return 10; }

	public int RowCount()
	{ return 40; }

	public int WindowSize()
	{ return 4; }

	public final void RequestLock()
	{ forceStep = true; goalMet = true; }

	/**
	 * Refreshes goalMet from the goals first, so a goal reached since the last call is seen;
	 * forceStep then overrides the result.
	 */
	public boolean CheckCompleted()
	{
		updateReady();
		if (forceStep)
			goalMet = true;

		return goalMet;
	}

	/**
	 * A line goal takes precedence: with lineGoal 40 and linesLeft 0 the goal is met even when
	 * targetReached is false.
	 */
	public void updateReady()
	{
		if (HasLineGoal())
		{
			goalMet = linesLeft <= 0;
			return;
		}
		goalMet = targetReached;
	}

	public boolean shouldRemove(BoardCell cell)
	{
		return true;
	}

	public boolean IsInvincible()
	{
		return false;
	}

	public byte PieceKind(Piece piece)
	{
		return BoardCell.mapKind(piece.getKind());
	}

	/**
	 * True when the mode is invincible or in a landing mode; false only when both are false.
	 */
	public final boolean DoOnLock()
	{
		if (!IsInvincible() && !IsLanding())
		{
			return false;
		}

		return true;
	}

	/**
	 * An existing end reason is kept. Otherwise a reached target score gives 6: with endReason 0,
	 * targetScore 60000 and targetReached set, endReason becomes 6.
	 */
	public final void UpdateEndReason()
	{
		int reason = 0;
		if (HasEnded())
			reason = endReason; // a round already ended keeps its reason (1: topped out)

		if (reason == 0 && targetReached && HasTargetScore())
			reason = 6;

		if (reason != 0)
			endReason = reason;
	}

	/**
	 * Stays false in any mode whose IsLanding returns false, whatever is passed.
	 */
	public final void SetLandingActive(boolean active)
	{
		landingActive = active && IsLanding();
	}

	/**
	 * Order matters: the end reason is settled before CheckFinished, which may replace it with 7
	 * and then hands over to parent.finishRound, so parent must still be attached.
	 */
	public final void FinishRound()
	{
		results.increment();
		UpdateEndReason();
		CheckFinished();
	}

	public final void ResetClearType()
	{
		clearType = -1;
	}

	// the mode reads its theme record (resource.holder) here; called by onEnter, once the record is loaded
	public void load()
	{
	}

	// starts loading the mode's theme record (BattleScreen.start: loads are deferred there, so nothing is read yet)
	public final void acquire()
	{
		resource = ObjectCache.acquire(themeId);
	}

	/**
	 * Level 3 gives fallDelay 800 and softDropDelay 44 (800 / 18). Levels outside 1–15 give 0 for
	 * both, which GetDropDelay raises to 30.
	 */
	public final void SetLevel(int level)
	{
		this.level = level;
		fallDelay = GetSpeed(level);
		stepDelay = 55;
		softDropDelay = fallDelay / 18;
	}

	public boolean CanCS()
	{ return true; }

	public boolean BaseMode()
	{ return CanCS(); }

	/**
	 * The board rebuilds its mask of full rows; the count of set bits is the number of lines this
	 * lock clears.
	 */
	public final void ClearLines()
	{
		board.updateMask();
		linesCleared = Board.countCells(board.clearMask);
	}

	public boolean IsLanding()
	{
		return false;
	}

	public final boolean HasTargetScore()
	{
		if (targetScore != 0)
			return true;

		return false;
	}

	public final boolean HasLineGoal()
	{
		if (lineGoal != 0)
			return true;

		return false;
	}

	/**
	 * True only while the state is falling (4) or landing (5), the lock timer has time left, the
	 * piece has not settled and no hard drop is under way.
	 */
	public final boolean isRunning()
	{
		boolean allowed = false;
		byte current = GetState();
		if (!LockTimerExpired() && (current == 4 || current == 5) && !currentPiece.settled && !hardDropped)
			allowed = true;

		return allowed;
	}

	/**
	 * Ids 1–10 select a state; any other id leaves the current state, so it gets onExit and then
	 * onEnter again. Unlike ChangeState, this switches directly without asking the current state.
	 */
	public final void SetState(byte id)
	{
		state.onExit();
		switch (id)
		{
			case 1:
				state = startState;
				break;
			case 2:
				state = introState;
				break;
			case 3:
				state = readyState;
				break;
			case 4:
				state = fallingState;
				break;
			case 5:
				state = landingState;
				break;
			case 6:
				state = placedState;
				break;
			case 7:
				state = clearState;
				break;
			case 8:
				state = riseState;
				break;
			case 9:
				state = waitState;
				break;
			case 10:
				state = gameOverState;
				break;
			default:
				break;
		}
		state.onEnter();
	}

	/**
	 * applyBlocks reports a top-out; that ends the round with reason 1 and the game-over state,
	 * otherwise the lock flash plays and the full rows are counted. The ghost is removed either
	 * way.
	 */
	public final void OnPieceLocked()
	{
		OnBeforeLock();
		hardDropped = false;
		toppedOut = currentPiece.applyBlocks();
		if (toppedOut)
		{
			endReason = 1;
			ChangeState((byte)10);
		}
		else
		{
			ShowLockFlash();
			ClearLines();
		}
		RemoveGhost();
	}

	/**
	 * Linesleft cannot go negative: with 3 left and 4 cleared it becomes -1 and is raised back to
	 * 0.
	 */
	public final void ApplyLines()
	{
		int cleared = linesCleared;
		results.onCount(cleared);
		linesLeft -= cleared;
		linesLeft = RandomUtil.maxInt(linesLeft, 0);
	}

	/**
	 * Lines count only when BaseMode is true. Four or more lines give type 3, except in game type
	 * 10, where the board's longest run must also reach 4.
	 */
	public final void EvaluateClear()
	{
		int lines = 0;
		if (BaseMode())
			lines = linesCleared;

		boolean tSpin = tSpinPending;
		clearType = -1;
		switch (lines)
		{
			case 0:
				if (tSpin)
					clearType = 0;
				break;
			case 1:
				if (tSpin)
					clearType = 1;
				break;
			case 2:
				if (tSpin)
					clearType = 2;
				break;
			default:
				break;
		}
		if (lines >= 4)
		{
			if (GetGameType() == 10)
			{
				if (board.longestRun() >= 4)
					clearType = 3;
			}
			else
			{
				clearType = 3;
			}
		}
		// a tetris or a t-spin with lines keeps the back-to-back chain going
		if (clearType != 3 && (!tSpin || lines <= 0))
		{
			// A move that clears no lines, such as a plain lock or a zero-line t-spin, leaves the
			// chain as it was; any other clear without a t-spin breaks it.
			if (lines != 0)
				backToBack = false;
		}
		else
		{
			// Example: a four-line clear with backToBack already set gives 3 + 3 = 6, and a
			// one-line t-spin in a chain gives 1 + 3 = 4.
			if (backToBack)
				clearType += 3;

			backToBack = true;
		}
		results.onBlock(clearType);
	}

	/**
	 * Delays have a floor of 30 ms: level 15 soft drop gives 30 / 18 = 1, which becomes 30.
	 */
	public static int ClampDelay(int value)
	{
		if (value < 30)
			value = 30;

		return value;
	}

	public final void ResetLockTimers()
	{
		ResetLockTimer();
		ResetMoveCount();
	}

	public final boolean LockTimerExpired()
	{
		if (lockTimer <= 0)
			return true;

		return false;
	}

	public final void AdvanceLockTimer(int amount)
	{
		lockTimer += amount;
	}

	public final void ResetDropTimer()
	{
		dropTimer = 0;
	}

	public final void AdvanceDropTimer(int amount)
	{
		dropTimer += amount;
	}

	/**
	 * Reads entries 70 and 0 of the shared record and releases the slot at once, so both values
	 * are built before the release.
	 */
	public void LoadTexts()
	{
		TileSlot slot = ObjectCache.acquire(2424906);
		DataReader data = slot.holder;
		popupText = Description.FromData(data.get(70));
		popupTitle = Caption.FromData(data.get(0));
		ObjectCache.release(slot);
	}

	public final int GetDropDelay()
	{
		int value;
		if (currentPiece.softDrop)
			value = this.softDropDelay;
		else
			value = fallDelay;

		return ClampDelay(value);
	}

	public final void ResetFallDelay()
	{
		fallDelay = GetSpeed(level);
	}

	/**
	 * Hold is possible when the queue has a next piece or a piece is already held.
	 */
	public final void UpdateCanHold()
	{
		canHold = PeekNext() != null || heldPiece != null;
	}

	public boolean isBusy()
	{
		return tileRenderer.isReserved();
	}

	/**
	 * Slot 6 is sized from linesCleared times 10. Each cell of kind 17 gets a beam, the slower one
	 * in game type 10, which also moves slot 6 to index 1683.
	 */
	public final void ShowLockEffects()
	{
		if (Engine.getInstance().getSettings().showGhost && ghostPiece != null)
			sprites.resetPiece(ghostPiece);

		tileRenderer.allocSlot((byte)6, 650, linesCleared * 10);
		for (BoardCell cell = board.cells.head(); cell != null; cell = cell.next)
		{
			if (cell.kind == 17)
			{
				if (GetGameType() == 10)
					tileRenderer.renderBeam(cell);
				else
					tileRenderer.renderQuickBeam(cell);
			}
		}
		if (GetGameType() == 10)
			slotTable.getSlot((byte)6).slotIndex = 1683;
	}

	public final void ReleaseEffect(byte id)
	{
		tileRenderer.releaseSlot(id);
	}

	/**
	 * Afterwards board, the queue and every state are null, so update, SetState and the board
	 * methods cannot run until they are rebuilt.
	 */
	public void ResetPlayerBuffer()
	{
		stepTable = null;
		results = null;
		board = null;
		pieces = null;
		ClearLocalStates();
	}

	/**
	 * Markers are spawned as kind -2; only a block whose mask is non-zero is counted, matching the
	 * decrement in ReleasePiece.
	 */
	public final Block CreateMarkerPiece(byte marker)
	{
		Block piece = (Block) board.spawn((byte) -2);
		piece.applyType(marker);
		if (piece.mask != 0)
			markedCount++;

		return piece;
	}

	// fall delay for each level
	public static int GetSpeed(int level)
	{
		// Delays fall from 1000 ms at level 1 to 30 ms at level 15.
		switch (level)
		{
			case 1:
				return 1000;
			case 2:
				return 900;
			case 3:
				return 800;
			case 4:
				return 700;
			case 5:
				return 600;
			case 6:
				return 450;
			case 7:
				return 320;
			case 8:
				return 220;
			case 9:
				return 150;
			case 10:
				return 100;
			case 11:
				return 85;
			case 12:
				return 70;
			case 13:
				return 55;
			case 14:
				return 40;
			case 15:
				return 30;
			default:
				return 0;
		}
	}

	/**
	 * Example: rows 30 to 39 give 10 rows with occupancyTop 30, so board row 35 lives at index 5.
	 * The rows are set to false explicitly, though a new Java array already holds false.
	 */
	public final void InitOccupancy(int firstRow, int lastRow)
	{
		int rows = lastRow - firstRow + 1;
		occupancyRows = rows;
		occupancyTop = firstRow;
		occupancy = new boolean[rows][10];
		for (int row = 0; row < rows; row++)
		{
			for (int column = 0; column < 10; column++)
			{
				occupancy[row][column] = false;
			}
		}
	}

	public final void FreeOccupancy()
	{
		for (int row = 0; row < occupancyRows; row++)
		{
			occupancy[row] = null;
		}
		occupancy = (boolean[][]) null;
	}

	/**
	 * The row is a board row and must lie between occupancyTop and occupancyTop + occupancyRows -
	 * 1.
	 */
	public final void SetOccupied(int row, int column, boolean value)
	{
		occupancy[row - occupancyTop][column] = value;
	}

	public final void ClearOccupancy()
	{
		for (int row = 0; row < occupancyRows; row++)
		{
			for (int column = 0; column < 10; column++)
			{
				occupancy[row][column] = false;
			}
		}
	}

	// drops the given number of single cells at random free spots between the rows
	public final void ScatterPieces(int firstRow, int lastRow, int count, byte marker)
	{
		// The loop ends only after count cells are placed, so count must not exceed the spots
		// CanPlaceCell can accept; each placed cell also fills the board, so later picks avoid its
		// neighbours.
		InitOccupancy(firstRow, lastRow);
		int placed = 0;
		while (placed < count)
		{
			short column = RandomUtil.randomShort((short) 0, (short) 9);
			short row = RandomUtil.randomShort((short) firstRow, (short) lastRow);
			if (CanPlaceCell(column, row))
			{
				SetOccupied(row, column, true);
				Piece piece = CreateMarkerPiece(marker);
				piece.setPosition(column, row);
				board.addPieceAt(row, column, piece.getBlocks());
				placed++;
			}
		}
		FreeOccupancy();
	}

	public final boolean IsOccupied(int row, int column)
	{
		return occupancy[row - occupancyTop][column];
	}

	/**
	 * Rejects a spot already chosen in this scatter or one with a filled orthogonal neighbour on
	 * the board; the bounds 10 and 40 keep neighbour checks inside the board.
	 */
	public boolean CanPlaceCell(int column, int row)
	{
		boolean free = true;
		if (IsOccupied(row, column) || column + 1 < 10 && board.isOccupied(column + 1, row) || column - 1 >= 0 && board.isOccupied(column - 1, row)
				|| row + 1 < 40 && board.isOccupied(column, row + 1) || row - 1 >= 0 && board.isOccupied(column, row - 1))
		{
			free = false;
		}
		return free;
	}

	/**
	 * Fills count thresholds through fixed-point power steps and sets the last one to maxValue
	 * exactly, so FindStep stops for any value up to maxValue; count must be at least 1.
	 */
	public final void BuildStepTable(int maxValue, int count)
	{
		stepTable = new int[count];
		int fixedMax = FixedMath.wrap(maxValue);
		int ratio = FixedMath.log(16, FixedMath.divShift(FixedMath.wrap(count), 16, fixedMax));
		for (int step = 0; step < count - 1; step++)
		{
			stepTable[step] = FixedMath.shiftRight(16, FixedMath.power(16, FixedMath.mulInt(step + 1, ratio)));
		}
		stepTable[count - 1] = maxValue;
	}

	/**
	 * Returns the first index whose threshold is at least value; value must not exceed the last
	 * entry, or the scan runs past the end of the array.
	 */
	public final int FindStep(int value)
	{
		int index;
		for (index = 0; value > stepTable[index]; index++) {}
		return index;
	}

	// the per-frame step (BattleScreen, and the modes' overrides: amount = the frame's ms): the round's score is its time played
	public void update(int time, int amount)
	{
		byte current = state.getType();
		// During the intro state (2) no time is scored and the target is not checked.
		if (current != 2)
		{
			if (endReason == 0)
			{
				score += amount;
				stats.AddScore(amount);
			}
			// The cap is applied after scoring: a 300 ms frame adds 300 to the score, but the
			// state sees only 125.
			if (amount > 125)
				amount = 125;

			if (HasTargetScore() && !targetReached && score >= targetScore)
			{
				targetReached = true;
				// In states 5, 6 and 8 only targetReached is set, so those steps can finish;
				// UpdateEndReason later turns it into reason 6.
				if (current != 5 && current != 6 && current != 8)
				{
					endReason = 6;
					ChangeState((byte)10);
				}
			}
			if ((current == 4 || current == 5) && slotTable.isFinished((byte)20))
			{
				slotTable.destroySlot((byte)20);
				tileRenderer.flushSlot((byte)20);
			}
		}
		state.update(time, amount);
		// Board changes made during the frame are committed once, after the state has run.
		if (dirty)
		{
			dirty = false;
			board.commitFrame();
		}
	}

	/**
	 * Every filled cell of the row gets animation 21 from its first frame; empty columns are
	 * skipped.
	 */
	public final void FlashRow(int rowIndex)
	{
		SlotSet row = board.getRow(rowIndex);
		SpriteFrames animation = ShapeMenu.shapeFor((byte) 21);
		for (int column = 0; column < 10; column++)
		{
			BoardCell cell = row.getSlot(column);
			if (cell != null)
			{
				cell.setSprite((byte) 21, animation);
				cell.sprite.select(0);
			}
		}
	}

	public final void StartGarbageEffect()
	{
		slotTable.destroySlot((byte)7);
		tileRenderer.flushSlot((byte)7);
		FlashRow(39);
	}

	public final void FinishGarbageEffect()
	{
		tileRenderer.renderRow(39, board);
		slotTable.showSlotFully((byte)7);
	}

	// clears the given number of random bits from a full ten-column row mask
	public final short MakeGarbageMask(int holes)
	{
		// 1023 has the ten low bits set, one per column. Each hole starts at a random column and
		// walks the bits 512, 64, 8, 1, 128, 16, 2, 256, 32, 4 in a cycle until it finds one still
		// set, so holes go in different columns; holes must be at most 10, or the search never
		// ends.
		int mask = 1023;
		for (int hole = 0; hole < holes; hole++)
		{
			int bit;
			for (bit = 1 << RandomUtil.randomShort((short) 0, (short) 9); (mask & bit) == 0; bit >>= 3)
			{
				if (bit < 8)
					bit <<= 10;
			}
			mask &= ~bit;
		}
		return (short) mask;
	}

	/**
	 * Every state shares this board, and startState becomes active by assignment, so its onEnter
	 * is not called here.
	 */
	public final void CreateStates()
	{
		Board board = this.board;
		riseState = new FormScreen(this, board);
		placedState = new ChargeAction(this, board);
		clearState = new PlayerController(this, board);
		waitState = new CountdownScreen2(this, board);
		fallingState = new PlayerUpdater(this, board);
		gameOverState = new GameOverState(this, board);
		introState = new PendingScreen(this, board);
		landingState = new ScrollPiece(this, board);
		readyState = new StartState(this, board);
		startState = new IdleState(this, board);
		state = startState;
	}

	public final void ClearLocalStates()
	{
		riseState = null;
		placedState = null;
		clearState = null;
		waitState = null;
		fallingState = null;
		gameOverState = null;
		introState = null;
		landingState = null;
		readyState = null;
		startState = null;
		state = null;
	}

	/**
	 * A direction of 1 ranks larger values better and -1 smaller ones; with spawnMode 2 or more
	 * the score, which is time played, ranks better when lower.
	 */
	public final void UpdateRank()
	{
		int value;
		int direction;
		if (spawnMode == 0)
		{
			value = linesCleared;
			direction = 1;
		}
		else if (spawnMode == 1)
		{
			value = 40 - board.topRow;
			direction = -1;
		}
		else
		{
			value = score;
			direction = -1;
		}
		rank = ComputeRank(value, direction);
	}

	/**
	 * Example: thresholds {100, 200}, direction -1 and value 150 give -50 for the first test and
	 * 50 for the second, so rank 1.
	 */
	public final int ComputeRank(int value, int direction)
	{
		if ((value - rankThresholds[0]) * direction >= 0)
			return 0;

		if ((value - rankThresholds[1]) * direction >= 0)
			return 1;

		return 2;
	}

	/**
	 * The old ghost is released first. The copy's cells become kind 7 with animation id equal to
	 * the piece's sprite kind plus 7, and UpdateGhost then drops it to the landing spot.
	 */
	public final void CreateGhost()
	{
		ReleasePiece(ghostPiece);
		ghostPiece = board.copyPiece(currentPiece);
		byte animationId = (byte) (currentPiece.getBlocks().getSpriteKind() + 7);
		SpriteFrames animation = ShapeMenu.shapeFor(animationId);
		for (BoardCell cell = ghostPiece.getBlocks(); cell != null; cell = cell.next)
		{
			cell.setKind((byte) 7);
			cell.setSprite(animationId, animation);
		}
		UpdateGhost();
	}

	public final void RemoveGhost()
	{
		if (ghostPiece != null)
		{
			board.release(ghostPiece);
			ghostPiece = null;
		}
	}

	/**
	 * The first hold parks the piece and takes the next from the queue; later holds swap the two.
	 * Hold stays off until canHold is set again, and the turn restarts in the falling state with
	 * fresh lock timers.
	 */
	public final void SwapHold()
	{
		if (this.heldPiece == null)
		{
			this.heldPiece = currentPiece;
			SpawnNext();
			tSpinPending = false;
		}
		else
		{
			Piece held = this.heldPiece;
			this.heldPiece = currentPiece;
			currentPiece = held;
			tSpinPending = false;
			tileRenderer.setPanelState(PieceKind(currentPiece));
		}
		currentPiece.spawn();
		this.heldPiece.resetRotation();
		parent.refreshPieces();
		canHold = false;
		ResetLockTimers();
		holdAnimId = 19;
		ShowGhost();
		parent.showPreview();
		SetState((byte)4);
	}

	/**
	 * A fresh lock delay of 500 ms.
	 */
	public final void ResetLockTimer()
	{
		lockTimer = 500;
	}

	public final void ResetMoveCount()
	{
		movesLeft = 15;
	}

	/**
	 * Writes three keyframes, at time 0, 75 and duration, into each array: first holds (0, 0) and
	 * then moves to (0, offset); second holds (13, offset) and then moves to (13, 0).
	 */
	public final void BuildPaths(int offset, int duration, short[] first, short[] second)
	{
		int[] point = new int[2];
		point[0] = 0;
		point[1] = 0;
		Interpolator.storeValue(0, (short) 0, point, first);
		Interpolator.storeValue(1, (short) 75, point, first);
		point[1] = offset;
		Interpolator.storeValue(2, (short) duration, point, first);
		point[0] = 13;
		point[1] = offset;
		Interpolator.storeValue(0, (short) 0, point, second);
		Interpolator.storeValue(1, (short) 75, point, second);
		point[1] = 0;
		Interpolator.storeValue(2, (short) duration, point, second);
	}

	public short[] getMove(Piece piece, int index)
	{ return PathUtil.create((short) 0, (short) 1); }

	/**
	 * The record holds rows of variant ints: level, target score and two rank thresholds. With
	 * variant 4 and levelIndex 2, ints 8 to 11 are read, so variant must be set first.
	 */
	public final void setRecordSize(int levelIndex)
	{
		DataReader data = resource.holder;
		int offset = levelIndex * variant;
		SetLevel(data.getInt(0 + offset));
		targetScore = data.getInt(1 + offset);
		for (int index = 0; index < 2; index++)
		{
			rankThresholds[index] = data.getInt(2 + index + offset);
		}
	}

	/**
	 * The order matters: load and prepare may set the level, lineGoal and goals before linesLeft
	 * is copied, the queue is made and ResetFallDelay reads level.
	 */
	public void onEnter()
	{
		load();
		prepare();
		results = new AchievementTracker(getKind());
		linesLeft = lineGoal;
		CreateQueue();
		ResetFallDelay();
		onAfterLoad();
	}

	public final void CreateQueue()
	{
		pieces = new ShuffleBag(this);
		pieces.reset(1);
	}

	/**
	 * Must run before any lock or flash, because slots 19 and 20 and the trail paths (entries
	 * 32–34 of the shared record) are set up here.
	 */
	public void attach(BattleScreen screen)
	{
		parent = screen;
		tileRenderer = parent.tileRenderer;
		sprites = parent.spriteGroup;
		sprites.resetAll(board.lockedPieces);
		tileRenderer.allocSlot((byte)19, 300, LineHeight());
		TileSlot slot = ObjectCache.acquire(2424906);
		DataReader data = slot.holder;
		trailPositionPath = Interpolator.toShortArray(data.get(32));
		trailSizePath = Interpolator.toShortArray(data.get(33));
		cellShapes = Interpolator.toShortArray(data.get(34));
		ObjectCache.release(slot);
		tileRenderer.loadPalettes(this);
		tileRenderer.allocSlot((byte)20, 50, 4);
	}

	public final Piece SpawnPiece(byte kind)
	{
		Piece piece = board.spawn(kind);
		MakeSquare(piece);
		return piece;
	}

	/**
	 * Undoes the markedCount added by CreateMarkerPiece for marker blocks with a mask.
	 */
	public final void ReleasePiece(Piece piece)
	{
		if (piece != null && piece.getKind() == -2 && ((Block) piece).mask != 0)
			markedCount--;

		board.release(piece);
	}

	public final Piece PeekNext()
	{
		return pieces.getSlot(0);
	}

	/**
	 * Takes the queue's current piece, puts its sprites on layer 4 and updates the panel for its
	 * kind.
	 */
	public final Piece SpawnNext()
	{
		currentPiece = pieces.getCurrent();
		parent.spriteGroup.setPosition(currentPiece, (byte)4);
		currentPiece.spawn();
		UpdatePieceKind();
		return currentPiece;
	}

	// 0 and 1 move left and right, 2 and 3 rotate
	public final void setDirection(int key)
	{
		switch (key)
		{
			case 0:
			case 1:
				{
					int dx;
					if (key == 0)
						dx = -1;
					else
						dx = 1;

					// A failed or blocked move spends nothing, but the ghost is still refreshed.
					// With one move left, a move brings it to 0 and the lock timer keeps running.
					if (this.movesLeft > 0 && CanMove() && currentPiece.canMoveBy(dx, 0))
					{
						tSpinPending = false;
						currentPiece.move(dx, 0);
						int remaining = this.movesLeft - 1;
						this.movesLeft = remaining;
						if (remaining > 0)
							ResetLockTimer();
					}
					UpdateGhost();
					return;
				}
			case 2:
			case 3:
				{
					int oldX = currentPiece.posX;
					int oldY = currentPiece.posY;
					boolean rotated;
					if (this.movesLeft > 0 && CanRotate())
						rotated = currentPiece.tryRotate(key == 2);
					else
						rotated = false;

					// Any position change during rotation means a wall kick, and a kicked kind-5
					// rotation clears the t-spin flag; rotations of other kinds leave it as it
					// was.
					boolean kicked = currentPiece.posX != oldX || currentPiece.posY != oldY;
					if (rotated)
					{
						if (currentPiece.getKind() == 5)
						{
							tSpinPending = !kicked && IsTSpin();
						}
						int remaining = this.movesLeft - 1;
						this.movesLeft = remaining;
						if (remaining > 0)
							ResetLockTimer();
					}
					UpdateGhostRotation();
					break;
				}
			default:
				break;
		}
	}

	/**
	 * Bit c of the mask fills column c with a kind-8 marker placed at y 40; the board then moves
	 * down and one pending garbage row is used up.
	 */
	public final void AddGarbageRow(short mask)
	{
		SlotSet row = board.getRow(39);
		row.updateAll(this);
		for (int column = 0; column < 10; column++)
		{
			if ((mask & 1 << column) != 0)
			{
				Piece piece = CreateMarkerPiece((byte) 8);
				piece.setPosition(column, 40);
				row.setSlot(column, piece.getBlocks());
				sprites.setPosition(piece, (byte)3);
			}
		}
		pendingGarbage--;
		board.moveDown();
		FinishGarbageEffect();
	}

	/**
	 * True when garbage is waiting and slot 7's effect is not partly shown.
	 */
	public final boolean CanAddGarbage()
	{
		if (HasPendingGarbage() && !slotTable.isPartial((byte)7))
			return true;

		return false;
	}

	public final boolean HasPendingGarbage()
	{
		if (pendingGarbage > 0)
			return true;

		return false;
	}

	/**
	 * When board.advance reports blocked, no row is added and true is returned to the caller.
	 */
	public final boolean TryAddGarbage(short minHoles, short maxHoles)
	{
		boolean blocked = board.advance();
		if (!blocked)
			AddGarbageRow(MakeGarbageMask(RandomUtil.randomShort(minHoles, maxHoles)));

		return blocked;
	}

	/**
	 * Turning soft drop on preloads dropTimer with the clamped soft-drop delay; turning it off
	 * clears the panels only if it was on.
	 */
	public void setSoftDrop(boolean softDrop)
	{
		if (currentPiece == null)
			return;

		if (softDrop)
			dropTimer = ClampDelay(softDropDelay);
		else if (currentPiece.softDrop)
			tileRenderer.clearPanels();

		currentPiece.softDrop = softDrop;
	}

	/**
	 * Only acts in the falling state 4.
	 */
	public final void HardDrop()
	{
		if (GetState() != 4)
			return;

		hardDropped = true;
		DropPiece(currentPiece);
		RemoveGhost();
		HandleLock(true);
	}

	/**
	 * Uses the ghost's position when there is a ghost. Falling from y 19 to 37 gives 18 rows, so
	 * dropDistance 234, and the zero lock timer makes it lock at once.
	 */
	public final void DropPiece(Piece piece)
	{
		int startY = piece.posY;
		if (ghostPiece != null)
		{
			piece.setPosition(ghostPiece.posX, ghostPiece.posY);
		}
		else
		{
			while (piece.canMoveBy(0, 1))
			{
				piece.move(0, 1);
			}
		}
		dropDistance = (piece.posY - startY) * 13;
		lockTimer = 0;
	}

	public final void ShowGhost()
	{
		if (Engine.getInstance().getSettings().showGhost)
		{
			CreateGhost();
			sprites.setPosition(ghostPiece, (byte)2);
		}
	}

	public final void UpdateGhost()
	{
		if (Engine.getInstance().getSettings().showGhost && ghostPiece != null)
		{
			int x = currentPiece.posX;
			int y = currentPiece.posY;
			ghostPiece.setPosition(x, y);
			while (ghostPiece.canMoveBy(0, 1))
			{
				ghostPiece.move(0, 1);
			}
		}
	}

	public final void UpdateGhostRotation()
	{
		if (Engine.getInstance().getSettings().showGhost && ghostPiece != null)
		{
			ghostPiece.rotation = currentPiece.rotation;
			UpdateGhost();
		}
	}

	/**
	 * Only in the falling or landing state and only while canHold is set.
	 */
	public void Hold()
	{
		if (canHold && (GetState() == 4 || GetState() == 5))
		{
			RemoveGhost();
			currentPiece.softDrop = false;
			tileRenderer.clearPanels();
			SwapHold();
		}
	}

	// a t-spin needs at least three of the four diagonal corners filled
	public final boolean IsTSpin()
	{
		Piece piece = currentPiece;
		int x = piece.posX;
		int y = piece.posY;
		// All four diagonal cells must lie on the board, so x must be 1–8 and y above the bottom
		// row.
		if (x >= 1 && x < 9 && y < 39)
		{
			boolean lowerLeft = board.isOccupied(x - 1, y + 1);
			boolean lowerRight = board.isOccupied(x + 1, y + 1);
			boolean upperLeft = board.isOccupied(x - 1, y - 1);
			boolean upperRight = board.isOccupied(x + 1, y - 1);
			int corners = 0;
			if (lowerLeft)
				corners = 1;

			if (lowerRight)
				corners++;

			if (upperLeft)
				corners++;

			if (upperRight)
				corners++;

			if (corners >= 3)
				return true;

			return false;
		}
		return false;
	}

	public abstract int GetGameType();

	public abstract int getTitleId();

	public abstract int getHintId();

	public abstract int getLabelId();

	public final ByteString GetTitle()
	{
		return TextUtil.getDescText(getTitleId());
	}

	public ByteString GetName()
	{
		return new ByteString(TextUtil.getDescText(getHintId()));
	}

	public ByteString getDescription()
	{
		return new ByteString(TextUtil.getDescText(getLabelId()));
	}

	public final byte GetState()
	{
		return state.getType();
	}

	/**
	 * Asks the current state to switch, unlike SetState, which swaps directly.
	 */
	public final void ChangeState(byte id)
	{
		state.setState(id);
	}

	public final boolean HasEnded()
	{
		if (endReason != 0)
			return true;

		return false;
	}

	public static boolean hasOverlays()
	{
		return true;
	}

	public boolean ShowsPreview()
	{
		return true;
	}

	public int GetLevelCount()
	{
		return 10;
	}

	public int GetLinesLeft()
	{
		return linesLeft;
	}

	public boolean isTimed()
	{
		return false;
	}

	public int GetTimeLimit()
	{
		return -1;
	}

	public final boolean IsStarting()
	{
		if (GetState() == 1)
			return true;

		return false;
	}

	public final void EnterIntro()
	{
		SetState((byte)2);
	}

	public void onTurnStart()
	{ /* override this */ }

	/**
	 * The hint in slot 5 must not be partly shown.
	 */
	public boolean canProceed()
	{
		if (!slotTable.isPartial((byte)5))
			return true;

		return false;
	}

	public final void HideHint()
	{
		slotTable.unregister((byte)5);
	}

	public void CheckFinished()
	{
		if (CheckCompleted())
			endReason = 7;

		UpdateResults(); // the won round's rank (PlayState.addSlot, the results, the stage's lamps): it had no caller
		parent.finishRound();
	}

	/**
	 * Ends the slot 19 trail. A piece that still has blocks goes to landing (5); otherwise it goes
	 * to placed (6).
	 */
	public void CancelPendingAdd()
	{
		slotTable.destroySlot((byte)19);
		tileRenderer.resetCursor();
		if (currentPiece.getBlocks() != null)
		{
			ChangeState((byte)5);
			return;
		}
		ChangeState((byte)6);
	}

	public void UpdatePieceKind()
	{
		tileRenderer.setPanelState(PieceKind(currentPiece));
	}

	public void MakeSquare(Piece piece)
	{ /* override this */ }

	/**
	 * A current piece with no blocks left is dropped.
	 */
	public void resetState()
	{
		SetLandingActive(true);
		if (currentPiece != null && currentPiece.getBlocks() == null)
			currentPiece = null;
	}

	public void OnTick(int time)
	{ /* override this */ }

	public void pause()
	{ /* override this */ }

	public void resume()
	{ /* override this */ }

	public void restart()
	{ /* override this */ }

	public void OnLandingEnd()
	{
		SetLandingActive(false);
	}

	/**
	 * Copying keys into previousKeys means a comparison of the two finds no change until the keys
	 * change again.
	 */
	public final void ResetInput()
	{
		InputState input = InputState.getInstance();
		input.previousKeys = input.keys;
		if (GetState() == 2)
			introState.defer();
	}

	public void onStarted()
	{
		board.lockedPieces.updateAll(); // the cells' pictures again: Board.clearAll took them when the scene was left (the options)
		board.fallingPieces.updateAll();
		boolean showGhost = Engine.getInstance().getSettings().showGhost;
		// Brings the ghost in line with the current setting: it is created, removed or put back on
		// layer 2.
		if (ghostPiece == null)
		{
			if (showGhost && currentPiece != null && !currentPiece.settled)
			{
				CreateGhost();
				sprites.setPosition(ghostPiece, (byte)2);
			}
		}
		else if (!showGhost)
		{
			RemoveGhost();
		}
		else if (currentPiece != null && !currentPiece.settled)
		{
			sprites.setPosition(ghostPiece, (byte)2);
		}
		LayerManager2 ghostLayer = board.fallingPieces;
		sprites.refreshAll(ghostLayer, (byte)4);
		LayerManager2 mainLayer = board.lockedPieces;
		sprites.refreshAllTypes(mainLayer);
		byte current = GetState();
		// A hard drop that was under way is carried on through CancelPendingAdd.
		if (hardDropped && (current == 4 || current == 5))
			CancelPendingAdd();

		if (currentPiece != null && (GetState() == 4 || GetState() == 5))
			tileRenderer.setPanelState(PieceKind(currentPiece));
	}

	public void ShowLockFlash()
	{
		// the last piece's flash (slot 20, four cells) makes room for this one if it still plays (update clears it once it has finished)
		if (slotTable.isVisible((byte)20))
			slotTable.destroySlot((byte)20);
		tileRenderer.flushSlot((byte)20);
		TileSlot slot = ObjectCache.acquire(2424906);
		// The flash path is entry 42 plus the locked piece's sprite kind in the shared record.
		short[] path = Interpolator.toShortArray(slot.holder.get(42 + currentPiece.getBlocks().getSpriteKind()));
		ObjectCache.release(slot);
		for (BoardCell cell = currentPiece.getBlocks(); cell != null; cell = cell.next)
		{
			tileRenderer.scheduleMain((byte)20, cell.sprite, path, 0, 50);
		}
		slotTable.showSlotFully((byte)20);
	}

	public void OnDraw()
	{ /* override this */ }

	public void OnBeforeLock()
	{ /* override this */ }

	public void onHintShown()
	{
		if (!slotTable.isVisible((byte)5))
		{
			slotTable.showSlotFully((byte)5);
		}
	}

	public void onReset()
	{ /* override this */ }

	/**
	 * Only a completed round gets a rank and the result hooks.
	 */
	public void UpdateResults()
	{
		if (CheckCompleted())
		{
			UpdateRank();
			OnResults();
			results.onStep(score); // after the mode's won-round hook, which may meet its objective: onStep ticks the mode
		}
	}

	public void OnResults()
	{ /* override this */ }

	/**
	 * True when any piece lies in row 1.
	 */
	public boolean HasBoardLines()
	{
		return board.hasPieceInRow(1);
	}

	// lowest row the falling piece has reached this turn (the spawn row is 19)
	public int lowestRow;
	// set by a mode when state 8 should go on to the clear state 6 instead of the turn end
	public boolean awaiting;
	public int lockDelay;
	// the board changed (rows cleared): it is committed at the end of this frame's update
	public boolean dirty;

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	// the falling piece moved down one row by itself
	public void onMovedDown()
	{ /* override this */ }

	// the falling piece reached a row lower than before this turn
	public void onRowReached()
	{ /* override this */ }

	// the state after a lock waits while this holds (the lock flash of slot 20)
	public boolean isAnimating()
	{
		return slotTable.isPartial((byte)20);
	}

	// end of the turn, before the next piece: ends the round once its goal is met
	public void evaluate()
	{
		if (CheckCompleted())
			endReason = 7;
	}

	// state 8 (after the placement) begins
	public void onConfirm()
	{ /* override this */ }

	// state 8, each frame (FormScreen; RowClearScreen's rain, ModePlayer's garbage rows, PlayerPanel's lit rows)
	public void onRefresh()
	{ /* override this */ }

	// state 8 may go on
	public boolean isLocked()
	{
		// State 8 may go on once the renderer holds no reservation.
		return !isBusy();
	}

	// state 8 holds the turn while this is set
	public boolean isFinished()
	{
		return false;
	}

	public boolean isGrounded()
	{
		return false;
	}

	// one step of the cascade (state 7): true while a piece fell
	public boolean checkAnswer()
	{
		return board.clearFromRow(1);
	}

	// the board settled after a cascade (Board.finishPlacement)
	public void advanceState()
	{ /* override this */ }

	// state 6: lines were cleared
	public void onLinesCleared()
	{ /* override this */ }

	// state 6 ends
	public void onScored()
	{ /* override this */ }

	// a time bonus (ms) the round earned, shown on the timer when it ends
	public boolean hasBonus;
	public int bonus;

	// the mode sets its round up (first thing in onEnter, before the queue is made)
	public void prepare()
	{ /* override this */ }

	// the finished round counts as won (its goal was met: CheckCompleted at FinishRound)
	public boolean hasWon()
	{
		return goalMet;
	}

	// the mode uses the title bar (TitleScreen) above the board
	public boolean hasTitle()
	{
		return false;
	}

	// the title bar shows a hint line under the title
	public boolean hasExtraInfo()
	{
		return false;
	}

	// after set-up the round waits for the mode's intro screen before play starts
	public boolean isPaused()
	{
		return false;
	}

	// mode hooks (g2): overridden by the modes under these names; the states/BattleScreen call the ones they know
	// after onEnter (StartGame) has set the round up: the mode sets its counters from the loaded level record
	public void onAfterLoad()
	{ /* override this */ }

	public void onLayoutReady()
	{ /* override this */ }

	public void onLeave()
	{ /* override this */ }

	public void onFinish()
	{ /* override this */ }

	public void onLevelEnd()
	{ /* override this */ }

	public void onStart()
	{ /* override this */ }

	public void onPostStep()
	{ /* override this */ }

	public void releaseBlock()
	{ /* override this */ }

	public void resetCount()
	{ /* override this */ }

	// a full row (Board.markRow): the cells that stay in it flash; Rising Tide also checks it against the rows that rose
	public void warnNear(int row)
	{
		FlashRow(row);
	}

	public boolean isSkippable()
	{
		return true;
	}

	public boolean onActiveChange()
	{
		return true;
	}

	public boolean isStopped()
	{
		return false;
	}

	public boolean isStandard()
	{
		return true;
	}

	public boolean hasAbility()
	{
		return false;
	}

	public boolean isSpecialGimmick()
	{
		return false;
	}

	public boolean hasGoal()
	{
		return false;
	}

	public boolean isScored()
	{
		return true;
	}

	public void onPaused()
	{ /* override this */ }

	public void onExit()
	{ /* override this */ }

	public boolean isSolid()
	{
		return false;
	}

	// LevelScreen3: the round's time is up
	public void onTimeout()
	{ /* override this */ }
}
