/*
 * Builds the game's screens and moves between them, using one numbered state per screen. Startup
 * in onInit sizes memory use, loads fonts and strings, restores saved settings and hands state 19
 * to runTask. Each state number given to runTask matches a case in dispatch, which builds that
 * state's widget, updates the three TimedMover handlers and installs the widget with a transition
 * and background. Menu choices come back through onKeyDown as a list id and a selected index, and
 * each choice picks the next state. Static fields hold the shared game board, the handlers, the
 * language and the low-memory flag, so every static helper depends on them.
 */
package screens;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import unnamed.Container;
import unnamed.GameScreen;
import unnamed.TimedMover;
import unnamed.BoundedWidget;
import unnamed.AccountSettings;
import unnamed.ScrollIndicator;
import unnamed.IconMenu;
import unnamed.Widget;
import unnamed.LoadingTask;
import unnamed.TextLineReader;
import unnamed.TitleScreen;
import unnamed.CleanupTask;
import unnamed.PropertyRow;
import unnamed.ClickListener;
import unnamed.GameScene;
import unnamed.MenuAction;
import unnamed.BackAction;
import unnamed.OptionsForm;
import unnamed.CenteredLayer;
import unnamed.MidletBase;
import unnamed.OnlineMenuAction;
import unnamed.ScoreTableModel;
import unnamed.CenteredSprite;
import unnamed.AnimatedSprite;
import unnamed.NameEntryScreen;
import unnamed.MathUtil;
import unnamed.SliderBar;
import unnamed.ProgressBar;
import unnamed.TextBlock;
import unnamed.ActionScreen;
import unnamed.NavMenu;
import unnamed.MenuScreen;
import unnamed.BitmapFont;
import unnamed.Backdrop;
import unnamed.ProgressRow;
import unnamed.FrameSprite;
import unnamed.ImagePanel;
import unnamed.ItemList;
import unnamed.MenuEntry;
import unnamed.OnScreenKeyboard;
import unnamed.KeyListener;
import unnamed.ScreenManager;
import unnamed.TextButton;
import unnamed.MidletExitListener;
import unnamed.CenteredBox;
import unnamed.SplashScreen;
import unnamed.CenteredPanel;
import unnamed.GameBoard;
import unnamed.RankingScreen;
import unnamed.ConnectionWatchdog;
import unnamed.Persistable;
import unnamed.SoundManager;
import unnamed.TextLabel;
import unnamed.BorderPanel;
import unnamed.Point;
import unnamed.FruitSprite;

/**
 * Acts as the application entry point, the list key listener and the Persistable that saves the
 * language and sound settings.
 */
public final class GameMIDlet extends MidletBase implements KeyListener, Persistable {

    /**
     * Plays screen changes that ask for an intro transition; while it is null, dispatch installs
     * screens directly.
     */
    private static GameScene transitionHandler;
    private static Backdrop backdrop;
    
    // tela atual
    private static int currentScreen;
    
    // gerenciadores das telas de transição
    private static TimedMover primaryHandler, secondaryHandler, tertiaryHandler;
    
    // dados salvos localmente
    private static final byte SAVED_DATA_SLOTS = 3;
    
    // indica se a versão do aparelho é lowmemory
    private static boolean lowMemory;
    
    // idioma atual e modo de execução
    private static byte language, runMode;
    
    /**
     * Holds the board of the running match; cleared when the main menu is built and after a score
     * is submitted.
     */
    private static GameBoard gameScreen;
    private MenuScreen menuScreen;
    
    // Loading task a ser executado
    private static ClickListener pendingScreen;
    
    // indica se a introdução do jogo já foi mostrada
    private boolean introShown;
    
    // fontes utilizadas no jogo
    private final static int FONT_TYPE_WHITE = 0;
	/**
	 * Indices into fonts; slot 4 has no named constant.
	 */
	private final static int FONT_TYPE_BROWN = 1;
    private final static int FONT_TYPE_RED = 2;
    private final static int FONT_TYPE_REDWHITE = 3;

    /**
     * Cleared whenever the main menu is rebuilt.
     */
    private Widget activeScreen;
    
    public GameMIDlet() {
		// Sizes fonts with five slots, one for each font file loaded in onInit.
		super( -1, 145 );
		fonts = new BitmapFont[5];
	}
    
    public static final void reportProgress(int percent) {
    }

	/**
	 * Fills GameScreen.keyMap from character codes to key codes, starting from
	 * GameScreen.initKeyMap(). With true, QWERTY letters map to numeric keys or game actions, so
	 * one character can reach the same key as several others. With false, every letter and the
	 * listed special characters map to themselves, for screens that take typed text (states 14 and
	 * 32).
	 */
	public static final void initCharMap(boolean mapLettersToKeys)
    {
		GameScreen.initKeyMap();
		final Hashtable keyMap = GameScreen.keyMap;

		if( mapLettersToKeys )
		{
			// teclas de um teclado QWERTY mapeadas para o teclado numérico e as ações de jogo
			final int[][] letters = {
				{ 'q', '1' }, { 'Q', '1' }, { 'e', '3' }, { 'E', '3' }, { 'z', '7' }, { 'Z', '7' }, { 'c', '9' }, { 'C', '9' },
				{ 'w', 1 }, { 'W', 1 }, { 'a', 2 }, { 'A', 2 }, { 's', 8 }, { 'S', 8 }, { 'd', 5 }, { 'D', 5 },
				{ 'x', 6 }, { 'X', 6 }, { 'r', '1' }, { 'R', '1' }, { 'y', '3' }, { 'Y', '3' }, { 'v', '7' }, { 'V', '7' },
				{ 'n', '9' }, { 'N', '9' }, { 't', '2' }, { 'T', '2' }, { 'f', '4' }, { 'F', '4' }, { 'g', '5' }, { 'G', '5' },
				{ 'h', '6' }, { 'H', '6' }, { 'b', '8' }, { 'B', '8' },
				// Enter
				{ '\n', 8 },
				// Backspace
				{ '\b', 16711683 },
				{ 'u', '*' }, { 'U', '*' }, { 'j', '*' }, { 'J', '*' }, { '#', '*' }, { '*', '*' }, { 'm', '*' }, { 'M', '*' },
				{ 'p', '*' }, { 'P', '*' },
				// Espaço
				{ ' ', '*' }, { '$', '*' }
			};

			// Hashtable.put overwrites on a repeated key, so the last pair for a character wins.
			for( byte i = 0; i < letters.length; ++i )
				keyMap.put( new Integer( letters[ i ][ 0 ] ), new Integer( letters[ i ][ 1 ] ) );
		} else
		{
			for( char c = 'A'; c <= 'Z'; ++c ) {
				keyMap.put( new Integer( c ), new Integer( c ) );
				// Adds the lowercase twin of each capital letter, for example 'A' plus 32 gives
				// 'a'.
				keyMap.put( new Integer( c + ( 'a' - 'A' ) ), new Integer( c + ( 'a' - 'A' ) ) );
			}

			// registra os demais caracteres especiais
			final int[] specialChars = new int[] { 32, 35, 42, 40, 41, 63, 33, 58, 59, 95, 45, 39, 34, 43, 44, 46, 64, 37, 36, 91, 93, 61, 38, 123, 125, 231, 199 };

			for( byte i = 0; i < specialChars.length; ++i )
				keyMap.put( new Integer( specialChars[ i ] ), new Integer( specialChars[ i ] ) );
		}
    }
    
	/**
	 * The order matters: fonts come before any screen, the record store must exist before
	 * loadRecord, and English strings are loaded before saved settings are read. If reading fails,
	 * the language falls back to 0 and English strings are reloaded.
	 */
	protected final void onInit() {
		reportProgress(1);

		// The platforms listed first leave lowMemory at its default false. Platform 3 and any
		// unlisted platform set it from total heap size, with different thresholds.
		switch (getPlatformId()) {
		case 1:
		case 2:
		case 5:
		case 6:
		case 7:
		case 8:
			break;
		case 3:
			lowMemory =
							(Runtime.getRuntime().totalMemory() < 2500000L);
			break;
		default:
			lowMemory =
							(Runtime.getRuntime().totalMemory() < 1050000L);
			break;
		}

		// carrega as fontes de acordo com a configuração do jogo
		for (byte i = 0; i < 5; ++i) {
			// In low-memory mode slots 0 and 1 are skipped, so only files 2, 3 and 4 are read.
			if ((i != FONT_TYPE_WHITE && i != FONT_TYPE_BROWN)
							|| !isLowMemory()) {
				// se estiver jogando no modo low memory, não carrega as fontes branca e marrom (usa apenas a vermelha neste caso)
				fonts[i] = BitmapFont.load("/font_" + i + ".png", "/font_" + i
								+ ".dat");

				// Every loaded font gets spacing 1 except the red-white one.
				if (i != FONT_TYPE_REDWHITE)
					fonts[i].setSpacing(1);
				reportProgress(6);
			}
		}

		if (isLowMemory()) {
			// The order is needed: white is set to red first, and brown then copies white, so both
			// end up as the red font.
			fonts[FONT_TYPE_WHITE] = fonts[FONT_TYPE_RED];

			fonts[FONT_TYPE_BROWN] = fonts[FONT_TYPE_WHITE];
		}
		RankingScreen.init(new int[] { 5 }, new ScoreTableModel(this));

		try {
			// Failure to create the store is ignored; loadRecord below then handles missing data
			// through its own catch.
			ensureRecordStore("N", SAVED_DATA_SLOTS);
		} catch (Exception e) {
		}

		reportProgress(7);

		// carrega os textos em inglês por padrão
		loadStringArray(57, "/en.dat");

		reportProgress(8);

		// carrega as configurações salvas
		try {
			// Calls readState on this object, which sets language.
			loadRecord("N", SAVED_DATA_SLOTS, this);
		} catch (Exception e) {
			language = 0;
			loadStringArray(57, "/en.dat");
		}

		// Restores the QWERTY key mapping used for menu play before the loading screen starts.
		initCharMap(true);
		runTask(19);
	}

	/**
	 * If a match is running, its score is recorded anonymously before exit, and any error there is
	 * ignored so that shutdown still finishes.
	 */
	public final void shutdown() {
		if (gameScreen != null) {
			try {
				RankingScreen.recordScoreAnonymous(0, ScreenManager.getCurrentProfile().getId(), gameScreen.getScore(), true);
			} catch (Exception e) {
			}
			gameScreen = null;
		}
		super.shutdown();
	}

	// registra a pontuação no ranking e segue para a tela adequada
	public static final void submitScore(int score) {
		try {
			final AccountSettings profile = ScreenManager.getCurrentProfile();
			// A score of zero is never sent. State 31 follows only when recordScore returns a
			// positive value; a zero result or any exception leads back to the main menu (state
			// 4).
			if (score > 0 && RankingScreen.recordScore(0, profile.getId(), score, true) > 0) {
				runTask(31);
			} else {
				runTask(4);
			}
		} catch (Exception e) {
			runTask(4);
		}
	}

	/**
	 * Builds the widget for state, then sets the three handler slots and installs the widget.
	 * Locals start at defaults: transition 1 in low-memory mode and 0 otherwise, and -1 for each
	 * handler slot, meaning that handler gets no widget. Cases override only what they need.
	 * Returns the state unchanged.
	 */
	protected final int dispatch(int state) {
		reportProgress(10);

		final GameMIDlet midlet = (GameMIDlet) instance;
		Widget screen = null;
		boolean introTransition = false;
		boolean restartOnReturn = false;
		// Transition values also choose the background in applyBackground: 0 is the backdrop, 2 is
		// no screen, anything else is a plain color.
		int transition = isLowMemory() ? 1 : 0;

		int tertiaryScreen = -1;
		int primaryScreen = -1;
		int secondaryScreen = -1;

		// With pointer input the handlers get -1 as delay, otherwise 3800.
		final int delay = gameView.hasPointerEvents() ? -1 : 3800;

		switch (state) {

		case 0:
			// pergunta se o som deve ser ativado
			PropertyRow soundNode;
			// Low-memory devices get a text-only row with a header cursor; others get label and
			// entry widgets. In both, index 1 (text 29) turns sound on and index 2 (text 31) turns
			// it off in onKeyDown.
			if (isLowMemory()) {
				soundNode = new PropertyRow(midlet, state, getFont(FONT_TYPE_BROWN), createHeaderBar(),
						28, 29, 31, false);
				soundNode.setCursor(createHeaderBar(), (byte) 1, 6);
				soundNode.setStyle((byte) 1);
			} else {
				soundNode = new PropertyRow(midlet, state, getFont(FONT_TYPE_BROWN), null,
						createLabel(28)
						, new MenuEntry(29)
						, new MenuEntry(31), null, false);

				// Preselects the "on" entry when sound is not stopped.
				if( !SoundManager.getStopRequested() )
					soundNode.setCurrentIndex(1);
			}
			soundNode.setStyle((byte) 1);
			soundNode.setPadding(10, 5);

			screen = soundNode;
			primaryScreen = 0;
			break;

		case 1:
			transition = 2;
			screen = new SplashScreen(3, (byte) 1, "/splash/", 25, 0, -1);
			break;

		case 3:
			screen = new TitleScreen();
			transition = 2;
			break;

		// Main menu. The language 2 list has one more entry (text 17) than the language 0 list,
		// and text 34 appears only when ConnectionWatchdog is supported. onKeyDown shifts indices
		// to match these lists.
		case 4:
			// menu principal
			if (language == 2) {
				gameScreen = null;

				// The menu screen is disposed through ScreenManager before the reference is
				// dropped, so it is not kept alive after leaving it.
				if (menuScreen != null) {
					ScreenManager.dispose();
					menuScreen = null;
				}

				activeScreen = null;

				tertiaryScreen = 3;
				screen = createMenu(state,
								ConnectionWatchdog.isSupported()
												? new int[] { 2, 4, 52, 17, 34, 9, 7, 3 }
												: new int[] { 2, 4, 52, 17, 9, 7, 3 });

				// Only the first visit to the main menu plays the intro transition.
				if (!introShown) {
					introShown = true;
					introTransition = true;
				}

				primaryScreen = 0;

			} else if (language == 0) {
				gameScreen = null;

				if (menuScreen != null) {
					ScreenManager.dispose();
					menuScreen = null;
				}

				activeScreen = null;

				tertiaryScreen = 3;
				screen = createMenu(state,
								ConnectionWatchdog.isSupported()
												? new int[] { 2, 4, 52, 34, 9, 7, 3 }
												: new int[] { 2, 4, 52, 9, 7, 3 });

				if (!introShown) {
					introShown = true;
					introTransition = true;
				}

				primaryScreen = 0;
			}

			break;

		// Falls through into states 5 and 23 on purpose: the level is advanced first, then the
		// board is shown. Level 1 or below gets the intro transition.
		case 6:
			gameScreen.advanceLevel();
			if (gameScreen.getLevel() <= 1) {
				introTransition = true;
			}
			// continua nos casos seguintes
		case 5:
		case 23:
			// State 23 asks for a level restart, done either by the transition handler or directly
			// near the end of this method.
			if (state == 23) {
				restartOnReturn = true;
			}
			screen = gameScreen;
			transition = 2;
			tertiaryScreen = 6;

			// Only state 5 resizes the board to the current screen and sets its state to 7; 6 and
			// 23 show it as it is.
			if (state == 5) {
				gameScreen.onResize(GameScreen.screenWidth, GameScreen.screenHeight);
				gameScreen.setState(7);
			}
			break;

		// Vibration support adds a middle entry (text 22), which moves the back entry (text 1)
		// from index 1 to index 2, matching the checks in onKeyDown.
		case 7:
			FrameSprite gameModeNode;
			if (isLowMemory()) {
				if (SoundManager.getVibrationSupported()) {
					gameModeNode = new CenteredSprite(this, midlet, state, getFont(FONT_TYPE_BROWN), new int[] { 20, 22, 1 }, 2, 0, 19, 1, 21);
				} else {
					gameModeNode = new CenteredLayer(this, midlet, state, getFont(FONT_TYPE_BROWN), new int[] { 20, 1 }, 1, 0, 19, -1, -1);
				}
				gameModeNode.setCursor(createHeaderBar(), (byte) 1, 6);
			} else if (SoundManager.getVibrationSupported()) {
				gameModeNode = IconMenu.create(midlet, state, getFont(FONT_TYPE_BROWN), new int[] { 20, 22, 1 }, 2, 0, 1);
			} else {
				gameModeNode = IconMenu.create(midlet, state, getFont(FONT_TYPE_BROWN), new int[] { 20, 1 }, 1, 0, -1);
			}
			screen = gameModeNode;
			primaryScreen = 0;
			tertiaryScreen = 1;
			break;

		case 9:
			screen = createMenu(state, new int[] { 10, 11, 1 });
			primaryScreen = 0;
			tertiaryScreen = 1;
			break;

		// Help pages: state 10 reads string 15 and shows three illustration rows; state 11 reads
		// string 16 and shows none.
		case 10:
		case 11:
			Widget[] images;
			if (state == 10) {
				// ilustrações da ajuda: frutas, relógio com a barra de tempo e combinações
				final Container fruitRow = new Container(5);
				for (byte i = 0; i < 5; i++) {
					final FruitSprite fruit = new FruitSprite(i);
					fruit.setState((byte) 8);
					// Multiplication binds before the shift, so x is i * width / 2; y alternates
					// between 0 for even i and the fruit height for odd i, a zigzag where each
					// fruit overlaps half of the previous one.
					fruit.setLocation(i * fruit.getWidth() >> 1, (i & 1) == 0 ? 0 : fruit.getHeight());
					fruitRow.addComponent(fruit);
				}
				final Widget[] panels = new Widget[2];

				final ProgressBar timeBar = new ProgressBar(true);
				timeBar.setSize(GameScreen.screenWidth, timeBar.getHeight());
				final ImagePanel clock = new ImagePanel("/clock.png");
				timeBar.setLocation(clock.getWidth() + 1, 2);
				final Container clockRow = new Container(2);
				clockRow.addComponent(clock);
				clockRow.addComponent(timeBar);
				clockRow.setSize(timeBar.getX() + timeBar.getWidth(), clock.getHeight());

				final Container comboRow = new Container(10);
				for (byte i = 0; i < 5; i++) {
					final FruitSprite fruit = new FruitSprite(i);
					fruit.align(3);
					final AnimatedSprite effect = new AnimatedSprite(GameBoard.getHintIcon());
					effect.align(3);
					effect.setFrame(1);
					// The effects zigzag the other way from the first row (odd i at the top), and
					// each fruit is placed relative to its effect.
					effect.setLocation(i * fruit.getWidth() >> 1, (i & 1) == 1 ? 0 : fruit.getHeight());
					fruit.setRelativePosition(effect.getAbsolutePosition());
					comboRow.addComponent(fruit);
					comboRow.addComponent(effect);
				}
				// Component 1 is the first effect, since fruits and effects are added in pairs;
				// the row is three effects wide and two high, and the fruit row copies that size.
				comboRow.setSize(comboRow.getComponent(1).getWidth() * 3, comboRow.getComponent(1).getHeight() << 1);
				fruitRow.setSize(comboRow.getSize());

				images = new Widget[] { fruitRow, clockRow, comboRow };
			} else {
				images = null;
			}

			// Appends the app version after string 32, plus a blank line.
			String helpText = getString(15 + (state - 10)) + getString(32) + getAppVersion() + "\n\n";
			screen = new TextButton(9, getFont(FONT_TYPE_RED), helpText, false, images);

			((TextButton) screen).setTopHandle(createLeftArrow());
			((TextButton) screen).setBottomHandle(createRightArrow());
			tertiaryScreen = 1;
			break;

		case 12:
			final Widget[] products = new Widget[9];
			for (byte i = 0; i < products.length; i++) {
				products[i] = new ImagePanel("/products/" + i + ".png");
			}

			screen = new TextButton(4, getFont(FONT_TYPE_RED), 18, false, products);

			((TextButton) screen).setTopHandle(createLeftArrow());
			((TextButton) screen).setBottomHandle(createRightArrow());
			tertiaryScreen = 1;
			break;

		case 13:
			screen = new NameEntryScreen(getString(12) + getDownloadUrl() + "\n\n", 4);
			tertiaryScreen = 1;
			break;

		// Switches to identity character mapping before the text form is shown.
		case 14:
			initCharMap(false);
			screen = new MenuScreen(new OptionsForm(4));

			((MenuScreen) screen).setKeyboard(new OnScreenKeyboard(getFont(FONT_TYPE_RED),
							new ImagePanel("/clear.png")
							, new ImagePanel("/online/shift.png"), createTheme(),
							15523243, 13417867,
							16575931));

			tertiaryScreen = 1;
			transition = 1;
			break;

		case 15:
			screen = new TextButton(4, getFont(FONT_TYPE_BROWN), 8, true);
			tertiaryScreen = 1;
			break;

		// Pause menu. With vibration the entries are 24, 20, 22, 35, 37 and onKeyDown acts on
		// indices 0, 3 and 4; without it the entry 22 is missing and the indices become 0, 2 and
		// 3.
		case 16:
			// menu de pausa
			FrameSprite pauseNode;
			if (isLowMemory()) {
				if (SoundManager.getVibrationSupported()) {
					pauseNode = new FrameSprite(midlet, state, getFont(FONT_TYPE_BROWN), new int[] { 24, 20, 22, 35, 37 }, 0, 1, 19, 2, 21);
				} else {
					pauseNode = new FrameSprite(midlet, state, getFont(FONT_TYPE_BROWN), new int[] { 24, 20, 35, 37 }, 0, 1, 19, -1, -1);
				}
				pauseNode.setCursor(createHeaderBar(), (byte) 1, 6);
			} else if (SoundManager.getVibrationSupported()) {
				pauseNode = IconMenu.create(midlet, state, getFont(FONT_TYPE_BROWN), new int[] { 24, 20, 22, 35, 37 }, 0, 1, 2);
			} else {
				pauseNode = IconMenu.create(midlet, state, getFont(FONT_TYPE_BROWN), new int[] { 24, 20, 35, 37 }, 0, 1, -1);
			}
			screen = pauseNode;
			primaryScreen = 0;
			tertiaryScreen = 24;
			break;

		// Confirmation rows for states 17 and 18: index 1 (text 29) confirms and index 2 (text 31)
		// goes back to the pause menu in onKeyDown.
		case 17:
			if (isLowMemory()) {
				screen = new PropertyRow(midlet, state, getFont(FONT_TYPE_BROWN), null, 36, 29, 31, true);
				((PropertyRow) screen).setCursor(createHeaderBar(), (byte) 1, 6);
			} else {
				screen = new PropertyRow(midlet, state, getFont(FONT_TYPE_BROWN), null, createLabel(36),
								new MenuEntry(29), new MenuEntry(31), null, true);
			}
			((PropertyRow) screen).setStyle((byte) 1);
			((PropertyRow) screen).setPadding(10, 5);
			primaryScreen = 0;
			break;

		case 18:
			if (isLowMemory()) {
				screen = new PropertyRow(midlet, state, getFont(FONT_TYPE_BROWN), null, 38, 29, 31, true);
				((PropertyRow) screen).setCursor(createHeaderBar(), (byte) 1, 6);
			} else {
				screen = new PropertyRow(midlet, state, getFont(FONT_TYPE_BROWN), null, createLabel(38),
								new MenuEntry(29), new MenuEntry(31), null, true);
			}
			((PropertyRow) screen).setStyle((byte) 1);
			((PropertyRow) screen).setPadding(10, 5);
			primaryScreen = 0;
			break;

		// Loading screen reached from onInit; it uses the intro transition when a transition
		// handler is set.
		case 19:
			screen = new ActionScreen(new LoadingTask(this), getFont(FONT_TYPE_BROWN), 48);
			introTransition = true;
			transition = 1;
			break;

		case 20:
			screen = new ActionScreen(new CleanupTask(this), getFont(FONT_TYPE_BROWN), 27);
			transition = 1;
			break;

		case 21:
			screen = new ActionScreen(
							new MidletExitListener(this)
							, getFont(FONT_TYPE_BROWN)
							, 27);

			// parando todos os efeitos sonoros
			SoundManager.release();
			transition = 1;
			break;

		// Loads one tip into a 512-character buffer; the text is taken up to rightCorner.x, so the
		// reader has to leave the tip's length there. The tip file depends only on whether the
		// language is 0.
		case 22:
			// dica sorteada, lida do arquivo do idioma atual
			byte helpIndex = (byte) MathUtil.random(22);
			char[] helpString = new char[512];
			final Point rightCorner = new Point();
			final String helpSuffix = " ";
			String helpFileName = language == 0 ? "tipsEn.bin" : "tipsPt.bin";
			loadResource("/" + helpFileName, new TextLineReader(this,
							helpIndex, helpString, rightCorner));
			// The tip number shown is 1-based, so helpIndex 0 is shown as 1.
			String helpTip = getString(45) + (helpIndex + 1) + "\n\n<ALN_L>"
							+ new String(helpString, 0, rightCorner.x);
			screen = new NameEntryScreen(helpTip, 6);
			primaryScreen = 24;
			break;

		case 24:
			// The task is cleared after use so it runs only once.
			screen = new ActionScreen(pendingScreen, getFont(FONT_TYPE_BROWN), 27);
			pendingScreen = null;
			transition = 1;
			break;

		case 25:
			// escolha do idioma
			tertiaryScreen = 1;
			PropertyRow languageNode;
			if (!isLowMemory()) {
				languageNode = new PropertyRow(midlet, state, getFont(FONT_TYPE_BROWN), null, createLabel(51),
								new MenuEntry(50), new MenuEntry(49), null, false);
				languageNode.setPadding(10, 5);
				languageNode.setStyle((byte) 1);
			} else {
				languageNode = new PropertyRow(midlet, state, getFont(FONT_TYPE_BROWN), createHeaderBar(), 51, 50, 49, false);
				languageNode.setCursor(createHeaderBar(), (byte) 1, 6);
				languageNode.setStyle((byte) 1);
			}
			// Index 1 (text 50) matches language 0 and index 2 (text 49) matches language 2, the
			// same mapping onKeyDown uses when saving.
			if (language == 0) {
				languageNode.setCurrentIndex(1);
			} else {
				languageNode.setCurrentIndex(2);
			}
			screen = languageNode;
			primaryScreen = 0;
			break;

		// Reuses the stored menu screen set through setMenuScreen; no widget is built here.
		case 26:
		case 27:
			screen = menuScreen;
			transition = 2;
			break;

		case 29:
			screen = new ActionScreen(new OnlineMenuAction(this));
			break;

		case 30:
			screen = new ActionScreen(new MenuAction(this));
			break;

		case 31:
			screen = new ActionScreen(new BackAction(this));
			break;

		case 32:
			// perfil do jogador
			initCharMap(false);
			final AccountSettings profile = ScreenManager.getCurrentProfile();
			// A profile id of -1 shows string 56 in place of a name.
			final String title = (getString(53) + (profile.getId() == -1 ? getString(56) : profile.getName())).toUpperCase();
			final TextBlock titleLabel = new TextBlock(1, title, GameScreen.screenWidth * 9 / 10);
			if (!isLowMemory()) {
				screen = new PropertyRow(midlet, state, getFont(FONT_TYPE_WHITE), null, titleLabel,
								new MenuEntry(55), new MenuEntry(54), new MenuEntry(1), false);
				((PropertyRow) screen).setStyle((byte) 1);
				((PropertyRow) screen).setCurrentIndex(1);
				((PropertyRow) screen).setPadding(10, 5);
				// This break skips the low-memory build that follows.
				break;
			}
			final TextLabel confirmLabel = new TextLabel(1, 55);
			final TextLabel changeLabel = new TextLabel(1, 54);
			final TextLabel backLabel = new TextLabel(0, 1);
			screen = new PropertyRow(midlet, state, getFont(FONT_TYPE_BROWN), createHeaderBar(), titleLabel,
							confirmLabel, changeLabel, backLabel, false);
			((PropertyRow) screen).setStyle((byte) 1);
			((PropertyRow) screen).setCurrentIndex(1);
			((PropertyRow) screen).setPadding(10, 5);
			break;

		default:
			break;
		}

		// No case assigns -2, so all three calls always run; a slot left at -1 clears that
		// handler. The order is primary (0), tertiary (2), then secondary (1), and the secondary
		// slot keeps -1 in every case.
		if (primaryScreen != -2) {
			switchToScreen((byte) 0, primaryScreen, delay);
		}

		if (tertiaryScreen != -2) {
			switchToScreen((byte) 2, tertiaryScreen, delay);
		}

		if (secondaryScreen != -2) {
			switchToScreen((byte) 1, secondaryScreen, delay);
		}

		if (introTransition && transitionHandler != null) {
			transitionHandler.show(screen, (byte) transition, restartOnReturn);
		} else {
			// Without the transition handler, the restart for state 23 must happen here, before
			// the board becomes the current scene.
			if (restartOnReturn) {
				gameScreen.restartLevel();
			}

			GameScreen.getInstance().setCurrentScene(screen);
			applyBackground((byte) transition);
		}

		return state;
	}

	/**
	 * Mode 0 sizes the backdrop to the screen and shows it with color -1; mode 2 removes the
	 * screen with color -1; any other mode removes it and uses a fixed color.
	 */
	public static final void applyBackground(final byte mode)
    {
        final GameMIDlet midlet = (GameMIDlet)instance;
        
        switch( mode )
        {
            case 0:
                backdrop.setSize( GameScreen.screenWidth, GameScreen.screenHeight );
                midlet.gameView.setScreen(backdrop, false );
            	midlet.gameView.setBackgroundColor( -1 );
            	break;

            case 2:
                midlet.gameView.setScreen(null, false );
                midlet.gameView.setBackgroundColor( -1 );
                break;

            default:
                midlet.gameView.setScreen(null, false );
                midlet.gameView.setBackgroundColor( 15523243 );
                break;
        }
    }

	public static final BoundedWidget createTheme() {
		return new BorderPanel();
	}

	public static final SliderBar createSliderBar() {
		return new SliderBar((byte) 0, 13294987, 14470555, 15523243, 15523243, 15523243, 9203035, 15523243, 15523243);
	}

	/**
	 * Gives a fruit of random kind with its height halved, used as the header or cursor image.
	 */
	public static final Widget createHeaderBar() {
		final FruitSprite fruit = new FruitSprite(MathUtil.random(5));
		fruit.setSize(fruit.getWidth(), fruit.getHeight() >> 1);
		return fruit;
	}

	public static final Widget createLeftArrow() {
		return new ScrollIndicator((byte) 0);
	}

	public static final Widget createRightArrow() {
		return new ScrollIndicator((byte) 1);
	}

	/**
	 * Low-memory devices get a text list with a fruit cursor; others get one MenuEntry widget per
	 * text index, passing the last index as entries.length - 1.
	 */
	private static final Widget createMenu(final int state, final int[] textIndices ) {
		if( isLowMemory() ) {
			final NavMenu menu = new CenteredBox((GameMIDlet) instance, state, getFont(FONT_TYPE_BROWN), textIndices);
			menu.setCursor(createHeaderBar()
							, (byte) 1
							, 6);
			return menu;
		}

		final Widget[] entries = new Widget[textIndices.length];

		for (byte i = 0; i < entries.length; ++i)
			entries[i] = new MenuEntry(textIndices[i]);

		return new CenteredPanel((GameMIDlet) instance, state, entries, 5, 0, entries.length - 1, null);
	}
    
	public static final boolean isLowMemory() {
		return lowMemory;
	}

	/**
	 * Handles a selection, where id is the state of the list that raised it and index is the
	 * chosen row.
	 */
	public final void onKeyDown(ItemList source, int id, int index) {

		switch (id) {

		case 0:
			SoundManager.requestStop(index == 2);
			runTask(1);
			break;

		case 4:
			// sem a opção de baixar jogos, os itens seguintes sobem uma posição
			if (!ConnectionWatchdog.isSupported() && index >= (language == 0 ? 3 : 4)) {
				index++;
			}
			switch (index) {
			case 0:
				runTask(32);
				break;
			case 1:
				runTask(7);
				break;
			case 2:
				runTask(29);
				break;
			case 3:
				// Both ifs are checked; only one can match because language is 0 or 2 here.
				if (language == 2)
					runTask(12);
				if (language == 0)
					runTask(14);
				break;
			case 4:
				if (language == 2)
					runTask(14);
				if (language == 0)
					runTask(9);
				break;
			case 5:
				if (language == 2)
					runTask(9);
				if (language == 0)
					runTask(15);
				break;
			case 6:
				if (language == 2)
					runTask(15);
				if (language == 0) {
					SoundManager.startSoundService();
					exit();
				}
				break;
			case 7:
				SoundManager.startSoundService();
				exit();
				break;
			default:
				break;
			}
			break;

		case 7:
			if (SoundManager.getVibrationSupported()) {
				switch (index) {
				case 2:
					SoundManager.startSoundService();
					runTask(4);
					break;
				default:
					break;
				}
			} else {
				switch (index) {
				case 1:
					SoundManager.startSoundService();
					runTask(4);
					break;
				default:
					break;
				}
			}
			break;

		case 9:
			switch (index) {
			case 0:
				runTask(10);
				break;
			case 1:
				runTask(11);
				break;
			case 2:
				runTask(4);
				break;
			default:
				break;
			}
			break;

		case 16:
			if (SoundManager.getVibrationSupported()) {
				switch (index) {
				case 0:
					SoundManager.startSoundService();
					runTask(5);
					break;
				case 3:
					runTask(17);
					break;
				case 4:
					runTask(18);
					break;
				default:
					break;
				}
			} else {
				switch (index) {
				case 0:
					runTask(5);
					break;
				case 2:
					runTask(17);
					break;
				case 3:
					runTask(18);
					break;
				default:
					break;
				}
			}
			break;

		case 17:
			switch (index) {
			case 1:
				// The score is read before the board is cleared; submitScore chooses the next
				// state itself.
				submitScore(gameScreen.getScore());
				gameScreen = null;
				SoundManager.startSoundService();
				break;
			case 2:
				runTask(16);
				break;
			default:
				break;
			}
			break;

		case 18:
			switch (index) {
			case 1:
				SoundManager.startSoundService();
				exit();
				break;
			case 2:
				runTask(16);
				break;
			default:
				break;
			}
			break;

		// Index 1 picks language 0 with English strings and index 2 picks language 2 with
		// Portuguese, each going on to the sound question (state 0). Settings are saved after any
		// index, and a failure ends the app.
		case 25:
			try {

				switch (index) {
				case 1:
					language = 0;
					loadStringArray(57,"/en.dat");
					runTask(0);
					break;
				case 2:
					language = 2;
					loadStringArray(57,"/pt.dat");
					runTask(0);
					break;
				default:
					break;
				}
				
				saveRecord("N", SAVED_DATA_SLOTS, this);

			} catch (Exception e) {
				exit();
			}

			break;

		// Index 1 releases sound and goes to the exit screen (21), index 2 goes to state 30, and
		// index 3 disposes the menu screen and goes back to the main menu.
		case 32:
			switch (index) {
			case 1:
				SoundManager.release();

				if (menuScreen != null) {
					ScreenManager.dispose();
					menuScreen = null;
				}
				runTask(21);
				break;

			case 2:
				runTask(30);
				break;

			case 3:
				if (menuScreen != null) {
					ScreenManager.dispose();
					menuScreen = null;
				}
				runTask(4);
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * In the full-graphics mode, marks only the MenuEntry at index as highlighted and clears the
	 * rest; low-memory lists are not touched.
	 */
	public final void onKeyUp(ItemList source, int id, int index) {

		if (!isLowMemory()) {
			for (byte i = 0; i < source.size(); ++i) {
				if (source.getComponent(i) instanceof MenuEntry) {
					( ( MenuEntry ) source.getComponent(i) ).setHighlighted(i == index);
				}
			}
		}

	}

	public static final void changeScreen(byte mode, int screenType) {
		switchToScreen(mode, screenType, 0);
	}

	/**
	 * Only mode 2 updates currentScreen. A negative type clears the handler; otherwise it gets a
	 * ProgressRow, and any error while building or starting it is ignored.
	 */
	public static final void switchToScreen(byte mode, int screenType, int delay) {
		if (mode == 2)
			currentScreen = screenType;

		if (screenType < 0) {
			dispatchToHandler(mode, null, true, 0);
		} else {
			try {
				dispatchToHandler(mode, new ProgressRow(mode, screenType), true, delay);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Mode 0, 1 and 2 select the primary, secondary and tertiary handler; a null handler or
	 * another mode does nothing.
	 */
	public static final void dispatchToHandler(byte mode, Widget widget, boolean instant, int delay) {
		switch (mode) {
		case 0:
			if (primaryHandler != null)
				primaryHandler.startMove(widget, delay, instant);
			break;
		case 1:
			if (secondaryHandler != null)
				secondaryHandler.startMove(widget, delay, instant);
			break;
		case 2:
			if (tertiaryHandler != null)
				tertiaryHandler.startMove(widget, delay, instant);
			break;
		default:
			break;
		}
	}

	public static final int getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * There is no bounds check; in low-memory mode indices 0 and 1 return the red font.
	 */
	public static final BitmapFont getFont(int index) {
		return fonts[index];
	}

	private static final TextBlock createLabel(int textIndex) {
		return new TextBlock(1, textIndex, ( GameScreen.screenWidth * 9 ) / 10 );
	}

	public static final String getDownloadUrl() {
		String appProperty = getInstance().getAppProperty("DOWNLOAD_URL");
		if (appProperty == null) {
			return "http://wap.mobile-games.example";
		}
		return appProperty;
	}

	/**
	 * Writes the language byte and then the sound stop flag; readState reads them in the same
	 * order.
	 */
	public final void writeState(DataOutputStream stream) {
		try {
			stream.writeByte(language);
			stream.writeBoolean(SoundManager.getStopRequested());
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public final void readState(DataInputStream stream) {
		try {
			language = stream.readByte();
			// The flag is read and discarded so the stream stays in step with writeState.
			stream.readBoolean();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// acessores usados pelas classes auxiliares
	public static MenuScreen setMenuScreen(GameMIDlet midlet, MenuScreen menuScreen) {
		// Each setter returns its argument so it can be used inside an expression.
		midlet.menuScreen = menuScreen;
		return menuScreen;
	}

	/**
	 * getLanguage, getLanguageCode and getLanguageIndex all return the same language field.
	 */
	public static byte getLanguage() {
		return language;
	}

	public static byte getLanguageCode() {
		return language;
	}

	public static GameBoard setGameScreen(GameBoard gameScreen) {
		GameMIDlet.gameScreen = gameScreen;
		return gameScreen;
	}

	public static byte getLanguageIndex() {
		return language;
	}

	public static GameScene setTransitionHandler(GameScene transitionHandler) {
		GameMIDlet.transitionHandler = transitionHandler;
		return transitionHandler;
	}

	public static Backdrop setBackdrop(Backdrop backdrop) {
		GameMIDlet.backdrop = backdrop;
		return backdrop;
	}

	public static TimedMover setPrimaryHandler(TimedMover primaryHandler) {
		GameMIDlet.primaryHandler = primaryHandler;
		return primaryHandler;
	}

	public static TimedMover setSecondaryHandler(TimedMover secondaryHandler) {
		GameMIDlet.secondaryHandler = secondaryHandler;
		return secondaryHandler;
	}

	public static TimedMover setTertiaryHandler(TimedMover tertiaryHandler) {
		GameMIDlet.tertiaryHandler = tertiaryHandler;
		return tertiaryHandler;
	}

	public static TimedMover getPrimaryHandler() {
		return primaryHandler;
	}

	public static TimedMover getTertiaryHandler() {
		return tertiaryHandler;
	}

	public static byte getRunMode() {
		return runMode;
	}

	public static byte getRunModeId() {
		return runMode;
	}

	// relança a exceção sem precisar declará-la
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to T lets any Throwable pass out without a throws clause; the
		// RuntimeException return type lets callers write throw rethrow(...), so a catch block
		// ends in a throw.
		throw (T) thrown;
	}

}
