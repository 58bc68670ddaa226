/*
 * Runs the game's screens as a state machine on one full-screen MIDP canvas. paint switches on
 * currentState to draw the current screen and advance its counters. keyPressed switches on the
 * same state to move a selection or call setState. stateFrame is reset by every setState and
 * serves as each screen's frame counter or its highlighted item, so the paint code and key code
 * for a state must agree on what it means. SpriteRenderer draw calls carry a layer number;
 * flushDrawQueue sorts them by layer and replays them at the end of each paint, after any direct
 * Graphics calls. Progress is saved to and loaded from a single-record RMS store through
 * GameState's static arrays.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The static fields here (current state, dialog text, sound flag, play time) can be read and
 * written without an instance. instance points at the last canvas built, and the per-screen
 * animation counters are instance fields.
 */
public final class AtlantisCanvas extends Canvas
{
    // *************************** 全局 ***************************
    public static byte sessionFlag = 0x0000;
    // 设备资源
    public static final int SCREEN_WIDTH = 176;
    /**
     * Layout code hard-codes 88 and 110, half of these sizes, as the screen centre. fillScreen
     * clears exactly this area whatever the real display measures.
     */
    public static final int SCREEN_HEIGHT = 220;

    /**
     * The fonts are made once when the class loads. paint sets LARGE_FONT at the start of each
     * frame, and each screen switches to SMALL_FONT or PLAIN_FONT before drawing its text.
     */
    protected final static Font SMALL_FONT = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);
    protected final static Font PLAIN_FONT = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    protected final static Font LARGE_FONT = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_LARGE);

    // 按键编号
    public static final int KEY_UP = -1;
    /**
     * keyPressed compares the raw keyCode with these negative values and does not map it through
     * getGameAction. Arrows, soft keys and back therefore only work on handsets that report
     * exactly these codes.
     */
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_FIRE = -5;
    public static final int KEY_BACK = -11;

    /**
     * The digit and star keys equal their character codes, the same values MIDP gives
     * Canvas.KEY_NUM0 to KEY_NUM9 and KEY_STAR. drawLoadingScreen sends KEY_0 into keyPressed to
     * advance the startup screens as if a key had been pressed.
     */
    public final static byte KEY_0 = '0';
    public final static byte KEY_1 = '1';
    public final static byte KEY_2 = '2';
    public final static byte KEY_3 = '3';
    public final static byte KEY_4 = '4';
    public final static byte KEY_5 = '5';
    public final static byte KEY_6 = '6';
    public final static byte KEY_7 = '7';
    public final static byte KEY_8 = '8';
    public final static byte KEY_9 = '9';
    public final static byte KEY_STAR = '*';

    // *************************** 游戏状态 ***************************
    protected final static byte STATE_LOGO_1 = -3;
    /**
     * The startup screens use negative values and run as LOGO_1, LOGO_2, LOGO_3, then
     * STATE_TRANSLATOR and STATE_TITLE before any menu. Every value must stay distinct because
     * paint and keyPressed both switch on it.
     */
    protected final static byte STATE_LOGO_2 = -2;
    protected final static byte STATE_LOGO_3 = -1;
    protected final static byte STATE_TITLE = 0;
    protected final static byte STATE_LEVEL_LOAD = 1;
    protected final static byte STATE_MAIN_MENU = 2;
    protected final static byte STATE_GAME_MENU = 3;
    protected final static byte STATE_TITLE_SOUND = 4;
    protected final static byte STATE_OPTIONS = 5;
    protected final static byte STATE_ABOUT = 6;
    protected final static byte STATE_PLAY = 7;
    protected final static byte STATE_CONTINUE = 8;
    protected final static byte STATE_PAUSE = 9;
    protected final static byte STATE_DIALOG = 10;
    protected final static byte STATE_SOUND = 11;
    protected final static byte STATE_CREDITS = 13;
    protected final static byte STATE_RING_BURST = 14;
    protected final static byte STATE_CELL_TRANSITION = 15;
    protected final static byte STATE_LOCATION_BANNER = 16;
    protected final static byte STATE_ENDING = 17;
    protected final static byte STATE_END_SCENE = 18;
    protected final static byte STATE_THANKS = 19;
    protected final static byte STATE_TRANSLATOR = 20;
    protected final static byte STATE_BACK_TO_OPTIONS = 21;
    protected final static byte STATE_SAVE = 22;
    protected final static byte STATE_STORY = 23;
    protected final static byte STATE_HEROES = 24;
    protected final static byte STATE_SKILLS = 25;
    protected final static byte STATE_CONTROLS = 26;
    protected final static byte STATE_GAME_HELP = 27;
    protected final static byte STATE_NEW_GAME = 28;
    protected final static byte STATE_GAME_SOUND = 29;

    // *************************** 循环控制 ***************************
    static byte currentState = STATE_LOGO_1;
    /**
     * Only setState changes previousState, so a screen that leaves with setState(previousState)
     * returns to the state active just before it was entered. A state entered by assigning
     * currentState directly, as paint does for pause, leaves previousState unchanged.
     */
    static byte previousState = STATE_LOGO_1;
    /**
     * setState resets this to 0. Depending on the state it counts frames (logos, intro, dialog,
     * thanks screen) or holds the highlighted item or page: main menu 0..5, game and options menus
     * 0..3, continue 0..2, heroes 0..2, skills 0..4, help pages.
     */
    static int stateFrame = 0;
    static int tickCounter = 0;
    static boolean isRunning = true;

    // 玩家游戏时间（tick）
    public static int playTicks = 0;

    // 开关音乐
    public static boolean soundOn = true;

    /**
     * Built in the constructor. It holds the world, party, map ids and the load progress that the
     * loading bars read.
     */
    GameState gameState;
    static AtlantisCanvas instance;

    // *************************** 音频系统 ***************************
    MusicPlayer music = new MusicPlayer ();

    int idleTimer = 0;
    int idleCounter = 0;
    // 菜单文字图块
    byte[][] spriteRects = {
            { 0, 15, 53, 14 },
            { 54, 15, 51, 14 },
            { 0, 45, 52, 14 },
            { 0, 30, 53, 14 },
            { 54, 30, 52, 14 },
            { 54, 0, 51, 14 },
            { 54, 75, 51, 14 },
            { 54, 45, 51, 14 },
            { 54, 60, 51, 14 },
            { 1, 75, 52, 14 },
            { 0, 0, 53, 14 },
            { 1, 60, 52, 14 }
    };
    /**
     * Cycle counter for drawAnimatedCursor. It runs 0..21 and wraps, and only steps 0..3 draw the
     * cursor, so the cursor shows for 4 frames out of every 22. keyPressed sets it to 0 whenever
     * the main-menu selection moves, which restarts the sweep for the new item.
     */
    byte animStep = 0;
    /**
     * Runs 0..9 and wraps. drawSelectionArrow draws at x on frames 0, 3, 6 and 9 and one pixel
     * further right on the others, which makes the arrow jitter.
     */
    byte blinkFrame = 0;

    /**
     * Each entry is one display line, already wrapped to fit the help box. drawHelpPage derives
     * the page count from the array length, so adding lines adds pages with no other change.
     */
    private static final String[] helpPages = {
        "\u0418\u0434\u0442\u0438 \u0432",
        "\u043a\u043b\u0430\u0432\u0438\u0448\u0438",
        "1234, \u043f\u0443\u0437\u0430",
        "\u043b\u0435\u0432\u044b\u0439 soft,",
        "\u043f\u0435\u0440\u0435\u043a\u043b\u044e-",
        "\u0447\u0438\u0442\u044c \u0441\u0443\u043f\u0435\u0440",
        "\u043d\u0430\u0432\u044b\u043a - ",
        "\u043a\u043b\u0430\u0432\u0438\u0448\u0430 1.",
        "\u0410\u0442\u0430\u043a\u0430 \u044d\u0442\u043e",
        "5 \u0438\u043b\u0438 OK.",
        "\u041f\u0440\u0435\u043a\u043b\u044e\u0447\u0430\u0442\u044c",
        "\u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430",
        "\u043a\u043b\u0430\u0432\u0438\u0448\u0435\u0439 0.",
        " "
    };
    // 闪烁动画状态位
    boolean blinkOn;

    // 退出菜单 标志位
    boolean menuExiting =
        false;
    /**
     * Set when the help or sound screen is opened from the in-game menu. On a confirmed exit,
     * drawOptionsMenu checks it to choose STATE_GAME_MENU over the title menu. It stays set until
     * that exit or drawBackToOptions clears it.
     */
    boolean fromGameMenu =
        false;
    /**
     * Step of the in-game menu's opening and closing animation. Steps 0..4 select a button frame,
     * and 5 or more draws the full menu. A key press sets it to 0 to start either run.
     */
    byte menuAnimStep = 0;

    // 背景平铺偏移
    short bgOffsetX = 0;
    /**
     * Scroll positions of the two 128-pixel tile layers. Cloud tiles move 1 pixel left and 1 down
     * per frame, wave tiles 3. Each coordinate jumps back by exactly one tile width once it passes
     * one, so the tiled pattern repeats without a visible seam in its content.
     */
    short bgOffsetY = -128;
    short bgOffsetX2 = 0;
    short bgOffsetY2 = -128;

    /**
     * Sine in thousandths at 0, 10, ..., 90 degrees; for example sin 10 degrees is about 0.174 and
     * is stored as 174. sinValue and cosValue fold every angle onto these ten entries, so their
     * results change in 10-degree steps.
     */
    int[] sinTable = {0, 174, 342, 500, 643, 766, 866, 940, 985, 1000};
    /**
     * Frame 0..5 of drawAttackEffect. It returns to 0 when the effect ends.
     */
    byte effectStep = 0;
    /**
     * Orb offsets from the ring centre. drawOrbitRing recomputes them from orbitAngles and
     * orbitRadius on every call.
     */
    int[] orbitX = {0, 0, 0};
    int[] orbitY = {0, 0, 0};

    /**
     * Starts at 80 and shrinks by 2 per drawOrbitRing call. It reaches 0 after 40 calls, is then
     * set to 8, and from intro frame 81 it grows again.
     */
    int orbitRadius = 80;
    /**
     * Angles in degrees, 120 apart once reduced mod 360: 1290, 1410 and 1170 give 210, 330 and 90.
     * They fall by 10 per frame and are reset twice during the intro, which keeps them positive as
     * sinValue and cosValue require.
     */
    int[] orbitAngles = {1290, 1410, 1170};
    /**
     * Set once the first shrink ends. Nothing in this class clears it, so the shrink from radius
     * 80 runs once per canvas.
     */
    boolean orbitReset = false;

    /**
     * drawMovingBackground picks this point when effectTimer is 10 and uses it, offset by 23, when
     * the attack effect plays at 0.
     */
    int centerX;
    int centerY;
    byte effectTimer = 20;
    byte continueTimer = 0;

    public static String[] LOCATION_NAMES = {
        "\u041a\u043b\u0438\u0432\u043b\u0435\u043d\u0434",
        "\u0413\u043b\u0430\u0432\u043d\u044b\u0435 \u0412\u043e\u0440\u043e\u0442\u0430",
        "\u0422\u0440\u043e\u0435\u043f\u0443\u0442\u044c\u0435",
        "\u0410\u043b\u0442\u0430\u0440\u044c",
        "\u0410\u043c\u0431\u0430\u0440\u044b",
        "\u0417\u0435\u0440\u043d\u043e\u0445\u0440\u0430\u043d\u0438\u043b\u0438\u0449\u0435 1",
        "\u0417\u0435\u0440\u043d\u043e\u0445\u0440\u0430\u043d\u0438\u043b\u0438\u0449\u0435 2",
        "\u0417\u0430\u043f\u0430\u0434\u043d\u0430\u044f \u041e\u043a\u0440\u0430\u0438\u043d\u0430",
        "\u0412\u043e\u0441\u0442\u043e\u0447\u043d\u0430\u044f \u041e\u043a\u0440\u0430\u0438\u043d\u0430",
        "",
        "\u041c\u0435\u0441\u0442\u043e \u041f\u043e\u0440\u0442\u0430\u043b\u0430",
        "\u041d\u0430\u0447\u0430\u043b\u043e \u041b\u0435\u0441\u0430",
        "\u041f\u043e\u0431\u0435\u0440\u0435\u0436\u044c\u0435",
        "\u0413\u043b\u0443\u0431\u044c \u041b\u0435\u0441\u0430",
        "\u041e\u043f\u0443\u0448\u043a\u0430 \u041b\u0435\u0441\u0430",
        "\u0411\u043b\u0438\u0437\u044c \u0414\u0432\u043e\u0440\u0446\u0430",
        "\u0412\u043e\u0441\u0442\u043e\u0447\u043d\u0430\u044f \u0421\u0442\u0435\u043d\u0430",
        "\u0422\u0440\u0435\u043d\u0438\u0440\u043e\u0432\u043e\u0447\u043d\u0430\u044f",
        "\u0412\u043e\u0440\u043e\u0442\u0430 \u0417\u0430\u043c\u043a\u0430",
        "",
        "\u0414\u0432\u043e\u0440\u0435\u0446",
        "\u0422\u044e\u0440\u044c\u043c\u0430",
        "\u041f\u043e\u0434\u0432\u0430\u043b",
        "\u041f\u043e\u0441\u043b\u0435\u0434\u043d\u044f\u044f \u0411\u0438\u0442\u0432\u0430"
    };
    /**
     * Step 0..13 of the location banner slide; drawLocationBanner sets it back to 0 after the last
     * step. LOCATION_NAMES is indexed by mapId - 11, so its 24 entries cover map ids 11 to 34, and
     * its two empty entries give a blank banner.
     */
    byte bannerStep = 0;

    // 对话框图块
    short[][] dialogRects =
        {
        {
        0, 0, 0, 0},
        {
                   102, 93, 32, 5},
        {
                   0, 92, 100, 9},
        {
                   0, 65, 176, 27},
        {
                   0, 0, 176, 65}};
    /**
     * Paired with dialogRects by index. Entry 0 is empty, 1..3 are the growing frames and 4 is the
     * full 176x65 box. The offsets are added to the x and y given to drawTextDialog. The anchor 36
     * equals Graphics.BOTTOM | Graphics.LEFT, so y is the box's lower edge.
     */
    byte[][] dialogOffsets =
        {
        {
        0, 0},
        {
                        72, -28},
        {
                        38, -26},
        {
                        0, -17},
        {
                        0, 0}};
    /**
     * Frame 0..5 of drawCursorPulse.
     */
    byte pulseIndex = 0;

    /**
     * loadTextFile fills this array, and textIndex indexes it. It stays null if the file cannot be
     * opened or its count cannot be read. It keeps null entries if a read fails partway.
     */
    public static String[] textBuffer = null;

    // 图标数据
    byte[][] iconRects =
        {
        {
        0, 36, 34, 12},
        {
                   0, 12, 34, 12},
        {
                   35, 0, 35, 12},
        {
                   35, 12, 35, 12},
        {
                   70, 0, 34, 12},
        {
                   70, 12, 34, 12},
        {
                   70, 24, 34, 12},
        {
                   35, 36, 35, 12},
        {
                   105, 24, 35, 12},
        {
                   0, 24, 34, 12},
        {
                   0, 0, 34, 12},
        {
                   70, 36, 34, 12},
        {
                   107, 36, 33, 12},
        {
                   105, 12, 35, 12},
        {
                   0, 48, 34, 12}};

    // 文字缓存
    static byte textPageTimer;
    /**
     * Dialog line index, in units of charsPerLine characters. The box shows lines textPage and
     * textPage + 1, and confirming moves on by 2. drawTextDialog resets it to 0 when a dialog
     * closes.
     */
    static int textPage =
        0;
    /**
     * Index into textBuffer of the line being shown. updateTextColor also picks the text colour
     * from it.
     */
    static short textIndex;
    /**
     * Row of iconRects (0..14) drawn inside the dialog box.
     */
    static byte iconIndex;
    /**
     * Row of portraitRects (0..9) for drawDialogPortrait; -1 means no portrait.
     */
    static byte portraitIndex = -1;

    /**
     * False while text is shown. The confirm key sets it once the last page is fully revealed;
     * drawTextDialog then plays the closing frames and sets it back to false.
     */
    static boolean textFinished =
        false;

    // 每行字符数
    static int charsPerLine = 9;

    /**
     * Colour of the current dialog text. updateTextColor sets it on every dialog frame.
     */
    static int textColor;

    // 过渡方块参数
    byte cellCount = 8,
    cellThreshold = 1, spareLevel = 3;

    /**
     * Field initialisers run in declaration order, so cellCount and cellThreshold must stay above
     * this line. With 8 columns, cellWidth = 176 / 8 = 22.
     */
    int cellWidth =
        SCREEN_WIDTH /
        cellCount;
    /**
     * 220 / 22 = 10 rows, plus one so the grid still reaches the bottom edge when the height does
     * not divide evenly.
     */
    int cellRows =
        SCREEN_HEIGHT / cellWidth + 1;
    /**
     * One growth radius per row. drawRingBurst shares this array and uses its last entry as its
     * own frame counter.
     */
    int[] cellRadii =
        new int[cellRows];
    /**
     * 11 * 1 + 22 / 2 + 2 = 24. Row k starts growing k frames after row 0, so when row 0 reaches
     * 24 the last row (k = 10) is at 14. That is past the 11 needed to fill a 22-pixel cell, so
     * every cell is solid before the transition ends.
     */
    int cellStopRadius = cellRows * cellThreshold + cellWidth / 2 + 2;

    private static final String[] STORY_TEXT = {
        "\u041f\u0440\u0435\u043a\u0440\u0430\u0441\u043d\u044b\u0439 \u0434\u0440\u0435\u0432\u043d\u0438\u0439",
        "\u043a\u043e\u043d\u0442\u0438\u043d\u0435\u043d\u0442 \u0428\u0440\u0438-\u041b\u0430\u043d\u043a\u0430.",
        "\u041e\u043d \u043d\u0430\u0445\u043e\u0434\u0438\u0442\u0441\u044f \u043e\u0434\u0438\u043d,",
        "\u043d\u0430 \u0432\u0435\u043b\u0438\u043a\u0438\u0445 \u043f\u0440\u043e\u0441\u0442\u043e\u0440\u0430\u0445",
        "\u0426\u0435\u043d\u0442\u0440\u0430\u043b\u044c\u043d\u043e\u0433\u043e \u043c\u043e\u0440\u044f. \u0418\u043c",
        "\u043f\u0440\u0430\u0432\u0438\u043b \u043a\u043e\u0440\u043e\u043b\u044c \u0421\u0435\u0432\u0435\u0440,",
        "\u043f\u043e\u0441\u043b\u0430\u043d\u043d\u0438\u043a \u0431\u043e\u0433\u0430 \u0432\u0435\u0442\u0440\u0430",
        "\u0410\u0442\u043b\u0430\u043d\u0442\u0438\u0441\u0430. \u041e\u043d \u043f\u0440\u0430\u0432\u0438\u043b",
        "\u043c\u0438\u0440\u043e\u043b\u044e\u0431\u0438\u0432\u043e \u0438 \u0445\u043e\u0440\u043e\u0448\u043e.",
        "\u041b\u044e\u0434\u0438 \u0436\u0438\u043b\u0438 \u0441\u0447\u0430\u0441\u0442\u043b\u0438\u0432\u043e, \u043d\u043e",
        "\u0441\u043b\u0443\u0447\u0438\u043b\u043e\u0441\u044c \u0443\u0436\u0430\u0441\u043d\u043e\u0435.",
        "\u041a\u043e\u0440\u043e\u043b\u044c \u0443\u043c\u0435\u0440, \u0430 \u0435\u0433\u043e",
        "\u0441\u044b\u043d \u0410\u0434\u043e\u043d \u043f\u0440\u043e\u043f\u0430\u043b.",
        "\u041a\u043e\u0440\u043e\u043b\u0451\u043c \u0441\u0442\u0430\u043b",
        "\u0431\u0435\u0437\u0436\u0430\u043b\u043e\u0441\u0442\u043d\u044b\u0439 \u0442\u0438\u0440\u0430\u043d",
        "\u0414\u0430\u0439\u0441\u044d. \u041e\u043d \u043f\u0435\u0440\u0435\u043a\u0430\u0447\u0430\u043b",
        "\u0432\u0441\u044e \u0432\u043e\u0434\u0443 \u0432 \u0441\u0432\u043e\u0439",
        "\u0438\u043c\u043f\u0435\u0440\u0430\u0442\u043e\u0440\u0441\u043a\u0438\u0439 \u0434\u0432\u043e\u0440\u0435\u0446",
        "\u0438 \u0437\u0430\u0441\u0442\u0430\u0432\u043b\u044f\u0435\u0442 \u043b\u044e\u0434\u0435\u0439",
        "\u0440\u0430\u0431\u043e\u0442\u0430\u0442\u044c \u043d\u0435 \u043f\u043e\u043a\u043b\u0430\u0434\u0430\u044f",
        "\u0440\u0443\u043a. \u041d\u043e \u043b\u044e\u0434\u0438 \u0435\u0449\u0435",
        "\u043d\u0430\u0434\u0435\u044e\u0442\u0441\u044f, \u0447\u0442\u043e \u043f\u0440\u0438\u043d\u0446",
        "\u0432\u0435\u0440\u043d\u0451\u0442\u0441\u044f \u0438 \u043f\u0440\u0438\u043d\u0435\u0441\u0451\u0442",
        " \u0441 \u0441\u043e\u0431\u043e\u0439 \u0441\u043f\u0430\u0441\u0435\u043d\u0438\u0435.",
        "",
        "\u0422\u0430\u043b\u0430\u043d\u0442\u043b\u0435\u0432\u044b\u0439 \u0432\u043e\u0438\u043d",
        "\u043f\u043e \u0438\u043c\u0435\u043d\u0438 \u041a\u0430\u0439, \u043e\u0431\u043b\u0430\u0434\u0430\u0442\u0435\u043b\u044c",
        "\u0441\u043f\u043e\u0441\u043e\u0431\u043d\u043e\u0441\u0442\u0435\u0439 \u043d\u0435\u0431\u0435\u0441.",
        "\u0415\u0433\u043e \u0434\u0440\u0443\u0437\u044c\u044f: \u0441\u0432\u044f\u0449\u0435\u043d\u043d\u0438\u0446\u0430",
        "\u041b\u0443 \u0438 \u0432\u043e\u0438\u043d \u0420\u044e,",
        "\u043f\u043e\u043c\u043e\u0433\u0430\u044e\u0442 \u0435\u043c\u0443.",
        "\u041d\u043e \u0432 \u043a\u043e\u043d\u0446\u0435, \u0438\u0441\u0442\u043e\u0440\u0438\u044f",
        "\u043f\u0440\u0438\u043c\u0435\u0442 \u043d\u0435\u043e\u0436\u0438\u0434\u0430\u043d\u043d\u044b\u0439",
        "\u043e\u0431\u043e\u0440\u043e\u0442...",
        "\u041f\u0440\u0438\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043d\u0430\u0447\u0435\u043d\u0430\u0435\u0442\u0441\u044f..."
    };
    /**
     * Scroll offset in pixels for drawStoryScreen. It is reset to 0 whenever a menu opens one of
     * its sub-screens.
     */
    short storyScroll = 0;
    byte sceneStep = 0;

    /**
     * drawHeroesScreen scrolls this text on page 0; the two arrays below serve pages 1 and 2.
     */
    private static final String[] FIRST_HERO_TEXT = {
        "\u0414\u043e\u043b\u0433 \u043a\u0430\u0436\u0434\u043e\u0433\u043e \u043c\u0443\u0436\u0447\u0438\u043d\u044b",
        "\u0432 \u0441\u043b\u0430\u0432\u043d\u043e\u0439 \u0434\u0435\u0440\u0435\u0432\u0443\u0448\u043a\u0435",
        "\u041a\u043b\u0438\u0432\u043b\u0435\u043d\u0434 - \u044d\u0442\u043e \u0441\u0442\u0430\u0442\u044c",
        "\u0432\u043e\u0438\u043d\u043e\u043c, \u0437\u0430\u0449\u0438\u0449\u0430\u0442\u044c \u0434\u0435\u0442\u0435\u0439",
        "\u0438 \u0436\u0435\u043d\u0449\u0438\u043d. \u041a\u0430\u0439 \u0441\u043b\u0443\u0436\u0438\u0442",
        "\u0410\u0442\u043b\u0430\u043d\u0442\u0438\u0441\u0443. \u0415\u0433\u043e \u043c\u0435\u0447\u0442\u0430",
        "\u0441\u0432\u0435\u0440\u0433\u043d\u0443\u0442\u044c \u0442\u0438\u0440\u0430\u043d\u0430",
        "\u0414\u0430\u0439\u0441\u044d \u0438 \u0432\u0435\u0440\u043d\u0443\u0442\u044c",
        "\u043c\u0438\u0440 \u0438 \u043f\u043e\u043a\u043e\u0439 \u043d\u0430",
        "\u043f\u0440\u0435\u043a\u0440\u0430\u0441\u043d\u044b\u0439 \u043a\u043e\u043d\u0442\u0438\u043d\u0435\u043d\u0442",
        "\u0428\u0440\u0438-\u041b\u0430\u043d\u043a\u0430."
    };

    private static final String[] SECOND_HERO_TEXT =
        {
        "\u0417\u0430\u0433\u0430\u0434\u043e\u0447\u043d\u044b\u0439",
        "\u043c\u0430\u043b\u044c\u0447\u0443\u0433\u0430\u043d",
        "\u043f\u0440\u0438\u0448\u0451\u043b \u0432",
        "\u0434\u0435\u0440\u0435\u0432\u043d\u044e",
        "\u041a\u043b\u0438\u0432\u043b\u0435\u043d \u0434\u0432\u0430",
        "\u0433\u043e\u0434\u0430 \u043d\u0430\u0437\u0430\u0434.",
        "\u0421\u0442\u0430\u0440\u0435\u0439\u0448\u0438\u043d\u0430",
        "\u043e\u0431\u0443\u0447\u0430\u043b \u0435\u0433\u043e",
        "\u0431\u043e\u0435\u0432\u043e\u043c\u0443",
        "\u0438\u0441\u043a\u0443\u0441\u0441\u0442\u0432\u0443 \u0438",
        "\u043f\u043e\u043b\u0438\u0442\u0438\u043a\u0435.",
        "\u0412 \u0431\u0443\u0434\u0443\u0449\u0435\u043c,",
        "\u044d\u0442\u0438 \u0437\u043d\u0430\u043d\u044f",
        "\u043e\u043a\u0430\u0436\u0443\u0442\u0441\u044f",
        "\u0434\u043b\u044f \u043d\u0435\u0433\u043e",
        "\u043f\u0440\u043e\u0441\u0442\u043e",
        "\u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u044b\u043c\u0438.",
        " "
    };

    private static final String[] THIRD_HERO_TEXT = {
        "\u041b\u0443 \u0432\u044b\u0440\u043e\u0441\u043b\u0430",
        "\u0438 \u0441\u0447\u0430\u0441\u0442\u043b\u0438\u0432\u043e",
        "\u0436\u0438\u0432\u0451\u0442 \u0432 \u0434\u0435\u0440\u0435\u0432\u0443\u0448\u043a\u0435",
        "\u041a\u043b\u0438\u0432\u043b\u0435\u043d\u0434 \u0441\u0432\u044f\u0449\u0435\u043d\u0438\u0446\u0435\u0439.",
        "\u0415\u0451 \u0440\u043e\u0434\u0438\u0442\u0435\u043b\u0438",
        "\u0443\u043c\u0435\u0440\u043b\u0438 \u0438",
        "\u0441\u0442\u0430\u0440\u0435\u0439\u0448\u0438\u043d\u0430 \u0434\u0435\u0440\u0435\u0432\u043d\u0438",
        "\u043d\u0430\u0448\u0451\u043b \u0435\u0451 \u0438",
        "\u0432\u0437\u044f\u043b \u043a \u0441\u0435\u0431\u0435 \u043d\u0430",
        "\u0432\u043e\u0441\u043f\u0438\u0442\u0430\u043d\u0438\u0435.",
        "\u0415\u0451 \u0434\u0430\u0440 \u043b\u0435\u0447\u0435\u043d\u0438\u044f",
        "\u0440\u0430\u0437\u0432\u0438\u0432\u0430\u043b\u0441\u044f, \u0438",
        "\u043e\u043d\u0430 \u0441 \u0443\u0434\u043e\u0432\u043e\u043b\u044c\u0441\u0442\u0432\u0438\u0435\u043c",
        "\u043f\u043e\u043c\u043e\u0433\u0430\u0435\u0442 \u043b\u044e\u0434\u044f\u043c",
        "\u0437\u0430\u043b\u0435\u0447\u0438\u0432\u0430\u0442\u044c \u0438\u0445 \u0440\u0430\u043d\u044b.",
        "\u041e\u043d\u0430 -",
        "\u043f\u043e\u0441\u043b\u0430\u043d\u043d\u0438\u0446\u0430",
        "\u0431\u043e\u0433\u0438\u043d\u0438 \u043c\u043e\u0440\u0435\u0439",
        "\u041a\u0441\u0438\u043d\u0433. \u0414\u0430\u0439\u0441\u044d",
        "\u043d\u0435 \u0440\u0430\u0437 \u0445\u043e\u0442\u0435\u043b",
        "\u043f\u043e\u0439\u043c\u0430\u0442\u044c \u0435\u0451",
        "\u0438 \u0443\u0431\u0438\u0442\u044c, \u0437\u0430",
        "\u043d\u0435\u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u044e\u0449\u0435\u0435",
        "\u043d\u0430\u0440\u0443\u0448\u0435\u043d\u0438\u0435. \u0412\u0441\u0435\u043c\u0443",
        "\u0432\u0438\u043d\u043e\u0439, \u0441\u0435\u043a\u0440\u0435\u0442",
        "\u0441\u0438\u043b\u044b \u0414\u0430\u0439\u0441\u044d",
        "\u0438 \u0435\u0433\u043e \u0431\u043e\u044f\u0437\u043d\u044c",
        "\u0432\u043e\u0434\u044b."
    };

    /**
     * Fixed-position alternative text for the heroes pages, shown while showSecondText is set:
     * entries 0..4 on page 0, 5..12 on page 1 and 13..19 on page 2. The ranges are hard-coded in
     * drawHeroesScreen, so changing the entry counts means changing those loops too.
     */
    private static final String[] HELP_HINTS = {
        "[\u041e\u0431\u0449\u0435\u0435] \u0412\u043e\u0438\u043d: \u0421\u0438\u043b\u044c\u043d\u0430\u044f",
        "\u0430\u0442\u0430\u043a\u0430 \u043a\u043e\u043f\u044c\u0451\u043c.",
        "+ \u041f\u043e\u0440\u044b\u0432 \u0432\u0435\u0442\u0440\u0430.",
        "[\u041c\u043e\u0436\u0435\u0442 \u0434\u0432\u0438\u0433\u0430\u0442\u044c",
        "\u043f\u0440\u0435\u0434\u043c\u0435\u0442\u044b \u043d\u0430 \u0440\u0430\u0441\u0441\u0442\u043e\u044f\u043d\u0438\u0438.]",
        "[\u041e\u0431\u0449\u0435\u0435] \u0417\u0430\u0449\u0438\u0442\u043d\u0438\u043a:",
        "\u041c\u043e\u0436\u0435\u0442 \u0440\u0443\u0431\u0438\u0442\u044c",
        "\u0441\u0432\u043e\u0438\u043c \u043c\u0435\u0447\u0451\u043c \u0434\u0435\u0440\u0435\u0432\u044c\u044f.",
        "+ \u0411\u0443\u043c\u0435\u0440\u0430\u043d\u0433.",
        "[\u041c\u043e\u0436\u0435\u0442 \u043a\u0438\u043d\u0443\u0442\u044c",
        "\u0431\u0443\u043c\u0435\u0440\u0430\u043d\u0433 \u043d\u0430",
        "\u0434\u0430\u043b\u0451\u043a\u043e\u0435 \u0440\u0430\u0441\u0441\u0442\u043e\u044f\u043d\u0438\u0435",
        "\u0438 \u043d\u0430\u0436\u0430\u0442\u044c \u043a\u043d\u043e\u043f\u043a\u0443.]",
        "[\u041e\u0431\u0449\u0435\u0435] \u0417\u0430\u0449\u0438\u0442\u043d\u0438\u043a:",
        "\u041c\u043e\u0436\u0435\u0442 \u0430\u0442\u0430\u043a\u043e\u0432\u0430\u0442\u044c",
        "\u043f\u043e\u0440\u044b\u0432\u043e\u043c \u044d\u043d\u0435\u0440\u0433\u0438\u0438.",
        "+ \u041b\u0435\u0447\u0435\u043d\u0438\u0435",
        "[\u041c\u043e\u0436\u0435\u0442 \u0432\u044b\u043b\u0435\u0447\u0438\u0442\u044c",
        "\u0432\u0441\u0435\u0445 \u0447\u043b\u0435\u043d\u043e\u0432",
        "\u043a\u043e\u043c\u0430\u043d\u0434\u044b."
    };
    /**
     * Scroll offset in pixels for the hero texts. It is reset whenever the hero page changes.
     */
    short pageScroll = 0;
    // 切换显示第二段文字
    boolean showSecondText =
        false;

    /**
     * drawSkillsScreen splits these lines across its five pages by hard-coded ranges: 0..5, 6..13,
     * 14..19, 20..23 and 24..26.
     */
    private static final String[] SKILL_TEXT =
        {
        "[\u0413\u0435\u0440\u043e\u0438] \u0412\u0441\u0435\u0433\u043e \u0432",
        "\u0438\u0433\u0440\u0435 \u0442\u0440\u0438 \u0433\u0435\u0440\u043e\u044f.",
        "\u0422\u044b \u0441\u043c\u043e\u0436\u0435\u0448\u044c",
        "\u043f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0430\u0442\u044c\u0441\u044f",
        "\u043c\u0435\u0436\u0434\u0443 \u043d\u0438\u043c\u0438 \u043f\u043e",
        "\u043c\u0435\u0440\u0435 \u0438\u0445 \u043f\u043e\u0441\u0442\u0443\u043f\u043b\u0435\u043d\u0438\u044f.",
        "[\u0417\u0434\u043e\u0440\u043e\u0432\u044c\u0435] \u0415\u0441\u043b\u0438",
        "\u043a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u0442\u0432\u043e\u0435\u0433\u043e",
        "\u0437\u0434\u043e\u0440\u043e\u0432\u044c\u044f \u0431\u0443\u0434\u0435\u0442 \u0440\u0430\u0432\u043d\u043e",
        "\u043d\u0443\u043b\u044e \u0442\u043e \u0442\u044b \u0443\u043c\u0440\u0451\u0448\u044c.",
        "\u0417\u0435\u043b\u0451\u043d\u0430\u044f \u0442\u0440\u0430\u0432\u0430 \u0434\u0430\u0451\u0442",
        "\u043e\u0434\u043d\u0443 \u0436\u0438\u0437\u043d\u044c. \u0421\u0435\u0440\u0434\u0446\u0435",
        "\u0434\u0430\u0435\u0442 \u043e\u0434\u043d\u0443 \u0434\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u0443\u044e.",
        "\u041c\u0430\u043a\u0441\u0438\u043c\u0443\u043c, 6 \u0436\u0438\u0437\u043d\u0435\u0439.",
        "[\u042d\u043d\u0435\u0440\u0433\u0438\u044f]",
        "\u041a\u043e\u0433\u0434\u0430 \u0448\u043a\u0430\u043b\u0430 \u044d\u043d\u0435\u0440\u0433\u0438\u0438",
        "\u0434\u043e\u0441\u0442\u0438\u0433\u0430\u0435\u0442 \u043c\u0430\u043a\u0441\u0438\u043c\u0443\u043c\u0430,",
        "\u0442\u044b \u043c\u043e\u0436\u0435\u0448\u044c \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c",
        "\u0441\u043f\u0435\u0446\u0438\u0430\u043b\u044c\u043d\u0443\u044e \u0441\u043f\u043e\u0441\u043e\u0431\u043d\u043e\u0441\u0442\u044c",
        "\u0438\u043b\u0438 \u0430\u0442\u0430\u043a\u043e\u0432\u0430\u0442\u044c.",
        "[\u041d\u0430\u0432\u044b\u043a\u0438]",
        "\u0423 \u043a\u0430\u0436\u0434\u043e\u0433\u043e \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430",
        "\u0435\u0441\u0442\u044c \u043e\u0434\u043d\u0430 \u0441\u043f\u0435\u0446\u0438\u0430\u043b\u044c\u043d\u0430\u044f",
        "\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e\u0441\u0442\u044c.",
        "[\u0417\u043d\u0430\u0447\u043e\u043a \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f]",
        "\u0417\u043d\u0430\u0447\u043e\u043a \u043f\u043e\u043a\u0430\u0437\u044b\u0432\u0430\u0435\u0442",
        "\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e\u0435 \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435."
    };

    private static final String[] CONTROLS_TEXT = {
        "\u041f\u0435\u0440\u0435\u0434\u0432\u0438\u0436\u0435\u043d\u0438\u0435",
        "\u043a\u043b\u0430\u0432\u0438\u0448\u0430\u043c\u0438 2468.",
        "\u0410\u0442\u0430\u043a\u0430 \u0438 \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435",
        "\u043a\u043b\u0430\u0432\u0438\u0448\u0435\u0439 5 \u0438\u043b\u0438 \u0446\u0435\u043d\u0442\u0440",
        "\u0434\u0436\u043e\u0438\u0441\u0442\u0438\u043a\u0430. \u041f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",
        "\u043c\u0430\u0433\u0438\u0438 1 \u0438 3.",
        "\u041f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0433\u0435\u0440\u043e\u0435\u0432",
        "\u043a\u043b\u0430\u0432\u0438\u0448\u0435\u0439 0.",
        " "
    };

    private static final String[] TRANSLATOR_CREDITS =
        {
        "\u041f\u0435\u0440\u0435\u0432\u043e\u0434 Ivkaro",
        "\u0441\u043f\u0430\u0441\u0438\u0431\u043e \u0437\u0430 \u043f\u043e\u043c\u043e\u0449\u044c Drelmor",
        "http://www.tessaline.example/",
        "2008 \u0433",
        "sina.com.cn"
    };
    public static final String[] EMPTY_STRINGS = new String[0];

    // 按钮框图块
    short[][] buttonRects =
        {
        {
        48, 72, 5, 30},
        {
                         34, 66, 10, 45},
        {
                         32, 0, 23, 65},
        {
                         13, 0, 19, 112},
        {
                         0, 1, 13, 110}};

    // 帮助界面总页数
    private int helpPageCount;

    /**
     * Set by choosing an option or pressing the right soft key. drawOptionsMenu then plays the
     * closing animation and acts on the choice.
     */
    boolean optionsExiting =
        false;
    // 菜单确认标志位
    boolean menuConfirmed =
        false;
    /**
     * Step of the options menu's opening and closing animation. It follows the same counting rule
     * as menuAnimStep.
     */
    byte menuStep = 0;
    /**
     * Indexes the two value strings on both sound screens. The pause handlers and showNotify test
     * this, not soundOn, to decide whether to stop or restart the music.
     */
    int yesNoChoice = 0;

    // 是否按下按键
    static boolean keyHeld;
    boolean pauseRequested = false;
    /**
     * The first hideNotify sets it, so music.stop runs only once per hide. The next paint clears
     * it.
     */
    boolean wasHidden;

    // 存档信息
    RecordStore recordStore;

    private Object lock;

    static byte[] saveBuffer = new byte[40];


    // ==================================== 工具 ====================================

    public AtlantisCanvas()
    {
        // Full-screen mode removes the title and command areas, so the fixed 176x220 layout fills
        // the display.
        setFullScreenMode(true);
        instance = this;
        gameState = new GameState ();
    }

    /**
     * Every normal state change goes through here. stateFrame restarts at 0, so the new screen
     * begins at its first frame or first item, and the old state is kept for
     * setState(previousState). After two calls in a row, previousState holds only the state in
     * between.
     */
    public static void setState(byte newState)
    {
        stateFrame = 0;
        previousState = currentState;
        currentState = newState;
    }

    /**
     * Shared backdrop for the intro, the title screens and the option sub-screens. It draws two
     * scrolling tile layers and an attack sprite that keeps reappearing at a random point.
     */
    private void drawMovingBackground()
    {
        drawCloudTiles();
        drawWaveTiles();
        // effectTimer counts down from 20 to 0. At 10 a new centre is picked; at 0 the attack
        // effect plays its 6 frames, and drawAttackEffect then sets the timer back to 20. The timer
        // belongs to the canvas and is shared by every screen that calls this.
        if (effectTimer == 10)
        {
            centerX = gameState.randomValue(130);
            centerY = gameState.randomValue(139);
        }
        if (effectTimer == 0)
        {
            drawAttackEffect(centerX + 23, centerY + 23);
        }
        if (effectTimer > 0)
        {
            effectTimer--;
        }
    }

    public void drawCityBackground()
    {
        // These positions match the final frames of drawIntroFrame; change both together.
        drawMovingBackground();
        // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so each y is the image's bottom edge;
        // image 74 at y 220 sits on the screen's bottom. Larger final arguments sort later in
        // flushDrawQueue, so image 75 on 50 draws over 76 on 40 and 77 on 30.
        SpriteRenderer.drawImage(75, 30, 204, 36, (byte)0, 50);
        SpriteRenderer.drawImage(76, 115, 174, 36, (byte)0, 40);
        SpriteRenderer.drawImage(77, 65, 145, 36, (byte)0, 30);
        SpriteRenderer.drawImage(78, 13, 163, 36, (byte)0, 30);
        SpriteRenderer.drawImage(74, 0, 220, 36, (byte)0, 15);
    }

    /**
     * Shows the thank-you line, then quits. setState left stateFrame at 0, so the eleventh paint
     * raises it to 11 and calls GameMIDlet.quit.
     */
    private void drawThanksScreen(Graphics g)
    {
        String[] str = {"\u0421\u043f\u0430\u0441\u0438\u0431\u043e \u0437\u0430 \u0418\u0433\u0440\u0443!"};
        g.setFont(SMALL_FONT);
        for (int i = 0; i < str.length; i++)
        {
            SpriteRenderer.drawText((byte)4, str[i], 88, 60 + i * 20, Graphics.HCENTER | Graphics.TOP, 0xffffff, 1);
        }
        if (++stateFrame > 10)
        {
            GameMIDlet.quit();
        }
    }

    /**
     * Main menu screen (STATE_MAIN_MENU). stateFrame 0..5 picks the label from spriteRects; for
     * example, 0 draws {0, 15, 53, 14}. keyPressed maps the same numbers to load, new game,
     * options, sound, about and quit.
     */
    private void drawTitleScreen(Graphics g)
    {
        Camera.setOrigin(0, 0);

        fillScreen(g, 0);

        drawCityBackground();

        drawAnimatedCursor();

        // 画箭头
        drawSelectionArrow(117, 216, 1, 101);

        g.setFont(PLAIN_FONT);

        // 放按钮/文字
        SpriteRenderer.drawRegion(60, 62, 216, spriteRects[stateFrame], 36, (byte)0, 100);
    }

    /**
     * Four cursor positions, at y 108, 93, 80 and 67, drawn on animStep 0..3. The image stays
     * hidden for the other 18 steps of the cycle.
     */
    private void drawAnimatedCursor()
    {
        byte[] cursorY = {108, 93, 80, 67};
        if (animStep <= 3)
        {
            SpriteRenderer.drawImage(58, cursorY[animStep], 215, 36, (byte)0, 101);
        }

        animStep = (byte)((animStep > 20) ? 0 : (animStep + 1));
    }

    /**
     * flip 1 adds a mirrored copy (transform 1) 71 or 72 pixels left of x, so the pair brackets a
     * label. The two copies step one pixel apart on the same frames, so the pair pulses outward
     * and back.
     */
    private void drawSelectionArrow(int x, int y, int flip, int layer)
    {
        if (flip == 1)
        {
            SpriteRenderer.drawImage(117, (blinkFrame % 3 == 0) ? x - 71 : x - 72, y, 36, (byte)1, layer);
        }
        SpriteRenderer.drawImage(117, (blinkFrame % 3 == 0) ? x : x + 1, y, 36, (byte)0, layer);
        blinkFrame = (byte)((blinkFrame > 8) ? 0 : (blinkFrame + 1));
    }

    /**
     * In-game version of the sound setting, drawn over the world around the centre (x, y), which
     * callers give as the camera origin plus 88 and 110. The box at x - 51 is 103 pixels wide, so
     * it is centred on x.
     */
    private void drawSoundOptions(Graphics g, int x, int y)
    {
        g.setFont(SMALL_FONT);

        drawButton(x - 51, y + 56, 4, 9000);
        SpriteRenderer.drawRegion(60, x - 26, y - 28, spriteRects[3], 36, (byte)0, 9100);

        String[] key = {"\u0417\u0432\u0443\u043a"};
        String[] val = {"\u0414\u0430", "\u041d\u0435\u0442"};

        for (int i = 0; i < key.length; i++)
        {
            SpriteRenderer.drawText((byte)4, key[i], x - 30, y + 10
                         + i * 30,
                         36, 0xffffff, 9100);
            SpriteRenderer.drawText((byte)4, val[yesNoChoice], x + 10,
                         y + 10 + i * 30,
                         36, 0xffffff, 9100);
        }

        // This runs on every frame, so the music follows soundOn as soon as a key toggles it.
        if (soundOn)
            music.play(0);
        else
            music.stop();
    }

    /**
     * stateFrame is the page number here. 14 lines at 4 per page give ((14 - 1) / 4) + 1 = 4
     * pages, the last holding 2 lines. helpPageCount is recomputed on every draw and read by the
     * STATE_GAME_HELP key handler, so the paging keys do nothing until the first page has been
     * drawn.
     */
    private void drawHelpPage(Graphics g, int x, int y)
    {
        g.setFont(SMALL_FONT);

        int perPage = 4;
        helpPageCount = ((helpPages.length - 1) / perPage) + 1;

        // 页码越界时回绕
        if ((stateFrame >= helpPageCount) || (stateFrame < 0))
        {
            // Wraps a value up to one page count out of range. With four pages, -1 becomes (-1 +
            // 4) % 4 = 3, and 5 becomes 9 % 4 = 1.
            stateFrame = (stateFrame + helpPageCount) % helpPageCount;
        }

        drawButton(x - 51, y + 56, 4, 9000);
        int start = stateFrame * perPage;
        SpriteRenderer.drawRegion(60, x - 26, y - 28, spriteRects[2], 36, (byte)0, 9100);

        for (int i = 0; i < perPage && (start + i) < helpPages.length; i++)
        {
            SpriteRenderer.drawText((byte)4, helpPages[start + i], x,
                         y - 22 + i * 15,
                         Graphics.HCENTER | Graphics.TOP, 0xffffff, 9100);
        }

        // Each arrow appears only when there is a page in that direction, and it blinks red and
        // white through blinkOn.
        if (stateFrame != 0)
        {
            SpriteRenderer.drawText((byte)4, "<<", x - 1, y + 40,
                         Graphics.RIGHT | Graphics.TOP, blinkOn ? 0xffffff : 0xff0000, 9100);
        }

        if (stateFrame != helpPageCount - 1)
        {
            SpriteRenderer.drawText((byte)4, ">>", x + 1, y + 40,
                         Graphics.LEFT | Graphics.TOP, blinkOn ? 0xffffff : 0xff0000, 9100);
        }

        blinkOn = !blinkOn;
    }

    private void drawGameMenu(Graphics g, int x, int y)
    {
        // For each animation step, the x and y offsets from the screen centre (x + 88, y + 110)
        // for button frames 0..4. Step 4 gives x + 37, the left edge that centres the 103-pixel
        // full box.
        byte[][] buttonOffsets =
            {
            {
            -2, -5, -11, -25, -51},
            {
                         15, 23, 33, 56, 56}};

        if (!menuExiting)
        {
            if (menuAnimStep < 5)
            {
                drawButton(x + 88 + buttonOffsets[0][menuAnimStep],
                           y + 110 +
                           buttonOffsets[1][menuAnimStep], menuAnimStep, 9000);
            }
            else
            {
                // The labels are 20 pixels apart starting at y + 80, the same spacing
                // drawSelectionArrow uses for stateFrame.
                drawButton(x + 88 + buttonOffsets[0][4], y + 110 + buttonOffsets[1][4],
                           4, 9000);
                // 菜单文字
                SpriteRenderer.drawRegion(60, x + 68, y + 80,
                             spriteRects[10], 36, (byte)0, 9100);
                SpriteRenderer.drawRegion(60, x + 68, y + 100,
                             spriteRects[2], 36, (byte)0, 9100);
                SpriteRenderer.drawRegion(60, x + 68, y + 120,
                             spriteRects[3], 36, (byte)0, 9100);
                SpriteRenderer.drawRegion(60, x + 68, y + 140,
                             spriteRects[11], 36, (byte)0, 9100);
                drawSelectionArrow(x + 54, y + 80 + stateFrame * 20, 0, 9100);
            }
        }
        else
        {
            // Closing plays frames 4 down to 0 by indexing with 4 - menuAnimStep.
            if (menuAnimStep < 5)
            {
                drawButton(x + 88 + buttonOffsets[0][4 - menuAnimStep],
                           y + 110 +
                           buttonOffsets[1][4 - menuAnimStep], 4 -
                           menuAnimStep, 9000);
            }
            else
            {
                menuAnimStep =
                    0;
                menuExiting =
                    false;

                // Runs once the closing animation has played. 0 resumes play, 1 opens the help
                // pages, 2 the sound option, 3 returns to the title through drawBackToOptions.
                // fromGameMenu is set for 1 and 2, the screens opened from this in-game menu.
                switch (stateFrame)
                {
                    case 0:
                        storyScroll = 0;
                        setState(STATE_PLAY);
                        break;
                    case 1:
                        storyScroll = 0;
                        setState(STATE_GAME_HELP);
                        fromGameMenu = true;
                        break;
                    case 2:
                        storyScroll = 0;
                        fromGameMenu = true;
                        setState(STATE_GAME_SOUND);
                        break;
                    case 3:
                        storyScroll = 0;
                        setState(STATE_BACK_TO_OPTIONS);
                        break;
                }
            }
        }

        // After step 10 the counter drops back to 6, so once the menu is open it cycles 6..10 and
        // never replays the opening frames until a key sets it to 0.
        menuAnimStep = (byte)((menuAnimStep >= 10) ? 6
                              : (menuAnimStep + 1));
    }

    /**
     * Draws straight onto g at once, unlike the SpriteRenderer calls, which wait for
     * flushDrawQueue. A fill made late in paint therefore still ends up below all queued drawing.
     */
    public void fillScreen(Graphics g, int rgb)
    {
        g.setColor(rgb);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    private void drawEndScene()
    {
        Camera.setOrigin(0, 0);

        gameState.startScene(223, 2, 7);
    }

    /**
     * Anchor 20 is Graphics.TOP | Graphics.LEFT, so each tile is placed by its top-left corner.
     * Clouds sit on layer 10, just below the waves on 11.
     */
    private void drawCloudTiles()
    {
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                SpriteRenderer.drawImage(98, bgOffsetX + j * 128, bgOffsetY +
                             i * 128, 20, (byte)0, 10);
            }
        }

        // Resetting by exactly 128, the tile size, keeps the tile pattern continuous across the
        // jump.
        if (bgOffsetX <= -128)
        {
            bgOffsetX = 0;
        }
        if (bgOffsetY >= 0)
        {
            bgOffsetY = -128;
        }
        bgOffsetX--;
        bgOffsetY++;
    }

    private void drawWaveTiles()
    {
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                SpriteRenderer.drawImage(97, bgOffsetX2 + j * 128,
                             bgOffsetY2 + i * 128, 20, (byte)0, 11);
            }
        }

        if (bgOffsetX2 <= -128)
        {
            bgOffsetX2 = 0;
        }
        if (bgOffsetY2 >= 0)
        {
            bgOffsetY2 = -128;
        }
        // The waves move three times as fast as the clouds, which gives the two layers a parallax
        // effect.
        bgOffsetX2 -= 3;
        bgOffsetY2 += 3;
    }

    /*
     * 函数：
     *    int sinValue(angle)
     * 参数：
     *    angle → 角度值.
     * 返回：
     *    正弦值[-1000, 1000].
     */
    public int sinValue(int angle)
    {
        // Angles from 0 to 180 are read around the peak at 90; the rest are mirrored around 270
        // and negated. For example, 200 gives index 9 - |270 - 200| / 10 = 2, so the result is
        // -342 (sin 200 is -0.342). The angle must not be negative: in Java -10 % 360 is -10,
        // which leads to index -1.
        if (180 - angle % 360 >= 0)
        {
            return sinTable[9 - Math.abs(90 - angle % 360) / 10];
        }

        return sinTable[9 - Math.abs(270 - angle % 360) / 10] * ( -1);
    }

    /**
     * Works quadrant by quadrant. 90..180 uses (a - 90) / 10, negated; 180..270 uses 9 - (a % 90)
     * / 10, negated; 0..90 uses 9 - a / 10; 270..360 uses (a % 90) / 10. For example, 210 gives 9
     * - 30 / 10 = 6, so the result is -866 (cos 210 is -0.866). Like sinValue, it needs a
     * non-negative angle.
     */
    public int cosValue(int angle)
    {
        if (90 - angle % 360 < 0 && angle % 360 - 270 < 0)
        {
            if (180 - angle % 360 >= 0)
            {
                return sinTable[(angle % 360 - 90) / 10] * ( -1);
            }

            return sinTable[9 - angle % 360 % 90 / 10] * ( -1);
        }
        if (90 - angle % 360 >= 0)
        {
            return sinTable[9 - angle % 360 / 10];
        }

        return sinTable[angle % 360 % 90 / 10];
    }

    /**
     * Draws one frame of a 6-frame burst per call. rectArray picks shapes 0, 1, 2, 2, 1, 0 (5, 16
     * and 23 pixels square), so the burst grows and then shrinks, while the offsets drift it 26
     * pixels left and 26 down. The last frame rearms effectTimer.
     */
    private void drawAttackEffect(int x, int y)
    {
        byte[][] shapes =
            {
            {
            0, 18, 5, 5},
            {
                         0, 0, 16, 16},
            {
                         16, 0, 23, 23}};
        byte[] rectArray =
            {
            0, 1, 2, 2, 1, 0};
        byte[][] offsets =
            {
            {
            0, -11, -18, -20, -25, -26},
            {
                         0, 11, 18, 20, 25, 26}};

        SpriteRenderer.drawRegion(100, x + offsets[0][effectStep],
                     y + offsets[1][effectStep], shapes[rectArray[
                     effectStep]],
                     36, (byte)0, 12);
        if (++effectStep >= rectArray.length)
        {
            effectStep = 0;
            effectTimer = 20;
        }
    }

    /**
     * Places each orb at the cosine and sine of its angle times orbitRadius, in thousandths. Angle
     * 1290 reduces to 210, so with radius 80 orb 0 sits at (-866 * 80 / 1000, -500 * 80 / 1000) =
     * (-69, -40) from (cx, cy). time % 2 swaps each orb between the two frames of its own pair,
     * and each orb has its own layer.
     */
    private void drawOrbitRing(int cx, int cy, int time)
    {
        byte[][] shapes =
            {
            {
            0, 0, 12, 12},
            {
                         0, 12, 12, 12},
            {
                         12, 0, 12, 12},
            {
                         12, 12, 12, 12},
            {
                         24, 0, 12, 12},
            {
                         24, 12, 12, 12}};

        // 更新小球位置
        orbitX[0] = (cosValue(orbitAngles[0]) * orbitRadius) / 1000;
        orbitY[0] = (sinValue(orbitAngles[0]) * orbitRadius) / 1000;
        orbitX[1] = (cosValue(orbitAngles[1]) * orbitRadius) / 1000;
        orbitY[1] = (sinValue(orbitAngles[1]) * orbitRadius) / 1000;
        orbitX[2] = (cosValue(orbitAngles[2]) * orbitRadius) / 1000;
        orbitY[2] = (sinValue(orbitAngles[2]) * orbitRadius) / 1000;

        // 渲染小球
        SpriteRenderer.drawRegion(99, cx + orbitX[0],
                     cy + orbitY[0], shapes[time % 2], 36, (byte)0, 50);
        SpriteRenderer.drawRegion(99, cx + orbitX[1], cy + orbitY[1],
                     shapes[(time % 2) + 2], 36, (byte)0, 40);
        SpriteRenderer.drawRegion(99, cx + orbitX[2], cy + orbitY[2],
                     shapes[(time % 2) + 4], 36, (byte)0, 30);

        // 更新角度
        for (int i = 0; i < orbitAngles.length; i++)
        {
            // Subtracting 10 per frame turns the orbs one table step at a time. Because screen y
            // points down, falling angles move them anticlockwise on screen.
            orbitAngles[i] -= 10;
        }
        if (!orbitReset)
        {
            // The first shrink takes 80 / 2 = 40 frames. At radius 0 the orbs restart at radius 8
            // and circle tightly there until frame 80.
            orbitRadius -= 2;
            if (orbitRadius <= 0)
            {
                orbitRadius = 8;
                orbitAngles = new int[] {1290, 1410, 1170};
                orbitReset = true;
            }
        }

        // At frame 80 the orbs collapse to the centre and restart their angles. From frame 81 they
        // spread 4 pixels per frame, reaching radius 120 after frame 110, the last frame
        // drawIntroFrame calls this for.
        if (time == 80)
        {
            orbitRadius = 0;
            orbitAngles = new int[] {1290, 1410, 1170};
        }
        if (time > 80)
        {
            orbitRadius += 4;
        }
    }

    private void drawIntroFrame()
    {
        // wx and wy both hold x positions, for images 75 and 83, on frames 120..133. k0 and k1
        // hold y positions for the image pairs that slide in at frames 140..153 and 160..172. fx
        // holds the settling positions for frames 180..186, and cx holds the x positions of image
        // 78 for frames 187..190.
        short[] wx = new short[]
        {
            -116, -107, -86, -54, -7, 26, 28,
            30, 32, 34, 60, 97, 137, 200};
        short[] wy = new short[]
        {
            200, 168, 148, 102, 66, 42, 40, 38,
            36, 34, -2, -52, -104, -116};
        short[] k0 = new short[]
        {
            0, 13, 34, 81, 116, 144, 154, 156,
            158, 160, 162, 193, 241, 293, 321};
        short[] k1 = new short[]
        {
            321, 301, 281, 233, 197, 176, 166,
            164, 162, 160, 158, 128, 74, 13, 0};
        short[] k2 =
            new short[]
            {
            364, 338, 295, 218, 166, 164, 162,
            160, 158, 103, 46, 9, 0};
        short[] k3 =
            new short[]
            {
            0, 10, 49, 119, 162, 164, 166, 168,
            170, 224, 297, 340, 364};

        short[][] fx =
            new short[][]
            {
            {
            -116, -112, -33, -3, 26, 28, 30},
            {
                         321, 293, 242, 190, 178, 176, 174},
            {
                         0, 9, 63, 112, 141, 143, 145}};
        short[] cx =
            new short[] {-31, -22, -3, 13};

        // 绘制光圈
        if (stateFrame <= 110)
        {
            // The orb ring is centred at (82, 110) and runs for frames 0..110; the orbit timing in
            // drawOrbitRing depends on that range.
            drawOrbitRing(82, 110, stateFrame);
        }

        if (stateFrame >= 40)
        {
            drawMovingBackground();
        }

        if (stateFrame >= 113)
        {
            // Skipping frames 114, 116 and 118 makes image 74 blink as it appears.
            if (stateFrame != 114 && stateFrame != 116 && stateFrame != 118)
            {
                SpriteRenderer.drawImage(74, Camera.originX,
                             Camera.originY + SCREEN_HEIGHT, 36, (byte)0, 15);
            }
        }
        // 白色闪屏
        if (stateFrame == 126 || stateFrame == 128 || stateFrame == 147 ||
            stateFrame == 149 || stateFrame == 166 || stateFrame == 168 ||
            stateFrame == 181 || stateFrame == 183 || stateFrame == 185)
        {
            // Each flash lasts a single frame. Layer 20 puts it over the tile layers (10 and 11)
            // but under the city images on layers 30..50.
            SpriteRenderer.drawRect((byte)1, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0xffffff, 20);
        }

        // The index stateFrame - 120 runs 0..13, within the 14 entries of wx and wy.
        if (stateFrame >= 120 && stateFrame < wx.length + 120)
        {
            SpriteRenderer.drawImage(83, wy[stateFrame - 120], 204, 36, (byte)0, 50);
            SpriteRenderer.drawImage(75, wx[stateFrame - 120], 204, 36, (byte)0, 50);
        }
        // This block uses the first 14 entries of k1 and k0 (frames 140..153); the next block uses
        // the first 13.
        if (stateFrame >= 140 && stateFrame < 140 + 14)
        {
            SpriteRenderer.drawImage(86, 115, k1[stateFrame - 140], 36,
                         (byte)0, 40);
            SpriteRenderer.drawImage(76, 115, k0[stateFrame - 140], 36,
                         (byte)0, 40);
        }
        if (stateFrame >= 160 && stateFrame < 160 + 13)
        {
            SpriteRenderer.drawImage(87, 65, k1[stateFrame - 160], 36, (byte)0, 30);
            SpriteRenderer.drawImage(77, 65, k0[stateFrame - 160], 36, (byte)0, 30);
        }
        if (stateFrame >= 180 && stateFrame < 180 + 7)
        {
            SpriteRenderer.drawImage(75, fx[0][stateFrame - 180], 204, 36, (byte)0, 50);
            SpriteRenderer.drawImage(76, 115, fx[1][stateFrame - 180], 36, (byte)0, 40);
            SpriteRenderer.drawImage(77, 65, fx[2][stateFrame - 180], 36, (byte)0, 30);
        }

        // From frame 187 on, these images hold the same positions drawCityBackground uses, so the
        // switch to the main menu at frame 251 keeps them in place.
        if (stateFrame >= 180 + 7)
        {
            SpriteRenderer.drawImage(75, 30, 204, 36, (byte)0, 50);
            SpriteRenderer.drawImage(76, 115, 174, 36, (byte)0, 40);
            SpriteRenderer.drawImage(77, 65, 145, 36, (byte)0, 30);
        }
        if (stateFrame >= 180 + 7 && stateFrame < 180 + 11)
        {
            SpriteRenderer.drawImage(78, cx[stateFrame - (180 + 7)],
                         163, 36, (byte)0, 30);
        }
        if (stateFrame >= 180 + 7 + 4)
        {
            SpriteRenderer.drawImage(78, 13, 163, 36, (byte)0, 30);
        }

        if (++stateFrame > 250)
        {
            stateFrame = 0;
            setState(STATE_MAIN_MENU);
        }
    }

    /**
     * Startup screen for the logos and the translator credit. Each shows for 7 paints and then
     * advances itself by sending KEY_0 to keyPressed; a real key press advances earlier.
     */
    private void drawLoadingScreen(Graphics g, int type)
    {
        Image img = null;
        int rgb = 0;
        switch (type)
        {
            case STATE_LOGO_1:
                rgb = 0xffffff;
                img = SpriteRenderer.getImage(119);
                break;
            case STATE_LOGO_2:
                rgb = 0xffffff;
                img = SpriteRenderer.getImage(118);
                break;
            case STATE_LOGO_3:
                rgb = 0xffffff;
                img = SpriteRenderer.getImage(118);
                // Seeds map 11, the first LOCATION_NAMES entry, as both the current and the
                // previous map before any game is loaded or started.
                gameState.mapId = 11;
                gameState.previousMapId = 11;
                break;
            case STATE_TRANSLATOR:
                // stateFrame is checked before the increment below, so this runs on the second
                // paint, after one black frame. keyPressed ignores keys in this state until
                // stateFrame > 1, so the title cannot start before content.dat and the title
                // images are fetched.
                if (stateFrame == 1)
                {
                    loadTextFile("content.dat");

                    // The two logo images are released, and the twelve images used by the intro
                    // and title backdrop are fetched. keyPressed releases the same twelve when a
                    // game is loaded or started.
                    SpriteRenderer.releaseImage(118);
                    SpriteRenderer.releaseImage(119);

                    SpriteRenderer.getImage(74);
                    SpriteRenderer.getImage(75);
                    SpriteRenderer.getImage(76);
                    SpriteRenderer.getImage(77);
                    SpriteRenderer.getImage(83);
                    SpriteRenderer.getImage(86);
                    SpriteRenderer.getImage(87);
                    SpriteRenderer.getImage(99);
                    SpriteRenderer.getImage(97);
                    SpriteRenderer.getImage(98);
                    SpriteRenderer.getImage(100);
                    SpriteRenderer.getImage(78);
                }
                img = null;
                rgb = 0;
                break;
            default:
                break;
        }
        if (++stateFrame < 8)
        {
            fillScreen(g, rgb);
            if (img != null)
            {
                g.drawImage(img, SCREEN_WIDTH / 2, 110, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        else
        {
            keyPressed(KEY_0);
        }
    }

    /*
     * 函数：
     *    void paint(Graphics g)
     * 作用：
     *    画布刷新时自动执行该函数
     */
    protected void paint(Graphics g)
    {
        // Each call runs one step of the current screen, and most screens advance their counters
        // as they draw, so animation speed follows the repaint rate.
        g.setFont(LARGE_FONT);
        if (wasHidden)
        {
            // Clearing this lets the next hideNotify stop the music again.
            wasHidden = false;
        }

        switch (currentState)
        {
            case STATE_LOGO_1:
                drawLoadingScreen(g, STATE_LOGO_1);
                break;
            case STATE_LOGO_2:
                drawLoadingScreen(g, STATE_LOGO_2);
                break;
            case STATE_LOGO_3:
                drawLoadingScreen(g, STATE_LOGO_3);
                break;
            case STATE_TITLE:
            {
                fillScreen(g, 0x000000);

                SpriteRenderer.drawImage(3, 0, SCREEN_HEIGHT, 36, (byte)0,
                             9000);
                music.play(0);

                drawIntroFrame();
                break;
            }
            case STATE_LEVEL_LOAD:
                fillScreen(g, 0x000000);
                drawLoadingBar(g);
                break;
            case STATE_MAIN_MENU:
                fillScreen(g, 0x000000);
                drawTitleScreen(g);
                break;
            case STATE_GAME_MENU:
                gameState.draw(g);
                drawGameMenu(g, Camera.originX, Camera.originY);
                break;
            case STATE_TITLE_SOUND:
                // g keeps this translation for the rest of the paint, including the queued
                // commands that flushDrawQueue replays.
                g.translate(-Camera.originX, -Camera.originY);
                fillScreen(g, 0x000000);
                drawSoundScreen(g);
                break;
            case STATE_OPTIONS:
                fillScreen(g, 0x000000);
                drawOptionsMenu(g);
                break;
            case STATE_ABOUT:
                fillScreen(g, 0x000000);
                drawAboutScreen(g);
                break;
            // Gameplay runs in this state: the world is updated and drawn on each paint, and
            // playTicks counts the frames played. STATE_PAUSE shows the pause text.
            case STATE_PLAY:
            {
                // The world is updated before it is drawn, one step per paint.
                gameState.update();
                gameState.draw(g);

                // 更新游戏时间
                playTicks++;

                // This direct assignment, unlike setState, keeps stateFrame and previousState
                // unchanged.
                if (pauseRequested)
                {
                    currentState = STATE_PAUSE;
                }
                break;
            }
            case STATE_CONTINUE:
                fillScreen(g, 0x000000);
                drawContinueScreen(g);
                break;
            case STATE_PAUSE:
                // Only the pause word is drawn, and nothing is updated or queued, so the world
                // stays frozen until a key press or showNotify returns to STATE_PLAY.
                g.setColor(0xffffff);
                g.drawString("\u041f\u0430\u0443\u0437\u0430", 88, 110, Graphics.HCENTER | Graphics.TOP);
                pauseRequested = false;
                break;
            case STATE_DIALOG:
            {
                // Once the story has finished, the world is no longer drawn behind the dialog.
                if (!GameState.storyFinished)
                {
                    gameState.draw(g);
                    gameState.camera.updateView();
                    gameState.camera.drawObjects();
                }
                // The y value is the screen bottom in world coordinates, which becomes the lower
                // edge of the dialog box; 4 is the number of opening frames.
                drawTextDialog(g, Camera.originX, Camera.originY + SCREEN_HEIGHT, 4);
                break;
            }
            case STATE_RING_BURST:
                // The world keeps animating under the shrinking arcs. keyPressed has no case for
                // this state, so input is ignored until play begins.
                gameState.draw(g);
                gameState.updateActors();
                gameState.updateEffects();
                drawRingBurst(g);
                break;
            case STATE_CELL_TRANSITION:
                drawCellTransition(g);
                break;
            case STATE_LOCATION_BANNER:
                // checkQuestTrigger queues the banner and, on its last frame, may switch to
                // STATE_PLAY. The world is drawn on that frame either way.
                checkQuestTrigger(g);
                gameState.draw(g);
                break;
            case STATE_END_SCENE:
                fillScreen(g, 0x000000);
                drawEndScene();
                break;
            case STATE_THANKS:
                fillScreen(g, 0x000000);
                drawThanksScreen(g);
                break;
            case STATE_TRANSLATOR:
                drawLoadingScreen(g, STATE_TRANSLATOR);
                g.setColor(0xff0000);
                g.drawString("Ivkaro [Tessaline^Drelmor]", 88,
                             110,
                             Graphics.HCENTER | Graphics.TOP);
                break;
            case STATE_BACK_TO_OPTIONS:
                fillScreen(g, 0x000000);
                drawBackToOptions(g);
                break;
            case STATE_STORY:
                drawStoryScreen(g);
                break;
            case STATE_HEROES:
                drawHeroesScreen(g);
                break;
            case STATE_SKILLS:
                drawSkillsScreen(g);
                break;
            case STATE_CONTROLS:
                drawControlsScreen(g);
                break;
            case STATE_GAME_HELP:
                gameState.draw(g);
                drawHelpPage(g, Camera.originX + 88, Camera.originY + 110);
                break;
            case STATE_NEW_GAME:
                fillScreen(g, 0x000000);
                drawNewGameBar(g);
                break;
            case STATE_GAME_SOUND:
                gameState.draw(g);
                drawSoundOptions(g, Camera.originX + 88, Camera.originY + 110);
                break;
            default:
                break;
        }

        // Every state ends here, so all SpriteRenderer commands queued this frame are drawn in
        // layer order and the queue is emptied.
        flushDrawQueue(g);
    }

    // 显示地名后触发该地图的剧情事件
    private void checkQuestTrigger(Graphics g)
    {
        // The banner takes 14 frames. Only on the last one is the map's event checked and play
        // started.
        if (!drawLocationBanner(g))
        {
            return;
        }
        // Each case may raise an event for the map just entered by setting eventId and
        // eventPending. Map 14 checks two conditions in order, so when both hold the second one
        // wins: arriving from map 16 while flag [1][0] is still unset gives event 5, not event 2.
        switch (gameState.mapId)
        {
            case 11:
                if (GameState.eventFlags[0][1] != 1)
                {
                    gameState.eventId =
                        0;
                    gameState.eventPending =
                        true;
                }
                break;
            case 12:
                if (GameState.eventFlags[10][0] == 1)
                {
                    if (GameState.eventFlags[10][1] != 1)
                    {
                        gameState.eventId =
                            17;
                        gameState.eventPending =
                            true;
                    }
                }
                break;
            case 14:
                if (gameState.previousMapId == 16)
                {
                    gameState.eventId =
                        2;
                    gameState.eventPending =
                        true;
                }
                if (GameState.eventFlags[1][0] != 1)
                {
                    gameState.eventId =
                        5;
                    gameState.eventPending =
                        true;
                    // Only events 5 and 10 set their own flag here, so they fire once. The other
                    // cases test flags this method never writes.
                    GameState.eventFlags[1][0] = 1;
                }
                break;
            case 19:
                if (GameState.eventFlags[6][0] != 1)
                {
                    gameState.eventId =
                        10;
                    gameState.eventPending =
                        true;
                    GameState.eventFlags[6][0] = 1;
                }
                break;
            case 29:
                if (GameState.eventFlags[28][1] == 1)
                {
                    gameState.eventId =
                        24;
                    gameState.eventPending =
                        true;
                }
                break;
            default:
                break;
        }
        setState(STATE_PLAY);
    }

    /**
     * Continue screen reached when the hero has no hp left. At continueTimer 1-4 it draws the party
     * portraits; from 5 on, the party sprites for partySize 1, 2 or 3. The timer stops at 6.
     * stateFrame is the selection 0..2, drawn at y = 115 + 28 * selection.
     */
    private void drawContinueScreen(Graphics g)
    {
        byte[][] partyRects =
            {
            {
            7, 27, 42, 31},
            {
                         0, 0, 32, 27},
            {
                         32, 0, 32, 24}};
        Camera.setOrigin(0, 0);
        fillScreen(g, 0x000000);
        g.setFont(PLAIN_FONT);

        // Image 45 is drawn twice, the second time mirrored (transform 1), to form a symmetric
        // frame.
        SpriteRenderer.drawImage(45, 39, 75, 36, (byte)0, 100);
        SpriteRenderer.drawImage(45, 88, 75, 36, (byte)1, 100);

        // 按队伍人数显示角色
        if (continueTimer > 0 && continueTimer < 5)
        {
            if (gameState.partySize == 1)
            {
                gameState.heroes[GameState.currentHero].
                    drawPortrait(68, 56, continueTimer);
            }
            if (gameState.partySize == 2)
            {
                gameState.heroes[GameState.currentHero].
                    drawPortrait(48, 45,
                      continueTimer);
                gameState.heroes[GameState.currentHero].
                    drawPortrait(68, 56,
                      continueTimer);
            }
            if (gameState.partySize == 3)
            {
                gameState.heroes[GameState.currentHero].
                    drawPortrait(88, 45,
                      continueTimer);
                gameState.heroes[GameState.currentHero].
                    drawPortrait(48, 45,
                      continueTimer);
                gameState.heroes[GameState.currentHero].
                    drawPortrait(68, 56,
                      continueTimer);
            }
        }

        if (continueTimer >= 5)
        {
            if (gameState.partySize == 1)
            {
                SpriteRenderer.drawRegion(44, 61, 67, partyRects[0], 36, (byte)0, 110);
            }
            if (gameState.partySize == 2)
            {
                SpriteRenderer.drawRegion(44, 54, 62, partyRects[1], 36, (byte)0, 110);
                SpriteRenderer.drawRegion(44, 61, 67, partyRects[0], 36, (byte)0, 110);
            }
            if (gameState.partySize == 3)
            {
                SpriteRenderer.drawRegion(44, 92, 57, partyRects[2], 36, (byte)0, 110);
                SpriteRenderer.drawRegion(44, 54, 62, partyRects[1], 36, (byte)0, 110);
                SpriteRenderer.drawRegion(44, 61, 67, partyRects[0], 36, (byte)0, 110);
            }
        }

        // The arrow's y values of 115, 143 and 171 line up with the three labels below.
        drawSelectionArrow(39, 115 + stateFrame * 28, 0, 9100);

        // 显示菜单选项
        SpriteRenderer.drawRegion(60, 62, 115, spriteRects[0], 36, (byte)0, 10);
        SpriteRenderer.drawRegion(60, 62, 115 + 28, spriteRects[11], 36, (byte)0, 10);
        SpriteRenderer.drawRegion(60, 62, 115 + 28 + 28, spriteRects[5], 36, (byte)0, 10);

        if (++continueTimer >= 6)
        {
            continueTimer =
                6;
        }
    }

    /**
     * Each paint draws the bar and then runs one step of GameState's new-game loading. The bar is
     * loadProgress * 176 / 5 pixels wide, so 2 steps give 70. When a step reports completion, the
     * state moves on to level loading and the counter is cleared for the next time.
     */
    private void drawNewGameBar(Graphics g)
    {
        SpriteRenderer.drawRect((byte)1, Camera.originX, Camera.originY +
                     SCREEN_HEIGHT - 40, gameState.loadProgress * SCREEN_WIDTH /
                     5, 2, true,
                     36,
                     0xff00, 9000);

        if (gameState.loadNewGameStep())
        {
            setState(STATE_LEVEL_LOAD);
            gameState.loadProgress = 0;
        }
    }

    private void drawNewGameBarStatic(Graphics g)
    {
        SpriteRenderer.drawRect((byte)1, Camera.originX, Camera.originY +
                     SCREEN_HEIGHT - 40, gameState.loadProgress * SCREEN_WIDTH /
                     5, 2, true,
                     36,
                     0xff00, 9000);
    }

    /**
     * Same pattern as drawNewGameBar but with six steps: levelLoadProgress 3 draws 3 * 176 / 6 =
     * 88 pixels, half the screen.
     */
    private void drawLoadingBar(Graphics g)
    {
        Camera.setOrigin(0, 0);
        SpriteRenderer.drawRect((byte)1, Camera.originX,
                         Camera.originY + SCREEN_HEIGHT - 40,
                         gameState.levelLoadProgress * SCREEN_WIDTH / 6,
                         2, true,
                     36,
                     0xFF0000,
                     9000);
        if (gameState.loadLevelStep())
        {
            // 镜头对准主角
            Camera.originX = gameState.camera.clampX(gameState.heroes[GameState.currentHero].x + 8);
            Camera.originY = gameState.
                camera.clampY(gameState.heroes[GameState.currentHero].y - 4);

            // After loading, the states run in order: STATE_RING_BURST, STATE_LOCATION_BANNER
            // (location banner and events), then STATE_PLAY, where play runs.
            setState(STATE_RING_BURST);
            gameState.levelLoadProgress = 0;
        }
    }

    /**
     * Slides the map name in from 140 pixels right, holds it centred for 8 frames, then slides it
     * out to 140 pixels left, over a 20-pixel band across the screen middle. It returns true on
     * the 14th call after resetting bannerStep for the next map. mapId must be 11..34 to index
     * LOCATION_NAMES.
     */
    public boolean drawLocationBanner(Graphics g)
    {
        short[] offsets =
            new short[]
            {
            140, 90, 40, 0, 0, 0, 0, 0, 0, 0,
            0, -40, -90, -140};
        SpriteRenderer.drawRect((byte)1, Camera.originX, Camera.originY + 110 - 10, SCREEN_WIDTH,
                     20, true, 20, 0x59512A, 5001);
        SpriteRenderer.drawText((byte)4, LOCATION_NAMES[gameState.mapId - 11],
                     Camera.originX + 88 + offsets[bannerStep],
                     Camera.originY + 110 - 10,
                     Graphics.HCENTER | Graphics.TOP, 0xffffff, 5002);

        if (++bannerStep >= offsets.length)
        {
            bannerStep = 0;
            return true;
        }

        return false;
    }

    /**
     * Shows shape 0 for 4 frames and shape 1 for 2, a 6-frame pulse at the dialog's lower right.
     */
    public void drawCursorPulse(Graphics g, int x, int y)
    {
        byte[][] shapes =
            {
            {
            0, 0, 12, 13},
            {
                         13, 0, 12, 12}};

        byte[] rectArray =
            {
            0, 0, 0, 0, 1, 1};

        SpriteRenderer.drawRegion(73, x, y, shapes[rectArray[pulseIndex]],
                     36, (byte)0, 9000);

        if (++pulseIndex >= rectArray.length)
        {
            pulseIndex = 0;
        }
    }

    /**
     * Reads a big-endian short count, then each string as a short byte length followed by that
     * many bytes decoded as UTF-8 (explicit decoding, not DataInputStream.readUTF). The leading
     * slash makes the resource path absolute, so the class used to look it up does not matter.
     * Errors are only printed: a missing resource leaves textBuffer null, and a failure partway
     * leaves the remaining entries null.
     */
    public static void loadTextFile(String name)
    {
        // 读取文件内全部语句
        int i;
        InputStream is = "".getClass().getResourceAsStream("/" + name);
        DataInputStream dis = new DataInputStream(is);
        textBuffer = null;
        try
        {
            short count = dis.readShort();
            textBuffer = new String[count];
            // A length above 32767 reads as negative and makes the array allocation throw, which
            // the catch below prints.
            for (i = 0; i < count; i++)
            {
                short length = dis.readShort();
                byte[] bytes = new byte[length];
                dis.readFully(bytes);
                textBuffer[i] = new String(bytes, "UTF-8");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
        finally
        {
            try
            {
                dis.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Fixed line indexes pick the colour: the listed ones are yellow, 84, 144, 149 and 150 are
     * red, and all others are white. The indexes refer to positions in content.dat, so reordering
     * that file means updating these lists.
     */
    public void updateTextColor()
    {
        // 黄色
        if (textIndex == 17 || textIndex == 35 || textIndex == 61 || textIndex ==
            78 ||
            textIndex == 77 || textIndex == 82 || textIndex == 86 || textIndex ==
            93 ||
            textIndex == 96 || textIndex == 97 || textIndex == 98 || textIndex ==
            99 ||
            textIndex == 101 || textIndex == 102 || textIndex == 116 || textIndex ==
            118 ||
            textIndex == 119 || textIndex == 135 || textIndex == 141 || textIndex ==
            142 ||
            textIndex == 143 || textIndex == 148 || textIndex == 151 || textIndex ==
            158 ||
            textIndex == 164 || textIndex == 180 || textIndex == 184 || textIndex ==
            185 ||
            textIndex == 195 || textIndex == 196 || textIndex == 206 || textIndex ==
            208 ||
            textIndex == 216 || textIndex == 223 || textIndex == 224 || textIndex ==
            225)
        {
            textColor = 0xFFEA00;
        }
        // 红色
        else if (textIndex == 84 || textIndex == 144 || textIndex == 149 ||
                 textIndex == 150)
        {
            textColor = 0xFF1717;
        }
        else
        {
            textColor = 0xFFFFFF;
        }
    }

    /**
     * Draws one dialog frame per call. Text is revealed one character per frame, first up to
     * charsPerLine on the first line and then on the second, with the counter capped at 2 *
     * charsPerLine = 18. Because of the wrap at the end, stateFrame counts the box animation and
     * then stays in 5..10 while the dialog is open.
     */
    private void drawTextDialog(Graphics g, int x, int y, int duration)
    {
        updateTextColor();
        if (!textFinished)
        {
            // The box opens over `duration` frames using dialogRects[0..3]. The full box is
            // entry 4, so duration may be at most 4.
            if (stateFrame < duration)
            {
                // 对话框展开动画
                SpriteRenderer.drawShortRegion(63, x + dialogOffsets[stateFrame][
                             0],
                             y + dialogOffsets[stateFrame][1],
                             dialogRects[stateFrame],
                             36, (byte)0, 5000);
                textPageTimer = 0;
            }
            else
            {
                // The cap at 18 lets the key handler test for a fully revealed pair of lines.
                textPageTimer = (byte)Math.min(++textPageTimer,
                                               charsPerLine *
                                               2);
                // With 9 characters per line, the first line starts at character textPage * 9.
                // Math.min keeps both substring ends inside short strings.
                int len = textBuffer[textIndex].length();

                if (portraitIndex != -1)
                {
                    // portraitIndex -1 draws no portrait; any other value must be 0..9, the rows of
                    // portraitRects.
                    drawDialogPortrait(x + 14, y - 65, portraitIndex);
                }
                SpriteRenderer.drawShortRegion(63, x + dialogOffsets[4][0],
                             y + dialogOffsets[4][1],
                             dialogRects[4],
                             36, (byte)0, 5000);
                SpriteRenderer.drawRegion(64, x + 14, y - 50, iconRects[
                             iconIndex],
                             36, (byte)0, 5000);
                g.setFont(PLAIN_FONT);
                // 逐字显示两行文字
                SpriteRenderer.drawText((byte)4, textBuffer[textIndex].substring(
                             Math.min(textPage * charsPerLine, len),
                             Math.min(len, textPage
                                      * charsPerLine +
                                      Math.min(textPageTimer, charsPerLine))),
                             x + 14,
                             y - 48, Graphics.TOP |
                             Graphics.LEFT, textColor, 5001);
                // The second line is drawn only once the first is complete and another line exists
                // after textPage. A 30-character text has (30 + 8) / 9 = 4 lines, so pages 0 and 2
                // each show two.
                if (textPageTimer >= charsPerLine && textPage < (textBuffer[textIndex].
                    toCharArray().
                    length + charsPerLine - 1) / charsPerLine - 1)
                {
                    SpriteRenderer.drawText((byte)4, textBuffer[textIndex].substring(
                                 Math.min((textPage + 1) *
                                          charsPerLine,
                                          len),
                                 Math.min(len, (textPage +
                            1) *
                            charsPerLine +
                            Math.min(textPageTimer -
                                     charsPerLine,
                                     charsPerLine))), x +
                                 14,
                                 y - 28, Graphics.TOP |
                                 Graphics.LEFT, textColor, 5001);
                }
                // The pulsing cursor sits at the box's lower right.
                drawCursorPulse(g, x + 163, y - 1);
            }
        }
        else
        {
            // Closing replays the opening frames backwards: index duration - stateFrame runs 4, 3,
            // 2, 1.
            if (stateFrame < duration)
            {
                // 对话框收起动画
                SpriteRenderer.drawShortRegion(63, x + dialogOffsets[duration - stateFrame][0],
                             y + dialogOffsets[duration - stateFrame][1],
                             dialogRects[duration - stateFrame],
                             36, (byte)0, 5000);
            }
            else
            {
                // A finished story returns to the title menu; otherwise play resumes. The flag is
                // cleared so that later dialogs close back to play.
                if (GameState.storyFinished)
                {
                    setState(STATE_MAIN_MENU);
                    GameState.storyFinished = false;
                }
                else
                {
                    setState(STATE_PLAY);
                }

                switch (textIndex)
                {
                    // Resets paging for the next dialog. eventLine is kept while an event is
                    // pending, so the event continues from its current line. The talking actor
                    // gets state 2 if it is actor 6 and no event is pending, and state 7
                    // otherwise.
                    default:
                        textFinished = false;
                        textPage = 0;
                        if (!gameState.eventPending)
                        {
                            gameState.eventLine =
                                0;
                        }
                        if (gameState.talkingNpc == 6 &&
                            !gameState.eventPending)
                        {
                            gameState.camera.setActorState(
                                gameState.
                                talkingNpc,
                                (byte)2);
                            break;
                        }
                        gameState.camera.setActorState(
                            gameState.
                            talkingNpc,
                            (byte)7);
                        break;
                }
            }
        }
        // This also runs after any setState above, so the following state starts with stateFrame
        // 1.
        stateFrame = (stateFrame > 10) ? 5 : stateFrame + 1;
    }

    /**
     * Ten portrait rectangles, so index must be 0..9.
     */
    public void drawDialogPortrait(int x, int y, int index)
    {
        short[][] portraitRects =
            {
            {
            0, 0, 29, 33},
            {
                         30, 0, 30, 33},
            {
                         61, 0, 25, 33},
            {
                         87, 0, 33, 33},
            {
                         122, 0, 33, 33},
            {
                         0, 34, 35, 36},
            {
                         38, 34, 28, 31},
            {
                         67, 34, 35, 34},
            {
                         102, 38, 31, 32},
            {
                         134, 35, 31, 35}};
        SpriteRenderer.drawShortRegion(50, x, y, portraitRects[index], 36, (byte)0,
                     5000);
    }

    /**
     * 绘制方块过渡效果
     */
    private void drawCellTransition(Graphics g)
    {
        // Clearing eventPending first means no event starts while the screen is covered.
        gameState.eventPending =
            false;
        g.translate( -Camera.originX, -Camera.originY);
        // Each cell of the 8-by-11 grid is a black square of side min(2r, 22) centred on the cell
        // centre; r = 5 gives a 10-pixel square starting 5 pixels above and left of the centre.
        // Row radii start one frame apart, so the squares fill the screen in a wave from top to
        // bottom.
        if (cellRadii[0] < cellStopRadius)
        {
            for (int i = 0; i < cellRows; i++)
            {
                for (int j = 0; j < cellCount; j++)
                {
                    SpriteRenderer.drawRect((byte)1, Camera.originX + cellWidth /
                                 2 + j *
                                 cellWidth -
                                 (cellRadii[i] >
                                  cellWidth / 2
                                  ? cellWidth /
                                  2 :
                                  cellRadii[i]),
                                 Camera.originY +
                                 cellWidth /
                                 2 + i *
                                 cellWidth -
                                 (cellRadii[i] >
                                  cellWidth / 2
                                  ? cellWidth /
                                  2 :
                                  cellRadii[i]),
                                 cellRadii[i] *
                                 2 > cellWidth
                                 ? cellWidth : cellRadii[i] *
                                 2,
                                 cellRadii[i] *
                                 2 > cellWidth
                                 ? cellWidth : cellRadii[i] *
                                 2, true, 20,
                                 0,
                                 500);
                }
            }
        }
        else
        {
            // The next state depends on the hero. At 0 hp or less it is the continue screen
            // (STATE_CONTINUE). Otherwise it is STATE_END_SCENE when the story has finished, or
            // STATE_LEVEL_LOAD to load the next level.
            if (gameState.heroes[GameState.currentHero].hp <=
                0)
            {
                setState(STATE_CONTINUE);
                gameState.syncHeroData();

                for (int i = 0; i < GameState.actorData.
                     length;
                     i++)
                {
                    GameState.actorData[i]
                        [12] =
                        GameState.
                        actorData[i]
                        [10];
                }
            }
            else
            {
                if (GameState.storyFinished)
                {
                    setState(STATE_END_SCENE);
                }
                else
                {
                    setState(STATE_LEVEL_LOAD);
                }
            }
            // All radii go back to 0, but the increment below still runs on this frame, so the
            // next transition begins with row 0 at 1.
            for (int i = 0; i < cellRows; i++)
            {
                cellRadii[i] = 0;
            }
        }
        cellRadii[0]++;
        for (int i = 0; i < cellRadii.length - 1; i++)
        {
            if (cellRadii[i] > cellThreshold)
            {
                cellRadii[i + 1]++;
            }
        }
    }

    /**
     * Draws four black pie slices of a 300-pixel circle centred on the screen, starting at 0, 90,
     * 180 and 270 degrees. Each is (10 - r) * 9 degrees wide: r = 1 covers 81 of each 90, r = 9
     * only 9, so the view opens like a shutter. The last cellRadii entry is the counter, and at 10
     * control passes to the location banner.
     */
    private void drawRingBurst(Graphics g)
    {
        if (cellRadii[cellRadii.length - 1] < 10)
        {
            for (int i = 0; i < 4; i++)
            {
                SpriteRenderer.drawArc((byte)2, Camera.originX - 150 + 88,
                             Camera.originY - 150 + 110, 300, 300,
                             i *
                             90, (10 -
                                  cellRadii[cellRadii.length -
                                  1]) * 9,
                             true, 20, 0,
                             9999);
            }
        }
        else
        {
            setState(STATE_LOCATION_BANNER);
            // Reset to 0; the increment below then makes it 1 for the next burst.
            cellRadii[cellRadii.length - 1] = 0;
        }
        cellRadii[cellRadii.length - 1]++;
    }

    /**
     * Story lines sit 17 pixels apart, starting 200 pixels down, minus storyScroll. Only lines
     * between y 31 and 185 are drawn, below the header label. The scroll restarts once every line
     * has risen past the top of the screen.
     */
    private void drawStoryScreen(Graphics g)
    {
        drawMovingBackground();
        g.setFont(SMALL_FONT);
        SpriteRenderer.drawRegion(60, 62, 24, spriteRects[6], 36, (byte)0, 50);
        for (int i = 0; i < STORY_TEXT.length; i++)
        {
            if (200 + i * 17 - storyScroll > 30 && 200 + i * 17 - storyScroll <= 185)
            {
                SpriteRenderer.drawText((byte)4, STORY_TEXT[i], 88, 200 + i *
                             17 -
                             storyScroll, Graphics.HCENTER |
                             Graphics.TOP, 0xFFFFFF,
                             50);
            }
        }

        // This is drawn immediately on g, so it clears the previous frame beneath the text queued
        // above, which flushDrawQueue draws later.
        fillScreen(g, 0);
        if (++storyScroll >= STORY_TEXT.length * 17 + 200) {
            storyScroll = 0;
        }
    }

    /**
     * The credit lines are drawn 15 pixels apart from y 40, over the moving background.
     */
    private void drawAboutScreen(Graphics g)
    {
        fillScreen(g, 0);

        drawMovingBackground();
        g.setFont(SMALL_FONT);
        SpriteRenderer.drawRegion(60, 62, 24, spriteRects[4], 36,
                     (byte)0, 50);
        for (int i = 0; i < TRANSLATOR_CREDITS.length; i++)
        {
            SpriteRenderer.drawText((byte)4, TRANSLATOR_CREDITS[i], 88, 40 + i * 15, Graphics.HCENTER |
                         Graphics.TOP, 0xffffff, 50);
        }
    }

    /**
     * stateFrame 0..2 picks a hero page, and showSecondText swaps the scrolling text for fixed
     * lines from HELP_HINTS. On page 0 the hero name is drawn one character per line, 15 pixels
     * apart, in colour 0xfff6.
     */
    private void drawHeroesScreen(Graphics g)
    {
        drawMovingBackground();
        g.setFont(SMALL_FONT);
        SpriteRenderer.drawRegion(60, 62, 24, spriteRects[7], 36, (byte)0, 50);
        switch (stateFrame)
        {
            case 0:
                SpriteRenderer.drawImage(75, 29, 120, 36, (byte)0, 50);

                SpriteRenderer.drawText((byte)4, "\u041a",
                             40, 40 ,
                             20, 0xfff6, 50);
                SpriteRenderer.drawText((byte)4, "\u0430",
                             40, 55 ,
                             20, 0xfff6, 50);
                SpriteRenderer.drawText((byte)4, "\u0439",
                             40, 70 ,
                             20, 0xfff6, 50);
                if (!showSecondText)
                {
                    for (int i = 0; i < FIRST_HERO_TEXT.length; i++)
                    {
                        // Page 0 shows lines between y 126 and 185, below the hero image and name.
                        // Pages 1 and 2 start their text at 180 and use the window 41..175.
                        if (200 + i * 17 - pageScroll > 125 &&
                            200 + i * 17 - pageScroll <= 185)
                        {
                            SpriteRenderer.drawText((byte)4, FIRST_HERO_TEXT[i], 88,
                                         200 + i * 17 - pageScroll,
                                         Graphics.HCENTER | Graphics.TOP,
                                         0xffffff, 50);
                        }
                    }
                    if (++pageScroll >= FIRST_HERO_TEXT.length * 17 + 200)
                    {
                        pageScroll = 0;
                    }
                }
                else
                {
                    for (int i = 0; i < 5; i++)
                    {
                        SpriteRenderer.drawText((byte)4, HELP_HINTS[i], 5,
                                     130 + i * 15,
                                     Graphics.TOP |
                                     Graphics.LEFT, 0xffffff, 50);
                    }
                }
                break;
            case 1:
                SpriteRenderer.drawImage(76, 111, 164, 36, (byte)0, 50);

                SpriteRenderer.drawText((byte)4, "\u0420 \u044e",
                             125, 45 ,
                             20, 0xfff6, 50);
                if (!showSecondText)
                {
                    for (int i = 0; i < SECOND_HERO_TEXT.length; i++)
                    {
                        if (180 + i * 17 - pageScroll > 40 &&
                            180 + i * 17 - pageScroll <= 175)
                        {
                            SpriteRenderer.drawText((byte)4, SECOND_HERO_TEXT[i], 5,
                                         180 + i * 17 - pageScroll,
                                         Graphics.TOP |
                                         Graphics.LEFT, 0xffffff, 50);
                        }
                    }
                    if (++pageScroll >= SECOND_HERO_TEXT.length * 15 + 180)
                    {
                        pageScroll = 0;
                    }
                }
                else
                {
                    for (int i = 5; i < 13; i++)
                    {
                        SpriteRenderer.drawText((byte)4, HELP_HINTS[i], 5,
                                     33 + (i - 5) * 16,
                                     Graphics.TOP |
                                     Graphics.LEFT, 0xffffff, 50);
                    }
                }
                break;
            case 2:
                SpriteRenderer.drawImageRect(77, 111, 191, 20, 0, 63, 144, 36, (byte)0, 50);

                SpriteRenderer.drawText((byte)4, "\u041b \u0443",
                             128, 30 ,
                             20, 0xfff6, 50);

                if (!showSecondText)
                {
                    for (int i = 0; i < THIRD_HERO_TEXT.length; i++)
                    {
                        if (180 + i * 17 - pageScroll > 40 &&
                            180 + i * 17 - pageScroll <= 175)
                        {
                            SpriteRenderer.drawText((byte)4, THIRD_HERO_TEXT[i], 5,
                                         180 + i * 17 - pageScroll,
                                         Graphics.TOP |
                                         Graphics.LEFT, 0xffffff, 50);
                        }
                    }
                    if (++pageScroll >= THIRD_HERO_TEXT.length * 15 + 180)
                    {
                        pageScroll = 0;
                    }
                }
                else
                {
                    for (int i = 13; i < 20; i++)
                    {
                        SpriteRenderer.drawText((byte)4, HELP_HINTS[i], 5,
                                     33 + (i - 13) * 16,
                                     Graphics.TOP |
                                     Graphics.LEFT, 0xffffff, 50);
                    }
                }
                break;
            default:
                break;
        }
        // As in drawStoryScreen, this late fill still ends up beneath the queued page content.
        fillScreen(g, 0);
    }

    /**
     * Five pages, chosen by stateFrame 0..4. Each page has its own icons and a range of SKILL_TEXT
     * lines, 15 pixels apart from y 80.
     */
    private void drawSkillsScreen(Graphics g)
    {
        fillScreen(g, 0);
        drawMovingBackground();
        g.setFont(SMALL_FONT);
        SpriteRenderer.drawRegion(60, 62, 24, spriteRects[8], 36, (byte)0, 50);

        switch (stateFrame)
        {
            case 0:
                SpriteRenderer.drawImageRect(112, 63, 61, 0, 0, 50, 14,
                             36, (byte)0, 50);
                SpriteRenderer.drawImageRect(112, 56, 59, 50, 14, 50, 14,
                             36, (byte)0, 49);

                SpriteRenderer.drawImage(113, 49, 57, 36, (byte)0, 48);
                for (int i = 0; i < 6; i++)
                {
                    SpriteRenderer.drawText((byte)4, SKILL_TEXT[i], 8,
                                 80 + i * 15, 20,
                                 0xffffff, 50);
                }

                break;

            case 1:

                for (int i = 0; i < 4; i++)
                {
                    SpriteRenderer.drawImageRect(112, 71 + i * 7, 61, 45,
                                 42, 13, 12,
                                 36, (byte)0, 50);
                }

                for (int i = 6; i < 14; i++)
                {
                    SpriteRenderer.drawText((byte)4, SKILL_TEXT[i], 8,
                                 80 + (i - 6) * 15, 20,
                                 0xffffff, 50);
                }

                break;

            case 2:

                SpriteRenderer.drawImageRect(112, 66, 61, 0, 42, 45, 7,
                             36, (byte)0, 45);
                SpriteRenderer.drawImageRect(112, 69, 60, 0, 49, 35, 5,
                             36, (byte)0, 46);
                SpriteRenderer.drawImageRect(112, 69, 60, 0, 54, 15, 5,
                             36, (byte)0, 47);
                for (int i = 14; i < 20; i++)
                {
                    SpriteRenderer.drawText((byte)4, SKILL_TEXT[i], 8,
                                 80 + (i - 14) * 15, 20,
                                 0xffffff, 50);
                }

                break;

            case 3:

                SpriteRenderer.drawImageRect(95, 76, 61, 0, 35, 17, 17,
                             36, (byte)0, 50);
                SpriteRenderer.drawImageRect(95, 63, 59, 54, 5, 12, 12,
                             36, (byte)0, 50);
                SpriteRenderer.drawImageRect(95, 94, 59, 36, 18, 12, 12,
                             36, (byte)0, 50);

                for (int i = 20; i < 24; i++)
                {
                    SpriteRenderer.drawText((byte)4, SKILL_TEXT[i], 8,
                                 80 + (i - 20) * 15, 20,
                                 0xffffff, 50);
                }

                break;

            case 4:

                SpriteRenderer.drawImage(22, 56, 61, 36, (byte)0,
                             50);
                SpriteRenderer.drawImage(80, 78, 61, 36, (byte)0,
                             50);
                SpriteRenderer.drawImage(21, 103, 61, 36, (byte)0,
                             50);

                // This page uses i - 23, so its three lines start one step lower, at y 95, 110 and
                // 125.
                for (int i = 24; i < 27; i++)
                {
                    SpriteRenderer.drawText((byte)4, SKILL_TEXT[i], 8,
                                 80 + (i - 23) * 15, 20,
                                 0xffffff, 50);
                }

                break;

            default:
                break;
        }
    }

    /**
     * The control lines are centred and drawn 15 pixels apart from y 28.
     */
    private void drawControlsScreen(Graphics g)
    {
        fillScreen(g, 0);

        drawMovingBackground();
        g.setFont(SMALL_FONT);
        SpriteRenderer.drawRegion(60, 62, 24, spriteRects[9], 36, (byte)0, 50);

        for (int i = 0; i < CONTROLS_TEXT.length; i++)
        {
            SpriteRenderer.drawText((byte)4, CONTROLS_TEXT[i], 88, 28 + i *
                         15,
                         Graphics.HCENTER | Graphics.TOP, 0xffffff,
                         50);
        }
    }

    // 菜单按钮框，style 0-4 为展开程度
    private void drawButton(int x, int y, int style, int layer)
    {
        // Style 4 is the full box: a mirrored left cap, five 13-pixel middle pieces from x + 19,
        // and a right cap at x + 84, 103 pixels in all. Style 3 has one middle piece and ends at x
        // + 51; styles 0..2 are single small frames for the opening animation. The middle pieces
        // are 2 pixels shorter than the caps and sit 1 pixel higher, so they are centred between
        // them.
        switch (style)
        {
            case 0:
            case 1:
            case 2:
                SpriteRenderer.drawShortRegion(61, x, y, buttonRects[style], 36, (byte)0, layer);
                break;
            case 3:
                SpriteRenderer.drawShortRegion(61, x, y, buttonRects[3], 36, (byte)1, layer);
                SpriteRenderer.drawShortRegion(61, x + 19, y - 1, buttonRects[4], 36, (byte)0, layer);
                SpriteRenderer.drawShortRegion(61, x + 32, y, buttonRects[3], 36, (byte)0, layer);
                break;
            case 4:
                SpriteRenderer.drawShortRegion(61, x, y, buttonRects[3], 36, (byte)1, layer);
                for (int i = 0; i < 5; i++)
                {
                    SpriteRenderer.drawShortRegion(61, x + 19 + 13 * i, y - 1, buttonRects[4], 36, (byte)0, layer);
                }
                SpriteRenderer.drawShortRegion(61, x + 84, y, buttonRects[3], 36, (byte)0, layer);
                break;
            default:
                break;
        }
    }

    /**
     * The options (help topics) menu, drawn over the city background. It uses the same animation
     * as drawGameMenu, but on layers 60 and 70 and with no camera offset.
     */
    private void drawOptionsMenu(Graphics g)
    {
        drawCityBackground();

        byte[][] buttonOffsets =
            {
            {
            -2, -5, -11, -25, -51},
            {
                         15, 23, 33, 56, 56}};

        if (!optionsExiting)
        {
            if (menuStep < 5)
            {
                drawButton(88 + buttonOffsets[0][menuStep],
                           110 + buttonOffsets[1][menuStep], menuStep,
                           60);
            }
            else
            {
                drawButton(88 + buttonOffsets[0][4], 110 +
                           buttonOffsets[1][4], 4, 60);

                SpriteRenderer.drawRegion(60, 68, 80,
                             spriteRects[6], 36, (byte)0, 70);
                SpriteRenderer.drawRegion(60, 68, 100,
                             spriteRects[7], 36, (byte)0, 70);
                SpriteRenderer.drawRegion(60, 68, 120,
                             spriteRects[8], 36, (byte)0, 70);
                SpriteRenderer.drawRegion(60, 68, 140,
                             spriteRects[9], 36, (byte)0, 70);
                drawSelectionArrow(54, 80 + stateFrame * 20,
                                   0, 70);
            }
        }
        else
        {
            if (menuStep < 5)
            {
                drawButton(88 + buttonOffsets[0][4 - menuStep],
                           110 + buttonOffsets[1][4 - menuStep],
                           4 - menuStep, 60);
            }
            else
            {
                menuStep =
                    0;
                optionsExiting =
                    false;
                // menuConfirmed is set only by the right soft key. With fromGameMenu set it
                // returns to STATE_GAME_MENU, otherwise to the title menu; both flags are
                // cleared either way.
                if (menuConfirmed)
                {
                    if (fromGameMenu)
                    {
                        setState(STATE_GAME_MENU);
                        fromGameMenu =
                            false;
                    }
                    else
                    {
                        setState(STATE_MAIN_MENU);
                    }

                    menuConfirmed =
                        false;
                }
                else
                {
                    // Selection 0..3 opens drawStoryScreen, drawHeroesScreen, drawSkillsScreen or
                    // drawControlsScreen. Each of these returns here with the right soft key.
                    switch (stateFrame)
                    {
                        case 0:
                            storyScroll = 0;
                            setState(STATE_STORY);
                            break;
                        case 1:
                            storyScroll = 0;
                            setState(STATE_HEROES);
                            showSecondText =
                                false;
                            break;
                        case 2:
                            storyScroll = 0;
                            setState(STATE_SKILLS);
                            break;
                        case 3:
                            storyScroll = 0;
                            setState(STATE_CONTROLS);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // Same counter rule as drawGameMenu: it holds at 6..10 while open.
        menuStep = (byte)((menuStep >= 10) ? 6
                          : (menuStep + 1));
    }

    /**
     * The title menu's sound screen. paint translates g by the negative camera origin for this
     * state, and the text positions here add the origin back.
     */
    private void drawSoundScreen(Graphics g)
    {
        fillScreen(g, 0);
        drawMovingBackground();
        g.setFont(SMALL_FONT);

        SpriteRenderer.drawRegion(60, 62, 24, spriteRects[3], 36, (byte)0, 50);

        String[] key = {"\u0417\u0432\u0443\u043a"};

        String[] val = {"\u0414\u0430", "\u041d\u0435\u0442"};

        for (int i = 0; i < key.length; i++)
        {
            SpriteRenderer.drawText((byte)4, key[i], 70 + Camera.originX,
                         90 +
                         30 * i + Camera.originY, Graphics.HCENTER | Graphics.TOP,
                         0xffffff, 50);
            SpriteRenderer.drawText((byte)4, val[yesNoChoice], 110 +
                         Camera.originX,
                         90 + 30 * i + Camera.originY,
                         Graphics.HCENTER | Graphics.TOP, 0xffffff, 50);
        }

        if (soundOn)
            music.play(0);
        else
            music.stop();
    }

    /**
     * 普通按键处理响应逻辑
     * @param keyCode 按键值
     */
    public void keyPressed(int keyCode)
    {
        // keyHeld is set on every press, whatever the state.
        keyHeld = true;
        switch (currentState)
        {
            case STATE_LOGO_1:
                // Any key skips the current logo.
                setState(STATE_LOGO_2);
                break;
            case STATE_LOGO_2:
                setState(STATE_LOGO_3);
                break;
            case STATE_LOGO_3:
                SpriteRenderer.releaseImage(25);
                setState(STATE_TRANSLATOR);
                break;

            case STATE_TITLE:
                switch (keyCode)
                {
                    case KEY_SOFT_LEFT:
                        setState(STATE_MAIN_MENU);
                        break;
                    default:
                        break;
                }
                break;

            case STATE_MAIN_MENU:
            {
                switch (keyCode)
                {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:

                        switch (stateFrame)
                        {
                            case 0:
                            {
                                // 读取存档
                                loadGame();
                                // The twelve backdrop images fetched on the translator screen are
                                // released before a level loads. Options, sound and about keep
                                // them because those screens draw the backdrop.
                                SpriteRenderer.releaseImage(74);
                                SpriteRenderer.releaseImage(75);
                                SpriteRenderer.releaseImage(77);
                                SpriteRenderer.releaseImage(76);
                                SpriteRenderer.releaseImage(83);
                                SpriteRenderer.releaseImage(86);
                                SpriteRenderer.releaseImage(87);
                                SpriteRenderer.releaseImage(99);
                                SpriteRenderer.releaseImage(97);
                                SpriteRenderer.releaseImage(100);
                                SpriteRenderer.releaseImage(98);
                                SpriteRenderer.releaseImage(78);
                                setState(STATE_LEVEL_LOAD);
                                break;
                            }
                            case 1:
                                SpriteRenderer.releaseImage(74);
                                SpriteRenderer.releaseImage(75);
                                SpriteRenderer.releaseImage(77);
                                SpriteRenderer.releaseImage(76);
                                SpriteRenderer.releaseImage(83);
                                SpriteRenderer.releaseImage(86);
                                SpriteRenderer.releaseImage(87);
                                SpriteRenderer.releaseImage(99);
                                SpriteRenderer.releaseImage(97);
                                SpriteRenderer.releaseImage(100);
                                SpriteRenderer.releaseImage(98);
                                SpriteRenderer.releaseImage(78);
                                setState(STATE_NEW_GAME);
                                break;
                            case 2:
                                setState(STATE_OPTIONS);
                                break;
                            case 3:
                                setState(STATE_TITLE_SOUND);
                                break;
                            case 4:
                                setState(STATE_ABOUT);
                                break;
                            case 5:
                            {
                                // The music is stopped and closed before the thanks screen, which
                                // quits after 11 frames.
                                music.stop();
                                music.close();
                                setState(STATE_THANKS);
                                break;
                            }
                            default:
                                break;
                        }
                        break;

                    case KEY_RIGHT:
                    case KEY_6:
                        // The six items wrap in both directions. Setting animStep to 0 restarts
                        // the cursor sweep for the new item.
                        stateFrame = (stateFrame == 5) ? 0 : (stateFrame + 1);
                        animStep = 0;
                        break;

                    case KEY_LEFT:
                    case KEY_4:
                        stateFrame = (stateFrame == 0) ? 5 : (stateFrame - 1);
                        animStep = 0;
                        break;

                    default:
                        break;
                }

                break;
            }

            case STATE_GAME_MENU:
            {
                switch (keyCode)
                {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        // Starts the closing animation. drawGameMenu acts on the selection only
                        // after the animation has played.
                        menuExiting = true;
                        menuAnimStep = 0;
                        break;
                    case KEY_DOWN:
                    case KEY_8:
                        // The four items wrap in both directions.
                        stateFrame = (stateFrame == 3) ? 0 : (stateFrame + 1);
                        break;
                    case KEY_UP:
                    case KEY_2:
                        stateFrame = (stateFrame == 0) ? 3 : (stateFrame - 1);
                        break;
                    default:
                        break;
                }
                break;
            }

            case STATE_TITLE_SOUND:
            case STATE_GAME_SOUND:
            {
                switch (keyCode)
                {
                    case KEY_BACK:
                    case KEY_SOFT_RIGHT:
                    case KEY_5:
                    {
                        // yesNoChoice 0 means sound on and 1 means off. Confirming writes soundOn
                        // again and returns to the screen that opened this one: the title menu for
                        // STATE_TITLE_SOUND, the in-game menu for STATE_GAME_SOUND.
                        if (yesNoChoice == 1)
                        {
                            soundOn = false;
                        }
                        else
                        {
                            soundOn = true;
                        }
                        setState(previousState);
                        break;
                    }

                    case KEY_SOFT_LEFT:
                    case KEY_RIGHT:
                    case KEY_LEFT:
                    case KEY_DOWN:
                    case KEY_UP:
                    case KEY_2:
                    case KEY_4:
                    case KEY_6:
                    case KEY_8:
                        // Any direction key or the left soft key toggles the choice and applies it
                        // at once; the music follows on the next frame.
                        yesNoChoice =
                            (yesNoChoice == 0) ? 1 : 0;
                        if (yesNoChoice == 1)
                        {
                            soundOn = false;
                            break;
                        }
                        soundOn = true;
                        break;
                    default:
                        break;
                }
                break;
            }

            case STATE_OPTIONS:
            {
                switch (keyCode)
                {
                    // The right soft key leaves the menu. After the closing animation,
                    // menuConfirmed makes drawOptionsMenu return to a menu instead of opening a
                    // topic.
                    case KEY_SOFT_RIGHT:
                        stateFrame =
                            0;
                        menuStep =
                            0;
                        menuConfirmed =
                            true;
                        optionsExiting =
                            true;
                        break;

                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        menuStep =
                            0;
                        optionsExiting =
                            true;
                        break;

                    case KEY_DOWN:
                    case KEY_8:
                        stateFrame = (stateFrame == 3) ? 0 : (stateFrame +
                            1);
                        break;

                    case KEY_UP:
                    case KEY_2:
                        stateFrame = (stateFrame == 0) ? 3 : (stateFrame -
                            1);
                        break;
                    default:
                        break;
                }
                break;
            }

            case STATE_ABOUT:
            case STATE_STORY:
            {
                switch (keyCode)
                {
                    case KEY_BACK:
                    case KEY_SOFT_RIGHT:
                        // Story is opened from the options menu and About from the main menu, so
                        // previousState returns each to the menu it came from.
                        setState(previousState);
                        break;
                    default:
                        break;
                }
                break;
            }

            // 游戏进行中
            case STATE_PLAY:
            {
                // GameState sees every key first, including the soft keys handled below.
                gameState.handleKeyPress(keyCode);
                switch (keyCode)
                {
                    case KEY_SOFT_RIGHT:
                        menuAnimStep = 0;
                        setState(STATE_GAME_MENU);
                        break;

                    case KEY_SOFT_LEFT:
                        setState(STATE_PAUSE);
                        // The music is stopped only when the sound choice is on.
                        if (yesNoChoice == 0)
                        {
                            music.stop();
                        }
                        break;
                    default:
                        break;
                }
                break;
            }

            case STATE_CONTINUE:
            {
                switch (keyCode)
                {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        switch (stateFrame)
                        {
                            case 0:
                            {
                                // Continue reloads the save and then rebuilds the level.
                                loadGame();
                                setState(STATE_LEVEL_LOAD);
                                break;
                            }
                            case 1:
                                // The return to the title goes through STATE_BACK_TO_OPTIONS.
                                setState(STATE_BACK_TO_OPTIONS);
                                break;
                            case 2:
                            {
                                setState(STATE_THANKS);
                                music.stop();
                                music.close();
                                break;
                            }
                            default:
                                break;
                        }
                        break;

                    case KEY_DOWN:
                    case KEY_8:
                        // The three items wrap in both directions.
                        stateFrame = (stateFrame + 1 >= 3) ? 0 : (stateFrame +
                            1);
                        break;

                    case KEY_UP:
                    case KEY_2:
                        stateFrame = (stateFrame - 1 <= -1) ? 2 : (stateFrame -
                            1);
                        break;
                    default:
                        break;
                }
                break;
            }

            // 暂停中
            case STATE_PAUSE:
                switch (keyCode)
                {
                    case KEY_SOFT_LEFT:
                        setState(STATE_PLAY);
                        if (yesNoChoice == 0)
                        {
                            music.play(0);
                        }
                        break;
                    default:
                        break;
                }
                break;

            // 对话翻页
            case STATE_DIALOG:
            {
                switch (keyCode)
                {
                    case KEY_FIRE:
                    case KEY_5:
                        // Keys are ignored while the box is opening or closing: stateFrame must be
                        // past 4, and the text must not already be finished.
                        if (!textFinished && stateFrame > 4)
                        {
                            // Worked example with 9 characters per line and a 30-character text:
                            // (30 + 8) / 9 = 4 lines, so pages 0 and 2 exist. On page 0, 0 < 4 -
                            // 2, so a first press completes the reveal by setting the timer to 18
                            // and a second press moves to page 2. On page 2 that test fails, so
                            // the next presses complete the reveal and then finish the text.
                            if (textPage < (textBuffer[textIndex].toCharArray().length
                                + charsPerLine - 1) / charsPerLine - 2)
                            {
                                if (textPageTimer < 18)
                                {
                                    textPageTimer = 18;
                                }
                                else
                                {
                                    textPage += 2;
                                    textPageTimer = 0;
                                }
                            }
                            else if (textPageTimer < 18)
                            {
                                textPageTimer = 18;
                            }
                            else
                            {
                                textFinished = true;
                                stateFrame = 0;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            }

            case STATE_TRANSLATOR:
            {
                if (stateFrame > 1)
                {
                    setState(STATE_TITLE);
                }
                break;
            }

            case STATE_HEROES:
            {
                switch (keyCode)
                {
                    case KEY_SOFT_RIGHT:
                        setState(STATE_OPTIONS);
                        break;

                    case KEY_RIGHT:
                    case KEY_6:
                        // Changing hero restarts the scroll and shows the story text first.
                        stateFrame =
                            (stateFrame == 2) ? 0 : (stateFrame + 1);
                        pageScroll = 0;
                        showSecondText = false;
                        break;

                    case KEY_LEFT:
                    case KEY_4:
                        stateFrame =
                            (stateFrame == 0) ? 2 : (stateFrame - 1);
                        pageScroll = 0;
                        showSecondText = false;
                        break;

                    case KEY_DOWN:
                    case KEY_8:
                        // Up and down both toggle between the scrolling text and the hint lines.
                        showSecondText = !showSecondText;
                        break;

                    case KEY_UP:
                    case KEY_2:
                        showSecondText = !showSecondText;
                        break;
                    default:
                        break;
                }
                break;
            }

            case STATE_SKILLS:
            {
                switch (keyCode)
                {
                    case KEY_SOFT_RIGHT:
                        setState(STATE_OPTIONS);
                        break;
                    case KEY_RIGHT:
                    case KEY_6:
                        // The five pages wrap in both directions.
                        stateFrame =
                            (stateFrame == 4) ? 0 : (stateFrame + 1);
                        break;

                    case KEY_LEFT:
                    case KEY_4:
                        stateFrame =
                            (stateFrame == 0) ? 4 : (stateFrame - 1);
                        break;
                    default:
                        break;
                }
                break;
            }

            case STATE_CONTROLS:
            {
                switch (keyCode)
                {
                    case KEY_SOFT_RIGHT:
                        setState(STATE_OPTIONS);
                        break;
                    default:
                        break;
                }
                break;
            }

            case STATE_GAME_HELP:
            {
                switch (keyCode)
                {
                    case KEY_SOFT_RIGHT:
                        setState(previousState);
                        break;
                    case KEY_RIGHT:
                    case KEY_6:
                        // Paging stops at the ends instead of wrapping; drawHelpPage sets
                        // helpPageCount.
                        if (stateFrame < helpPageCount - 1)
                        {
                            stateFrame++;
                        }
                        break;
                    case KEY_LEFT:
                    case KEY_4:
                        if (stateFrame > 0)
                        {
                            stateFrame--;
                        }
                        break;
                    default:
                        break;
                }
                break;
            }

            default:
                break;
        }
    }

    public void keyReleased(int keyCode)
    {
        // Only STATE_PLAY passes key releases on to GameState.
        keyHeld = false;
        if (currentState == STATE_PLAY)
        {
            gameState.handleKeyRelease();
        }
    }

    private void drawBackToOptions(Graphics g)
    {
        Camera.setOrigin(0, 0);
        g.setFont(SMALL_FONT);
        SpriteRenderer.drawText((byte)4, "\u041d\u0430\u0437\u0430\u0434 \u043a \u043e\u043f\u0446\u0438\u044f\u043c", 88, 110,
                     Graphics.HCENTER | Graphics.TOP, 0xffffff, 1);
        if (stateFrame == 1)
        {
            SpriteRenderer.releaseImages(new int[0]);
        }
        // Returns to the title menu after 11 frames. fromGameMenu is cleared so that the options
        // menu later backs out to the title.
        if (++stateFrame > 10)
        {
            fromGameMenu = false;
            setState(STATE_MAIN_MENU);
        }
    }

    /**
     * Commands are drawn in sorted order, then the count is reset so each paint starts with an
     * empty queue.
     */
    private void flushDrawQueue(Graphics g)
    {
        sortDrawQueue();
        for (int i = 0; i < SpriteRenderer.commandCount; i++)
        {
            SpriteRenderer.renderCommand(g, SpriteRenderer.commandOrder[i]);
        }
        SpriteRenderer.commandCount = 0;
    }

    // 按图层插入排序绘制队列
    private void sortDrawQueue()
    {
        // Insertion sort of commandOrder, which holds indexes into the command arrays, by
        // ascending layer. An entry only moves past strictly larger layers, so commands on the
        // same layer keep their queue order. For example, layers 50, 10, 50 in order 0, 1, 2
        // become 1, 0, 2.
        for (int i = 1; i < SpriteRenderer.commandCount; i++)
        {
            if (SpriteRenderer.commandLayers[SpriteRenderer.commandOrder[i]]
                < SpriteRenderer.commandLayers[SpriteRenderer.commandOrder[i - 1]])
            {
                int current = SpriteRenderer.commandOrder[i];
                int j = i - 1;
                do
                {
                    SpriteRenderer.commandOrder[j + 1] = SpriteRenderer.commandOrder[j];
                }
                while (--j >= 0 && SpriteRenderer.commandLayers[current]
                       < SpriteRenderer.commandLayers[SpriteRenderer.commandOrder[j]]);
                SpriteRenderer.commandOrder[j + 1] = current;
            }
        }
    }

    /**
     * When the canvas becomes visible again, the music restarts if the sound choice is on. A game
     * paused by hideNotify or by the left soft key resumes, with a repaint.
     */
    public void showNotify()
    {
        if (yesNoChoice == 0)
        {
            music.play(0);
        }
        if (currentState == STATE_PAUSE)
        {
            setState(STATE_PLAY);
            repaint();
        }
    }

    /**
     * When the canvas is hidden, the music stops once per hide, and play moves to STATE_PAUSE with
     * a repaint so the pause text shows.
     */
    public void hideNotify()
    {
        if (!wasHidden)
        {
            music.stop();
            wasHidden =
                true;
        }
        if (currentState == STATE_PLAY)
        {
            setState(STATE_PAUSE);
            repaint();
        }
    }

    /**
     * Deleting a store that does not exist throws RecordStoreNotFoundException, which is caught
     * here, so the first save can call this unconditionally.
     */
    public void deleteSaveRecord()
    {
        try
        {
            RecordStore.deleteRecordStore("Atlantis");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Passing true creates the store if needed, so when no save exists this opens an empty store.
     */
    private void openSaveRecord()
    {
        try
        {
            // On failure recordStore keeps its earlier reference and the error is only printed.
            recordStore =
                RecordStore.openRecordStore("Atlantis",
                                            true);
        }
        catch (Exception ex1)
        {
            ex1.printStackTrace();
        }
    }

    /**
     * Writes a single record: mapId, previousMapId, partySize, entryPoint and currentHero as
     * bytes, then every itemFlags byte, every eventFlags byte row by row, and every actorData
     * value as a short. No lengths are stored, so loadGame reads correctly only while these arrays
     * keep the sizes they had at save time. Deleting and reopening the store first leaves just
     * this record, which gets id 1 in a fresh RMS store, the id loadGame reads.
     */
    public void saveGame() throws Exception
    {
        gameState.syncHeroData();

        deleteSaveRecord();
        openSaveRecord();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeByte(gameState.mapId);
        dos.writeByte(gameState.previousMapId);
        dos.writeByte(gameState.partySize);
        dos.writeByte(GameState.entryPoint);
        dos.writeByte(GameState.currentHero);

        for (int i = 0; i < GameState.itemFlags.length; i++)
        {
            dos.writeByte(GameState.itemFlags[i]);
        }

        for (int i = 0; i < GameState.eventFlags.length; i++)
        {
            // Every row is written with the length of row 1, so the tables must be rectangular.
            for (int j = 0; j < GameState.eventFlags[1].length; j++)
            {
                dos.writeByte(GameState.eventFlags[i][j]);
            }
        }
        for (int i = 0; i < GameState.actorData.length; i++)
        {
            for (int j = 0; j < GameState.actorData[1].length;
                 j++)
            {
                dos.writeShort(GameState.actorData[i][j]);
            }
        }
        byte[] data = baos.toByteArray();
        baos.close();
        dos.close();
        try
        {
            recordStore.addRecord(data, 0, data.length);
        }
        finally
        {
            // The store is closed even if addRecord throws; the exception still reaches the
            // caller.
            recordStore.closeRecordStore();
        }
    }

    /**
     * Reads the record written by saveGame, in the same order, straight into GameState. It prints
     * the error and returns false if anything fails, including when no save exists and record 1 is
     * missing. Values read before a failure stay in GameState.
     */
    public boolean loadGame()
    {
        openSaveRecord();
        try
        {
            ByteArrayInputStream bais =
                new ByteArrayInputStream(recordStore
                                         .getRecord(0x0001));
            DataInputStream dis = new DataInputStream(bais);
            bais.close();
            dis.close();
            gameState.mapId = dis.readByte();
            gameState.previousMapId = dis.readByte();
            gameState.partySize = dis.readByte();
            GameState.entryPoint = dis.readByte();
            GameState.currentHero = dis.readByte();

            for (int i = 0; i < GameState.itemFlags.length; i++)
            {
                GameState.itemFlags[i] = dis.readByte();
            }

            for (int i = 0; i < GameState.eventFlags.length; i++)
            {
                for (int j = 0; j < GameState.eventFlags[1].length; j++)
                {
                    GameState.eventFlags[i][j] =
                        dis.readByte();
                }
            }
            for (int i = 0; i <
                 GameState.actorData.length; i++)
            {
                for (int j = 0; j < GameState.actorData[1].length;
                     j++)
                {
                    GameState.actorData[i][j] =
                        dis.readShort();
                }
            }

            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
            try
            {
                recordStore.closeRecordStore();
            }
            catch (RecordStoreException ex)
            {
            }
            e.printStackTrace();
            System.out.println("READ ERROR!");
            return false;
        }

        return true;
    }
}
