public abstract class TetrisPlayer
{
	public int linesLeft;
	public ReadyState readyState;
	public int occupancyRows;
	public Piece heldPiece;
	public int lineGoal;
	public int score;
	public short[] cellShapes;
	public Board board;
	public int delay;
	public boolean isDropping;
	public boolean backToBack;
	public Caption popupTitle;
	public PlacedState placedState;
	public RiseState riseState;
	public int pendingGarbage;
	public Piece ghostPiece;
	public int level;
	public boolean forceStep;
	public boolean toppedOut;
	public boolean[][] occupancy;
	public int fallDelay;
	public int stepDelay;
	public PlayerState state;
	public GameScreen parent;
	public PieceQueue gameQueue;
	public int movesLeft;
	public int resourceId;
	public int levelRecordSize;
	public boolean hardDropped;
	public int targetScore;
	public int dropTimer;
	public Description popupText;
	public int[] rankThresholds = new int[2];
	public int occupancyTop;
	public int markedCount;
	public short[] keyA;
	public int[] stepTable;
	public DisplayList soundPlayer;
	public KingPin kingPin;
	public boolean targetReached;
	public ResourceSlot resource;
	public int linesCleared;
	public FallingState fallingState;
	public GameOverState gameOverState;
	public int clearType;
	public ClearState clearState;
	public int endReason;
	public int holdAnimId;
	public ResultSheet results;
	public boolean tSpinPending;
	public int rankMode;
	public boolean canHold;
	public IntroState introState;
	public int softDropDelay;
	public Piece currentPiece;
	public boolean landingActive;
	public int lockTimer;
	public Statistics stats;
	public short[] spawnTable;
	public StaticLink staticLink;
	public LandingState landingState;
	public int rank;
	public WaitState waitState;
	public StartState startState;

	public boolean IsEnabled()
	{
		return true;
	}

	public TetrisPlayer()
	{
		occupancy = (boolean[][]) null;
		stepTable = null;
		levelRecordSize = -1;
		rankMode = -1;
		level = 1;
		canHold = true;
		endReason = 0;
		rank = -1;
		holdAnimId = 19;
		kingPin = Game.GetInstance().GetSlotTable();
		clearType = -1;
		stats = Game.GetInstance().GetStats();
		board = new Board(this);
		CreateStates();
		tSpinPending = false;
	}

	public final boolean IsResourceActive()
	{
		if (resource != null && resource.IsActive())
			return true;

		return false;
	}

	public void Release()
	{
		if (staticLink != null)
			staticLink.ReleaseSprite((byte)20);

		if (staticLink != null)
		{
			staticLink.ReleaseSprite((byte)19);
			staticLink.BisonSetGone();
			staticLink.ReleaseSprite((byte)6);
		}

		staticLink = null;

		if (board != null)
			board.ClearAll();

		if (resource != null)
		{
			SparrowHawk.ReleaseSlot(resource);
			resource = null;
		}

		parent = null;
		soundPlayer = null;
	}

	public boolean CanRotate()
	{ return true; }

	public boolean CanMove()
	{ return true; }

	public byte LockMode()
	{
		return (byte) -1;
	}

	public void HandleLock(boolean showEffect)
	{
		if (delay > 26)
		{
			if (!kingPin.IsVisible((byte)19))
			{
				if (showEffect)
				{
					staticLink.PlayCellEffect(cellShapes, soundPlayer);
				}

				staticLink.QueSprite(currentPiece, 65, keyA, spawnTable);

				kingPin.GetSlot((byte)19).input = 300;
				kingPin.ChangeSlot((byte)19, (byte)1);
			}
		}
		else
		{
			CancelPendingAdd();
		}
	}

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
	{ forceStep = true; isDropping = true; }

	public boolean CheckCompleted()
	{
		UpdateCompleted();
		if (forceStep)
			isDropping = true;

		return isDropping;
	}

	public void UpdateCompleted()
	{
		if (HasLineGoal())
		{
			isDropping = linesLeft <= 0;
			return;
		}
		isDropping = targetReached;
	}

	public boolean Forbid(BoardCell cell)
	{
		return true;
	}

	public boolean IsInvincible()
	{
		return false;
	}

	public byte PieceKind(Piece piece)
	{
		return BoardCell.MapKind(piece.GetKind());
	}

	public final boolean DoOnLock()
	{
		if (!IsInvincible() && !IsLanding())
		{
			return false;
		}

		return true;
	}

	public final void UpdateEndReason()
	{
		int reason = 0;
		if (HasEnded())
			reason = 7;

		if (reason == 0 && targetReached && HasTargetScore())
			reason = 6;

		if (reason != 0)
			endReason = reason;
	}

	public final void SetLandingActive(boolean active)
	{
		landingActive = active && IsLanding();
	}

	public final void FinishRound()
	{
		results.Finish();
		UpdateEndReason();
		CheckFinished();
	}

	public final void ResetClearType()
	{
		clearType = -1;
	}

	public void LoadResource()
	{
		resource = SparrowHawk.LoadSlot(resourceId);
	}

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

	public final void ClearLines()
	{
		board.CollectLines();
		linesCleared = Board.CountLines(board.lineMask);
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

	public final boolean CanHardDrop()
	{
		boolean allowed = false;
		byte current = GetState();
		if (!LockTimerExpired() && (current == 4 || current == 5) && !currentPiece.landed && !hardDropped)
			allowed = true;

		return allowed;
	}

	public final void SetState(byte id)
	{
		state.Exit();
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
		state.Enter();
	}

	public final void OnPieceLocked()
	{
		OnBeforeLock();
		hardDropped = false;
		toppedOut = currentPiece.IsBlocked();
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

	public final void ApplyLines()
	{
		int cleared = linesCleared;
		results.AddLines(cleared);
		linesLeft -= cleared;
		linesLeft = Util.Max(linesLeft, 0);
	}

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
				if (board.CountSpecialLines() >= 4)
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
			if (lines != 0)
				backToBack = false;
		}
		else
		{
			if (backToBack)
				clearType += 3;

			backToBack = true;
		}
		results.AddClear(clearType);
	}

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

	public final void AdjustLockTimer(int amount)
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

	public void LoadTexts()
	{
		ResourceSlot slot = SparrowHawk.LoadSlot(2424906);
		RecordData data = slot.data;
		popupText = Description.FromData(data.Get(70));
		popupTitle = Caption.FromData(data.Get(0));
		SparrowHawk.ReleaseSlot(slot);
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

	public final void UpdateCanHold()
	{
		canHold = PeekNext() != null || heldPiece != null;
	}

	public boolean IsEffectIdle()
	{
		return staticLink.IsIdle();
	}

	public final void ShowLockEffects()
	{
		if (Game.GetInstance().GetSettings().showGhost && ghostPiece != null)
			soundPlayer.Add(ghostPiece);

		staticLink.CreateSprite((byte)6, 650, linesCleared * 10);
		for (BoardCell cell = board.blocks.First(); cell != null; cell = cell.next)
		{
			if (cell.type == 17)
			{
				if (GetGameType() == 10)
					staticLink.AddCellEffect(cell);
				else
					staticLink.AddCellSpark(cell);
			}
		}
		if (GetGameType() == 10)
			kingPin.GetSlot((byte)6).input = 1683;
	}

	public final void ReleaseEffect(byte id)
	{
		staticLink.ReleaseSprite(id);
	}

	public void ResetPlayerBuffer()
	{
		stepTable = null;
		results = null;
		board = null;
		gameQueue = null;
		ClearLocalStates();
	}

	public final MarkerPiece CreateMarkerPiece(byte marker)
	{
		MarkerPiece piece = (MarkerPiece) board.SpawnPiece((byte) -2);
		piece.SetMarker(marker);
		if (piece.IsMarked())
			markedCount++;

		return piece;
	}

	// fall delay for each level
	public static int GetSpeed(int level)
	{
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
		InitOccupancy(firstRow, lastRow);
		int placed = 0;
		while (placed < count)
		{
			short column = Util.RandomRange((short) 0, (short) 9);
			short row = Util.RandomRange((short) firstRow, (short) lastRow);
			if (CanPlaceCell(column, row))
			{
				SetOccupied(row, column, true);
				Piece piece = CreateMarkerPiece(marker);
				piece.SetPosition(column, row);
				board.SetCell(row, column, piece.GetFirstCell());
				placed++;
			}
		}
		FreeOccupancy();
	}

	public final boolean IsOccupied(int row, int column)
	{
		return occupancy[row - occupancyTop][column];
	}

	public boolean CanPlaceCell(int column, int row)
	{
		boolean free = true;
		if (IsOccupied(row, column) || column + 1 < 10 && board.IsFilled(column + 1, row) || column - 1 >= 0 && board.IsFilled(column - 1, row)
				|| row + 1 < 40 && board.IsFilled(column, row + 1) || row - 1 >= 0 && board.IsFilled(column, row - 1))
		{
			free = false;
		}
		return free;
	}

	public final void BuildStepTable(int maxValue, int count)
	{
		stepTable = new int[count];
		int fixedMax = FixedPoint.FromInt(maxValue);
		int ratio = FixedPoint.Log(FixedPoint.Divide(FixedPoint.FromInt(count), 16, fixedMax));
		for (int step = 0; step < count - 1; step++)
		{
			stepTable[step] = FixedPoint.ToInt(16, FixedPoint.Power(16, FixedPoint.Multiply(step + 1, ratio)));
		}
		stepTable[count - 1] = maxValue;
	}

	public final int FindStep(int value)
	{
		int index;
		for (index = 0; value > stepTable[index]; index++) {}
		return index;
	}

	public void AddScore(int type, int amount)
	{
		byte current = state.GetId();
		if (current != 2)
		{
			if (endReason == 0)
			{
				score += amount;
				stats.AddScore(amount);
			}
			if (amount > 125)
				amount = 125;

			if (HasTargetScore() && !targetReached && score >= targetScore)
			{
				targetReached = true;
				if (current != 5 && current != 6 && current != 8)
				{
					endReason = 6;
					ChangeState((byte)10);
				}
			}
			if ((current == 4 || current == 5) && kingPin.IsRunning((byte)20))
			{
				kingPin.StopSlot((byte)20);
				staticLink.PlayEffect((byte)20);
			}
		}
		state.OnScore(type, amount);
	}

	public final void FlashRow(int rowIndex)
	{
		BoardRow row = board.GetRow(rowIndex);
		Animation animation = Animations.Get((byte) 21);
		for (int column = 0; column < 10; column++)
		{
			BoardCell cell = row.GetCell(column);
			if (cell != null)
			{
				cell.SetAnimation((byte) 21, animation);
				cell.sprite.SetFrame(0);
			}
		}
	}

	public final void StartGarbageEffect()
	{
		kingPin.StopSlot((byte)7);
		staticLink.PlayEffect((byte)7);
		FlashRow(39);
	}

	public final void FinishGarbageEffect()
	{
		staticLink.AnimateRow(39, board);
		kingPin.StartSlot((byte)7);
	}

	// clears the given number of random bits from a full ten-column row mask
	public final short MakeGarbageMask(int holes)
	{
		int mask = 1023;
		for (int hole = 0; hole < holes; hole++)
		{
			int bit;
			for (bit = 1 << Util.RandomRange((short) 0, (short) 9); (mask & bit) == 0; bit >>= 3)
			{
				if (bit < 8)
					bit <<= 10;
			}
			mask &= ~bit;
		}
		return (short) mask;
	}

	public final void CreateStates()
	{
		Board board = this.board;
		riseState = new RiseState(this, board);
		placedState = new PlacedState(this, board);
		clearState = new ClearState(this, board);
		waitState = new WaitState(this, board);
		fallingState = new FallingState(this, board);
		gameOverState = new GameOverState(this, board);
		introState = new IntroState(this, board);
		landingState = new LandingState(this, board);
		readyState = new ReadyState(this, board);
		startState = new StartState(this, board);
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

	public final void UpdateRank()
	{
		int value;
		int direction;
		if (rankMode == 0)
		{
			value = linesCleared;
			direction = 1;
		}
		else if (rankMode == 1)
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

	public final int ComputeRank(int value, int direction)
	{
		if ((value - rankThresholds[0]) * direction >= 0)
			return 0;

		if ((value - rankThresholds[1]) * direction >= 0)
			return 1;

		return 2;
	}

	public final void CreateGhost()
	{
		ReleasePiece(ghostPiece);
		ghostPiece = board.CloneAsGhost(currentPiece);
		byte animationId = (byte) (currentPiece.GetFirstCell().GetColor() + 7);
		Animation animation = Animations.Get(animationId);
		for (BoardCell cell = ghostPiece.GetFirstCell(); cell != null; cell = cell.next)
		{
			cell.SetState((byte) 7);
			cell.SetAnimation(animationId, animation);
		}
		UpdateGhost();
	}

	public final void RemoveGhost()
	{
		if (ghostPiece != null)
		{
			board.ghostLayer.Remove(ghostPiece);
			ghostPiece = null;
		}
	}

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
			staticLink.SetPieceKind(PieceKind(currentPiece));
		}
		currentPiece.Activate();
		this.heldPiece.Deactivate();
		parent.RefreshHold();
		canHold = false;
		ResetLockTimers();
		holdAnimId = 19;
		ShowGhost();
		parent.RefreshNext();
		SetState((byte)4);
	}

	public final void ResetLockTimer()
	{
		lockTimer = 500;
	}

	public final void ResetMoveCount()
	{
		movesLeft = 15;
	}

	public final void BuildPaths(int offset, int duration, short[] first, short[] second)
	{
		int[] point = new int[2];
		point[0] = 0;
		point[1] = 0;
		Paths.SetPoint(0, (short) 0, point, first);
		Paths.SetPoint(1, (short) 75, point, first);
		point[1] = offset;
		Paths.SetPoint(2, (short) duration, point, first);
		point[0] = 13;
		point[1] = offset;
		Paths.SetPoint(0, (short) 0, point, second);
		Paths.SetPoint(1, (short) 75, point, second);
		point[1] = 0;
		Paths.SetPoint(2, (short) duration, point, second);
	}

	public short[] TheShape(Piece piece, int index)
	{ return PathUtil.Make((short) 0, (short) 1); }

	public final void LoadLevel(int levelIndex)
	{
		RecordData data = resource.data;
		int offset = levelIndex * levelRecordSize;
		SetLevel(data.GetInt(0 + offset));
		targetScore = data.GetInt(1 + offset);
		for (int index = 0; index < 2; index++)
		{
			rankThresholds[index] = data.GetInt(2 + index + offset);
		}
	}

	public void StartGame()
	{
		results = new ResultSheet(LockMode());
		linesLeft = lineGoal;
		CreateQueue();
		ResetFallDelay();
	}

	public final void CreateQueue()
	{
		gameQueue = new RandomPieceQueue(this);
		gameQueue.Fill(1);
	}

	public void Attach(GameScreen screen)
	{
		parent = screen;
		staticLink = parent.staticLink;
		soundPlayer = parent.soundPlayer;
		soundPlayer.AttachList(board.mainLayer);
		staticLink.CreateSprite((byte)19, 300, LineHeight());
		ResourceSlot slot = SparrowHawk.LoadSlot(2424906);
		RecordData data = slot.data;
		keyA = Paths.Decode(data.Get(32));
		spawnTable = Paths.Decode(data.Get(33));
		cellShapes = Paths.Decode(data.Get(34));
		SparrowHawk.ReleaseSlot(slot);
		staticLink.Bind(this);
		staticLink.CreateSprite((byte)20, 50, 4);
	}

	public final Piece SpawnPiece(byte kind)
	{
		Piece piece = board.SpawnPiece(kind);
		MakeSquare(piece);
		return piece;
	}

	public final void ReleasePiece(Piece piece)
	{
		if (piece != null && piece.GetKind() == -2 && ((MarkerPiece) piece).IsMarked())
			markedCount--;

		board.ReleasePiece(piece);
	}

	public final Piece PeekNext()
	{
		return gameQueue.Peek(0);
	}

	public final Piece SpawnNext()
	{
		currentPiece = gameQueue.Next();
		parent.soundPlayer.AddPiece(currentPiece, (byte)4);
		currentPiece.Activate();
		UpdatePieceKind();
		return currentPiece;
	}

	// 0 and 1 move left and right, 2 and 3 rotate
	public final void HandleInput(int key)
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

					if (this.movesLeft > 0 && CanMove() && currentPiece.CanMove(dx, 0))
					{
						tSpinPending = false;
						currentPiece.Move(dx, 0);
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
					int oldX = currentPiece.x;
					int oldY = currentPiece.y;
					boolean rotated;
					if (this.movesLeft > 0 && CanRotate())
						rotated = currentPiece.Rotate(key == 2);
					else
						rotated = false;

					boolean kicked = currentPiece.x != oldX || currentPiece.y != oldY;
					if (rotated)
					{
						if (currentPiece.GetKind() == 5)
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

	public final void AddGarbageRow(short mask)
	{
		BoardRow row = board.GetRow(39);
		row.SetOwner(this);
		for (int column = 0; column < 10; column++)
		{
			if ((mask & 1 << column) != 0)
			{
				Piece piece = CreateMarkerPiece((byte) 8);
				piece.SetPosition(column, 40);
				row.SetCell(column, piece.GetFirstCell());
				soundPlayer.AddPiece(piece, (byte)3);
			}
		}
		pendingGarbage--;
		board.Refresh();
		FinishGarbageEffect();
	}

	public final boolean CanAddGarbage()
	{
		if (HasPendingGarbage() && !kingPin.IsPlaying((byte)7))
			return true;

		return false;
	}

	public final boolean HasPendingGarbage()
	{
		if (pendingGarbage > 0)
			return true;

		return false;
	}

	public final boolean TryAddGarbage(short minHoles, short maxHoles)
	{
		boolean blocked = board.IsTopBlocked();
		if (!blocked)
			AddGarbageRow(MakeGarbageMask(Util.RandomRange(minHoles, maxHoles)));

		return blocked;
	}

	public void SetSoftDrop(boolean softDrop)
	{
		if (currentPiece == null)
			return;

		if (softDrop)
			dropTimer = ClampDelay(softDropDelay);
		else if (currentPiece.softDrop)
			staticLink.EndSoftDrop();

		currentPiece.softDrop = softDrop;
	}

	public final void HardDrop()
	{
		if (GetState() != 4)
			return;

		hardDropped = true;
		DropPiece(currentPiece);
		RemoveGhost();
		HandleLock(true);
	}

	public final void DropPiece(Piece piece)
	{
		int startY = piece.y;
		if (ghostPiece != null)
		{
			piece.SetPosition(ghostPiece.x, ghostPiece.y);
		}
		else
		{
			while (piece.CanMove(0, 1))
			{
				piece.Move(0, 1);
			}
		}
		delay = (piece.y - startY) * 13;
		lockTimer = 0;
	}

	public final void ShowGhost()
	{
		if (Game.GetInstance().GetSettings().showGhost)
		{
			CreateGhost();
			soundPlayer.AddPiece(ghostPiece, (byte)2);
		}
	}

	public final void UpdateGhost()
	{
		if (Game.GetInstance().GetSettings().showGhost && ghostPiece != null)
		{
			int x = currentPiece.x;
			int y = currentPiece.y;
			ghostPiece.SetPosition(x, y);
			while (ghostPiece.CanMove(0, 1))
			{
				ghostPiece.Move(0, 1);
			}
		}
	}

	public final void UpdateGhostRotation()
	{
		if (Game.GetInstance().GetSettings().showGhost && ghostPiece != null)
		{
			ghostPiece.rotation = currentPiece.rotation;
			UpdateGhost();
		}
	}

	public void Hold()
	{
		if (canHold && (GetState() == 4 || GetState() == 5))
		{
			RemoveGhost();
			currentPiece.softDrop = false;
			staticLink.EndSoftDrop();
			SwapHold();
		}
	}

	// a t-spin needs at least three of the four diagonal corners filled
	public final boolean IsTSpin()
	{
		Piece piece = currentPiece;
		int x = piece.x;
		int y = piece.y;
		if (x >= 1 && x < 9 && y < 39)
		{
			boolean lowerLeft = board.IsFilled(x - 1, y + 1);
			boolean lowerRight = board.IsFilled(x + 1, y + 1);
			boolean upperLeft = board.IsFilled(x - 1, y - 1);
			boolean upperRight = board.IsFilled(x + 1, y - 1);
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

	public abstract int GetTitleId();

	public abstract int GetNameId();

	public abstract int GetDescriptionId();

	public final ByteString GetTitle()
	{
		return Texts.Get(GetTitleId());
	}

	public ByteString GetName()
	{
		return new ByteString(Texts.Get(GetNameId()));
	}

	public final ByteString GetDescription()
	{
		return new ByteString(Texts.Get(GetDescriptionId()));
	}

	public final byte GetState()
	{
		return state.GetId();
	}

	public final void ChangeState(byte id)
	{
		state.Change(id);
	}

	public final boolean HasEnded()
	{
		if (endReason != 0)
			return true;

		return false;
	}

	public static boolean IsSupported()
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

	public boolean HasTimer()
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

	public void OnUpdate()
	{ /* override this */ }

	public boolean CanShowHint()
	{
		if (!kingPin.IsPlaying((byte)5))
			return true;

		return false;
	}

	public final void HideHint()
	{
		kingPin.ClearSlot((byte)5);
		Game.GetInstance().GetPopups().Close(0);
	}

	public void CheckFinished()
	{
		if (CheckCompleted())
			endReason = 7;

		parent.CheckRoundEnd();
	}

	public void CancelPendingAdd()
	{
		kingPin.StopSlot((byte)19);
		staticLink.ResetEffects();
		if (currentPiece.GetFirstCell() != null)
		{
			ChangeState((byte)5);
			return;
		}
		ChangeState((byte)6);
	}

	public void UpdatePieceKind()
	{
		staticLink.SetPieceKind(PieceKind(currentPiece));
	}

	public void MakeSquare(Piece piece)
	{ /* override this */ }

	public void OnLandingStart()
	{
		SetLandingActive(true);
		if (currentPiece != null && currentPiece.GetFirstCell() == null)
			currentPiece = null;
	}

	public void OnTick(int time)
	{ /* override this */ }

	public void OnPause()
	{ /* override this */ }

	public void OnResume()
	{ /* override this */ }

	public void OnRestart()
	{ /* override this */ }

	public void OnLandingEnd()
	{
		SetLandingActive(false);
	}

	public final void ResetInput()
	{
		InputState input = Game.GetInstance().GetInput();
		input.previousKeys = input.keys;
		if (GetState() == 2)
			introState.Skip();
	}

	public void Redraw()
	{
		boolean showGhost = Game.GetInstance().GetSettings().showGhost;
		if (ghostPiece == null)
		{
			if (showGhost && currentPiece != null && !currentPiece.landed)
			{
				CreateGhost();
				soundPlayer.AddPiece(ghostPiece, (byte)2);
			}
		}
		else if (!showGhost)
		{
			RemoveGhost();
		}
		else if (currentPiece != null && !currentPiece.landed)
		{
			soundPlayer.AddPiece(ghostPiece, (byte)2);
		}
		PieceList ghostLayer = board.ghostLayer;
		soundPlayer.AddList(ghostLayer, (byte)4);
		ghostLayer.Clear();
		PieceList mainLayer = board.mainLayer;
		soundPlayer.AddAll(mainLayer);
		mainLayer.Clear();
		byte current = GetState();
		if (hardDropped && (current == 4 || current == 5))
			CancelPendingAdd();

		if (currentPiece != null && (GetState() == 4 || GetState() == 5))
			staticLink.SetPieceKind(PieceKind(currentPiece));
	}

	public void ShowLockFlash()
	{
		ResourceSlot slot = SparrowHawk.LoadSlot(2424906);
		short[] path = Paths.Decode(slot.data.Get(42 + currentPiece.GetFirstCell().GetColor()));
		SparrowHawk.ReleaseSlot(slot);
		for (BoardCell cell = currentPiece.GetFirstCell(); cell != null; cell = cell.next)
		{
			staticLink.AddFlash((byte)20, cell.sprite, path, 0, 50);
		}
		kingPin.StartSlot((byte)20);
	}

	public void OnDraw()
	{ /* override this */ }

	public void OnBeforeLock()
	{ /* override this */ }

	public void ShowHint()
	{
		if (!kingPin.IsVisible((byte)5))
		{
			kingPin.StartSlot((byte)5);
			Game.GetInstance().GetPopups().Show(0, popupTitle, popupText, 2, 600);
		}
	}

	public void OnReset()
	{ /* override this */ }

	public void UpdateResults()
	{
		if (CheckCompleted())
		{
			results.SetScore(score);
			UpdateRank();
			OnResults();
		}
	}

	public void OnResults()
	{ /* override this */ }

	public boolean HasBoardLines()
	{
		return board.HasLines(1);
	}
}
