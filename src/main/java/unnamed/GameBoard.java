package unnamed;

import java.util.Vector;

import screens.GameMIDlet;

public final class GameBoard
extends Container
implements SelectionListener, PointerListener, Lifecycle, PointListener {
  private static final byte EFFECT_COUNT = (byte)(GameMIDlet.isLowMemory() ? 12 : 20);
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
  private final FloatingMessage[] popups;
  private final AnimatedSprite[] lifeIcons;
  private short flashTimer;
  private short scoreTextX;
  private byte phase;
  private byte state;
  private short level;
  private int score;
  private int goalScore;
  private int dropStep;
  private int timerDisplay;
  private int elapsedMs;
  private int maxTimer;
  private int targetTimer;
  private int hintDelay;
  private short comboCount;
  private short clearedCount;
  private byte bonusCount;
  private byte lives;
  private short stateTimer;
  private final Point swapOffset;
  private final Point cursorCell;
  private final Point lastCell;
  private final FruitSprite[][] tiles;
  private final ComponentContainer cursorBox;
  private final ImagePanel cursorImage;
  private final AnimatedSprite arrowIcon;
  private final Background topBar;
  private final Background scoreBar;
  private final Background leftBar;
  private final Background rightBar;
  private final Container board;
  private final Point tileSize;
  private final MonitorLock tileLock;
  private final MonitorLock explosionLock;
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
    this.tiles = new FruitSprite[7][7];
    for (byte y = 0; y < 7; ++y) {
      for (byte x = 0; x < 7; ++x) {
        FruitSprite fruitSprite = new FruitSprite(0);
        this.tiles[y][x] = fruitSprite;
        fruitSprite.setAnimationListener(this);
        this.board.addComponent(fruitSprite);
      }
    }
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
    this.scoreBorder.setLocation(this.progressPanel.getX() - this.scoreBorder.getWidth(), this.scoreFill.getY());
    this.progressBar = new ProgressBar(false);
    this.addComponent(this.progressBar);
    this.progressBar.setSize(0, this.progressBar.getHeight());
    this.clockIcon = new ImagePanel("/clock.png");
    this.addComponent(this.clockIcon);
    this.hintSprite = new AnimatedSprite(GameBoard.hintIconStatic);
    this.hintSprite.align(3);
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
    this.cursorImage.setRelativePosition(this.cursorBox.getWidth() >> 1, this.cursorBox.getHeight() >> 1);
    this.cursorBox.align(3);
    this.addComponent(this.cursorBox);
    this.setPhase((byte)2);
    this.setCursor(3, 3);
    for (byte s = 0; s < 3; ++s) {
      final AnimatedSprite animatedSprite2 = new AnimatedSprite(GameBoard.heartSprite);
      this.lifeIcons[s] = animatedSprite2;
      this.addComponent(animatedSprite2);
    }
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
    this.messageBox = new TextBlock(GameMIDlet.getLevel(3), "", this.getWidth());
    this.addComponent(this.messageBox);
    this.setSize(GameScreen.screenWidth, GameScreen.screenHeight);
  }

  public static final void loadResources() {
    byte b = 0;
    byte b2 = 0;
    switch (GameMIDlet.getPlatformId()) {
      case 6: {
        b2 = (b = 2);
        break;
      }
      default: {
        if (GameMIDlet.isLowMemory()) {
          b2 = (b = 2);
        }
        break;
      }
    }
    switch (b) {
      case 2: {
        (GameBoard.liquifyFrames = new AnimatedSprite[5])[4] = new AnimatedSprite("/liquify/l");
        for (byte length = (byte)(GameBoard.liquifyFrames.length - 1); length >= 0; --length) {
          if (length != 4) {
            GameBoard.liquifyFrames[length] = new AnimatedSprite(GameBoard.liquifyFrames[4]);
          }
        }
        break;
      }
      case 0: {
        GameBoard.liquifyFrames = new AnimatedSprite[5];
        for (byte length2 = (byte)(GameBoard.liquifyFrames.length - 1); length2 >= 0; --length2) {
          final ColorPair[] buildColors = FruitSprite.buildColors(length2);
          GameBoard.liquifyFrames[length2] = new AnimatedSprite("/liquify/l.bin", "/liquify/l", buildColors);
        }
        break;
      }
    }
    switch (b2) {
      case 2: {
        (GameBoard.explosionFrames = new AnimatedSprite[5])[4] = new AnimatedSprite("/explosion/e");
        for (byte length3 = (byte)(GameBoard.explosionFrames.length - 1); length3 >= 0; --length3) {
          if (length3 != 4) {
            GameBoard.explosionFrames[length3] = new AnimatedSprite(GameBoard.explosionFrames[4]);
          }
        }
        break;
      }
      case 0: {
        GameBoard.explosionFrames = new AnimatedSprite[5];
        for (byte length4 = (byte)(GameBoard.explosionFrames.length - 1); length4 >= 0; --length4) {
          final ColorPair[] buildColors2 = FruitSprite.buildColors(length4);
          GameBoard.explosionFrames[length4] = new AnimatedSprite("/explosion/e.bin", "/explosion/e", buildColors2);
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
  public final void accept(int rhs) {
    switch (this.state) {
      case 6: {
        return;
      }
      case 7: {
        break;
      }
      default: {
        super.accept(rhs);
        break;
      }
    }
    if (this.flashTimer > 0) {
      this.flashTimer -= (short)rhs;
      if (this.flashTimer > 0) {
        this.setLocation(-3 + MathUtil.random(6), -3 + MathUtil.random(6));
      }
      else {
        this.resetTimers();
      }
    }
    if (this.stateTimer > 0) {
      this.stateTimer -= (short)rhs;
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
            if (this.targetTimer > 0) {
              if (this.targetTimer >= this.maxTimer) {
                this.setState(3);
              }
              else {
                this.elapsedMs += rhs;
                // time runs faster the longer a level lasts
                if (this.level < 13 && this.elapsedMs >= 140000) {
                  if (this.elapsedMs < 280000) {
                    rhs = 115 * rhs / 100;
                  }
                  else if (this.elapsedMs < 560000) {
                    rhs = 127 * rhs / 100;
                  }
                  else {
                    rhs = 152 * rhs / 100;
                  }
                }
                this.addTime(-rhs);
                if (!this.hintSprite.isVisible() && this.hintDelay > 0) {
                  if ((this.hintDelay -= rhs) <= 0) {
                    this.toggleHint(true);
                  }
                }
                break;
              }
            }
            else {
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
    if (this.state != 1) {
      this.addTimer(rhs, false);
    }
    this.addScore(rhs, false);
  }

  public final void onItemSelected(final int n) {
    switch (this.state) {
      case 2: {
        switch (n) {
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
            if (this.toggleHint(true)) {
              this.addTime(-1200);
            }
            break;
          }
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
      case 5: {
        this.onStateTimeout();
        break;
      }
    }
  }

  @Override
  public final void onItemChanged(final int n) {
  }

  @Override
  public final void pointerPressed(final int n, final int n2) {
    if (this.board.contains(n, n2)) {
      switch (this.phase) {
        case 0: {
          this.setCursorTo(this.screenToCell(n, n2));
          break;
        }
        default: {
          this.pointerDragged(n, n2);
          break;
        }
      }
    }
    else {
      this.pointerDragged(n, n2);
    }
  }

  @Override
  public final void pointerDragged(final int n, final int n2) {
    switch (this.state) {
      case 2: {
        if (this.board.contains(n, n2)) {
          final Point cell = this.screenToCell(n, n2);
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
            this.hintButton.setFrame(0);
          }
          break;
        }
        if (this.hintButton != null) {
          if (this.hintButton.contains(n, n2)) {
            this.hintButton.setFrame(1);
            this.onItemSelected(42);
            break;
          }
          this.hintButton.setFrame(0);
        }
        break;
      }
      default: {
        this.onItemSelected(8);
        break;
      }
    }
  }

  @Override
  public final void pointerReleased(final int n, final int n2) {
    if (this.hintButton != null) {
      this.hintButton.setFrame(0);
    }
  }

  private AnimationGroup findFreeExplosion() {
    this.explosionLock.acquire();
    try {
      for (byte b = 0; b < this.explosionGroups.length; ++b) {
        if (this.explosionGroups[b].isFree()) {
          return this.explosionGroups[b];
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
      for (byte b = 0; b < this.liquifyGroups.length; ++b) {
        if (this.liquifyGroups[b].isFree()) {
          return this.liquifyGroups[b];
        }
      }
      return this.liquifyGroups[MathUtil.random(this.liquifyGroups.length)];
    }
    finally {
      this.liquifyLock.release();
    }
  }

  private FloatingMessage findFreePopup() {
    byte b = 0;
    for (byte b2 = 0; b2 < GameBoard.EFFECT_COUNT; ++b2) {
      switch (FloatingMessage.getPhaseStatic(this.popups[b2])) {
        case 0: {
          return this.popups[b2];
        }
        case 3: {
          b = b2;
          break;
        }
      }
    }
    return this.popups[b];
  }

  private Point screenToCell(final int n, final int n2) {
    return new Point((n - this.board.getX()) / this.tileSize.x, (n2 - this.board.getY()) / this.tileSize.y);
  }

  private void moveCursorBy(final int n, final int n2) {
    switch (this.phase) {
      case 1: {
        if (n == 0 || n2 == 0) {
          if (this.swapTiles(this.cursorCell, new Point(this.cursorCell.x + n, this.cursorCell.y + n2))) {
            this.setPhase((byte)2);
            return;
          }
        }
        return;
      }
      case 0:
      case 2: {
        moveCursor(n, n2);
      }
    }
  }

  private boolean swapTiles(final Point start, final Point end) {
    if (end.x >= 0 && end.x < 7 && end.y >= 0 && end.y < 7) {
      final Point minus = end.minus(start);
      final Point start2 = start;
      final int x = end.x;
      final int y = end.y;
      byte b;
      if (minus.x == 0) {
        b = 3;
      }
      else {
        b = 2;
      }
      this.tiles[start2.x][start2.y].moveToCell(x, y, b);
      final Point start3 = end;
      final int x2 = start.x;
      final int y2 = start.y;
      byte b2;
      if (minus.x == 0) {
        b2 = 3;
      }
      else {
        b2 = 2;
      }
      this.tiles[start3.x][start3.y].moveToCell(x2, y2, b2);
      final FruitSprite fruitSprite = this.tiles[start.x][start.y];
      this.tiles[start.x][start.y] = this.tiles[end.x][end.y];
      this.tiles[end.x][end.y] = fruitSprite;
      this.lastCell.copyFrom(start);
      this.swapOffset.copyFrom(minus);
      return true;
    }
    return false;
  }

  private boolean isAdjacentToCursor(final Point point) {
    return this.isNeighbor(point.x, point.y);
  }

  private boolean sharesTile(final FruitSprite[] array, final FruitSprite[] array2) {
    if (array == null || array2 == null || array == array2) {
      return false;
    }
    for (byte b = 0; b < array.length; ++b) {
      for (byte b2 = 0; b2 < array2.length; ++b2) {
        if (array[b] == array2[b2]) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean isNeighbor(final int n, final int n2) {
    final int abs = Math.abs(n - this.cursorCell.x);
    final int abs2 = Math.abs(n2 - this.cursorCell.y);
    return (abs == 1 && abs2 == 0) || (abs == 0 && abs2 == 1);
  }

  private void moveCursor(final int n, final int n2) {
    this.setCursor(this.cursorCell.x + n, this.cursorCell.y + n2);
  }

  private void setCursor(final int n, final int n2) {
    this.cursorCell.setLocation((7 + n) % 7, (7 + n2) % 7);
    this.cursorBox.setRelativePosition(this.board.getX() + this.cursorCell.x * this.tileSize.x + (this.tileSize.x >> 1), this.board.getY() + this.cursorCell.y * this.tileSize.y + (this.tileSize.y >> 1));
  }

  private void setCursorTo(final Point point) {
    this.setCursor(point.x, point.y);
  }

  private void setPhase(final byte phase) {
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

  public final void setState(final int n) {
    this.state = (byte)n;
    this.stateTimer = 0;
    this.messageBox.setVisible(false);
    this.cursorBox.setVisible(n == 2);
    switch (n) {
      case 3: {
        this.setPhase((byte)2);
        this.showMessage(GameMIDlet.getString(42) + this.level + GameMIDlet.getString(44));
        this.stateTimer = 3000;
        this.addScore(0, true);
        SoundManager.playOnce(1);
        this.resetTimers();
        break;
      }
      case 4: {
        this.showMessage(GameMIDlet.getString(43));
        SoundManager.playOnce(2);
        this.stateTimer = 3000;
        this.resetTimers();
        break;
      }
      case 5: {
        this.setPhase((byte)2);
        this.showMessage(GameMIDlet.getString(40));
        SoundManager.playOnce(3);
        this.resetTimers();
        break;
      }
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
        for (byte b = 0; b < 7; ++b) {
          for (byte b2 = 6; b2 >= 0; --b2) {
            if (this.getTile(b, b2).getState() == 8) {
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
    this.level = (short)level;
    do {
      for (byte b = 0; b < 7; ++b) {
        int n = -this.board.getHeight() - MathUtil.random(this.board.getHeight());
        for (byte b2 = 6; b2 >= 0; --b2) {
          final FruitSprite fruitSprite;
          (fruitSprite = this.tiles[b][b2]).setSlot((byte)(-1));
          n -= MathUtil.random(fruitSprite.getHeight());
          fruitSprite.dropTo(b, b2, n);
        }
      }
      FruitSprite[][] array = this.findAllRuns();
      do {
        for (byte b3 = 0; b3 < array.length; ++b3) {
          for (byte b4 = 0; b4 < array[0].length; ++b4) {
            array[0][b4].setSlot((byte)(-1));
          }
        }
        array = this.findAllRuns();
      } while (array.length > 0);
    } while (!this.hasAnyMove());
    final byte b5 = (byte)Math.min(level, 15);
    this.resetTimers();
    this.maxTimer = 120000 + -108000 * b5 / 15;
    this.targetTimer = 1;
    this.timerDisplay = 0;
    this.addTimer(0, true);
    this.targetTimer = this.maxTimer >> 1;
    this.timerDisplay = 0;
    this.elapsedMs = 0;
    this.dropStep = 1008 + -926 * b5 / 15;
    this.explosionLock.acquire();
    if (this.explosionGroups != null) {
      for (byte b6 = 0; b6 < this.explosionGroups.length; ++b6) {
        this.explosionGroups[b6].reset();
      }
    }
    this.explosionLock.release();
    this.liquifyLock.acquire();
    if (this.liquifyGroups != null) {
      for (byte b7 = 0; b7 < this.liquifyGroups.length; ++b7) {
        this.liquifyGroups[b7].reset();
      }
    }
    this.liquifyLock.release();
    while (this.bonusCount > 0) {
      final FruitSprite fruitSprite2 = this.getTile(MathUtil.random(7), MathUtil.random(7));
      if (fruitSprite2.getState() != 8) {
        --this.bonusCount;
        fruitSprite2.setState((byte)10);
      }
    }
    this.toggleHint(false);
    this.setState(1);
  }

  private void addScore(final int n, final boolean b) {
    if (this.score < this.goalScore) {
      if (b) {
        this.score = this.goalScore;
      }
      else {
        this.score += this.scoreCounter.advance(n);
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

  private void addTimer(final int n, final boolean b) {
    if (this.timerDisplay != this.targetTimer) {
      if (b) {
        this.timerDisplay = this.targetTimer;
      }
      else {
        this.timerDisplay += this.timerCounter.advance(n);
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
    this.scoreText.setText(String.valueOf(this.score));
    this.scoreText.setLocation(this.scoreTextX - this.scoreText.getWidth(), this.scoreText.getY());
  }

  private void addGoal(final int n) {
    this.goalScore += n;
    this.scoreCounter.setSpeedAndReset(this.goalScore - this.score >> 1, false);
  }

  private void addTime(final int n) {
    this.targetTimer += n;
    this.timerCounter.setSpeedAndReset(this.targetTimer - this.timerDisplay >> 1, false);
  }

  private void showMessage(final String s) {
    this.messageBox.setText("<ALN_H>" + s);
    this.messageBox.setSize(this.getWidth(), this.messageBox.getTextHeight());
    this.messageBox.setLocation(0, this.size.y - this.messageBox.getHeight() >> 1);
    this.messageBox.setVisible(true);
  }

  public final int getScore() {
    return this.goalScore;
  }

  private FruitSprite[][] findRuns(final int n, final int n2) {
    final FruitSprite fruitSprite = this.tiles[n][n2];
    int i;
    int x;
    for (x = (i = n); i > 0 && this.tiles[i - 1][n2].isSameSlot(fruitSprite); --i) {}
    while (x < 6 && this.tiles[x + 1][n2].isSameSlot(fruitSprite)) {
      ++x;
    }
    int j;
    int x2;
    for (x2 = (j = n2); j > 0 && this.tiles[n][j - 1].isSameSlot(fruitSprite); --j) {}
    while (x2 < 6 && this.tiles[n][x2 + 1].isSameSlot(fruitSprite)) {
      ++x2;
    }
    final int n3 = x - i;
    final int n4 = x2 - j;
    // number of sub-runs of length >= 3 in a run of length 3..9
    final byte[] data = { 1, 3, 6, 10, 15, 21, 28 };
    if (n3 > n4) {
      if (n3 >= 2) {
        final byte b = data[n3 - 2];
        final byte b2 = (byte)(n3 + 1);
        byte b3 = b2;
        int n5 = 0;
        final FruitSprite[][] array = new FruitSprite[b][];
        while (n5 < b) {
          for (byte b4 = 0; b4 <= b2 - b3; ++b4, ++n5) {
            final FruitSprite[] fruitSprites = new FruitSprite[b3];
            array[n5] = fruitSprites;
            for (byte b5 = 0; b5 < b3; ++b5) {
              fruitSprites[b5] = this.getTile(i + b5 + b4, n2);
            }
          }
          --b3;
        }
        return array;
      }
    }
    else if (n4 >= 2) {
      final byte b6 = data[n4 - 2];
      final byte b7 = (byte)(n4 + 1);
      byte b8 = b7;
      int n6 = 0;
      final FruitSprite[][] array2 = new FruitSprite[b6][];
      while (n6 < b6) {
        for (byte b9 = 0; b9 <= b7 - b8; ++b9, ++n6) {
          final FruitSprite[] fruitSprites2 = new FruitSprite[b8];
          array2[n6] = fruitSprites2;
          for (byte b10 = 0; b10 < b8; ++b10) {
            fruitSprites2[b10] = this.getTile(n, j + b10 + b9);
          }
        }
        --b8;
      }
      return array2;
    }
    return new FruitSprite[0][];
  }

  private FruitSprite[][] findAllRuns() {
    final Vector vector = new Vector();
    final Vector vector2 = new Vector();
    for (byte b = 0; b < 7; ++b) {
      for (byte b2 = 0; b2 < 7; ++b2) {
        FruitSprite[][] runs;
        for (byte b3 = 0; b3 < (runs = this.findRuns(b, b2)).length; ++b3) {
          final FruitSprite[] array;
          if ((array = runs[b3]) != null) {
            vector.addElement(array);
            vector2.addElement(array);
          }
        }
      }
    }
    // of two overlapping runs only the longer one is kept
    final int size = vector.size();
    for (int i = 0; i < size; ++i) {
      int j = i + 1;
      while (j < vector2.size()) {
        final FruitSprite[] array2 = (FruitSprite[])vector.elementAt(i);
        final FruitSprite[] array3 = (FruitSprite[])vector2.elementAt(j);
        if (this.sharesTile(array2, array3)) {
          if (!vector2.removeElement((array2.length >= array3.length) ? array3 : array2)) {
            ++j;
          }
        }
        else {
          ++j;
        }
      }
    }
    final FruitSprite[][] array4 = new FruitSprite[vector2.size()][];
    for (byte b4 = 0; b4 < array4.length; ++b4) {
      array4[b4] = (FruitSprite[])vector2.elementAt(b4);
    }
    return array4;
  }

  private boolean hasRunAt(final int n, final int n2) {
    return this.findRuns(n, n2).length > 0;
  }

  private boolean trySwap(final int n, final int n2, int n3, int n4) {
    this.tileLock.acquire();
    final FruitSprite fruitSprite = this.tiles[n][n2];
    if (n + n3 >= 7 || n + n3 < 0) {
      n3 = 0;
    }
    if (n2 + n4 >= 7 || n2 + n4 < 0) {
      n4 = 0;
    }
    try {
      this.tiles[n][n2] = this.tiles[n + n3][n2 + n4];
      this.tiles[n + n3][n2 + n4] = fruitSprite;
      return this.hasRunAt(n, n2);
    }
    finally {
      this.tiles[n + n3][n2 + n4] = this.tiles[n][n2];
      this.tiles[n][n2] = fruitSprite;
      this.tileLock.release();
    }
  }

  private boolean hasAnyMove() {
    for (byte b = 0; b < 7; ++b) {
      for (byte b2 = 0; b2 < 7; ++b2) {
        if (this.hasRunAt(b, b2) || this.hasMoveFrom(b, b2)) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean hasMoveFrom(final int n, final int n2) {
    return this.trySwap(n, n2, -1, 0) || this.trySwap(n, n2, 1, 0) || this.trySwap(n, n2, 0, -1) || this.trySwap(n, n2, 0, 1);
  }

  private FruitSprite tileAt(final Point point) {
    return this.getTile(point.x, point.y);
  }

  private FruitSprite getTile(final int n, final int n2) {
    return this.tiles[n][n2];
  }

  private boolean isBoardSettled() {
    for (byte b = 0; b < 7; ++b) {
      for (byte b2 = 0; b2 < 7; ++b2) {
        if (!this.getTile(b, b2).isIdle()) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public final void onAnimationEnd(final int n, final int slot) {
    if (n == -123) {
      this.toggleHint(false);
      return;
    }
    if (this.liquifyGroups != null && n >= 2000) {
      this.liquifyLock.acquire();
      this.liquifyGroups[n - 2000].reset();
      this.liquifyLock.release();
      return;
    }
    if (this.explosionGroups != null && n >= 1000) {
      this.explosionLock.acquire();
      this.explosionGroups[n - 1000].reset();
      this.explosionLock.release();
      return;
    }
    final Point point = new Point(n % 7, n / 7);
    final FruitSprite tile = this.tileAt(point);
    final byte event = (byte)(slot - tile.getSlot());
    switch (event) {
      case 20: {
        if (this.isBoardSettled()) {
          final FruitSprite[][] findRuns = this.findRuns(this.lastCell.x, this.lastCell.y);
          if (findRuns.length > 0) {
            this.clearRun(findRuns[0]);
          }
          final FruitSprite[][] findRuns2 = this.findRuns(this.lastCell.x + this.swapOffset.x, this.lastCell.y + this.swapOffset.y);
          if (findRuns2.length > 0) {
            this.clearRun(findRuns2[0]);
          }
          if (this.phase == 2 && findRuns.length <= 0 && findRuns2.length <= 0) {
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
      case 25: {
        if (this.isBoardSettled()) {
          final FruitSprite[][] allRuns = this.findAllRuns();
          if (allRuns.length > 0) {
            for (byte b = 0; b < allRuns.length; ++b) {
              clearRun(allRuns[b]);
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
        tile.setState((byte)7);
        for (byte b2 = 0; b2 < 7; ++b2) {
          switch (this.getTile(point.x, b2).getState()) {
            case 4:
            case 5:
            case 6:
            case 9: {
              return;
            }
          }
        }
        // removed tiles are put back on top of the column and fall down again
        int slot2 = -1;
        int n2 = -MathUtil.random(tile.getHeight() >> 1);
        for (byte b3 = 0; b3 < 7; ++b3) {
          final FruitSprite tile2 = this.getTile(point.x, b3);
          switch (tile2.getState()) {
            default: {
              continue;
            }
            case 7: {
              for (byte b4 = b3; b4 > 0; --b4) {
                this.tiles[point.x][b4] = this.tiles[point.x][b4 - 1];
                if (event == 15) {
                  this.tiles[point.x][b4 - 1].moveToCell(point.x, b4, (byte)1);
                }
                else {
                  this.tiles[point.x][b4 - 1].moveToCellSpeed(point.x, b4, (byte)1, this.getTile(point.x, b4 - 1).getSpeed() + tile2.randomOffsetY());
                }
              }
              this.tiles[point.x][0] = tile2;
              tile2.snapTo(point.x, slot2, n2);
              tile2.setSlot((byte)(-1));
              --slot2;
              n2 -= MathUtil.random(tile2.getHeight() * 3 >> 1);
              if (event == 15) {
                tile2.moveToCell(point.x, 0, (byte)1);
                continue;
              }
              tile2.moveToCellSpeed(point.x, 0, (byte)1, this.getTile(point.x, b3).getSpeed() + tile2.randomOffsetY());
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
    this.swapTiles(this.lastCell, this.lastCell.plus(this.swapOffset));
    this.setPhase((byte)3);
  }

  private boolean toggleHint(final boolean visible) {
    if (visible) {
      if (this.phase == 0 && !this.hintSprite.isVisible()) {
        this.hintSprite.setVisible(true);
        this.hintSprite.setSequence(1);
        // visit every cell once, starting at a random one, until a possible move is found
        final int startX = MathUtil.random(7);
        final int startY = MathUtil.random(7);
        int x = startX;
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
      this.hintDelay = 7000 + 53000 * (15 - Math.min(this.level, 15)) / 15;
    }
    return false;
  }

  private void clearRun(final FruitSprite[] array) {
    int n = -1;
    int n3 = -1;
    byte b = 0;
    final Point point = new Point();
    switch (array.length) {
      case 4:
      case 5:
      case 6: {
        // a long run leaves a bomb at the end nearer to the board centre
        final Point position = array[0].getCell();
        final Point position2 = array[array.length - 1].getCell();
        if (position.x == position2.x) {
          n = ((Math.abs(position.y - 3) < Math.abs(position2.y - 3)) ? 0 : (array.length - 1));
        }
        else {
          n = ((Math.abs(position.x - 3) < Math.abs(position2.x - 3)) ? 0 : (array.length - 1));
        }
        switch (array[n].getState()) {
          case 8:
          case 9: {
            for (byte b2 = 0; b2 < array.length; ++b2) {
              switch (array[b2].getState()) {
                case 8:
                case 9: {
                  break;
                }
                default: {
                  n = b2;
                  b2 = (byte)array.length;
                  break;
                }
              }
            }
            break;
          }
        }
        n3 = 8;
        SoundManager.vibrate(350 * (array.length - 3));
        point.copyFrom(array[0].getPosition().plus(array[array.length - 1].getPosition()).divide(2));
        break;
      }
      default: {
        for (byte b3 = 0; b3 < array.length; ++b3) {
          switch (array[b3].getState()) {
            case 8:
            case 9: {
              b3 = (byte)array.length;
              b = 1;
              break;
            }
          }
        }
        if (b == 0) {
          point.copyFrom(array[0].getPosition().plus(array[array.length - 1].getPosition()).divide(2));
        }
        break;
      }
    }
    final int b5 = (n == 0) ? 1 : (n - 1);
    if (b == 0 && this.liquifyGroups != null) {
      final AnimationGroup group = this.findFreeLiquify();
      group.setRelativePosition(point.x + this.board.getX() + (array[0].getWidth() >> 1), point.y + this.board.getY());
      group.setSlot(array[0].getSlot());
    }
    for (byte b6 = 0; b6 < array.length; ++b6) {
      switch (array[b6].getState()) {
        case 8: {
          this.clearTileGroup(array[b6]);
          break;
        }
        case 9: {
          break;
        }
        default: {
          if (b6 == n) {
            array[b6].setState((byte)n3);
            break;
          }
          if (b != 0) {
            point.copyFrom(array[b6].getPosition());
            if (this.liquifyGroups != null) {
              final AnimationGroup group = this.findFreeLiquify();
              group.setRelativePosition(point.x + this.board.getX() + (array[b6].getWidth() >> 1), point.y + this.board.getY());
              group.setSlot(array[b6].getSlot());
            }
          }
          array[b6].moveTo(point, b != 0 || b6 == b5);
          break;
        }
      }
    }
    this.findFreePopup().showDamage(array[array.length >> 1].getCell(), this.comboCount * (10 + (array.length - 3) * 5));
    ++this.comboCount;
    this.clearedCount += (short)array.length;
    this.addTime(array.length * this.dropStep);
    this.toggleHint(false);
  }

  private void clearTileGroup(final FruitSprite fruitSprite) {
    final Point position = fruitSprite.getCell();
    final Point point = new Point(Math.max(0, position.x - 1), Math.max(0, position.y - 1));
    final Point point2 = new Point(Math.min(position.x + 1, 6), Math.min(position.y + 1, 6));
    SoundManager.vibrate(500);
    this.flashTimer = 500;
    this.clearTile(fruitSprite);
    ++this.comboCount;
    for (int i = point.x; i <= point2.x; ++i) {
      for (int j = point.y; j <= point2.y; ++j) {
        final FruitSprite tile;
        if ((tile = this.getTile(i, j)) != fruitSprite) {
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
    for (int i = position.y - 1; i >= 0; --i) {
      final FruitSprite tile;
      if ((tile = this.getTile(position.x, i)).isIdle()) {
        tile.moveToCellSpeed(tile.getCell().x, i + 1, (byte)1, randomOffsetX);
        randomOffsetX += tile.randomOffsetY();
      }
    }
  }

  @Override
  public final void setSize(final int n, final int n2) {
    super.setSize(n, n2);
    // 1 = landscape layout with the panel left of the board
    int n3 = 0;
    if ((n2 < 280 || n > 400) && n > n2) {
      n3 = 1;
    }
    if (n3 != 0) {
      if (n > 400) {
        this.board.setLocation(GameScreen.screenWidth - this.board.getWidth() - 8 >> 1, GameScreen.halfHeight - (this.board.getHeight() >> 1));
      }
      else {
        this.board.setLocation(GameScreen.screenWidth - this.board.getWidth() - 8, GameScreen.halfHeight - (this.board.getHeight() >> 1));
      }
    }
    else if (n2 < 320) {
      this.board.setLocation(GameScreen.halfWidth - (this.board.getWidth() >> 1), this.scoreBorder.getHeight() + 8);
    }
    else if (GameScreen.screenHeight > 400) {
      this.board.setLocation(GameScreen.halfWidth - (this.board.getWidth() >> 1), n2 / 2 - this.board.getHeight() / 2);
    }
    else {
      this.board.setLocation(GameScreen.halfWidth - (this.board.getWidth() >> 1), (n2 - 320 >> 2) + 320 - 39 - this.board.getHeight());
    }
    FruitSprite.origin = this.board.getPosition();
    this.frame.setLocation(this.board.getPosition().minusCoords(4, 4));
    this.frame.setSize(this.board.getSize().add(8, 8));
    if (n3 != 0) {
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
    if (n3 != 0) {
      this.scoreFill.setLocation(this.frame.getX() - this.scoreFill.getWidth() - 4, 16 + (visible ? (this.logoImage.getY() + this.logoImage.getHeight()) : this.frame.getY()));
    }
    else if (n2 < 320) {
      this.scoreFill.setLocation(this.frame.getX() + this.scoreBorder.getWidth() + this.scoreFill.getWidth() + 100, 2);
    }
    else {
      this.scoreFill.setLocation(this.frame.getX() + this.frame.getWidth() - this.scoreFill.getWidth(), visible ? this.logoImage.getY() : (this.frame.getY() - 8 - this.lifeIcons[0].getHeight() - this.scoreFill.getHeight()));
    }
    final short n4 = (short)((n3 != 0) ? Math.min(this.scoreFill.getX() - this.scoreBorder.getWidth() - 2, 100) : 100);
    this.progressPanel.setLocation(this.scoreFill.getX() - n4, this.scoreFill.getY());
    this.progressPanel.setSize(n4, this.progressPanel.getHeight());
    this.scoreBorder.setLocation(this.progressPanel.getX() - this.scoreBorder.getWidth(), this.scoreFill.getY());
    if (n3 == 0 && n2 < 320) {
      for (byte b = 0; b < 3; ++b) {
        this.lifeIcons[b].setLocation(this.board.getX() + this.board.getWidth() - this.lifeIcons[b].getWidth() * (3 - b), this.scoreBorder.getY() + (this.scoreBorder.getHeight() - this.lifeIcons[b].getHeight() >> 1));
      }
    }
    else if (this.hintButton == null) {
      for (byte b2 = 0; b2 < 3; ++b2) {
        this.lifeIcons[b2].setLocation(this.scoreFill.getX() + this.scoreFill.getWidth() - this.lifeIcons[b2].getWidth() * (3 - b2), this.progressPanel.getY() + this.progressPanel.getHeight() + 4);
      }
    }
    else {
      this.hintButton.setLocation(this.scoreBorder.getX(), this.progressPanel.getY() + this.progressPanel.getHeight() + 4);
      for (byte b3 = 0; b3 < 3; ++b3) {
        this.lifeIcons[b3].setLocation(this.scoreFill.getX() + this.scoreFill.getWidth() - this.lifeIcons[b3].getWidth() * (3 - b3), this.hintButton.getY() + (this.hintButton.getHeight() - this.lifeIcons[b3].getHeight() >> 1));
      }
    }
    if (n3 != 0) {
      this.progressBar.setSize(this.frame.getX() - 4 - this.scoreBorder.getX(), this.progressBar.getHeight());
      this.clockIcon.setLocation(this.scoreBorder.getX(), this.lifeIcons[0].getY() + this.lifeIcons[0].getHeight() + 16);
      this.progressBar.setLocation(this.scoreBorder.getX(), this.clockIcon.getY() + this.clockIcon.getHeight() + 2);
    }
    else {
      if (this.hintButton != null) {
        this.hintButton.setLocation(this.board.getX(), MathUtil.max(this.board.getY() + this.board.getHeight() + 10, n2 - this.hintButton.getHeight()));
        this.clockIcon.setLocation(this.hintButton.getX() + this.hintButton.getWidth() + 5, this.hintButton.getY() + (this.hintButton.getHeight() - this.clockIcon.getHeight() >> 1));
      }
      else {
        this.clockIcon.setLocation(this.board.getX(), MathUtil.max(this.board.getY() + this.board.getHeight() + 10, n2 - this.progressBar.getHeight()));
      }
      this.progressBar.setLocation(this.clockIcon.getX() + this.clockIcon.getWidth() + 1, this.clockIcon.getY() + 2);
      this.progressBar.setSize(this.board.getX() + this.board.getWidth() - this.progressBar.getX() - 1, this.progressBar.getHeight());
    }
    this.scoreTextX = (short)this.scoreFill.getX();
    this.scoreText.setLocation(this.scoreTextX - this.scoreText.getWidth(), this.scoreFill.getY() + (this.scoreFill.getHeight() - this.scoreText.getHeight() >> 1));
    this.setCursorTo(this.cursorCell);
    this.messageBox.setSize(n, this.messageBox.getTextHeight());
    this.messageBox.setLocation(0, n2 - this.messageBox.getHeight() >> 1);
    this.topBar.setSize(this.getWidth(), this.board.getY() + 2);
    this.leftBar.setLocation(0, this.topBar.getHeight());
    this.leftBar.setSize(this.frame.getX() + 2, this.frame.getHeight() - 4 - 2);
    this.rightBar.setLocation(this.board.getX() + this.board.getWidth() - 2, this.topBar.getHeight());
    this.rightBar.setSize(this.getWidth() - this.rightBar.getX(), this.leftBar.getHeight());
    this.scoreBar.setLocation(0, this.leftBar.getY() + this.leftBar.getHeight());
    this.scoreBar.setSize(this.getWidth(), this.getHeight() - this.scoreBar.getY());
  }

  public final void onShow() {
    if (this.state == 2) {
      this.setState(6);
    }
  }

  public final void onHide() {
  }

  public final void onResize(final int n, final int n2) {
    if (n != this.size.x || n2 != this.size.y) {
      this.setSize(n, n2);
    }
  }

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
