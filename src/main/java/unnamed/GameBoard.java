/*
 * Runs a 7x7 match-three board as one UI container: it builds and lays out the board, score panel,
 * timer bar, lives and effect pools, then drives play from accept ticks, key and pointer input,
 * and animation-end callbacks from tiles and effects. A swap moves two FruitSprites. When their
 * moves end, onAnimationEnd looks for runs and either clears them (making or detonating bombs) or
 * swaps back. Cleared tiles are recycled to the top of their column until the board settles. The
 * timer is the level's progress: it drains with time and clearing adds to it; reaching maxTimer
 * completes the level and reaching zero costs a life. loadResources must run before the
 * constructor, which builds from the shared static images it loads.
 */
package unnamed;

import java.util.Vector;

import screens.GameMIDlet;

public final class GameBoard
extends Container
implements SelectionListener, PointerListener, Lifecycle, PointListener {
  /**
   * Size of the floating popup pool: 12 on low-memory devices, otherwise 20.
   */
  private static final byte EFFECT_COUNT = (byte)(GameMIDlet.isLowMemory() ? 12 : 20);
  /**
   * Shared images and animations filled by loadResources and reused by every instance;
   * liquifyFrames and explosionFrames hold five entries each, one per child sprite of an effect
   * group.
   */
  private static BitmapFont scoreFont;
  private static AnimatedSprite heartSprite;
  private static AnimatedSprite[] liquifyFrames;
  private static AnimatedSprite[] explosionFrames;
  private static ImagePanel cursorImageStatic;
  private static AnimatedSprite hintIconStatic;
  private static AnimatedSprite arrowsSprite;
  private static ImagePanel scoreFillImage;
  private static ImagePanel scoreBorderImage;
  private final TextLabel scoreText;
  private final TextBlock messageBox;
  /**
   * These counters drive the animated timerDisplay toward targetTimer and score toward goalScore;
   * their speed is reset whenever a target changes.
   */
  private final Accumulator timerCounter;
  private final Accumulator scoreCounter;
  private final ProgressBar progressBar;
  private final ImagePanel clockIcon;
  private final ImagePanel scoreBorder;
  private final ImagePanel scoreFill;
  private final Background progressPanel;
  private final BorderPanel frame;
  private final ImagePanel logoImage;
  private final AnimatedSprite hintSprite;
  private final AnimatedSprite hintButton;
  private final RainLayer scoreEffects;
  /**
   * Reused pool of damage popups, handed out by findFreePopup.
   */
  private final FloatingMessage[] popups;
  private final AnimatedSprite[] lifeIcons;
  /**
   * Remaining time of the screen shake started by a bomb; accept jitters the container until it
   * runs out.
   */
  private short flashTimer;
  /**
   * Right edge the score text is aligned to, taken from scoreFill's x.
   */
  private short scoreTextX;
  /**
   * Input step during play: 0 choose a cell, 1 a cell is picked and the next straight move swaps,
   * 2 while a swap and its clearing play out (also set at level or game end), 3 a swap without
   * match is moving back. The timer only runs in 0, 1 and 3.
   */
  private byte phase;
  /**
   * Screen mode set by setState: 1 level intro, 2 play, 3 level complete, 4 life lost, 5 game
   * over, 6 handed to runTask(16) with updates stopped, 7 a short wait before play resumes.
   */
  private byte state;
  private short level;
  /**
   * score is the displayed value counting up toward goalScore, the real total that getScore
   * returns.
   */
  private int score;
  private int goalScore;
  /**
   * Time added per cleared tile, shrinking with the level as set in generateBoard.
   */
  private int dropStep;
  /**
   * timerDisplay is the animated bar value chasing targetTimer, the real time reserve; maxTimer
   * fills the bar and ends the level, and elapsedMs is time spent in the level so far.
   */
  private int timerDisplay;
  private int elapsedMs;
  private int maxTimer;
  private int targetTimer;
  /**
   * Time of play left before the hint appears by itself; reset by toggleHint(false).
   */
  private int hintDelay;
  /**
   * Popup multiplier: reset to the level number when the phase returns to 0 and raised by each
   * cleared run and each bomb.
   */
  private short comboCount;
  private short clearedCount;
  /**
   * Bombs left on the board at level end, placed again by generateBoard on the next deal.
   */
  private byte bonusCount;
  private byte lives;
  /**
   * Countdown after which onStateTimeout runs once; zero means nothing is pending.
   */
  private short stateTimer;
  /**
   * swapOffset and lastCell record the last swap so onAnimationEnd can check both cells and
   * finishSwap can undo the move.
   */
  private final Point swapOffset;
  /**
   * Cell under the cursor, kept in 0..6 by the wrap in setCursor.
   */
  private final Point cursorCell;
  private final Point lastCell;
  /**
   * Tiles indexed [x][y]; entries are moved as tiles swap or fall, so a sprite's array slot is
   * always its current cell.
   */
  private final FruitSprite[][] tiles;
  private final ComponentContainer cursorBox;
  private final ImagePanel cursorImage;
  private final AnimatedSprite arrowIcon;
  private final Background topBar;
  private final Background scoreBar;
  private final Background leftBar;
  private final Background rightBar;
  /**
   * Holds the 49 tile sprites; its position is the origin for all cell-to-pixel maths.
   */
  private final Container board;
  private final Point tileSize;
  /**
   * Locks taken around the tile probes in trySwap and around each search or reset of the effect
   * pools.
   */
  private final MonitorLock tileLock;
  private final MonitorLock explosionLock;
  /**
   * Effect pools, left null when their frames were not loaded; every use checks for null.
   */
  private final AnimationGroup[] explosionGroups;
  private final MonitorLock liquifyLock;
  private final AnimationGroup[] liquifyGroups;

  public GameBoard() {
    super(90);
    this.scoreCounter = new Accumulator();
    this.cursorCell = new Point();
    this.timerCounter = new Accumulator();
    this.lives = 3;
    this.swapOffset = new Point();
    this.lastCell = new Point();
    this.tileLock = new MonitorLock();
    this.liquifyLock = new MonitorLock();
    this.explosionLock = new MonitorLock();
    this.lifeIcons = new AnimatedSprite[3];
    this.popups = new FloatingMessage[EFFECT_COUNT];
    // Four bars in the background colour that cover the screen around the frame; setSize sizes
    // them.
    this.topBar = new Background(0xECDDAB);
    this.scoreBar = new Background(0xECDDAB);
    this.leftBar = new Background(0xECDDAB);
    this.rightBar = new Background(0xECDDAB);
    this.addComponent(this.topBar);
    this.addComponent(this.scoreBar);
    this.addComponent(this.leftBar);
    this.addComponent(this.rightBar);
    this.frame = new BorderPanel();
    this.addComponent(this.frame);
    this.logoImage = new ImagePanel("/lux.png");
    this.addComponent(this.logoImage);
    this.board = new Container(50);
    // Each cell gets its own sprite with this board as animation listener, so its end events
    // arrive in onAnimationEnd.
    this.tiles = new FruitSprite[7][7];
    for (byte y = 0; y < 7; ++y) {
      for (byte x = 0; x < 7; ++x) {
        FruitSprite fruitSprite = new FruitSprite(0);
        this.tiles[y][x] = fruitSprite;
        fruitSprite.setAnimationListener(this);
        this.board.addComponent(fruitSprite);
      }
    }
    // The board's pixel size is seven times one tile sprite's size.
    this.tileSize = new Point(this.tiles[0][0].getSize());
    this.board.setSize(this.tileSize.x * 7, this.tileSize.y * 7);
    this.addComponent(this.board);
    this.frame.setSize(this.board.getSize().add(8, 8));
    this.scoreBorder = new ImagePanel(GameBoard.scoreBorderImage);
    this.addComponent(this.scoreBorder);
    this.scoreFill = new ImagePanel(this.scoreBorder);
    this.scoreFill.setOrientation(2);
    this.addComponent(this.scoreFill);
    this.progressPanel = new Background(GameBoard.scoreFillImage);
    this.progressPanel.setSize(0, this.progressPanel.getPattern().getHeight());
    this.addComponent(this.progressPanel);
    // Provisional placement; the setSize call at the end of the constructor repositions all of
    // this.
    this.scoreBorder.setLocation(this.progressPanel.getX() - this.scoreBorder.getWidth(), this.scoreFill.getY());
    this.progressBar = new ProgressBar(false);
    this.addComponent(this.progressBar);
    this.progressBar.setSize(0, this.progressBar.getHeight());
    this.clockIcon = new ImagePanel("/clock.png");
    this.addComponent(this.clockIcon);
    this.hintSprite = new AnimatedSprite(GameBoard.hintIconStatic);
    this.hintSprite.align(3);
    // Listener id -123 marks the hint sprite in onAnimationEnd.
    this.hintSprite.setListener(this, -123);
    this.addComponent(this.hintSprite);
    this.scoreEffects = new RainLayer();
    this.addComponent(this.scoreEffects);
    this.scoreText = new TextLabel(GameBoard.scoreFont, "0");
    this.scoreTextX = (short)this.scoreFill.getX();
    this.addComponent(this.scoreText);
    this.cursorBox = new Container(2);
    this.cursorImage = new ImagePanel(GameBoard.cursorImageStatic);
    this.cursorImage.align(3);
    this.cursorBox.addComponent(this.cursorImage);
    this.arrowIcon = new AnimatedSprite(GameBoard.arrowsSprite);
    this.arrowIcon.align(3);
    this.cursorBox.addComponent(this.arrowIcon);
    this.cursorBox.setSize(this.arrowIcon.getSize());
    // The cursor image sits at the centre of a box sized to the arrow sprite.
    this.cursorImage.setRelativePosition(this.cursorBox.getWidth() >> 1, this.cursorBox.getHeight() >> 1);
    this.cursorBox.align(3);
    this.addComponent(this.cursorBox);
    // Starts in phase 2 with the cursor on the centre cell (3,3).
    this.setPhase((byte)2);
    this.setCursor(3, 3);
    for (byte s = 0; s < 3; ++s) {
      final AnimatedSprite lifeIcon = new AnimatedSprite(GameBoard.heartSprite);
      this.lifeIcons[s] = lifeIcon;
      this.addComponent(lifeIcon);
    }
    // The on-screen hint button exists only with pointer input; every later use checks it for
    // null.
    if (GameScreen.getInstance().hasPointerEvents()) {
      this.hintButton = new AnimatedSprite("/hint_button");
      this.addComponent(this.hintButton);
    }
    else {
      this.hintButton = null;
    }
    if (GameBoard.liquifyFrames == null) {
      this.liquifyGroups = null;
    }
    else {
      // Seven liquify groups, each with five sprites built from the five shared frames; ids 2000+n
      // map end events back to group n.
      this.liquifyGroups = new AnimationGroup[7];
      for (byte n = 0; n < 7; ++n) {
        final AnimationGroup group = new AnimationGroup();
        this.liquifyGroups[n] = group;
        group.setSize(GameBoard.liquifyFrames[0].getSize());
        group.align(17);
        this.addComponent(group);
        for (byte m = 0; m < 5; ++m) {
          final AnimatedSprite sprite = new AnimatedSprite(GameBoard.liquifyFrames[m]);
          sprite.align(17);
          sprite.setListener(this, 2000 + n);
          group.addComponent(sprite);
        }
      }
    }
    if (GameBoard.explosionFrames == null) {
      this.explosionGroups = null;
    }
    else {
      // 24 explosion groups, using ids 1000+n for their end events.
      this.explosionGroups = new AnimationGroup[24];
      for (byte n = 0; n < 24; ++n) {
        final AnimationGroup group = new AnimationGroup();
        this.explosionGroups[n] = group;
        group.setSize(GameBoard.explosionFrames[0].getSize());
        group.align(3);
        this.addComponent(group);
        for (byte m = 0; m < 5; ++m) {
          final AnimatedSprite sprite = new AnimatedSprite(GameBoard.explosionFrames[m]);
          sprite.align(3);
          sprite.setListener(this, 1000 + n);
          group.addComponent(sprite);
        }
      }
    }
    for (byte n = 0; n < GameBoard.EFFECT_COUNT; ++n) {
      this.popups[n] = new FloatingMessage(this);
      this.addComponent(this.popups[n]);
    }
    this.messageBox = new TextBlock(GameMIDlet.getFont(3), "", this.getWidth());
    this.addComponent(this.messageBox);
    // Sizing last runs the full layout in setSize once every component exists.
    this.setSize(GameScreen.screenWidth, GameScreen.screenHeight);
  }

  public static final void loadResources() {
    // Mode 2 (platform id 6 or low memory) loads one animation and copies it into all five slots;
    // mode 0 loads five variants, each recoloured by FruitSprite.buildColors(i).
    byte liquifyMode = 0;
    byte explosionMode = 0;
    switch (GameMIDlet.getPlatformId()) {
      case 6: {
        explosionMode = (liquifyMode = 2);
        break;
      }
      default: {
        if (GameMIDlet.isLowMemory()) {
          explosionMode = (liquifyMode = 2);
        }
        break;
      }
    }
    switch (liquifyMode) {
      case 2: {
        (GameBoard.liquifyFrames = new AnimatedSprite[5])[4] = new AnimatedSprite("/liquify/l");
        for (byte i = (byte)(GameBoard.liquifyFrames.length - 1); i >= 0; --i) {
          if (i != 4) {
            GameBoard.liquifyFrames[i] = new AnimatedSprite(GameBoard.liquifyFrames[4]);
          }
        }
        break;
      }
      case 0: {
        GameBoard.liquifyFrames = new AnimatedSprite[5];
        for (byte i = (byte)(GameBoard.liquifyFrames.length - 1); i >= 0; --i) {
          GameBoard.liquifyFrames[i] = new AnimatedSprite("/liquify/l.bin", "/liquify/l", FruitSprite.buildColors(i));
        }
        break;
      }
    }
    switch (explosionMode) {
      case 2: {
        (GameBoard.explosionFrames = new AnimatedSprite[5])[4] = new AnimatedSprite("/explosion/e");
        for (byte i = (byte)(GameBoard.explosionFrames.length - 1); i >= 0; --i) {
          if (i != 4) {
            GameBoard.explosionFrames[i] = new AnimatedSprite(GameBoard.explosionFrames[4]);
          }
        }
        break;
      }
      case 0: {
        GameBoard.explosionFrames = new AnimatedSprite[5];
        for (byte i = (byte)(GameBoard.explosionFrames.length - 1); i >= 0; --i) {
          GameBoard.explosionFrames[i] = new AnimatedSprite("/explosion/e.bin", "/explosion/e", FruitSprite.buildColors(i));
        }
        break;
      }
    }
    (GameBoard.scoreFont = BitmapFont.create("/font_score.png", "0123456789")).setSpacing(1);
    GameBoard.heartSprite = new AnimatedSprite("/heart");
    GameBoard.arrowsSprite = new AnimatedSprite("/arrows");
    GameBoard.cursorImageStatic = new ImagePanel("/game_cursor.png");
    GameBoard.scoreFillImage = new ImagePanel("/score_fill.png");
    GameBoard.scoreBorderImage = new ImagePanel("/score_border.png");
    GameBoard.hintIconStatic = new AnimatedSprite("/hint");
  }

  @Override
  public final void accept(int elapsed) {
    // Per-tick update. State 6 skips everything; state 7 skips super.accept but still runs the
    // shake, state timer and counters.
    switch (this.state) {
      case 6: {
        return;
      }
      case 7: {
        break;
      }
      default: {
        super.accept(elapsed);
        break;
      }
    }
    // While the shake lasts the container is moved by a small random offset each tick; when it
    // ends resetTimers puts it back at (0,0).
    if (this.flashTimer > 0) {
      this.flashTimer -= elapsed;
      if (this.flashTimer > 0) {
        this.setLocation(-3 + MathUtil.random(6), -3 + MathUtil.random(6));
      }
      else {
        this.resetTimers();
      }
    }
    // stateTimer counts down by the tick length and fires onStateTimeout once when it crosses
    // zero.
    if (this.stateTimer > 0) {
      this.stateTimer -= elapsed;
      if (this.stateTimer <= 0) {
        this.onStateTimeout();
      }
    }
    switch (this.state) {
      case 2: {
        switch (this.phase) {
          case 0:
          case 1:
          case 3: {
            // targetTimer is the reserve: filled to maxTimer the level is won, drained to zero a
            // life is lost.
            if (this.targetTimer > 0) {
              if (this.targetTimer >= this.maxTimer) {
                this.setState(3);
              }
              else {
                this.elapsedMs += elapsed;
                // time runs faster the longer a level lasts
                if (this.level < 13 && this.elapsedMs >= 140000) {
                  // Levels below 13 speed up after 140000: a 40 tick then counts as 46, after
                  // 280000 as 50 and after 560000 as 60. The scaled value is also used for the
                  // hint delay and the display counters below.
                  if (this.elapsedMs < 280000) {
                    elapsed = 115 * elapsed / 100;
                  }
                  else if (this.elapsedMs < 560000) {
                    elapsed = 127 * elapsed / 100;
                  }
                  else {
                    elapsed = 152 * elapsed / 100;
                  }
                }
                this.addTime(-elapsed);
                // The hint delay only runs down while the hint is hidden; at zero the hint is
                // shown free of charge.
                if (!this.hintSprite.isVisible() && this.hintDelay > 0) {
                  if ((this.hintDelay -= elapsed) <= 0) {
                    this.toggleHint(true);
                  }
                }
                break;
              }
            }
            else {
              // The heart of the lost life switches to sequence 1; with lives left state 4
              // follows, otherwise state 5.
              this.lifeIcons[--this.lives].setSequence(1);
              if (this.lives > 0) {
                this.setState(4);
              }
              else {
                this.setState(5);
              }
            }
            break;
          }
        }
        break;
      }
    }
    // The bar animation is frozen during the level intro.
    if (this.state != 1) {
      this.addTimer(elapsed, false);
    }
    this.addScore(elapsed, false);
  }

  /**
   * Keys act only in play (state 2) and at game over (state 5). Codes 1, 2, 5, 6 and 8 are the
   * MIDP game actions up, left, right, down and fire; 48 to 57 are the digit keys, 35 and 42 are
   * '#' and '*'.
   */
  public final void onKeyPressed(final int key) {
    switch (this.state) {
      case 2: {
        switch (key) {
          case 1:
          case 50: {
            moveCursorBy(0, -1);
            break;
          }
          case 2:
          case 52: {
            moveCursorBy(-1, 0);
            break;
          }
          case 5:
          case 54: {
            moveCursorBy(1, 0);
            break;
          }
          case 6:
          case 56: {
            moveCursorBy(0, 1);
            break;
          }
          case 8:
          case 53: {
            // Fire toggles between choosing a cell (phase 0) and having one picked (phase 1); in
            // phases 2 and 3 it does nothing.
            switch (this.phase) {
              case 0: {
                this.setPhase((byte)1);
                break;
              }
              case 1: {
                this.setPhase((byte)0);
                break;
              }
            }
            break;
          }
          case 35:
          case 42:
          case 48: {
            // Asking for a hint costs 1200 of time, but only when a move was found and shown.
            if (this.toggleHint(true)) {
              this.addTime(-1200);
            }
            break;
          }
          // Diagonal keys move the cursor in phase 0 or 2; in phase 1 moveCursorBy ignores them
          // since a swap must be straight.
          case 49: {
            moveCursorBy(-1, -1);
            break;
          }
          case 51: {
            moveCursorBy(1, -1);
            break;
          }
          case 55: {
            moveCursorBy(-1, 1);
            break;
          }
          case 57: {
            moveCursorBy(1, 1);
            break;
          }
          // These four codes leave play through state 6.
          case 16711682:
          case 16711683:
          case 16711684:
          case 16711685: {
            this.setState(6);
            break;
          }
        }
        break;
      }
      // Game over sets no timeout, so any key press here calls onStateTimeout and submits the
      // score.
      case 5: {
        this.onStateTimeout();
        break;
      }
    }
  }

  @Override
  public final void onKeyReleased(final int key) {
  }

  @Override
  public final void pointerPressed(final int x, final int y) {
    // A press on the board in phase 0 only moves the cursor, and the drag that follows picks the
    // cell; every other press is handled as a drag.
    if (this.board.contains(x, y)) {
      switch (this.phase) {
        case 0: {
          this.setCursorTo(this.screenToCell(x, y));
          break;
        }
        default: {
          this.pointerDragged(x, y);
          break;
        }
      }
    }
    else {
      this.pointerDragged(x, y);
    }
  }

  @Override
  public final void pointerDragged(final int x, final int y) {
    // In play a drag on the board picks a cell in phase 0; in phase 1 it swaps with an edge
    // neighbour or moves the pick to a non-adjacent cell. Off the board it presses the hint button
    // by sending key 42. Outside play it sends key 8, which at game over ends the game.
    switch (this.state) {
      case 2: {
        if (this.board.contains(x, y)) {
          final Point cell = this.screenToCell(x, y);
          switch (this.phase) {
            case 0: {
              this.setCursorTo(cell);
              this.setPhase((byte)1);
              break;
            }
            case 1: {
              if (this.isAdjacentToCursor(cell)) {
                this.moveCursorBy(cell.x - this.cursorCell.x, cell.y - this.cursorCell.y);
                break;
              }
              this.setCursorTo(cell);
              break;
            }
          }
          if (this.hintButton != null) {
            // Any touch on the board drops the hint button's pressed frame.
            this.hintButton.setFrame(0);
          }
          break;
        }
        if (this.hintButton != null) {
          if (this.hintButton.contains(x, y)) {
            this.hintButton.setFrame(1);
            this.onKeyPressed(42);
            break;
          }
          this.hintButton.setFrame(0);
        }
        break;
      }
      default: {
        this.onKeyPressed(8);
        break;
      }
    }
  }

  @Override
  public final void pointerReleased(final int x, final int y) {
    if (this.hintButton != null) {
      this.hintButton.setFrame(0);
    }
  }

  private AnimationGroup findFreeExplosion() {
    // Returns the first idle explosion group; when all are busy a random one is reused.
    this.explosionLock.acquire();
    try {
      for (byte i = 0; i < this.explosionGroups.length; ++i) {
        if (this.explosionGroups[i].isFree()) {
          return this.explosionGroups[i];
        }
      }
      return this.explosionGroups[MathUtil.random(this.explosionGroups.length)];
    }
    finally {
      this.explosionLock.release();
    }
  }

  private AnimationGroup findFreeLiquify() {
    this.liquifyLock.acquire();
    try {
      for (byte i = 0; i < this.liquifyGroups.length; ++i) {
        if (this.liquifyGroups[i].isFree()) {
          return this.liquifyGroups[i];
        }
      }
      return this.liquifyGroups[MathUtil.random(this.liquifyGroups.length)];
    }
    finally {
      this.liquifyLock.release();
    }
  }

  private FloatingMessage findFreePopup() {
    // Prefers a popup in phase 0; otherwise the last one found in phase 3, or popups[0] if none is
    // in phase 3.
    byte fallback = 0;
    for (byte i = 0; i < GameBoard.EFFECT_COUNT; ++i) {
      switch (FloatingMessage.getPhaseStatic(this.popups[i])) {
        case 0: {
          return this.popups[i];
        }
        case 3: {
          fallback = i;
          break;
        }
      }
    }
    return this.popups[fallback];
  }

  private Point screenToCell(final int x, final int y) {
    // Integer division maps a pixel to its cell: with 30-pixel tiles a point 65 pixels right of
    // the board is in column 2. Both callers check board.contains first, so the result is in 0..6.
    return new Point((x - this.board.getX()) / this.tileSize.x, (y - this.board.getY()) / this.tileSize.y);
  }

  private void moveCursorBy(final int dx, final int dy) {
    // In phase 1 a straight one-cell move swaps the picked tile with that neighbour and enters
    // phase 2; a diagonal or off-board move does nothing. In phase 0 or 2 it only moves the
    // cursor, and in phase 3 nothing happens.
    switch (this.phase) {
      case 1: {
        if (dx == 0 || dy == 0) {
          if (this.swapTiles(this.cursorCell, new Point(this.cursorCell.x + dx, this.cursorCell.y + dy))) {
            this.setPhase((byte)2);
            return;
          }
        }
        return;
      }
      case 0:
      case 2: {
        moveCursor(dx, dy);
      }
    }
  }

  private boolean swapTiles(final Point start, final Point end) {
    // Only the end cell is bounds-checked; start is the cursor or lastCell, both already on the
    // board.
    if (end.x >= 0 && end.x < 7 && end.y >= 0 && end.y < 7) {
      final Point delta = end.minus(start);
      // Slide style 3 for vertical moves and 2 for horizontal, given to both sprites.
      byte slide;
      if (delta.x == 0) {
        slide = 3;
      }
      else {
        slide = 2;
      }
      this.tiles[start.x][start.y].moveToCell(end.x, end.y, slide);
      byte backSlide;
      if (delta.x == 0) {
        backSlide = 3;
      }
      else {
        backSlide = 2;
      }
      this.tiles[end.x][end.y].moveToCell(start.x, start.y, backSlide);
      // Swapping the array entries makes the grid match where the sprites are heading, so the run
      // checks in onAnimationEnd see the new layout.
      final FruitSprite fruitSprite = this.tiles[start.x][start.y];
      this.tiles[start.x][start.y] = this.tiles[end.x][end.y];
      this.tiles[end.x][end.y] = fruitSprite;
      // Needed by onAnimationEnd to check both cells and by finishSwap to reverse the move.
      this.lastCell.copyFrom(start);
      this.swapOffset.copyFrom(delta);
      return true;
    }
    return false;
  }

  private boolean isAdjacentToCursor(final Point point) {
    return this.isNeighbor(point.x, point.y);
  }

  private boolean sharesTile(final FruitSprite[] run, final FruitSprite[] other) {
    // Compares by identity; a run is never counted as overlapping itself.
    if (run == null || other == null || run == other) {
      return false;
    }
    for (byte i = 0; i < run.length; ++i) {
      for (byte j = 0; j < other.length; ++j) {
        if (run[i] == other[j]) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean isNeighbor(final int x, final int y) {
    // True only for the four edge neighbours of the cursor: (4,3) is a neighbour of (3,3), (4,4)
    // is not.
    final int dx = Math.abs(x - this.cursorCell.x);
    final int dy = Math.abs(y - this.cursorCell.y);
    return (dx == 1 && dy == 0) || (dx == 0 && dy == 1);
  }

  private void moveCursor(final int dx, final int dy) {
    this.setCursor(this.cursorCell.x + dx, this.cursorCell.y + dy);
  }

  private void setCursor(final int x, final int y) {
    // Coordinates wrap around the board: x = -1 becomes 6 and x = 7 becomes 0. The cursor box is
    // then centred on that cell in screen pixels.
    this.cursorCell.setLocation((7 + x) % 7, (7 + y) % 7);
    this.cursorBox.setRelativePosition(this.board.getX() + this.cursorCell.x * this.tileSize.x + (this.tileSize.x >> 1), this.board.getY() + this.cursorCell.y * this.tileSize.y + (this.tileSize.y >> 1));
  }

  private void setCursorTo(final Point point) {
    this.setCursor(point.x, point.y);
  }

  private void setPhase(final byte phase) {
    // Entering phase 0 starts a new move: the popup multiplier restarts at the level number and
    // the cleared count at zero. The arrow icon is visible only in phase 1.
    switch (phase) {
      case 0: {
        this.comboCount = this.level;
        this.clearedCount = 0;
        break;
      }
    }
    this.phase = phase;
    this.arrowIcon.setVisible(phase == 1);
  }

  public final void setState(final int newState) {
    // Every state change clears any pending timeout and hides the message; the cursor is shown
    // only in play.
    this.state = (byte)newState;
    this.stateTimer = 0;
    this.messageBox.setVisible(false);
    this.cursorBox.setVisible(newState == 2);
    switch (newState) {
      // Level complete: the score jumps to its final value and the message stays 3000 before
      // onStateTimeout carries bombs over.
      case 3: {
        this.setPhase((byte)2);
        this.showMessage(GameMIDlet.getString(42) + this.level + GameMIDlet.getString(44));
        this.stateTimer = 3000;
        this.addScore(0, true);
        SoundManager.playOnce(1);
        this.resetTimers();
        break;
      }
      // Life lost: message for 3000, then runTask(23).
      case 4: {
        this.showMessage(GameMIDlet.getString(43));
        SoundManager.playOnce(2);
        this.stateTimer = 3000;
        this.resetTimers();
        break;
      }
      // Game over sets no timeout; it waits for a key or touch.
      case 5: {
        this.setPhase((byte)2);
        this.showMessage(GameMIDlet.getString(40));
        SoundManager.playOnce(3);
        this.resetTimers();
        break;
      }
      // Level intro message; play follows after 3000.
      case 1: {
        this.showMessage(GameMIDlet.getString(42) + this.level);
        this.stateTimer = 3000;
        break;
      }
      case 7: {
        this.stateTimer = 1050;
        break;
      }
      case 2: {
        this.messageBox.setVisible(false);
        // Sound 4 or 5 is picked with even odds, and only if nothing is already playing.
        if (!SoundManager.isPlaying()) {
          SoundManager.play((MathUtil.random(128) < 64) ? 4 : 5, -1);
        }
        break;
      }
      case 6: {
        GameMIDlet.runTask(16);
        break;
      }
    }
  }

  private void resetTimers() {
    // Ends any shake and puts the container back at the origin.
    this.setLocation(0, 0);
    this.flashTimer = 0;
  }

  private void onStateTimeout() {
    switch (this.state) {
      case 1:
      case 7: {
        this.setState(2);
        break;
      }
      case 3: {
        // bombs left on the board are carried over to the next level
        for (byte x = 0; x < 7; ++x) {
          for (byte y = 6; y >= 0; --y) {
            if (this.getTile(x, y).getState() == 8) {
              ++this.bonusCount;
            }
          }
        }
        GameMIDlet.runTask(22);
        break;
      }
      case 4: {
        GameMIDlet.runTask(23);
        break;
      }
      case 5: {
        GameMIDlet.submitScore(this.goalScore);
        break;
      }
    }
  }

  public final void advanceLevel() {
    this.generateBoard(this.level + 1);
  }

  public final void restartLevel() {
    this.generateBoard(this.level);
  }

  public final short getLevel() {
    return this.level;
  }

  private void generateBoard(final int level) {
    // Deals a new board for the level. Tiles drop from random heights above the board, runs
    // already formed are redone, and the whole deal repeats until at least one move exists. Timers
    // and hint delay are then scaled by difficulty = min(level, 15).
    this.level = (short)level;
    do {
      for (byte x = 0; x < 7; ++x) {
        // Each column starts at least one board height above the top plus a random extra, and
        // every tile a further random gap higher, so tiles land out of step.
        int dropY = -this.board.getHeight() - MathUtil.random(this.board.getHeight());
        for (byte y = 6; y >= 0; --y) {
          final FruitSprite tile;
          (tile = this.tiles[x][y]).setSlot((byte)(-1));
          dropY -= MathUtil.random(tile.getHeight());
          tile.dropTo(x, y, dropY);
        }
      }
      FruitSprite[][] array = this.findAllRuns();
      // Rescans until findAllRuns finds nothing, so the board never starts with a ready match.
      do {
        for (byte i = 0; i < array.length; ++i) {
          for (byte j = 0; j < array[0].length; ++j) {
            array[0][j].setSlot((byte)(-1));
          }
        }
        array = this.findAllRuns();
      } while (array.length > 0);
    } while (!this.hasAnyMove());
    final byte difficulty = (byte)Math.min(level, 15);
    this.resetTimers();
    // Bar size falls linearly from 120000 at level 0 to 12000 from level 15 on; level 5 gives
    // 84000, and the reserve starts at half of it, 42000.
    this.maxTimer = 120000 + -108000 * difficulty / 15;
    // The display is snapped with a target of 1, then the real target of maxTimer/2 is set with
    // the display back at zero.
    this.targetTimer = 1;
    this.timerDisplay = 0;
    this.addTimer(0, true);
    this.targetTimer = this.maxTimer >> 1;
    this.timerDisplay = 0;
    this.elapsedMs = 0;
    // Time per cleared tile: 1008 at level 0, 700 at level 5, 82 from level 15 on.
    this.dropStep = 1008 + -926 * difficulty / 15;
    // All effect groups are reset under their locks so no effect of the last level lingers.
    this.explosionLock.acquire();
    if (this.explosionGroups != null) {
      for (byte i = 0; i < this.explosionGroups.length; ++i) {
        this.explosionGroups[i].reset();
      }
    }
    this.explosionLock.release();
    this.liquifyLock.acquire();
    if (this.liquifyGroups != null) {
      for (byte i = 0; i < this.liquifyGroups.length; ++i) {
        this.liquifyGroups[i].reset();
      }
    }
    this.liquifyLock.release();
    // Carried bombs go to random tiles not already in state 8, each set to state 10.
    while (this.bonusCount > 0) {
      final FruitSprite bonusTile = this.getTile(MathUtil.random(7), MathUtil.random(7));
      if (bonusTile.getState() != 8) {
        --this.bonusCount;
        bonusTile.setState((byte)10);
      }
    }
    // Hides the hint and restarts its delay for the new level.
    this.toggleHint(false);
    this.setState(1);
  }

  private void addScore(final int elapsed, final boolean instant) {
    // Moves the displayed score toward goalScore: all at once when instant, otherwise by the
    // counter's step for this tick, never past the goal and capped at 9999999 to fit seven digits.
    if (this.score < this.goalScore) {
      if (instant) {
        this.score = this.goalScore;
      }
      else {
        this.score += this.scoreCounter.advance(elapsed);
        if (this.score >= this.goalScore) {
          this.score = this.goalScore;
        }
      }
      if (this.score > 9999999) {
        this.score = 9999999;
      }
      this.updateScoreText();
    }
  }

  private void addTimer(final int elapsed, final boolean instant) {
    // The overshoot check follows the counter's sign, so the display stops exactly on targetTimer
    // whether the bar is filling or draining.
    if (this.timerDisplay != this.targetTimer) {
      if (instant) {
        this.timerDisplay = this.targetTimer;
      }
      else {
        this.timerDisplay += this.timerCounter.advance(elapsed);
        if ((this.timerCounter.getSpeed() > 0 && this.timerDisplay >= this.targetTimer) || (this.timerCounter.getSpeed() < 0 && this.timerDisplay <= this.targetTimer)) {
          this.timerDisplay = this.targetTimer;
        }
      }
      this.progressBar.setProgress(this.timerDisplay, this.maxTimer);
    }
  }

  public static final AnimatedSprite getHintIcon() {
    return GameBoard.hintIconStatic;
  }

  private void updateScoreText() {
    // Right-aligns the text to scoreTextX so longer numbers grow to the left.
    this.scoreText.setText(String.valueOf(this.score));
    this.scoreText.setLocation(this.scoreTextX - this.scoreText.getWidth(), this.scoreText.getY());
  }

  private void addGoal(final int amount) {
    // Counter speed is half the gap still to show: goal 500 with 200 shown gives 150. The shift
    // applies to the difference, since minus binds tighter than >>.
    this.goalScore += amount;
    this.scoreCounter.setSpeedAndReset(this.goalScore - this.score >> 1, false);
  }

  private void addTime(final int amount) {
    // A negative amount drains the reserve, and the speed turns negative with the gap so addTimer
    // counts down.
    this.targetTimer += amount;
    this.timerCounter.setSpeedAndReset(this.targetTimer - this.timerDisplay >> 1, false);
  }

  private void showMessage(final String text) {
    // The text block spans the full width and is centred vertically.
    this.messageBox.setText("<ALN_H>" + text);
    this.messageBox.setSize(this.getWidth(), this.messageBox.getTextHeight());
    this.messageBox.setLocation(0, this.size.y - this.messageBox.getHeight() >> 1);
    this.messageBox.setVisible(true);
  }

  public final int getScore() {
    // Returns the target total rather than the animated score, so it is final even while the
    // display still counts.
    return this.goalScore;
  }

  private FruitSprite[][] findRuns(final int x, final int y) {
    // Finds the horizontal or vertical line of same-slot tiles through (x,y) and returns every
    // sub-run of three or more in it, longest first. With equal spans the vertical line is used; a
    // line shorter than three gives an empty array.
    final FruitSprite fruitSprite = this.tiles[x][y];
    int left;
    int right;
    for (right = (left = x); left > 0 && this.tiles[left - 1][y].isSameSlot(fruitSprite); --left) {}
    while (right < 6 && this.tiles[right + 1][y].isSameSlot(fruitSprite)) {
      ++right;
    }
    int top;
    int bottom;
    for (bottom = (top = y); top > 0 && this.tiles[x][top - 1].isSameSlot(fruitSprite); --top) {}
    while (bottom < 6 && this.tiles[x][bottom + 1].isSameSlot(fruitSprite)) {
      ++bottom;
    }
    // Spans are length minus one: a line of five tiles has span 4.
    final int spanX = right - left;
    final int spanY = bottom - top;
    // number of sub-runs of length >= 3 in a run of length 3..9
    final byte[] subRunCounts = { 1, 3, 6, 10, 15, 21, 28 };
    if (spanX > spanY) {
      if (spanX >= 2) {
        // Span 4 (five tiles) takes subRunCounts[2] = 6: one run of five, two of four, three of
        // three. runs[0] is always the whole line.
        final byte count = subRunCounts[spanX - 2];
        final byte maxLength = (byte)(spanX + 1);
        byte length = maxLength;
        int index = 0;
        final FruitSprite[][] runs = new FruitSprite[count][];
        while (index < count) {
          // For each length from the longest down, every start offset that still fits is emitted.
          for (byte offset = 0; offset <= maxLength - length; ++offset, ++index) {
            final FruitSprite[] run = new FruitSprite[length];
            runs[index] = run;
            for (byte k = 0; k < length; ++k) {
              run[k] = this.getTile(left + k + offset, y);
            }
          }
          --length;
        }
        return runs;
      }
    }
    else if (spanY >= 2) {
      final byte count = subRunCounts[spanY - 2];
      final byte maxLength = (byte)(spanY + 1);
      byte length = maxLength;
      int index = 0;
      final FruitSprite[][] runs = new FruitSprite[count][];
      while (index < count) {
        for (byte offset = 0; offset <= maxLength - length; ++offset, ++index) {
          final FruitSprite[] run = new FruitSprite[length];
          runs[index] = run;
          for (byte k = 0; k < length; ++k) {
            run[k] = this.getTile(x, top + k + offset);
          }
        }
        --length;
      }
      return runs;
    }
    return new FruitSprite[0][];
  }

  private FruitSprite[][] findAllRuns() {
    // Gathers the sub-runs of every cell, so each run appears once per tile in it; found keeps the
    // full list while overlapping entries are removed from kept.
    final Vector found = new Vector();
    final Vector kept = new Vector();
    for (byte x = 0; x < 7; ++x) {
      for (byte y = 0; y < 7; ++y) {
        FruitSprite[][] runs;
        for (byte k = 0; k < (runs = this.findRuns(x, y)).length; ++k) {
          final FruitSprite[] run;
          if ((run = runs[k]) != null) {
            found.addElement(run);
            kept.addElement(run);
          }
        }
      }
    }
    // of two overlapping runs only the longer one is kept
    final int size = found.size();
    for (int i = 0; i < size; ++i) {
      int j = i + 1;
      while (j < kept.size()) {
        final FruitSprite[] first = (FruitSprite[])found.elementAt(i);
        final FruitSprite[] second = (FruitSprite[])kept.elementAt(j);
        if (this.sharesTile(first, second)) {
          // The shorter run is dropped, the second one on ties; j only advances when nothing was
          // removed, since a removal shifts later entries down.
          if (!kept.removeElement((first.length >= second.length) ? second : first)) {
            ++j;
          }
        }
        else {
          ++j;
        }
      }
    }
    // Copies the survivors into an array in discovery order.
    final FruitSprite[][] result = new FruitSprite[kept.size()][];
    for (byte k = 0; k < result.length; ++k) {
      result[k] = (FruitSprite[])kept.elementAt(k);
    }
    return result;
  }

  private boolean hasRunAt(final int x, final int y) {
    return this.findRuns(x, y).length > 0;
  }

  private boolean trySwap(final int x, final int y, int dx, int dy) {
    // Temporarily swaps (x,y) with the tile at the offset, tests for a run at (x,y), and restores
    // both entries in finally under tileLock. An offset leaving the board is set to zero, so the
    // tile is swapped with itself.
    this.tileLock.acquire();
    final FruitSprite fruitSprite = this.tiles[x][y];
    if (x + dx >= 7 || x + dx < 0) {
      dx = 0;
    }
    if (y + dy >= 7 || y + dy < 0) {
      dy = 0;
    }
    try {
      this.tiles[x][y] = this.tiles[x + dx][y + dy];
      this.tiles[x + dx][y + dy] = fruitSprite;
      return this.hasRunAt(x, y);
    }
    finally {
      this.tiles[x + dx][y + dy] = this.tiles[x][y];
      this.tiles[x][y] = fruitSprite;
      this.tileLock.release();
    }
  }

  private boolean hasAnyMove() {
    // True if any cell already sits in a run or joins one after a swap with an edge neighbour.
    for (byte x = 0; x < 7; ++x) {
      for (byte y = 0; y < 7; ++y) {
        if (this.hasRunAt(x, y) || this.hasMoveFrom(x, y)) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean hasMoveFrom(final int x, final int y) {
    // Tries left, right, up, down and stops at the first success; only a run at (x,y) after the
    // swap counts.
    return this.trySwap(x, y, -1, 0) || this.trySwap(x, y, 1, 0) || this.trySwap(x, y, 0, -1) || this.trySwap(x, y, 0, 1);
  }

  private FruitSprite tileAt(final Point point) {
    return this.getTile(point.x, point.y);
  }

  private FruitSprite getTile(final int x, final int y) {
    return this.tiles[x][y];
  }

  private boolean isBoardSettled() {
    // True when every tile reports isIdle, so run checks wait until all movement has ended.
    for (byte x = 0; x < 7; ++x) {
      for (byte y = 0; y < 7; ++y) {
        if (!this.getTile(x, y).isIdle()) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public final void onAnimationEnd(final int listenerId, final int code) {
    // Routes end events by listener id: -123 is the hint, from 2000 liquify groups, from 1000
    // explosion groups, tested in that order since 2000+n is also above 1000. Any other id is read
    // as a tile at x = id % 7, y = id / 7 (23 is (2,3)), and code minus the tile's slot gives the
    // event.
    if (listenerId == -123) {
      this.toggleHint(false);
      return;
    }
    if (this.liquifyGroups != null && listenerId >= 2000) {
      this.liquifyLock.acquire();
      this.liquifyGroups[listenerId - 2000].reset();
      this.liquifyLock.release();
      return;
    }
    if (this.explosionGroups != null && listenerId >= 1000) {
      this.explosionLock.acquire();
      this.explosionGroups[listenerId - 1000].reset();
      this.explosionLock.release();
      return;
    }
    final Point point = new Point(listenerId % 7, listenerId / 7);
    final FruitSprite tile = this.tileAt(point);
    final byte event = (byte)(code - tile.getSlot());
    switch (event) {
      // Event 20: once every tile is still, both swapped cells are checked and each one's whole
      // line is cleared. No run in phase 2 sends the swap back; the end of that return move (phase
      // 3) reopens input.
      case 20: {
        if (this.isBoardSettled()) {
          final FruitSprite[][] runs = this.findRuns(this.lastCell.x, this.lastCell.y);
          if (runs.length > 0) {
            this.clearRun(runs[0]);
          }
          final FruitSprite[][] swappedRuns = this.findRuns(this.lastCell.x + this.swapOffset.x, this.lastCell.y + this.swapOffset.y);
          if (swappedRuns.length > 0) {
            this.clearRun(swappedRuns[0]);
          }
          if (this.phase == 2 && runs.length <= 0 && swappedRuns.length <= 0) {
            this.finishSwap();
            break;
          }
          if (this.phase == 3) {
            this.setPhase((byte)0);
            break;
          }
          break;
        }
        else {
          break;
        }
      }
      // Event 25: after the board settles, all runs are cleared together; when none are left a new
      // move can start in phase 0.
      case 25: {
        if (this.isBoardSettled()) {
          final FruitSprite[][] allRuns = this.findAllRuns();
          if (allRuns.length > 0) {
            for (byte i = 0; i < allRuns.length; ++i) {
              clearRun(allRuns[i]);
            }
            break;
          }
          else {
            this.setPhase((byte)0);
            break;
          }
        }
        else {
          break;
        }
      }
      case 15:
      case 10: {
        // Events 10 and 15: the tile is marked 7, and refilling waits until no tile in this column
        // is in state 4, 5, 6 or 9.
        tile.setState((byte)7);
        for (byte y = 0; y < 7; ++y) {
          switch (this.getTile(point.x, y).getState()) {
            case 4:
            case 5:
            case 6:
            case 9: {
              return;
            }
          }
        }
        // removed tiles are put back on top of the column and fall down again
        int row = -1;
        // Each removed tile is parked above the board at rows -1, -2 and so on with a growing
        // random pixel offset, so refills enter one after another.
        int offsetY = -MathUtil.random(tile.getHeight() >> 1);
        for (byte y = 0; y < 7; ++y) {
          final FruitSprite removed = this.getTile(point.x, y);
          switch (removed.getState()) {
            default: {
              continue;
            }
            case 7: {
              // Everything above the removed tile moves one row down in the array and animates
              // there; event 15 uses the default speed, event 10 the tile's speed plus a random
              // offset.
              for (byte k = y; k > 0; --k) {
                this.tiles[point.x][k] = this.tiles[point.x][k - 1];
                if (event == 15) {
                  this.tiles[point.x][k - 1].moveToCell(point.x, k, (byte)1);
                }
                else {
                  this.tiles[point.x][k - 1].moveToCellSpeed(point.x, k, (byte)1, this.getTile(point.x, k - 1).getSpeed() + removed.randomOffsetY());
                }
              }
              // The removed tile goes into row 0; later passes shift it further down when more
              // removed tiles below it are handled.
              this.tiles[point.x][0] = removed;
              removed.snapTo(point.x, row, offsetY);
              removed.setSlot((byte)(-1));
              --row;
              offsetY -= MathUtil.random(removed.getHeight() * 3 >> 1);
              if (event == 15) {
                removed.moveToCell(point.x, 0, (byte)1);
                continue;
              }
              removed.moveToCellSpeed(point.x, 0, (byte)1, this.getTile(point.x, y).getSpeed() + removed.randomOffsetY());
              continue;
            }
          }
        }
        break;
      }
    }
  }

  @Override
  public final void onFrameChanged(final int listenerId, final int frame) {
  }

  private void finishSwap() {
    // Swaps the last pair back and enters phase 3; when that move ends, event 20 returns to phase
    // 0.
    this.swapTiles(this.lastCell, this.lastCell.plus(this.swapOffset));
    this.setPhase((byte)3);
  }

  private boolean toggleHint(final boolean visible) {
    // Showing needs phase 0 and a hidden hint, and returns true only when a move was found and the
    // hint placed on it. Hiding always returns false and restarts hintDelay.
    if (visible) {
      if (this.phase == 0 && !this.hintSprite.isVisible()) {
        this.hintSprite.setVisible(true);
        this.hintSprite.setSequence(1);
        // visit every cell once, starting at a random one, until a possible move is found
        final int startX = MathUtil.random(7);
        final int startY = MathUtil.random(7);
        int x = startX;
        // firstX and firstY let each loop begin on its random start and stop after wrapping back
        // to it, so all 49 cells are visited once.
        for (int firstX = 1; x != startX || firstX != 0; firstX = 0, x = (x + 1) % 7) {
          int y = startY;
          for (int firstY = 1; y != startY || firstY != 0; firstY = 0, y = (y + 1) % 7) {
            if (this.hasMoveFrom(x, y)) {
              this.hintSprite.setRelativePosition(this.board.getPosition().plus(this.getTile(x, y).getAbsolutePosition()));
              return true;
            }
          }
        }
        return false;
      }
    }
    else {
      this.hintSprite.setVisible(false);
      this.hintSprite.setSequence(0);
      // Delay shrinks from 60000 at level 0 to 7000 from level 15 on; level 5 gives 42333.
      this.hintDelay = 7000 + 53000 * (15 - Math.min(this.level, 15)) / 15;
    }
    return false;
  }

  private void clearRun(final FruitSprite[] run) {
    // Clears one run: runs of 4 to 6 leave a bomb, runs holding a bomb detonate it, and other
    // tiles slide together. It then shows a popup, raises the multiplier, adds time and hides the
    // hint.
    int bombIndex = -1;
    int bombState = -1;
    byte hasBomb = 0;
    final Point point = new Point();
    switch (run.length) {
      case 4:
      case 5:
      case 6: {
        // a long run leaves a bomb at the end nearer to the board centre
        final Point startCell = run[0].getCell();
        final Point endCell = run[run.length - 1].getCell();
        if (startCell.x == endCell.x) {
          // A row from x=0 to x=3: distances to column 3 are 3 and 0, so the bomb lands on the
          // last tile.
          bombIndex = ((Math.abs(startCell.y - 3) < Math.abs(endCell.y - 3)) ? 0 : (run.length - 1));
        }
        else {
          bombIndex = ((Math.abs(startCell.x - 3) < Math.abs(endCell.x - 3)) ? 0 : (run.length - 1));
        }
        // If that tile is already a bomb (8 or 9), the first non-bomb tile of the run takes its
        // place.
        switch (run[bombIndex].getState()) {
          case 8:
          case 9: {
            for (byte i = 0; i < run.length; ++i) {
              switch (run[i].getState()) {
                case 8:
                case 9: {
                  break;
                }
                default: {
                  bombIndex = i;
                  i = (byte)run.length;
                  break;
                }
              }
            }
            break;
          }
        }
        bombState = 8;
        // Vibration grows with length: 350 for four tiles, 700 for five.
        SoundManager.vibrate(350 * (run.length - 3));
        // Tiles slide to the midpoint between the run's two ends.
        point.copyFrom(run[0].getPosition().plus(run[run.length - 1].getPosition()).divide(2));
        break;
      }
      default: {
        // Runs of other lengths are checked for a bomb; with one, each tile dissolves where it
        // stands instead of sliding.
        for (byte i = 0; i < run.length; ++i) {
          switch (run[i].getState()) {
            case 8:
            case 9: {
              i = (byte)run.length;
              hasBomb = 1;
              break;
            }
          }
        }
        if (hasBomb == 0) {
          point.copyFrom(run[0].getPosition().plus(run[run.length - 1].getPosition()).divide(2));
        }
        break;
      }
    }
    // The tile before the bomb (tile 1 if the bomb is first) gets the other moveTo flag; with no
    // bomb, bombIndex -1 gives -2 and no tile matches.
    final int slowIndex = (bombIndex == 0) ? 1 : (bombIndex - 1);
    if (hasBomb == 0 && this.liquifyGroups != null) {
      final AnimationGroup group = this.findFreeLiquify();
      group.setRelativePosition(point.x + this.board.getX() + (run[0].getWidth() >> 1), point.y + this.board.getY());
      group.setSlot(run[0].getSlot());
    }
    for (byte i = 0; i < run.length; ++i) {
      switch (run[i].getState()) {
        // An intact bomb in the run goes off; one already going off (9) is left alone.
        case 8: {
          this.clearTileGroup(run[i]);
          break;
        }
        case 9: {
          break;
        }
        default: {
          if (i == bombIndex) {
            run[i].setState((byte)bombState);
            break;
          }
          if (hasBomb != 0) {
            point.copyFrom(run[i].getPosition());
            if (this.liquifyGroups != null) {
              final AnimationGroup group = this.findFreeLiquify();
              group.setRelativePosition(point.x + this.board.getX() + (run[i].getWidth() >> 1), point.y + this.board.getY());
              group.setSlot(run[i].getSlot());
            }
          }
          run[i].moveTo(point, hasBomb != 0 || i == slowIndex);
          break;
        }
      }
    }
    // Popup on the middle tile, worth multiplier times 10 plus 5 per tile beyond three: multiplier
    // 2 and four tiles give 30.
    this.findFreePopup().showDamage(run[run.length >> 1].getCell(), this.comboCount * (10 + (run.length - 3) * 5));
    ++this.comboCount;
    this.clearedCount += run.length;
    // Time gained is tiles times dropStep: four tiles at level 5 give 2800.
    this.addTime(run.length * this.dropStep);
    this.toggleHint(false);
  }

  private void clearTileGroup(final FruitSprite bomb) {
    // Blows up the 3x3 block around a bomb, clamped at the edges: a bomb at (0,0) covers (0,0) to
    // (1,1). Bombs inside chain by recursion, and since clearTile sets the first bomb to 9 before
    // the scan, a chained bomb never triggers it again.
    final Point cell = bomb.getCell();
    final Point from = new Point(Math.max(0, cell.x - 1), Math.max(0, cell.y - 1));
    final Point to = new Point(Math.min(cell.x + 1, 6), Math.min(cell.y + 1, 6));
    SoundManager.vibrate(500);
    // Starts a shake of 500, run down in accept.
    this.flashTimer = 500;
    this.clearTile(bomb);
    ++this.comboCount;
    for (int i = from.x; i <= to.x; ++i) {
      for (int j = from.y; j <= to.y; ++j) {
        final FruitSprite tile;
        if ((tile = this.getTile(i, j)) != bomb) {
          if (tile.getState() == 8) {
            this.clearTileGroup(tile);
          }
          else {
            this.clearTile(tile);
          }
        }
      }
    }
  }

  private void clearTile(final FruitSprite fruitSprite) {
    // Marks the tile 9, shows a popup worth 10 times the multiplier, starts explosion and rain
    // effects on it, and adds dropStep of time.
    ++this.clearedCount;
    fruitSprite.setState((byte)9);
    this.findFreePopup().showDamage(fruitSprite.getCell(), 10 * this.comboCount);
    if (this.explosionGroups != null) {
      final AnimationGroup freeExplosion = this.findFreeExplosion();
      freeExplosion.setSlot(fruitSprite.getSlot());
      freeExplosion.setRelativePosition(fruitSprite.getAbsolutePosition().plus(this.board.getPosition()));
    }
    this.scoreEffects.spawn(fruitSprite.getSlot(), this.board.getPosition().plus(fruitSprite.getAbsolutePosition()));
    this.addTime(this.dropStep);
    final Point position = fruitSprite.getCell();
    int randomOffsetX = fruitSprite.randomOffsetX();
    // Idle tiles above start falling one row, each with a growing random speed offset so they drop
    // out of step.
    for (int i = position.y - 1; i >= 0; --i) {
      final FruitSprite tile;
      if ((tile = this.getTile(position.x, i)).isIdle()) {
        tile.moveToCellSpeed(tile.getCell().x, i + 1, (byte)1, randomOffsetX);
        randomOffsetX += tile.randomOffsetY();
      }
    }
  }

  @Override
  public final void setSize(final int width, final int height) {
    super.setSize(width, height);
    // 1 = landscape layout with the panel left of the board
    int landscape = 0;
    if ((height < 280 || width > 400) && width > height) {
      landscape = 1;
    }
    if (landscape != 0) {
      // Wide screens centre the board horizontally; narrower landscape screens push it to the
      // right edge with an 8-pixel margin.
      if (width > 400) {
        this.board.setLocation(GameScreen.screenWidth - this.board.getWidth() - 8 >> 1, GameScreen.halfHeight - (this.board.getHeight() >> 1));
      }
      else {
        this.board.setLocation(GameScreen.screenWidth - this.board.getWidth() - 8, GameScreen.halfHeight - (this.board.getHeight() >> 1));
      }
    }
    else if (height < 320) {
      this.board.setLocation(GameScreen.halfWidth - (this.board.getWidth() >> 1), this.scoreBorder.getHeight() + 8);
    }
    else if (GameScreen.screenHeight > 400) {
      this.board.setLocation(GameScreen.halfWidth - (this.board.getWidth() >> 1), height / 2 - this.board.getHeight() / 2);
    }
    else {
      this.board.setLocation(GameScreen.halfWidth - (this.board.getWidth() >> 1), (height - 320 >> 2) + 320 - 39 - this.board.getHeight());
    }
    // Publishes the board position to the tile sprites through the static FruitSprite.origin.
    FruitSprite.origin = this.board.getPosition();
    this.frame.setLocation(this.board.getPosition().minusCoords(4, 4));
    this.frame.setSize(this.board.getSize().add(8, 8));
    // The logo goes left of the frame in landscape or above it in portrait, only when there is
    // room, and the score row follows it.
    if (landscape != 0) {
      if (this.board.getX() > this.logoImage.getWidth() + 4) {
        this.logoImage.setLocation(this.frame.getX() - this.logoImage.getWidth() - 4, this.frame.getY());
        this.logoImage.setVisible(true);
      }
      else {
        this.logoImage.setVisible(false);
      }
    }
    else if (this.board.getY() > this.logoImage.getHeight() + 4) {
      this.logoImage.setLocation(this.frame.getX(), this.frame.getY() - this.logoImage.getHeight() - 4);
      this.logoImage.setVisible(true);
    }
    else {
      this.logoImage.setVisible(false);
    }
    final boolean visible = this.logoImage.isVisible();
    if (landscape != 0) {
      this.scoreFill.setLocation(this.frame.getX() - this.scoreFill.getWidth() - 4, 16 + (visible ? (this.logoImage.getY() + this.logoImage.getHeight()) : this.frame.getY()));
    }
    else if (height < 320) {
      this.scoreFill.setLocation(this.frame.getX() + this.scoreBorder.getWidth() + this.scoreFill.getWidth() + 100, 2);
    }
    else {
      this.scoreFill.setLocation(this.frame.getX() + this.frame.getWidth() - this.scoreFill.getWidth(), visible ? this.logoImage.getY() : (this.frame.getY() - 8 - this.lifeIcons[0].getHeight() - this.scoreFill.getHeight()));
    }
    // The progress panel is 100 wide, narrower in landscape when less room is left of scoreFill.
    final short panelWidth = (short)((landscape != 0) ? Math.min(this.scoreFill.getX() - this.scoreBorder.getWidth() - 2, 100) : 100);
    this.progressPanel.setLocation(this.scoreFill.getX() - panelWidth, this.scoreFill.getY());
    this.progressPanel.setSize(panelWidth, this.progressPanel.getHeight());
    this.scoreBorder.setLocation(this.progressPanel.getX() - this.scoreBorder.getWidth(), this.scoreFill.getY());
    // Hearts go on the score row for short portrait screens, under the panel without a hint
    // button, or level with the hint button.
    if (landscape == 0 && height < 320) {
      for (byte i = 0; i < 3; ++i) {
        this.lifeIcons[i].setLocation(this.board.getX() + this.board.getWidth() - this.lifeIcons[i].getWidth() * (3 - i), this.scoreBorder.getY() + (this.scoreBorder.getHeight() - this.lifeIcons[i].getHeight() >> 1));
      }
    }
    else if (this.hintButton == null) {
      for (byte i = 0; i < 3; ++i) {
        this.lifeIcons[i].setLocation(this.scoreFill.getX() + this.scoreFill.getWidth() - this.lifeIcons[i].getWidth() * (3 - i), this.progressPanel.getY() + this.progressPanel.getHeight() + 4);
      }
    }
    else {
      this.hintButton.setLocation(this.scoreBorder.getX(), this.progressPanel.getY() + this.progressPanel.getHeight() + 4);
      for (byte i = 0; i < 3; ++i) {
        this.lifeIcons[i].setLocation(this.scoreFill.getX() + this.scoreFill.getWidth() - this.lifeIcons[i].getWidth() * (3 - i), this.hintButton.getY() + (this.hintButton.getHeight() - this.lifeIcons[i].getHeight() >> 1));
      }
    }
    // The timer row goes under the hearts in landscape and below the board in portrait, beside the
    // hint button when present; the bar takes the width left.
    if (landscape != 0) {
      this.progressBar.setSize(this.frame.getX() - 4 - this.scoreBorder.getX(), this.progressBar.getHeight());
      this.clockIcon.setLocation(this.scoreBorder.getX(), this.lifeIcons[0].getY() + this.lifeIcons[0].getHeight() + 16);
      this.progressBar.setLocation(this.scoreBorder.getX(), this.clockIcon.getY() + this.clockIcon.getHeight() + 2);
    }
    else {
      if (this.hintButton != null) {
        this.hintButton.setLocation(this.board.getX(), MathUtil.max(this.board.getY() + this.board.getHeight() + 10, height - this.hintButton.getHeight()));
        this.clockIcon.setLocation(this.hintButton.getX() + this.hintButton.getWidth() + 5, this.hintButton.getY() + (this.hintButton.getHeight() - this.clockIcon.getHeight() >> 1));
      }
      else {
        this.clockIcon.setLocation(this.board.getX(), MathUtil.max(this.board.getY() + this.board.getHeight() + 10, height - this.progressBar.getHeight()));
      }
      this.progressBar.setLocation(this.clockIcon.getX() + this.clockIcon.getWidth() + 1, this.clockIcon.getY() + 2);
      this.progressBar.setSize(this.board.getX() + this.board.getWidth() - this.progressBar.getX() - 1, this.progressBar.getHeight());
    }
    this.scoreTextX = (short)this.scoreFill.getX();
    this.scoreText.setLocation(this.scoreTextX - this.scoreText.getWidth(), this.scoreFill.getY() + (this.scoreFill.getHeight() - this.scoreText.getHeight() >> 1));
    // Recentres the cursor box on its cell for the new board position.
    this.setCursorTo(this.cursorCell);
    this.messageBox.setSize(width, this.messageBox.getTextHeight());
    this.messageBox.setLocation(0, height - this.messageBox.getHeight() >> 1);
    // The four bars cover the strip above the board, the sides of the frame and the remainder
    // below.
    this.topBar.setSize(this.getWidth(), this.board.getY() + 2);
    this.leftBar.setLocation(0, this.topBar.getHeight());
    this.leftBar.setSize(this.frame.getX() + 2, this.frame.getHeight() - 4 - 2);
    this.rightBar.setLocation(this.board.getX() + this.board.getWidth() - 2, this.topBar.getHeight());
    this.rightBar.setSize(this.getWidth() - this.rightBar.getX(), this.leftBar.getHeight());
    this.scoreBar.setLocation(0, this.leftBar.getY() + this.leftBar.getHeight());
    this.scoreBar.setSize(this.getWidth(), this.getHeight() - this.scoreBar.getY());
  }

  public final void onShow() {
    // Showing the screen during play switches to state 6 at once.
    if (this.state == 2) {
      this.setState(6);
    }
  }

  public final void onHide() {
  }

  public final void onResize(final int width, final int height) {
    // Relays out only when the size has actually changed.
    if (width != this.size.x || height != this.size.y) {
      this.setSize(width, height);
    }
  }

  /**
   * Package-level entry points that give other classes access to addGoal, tileAt and the board
   * container.
   */
  static void addGoalFor(final GameBoard screen, final int amount) {
    screen.addGoal(amount);
  }

  static FruitSprite tileAtFor(final GameBoard screen, final Point point) {
    return screen.tileAt(point);
  }

  static Container boardOf(final GameBoard screen) {
    return screen.board;
  }
}
