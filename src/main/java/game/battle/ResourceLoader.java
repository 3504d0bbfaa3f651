/*
 * Loads the UI images a game canvas needs in numbered steps and draws a two-line dialog box along
 * the bottom of the screen. A loading loop calls loadImagesForStage with even step numbers. Each
 * step fills a few static image fields, skipping those already set, then asks for garbage
 * collection. showScript takes a speaker id and a text index, picks one of three layouts from
 * the speaker's side, wraps the text to fit and marks inline @n^ and &n^ tags per character.
 * paintStatusBar reads that shared static state, so the constructor and the steps that set
 * uiSheet, headerImage and borderImage must run before it.
 */
package game.battle;

import game.story.StoryController;
import app.util.ResourceUtil;
import app.actor.Actor;
import app.actor.SpriteBank;
import app.actor.TaskRegistry;
import app.gamedata.Inventory;
import app.battle2.BattleScreen;
import app.battle2.Hero;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.SkillMenu;
import game.stage.PatrolStage;
import app.battle.SecondRole;
import game.stage.BlinkingTile;
import game.stage.ScrollingEnemy;
import app.battle.BossUnit;
import app.battle.FirstRole;
import app.battle.EnemyUnit;
import app.battle2.SkillScreen;
import app.map.TileMap;
import app.util.FixedMath;
import app.battle.EnemySprite;
import game.stage.IntroScene;
import app.map.Door;
import app.map.ThingLoader;
import app.util.Queue;
import app.battle.ThirdRole;
import game.story.BattleState;
import game.stage.Unit;
import game.stage.MonsterTable;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏画布：加载界面资源并绘制对话框
 */
public final class ResourceLoader extends Canvas implements Runnable {

    // UI.png
    // ===== 图标与静态资源 =====
    /**
     * Sheet for the status icons, cut out using the layout regions 112 to 119.
     */
    public static Image uiSheet;
    // 横条
    /**
     * Its height serves as the vertical padding unit throughout paintDetails, and a region of it
     * is drawn as the bottom bar.
     */
    public static Image headerImage;
    // 竖条
    /**
     * selectorImage is a horizontal strip of square frames whose side equals the image height,
     * selected by frame number.
     */
    /**
     * Only its width is read here, as the horizontal margin for panels, the icon position and the
     * description wrap width.
     */
    private static Image borderImage;

    // kunwu.png
    private static Image iconImage2;

    // jile.png
    private static Image background;
    /**
     * Loaded in step 16 from jile2.png, together with background; the next field comes from
     * jile3.png.
     */
    private static Image dancerImageRight;
    private static Image dancerImageCenter = null;

    // xiaoyao.png
    private static Image guardImage;

    // guying.png
    private static Image gamblerImage;

    // heichao.png
    private static Image frameImage;

    // wuxin.png
    public static Image maskImage;

    // haiwang.png
    public static Image logoImage;

    // shennong.png
    public static Image alchemistImage = null;

    // stuff.png
    /**
     * Holds a row of square frames whose side equals the image height. Frame n starts at x = n *
     * height, so frame 3 of a 16-pixel strip starts at x 48.
     */
    private static Image selectorImage;

    // shanyao.png
    public static Image guardianImageA = null;
    /**
     * Filled from shanyao2.png by loadShanyaoImages, alongside guardianImageA.
     */
    public static Image bufferImage;

    // 地图图片
    private static Image dituImage = null;
    /**
     * Loaded in step 50 from ditu2.png; animFrames on the next line comes from ditu3.png.
     */
    private static Image cursorImage = null;
    private static Image animFrames;

    // win.png
    private static Image buttonImage = null;

    // over.png
    private static Image backImage;

    // select.png
    public static Image arrowImage = null;
    // tanhao.png
    private static Image cursorImage3;
    /**
     * Loaded from tanhao2.png and tanhao3.png in step 42, and iconStrip from tanhao4.png in step
     * 44. These three and cursorImage3 have no null check, so repeating those steps loads them
     * again.
     */
    private static Image arrowImageOn = null;
    private static Image arrowImageOff = null;
    private static Image iconStrip = null;

    public static Image background2;

    /**
     * Static, yet set by the constructor, so the most recently built instance decides the sizes
     * used by every static text method such as showScript.
     */
    /**
     * charWidth is used as a fixed glyph width for centring and column offsets, and lineHeight as
     * the height of one text row.
     */
    private static int screenWidth;
    private static int screenHeight;
    // 单个字宽度
    /**
     * Text width is always computed as charWidth times the string length, which is how names are
     * centered and values offset.
     */
    /**
     * charWidth is used as the width of one full-width character and lineHeight as the height of
     * one text row, in every dialog size and wrap calculation.
     */
    private static int charWidth;
    /**
     * One text row; the stat rows, the gold line and the list spacing are all measured in
     * multiples of it.
     */
    private static int lineHeight;
    // task.png
    private static Image badgeImage;
    // xing.png
    private static Image cornerImage;

    /**
     * Reset to 0 whenever parseTextLines lays out a new pair of lines.
     */
    /**
     * Choice made with direction keys while a prompt is open: 1 after key 4 or 10, 2 after key 6
     * or 12, and 0 means plain text with no choice. If both key groups are down in one frame, 2
     * wins because it is set last.
     */
    /**
     * 0 means no choice arrow. drawDialogLine raises it to 1 when a prompt row appears, and the
     * values 1 and 2 pick which of two arrow positions is drawn.
     */
    public static byte pendingAction;
    /**
     * Cleared by showScript once a new page has been wrapped and parsed.
     */
    /**
     * Set when the dialog for too little exp replaces the current one, so the end-of-dialog
     * effects below are skipped when that dialog is dismissed.
     */
    private static boolean loadedFlag = false;
    /**
     * Reset to 0 at the start of showScript.
     */
    public static byte dialogStep;

    // 对话数据：[0] 说话者，[1] 文本索引
    /**
     * Read in triples from currentSlot: the entry at currentSlot is a text style id, and the one
     * after it indexes StoryController dialogTexts.
     */
    /**
     * Read at currentSlot for the speaker id and at currentSlot + 2 for the portrait variant, so it
     * needs at least currentSlot + 3 entries.
     */
    private static short[] offsets;

    /**
     * Character counts of the two visible lines; a count of 0 or less leaves that line untouched
     * in both the reveal and the confirm steps.
     */
    /**
     * Character counts of the two visible rows; a count of 0 leaves that row undrawn.
     */
    private static byte[] lineLengths = new byte[2]; // 两行当前的长度
    /**
     * Entry 0 belongs to the upper visible line, entry 1 to the lower.
     */
    /**
     * For each row, the index of the last revealed character; drawing covers indices 0 through this
     * value.
     */
    private static byte[] cursorPos = new byte[2]; // 两行当前的显示位置
    /**
     * Row 0 and row 1 hold a level per character of the upper and lower line; reveal raises levels
     * up to 3, and a line counts as fully shown only when every level is at least 3.
     */
    /**
     * A draw code for each row and character: 0 to 3 are glyph stages, 10 to 14 are inline images
     * and 100 to 102 highlight the next glyph. Any other code draws nothing and takes no width.
     */
    private static byte[][] actionTable = new byte[2][]; // 两行每个字的标记

    /**
     * Dialog layout chosen by setTextStyleForId. Mode 0 puts the text on the left with a separator
     * 46 pixels from the right edge, mode 1 puts the text right of a separator at x 43, and mode 2
     * has no separator. It keeps its old value when a listed speaker is not found among the
     * actors.
     */
    /**
     * Picks which margin formula sets bootMode when a new text block loads; values other than 0, 1
     * and 2 leave bootMode unchanged.
     */
    /**
     * Header layout: 0 puts the portrait on the right with the name right-aligned beside it, 1 puts
     * a mirrored portrait on the left with the name after it, and 2 draws the name only, at the
     * text x.
     */
    private static byte mode;
    // 每行多少个字
    /**
     * Characters per wrapped line, computed from the screen width each time a block loads.
     */
    private static byte bootMode;
    // 当前显示的首行
    /**
     * Index into textLines of the upper visible line; the lower one is lineIndex + 1, and a page
     * turn adds 2.
     */
    /**
     * Index of the first visible row in the row array; the second visible row is lineIndex + 1.
     */
    /**
     * First wrapped line drawn in the text window; kept at or below maxScroll by updateScroll.
     */
    static int lineIndex;
    // 分行后的文本
    /**
     * Static, but written through this by the weapon and armor detail loaders with the wrapped
     * text for the selected entry.
     */
    private static String[] textLines;

    /**
     * One index shared by every parallel item array, and by the BattleState rows in the detail
     * loaders.
     */
    /**
     * Row drawn highlighted on the quest screens. In state 21 it also indexes buttonLabels, and in
     * state 16 it indexes the queue row whose progress is shown.
     */
    /**
     * Selected row in whichever list is open. It indexes itemNames in the item list and indices in
     * the skill list.
     */
    private int selectedIndex = -1;
    /**
     * Set by setChoice; only non-negative values switch the choice on.
     */
    /**
     * Scene number read by advanceScene, where -1 means no scene is running. Values 0 to 67 have a
     * branch. Any other value lands in the default branch, which does nothing, so the scene never
     * reaches an end step and ActionNpc.scriptActive is left as it was.
     */
    /**
     * Set to -1 by every routine on the call that finishes its scene, together with phase and
     * ScriptState.active.
     */
    /**
     * Each scene's last step sets this to -1, together with phase and GameState.busy.
     */
    /**
     * Cleared to -1 together with phase whenever a script finishes.
     */
    /**
     * Set to -1 together with phase whenever a step sequence ends.
     */
    public static int pendingState = -1;
    public static byte pendingEvent = -1;
    private short menuCursor = 0;
    public byte menuPage = 0;
    /**
     * Packed source rectangles in uiSheet, four entries each (x, y, width, height); for example,
     * entries 24 to 27 are the top-left corner piece that drawBackground uses.
     */
    // ===== 布局参数 =====
    /**
     * Read in groups of four starting at 140 and 144 as arguments to ResourceUtil.drawTransformed;
     * entries 142 and 146 also centre those markers, 143 and 147 offset the list rows, and 3, 18,
     * 54, 55 and 102 size the tab band, arrows and panel.
     */
    /**
     * Fixed slots are used as offsets (2, 3, 18, 54, 55) and as two sprite rectangles on uiSheet
     * (140–143 and 144–147). In those rectangles the third value is used as a width for centring
     * and the fourth as a height for spacing.
     */
    /**
     * Screen coordinates and UI-sheet source rectangles. Entries 0–3, 124–127 and 140–147 are read
     * in groups of four as image regions, and entries 58 and 59 serve as the digit step and
     * vertical offset around drawNumber.
     */
    /**
     * Coordinate table: entries 58 and 59 offset the level number, and entries 112 to 119 hold the
     * two status-icon regions, each as four values.
     */
    private short[] layout;
    private int frameTick = 0;
    public static Image overlayImage = null;
    private int offsetX = 0;
    private int offsetY = 0;
    private boolean confirmShown = false;
    private byte subTabIndex = 0;
    public static byte sceneType = 0;
    public static byte sceneState = 0;
    private short[] statValues = new short[5];
    private short listTop = 0;
    private short listCursor = 0;
    private String[] itemNames;
    private int panelX = 0;
    private int panelY = 0;
    private int panelWidth = 0;
    private int panelHeight = 0;
    private int rowHeight = 0;
    /**
     * Recomputed on every paint from the list area height, so it reflects the last painted layout.
     * The loaders reset it to 0.
     */
    /**
     * Number of list rows that fit in the panel. It is recomputed on every paint of either list,
     * so the key handling always uses the current panel height.
     */
    private int visibleRows;
    private short selectedItem = 0;
    private short selectedSkill = 0;
    private short selectedQuest = 0;
    private short selectedMap = 0;
    private short selectedEssence = 0;
    private short selectedSlot = 0;
    private short selectedRole = 0;
    private int scrollX = 0;
    private int scrollY = 0;
    private int scrollMax = 0;
    private int timer = 0;
    private int animTimer = 0;
    private int flashTimer = 0;
    private static String[] labels2 = new String[]{"\u751f\u547d", "\u9b54\u6cd5", "\u5347\u7ea7\u6240\u9700\u7ecf\u9a8c"};
    private static String[] mainMenuLabels = new String[]{"\u88c5\u5907", "\u9053\u5177", "\u6280\u80fd", "\u65e5\u5fd7", "\u5730\u56fe",
            "\u7cbe\u5143", "\u4efb\u52a1"};
    /**
     * Must hold at least six entries, because paintDetails reads statLabels[0] to [5] for the
     * value offsets. Its length sets how many label rows are drawn.
     */
    private static String[] statLabels = new String[]{"\u653b\u51fb", "\u9632\u5fa1", "\u56de\u907f", "\u547d\u4e2d",
            "\u654f\u6377", "\u7206\u51fb"};
    private static String[] equipNames = new String[]{"\u6b66\u5668", "\u5934\u76d4", "\u62a4\u7532", "\u62a4\u8db3",
            "\u9970\u7269"};
    private static String[] classNames = new String[]{"\u5251\u5ba2", "\u533b\u5e08", "\u9053\u58eb", "\u523a\u5ba2",
            "\u533b\u5e08"};
    private String message = null;
    private String[] messageLines = null;
    private short messageTimer = 0;
    private short messageType = 0;
    private String[] questNames;
    private String[] questTexts;
    private short[] questIds;
    /**
     * The id list used by rebuildNameList when tabCursor is 0.
     */
    private short[] itemIds;
    /**
     * Filled only by initItemLists, from column 1 of each consumable slot row.
     */
    private short[] itemCounts;
    private short[] skillIds;
    private short[] skillLevels;
    private int lastSelection = -1;
    private boolean listChanged = false;
    private short[] mapIds;
    private short[] mapPositions;
    private String[] mapNames;
    private int cursorX = 0;
    private int cursorY = 0;
    private int cursorStep = 0;
    private short[] recordValues = new short[]{9999, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private byte shopMode = 0;
    private byte shopTab = 0;
    private short priceTotal = 0;
    private short buyCount = 0;
    private short[] shopItemIds;
    private short[] shopPrices;
    private short[] shopCounts;
    private String[] shopNames;
    private short tradeCursor = 0;
    private short tradeTop = 0;
    private String[] logLines;
    private short[] logIds;
    private String[] shopTabs = new String[]{"\u88c5\u5907", "\u9053\u5177", "\u7cbe\u5143"};
    private int[] equipBonus = new int[5];
    private short pageCount = 1;
    private String[] detailLines;
    private static Image spriteSheet;
    /**
     * Sprite-sheet rectangles, read in consecutive groups of four (for example 76–79 or 88–91) as
     * the source region for drawTransformed. Single entries such as 19, 23 and 91 are also used as
     * heights.
     */
    /**
     * Shared coordinate table for the slot row; the code reads entries 20 to 99, with 70 as the
     * row's left edge, 22 as the slot spacing and 23 as the frame height above the bottom of the
     * screen.
     */
    /**
     * Frame table for spriteSheet: frame n occupies entries n*4 to n*4+3.
     */
    private static short[] fireData;
    private static Image buttonImage2;
    private short elementIndex = 0;
    private String[] elementNames = new String[]{"\u65e0", "\u98ce", "\u706b", "\u96f7"};
    private short elementCursor = 0;
    private short elementLevel = 0;
    public static short fireLevel = 0;
    private static short fireCursor = 0;
    private static short fireTop = 0;
    private static short fireCount = 0;
    public static boolean soundOn = true;
    private short[] rewardIds;
    private short rewardCount;
    private String[] rewardTexts = null;
    public static boolean vibrationOn = true;
    private short promptIndex = 0;
    private String promptText;
    private short promptValue;
    private String titleText;
    private String hintText;
    /**
     * Filled by loadLogoImage with the decimal text of 4-byte integers, then rewritten in
     * place by paint through decodeString.
     */
    private static String[] encodedStrings = new String[20];
    /**
     * Holds the encrypted payload read by loadPayload, is replaced by the decrypted bytes, and
     * is cleared once the logo is built.
     */
    private static byte[] data = new byte[1083];
    private int stringIndex = 0;
    private long startTime;
    private static long lastTime;
    private static MIDlet midlet;
    private Image splashImage;
    private final byte[] buffer = new byte[256];
    private int posX;
    private int posY;
    private int areaWidth;
    private int areaHeight;
    private int step;
    private int count;
    private int total;
    private int length;
    private byte[] payload;
    private int[] pixels;
    private static int instanceCount = 0;
    private static int checksum0 = 19526;
    private static long checksum1 = -282501177;
    private static int checksum2 = -106482985;
    private static long checksum3 = 333655046;
    private static int checksum4 = 163930757;
    private static long checksum5 = -624049017;
    private static int checksum6 = -1480140048;
    private static long checksum7 = 466737406;
    private static int checksum8 = 19551;
    private static long checksum9 = 1402502940;
    private static int checksum10 = 1319798952;
    private static long checksum11 = 337966546;
    private static int checksum12 = -118880052;
    private static long checksum13 = 2080603819;
    private static int checksum14 = 3172577;
    private static long checksum15 = 2094005527;
    private static int checksum16 = -1480140048;
    private static long checksum17 = 3172577;
    /**
     * Expected results of the verifyChecksum methods for entries 18, 15 and 9 of
     * encodedStrings, with elapsedTime subtracted.
     */
    private static int checksum18 = 285017570;
    private static long checksum19 = 3172254;

    static {
        Object holder = null;
        byte[] scratch = new byte[1083];
        try {
            // Reads /_bb from the classpath into data once, when the class is first loaded. Any
            // failure, including a missing resource, is swallowed by the empty catch.
            InputStream resourceAsStream = "".getClass().getResourceAsStream("/_bb");
            resourceAsStream.read(data);
            resourceAsStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * 构造函数
     */
    public ResourceLoader(int width, int height, int charW, int lineH) {
        // These are static fields, so building another canvas changes the sizes used by the dialog
        // code for every caller. charWidth must be non-zero before showScript divides by it.
        screenWidth = width;
        screenHeight = height;
        charWidth = charW;
        lineHeight = lineH;
    }

    /**
     * 按加载步骤载入所需资源。
     *
     * @param stage 加载步骤
     */
    public final void loadImagesForStage(int stage) {
        // Only even steps from 16 to 56 do any work; any other value falls to default and returns.
        // An exception in a step is swallowed, so a failed load leaves that field and the later
        // ones of the same step null, and the caller is not told.
        try {
            switch (stage) {
                case 16:
                    // Each image here is loaded only while its field is null, so running a step
                    // twice does not reload these fields.
                    if (iconImage2 == null) {
                        iconImage2 = ResourceUtil.loadPackedImage("/ui.pkg", "kunwu.png");
                    }
                    if (background == null) {
                        background = ResourceUtil.loadPackedImage("/ui.pkg", "jile.png");
                    }
                    if (dancerImageRight == null) {
                        dancerImageRight = ResourceUtil.loadPackedImage("/ui.pkg", "jile2.png");
                    }
                    if (dancerImageCenter == null) {
                        dancerImageCenter = ResourceUtil.loadPackedImage("/ui.pkg", "jile3.png");
                    }
                    // Every case ends by requesting a collection, so memory freed while loading
                    // this step can be reclaimed before the next step loads more.
                    System.gc();
                    break;
                case 18:
                    // Unlike the image steps, this has no null check and reloads the instance
                    // fields layout and stats every time step 18 runs.
                    layout = stats = ResourceUtil.readPdat("/UI.pdat");
                    System.gc();
                    break;
                case 20:
                    if (uiSheet == null) {
                        uiSheet = ResourceUtil.loadPackedImage("/ui.pkg", "UI.png");
                    }
                    if (headerImage == null) {
                        headerImage = ResourceUtil.loadPackedImage("/ui.pkg", "hengtiao.png");
                    }
                    System.gc();
                    break;
                case 22:
                    if (borderImage == null) {
                        borderImage = ResourceUtil.loadPackedImage("/ui.pkg", "shutiao.png");
                    }
                    if (gamblerImage == null) {
                        gamblerImage = ResourceUtil.loadPackedImage("/ui.pkg", "guying.png");
                    }
                    System.gc();
                    break;
                case 24:
                    if (frameImage == null) {
                        frameImage = ResourceUtil.loadPackedImage("/ui.pkg", "heichao.png");
                    }
                    if (guardImage == null) {
                        guardImage = ResourceUtil.loadPackedImage("/ui.pkg", "xiaoyao.png");
                    }
                    System.gc();
                    break;
                case 26:
                    // getInstance is called before each static SpriteBank loader in steps 26 to
                    // 40; its return value is not kept.
                    SpriteBank.loadSpHuo();
                    System.gc();
                    break;
                case 28:
                    SpriteBank.loadSpFeng();
                    System.gc();
                    break;
                case 30:
                    SpriteBank.loadSpFadong();
                    System.gc();
                    break;
                case 32:
                    if (arrowImage == null) {
                        arrowImage = ResourceUtil.loadPackedImage("/ui.pkg", "select.png");
                    }
                    if (fireData == null) {
                        fireData = ResourceUtil.readPdat("/fireUI.pdat");
                    }
                    System.gc();
                    break;
                case 34:
                    if (buttonImage2 == null) {
                        buttonImage2 = ResourceUtil.loadPackedImage("/fireui.pkg", "select.png");
                    }
                    if (spriteSheet == null) {
                        spriteSheet = ResourceUtil.loadPackedImage("/fireui.pkg", "fireui.png");
                    }
                    System.gc();
                    break;
                case 36:
                    SpriteBank.loadSpDoor();
                    System.gc();
                    break;
                case 38:
                    SpriteBank.loadByhit();
                    System.gc();
                    break;
                case 40:
                    SpriteBank.loadHuifu();
                    System.gc();
                    break;
                case 42:
                    // Steps 42, 44 and 46 load without null checks, so each call replaces the
                    // existing images.
                    cursorImage3 = ResourceUtil.loadPackedImage("/ui2.pkg", "tanhao.png");
                    arrowImageOn = ResourceUtil.loadPackedImage("/ui2.pkg", "tanhao2.png");
                    arrowImageOff = ResourceUtil.loadPackedImage("/ui2.pkg", "tanhao3.png");
                    System.gc();
                    break;
                case 44:
                    iconStrip = ResourceUtil.loadPackedImage("/ui2.pkg", "tanhao4.png");
                    buttonImage = ResourceUtil.loadPackedImage("/ui2.pkg", "win.png");
                    System.gc();
                    break;
                case 46:
                    backImage = ResourceUtil.loadPackedImage("/ui2.pkg", "over.png");
                    iconImage = ResourceUtil.loadPackedImage("/ui2.pkg", "lv.png");
                    badgeImage = ResourceUtil.loadPackedImage("/ui2.pkg", "task.png");
                    cornerImage = ResourceUtil.loadPackedImage("/ui2.pkg", "xing.png");
                    // the scene marker, the hero's flash marker and the dialogue's @4^ icon
                    cursorImage2 = ResourceUtil.loadPackedImage("/ui2.pkg", "mark.png");
                    overlayImage = ResourceUtil.loadPackedImage("/ui2.pkg", "mark2.png");
                    background2 = ResourceUtil.loadPackedImage("/ui2.pkg", "icon.png");
                    System.gc();
                    break;
                case 48:
                    // Here the loader is called on the returned instance instead of statically.
                    SpriteBank.getInstance().loadSpLeiNormal();
                    System.gc();
                    break;
                case 50:
                    if (dituImage == null) {
                        dituImage = ResourceUtil.loadPackedImage("/ui.pkg", "ditu.png");
                    }
                    if (cursorImage == null) {
                        cursorImage = ResourceUtil.loadPackedImage("/ui.pkg", "ditu2.png");
                    }
                    if (animFrames == null) {
                        animFrames = ResourceUtil.loadPackedImage("/ui.pkg", "ditu3.png");
                    }
                    System.gc();
                    break;
                case 52:
                    if (selectorImage == null) {
                        selectorImage = ResourceUtil.loadPackedImage("/ui.pkg", "stuff.png");
                    }
                    System.gc();
                    break;
                case 54:
                    MonsterTable.loadAttributes();
                    System.gc();
                    break;
                case 56:
                    MonsterTable.loadDiaoBao();
                    System.gc();
                    // Returns rather than breaks, which has the same effect because nothing
                    // follows the switch.
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    // wuxin.png
    public static void loadWuxinImage() {
        // Lazy single load; once maskImage is set, later calls do nothing.
        if (maskImage == null) {
            maskImage = ResourceUtil.loadPackedImage("/ui.pkg", "wuxin.png");
        }
    }

    // haiwang.png
    public static void loadHaiwangImage() {
        if (logoImage == null) {
            logoImage = ResourceUtil.loadPackedImage("/ui.pkg", "haiwang.png");
        }
    }

    // shennong.png
    public static void loadShennongImage() {
        if (alchemistImage == null) {
            alchemistImage = ResourceUtil.loadPackedImage("/ui.pkg", "shennong.png");
        }
    }

    /**
     * Each field is checked on its own, so a later call loads only the image that is still
     * missing.
     */
    public static void loadShanyaoImages() {
        if (guardianImageA == null) {
            guardianImageA = ResourceUtil.loadPackedImage("/ui.pkg", "shanyao.png");
        }
        if (bufferImage == null) {
            bufferImage = ResourceUtil.loadPackedImage("/ui.pkg", "shanyao2.png");
        }
    }

    /**
     * Draws the dialog box over the bottom 50 pixels, then the blinking prompt, then the visible
     * text, in that order. It reads mode, textLines, lineLengths, cursorPos and actionTable as
     * showScript left them, so a page must be set first. Any exception silently ends the rest of
     * the drawing.
     */
    public final void paintStatusBar(Graphics g) {
        try {
            // Resets the clip to the whole screen so that a clip left by earlier drawing cannot
            // cut off the box.
            g.setClip(0, 0, screenWidth, screenHeight);
            final int dialogHeight = 50;

            // 背景
            g.setColor(0x240001);
            g.fillRect(0, screenHeight - dialogHeight, screenWidth, dialogHeight);

            // For example, a 320-pixel-high screen gives dialogY 270, so the box covers rows 270
            // to 319.
            final int dialogY = screenHeight - dialogHeight;

            // The top strip sits at dialogY and the bottom strip at dialogY + 46. With 4-pixel
            // strips, the frame therefore ends at dialogY + 50, the screen bottom. The 3x44 side
            // strips start at dialogY + 3 and fill the height between the two.
            ResourceUtil.drawTransformed(g, headerImage, 0, 0, screenWidth, 4, 0, dialogY, 0); // 上边框
            ResourceUtil.drawTransformed(g, headerImage, 0, 0, screenWidth, 4, 0, dialogY + 42 + 4, 0); // 下边框
            ResourceUtil.drawTransformed(g, borderImage, 0, 0, 3, 44, 0, dialogY + 3, 0); // 左边框
            ResourceUtil.drawTransformed(g, borderImage, 0, 0, 3, 44, screenWidth - 3, dialogY + 3, 0); // 右边框

            // 最外侧黑线
            g.setColor(0);
            // One-pixel black lines on both outer edges are drawn over the side strips.
            g.fillRect(0, dialogY, 1, dialogHeight);
            g.fillRect(screenWidth - 1, dialogY, 1, dialogHeight);

            // The corner pieces are 11x11 from the sheet and sit 2 pixels below the top of the
            // box. The 39x7 decorations that follow sit just outside the box at dialogY - 7.
            ResourceUtil.drawTransformed(g, uiSheet, 22, 9, 11, 11, screenWidth - 3 - 11 + 1, dialogY + 4 - 2, 0); // 右上角
            ResourceUtil.drawTransformed(g, uiSheet, 11, 9, 11, 11, 2, dialogY + 4 - 2, 0); // 左上角
            ResourceUtil.drawTransformed(g, uiSheet, 10, 0, 39, 7, 0, dialogY - 7, 0); // 框外左侧装饰
            ResourceUtil.drawTransformed(g, uiSheet, 0, 50, 39, 7, screenWidth - 39, dialogY - 7, 0); // 框外右侧装饰

            // 末行已显示完且带翻页标记时显示提示
            boolean mm = false;

            if (lineLengths[1] > 0) {
                if (cursorPos[1] >= lineLengths[1] - 1 && actionTable[1][lineLengths[1] - 1] >= 3) {
                    mm = true;
                }
            } else {
                if (cursorPos[0] >= lineLengths[0] - 1 && actionTable[0][lineLengths[0] - 1] >= 3) {
                    mm = true;
                }
            }

            // Mode 0 puts the separator 46 pixels from the right edge and the prompt 59 pixels in,
            // inside that right-hand area.
            if (mode == 0) { // 文本居左，右侧分隔线

                ResourceUtil.drawTransformed(g, borderImage, 0, 0, 3, 44, screenWidth - 46, dialogY + 3, 0);

                if (mm) { // 提示闪烁
                    // Game.tick % 3 picks the short 12x10 frame one tick in three. It is drawn 2
                    // pixels lower than the 12x12 frame, so both frames end at dialogY + 45 and
                    // the arrow bobs in place.
                    if ((GameState.frameTick % 3) == 0) {
                        ResourceUtil.drawTransformed(g, uiSheet, 59, 43, 12, 10, screenWidth - 59, dialogY + 35, 0);
                    } else {
                        ResourceUtil.drawTransformed(g, uiSheet, 59, 31, 12, 12, screenWidth - 59, dialogY + 33, 0);
                    }
                }

            } else if (mode == 1) { // 文本居右，左侧分隔线

                // Mode 1 puts the separator at x 43 on the left; the text is drawn from x 46, just
                // past it.
                ResourceUtil.drawTransformed(g, borderImage, 0, 0, 3, 44, 43, dialogY + 3, 0);

                if (mm) { // 提示闪烁
                    if ((GameState.frameTick % 3) == 0) {
                        ResourceUtil.drawTransformed(g, uiSheet, 59, 43, 12, 10, screenWidth - 16, dialogY + 35, 0);
                    } else {
                        ResourceUtil.drawTransformed(g, uiSheet, 59, 31, 12, 12, screenWidth - 16, dialogY + 33, 0);
                    }
                }

            } else if (mode == 2) { // 无分隔线

                if (mm) { // 提示闪烁
                    if ((GameState.frameTick % 3) == 0) {
                        ResourceUtil.drawTransformed(g, uiSheet, 59, 43, 12, 10, screenWidth - 16, dialogY + 35, 0);
                    } else {
                        ResourceUtil.drawTransformed(g, uiSheet, 59, 31, 12, 12, screenWidth - 16, dialogY + 33, 0);
                    }
                }
            }

            {
                // The text x matches the layout: charWidth as the margin for modes 0 and 2, and 46
                // for mode 1. Any other mode value draws no text.
                if (mode == 0) {
                    drawDialogLine(g, textLines, charWidth, dialogY + 4, 0xFDF1C9);
                    return;
                }

                if (mode == 1) {
                    drawDialogLine(g, textLines, 46, dialogY + 4, 0xFDF1C9);
                    return;
                }

                if (mode == 2) {
                    drawDialogLine(g, textLines, charWidth, dialogY + 4, 0xFDF1C9);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 清除文本缓冲区
     */
    private static void clearTextBuffers() {
        // lineLengths and cursorPos keep their values while both actionTable rows become null, so
        // showScript must run again before paintStatusBar can draw text.
        offsets = null;
        textLines = null;
        actionTable = null;
        actionTable = new byte[2][]; // 重建数组（清除引用）
        System.gc();
    }

    /**
     * 设置对话数据并分行
     */
    public static void showScript(short[] pageVO) {
        // pageVO[0] is the speaker id and pageVO[1] is the index into StoryController's
        // dialogLines. The array is copied, so later changes to pageVO do not reach the page. A
        // null or empty array throws inside the try and is swallowed, which leaves the previous
        // text in place with only dialogStep reset.
        try {
            dialogStep = 0;
            offsets = new short[pageVO.length];
            for (int i = 0; i < pageVO.length; i++) {
                offsets[i] = pageVO[i];
            }

            // 根据说话者决定对话框布局
            setTextStyleForId(offsets[0]);

            // 计算每行字数
            if (mode == 0) {
                // Characters per line after margins: mode 0 subtracts a charWidth margin on each
                // side plus the 46-pixel right area, mode 1 subtracts one margin plus the 46-pixel
                // left area, and mode 2 subtracts just two margins. With screenWidth 240 and
                // charWidth 12 this gives (240-24-46)/12 = 14, (240-12-46)/12 = 15 and (240-24)/12
                // = 18 characters.
                bootMode = (byte) ((screenWidth - (charWidth * 2) - 46) / charWidth);
            } else if (mode == 1) {
                bootMode = (byte) ((screenWidth - charWidth - 46) / charWidth);
            } else if (mode == 2) {
                bootMode = (byte) ((screenWidth - (charWidth * 2)) / charWidth);
            }

            // 按行宽分行
            textLines = wrapText2(StoryController.getInstance().dialogLines[offsets[1]], charWidth * bootMode, 0);
            // The wrap width is charWidth * bootMode, which is 168 pixels in the mode 0 example
            // above. Display starts at the first wrapped line, and parseTextLines then lays out
            // that line and the next.
            lineIndex = 0;

            // 解析行
            parseTextLines();

            // Reached only when the wrapping and parsing above did not throw; an earlier exception
            // skips this line.
            loadedFlag = false;
        } catch (Exception e) {
        }
    }

    // 根据说话者决定对话框布局
    private static void setTextStyleForId(short targetId) {

        // Only speaker ids up to 4 and the six listed ids are looked up among the actors; any
        // other id, such as 100, gets mode 2. The two story checks come first, so id 2405 past
        // progress 3700 and id 0 up to progress 14 also get mode 2.
        if (targetId <= 4 || targetId == 2302 || targetId == 2308
                || targetId == 2405 || targetId == 2403
                || targetId == 9003 || targetId == 9004) {
            if (targetId == 2405 && GameState.progress > 3700) {
                mode = 2;
                return;
            }

            if (targetId == 0 && GameState.progress <= 14) {
                mode = 2;
                return;
            }

            // 9003 is looked up as 2405, and 9004 as 3. This happens after the progress check, so
            // 9003 is never forced to mode 2 by that check and takes the side of actor 2405
            // instead.
            if (targetId == 9003) {
                targetId = 2405;
            } else if (targetId == 9004) {
                targetId = 3;
            }

            // 查找说话者的位置
            TaskRegistry.getInstance();
            // The first non-null actor whose id matches decides the mode: sides 0 and 3 give mode
            // 0, and sides 1 and 2 give mode 1. A match with any other side, or no match at all,
            // leaves mode as the previous dialog set it.
            int actSize = TaskRegistry.tasks.size();
            for (int i = 0; i < actSize; i++) {
                TaskRegistry.getInstance();
                Actor act = (Actor) TaskRegistry.tasks.elementAt(i);
                if (act != null) {
                    if (targetId == act.getTypeId()) {
                        switch (act.direction) {
                            case 0:
                                mode = 0;
                                break;
                            case 3:
                                mode = 0;
                                break;
                            case 1:
                                mode = 1;
                                break;
                            case 2:
                                mode = 1;
                                break;
                        }
                        return;
                    }
                }
            }

        } else {
            mode = 2;
        }
    }

    /**
     * 解析文本行的特殊标记
     */
    private static void parseTextLines() {
        try {
            lineLengths[0] = 0;
            lineLengths[1] = 0;
            cursorPos[0] = 0;
            cursorPos[1] = 0;

            pendingAction = 0;

            // Takes the two lines starting at lineIndex and stops early at the end of textLines.
            // Each length is stored as a byte.
            for (int i = 0; i < 2; i++) { // 两行字
                if (i + lineIndex >= textLines.length)
                    break;
                lineLengths[i] = (byte) textLines[i + lineIndex].length();
            }

            if (lineLengths[0] > 0) {
                // A new zeroed row per layout; only tag characters get non-zero values.
                actionTable[0] = new byte[lineLengths[0]]; // 每个字一个标记

                for (int j = 0; j < textLines[lineIndex].length(); j++) {
                    char sss = textLines[lineIndex].charAt(j);
                    // Trace for "ab@5^c": the @ at index 2 starts the scan, and index 3 ('5') and
                    // index 4 ('^') are marked 4. The '5' is collected, and at the ^ the @ gets 5
                    // + 10 = 15. j jumps to 4, so scanning resumes at 'c'. At most 10 characters
                    // after the @ are examined. If no ^ appears among them, they stay marked 4,
                    // the @ stays 0 and j does not move.
                    if (sss == '@') { // @数字^ 标记，值为数字加10
                        String id = "";
                        for (int o = j + 1; o < j + 1 + 10; o++) {
                            actionTable[0][o] = 4;

                            char s1 = textLines[lineIndex].charAt(o);
                            if (s1 == '^') { // 标记结束
                                actionTable[0][j] = (byte) (Byte.parseByte(id) + 10);
                                j = (byte) o; // 跳过标记内容
                                break;
                            } else {
                                id += s1;
                            }
                        }
                    } else if (sss == '&') { // &数字^ 标记，值为数字加100
                        String id = "";
                        for (int o = j + 1; o < j + 1 + 10; o++) {
                            actionTable[0][o] = 4;
                            char s1 = textLines[lineIndex].charAt(o);
                            if (s1 == '^') { // 标记结束
                                actionTable[0][j] = (byte) (Byte.parseByte(id) + 100);
                                j = (byte) o; // 跳过标记内容
                                break;
                            } else {
                                id += s1;
                            }
                        }
                    }
                }
            }
            // The second visible line is parsed the same way into actionTable[1].
            if (lineLengths[1] > 0) {
                actionTable[1] = new byte[lineLengths[1]]; // 每个字一个标记
                for (int j = 0; j < textLines[lineIndex + 1].length(); j++) {
                    char sss = textLines[lineIndex + 1].charAt(j);

                    if (sss == '@') { // @数字^ 标记，值为数字加10
                        String id = "";
                        for (int o = j + 1; o < j + 1 + 10; o++) {
                            actionTable[1][o] = 4;

                            char s1 = textLines[lineIndex + 1].charAt(o);
                            if (s1 == '^') { // 标记结束
                                actionTable[1][j] = (byte) (Byte.parseByte(id) + 10);
                                j = (byte) o; // 跳过标记内容
                                break;
                            } else {
                                id += s1;
                            }
                        }
                    } else if (sss == '&') { // &数字^ 标记，值为数字加100
                        String id = "";
                        for (int o = j + 1; o < j + 1 + 10; o++) {
                            actionTable[1][o] = 4;
                            char s1 = textLines[lineIndex + 1].charAt(o);
                            if (s1 == '^') { // 标记结束
                                actionTable[1][j] = (byte) (Byte.parseByte(id) + 100);
                                j = (byte) o; // 跳过标记内容
                                break;
                            } else {
                                id += s1;
                            }
                        }
                    }
                }
            }

        } catch (NumberFormatException e) {
            // An empty or non-numeric tag such as @^ or @x^ ends up here and stops parsing of the
            // remaining characters. Only this exception is caught; others pass to the caller, and
            // showScript swallows them.
            e.printStackTrace();
        }
    }

    /*
     * Advances a two-line dialog box each frame and reacts to input on it. advanceText first reveals
     * the characters of the lines at lineIndex and lineIndex + 1. Each revealed character's level in
     * actionTable rises toward 3, and each line's cursor steps past inline tags. The second line
     * starts only once the first cursor sits on its last character. It then reads keys: direction keys
     * pick a pending choice, and confirm either completes a partly revealed page or acts on the
     * choice, turns the page, loads the next text block listed in offsets, or closes the dialog and
     * applies end-of-dialog story effects.
     */
    // Second of nineteen sections of the ResourceLoader class. It covers the
    // per-frame text advance and cursor handling, plus the input-driven state changes that follow it.
    // Used here, declared in other parts:
    //   private static void clearTextBuffers()
    //   private static void setTextStyleForId(short id)
    //   private static void parseTextLines()
    //   private static String[] wrapText2(String text, int width, int startIndex)
	/**
	 * labels are the rows of the equipment list, and their count becomes itemCount in
	 * loadCurrentItem.
	 */
	// ===== 文本标签 =====
	private static String[] labels;
	private short visibleCount;
	/**
	 * Start of the current triple in offsets; it steps by 3 when a text block is used up and
	 * returns to 0 when the dialog ends.
	 */
	public static byte currentSlot;
	private int goldCount;
	
	/**
	 * Called once per frame; the reveal step and the input step sit in separate try blocks, so an
	 * exception while revealing is printed and input is still handled.
	 */
	public final void advanceText() {
		try {
            if (lineLengths[0] > 0)
            {
                // Every character up to the cursor gains one level per call, going 0, 1, 2, 3 and
                // then holding at 3; levels of 4 or more are left as they are.
                for (int index = 0; index <= cursorPos[0]; index++)
                {
                    // Kiểm tra nếu hành động hiện tại nhỏ hơn 4
                    if (actionTable[0][index] < 4)
                    {
                    	actionTable[0][index]++;

                        // Không để giá trị hành động vượt quá 3
                        if (actionTable[0][index] > 3)
                        {
                        	actionTable[0][index] = 3;
                        }
                    }
                }

                // An '@' or '&' under the cursor starts a tag; the cursor jumps to the closing '^'
                // found within the next ten characters, so the increment below steps past the
                // whole tag. If no '^' is found there, the cursor stays on the tag start.
                if (cursorPos[0] >= 0 && cursorPos[0] < lineLengths[0])
                {
                    char current = textLines[lineIndex].charAt(cursorPos[0]);
                    if (current == '@')
                    {
                        // Nhảy tới ký tự ^ kết thúc thẻ @
                        for (int pos = cursorPos[0] + 1; pos < cursorPos[0] + 1 + 10; pos++)
                        {
                            if (textLines[lineIndex].charAt(pos) == '^')
                            {
                                cursorPos[0] = (byte)pos;
                                break;
                            }
                        }
                    }
                    else if (current == '&')
                    {
                        // Nhảy tới ký tự ^ kết thúc thẻ &
                        for (int pos = cursorPos[0] + 1; pos < cursorPos[0] + 1 + 10; pos++)
                        {
                            if (textLines[lineIndex].charAt(pos) == '^')
                            {
                                cursorPos[0] = (byte)pos;
                                break;
                            }
                        }
                    }
                }

                	// Example on "ab&12^c" with the cursor on 'b' (1): the increment gives 2,
                	// which is '&', so the search finds '^' at 5 and the second increment lands on
                	// 'c' at 6 within the same call. An '@' reached this way is only skipped on
                	// the next call.
                	cursorPos[0]++;
                    
                    // The clamp keeps the cursor on the last character; the lower line and the
                    // confirm check both treat lineLengths[0] - 1 as the finished position.
                    if (cursorPos[0] >= lineLengths[0]) {
                		cursorPos[0] = (byte)(lineLengths[0] - 1);
                	} else {
                		// Kiểm tra nếu ký tự hiện tại là &
                        if (textLines[lineIndex].charAt(cursorPos[0]) == '&')
                        {
                            // Duyệt chuỗi để tìm ký tự ^ kết thúc thẻ &
                            for (int position = cursorPos[0] + 1; position < cursorPos[0] + 1 + 10; position++)
                            {
                                // Kiểm tra nếu ký tự hiện tại là ^
                                if (textLines[lineIndex].charAt(position) != '^')
                                {
                                    continue;
                                }

                                cursorPos[0] = (byte)position;
                                break;
                            }

                            cursorPos[0]++;
                            if (cursorPos[0] >= lineLengths[0]) {
                            	cursorPos[0] = (byte)(lineLengths[0] - 1);
                            }
                        }
                	}
            }

			// The lower line starts revealing only after the upper cursor is on its last
			// character, then follows the same level, tag and clamp steps using row 1.
			if (lineLengths[1] > 0 && cursorPos[0] == (lineLengths[0] - 1)) {
				for (int index = 0; index <= cursorPos[1]; index++) {
					// Kiểm tra nếu hành động hiện tại nhỏ hơn 4
					if (actionTable[1][index] < 4) {
						actionTable[1][index]++;

						// Không để giá trị hành động vượt quá 3
						if (actionTable[1][index] > 3) {
                        	actionTable[1][index] = 3;
						}
					}
				}

				if (cursorPos[1] >= 0 && cursorPos[1] < lineLengths[1]) {
					char current = textLines[lineIndex + 1].charAt(cursorPos[1]);
	// Kiểm tra nếu ký tự tại vị trí con trỏ là ký tự '@'.

					if (current == '@') {
	// Kiểm tra các ký tự chỉ mục sau con trỏ.

						for (int j = cursorPos[1] + 1; j < cursorPos[1] + 1 + 10; j++) {
	// Kiểm tra nếu ký tự ở vị trí $j$ là ký tự '^'.

							if (textLines[lineIndex + 1].charAt(j) == '^') {
	// Nếu tìm thấy ký tự '^', chuyển con trỏ tới vị trí của nó.

								cursorPos[1] = (byte)j;
								break;
							}
						}
					} else if (current == '&') {
	// Kiểm tra các ký tự chỉ mục sau con trỏ.

						for (int j = cursorPos[1] + 1; j < cursorPos[1] + 1 + 10; j++) {
	// Kiểm tra nếu ký tự ở vị trí $j$ là ký tự '^'.

							if (textLines[lineIndex + 1].charAt(j) == '^') {
	// Nếu tìm thấy ký tự '^', chuyển con trỏ tới vị trí của nó.

								cursorPos[1] = (byte)j;
								break;
							}
						}
					}
				}

	// Tăng vị trí con trỏ thêm 1.
				cursorPos[1]++;
				
				if (cursorPos[1] >= lineLengths[1]) {
        			cursorPos[1] = (byte)(lineLengths[1] - 1);
        		} else {
        			// Kiểm tra nếu ký tự hiện tại là &
                    if (textLines[lineIndex + 1].charAt(cursorPos[1]) == '&')
                    {
                        // Duyệt chuỗi để tìm ký tự ^ kết thúc thẻ &
                        for (int position = cursorPos[1] + 1; position < cursorPos[1] + 1 + 10; position++)
                        {
                            // Kiểm tra nếu ký tự hiện tại là ^
                            if (textLines[lineIndex + 1].charAt(position) != '^')
                            {
                                continue;
                            }

                            cursorPos[1] = (byte)position;
                            break;
                        }
                        
                        cursorPos[1]++;
                        if (cursorPos[1] >= lineLengths[1]) {
                			cursorPos[1] = (byte)(lineLengths[1] - 1);
                		}
                    }
        		}
			}

		} catch (Exception e) {
    		e.printStackTrace();
        }

        try {
            // Choice keys are read before the confirm check, so the choice is updated on every
            // frame a prompt is open.
            if (pendingAction != 0) {
            	if (GameState.isKeyPressed(4) || GameState.isKeyPressed(10)) {
            		pendingAction = 1;
            	}
	            if (GameState.isKeyPressed(6) || GameState.isKeyPressed(12)) {
	            	pendingAction = 2;
	            }
            }

	        if (!GameState.isConfirmPressed()) {
	        	return;
	        }
		
			// isCritical becomes true when any character of either visible line has a level below
			// 3, meaning the page was still being revealed.
			boolean isCritical = false;
			
			if (lineLengths[0] > 0) {
				// When the last character is below 3, the page is unfinished without scanning;
				// otherwise every character is checked from the end.
				if (actionTable[0][lineLengths[0]-1] >= 3) {
					for (int i=lineLengths[0]-1; i>=0; i--) {
						if (actionTable[0][i] < 3) {
							isCritical = true;
							break;
						}
					}
				} else {
					isCritical = true;
				}
				
				// Confirm always finishes the reveal: the cursor goes to the end and levels up to
				// 3 are set to 3, so the next confirm sees a complete page.
				cursorPos[0] = (byte)(lineLengths[0] - 1);
				
				for (int index = 0; index <= cursorPos[0]; index++) {
					if (actionTable[0][index] <= 3) {
						actionTable[0][index] = 3;
					}
				}
			}

			if (lineLengths[1] > 0) {
				if (actionTable[1][lineLengths[1]-1] >= 3) {
					for (int i=lineLengths[1]-1; i>=0; i--) {
						if (actionTable[1][i] < 3) {
							isCritical = true;
							break;
						}
					}
				} else {
					isCritical = true;
				}
				
				cursorPos[1] = (byte)(lineLengths[1] - 1);
				
				for (int index = 0; index <= cursorPos[1]; index++) {
					if (actionTable[1][index] <= 3) {
						actionTable[1][index] = 3;
					}
				}
			}

			// A confirm that only completed the reveal stops here; the choice or page turn waits
			// for the next confirm.
			if (isCritical) {
				return;
			}

			switch (pendingAction) {
				// Accept: the prompt's cost is checked against the BattleScreen exp.
				case 1:	
					lineIndex = 0;
					currentSlot = 0;
					GameState.dialogOpen = false;
					
					// Prompt type 1 costs 5 exp. With exp 7 it leaves 2 and the paid path runs;
					// with exp 4 the check 4 - 5 >= 0 fails and a map-specific dialog style is
					// loaded instead.
					if (GameState.promptType == 1) {
						int exp = BattleScreen.getInstance().getExp();
						
						if (exp - 5 >= 0) {
							BattleScreen.getInstance().setExp(exp-5);
							GameState.entryPaid = true;
							GameState.activeUnit.counter = 0;
							GameState.stepCounter = 0;
							GameState.activeUnit.setAction(0);
							
							loadedFlag = false;
							
							clearTextBuffers();
						} else {
							// Maps not listed here load no new style but still reopen the dialog
							// below.
							if (GameState.mapId == 1) {
								showScript(StoryController.getInstance().dialogIds[6]);
							} else if (GameState.mapId == 3) {
								showScript(StoryController.getInstance().dialogIds[10]);
							} else if (GameState.mapId == 7) {
								showScript(StoryController.getInstance().dialogIds[13]);
							} else if (GameState.mapId == 8) {
								showScript(StoryController.getInstance().dialogIds[10]);
							} else if (GameState.mapId == 11) {
								showScript(StoryController.getInstance().dialogIds[11]);
							} else if (GameState.mapId == 16) {
								showScript(StoryController.getInstance().dialogIds[6]);
							} else if (GameState.mapId == 27) {
								showScript(StoryController.getInstance().dialogIds[9]);
							} else if (GameState.mapId == 10) {
								showScript(StoryController.getInstance().dialogIds[20]);
							} else if (GameState.mapId == 21) {
								showScript(StoryController.getInstance().dialogIds[5]);
							} else if (GameState.mapId == 24) {
								showScript(StoryController.getInstance().dialogIds[4]);
							}

							// Reopening the dialog with loadedFlag set shows the too-little-exp
							// dialog, and closing it skips the end-of-dialog effects.
							GameState.dialogOpen = true;
							
							loadedFlag = true;
						}
					} else if (GameState.promptType == 2) {
						// Prompt type 2 needs exp above 0 and deducts nothing; it starts scene
						// state 1 with a wait timer of 30.
						int exp = BattleScreen.getInstance().getExp();
						
						if (exp > 0) {
							GameState.entryPaid = false;
			      			GameState.activeUnit.counter = 0;
			      			GameState.stepCounter = 0;
			      			GameState.waitTimer = 30;
			      			GameState.sceneState = 1;
		      				
		      				loadedFlag = false;
		      				
		      				clearTextBuffers();
						} else {
							if (GameState.mapId == 3) {
								showScript(StoryController.getInstance().dialogIds[12]);
							} else if (GameState.mapId == 7) {
								showScript(StoryController.getInstance().dialogIds[15]);
							}
							
							GameState.dialogOpen = true;
							
							loadedFlag = true;
						}
					}
					
					// The prompt type is cleared on every accept path, paid or not.
					GameState.promptType = 0;
		      		return;
					
				// Decline: closes the dialog, clears entryPaid and the counters, and spends no
				// exp.
				case 2:
					lineIndex = 0;
					currentSlot = 0;
					GameState.dialogOpen = false;

					GameState.entryPaid = false;
	      			GameState.activeUnit.counter = 0;
	      			GameState.stepCounter = 0;
					loadedFlag = false;

					GameState.promptType = 0;

					clearTextBuffers();
					return;
	      		default:
	      			// With no choice pending, turn to the next pair of lines.
	      			lineIndex += 2;

					if (lineIndex >= textLines.length) {

						lineIndex = 0;
						// The current text block is used up, so move to the next triple in offsets
						// if one remains.
						currentSlot += 3;

						if (currentSlot < offsets.length) {
	      					setTextStyleForId(offsets[currentSlot]);

	      					if (mode == 0) {
	      						// Example with screenWidth 240 and charWidth 12: mode 0 gives (240
	      						// - 24 - 46) / 12 = 14 characters, mode 1 gives (240 - 12 - 46) /
	      						// 12 = 15, and mode 2 gives (240 - 24) / 12 = 18. Integer division
	      						// drops the remainder.
	      						bootMode = (byte)((screenWidth - (charWidth << 1) - 46) / charWidth);
							} else if (mode == 1) {
								bootMode = (byte)((screenWidth - charWidth - 46) / charWidth);
							} else if (mode == 2) {
								bootMode = (byte)((screenWidth - (charWidth << 1)) / charWidth);
							}
	      											
							// The wrap width is bootMode whole characters, 168 pixels in the mode
							// 0 example.
							textLines = wrapText2(StoryController.getInstance().dialogLines[offsets[currentSlot + 1]], charWidth * bootMode, 0);

							lineIndex = 0;

							// parseTextLines prepares the first pair of lines of the new block, so
							// it must follow the textLines and lineIndex updates.
							parseTextLines();
							return;
						}

						// No triples remain, so the dialog closes and the slot resets for the next
						// dialog.
						lineIndex = 0;
						currentSlot = 0;
						GameState.dialogOpen = false;

						// After the too-little-exp dialog, break leaves the switch, and the text
						// buffers are not cleared here.
						if (loadedFlag) {
							break;
						}
						
						// The checks below write story slot values or give an item only when the
						// map and the event or story index match and the story state is 21.
						if (GameState.mapId == 4) {
							if (GameState.progress == 606 && StoryController.getInstance().getState() == 21) {
								GameState.setSlotValue(0, 6071);
								GameState.setSlotValue(1, 6101);
							}
						}
						
						if (GameState.mapId == 3) {
							if (StoryController.getInstance().index == 6 && StoryController.getInstance().getState() == 21) {
								GameState.setSlotValue(0, 6062);
							}
						}
						
						if (GameState.mapId == 5) {
							if (StoryController.getInstance().index == 8 && StoryController.getInstance().getState() == 21) {
								GameState.setSlotValue(1, 6142);
							}
						}
						
						if (GameState.mapId == 11) {
							if (GameState.progress == 1702 && StoryController.getInstance().getState() == 21) {
								GameState.setSlotValue(0, 6011);
								GameState.setSlotValue(1, 6161);
								GameState.setSlotValue(2, 6212);
							}
						}
						
						if (GameState.mapId == 15) {
							if (GameState.progress == 2301 && StoryController.getInstance().getState() == 21) {
								GameState.setSlotValue(1, 6172); 
								GameState.setSlotValue(2, 6202);
							}
						}
						
						if (GameState.mapId == 16) {
							if (GameState.progress == 2401 && StoryController.getInstance().getState() == 21) {
								GameState.setSlotValue(0, 6063);
								GameState.setSlotValue(1, 6143);
								GameState.setSlotValue(2, 6213);
								GameState.setSlotValue(3, 6302);
							}
						}
						
						if (GameState.mapId == 11) {
							if (StoryController.getInstance().index == 8 && StoryController.getInstance().getState() == 21) {
								GameState.setSlotValue(1, 6151);
							}
						}
						
						if (GameState.mapId == 15) {
							if (StoryController.getInstance().index == 5 && StoryController.getInstance().getState() == 21) {
								GameState.setSlotValue(2, 6261);
							}
						}
						
						if (GameState.mapId == 26) {
							if (StoryController.getInstance().index == 5 && StoryController.getInstance().getState() == 21) {
								Inventory.getInstance().addItem((short)1105);
							}
						}

						// Story state 0 switches the audio mode off when the dialog closes.
						if (StoryController.getInstance().getState() == 0) {
							StoryController.getInstance().applyAudioMode(false);
						}
								        
						clearTextBuffers();
						return;
					}

	      			// Within a block, the next pair of lines is parsed at the new lineIndex.
	      			parseTextLines();
	      	}
		} catch (Exception e) {}
	}

    /*
     * Draws a dialogue box's speaker header and its two visible text rows, and wraps raw dialogue text
     * into rows that fit a given width. wrapText2 splits text into rows, keeping the inline markers
     * "@n^" (icons) and "&...^" (tags) whole. Each row is measured with a fixed wide-glyph width.
     * drawDialogLine then draws rows lineIndex and lineIndex + 1 from static state that must already
     * describe them: the per-character codes in actionTable, the reveal positions in cursorPos, the
     * row lengths in lineLengths and the speaker id in offsets. setChoice stores a pending choice
     * state and hands the choice over to GameState.
     */
   /**
    * Highlight color for exactly one upcoming glyph, or -1 for none. Each glyph drawn with the
    * highlight resets it to -1.
    */
   private int counter;
   /**
    * Step within the current scene. Every scene's first step is phase 0, so selecting a scene
    * needs phase reset to 0 as well. Left at -1, most scenes match no step and never move on.
    * Scenes 11 and 12 use arithmetic tests instead, and would still count up from -1. As a byte
    * it holds up to 127. Scene 12 counts up to 51, the largest step used here.
    */
   /**
    * Step counter shared by every routine. Case 0 starts a scene and -1 falls into each switch's
    * default, so no routine does anything until phase is set back to 0. Because it is static, two
    * scenes cannot be in progress at once.
    */
   /**
    * Static and shared by every scene method, so only one scene can be in progress at a time.
    * Writing 0 here restarts whichever scene method is called next.
    */
   /**
    * Current step of whichever script is running, shared by every step method. Each script starts
    * at case 0 and writes -1 when it finishes.
    */
   /**
    * Current case of whichever step method is running; -1 means no sequence is in progress.
    */
   public static byte phase;
   private int frameDelay;
   private int animTick;
   private String[] hintNames;
   private short iconWidth;
   private String[] lines;
   /**
    * One of seven fixed labels, chosen from skill column 7.
    */
   private String creditText;

   /**
    * Draws the header, then row one, then row two once row one has fully appeared. x and y are the
    * header's top-left corner, text rows start one lineHeight lower, and color is the normal text
    * color. Any exception thrown while drawing is swallowed, so a failure leaves the rest of the
    * box undrawn for this frame.
    */
   private void drawDialogLine(Graphics g, String[] s, int x, int y, int color) {
      try {
         int x_ = x;
         int y_ = y + lineHeight;
         int y1 = y;
         Image img = null;
         String name = "";
         g.setColor(color);
         // Ids 0 to 4 take their name from story progress or from live actor instances. The next
         // switch handles the fixed ids, and the two ranges never overlap, so at most one switch
         // assigns.
         switch (offsets[currentSlot]) {
            case 0:
               if (GameState.progress <= 14) {
                  name = "\u65b0\u5175";
                  break;
               }

               name = ((Actor) BattleScreen.getInstance()).name;
               img = iconImage2;
               break;
            case 1:
               if (GameState.progress <= 3407) {
                  name = "\u7426\u4e50";
               } else {
                  name = "\u59ec\u4e50";
               }

               // The variant at offsets[currentSlot + 2] picks the portrait; a variant other than
               // -1, 1 or 2 leaves img null.
               switch (offsets[currentSlot + 2]) {
                  case -1:
                     img = background;
                     break;
                  case 1:
                     img = dancerImageRight;
                     break;
                  case 2:
                     img = dancerImageCenter;
               }
               break;
            case 2:
               name = ((Actor) Hero.getInstance()).name;
               img = guardImage;
               break;
            case 3:
               name = ((Actor) SkillMenu.getInstance()).name;
               img = gamblerImage;
               break;
            case 4:
               name = ((Actor) HeiChaoSkillScreen.getInstance()).name;
               img = frameImage;
         }

         // Ids from 2200 up and from 9000 up name fixed speakers. Most of these cases assign no
         // portrait, so img stays null unless the case sets one.
         switch (offsets[currentSlot]) {
            case 9000:
               // A null name skips drawing the name in every layout below.
               name = null;
               break;
            case 9001:
               name = "\u9cb2\u543e\u3001\u7426\u4e50";
               break;
            case 9002:
               name = "\u4f17\u4eba";
               break;
            case 9003:
               name = "\uff1f\uff1f\uff1f";
               img = maskImage;
               break;
            case 9004:
               name = "\uff1f\uff1f\uff1f";
               img = gamblerImage;
               break;
            case 2200:
               name = "\u65c5\u5e97\u8001\u677f";
               break;
            case 2205:
               name = "\u67f3";
               break;
            case 2210:
               name = "\u8d4c\u573a\u8001\u677f";
               break;
            case 2300:
               name = "\u65b0\u5175";
               break;
            case 2301:
               name = "\u961f\u957f";
               break;
            case 2302:
               name = "\u6d77\u738b";
               img = logoImage;
               break;
            case 2303:
               name = "\u51cc\u865a\u5b50";
               break;
            case 2304:
               name = "\u536b\u5175";
               break;
            case 2305:
               name = "\u9b54\u519b\u5e08";
               break;
            case 2306:
               name = "\u4e91\u9b3c";
               break;
            case 2307:
               name = "\u9ed1\u6676\u4f7f\u8005";
               break;
            case 2308:
               name = "\u5b88\u5c71\u5996";
               // Variant -1 or 0 picks one of two portraits; any other variant leaves img null.
               switch (offsets[currentSlot + 2]) {
                  case -1:
                     img = guardianImageA;
                     break;
                  case 0:
                     img = bufferImage;
               }
               break;
            case 2309:
               name = "\u9ec4\u6cc9\u6e21\u8005";
               break;
            case 2310:
               name = "\u72f1\u95e8\u5224\u5b98";
               break;
            case 2400:
               name = "\u98ce\u540e\u7075";
               break;
            case 2401:
               // Depends on a GameState flag: 0 shows the first name, any other value shows the
               // second.
               if (GameState.sectMasterKnown == 0) {
                  name = "\uff1f\uff1f\uff1f";
               } else {
                  name = "\u9b3c\u95e8\u6559\u4e3b";
               }
               break;
            case 2403:
               name = "\u9b54\u70bc\u795e\u519c";
               img = alchemistImage;
               break;
            case 2404:
               name = "\u5929\u96f7\u795e\u9f99";
               break;
            case 2405:
               // Up to storyProgress 3700 this speaker also gets the mask portrait; after that
               // only the name is set.
               if (GameState.progress <= 3700) {
                  img = maskImage;
                  name = "\u65e0\u5fc3";
               } else {
                  name = "\u65e0\u5fc3";
               }
               break;
            case 2406:
               name = "\u5b88\u536b";
               break;
            case 2500:
               name = "\u788e\u89d2";
               break;
            case 2501:
               name = "\u7259\u9b3c";
               break;
            case 2502:
               name = "\u5578\u9b54";
               break;
            case 2503:
               name = "\u4e3d\u9b54";
               break;
            case 2504:
               name = "\u7f57\u5239";
               break;
            case 2505:
               name = "\u68a6\u5996";
               break;
            case 2506:
               name = "\u90aa\u7075\u5b50";
               break;
            case 2507:
               name = "\u957f\u7259\u5996";
               break;
            case 2508:
               name = "\u730e\u9b3c\u8005";
               break;
            case 2509:
               name = "\u67f3";
               break;
            case 2510:
               name = "\u6850";
               break;
            case 2511:
               name = "\u98de\u70df";
               break;
            case 2512:
               name = "\u70bc\u9b3c";
               break;
            case 2513:
               name = "\u82b1\u82b1";
               break;
            case 2514:
               name = "\u6d77\u516c\u516c";
               break;
            case 2515:
               name = "\u5996\u5c60";
               break;
            case 2516:
               name = "\u94c1\u6247";
               break;
            case 2517:
               name = "\u725b\u9b54";
               break;
            case 2518:
               name = "\u4e4c\u7259\u5b50";
               break;
            case 2519:
               name = "\u98ce\u9b54";
               break;
            case 2520:
               name = "\u8ff7\u5996";
               break;
            case 2521:
               name = "\u56db\u559c";
               break;
            case 2522:
               name = "\u7834\u98ce";
               break;
            case 2523:
               name = "\u536b\u5175";
         }

         // Worked example: with screenWidth 240 and a 36-pixel name, the portrait is drawn at x
         // 197 and the name at 240 - 46 - 36 = 158, so the name ends 3 pixels left of the
         // portrait.
         if (mode == 0) {
            g.drawImage(img, screenWidth - 43, y1, 0);
            g.setColor(16570179);
            if (name != null) {
               g.drawString(name, screenWidth - 46 - GameState.font.stringWidth(name), y1, 0);
            }
         } else if (mode == 1) {
            // Copies the 40x40 portrait flipped horizontally to x 3; the portrait then ends at 43,
            // which leaves a 3-pixel gap before the name at 46.
            ResourceUtil.drawTransformed(g, img, 0, 0, 40, 40, 3, y1, ResourceUtil.flipX);
            g.setColor(16570179);
            if (name != null) {
               g.drawString(name, 46, y1, 0);
            }
         } else if (mode == 2) {
            g.setColor(16570179);
            if (name != null) {
               g.drawString(name, x_, y1, 0);
            }
         }

         // b marks row one as a prompt row, so the choice arrow is drawn after its text.
         boolean b = false;
         int is_cmd = 0;
         int offsetX = 0;
         if (lineLengths[0] > 0) {
            // a line starting with a space is a choice prompt: show it at once
            if (s[lineIndex].charAt(0) == 32) {
               b = true;
               if (pendingAction == 0) {
                  pendingAction = 1;
               }

               // The cursor jumps to the last index, and every code of 3 or below becomes stage 3.
               // Image and highlight codes are left unchanged.
               cursorPos[0] = (byte) (lineLengths[0] - 1);

               for (int i = 0; i <= cursorPos[0]; ++i) {
                  if (actionTable[0][i] <= 3) {
                     actionTable[0][i] = 3;
                  }
               }
            }

            // codes 0-3 draw a glyph, 10-14 an inline icon, 100-102 set a highlight for the next glyph
            for (int i = 0; i <= cursorPos[0]; ++i) {
               char ch = s[lineIndex].charAt(i);
               switch (actionTable[0][i]) {
                  case 0:
                     // Stage 0 draws in grey. With a pending highlight, the highlight color is
                     // ORed into 8421504, the same grey as 128,128,128, so the glyph is tinted but
                     // still dimmed.
                     if (this.counter == -1) {
                        g.setColor(128, 128, 128);
                     } else {
                        g.setColor(8421504 | this.counter);
                        this.counter = -1;
                     }

                     g.drawChar(ch, x_ + offsetX, y_, 0);
                     break;
                  case 1:
                     if (this.counter == -1) {
                        g.setColor(color);
                     } else {
                        g.setColor(this.counter);
                        this.counter = -1;
                     }

                     // Stages 1 and 2 draw the glyph 2 and 1 pixels above the row, and stage 3
                     // draws it on the row. Moving a code from 1 to 3 therefore lowers the glyph
                     // one pixel per step.
                     g.drawChar(ch, x_ + offsetX, y_ - 2, 0);
                     break;
                  case 2:
                     if (this.counter == -1) {
                        g.setColor(color);
                     } else {
                        g.setColor(this.counter);
                        this.counter = -1;
                     }

                     g.drawChar(ch, x_ + offsetX, y_ - 1, 0);
                     break;
                  case 3:
                     if (this.counter == -1) {
                        g.setColor(color);
                     } else {
                        g.setColor(this.counter);
                        this.counter = -1;
                     }

                     g.drawChar(ch, x_ + offsetX, y_, 0);
                     break;
                  case 10:
                  case 11:
                  case 12:
                  case 13:
                     // Icons are centered on the assumption that they are 14 pixels high: with
                     // lineHeight 18, the icon sits 2 pixels below the row top.
                     drawIcon(g, actionTable[0][i] - 10, x_ + offsetX, y_ + (lineHeight - 14) / 2);
                     break;
                  case 14:
                     g.drawImage(background2, x_ + offsetX, y_ + (lineHeight - background2.getHeight()) / 2, 0);
                     break;
                  // Highlight codes only set counter and take no width, so the highlighted glyph
                  // follows directly.
                  case 100:
                     this.counter = 16750080;
                     break;
                  case 101:
                     this.counter = 16750080;
                     break;
                  case 102:
                     this.counter = 16750080;
               }

               // Glyphs advance by their font width, codes 10 to 13 by 15 and code 14 by 19. These
               // match the widths wrapText2 reserves for icon markers 0 to 3 and 4.
               if (actionTable[0][i] >= 0 && actionTable[0][i] <= 3) {
                  offsetX += GameState.font.charWidth(ch);
               } else if (actionTable[0][i] >= 10 && actionTable[0][i] <= 13) {
                  offsetX += 15;
               } else if (actionTable[0][i] == 14) {
                  offsetX += 19;
               }
            }

            // The arrow is a two-frame strip, each frame 19 by 11. frameCount / 2 % 2 picks source
            // y 0 or 11 and switches every two frames: frameCount 0 and 1 give 0, 2 and 3 give 11.
            // Its x is the width of a padding string minus 23, so state 2 places the arrow further
            // right by the width of the longer string's extra part.
            if (b) {
               if (pendingAction == 1) {
                  is_cmd = GameState.font.stringWidth("        ");
                  ResourceUtil.drawTransformed(g, arrowImage, 0, 11 * (GameState.frameTick / 2 % 2), 19, 11, x_ + is_cmd - 23, y_, 0);
               } else if (pendingAction == 2) {
                  is_cmd = GameState.font.stringWidth("        \u662f        ");
                  ResourceUtil.drawTransformed(g, arrowImage, 0, 11 * (GameState.frameTick / 2 % 2), 19, 11, x_ + is_cmd - 23, y_, 0);
               }
            }
         }

         // Resets the widths so row two is measured from x_ again.
         is_cmd = 0;
         offsetX = 0;
         // the second line starts only once the first one is fully shown
         if (lineLengths[1] > 0 && cursorPos[0] == lineLengths[0] - 1 && actionTable[0][lineLengths[0] - 1] >= 3) {
            // A prompt in row two is revealed in full like row one. Unlike row one, the arrow
            // below is drawn whenever pendingAction is 1 or 2, whether or not this row is a
            // prompt.
            if (s[lineIndex + 1].charAt(0) == 32) {
               if (pendingAction == 0) {
                  pendingAction = 1;
               }

               cursorPos[1] = (byte) (lineLengths[1] - 1);

               for (int i = 0; i <= cursorPos[1]; ++i) {
                  if (actionTable[1][i] <= 3) {
                     actionTable[1][i] = 3;
                  }
               }
            }

            for (int i = 0; i <= cursorPos[1]; ++i) {
               char ch = s[lineIndex + 1].charAt(i);
               switch (actionTable[1][i]) {
                  case 0:
                     if (this.counter == -1) {
                        g.setColor(128, 128, 128);
                     } else {
                        g.setColor(8421504 | this.counter);
                        this.counter = -1;
                     }

                     // Row two uses the same codes as row one, shifted down by one lineHeight.
                     g.drawChar(ch, x_ + offsetX, y_ + lineHeight, 0);
                     break;
                  case 1:
                     if (this.counter == -1) {
                        g.setColor(color);
                     } else {
                        g.setColor(this.counter);
                        this.counter = -1;
                     }

                     g.drawChar(ch, x_ + offsetX, y_ + lineHeight - 2, 0);
                     break;
                  case 2:
                     if (this.counter == -1) {
                        g.setColor(color);
                     } else {
                        g.setColor(this.counter);
                        this.counter = -1;
                     }

                     g.drawChar(ch, x_ + offsetX, y_ + lineHeight - 1, 0);
                     break;
                  case 3:
                     if (this.counter == -1) {
                        g.setColor(color);
                     } else {
                        g.setColor(this.counter);
                        this.counter = -1;
                     }

                     g.drawChar(ch, x_ + offsetX, y_ + lineHeight, 0);
                     break;
                  case 10:
                  case 11:
                  case 12:
                  case 13:
                     drawIcon(g, actionTable[1][i] - 10, x_ + offsetX, y_ + lineHeight + (lineHeight - 14) / 2);
                     break;
                  case 14:
                     g.drawImage(background2, x_ + offsetX, y_ + lineHeight + (lineHeight - background2.getHeight()) / 2, 0);
                     break;
                  case 100:
                     this.counter = 16750080;
                     break;
                  case 101:
                     this.counter = 16750080;
                     break;
                  case 102:
                     this.counter = 16750080;
               }

               if (actionTable[1][i] >= 0 && actionTable[1][i] <= 3) {
                  offsetX += GameState.font.charWidth(ch);
               } else if (actionTable[1][i] >= 10 && actionTable[1][i] <= 13) {
                  offsetX += 15;
               } else if (actionTable[1][i] == 14) {
                  offsetX += 19;
               }
            }

            if (pendingAction == 1) {
               is_cmd = GameState.font.stringWidth("        ");
               ResourceUtil.drawTransformed(g, arrowImage, 0, 11 * (GameState.frameTick / 2 % 2), 19, 11, x_ + is_cmd - 23, y_ + lineHeight, 0);
            } else if (pendingAction == 2) {
               is_cmd = GameState.font.stringWidth("        \u662f        ");
               ResourceUtil.drawTransformed(g, arrowImage, 0, 11 * (GameState.frameTick / 2 % 2), 19, 11, x_ + is_cmd - 23, y_ + lineHeight, 0);
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * Splits text into rows no wider than maxWidth rounded down to whole wide glyphs; unused2 is
    * never read. For example, with maxWidth 170 and charWidth 12, oneline is 14 and len is 168. An
    * exception inside the loop is printed, and only the rows stored so far are returned.
    */
   private static String[] wrapText2(String text, int maxWidth, int unused2) {
      int oneW = charWidth;
      int oneline = maxWidth / oneW;
      int len = oneline * oneW;
      int lineCount = 0;
      String[] lines = null;

      try {
         lineCount = 0;
         // Capacity is one row per oneline characters plus 50 spare rows.
         lines = new String[text.length() / oneline + 50];
         String line = "";
         int lineW = 0;
         int extraW = 0;

         char c;
         int charW;
         String tag;
         String s;
         for (int i = 0; i < text.length(); ) {
            c = text.charAt(i);
            charW = GameState.font.charWidth(c);
            if (c == '\n') {
               // A newline ends the current row only if the row has content, so leading or
               // repeated newlines add no empty rows.
               if (lineW == 0) {
                  ++i;
               } else {
                  ++i;
                  lineW = 0;
                  lines[lineCount++] = line;
                  line = "";
               }
            } else {
               int endIdx;
               if (c == '@') {
                  // "@n^" embeds inline icon n
                  tag = "@";
                  s = "";
                  endIdx = i;

                  // The icon number is read from at most ten characters after '@' and stops at
                  // '^'; endIdx then points just past the '^'.
                  for (int j = i + 1; j < i + 1 + 10; ++j) {
                     char c_ = text.charAt(j);
                     if (c_ == '^') {
                        endIdx = j + 1;
                        break;
                     }

                     s = s + c_;
                  }

                  int iconW = 0;
                  // Icons 0 to 3 reserve 15 pixels, icon 4 reserves 19 and any other number
                  // reserves 0. A non-numeric body makes parseInt throw, which ends wrapping
                  // through the catch.
                  switch (Integer.parseInt(s)) {
                     case 0:
                     case 1:
                     case 2:
                     case 3:
                        iconW = 15;
                        break;
                     case 4:
                        iconW = 19;
                  }

                  tag = tag + s;
                  s = tag + '^';
                  // The rebuilt "@n^" is appended whole. If it doesn't fit, the row is flushed and
                  // i is not advanced, so the same '@' is tried again on a fresh row.
                  if (lineW + iconW <= len) {
                     line = line + s;
                     i = endIdx;
                     lineW += iconW;
                     continue;
                  }

                  lineW = 0;
                  lines[lineCount++] = line;
                  line = "";
                  continue;
               }

               if (c != '&') {
                  // Characters outside isAsciiTextChar are counted as charWidth rather than their
                  // font width, except for the three code points excluded here, so each wide glyph
                  // takes the same width.
                  if (!isAsciiTextChar(c) && c != 12288 && c != 8220 && c != 8221) {
                     charW = charWidth;
                  }

                  if (lineW + charW <= len) {
                     line = line + c + "";
                     lineW += charW;
                     ++i;
                  } else {
                     // The next row starts empty even when c is kept on this row. A character that
                     // is neither followed by '^' nor punctuation is not consumed, so it starts
                     // the next row; punctuation is appended past len.
                     lineW = 0;
                     // keep closing punctuation on the line it ends
                     if (i + 1 < text.length() && text.charAt(i + 1) == '^') {
                        line = line + c + "";
                        i += 2;
                     } else if (isCjkPunctuation(c)) {
                        line = line + c + "";
                        ++i;
                     }

                     lines[lineCount++] = line;
                     line = "";
                  }
               } else {
                  // "&...^" is a tag that stays attached to the following character
                  tag = "&";

                  // Copies the tag through its '^' and moves i past it. The tag is then glued to
                  // the following character, so both land on the same row.
                  for (int j = i + 1; j < i + 1 + 10; ++j) {
                     char c_ = text.charAt(j);
                     tag = tag + c_;
                     if (c_ == '^') {
                        i = j + 1;
                        break;
                     }
                  }

                  c = text.charAt(i);
                  charW = GameState.font.charWidth(c);
                  s = tag + c;
                  // Only the following character counts toward width; the tag adds none. On
                  // overflow, the current row is flushed and the new row starts with tag and
                  // character at width charW.
                  if (lineW + charW <= len) {
                     line = line + s;
                     lineW += charW;
                     ++i;
                  } else {
                     lines[lineCount++] = line;
                     lineW = charW;
                     line = s;
                     ++i;
                  }
               }
            }
         }

         // Keeps the unfinished last row, then copies the rows into an array of exactly lineCount.
         if (!line.equals("")) {
            lines[lineCount++] = line;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      String[] rLines = new String[lineCount];

      for (int i = 0; i < lineCount; ++i) {
         rLines[i] = lines[i];
      }

      return rLines;
   }

   /**
    * Matches a fixed set of punctuation code points, including the three that wrapText2 measures
    * by font width. A matching character that overflows is kept on the row it ends instead of
    * starting a new one.
    */
   private static boolean isCjkPunctuation(char c) {
      return c == 65292 || c == 65281 || c == 12290 || c == 8230 || c == 65374 || c == 65295 || c == 12298 || c == 12299 || c == 65311
              || c == 12289 || c == 65307 || c == 65306 || c == 65288 || c == 65289 || c == 65339 || c == 65341
              || c == 12288 || c == 8220 || c == 8221;
   }

   /**
    * Digits, ASCII letters, space and a listed set of symbols; wrapText2 measures these by font
    * width instead of charWidth. '@' is listed, but wrapText2 handles '@' before this test is
    * reached.
    */
   private static boolean isAsciiTextChar(char c) {
      return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z'
              || c == ',' || c == '!' || c == ':' || c == '.' || c == '/' || c == '?' || c == ';' || c == '~'
              || c == '(' || c == ')' || c == '[' || c == ']' || c == '<' || c == '>' || c == ' ' || c == '-'
              || c == '@' || c == '"' || c == '_';
   }

   /**
    * Stores c in pendingState. Only a c of 0 or more marks GameState's choice active and restarts
    * phase at 0; a negative c is stored without either change.
    */
   public static void setChoice(int c) {
      pendingState = c;
      if (c > -1) {
         GameState.active = true;
         phase = 0;
      }

   }

    /*
     * Runs scripted map scenes as per-tick state machines. advanceScene is called once per tick; it
     * reads the static pendingState to pick a scene and the static phase to pick the step within it.
     * It moves actors through the shared singletons BattleScreen, SkillScreen, SecondRole, BossUnit
     * and Hero, and through actors found in TaskRegistry by type id and subtype. Most steps place or
     * launch actors, repeat their per-tick update until a completion test passes, then change phase.
     * Camera and fade work goes through TileMap and ActionNpc fields. Each scene ends by setting
     * pendingState and phase to -1 and clearing ActionNpc.scriptActive.
     */
    /**
     * Scene progress lives in the static pendingState and phase, so a scene can be selected without a
     * reference to this instance. The values one scene carries between ticks (the orbit angle, the
     * target point and its dirty flag) are instance fields, so they belong to whichever instance has
     * advanceScene called on it.
     */
    /**
     * Orbit angle for scene 12. It starts at -110 and drops by 10 each tick of the orbit, and it
     * is put back to 0 when the orbit ends at -810 or below.
     */
    private short angle;
    /**
     * Serves as a handshake value as well as a facing: stepEndPartyAction writes 1, 11 and 0, and
     * waits for 10 and then 20.
     */
    /**
     * Handshake value: steps set 1 and wait for 10, then set 11 and wait for 20 before resetting
     * it to 0.
     */
    public byte direction;
    /**
     * Raised by scene 12 at its first step while targetX and targetY are being moved. It is
     * lowered when the orbit step finishes, so it is true from scene 12's phase 0 through the last
     * tick of phase 34.
     */
    /**
     * Set true together with a target position when a scene begins. updateCamera toggles it each
     * frame to blink the marker, and updateCameraReset and updateCamera clear it when they are
     * done with the marker.
     */
    /**
     * stepFocusFlash toggles this on alternate ticks to flash the marker at targetX and targetY.
     */
    public boolean dirty;
    /**
     * Point moved by scene 12. It starts at 510 minus TileMap.mapOffsetX, is jittered by up to
     * 2 either way, and is shifted by the view's movement while the camera pans back. Finally it
     * is set on a circle around a point offset from BattleScreen.
     */
    /**
     * A pixel position, not a tile. It is set from actor or map sizes and then moved toward
     * BattleScreen in updateCamera.
     */
    private int targetX;
    /**
     * Vertical partner of targetX. It starts at 55, then follows the same jitter, pan shift and
     * orbit steps.
     */
    private int targetY;
    /**
     * Frame counter for the current animState. It is reset to 0 on every sub-state change.
     */
    private byte animFrame;
    /**
     * Always written alongside menuIndex: 0 goes with request 1 and 10 goes with request 2.
     */
    /**
     * Set to 0 with the first menu handshake and to 10 with the second.
     */
    /**
     * Bar thickness in steps of 3 pixels, held between 0 and 10 by updateTransition.
     */
    public static byte actionCode;
    private int scrollOffset;
    // ===== 滚动与选中 =====
    /**
     * The current tab: 0 uses itemIds, 1 uses armorIds and 2 uses consumableIds.
     */
    private int category;
    private int scrollBase;
    /**
     * First list row drawn. It must satisfy scrollTop + min(visibleRows, entries) <= entries,
     * because paintDetails indexes itemNames up to that bound.
     */
    /**
     * Index of the first list row shown on the quest screens (15 and 16).
     */
    /**
     * Index of the first list row drawn; the item list and the skill list share it.
     */
    private int rowScroll;
    // ===== 角色属性 =====
    private short anchorX;
    /**
     * Drawn in stat row 1. Its preview delta sits in itemFlags slot 2, while row 0 (anchorX) uses
     * slot 7 and rows 2 to 5 use slots 8 to 11.
     */
    private short agility;
    private short anchorW;
    private short anchorH;
    /**
     * Index of the first buffNames entry shown in the state-12 popup.
     */
    private int buffValue;
    private int cameraX;
    private int cameraY;
    private static String[] menuLabels;
    private String[] itemDescriptions;
    /**
     * Frame number into selectorImage. It comes from item row column 7 for consumables and column
     * 13 for tab items.
     */
    private short[] frameIndices;
    /**
     * Column 4 of the item row. loadStatPreview tests it against selectedTab to decide whether a
     * preview applies.
     */
    private short[] itemCategories;
    private short[] deltas;
    /**
     * true makes the first drawConfirm choice bright, false the second.
     */
    private boolean battleFlag;
    /**
     * Skill-table rows of the selected actor whose column 10 is 1, kept in table order. Only the
     * first visibleCount of its nine slots are valid.
     */
    /**
     * Maps a position in the skill list (selectedIndex) to a row of the unit's skillTable and
     * skillText.
     */
    private short[] indices;
    private int animTick2;
    /**
     * Rewritten on every state-12 paint with the number of rows that fit in the popup.
     */
    private int pageIndex;
    /**
     * A snapshot of ActionNpc.cursorIndex, taken by bindSourceId.
     */
    /**
     * Row of ActionNpc.instance.mapPoints drawn on the state-17 screen.
     */
    private short cursorIndex;
    /**
     * Highlighted choice in the state-18 popup: 0 is the left option and 1 is the right option.
     */
    private short accel;
    private short[] itemValues;
    private String[] equipSlotNames;
    /**
     * Units moved by one trade; tab-0 sales ignore it and move one unit.
     */
    /**
     * Amount for the pending trade. State 21 cycles it between 0 and a maximum.
     */
    private short quantity;
    /**
     * Counts 0 to 3 and then wraps. Counts 0 and 1 give blinkPhase2 = 1 and counts 2 and 3 give 0,
     * so the cursor frame shrinks by a pixel on each side for two frames out of every four.
     */
    private short blinkCounter;
    private short blinkPhase2;
    /**
     * Frame counters for the two button animations. Each cycles through 0, 1 and 2 and moves
     * forward by one on every draw call.
     */
    private static short flameFrame;
    private static short arrowFrame;
    private static short sparkFrame;
    private short[] slotIds;
    /**
     * Border blink counter for drawPanel, running 0 to 4 and advancing on every panel drawn.
     */
    private short blinkPhase;

    /**
     * Advances the running scripted scene by one tick. {@link #pendingState} selects the scene and
     * {@link #phase} its current step; both go back to -1 when the scene ends.
     */
    public final void advanceScene() {
        // With no scene selected, the script flag is cleared again on every call. So after any
        // call made while pendingState is -1, ActionNpc.scriptActive is false.
        if (pendingState == -1) {
            GameState.active = false;
            return;
        }
        // Each outer case is one scene. Inside a scene the switch on phase runs one step per call.
        // A step only moves on by assigning phase, so a step that waits on movement, animation,
        // the camera or a fade repeats on later ticks until its test passes.
        switch (pendingState) {
            case 0: {
                switch (phase) {
                    case 0: {
                        // Scene 0 opens by putting BossUnit and SecondRole on fixed cells, each
                        // with byte argument 3. BattleScreen is not placed, so it starts from
                        // wherever it already stands.
                        this.placeUnit(BossUnit.getInstance(), 20, 6, ((byte) 3));
                        this.placeUnit(SecondRole.instance, 18, 4, ((byte) 3));
                        phase = 1;
                        break;
                    }

                    case 1: {
                        // The scene treats canPlaceUnit returning true as arrival at the given
                        // cell, and calls it before tick for each unit. Only
                        // BattleScreen's result ends this step. The results for SecondRole and
                        // BossUnit are dropped, so those two are stopped with selectAnim on the
                        // same tick whatever their own results were.
                        boolean z = this.canPlaceUnit(BattleScreen.getInstance(), 11, 13);
                        BattleScreen.getInstance().tick();
                        this.canPlaceUnit(SecondRole.instance, 11, 11);
                        SecondRole.instance.tick();
                        this.canPlaceUnit(BossUnit.getInstance(), 13, 13);
                        BossUnit.getInstance().tick();
                        if (z) {
                            BattleScreen.getInstance().selectAnim();
                            SecondRole.instance.selectAnim();
                            BossUnit.getInstance().selectAnim();
                            // The task count is read once before the loop, so actors added to
                            // TaskRegistry while the loop runs are not visited this tick. Every
                            // registry loop in this method follows the same rule.
                            int size = TaskRegistry.getInstance().tasks.size();
                            for (int i = 0; i < size; i++) {
                                Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                                // Launch pattern used throughout: reset hopIndex to 0, set action
                                // kind 4 and activate. Later steps treat getActionKind() returning
                                // 0 as that actor being finished. Here only type id 1000 with
                                // subtype 0 or 1 is launched, each from its own start cell: (7,15)
                                // and (9,17).
                                if (actor != null && actor.getTypeId() == 1000 && (actor.getSubType() == 0 || actor.getSubType() == 1)) {
                                    ((BlinkingTile) actor).hopIndex = 0;
                                    ((BlinkingTile) actor).setActionKind(4);
                                    ((BlinkingTile) actor).setActive(true);
                                    if (actor.getSubType() == 0) {
                                        this.placeUnit(((BlinkingTile) actor), 7, 15, ((byte) 1));
                                    } else {
                                        this.placeUnit(((BlinkingTile) actor), 9, 17, ((byte) 1));
                                    }
                                }
                            }
                            phase = 2;
                        }
                        break;
                    }

                    case 2: {
                        // z stays true only if no matching tile still has a non-zero action kind.
                        // Each tile that is still busy gets one onIdle call this tick and blocks
                        // the step. If no such tile is registered at all, the step finishes on its
                        // first tick.
                        boolean z = true;
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            Actor actor2 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i2);
                            if (actor2 != null && actor2.getTypeId() == 1000 && (actor2.getSubType() == 0 || actor2.getSubType() == 1) && ((BlinkingTile) actor2).getActionKind() != 0) {
                                ((BlinkingTile) actor2).onIdle();
                                z = false;
                            }
                        }
                        if (z) {
                            // The three units switch to mode 1 only after every launched tile has
                            // finished, and they walk in the next step with that mode.
                            BattleScreen.getInstance().setDirection(((byte) 1));
                            BossUnit.getInstance().setDirection(((byte) 1));
                            SecondRole.instance.setDirection(((byte) 1));
                            phase = 3;
                        }
                        break;
                    }

                    case 3: {
                        // Each tick of this walk re-centres the view on BattleScreen's pixel
                        // position, so the camera follows it until it arrives at (14,10).
                        boolean z2 = this.canPlaceUnit(BattleScreen.getInstance(), 14, 10);
                        BattleScreen.getInstance().tick();
                        TileMap.getInstance().setViewCenter(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY);
                        this.canPlaceUnit(SecondRole.instance, 14, 8);
                        SecondRole.instance.tick();
                        this.canPlaceUnit(BossUnit.getInstance(), 16, 10);
                        BossUnit.getInstance().tick();
                        // Tiles 0 and 1 are driven toward (12,10) and (14,12) in this step and in
                        // the next one. Their canPlaceUnit results are never tested, so they only
                        // keep being stepped while the scene runs.
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            Actor actor3 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i2);
                            if (actor3 != null && actor3.getTypeId() == 1000) {
                                if (actor3.getSubType() == 0) {
                                    this.canPlaceUnit(((BlinkingTile) actor3), 12, 10);
                                    ((BlinkingTile) actor3).tick();
                                } else if (actor3.getSubType() == 1) {
                                    this.canPlaceUnit(((BlinkingTile) actor3), 14, 12);
                                    ((BlinkingTile) actor3).tick();
                                }
                            }
                        }
                        // BattleScreen's arrival stops all three units and launches tiles 2 and 3
                        // from (16,6) and (18,8), using the same launch pattern as tiles 0 and 1.
                        if (z2) {
                            BattleScreen.getInstance().selectAnim();
                            SecondRole.instance.selectAnim();
                            BossUnit.getInstance().selectAnim();
                            int size1 = TaskRegistry.getInstance().tasks.size();
                            for (int i3 = 0; i3 < size1; i3++) {
                                Actor actor4 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i3);
                                if (actor4 != null && actor4.getTypeId() == 1000 && (actor4.getSubType() == 2 || actor4.getSubType() == 3)) {
                                    ((BlinkingTile) actor4).hopIndex = 0;
                                    ((BlinkingTile) actor4).setActionKind(4);
                                    ((BlinkingTile) actor4).setActive(true);
                                    if (actor4.getSubType() == 2) {
                                        this.placeUnit(((BlinkingTile) actor4), 16, 6, ((byte) 1));
                                    } else {
                                        this.placeUnit(((BlinkingTile) actor4), 18, 8, ((byte) 1));
                                    }
                                }
                            }
                            phase = 4;
                        }
                        break;
                    }

                    case 4: {
                        // z3 depends only on tiles 2 and 3 reaching action kind 0. Tiles 0 and 1
                        // keep being stepped toward their cells meanwhile. When the last busy tile
                        // finishes, scene 0 ends.
                        boolean z3 = true;
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i4 = 0; i4 < size; i4++) {
                            Actor actor5 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i4);
                            if (actor5 != null && actor5.getTypeId() == 1000) {
                                if (actor5.getSubType() == 0) {
                                    this.canPlaceUnit(((BlinkingTile) actor5), 12, 10);
                                    ((BlinkingTile) actor5).tick();
                                } else if (actor5.getSubType() == 1) {
                                    this.canPlaceUnit(((BlinkingTile) actor5), 14, 12);
                                    ((BlinkingTile) actor5).tick();
                                } else if ((actor5.getSubType() == 2 || actor5.getSubType() == 3) && ((BlinkingTile) actor5).getActionKind() != 0) {
                                    ((BlinkingTile) actor5).onIdle();
                                    z3 = false;
                                }
                            }
                        }
                        if (z3) {
                            pendingState = -1;
                            phase = -1;
                            GameState.active = false;
                        }
                        break;
                    }
                }
                break;
            }

            case 1: {
                switch (phase) {
                    case 0: {
                        // Scene 1 runs in a single tick. BossUnit gets action kind 3 and its
                        // default state, tiles 0 and 1 get selectAnim, and the scene ends at
                        // once.
                        BossUnit.getInstance().setActionKind(3);
                        BossUnit.getInstance().applyDefaultState();
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            if (actor != null && actor.getTypeId() == 1000 && (actor.getSubType() == 0 || actor.getSubType() == 1)) {
                                ((BlinkingTile) actor).selectAnim();
                            }
                        }
                        pendingState = -1;
                        phase = -1;
                        GameState.active = false;
                        break;
                    }
                }
                break;
            }

            case 2: {
                // z is declared before the phase switch, so it is false again on every call. Only
                // phase 4 can set it, from the PatrolStage actor's canPlaceUnit result.
                boolean z = false;
                switch (phase) {
                    case 0: {
                        // BattleScreen is switched to mode 1 and held with selectAnim. Then tile
                        // 0 alone is placed at (13,7) and launched. Tiles 1 and 2 follow one at a
                        // time in later steps.
                        BattleScreen.getInstance().setDirection(((byte) 1));
                        BattleScreen.getInstance().selectAnim();
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            if (actor != null && actor.getTypeId() == 1000 && actor.getSubType() == 0) {
                                this.placeUnit(((BlinkingTile) actor), 13, 7, ((byte) 1));
                                ((BlinkingTile) actor).hopIndex = 0;
                                ((BlinkingTile) actor).setActionKind(4);
                                ((BlinkingTile) actor).setActive(true);
                            }
                        }
                        phase = 1;
                        break;
                    }

                    case 1: {
                        boolean z2 = true;
                        // Waits for tile 0 only. Once it is done, tile 1 is placed at (17,11) and
                        // launched, so the tiles never overlap in their launched state.
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            Actor actor2 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i2);
                            if (actor2 != null && actor2.getTypeId() == 1000 && actor2.getSubType() == 0 && ((BlinkingTile) actor2).getActionKind() != 0) {
                                ((BlinkingTile) actor2).onIdle();
                                z2 = false;
                            }
                        }
                        if (z2) {
                            int size1 = TaskRegistry.getInstance().tasks.size();
                            for (int i3 = 0; i3 < size1; i3++) {
                                Actor actor3 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i3);
                                if (actor3 != null && actor3.getTypeId() == 1000 && actor3.getSubType() == 1) {
                                    this.placeUnit(((BlinkingTile) actor3), 17, 11, ((byte) 1));
                                    ((BlinkingTile) actor3).hopIndex = 0;
                                    ((BlinkingTile) actor3).setActionKind(4);
                                    ((BlinkingTile) actor3).setActive(true);
                                }
                            }
                            phase = 2;
                        }
                        break;
                    }

                    case 2: {
                        boolean z3 = true;
                        // Tile 0, already finished, gets selectAnim each tick while tile 1 is
                        // still busy. When tile 1's action kind reaches 0, tile 2 is launched from
                        // (16,8).
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i4 = 0; i4 < size; i4++) {
                            Actor actor4 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i4);
                            if (actor4 != null && actor4.getTypeId() == 1000) {
                                if (actor4.getSubType() == 0) {
                                    ((BlinkingTile) actor4).selectAnim();
                                } else if (actor4.getSubType() == 1 && ((BlinkingTile) actor4).getActionKind() != 0) {
                                    ((BlinkingTile) actor4).onIdle();
                                    z3 = false;
                                }
                            }
                        }
                        if (z3) {
                            int size1 = TaskRegistry.getInstance().tasks.size();
                            for (int i5 = 0; i5 < size1; i5++) {
                                Actor actor5 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i5);
                                if (actor5 != null && actor5.getTypeId() == 1000 && actor5.getSubType() == 2) {
                                    this.placeUnit(((BlinkingTile) actor5), 16, 8, ((byte) 1));
                                    ((BlinkingTile) actor5).hopIndex = 0;
                                    ((BlinkingTile) actor5).setActionKind(4);
                                    ((BlinkingTile) actor5).setActive(true);
                                }
                            }
                            phase = 3;
                        }
                        break;
                    }

                    case 3: {
                        boolean z4 = true;
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i6 = 0; i6 < size; i6++) {
                            Actor actor6 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i6);
                            if (actor6 != null && actor6.getTypeId() == 1000) {
                                if (actor6.getSubType() == 0 || actor6.getSubType() == 1) {
                                    ((BlinkingTile) actor6).selectAnim();
                                } else if (actor6.getSubType() == 2 && ((BlinkingTile) actor6).getActionKind() != 0) {
                                    ((BlinkingTile) actor6).onIdle();
                                    z4 = false;
                                }
                            }
                        }
                        // After the third tile finishes, the PatrolStage actor (type 1009, subtype
                        // 4) and the FirstRole actor (type 2401, subtype 2) are activated together
                        // and placed at (8,16) and (7,14).
                        if (z4) {
                            int size1 = TaskRegistry.getInstance().tasks.size();
                            for (int i7 = 0; i7 < size1; i7++) {
                                Actor actor7 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i7);
                                if (actor7 != null) {
                                    if (actor7.getTypeId() == 1009 && actor7.getSubType() == 4) {
                                        ((PatrolStage) actor7).setActive(true);
                                        this.placeUnit(((PatrolStage) actor7), 8, 16, ((byte) 1));
                                    } else if (actor7.getTypeId() == 2401 && actor7.getSubType() == 2) {
                                        ((FirstRole) actor7).setActive(true);
                                        this.placeUnit(((FirstRole) actor7), 7, 14, ((byte) 1));
                                    }
                                }
                            }
                            phase = 4;
                        }
                        break;
                    }

                    case 4: {
                        // Finished tiles 0 to 2 keep getting selectAnim every tick. The
                        // PatrolStage actor heads to (11,13) and FirstRole to (10,11). If several
                        // actors match type 1009 subtype 4, the last one visited decides z.
                        // FirstRole's result is ignored.
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i8 = 0; i8 < size; i8++) {
                            Actor actor8 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i8);
                            if (actor8 != null) {
                                if (actor8.getTypeId() == 1000 && (actor8.getSubType() == 0 || actor8.getSubType() == 1 || actor8.getSubType() == 2)) {
                                    ((BlinkingTile) actor8).selectAnim();
                                }
                                if (actor8.getTypeId() == 1009 && actor8.getSubType() == 4) {
                                    z = this.canPlaceUnit(((PatrolStage) actor8), 11, 13);
                                    ((PatrolStage) actor8).tick();
                                } else if (actor8.getTypeId() == 2401 && actor8.getSubType() == 2) {
                                    this.canPlaceUnit(((FirstRole) actor8), 10, 11);
                                    ((FirstRole) actor8).tick();
                                }
                            }
                        }
                        if (z) {
                            phase = 5;
                        }
                        break;
                    }

                    case 5: {
                        // Scene 2 closes in one tick. BattleScreen goes to mode 3 and every actor
                        // the scene touched gets selectAnim before the end-of-scene reset.
                        BattleScreen.getInstance().setDirection(((byte) 3));
                        BattleScreen.getInstance().selectAnim();
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i9 = 0; i9 < size; i9++) {
                            Actor actor9 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i9);
                            if (actor9 != null) {
                                if (actor9.getTypeId() == 1000 && (actor9.getSubType() == 0 || actor9.getSubType() == 1 || actor9.getSubType() == 2)) {
                                    ((BlinkingTile) actor9).selectAnim();
                                }
                                if (actor9.getTypeId() == 1009 && actor9.getSubType() == 4) {
                                    ((PatrolStage) actor9).selectAnim();
                                } else if (actor9.getTypeId() == 2401 && actor9.getSubType() == 2) {
                                    ((FirstRole) actor9).selectAnim();
                                }
                            }
                        }
                        pendingState = -1;
                        phase = -1;
                        GameState.active = false;
                        break;
                    }
                }
                break;
            }

            case 3: {
                // z5 is recomputed on every call. In phase 0 only the PatrolStage actor's arrival
                // at (13,11) can set it.
                boolean z5 = false;
                switch (phase) {
                    case 0: {
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            if (actor != null) {
                                if (actor.getTypeId() == 1000 && (actor.getSubType() == 0 || actor.getSubType() == 1 || actor.getSubType() == 2)) {
                                    ((BlinkingTile) actor).selectAnim();
                                }
                                if (actor.getTypeId() == 1009 && actor.getSubType() == 4) {
                                    z5 = this.canPlaceUnit(((PatrolStage) actor), 13, 11);
                                    ((PatrolStage) actor).tick();
                                    // On arrival the PatrolStage actor switches to action kind 2
                                    // and makes its first advanceLoop call in the same tick. The
                                    // next step keeps calling advanceLoop until the kind drops
                                    // back to 0.
                                    if (z5) {
                                        ((PatrolStage) actor).setActionKind(2);
                                        ((PatrolStage) actor).advanceLoop();
                                    }
                                } else if (actor.getTypeId() == 2401 && actor.getSubType() == 2) {
                                    ((FirstRole) actor).selectAnim();
                                }
                            }
                        }
                        if (z5) {
                            phase = 1;
                        }
                        break;
                    }

                    case 1: {
                        boolean z2 = true;
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            Actor actor2 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i2);
                            if (actor2 != null) {
                                if (actor2.getTypeId() == 1000 && (actor2.getSubType() == 0 || actor2.getSubType() == 1 || actor2.getSubType() == 2)) {
                                    ((BlinkingTile) actor2).selectAnim();
                                }
                                if (actor2.getTypeId() == 1009 && actor2.getSubType() == 4) {
                                    // While its action kind is non-zero the PatrolStage actor gets
                                    // advanceLoop and blocks the step. Once it is 0, it is held
                                    // with selectAnim. Tiles and FirstRole are held with
                                    // selectAnim throughout.
                                    if (((PatrolStage) actor2).getActionKind() != 0) {
                                        ((PatrolStage) actor2).advanceLoop();
                                        z2 = false;
                                    } else {
                                        ((PatrolStage) actor2).selectAnim();
                                    }
                                } else if (actor2.getTypeId() == 2401 && actor2.getSubType() == 2) {
                                    ((FirstRole) actor2).selectAnim();
                                }
                            }
                        }
                        if (z2) {
                            // BattleScreen gets action kind 3 here, and animateAttack is called
                            // exactly once on the next tick.
                            BattleScreen.getInstance().setActionKind(3);
                            phase = 2;
                        }
                        break;
                    }

                    case 2: {
                        BattleScreen.getInstance().animateAttack();
                        phase = 3;
                        break;
                    }
                }
                // The break inside the phase switch leaves only that switch, so a tick that
                // reaches phase 3 falls through to the hold-and-count block. Worked example:
                // animateAttack sets phase 3 and the block raises it to 4 in that same tick. Later
                // ticks match no step and only run the block, raising phase each time. The scene
                // ends on the tick phase reaches 20, so the hold loop runs 17 times, for phases 3
                // through 19.
                if (phase < 3) {
                    break;
                }
                int size = TaskRegistry.getInstance().tasks.size();
                for (int i3 = 0; i3 < size; i3++) {
                    Actor actor3 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i3);
                    if (actor3 != null) {
                        if (actor3.getTypeId() == 1000 && (actor3.getSubType() == 0 || actor3.getSubType() == 1 || actor3.getSubType() == 2)) {
                            ((BlinkingTile) actor3).selectAnim();
                        }
                        if (actor3.getTypeId() == 1009 && actor3.getSubType() == 4) {
                            ((PatrolStage) actor3).selectAnim();
                        } else if (actor3.getTypeId() == 2401 && actor3.getSubType() == 2) {
                            ((FirstRole) actor3).selectAnim();
                        }
                    }
                }
                if (++phase < 20) {
                    break;
                }
                pendingState = -1;
                phase = -1;
                GameState.active = false;
                break;
            }

            case 4: {
                switch (phase) {
                    case 0: {
                        // Every actor with type id 2105 gets selectAnim on each of scene 4's
                        // three steps.
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            if (actor != null && actor.getTypeId() == 2105) {
                                actor.selectAnim();
                            }
                        }
                        BattleScreen.getInstance().setActionKind(2);
                        BattleScreen.getInstance().playIdle();
                        // SkillScreen enters at (19,19) with byte argument 3. BattleScreen has
                        // action kind 2 and keeps calling playIdle while SkillScreen is driven
                        // toward (14,24) in the next step.
                        this.placeUnit(SkillScreen.getInstance(), 19, 19, ((byte) 3));
                        phase = 1;
                        break;
                    }

                    case 1: {
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            if (actor != null && actor.getTypeId() == 2105) {
                                actor.selectAnim();
                            }
                        }
                        boolean z = this.canPlaceUnit(SkillScreen.getInstance(), 14, 24);
                        SkillScreen.getInstance().tick();
                        BattleScreen.getInstance().playIdle();
                        // Only SkillScreen's arrival moves scene 4 on. BattleScreen's playIdle is
                        // called on each waiting tick as well.
                        if (z) {
                            phase = 2;
                        }
                        break;
                    }

                    case 2: {
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            if (actor != null && actor.getTypeId() == 2105) {
                                actor.selectAnim();
                            }
                        }
                        // Both units are set back to action kind 0 and held. BattleScreen also
                        // goes to mode 1, and the scene ends in this single tick.
                        SkillScreen.getInstance().setActionKind(0);
                        SkillScreen.getInstance().selectAnim();
                        BattleScreen.getInstance().setActionKind(0);
                        BattleScreen.getInstance().setDirection(((byte) 1));
                        BattleScreen.getInstance().selectAnim();
                        pendingState = -1;
                        phase = -1;
                        GameState.active = false;
                        break;
                    }
                }
                break;
            }

            case 5: {
                switch (phase) {
                    case 0: {
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            // A subtype below 3 selects tiles 0, 1 and 2. Each is placed at its
                            // own start cell, (9,13), (10,16) or (13,17), and all three are
                            // launched in the same tick, so they run at the same time.
                            if (actor != null && actor.getTypeId() == 1000 && actor.getSubType() < 3) {
                                if (actor.getSubType() == 0) {
                                    this.placeUnit(((BlinkingTile) actor), 9, 13, ((byte) 1));
                                }
                                if (actor.getSubType() == 1) {
                                    this.placeUnit(((BlinkingTile) actor), 10, 16, ((byte) 1));
                                }
                                if (actor.getSubType() == 2) {
                                    this.placeUnit(((BlinkingTile) actor), 13, 17, ((byte) 1));
                                }
                                ((BlinkingTile) actor).hopIndex = 0;
                                ((BlinkingTile) actor).setActionKind(4);
                                ((BlinkingTile) actor).setActive(true);
                            }
                        }
                        phase = 1;
                        break;
                    }

                    case 1: {
                        // Busy tiles get onIdle until every tile with subtype below 3 reports
                        // action kind 0. Then the scene ends. If none are registered, it ends on
                        // its first waiting tick.
                        boolean z2 = true;
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            Actor actor2 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i2);
                            if (actor2 != null && actor2.getTypeId() == 1000 && actor2.getSubType() < 3 && ((BlinkingTile) actor2).getActionKind() != 0) {
                                ((BlinkingTile) actor2).onIdle();
                                z2 = false;
                            }
                        }
                        if (z2) {
                            pendingState = -1;
                            phase = -1;
                            GameState.active = false;
                            break;
                        }
                        break;
                    }
                }
                break;
            }

            case 6: {
                switch (phase) {
                    case 0: {
                        // Before launching, BattleScreen and SkillScreen are set to action kind 0
                        // and held. The same three tiles then launch together from (36,17),
                        // (36,14) and (34,12).
                        BattleScreen.getInstance().setActionKind(0);
                        SkillScreen.getInstance().setActionKind(0);
                        BattleScreen.getInstance().selectAnim();
                        SkillScreen.getInstance().selectAnim();
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            if (actor != null && actor.getTypeId() == 1000 && actor.getSubType() < 3) {
                                if (actor.getSubType() == 0) {
                                    this.placeUnit(((BlinkingTile) actor), 36, 17, ((byte) 1));
                                }
                                if (actor.getSubType() == 1) {
                                    this.placeUnit(((BlinkingTile) actor), 36, 14, ((byte) 1));
                                }
                                if (actor.getSubType() == 2) {
                                    this.placeUnit(((BlinkingTile) actor), 34, 12, ((byte) 1));
                                }
                                ((BlinkingTile) actor).hopIndex = 0;
                                ((BlinkingTile) actor).setActionKind(4);
                                ((BlinkingTile) actor).setActive(true);
                            }
                        }
                        phase = 1;
                        break;
                    }

                    case 1: {
                        boolean z = true;
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            Actor actor2 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i2);
                            // Same wait as scene 5. The scene ends on the first tick where no tile
                            // with subtype below 3 has a non-zero action kind.
                            if (actor2 != null && actor2.getTypeId() == 1000 && actor2.getSubType() < 3 && ((BlinkingTile) actor2).getActionKind() != 0) {
                                ((BlinkingTile) actor2).onIdle();
                                z = false;
                            }
                        }
                        if (z) {
                            pendingState = -1;
                            phase = -1;
                            GameState.active = false;
                            break;
                        }
                        break;
                    }
                }
                break;
            }

            case 7: {
                switch (phase) {
                    case 0: {
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            // Each tile with subtype below 3 gets action kind 5 and its animIndex
                            // restarts at 0. The next step counts animIndex up by hand rather than
                            // through advanceAnimation.
                            if (actor != null && actor.getTypeId() == 1000 && actor.getSubType() < 3) {
                                ((BlinkingTile) actor).setActionKind(5);
                                ((BlinkingTile) actor).animIndex = 0;
                            }
                        }
                        phase = 1;
                        break;
                    }

                    case 1: {
                        boolean z3 = true;
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            Actor actor3 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i2);
                            if (actor3 != null && actor3.getTypeId() == 1000 && actor3.getSubType() < 3) {
                                ((BlinkingTile) actor3).animIndex++;
                                if (((BlinkingTile) actor3).animIndex >= ((BlinkingTile) actor3).animSequence.length) {
                                    ((BlinkingTile) actor3).setActive(false);
                                }
                                if (((BlinkingTile) actor3).active) {
                                    z3 = false;
                                }
                            }
                        }
                        if (z3) {
                            // After all tiles are gone, Hero is placed at (48,27) with byte
                            // argument 0, set to action kind 0 and activated. The next step drives
                            // it toward (35,14).
                            this.placeUnit(Hero.getInstance(), 48, 27, ((byte) 0));
                            Hero.getInstance().setActionKind(0);
                            Hero.getInstance().setActive(true);
                            phase = 2;
                            break;
                        }
                        break;
                    }

                    case 2: {
                        boolean z4 = this.canPlaceUnit(Hero.getInstance(), 35, 14);
                        Hero.getInstance().advanceAnimation();
                        if (z4) {
                            // On arrival Hero is turned toward BattleScreen with faceDirection.
                            // One tick later, BattleScreen and SkillScreen are turned toward Hero,
                            // so the two sides face each other before the scene ends.
                            this.faceDirection(Hero.getInstance(), BattleScreen.getInstance());
                            Hero.getInstance().selectAnim();
                            phase = 3;
                        }
                        break;
                    }

                    case 3: {
                        this.faceDirection(BattleScreen.getInstance(), Hero.getInstance());
                        this.faceDirection(SkillScreen.getInstance(), Hero.getInstance());
                        BattleScreen.getInstance().selectAnim();
                        SkillScreen.getInstance().selectAnim();
                        phase = -1;
                        pendingState = -1;
                        GameState.active = false;
                        break;
                    }
                }
                break;
            }

            case 8: {
                switch (phase) {
                    case 0: {
                        // Scene 8 takes two ticks. The first sets BattleScreen's action kind 9 and
                        // calls playAnim(1), and the second calls playAnim(1) once more and ends.
                        BattleScreen.getInstance().setActionKind(9);
                        BattleScreen.getInstance().playAnim(1);
                        phase = 1;
                        break;
                    }

                    case 1: {
                        BattleScreen.getInstance().playAnim(1);
                        pendingState = -1;
                        phase = -1;
                        GameState.active = false;
                        break;
                    }
                }
                break;
            }

            case 9: {
                switch (phase) {
                    case 0: {
                        // Scene 9 is a chain of camera legs. Each leg sets ActionNpc.cameraSpeed
                        // and a target through refreshTile, and the next leg starts only once
                        // ActionNpc.updateCameraPan reports true. The first three legs pass
                        // grid-sized numbers with flag 0. The last uses BattleScreen's pixel
                        // position with flag 1 and is polled with updateCameraPan(true).
                        GameState.cameraSpeed = 8;
                        this.refreshTile(17, 40, 0);
                        phase = 1;
                        break;
                    }

                    case 1: {
                        if (GameState.updateCameraPan(false)) {
                            GameState.cameraSpeed = 9;
                            this.refreshTile(34, 23, 0);
                            phase = 2;
                            break;
                        }
                        break;
                    }

                    case 2: {
                        if (GameState.updateCameraPan(false)) {
                            GameState.cameraSpeed = 8;
                            this.refreshTile(19, 8, 0);
                            phase = 3;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (GameState.updateCameraPan(false)) {
                            GameState.cameraSpeed = 9;
                            // The final leg goes back to BattleScreen at speed 9. Only this leg
                            // passes pixel coordinates, so the flag changes to 1 here and the
                            // polling call changes with it.
                            this.refreshTile(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY, 1);
                            phase = 4;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        if (GameState.updateCameraPan(true)) {
                            pendingState = -1;
                            phase = -1;
                            GameState.active = false;
                            break;
                        }
                        break;
                    }
                }
                break;
            }

            case 10: {
                switch (phase) {
                    case 0: {
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            // The door actor (type 1002, subtype 0) is placed at (3,21), turned
                            // toward BattleScreen and activated with action kind 6. animState2 and
                            // frameIndex both start at 0 for the hand-driven sequence in the next
                            // step. BattleScreen and SkillScreen are stopped in the same tick.
                            if (actor != null && actor.getTypeId() == 1002 && actor.getSubType() == 0) {
                                this.placeUnit(((ScrollingEnemy) actor), 3, 21, ((byte) 3));
                                this.faceDirection(((ScrollingEnemy) actor), BattleScreen.getInstance());
                                ((ScrollingEnemy) actor).setActive(true);
                                ((ScrollingEnemy) actor).setActionKind(6);
                                ((ScrollingEnemy) actor).animState2 = 0;
                                ((ScrollingEnemy) actor).frameIndex = 0;
                            }
                        }
                        BattleScreen.getInstance().setActionKind(0);
                        SkillScreen.getInstance().setActionKind(0);
                        BattleScreen.getInstance().selectAnim();
                        SkillScreen.getInstance().selectAnim();
                        phase = 1;
                        break;
                    }
                    case 1: {
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            if (actor != null && actor.getTypeId() == 1002 && actor.getSubType() == 0) {
                                ScrollingEnemy scrollingEnemy = (ScrollingEnemy) actor;
                                // Door opens, stays open for ten ticks, then closes.
                                switch (scrollingEnemy.animState2) {
                                    case 0: {
                                        scrollingEnemy.frameIndex++;
                                        // Worked example: if mapsSpDoor[0] had 4 entries,
                                        // frameIndex would reach 4 on the fourth tick, drop back
                                        // to 0 and start the ten-tick hold. The closing stage
                                        // counts against mapsSpDoor[2] the same way.
                                        if (scrollingEnemy.frameIndex >= SpriteBank.getInstance().mapsSpDoor[0].length) {
                                            scrollingEnemy.frameIndex = 0;
                                            scrollingEnemy.animState2 = 1;
                                        }
                                        break;
                                    }

                                    case 1: {
                                        scrollingEnemy.frameIndex++;
                                        if (scrollingEnemy.frameIndex >= 10) {
                                            scrollingEnemy.frameIndex = 0;
                                            scrollingEnemy.animState2 = 2;
                                        }
                                        break;
                                    }

                                    case 2: {
                                        scrollingEnemy.frameIndex++;
                                        if (scrollingEnemy.frameIndex >= SpriteBank.getInstance().mapsSpDoor[2].length) {
                                            scrollingEnemy.frameIndex = 0;
                                            scrollingEnemy.animState2 = 3;
                                        }
                                        break;
                                    }
                                }
                                // Setting animState2 to -1 makes the inner switch match nothing on
                                // any later tick, so the door sequence cannot restart. The door is
                                // then held with action kind 0, and both units turn toward it.
                                if (scrollingEnemy.animState2 == 3) {
                                    scrollingEnemy.animState2 = -1;
                                    scrollingEnemy.setActionKind(0);
                                    scrollingEnemy.selectAnim();
                                    this.faceDirection(BattleScreen.getInstance(), scrollingEnemy);
                                    this.faceDirection(SkillScreen.getInstance(), scrollingEnemy);
                                    phase = 2;
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        BattleScreen.getInstance().selectAnim();
                        SkillScreen.getInstance().selectAnim();
                        pendingState = -1;
                        phase = -1;
                        GameState.active = false;
                        break;
                    }
                }
                break;
            }

            case 11: {
                // Screen shake for scene 11: for phase values 0 to 19 the view is centred on
                // BattleScreen plus a random offset. Java's % keeps the sign of nextRandom(), so
                // each offset lies between -4 and 4. That gives 20 shaken ticks. Then one tick
                // re-centres the view exactly, and the tick after switches both units to mode 1
                // and ends.
                if (phase < 20) {
                    phase++;
                    int shakeX = BattleScreen.getInstance().pixelX + ResourceUtil.nextRandom() % 5;
                    int shakeY = BattleScreen.getInstance().pixelY + ResourceUtil.nextRandom() % 5;
                    TileMap.getInstance().setViewCenter(shakeX, shakeY);
                } else if (phase == 20) {
                    TileMap.getInstance().setViewCenter(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY);
                    phase = 21;
                } else {
                    if (phase == 21) {
                        BattleScreen.getInstance().setDirection(((byte) 1));
                        SkillScreen.getInstance().setDirection(((byte) 1));
                        BattleScreen.getInstance().selectAnim();
                        SkillScreen.getInstance().selectAnim();
                        pendingState = -1;
                        phase = -1;
                        GameState.active = false;
                        return;
                    }
                    return;
                }
                return;
            }

            case 12: {
                if (phase == 0) {
                    // Scene 12 first marks the target point as in use and puts it at a fixed spot.
                    // The camera then pans at speed 5 to that spot plus (14,60) with flag 1.
                    // Worked example: if TileMap.mapOffsetX were 320, targetX would be 190 and
                    // the pan would aim at (204,115).
                    this.dirty = true;
                    this.targetX = 510 - TileMap.mapOffsetX;
                    this.targetY = 55;
                    GameState.cameraSpeed = 5;
                    this.refreshTile(this.targetX + 14, this.targetY + 60, 1);
                    phase = 1;
                } else if (phase == 1) {
                    if (GameState.updateCameraPan(true)) {
                        phase = 2;
                    }
                } else if (phase < 30) {
                    this.targetX = 510 - TileMap.mapOffsetX + (ResourceUtil.nextRandom() % 3);
                    this.targetY = 55 + (ResourceUtil.nextRandom() % 3);
                    phase++;
                    // Partway through the jitter, the first actor with type 2305 and subtype 1 is
                    // placed at (20,5), activated and held. The break stops the search after that
                    // first match.
                    if (phase == 28) {
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            if (actor != null && actor.getTypeId() == 2305 && actor.getSubType() == 1) {
                                this.placeUnit(((EnemyUnit) actor), 20, 5, ((byte) 3));
                                ((EnemyUnit) actor).setActive(true);
                                ((EnemyUnit) actor).setActionKind(0);
                                ((EnemyUnit) actor).selectAnim();
                                break;
                            }
                        }
                    }
                    // Reaching 30 jumps straight to 32, so phase 31 is never used. The camera then
                    // starts panning back to BattleScreen's pixel position at speed 5.
                    if (phase == 30) {
                        phase = 32;
                        GameState.cameraSpeed = 5;
                        this.refreshTile(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY, 1);
                    }
                } else {
                    if (phase == 32) {
                        // The view position is sampled before the pan call so its change this tick
                        // can be added to the target point below.
                        int viewX = TileMap.getViewX();
                        int viewY = TileMap.getViewY();
                        if (GameState.updateCameraPan(true)) {
                            // When the pan back arrives, the orbit is set to start at -110.
                            // ActionNpc.fadeMode becomes 1 with the fade restarted from step 0.
                            this.angle = -110;
                            GameState.fadeState = 1;
                            TileMap.getInstance().fadeStep = 0;
                            phase = 34;
                        }
                        // Keep the target fixed on screen while the camera moves.
                        this.targetX += TileMap.getViewX() - viewX;
                        this.targetY += TileMap.getViewY() - viewY;
                        return;
                    } else if (phase == 34) {
                        // The point is placed on a circle around (pixelX - 15, pixelY - 50) of
                        // BattleScreen. The offsets are cos and sin of the angle, converted with
                        // the factor 25736/360, multiplied by 12 and divided by 4096.
                        this.targetX = (BattleScreen.getInstance().pixelX - 15) + ((FixedMath.cos(((this.angle * 25736) / 360)) * 12) / 4096);
                        this.targetY = (BattleScreen.getInstance().pixelY - 50) + ((FixedMath.sin(((this.angle * 25736) / 360)) * 12) / 4096);
                        this.angle = (short) (this.angle - 10);
                        // Worked example: the angle starts at -110 and drops 10 per tick, reaching
                        // -810 after 70 ticks. The orbit then stops, the dirty flag drops and
                        // fadeMode becomes 8.
                        if (this.angle <= -810) {
                            this.angle = 0;
                            this.dirty = false;
                            GameState.fadeState = 8;
                            phase = 35;
                        }
                    } else if (phase >= 35 && phase <= 49) {
                        phase++;
                        if (phase == 50) {
                            GameState.fadeState = 3;
                            TileMap.getInstance().fadeStep = TileMap.getInstance().fadeOutSteps.length - 1;
                            TileMap.getInstance().setViewCenter(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY);
                        }
                    } else if (phase == 50) {
                        // This step waits until ActionNpc.fadeMode reads 4; nothing in this step
                        // sets that value. Then the fade is cleared and the type-2305 actor is
                        // moved to (13,14).
                        if (GameState.fadeState == 4) {
                            GameState.fadeState = 0;
                            TileMap.getInstance().fadeStep = 0;
                            int size = TaskRegistry.getInstance().tasks.size();
                            for (int i2 = 0; i2 < size; i2++) {
                                Actor actor2 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i2);
                                if (actor2 != null && actor2.getTypeId() == 2305 && actor2.getSubType() == 1) {
                                    this.placeUnit(((EnemyUnit) actor2), 13, 14, ((byte) 3));
                                    break;
                                }
                            }
                            phase = 51;
                            return;
                        }
                        return;
                    } else if (phase == 51) {
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i3 = 0; i3 < size; i3++) {
                            Actor actor3 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i3);
                            if (actor3 != null && actor3.getTypeId() == 2305 && actor3.getSubType() == 1) {
                                // The actor's target is two cells right of and two cells above
                                // BattleScreen's current cell. For example, BattleScreen at cell
                                // (10,10) gives target (12,8). The target is recomputed each tick,
                                // so it follows BattleScreen if that unit moves. If no matching
                                // actor is registered, this step repeats forever.
                                int tileX = BattleScreen.getInstance().getTileX() + 2;
                                int tileY = BattleScreen.getInstance().getTileY() - 2;
                                boolean canPlaceUnit = canPlaceUnit(((EnemyUnit) actor3), tileX, tileY);
                                if (canPlaceUnit) {
                                    ((EnemyUnit) actor3).selectAnim();
                                    pendingState = -1;
                                    phase = -1;
                                    GameState.active = false;
                                } else {
                                    ((EnemyUnit) actor3).tick();
                                }
                                return;
                            }
                        }
                        return;
                    } else {
                        return;
                    }
                }
                return;
            }

            case 13: {
                switch (phase) {
                    case 0: {
                        // Scene 13 drives BattleScreen toward (0,28) and SkillScreen toward
                        // (2,29). Each result can also be forced true by the off-screen test
                        // below, and both must be true on the same tick to move on.
                        boolean canPlaceUnit2 = canPlaceUnit(BattleScreen.getInstance(), 0, 28);
                        BattleScreen.getInstance().tick();
                        boolean canPlaceUnit3 = canPlaceUnit(SkillScreen.getInstance(), 2, 29);
                        SkillScreen.getInstance().tick();
                        // A unit that has left the visible area counts as arrived.
                        if (BattleScreen.getInstance().pixelX < TileMap.getInstance().viewX - 30 || BattleScreen.getInstance().pixelX > TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 30 || BattleScreen.getInstance().pixelY < (TileMap.getInstance().viewY - 10) + 30 || BattleScreen.getInstance().pixelY > (TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 80) - 30) {
                            canPlaceUnit2 = true;
                        }
                        if (SkillScreen.getInstance().pixelX < TileMap.getInstance().viewX - 30 || SkillScreen.getInstance().pixelX > TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 30 || SkillScreen.getInstance().pixelY < (TileMap.getInstance().viewY - 10) + 30 || SkillScreen.getInstance().pixelY > (TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 80) - 30) {
                            canPlaceUnit3 = true;
                        }
                        if (canPlaceUnit2 && canPlaceUnit3) {
                            phase = 1;
                            break;
                        }
                        break;
                    }

                    case 1: {
                        // Both units are put on the same cell (2,31), switched to action kind 0
                        // and mode 3, and held. The effects lists of SkillScreen and of its owner
                        // are cleared before the scene ends.
                        this.placeUnit(BattleScreen.getInstance(), 2, 31, ((byte) 3));
                        this.placeUnit(SkillScreen.getInstance(), 2, 31, ((byte) 3));
                        BattleScreen.getInstance().setActionKind(0);
                        BattleScreen.getInstance().setDirection(((byte) 3));
                        BattleScreen.getInstance().selectAnim();
                        SkillScreen.getInstance().setActionKind(0);
                        SkillScreen.getInstance().setDirection(((byte) 3));
                        SkillScreen.getInstance().selectAnim();
                        SkillScreen.getInstance().owner.actionQueue.clear();
                        SkillScreen.getInstance().actionQueue.clear();
                        pendingState = -1;
                        phase = -1;
                        GameState.active = false;
                        break;
                    }
                }
                break;
            }

            case 14: {
                switch (phase) {
                    case 0: {
                        // Hero is placed at (28,16) and activated, while BattleScreen and
                        // SkillScreen are stopped at action kind 0. The next step drives Hero
                        // toward (34,22).
                        this.placeUnit(Hero.getInstance(), 28, 16, ((byte) 3));
                        Hero.getInstance().setActive(true);
                        BattleScreen.getInstance().setActionKind(0);
                        BattleScreen.getInstance().selectAnim();
                        SkillScreen.getInstance().setActionKind(0);
                        SkillScreen.getInstance().selectAnim();
                        phase = 1;
                        break;
                    }
                    case 1: {
                        boolean z = this.canPlaceUnit(Hero.getInstance(), 34, 22);
                        Hero.getInstance().advanceAnimation();
                        if (z) {
                            Hero.getInstance().setActionKind(0);
                            this.faceDirection(Hero.getInstance(), BattleScreen.getInstance());
                            Hero.getInstance().selectAnim();
                            phase = 2;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        // After Hero arrives, TileMap records state 1 for Hero's current cell.
                        // Then the two units turn toward Hero and the scene ends.
                        TileMap.getInstance().setTileState(Hero.getInstance().getTileX(), Hero.getInstance().getTileY(), 1);
                        this.faceDirection(BattleScreen.getInstance(), Hero.getInstance());
                        this.faceDirection(SkillScreen.getInstance(), Hero.getInstance());
                        BattleScreen.getInstance().selectAnim();
                        SkillScreen.getInstance().selectAnim();
                        pendingState = -1;
                        phase = -1;
                        GameState.active = false;
                        break;
                    }
                }
                break;
            }

            case 15: {
                switch (phase) {
                    case 0: {
                        // Scene 15 does not place Hero, so Hero moves toward (25,31) from wherever
                        // it already is. It is deactivated on arrival, which ends the scene.
                        BattleScreen.getInstance().selectAnim();
                        SkillScreen.getInstance().selectAnim();
                        phase = 1;
                        break;
                    }

                    case 1: {
                        boolean z = this.canPlaceUnit(Hero.getInstance(), 25, 31);
                        Hero.getInstance().advanceAnimation();
                        if (z) {
                            Hero.getInstance().setActive(false);
                            pendingState = -1;
                            phase = -1;
                            GameState.active = false;
                            break;
                        }
                        break;
                    }
                }
                break;
            }

            case 16: {
                switch (phase) {
                    case 0: {
                        // Hero is placed and held at (26,11), and the camera pans at speed 5 to
                        // that same cell with flag 0. Grid numbers go with flag 0 here, as in
                        // scene 9.
                        this.placeUnit(Hero.getInstance(), 26, 11, ((byte) 3));
                        Hero.getInstance().setActive(true);
                        Hero.getInstance().selectAnim();
                        BattleScreen.getInstance().setActionKind(0);
                        SkillScreen.getInstance().setActionKind(0);
                        BattleScreen.getInstance().selectAnim();
                        SkillScreen.getInstance().selectAnim();
                        GameState.cameraSpeed = 5;
                        this.refreshTile(26, 11, 0);
                        phase = 1;
                        break;
                    }
                    case 1: {
                        if (GameState.updateCameraPan(false)) {
                            phase = 2;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        boolean canPlaceUnit4 = this.canPlaceUnit(Hero.getInstance(), 20, 17);
                        Hero.getInstance().advanceAnimation();
                        // During this walk the view follows Hero through getX and getY,
                        // not pixelX and pixelY.
                        TileMap.getInstance().setViewCenter(Hero.getInstance().getX(), Hero.getInstance().getY());
                        if (canPlaceUnit4) {
                            Hero.getInstance().setActionKind(0);
                            Hero.getInstance().setDirection(((byte) 2));
                            Hero.getInstance().selectAnim();
                            GameState.cameraSpeed = 3;
                            // On arrival Hero is held in mode 2. The camera pans back to
                            // BattleScreen's pixel position at the slower speed 3.
                            this.refreshTile(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY, 1);
                            phase = 3;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (GameState.updateCameraPan(true)) {
                            phase = 4;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        boolean z = false;
                        // Each unit is held with action kind 0 and mode 0 on a tick its
                        // canPlaceUnit returns true, and stepped otherwise. Both flags are
                        // recomputed every tick, so the scene ends only on a tick where both calls
                        // return true. The view follows BattleScreen throughout.
                        if (canPlaceUnit(BattleScreen.getInstance(), 22, 20)) {
                            z = true;
                            BattleScreen.getInstance().setActionKind(0);
                            BattleScreen.getInstance().setDirection(((byte) 0));
                            BattleScreen.getInstance().selectAnim();
                        } else {
                            BattleScreen.getInstance().tick();
                        }
                        TileMap.getInstance().setViewCenter(BattleScreen.getInstance().getX(), BattleScreen.getInstance().getY());
                        boolean z5 = false;
                        if (canPlaceUnit(SkillScreen.getInstance(), 23, 19)) {
                            z5 = true;
                            SkillScreen.getInstance().setActionKind(0);
                            SkillScreen.getInstance().setDirection(((byte) 0));
                            SkillScreen.getInstance().selectAnim();
                        } else {
                            SkillScreen.getInstance().tick();
                        }
                        if (z && z5) {
                            SkillScreen.getInstance().owner.actionQueue.clear();
                            SkillScreen.getInstance().actionQueue.clear();
                            pendingState = -1;
                            phase = -1;
                            GameState.active = false;
                            break;
                        }
                        break;
                    }
                }
                break;
            }

            case 17: {
                switch (phase) {
                    case 0: {
                        // Scene 17 moves Hero toward (18,19) from its current position and
                        // deactivates it on arrival.
                        boolean canPlaceUnit5 = this.canPlaceUnit(Hero.getInstance(), 18, 19);
                        Hero.getInstance().advanceAnimation();
                        if (canPlaceUnit5) {
                            Hero.getInstance().setActive(false);
                            pendingState = -1;
                            phase = -1;
                            GameState.active = false;
                            break;
                        }
                        break;
                    }
                }
                break;
            }

            case 18: {
                switch (phase) {
                    case 0: {
                        // Fade mode 7 starts at step 0. This scene only waits: fadeStep has to be
                        // advanced outside this method, and the scene ends once it reaches the
                        // length of fadeInSteps.
                        GameState.fadeState = 7;
                        TileMap.getInstance().fadeStep = 0;
                        phase = 1;
                        break;
                    }
                    case 1: {
                        if (TileMap.getInstance().fadeStep >= TileMap.getInstance().fadeInSteps.length) {
                            pendingState = -1;
                            phase = -1;
                            GameState.active = false;
                            break;
                        }
                        break;
                    }
                }
                break;
            }

            case 19: {
                switch (phase) {
                    case 0: {
                        Hero.getInstance().setActive(true);
                        // Hero is activated at (18,19) with byte argument 2, facing BattleScreen.
                        // On the next tick BattleScreen and SkillScreen face Hero.
                        this.placeUnit(Hero.getInstance(), 18, 19, ((byte) 2));
                        this.faceDirection(Hero.getInstance(), BattleScreen.getInstance());
                        Hero.getInstance().setActionKind(0);
                        Hero.getInstance().selectAnim();
                        phase = 1;
                        break;
                    }
                    case 1: {
                        this.faceDirection(BattleScreen.getInstance(), Hero.getInstance());
                        this.faceDirection(SkillScreen.getInstance(), Hero.getInstance());
                        BattleScreen.getInstance().selectAnim();
                        SkillScreen.getInstance().selectAnim();
                        phase = 2;
                        break;
                    }
                    case 2: {
                        // Fade mode 6 starts from the last index of fadeInSteps. The scene then
                        // waits until ActionNpc.fadeMode reads 4, resets the fade and ends.
                        GameState.fadeState = 6;
                        TileMap.getInstance().fadeStep = TileMap.getInstance().fadeInSteps.length - 1;
                        phase = 3;
                        break;
                    }
                    case 3: {
                        if (GameState.fadeState == 4) {
                            GameState.fadeState = 0;
                            TileMap.getInstance().fadeStep = 0;
                            pendingState = -1;
                            phase = -1;
                            GameState.active = false;
                            break;
                        }
                        break;
                    }
                }
                break;
            }

            case 20: {
                // From here, each scene number except 42 is handed to a step method of this class,
                // called once per tick. No branch here resets pendingState, phase or the script
                // flag for these scenes, so ending them is left to the called method.
                this.checkZoneExit();
                break;
            }

            case 21: {
                this.updateCollectibles();
                break;
            }

            case 22: {
                this.runIntro();
                break;
            }

            case 23: {
                this.checkProximity();
                break;
            }

            case 24: {
                this.scrollToTarget();
                break;
            }

            case 25: {
                this.runWalkAnimation();
                break;
            }

            case 26: {
                this.updateEntities();
                break;
            }

            case 27: {
                this.runOpeningSequence();
                break;
            }

            case 28: {
                this.advanceStage();
                break;
            }

            case 29: {
                this.updateCharacterPositions();
                break;
            }

            case 30: {
                this.runFollowSequence();
                break;
            }

            case 31: {
                this.runChainSequence();
                break;
            }

            case 32: {
                this.runSetupSequence();
                break;
            }

            case 33: {
                this.updateIntro();
                break;
            }

            case 34: {
                this.runBootSequence();
                break;
            }

            case 35: {
                this.runSwapSequence();
                break;
            }

            case 36: {
                this.runTeleport();
                break;
            }

            case 37: {
                this.runStageEffect();
                break;
            }

            case 38: {
                this.updateCameraReset();
                break;
            }

            case 39: {
                this.updateRoute();
                break;
            }

            case 40: {
                this.updateFollowCamera();
                break;
            }

            case 41: {
                this.updateApproach();
                break;
            }

            case 42: {
                switch (phase) {
                    case 0: {
                        // Scene 42 takes one tick: BattleScreen turns toward HeiChaoSkillScreen,
                        // is held and the scene ends.
                        this.faceDirection(BattleScreen.getInstance(), HeiChaoSkillScreen.getInstance());
                        BattleScreen.getInstance().selectAnim();
                        pendingState = -1;
                        phase = -1;
                        GameState.active = false;
                        break;
                    }
                }
                break;
            }

            case 43: {
                this.updatePlayerMove();
                break;
            }

            case 44: {
                this.updateEnd();
                break;
            }

            case 45: {
                this.updateSpawn();
                break;
            }

            case 46: {
                this.updateClearLists();
                break;
            }

            case 47: {
                this.updateCamera();
                break;
            }

            case 48: {
                this.stepGatherParty();
                break;
            }

            case 49: {
                this.stepBlinkThenRetreat();
                break;
            }

            case 50: {
                this.stepFocusFlash();
                break;
            }

            case 51: {
                this.stepPlayActorAnim();
                break;
            }

            case 52: {
                this.stepHeroEffect();
                break;
            }

            case 53: {
                this.stepBlinkActor();
                break;
            }

            case 54: {
                this.stepCompanionEffect();
                break;
            }

            case 55: {
                this.stepPlayerMove();
                break;
            }

            case 56: {
                this.stepEndPartyCard();
                break;
            }

            case 57: {
                this.stepEndPartyAction();
                break;
            }

            case 58: {
                this.stepResetRoles();
                break;
            }

            case 59: {
                this.stepSelectTarget();
                break;
            }

            case 60: {
                this.stepWaitTarget();
                break;
            }

            case 61: {
                this.stepFadeIn();
                break;
            }

            case 62: {
                this.stepResetDialog();
                break;
            }

            case 63: {
                this.stepPrompt();
                break;
            }

            case 64: {
                this.stepBuildItems();
                break;
            }

            case 65: {
                this.stepCollectItems();
                break;
            }

            case 66: {
                this.stepPickReward();
                break;
            }

            case 67: {
                this.stepCloseWindows();
                // Returning here has the same effect as breaking, because nothing follows the
                // switch.
                return;
            }

            // An unlisted scene number does nothing on every call, and pendingState keeps its
            // value.
            default:
                break;
        }
    }

    /*
     * Runs short scripted scenes as polled step machines. Each private routine reads the shared static
     * phase, does at most one step per call, and then writes the next phase or finishes the scene.
     * Actors are reached through the Hero, BattleScreen, SkillScreen and SkillMenu singletons, or
     * found by scanning TaskRegistry.tasks or ThingLoader.things for the first entry with matching
     * type codes. A wait is a condition checked again on every call, such as a canPlaceUnit result,
     * ScriptState.isWaitDone or ScriptState.actState, with phase left unchanged until it holds. Every
     * scene ends by setting phase and pendingState to -1 and clearing ScriptState.active.
     */
    // Scripted sequence steps that move the hero and other actors, run proximity and zone checks,
    // and advance phases.
    /**
     * When state is 12, drawItemList still colours the selected row but draws no selection bar
     * behind it.
     */
    /**
     * Values 4 to 8 select category11Slots through category15Slots in loadTabItems and
     * loadStatPreview. Any other value leaves an empty Vector, so both methods see zero entries.
     */
    /**
     * The value 20 halves every price loaded by updateItemInfo, and the value 12 suppresses the
     * highlight panel behind the selected row.
     */
    /**
     * Selects the screen in drawScreen. Values 0 to 22 draw something, and any other value draws
     * nothing.
     */
    private static byte dialogIndex;
    /**
     * Codes 0 to 4 pick the name color in paintDetails. Any other code keeps the color that was
     * set last.
     */
    private short[] colorCodes;

    /**
     * Acts only in phase 0 and polls the hero on every call. The scene ends when
     * canPlaceUnit(hero, 25, 12) reports true or when the hero leaves the widened view rectangle
     * tested below. Either way the hero is deactivated.
     */
    private void checkZoneExit() {
        boolean m_zone = false;
        switch (phase) {
            case 0:
                // The result is held in m_zone and acted on only after the bounds test, so both
                // exits run the same shutdown.
                m_zone = canPlaceUnit(Hero.getInstance(), 25, 12);
                Hero.getInstance().tick();
                // Leaving the visible area also ends the step
                if (Hero.getInstance().pixelX < TileMap.getInstance().viewX - 30
                        || Hero.getInstance().pixelX > TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 30
                        || Hero.getInstance().pixelY < TileMap.getInstance().viewY - 10 + 30
                        || Hero.getInstance().pixelY > TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 80 - 30) {
                    // The margins work out to x outside [viewX - 30, viewX + viewWidth + 30] or y
                    // outside [viewY + 20, viewY + viewHeight + 50]. For example, with viewY 0 and
                    // viewHeight 320 the scene ends when the hero is above y 20 or below y 370.
                    Hero.getInstance().setActive(false);
                    phase = -1;
                    pendingState = -1;
                    GameState.active = false;
                }
                // If the bounds test and the arrival test both hold on the same call, the shutdown
                // runs twice with identical values, which has no further effect.
                if (m_zone) {
                    Hero.getInstance().setActive(false);
                    phase = -1;
                    pendingState = -1;
                    GameState.active = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * In phase 0 the first actor with type 2405 and subtype 4 is placed at (13, 33) and activated,
     * and both screens are reset to action kind 0. Phase 1 then polls that actor until
     * canPlaceUnit(..., 21, 41) reports true, turns it toward BattleScreen and ends the scene.
     */
    private void updateCollectibles() {
        boolean s_wall = false;
        switch (phase) {
            case 0: {
                // The scan stops at the first match. If nothing matches, the screens are still
                // reset and the scene still moves on to phase 1.
                int size = TaskRegistry.getInstance().tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor superSprite_roleEnemy = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (superSprite_roleEnemy != null
                            && superSprite_roleEnemy.getTypeId() == 2405
                            && superSprite_roleEnemy.getSubType() == 4) {
                        placeUnit((EnemySprite) superSprite_roleEnemy, 13, 33, (byte) 2);
                        ((EnemySprite) superSprite_roleEnemy).setActive(true);
                        ((EnemySprite) superSprite_roleEnemy).selectAnim();
                        break;
                    }
                }
                BattleScreen.getInstance().setActionKind(0);
                SkillScreen.getInstance().setActionKind(0);
                BattleScreen.getInstance().selectAnim();
                SkillScreen.getInstance().selectAnim();
                phase = 1;
                break;
            }
            case 1: {
                int size = TaskRegistry.getInstance().tasks.size();
                for (int i2 = 0; i2 < size; i2++) {
                    TaskRegistry.getInstance();
                    Actor superSprite_roleEnemy2 = (Actor) TaskRegistry.tasks.elementAt(i2);
                    if (superSprite_roleEnemy2 != null
                            && superSprite_roleEnemy2.getTypeId() == 2405
                            && superSprite_roleEnemy2.getSubType() == 4) {
                        // With no matching actor, phase 1 finds nothing and the scene stays in
                        // phase 1 on every later call.
                        s_wall = canPlaceUnit((EnemySprite) superSprite_roleEnemy2, 21, 41);
                        ((EnemySprite) superSprite_roleEnemy2).tick();
                        if (s_wall) {
                            ((EnemySprite) superSprite_roleEnemy2).setActionKind(0);
                            faceDirection((EnemySprite) superSprite_roleEnemy2, BattleScreen.getInstance());
                            ((EnemySprite) superSprite_roleEnemy2).selectAnim();
                            phase = -1;
                            pendingState = -1;
                            GameState.active = false;
                        }
                        // Only the first matching actor is checked, whether or not it has arrived;
                        // later matches are never examined.
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Phase 0 sets ScriptState.actState to 5 and resets TileMap.fadeStep. Phase 1 waits for
     * actState 6 and then repositions the cursor and units. Phase 2 waits for actState 4, then
     * clears actState and fadeStep and ends the scene. This routine never writes 6 or 4 itself; it
     * only waits for them.
     */
    private void runIntro() {
        switch (phase) {
            case 0:
                GameState.fadeState = 5;
                TileMap.getInstance().fadeStep = 0;
                phase = 1;
                return;
            case 1:
                if (GameState.fadeState == 6) {
                    moveCursorTo(24, 21);
                    SkillScreen.getInstance().specialMode = false;
                    SkillScreen.getInstance().owner.actionQueue.removeAllElements();
                    SkillScreen.getInstance().actionQueue.removeAllElements();
                    // This SkillScreen reset (specialMode off, both pending lists emptied,
                    // flags[1] set to -1 and 0) is the same one advanceStage performs when it
                    // reaches phase 4.
                    GameState.party[1][0] = -1;
                    GameState.party[1][1] = 0;
                    int size = TaskRegistry.getInstance().tasks.size();
                    for (int i = 0; i < size; i++) {
                        TaskRegistry.getInstance();
                        Actor superSprite_roleEnemy = (Actor) TaskRegistry.tasks.elementAt(i);
                        if (superSprite_roleEnemy != null
                                && superSprite_roleEnemy.getTypeId() == 2405
                                && superSprite_roleEnemy.getSubType() == 4) {
                            placeUnit((EnemySprite) superSprite_roleEnemy, 21, 18, (byte) 2);
                            ((EnemySprite) superSprite_roleEnemy).selectAnim();
                            break;
                        }
                    }
                    // Placement runs only on the first call that sees actState 6, because phase
                    // moves to 2 in that same call.
                    placeUnit(BattleScreen.getInstance(), 23, 22, (byte) 0);
                    placeUnit(SkillScreen.getInstance(), 25, 20, (byte) 0);
                    BattleScreen.getInstance().selectAnim();
                    SkillScreen.getInstance().selectAnim();
                    phase = 2;
                    return;
                }
                return;
            case 2:
                if (GameState.fadeState == 4) {
                    GameState.fadeState = 0;
                    TileMap.getInstance().fadeStep = 0;
                    phase = -1;
                    pendingState = -1;
                    GameState.active = false;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Two-stage poll of the first actor with type 2405 and subtype 4. Phase 0 waits for
     * canPlaceUnit at (13, 10). Phase 1 waits for it at (21, 18); on arrival it sets the tile
     * state at the actor's tile to 1 and ends the scene.
     */
    private void checkProximity() {
        boolean s_wall = false;
        boolean m_zone = false;
        switch (phase) {
            case 0: {
                int size = TaskRegistry.getInstance().tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor superSprite_roleEnemy = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (superSprite_roleEnemy != null
                            && superSprite_roleEnemy.getTypeId() == 2405
                            && superSprite_roleEnemy.getSubType() == 4) {
                        m_zone = canPlaceUnit((EnemySprite) superSprite_roleEnemy, 13, 10);
                        ((EnemySprite) superSprite_roleEnemy).tick();
                        // Both branches return, so only the first matching actor is ever checked.
                        // With no match the scene stays in this phase.
                        if (m_zone) {
                            phase = 1;
                            return;
                        } else {
                            return;
                        }
                    }
                }
                return;
            }
            case 1: {
                int size = TaskRegistry.getInstance().tasks.size();
                for (int i2 = 0; i2 < size; i2++) {
                    TaskRegistry.getInstance();
                    Actor superSprite_roleEnemy2 = (Actor) TaskRegistry.tasks.elementAt(i2);
                    if (superSprite_roleEnemy2 != null
                            && superSprite_roleEnemy2.getTypeId() == 2405
                            && superSprite_roleEnemy2.getSubType() == 4) {
                        s_wall = canPlaceUnit((EnemySprite) superSprite_roleEnemy2, 21, 18);
                        ((EnemySprite) superSprite_roleEnemy2).tick();
                        if (s_wall) {
                            // The tile coordinates are read on the call where arrival is reported,
                            // so state 1 is written at the tile the actor occupies then.
                            TileMap.getInstance().setTileState(((EnemySprite) superSprite_roleEnemy2).getTileX(), ((EnemySprite) superSprite_roleEnemy2).getTileY(), 1);
                            phase = -1;
                            pendingState = -1;
                            GameState.active = false;
                            return;
                        }
                        return;
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Sets cameraSpeed to 3 and calls refreshTile with BattleScreen's pixel position, then waits
     * for isWaitDone(true) before ending. Throughout this class, pixel positions are passed with a
     * third argument of 1 and paired with isWaitDone(true).
     */
    private void scrollToTarget() {
        switch (phase) {
            case 0:
                GameState.cameraSpeed = 3;
                refreshTile(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY, 1);
                phase = 1;
                return;
            case 1:
                if (GameState.updateCameraPan(true)) {
                    phase = -1;
                    pendingState = -1;
                    GameState.active = false;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Places the hero, moves the camera, walks the hero to a target, then turns the camera back to
     * BattleScreen. All positions come from the waypoints row chosen by ScriptState.npcId.
     */
    private void runWalkAnimation() {
        // Row columns 0 and 1 feed refreshTile, columns 2 and 3 feed the hero's placeUnit, and
        // columns 4 and 5 are the arrival target for canPlaceUnit.
        byte[][] waypoints = {new byte[]{12, 9, 5, 6, 5, 13}, new byte[]{14, 37, 23, 44, 23, 36}, new byte[]{30, 25, 32, 17, 23, 17}};
        // npcId 1402 selects row 1, npcId 1404 selects row 2, and any other id selects row 0. For
        // npcId 1404 the hero is placed at (32, 17), refreshTile gets (30, 25, 0), and the walk
        // ends at (23, 17). The row is chosen again on every call, so npcId must not change
        // mid-scene.
        int som2 = 0;
        if (GameState.progress == 1402) {
            som2 = 1;
        } else if (GameState.progress == 1404) {
            som2 = 2;
        }
        boolean m_zone = false;
        switch (phase) {
            case 0:
                placeUnit(Hero.getInstance(), waypoints[som2][2], waypoints[som2][3], (byte) 3);
                Hero.getInstance().setActive(true);
                Hero.getInstance().selectAnim();
                BattleScreen.getInstance().setActionKind(0);
                SkillScreen.getInstance().setActionKind(0);
                BattleScreen.getInstance().selectAnim();
                SkillScreen.getInstance().selectAnim();
                GameState.cameraSpeed = 5;
                // Waypoint values are passed with third argument 0, and the matching wait in phase
                // 1 uses isWaitDone(false), unlike the pixel-based calls.
                refreshTile(waypoints[som2][0], waypoints[som2][1], 0);
                phase = 1;
                return;
            case 1:
                if (GameState.updateCameraPan(false)) {
                    phase = 2;
                    return;
                }
                return;
            case 2:
                // The hero is polled each call; on arrival it is deactivated before the camera
                // returns.
                m_zone = canPlaceUnit(Hero.getInstance(), waypoints[som2][4], waypoints[som2][5]);
                Hero.getInstance().tick();
                if (m_zone) {
                    Hero.getInstance().setActive(false);
                    phase = 3;
                    return;
                }
                return;
            case 3:
                // This return pan uses cameraSpeed 10, faster than the opening pan at 5.
                GameState.cameraSpeed = 10;
                refreshTile(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY, 1);
                phase = 4;
                return;
            case 4:
                if (GameState.updateCameraPan(true)) {
                    phase = 5;
                    return;
                }
                return;
            case 5:
                // Both screens turn toward the hero before the optional re-placement below.
                faceDirection(BattleScreen.getInstance(), Hero.getInstance());
                faceDirection(SkillScreen.getInstance(), Hero.getInstance());
                BattleScreen.getInstance().selectAnim();
                SkillScreen.getInstance().selectAnim();
                // This holds only for row 2, that is npcId 1404. The hero is reactivated at (17,
                // 11), its tile state is set to 1, and its action kind is reset to 0.
                if (som2 >= 2) {
                    Hero.getInstance().setActive(true);
                    placeUnit(Hero.getInstance(), 17, 11, (byte) 2);
                    TileMap.getInstance().setTileState(Hero.getInstance().getTileX(), Hero.getInstance().getTileY(), 1);
                    Hero.getInstance().setActionKind(0);
                    Hero.getInstance().selectAnim();
                }
                phase = -1;
                pendingState = -1;
                GameState.active = false;
                return;
            default:
                return;
        }
    }

    /**
     * Drives the first Door in ThingLoader.things with objectId 0 and kind 2. Phase 0 pans the
     * camera toward it, phase 1 restarts it once the pan finishes, phase 2 updates it until its
     * own phase reaches 2, and phase 3 pans back to BattleScreen.
     */
    private void updateEntities() {
        switch (phase) {
            case 0: {
                // If no such door exists, phase stays 0 and the scan repeats on every call.
                int size = ThingLoader.things.size();
                int i = 0;
                while (true) {
                    if (i >= size) {
                        return;
                    }
                    Door spriteThing_s = (Door) ThingLoader.things.elementAt(i);
                    if (spriteThing_s == null || spriteThing_s.objectId != 0 || spriteThing_s.kind != 2) {
                        i++;
                    } else {
                        GameState.cameraSpeed = 3;
                        // The x argument is computed from TileMap.mapOffsetX, so it changes
                        // with the map's height; y is fixed at 135.
                        refreshTile(310 - TileMap.mapOffsetX, 135, 1);
                        phase = 1;
                        return;
                    }
                }
            }
            case 1:
                if (GameState.updateCameraPan(true)) {
                    int size = ThingLoader.things.size();
                    int i2 = 0;
                    while (true) {
                        if (i2 >= size) {
                            return;
                        }
                        Door spriteThing_s2 = (Door) ThingLoader.things.elementAt(i2);
                        if (spriteThing_s2 == null || spriteThing_s2.objectId != 0 || spriteThing_s2.kind != 2) {
                            i2++;
                        } else {
                            // Setting the door's own phase to 0 restarts it. Phase 2 then calls
                            // updateTrigger on every call until that phase becomes 2.
                            spriteThing_s2.phase = 0;
                            phase = 2;
                            return;
                        }
                    }
                } else {
                    return;
                }
            case 2: {
                int size = ThingLoader.things.size();
                int i3 = 0;
                while (true) {
                    if (i3 >= size) {
                        return;
                    }
                    Door spriteThing_s3 = (Door) ThingLoader.things.elementAt(i3);
                    if (spriteThing_s3 == null || spriteThing_s3.objectId != 0 || spriteThing_s3.kind != 2) {
                        i3++;
                    } else {
                        // The scan does not stop at a matching door whose phase is not yet 2.
                        // Every matching door is updated, and the first one found at phase 2
                        // starts the return pan.
                        spriteThing_s3.updateTrigger();
                        if (spriteThing_s3.phase == 2) {
                            GameState.cameraSpeed = 3;
                            refreshTile(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY, 1);
                            phase = 3;
                            return;
                        }
                        i3++;
                    }
                }
            }
            // Keeps updating only the first matching door while the camera settles.
            // isWaitDone(true) is checked even when no door matches, so the scene can still end.
            case 3: {
                int size = ThingLoader.things.size();
                int i4 = 0;
                while (true) {
                    if (i4 >= size) {
                        break;
                    }
                    Door spriteThing_s4 = (Door) ThingLoader.things.elementAt(i4);
                    if (spriteThing_s4 == null || spriteThing_s4.objectId != 0 || spriteThing_s4.kind != 2) {
                        i4++;
                    } else {
                        spriteThing_s4.updateTrigger();
                        break;
                    }
                }
                if (GameState.updateCameraPan(true)) {
                    phase = -1;
                    pendingState = -1;
                    GameState.active = false;
                    return;
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Uses the same actState handshake as runIntro (write 5, wait for 6, then wait for 4) but with
     * different placements.
     */
    private void runOpeningSequence() {
        switch (phase) {
            case 0:
                GameState.fadeState = 5;
                TileMap.getInstance().fadeStep = 0;
                phase = 1;
                return;
            case 1:
                if (GameState.fadeState == 6) {
                    moveCursorTo(20, 30);
                    placeUnit(BattleScreen.getInstance(), 14, 30, (byte) 1);
                    placeUnit(SkillScreen.getInstance(), 20, 36, (byte) 0);
                    placeUnit(Hero.getInstance(), 26, 30, (byte) 0);
                    BattleScreen.getInstance().selectAnim();
                    SkillScreen.getInstance().selectAnim();
                    Hero.getInstance().selectAnim();
                    int i = 0;
                    int size = TaskRegistry.getInstance().tasks.size();
                    while (true) {
                        if (i >= size) {
                            break;
                        }
                        TaskRegistry.getInstance();
                        Actor superSprite_roleEnemy = (Actor) TaskRegistry.tasks.elementAt(i);
                        if (superSprite_roleEnemy == null
                                || superSprite_roleEnemy.getTypeId() != 2405
                                || superSprite_roleEnemy.getSubType() != 4) {
                            i++;
                        } else {
                            // clearTileCount receives the actor's tile before placeUnit moves it to
                            // (19, 24), so the tile it clears is the old one.
                            TileMap.getInstance().clearTileCount(((EnemySprite) superSprite_roleEnemy).getTileX(), ((EnemySprite) superSprite_roleEnemy).getTileY());
                            placeUnit((EnemySprite) superSprite_roleEnemy, 19, 24, (byte) 3);
                            ((EnemySprite) superSprite_roleEnemy).selectAnim();
                            break;
                        }
                    }
                    phase = 2;
                    return;
                }
                return;
            case 2:
                if (GameState.fadeState == 4) {
                    GameState.fadeState = 0;
                    TileMap.getInstance().fadeStep = 0;
                    phase = -1;
                    pendingState = -1;
                    GameState.active = false;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Each call first increments phase and acts only when the new value is 1, 4 or 7, ending the
     * scene at 10. Starting from 0, calls 1, 4 and 7 start the hero's, SkillScreen's and
     * BattleScreen's actions, and call 10 finishes. Nothing stops it at -1: a call after the end
     * moves phase to 0, and the next call runs the hero step again.
     */
    private static void advanceStage() {
        phase = (byte) (phase + 1);
        if (phase == 1) {
            // The hero's reset mirrors SkillScreen's at phase 4 but clears Hero.isSpecialStage and
            // flags[2] instead.
            Hero.getInstance().setActionKind(3);
            Hero.getInstance().openSpecialScreen();
            Hero.isSpecialStage = false;
            Hero.getInstance().owner.actionQueue.removeAllElements();
            Hero.getInstance().actionQueue.removeAllElements();
            GameState.party[2][0] = -1;
            GameState.party[2][1] = 0;
            return;
        }
        // The two calls in between leave phase at 2 and 3 with no action, which spaces the three
        // attacks apart.
        if (phase == 4) {
            SkillScreen.getInstance().setActionKind(3);
            SkillScreen.getInstance().openSpecialScreen();
            SkillScreen.getInstance().specialMode = false;
            SkillScreen.getInstance().owner.actionQueue.removeAllElements();
            SkillScreen.getInstance().actionQueue.removeAllElements();
            GameState.party[1][0] = -1;
            GameState.party[1][1] = 0;
            return;
        }
        if (phase == 7) {
            BattleScreen.getInstance().setActionKind(3);
            BattleScreen.getInstance().animateAttack();
        } else if (phase == 10) {
            phase = -1;
            pendingState = -1;
            GameState.active = false;
        }
    }

    /**
     * Phase 0 moves BattleScreen toward (18, 11) while keeping the view centred on it, and also
     * polls the hero toward (16, 12). Only BattleScreen's arrival advances the scene. Phase 1
     * needs BattleScreen at (16, 9) and the hero at (16, 12) on the same call. Phase 2 turns both
     * to facing 0 and ends the scene.
     */
    private void updateCharacterPositions() {
        boolean s_wall = false;
        boolean m_zone = false;
        switch (phase) {
            case 0:
                if (canPlaceUnit(BattleScreen.getInstance(), 18, 11)) {
                    s_wall = true;
                    BattleScreen.getInstance().selectAnim();
                } else {
                    s_wall = false;
                    BattleScreen.getInstance().tick();
                }
                // The view is re-centred on every call, so it follows BattleScreen as it moves.
                TileMap.getInstance().setViewCenter(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY);
                // The hero's result is computed but ignored in phase 0. It only matters in phase
                // 1, where both units must report arrival together.
                if (canPlaceUnit(Hero.getInstance(), 16, 12)) {
                    m_zone = true;
                    Hero.getInstance().selectAnim();
                } else {
                    m_zone = false;
                    Hero.getInstance().tick();
                }
                if (s_wall) {
                    phase = 1;
                    return;
                }
                return;
            case 1:
                if (canPlaceUnit(BattleScreen.getInstance(), 16, 9)) {
                    s_wall = true;
                    BattleScreen.getInstance().selectAnim();
                } else {
                    s_wall = false;
                    BattleScreen.getInstance().tick();
                }
                TileMap.getInstance().setViewCenter(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY);
                if (canPlaceUnit(Hero.getInstance(), 16, 12)) {
                    m_zone = true;
                    Hero.getInstance().selectAnim();
                } else {
                    m_zone = false;
                    Hero.getInstance().tick();
                }
                if (s_wall && m_zone) {
                    // The hero's pending lists are emptied only once both units are in place.
                    Hero.getInstance().owner.actionQueue.removeAllElements();
                    Hero.getInstance().actionQueue.removeAllElements();
                    phase = 2;
                    return;
                }
                return;
            case 2:
                BattleScreen.getInstance().setDirection((byte) 0);
                BattleScreen.getInstance().selectAnim();
                Hero.getInstance().setDirection((byte) 0);
                Hero.getInstance().selectAnim();
                phase = -1;
                pendingState = -1;
                GameState.active = false;
                return;
            default:
                return;
        }
    }

    /**
     * Plays action kind 6 on the first actor with type 2405 and subtype 4, advancing its animation
     * until animState3 reaches 3. It then turns SkillMenu toward the hero and SkillScreen toward
     * BattleScreen, and ends one call later.
     */
    private void runFollowSequence() {
        switch (phase) {
            case 0: {
                int size = TaskRegistry.getInstance().tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor superSprite_roleEnemy = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (superSprite_roleEnemy != null
                            && superSprite_roleEnemy.getTypeId() == 2405
                            && superSprite_roleEnemy.getSubType() == 4) {
                        ((EnemySprite) superSprite_roleEnemy).setActionKind(6);
                        ((EnemySprite) superSprite_roleEnemy).animState3 = 0;
                        ((EnemySprite) superSprite_roleEnemy).frameIndex = 0;
                        break;
                    }
                }
                // Phase advances even when no actor matched. Phase 1 then finds nothing and the
                // scene stays there.
                phase = 1;
                return;
            }
            case 1: {
                int size = TaskRegistry.getInstance().tasks.size();
                int i2 = 0;
                while (true) {
                    if (i2 >= size) {
                        return;
                    }
                    TaskRegistry.getInstance();
                    Actor superSprite_roleEnemy2 = (Actor) TaskRegistry.tasks.elementAt(i2);
                    if (superSprite_roleEnemy2 == null
                            || superSprite_roleEnemy2.getTypeId() != 2405
                            || superSprite_roleEnemy2.getSubType() != 4) {
                        i2++;
                    } else {
                        ((EnemySprite) superSprite_roleEnemy2).advanceAnim();
                        // animState3 is set to -1 and frameIndex to 0 once it reaches 3, so the
                        // animation is not treated as running anymore.
                        if (((EnemySprite) superSprite_roleEnemy2).animState3 == 3) {
                            ((EnemySprite) superSprite_roleEnemy2).animState3 = -1;
                            ((EnemySprite) superSprite_roleEnemy2).frameIndex = 0;
                            phase = 2;
                            return;
                        }
                        return;
                    }
                }
            }
            case 2:
                faceDirection(SkillMenu.getInstance(), Hero.getInstance());
                faceDirection(SkillScreen.getInstance(), BattleScreen.getInstance());
                SkillMenu.getInstance().selectAnim();
                SkillScreen.getInstance().selectAnim();
                phase = 3;
                return;
            // This step exists only so the scene ends on the call after the facing changes.
            case 3:
                phase = -1;
                pendingState = -1;
                GameState.active = false;
                return;
            default:
                return;
        }
    }

    /**
     * Polls SkillMenu through three checkpoints in order, (15, 13), (16, 13) and (26, 23). At the
     * last one it deactivates SkillMenu, decrements the tile count at its tile, turns the hero to
     * facing 2 and ends the scene.
     */
    private void runChainSequence() {
        boolean s_wall = false;
        boolean m_zone = false;
        switch (phase) {
            case 0:
                m_zone = canPlaceUnit(SkillMenu.getInstance(), 15, 13);
                SkillMenu.getInstance().tick();
                if (m_zone) {
                    phase = 1;
                    return;
                }
                return;
            case 1:
                m_zone = canPlaceUnit(SkillMenu.getInstance(), 16, 13);
                SkillMenu.getInstance().tick();
                if (m_zone) {
                    phase = 2;
                    return;
                }
                return;
            case 2:
                s_wall = canPlaceUnit(SkillMenu.getInstance(), 26, 23);
                SkillMenu.getInstance().tick();
                if (s_wall) {
                    SkillMenu.getInstance().setActive(false);
                    // The tile is read after setActive(false) but before anything moves the unit,
                    // so the count drops at the tile where it arrived.
                    TileMap.getInstance().decrementTileCount(SkillMenu.getInstance().getTileX(), SkillMenu.getInstance().getTileY());
                    Hero.getInstance().setDirection((byte) 2);
                    Hero.getInstance().selectAnim();
                    phase = -1;
                    pendingState = -1;
                    GameState.active = false;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Phase 0 puts all four units into action kind 9 with their own facings and start calls, and
     * starts IntroScreen at phase 1 with fadeLevel 0. Phase 1 updates IntroScreen until its fade
     * ends, then starts the first actor with type 1012 and subtype 0. Phase 2 advances that actor
     * until its phase reaches 3. Phase 3 returns every unit to action kind 0, and phase 4 ends the
     * scene.
     */
    private static void runSetupSequence() {
        switch (phase) {
            case 0:
                BattleScreen.getInstance().setActionKind(9);
                BattleScreen.getInstance().setDirection((byte) 2);
                BattleScreen.getInstance().playAnim(0);
                SkillScreen.getInstance().setActionKind(9);
                SkillScreen.getInstance().setDirection((byte) 2);
                SkillScreen.getInstance().confirmSelection();
                Hero.getInstance().setActionKind(9);
                Hero.getInstance().setDirection((byte) 0);
                Hero.getInstance().startDeadAction();
                SkillMenu.getInstance().setActionKind(9);
                SkillMenu.getInstance().setDirection((byte) 0);
                SkillMenu.getInstance().selectPrevious();
                IntroScreen.getInstance().fadeLevel = 0;
                IntroScreen.getInstance().phase = 1;
                phase = 1;
                return;
            case 1:
                IntroScreen.getInstance().update();
                // Requires IntroScreen phase 3 and a frame at or past the last index of
                // mapsSpFadong[0]. For example, with 8 frames the wait ends once frame is at least
                // 7.
                if (IntroScreen.getInstance().phase == 3 && IntroScreen.getInstance().frame >= SpriteBank.getInstance().mapsSpFadong[0].length - 1) {
                    int size = TaskRegistry.getInstance().tasks.size();
                    for (int i = 0; i < size; i++) {
                        TaskRegistry.getInstance();
                        Actor superSprite_roleEnemy = (Actor) TaskRegistry.tasks.elementAt(i);
                        if (superSprite_roleEnemy != null
                                && superSprite_roleEnemy.getTypeId() == 1012
                                && superSprite_roleEnemy.getSubType() == 0) {
                            ((IntroScene) superSprite_roleEnemy).setActionKind(6);
                            ((IntroScene) superSprite_roleEnemy).phase = 0;
                            ((IntroScene) superSprite_roleEnemy).frameIndex = 0;
                            phase = 2;
                            return;
                        }
                    }
                    // With no matching actor, phase stays 1 and IntroScreen keeps updating on
                    // every call.
                    return;
                }
                return;
            case 2: {
                // IntroScreen keeps updating during phase 2, alongside the actor's own
                // advancePhase.
                IntroScreen.getInstance().update();
                int size = TaskRegistry.getInstance().tasks.size();
                int i2 = 0;
                while (true) {
                    if (i2 >= size) {
                        return;
                    }
                    TaskRegistry.getInstance();
                    Actor superSprite_roleEnemy2 = (Actor) TaskRegistry.tasks.elementAt(i2);
                    if (superSprite_roleEnemy2 == null
                            || superSprite_roleEnemy2.getTypeId() != 1012
                            || superSprite_roleEnemy2.getSubType() != 0) {
                        i2++;
                    } else {
                        ((IntroScene) superSprite_roleEnemy2).advancePhase();
                        if (((IntroScene) superSprite_roleEnemy2).phase == 3) {
                            ((IntroScene) superSprite_roleEnemy2).phase = -1;
                            ((IntroScene) superSprite_roleEnemy2).frameIndex = 0;
                            // IntroScreen moves to phase 4 with frame 0 at the same moment the
                            // actor's phase is reset to -1.
                            IntroScreen.getInstance().phase = 4;
                            IntroScreen.getInstance().frame = 0;
                            phase = 3;
                            return;
                        }
                        return;
                    }
                }
            }
            // The units get their normal action kind only after IntroScreen has moved on, so the
            // kind 9 poses stay in place for the whole fade.
            case 3:
                BattleScreen.getInstance().setActionKind(0);
                BattleScreen.getInstance().selectAnim();
                SkillScreen.getInstance().setActionKind(0);
                SkillScreen.getInstance().selectAnim();
                Hero.getInstance().setActionKind(0);
                Hero.getInstance().selectAnim();
                SkillMenu.getInstance().setActionKind(0);
                SkillMenu.getInstance().selectAnim();
                phase = 4;
                return;
            case 4:
                phase = -1;
                pendingState = -1;
                GameState.active = false;
                return;
            default:
                return;
        }
    }

    /*
     * Runs a set of scripted scenes step by step: each private method switches on the shared static
     * phase, and a case that is still waiting leaves phase unchanged so it runs again on the next
     * call. Waiting is done by walking units with canPlaceUnit until it reports true, by polling
     * IntroScreen's own phase and frame, or by polling GameState values that other code changes. The
     * units are the singletons Hero, SkillMenu, SkillScreen, BattleScreen and HeiChaoSkillScreen, plus
     * actors found by type id in TaskRegistry.tasks. Every scene ends the same way: phase and
     * pendingState become -1 and GameState.busy is cleared, so a scene has to be started with phase 0.
     * targetX, targetY, dirty and animating describe the marker that updateIntro, updateCameraReset
     * and updateCamera drive.
     */
    // Main game canvas. The update methods below each advance one scripted scene by a single
    // step per frame, using the static phase counter; phase -1 marks the scene as finished.
    private static short[] scriptCodes;
    private static byte[] scriptArgs;
    private static byte loadStep;
    private int waitTicks;
    public byte screenMode;
    private boolean animating;
    /**
     * Sub-state used only by phase 1 of updateIntro. The value 3 means "look for the intro actor".
     */
    private byte animState;
    public static byte sceneId;
    private int tick;
    private short messageX;
    private short messageY;
    private short[] messageStyles;
    private short boxX;
    private short boxY;
    private short boxWidth;
    private static Image sceneImage;
    private short boxHeight;
    private short boxColor;

    /**
     * Plays the intro. It shows the marker, waits a fixed number of frames, then runs three rounds
     * of action kind 5 on the first live actor with type id 1012, with an action kind 6 play
     * between rounds. Every case after phase 1 searches TaskRegistry.tasks again on each call and
     * acts only on the first actor with type id 1012 and state 0. If no such actor exists, phase
     * stays where it is and the scene waits.
     */
    private void updateIntro() {
        int size;
        switch (phase) {
            case 0:
                animating = true;
                dirty = true;
                // Example: with TileMap.mapOffsetX equal to 100, the marker starts at x = 280
                // - 100 - 14 = 166, y = 90.
                targetX = 280 - TileMap.mapOffsetX - 14;
                targetY = 90;
                animState = 0;
                animFrame = 0;
                phase = 1;
                break;
            case 1:
                // Sub-states 0, 1 and 2 only count frames. Sub-state 3 falls through to the actor
                // search below within the same call.
                switch (animState) {
                    case 0:
                        animFrame++;
                        // animFrame is checked after the increment, so sub-state 0 lasts 21 calls
                        // (1 to 21) before moving to 3.
                        if (animFrame > 20) {
                            animFrame = 0;
                            animState = 3;
                        }
                        break;
                    case 1:
                        animFrame++;
                        if (animFrame >= 10) {
                            animFrame = 0;
                            animState = 2;
                        }
                        break;
                    case 2:
                        animFrame++;
                        // Sub-state 2 lasts as many calls as SpriteBank.mapsSpDoor[2] has entries.
                        // getInstance() is called only for its effect; the array is read
                        // statically.
                        if (animFrame >= SpriteBank.mapsSpDoor[2].length) {
                            animFrame = 0;
                            animState = 3;
                        }
                        break;
                }
                // This check is reached on the same call that sets animState to 3. If no matching
                // actor is found, the scene stays in phase 1 with animState 3 and searches again
                // on the next call.
                if (animState == 3) {
                    // The returned instance is discarded; tasks is a static field. This pattern
                    // repeats in every search loop in the file.
                    TaskRegistry.getInstance();
                    size = TaskRegistry.tasks.size();
                    for (int i = 0; i < size; i++) {
                        TaskRegistry.getInstance();
                        Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                        // The cast requires every actor with type id 1012 to be an IntroScene; any
                        // other class throws ClassCastException.
                        if (actor != null && actor.getTypeId() == 1012 && actor.getSubType() == 0) {
                            ((IntroScene) actor).advancePhase();
                            ((IntroScene) actor).phase = -1;
                            ((IntroScene) actor).frameIndex = 0;
                            IntroScreen.getInstance().phase = 5;
                            // Jumps straight to phase 3. Setting IntroScreen's phase to 5 first
                            // means its update() in phase 3 starts from that phase.
                            phase = 3;
                            return;
                        }
                    }
                    break;
                }
                break;
            // Advances the actor once per call until its phase reaches 3. It then hides it with
            // phase -1 and hands over to phase 3, the same way sub-state 3 of phase 1 does.
            case 2:
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getSubType() == 0) {
                        ((IntroScene) actor).advancePhase();
                        if (((IntroScene) actor).phase == 3) {
                            ((IntroScene) actor).phase = -1;
                            ((IntroScene) actor).frameIndex = 0;
                            IntroScreen.getInstance().phase = 5;
                            phase = 3;
                            return;
                        }
                        // Returns after the first matching actor even when it has not reached 3,
                        // so at most one actor is touched per call.
                        return;
                    }
                }
                break;
            // First round starts: IntroScreen is stepped and the actor is switched to action kind
            // 5 with its delay counter reset. Phases 7 and 11 repeat this exactly.
            case 3:
                IntroScreen.getInstance().update();
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getSubType() == 0) {
                        ((IntroScene) actor).setActionKind(5);
                        ((IntroScene) actor).delayIndex = 0;
                        phase = 4;
                        return;
                    }
                }
                break;
            // IntroScreen keeps updating while the actor runs advanceDelay. The scene moves on
            // only on a call where the actor reports active as false.
            case 4:
                IntroScreen.getInstance().update();
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getSubType() == 0) {
                        // When active is false, advanceDelay is not called on that frame; phase
                        // changes and the method returns.
                        if (((IntroScene) actor).active) {
                            ((IntroScene) actor).advanceDelay();
                        } else {
                            phase = 5;
                        }
                        return;
                    }
                }
                break;
            // Starts action kind 6 on the actor, restarting its phase and frame at 0. Phase 9
            // repeats this.
            case 5:
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getSubType() == 0) {
                        ((IntroScene) actor).setActionKind(6);
                        ((IntroScene) actor).phase = 0;
                        ((IntroScene) actor).frameIndex = 0;
                        phase = 6;
                        return;
                    }
                }
                break;
            // The same wait as phase 2: step the actor until its phase is 3, hide it, and put
            // IntroScreen back to phase 5 before the next round.
            case 6:
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getSubType() == 0) {
                        ((IntroScene) actor).advancePhase();
                        if (((IntroScene) actor).phase == 3) {
                            ((IntroScene) actor).phase = -1;
                            ((IntroScene) actor).frameIndex = 0;
                            IntroScreen.getInstance().phase = 5;
                            phase = 7;
                            return;
                        }
                        return;
                    }
                }
                break;
            // Second round of action kind 5, identical to phases 3 and 4 apart from the phase
            // numbers.
            case 7:
                IntroScreen.getInstance().update();
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getSubType() == 0) {
                        ((IntroScene) actor).setActionKind(5);
                        ((IntroScene) actor).delayIndex = 0;
                        phase = 8;
                        return;
                    }
                }
                break;
            case 8:
                IntroScreen.getInstance().update();
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getSubType() == 0) {
                        if (((IntroScene) actor).active) {
                            ((IntroScene) actor).advanceDelay();
                        } else {
                            phase = 9;
                        }
                        return;
                    }
                }
                break;
            // Second action kind 6 play, identical to phases 5 and 6.
            case 9:
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getSubType() == 0) {
                        ((IntroScene) actor).setActionKind(6);
                        ((IntroScene) actor).phase = 0;
                        ((IntroScene) actor).frameIndex = 0;
                        phase = 10;
                        return;
                    }
                }
                break;
            case 10:
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getSubType() == 0) {
                        ((IntroScene) actor).advancePhase();
                        if (((IntroScene) actor).phase == 3) {
                            ((IntroScene) actor).phase = -1;
                            ((IntroScene) actor).frameIndex = 0;
                            IntroScreen.getInstance().phase = 5;
                            phase = 11;
                            return;
                        }
                        return;
                    }
                }
                break;
            // Third and last round of action kind 5. When the actor goes inactive, the scene moves
            // to 13 and ends.
            case 11:
                IntroScreen.getInstance().update();
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getSubType() == 0) {
                        ((IntroScene) actor).setActionKind(5);
                        ((IntroScene) actor).delayIndex = 0;
                        phase = 12;
                        return;
                    }
                }
                break;
            case 12:
                IntroScreen.getInstance().update();
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getSubType() == 0) {
                        if (((IntroScene) actor).active) {
                            ((IntroScene) actor).advanceDelay();
                        } else {
                            phase = 13;
                        }
                        return;
                    }
                }
                break;
            // Only the scene state is released; the marker flags and target stay as they were.
            case 13:
                phase = -1;
                pendingState = -1;
                GameState.active = false;
                break;
        }
    }

    /**
     * Replays IntroScreen from phase 7 nine times. It counts each time IntroScreen reaches phase 4
     * with frame at least 2, using this class's phase as the counter. It is static, so it touches
     * only static state.
     */
    private static void runBootSequence() {
        if (phase == 0) {
            IntroScreen.getInstance().phase = 7;
            phase = 1;
            return;
        }
        IntroScreen.getInstance().update();
        // On a completed play, IntroScreen is rewound to 7 and the counter goes up by one. An
        // IntroScreen that never reaches phase 4 leaves the sequence waiting forever.
        if (IntroScreen.getInstance().phase == 4 && IntroScreen.getInstance().frame >= 2) {
            IntroScreen.getInstance().phase = 7;
            phase = (byte) (phase + 1);
        }
        // Checked on the same call as the increment. Counting from 1, the ninth completed play
        // brings phase to 10, and IntroScreen is left at phase 4 instead of being restarted.
        if (phase >= 10) {
            IntroScreen.getInstance().phase = 4;
            phase = -1;
            pendingState = -1;
            GameState.active = false;
        }
    }

    /**
     * Walks Hero to tile (20, 19), then turns Hero and SkillMenu to face each other and ends on
     * the same call.
     */
    private void runSwapSequence() {
        switch (phase) {
            case 0:
                // The result is taken before tick(), so Hero still ticks on the call that reports
                // arrival. The phase changes one call later than the movement.
                boolean arrived = canPlaceUnit(Hero.getInstance(), 20, 19);
                Hero.getInstance().tick();
                if (arrived) {
                    phase = 1;
                    break;
                }
                break;
            case 1:
                // Each facing is set before that unit's idle action is refreshed, so the idle pose
                // uses the new direction.
                faceDirection(Hero.getInstance(), SkillMenu.getInstance());
                Hero.getInstance().selectAnim();
                faceDirection(SkillMenu.getInstance(), Hero.getInstance());
                SkillMenu.getInstance().selectAnim();
                phase = -1;
                pendingState = -1;
                GameState.active = false;
                break;
        }
    }

    /**
     * Plays action kind 6 on Hero and SkillMenu together and waits until both of their warpState
     * values read 3.
     */
    private static void runTeleport() {
        switch (phase) {
            case 0:
                Hero.getInstance().setActionKind(6);
                Hero.getInstance().animPhase = 0;
                Hero.getInstance().animFrame = 0;
                // Only Hero gets isAttacking set. SkillMenu resets frameIndex where Hero resets
                // animFrame.
                Hero.getInstance().isAttacking = true;
                SkillMenu.getInstance().setActionKind(6);
                SkillMenu.getInstance().animState4 = 0;
                SkillMenu.getInstance().frameIndex = 0;
                phase = 1;
                break;
            case 1:
                Hero.getInstance().advanceAnimation();
                SkillMenu.getInstance().animate();
                // Both are tested on the same call. If only one has reached 3, the phase holds and
                // both keep animating.
                if (Hero.getInstance().animPhase == 3 && SkillMenu.getInstance().animState4 == 3) {
                    // -1 parks both warp animations, so later calls to advanceAnimation or animate
                    // do not restart them from this state.
                    Hero.getInstance().animPhase = -1;
                    SkillMenu.getInstance().animState4 = -1;
                    phase = 2;
                    break;
                }
                break;
            case 2:
                phase = -1;
                pendingState = -1;
                GameState.active = false;
                break;
        }
    }

    /**
     * Runs two IntroScreen plays in turn, first phase 8 and then phase 9. SkillScreen acts during
     * the first play and BattleScreen starts an attack after the second.
     */
    private static void runStageEffect() {
        switch (phase) {
            case 0:
                SkillScreen.getInstance().setActionKind(9);
                SkillScreen.getInstance().setStance((byte) 3);
                SkillScreen.getInstance().confirmSelection();
                // IntroScreen is not updated on this call; the first update happens in phase 1.
                IntroScreen.getInstance().phase = 8;
                phase = 1;
                break;
            case 1:
                IntroScreen.getInstance().update();
                // Waits for IntroScreen to settle in phase 4 with at least one frame shown, then
                // returns SkillScreen to idle.
                if (IntroScreen.getInstance().phase == 4 && IntroScreen.getInstance().frame >= 1) {
                    SkillScreen.getInstance().setActionKind(0);
                    SkillScreen.getInstance().selectAnim();
                    phase = 2;
                    break;
                }
                break;
            // update() runs once before the switch to phase 9, so IntroScreen gets one more step
            // in the finished phase-4 state.
            case 2:
                IntroScreen.getInstance().update();
                IntroScreen.getInstance().phase = 9;
                phase = 3;
                break;
            case 3:
                IntroScreen.getInstance().update();
                if (IntroScreen.getInstance().phase == 4 && IntroScreen.getInstance().frame >= 1) {
                    // The scene ends on the next call without waiting for animateAttack to finish.
                    BattleScreen.getInstance().setActionKind(3);
                    BattleScreen.getInstance().setStance((byte) 1);
                    BattleScreen.getInstance().animateAttack();
                    phase = 4;
                    break;
                }
                break;
            // Ending releases only the scene state; BattleScreen is left in its attack action.
            case 4:
                phase = -1;
                pendingState = -1;
                GameState.active = false;
                break;
        }
    }

    /**
     * Walks SkillScreen to tile (13, 12), stands it idle in stance 3, and then takes the marker
     * down.
     */
    private void updateCameraReset() {
        switch (phase) {
            case 0:
                boolean arrived = canPlaceUnit(SkillScreen.getInstance(), 13, 12);
                SkillScreen.getInstance().tick();
                if (arrived) {
                    phase = 1;
                    break;
                }
                break;
            case 1:
                SkillScreen.getInstance().setActionKind(0);
                SkillScreen.getInstance().setStance((byte) 3);
                SkillScreen.getInstance().selectAnim();
                // Clearing both flags and zeroing the target undoes the marker set up by
                // updateIntro or updateCamera.
                animating = false;
                dirty = false;
                targetX = 0;
                targetY = 0;
                phase = 2;
                break;
            case 2:
                phase = -1;
                pendingState = -1;
                GameState.active = false;
                break;
        }
    }

    /**
     * Walks SkillScreen through tile (13, 8) to tile (2, 8) and removes it. It then starts a
     * GameState transition and waits for GameState.state to change to 4.
     */
    private void updateRoute() {
        switch (phase) {
            case 0:
                boolean arrived = canPlaceUnit(SkillScreen.getInstance(), 13, 8);
                SkillScreen.getInstance().tick();
                if (arrived) {
                    phase = 1;
                    break;
                }
                break;
            case 1:
                // Checked only once the first leg is done, so the two tiles are visited in order.
                boolean arrivedAtExit = canPlaceUnit(SkillScreen.getInstance(), 2, 8);
                SkillScreen.getInstance().tick();
                if (arrivedAtExit) {
                    // Deactivated on arrival, before the state change in phase 2.
                    SkillScreen.getInstance().setActive(false);
                    phase = 2;
                    break;
                }
                break;
            case 2:
                // State 5 with fadeStep 0 starts the transition. Phase 3 relies on other code
                // moving state on to 6 and then 4.
                GameState.fadeState = 5;
                TileMap.getInstance().fadeStep = 0;
                phase = 3;
                break;
            case 3:
                // This branch does not change phase. It repeats on every call while state is still
                // 6, and only state 4 moves the scene on.
                if (GameState.fadeState == 6) {
                    GameState.locked = false;
                    IntroScreen.getInstance().releaseBackground();
                    // The instance is released after its background, so IntroScreen.getInstance()
                    // is not used again on this path.
                    IntroScreen.instance = null;
                    BattleScreen.getInstance().setActionKind(0);
                    BattleScreen.getInstance().setStance((byte) 1);
                    BattleScreen.getInstance().selectAnim();
                    TileMap.getInstance();
                    TileMap.setViewCenter(BattleScreen.getInstance().getX(), BattleScreen.getInstance().getY());
                    break;
                } else if (GameState.fadeState == 4) {
                    GameState.fadeState = 0;
                    TileMap.getInstance().fadeStep = 0;
                    phase = 4;
                    break;
                }
                break;
            case 4:
                phase = -1;
                pendingState = -1;
                GameState.active = false;
                break;
        }
    }

    /**
     * Walks BattleScreen to tile (60, 16) while centring the view on its pixel position every
     * call, so the camera tracks the walk. It then turns BattleScreen toward SkillScreen.
     */
    private void updateFollowCamera() {
        switch (phase) {
            case 0:
                boolean arrived = canPlaceUnit(BattleScreen.getInstance(), 60, 16);
                BattleScreen.getInstance().tick();
                TileMap.getInstance();
                // Centred after tick(), so the view uses the position from this call's step.
                TileMap.setViewCenter(BattleScreen.getInstance().getX(), BattleScreen.getInstance().getY());
                if (arrived) {
                    phase = 1;
                    break;
                }
                break;
            case 1:
                BattleScreen.getInstance().setActionKind(0);
                // setActionKind(0) comes before the facing change and the idle refresh, so the
                // idle action picks up the new direction.
                faceDirection(BattleScreen.getInstance(), SkillScreen.getInstance());
                BattleScreen.getInstance().selectAnim();
                phase = -1;
                pendingState = -1;
                GameState.active = false;
                break;
        }
    }

    /**
     * Places and activates HeiChaoSkillScreen, walks it from tile (28, 16) to tile (34, 22), and
     * turns it toward BattleScreen.
     */
    private void updateApproach() {
        switch (phase) {
            case 0:
                // Placement happens before setActive(true), so the unit first appears at this tile
                // with direction byte 3.
                placeUnit(HeiChaoSkillScreen.getInstance(), 28, 16, (byte) 3);
                HeiChaoSkillScreen.getInstance().setActive(true);
                BattleScreen.getInstance().setActionKind(0);
                BattleScreen.getInstance().selectAnim();
                phase = 1;
                break;
            case 1:
                // On the arrival call, the idle action and the facing are set right after tick(),
                // in the same call.
                boolean arrived = canPlaceUnit(HeiChaoSkillScreen.getInstance(), 34, 22);
                HeiChaoSkillScreen.getInstance().tick();
                if (arrived) {
                    HeiChaoSkillScreen.getInstance().setActionKind(0);
                    faceDirection(HeiChaoSkillScreen.getInstance(), BattleScreen.getInstance());
                    HeiChaoSkillScreen.getInstance().selectAnim();
                    phase = 2;
                    break;
                }
                break;
            case 2:
                phase = -1;
                pendingState = -1;
                GameState.active = false;
                break;
        }
    }

    /**
     * Places and activates Hero at tile (14, 32), walks it to tile (5, 24), and then sets stance 2
     * on BattleScreen and HeiChaoSkillScreen.
     */
    private void updatePlayerMove() {
        switch (phase) {
            case 0:
                placeUnit(Hero.getInstance(), 14, 32, (byte) 0);
                Hero.getInstance().setActive(true);
                phase = 1;
                break;
            case 1:
                boolean arrived = canPlaceUnit(Hero.getInstance(), 5, 24);
                Hero.getInstance().tick();
                if (arrived) {
                    Hero.getInstance().setActionKind(0);
                    Hero.getInstance().setStance((byte) 0);
                    Hero.getInstance().selectAnim();
                    phase = 2;
                    break;
                }
                break;
            case 2:
                // Both units get stance 2 on the same call that ends the scene, with no wait.
                BattleScreen.getInstance().setStance((byte) 2);
                BattleScreen.getInstance().selectAnim();
                HeiChaoSkillScreen.getInstance().setStance((byte) 2);
                HeiChaoSkillScreen.getInstance().selectAnim();
                phase = -1;
                pendingState = -1;
                GameState.active = false;
                break;
        }
    }

    /**
     * Places SkillScreen at tile (11, 16) and makes it idle, then ends on the following call.
     */
    private void updateEnd() {
        switch (phase) {
            case 0:
                placeUnit(SkillScreen.getInstance(), 11, 16, (byte) 3);
                SkillScreen.getInstance().setActionKind(0);
                SkillScreen.getInstance().selectAnim();
                phase = 1;
                break;
            case 1:
                phase = -1;
                pendingState = -1;
                GameState.active = false;
                break;
        }
    }

    /**
     * Walks HeiChaoSkillScreen to tile (9, 18), then makes it idle in stance 2 and passes its tile
     * position to TileMap.similar with 1.
     */
    private void updateSpawn() {
        switch (phase) {
            case 0:
                boolean arrived = canPlaceUnit(HeiChaoSkillScreen.getInstance(), 9, 18);
                HeiChaoSkillScreen.getInstance().tick();
                if (arrived) {
                    phase = 1;
                    break;
                }
                break;
            case 1:
                HeiChaoSkillScreen.getInstance().setActionKind(0);
                HeiChaoSkillScreen.getInstance().setStance((byte) 2);
                HeiChaoSkillScreen.getInstance().selectAnim();
                TileMap.getInstance();
                // Uses the tile position read after the arrival call's tick, which is the unit's
                // final tile.
                TileMap.setTileState(HeiChaoSkillScreen.getInstance().getTileX(), HeiChaoSkillScreen.getInstance().getTileY(), 1);
                phase = -1;
                pendingState = -1;
                GameState.active = false;
                break;
        }
    }

    /**
     * Moves four units at once, BattleScreen, SkillScreen, Hero and SkillMenu, each to its own
     * tile. It then empties their queues, switches GameState.stage to 3 and waits for
     * GameState.isStageReady(true).
     */
    private void updateClearLists() {
        Queue el;
        switch (phase) {
            case 0:
                boolean battleArrived = canPlaceUnit(BattleScreen.getInstance(), 21, 23);
                // canPlaceUnit is called again for every unit on every call, even after arrival. A
                // unit that reports true is re-set to idle stance 1 instead of being ticked.
                if (battleArrived) {
                    BattleScreen.getInstance().setActionKind(0);
                    BattleScreen.getInstance().setStance((byte) 1);
                    BattleScreen.getInstance().selectAnim();
                } else {
                    BattleScreen.getInstance().tick();
                }
                TileMap.getInstance();
                // Reads the pixelX and pixelY fields directly rather than through getX and
                // getY as the other scenes do.
                TileMap.setViewCenter(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY);
                boolean skillArrived = canPlaceUnit(SkillScreen.getInstance(), 19, 21);
                if (skillArrived) {
                    SkillScreen.getInstance().setActionKind(0);
                    SkillScreen.getInstance().setStance((byte) 1);
                    SkillScreen.getInstance().selectAnim();
                } else {
                    SkillScreen.getInstance().tick();
                }
                boolean heroArrived = canPlaceUnit(Hero.getInstance(), 17, 19);
                if (heroArrived) {
                    Hero.getInstance().setActionKind(0);
                    Hero.getInstance().setStance((byte) 1);
                    Hero.getInstance().selectAnim();
                } else {
                    Hero.getInstance().tick();
                }
                boolean menuArrived = canPlaceUnit(SkillMenu.getInstance(), 15, 17);
                if (menuArrived) {
                    SkillMenu.getInstance().setActionKind(0);
                    SkillMenu.getInstance().setStance((byte) 1);
                    SkillMenu.getInstance().selectAnim();
                } else {
                    SkillMenu.getInstance().tick();
                }
                // All four must report arrival on the same call. Units that arrive early keep
                // being re-idled until the slowest one gets there.
                if (battleArrived && skillArrived && heroArrived && menuArrived) {
                    phase = 1;
                    break;
                }
                break;
            // Empties the queue of each of SkillScreen, Hero and SkillMenu and of each one's
            // owner. BattleScreen's queues are not touched.
            case 1:
                (el = SkillScreen.getInstance().owner.actionQueue).removeAllElements();
                el = SkillScreen.getInstance().actionQueue;
                el.removeAllElements();
                el = Hero.getInstance().owner.actionQueue;
                el.removeAllElements();
                el = Hero.getInstance().actionQueue;
                el.removeAllElements();
                el = SkillMenu.getInstance().owner.actionQueue;
                el.removeAllElements();
                el = SkillMenu.getInstance().actionQueue;
                el.removeAllElements();
                phase = 2;
                break;
            case 2:
                // The stage number is set before refreshTile(20, 18, 0). Phase 3 then polls until
                // GameState reports the stage ready.
                GameState.cameraSpeed = 3;
                refreshTile(20, 18, 0);
                phase = 3;
                break;
            case 3:
                // isStageReady is asked again on every call until it returns true.
                if (GameState.updateCameraPan(true)) {
                    phase = 4;
                    break;
                }
                break;
            case 4:
                phase = -1;
                pendingState = -1;
                GameState.active = false;
                break;
        }
    }

    /**
     * Points the marker at the first live actor with type id 2404, then blinks it for eight calls.
     * It then slides it three pixels per call onto BattleScreen, runs a GameState transition that
     * starts at the last fade-out step, and waits for state 4.
     */
    private void updateCamera() {
        switch (phase) {
            case 0:
                dirty = true;
                animating = false;
                TaskRegistry.getInstance();
                int size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    // Only the first actor with type id 2404 and state 0 is used. If none exists,
                    // targetX and targetY keep their previous values and the scene still goes on
                    // to phase 1.
                    if (actor != null && actor.getTypeId() == 2404 && actor.getSubType() == 0) {
                        // Example: an actor at pixel (100, 200) gives the marker target (82, 160).
                        targetX = actor.pixelX - 18;
                        targetY = actor.pixelY - 40;
                        break;
                    }
                }
                phase = 1;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // blink: visible on even phases, hidden on odd ones
                animating = false;
                // Trace: phase 1 hidden, 2 shown, 3 hidden, up to phase 8 shown. The increment
                // after phase 8 gives 9, which forces the marker visible and starts the slide.
                if (phase % 2 == 1) {
                    dirty = false;
                } else {
                    dirty = true;
                }
                phase = (byte) (phase + 1);
                // The clamp to 9 and dirty = true happen on the same call as the increment from 8.
                if (phase > 8) {
                    dirty = true;
                    phase = 9;
                    return;
                }
                return;
            case 9:
                // move the marker 3 pixels per frame towards the battle actor
                int destX = BattleScreen.getInstance().pixelX - 13;
                int destY = BattleScreen.getInstance().pixelY - 26;
                if (targetX < destX) {
                    targetX += 3;
                    if (targetX >= destX) {
                        targetX = destX;
                    }
                } else if (targetX > destX) {
                    targetX -= 3;
                    if (targetX <= destX) {
                        targetX = destX;
                    }
                }
                if (targetY < destY) {
                    targetY += 3;
                    if (targetY >= destY) {
                        targetY = destY;
                    }
                } else if (targetY > destY) {
                    targetY -= 3;
                    if (targetY <= destY) {
                        targetY = destY;
                    }
                }
                // Phase 10 begins only on a call where both axes already equal the destination.
                // Since BattleScreen's position is read again on each call, a moving BattleScreen
                // delays this.
                if (targetX == destX && targetY == destY) {
                    targetY = destY;
                    phase = 10;
                    return;
                }
                return;
            case 10:
                GameState.fadeState = 8;
                // Starting fadeStep at the last index of fadeOutSteps, not 0 as the other
                // transitions do, makes state 8 begin from the final fade-out step.
                TileMap.getInstance().fadeStep = TileMap.getInstance().fadeOutSteps.length - 1;
                phase = 11;
                break;
            case 11:
                dirty = false;
                animating = false;
                TileMap.getInstance();
                // The marker is hidden and the view is centred on BattleScreen on the call after
                // the fade setup, before state 3 is set.
                TileMap.setViewCenter(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY);
                phase = 12;
                break;
            case 12:
                // Returns without waiting; phase 13 then polls for other code to move state on to
                // 4.
                GameState.fadeState = 3;
                phase = 13;
                return;
            case 13:
                // While state is anything other than 4, the scene stays here. On 4 it resets state
                // and fadeStep to 0 so the transition ends once.
                if (GameState.fadeState == 4) {
                    GameState.fadeState = 0;
                    TileMap.getInstance().fadeStep = 0;
                    phase = 14;
                    return;
                }
                return;
            case 14:
                // Marker flags were already cleared in phase 11, so only the scene state remains
                // to release.
                phase = -1;
                pendingState = -1;
                GameState.active = false;
                return;
        }
    }

    /*
     * Runs scripted scene events as small state machines that advance one step per call. Each step
     * method reads the shared static phase, does one action or polls one condition, and then moves
     * phase forward. Every script ends the same way: phase and pendingState are set to -1 and
     * ActionNpc.running is cleared, which marks the event as over. Scripts coordinate with other code
     * through shared fields. menuIndex and actionCode form a request-and-wait handshake, direction is
     * written and then polled for later values, and dirty with targetX and targetY drive the marker
     * flash. A walk started with walkActorTo gates the phase change on the boolean it returns.
     */
	/**
	 * Handshake with code outside these scripts. A script writes 1 and waits for 3, or writes 2
	 * and waits for 0.
	 */
	/**
	 * Menu handshake value: steps set 1 and wait for 3, then later set 2 and wait for 0.
	 */
	/**
	 * Letterbox transition state: 1 grows the bars, 2 shrinks them, and 3 and 0 are the resting
	 * states that updateTransition sets at full and at zero height.
	 */
	public static byte menuIndex;
	/**
	 * Owned count shown next to the owned label; in tab 0 it sums equipped copies and bag entries,
	 * and in tabs 1 and 2 it is a stack count.
	 */
	private short lastSlot;
	private short cursorRow;
	private short cursorColumn;

	/**
	 * Walks the player and three companions to their spots, clears the
	 * companions' queues, moves the scene and then blinks the marked actor.
	 */
	private void stepGatherParty() {
		switch (phase) {
		case 0: {
			// All four walks run in the same tick and none is short-circuited. An actor that
			// reports arrival is posed with action 0 and facing 0, while one still walking gets
			// clearPath. Phase advances only when all four flags are true in the same tick.
			boolean playerArrived = canPlaceUnit(BattleScreen.getInstance(), 25, 26);
			if (playerArrived) {
				BattleScreen.getInstance().setActionKind(0);
				BattleScreen.getInstance().setDirection((byte) 0);
				BattleScreen.getInstance().selectAnim();
			} else {
				BattleScreen.getInstance().tick();
			}
			TileMap.getInstance();
			// Recentres the view on the player's pixel position every tick so the camera follows
			// the walk.
			TileMap.setViewCenter(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY);

			boolean skillArrived = canPlaceUnit(SkillScreen.getInstance(), 23, 28);
			if (skillArrived) {
				SkillScreen.getInstance().setActionKind(0);
				SkillScreen.getInstance().setDirection((byte) 0);
				SkillScreen.getInstance().selectAnim();
			} else {
				SkillScreen.getInstance().tick();
			}

			boolean heroArrived = canPlaceUnit(Hero.getInstance(), 29, 22);
			if (heroArrived) {
				Hero.getInstance().setActionKind(0);
				Hero.getInstance().setDirection((byte) 0);
				Hero.getInstance().selectAnim();
			} else {
				Hero.getInstance().tick();
			}

			boolean menuArrived = canPlaceUnit(SkillMenu.getInstance(), 27, 24);
			if (menuArrived) {
				SkillMenu.getInstance().setActionKind(0);
				SkillMenu.getInstance().setDirection((byte) 0);
				SkillMenu.getInstance().selectAnim();
			} else {
				SkillMenu.getInstance().tick();
			}

			if (playerArrived && skillArrived && heroArrived && menuArrived) {
				phase = 1;
			}
			break;
		}
		case 1: {
			// For each companion, both its own pending queue and its owner's pending queue are
			// emptied.
			Queue q = SkillScreen.getInstance().owner.actionQueue;
			q.removeAllElements();

			q = SkillScreen.getInstance().actionQueue;
			q.removeAllElements();

			q = Hero.getInstance().owner.actionQueue;
			q.removeAllElements();

			q = Hero.getInstance().actionQueue;
			q.removeAllElements();

			q = SkillMenu.getInstance().owner.actionQueue;
			q.removeAllElements();

			q = SkillMenu.getInstance().actionQueue;
			q.removeAllElements();

			phase = 2;
			break;
		}
		case 2:
			// actionState 3 is set before beginMove starts the move to 20,19. Case 3 then polls
			// ActionNpc.isDone(true) until it reports done.
			GameState.cameraSpeed = 3;
			refreshTile(20, 19, 0);
			phase = 3;
			break;
		case 3:
			if (GameState.updateCameraPan(true)) {
				phase = 4;
			}
			break;
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10: {
			// blink the first actor of type 2403 in group 0
			TaskRegistry.getInstance();
			int count = TaskRegistry.tasks.size();
			for (int n = 0; n < count; n++) {
				TaskRegistry.getInstance();
				Actor actor = (Actor) TaskRegistry.tasks.elementAt(n);
				if (actor == null || actor.getTypeId() != 2403 || actor.getSubType() != 0)
					continue;
				// Phases 4 to 10 take seven ticks. Even phases call setActive(true) and odd ones
				// call false, so the trace 4 true, 5 false through 10 true leaves the actor with
				// true. If no actor matches, phase still advances.
				if (phase % 2 == 0) {
					actor.setActive(true);
				} else {
					actor.setActive(false);
				}
				break;
			}
			phase++;
			break;
		}
		case 11:
			phase = -1;
			pendingState = -1;
			GameState.active = false;
			break;
		}
	}

	/**
	 * Blinks the marked actor, then plays the skill menu's attack and the
	 * player's answer until both animations are done.
	 */
	private static void stepBlinkThenRetreat() {
		switch (phase) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6: {
			TaskRegistry.getInstance();
			int count = TaskRegistry.tasks.size();
			for (int n = 0; n < count; n++) {
				TaskRegistry.getInstance();
				Actor actor = (Actor) TaskRegistry.tasks.elementAt(n);
				if (actor == null || actor.getTypeId() != 2403 || actor.getSubType() != 0)
					continue;
				// Uses the opposite parity to stepGatherParty: phase 0 gives false, 1 gives true,
				// and so on, so the last call at phase 6 leaves setActive(false).
				if (phase % 2 == 1) {
					actor.setActive(true);
				} else {
					actor.setActive(false);
				}
				break;
			}
			phase++;
			break;
		}
		case 7:
			SkillMenu.getInstance().setActionKind(0);
			// The skill menu is turned to facing 3 one tick before action 9 starts.
			SkillMenu.getInstance().setDirection((byte) 3);
			SkillMenu.getInstance().selectAnim();
			phase = 8;
			break;
		case 8:
			SkillMenu.getInstance().setActionKind(9);
			// Case 8 makes the first stepSkillAnim call. Case 9 keeps stepping until
			// getActionKind is 0, then starts the player's action 5 from frame 0.
			SkillMenu.getInstance().stepSkillAnim();
			phase = 9;
			break;
		case 9:
			SkillMenu.getInstance().stepSkillAnim();
			if (SkillMenu.getInstance().getActionKind() == 0) {
				BattleScreen.getInstance().setActionKind(5);
				BattleScreen.getInstance().moveStep = 0;
				phase = 10;
			}
			break;
		case 10:
			BattleScreen.getInstance().advanceStep();
			if (BattleScreen.getInstance().getActionKind() == 0) {
				phase = 11;
			}
			break;
		case 11:
			phase = -1;
			pendingState = -1;
			GameState.active = false;
			break;
		}
	}

	/**
	 * Flashes a marker over the player, runs the map's flash frames and
	 * shows the marked actor.
	 */
	private void stepFocusFlash() {
		switch (phase) {
		case 0:
			dirty = true;
			animating = false;
			// The marker sits at the player's pixel position offset by -14 and -28. For a player
			// at 100,200 the marker is at 86,172.
			targetX = BattleScreen.getInstance().pixelX - 14;
			targetY = BattleScreen.getInstance().pixelY - 28;
			phase = 1;
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			animating = false;
			// Odd phases hide the marker and even phases show it. At phase 8 the marker is shown,
			// ++phase reaches 9, and dirty stays true for that tick.
			if (phase % 2 == 1) {
				dirty = false;
			} else {
				dirty = true;
			}
			if (++phase > 8) {
				dirty = true;
				phase = 9;
			}
			break;
		case 9:
			dirty = false;
			animating = false;
			// This method only writes flashStage values 8, 3 and 0. The 4 that case 12 waits for
			// therefore comes from outside this method.
			GameState.fadeState = 8;
			// Jumps to the last fade step; with 16 steps, fadeStep becomes 15.
			TileMap.getInstance().fadeStep = TileMap.getInstance().fadeOutSteps.length - 1;
			phase = 10;
			break;
		case 10: {
			// The player stays frozen for the rest of this script while the marked actor is shown.
			BattleScreen.getInstance().showOverlay = true;
			TaskRegistry.getInstance();
			int count = TaskRegistry.tasks.size();
			for (int n = 0; n < count; n++) {
				TaskRegistry.getInstance();
				Actor actor = (Actor) TaskRegistry.tasks.elementAt(n);
				if (actor != null && actor.getTypeId() == 2403 && actor.getSubType() == 0) {
					actor.setActive(true);
					break;
				}
			}
			phase = 11;
			break;
		}
		case 11:
			GameState.fadeState = 3;
			phase = 12;
			break;
		case 12:
			if (GameState.fadeState == 4) {
				GameState.fadeState = 0;
				// Once flashStage 4 is seen, the flash is reset and the fade returns to its first
				// step.
				TileMap.getInstance().fadeStep = 0;
				phase = 13;
			}
			break;
		case 13:
			phase = -1;
			pendingState = -1;
			GameState.active = false;
			break;
		}
	}

	/**
	 * Plays the marked actor's action, then the player's answer.
	 */
	private static void stepPlayActorAnim() {
		switch (phase) {
		case 0: {
			TaskRegistry.getInstance();
			int count = TaskRegistry.tasks.size();
			for (int n = 0; n < count; n++) {
				TaskRegistry.getInstance();
				Actor actor = (Actor) TaskRegistry.tasks.elementAt(n);
				if (actor != null && actor.getTypeId() == 2403 && actor.getSubType() == 0) {
					// Only the first matching actor gets action 9. Case 1 advances only from
					// inside its loop, so it needs that actor to be present.
					actor.setActionKind(9);
					break;
				}
			}
			phase = 1;
			break;
		}
		case 1: {
			TaskRegistry.getInstance();
			int count = TaskRegistry.tasks.size();
			for (int n = 0; n < count; n++) {
				TaskRegistry.getInstance();
				Actor actor = (Actor) TaskRegistry.tasks.elementAt(n);
				if (actor == null || actor.getTypeId() != 2403 || actor.getSubType() != 0)
					continue;
				// The cast requires the matching actor to be a ThirdRole; any other type throws
				// ClassCastException.
				ThirdRole role = (ThirdRole) actor;
				role.advanceFrame();
				// direction picks the clip: 0 plays stand, 1 and 3 play walk, and 2 plays attack. Any
				// other direction plays nothing this tick.
				switch (role.direction) {
				case 0:
					role.setAnimState((int) role.walkFront);
					break;
				case 1:
				case 3:
					role.setAnimState((int) role.walkSide);
					break;
				case 2:
					role.setAnimState((int) role.walkBack);
					break;
				}
				// The frame is compared with the length of the AnimTable row for the current anim
				// id. For example, a 6-frame clip returns to standing once the frame reaches 6.
				int frame = role.getFrame();
				// back to standing once the animation has run past its last frame
				if (frame >= SpriteBank.maps2403[role.getAnimState()].length) {
					role.setActionKind(0);
					role.selectAnim();
				}
				// return skips the outer break. Phase moves to 2 only on a tick when the actor has
				// no frames pending.
				if (actor.getActionKind() == 0) {
					BattleScreen.getInstance().setActionKind(5);
					BattleScreen.getInstance().moveStep = 0;
					phase = 2;
					return;
				}
				break;
			}
			break;
		}
		case 2:
			BattleScreen.getInstance().advanceStep();
			if (BattleScreen.getInstance().getActionKind() == 0) {
				phase = 3;
			}
			break;
		case 3:
			phase = -1;
			pendingState = -1;
			GameState.active = false;
			break;
		}
	}

	/**
	 * Plays the player's effect until the effect player reaches stage 16.
	 */
	private static void stepHeroEffect() {
		switch (phase) {
		case 0:
			BattleScreen.getInstance().setActionKind(9);
			BattleScreen.getInstance().setDirection((byte) 0);
			BattleScreen.getInstance().playAnim(0);
			// The effect restarts at frame 0 and phase 11. Case 1 calls update every tick and
			// finishes when phase reads 16.
			IntroScreen.getInstance().frame = 0;
			IntroScreen.getInstance().phase = 11;
			phase = 1;
			break;
		case 1:
			IntroScreen.getInstance().update();
			if (IntroScreen.getInstance().phase == 16) {
				BattleScreen.getInstance().setActionKind(0);
				BattleScreen.getInstance().selectAnim();
				phase = 2;
			}
			break;
		case 2:
			phase = -1;
			pendingState = -1;
			GameState.active = false;
			break;
		}
	}

	/**
	 * Blinks the marked actor a few times.
	 */
	private static void stepBlinkActor() {
		switch (phase) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6: {
			TaskRegistry.getInstance();
			int count = TaskRegistry.tasks.size();
			for (int n = 0; n < count; n++) {
				TaskRegistry.getInstance();
				Actor actor = (Actor) TaskRegistry.tasks.elementAt(n);
				if (actor == null || actor.getTypeId() != 2403 || actor.getSubType() != 0)
					continue;
				// Phases 0 to 6 alternate starting with false and ending with false at phase 6.
				// Phase 7 then ends the script.
				if (phase % 2 == 1) {
					actor.setActive(true);
				} else {
					actor.setActive(false);
				}
				break;
			}
			phase++;
			break;
		}
		case 7:
			phase = -1;
			pendingState = -1;
			GameState.active = false;
			break;
		}
	}

	/**
	 * Plays the skill screen's effect until the effect player reaches stage 16.
	 */
	private static void stepCompanionEffect() {
		switch (phase) {
		case 0:
			SkillScreen.getInstance().setActionKind(9);
			SkillScreen.getInstance().setDirection((byte) 1);
			SkillScreen.getInstance().confirmSelection();
			// Phase 17 is written after confirmSelection, so 17 is what update starts from on the next
			// tick. Like stepHeroEffect, this script waits for phase 16.
			IntroScreen.getInstance().phase = 17;
			phase = 1;
			break;
		case 1:
			IntroScreen.getInstance().update();
			if (IntroScreen.getInstance().phase == 16) {
				SkillScreen.getInstance().setActionKind(3);
				// The companion ends this script in action 3, not 0.
				SkillScreen.getInstance().openSpecialScreen();
				phase = 2;
			}
			break;
		case 2:
			phase = -1;
			pendingState = -1;
			GameState.active = false;
			break;
		}
	}

	/**
	 * Walks the player toward tile 24,25, calling clearPath after every step. Once arrived, it
	 * calls setActive(false) on the player and ends the script in that same tick.
	 */
	private void stepPlayerMove() {
		switch (phase) {
		case 0: {
			boolean ready = canPlaceUnit(BattleScreen.getInstance(), 24, 25);
			BattleScreen.getInstance().tick();
			if (ready) {
				phase = 1;
			}
			break;
		}
		case 1:
			BattleScreen.getInstance().setActive(false);
			phase = 2;
			// falls through to finish in the same step
		case 2:
			phase = -1;
			pendingState = -1;
			GameState.active = false;
			break;
		}
	}

	/**
	 * Sends the companions away, walks the player to the door and closes it.
	 */
	private void stepEndPartyCard() {
		// arrived stays false unless actionId is 0x13 or 0x22, so with any other actionId, phase 3
		// never advances.
		boolean arrived = false;

		switch (phase) {
		case 0:
			// Sends request 1 with actionCode 0. Case 1 waits until the answering code sets
			// menuIndex to 3.
			menuIndex = 1;
			actionCode = 0;
			phase = 1;
			break;
		case 1:
			if (menuIndex == 3) {
				phase = 2;
			}
			break;
		case 2:
			BattleScreen.getInstance().setActionKind(0);
			BattleScreen.getInstance().selectAnim();

			// Row 0 of stepTable is skipped. Rows from 1 are read until the table ends or a row
			// starts with -1. Column 0 picks the companion: 1 SkillScreen, 2 Hero, 3 SkillMenu, 4
			// HeiChaoSkillScreen. With rows {x},{1},{3},{-1}, only SkillScreen and SkillMenu are
			// reset.
			for (int i = 1; i < GameState.party.length && GameState.party[i][0] != -1; i++) {
				Queue q;
				switch (GameState.party[i][0]) {
				case 1:
					SkillScreen.getInstance().setActionKind(0);
					SkillScreen.getInstance().selectAnim();

					q = SkillScreen.getInstance().owner.actionQueue;
					q.removeAllElements();

					q = SkillScreen.getInstance().actionQueue;
					q.removeAllElements();

					// Each companion's mode flag is cleared here; the matching loop in
					// stepEndPartyAction sets it back to true.
					SkillScreen.specialMode = false;
					break;
				case 2:
					Hero.getInstance().setActionKind(0);
					Hero.getInstance().selectAnim();

					q = Hero.getInstance().owner.actionQueue;
					q.removeAllElements();

					q = Hero.getInstance().actionQueue;
					q.removeAllElements();

					Hero.isSpecialStage = false;
					break;
				case 3:
					SkillMenu.getInstance().setActionKind(0);
					SkillMenu.getInstance().selectAnim();

					q = SkillMenu.getInstance().owner.actionQueue;
					q.removeAllElements();

					q = SkillMenu.getInstance().actionQueue;
					q.removeAllElements();

					SkillMenu.tutorialMode = false;
					break;
				case 4:
					HeiChaoSkillScreen.getInstance().setActionKind(0);
					HeiChaoSkillScreen.getInstance().selectAnim();

					q = HeiChaoSkillScreen.getInstance().owner.actionQueue;
					q.removeAllElements();

					q = HeiChaoSkillScreen.getInstance().actionQueue;
					q.removeAllElements();

					HeiChaoSkillScreen.inSkillMode = false;
					break;
				}
			}
			phase = 3;
			break;
		case 3:
			// wait until the player has reached the door
			if (GameState.mapId == 0x13)
				arrived = canPlaceUnit(BattleScreen.getInstance(), 19, 28);
			else if (GameState.mapId == 0x22)
				arrived = canPlaceUnit(BattleScreen.getInstance(), 41, 39);
			BattleScreen.getInstance().tick();
			TileMap.getInstance();
			TileMap.setViewCenter(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY);
			if (arrived) {
				phase = 4;
			}
			break;
		case 4:
			BattleScreen.getInstance().setActionKind(0);
			BattleScreen.getInstance().selectAnim();
			phase = 5;
			break;
		case 5: {
			// doorstate: close
			int count = ThingLoader.things.size();
			for (int t = 0; t < count; t++) {
				// Every entry of ThingLoader.things is cast to Door, so the list may hold only
				// Door objects or nulls.
				Door door = (Door) ThingLoader.things.elementAt(t);
				if (door == null)
					continue;
				// Only the first door with objectId 0 is started closing, with timer 0 and phase
				// 2. Case 6 updates that same door each tick until its phase is 3.
				if (door.objectId == 0) {
					door.playSequence();
					door.timer = 0;
					door.phase = (byte) 2;
					break;
				}
			}
			phase = 6;
			break;
		}
		case 6: {
			// doorstate: wait for complete close
			int count = ThingLoader.things.size();
			for (int t = 0; t < count; t++) {
				Door door = (Door) ThingLoader.things.elementAt(t);
				if (door == null)
					continue;
				if (door.objectId == 0) {
					door.update();
					if (door.phase == 3) {
						phase = 7;
					}
					break;
				}
			}
			break;
		}
		case 7:
			// Sends request 2 with actionCode 10. Case 8 waits until menuIndex returns to 0.
			menuIndex = 2;
			actionCode = 10;
			phase = 8;
			break;
		case 8:
			if (menuIndex == 0) {
				phase = 9;
			}
			break;
		case 9:
			// This ending leaves exitMode 3 on the player, whereas stepEndPartyAction leaves 5.
			BattleScreen.getInstance().exitMode = 3;
			phase = -1;
			pendingState = -1;
			GameState.active = false;
			break;
		}
	}

	/**
	 * Walks the player back out, opens the doors and brings the companions
	 * back to the player's tile.
	 */
	private void stepEndPartyAction() {
		switch (phase) {
		case 0:
			menuIndex = 1;
			actionCode = 0;
			phase = 1;
			break;
		case 1:
			if (menuIndex == 3) {
				phase = 2;
			}
			break;
		case 2:
			BattleScreen.getInstance().setActionKind(0);
			BattleScreen.getInstance().selectAnim();

			// actionState 5 is set before the move. The move's target depends on actionId: 36,25
			// for 0x13 and 42,26 for 0x22. For other ids no move begins, but case 3 still polls
			// isDone.
			GameState.cameraSpeed = 5;
			if (GameState.mapId == 0x13) {
				refreshTile(36, 25, 0);
			} else if (GameState.mapId == 0x22) {
				refreshTile(42, 26, 0);
			}
			phase = 3;
			break;
		case 3:
			if (GameState.updateCameraPan(true)) {
				phase = 4;
			}
			break;
		case 4: {
			// doorstate: open
			int count = ThingLoader.things.size();
			for (int t = 0; t < count; t++) {
				Door door = (Door) ThingLoader.things.elementAt(t);
				if (door == null)
					continue;
				// Every door of kind 0 or 1 is reset to phase 0 with timer 0, whereas
				// stepResetRoles touches kind 0 only.
				if (door.kind <= 1) {
					door.timer = 0;
					door.phase = (byte) 0;
				}
			}
			phase = 5;
			break;
		}
		case 5: {
			// doorstate: wait until all are open
			boolean finish = true;
			int count = ThingLoader.things.size();
			for (int t = 0; t < count; t++) {
				Door door = (Door) ThingLoader.things.elementAt(t);
				if (door == null)
					continue;
				if (door.kind <= 1) {
					door.update();
					if (door.phase != 1) {
						finish = false;
					}
				}
			}
			if (finish) {
				phase = 6;
			}
			break;
		}
		case 6:
			menuIndex = 2;
			actionCode = 10;
			phase = 7;
			break;
		case 7:
			if (menuIndex == 0) {
				phase = 8;
			}
			break;
		case 8:
			direction = 1;
			phase = 9;
			break;
		case 9:
			// Waits for direction to reach 10, then answers with 11. Case 10 waits for 20 and
			// resets direction to 0.
			if (direction == 10) {
				TileMap.getInstance();
				TileMap.setViewCenter(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY);
				// Each companion listed in stepTable is placed on the player's current tile and
				// stance, read after the view has been recentred.
				int tileX = BattleScreen.getInstance().getTileX();
				int tileY = BattleScreen.getInstance().getTileY();
				byte stance = BattleScreen.getInstance().direction;

				for (int i = 1; i < GameState.party.length && GameState.party[i][0] != -1; i++) {
					Queue q;
					switch (GameState.party[i][0]) {
					case 1:
						placeUnit(SkillScreen.getInstance(), tileX, tileY, stance);
						SkillScreen.getInstance().setActionKind(0);
						SkillScreen.getInstance().selectAnim();

						q = SkillScreen.getInstance().owner.actionQueue;
						q.removeAllElements();

						q = SkillScreen.getInstance().actionQueue;
						q.removeAllElements();

						// The mode flags go back to true here, undoing what stepEndPartyCard
						// cleared.
						SkillScreen.specialMode = true;
						break;
					case 2:
						placeUnit(Hero.getInstance(), tileX, tileY, stance);
						Hero.getInstance().setActionKind(0);
						Hero.getInstance().selectAnim();

						q = Hero.getInstance().owner.actionQueue;
						q.removeAllElements();

						q = Hero.getInstance().actionQueue;
						q.removeAllElements();

						Hero.isSpecialStage = true;
						break;
					case 3:
						placeUnit(SkillMenu.getInstance(), tileX, tileY, stance);
						SkillMenu.getInstance().setActionKind(0);
						SkillMenu.getInstance().selectAnim();

						q = SkillMenu.getInstance().owner.actionQueue;
						q.removeAllElements();

						q = SkillMenu.getInstance().actionQueue;
						q.removeAllElements();

						SkillMenu.tutorialMode = true;
						break;
					case 4:
						placeUnit(HeiChaoSkillScreen.getInstance(), tileX, tileY, stance);
						HeiChaoSkillScreen.getInstance().setActionKind(0);
						HeiChaoSkillScreen.getInstance().selectAnim();

						q = HeiChaoSkillScreen.getInstance().owner.actionQueue;
						q.removeAllElements();

						q = HeiChaoSkillScreen.getInstance().actionQueue;
						q.removeAllElements();

						HeiChaoSkillScreen.inSkillMode = true;
						break;
					}
				}
				direction = 11;
				phase = 10;
			}
			break;
		case 10:
			if (direction == 20) {
				direction = 0;
				phase = 11;
			}
			break;
		case 11:
			BattleScreen.getInstance().exitMode = 5;
			phase = -1;
			pendingState = -1;
			GameState.active = false;
			break;
		}
	}

	/**
	 * Opens the doors of kind 0 and waits until they are open.
	 */
	private static void stepResetRoles() {
		switch (phase) {
		case 0: {
			int count = ThingLoader.things.size();
			for (int t = 0; t < count; t++) {
				Door door = (Door) ThingLoader.things.elementAt(t);
				if (door == null)
					continue;
				if (door.kind == 0) {
					door.timer = 0;
					door.phase = (byte) 0;
				}
			}
			phase = 1;
			break;
		}
		case 1: {
			// Uses the same wait as stepEndPartyAction but for kind 0 doors only. With no kind 0
			// doors, it finishes in one tick.
			boolean finish = true;
			int count = ThingLoader.things.size();
			for (int t = 0; t < count; t++) {
				Door door = (Door) ThingLoader.things.elementAt(t);
				if (door == null)
					continue;
				if (door.kind == 0) {
					door.update();
					if (door.phase != 1) {
						finish = false;
					}
				}
			}
			if (finish) {
				phase = 2;
			}
			break;
		}
		case 2:
			phase = -1;
			pendingState = -1;
			GameState.active = false;
			break;
		}
	}

    /*
     * Runs scripted battle and map sequences as small state machines, and draws a centred message or
     * reward window. Each step method switches on the shared static phase and runs one case per call.
     * It finishes by setting phase and pendingState to -1 and clearing GameState.active, so it must be
     * called repeatedly until phase is -1. Some steps wait on other code through shared fields:
     * direction goes 1, 10, 11, 20 as a handshake; menuIndex and actionCode form a menu handshake;
     * GameState.waitFor gates tile refreshes. showMessage fills the text state, paintItemList draws it
     * and sets the scroll limit, and updateScroll pages through it, then closes it.
     */

	/**
	 * Phase 0 primes the first registered actor of type 2405: its frame goes to 0, its flag to 0
	 * and its action kind to 9. Phase 1 ticks it with tickFrame(0) and ends the sequence once its
	 * action kind is no longer 9.
	 */
	private static void stepSelectTarget()
	{
				Actor actor;
				switch (phase)
				{
				case 0:
					TaskRegistry.getInstance();
					for (int i = 0; i < TaskRegistry.tasks.size(); i++)
					{
						TaskRegistry.getInstance();
						if ((actor = (Actor) TaskRegistry.tasks.elementAt(i)) != null
								&& actor.getTypeId() == 2405)
						{
							EnemySprite enemy = (EnemySprite) actor;
							enemy.frameIndex = 0;
							enemy.flag = 0;
							enemy.setActionKind(9);
							break;
						}
					}
					// Phase advances even when no type-2405 actor was found.
					phase = (byte) (phase + 1);
					break;
				// With no type-2405 actor present, nothing here ends the sequence, so phase stays
				// at 1 on every call.
				case 1:
					TaskRegistry.getInstance();
					for (int i = 0; i < TaskRegistry.tasks.size(); i++)
					{
						TaskRegistry.getInstance();
						if ((actor = (Actor) TaskRegistry.tasks.elementAt(i)) != null
								&& actor.getTypeId() == 2405)
						{
							EnemySprite enemy = (EnemySprite) actor;
							enemy.tickFrame(0);
							if (enemy.getActionKind() != 9)
							{
								phase = -1;
								pendingState = -1;
								GameState.active = false;
							}
							break;
						}
					}
					break;
				default:
					break;
				}
	}

	/**
	 * Same priming as stepSelectTarget but with flag 1 and tickFrame(1). The sequence ends one
	 * call after the actor leaves action kind 9, and a missing actor counts as finished.
	 */
	private static void stepWaitTarget()
	{
				Actor actor;
				switch (phase)
				{
				case 0:
					TaskRegistry.getInstance();
					for (int i = 0; i < TaskRegistry.tasks.size(); i++)
					{
						TaskRegistry.getInstance();
						if ((actor = (Actor) TaskRegistry.tasks.elementAt(i)) != null
								&& actor.getTypeId() == 2405)
						{
							EnemySprite enemy = (EnemySprite) actor;
							enemy.frameIndex = 0;
							enemy.flag = 1;
							enemy.setActionKind(9);
							break;
						}
					}
					phase = (byte) (phase + 1);
					break;
				case 1:
					// Starts true, so an absent actor lets phase move on to the closing case
					// instead of stalling.
					boolean finished = true;
					TaskRegistry.getInstance();
					for (int i = 0; i < TaskRegistry.tasks.size(); i++)
					{
						TaskRegistry.getInstance();
						if ((actor = (Actor) TaskRegistry.tasks.elementAt(i)) != null
								&& actor.getTypeId() == 2405)
						{
							EnemySprite enemy = (EnemySprite) actor;
							enemy.tickFrame(1);
							if (enemy.getActionKind() == 9)
								finished = false;
							break;
						}
					}
					if (finished)
					{
						phase = (byte) (phase + 1);
						break;
					}
					break;
				case 2:
					phase = -1;
					pendingState = -1;
					GameState.active = false;
					break;
				}
	}

	/**
	 * Phase 0 sets direction to 1. Phase 1 waits for direction to reach 10, then does its work and
	 * sets 11. Phase 2 waits for 20, then resets direction and ends the sequence.
	 */
	private void stepFadeIn()
	{
		switch (phase)
		{
		case 0:
			direction = 1;
			phase = (byte) (phase + 1);
			return;
		case 1:
			// Breaking keeps phase unchanged, so this case repeats until direction reaches 10.
			if (direction != 10)
				break;
			actionCode = 0;
			menuIndex = 0;
			Actor actor;
			TaskRegistry.getInstance();
			// Only the first type-2305 actor of variant 1 is deactivated.
			for (int i = 0; i < TaskRegistry.tasks.size(); i++)
			{
				TaskRegistry.getInstance();
				if ((actor = (Actor) TaskRegistry.tasks.elementAt(i)) != null
						&& actor.getTypeId() == 2305 && actor.getSubType() == 1)
				{
					((EnemyUnit) actor).setActive(false);
					break;
				}
			}
			// Centres the tile map view on the current BattleScreen position before handing
			// direction back with 11.
			TileMap.getInstance();
			TileMap.setViewCenter(BattleScreen.getInstance().getX(), BattleScreen.getInstance()
					.getY());
			direction = 11;
			phase = (byte) (phase + 1);
			return;
		case 2:
			if (direction == 20)
			{
				direction = 0;
				phase = -1;
				pendingState = -1;
				GameState.active = false;
			}
			break;
		}
	}

	/**
	 * Puts the hero in state 6 with its animation reset. It then advances the animation once per
	 * call until animPhase reaches 3, when the hero's stage goes to -1 and BattleScreen returns to
	 * state 0.
	 */
	private static void stepResetDialog()
	{
		switch (phase)
		{
		case 0:
			Hero.getInstance().setActionKind(6);
			Hero.getInstance().animPhase = 0;
			Hero.getInstance().animFrame = 0;
			phase = (byte) (phase + 1);
			return;
		case 1:
			Hero.getInstance().advanceAnimation();
			if (Hero.getInstance().animPhase == 3)
			{
				Hero.getInstance().animPhase = -1;
				BattleScreen.getInstance().setActionKind(0);
				BattleScreen.getInstance().selectAnim();
				phase = -1;
				pendingState = -1;
				GameState.active = false;
			}
			break;
		}
	}

	/**
	 * Uses the same direction handshake as stepFadeIn. At the midpoint it locks the current map's
	 * doorInfo with value 1, and it ends one call after direction is reset to 0.
	 */
	private void stepPrompt()
	{
		switch (phase)
		{
		case 0:
			direction = 1;
			phase = (byte) (phase + 1);
			return;
		case 1:
			if (direction != 10)
				break;
			GameState.transitions.setLocked(TileMap.getInstance().doorInfo, 1);
			direction = 11;
			phase = (byte) (phase + 1);
			return;
		case 2:
			if (direction == 20)
			{
				direction = 0;
				phase = (byte) (phase + 1);
				return;
			}
			break;
		case 3:
			phase = -1;
			pendingState = -1;
			GameState.active = false;
			break;
		}
	}

	/**
	 * Ten phases. A menu handshake (menuIndex 1, wait for 3) comes first, then all party members
	 * are reset. Tile (39,18) on stage 5 is refreshed, every kind-10 door is armed and updated
	 * until it leaves phase 1, and the tile under BattleScreen is refreshed. A second menu
	 * handshake (menuIndex 2 with actionCode 10, wait for 0) closes the sequence.
	 */
	private void stepBuildItems()
	{
				Door door;
				switch (phase)
				{
				case 0:
					menuIndex = 1;
					actionCode = 0;
					phase = (byte) (phase + 1);
					return;
				case 1:
					if (menuIndex != 3)
						break;
					phase = (byte) (phase + 1);
					return;
				case 2:
					BattleScreen.getInstance().setActionKind(0);
					BattleScreen.getInstance().selectAnim();
					// Row 0 is skipped; the loop stops at the end of partyRoles or at the first
					// row whose role is -1. Roles 1 to 4 each reset a different screen to state 0,
					// and other values are ignored.
					for (int i = 1; i < GameState.party.length
							&& GameState.party[i][0] != -1; i++)
					{
						switch (GameState.party[i][0])
						{
						case 1:
							SkillScreen.getInstance().setActionKind(0);
							SkillScreen.getInstance().selectAnim();
							break;
						case 2:
							Hero.getInstance().setActionKind(0);
							Hero.getInstance().selectAnim();
							break;
						case 3:
							SkillMenu.getInstance().setActionKind(0);
							SkillMenu.getInstance().selectAnim();
							break;
						case 4:
							HeiChaoSkillScreen.getInstance().setActionKind(0);
							HeiChaoSkillScreen.getInstance().selectAnim();
							break;
						}
					}
					phase = (byte) (phase + 1);
					return;
				case 3:
					GameState.cameraSpeed = 5;
					refreshTile(39, 18, 0);
					phase = (byte) (phase + 1);
					return;
				case 4:
					// Breaking without advancing repeats this wait until waitFor(true) returns
					// true after the refresh above.
					if (!GameState.updateCameraPan(true))
						break;
					phase = (byte) (phase + 1);
					return;
				case 5:
					for (int i = 0; i < ThingLoader.things.size(); i++)
					{
						// Both coordinate pairs of each kind-10 door are set to tile state 4;
						// rangeMin and rangeMax are passed as a tile x and y.
						if ((door = (Door) ThingLoader.things.elementAt(i)) != null
								&& door.kind == 10)
						{
							door.timer = 0;
							TileMap.getInstance();
							TileMap.setTileState(door.tileX, door.tileY, 4);
							TileMap.getInstance();
							TileMap.setTileState(door.rangeMin, door.rangeMax, 4);
							door.phase = (byte) 1;
						}
					}
					phase = (byte) (phase + 1);
					return;
				case 6:
					// Starts true, so with no kind-10 doors the sequence moves straight on.
					boolean allOpened = true;
					for (int i = 0; i < ThingLoader.things.size(); i++)
					{
						if ((door = (Door) ThingLoader.things.elementAt(i)) != null
								&& door.kind == 10)
						{
							door.update();
							// Kind-10 doors here count as done once they leave phase 1, the phase
							// set when they were armed.
							if (door.phase == 1)
								allOpened = false;
						}
					}
					if (allOpened)
					{
						GameState.cameraSpeed = 5;
						// The second refresh targets BattleScreen's pixel position with flag 1,
						// after the fixed tile refresh that used flag 0.
						refreshTile(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY, 1);
						phase = (byte) (phase + 1);
						return;
					}
					break;
				case 7:
					if (GameState.updateCameraPan(true))
						phase = (byte) (phase + 1);
					break;
				case 8:
					// The second menu handshake; phase 9 waits for menuIndex to return to 0.
					menuIndex = 2;
					actionCode = 10;
					phase = (byte) (phase + 1);
					return;
				case 9:
					if (menuIndex == 0)
					{
						phase = -1;
						pendingState = -1;
						GameState.active = false;
					}
					break;
				}
	}

	/**
	 * Same ten-phase sequence as stepBuildItems, but it refreshes tile (22,68). Kind-1 doors are
	 * reset to phase 0 and updated until every one reaches phase 1.
	 */
	private void stepCollectItems()
	{
				Door door;
				switch (phase)
				{
				case 0:
					menuIndex = 1;
					actionCode = 0;
					phase = (byte) (phase + 1);
					return;
				case 1:
					if (menuIndex != 3)
						break;
					phase = (byte) (phase + 1);
					return;
				case 2:
					BattleScreen.getInstance().setActionKind(0);
					BattleScreen.getInstance().selectAnim();
					for (int i = 1; i < GameState.party.length
							&& GameState.party[i][0] != -1; i++)
					{
						switch (GameState.party[i][0])
						{
						case 1:
							SkillScreen.getInstance().setActionKind(0);
							SkillScreen.getInstance().selectAnim();
							break;
						case 2:
							Hero.getInstance().setActionKind(0);
							Hero.getInstance().selectAnim();
							break;
						case 3:
							SkillMenu.getInstance().setActionKind(0);
							SkillMenu.getInstance().selectAnim();
							break;
						case 4:
							HeiChaoSkillScreen.getInstance().setActionKind(0);
							HeiChaoSkillScreen.getInstance().selectAnim();
							break;
						}
					}
					phase = (byte) (phase + 1);
					return;
				case 3:
					GameState.cameraSpeed = 5;
					refreshTile(22, 68, 0);
					phase = (byte) (phase + 1);
					return;
				case 4:
					if (!GameState.updateCameraPan(true))
						break;
					phase = (byte) (phase + 1);
					return;
				case 5:
					for (int i = 0; i < ThingLoader.things.size(); i++)
					{
						if ((door = (Door) ThingLoader.things.elementAt(i)) != null
								&& door.kind == 1)
						{
							door.timer = 0;
							door.phase = (byte) 0;
						}
					}
					phase = (byte) (phase + 1);
					return;
				case 6:
					boolean allOpened = true;
					for (int i = 0; i < ThingLoader.things.size(); i++)
					{
						if ((door = (Door) ThingLoader.things.elementAt(i)) != null
								&& door.kind == 1)
						{
							door.update();
							// Unlike stepBuildItems, a door counts as done only once it reaches
							// phase 1.
							if (door.phase != 1)
								allOpened = false;
						}
					}
					if (allOpened)
					{
						GameState.cameraSpeed = 5;
						refreshTile(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY, 1);
						phase = (byte) (phase + 1);
						return;
					}
					break;
				case 7:
					if (GameState.updateCameraPan(true))
						phase = (byte) (phase + 1);
					break;
				case 8:
					menuIndex = 2;
					actionCode = 10;
					phase = (byte) (phase + 1);
					return;
				case 9:
					if (menuIndex == 0)
					{
						phase = -1;
						pendingState = -1;
						GameState.active = false;
					}
					break;
				}
	}

	/**
	 * Same ten-phase sequence on stage 10. GameState.progress picks both the tile to refresh and
	 * which kind-1 door, by objectId, is opened.
	 */
	private void stepPickReward()
	{
				Door door;
				switch (phase)
				{
				case 0:
					menuIndex = 1;
					actionCode = 0;
					phase = (byte) (phase + 1);
					return;
				case 1:
					if (menuIndex != 3)
						break;
					phase = (byte) (phase + 1);
					return;
				case 2:
					BattleScreen.getInstance().setActionKind(0);
					BattleScreen.getInstance().selectAnim();
					for (int i = 1; i < GameState.party.length
							&& GameState.party[i][0] != -1; i++)
					{
						switch (GameState.party[i][0])
						{
						case 1:
							SkillScreen.getInstance().setActionKind(0);
							SkillScreen.getInstance().selectAnim();
							break;
						case 2:
							Hero.getInstance().setActionKind(0);
							Hero.getInstance().selectAnim();
							break;
						case 3:
							SkillMenu.getInstance().setActionKind(0);
							SkillMenu.getInstance().selectAnim();
							break;
						case 4:
							HeiChaoSkillScreen.getInstance().setActionKind(0);
							HeiChaoSkillScreen.getInstance().selectAnim();
							break;
						}
					}
					phase = (byte) (phase + 1);
					return;
				case 3:
					GameState.cameraSpeed = 10;
					// For example, progress 3500 refreshes tile (59,36) and opens the kind-1 door
					// with objectId 1. Progress 3900 or more refreshes (12,0) and opens objectId
					// 0.
					if (GameState.progress < 3200)
						refreshTile(59, 54, 0);
					else if (GameState.progress >= 3200 && GameState.progress < 3900)
						refreshTile(59, 36, 0);
					else if (GameState.progress >= 3900)
						refreshTile(12, 0, 0);
					phase = (byte) (phase + 1);
					return;
				case 4:
					if (!GameState.updateCameraPan(true))
						break;
					phase = (byte) (phase + 1);
					return;
				case 5:
					for (int i = 0; i < ThingLoader.things.size(); i++)
					{
						if ((door = (Door) ThingLoader.things.elementAt(i)) != null
								&& door.kind == 1)
						{
							if (GameState.progress < 3200
									&& door.objectId == 2)
							{
								door.timer = 0;
								door.phase = (byte) 0;
							}
							else if (GameState.progress >= 3200 && GameState.progress < 3900
									&& door.objectId == 1)
							{
								door.timer = 0;
								door.phase = (byte) 0;
							}
							else if (GameState.progress >= 3900
									&& door.objectId == 0)
							{
								door.timer = 0;
								door.phase = (byte) 0;
							}
						}
					}
					phase = (byte) (phase + 1);
					return;
				case 6:
					// Only the door matching the progress band is updated and checked; if none
					// matches, allOpened stays true.
					boolean allOpened = true;
					for (int i = 0; i < ThingLoader.things.size(); i++)
					{
						if ((door = (Door) ThingLoader.things.elementAt(i)) != null
								&& door.kind == 1)
						{
							if (GameState.progress < 3200
									&& door.objectId == 2)
							{
								door.update();
								if (door.phase != 1)
									allOpened = false;
							}
							if (GameState.progress >= 3200 && GameState.progress < 3900
									&& door.objectId == 1)
							{
								door.update();
								if (door.phase != 1)
									allOpened = false;
							}
							if (GameState.progress >= 3900
									&& door.objectId == 0)
							{
								door.update();
								if (door.phase != 1)
									allOpened = false;
							}
						}
					}
					if (allOpened)
					{
						GameState.cameraSpeed = 10;
						refreshTile(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY, 1);
						phase = (byte) (phase + 1);
						return;
					}
					break;
				case 7:
					if (GameState.updateCameraPan(true))
						phase = (byte) (phase + 1);
					break;
				case 8:
					menuIndex = 2;
					actionCode = 10;
					phase = (byte) (phase + 1);
					return;
				case 9:
					if (menuIndex == 0)
					{
						phase = -1;
						pendingState = -1;
						GameState.active = false;
					}
					break;
				}
	}

	/**
	 * Phase 0 sets every type-1000 actor of variant 0 to state 2 and advances it once. Phase 1
	 * keeps advancing those until each reports action kind 0, then stands the leader in state 3
	 * and ends the sequence.
	 */
	private static void stepCloseWindows()
	{
				Actor actor;
				switch (phase)
				{
				case 0:
					TaskRegistry.getInstance();
					// Unlike the other steps, this loop has no break, so all matching actors are
					// changed.
					for (int i = 0; i < TaskRegistry.tasks.size(); i++)
					{
						TaskRegistry.getInstance();
						if ((actor = (Actor) TaskRegistry.tasks.elementAt(i)) != null
								&& actor.getTypeId() == 1000 && actor.getSubType() == 0)
						{
							BlinkingTile tile = (BlinkingTile) actor;
							tile.setActionKind(2);
							tile.advanceIdle();
						}
					}
					phase = (byte) (phase + 1);
					break;
				case 1:
					boolean allClosed = true;
					TaskRegistry.getInstance();
					for (int i = 0; i < TaskRegistry.tasks.size(); i++)
					{
						TaskRegistry.getInstance();
						if ((actor = (Actor) TaskRegistry.tasks.elementAt(i)) != null
								&& actor.getTypeId() == 1000)
						{
							BlinkingTile tile = (BlinkingTile) actor;
							// Type-1000 actors of any other variant are reset on every call while
							// the wait lasts.
							if (actor.getSubType() == 0)
							{
								if (tile.getActionKind() != 0)
								{
									tile.advanceIdle();
									allClosed = false;
								}
							}
							else
								tile.reset();
						}
					}
					if (allClosed)
					{
						app.battle.Hero.instance.setActionKind(3);
						app.battle.Hero.instance.stand();
						phase = -1;
						pendingState = -1;
						GameState.active = false;
					}
					break;
				}
	}

	// Turns the actor toward the other one by the larger axis distance.
	private static void faceDirection(Actor actor, Actor towardActor)
	{
		// The later test wins on ties. From (0,0), target (5,5) ends at 2 and target (-5,-5) ends
		// at 0; an equal position also ends at 0.
		int ax = actor.getX();
		int ay = actor.getY();
		int tx = towardActor.getX();
		int ty = towardActor.getY();
		if (tx >= ax && ty >= ay && Math.abs(tx - ax) >= Math.abs(ty - ay))
			actor.setDirection((byte) 1);
		if (tx >= ax && ty >= ay && Math.abs(tx - ax) <= Math.abs(ty - ay))
			actor.setDirection((byte) 2);
		if (tx <= ax && ty >= ay && Math.abs(tx - ax) >= Math.abs(ty - ay))
			actor.setDirection((byte) 3);
		if (tx <= ax && ty >= ay && Math.abs(tx - ax) <= Math.abs(ty - ay))
			actor.setDirection((byte) 2);
		if (tx >= ax && ty <= ay && Math.abs(tx - ax) >= Math.abs(ty - ay))
			actor.setDirection((byte) 1);
		if (tx >= ax && ty <= ay && Math.abs(tx - ax) <= Math.abs(ty - ay))
			actor.setDirection((byte) 0);
		if (tx <= ax && ty <= ay && Math.abs(tx - ax) >= Math.abs(ty - ay))
			actor.setDirection((byte) 3);
		if (tx <= ax && ty <= ay && Math.abs(tx - ax) <= Math.abs(ty - ay))
			actor.setDirection((byte) 0);
	}

	// A tag of -1 shows plain text; any other tag shows that reward list.
	public static void showMessage(String text, short tag)
	{
		GameState.selectedIndex = tag;
		if (tag == -1)
		{
			// Wraps to six character widths, the same block width paintItemList centres in its
			// eight-character window.
			textLines = wrapText(text, charWidth * 6, 0);
			lineIndex = 0;
		}
		GameState.busy = true;
	}

	/**
	 * Plain text appears in a window eight characters wide and six lines tall. The text area
	 * starts one line down and is two lines shorter, giving four visible lines. Otherwise a reward
	 * window is built from StoryController's effectIds row for the selected tag.
	 */
	public final void paintItemList(Graphics g)
	{
		if (GameState.selectedIndex == -1)
		{
			int tx = charWidth << 3;
			int ty = lineHeight * 6;
			int x = (screenWidth - tx) / 2;
			int y = (screenHeight - ty) / 2;
			g.setClip(x, y, tx, ty);
			drawWindow(g, x, y, tx, ty);
			paintLines(g, textLines, x, y + lineHeight, tx, ty
					- (lineHeight << 1), charWidth * 6, 16642505);
		}
		else
		{
			g.setClip(0, 0, screenWidth, screenHeight);
			int dropCount = 0;
			int[] dropEntries = new int[StoryController.getInstance().effectIds[GameState.selectedIndex].length];
			for (int i = 0; i < dropEntries.length; i++)
				dropEntries[i] = -1;
			for (int i = 0; i < dropEntries.length; i++)
			{
				// Entry 0 is an amount drawn on a labelled row; later entries are item ids passed
				// to Inventory.getItemInfo.
				dropEntries[i] = StoryController.getInstance().effectIds[GameState.selectedIndex][i];
				if (dropEntries[i] > 0)
					dropCount++;
			}
			if (dropCount > 0)
			{
				// The extra row is for the title. For example, a row {50, 7, 9, -1} counts three
				// entries, becomes 4, and gives a height of 4 lines plus 21.
				dropCount++;
				int tx = 8 * charWidth;
				int ty = lineHeight * dropCount + 25 - 4;
				int x = (screenWidth - tx) / 2;
				int y = (screenHeight - ty) / 2;
				drawWindow(g, x, y, tx, ty);
				g.setColor(10320715);
				// Anchor 17 is HCENTER|TOP, so the title is centred on the screen.
				g.drawString("\u83b7\u5f97\u7269\u54c1", screenWidth / 2, y
						+ +10, 17);
				y = y + 15 + lineHeight;
				// When entry 0 is not positive its row is left out and y stays put, so items move
				// up one line.
				if (dropEntries[0] > 0)
				{
					g.setColor(16642505);
					g.drawString("\u91d1\u94b1", x + 10, y, 20);
					g.drawString(new StringBuffer().append("").append(dropEntries[0])
							.toString(), x + tx - 10, y, 24);
					y += lineHeight;
				}
				// Item rows stop at the first -1 entry. Each sits (i-1) lines below the current y,
				// with its name left-aligned (anchor 20) and a count of "1" right-aligned (anchor
				// 24).
				for (int i = 1; i < dropEntries.length
						&& dropEntries[i] != -1; i++)
				{
					String[] item = Inventory.getInstance()
							.getItemInfo((short) dropEntries[i]);
					g.setColor(16642505);
					g.drawString(item[0], x + 10, y + (i - 1) * lineHeight, 20);
					g.drawString("1", x + tx - 10, y + (i - 1) * lineHeight,
							24);
				}
			}
		}
	}

	/**
	 * For plain text, each ready call shows one more line until lineIndex reaches maxScroll; the
	 * next call closes the window. A reward list closes on the first ready call.
	 */
	public final void updateScroll()
	{
		if (GameState.selectedIndex == -1)
		{
			if (GameState.isConfirmPressed())
				if (lineIndex < maxScroll)
					lineIndex++;
				else
				{
					lineIndex = 0;
					GameState.busy = false;
					clearTextBuffers();
				}
		}
		else if (GameState.isConfirmPressed())
		{
			lineIndex = 0;
			GameState.busy = false;
			clearTextBuffers();
		}
	}

	/**
	 * Centres a block of blockWidth horizontally and centres the whole rows that fit vertically.
	 * It also stores maxScroll, which updateScroll needs, so the window must be painted before
	 * scrolling reaches its limit.
	 */
	private void paintLines(Graphics g, String[] lines, int x, int y,
			int width, int height, int blockWidth, int textColor)
	{
		int startX = x + (width - blockWidth) / 2;
		int rowHeight = lineHeight;
		int visibleCount = height / rowHeight;
		int startY = y + (height - visibleCount * rowHeight) / 2;
		// For example, 10 lines with 4 visible gives maxScroll 6, so lineIndex can reach 6 and the
		// last drawn index stays below 10.
		maxScroll = lines.length - visibleCount;
		if (maxScroll < 0)
			maxScroll = 0;
		g.setColor(textColor);
		for (int i = 0; i < visibleCount && i < lines.length; i++)
			g.drawString(lines[i + lineIndex], startX, startY + i * rowHeight, 0);
	}
	/**
	 * Highest lineIndex for the current text, written by paintLines and never negative.
	 */
	private int maxScroll;
	/**
	 * Used when tabCursor is 2.
	 */
	private short[] consumableIds;
	private static short lastCode;
	/**
	 * Reload request flag, public so other code can set it; refreshIfDirty clears it only after
	 * the reload finishes.
	 */
	public static boolean paused;

    /*
     * Draws the battle map overlays and the party status panel on an MIDP canvas, and keeps the state
     * those drawings read. The map helpers turn tile or world coordinates into screen positions by
     * subtracting TileMap's viewX and viewY, and they animate from ActionNpc.frameTick. The panel
     * works in order: rebuildLabels lists the party slots that are present, computeLayout decides how
     * many names fit across, and loadStats copies one member's numbers into instance fields. The draw
     * methods then read only those fields and the shared static images and metrics. A letterbox bar
     * pair grows or shrinks through updateTransition, one step per call, and drawLetterbox paints it.
     */
    /**
     * Every draw method reads the static images, screenWidth, screenHeight, charWidth, lineHeight and
     * the layout table, so these must be set before any of them is called.
     */
	public static Image cursorImage2;
	/**
	 * Presence marker for each of the five party slots, set to 1 by rebuildLabels; the array must
	 * have at least five entries.
	 */
	/**
	 * Per-member availability flags for indexes 0 to 4. The tab handlers only move tabIndex onto
	 * an index whose entry is 1, so the array needs at least five entries.
	 */
	private short[] flags = new short[5];
	/**
	 * selectedTab is passed to Inventory.findEquipped as the tab to search; gaugeFrame and cellIndex
	 * hold the icon frame and name colour of the item found by loadCurrentItem.
	 */
	// ===== 物品分类与列表 =====
	/**
	 * Member slot 0 to 4 that the stat and item actions apply to. It moves separately from
	 * tabCursor, which counts visible tab positions.
	 */
	private short tabIndex;
	private String[] itemLabels;
	private int attackValue;
	private short anchorD;
	private short anchorE;
	private short anchorF;
	private int fadeLevel;
	/**
	 * Drawn three character widths to the right of the gold label.
	 */
	private int gold;
	// ===== 装备/消耗品 ID 列表 =====
	/**
	 * When zero, paintShop skips both the list and the details column.
	 */
	/**
	 * Entry count used as the upper bound for selection and scrolling in both lists. The skill
	 * list sets it to visibleCount on each rebuild.
	 */
	private int itemCount2;
	/**
	 * The 28x28 clip and the shift of 28*(frameTick%2) show one of two 28-pixel frames side by
	 * side in cursorImage2, so the cursor alternates every tick. World positions become screen
	 * positions by subtracting the map view origin.
	 */
	public final void drawCursor(final Graphics g) {
		if (animating) {
			switch (animState) {
			case 0:
				// State 0 blinks the cursor: it is drawn only on even animFrame values.
				if (animFrame % 2 == 0) {
					g.setClip(targetX - TileMap.getInstance().viewX, targetY - TileMap.getInstance().viewY, 28, 28);
					g.drawImage(cursorImage2, targetX - TileMap.getInstance().viewX - 28 * (GameState.frameTick % 2), targetY - TileMap.getInstance().viewY, 0);
					g.setClip(0, 0, screenWidth, screenHeight);
				}
				break;
			case 1:
				// The modulo makes the door animation loop over row 1 of mapsSpDoor for any
				// animFrame.
				final int mapsSp = animFrame % SpriteBank.getInstance().mapsSpDoor[1].length;
				ResourceUtil.drawSprites(SpriteBank.getInstance().imageSpDoor, g, SpriteBank.getInstance().framesSpDoor[SpriteBank.getInstance().mapsSpDoor[1][mapsSp]], SpriteBank.getInstance().pdataSpDoor, targetX - TileMap.getInstance().viewX + 12, targetY - TileMap.getInstance().viewY + 50, 0, false);
				if (animFrame % 2 == 0) {
					g.setClip(targetX - TileMap.getInstance().viewX, targetY - TileMap.getInstance().viewY, 28, 28);
					g.drawImage(cursorImage2, targetX - TileMap.getInstance().viewX - 28 * (GameState.frameTick % 2), targetY - TileMap.getInstance().viewY, 0);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				}
				break;
			case 2:
				// Row 2 is indexed by animFrame directly, with no modulo, so animFrame must stay
				// inside that row's length. When animating, a state outside 0 to 3 draws nothing.
				ResourceUtil.drawSprites(SpriteBank.getInstance().imageSpDoor, g, SpriteBank.getInstance().framesSpDoor[SpriteBank.getInstance().mapsSpDoor[2][animFrame]], SpriteBank.getInstance().pdataSpDoor, targetX - TileMap.getInstance().viewX + 12, targetY - TileMap.getInstance().viewY + 50, 0, false);
				g.setClip(targetX - TileMap.getInstance().viewX, targetY - TileMap.getInstance().viewY, 28, 28);
				g.drawImage(cursorImage2, targetX - TileMap.getInstance().viewX - 28 * (GameState.frameTick % 2), targetY - TileMap.getInstance().viewY, 0);
				g.setClip(0, 0, screenWidth, screenHeight);
				break;
			case 3:
				g.setClip(targetX - TileMap.getInstance().viewX, targetY - TileMap.getInstance().viewY, 28, 28);
				g.drawImage(cursorImage2, targetX - TileMap.getInstance().viewX - 28 * (GameState.frameTick % 2), targetY - TileMap.getInstance().viewY, 0);
				g.setClip(0, 0, screenWidth, screenHeight);
				break;
			}
		} else {
			g.setClip(targetX - TileMap.getInstance().viewX, targetY - TileMap.getInstance().viewY, 28, 28);
			g.drawImage(cursorImage2, targetX - TileMap.getInstance().viewX - 28 * (GameState.frameTick % 2), targetY - TileMap.getInstance().viewY, 0);
			g.setClip(0, 0, screenWidth, screenHeight);
		}
	}
	/**
	 * Draws two black bars, each actionCode*3 pixels tall (30 at most), at the top and bottom. A
	 * 1-pixel line in a second colour runs along each inner edge.
	 */
	public static void drawLetterbox(final Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, actionCode * 3);
		g.fillRect(0, screenHeight - actionCode * 3, screenWidth, actionCode * 3);
		g.setColor(11289856);
		g.fillRect(0, actionCode * 3, screenWidth, 1);
		g.fillRect(0, screenHeight - actionCode * 3 - 1, screenWidth, 1);
	}
	/**
	 * Each call moves actionCode one step. From 0 in state 1, the tenth call reaches 10 and the
	 * eleventh pushes it to 11, which is clamped back to 10 before the state becomes 3. Shrinking
	 * from 10 in state 2 ends the same way at 0 and state 0. ActionNpc.refresh runs once at each
	 * end.
	 */
	public static void updateTransition() {
		if (menuIndex == 1) {
			if (++actionCode > 10) {
				actionCode = 10;
				menuIndex = 3;
				GameState.refresh();
			}
		} else if (menuIndex == 2 && --actionCode < 0) {
			actionCode = 0;
			menuIndex = 0;
			GameState.refresh();
		}
	}
	public static void placeUnit(final Actor actor, final int col, final int row, final byte dir) {
		// The count on the actor's current tile is lowered before setTilePosition moves the actor,
		// so it is the old tile that loses the unit.
		TileMap.getInstance().decrementTileCount(actor.getTileX(), actor.getTileY());
		actor.setDirection(dir);
		actor.setTilePosition(col, row);
	}
	private static boolean canPlaceUnit(final Actor actor, final int col, final int row) {
		// Tests the pixel centre of the tile, 5 pixels lower than tileToPixelY gives, and returns
		// what tryMoveTo decides with both flags false.
		return actor.tryMoveTo(TileMap.getInstance().tileToPixelX(col, row), TileMap.getInstance().tileToPixelY(col, row) + 5, false, false);
	}
	public static void moveCursorTo(final int col, final int row) {
		// Uses the same +5 offset as canPlaceUnit, so the view centres on the point a placed unit
		// would stand on.
		TileMap.getInstance().setViewCenter(TileMap.getInstance().tileToPixelX(col, row), TileMap.getInstance().tileToPixelY(col, row) + 5);
	}
	/**
	 * With type 0, a and b are tile coordinates and are turned into the same +5 pixel point as
	 * above. Any other type passes a and b on as pixel coordinates.
	 */
	private static void refreshTile(int a, int b, final int type) {
		int col = 0;
		int row = 0;
		if (type == 0) {
			col = TileMap.getInstance().tileToPixelX(a, b);
			row = TileMap.getInstance().tileToPixelY(a, b) + 5;
		} else {
			col = a;
			row = b;
		}
		GameState.moveTo(col, row);
	}
	public static void drawMarkerLeft(final Graphics g, final int x, final int y) {
		// A 5x14 window over cursorImage3 that jumps 5 pixels every 5 ticks: ticks 0 to 4 show the
		// first frame and ticks 5 to 9 the second.
		g.setClip(x - TileMap.getInstance().viewX - 2, y - TileMap.getInstance().viewY - 50, 5, 14);
		g.drawImage(cursorImage3, x - TileMap.getInstance().viewX - 2 - GameState.frameTick / 5 % 2 * 5, y - TileMap.getInstance().viewY - 50, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	public static void drawMarkerRight(final Graphics g, final int x, final int y) {
		final int x2 = x - TileMap.getInstance().viewX - 5;
		int y2 = y - TileMap.getInstance().viewY - 40;
		// The offset is 0 for ticks 0 to 2 and -1 for ticks 3 to 5, so the marker bobs up one
		// pixel every three ticks. The clip moves with it, and the -10, -4 image offset shows the
		// 11x10 region that starts at (10, 4) in cursorImage3.
		final int n = -(GameState.frameTick / 3) % 2;
		g.setClip(x2, y2 + n, 11, 10);
		y2 += n;
		g.drawImage(cursorImage3, x2 - 10, y2 - 4, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	public static void drawStatusIcon(final Graphics g, final int x, final int y, final int type) {
		// Type 2210 cycles through slices of iconStrip that are 15, 11, 5 and 11 pixels wide. The
		// x offsets 0, 2 and 5 keep each slice centred at 7.5 pixels.
		if (type == 2210) {
			final int x2 = x - TileMap.getInstance().viewX - 7;
			final int y2 = y - TileMap.getInstance().viewY - 48;
			switch (GameState.frameTick % 4) {
			case 0:
				ResourceUtil.drawClipStrip(0, 0, 15, 15, x2, y2, g, iconStrip, 0, 0);
				break;
			case 1:
			case 3:
				ResourceUtil.drawClipStrip(15, 0, 11, 15, x2 + 2, y2, g, iconStrip, 0, 0);
				break;
			case 2:
				ResourceUtil.drawClipStrip(26, 0, 5, 15, x2 + 5, y2, g, iconStrip, 0, 0);
				break;
			}
		} else {
			final int x3 = x - TileMap.getInstance().viewX - 8;
			int y3 = y - TileMap.getInstance().viewY - 52;
			// Types 2201 to 2204 sit 5 pixels lower than the rest. Of all types other than 2210,
			// only 2200 and 2205 use arrowImageOn.
			if (type > 2200 && type < 2205) {
				y3 = y - TileMap.getInstance().viewY - 47;
			}
			final int n2 = -(GameState.frameTick / 3) % 2;
			g.setClip(0, 0, screenWidth, screenHeight);
			if (type == 2200 || type == 2205) {
				g.drawImage(arrowImageOn, x3, y3 + n2, 0);
			} else {
				g.drawImage(arrowImageOff, x3, y3 + n2, 0);
			}
		}
	}
	/**
	 * Builds the name list in slot order 0 to 4, whatever order partyRows holds. Each row whose
	 * first entry is not -1 must name a slot from 0 to 4. itemCount counts rows, so two rows
	 * naming the same slot leave a null at the end of itemLabels. The selected tab goes back to 0.
	 */
	public final void rebuildLabels() {
		itemCount = 0;
		tabIndex = 0;
		for (int i = 0; i < 5; ++i) {
			flags[i] = 0;
		}
		for (int i = GameState.party.length - 1; i >= 0; --i) {
			if (GameState.party[i][0] != -1) {
				flags[GameState.party[i][0]] = 1;
				++itemCount;
			}
		}
		itemLabels = new String[itemCount];
		int n = 0;
		for (int j = 0; j < 5; ++j) {
			if (flags[j] == 1) {
				switch (j) {
				case 0:
					itemLabels[n] = ((Actor) BattleScreen.getInstance()).name;
					break;
				case 1:
					// Slot 1 uses one of two fixed labels, chosen by whether ActionNpc.stage has
					// passed 3407.
					if (GameState.progress <= 3407) {
						itemLabels[n] = "\u7426\u4e50";
					} else {
						itemLabels[n] = "\u59ec\u4e50";
					}
					break;
				case 2:
					itemLabels[n] = ((Actor) Hero.getInstance()).name;
					break;
				case 3:
					itemLabels[n] = ((Actor) SkillMenu.getInstance()).name;
					break;
				case 4:
					itemLabels[n] = ((Actor) HeiChaoSkillScreen.getInstance()).name;
					break;
				}
				++n;
			}
		}
	}
	/**
	 * gold always comes from BattleScreen, whatever tab is chosen. The other thirteen fields are
	 * copied from the singleton picked by selectedTab, each from the getter at the same place in
	 * its class (animTick max HP, cameraX HP, fadeLevel max MP, cameraY MP, animTick2 the EXP
	 * base). A tab outside 0 to 4 leaves the old values in place.
	 */
	public final void loadStats() {
		gold = BattleScreen.getInstance().getExp();
		switch (tabIndex) {
		case 0:
			anchorX = BattleScreen.getInstance().getAttackPower();
			agility = BattleScreen.getInstance().getDefense();
			anchorW = BattleScreen.getInstance().getMagic();
			anchorH = BattleScreen.getInstance().getHit();
			anchorD = BattleScreen.getInstance().getEvasion();
			anchorE = BattleScreen.getInstance().getLuck();
			anchorF = BattleScreen.getInstance().getLevel();
			animTick = BattleScreen.getInstance().getMaxHp();
			cameraX = BattleScreen.getInstance().getHp();
			fadeLevel = BattleScreen.getInstance().getMaxMp();
			cameraY = BattleScreen.getInstance().getMp();
			animTick2 = BattleScreen.getInstance().getMoveRange();
			goldCount = BattleScreen.getInstance().getAttackRange();
			break;
		case 1:
			anchorX = SkillScreen.getInstance().getAttackPower();
			agility = SkillScreen.getInstance().getDefense();
			anchorW = SkillScreen.getInstance().getSpeed();
			anchorH = SkillScreen.getInstance().getHit();
			anchorD = SkillScreen.getInstance().getEvasion();
			anchorE = SkillScreen.getInstance().getLuck();
			anchorF = SkillScreen.getInstance().getLevel();
			animTick = SkillScreen.getInstance().getMaxMp();
			cameraX = SkillScreen.getInstance().getMp();
			fadeLevel = SkillScreen.getInstance().getMaxHp();
			cameraY = SkillScreen.getInstance().getHp();
			animTick2 = SkillScreen.getInstance().getSkillCap();
			goldCount = SkillScreen.getInstance().getExperience();
			break;
		case 2:
			anchorX = Hero.getInstance().getAttackPower();
			agility = Hero.getInstance().getDefense();
			anchorW = Hero.getInstance().getSpeed();
			anchorH = Hero.getInstance().getHit();
			anchorD = Hero.getInstance().getEvasion();
			anchorE = Hero.getInstance().getLuck();
			anchorF = Hero.getInstance().getLevel();
			animTick = Hero.getInstance().getMaxEnergy();
			cameraX = Hero.getInstance().getEnergy();
			fadeLevel = Hero.getInstance().getMaxHp();
			cameraY = Hero.getInstance().getHp();
			animTick2 = Hero.getInstance().getMaxMp();
			goldCount = Hero.getInstance().getMaxSp();
			break;
		case 3:
			anchorX = SkillMenu.getInstance().getAttackPower();
			agility = SkillMenu.getInstance().getDefense();
			anchorW = SkillMenu.getInstance().getSpeed();
			anchorH = SkillMenu.getInstance().getHit();
			anchorD = SkillMenu.getInstance().getEvasion();
			anchorE = SkillMenu.getInstance().getLuck();
			anchorF = SkillMenu.getInstance().getLevel();
			animTick = SkillMenu.getInstance().getMaxSp();
			cameraX = SkillMenu.getInstance().getCurSp();
			fadeLevel = SkillMenu.getInstance().getMaxLife();
			cameraY = SkillMenu.getInstance().getCurLife();
			animTick2 = SkillMenu.getInstance().getMaxMp();
			goldCount = SkillMenu.getInstance().getMaxHp();
			break;
		case 4:
			anchorX = HeiChaoSkillScreen.getInstance().getAttackPower();
			agility = HeiChaoSkillScreen.getInstance().getDefense();
			anchorW = HeiChaoSkillScreen.getInstance().getSpeed();
			anchorH = HeiChaoSkillScreen.getInstance().getHit();
			anchorD = HeiChaoSkillScreen.getInstance().getEvasion();
			anchorE = HeiChaoSkillScreen.getInstance().getStock();
			anchorF = HeiChaoSkillScreen.getInstance().getLevel();
			animTick = HeiChaoSkillScreen.getInstance().getMaxHp();
			cameraX = HeiChaoSkillScreen.getInstance().getHp();
			fadeLevel = HeiChaoSkillScreen.getInstance().getMaxMp();
			cameraY = HeiChaoSkillScreen.getInstance().getCurMp();
			animTick2 = HeiChaoSkillScreen.getInstance().getExp();
			goldCount = HeiChaoSkillScreen.getInstance().getCurExp();
			break;
		}
		itemCount2 = mainMenuLabels.length;
	}
	public final void computeLayout() {
		// Space across the panel after both borders, two side caps and six layout[134] widths.
		// Divided by charWidth it falls into a band: below 5 gives 1 column, 5 to 6 gives 2, 7 to
		// 9 gives 3, and 10 or more gives 4. For example, 168 pixels at charWidth 12 is 14, so 4
		// columns, which are then capped at itemCount.
		final int n = screenWidth - (borderImage.getWidth() << 1) - (layout[2] << 1) - layout[134] * 6;
		if ((attackValue = n / charWidth) < 5) {
			attackValue = 1;
		}
		if (5 <= attackValue && attackValue < 7) {
			attackValue = 2;
		}
		if (7 <= attackValue && attackValue < 10) {
			attackValue = 3;
		}
		if (attackValue >= 10) {
			attackValue = 4;
		}
		if (itemCount < attackValue) {
			attackValue = itemCount;
		}
		// The menu input scrolls the member tabs by these counts.
		visibleTabs = attackValue;
		memberCount = (short) itemCount;
		// Scrolling and selection start over because the column count may have changed.
		tabScroll = 0;
		tabCursor = 0;
		rowScroll = 0;
		selectedIndex = 0;
	}
	/**
	 * Header strips are drawn along the top (y=1) and bottom edges and border strips down both
	 * sides. The four corner pieces come from layout groups 24, 28, 16 and 20.
	 */
	public final void drawBackground(final Graphics graphics, final boolean b) {
		ResourceUtil.drawTransformed(graphics, headerImage, 0, 0, screenWidth - 1, headerImage.getHeight(), 0, 1, 0);
		ResourceUtil.drawTransformed(graphics, headerImage, 0, 0, screenWidth - 1, headerImage.getHeight(), 0, screenHeight - headerImage.getHeight(), 0);
		ResourceUtil.drawTransformed(graphics, borderImage, 0, 0, borderImage.getWidth(), screenHeight, 0, 1, 0);
		ResourceUtil.drawTransformed(graphics, borderImage, 0, 0, borderImage.getWidth(), screenHeight, screenWidth - borderImage.getWidth(), 1, 0);
		ResourceUtil.drawTransformed(graphics, uiSheet, layout[24], layout[25], layout[26], layout[27], 1, 2, 0);
		ResourceUtil.drawTransformed(graphics, uiSheet, layout[28], layout[29], layout[30], layout[31], screenWidth - 1 - layout[30], 2, 0);
		ResourceUtil.drawTransformed(graphics, uiSheet, layout[16], layout[17], layout[18], layout[19], 0, screenHeight - layout[19], 0);
		ResourceUtil.drawTransformed(graphics, uiSheet, layout[20], layout[21], layout[22], layout[23], screenWidth - layout[22], screenHeight - layout[23], 0);
	}
	/**
	 * Draws a band whose top is at y=i and whose height is layout[3]. The two layout groups at 132
	 * and 136 are centred vertically inside the band, next to the left and right caps.
	 */
	public final void drawFrame(final Graphics g, final int i) {
		ResourceUtil.drawTransformed(g, headerImage, 0, 0, screenWidth - (borderImage.getWidth() << 1) - 2, headerImage.getHeight(), borderImage.getWidth(), i, 0);
		ResourceUtil.drawTransformed(g, headerImage, 0, 0, screenWidth - (borderImage.getWidth() << 1) - 2, headerImage.getHeight(), borderImage.getWidth(), layout[3] - headerImage.getHeight() + i, 0);
		ResourceUtil.drawTransformed(g, uiSheet, layout[0], layout[1], layout[2], layout[3], borderImage.getWidth(), i, 0);
		ResourceUtil.drawTransformed(g, uiSheet, layout[124], layout[125], layout[126], layout[127], screenWidth - borderImage.getWidth() - layout[126], i, 0);
		ResourceUtil.drawTransformed(g, uiSheet, layout[132], layout[133], layout[134], layout[135], borderImage.getWidth() + layout[2] + layout[134], (layout[3] - layout[135]) / 2 + i, 0);
		ResourceUtil.drawTransformed(g, uiSheet, layout[136], layout[137], layout[138], layout[139], screenWidth - (borderImage.getWidth() + layout[126] + (layout[138] << 1)), (layout[127] - layout[139]) / 2 + i, 0);
	}
	private void drawOptionList(final Graphics graphics, final int n) {
		// Each label takes two character widths, with half a character between labels, and the
		// whole row is centred. For example, with screenWidth 240, charWidth 12 and three labels,
		// the row is 84 wide, it starts at 78, and the labels sit at 78, 108 and 138. tabScroll
		// plus attackValue must not exceed itemLabels.length.
		final int n2 = (screenWidth - (charWidth << 1) * attackValue - charWidth * (attackValue - 1) / 2) / 2;
		for (int i = tabScroll; i < attackValue + tabScroll; ++i) {
			// The label at index tabCursor is drawn in the highlight colour and the others in the
			// dim colour.
			if (i == tabCursor) {
				graphics.setColor(16773578);
			} else {
				graphics.setColor(7235412);
			}
			graphics.drawString(itemLabels[i], n2 + ((i - tabScroll) * charWidth << 1) + (i - tabScroll) * charWidth / 2, n, 0);
		}
	}
	private void drawTabIcon(final Graphics graphics, final int n, final int n2) {
		Image image = null;
		// A selectedTab outside 0 to 4 leaves image null, so the getWidth call throws. Every tab's
		// image is cut to iconImage2's height.
		switch (tabIndex) {
		case 0:
			image = iconImage2;
			break;
		case 1:
			image = background;
			break;
		case 2:
			image = guardImage;
			break;
		case 3:
			image = gamblerImage;
			break;
		case 4:
			image = frameImage;
			break;
		}
		ResourceUtil.drawTransformed(graphics, image, 0, 0, image.getWidth(), iconImage2.getHeight(), n, n2, ResourceUtil.flipX);
	}
	/**
	 * Draws three label rows spaced lineHeight+n2 apart. Two bars start just after the first label
	 * and leave room on the right for the numbers.
	 */
	private void drawStatBars(final Graphics g, final int x, final int y, final int n2) {
		g.setColor(10321225);
		for (int i = 0; i < 3; ++i) {
			g.drawString(labels2[i], x, y + i * n2 + i * lineHeight, 0);
		}
		final int n3 = x + labels2[0].length() * charWidth + 2;
		final int n4 = y + lineHeight / 2 - 2;
		final int n5 = screenWidth - (x + labels2[0].length() * charWidth + 2) - 2 - layout[66] * 7 - borderImage.getWidth() - 4 - 6;
		g.setColor(9572623);
		g.fillRect(n3, n4, n5, 3);
		g.setColor(2514810);
		g.fillRect(n3, n4 + lineHeight + n2, n5, 3);
		g.setColor(16416803);
		// The fill length is n5*cameraX/animTick, and the second bar uses n5*cameraY/fadeLevel.
		// animTick and fadeLevel must be nonzero, or the integer division throws
		// ArithmeticException.
		g.drawLine(n3, n4, n3 + n5 * cameraX / animTick, n4);
		g.setColor(15402498);
		g.drawLine(n3, n4 + 1, n3 + n5 * cameraX / animTick, n4 + 1);
		g.drawLine(n3, n4 + 2, n3 + n5 * cameraX / animTick, n4 + 2);
		g.setColor(44799);
		g.drawLine(n3, n4 + lineHeight + n2, n3 + n5 * cameraY / fadeLevel, n4 + lineHeight + n2);
		g.setColor(26367);
		g.drawLine(n3, n4 + lineHeight + n2 + 1, n3 + n5 * cameraY / fadeLevel, n4 + lineHeight + n2 + 1);
		g.drawLine(n3, n4 + lineHeight + n2 + 2, n3 + n5 * cameraY / fadeLevel, n4 + lineHeight + n2 + 2);
		drawNumber(g, cameraX, animTick, screenWidth - borderImage.getWidth() - 3, n4);
		drawNumber(g, cameraY, fadeLevel, screenWidth - borderImage.getWidth() - 3, n4 + lineHeight + n2);
		// The third row shows animTick2 - goldCount plus expTable's value for the level held in
		// anchorF. When anchorF equals 40 it shows 0 instead. Unlike the two bar rows, which pass
		// a current and a maximum value, this row passes -1 as drawNumber's first value.
		if (anchorF != 40) {
			drawNumber(g, -1, animTick2 - goldCount + GameState.expTable.lookup(anchorF), screenWidth - borderImage.getWidth() - 3, n4 + (lineHeight << 1) + (n2 << 1));
		} else {
			drawNumber(g, -1, 0, screenWidth - borderImage.getWidth() - 3, n4 + (lineHeight << 1) + (n2 << 1));
		}
	}
	private void drawHeader(final Graphics g, final int x, final int y, final int heightOfThis) {
		g.setColor(10321225);
		// The class name comes from classNames at the selected tab, followed by a fixed label four
		// character widths to the right.
		g.drawString(classNames[tabIndex], x, y, 0);
		g.drawString("\u7b49\u7ea7", x + (charWidth << 2), y, 0);
		final int n2 = x + charWidth * 6 + (layout[58] << 1) + 3;
		final int n3 = n2 + 10 + (charWidth << 1) + 2 + 4 + layout[58] * 6 + 10;
		// Centres number glyphs of height layout[59] within the text line, so the level and gold
		// numbers line up with the strings beside them.
		final int n4 = (lineHeight - layout[59]) / 2;
		drawNumber(g, -1, anchorF, n2, y + n4);
		g.drawString("\u91d1\u94b1", x + n2 + 10, y, 0);
		drawNumber(g, -1, gold, n3, y + n4);
	}

    /*
     * Draws the game's menu screens on an MIDP canvas: an equipment detail screen, a material list
     * screen, and the shared pieces they are built from (framed windows, panels, a yes/no confirm box
     * and sprite-sheet numbers). Almost every piece is cut from uiSheet using stats, where sprite id n
     * occupies stats[4n] to stats[4n+3] as source x, y, width and height. headerImage and borderImage
     * are cropped to length for the horizontal and vertical edges. The loader methods fill shared
     * fields (the item arrays, title, description and itemCount) from the Inventory singleton, and the
     * draw methods only read them, so the matching loader must run before a screen is painted.
     * drawItemList also stores visibleRows as a side effect of its layout.
     */
    /**
     * Mixes static shared images and metrics with per-instance layout and selection state; every draw
     * method dereferences the static images and the stats table, so these must be assigned before any
     * painting.
     */
  /**
   * visibleRows is rewritten by every drawItemList call; scrollTop is the first list index drawn,
   * selectedIndex the highlighted one, and itemCount sets how many scrollbar strips are lit.
   */
  private int
      elapsed,
      itemCount,
      equipmentIndex;
  /**
   * stats is the sprite table read by every draw call; sprite id n is stored as four shorts, x, y,
   * width and height, at index 4n.
   */
  private short[]
      stats;
  /**
   * headerImage's height is the edge thickness used in every vertical layout sum.
   */
  // lv.png
  public static Image
      iconImage;

  /**
   * Draws value, a separator glyph and total as right-aligned sprite digits ending at rightX,
   * built leftwards; digit d uses sprite 14+d, and each glyph advances by its width plus one
   * pixel. For value 3 and total 12 it draws 2, then 1, then the separator, then 3, so the screen
   * shows 3, separator, 12. A total of 0 draws only the zero glyph, and a value of -1 draws only
   * the total.
   */
  public final void drawNumber(Graphics g, int value, int total, int rightX, int y) {
    int digitW, gap, n, digit;
    if (total==0) {
      ResourceUtil.drawTransformed(g, uiSheet, stats[56], stats[57], stats[58], stats[59], rightX-stats[58], y, 0);
    } else {
      // draw total, right to left
      n = total; digit = 0;
      digitW = 0;
      gap = 0;
      // digitW accumulates the width already used to the right, so each new digit lands left of
      // the one before; n%10 yields the lowest digit first.
      while (n>0) {
        digit = n%10;
        ResourceUtil.drawTransformed(g, uiSheet, stats[(digit+14)<<2], stats[((digit+14)<<2)+1], stats[((digit+14)<<2)+2], stats[((digit+14)<<2)+3], rightX-stats[((digit+14)<<2)+2]-digitW, y, 0);
        gap = stats[((digit+14)<<2)+2]+1;
        digitW += gap;
        n/=10;
      }
      if (value==-1) {
        return;
      }
      // draw separator
      ResourceUtil.drawTransformed(g, uiSheet, stats[96], stats[97], stats[98], stats[99], rightX-stats[98]-digitW, y, 0);
      digitW += (stats[98]+1);
      // draw value
      n = value;
      // A value of 0 skips this loop, so the zero glyph is added separately below.
      while (n>0) {
        digit = n%10;
        ResourceUtil.drawTransformed(g, uiSheet, stats[(digit+14)<<2], stats[((digit+14)<<2)+1], stats[((digit+14)<<2)+2], stats[((digit+14)<<2)+3], rightX-stats[((digit+14)<<2)+2]-digitW, y, 0);
        digitW+=stats[((digit+14)<<2)+2]+1;
        n/=10;
      }
      if (value==0) {
        // The zero is placed left of the separator using the width of digit, which still holds the
        // last digit taken from total because the value loop did not run.
        ResourceUtil.drawTransformed(g, uiSheet, stats[56], stats[57], stats[58], stats[59], rightX-stats[((digit+14)<<2)+2]-digitW-1, y, 0);
      }
    }
  }

  /**
   * Frames a rectangle without filling it, using the stretched edges plus inner corner sprites 6
   * to 9 inset by one pixel; the bottom edge sits at y+h, so the frame reaches one edge thickness
   * below h.
   */
  private void drawPanel(Graphics g, int x, int y, int w, int h, int dialog) {
    ResourceUtil.drawTransformed(g, headerImage, 0, 0, w, headerImage.getHeight(), x, y, 0);
    ResourceUtil.drawTransformed(g, headerImage, 0, 0, w-2, headerImage.getHeight(), x+1, y+h, 0);
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h, x, y+1, 0);
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h, x+w-borderImage.getWidth(), y+1, 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[24], stats[25], stats[26], stats[27], x+1, y+1, 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[28], stats[29], stats[30], stats[31], x+w-stats[30]-1, y+1, 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[32], stats[33], stats[34], stats[35], x+1, y+h+2-stats[35], 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[36], stats[37], stats[38], stats[39], x+w-stats[38]-1, y+h+2-stats[39], 0);
  }

  /**
   * Uses the same edges as drawPanel but fills the area dark brown first and uses outer corner
   * sprites 2 to 5, which start one pixel above y and overlap the edges.
   */
  public final void drawWindow(Graphics g, int x, int y, int w, int h) {
    g.setColor(0x1F1605);
    g.fillRect(x, y, w, h);
    ResourceUtil.drawTransformed(g, headerImage, 0, 0, w, headerImage.getHeight(), x, y, 0);
    ResourceUtil.drawTransformed(g, headerImage, 0, 0, w-2, headerImage.getHeight(), x+1, y+h, 0);
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h, x, y+1, 0);
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h, x+w-borderImage.getWidth(), y+1, 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[8], stats[9], stats[10], stats[11], x, y-1, 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[12], stats[13], stats[14], stats[15], x+w-stats[14], y-1, 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[16], stats[17], stats[18], stats[19], x, y+h+4-stats[19], 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[20], stats[21], stats[22], stats[23], x+w-stats[22], y+h+4-stats[23], 0);
  }

  /**
   * Black fill with edges only: the horizontal edges are inset two pixels on each side and the
   * vertical edges are shortened by two, so the corners stay plain.
   */
  public static void drawBlackBox(Graphics g, int x, int y, int w, int h) {
    g.setColor(0x0);
    g.fillRect(x, y, w, h);
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h-2, x, y+1, 0);
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h-2, x+w-borderImage.getWidth(), y+1, 0);
    ResourceUtil.drawTransformed(g, headerImage, 0, 0, w-4, headerImage.getHeight(), x+2, y, 0);
    ResourceUtil.drawTransformed(g, headerImage, 0, 0, w-4, headerImage.getHeight(), x+2, y+h-headerImage.getHeight(), 0);
  }

  // drawn at a fixed origin (8, 35); x and y are not used
  public static void drawFooterFrame(Graphics g, int x, int y, int w, int h) {
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h-2, 8, 35, 0);
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h-2, w+8-borderImage.getWidth(), 35, 0);
    ResourceUtil.drawTransformed(g, headerImage, 0, 0, w-4, headerImage.getHeight(), 10, h+34-headerImage.getHeight(), 0);
    g.setColor(0x0);
    g.fillRect(8, h+34-1, w, 1);
  }

  /**
   * Draws sprite id unscaled; id n reads stats[4n] to stats[4n+3].
   */
  public final void drawSprite(Graphics g, int x, int y, int id) {
    ResourceUtil.drawTransformed(g, uiSheet, stats[(id<<2)], stats[(id<<2)+1], stats[(id<<2)+2], stats[(id<<2)+3], x, y, 0);
  }

  /**
   * Left uses sprite 12 and right uses sprite 13; the screens use sprite 13's width and height,
   * stats[54] and stats[55], to place both arrows.
   */
  public final void drawArrow(Graphics g, int x, int y, boolean left) {
    if (left) {
      ResourceUtil.drawTransformed(g, uiSheet, stats[48], stats[49], stats[50], stats[51], x, y, 0);
    } else {
      ResourceUtil.drawTransformed(g, uiSheet, stats[52], stats[53], stats[54], stats[55], x, y, 0);
    }
  }

  /**
   * Lays out and draws the rows of list centred in the left column, which is splitPercent of w
   * wide, and stores visibleRows for the caller's scrolling.
   */
  private void drawItemList(Graphics g, int x, int y, int w, int h, int splitPercent, String[] list) {
    int listX, listY, listH, stripH;
    // listX is the centre of the left column; for example x 6, w 228 and split 35 give 228*35/100
    // = 79, and 6 + 79/2 = 45.
    listX =x + ((w*splitPercent)/100)/2;
    // Top and bottom cap sprites 35 and 36 are centred on the column just inside the horizontal
    // edges.
    ResourceUtil.drawTransformed(g, uiSheet, stats[140], stats[141], stats[142], stats[143], listX-stats[142]/2, y+headerImage.getHeight()+1, 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[144], stats[145], stats[146], stats[147], listX-stats[146]/2, y-headerImage.getHeight()-1+h, 0);

    // The rows start below the top cap, and listH ends above the bottom cap.
    listY = y+headerImage.getHeight()+1+stats[143]+1;
    listH = y-headerImage.getHeight()-1+h-stats[147]-1-listY;
    // Each row needs lineHeight+1, and the leftover pixels become equal gaps between rows. For
    // listH 100 and lineHeight 12 this gives 100/13 = 7 rows and a gap of (100-84)/6 = 2, so row k
    // sits at listY+14k. This needs at least two rows, because the gap divides by visibleRows-1.
    visibleRows=listH/(lineHeight+1);
    stripH = (listH-lineHeight*visibleRows)/(visibleRows-1);

    // draw list with scrolling/clipping
    int last = visibleRows;
    // Shorter lists draw every entry, but the loop still starts at scrollTop, so scrollTop plus
    // the drawn row count must stay within list.
    if (visibleRows > list.length) last = list.length;
    for (int i = rowScroll; i < last + rowScroll; i++) {
      if (i == selectedIndex&&state!=12) {
        // The third argument is derived from screenWidth and splitPercent, not from w.
        drawPanel(g, x + 1,
            listY
                + ((i - rowScroll) * (lineHeight + stripH)) - 1,
            x +
                ((screenWidth - ((borderImage.getWidth() + 2) << 1)) * splitPercent) / 100 - borderImage.getWidth() - stats[102] - 3,
            lineHeight);
      }
      g.setColor(0x6E6754);
      if (i == selectedIndex) {
        g.setColor(0xFFF1CA);
      }
      // Centring multiplies charWidth by the string length, so it is exact only for fixed-width
      // glyphs.
      g.drawString(list[i],
          listX - ((charWidth * (list[i].length())) / 2),
          listY + (i - rowScroll) * (lineHeight + stripH),
          Graphics.TOP | Graphics.LEFT
      );
    }

  }

  /**
   * Finds the item equipped in selectedTab for the selected row, mapping rows 0 to 4 to slot codes
   * 11 to 15, and caches its name, wrapped description, frame and colour for drawDetailScreen.
   */
  private void loadCurrentItem() {
    // A selection outside 0 to 4 keeps this zeroed array and is treated as an empty slot.
    short[] slotData = new short[8];
    switch(selectedIndex) {
      case 0:
        slotData = Inventory.getInstance().findEquipped(tabIndex, (short) 11);
        break;
      case 1:
        slotData = Inventory.getInstance().findEquipped(tabIndex, (short) 12);
        break;
      case 2:
        slotData = Inventory.getInstance().findEquipped(tabIndex, (short) 13);
        break;
      case 3:
        slotData = Inventory.getInstance().findEquipped(tabIndex, (short) 14);
        break;
      case 4:
        slotData = Inventory.getInstance().findEquipped(tabIndex, (short) 15);
        break;
    }
    // An empty title marks the slot as empty; description, gaugeFrame and cellIndex then keep
    // their previous values.
    if (slotData[0] == 0) {
      title = "";
      return;
    }
    String[] dbRowItem = Inventory.getInstance().getItemInfo(slotData[0]);
    title = dbRowItem[0];
    // The wrap width is 70 percent of the screen minus four border-plus-gap widths, less 4; a
    // 240-wide screen with a 4-pixel border gives (240-24)*70/100-4 = 147.
    description = wrapText2(dbRowItem[1], ((((screenWidth - ((borderImage.getWidth() + 2) << 2)) * 70) / 100) - 4), 0);
    // Row column 13 picks the selectorImage frame and column 14 the name colour.
    gaugeFrame = Inventory.getInstance().findRow(slotData[0])[13];
    cellIndex = Inventory.getInstance().findRow(slotData[0])[14];
    // Lights one scrollbar strip per label.
    itemCount = equipNames.length;
  }

  /**
   * Paints the whole equipment screen: background, top frame, option list, tab icon with stat
   * bars, then a list of labels split at 30 percent with five scrollbar strips. When title is
   * non-empty it adds the item's icon, coloured name and description, and it finishes with the
   * paging arrows.
   */
  private void drawDetailScreen(Graphics g) {
    int i;
    int listDetailY, listX, listY, listW, listH, iconY, iconX, left, right, top, listRowH, infoX, infoY, panelH, panelW, panelX, panelY;
    // Resets any clip left by earlier drawing so the fill covers the whole screen.
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0x1F1605);
    g.fillRect(0, 0, screenWidth, screenHeight);
    drawBackground(g, false);
    // top black box
    drawFrame(g, headerImage.getHeight());

    // draw option list
    drawOptionList(g, headerImage.getHeight() + (stats[3]-lineHeight)/2);

    // info column
    if (iconImage2.getHeight() > 3*lineHeight+2) {
      // When the icon is taller than three text rows plus 2, the icon sets the block height and
      // the spare height becomes listRowH spacing; an icon of 44 with lineHeight 12 gives
      // (44-36)/2 = 4.
      iconY =
        headerImage.getHeight()
            + stats[3]
            + 3;
      // equipment icon
      iconX =
          borderImage.getWidth()
              + stats[2];
      // equipment texts
      infoX =
          borderImage.getWidth()
              + stats[2]
              + iconImage2.getWidth()
              + 3;
      infoY =
          headerImage.getHeight()
              + stats[3]
              + 3;
      // equipment stats
      listRowH = (iconImage2.getHeight()-3*lineHeight)/2;
      listDetailY = iconY
              + iconImage2.getHeight()
              + 2;
    } else {
      // Otherwise the icon is centred in the three-row block; an icon of 30 with lineHeight 12 is
      // offset by (38-30)/2 = 4, and the rows use a spacing of 1.
      iconY =
        headerImage.getHeight()
            + stats[3]
            + 3+(3*lineHeight+2-iconImage2.getHeight())/2;
      // equipment icon
      iconX =
          borderImage.getWidth()
              + stats[2];
      // equipment texts
      infoX =
          borderImage.getWidth()
              + stats[2]
              + iconImage2.getWidth()
              + 3;
      infoY =
          headerImage.getHeight()
              + stats[3]
              + 3;
      // equipment stats
      listRowH = 1;
      listDetailY =
          headerImage.getHeight()
              + stats[3]
              + 3*lineHeight+2
              + 2;
    }

    // draw list panel
    listX = borderImage.getWidth()+2;
    // The list panel starts one text row plus 3 below listDetailY, the y passed to drawHeader.
    listY = listDetailY + lineHeight + 3;
    listW = screenWidth - ((borderImage.getWidth()+2) << 1);
    // Its height stops above the bottom edge and the arrow row, whose height is stats[55].
    listH = screenHeight - listY - headerImage.getHeight() - stats[55] - 4;
    drawTabIcon(g, iconX, iconY);
    drawStatBars(g, infoX, infoY, listRowH);
    drawHeader(g, iconX, listDetailY, 10);
    // The five strips match the five slot rows that loadCurrentItem maps.
    drawScrollBar(g, listX, listY, listW, listH, 30, 5);
    drawItemList(g, listX, listY, listW, listH, 30, equipNames);

    // draw detail
    if (!title.equals("")) {
      // detail panel
      panelX = listX + ((listW * 30) / 100) + borderImage.getWidth()+2;
      panelY = listY + headerImage.getHeight()+1;
      panelW = selectorImage.getHeight() + (borderImage.getWidth()<<1);
      panelH = selectorImage.getHeight() + headerImage.getHeight();
      drawPanel(g, panelX, panelY, panelW, panelH, -1);
      // The source x is gaugeFrame times the frame side, which picks one square frame from the
      // strip.
      ResourceUtil.drawTransformed(g, selectorImage, selectorImage.getHeight()*gaugeFrame, 0, selectorImage.getHeight(), selectorImage.getHeight(), panelX+borderImage.getWidth(), panelY+headerImage.getHeight(), 0);
      // equipment name
      i = panelY+(panelH-lineHeight)/2;
      // cellIndex 0 to 4 picks the name colour; any other value keeps the colour last set by
      // drawItemList.
      switch(cellIndex) {
        case 0:
          g.setColor(0xFFFFFF);
          break;
        case 1:
          g.setColor(0xE533);
          break;
        case 2:
          g.setColor(0x1A71FF);
          break;
        case 3:
          g.setColor(0xD54DFF);
          break;
        case 4:
          g.setColor(0xFF964D);
          break;
      }
      g.drawString(title,
          panelX+selectorImage.getHeight() + (borderImage.getWidth()<<1)+3,
          i, Graphics.TOP | Graphics.LEFT);

      // equipment description...
      g.setColor(0xF9F8A1);
      // The description fills the 70 percent right of the split below the panel; the wrap width is
      // passed along with the box size.
      paintLines(g, description, panelX, panelY + panelH+2, ((listW * 70) / 100) - 4, listH-panelH-3, ((((screenWidth - ((borderImage.getWidth() + 2) << 2)) * 70) / 100) - 4), 0x9D7D49);
    }

    // draw arrows
    left = borderImage.getWidth() + stats[18];
    top = screenHeight - headerImage.getHeight() - stats[55] - 1;
    right = screenWidth - borderImage.getWidth() - stats[18] - stats[54];
    drawArrow(g, left, top, true);
    drawArrow(g, right, top, false);
  }

  /**
   * Draws a framed list panel. When splitPercent is not -1 it adds two capped vertical dividers,
   * the second stats[102]+3 pixels right of the first, and at the split it draws strip bars
   * coloured by itemCount and selectedIndex. A strip count of 0 draws the frame only.
   */
  private void drawScrollBar(
      Graphics g, int x, int y, int w, int h,
      int splitPercent, int strip) {
    int stripH, barH;

    ResourceUtil.drawTransformed(g, headerImage, 0, 0, w, headerImage.getHeight(), x, y, 0);
    ResourceUtil.drawTransformed(g, headerImage, 0, 0, w - 2, headerImage.getHeight(), x + 1,
        y + h, 0);
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h, x,
        y + 1, 0);
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h, x + w -
        borderImage.getWidth(), y + 1, 0);
    if (splitPercent != -1) {
      ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h,
          x + (w * splitPercent) / 100 - borderImage.getWidth(),
          y + 1, 0);
      ResourceUtil.drawTransformed(g, uiSheet, stats[40], stats[41], stats[42],
          stats[43],
          x + ((w * splitPercent) / 100) - (stats[42]/2) - 2,
          y + 1, 0);
      ResourceUtil.drawTransformed(g, uiSheet, stats[44], stats[45], stats[46],
          stats[47], x + ((w * splitPercent) / 100) - (stats[46]/2) - 2,
          y + 2 + h - stats[47], 0);

      // second divider, to the right of the first
      ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h,
          x + (w * splitPercent) / 100 - borderImage.getWidth() + stats[102]+3,
          y + 1, 0);
      ResourceUtil.drawTransformed(g, uiSheet, stats[40], stats[41], stats[42],
          stats[43],
          x + ((w * splitPercent) / 100) - (stats[42]/2) - 2 + stats[102]+3,
          y + 1, 0);
      ResourceUtil.drawTransformed(g, uiSheet, stats[44], stats[45], stats[46],
          stats[47], x + ((w * splitPercent) / 100) - (stats[46]/2) - 2 + stats[102]+3,
          y + 2 + h - stats[47], 0);
    }

    ResourceUtil.drawTransformed(g, uiSheet, stats[24], stats[25], stats[26], stats[27],
        x + 1,
        y + 1, 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[28], stats[29], stats[30],
        stats[31],
        x + w - stats[30] - 1, y + 1, 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[32], stats[33], stats[34],
        stats[35],
        x + 1, y + h + 2 - stats[35], 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[36], stats[37], stats[38],
        stats[39],
        x + w - stats[38] - 1, y + h + 2 - stats[39], 0);

    if(strip==0) {
      return;
    }

    // stripH is what is left after fitting strip bars with one-pixel gaps, and barH is the bar
    // height. For h 103, header 4 and 5 strips, 93%5 leaves 3 and the bars are (103-3-4-6)/5 = 18;
    // the leftover is split above and below the bars.
    stripH =
        ((h - headerImage.getHeight() - (strip + 1))
            % strip);
    barH = (h - stripH - headerImage.getHeight() - (strip + 1)) / strip;
    // draw scroll bar strips
    for (int i = 0; i < strip; i++) {
      g.setColor(0x575858);
      // Strips are grey when unused, amber below itemCount, and bright for the selected one unless
      // the list is empty.
      if (i<itemCount) {
        g.setColor(0xDD9C0F);
      }
      if (i == selectedIndex&&itemCount!=0) {
        g.setColor(0xFFE95C);
      }
      g.fillRect(x + (w * splitPercent) / 100,
          y + headerImage.getHeight() + 1
              + stripH / 2 + (barH + 1) * i, 2, barH);
    }
    // Only a leftover larger than 4 pixels gets end caps: the top slice of sprite 37 at the top
    // and its bottom slice at the bottom, each stripH/2 tall.
    if(stripH>4) {
      ResourceUtil.drawTransformed(g, uiSheet, stats[148], stats[149], stats[150], stripH/2,
          x + (w * splitPercent) / 100-2, y + 3, 0);
      ResourceUtil.drawTransformed(g, uiSheet, stats[148], stats[149]+stats[151]-stripH/2, stats[150], stripH/2,
          x + (w * splitPercent) / 100-2, y + h - stripH/2, 0);
    }
  }

  /**
   * Rebuilds the material list from Inventory.materialSlots, whose elements are short arrays
   * holding an item id and a count, and resets scroll and selection to the top. It fills five
   * parallel arrays in slot order, then wraps the first entry's text.
   */
  private void loadItems() {
    visibleRows = 0;
    rowScroll = 0;
    selectedIndex = 0;
    itemCount = (Inventory.getInstance().materialSlots).size();
    // The battle's item list counts its rows as itemCount2, the menu's as listSize.
    itemCount2 = listSize = itemCount;
    // The arrays are allocated even when empty; in that case description is left unchanged and
    // drawListScreen skips the detail panel.
    itemNames = new String[itemCount];
    bitmapNames = new String[itemCount];
    itemCounts = new short[itemCount];
    frameIndices = new short[itemCount];
    colorCodes = new short[itemCount];
    if (itemCount > 0) {
      int i = 0;
      for (i = 0; i < itemCount; i++) {
        short itemID = ((short[]) (short[]) Inventory.getInstance().
            materialSlots.elementAt(i))[0];
        itemNames[i] =
            Inventory.getInstance().getItemInfo(itemID)[0];
        // The second info string is the text that updateDescription wraps as the description.
        bitmapNames[i] =
            Inventory.getInstance().getItemInfo(itemID)[1];
        itemCounts[i] =
            ((short[]) (short[]) Inventory.getInstance().
                materialSlots.
                    elementAt(i))[1];
        // Row column 4 is the selectorImage frame and column 6 the name colour code.
        frameIndices[i] =
            ((short[]) Inventory.getInstance().findRow(itemID))[4];
        colorCodes[i] =
            ((short[]) Inventory.getInstance().findRow(itemID))[6];
      }
      // Material text wraps 8 pixels narrower than equipment text, 139 instead of 147 for a
      // 240-wide screen with a 4-pixel border.
      description = wrapText2(bitmapNames[0],
          ((((screenWidth - ((borderImage.getWidth() + 2) << 2)) * 70) / 100 - 4) - 8),
          0);
    }
  }

  /**
   * Rewraps the description for selectedIndex after the selection moves; the guard keeps an empty
   * list from indexing its zero-length arrays.
   */
  private void updateDescription() {
    if (itemCount==0) {
      return;
    }
    description = wrapText2(bitmapNames[selectedIndex],
        ((((screenWidth - ((borderImage.getWidth() + 2) << 2)) * 70) / 100 - 4) - 8),
        0);
  }

  /**
   * Draws a 90 by 40 window centred on screen, with label on the top line and two choices below,
   * and confirmYes deciding which one is bright; on a 240 by 320 screen the window starts at (75,
   * 140).
   */
  private void drawConfirm(Graphics g, String label) {
    int i
        = (screenWidth - 90) / 2;
    int j
        = (screenHeight - 40) / 2;
    drawWindow(g, i, j, 90, 40);
    g.setColor(0x9E7D49);
    g.drawString(label,
        screenWidth / 2, j + 4,
        Graphics.HCENTER | Graphics.TOP);
    if (confirmYes) {
      g.setColor(0xFEF2C9);
    } else {
      g.setColor(0x6E6753);
    }
    // The first choice starts two character widths left of centre and the second one width right
    // of it, which leaves room for one glyph each.
    g.drawString("是",
        screenWidth / 2 - (charWidth << 1),
        j + 5 + lineHeight + 3,
        Graphics.TOP | Graphics.LEFT
    );

    if (!confirmYes) {
      g.setColor(0xFEF2C9);
    } else {
      g.setColor(0x6E6753);
    }
    g.drawString("否",
        screenWidth / 2 + charWidth,
        j + 5 + lineHeight + 3, Graphics.TOP | Graphics.LEFT
    );
  }

  /**
   * Paints the material screen with the same header layout as drawDetailScreen, but with a 35
   * percent split, twenty scrollbar strips and the itemNames list. When items exist it adds the
   * selected item's icon frame, coloured name, wrapped description and count, all read from the
   * arrays filled by loadItems.
   */
  private void drawListScreen(Graphics g) {
    int i;
    int listDetailY, listX, listY, listW, listH, iconY, iconX, left, right, top, listRowH, infoX, infoY, panelH, panelW, panelX, panelY;
    g.setClip(0, 0, screenWidth, screenHeight);
    // draw general background
    g.setColor(0x1F1605);
    g.fillRect(0, 0, screenWidth, screenHeight);
    drawBackground(g, false);

    // draw top black box
    drawFrame(g, headerImage.getHeight());

    // draw option list
    drawOptionList(g, headerImage.getHeight() + (stats[3]-lineHeight)/2);

    // info column
    if (iconImage2.getHeight() > 3*lineHeight+2) {
      iconY =
        headerImage.getHeight()
            + stats[3]
            + 3;
      // equipment icon
      iconX =
          borderImage.getWidth()
              + stats[2];
      // equipment texts
      infoX =
          borderImage.getWidth()
              + stats[2]
              + iconImage2.getWidth()
              + 3;
      infoY =
          headerImage.getHeight()
              + stats[3]
              + 3;
      // equipment stats
      listRowH = (iconImage2.getHeight()-3*lineHeight)/2;
      listDetailY = iconY
              + iconImage2.getHeight()
              + 2;
    } else {
      iconY =
        headerImage.getHeight()
            + stats[3]
            + 3+(3*lineHeight+2-iconImage2.getHeight())/2;
      // equipment icon
      iconX =
          borderImage.getWidth()
              + stats[2];
      // equipment texts
      infoX =
          borderImage.getWidth()
              + stats[2]
              + iconImage2.getWidth()
              + 3;
      infoY =
          headerImage.getHeight()
              + stats[3]
              + 3;
      // equipment stats
      listRowH = 1;
      listDetailY =
          headerImage.getHeight()
              + stats[3]
              + 3*lineHeight+2
              + 2;
    }

    // draw list panel
    listX = borderImage.getWidth()+2;
    listY = listDetailY + lineHeight + 3;
    listW = screenWidth - ((borderImage.getWidth()+2) << 1);
    listH = screenHeight - listY - headerImage.getHeight() - stats[55] - 4;
    drawTabIcon(g, iconX, iconY);
    drawStatBars(g, infoX, infoY, listRowH);
    drawHeader(g, iconX, listDetailY, 10);
    // Twenty strips are drawn, and only those below itemCount are lit.
    drawScrollBar(g, listX, listY, listW, listH, 35, 20);
    drawItemList(g, listX, listY, listW, listH, 35, itemNames);


    // draw detail
    if (itemCount>0) {
      // detail panel
      panelX = listX + ((listW * 35) / 100) + borderImage.getWidth()+2;
      panelY = listY + headerImage.getHeight()+1;
      panelW = selectorImage.getHeight() + (borderImage.getWidth()<<1);
      panelH = selectorImage.getHeight() + headerImage.getHeight();
      drawPanel(g, panelX, panelY, panelW, panelH, -1);
      // The frame number for the selected material picks one square from the selectorImage strip.
      ResourceUtil.drawTransformed(g, selectorImage, selectorImage.getHeight()*frameIndices[selectedIndex], 0, selectorImage.getHeight(), selectorImage.getHeight(), panelX+borderImage.getWidth(), panelY+headerImage.getHeight(), 0);
      // item name
      i = panelY+(panelH-lineHeight)/2;
      // Colour codes outside 0 to 4 keep the colour last set.
      switch(colorCodes[selectedIndex]) {
        case 0:
          g.setColor(0xFFFFFF);
          break;
        case 1:
          g.setColor(0xE533);
          break;
        case 2:
          g.setColor(0x1A71FF);
          break;
        case 3:
          g.setColor(0xD54DFF);
          break;
        case 4:
          g.setColor(0xFF964D);
          break;
      }
      g.drawString(itemNames[selectedIndex],
          panelX+selectorImage.getHeight() + (borderImage.getWidth()<<1)+3,
          i, Graphics.TOP | Graphics.LEFT);

      // item description...
      g.setColor(0xF9F8A1);
      paintLines(g, description, panelX, panelY + panelH+2, ((listW * 70) / 100) - 4, listH-panelH-3, ((((screenWidth - ((borderImage.getWidth() + 2) << 2)) * 70) / 100) - 4), 0x9D7D49);

      // item count
      g.setColor(0xFAF7A0);
      // The X and the count sit at fixed offsets of four and five character widths past the name
      // start, whatever the name's length.
      g.drawString("X",
          panelX+selectorImage.getHeight() + (borderImage.getWidth()<<1)+3+(charWidth<<2)+2,
          i, Graphics.TOP | Graphics.LEFT);
      g.drawString(Integer.toString(itemCounts[selectedIndex]),
          panelX+selectorImage.getHeight() + (borderImage.getWidth()<<1)+3+(charWidth*5)+2,
          i, Graphics.TOP | Graphics.LEFT);
    }

    // draw arrows
    left = borderImage.getWidth() + stats[18];
    top = screenHeight - headerImage.getHeight() - stats[55] - 1;
    right = screenWidth - borderImage.getWidth() - stats[18] - stats[54];
    drawArrow(g, left, top, true);
    drawArrow(g, right, top, false);
  }

    /*
     * Builds an item and equipment menu on a Canvas. The loader methods read slot rows from the
     * Inventory singleton into parallel per-entry arrays: names, description keys, icon frames, color
     * codes, ranks and categories. paintDetails then renders those arrays together with the
     * character's six stat values. The static state picks which equipment vector is read, while
     * the consumable loader always reads the consumable slots. Because selectedIndex indexes every
     * parallel array, a loader must run before painting whenever the list changes. loadStatPreview
     * fetches a stat delta array that paintDetails draws as arrows and new values, and open wires in
     * three id lists for rebuildNameList.
     */
    /**
     * Static images and text metrics are shared by every instance. The per-entry arrays, scroll values
     * and stat values belong to one menu instance and are replaced wholesale by the loader methods.
     */
    private String[] infoLines;
    /**
     * title is the empty string when the selected equipment slot holds nothing, and drawDetailScreen
     * then skips the detail panel.
     */
    private String title;

    /**
     * itemNames and bitmapNames run parallel to itemCounts, frameIndices and colorCodes, with one
     * entry per material slot; description holds the wrapped lines currently shown.
     */
    private String[] description;

    // ===== 物品数据 =====
    private String[] bitmapNames;
    /**
     * Column 2 of the slot row, filled by loadTabItems.
     */
    private short[] itemRanks;

    /**
     * Delta array returned by Inventory.computeStatDelta. Slot 0 holds 9999 when there is no
     * preview, and slots 7, 2, 8, 9, 10 and 11 hold the deltas for stat rows 0 to 5.
     * loadStatPreview writes slot 0 first, so this array must already exist when it runs.
     */
    private short[] itemFlags = recordValues;
    /**
     * Zero makes both detail loaders return without touching textLines.
     */
    /**
     * Entry count for the quest screens. Zero hides the list and detail text, and a count above
     * questFlags adds the scroll sprites.
     */
    private byte hasDetail;
    /**
     * Used when tabCursor is 1.
     */
    private short[] armorIds;
    /**
     * Names built by rebuildNameList. itemCount2 is set to its length there.
     */
    private String[] buttonLabels;

    /**
     * Fills the consumable arrays from Inventory.consumableSlots. Each element is a short[] whose
     * column 0 holds the item id and column 1 the count. The name and description key come from
     * getItemInfo(id)[0] and [1], and the frame and color come from columns 7 and 8 of
     * findRow(id). Scroll and selection reset to 0 first, so entry 0 is the one whose description
     * gets wrapped. With no slots the arrays stay empty and description keeps its previous value.
     */
    private void initItemLists() {
        this.visibleRows = 0;
        this.rowScroll = 0;
        this.selectedIndex = 0;
        // The entry count fixes the length of every array allocated below, so they stay parallel.
        this.itemCount2 = Inventory.getInstance().consumableSlots.size();
        this.listSize = this.itemCount2;
        this.itemNames = new String[this.itemCount2];
        this.bitmapNames = new String[this.itemCount2];
        this.itemCounts = new short[this.itemCount2];
        this.frameIndices = new short[this.itemCount2];
        this.colorCodes = new short[this.itemCount2];

        // ---- 如果存在消耗品，预加载第0条信息 ----
        if (this.itemCount2 <= 0) {
            return;
        }
        int index = 0;

        // ---- 预加载所有消耗品条目(名称、数量、图标、颜色) ----
        for (int i = 0; i < this.itemCount2; i++) {
            // Column 0 of the slot row is the item id that every lookup below uses.
            short slotId = ((short[]) (short[]) Inventory.getInstance().consumableSlots
                    .elementAt(i))[index];
            this.itemNames[i] = Inventory.getInstance().getItemInfo(slotId)[0];
            this.bitmapNames[i] = Inventory.getInstance().getItemInfo(slotId)[1];
            this.itemCounts[i] = ((short[]) (short[]) Inventory.getInstance().consumableSlots
                    .elementAt(i))[1];
            this.frameIndices[i] = ((short[]) Inventory.getInstance().findRow(slotId))[7];
            this.colorCodes[i] = ((short[]) Inventory.getInstance().findRow(slotId))[8];
        }

        // ---- 预加载首个条目的描述文本 ----
        this.description = wrapText2(this.bitmapNames[0],
                ((screenWidth - ((borderImage.getWidth() + 2) << 2)) * 70) / 100 - 4 - 8,
                0);
    }

    /**
     * Returns the list to the top with the first entry selected. visibleRows is set again on the
     * next paint.
     */
    private void resetScroll() {
        this.visibleRows = 0;
        this.rowScroll = 0;
        this.selectedIndex = 0;
    }

    /**
     * Follows the same pattern as initItemLists, for the equipment vector chosen by state.
     * Frame and color come from item row columns 13 and 14, category from column 4, and rank from
     * column 2 of the slot row. Unlike initItemLists it keeps selectedIndex, so the caller must
     * keep that index below the new entry count. itemCounts is not rebuilt here.
     */
    private void loadTabItems() {
        // This empty Vector is what remains when state falls outside 4 to 8, which gives
        // zero entries.
        Vector vector = new Vector();
        switch (state) {
        case 4:
            vector = Inventory.getInstance().category11Slots;
            break;
        case 5:
            vector = Inventory.getInstance().category12Slots;
            break;
        case 6:
            vector = Inventory.getInstance().category13Slots;
            break;
        case 7:
            vector = Inventory.getInstance().category14Slots;
            break;
        case 8:
            vector = Inventory.getInstance().category15Slots;
            break;
        }
        this.itemCount2 = vector.size();
        this.listSize = this.itemCount2;
        this.itemNames = new String[this.itemCount2];
        this.bitmapNames = new String[this.itemCount2];
        this.frameIndices = new short[this.itemCount2];
        this.colorCodes = new short[this.itemCount2];
        this.itemRanks = new short[this.itemCount2];
        this.itemCategories = new short[this.itemCount2];
        if (this.itemCount2 <= 0) {
            return;
        }
        int index = 0;
        for (int i = 0; i < this.itemCount2; i++) {
            short slotId = ((short[]) (short[]) vector.elementAt(i))[index];
            this.itemNames[i] = Inventory.getInstance().getItemInfo(slotId)[0];
            this.bitmapNames[i] = Inventory.getInstance().getItemInfo(slotId)[1];
            this.frameIndices[i] = ((short[]) Inventory.getInstance().findRow(slotId))[13];
            this.colorCodes[i] = ((short[]) Inventory.getInstance().findRow(slotId))[14];
            this.itemRanks[i] = ((short[]) (short[]) vector.elementAt(i))[2];
            this.itemCategories[i] = ((short[]) Inventory.getInstance().findRow(slotId))[4];
        }
        // The description width is eleven character widths, the same width paintDetails passes to
        // paintLines.
        this.description =
                wrapText2(this.bitmapNames[this.selectedIndex], charWidth * 11,
                        0);
    }

    /**
     * Marks the preview as absent first, then asks the Inventory for a delta only when the
     * selected entry's category fits the current tab. Tab 0 rejects categories 2 and 12, tabs 1
     * and 4 need 8 or more, tab 2 needs 4 or more, and tab 3 accepts only 2, 3 and 15. Other tab
     * values accept any category. For example, on tab 2 an entry of category 3 returns early and
     * paintDetails draws no arrows.
     */
    private void loadStatPreview() {
        this.itemFlags[0] = 9999;
        // With no entries the preview stays cleared, so selectedIndex is never used on an empty
        // array.
        if (this.itemCategories.length == 0) {
            return;
        }

        // 类别与当前栏位不符时不显示属性预览
        switch (this.tabIndex) {
        case 0:

            if ((this.itemCategories[this.selectedIndex] == 2 || this.itemCategories[this.selectedIndex] == 12)) {
                return;
            }
            break;
        case 1:
            if (this.itemCategories[this.selectedIndex] < 8) {
                return;
            }
            break;
        case 2:
            if (this.itemCategories[this.selectedIndex] < 4) {
                return;
            }
            break;
        case 3:
            if (this.itemCategories[this.selectedIndex] != 2
                    && this.itemCategories[this.selectedIndex] != 15
                    && this.itemCategories[this.selectedIndex] != 3) {
                return;
            }
            break;
        case 4:
            if (this.itemCategories[this.selectedIndex] < 8) {
                return;
            }
            break;
        }

        // Uses the same state mapping as loadTabItems, so the vector handed over matches the
        // arrays that selectedIndex indexes.
        Vector vector = new Vector();
        switch (state) {
        case 4:
            vector = Inventory.getInstance().category11Slots;
            break;
        case 5:
            vector = Inventory.getInstance().category12Slots;
            break;
        case 6:
            vector = Inventory.getInstance().category13Slots;
            break;
        case 7:
            vector = Inventory.getInstance().category14Slots;
            break;
        case 8:
            vector = Inventory.getInstance().category15Slots;
            break;
        }

        if (vector.size() == 0) {
            return;
        }
        // The returned array replaces itemFlags. paintDetails reads slots 0, 2 and 7 to 11 from
        // it.
        this.itemFlags = Inventory.getInstance()
                .computeStatDelta(vector, (short) this.selectedIndex,
                        this.tabIndex);
    }

    /**
     * Paints the whole menu in a fixed order. First the frame, then the header panel with the
     * icon, colored name and description, then the scrolling name list with its end sprites. After
     * that come the six stat rows with the optional preview, and finally the gold line, bottom bar
     * and arrows. visibleRows is recomputed on every call, so scroll handling elsewhere sees the
     * row count of the last paint. The header reads index selectedIndex, which must be valid
     * whenever itemCount2 > 0.
     */
    private void paintDetails(Graphics graphics) {
        drawWindow(graphics, 0, 0, screenWidth, screenHeight
                - headerImage.getHeight());
        int leftX = borderImage.getWidth() + this.layout[18];
        // The arrow line sits above the header-height strip at the bottom. Its inset and the arrow
        // size come from layout[18], [54] and [55].
        int bottomY = (((screenHeight - headerImage.getHeight()) - this.layout[55]) - 1);
        int rightX = (screenWidth - borderImage.getWidth() - this.layout[18])
                - this.layout[54];
        int iconX = borderImage.getWidth() + 1;
        // The rows stack upward from the arrow line: the bottom bar sits one header height above
        // bottomY, and the gold text one line above the bar.
        int iconY = (bottomY - headerImage.getHeight());
        int goldX = iconX + 4;
        int goldY = (iconY - lineHeight);
        int width = borderImage.getWidth();
        short topY = this.layout[11];
        int panelW = (int) (screenWidth - (borderImage.getWidth() << 1));
        // Three text lines plus 2 pixels, with a header height of padding above and below. With
        // lineHeight 14 and a header height of 8 this is 42 + 2 + 16 = 60.
        int panelH = lineHeight * 3 + 2 + (headerImage.getHeight() << 1);
        int width1 = borderImage.getWidth();
        int scrollY = topY + panelH;

        scrollY += 3;
        int scrollW = panelW;
        // topY cancels out across this line and the next, leaving scrollH = goldY - panelH - 12 -
        // 2 * header height. With goldY 250, panelH 60 and header 8 that is 250 - 60 - 12 - 16 =
        // 162.
        int scrollH = (topY - panelH);
        scrollH += goldY - 12 - (headerImage.getHeight() << 1) - this.layout[11];

        drawPanel(graphics, width, topY, panelW, panelH, -1);

        // The header contents need an entry to index. With an empty list only the bare panel is
        // drawn.
        if (this.itemCount2 > 0) {
            int nameX = (width + borderImage.getWidth() + 1);
            int nameY = topY + headerImage.getHeight();

            int panelX = nameX;
            int panelY = (topY + lineHeight + 3);
            // The icon panel is one frame wide plus a border on each side.
            int panelWidth = selectorImage.getHeight() + (borderImage.getWidth() << 1);

            drawPanel(graphics, panelX, panelY, panelWidth,
                    (selectorImage.getHeight() + headerImage.getHeight()), -1);

            // The source x is frame index times frame size, so the strip is read left to right.
            ResourceUtil.drawTransformed(graphics, selectorImage, selectorImage
                    .getHeight() * this.frameIndices[this.selectedIndex], 0,
                    selectorImage.getHeight(), selectorImage.getHeight(), panelX
                            + borderImage.getWidth(), panelY
                            + headerImage.getHeight(), 0);

            // A code outside 0 to 4 keeps whatever color the Graphics had last, which here comes
            // from the panel drawing.
            switch (this.colorCodes[this.selectedIndex]) {
            case 0:
                graphics.setColor(16777215);
                break;
            case 1:
                graphics.setColor(58675);
                break;
            case 2:
                graphics.setColor(1733119);
                break;
            case 3:
                graphics.setColor(13979135);
                break;
            case 4:
                graphics.setColor(16750157);
                break;
            }

            graphics.drawString(this.itemNames[this.selectedIndex], nameX,
                    nameY, 0);

            graphics.setColor(10452045);
            // The description goes to the right of the icon panel, two pixels clear, wrapped to
            // the eleven-character width used in loadTabItems.
            paintLines(graphics, this.description,
                    (panelX + panelWidth + 2), (nameY + lineHeight - 3),
                    (int) (charWidth * 11),
                    ((int) (lineHeight << 2) + 5 + (headerImage.getHeight() << 1)),
                    (int) (charWidth * 11), 10452045);
        }
        drawScrollBar(graphics, width1, scrollY, scrollW, scrollH,
                35, 20);

        // Local aliases for the list pass. The value 35 is the percentage of the list area given
        // to the name column.
        String[] itemNames = this.itemNames;
        int percent = 35;
        int barH = scrollH;
        int barW = scrollW;
        int barY = scrollY;
        int barX = width1;
        Graphics graphics2 = graphics;

        // Centre of the name column. With barX 6 and barW 228: 228 * 35 / 100 = 79, 79 / 2 = 39,
        // so the centre is 45.
        int textCenterX = barX + (int) barW * percent / 100 / 2;
        // layout stores source rectangles as x, y, width, height groups: 140 to 143 for the sprite
        // above the names, 144 to 147 for the one below. Each is centered on textCenterX by half
        // its width.
        ResourceUtil.drawTransformed(graphics2, uiSheet,
                this.layout[140], this.layout[141], this.layout[142], this.layout[143],
                (textCenterX - (int) this.layout[142] / 2),
                (barY + headerImage.getHeight() + 1), 0);
        ResourceUtil.drawTransformed(graphics2, uiSheet,
                this.layout[144], this.layout[145], this.layout[146], this.layout[147],
                (textCenterX - (int) this.layout[146] / 2),
                (barY - headerImage.getHeight() - 1 + barH), 0);
        // Names run between the bottom of the top sprite and the top of the bottom sprite, one
        // pixel clear of each.
        int topTextY = (barY + headerImage.getHeight() + 1 + (int) this.layout[143] + 1);
        int bottomTextY = (barY - headerImage.getHeight() - 1 + barH
                - (int) this.layout[147] - 1);
        int lineSpacing = 0;
        // Rows are counted at lineHeight + 1 each, and the leftover height is spread between them.
        // With a span of 100 and lineHeight 14: 100 / 15 = 6 rows, and a spacing of (100 - 84) / 5
        // = 3.
        this.visibleRows = (((int) bottomTextY - (int) topTextY) / (int) (lineHeight + 1));
        // With one row or none there is no gap to share, which also keeps the divisor above zero.
        if (this.visibleRows > 1) {
            lineSpacing = (int) (bottomTextY - topTextY - lineHeight
                    * this.visibleRows)
                    / (this.visibleRows - 1);
        }
        int shown = this.visibleRows;
        // When there are fewer entries than rows, only the existing entries are drawn.
        if (this.visibleRows > itemNames.length) {
            shown = itemNames.length;
        }
        // Row r is drawn at topTextY + (r - scrollTop) * (lineHeight + lineSpacing). The loop
        // relies on scrollTop + shown not passing itemNames.length.
        for (int row = this.rowScroll; row < shown + this.rowScroll; row++) {
            if (row == this.selectedIndex) {
                // The highlight spans the 35 percent name column of the screen less two
                // border-plus-2 margins, minus one border width and layout[102].
                drawPanel(graphics2, barX + 1, (int) topTextY
                        + (int) (row - this.rowScroll)
                        * (int) (lineHeight + lineSpacing) - 1,
                        (barX + (screenWidth - ((borderImage.getWidth() + 2) << 1))
                                * (int) 35 / 100 - borderImage.getWidth())
                                - this.layout[102], lineHeight);
            }
            graphics2.setColor(7235412);
            if (row == this.selectedIndex) {
                graphics2.setColor(16773578);
            }
            // Centred by subtracting half the fixed-width text length from textCenterX.
            graphics2.drawString(itemNames[row], (int) (textCenterX - charWidth
                    * itemNames[row].length() / 2),
                    (topTextY + (int) (row - this.rowScroll)
                            * (int) (lineHeight + lineSpacing)), 0);
        }
        int percent2 = 35;
        int statBarW = scrollW;
        int statBarY = scrollY;
        int statBarX = width1;
        Graphics graphics3 = graphics;

        // The stat column starts 8 pixels past the right edge of the name column.
        int statX = statBarX + statBarW * percent2 / 100 + 8;
        int statY = statBarY + headerImage.getHeight() + 1;

        graphics3.setColor(10321225);
        for (int j = 0; j < statLabels.length; j++) {
            graphics3.drawString(statLabels[j], (int) statX, (int) (statY + j
                    * lineHeight), 0);
        }

        graphics3.setColor(15132098);
        // Each value starts 4 pixels after its own label's width, so rows with shorter labels
        // place their values further left.
        graphics3.drawString(Integer.toString(this.anchorX), (int) (statX
                + (int)statLabels[0].length() * charWidth + 4), (int) (statY + 0
                * lineHeight), 0);
        graphics3.drawString(Integer.toString(this.agility), (int) (statX
                + (int)statLabels[1].length() * charWidth + 4), (int) (statY + 1
                * lineHeight), 0);
        graphics3.drawString(Integer.toString(this.anchorW), (int) (statX
                + (int)statLabels[2].length() * charWidth + 4), (int) (statY + 2
                * lineHeight), 0);
        graphics3.drawString(Integer.toString(this.anchorH), (int) (statX
                + (int)statLabels[3].length() * charWidth + 4), (int) (statY + 3
                * lineHeight), 0);
        graphics3.drawString(Integer.toString(this.anchorD), (int) (statX
                + (int)statLabels[4].length() * charWidth + 4), (int) (statY + 4
                * lineHeight), 0);
        graphics3.drawString(Integer.toString(this.anchorE), (int) (statX
                + (int)statLabels[5].length() * charWidth + 4), (int) (statY + 5
                * lineHeight), 0);

        // 9999 in slot 0 is the no-preview marker set by loadStatPreview. The other slots are read
        // only when a real delta array is present.
        if (this.itemFlags[0] != 9999) {
            // 属性预览：按变化方向绘制箭头图标与新数值
            if (this.itemFlags[7] > 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[112],
                        this.layout[113],
                        this.layout[114],
                        this.layout[115],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 0 * lineHeight + 1, 0);
                graphics3.setColor(196353);
                graphics3.drawString(Integer.toString(this.anchorX
                        + this.itemFlags[7]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 0 * lineHeight), 0);
            }
            if (this.itemFlags[7] == 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[120],
                        this.layout[121],
                        this.layout[122],
                        this.layout[123],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 0 * lineHeight + 1 + 3, 0);
                graphics3.setColor(15132355);
                graphics3.drawString(Integer.toString(this.anchorX
                        + this.itemFlags[7]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 0 * lineHeight), 0);
            }
            if (this.itemFlags[7] < 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[116],
                        this.layout[117],
                        this.layout[118],
                        this.layout[119],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 0 * lineHeight + 1, 0);
                graphics3.setColor(16580608);
                graphics3.drawString(Integer.toString(this.anchorX
                        + this.itemFlags[7]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 0 * lineHeight), 0);
            }
            // Row 1 pairs agility with delta slot 2.
            if (this.itemFlags[2] > 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[112],
                        this.layout[113],
                        this.layout[114],
                        this.layout[115],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 1 * lineHeight + 1, 0);
                graphics3.setColor(196353);
                graphics3.drawString(Integer.toString(this.agility
                        + this.itemFlags[2]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 1 * lineHeight), 0);
            }
            if (this.itemFlags[2] == 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[120],
                        this.layout[121],
                        this.layout[122],
                        this.layout[123],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 1 * lineHeight + 1 + 3, 0);
                graphics3.setColor(15132355);
                graphics3.drawString(Integer.toString(this.agility
                        + this.itemFlags[2]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 1 * lineHeight), 0);
            }
            if (this.itemFlags[2] < 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[116],
                        this.layout[117],
                        this.layout[118],
                        this.layout[119],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 1 * lineHeight + 1, 0);
                graphics3.setColor(16580608);
                graphics3.drawString(Integer.toString(this.agility
                        + this.itemFlags[2]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 1 * lineHeight), 0);
            }
            // Row 2 pairs anchorW with delta slot 8.
            if (this.itemFlags[8] > 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[112],
                        this.layout[113],
                        this.layout[114],
                        this.layout[115],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 2 * lineHeight + 1, 0);
                graphics3.setColor(196353);
                graphics3.drawString(Integer.toString(this.anchorW
                        + this.itemFlags[8]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 2 * lineHeight), 0);
            }
            if (this.itemFlags[8] == 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[120],
                        this.layout[121],
                        this.layout[122],
                        this.layout[123],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 2 * lineHeight + 1 + 3, 0);
                graphics3.setColor(15132355);
                graphics3.drawString(Integer.toString(this.anchorW
                        + this.itemFlags[8]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 2 * lineHeight), 0);
            }
            if (this.itemFlags[8] < 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[116],
                        this.layout[117],
                        this.layout[118],
                        this.layout[119],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 2 * lineHeight + 1, 0);
                graphics3.setColor(16580608);
                graphics3.drawString(Integer.toString(this.anchorW
                        + this.itemFlags[8]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 2 * lineHeight), 0);
            }
            // Row 3 pairs anchorH with delta slot 9.
            if (this.itemFlags[9] > 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[112],
                        this.layout[113],
                        this.layout[114],
                        this.layout[115],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 3 * lineHeight + 1, 0);
                graphics3.setColor(196353);
                graphics3.drawString(Integer.toString(this.anchorH
                        + this.itemFlags[9]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 3 * lineHeight), 0);
            }
            if (this.itemFlags[9] == 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[120],
                        this.layout[121],
                        this.layout[122],
                        this.layout[123],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 3 * lineHeight + 1 + 3, 0);
                graphics3.setColor(15132355);
                graphics3.drawString(Integer.toString(this.anchorH
                        + this.itemFlags[9]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 3 * lineHeight), 0);
            }
            if (this.itemFlags[9] < 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[116],
                        this.layout[117],
                        this.layout[118],
                        this.layout[119],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 3 * lineHeight + 1, 0);
                graphics3.setColor(16580608);
                graphics3.drawString(Integer.toString(this.anchorH
                        + this.itemFlags[9]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 3 * lineHeight), 0);
            }
            // Row 4 pairs anchorD with delta slot 10.
            if (this.itemFlags[10] > 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[112],
                        this.layout[113],
                        this.layout[114],
                        this.layout[115],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 4 * lineHeight + 1, 0);
                graphics3.setColor(196353);
                graphics3.drawString(Integer.toString(this.anchorD
                        + this.itemFlags[10]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 4 * lineHeight), 0);
            }
            if (this.itemFlags[10] == 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[120],
                        this.layout[121],
                        this.layout[122],
                        this.layout[123],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 4 * lineHeight + 1 + 3, 0);
                graphics3.setColor(15132355);
                graphics3.drawString(Integer.toString(this.anchorD
                        + this.itemFlags[10]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 4 * lineHeight), 0);
            }
            if (this.itemFlags[10] < 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[116],
                        this.layout[117],
                        this.layout[118],
                        this.layout[119],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 4 * lineHeight + 1, 0);
                graphics3.setColor(16580608);
                graphics3.drawString(Integer.toString(this.anchorD
                        + this.itemFlags[10]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 4 * lineHeight), 0);
            }
            // Row 5 pairs anchorE with delta slot 11.
            if (this.itemFlags[11] > 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[112],
                        this.layout[113],
                        this.layout[114],
                        this.layout[115],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 5 * lineHeight + 1, 0);
                graphics3.setColor(196353);
                graphics3.drawString(Integer.toString(this.anchorE
                        + this.itemFlags[11]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 5 * lineHeight), 0);
            }
            if (this.itemFlags[11] == 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[120],
                        this.layout[121],
                        this.layout[122],
                        this.layout[123],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 5 * lineHeight + 1 + 3, 0);
                graphics3.setColor(15132355);
                graphics3.drawString(Integer.toString(this.anchorE
                        + this.itemFlags[11]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 5 * lineHeight), 0);
            }
            if (this.itemFlags[11] < 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[116],
                        this.layout[117],
                        this.layout[118],
                        this.layout[119],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 5 * lineHeight + 1, 0);
                graphics3.setColor(16580608);
                graphics3.drawString(Integer.toString(this.anchorE
                        + this.itemFlags[11]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 5 * lineHeight), 0);
            }
        }


        graphics.setColor(10386506);
        graphics.drawString("金钱", (int) goldX, (int) goldY, 0);
        // The amount starts three character widths after the two-character label, leaving a
        // one-character gap.
        graphics.drawString(Integer.toString(this.gold), (int) (goldX + charWidth
                * 3), (int) goldY, 0);
        // 底部提示栏背景
        ResourceUtil.drawTransformed(graphics, headerImage, 0, 0, screenWidth
                - (borderImage.getWidth() << 1) - 2, headerImage
                .getHeight(), iconX, iconY, 0);

        // 绘制左、右方向键UI按钮箭头
        drawArrow(graphics, (int) leftX, (int) bottomY, true);
        drawArrow(graphics, (int) rightX, (int) bottomY, false);

    }

    /**
     * Wraps the text whose index is column 2 of BattleState.slots[selectedIndex] into textLines,
     * at twelve character widths. Here selectedIndex must be a valid row of slots. With slotCount
     * 0 textLines is left as it was.
     */
    private void loadWeaponDetail() {
        if (this.slotCount == 0) {
            return;
        }
        int slot = BattleState.getInstance().slots[this.selectedIndex][2];
        String text = StoryController.getInstance().texts[slot];
        this.textLines = wrapText2(text, charWidth * 12, 0);
    }

    /**
     * Same as loadWeaponDetail, but the text index comes from column 3 of
     * BattleState.queue[selectedIndex].
     */
    private void loadArmorDetail() {
        if (this.slotCount == 0) {
            return;
        }
        int slot = BattleState.getInstance().queue[this.selectedIndex][3];
        String text = StoryController.getInstance().texts[slot];
        this.textLines = wrapText2(text, charWidth * 12, 0);
    }

    /**
     * Takes a snapshot of ActionNpc.cursorIndex. Later changes there are not seen until this is
     * called again.
     */
    public final void bindSourceId() {

        this.cursorIndex = GameState.currentPoint;
    }

    /**
     * The second list (items, 2xxx) shows on tab 1 as armorIds and the third (essences, 3xxx) on
     * tab 2 as consumableIds. The arrays are kept by reference, so later changes by the
     * caller show up in rebuildNameList. The setup calls run before ActionNpc switches to mode 4
     * and this menu to state 18, and ready is set only after all of them.
     */
    public final void open(short[] itemIds,short[] armorIds,short[] consumableIds) {
        this.itemIds = itemIds;
        this.armorIds = armorIds;
        this.consumableIds = consumableIds;
        rebuildLabels();

        loadStats();
        computeLayout();
        GameState.setKeyState((byte) 4);
        setState((byte) 18);
        GameState.exitRequested = true;
    }

    /**
     * Resets the scroll, then builds buttonLabels from the id list chosen by tabCursor: 0 for
     * items, 1 for armor, 2 for consumables. Each label is the name column of getItemInfo. For any
     * other category buttonLabels keeps its previous array.
     */
    private void rebuildNameList() {
        this.resetScroll();
        switch (this.tabCursor) {
            case 0:
                buttonLabels = new String[itemIds.length];
                for(int i=0;i<itemIds.length;i++){
                    buttonLabels[i] =
                            Inventory.getInstance().getItemInfo(itemIds[i])[0];
                }
                break;
            case 1:
                buttonLabels = new String[armorIds.length];
                for(int i=0;i<armorIds.length;i++){
                    buttonLabels[i] =
                            Inventory.getInstance().getItemInfo(armorIds[i])[0];
                }
                break;
            case 2:
                buttonLabels = new String[consumableIds.length];
                for(int i=0;i<consumableIds.length;i++){
                    buttonLabels[i] =
                            Inventory.getInstance().getItemInfo(consumableIds[i])[0];
                }
                break;
        }
        // The count follows the labels just built, so list painting and scrolling use the new
        // length.
        itemCount2 = buttonLabels.length;
    }

    /*
     * Runs a shop screen for buying and selling items. rebuildItemLists flattens the inventory vectors
     * into three tab arrays of item ids. updateItemInfo reads the selected id's row, price, owned
     * count and wrapped description into fields. paintShop draws the tabs, the list and the details
     * from those fields. trade applies a buy or sell and then refreshes. All four share tabCursor (0, 1
     * or 2 picks the tab), selectedIndex, gold, price, quantity and bagCounts. The id arrays must be
     * rebuilt before updateItemInfo indexes them with selectedIndex, and trade relies on
     * categoryCounts matching the order in which tab 0 was concatenated.
     */
    /**
     * Chooses the branch in trade: 19 buys quantity units and 20 sells.
     */
    /**
     * Compared with 19 and 20 in the quantity popup to decide which quantity rule applies.
     */
    private static byte actionCode2;
    /**
     * Entries equal to 1 mark the equip slots whose equipped items count toward the owned total in
     * tab 0.
     */
    private short[] equipmentSlots;
    private String infoText;
    /**
     * Unit price for the selected item, already halved when state is 20.
     */
    private short price;
    private String[] bagNames;
    /**
     * The row returned by Inventory.findRow for the selected id; which column means what depends
     * on the tab.
     */
    private short[] bagCounts;
    private String[] commandNames;
    /**
     * Sizes of the five tab-0 vectors in concatenation order, used by trade to turn a flat index
     * back into a vector and a local index.
     */
    private int[] categoryCounts = new int[5];

    // Loads the selected item's stats, price, owned count and wrapped description.
    private void updateItemInfo() {
        // Both are reset first so an empty tab returns with no owned count and no row; price and
        // bagNames keep their previous values on that early return.
        this.lastSlot = (short) 0;
        String str = "";
        this.bagCounts = null;
        switch (this.tabCursor) {
            case 0:
                if (this.itemIds.length == 0) {
                    return;
                }
                // The price column differs by tab: 12 here, 3 for tab 1 and 6 for tab 2.
                this.bagCounts = Inventory.getInstance().findRow(this.itemIds[this.selectedIndex]);
                this.price = Inventory.getInstance().findRow(this.itemIds[this.selectedIndex])[12];
                str = Inventory.getInstance().getItemInfo(this.itemIds[this.selectedIndex])[1];
                // Each equipped entry is a short[] holding the id in [0] and the slot in [1]. The
                // inner loop only matches when the slot is a valid index whose flags entry
                // is 1, so each entry adds at most one. Example: entry {id, 2} with
                // flags[2] == 1 adds 1.
                int size = Inventory.getInstance().equippedItems.size();
                for (int i = 0; i < size; i++) {
                    short s = ((short[]) Inventory.getInstance().equippedItems.elementAt(i))[1];
                    for (short s2 = (short) 0; s2 < this.flags.length; s2 = (short) (s2 + 1)) {
                        if (s == s2 && this.flags[s2] == (short) 1 && ((short[]) Inventory.getInstance().equippedItems.elementAt(i))[0] == this.itemIds[this.selectedIndex]) {
                            this.lastSlot = (short) (this.lastSlot + 1);
                        }
                    }
                }
                // The hundreds part of the id picks the bag vector, so an id of 1105 gives 11 and
                // category11Slots. Every bag entry with the same id adds one to the equipped
                // count.
                switch (this.itemIds[this.selectedIndex] / 100) {
                    case 11:
                        int size2 = Inventory.getInstance().category11Slots.size();
                        for (int i2 = 0; i2 < size2; i2++) {
                            if (((short[]) Inventory.getInstance().category11Slots.elementAt(i2))[0] == this.itemIds[this.selectedIndex]) {
                                this.lastSlot = (short) (this.lastSlot + 1);
                            }
                        }
                        break;
                    case 12:
                        int size3 = Inventory.getInstance().category12Slots.size();
                        for (int i3 = 0; i3 < size3; i3++) {
                            if (((short[]) Inventory.getInstance().category12Slots.elementAt(i3))[0] == this.itemIds[this.selectedIndex]) {
                                this.lastSlot = (short) (this.lastSlot + 1);
                            }
                        }
                        break;
                    case 13:
                        int size4 = Inventory.getInstance().category13Slots.size();
                        for (int i4 = 0; i4 < size4; i4++) {
                            if (((short[]) Inventory.getInstance().category13Slots.elementAt(i4))[0] == this.itemIds[this.selectedIndex]) {
                                this.lastSlot = (short) (this.lastSlot + 1);
                            }
                        }
                        break;
                    case 14:
                        int size5 = Inventory.getInstance().category14Slots.size();
                        for (int i5 = 0; i5 < size5; i5++) {
                            if (((short[]) Inventory.getInstance().category14Slots.elementAt(i5))[0] == this.itemIds[this.selectedIndex]) {
                                this.lastSlot = (short) (this.lastSlot + 1);
                            }
                        }
                        break;
                    case 15:
                        int size6 = Inventory.getInstance().category15Slots.size();
                        for (int i6 = 0; i6 < size6; i6++) {
                            if (((short[]) Inventory.getInstance().category15Slots.elementAt(i6))[0] == this.itemIds[this.selectedIndex]) {
                                this.lastSlot = (short) (this.lastSlot + 1);
                            }
                        }
                        break;
                }
                break;
            case 1:
                if (this.armorIds.length == 0) {
                    return;
                }
                // In tabs 1 and 2 the owned count is the stack size in [1] of the first entry
                // whose id matches; the loop stops at that match.
                this.bagCounts = Inventory.getInstance().findRow(this.armorIds[this.selectedIndex]);
                this.price = Inventory.getInstance().findRow(this.armorIds[this.selectedIndex])[3];
                str = Inventory.getInstance().getItemInfo(this.armorIds[this.selectedIndex])[1];
                int size7 = Inventory.getInstance().materialSlots.size();
                int i7 = 0;
                while (true) {
                    if (i7 >= size7) {
                        break;
                    } else if (((short[]) Inventory.getInstance().materialSlots.elementAt(i7))[0] == this.armorIds[this.selectedIndex]) {
                        this.lastSlot = ((short[]) Inventory.getInstance().materialSlots.elementAt(i7))[1];
                        break;
                    } else {
                        i7++;
                    }
                }
                break;
            case 2:
                if (this.consumableIds.length == 0) {
                    return;
                }
                this.bagCounts = Inventory.getInstance().findRow(this.consumableIds[this.selectedIndex]);
                this.price = Inventory.getInstance().findRow(this.consumableIds[this.selectedIndex])[6];
                str = Inventory.getInstance().getItemInfo(this.consumableIds[this.selectedIndex])[1];
                int size8 = Inventory.getInstance().consumableSlots.size();
                int i8 = 0;
                while (true) {
                    if (i8 >= size8) {
                        break;
                    } else if (((short[]) Inventory.getInstance().consumableSlots.elementAt(i8))[0] == this.consumableIds[this.selectedIndex]) {
                        this.lastSlot = ((short[]) Inventory.getInstance().consumableSlots.elementAt(i8))[1];
                        break;
                    } else {
                        i8++;
                    }
                }
                break;
        }
        // Integer division truncates, so a price of 75 becomes 37.
        if (state == 20) {
            this.price = (short) (this.price / 2);
        }
        // The description is wrapped to seven characters' width for the details column.
        this.bagNames = wrapText2(str, charWidth * 7, 0);
    }

    // Rebuilds the id lists of the three shop tabs from the inventory.
    private void rebuildItemLists() {
        // Tab 0 concatenates vectors 11 through 15 in order, so a flat index equals that vector's
        // offset plus its local index.
        this.itemIds = new short[Inventory.getInstance().category11Slots.size() + Inventory.getInstance().category12Slots.size() + Inventory.getInstance().category13Slots.size() + Inventory.getInstance().category14Slots.size() + Inventory.getInstance().category15Slots.size()];
        int i = 0;
        // Each count is stored before its vector is copied; the order must match the
        // concatenation, because trade subtracts these counts in the same sequence.
        categoryCounts[0] = Inventory.getInstance().category11Slots.size();
        for (int i2 = 0; i2 < Inventory.getInstance().category11Slots.size(); i2++) {
            this.itemIds[i] = ((short[]) Inventory.getInstance().category11Slots.elementAt(i2))[0];
            i++;
        }
        categoryCounts[1] = Inventory.getInstance().category12Slots.size();
        for (int i3 = 0; i3 < Inventory.getInstance().category12Slots.size(); i3++) {
            this.itemIds[i] = ((short[]) Inventory.getInstance().category12Slots.elementAt(i3))[0];
            i++;
        }
        categoryCounts[2] = Inventory.getInstance().category13Slots.size();
        for (int i4 = 0; i4 < Inventory.getInstance().category13Slots.size(); i4++) {
            this.itemIds[i] = ((short[]) Inventory.getInstance().category13Slots.elementAt(i4))[0];
            i++;
        }
        categoryCounts[3] = Inventory.getInstance().category14Slots.size();
        for (int i5 = 0; i5 < Inventory.getInstance().category14Slots.size(); i5++) {
            this.itemIds[i] = ((short[]) Inventory.getInstance().category14Slots.elementAt(i5))[0];
            i++;
        }
        categoryCounts[4] = Inventory.getInstance().category15Slots.size();
        for (int i6 = 0; i6 < Inventory.getInstance().category15Slots.size(); i6++) {
            this.itemIds[i] = ((short[]) Inventory.getInstance().category15Slots.elementAt(i6))[0];
            i++;
        }
        // Armor and consumable ids map one to one onto vector positions, which lets trade index
        // materialSlots and consumableSlots directly with selectedIndex.
        this.armorIds = new short[Inventory.getInstance().materialSlots.size()];
        for (int i7 = 0; i7 < Inventory.getInstance().materialSlots.size(); i7++) {
            this.armorIds[i7] = ((short[]) Inventory.getInstance().materialSlots.elementAt(i7))[0];
        }
        this.consumableIds = new short[Inventory.getInstance().consumableSlots.size()];
        for (int i8 = 0; i8 < Inventory.getInstance().consumableSlots.size(); i8++) {
            this.consumableIds[i8] = ((short[]) Inventory.getInstance().consumableSlots.elementAt(i8))[0];
        }
    }

    // Draws the shop screen: tabs, item list and the selected item's details.
    private void paintShop(Graphics graphics) {
        // Any exception thrown while drawing is caught and discarded, so the frame simply ends
        // wherever drawing stopped.
        try {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(2037253);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            drawBackground(graphics, false);
            int height = headerImage.getHeight();
            drawFrame(graphics, height);
            // Vertically centres the tab text inside the layout[3]-high band under the header.
            int height2 = height + ((this.layout[3] - lineHeight) / 2);
            Graphics graphics2 = graphics;
            ResourceLoader resourceLoader2 = this;
            // Centres the tabs, treating each as two characters wide with half-character gaps.
            // Example with screenWidth 240, charWidth 12 and three tabs: (240 - 72 - 12) / 2 = 78,
            // then x steps by 24 + 6 per tab, giving 78, 108 and 138.
            int length = (screenWidth - (charWidth << 1) * resourceLoader2.shopTabs.length - charWidth * (resourceLoader2.shopTabs.length - 1) / 2) / 2;
            for (int i = resourceLoader2.tabScroll; i < resourceLoader2.shopTabs.length + resourceLoader2.tabScroll; i++) {
                // The tab whose index equals tabCursor is drawn in the highlight colour.
                if (i == resourceLoader2.tabCursor) {
                    graphics2.setColor(16773578);
                } else {
                    graphics2.setColor(7235412);
                }
                graphics2.drawString(resourceLoader2.shopTabs[i], (length + (((i - resourceLoader2.tabScroll) * charWidth) << 1)) + (((i - resourceLoader2.tabScroll) * charWidth) / 2), height2, 0);
            }
            borderImage.getWidth();
            borderImage.getWidth();
            iconImage2.getWidth();
            headerImage.getHeight();
            int i2 = lineHeight * 3;
            if (iconImage2.getHeight() > i2 + 2) {
                headerImage.getHeight();
                iconImage2.getHeight();
                iconImage2.getHeight();
            } else {
                headerImage.getHeight();
                iconImage2.getHeight();
                headerImage.getHeight();
            }
            // Sets the list box's position and size, then the y of the bottom arrows from the
            // bottom edge less the header height and layout[55].
            int width = borderImage.getWidth() + 2;
            int height3 = headerImage.getHeight() + this.layout[3] + 2;
            int width2 = screenWidth - ((borderImage.getWidth() + 2) << 1);
            int height4 = screenHeight - height3 - headerImage.getHeight() - this.layout[55] - 4;
            int width4 = borderImage.getWidth() + this.layout[18];
            int height5 = screenHeight - headerImage.getHeight() - this.layout[55] - 1;
            String[] strArr = this.buttonLabels;
            int i3 = 35;
            // The list column takes 35 percent of the box width. i4 is that width in pixels and i5
            // its centre; for example, a box 200 wide gives 70 and 35.
            drawScrollBar(graphics, width, height3, width2, height4, 35, this.itemCount2);
            Graphics graphics3 = graphics;
            ResourceLoader resourceLoader3 = this;
            int i4 = (i3 * width2) / 100;
            int i5 = i4 / 2;
            // Markers are centred over the list column, one just below its top edge and one just
            // above its bottom edge.
            ResourceUtil.drawTransformed(graphics3, uiSheet, resourceLoader3.layout[140], resourceLoader3.layout[141], resourceLoader3.layout[142], resourceLoader3.layout[143], (width + i5) - (resourceLoader3.layout[142] / 2), (height3 + headerImage.getHeight()) + 1, 0);
            ResourceUtil.drawTransformed(graphics3, uiSheet, resourceLoader3.layout[144], resourceLoader3.layout[145], resourceLoader3.layout[146], resourceLoader3.layout[147], (width + i5) - (resourceLoader3.layout[146] / 2), ((height3 - headerImage.getHeight()) - 1) + height4, 0);
            if (this.itemCount2 != 0) {
                int height6 = (height3 + headerImage.getHeight()) + 1 + this.layout[143] + 1;
                int height7 = ((height3 - headerImage.getHeight()) - 1) + height4;
                int i6 = this.layout[147] + 1;
                int i7 = height7 - i6;
                // As many rows as fit at lineHeight + 1 are shown, and the leftover pixels are
                // spread as extra gaps between rows. Example: 100 free pixels at lineHeight 14
                // gives 6 rows and 16 spare pixels, so 16 / 5 = 3 extra per row and a step of 17.
                this.visibleRows = (i7 - height6) / (lineHeight + 1);
                int i8 = (i7 - height6) - (this.visibleRows * lineHeight);
                int i9 = this.visibleRows;
                int i10 = i9 - 1;
                int i11 = i8 / i10;
                int i12 = this.visibleRows;
                // Never draws more rows than there are labels.
                if (i9 > strArr.length) {
                    i12 = strArr.length;
                }
                int i13 = this.rowScroll;
                while (i13 < i12 + this.rowScroll) {
                    // The highlight panel sits one pixel above the selected row and stops short of
                    // the list's right edge.
                    if (i13 == this.selectedIndex && state != 12) {
                        drawPanel(graphics, width + 1, (height6 + ((i13 - this.rowScroll) * (lineHeight + i11))) - 1, (width + (((((screenWidth - ((borderImage.getWidth() + 2) << 1)) * i3) / 100) - borderImage.getWidth()) - this.layout[102])) - 3, lineHeight);
                    }
                    graphics.setColor(7235412);
                    short s = 0;
                    // Only the selected row is recoloured, by a value read from bagCounts column
                    // 14, 6 or 8 depending on the tab; values outside 0 to 4 keep the default
                    // colour.
                    if (i13 == this.selectedIndex) {
                        switch (this.tabCursor) {
                            case 0:
                                s = this.bagCounts[14];
                                break;
                            case 1:
                                s = this.bagCounts[6];
                                break;
                            case 2:
                                s = this.bagCounts[8];
                                break;
                        }
                        switch (s) {
                            case 0:
                                graphics.setColor(16777215);
                                break;
                            case 1:
                                graphics.setColor(58675);
                                break;
                            case 2:
                                graphics.setColor(1733119);
                                break;
                            case 3:
                                graphics.setColor(13979135);
                                break;
                            case 4:
                                graphics.setColor(16750157);
                                break;
                        }
                    }
                    // Centres each label in the list column, assuming every character is charWidth
                    // wide.
                    graphics.drawString(strArr[i13], width + (i4 / 2) - charWidth * strArr[i13].length() / 2, height6 + ((i13 - this.rowScroll) * (lineHeight + i11)), 0);
                    i13++;
                }
            }
            if (this.itemCount2 != 0) {
                // The details column starts 6 pixels right of the list column; it shows money
                // owned, then price and owned count on the next line.
                int width5 = width + ((i3 * width2) / 100) + 6;
                int height8 = height3 + headerImage.getHeight();
                graphics.setColor(10452552);
                graphics.drawString("拥有金钱", width5 + 0, height8, 0);
                graphics.setColor(16773579);
                graphics.drawString(Integer.toString(this.gold), width5 + (charWidth << 2) + 4, height8, 0);
                graphics.setColor(10452552);
                graphics.drawString("价钱", width5 + 0, height8 + lineHeight + 1, 0);
                graphics.setColor(16773579);
                graphics.drawString(Integer.toString(this.price), width5 + (charWidth << 1) + 4, height8 + lineHeight + 1, 0);
                graphics.setColor(10452552);
                graphics.drawString("拥有", (width5 + (charWidth * 5)) - 2, height8 + lineHeight + 1, 0);
                graphics.setColor(16773579);
                graphics.drawString(Integer.toString(this.lastSlot), width5 + (charWidth * 7) + (-1), height8 + lineHeight + 1, 0);
                // Draws a strip of headerImage as a divider, sized to about 65 percent of the box
                // width minus the border.
                ResourceUtil.drawTransformed(graphics, headerImage, 0, 0, (((width2 * 65) / 100) - 4) - borderImage.getWidth(), headerImage.getHeight(), width5 - 1, height8 + (lineHeight << 1) + 2, 0);
                // The wrapped description fills a four-line area beneath the divider.
                paintLines(graphics, this.bagNames, width5, height8 + (lineHeight << 1) + 3 + headerImage.getHeight(), charWidth * 7, (lineHeight << 2) + 1, charWidth * 7, 10452552);
                // The stats block begins six lines below the top of the details column.
                int i14 = height8 + (lineHeight * 6) + 6;
                switch (this.tabCursor) {
                    // Tab 0 shows attack, defense, evasion, hit, agility and crit from bagCounts
                    // columns 7, 2, 8, 9, 10 and 11.
                    case 0:
                        graphics.setColor(10452552);
                        graphics.drawString("攻击", width5 + 0, i14, 0);
                        graphics.drawString("防御", width5 + (charWidth << 2), i14, 0);
                        graphics.drawString("回避", width5 + 0, i14 + lineHeight + 1, 0);
                        graphics.drawString("命中", width5 + (charWidth << 2), i14 + lineHeight + 1, 0);
                        graphics.drawString("敏捷", width5 + 0, i14 + (lineHeight << 1) + 2, 0);
                        graphics.drawString("爆击", width5 + (charWidth << 2), i14 + (lineHeight << 1) + 2, 0);
                        graphics.setColor(16773579);
                        graphics.drawString(Integer.toString(this.bagCounts[7]), width5 + (charWidth << 1) + 1, i14, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[2]), width5 + (charWidth << 2) + (charWidth << 1) + 1, i14, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[8]), width5 + (charWidth << 1) + 1, i14 + lineHeight + 1, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[9]), width5 + (charWidth << 2) + (charWidth << 1) + 1, i14 + lineHeight + 1, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[10]), width5 + (charWidth << 1) + 1, i14 + (lineHeight << 1) + 2, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[11]), width5 + (charWidth << 2) + (charWidth << 1) + 1, i14 + (lineHeight << 1) + 2, 0);
                        break;
                    // Tab 1 shows life and magic from columns 1 and 2.
                    case 1:
                        graphics.setColor(10452552);
                        graphics.drawString("生命", width5 + 0, i14, 0);
                        graphics.drawString("魔法", width5 + 0, i14 + lineHeight + 1, 0);
                        graphics.setColor(16773579);
                        graphics.drawString(Integer.toString(this.bagCounts[1]), width5 + (charWidth << 1) + 1, i14, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[2]), width5 + (charWidth << 1) + 1, i14 + lineHeight + 1, 0);
                        break;
                    // Tab 2 shows attack, evasion, hit, agility and crit from columns 3, 2, 1, 4
                    // and 5.
                    case 2:
                        graphics.setColor(10452552);
                        graphics.drawString("攻击", width5 + 0, i14, 0);
                        graphics.drawString("回避", width5 + (charWidth << 2), i14, 0);
                        graphics.drawString("命中", width5 + 0, i14 + lineHeight + 1, 0);
                        graphics.drawString("敏捷", width5 + (charWidth << 2), i14 + lineHeight + 1, 0);
                        graphics.drawString("爆击", width5 + 0, i14 + (lineHeight << 1) + 2, 0);
                        graphics.setColor(16773579);
                        graphics.drawString(Integer.toString(this.bagCounts[3]), width5 + (charWidth << 1) + 1, i14, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[2]), width5 + (charWidth << 2) + (charWidth << 1) + 1, i14, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[1]), width5 + (charWidth << 1) + 1, i14 + lineHeight + 1, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[4]), width5 + (charWidth << 2) + (charWidth << 1) + 1, i14 + lineHeight + 1, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[5]), width5 + (charWidth << 1) + 1, i14 + (lineHeight << 1) + 2, 0);
                        break;
                }
            }
            // Draws one arrow at the bottom left and one at the bottom right, inset by the border,
            // layout[18] and layout[54].
            drawArrow(graphics, width4, height5, true);
            drawArrow(graphics, ((screenWidth - borderImage.getWidth()) - this.layout[18]) - this.layout[54], height5, false);
        } catch (Exception e) {
        }
    }

    // Carries out the pending buy (19) or sell (20) of the selected item.
    private void trade() {
        try {
            // tabCursor is saved here and written back at the end, so the tab after the trade is
            // the same as before, whatever the called methods do.
            short s = (short) this.tabCursor;
            short s2 = 0;
            switch (this.tabCursor) {
                case 0:
                    s2 = this.itemIds[this.selectedIndex];
                    break;
                case 1:
                    s2 = this.armorIds[this.selectedIndex];
                    break;
                case 2:
                    s2 = this.consumableIds[this.selectedIndex];
                    break;
            }
            // Exceptions are caught and dropped below, so a failure part-way leaves gold and the
            // inventory only partly updated.
            switch (previousState) {
                case 19:
                    // A buy adds one copy per unit and charges quantity times price; 3 units at 40
                    // cost 120. The new gold is then passed to BattleScreen.setExp.
                    for (int i = 0; i < this.quantity; i++) {
                        Inventory.getInstance().addItem(s2);
                    }
                    this.gold -= this.quantity * this.price;
                    BattleScreen.getInstance().setExp(this.gold);
                    rebuildNameList();
                    // The info is reloaded so the owned count and price reflect the purchase.
                    updateItemInfo();
                    setState((byte) 19);
                    break;
                case 20:
                    switch (this.tabCursor) {
                        case 0:
                            // Maps the flat index back to a vector using cumulative counts, and
                            // only one range can match. Example: counts [2,3,1,0,4] and index 5
                            // gives 5 >= 2+3 and 5 < 6, so category13Slots at local index 0.
                            if (this.selectedIndex < categoryCounts[0]) {
                                Inventory.getInstance().removeAt(Inventory.getInstance().category11Slots, (short) this.selectedIndex);
                            }
                            if (this.selectedIndex <= (categoryCounts[1] + categoryCounts[0]) - 1 && this.selectedIndex >= categoryCounts[0]) {
                                Inventory.getInstance().removeAt(Inventory.getInstance().category12Slots, (short) (this.selectedIndex - categoryCounts[0]));
                            }
                            if (this.selectedIndex < categoryCounts[2] + categoryCounts[1] + categoryCounts[0] && this.selectedIndex >= categoryCounts[1] + categoryCounts[0]) {
                                Inventory.getInstance().removeAt(Inventory.getInstance().category13Slots, (short) ((this.selectedIndex - categoryCounts[0]) - categoryCounts[1]));
                            }
                            if (this.selectedIndex < categoryCounts[3] + categoryCounts[2] + categoryCounts[1] + categoryCounts[0] && this.selectedIndex >= categoryCounts[2] + categoryCounts[1] + categoryCounts[0]) {
                                Inventory.getInstance().removeAt(Inventory.getInstance().category14Slots, (short) (((this.selectedIndex - categoryCounts[0]) - categoryCounts[1]) - categoryCounts[2]));
                            }
                            if (this.selectedIndex < categoryCounts[4] + categoryCounts[3] + categoryCounts[2] + categoryCounts[1] + categoryCounts[0] && this.selectedIndex >= categoryCounts[3] + categoryCounts[2] + categoryCounts[1] + categoryCounts[0]) {
                                Inventory.getInstance().removeAt(Inventory.getInstance().category15Slots, (short) ((((this.selectedIndex - categoryCounts[0]) - categoryCounts[1]) - categoryCounts[2]) - categoryCounts[3]));
                            }
                            // A tab-0 sale removes one entry and pays one price, whatever quantity
                            // is.
                            this.gold += this.price;
                            BattleScreen.getInstance().setExp(this.gold);
                            // The clamp to BattleScreen.maxExp is applied after setExp has already
                            // received the new gold.
                            if (this.gold > BattleScreen.maxExp) {
                                this.gold = BattleScreen.maxExp;
                            }
                            break;
                        case 1:
                            // The stack count is reduced in the array stored in the vector, and
                            // the entry is removed only when the count reaches exactly zero.
                            short[] sArr = (short[]) Inventory.getInstance().materialSlots.elementAt(this.selectedIndex);
                            sArr[1] = (short) (sArr[1] - this.quantity);
                            if (((short[]) Inventory.getInstance().materialSlots.elementAt(this.selectedIndex))[1] == 0) {
                                Inventory.getInstance().removeAt(Inventory.getInstance().materialSlots, (short) this.selectedIndex);
                            }
                            this.gold += this.quantity * this.price;
                            BattleScreen.getInstance().setExp(this.gold);
                            if (this.gold > BattleScreen.maxExp) {
                                this.gold = BattleScreen.maxExp;
                                break;
                            }
                            break;
                        case 2:
                            short[] sArr2 = (short[]) Inventory.getInstance().consumableSlots.elementAt(this.selectedIndex);
                            sArr2[1] = (short) (sArr2[1] - this.quantity);
                            if (((short[]) Inventory.getInstance().consumableSlots.elementAt(this.selectedIndex))[1] == 0) {
                                Inventory.getInstance().removeAt(Inventory.getInstance().consumableSlots, (short) this.selectedIndex);
                            }
                            this.gold += this.quantity * this.price;
                            BattleScreen.getInstance().setExp(this.gold);
                            if (this.gold > BattleScreen.maxExp) {
                                this.gold = BattleScreen.maxExp;
                                break;
                            }
                            break;
                    }
                    // The lists are rebuilt before updateItemInfo runs, because removing entries
                    // shifts the indices it reads.
                    rebuildItemLists();
                    rebuildNameList();
                    setState((byte) 20);
                    updateItemInfo();
                    break;
            }
            this.tabCursor = s;
        } catch (Exception e) {
        }
    }

    /*
     * Paints one of many menu and popup screens onto the canvas, chosen by the static state.
     * Each screen is laid out from shared static images and font metrics (screenWidth, screenHeight,
     * lineHeight, charWidth) plus fixed slots of the layout short array, which hold margins and sprite
     * rectangles on uiSheet. Cursor, scroll and selection fields are set outside drawScreen and only
     * read here, except for a few that painting itself rewrites (questFlags, pageIndex, quantity,
     * countText, and a switch to state 14). Quest screens read rows from the ActionQuest and
     * StoryController singletons, and the point screen reads ActionNpc.instance.
     */
    /**
     * A Canvas whose drawScreen picks the screen from static state, so every instance draws the same
     * screen for the current state.
     */
    private short cellIndex;
    private short[] cellData;
    /**
     * Entries of the state-12 popup list. An empty array sends drawScreen to state 14.
     */
    private String[] buffNames;
    /**
     * Index of the highlighted entry in buffNames.
     */
    private int buffTurns;
    /**
     * Rewritten on every state-15 or state-16 paint with the number of rows that fit in the list
     * box.
     */
    private byte questFlags;
    /**
     * First detail value: the tens part of skill column 9, a slash, then skill column 4.
     */
    private String detailText;
    /**
     * Drives the state-22 bar: the fill length is hintIndex tenths of the bar width, and multiples
     * of 10 draw no fill.
     */
    /**
     * Ones digit of skill column 9, from 0 to 9, used as the progress-bar fill in tenths.
     */
    private short hintIndex;
    /**
     * A value of "-1" is rewritten to "0" the first time it is painted.
     */
    /**
     * Cost of the selected skill held as text. It is parsed back with Integer.parseInt and
     * compared with the actor's currentMp, which gates both the highlight and confirmation.
     */
    private String countText;

    /**
     * Paints one screen per call and keeps no state of its own beyond the fields it rewrites. In
     * MIDP, anchor 17 is HCENTER|TOP, anchor 24 is RIGHT|TOP, and anchor 0 places text from its
     * top-left.
     */
    public final void drawScreen(Graphics graphics) {
        switch (state) {
            case 0: {
                // The clip is reset to the whole screen before the fill, so an earlier clip cannot
                // leave parts of the screen unpainted.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(2037253);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawBackground(graphics, false);
                drawFrame(graphics, headerImage.getHeight());
                drawOptionList(graphics,
                        headerImage.getHeight() + (this.layout[3] - lineHeight) / 2);
                // n is the left edge of the tab icon, just past the border plus the layout[2]
                // margin. n3 places the stat bars 3 pixels to the right of that icon.
                int n = borderImage.getWidth() + this.layout[2];
                int n3 = borderImage.getWidth() + this.layout[2]
                        + iconImage2.getWidth() + 3;
                int n4 = headerImage.getHeight() + this.layout[3] + 3;
                int n6 = 1;
                int n7;
                int n8;
                // If the icon is taller than three text lines plus 2, the icon sits at the top and
                // the stats are padded down by n6. Otherwise the icon is centred in the text
                // block. Example: lineHeight 12 and an icon 30 tall gives 38 > 30, so the else
                // branch moves the icon down (38-30)/2 = 4 pixels.
                if (iconImage2.getHeight() > lineHeight * 3 + 2) {
                    n7 = headerImage.getHeight() + this.layout[3] + 3;
                    n6 = (iconImage2.getHeight() - lineHeight * 3) / 2;
                    // n8 is the y of the row below the icon-or-stats block, whichever is taller,
                    // plus 2.
                    n8 = n7 + iconImage2.getHeight() + 2;
                } else {
                    n7 = headerImage.getHeight() + this.layout[3] + 3
                            + (lineHeight * 3 + 2 - iconImage2.getHeight()) / 2;
                    n8 = headerImage.getHeight() + this.layout[3] + lineHeight * 3 + 2 + 2;
                }
                final int n9 = borderImage.getWidth() + 2;
                final int n10 = n8 + lineHeight + 3;
                // Additive operators bind before the shift, so this is (border+2)*2, which leaves
                // a 2-pixel gap inside the border on each side. Example: border 6 and screenWidth
                // 176 give a list width of 160.
                final int n11 = screenWidth - (borderImage.getWidth() + 2 << 1);
                // The list height runs down to the footer, leaving room for the header image, the
                // layout[55] margin and 4 pixels.
                final int n12 = screenHeight - n10 - headerImage.getHeight() - this.layout[55] - 4;
                final int n13 = borderImage.getWidth() + this.layout[18];
                final int n14 = screenHeight - headerImage.getHeight() - this.layout[55] - 1;
                final int n15 = screenWidth - borderImage.getWidth() - this.layout[18] - this.layout[54];
                drawTabIcon(graphics, n, n7);
                drawStatBars(graphics, n3, n4, n6);
                drawHeader(graphics, n, n8, 10);
                // The 30 passed to both calls matches the n11 * 30 / 100 split used for n18, so
                // the stat column starts just right of the item names.
                drawScrollBar(graphics, n9, n10, n11, n12, 30, 7);
                drawItemList(graphics, n9, n10, n11, n12, 30, mainMenuLabels);
                final int n16 = n10 + headerImage.getHeight() + 1;
                // Shares the height left after two header heights and all label lines (less 2)
                // into 5 gaps. Example: n12 150, header 16, lineHeight 12 and 6 labels give
                // (150-32-72-2)/5 = 8 pixels between rows.
                final int n17 = (n12 - (headerImage.getHeight() << 1) - lineHeight * statLabels.length - 2)
                        / 5;
                final int n18 = n9 + 5 + n11 * 30 / 100 + 3;
                graphics.setColor(10321225);
                for (int i = 0; i < statLabels.length; ++i) {
                    graphics.drawString(statLabels[i], n18, n16 + i * (lineHeight + n17), 0);
                }
                graphics.setColor(15132098);
                // Each value is placed after its label at label length times charWidth plus 4,
                // which assumes a fixed-width font. Only six values are drawn, so statLabels needs
                // at least indices 0 to 5.
                graphics.drawString(Integer.toString(this.anchorX),
                        n18 + statLabels[0].length() * charWidth + 4,
                        n16 + 0 * (lineHeight + n17), 0);
                graphics.drawString(Integer.toString(this.agility),
                        n18 + statLabels[1].length() * charWidth + 4,
                        n16 + 1 * (lineHeight + n17), 0);
                graphics.drawString(Integer.toString(this.anchorW),
                        n18 + statLabels[2].length() * charWidth + 4,
                        n16 + 2 * (lineHeight + n17), 0);
                graphics.drawString(Integer.toString(this.anchorH),
                        n18 + statLabels[3].length() * charWidth + 4,
                        n16 + 3 * (lineHeight + n17), 0);
                graphics.drawString(Integer.toString(this.anchorD),
                        n18 + statLabels[4].length() * charWidth + 4,
                        n16 + 4 * (lineHeight + n17), 0);
                graphics.drawString(Integer.toString(this.anchorE),
                        n18 + statLabels[5].length() * charWidth + 4,
                        n16 + 5 * (lineHeight + n17), 0);
                // The two arrows sit at the footer corners, mirrored by layout[18] and layout[54].
                drawArrow(graphics, n13, n14, true);
                drawArrow(graphics, n15, n14, false);
                break;
            }
            case 1: {
                this.drawDetailScreen(graphics);
                break;
            }
            case 2: {
                this.drawListScreen(graphics);
                break;
            }
            case 3: {
                this.drawListScreen(graphics);
                break;
            }
            case 4: {
                this.paintDetails(graphics);
                break;
            }
            case 5: {
                this.paintDetails(graphics);
                break;
            }
            case 6: {
                this.paintDetails(graphics);
                break;
            }
            case 7: {
                this.paintDetails(graphics);
                break;
            }
            case 8:
                final Graphics graphics2 = graphics;
                this.paintDetails(graphics2);
                break;
            case 9: {
                this.drawListScreen(graphics);
                this.drawConfirm(graphics, "使用");
                break;
            }
            case 10: {
                this.paintDetails(graphics);
                this.drawConfirm(graphics, "装备");
                break;
            }
            case 11: {
                this.drawDetailScreen(graphics);
                final Graphics graphics3 = graphics;
                // A popup two thirds of the screen wide and 50 tall, centred over the detail
                // screen, with its message centred on the screen's midline.
                final int n25 = screenWidth * 2 / 3;
                final int n26 = (screenWidth - n25) / 2;
                final int n19 = (screenHeight - 50) / 2;
                final int width = n25;
                final int height = 50;
                this.drawWindow(graphics3, n26, n19, width, height);
                graphics.setColor(10452552);
                graphics.drawString("无可替换装备", screenWidth >> 1,
                        (screenHeight >> 1) - lineHeight / 2, 17);
                break;
            }
            case 12: {
                this.drawListScreen(graphics);
                // With no entries, the code switches to state 14 and returns before the popup is
                // drawn, so the next paint shows the empty-list message instead.
                if (this.entryNames.length == 0) {
                    setState((byte) 14);
                    return;
                }
                final int n20 = (screenWidth - 60) / 2;
                final int n21 = (screenHeight - 120) / 2;
                this.drawWindow(graphics, n20, n21, 60, 120);
                String[] buffNames = this.entryNames;
                // n22 is the popup's horizontal centre. The two sprites from layout 140–143 and
                // 144–147 are centred on it just inside the top and bottom edges.
                final int n22 = n20 + 30;
                ResourceUtil.drawTransformed(graphics, uiSheet, this.layout[140], this.layout[141], this.layout[142],
                        this.layout[143], n22 - this.layout[142] / 2, n21 + headerImage.getHeight() + 1, 0);
                ResourceUtil.drawTransformed(graphics, uiSheet, this.layout[144], this.layout[145], this.layout[146],
                        this.layout[147], n22 - this.layout[146] / 2,
                        n21 - headerImage.getHeight() - 1 + 120, 0);
                // n27 is the first row's y below the top sprite, and n28 is the last usable y
                // above the bottom sprite.
                final int n27 = n21 + headerImage.getHeight() + 1 + this.layout[143] + 1;
                final int n28 = n21 - headerImage.getHeight() - 1 + 120 - this.layout[147]
                        - 1;
                // Rows that fit at lineHeight+1 each. The next line spreads the leftover pixels
                // evenly between rows. Example: header 16, both sprite heights 5 and lineHeight 12
                // give a span of 74, so 74/13 = 5 rows with a gap of (74-60)/4 = 3.
                this.pageIndex = (n28 - n27) / (lineHeight + 1);
                final int n29 = (n28 - n27 - lineHeight * this.pageIndex) / (this.pageIndex - 1);
                int n30 = this.pageIndex;
                // Never draws more rows than there are entries. entryScroll plus that count must
                // stay within buffNames.length, or buffNames[j] would index past the end.
                if (this.pageIndex > buffNames.length) {
                    n30 = buffNames.length;
                }
                for (int j = this.entryScroll; j < n30 + this.entryScroll; ++j) {
                    if (j == this.entryCursor) {
                        // The highlight panel is 57 wide inside the 60-wide popup and is drawn
                        // before the text so the text stays on top.
                        this.drawPanel(graphics, n20 + 1,
                                n27 + (j - this.entryScroll) * (lineHeight + n29) - 1, 57, lineHeight);
                    }
                    graphics.setColor(7235412);
                    if (j == this.entryCursor) {
                        graphics.setColor(16773578);
                    }
                    // Centres each entry by half its character count times charWidth.
                    graphics.drawString(buffNames[j], n22 - charWidth * buffNames[j].length() / 2,
                            n27 + (j - this.entryScroll) * (lineHeight + n29), 0);
                }
                break;
            }
            case 13: {
                this.drawListScreen(graphics);
                this.drawConfirm(graphics, "镶嵌");
                break;
            }
            case 14: {
                this.drawListScreen(graphics);
                final String s = "无可镶嵌物品";
                final Graphics graphics4 = graphics;
                final int n31 = 100;
                final int n32 = 40;
                // A 100 by 40 popup centred on screen, with the message centred 8 pixels below its
                // top.
                final int n33 = (screenWidth - n31) / 2;
                final int n23 = (screenHeight - n32) / 2;
                this.drawWindow(graphics4, n33, n23, n31, n32);
                graphics.setColor(10386761);
                graphics.drawString(s, screenWidth / 2, n23 + 8, 17);
                break;
            }
            case 15: {
                this.drawWindow(graphics, 0, 0, screenWidth, screenHeight - headerImage.getHeight());
                final int n34 = screenHeight - headerImage.getHeight() - this.layout[55] - 1;
                drawArrow(graphics,
                        screenWidth - borderImage.getWidth() - this.layout[18] - this.layout[54], n34,
                        false);
                // n35 is the list box height, which leaves the footer, a two-line text box plus 8,
                // a 3-pixel gap and the 16-pixel top margin. Example: screenHeight 208 and
                // lineHeight 12 give 208-20-32-3-16 = 137, so the text box starts at y 156.
                final int n35 = screenHeight - 20 - (lineHeight * 2 + 8) - 3 - 16;
                drawBlackBox(graphics, 5, 16, 166, n35);
                final int n36 = n35 + 16 + 3;
                drawBlackBox(graphics, 5, n36, 166, lineHeight * 2 + 8);
                if (this.slotCount != 0) {
                    // Usable list height after the box padding and both scroll sprite heights.
                    // Integer division gives the row count, and the remainder is split above the
                    // rows to centre them.
                    final int n37 = n35 - 8
                            - this.layout[143] - this.layout[147] - 6;
                    this.questFlags = (byte) (n37 / lineHeight);
                    final int n38 = 4 + this.layout[143]
                            + 3 + (n37 - this.questFlags * lineHeight) / 2;
                    for (int k = 0; k < this.questFlags; ++k) {
                        // Stops at the end of slots or at the first slot whose element 0 is -1, so
                        // a slot holding -1 ends the list even when later slots are filled.
                        if (k + this.rowScroll >= BattleState.getInstance().slots.length
                                || BattleState.getInstance().slots[k + this.rowScroll][0] == -1) {
                            break;
                        }
                        graphics.setColor(7235412);
                        if (k + this.rowScroll == this.selectedIndex) {
                            graphics.setColor(16773578);
                        }
                        // Element 1 of a slot indexes StoryController's text table for the row
                        // label.
                        final short n39 = BattleState.getInstance().slots[k + this.rowScroll][1];
                        graphics.drawString(StoryController.getInstance().texts[n39], screenWidth / 2,
                                n38 + 16 + lineHeight * k, 17);
                    }
                    // The scroll sprites appear only when there are more entries than rows,
                    // centred across the 166-wide box at its top and bottom.
                    if (this.slotCount > this.questFlags) {
                        ResourceUtil.drawTransformed(graphics, uiSheet, this.layout[140], this.layout[141],
                                this.layout[142], this.layout[143], 5 + (166 - this.layout[142]) / 2, 20, 0);
                        ResourceUtil.drawTransformed(graphics, uiSheet, this.layout[144], this.layout[145],
                                this.layout[146], this.layout[147], 5 + (166 - this.layout[146]) / 2,
                                n35 + 16 - 4 - this.layout[147], 0);
                    }
                }
                if (this.slotCount != 0) {
                    // Starts the text block so that a 12-character-wide column is centred in the
                    // 166-wide box. Longer lines run past that column.
                    final int n40 = (166 - charWidth * 12) / 2;
                    graphics.setColor(10321225);
                    for (int l = 0; l < textLines.length; ++l) {
                        graphics.drawString(textLines[l], n40 + 5, n36 + 4 + lineHeight * l, 0);
                    }
                    break;
                }
                break;
            }
            case 16: {
                this.drawWindow(graphics, 0, 0, screenWidth, screenHeight - headerImage.getHeight());
                final int n41 = screenHeight - headerImage.getHeight() - this.layout[55] - 1;
                drawArrow(graphics,
                        screenWidth - borderImage.getWidth() - this.layout[18] - this.layout[54], n41,
                        false);
                // Same layout as state 15, but the lower box holds three lines: one progress line
                // above the detail text.
                final int n42 = screenHeight - 20 - (lineHeight * 3 + 8) - 3 - 16;
                drawBlackBox(graphics, 5, 16, 166, n42);
                final int n43 = n42 + 16 + 3;
                drawBlackBox(graphics, 5, n43, 166, lineHeight * 3 + 8);
                if (this.slotCount != 0) {
                    final int n44 = n42 - 8
                            - this.layout[143] - this.layout[147] - 6;
                    this.questFlags = (byte) (n44 / lineHeight);
                    final int n45 = 4 + this.layout[143]
                            + 3 + (n44 - this.questFlags * lineHeight) / 2;
                    for (int n46 = 0; n46 < this.questFlags; ++n46) {
                        if (n46 + this.rowScroll >= BattleState.getInstance().queue.length
                                || BattleState.getInstance().queue[n46 + this.rowScroll][0] == -1) {
                            break;
                        }
                        // Queue rows below usedCount get their own pair of normal and highlighted
                        // colours, so the two groups stay apart even under the cursor.
                        if (n46 + this.rowScroll < BattleState.getInstance().usedCount) {
                            graphics.setColor(10028293);
                        } else {
                            graphics.setColor(7235412);
                        }
                        if (n46 + this.rowScroll == this.selectedIndex) {
                            if (n46 + this.rowScroll < BattleState.getInstance().usedCount) {
                                graphics.setColor(16385285);
                            } else {
                                graphics.setColor(16773578);
                            }
                        }
                        // Element 2 of a queue row indexes StoryController's text table. Elements
                        // 5 and 6 of the selected row are read below as the target and the current
                        // count.
                        final short n47 = BattleState.getInstance().queue[n46 + this.rowScroll][2];
                        graphics.drawString(StoryController.getInstance().texts[n47], screenWidth / 2,
                                n45 + 16 + lineHeight * n46, 17);
                    }
                    if (this.slotCount > this.questFlags) {
                        ResourceUtil.drawTransformed(graphics, uiSheet, this.layout[140], this.layout[141],
                                this.layout[142], this.layout[143], 5 + (166 - this.layout[142]) / 2, 20, 0);
                        ResourceUtil.drawTransformed(graphics, uiSheet, this.layout[144], this.layout[145],
                                this.layout[146], this.layout[147], 5 + (166 - this.layout[146]) / 2,
                                n42 + 16 - 4 - this.layout[147], 0);
                    }
                }
                if (this.slotCount != 0) {
                    final int n48 = (166 - charWidth * 12) / 2;
                    final short n49 = BattleState.getInstance().queue[this.selectedIndex][5];
                    final short n50 = BattleState.getInstance().queue[this.selectedIndex][6];
                    graphics.setColor(10321225);
                    // A target of 0 prints the fixed incomplete text. Otherwise it prints
                    // current/target, for example "3/5".
                    if (n49 == 0) {
                        graphics.drawString("完成度： 未完成", n48 + 5, n43 + 4, 0);
                    } else {
                        graphics.drawString("完成度： " + n50 + "/" + n49, n48 + 5, n43 + 4, 0);
                    }
                    for (int n51 = 0; n51 < textLines.length; ++n51) {
                        // Detail lines start one row down, below the progress line.
                        graphics.drawString(textLines[n51], n48 + 5, n43 + 4 + lineHeight * (n51 + 1),
                                0);
                    }
                    break;
                }
                break;
            }
            case 17: {
                this.drawWindow(graphics, 0, 0, screenWidth, screenHeight - headerImage.getHeight());
                final int n52 = screenHeight - headerImage.getHeight() - this.layout[55] - 1;
                drawArrow(graphics,
                        screenWidth - borderImage.getWidth() - this.layout[18] - this.layout[54], n52,
                        false);
                drawBlackBox(graphics, 5, 9, 165, 180);
                // Element 0 of a mapPoints row is a text index, and a negative value means the row
                // has nothing to show. In that case entry 39 of the text table is drawn instead.
                if (GameState.transitions.nodes[this.mapNode][0] > -1) {
                    // Elements 1 and 2 of each point are offsets from the image origin at (8, 13).
                    // The cursor is drawn 4 left and 17 above the chosen point.
                    graphics.drawImage(dituImage, 8, 13, 0);
                    graphics.setColor(16777215);
                    graphics.drawString("修罗界", screenWidth / 2, 190, 17);
                    graphics.drawString(GameState.transitions.texts[GameState.transitions.nodes[this.mapNode][0]],
                            screenWidth / 2, 165 + (17 - lineHeight) / 2, 17);
                    final int n53 = 8 + GameState.transitions.nodes[this.mapNode][1]
                            - 4;
                    final int n54 = 13 + GameState.transitions.nodes[this.mapNode][2]
                            - 17;
                    // The marker for ActionNpc.currentPoint is offset by 7 in both directions to
                    // centre a 15 by 15 frame on the point.
                    final int n55 = 8 + GameState.transitions.nodes[GameState.currentPoint][1] - 7;
                    final int n56 = 13 + GameState.transitions.nodes[GameState.currentPoint][2] - 7;
                    // Chooses one of four 15-pixel frames laid side by side in animFrames,
                    // advancing with ActionNpc.frameCount.
                    ResourceUtil.drawTransformed(graphics, animFrames, 15 * (GameState.frameTick % 4), 0, 15, 15,
                            n55, n56, 0);
                    // the cursor bobs up for half of the animation cycle
                    if (GameState.frameTick % 4 < 2) {
                        graphics.drawImage(cursorImage, n53, n54 - 2, 0);
                        break;
                    }
                    graphics.drawImage(cursorImage, n53, n54, 0);
                    break;
                } else {
                    graphics.setColor(16777215);
                    graphics.drawString(GameState.transitions.texts[39], 8, 13, 0);
                    break;
                }
            }
            case 18: {
                final Graphics graphics5 = graphics;
                final int n24 = screenWidth * 2 / 3;
                final int n57 = screenWidth;
                final int n58 = n24;
                // A popup two thirds of the screen wide, with room for a title and one row of two
                // options.
                final int n59 = lineHeight * 2 + 20;
                final int n60 = (screenWidth - n58) / 2;
                final int n28 = (screenHeight - n59) / 2;
                this.drawWindow(graphics5, n60, n28, n58, n59);
                graphics.setColor(10386762);
                graphics.drawString("请选择操作", screenWidth / 2, n28 + 6, 17);
                if (this.shopOption == 0) {
                    graphics.setColor(16708042);
                } else {
                    graphics.setColor(10386762);
                }
                // The two options sit two character widths left and right of centre, and the
                // option matching shopOption gets the highlight colour.
                graphics.drawString("买入", n57 / 2 - (charWidth << 1), n28 + 10 + lineHeight,
                        17);
                if (this.shopOption == 1) {
                    graphics.setColor(16708042);
                } else {
                    graphics.setColor(10386762);
                }
                graphics.drawString("卖出", n57 / 2 + (charWidth << 1), n28 + 10 + lineHeight,
                        17);
                break;
            }
            case 19:
            case 20: {
                this.paintShop(graphics);
                break;
            }
            case 21: {
                this.paintShop(graphics);
                final Graphics graphics6 = graphics;
                // Any exception while building the popup, such as selectedIndex falling outside
                // buttonLabels, ends the paint with the shop drawn underneath and no popup.
                try {
                    final int n61 = screenWidth * 2 / 3;
                    final int n62 = (screenWidth - n61) / 2;
                    final int n63 = (screenHeight - 50) / 2;
                    final int width2 = n61;
                    final int height2 = 50;
                    this.drawWindow(graphics6, n62, n63, width2, height2);
                    graphics.setColor(10452552);
                    graphics.drawString(this.buttonLabels[this.selectedIndex], n62 + 16, n63 + 3,
                            0);
                    ResourceUtil.drawTransformed(graphics, uiSheet, this.layout[140], this.layout[141],
                            this.layout[142], this.layout[143], n62 + 16, n63 + 3 + lineHeight + 1, 0);
                    ResourceUtil.drawTransformed(graphics, uiSheet, this.layout[144], this.layout[145],
                            this.layout[146], this.layout[147], n62 + 16, n63 + 3 + (lineHeight << 1) + 3
                            + this.layout[147], 0);
                    // Painting rewrites quantity: in state 19 it is set to 0 when gold is below
                    // the unit price, and in state 20 with tabCursor 0 it is fixed at 1.
                    if (this.gold < this.price && ResourceLoader.previousState == 19) {
                        this.quantity = 0;
                    }
                    if (ResourceLoader.previousState == 20 && this.tabCursor == 0) {
                        this.quantity = 1;
                    }
                    graphics.drawString("个", n62 + 16 + (charWidth << 1), n63 + 3
                            + this.layout[147] + lineHeight + 1, 0);
                    graphics.drawString("价钱", n62 + 16 + (charWidth << 2) + 2, n63 + 3
                            + this.layout[147] + lineHeight + 1, 0);
                    graphics.setColor(16773579);
                    // The count starts 1 pixel in. The unit label sits after two characters, the
                    // price label after four characters plus 2, and the total (quantity times
                    // price) after six characters plus 2.
                    graphics.drawString(Integer.toString(this.quantity), n62 + 16 + 1, n63 + 3
                            + this.layout[147] + lineHeight + 1, 0);
                    graphics.drawString(Integer.toString(this.quantity * this.price), n62 + 16
                            + charWidth * 6 + 2, n63 + 3 + this.layout[147] + lineHeight
                            + 1, 0);
                    break;
                } catch (Exception ex) {
                    return;
                }
            }
            case 22: {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(2037253);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawBackground(graphics, false);
                drawFrame(graphics, headerImage.getHeight());
                drawOptionList(graphics,
                        headerImage.getHeight() + (this.layout[3] - lineHeight) / 2);
                // Repeats the state-0 frame and icon layout, but splits the list at 35 percent and
                // uses itemCount and itemNames.
                int n65 = borderImage.getWidth() + this.layout[2];
                int n66 = borderImage.getWidth() + this.layout[2]
                        + iconImage2.getWidth() + 3;
                int n67 = headerImage.getHeight() + this.layout[3] + 3;
                int n69 = 1;
                int n70;
                int n71;
                if (iconImage2.getHeight() > lineHeight * 3 + 2) {
                    n70 = headerImage.getHeight() + this.layout[3] + 3;
                    n69 = (iconImage2.getHeight() - lineHeight * 3) / 2;
                    n71 = n70 + iconImage2.getHeight() + 2;
                } else {
                    n70 = headerImage.getHeight() + this.layout[3] + 3
                            + (lineHeight * 3 + 2 - iconImage2.getHeight()) / 2;
                    n71 = headerImage.getHeight() + this.layout[3] + lineHeight * 3 + 2 + 2;
                }
                final int n72 = borderImage.getWidth() + 2;
                final int n73 = n71 + lineHeight + 3;
                final int n74 = screenWidth - (borderImage.getWidth() + 2 << 1);
                final int n75 = screenHeight - n73 - headerImage.getHeight() - this.layout[55] - 4;
                borderImage.getWidth();
                final int n76 = screenHeight - headerImage.getHeight() - this.layout[55] - 1;
                final int n77 = screenWidth - borderImage.getWidth() - this.layout[18] - this.layout[54];
                drawTabIcon(graphics, n65, n70);
                drawStatBars(graphics, n66, n67, n69);
                drawHeader(graphics, n65, n71, 10);
                drawScrollBar(graphics, n72, n73, n74, n75, 35, this.itemCount);
                drawItemList(graphics, n72, n73, n74, n75, 35, this.itemNames);
                // n78 is the left edge of the right-hand panel past the 35 percent name column and
                // a border, and n80 is that panel's width.
                final int n78 = n72 + n74 * 35 / 100 + borderImage.getWidth() + 2;
                final int n79 = n73 + headerImage.getHeight();
                final int n80 = n74 - (n78 - n72) - borderImage.getWidth();
                headerImage.getHeight();
                // The four labels start directly below the wrapped lines, assuming lines.length
                // rows of lineHeight. paintLines is given a width of eight characters.
                final int n81 = this.lines.length * lineHeight;
                final int n82 = n78 + 2;
                final int n83 = n79 + n81;
                final int n84 = n78 + n80 - 2;
                paintLines(graphics, this.lines, n78, n79, n80, n81, charWidth << 3, 10321225);
                graphics.setColor(10321225);
                graphics.drawString("等级", n82, n83, 0);
                graphics.drawString("熟练度", n82, n83 + lineHeight, 0);
                graphics.drawString("消耗魔法值", n82, n83 + (lineHeight << 1), 0);
                graphics.drawString("冷却时间", n82, n83 + lineHeight * 3, 0);
                graphics.setColor(13619398);
                // Values are right-aligned to n84, 2 pixels inside the panel's right edge.
                graphics.drawString(this.detailText, n84, n83, 24);
                // proficiency bar background
                graphics.setColor(6579038);
                // The bar is three 1-pixel lines just above the third label row. It starts three
                // characters plus 2 right of the label column and ends at n84.
                graphics.drawLine(n82 + charWidth * 3 + 2,
                        n83 + (lineHeight << 1) - 7, n84, n83 + (lineHeight << 1) - 7);
                graphics.drawLine(n82 + charWidth * 3 + 2,
                        n83 + (lineHeight << 1) - 6, n84, n83 + (lineHeight << 1) - 6);
                graphics.drawLine(n82 + charWidth * 3 + 2,
                        n83 + (lineHeight << 1) - 5, n84, n83 + (lineHeight << 1) - 5);
                graphics.setColor(8554110);
                // Fill length is the bar width plus 1, times hintIndex, divided by 10, clamped to
                // the bar end. Example: a bar from x 50 to 149 with hintIndex 4 gives 100*4/10 =
                // 40 pixels. A hintIndex of 13 would give 130, clamped to 99.
                int max = (n84 - (n82 + charWidth * 3 + 2) + 1) * this.hintIndex / 10;
                if (n82 + charWidth * 3 + 2 + max > n84) {
                    max = n84 - (n82 + charWidth * 3 + 2);
                }
                // The top fill line uses one colour and the two lower lines another, and nothing
                // is filled when hintIndex is a multiple of 10.
                if (this.hintIndex % 10 != 0) {
                    graphics.drawLine(n82 + charWidth * 3 + 2,
                            n83 + (lineHeight << 1) - 7,
                            n82 + charWidth * 3 + 2 + max,
                            n83 + (lineHeight << 1) - 7);
                    graphics.setColor(16316658);
                    graphics.drawLine(n82 + charWidth * 3 + 2,
                            n83 + (lineHeight << 1) - 6,
                            n82 + charWidth * 3 + 2 + max,
                            n83 + (lineHeight << 1) - 6);
                    graphics.drawLine(n82 + charWidth * 3 + 2,
                            n83 + (lineHeight << 1) - 5,
                            n82 + charWidth * 3 + 2 + max,
                            n83 + (lineHeight << 1) - 5);
                }
                graphics.setColor(13619398);
                if (this.manaCost.equals("-1")) {
                    this.manaCost = "0";
                }
                graphics.drawString(this.manaCost, n84, n83 + (lineHeight << 1), 24);
                graphics.drawString(this.speedLevel, n84, n83 + lineHeight * 3,
                        24);
                drawArrow(graphics, n77, n76, false);
                break;
            }
            default:
                break;
        }
    }

    /*
     * Runs a multi-screen party menu as a byte state machine. update2 is polled, reads key presses
     * through ActionNpc, moves tab and row cursors with scroll clamping, and on confirm or back
     * changes screen through setState. setState records previousState, so the confirmation and notice
     * screens can return to whichever list opened them. The member tabs skip members whose flags entry
     * is not 1, and tabIndex picks which of the five member singletons receives stat writes. The item
     * screens read and mutate Inventory vectors whose elements are short[] rows, then call the class's
     * load and rebuild helpers so the lists match the changed inventory.
     */
	private static int lineSpacing;
	private static byte hasSave;
	public static int stageMode;

	public static byte displayMode;

	public byte subState;
	public boolean needsRedraw;

	private boolean active;
	/**
	 * Current menu screen. update2 switches on it, and only setState writes it here.
	 */
	private static byte state;

	/**
	 * Screen that was active before the last setState call. States 10, 11 and 21 return to it, and
	 * states 10 and 21 also branch on it.
	 */
	private static byte previousState;

	private short memberCount;
	private String[] texts;
	private int visibleTabs;

	private int tabScroll;
	private int tabCursor;
	/**
	 * Base values that item bonuses are added to when states 10 and 13 write member stats. Attack
	 * is the exception: state 10 adds its bonus to the member's present attack.
	 */
	private short baseDefense;
	private short baseMagicAttack;

	private short baseMagicDefense;

	private short baseSpeed;
	private short baseHitRate;

	private short baseDodgeRate;

	private short baseCritRate;
	/**
	 * Values that state 9 adds an item's first and second row values to before passing the sums to
	 * the member setters.
	 */
	private int currentHp;

	private int currentMp;
	private int money;
	private static String[] equipMenuLabels;

	private short[] values;

	/**
	 * Row count used to clamp the row cursor in states 2, 3, 4 to 8 and the shop. Leaving a
	 * sub-list for state 0 resets it to the main menu length.
	 */
	private int listSize;
	/**
	 * Choice on a yes/no screen. Each path into states 9, 10 and 13 sets it to false first, so the
	 * dialog opens on No.
	 */
	private boolean confirmYes;
	/**
	 * Parallel arrays built in state 3. entryTypes holds 0 for an equipped item or 1 to 4 for
	 * category 11 to 14; entryIndices holds the element index inside that vector; entryNames holds
	 * the display names.
	 */
	private short[] entryTypes;
	private short[] entryIndices;
	private String[] entryNames;
	private int entryCursor;
	private int entryScroll;
	private int visibleEntries;
	/**
	 * Row of the highlighted item in states 4 to 8. Index 0 equal to 9999 blocks confirmation, and
	 * state 10 reads its bonuses at 1, 2 and 7 to 11.
	 */
	private short[] itemData;
	/**
	 * Length of the slot list shown in states 15 and 16, and how many of its rows fit on screen.
	 * Both are zero when the list is empty, which turns off row movement.
	 */
	private byte slotCount;

	private byte visibleSlots;

	/**
	 * Index into ActionNpc.transitions.nodes for the map screen. Columns 3 to 6 hold the neighbour
	 * for each direction, or -1 for none.
	 */
	private short mapNode;
	private short shopOption;
	private String[] shopItems;
	/**
	 * Price per unit. State 21 divides money by it, so it must be nonzero before that screen
	 * handles the quantity keys.
	 */
	private short unitPrice;
	private short maxSellCount;
	private String[] infoTexts;
	private short frameCount;
	private static short arrowTick;
	public static boolean refreshFlag;

	/**
	 * Rows listed in state 22. highlightCount bounds the cursor and highlightRow.length bounds the
	 * scroll.
	 */
	private short[] highlightRow;
	private short highlightCount;
	private String[] highlightTexts;

	// Switches the menu state and remembers the state that was left.
	public static void setState(byte newState) {
		// previousState is overwritten on every call. Two setState calls in one update therefore
		// leave previousState holding the intermediate state rather than the screen the update
		// began on.
		previousState = ResourceLoader.state;
		ResourceLoader.state = newState;
	}

	/**
	 * Handles one round of input for the current screen. Key checks inside a case are mostly
	 * independent, so several keys pressed together all apply, and checks later in the same case
	 * still run after an earlier one has changed state. The map screen is the exception: its
	 * else-if chain follows only the first direction found.
	 */
	public final void update2() {
		switch (state) {
		// ===== State 0: main menu =====
		case 0:
			if (GameState.isKeyPressed(10) || GameState.isKeyPressed(4)) {
				// Left moves the visible tab cursor (clamped at 0) and, separately, moves tabIndex
				// to the nearest lower member whose flag is 1. With flags {1,0,1,1,0} and tabIndex
				// 2, left lands on 0. If no lower member qualifies, tabIndex stays put.
				tabCursor--;
				if (tabCursor < 0)
					tabCursor = 0;
				if (tabCursor < tabScroll)
					tabScroll = tabCursor;
				for (int i = tabIndex - 1; i >= 0; i--) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
			}
			if (GameState.isKeyPressed(12) || GameState.isKeyPressed(6)) {
				// Scrolling starts once the cursor reaches visibleTabs and is clamped to
				// memberCount - visibleTabs. With 4 members and 3 visible, cursor 3 gives
				// tabScroll 1, and further presses keep it at 1. The member scan stops at index 4.
				tabCursor++;
				if (tabCursor > memberCount - 1)
					tabCursor = memberCount - 1;
				if (tabCursor >= visibleTabs) {
					tabScroll++;
					if (tabScroll > memberCount - visibleTabs)
						tabScroll = memberCount - visibleTabs;
				}
				for (int i = tabIndex + 1; i < 5; i++) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
			}
			if (GameState.isKeyPressed(11) || GameState.isKeyPressed(2)) {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = 0;
				if (selectedIndex < rowScroll)
					rowScroll = selectedIndex;
			}
			if (GameState.isKeyPressed(13) || GameState.isKeyPressed(8)) {
				// The row cursor is clamped to the last label, and the window scrolls by one per
				// press once the cursor is past the first page. With 7 labels and 5 visible rows,
				// rows 5 and 6 give rowScroll 1 and 2.
				selectedIndex++;
				if (selectedIndex > mainMenuLabels.length - 1)
					selectedIndex = mainMenuLabels.length - 1;
				if (selectedIndex >= visibleRows) {
					rowScroll++;
					if (rowScroll > mainMenuLabels.length - visibleRows)
						rowScroll = mainMenuLabels.length - visibleRows;
				}
			}
			if (GameState.isConfirmPressed() || GameState.isKeyPressed(17)) {
				// Each main-menu row prepares its data before switching screen, so the target
				// state draws from freshly loaded lists.
				switch (selectedIndex) {
				case 0:
					loadCurrentItem();
					setState((byte) 1);
					break;
				case 1:
					loadItems();
					setState((byte) 2);
					break;
				case 2:
					resetAndLoad();
					setState((byte) 22);
					break;
				case 3:
					resetScroll();
					visibleSlots = 0;
					slotCount = 0;
					// The slot table is counted up to its first row whose column 0 is -1, so -1
					// ends the list.
					for (int i = 0; i < BattleState.getInstance().slots.length
							&& BattleState.getInstance().slots[i][0] != -1; i++) {
						slotCount++;
					}
					if (slotCount != 0) {
						// Rows that fit are the screen height minus fixed margins, two line
						// heights and the layout[143] and layout[147] sizes, divided by the line
						// spacing. With height 320, spacing 20 and both layout values 10, that is
						// 199 / 20 = 9 rows. With 12 slots the list then opens with rowScroll 3
						// and the cursor on the last entry.
						visibleSlots = (byte) ((screenHeight - 20 - (lineHeight * 2 + 8) - 3 - 16
								- 8 - layout[143] - layout[147] - 6) / lineHeight);
						rowScroll = slotCount - visibleSlots;
						if (rowScroll < 0) {
							rowScroll = 0;
						}
						selectedIndex = slotCount - 1;
					}
					loadWeaponDetail();
					setState((byte) 15);
					break;
				case 4:
					mapNode = GameState.currentPoint;
					setState((byte) 17);
					break;
				case 5:
					initItemLists();
					setState((byte) 3);
					break;
				case 6:
					resetScroll();
					visibleSlots = 0;
					slotCount = 0;
					for (int i = 0; i < BattleState.getInstance().queue.length
							&& BattleState.getInstance().queue[i][0] != -1; i++) {
						slotCount++;
					}
					if (slotCount != 0) {
						// Same fit calculation but with three line heights reserved. Unlike the
						// slot list, this one opens at the top.
						visibleSlots = (byte) ((screenHeight - 20 - (lineHeight * 3 + 8) - 3 - 16
								- 8 - layout[143] - layout[147] - 6) / lineHeight);
						rowScroll = 0;
						selectedIndex = 0;
					}
					loadArmorDetail();
					setState((byte) 16);
					break;
				default:
					break;
				}
			}
			// Back from the main menu leaves the menu entirely: the key state is reset, the exit
			// request cleared and the caches released.
			if (GameState.isKeyPressed(18)) {
				resetScroll();
				GameState.setKeyState((byte) 0);
				GameState.exitRequested = false;
				clearCaches();
				return;
			}
			break;
		// ===== State 1: equipment category menu =====
		case 1:
			if (GameState.isKeyPressed(10) || GameState.isKeyPressed(4)) {
				tabCursor--;
				if (tabCursor < 0)
					tabCursor = 0;
				if (tabCursor < tabScroll)
					tabScroll = tabCursor;
				for (int i = tabIndex - 1; i >= 0; i--) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
				// loadCurrentItem runs after loadStats on every tab and row move, so the equipment
				// summary follows the newly chosen member and row.
				loadCurrentItem();
			}
			if (GameState.isKeyPressed(12) || GameState.isKeyPressed(6)) {
				tabCursor++;
				if (tabCursor > memberCount - 1)
					tabCursor = memberCount - 1;
				if (tabCursor >= visibleTabs) {
					tabScroll++;
					if (tabScroll > memberCount - visibleTabs)
						tabScroll = memberCount - visibleTabs;
				}
				for (int i = tabIndex + 1; i < 5; i++) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
				loadCurrentItem();
			}
			if (GameState.isKeyPressed(11) || GameState.isKeyPressed(2)) {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = 0;
				if (selectedIndex < rowScroll)
					rowScroll = selectedIndex;
				loadCurrentItem();
			}
			if (GameState.isKeyPressed(13) || GameState.isKeyPressed(8)) {
				selectedIndex++;
				if (selectedIndex > equipNames.length - 1)
					selectedIndex = equipNames.length - 1;
				if (selectedIndex >= visibleRows) {
					rowScroll++;
					if (rowScroll > equipNames.length - visibleRows)
						rowScroll = equipNames.length - visibleRows;
				}
				loadCurrentItem();
			}
			if (GameState.isConfirmPressed() || GameState.isKeyPressed(17)) {
				// Rows 0 to 4 map to categories 11 to 15 and states 4 to 8. An empty category
				// returns at once to notice state 11, skipping the list setup below. The inner
				// break only leaves this switch, so a non-empty category falls through to
				// resetScroll, loadTabItems and loadStatPreview.
				switch (selectedIndex) {
				case 0:
					if (Inventory.getInstance().category11Slots.size() > 0) {
						setState((byte) 4);
						break;
					}
					setState((byte) 11);
					return;
				case 1:
					if (Inventory.getInstance().category12Slots.size() > 0) {
						setState((byte) 5);
						break;
					}
					setState((byte) 11);
					return;
				case 2:
					if (Inventory.getInstance().category13Slots.size() > 0) {
						setState((byte) 6);
						break;
					}
					setState((byte) 11);
					return;
				case 3:
					if (Inventory.getInstance().category14Slots.size() > 0) {
						setState((byte) 7);
						break;
					}
					setState((byte) 11);
					return;
				case 4:
					if (Inventory.getInstance().category15Slots.size() > 0) {
						setState((byte) 8);
						break;
					}
					setState((byte) 11);
					return;
				default:
					break;
				}
				resetScroll();
				loadTabItems();
				loadStatPreview();
			}
			if (GameState.isKeyPressed(18)) {
				resetScroll();
				setState((byte) 0);
				// Restores the main menu row count because listSize was last set for a sub-list.
				listSize = mainMenuLabels.length;
				return;
			}
			break;
		// ===== State 2: usable items =====
		case 2:
			if (GameState.isKeyPressed(10) || GameState.isKeyPressed(4)) {
				tabCursor--;
				if (tabCursor < 0)
					tabCursor = 0;
				if (tabCursor < tabScroll)
					tabScroll = tabCursor;
				for (int i = tabIndex - 1; i >= 0; i--) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
				// After a member change, listSize is refreshed from the material list so the row
				// clamp matches it.
				listSize = Inventory.getInstance().materialSlots.size();
			}
			if (GameState.isKeyPressed(12) || GameState.isKeyPressed(6)) {
				tabCursor++;
				if (tabCursor > memberCount - 1)
					tabCursor = memberCount - 1;
				if (tabCursor >= visibleTabs) {
					tabScroll++;
					if (tabScroll > memberCount - visibleTabs)
						tabScroll = memberCount - visibleTabs;
				}
				for (int i = tabIndex + 1; i < 5; i++) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
				listSize = Inventory.getInstance().materialSlots.size();
			}
			if (GameState.isKeyPressed(11) || GameState.isKeyPressed(2)) {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = 0;
				if (selectedIndex < rowScroll)
					rowScroll = selectedIndex;
				updateDescription();
			}
			if (GameState.isKeyPressed(13) || GameState.isKeyPressed(8)) {
				selectedIndex++;
				if (selectedIndex > listSize - 1)
					selectedIndex = listSize - 1;
				if (selectedIndex >= visibleRows) {
					rowScroll++;
					if (rowScroll > listSize - visibleRows)
						rowScroll = listSize - visibleRows;
				}
				updateDescription();
			}
			if (GameState.isConfirmPressed() || GameState.isKeyPressed(17)) {
				// Using an item needs at least one material row; otherwise confirm does nothing.
				if (Inventory.getInstance().materialSlots.size() == 0)
					return;
				confirmYes = false;
				setState((byte) 9);
			}
			if (GameState.isKeyPressed(18)) {
				resetScroll();
				listSize = mainMenuLabels.length;
				setState((byte) 0);
				return;
			}
			break;
		// ===== State 3: items that can be fitted =====
		case 3: {
			if (GameState.isKeyPressed(10) || GameState.isKeyPressed(4)) {
				tabCursor--;
				if (tabCursor < 0)
					tabCursor = 0;
				if (tabCursor < tabScroll)
					tabScroll = tabCursor;
				for (int i = tabIndex - 1; i >= 0; i--) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
				listSize = Inventory.getInstance().consumableSlots.size();
			}
			if (GameState.isKeyPressed(12) || GameState.isKeyPressed(6)) {
				tabCursor++;
				if (tabCursor > memberCount - 1)
					tabCursor = memberCount - 1;
				if (tabCursor >= visibleTabs) {
					tabScroll++;
					if (tabScroll > memberCount - visibleTabs)
						tabScroll = memberCount - visibleTabs;
				}
				for (int i = tabIndex + 1; i < 5; i++) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
				listSize = Inventory.getInstance().consumableSlots.size();
			}
			if (GameState.isKeyPressed(11) || GameState.isKeyPressed(2)) {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = 0;
				if (selectedIndex < rowScroll)
					rowScroll = selectedIndex;
				updateDescription();
			}
			if (GameState.isKeyPressed(13) || GameState.isKeyPressed(8)) {
				selectedIndex++;
				if (selectedIndex > listSize - 1)
					selectedIndex = listSize - 1;
				if (selectedIndex >= visibleRows) {
					rowScroll++;
					if (rowScroll > listSize - visibleRows)
						rowScroll = listSize - visibleRows;
				}
				updateDescription();
			}
			// Back does not return, so if confirm is also pressed in the same call, the target
			// list below is still built and state 12 replaces state 0.
			if (GameState.isKeyPressed(18)) {
				resetScroll();
				loadStats();
				setState((byte) 0);
			}
			if (!GameState.isConfirmPressed() && !GameState.isKeyPressed(17)) {
				break;
			}
			if (Inventory.getInstance().consumableSlots.size() == 0)
				return;
			entryCursor = 0;
			entryScroll = 0;
			visibleEntries = 0;
			confirmYes = false;
			// Scratch arrays hold up to 100 candidates; more matches than that would overflow
			// them. The names are then copied into an exact-size entryNames array.
			entryIndices = new short[100];
			String[] names = new String[100];
			entryTypes = new short[100];
			// Collect every item that could take the selected item: first the equipped ones
			// of the current member, then the items of each equipment category.
			int eqSize = Inventory.getInstance().equippedItems.size();
			int count = 0;
			// Only rows with a positive value at index 4 qualify. Equipped rows must also have
			// index 1 equal to tabIndex, so only the current member's equipped items are listed.
			// Category 15 is not scanned.
			for (int k = 0; k < eqSize; k++) {
				if (((short[]) Inventory.getInstance().equippedItems.elementAt(k))[4] > 0
						&& ((short[]) Inventory.getInstance().equippedItems.elementAt(k))[1] == tabIndex) {
					entryTypes[count] = 0;
					entryIndices[count] = (short) k;
					names[count] = Inventory.getInstance().getItemInfo(
							((short[]) Inventory.getInstance().equippedItems.elementAt(k))[0])[0];
					count++;
				}
			}
			int size1 = Inventory.getInstance().category11Slots.size();
			for (int k = 0; k < size1; k++) {
				if (((short[]) Inventory.getInstance().category11Slots.elementAt(k))[4] > 0) {
					entryTypes[count] = 1;
					entryIndices[count] = (short) k;
					names[count] = Inventory.getInstance().getItemInfo(
							((short[]) Inventory.getInstance().category11Slots.elementAt(k))[0])[0];
					count++;
				}
			}
			int size2 = Inventory.getInstance().category12Slots.size();
			for (int k = 0; k < size2; k++) {
				if (((short[]) Inventory.getInstance().category12Slots.elementAt(k))[4] > 0) {
					entryTypes[count] = 2;
					entryIndices[count] = (short) k;
					names[count] = Inventory.getInstance().getItemInfo(
							((short[]) Inventory.getInstance().category12Slots.elementAt(k))[0])[0];
					count++;
				}
			}
			int size3 = Inventory.getInstance().category13Slots.size();
			for (int k = 0; k < size3; k++) {
				if (((short[]) Inventory.getInstance().category13Slots.elementAt(k))[4] > 0) {
					entryTypes[count] = 3;
					entryIndices[count] = (short) k;
					names[count] = Inventory.getInstance().getItemInfo(
							((short[]) Inventory.getInstance().category13Slots.elementAt(k))[0])[0];
					count++;
				}
			}
			int size4 = Inventory.getInstance().category14Slots.size();
			for (int k = 0; k < size4; k++) {
				if (((short[]) Inventory.getInstance().category14Slots.elementAt(k))[4] > 0) {
					entryTypes[count] = 4;
					entryIndices[count] = (short) k;
					names[count] = Inventory.getInstance().getItemInfo(
							((short[]) Inventory.getInstance().category14Slots.elementAt(k))[0])[0];
					count++;
				}
			}
			entryNames = new String[count];
			for (int k = 0; k < count; k++) {
				entryNames[k] = names[k];
			}
			setState((byte) 12);
			return;
		}
		// ===== States 4-8: items of one equipment category =====
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			// left and right keys are polled but change nothing here
			if (!GameState.isKeyPressed(10)) {
				GameState.isKeyPressed(4);
			}
			if (!GameState.isKeyPressed(12)) {
				GameState.isKeyPressed(6);
			}
			// Back switches to state 1 without returning, so the row keys below can still run this
			// call.
			if (GameState.isKeyPressed(18)) {
				resetScroll();
				loadCurrentItem();
				setState((byte) 1);
			}
			if (GameState.isKeyPressed(11) || GameState.isKeyPressed(2)) {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = 0;
				if (selectedIndex < rowScroll)
					rowScroll = selectedIndex;
				// loadTabItems and loadStatPreview refresh itemFlags and the preview for the new
				// row, which also changes the 9999 check below.
				loadTabItems();
				loadStatPreview();
			}
			if (GameState.isKeyPressed(13) || GameState.isKeyPressed(8)) {
				selectedIndex++;
				if (selectedIndex > listSize - 1)
					selectedIndex = listSize - 1;
				if (selectedIndex >= visibleRows) {
					rowScroll++;
					if (rowScroll > listSize - visibleRows)
						rowScroll = listSize - visibleRows;
				}
				loadTabItems();
				loadStatPreview();
			}
			// Confirm is ignored while itemFlags[0] is 9999. Otherwise the equip dialog opens with
			// previousState set to this category state, which state 10 relies on to find the
			// source vector.
			if (!GameState.isConfirmPressed() && !GameState.isKeyPressed(17) || itemFlags[0] == 9999) {
				break;
			}
			confirmYes = false;
			setState((byte) 10);
			return;
		// ===== State 9: confirm using an item =====
		case 9: {
			if (GameState.isKeyPressed(10) || GameState.isKeyPressed(4))
				confirmYes = true;
			if (GameState.isKeyPressed(12) || GameState.isKeyPressed(6))
				confirmYes = false;
			if (!GameState.isConfirmPressed() && !GameState.isKeyPressed(17)) {
				break;
			}
			if (confirmYes) {
				// The item's findRow result supplies the amounts at indexes 1 and 2. These are
				// added to the HP and MP that loadStats read (cameraX, cameraY) and passed to the
				// setters of the member object picked by tabIndex.
				short itemId = ((short[]) Inventory.getInstance().materialSlots.elementAt(selectedIndex))[0];
				short hpGain = Inventory.getInstance().findRow(itemId)[1];
				short mpGain = Inventory.getInstance().findRow(itemId)[2];
				switch (tabIndex) {
				case 0:
					BattleScreen.getInstance().setHp(cameraX + hpGain);
					BattleScreen.getInstance().setMp(cameraY + mpGain);
					break;
				case 1:
					SkillScreen.getInstance().setMp(cameraX + hpGain);
					SkillScreen.getInstance().setHp(cameraY + mpGain);
					break;
				case 2:
					Hero.getInstance().setEnergy(cameraX + hpGain);
					Hero.getInstance().setHp(cameraY + mpGain);
					break;
				case 3:
					SkillMenu.getInstance().setCurSp(cameraX + hpGain);
					SkillMenu.getInstance().setCurLife(cameraY + mpGain);
					break;
				case 4:
					HeiChaoSkillScreen.getInstance().setCurHp(cameraX + hpGain);
					HeiChaoSkillScreen.getInstance().setCurMp(cameraY + mpGain);
					break;
				default:
					break;
				}
				((short[]) Inventory.getInstance().materialSlots.elementAt(selectedIndex))[1]--;
				if (((short[]) Inventory.getInstance().materialSlots.elementAt(selectedIndex))[1] == 0) {
					Inventory.getInstance();
					Inventory.removeAt(Inventory.getInstance().materialSlots, (short) selectedIndex);
				}
			}
			// Yes and No both end here, reloading stats and items and going back to the item list.
			loadStats();
			loadItems();
			setState((byte) 2);
			return;
		}
		// ===== State 10: confirm equipping an item =====
		case 10: {
			if (GameState.isKeyPressed(10) || GameState.isKeyPressed(4))
				confirmYes = true;
			if (GameState.isKeyPressed(12) || GameState.isKeyPressed(6))
				confirmYes = false;
			if (!GameState.isConfirmPressed() && !GameState.isKeyPressed(17)) {
				break;
			}
			if (confirmYes) {
				switch (tabIndex) {
				case 0:
					// Attack is the member's present attack plus itemFlags[1]. Every other stat is
					// the value the hub shows plus the item's difference, through the setter at
					// its getter's place.
					BattleScreen.getInstance().setAttack((short) (BattleScreen.getInstance().getAttack() + itemFlags[1]));
					BattleScreen.getInstance().setAttackPower((short) (anchorX + itemFlags[7]));
					BattleScreen.getInstance().setDefense((short) (agility + itemFlags[2]));
					BattleScreen.getInstance().setMagic((short) (anchorW + itemFlags[8]));
					BattleScreen.getInstance().setHit((short) (anchorH + itemFlags[9]));
					BattleScreen.getInstance().setEvade((short) (anchorD + itemFlags[10]));
					BattleScreen.getInstance().setLuck((short) (anchorE + itemFlags[11]));
					break;
				case 1:
					SkillScreen.getInstance().setEnergy((short) (SkillScreen.getInstance().getAttack() + itemFlags[1]));
					SkillScreen.getInstance().setAttack((short) (anchorX + itemFlags[7]));
					SkillScreen.getInstance().setDefense((short) (agility + itemFlags[2]));
					SkillScreen.getInstance().setSpeed((short) (anchorW + itemFlags[8]));
					SkillScreen.getInstance().setAgility((short) (anchorH + itemFlags[9]));
					SkillScreen.getInstance().setSkillPoints((short) (anchorD + itemFlags[10]));
					SkillScreen.getInstance().setLuck((short) (anchorE + itemFlags[11]));
					break;
				case 2:
					Hero.getInstance().setVitality((short) (Hero.getInstance().getAttack() + itemFlags[1]));
					Hero.getInstance().setAttack((short) (anchorX + itemFlags[7]));
					Hero.getInstance().setDefense((short) (agility + itemFlags[2]));
					Hero.getInstance().setSpeed((short) (anchorW + itemFlags[8]));
					Hero.getInstance().setIntellect((short) (anchorH + itemFlags[9]));
					Hero.getInstance().setLuck((short) (anchorD + itemFlags[10]));
					Hero.getInstance().setStamina((short) (anchorE + itemFlags[11]));
					break;
				case 3:
					SkillMenu.getInstance().setDefense((short) (SkillMenu.getInstance().getAttack() + itemFlags[1]));
					SkillMenu.getInstance().setDefenseBonus((short) (anchorX + itemFlags[7]));
					SkillMenu.getInstance().setSpeed((short) (agility + itemFlags[2]));
					SkillMenu.getInstance().setAttackBonus((short) (anchorW + itemFlags[8]));
					SkillMenu.getInstance().setPower((short) (anchorH + itemFlags[9]));
					SkillMenu.getInstance().setMagic((short) (anchorD + itemFlags[10]));
					SkillMenu.getInstance().setLuck((short) (anchorE + itemFlags[11]));
					break;
				case 4:
					HeiChaoSkillScreen.getInstance().setCost((short) (HeiChaoSkillScreen.getInstance().getAttack() + itemFlags[1]));
					HeiChaoSkillScreen.getInstance().setPower((short) (anchorX + itemFlags[7]));
					HeiChaoSkillScreen.getInstance().setSpeed((short) (agility + itemFlags[2]));
					HeiChaoSkillScreen.getInstance().setMp((short) (anchorW + itemFlags[8]));
					HeiChaoSkillScreen.getInstance().setRange((short) (anchorH + itemFlags[9]));
					HeiChaoSkillScreen.getInstance().setDefense((short) (anchorD + itemFlags[10]));
					HeiChaoSkillScreen.getInstance().setStock((short) (anchorE + itemFlags[11]));
					break;
				default:
					break;
				}
				Vector slots = new Vector();
				// previousState is one of 4 to 8 because state 10 is entered only from those
				// screens. It names the category vector that selectedRow indexes into.
				switch (previousState) {
				case 4:
					slots = Inventory.getInstance().category11Slots;
					break;
				case 5:
					slots = Inventory.getInstance().category12Slots;
					break;
				case 6:
					slots = Inventory.getInstance().category13Slots;
					break;
				case 7:
					slots = Inventory.getInstance().category14Slots;
					break;
				case 8:
					slots = Inventory.getInstance().category15Slots;
					break;
				default:
					break;
				}
				// Moves the chosen row into the equipped list under this member, then returns to
				// the main menu.
				Inventory.getInstance().moveToEquipped(slots, (short) selectedIndex, tabIndex);
				loadStats();
				resetScroll();
				setState((byte) 0);
				break;
			}
			// On No, control returns to the category list that opened the dialog, with its cursor
			// unchanged.
			setState(previousState);
			return;
		}
		// ===== State 11: empty category notice =====
		case 11:
			// Back and confirm both return to the screen that found the category empty.
			if (GameState.isKeyPressed(18)) {
				setState(previousState);
			}
			if (!GameState.isConfirmPressed() && !GameState.isKeyPressed(17)) {
				break;
			}
			setState(previousState);
			return;
		// ===== State 12: choose the target item =====
		case 12:
			if (GameState.isKeyPressed(11) || GameState.isKeyPressed(2)) {
				entryCursor--;
				if (entryCursor < 0)
					entryCursor = 0;
				if (entryCursor < entryScroll)
					entryScroll = entryCursor;
			}
			if (GameState.isKeyPressed(13) || GameState.isKeyPressed(8)) {
				entryCursor++;
				if (entryCursor > entryNames.length - 1)
					entryCursor = entryNames.length - 1;
				if (entryCursor >= pageIndex) {
					entryScroll++;
					if (entryScroll > entryNames.length - pageIndex)
						entryScroll = entryNames.length - pageIndex;
				}
			}
			// Confirm moves to the fitting dialog without resetting confirmYes, which state 3
			// already set to false.
			if (GameState.isConfirmPressed() || GameState.isKeyPressed(17))
				setState((byte) 13);
			if (GameState.isKeyPressed(18)) {
				setState((byte) 3);
				return;
			}
			break;
		// ===== State 13: confirm fitting the item =====
		case 13: {
			if (GameState.isKeyPressed(10) || GameState.isKeyPressed(4))
				confirmYes = true;
			if (GameState.isKeyPressed(12) || GameState.isKeyPressed(6))
				confirmYes = false;
			if (!GameState.isConfirmPressed() && !GameState.isKeyPressed(17)) {
				break;
			}
			if (confirmYes) {
				Vector slots = new Vector();
				// entryTypes picks the target vector. Type 0, an equipped item, also rewrites five
				// of the member's stats from the selected item's findRow values at indexes 1 to 5,
				// each added to the value the hub shows.
				switch (entryTypes[entryCursor]) {
				case 0: {
					slots = Inventory.getInstance().equippedItems;
					short itemId = ((short[]) Inventory.getInstance().consumableSlots.elementAt(selectedIndex))[0];
					short[] atts = Inventory.getInstance().findRow(itemId);
					switch (tabIndex) {
					case 0:
						BattleScreen.getInstance().setAttackPower((short) (anchorX + atts[3]));
						BattleScreen.getInstance().setMagic((short) (anchorW + atts[2]));
						BattleScreen.getInstance().setHit((short) (anchorH + atts[1]));
						BattleScreen.getInstance().setEvade((short) (anchorD + atts[4]));
						BattleScreen.getInstance().setLuck((short) (anchorE + atts[5]));
						break;
					case 1:
						SkillScreen.getInstance().setAttack((short) (anchorX + atts[3]));
						SkillScreen.getInstance().setSpeed((short) (anchorW + atts[2]));
						SkillScreen.getInstance().setAgility((short) (anchorH + atts[1]));
						SkillScreen.getInstance().setSkillPoints((short) (anchorD + atts[4]));
						SkillScreen.getInstance().setLuck((short) (anchorE + atts[5]));
						break;
					case 2:
						Hero.getInstance().setAttack((short) (anchorX + atts[3]));
						Hero.getInstance().setSpeed((short) (anchorW + atts[2]));
						Hero.getInstance().setIntellect((short) (anchorH + atts[1]));
						Hero.getInstance().setLuck((short) (anchorD + atts[4]));
						Hero.getInstance().setStamina((short) (anchorE + atts[5]));
						break;
					case 3:
						SkillMenu.getInstance().setDefenseBonus((short) (anchorX + atts[3]));
						SkillMenu.getInstance().setAttackBonus((short) (anchorW + atts[2]));
						SkillMenu.getInstance().setPower((short) (anchorH + atts[1]));
						SkillMenu.getInstance().setMagic((short) (anchorD + atts[4]));
						SkillMenu.getInstance().setLuck((short) (anchorE + atts[5]));
						break;
					case 4:
						HeiChaoSkillScreen.getInstance().setPower((short) (anchorX + atts[3]));
						HeiChaoSkillScreen.getInstance().setMp((short) (anchorW + atts[2]));
						HeiChaoSkillScreen.getInstance().setRange((short) (anchorH + atts[1]));
						HeiChaoSkillScreen.getInstance().setDefense((short) (anchorD + atts[4]));
						HeiChaoSkillScreen.getInstance().setStock((short) (anchorE + atts[5]));
						break;
					default:
						break;
					}
					break;
				}
				case 1:
					slots = Inventory.getInstance().category11Slots;
					break;
				case 2:
					slots = Inventory.getInstance().category12Slots;
					break;
				case 3:
					slots = Inventory.getInstance().category13Slots;
					break;
				case 4:
					slots = Inventory.getInstance().category14Slots;
					break;
				default:
					break;
				}
				Inventory.getInstance();
				// Passes the selected consumable row and the chosen target element to
				// Inventory.equipGem.
				Inventory.equipGem(Inventory.getInstance().consumableSlots, (short) selectedIndex, slots,
						entryIndices[entryCursor]);
			}
			// Whatever the answer, the lists are rebuilt and control returns to state 3, because
			// the consumable list may have shrunk.
			loadStats();
			initItemLists();
			setState((byte) 3);
			return;
		}
		case 14:
			if (!GameState.isConfirmPressed() && !GameState.isKeyPressed(17)) {
				break;
			}
			setState((byte) 3);
			return;
		case 15:
			// Row movement is skipped when the list is empty, but back always works. Reaching past
			// either end snaps the window: down past the last row sets rowScroll to slotCount -
			// visibleSlots. With 12 slots and 9 visible, that is 3.
			if (slotCount > 0) {
				if (GameState.isKeyPressed(11) || GameState.isKeyPressed(2)) {
					selectedIndex--;
					if (selectedIndex < 0) {
						selectedIndex = 0;
						rowScroll = 0;
					} else if (selectedIndex < rowScroll) {
						rowScroll = selectedIndex;
					}
					loadWeaponDetail();
				}
				if (GameState.isKeyPressed(13) || GameState.isKeyPressed(8)) {
					selectedIndex++;
					if (selectedIndex >= slotCount) {
						selectedIndex = slotCount - 1;
						rowScroll = slotCount - visibleSlots;
						if (rowScroll < 0)
							rowScroll = 0;
					} else if (selectedIndex >= rowScroll + visibleSlots) {
						rowScroll++;
					}
					loadWeaponDetail();
				}
			}
			if (GameState.isKeyPressed(18)) {
				resetScroll();
				loadStats();
				setState((byte) 0);
				return;
			}
			break;
		case 16:
			if (slotCount > 0) {
				if (GameState.isKeyPressed(11) || GameState.isKeyPressed(2)) {
					selectedIndex--;
					if (selectedIndex < 0) {
						selectedIndex = 0;
						rowScroll = 0;
					} else if (selectedIndex < rowScroll) {
						rowScroll = selectedIndex;
					}
					loadArmorDetail();
				}
				if (GameState.isKeyPressed(13) || GameState.isKeyPressed(8)) {
					selectedIndex++;
					if (selectedIndex >= slotCount) {
						selectedIndex = slotCount - 1;
						rowScroll = slotCount - visibleSlots;
						if (rowScroll < 0)
							rowScroll = 0;
					} else if (selectedIndex >= rowScroll + visibleSlots) {
						rowScroll++;
					}
					loadArmorDetail();
				}
			}
			if (GameState.isKeyPressed(18)) {
				resetScroll();
				loadStats();
				setState((byte) 0);
				return;
			}
			break;
		// ===== State 17: map; only the first pressed direction is followed =====
		case 17:
			if (GameState.isKeyPressed(18)) {
				// With pendingBack set, back closes the whole menu; otherwise it returns to the
				// main menu. Neither path returns, so the direction keys below are still read this
				// call.
				if (GameState.pendingBack) {
					GameState.exitRequested = false;
					GameState.pendingBack = false;
					GameState.setKeyState((byte) 0);
					clearCaches();
				} else {
					resetScroll();
					loadStats();
					setState((byte) 0);
				}
			}
			// Movement is only allowed when column 0 of the node is not negative. Columns 3 to 6
			// are the neighbours for the four key pairs, in chain order. If the first pressed pair
			// has no neighbour (-1), no other direction is tried. For example, a node whose column
			// 3 is 7 moves to node 7 on key 11 or 2.
			if (GameState.transitions.nodes[mapNode][0] > -1) {
				if (GameState.isKeyPressed(11) || GameState.isKeyPressed(2)) {
					if (GameState.transitions.nodes[mapNode][3] > -1) {
						mapNode = GameState.transitions.nodes[mapNode][3];
						return;
					}
				} else if (GameState.isKeyPressed(13) || GameState.isKeyPressed(8)) {
					if (GameState.transitions.nodes[mapNode][4] > -1) {
						mapNode = GameState.transitions.nodes[mapNode][4];
						return;
					}
				} else if (GameState.isKeyPressed(10) || GameState.isKeyPressed(4)) {
					if (GameState.transitions.nodes[mapNode][5] > -1) {
						mapNode = GameState.transitions.nodes[mapNode][5];
						return;
					}
				} else if ((GameState.isKeyPressed(12) || GameState.isKeyPressed(6))
						&& GameState.transitions.nodes[mapNode][6] > -1) {
					mapNode = GameState.transitions.nodes[mapNode][6];
					return;
				}
			}
			break;
		// ===== State 18: choose between the two shop lists =====
		case 18:
			if (GameState.isKeyPressed(10) || GameState.isKeyPressed(4)) {
				// shopOption is clamped to 0 or 1, the two shop lists.
				shopOption--;
				if (shopOption < 0)
					shopOption = 0;
			}
			if (GameState.isKeyPressed(12) || GameState.isKeyPressed(6)) {
				shopOption++;
				if (shopOption > 1)
					shopOption = 1;
			}
			if (GameState.isConfirmPressed() || GameState.isKeyPressed(17)) {
				switch (shopOption) {
				case 0:
					rebuildNameList();
					updateItemInfo();
					setState((byte) 19);
					break;
				case 1:
					// The second list rebuilds the item lists before the name list, so the names
					// come from the fresh items.
					rebuildItemLists();
					rebuildNameList();
					setState((byte) 20);
					updateItemInfo();
					break;
				default:
					break;
				}
			}
			if (GameState.isKeyPressed(18)) {
				resetScroll();
				GameState.setKeyState((byte) 0);
				GameState.exitRequested = false;
				clearCaches();
				return;
			}
			break;
		case 19:
		case 20:
			if (GameState.isKeyPressed(10) || GameState.isKeyPressed(4)) {
				tabCursor--;
				if (tabCursor < 0)
					tabCursor = 0;
				if (tabCursor < tabScroll)
					tabScroll = tabCursor;
				rebuildNameList();
				updateItemInfo();
			}
			if (GameState.isKeyPressed(12) || GameState.isKeyPressed(6)) {
				tabCursor++;
				if (tabCursor > shopTabs.length - 1)
					tabCursor = shopTabs.length - 1;
				if (tabCursor >= shopTabs.length) {
					tabScroll++;
					if (tabScroll > shopTabs.length - visibleTabs)
						tabScroll = shopTabs.length - visibleTabs;
				}
				rebuildNameList();
				updateItemInfo();
			}
			if (GameState.isKeyPressed(11) || GameState.isKeyPressed(2)) {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = 0;
				if (selectedIndex < rowScroll)
					rowScroll = selectedIndex;
				updateItemInfo();
			}
			if (GameState.isKeyPressed(13) || GameState.isKeyPressed(8)) {
				selectedIndex++;
				if (selectedIndex > buttonLabels.length - 1)
					selectedIndex = buttonLabels.length - 1;
				if (selectedIndex >= visibleRows) {
					rowScroll++;
					if (rowScroll > buttonLabels.length - visibleRows)
						rowScroll = buttonLabels.length - visibleRows;
				}
				updateItemInfo();
			}
			// A trade starts only when the current list has entries, with the quantity set to 1.
			// Entering state 21 from here leaves previousState at 19 or 20, and state 21 uses that
			// to tell buying from selling.
			if ((GameState.isConfirmPressed() || GameState.isKeyPressed(17)) && itemCount2 != 0) {
				quantity = 1;
				setState((byte) 21);
			}
			if (GameState.isKeyPressed(18)) {
				resetScroll();
				GameState.setKeyState((byte) 0);
				GameState.exitRequested = false;
				clearCaches();
				return;
			}
			break;
		// ===== State 21: choose the quantity =====
		case 21:
			if (GameState.isKeyPressed(11) || GameState.isKeyPressed(2)) {
				// Going below 0 wraps to the maximum. That maximum is gold / price, limited
				// to 1 on tab 0, and replaced by lastSlot when state 21 was entered from state
				// 20. With money 250 and price 60, 0 wraps to 4.
				quantity--;
				if (quantity < 0) {
					quantity = (short) (gold / price);
					if (tabCursor == 0 && quantity > 1)
						quantity = 1;
					if (previousState == 20)
						quantity = lastSlot;
				}
			}
			if (GameState.isKeyPressed(13) || GameState.isKeyPressed(8)) {
				// Going above the gold-based limit wraps to 0: with gold 250 and price 60, 4
				// then 5 becomes 0. When selling, the money limit is still applied first, so
				// lastSlot only lowers the top further.
				quantity++;
				if (quantity > (short) (gold / price))
					quantity = 0;
				if (tabCursor == 0 && quantity > 1)
					quantity = 1;
				if (previousState == 20 && quantity > lastSlot)
					quantity = 0;
			}
			if (GameState.isConfirmPressed() || GameState.isKeyPressed(17))
				trade();
			if (GameState.isKeyPressed(18)) {
				// Back returns to the shop list first, then resets the cursor and rebuilds the
				// list and info so they match any trade already made.
				setState(previousState);
				resetScroll();
				loadStats();
				rebuildNameList();
				updateItemInfo();
				return;
			}
			break;
		case 22:
			// Back does not return, so the tab and row keys below still run this call after the
			// state has become 0.
			if (GameState.isKeyPressed(18)) {
				resetScroll();
				loadStats();
				setState((byte) 0);
			}
			if (GameState.isKeyPressed(10) || GameState.isKeyPressed(4)) {
				tabCursor--;
				if (tabCursor < 0)
					tabCursor = 0;
				if (tabCursor < tabScroll)
					tabScroll = tabCursor;
				for (int i = tabIndex - 1; i >= 0; i--) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
				resetAndLoad();
			}
			if (GameState.isKeyPressed(12) || GameState.isKeyPressed(6)) {
				tabCursor++;
				if (tabCursor > memberCount - 1)
					tabCursor = memberCount - 1;
				if (tabCursor >= visibleTabs) {
					tabScroll++;
					if (tabScroll > memberCount - visibleTabs)
						tabScroll = memberCount - visibleTabs;
				}
				for (int i = tabIndex + 1; i < 5; i++) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
				resetAndLoad();
			}
			if (GameState.isKeyPressed(11) || GameState.isKeyPressed(2)) {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = 0;
				if (selectedIndex < rowScroll)
					rowScroll = selectedIndex;
				showSelected();
			}
			if (!GameState.isKeyPressed(13) && !GameState.isKeyPressed(8)) {
				break;
			}
			selectedIndex++;
			// The row cursor is clamped to itemCount, while the scroll limit uses the full
			// actionIndexes length.
			if (selectedIndex >= itemCount)
				selectedIndex = itemCount - 1;
			if (selectedIndex >= visibleRows) {
				rowScroll++;
				if (rowScroll > actionIndexes.length - visibleRows)
					rowScroll = actionIndexes.length - visibleRows;
			}
			showSelected();
			break;
		default:
			break;
		}
	}

    /*
     * Builds a detail view of one actor's skills on a tabbed canvas. openTab picks one of five actors
     * by selectedTab and resets scrolling and selection. loadItems then filters that actor's skill
     * table into parallel name and index arrays, and showItem turns the selected skill into wrapped
     * text, a count, a hint, a cost and a speed label. refreshItem only re-runs showItem, so it relies
     * on arrays built by an earlier openTab.
     */
	private short [] actionIndexes;						// 显示项对应的技能索引.
	private String manaCost;
	private String speedLevel;							// 速度等级.

	/** 按当前标签载入列表并显示选中项. */
	private void resetAndLoad() {
		// Selection returns to the first entry because the new tab's list may be shorter than the
		// old one.
		visibleRows = 0;
		rowScroll = 0;
		selectedIndex = 0;
		switch (tabIndex) {
			case 2:
				loadItems(Hero.getInstance());
				showItem(Hero.getInstance());
				return;
			case 1:
				loadItems(SkillScreen.getInstance());
				showItem(SkillScreen.getInstance());
				return;
			case 3:
				loadItems(SkillMenu.getInstance());
				showItem(SkillMenu.getInstance());
				return;
			case 0:
				loadItems(BattleScreen.getInstance());
				showItem(BattleScreen.getInstance());
				return;
			case 4:
				loadItems(HeiChaoSkillScreen.getInstance());
				showItem(HeiChaoSkillScreen.getInstance());
				break;
			default:
				break;
		}
	}

	/** 按当前标签重新显示选中项. */
	private void showSelected() {
		switch (tabIndex) {
			case 2:
				showItem(Hero.getInstance());
				return;
			case 1:
				showItem(SkillScreen.getInstance());
				return;
			case 3:
				showItem(SkillMenu.getInstance());
				return;
			case 0:
				showItem(BattleScreen.getInstance());
				return;
			case 4:
				showItem(HeiChaoSkillScreen.getInstance());
				break;
			default:
				break;
		}
	}

	/**
	 * 装载显示标识为1的技能.
	 */
	private void loadItems(final Actor baseItem) {
		itemCount = 0;
		final short itemCount2 = baseItem.skillCount;
		this.itemCount2 = itemCount2;

		// 先遍历表统计可显示的项.
		for (short j = 0; j < itemCount2; j++) {
			// Only rows whose column 10 equals 1 are listed; counting them first lets both arrays
			// be sized exactly.
			if (baseItem.skillTable[j][10] != 1) {
				continue;
			}
			itemCount++;
		}

		itemNames = new String[itemCount];
		actionIndexes = new short[itemCount];
		if (itemCount == 0) {
			return;
		}
		itemCount = 0;

		// 载入.
		for (short j = 0; j < itemCount2; j++) {
			if (baseItem.skillTable[j][10] != 1) {
				continue;
			}

			// actionIndexes maps a list position back to its row in skillTable, so showItem can
			// read that row's full data.
			itemNames[itemCount] = baseItem.skillText[j][0];
			actionIndexes[itemCount] = j;
			itemCount++;
		}
	}

	private void showItem(final Actor aBase) {
		// A member with no listed skill shows blank details, as the battle skill list does.
		if (itemCount == 0) {
			lines = new String[0];
			detailText = manaCost = speedLevel = "";
			hintIndex = 0;
			return;
		}
		// selectedIndex must be below itemCount; the description is wrapped to a width of eight
		// English characters (charWidth shifted left by 3).
		final short skillIndex = actionIndexes[selectedIndex]; // 技能索引::

		// 详情页.
		lines = wrapText2(aBase.skillText[skillIndex][1],
				charWidth << 3, 0);

		// Column 9 holds two values in its tens and units digits: 23 with column 4 equal to 5
		// gives detailText "2/5" and hintIndex 3.
		detailText = new StringBuffer().append(Integer
				.toString(aBase.skillTable[skillIndex][9] / 10))
				.append("/").append(aBase.skillTable[skillIndex][4]).toString();

		hintIndex = (short) (aBase.skillTable[skillIndex][9] % 10);

		// Cost grows with the tens digit of column 9: column 5 of 10, column 6 of 4 and column 9
		// of 23 give 10 + 4 × 2 = 18.
		manaCost = Integer.toString(aBase.skillTable[skillIndex][5]
				+ aBase.skillTable[skillIndex][6] * (aBase.skillTable[skillIndex][9] / 10));

		final short testSpeedNum = aBase.skillTable[skillIndex][7];
		// Column 7 is bucketed into a label: 45 falls in 31–60 and gives "快", and negative values
		// also take the ≤30 branch.
		if (testSpeedNum == 0) {
			speedLevel = "无";
		} else if (testSpeedNum <= 30) {
			speedLevel = "极快";
		} else if (testSpeedNum > 30 && testSpeedNum <= 60) {
			speedLevel = "快";
		} else if (testSpeedNum > 60 && testSpeedNum <= 100) {
			speedLevel = "一般";
		} else if (testSpeedNum > 100 && testSpeedNum <= 130) {
			speedLevel = "较慢";
		} else if (testSpeedNum > 130 && testSpeedNum <= 190) {
			speedLevel = "慢";
		} else if (testSpeedNum > 190) {
			speedLevel = "极慢";
		}
	}

    /*
     * Paints the battle overlay on each frame and runs the key handling for its two menus, all from
     * paintMenu. The pass goes in a fixed order: a status header for whichever target BattleScreen has
     * marked, then the bottom action bar with its blinking cursor, then the item list while
     * BattleScreen.battleOver is set, then the skill list while BattleScreen.active is set. Both lists
     * share the same selection, scroll and row-count fields, so opening one resets or reuses what the
     * other left. Confirming or cancelling in a list clears that list's flag and moves BattleScreen to
     * another battle state. Pressed keys are cleared at the end of each list pass so that a press acts
     * only once.
     */
    // Battle canvas: status header, action bar, item menu and skill menu.
    private short gaugeFrame;
    /**
     * Index of the unit shown in the header. It is copied from targetIndex or targetIndex2 at the
     * start of each header paint.
     */
    private short currentSlot2;
    /**
     * Rebuild request for the skill list: while it is true and the list is open, the next paint
     * re-scans the skills and resets the selection. It is cleared only once at least one usable
     * skill is found.
     */
    public static boolean musicOn;

    /**
     * Draws the whole overlay with the given graphics and, in the list sections, also reads
     * KeyInput and changes battle state. The list panels are painted last so they sit over the
     * action bar.
     */
    public final void paintMenu(Graphics g) {
        // The header is shown only while one of the two target indices is set; -1 in both means
        // nothing is targeted.
        if (game.battle.BattleScreen.getInstance().targetIndex != -1 || game.battle.BattleScreen.getInstance().targetIndex2 != -1) {
            try {
                if (game.battle.BattleScreen.getInstance().targetIndex != -1) {
                    // enemies holds Unit objects. An index out of range throws, and the catch
                    // below then drops the rest of the header.
                    this.currentSlot2 = game.battle.BattleScreen.getInstance().targetIndex;

                    // Fills the header strip first so the previous target's values do not show
                    // under the new ones.
                    g.setColor(2037253);
                    g.fillRect(0, 0, screenWidth, this.layout[127]);

                    ResourceUtil.drawTransformed(g, spriteSheet, fireData[76], fireData[77], fireData[78], fireData[79], this.layout[126] + 1, headerImage.getHeight() - 1, 0);

                    ResourceUtil.drawTransformed(g, headerImage, 0, 0, screenWidth, headerImage.getHeight(), borderImage.getWidth(), 0, 0);//顶部
                    ResourceUtil.drawTransformed(g, headerImage, 0, 0, screenWidth, headerImage.getHeight(), borderImage.getWidth(), this.layout[3] - headerImage.getHeight(), 0);//底部

                    ResourceUtil.drawTransformed(g, uiSheet, this.layout[0], this.layout[1], this.layout[2], this.layout[3], 0, 0, 0);
                    ResourceUtil.drawTransformed(g, uiSheet, this.layout[124], this.layout[125], this.layout[126], this.layout[127], screenWidth - this.layout[126], 0, 0);
                    // The level goes through drawNumber with -1 in the first value slot, where the
                    // HP rows below pass the current value.
                    this.drawNumber(g, -1, ((Unit)game.battle.BattleScreen.enemies.elementAt(this.currentSlot2)).level, this.layout[2] + fireData[78] + this.layout[58] * 3, this.layout[127] - headerImage.getHeight() - this.layout[59]);

                    String unitName = ((Unit)game.battle.BattleScreen.enemies.elementAt(this.currentSlot2)).name;
                    g.setColor(16774091);
                    g.drawString(unitName, this.layout[2] + fireData[78] + this.layout[58] * 3+5, headerImage.getHeight(), 0);

                    ResourceUtil.drawTransformed(g, spriteSheet, fireData[80], fireData[81], fireData[82], fireData[83], screenWidth / 2, headerImage.getHeight() + 3, 0);
                    // the number is shifted left for shorter values
                    int digitOffset = 14;
                    // Example: maxMp2 = 5000 keeps 14, 250 passes only the first test and gets 11,
                    // and 40 passes both tests and ends at 8.
                    if(((Unit)game.battle.BattleScreen.enemies.elementAt(this.currentSlot2)).maxMp2 < 1000)
                    {
                        digitOffset = 11;
                    }
                    if(((Unit)game.battle.BattleScreen.enemies.elementAt(this.currentSlot2)).maxMp2 < 100)
                    {
                        digitOffset = 8;
                    }
                    // The enemy row draws hp against maxHp2, placed by the digit offset chosen
                    // above.
                    this.drawNumber(g, ((Unit)game.battle.BattleScreen.enemies.elementAt(this.currentSlot2)).hp, ((Unit)game.battle.BattleScreen.enemies.elementAt(this.currentSlot2)).maxHp2, screenWidth / 2 + fireData[82] + this.layout[58] * digitOffset, headerImage.getHeight() + 4);
                    // The right-hand label is the element name of the enemy's sightRange, so
                    // sightRange must be a valid index into that array.
                    g.drawString(this.elementNames[((Unit)game.battle.BattleScreen.enemies.elementAt(this.currentSlot2)).sightRange], screenWidth - this.layout[2] - charWidth - 2, headerImage.getHeight(), 0);
                }

                // This branch runs after the enemy branch, so when both indices are set the player
                // header is painted over the enemy one.
                if(game.battle.BattleScreen.getInstance().targetIndex2 != -1)
                {
                    this.currentSlot2 = game.battle.BattleScreen.getInstance().targetIndex2;
                    g.setColor(2037253);
                    g.fillRect(0, 0, screenWidth, this.layout[127]);
                    ResourceUtil.drawTransformed(g, spriteSheet, fireData[72], fireData[73], fireData[74], fireData[75], this.layout[126] + 1, headerImage.getHeight() - 1, 0);

                    ResourceUtil.drawTransformed(g, headerImage, 0, 0, screenWidth, headerImage.getHeight(), borderImage.getWidth(), 0, 0);//顶部
                    ResourceUtil.drawTransformed(g, headerImage, 0, 0, screenWidth, headerImage.getHeight(), borderImage.getWidth(), this.layout[3] - headerImage.getHeight(), 0);//底部

                    ResourceUtil.drawTransformed(g, uiSheet, this.layout[0], this.layout[1], this.layout[2], this.layout[3], 0, 0, 0);
                    ResourceUtil.drawTransformed(g, uiSheet, this.layout[124], this.layout[125], this.layout[126], this.layout[127], screenWidth - this.layout[126], 0, 0);
                    // Player units are Actor objects, and their level comes from getLevel.
                    this.drawNumber(g, -1, ((Actor)game.battle.BattleScreen.playerUnits.elementAt(this.currentSlot2)).getLevel(), this.layout[2] + fireData[78] + this.layout[58] * 3, this.layout[127] - headerImage.getHeight() - this.layout[59]);

                    String unitName = ((Actor)game.battle.BattleScreen.playerUnits.elementAt(this.currentSlot2)).name;
                    g.setColor(16774091);
                    g.drawString(unitName, this.layout[2] + fireData[78] + this.layout[58] * 3+5, headerImage.getHeight(), 0);

                    ResourceUtil.drawTransformed(g, spriteSheet, fireData[80], fireData[81], fireData[82], fireData[83], screenWidth / 2, headerImage.getHeight() + 1, 0);
                    // The second icon row sits fireData[83] + 2 pixels lower, matching the
                    // vertical offset of the MP number below.
                    ResourceUtil.drawTransformed(g, spriteSheet, fireData[84], fireData[85], fireData[86], fireData[87], screenWidth / 2, headerImage.getHeight() + fireData[83] + 2, 0);
                    // Player values always use the widest offset of 14 digit steps, whatever their
                    // size.
                    this.drawNumber(g, ((Actor)game.battle.BattleScreen.playerUnits.elementAt(this.currentSlot2)).currentHp, ((Actor)game.battle.BattleScreen.playerUnits.elementAt(this.currentSlot2)).maxHp, screenWidth / 2 + fireData[82] + this.layout[58] * 14, headerImage.getHeight() + 1);
                    this.drawNumber(g, ((Actor)game.battle.BattleScreen.playerUnits.elementAt(this.currentSlot2)).currentMp, ((Actor)game.battle.BattleScreen.playerUnits.elementAt(this.currentSlot2)).maxMp, screenWidth / 2 + fireData[82] + this.layout[58] * 14, headerImage.getHeight() + fireData[83] + 2);
                }
            } catch (Exception e) {
                // errors while drawing are ignored
            }
        }

        try {
            // The action bar is drawn on every frame, whatever the menu state. Its own try block
            // keeps a failure here from skipping the lists below.
            g.setColor(2037253);
            g.fillRect(0, screenHeight - fireData[19] + 2, screenWidth, fireData[19]);
            this.drawUnitSlots(g);
            g.setColor(2037253);
            g.fillRect(95, screenHeight - fireData[23] - 1, 81, fireData[23] - headerImage.getHeight() + 1);

            ResourceUtil.drawTransformed(g, headerImage, 0, 0, 80, headerImage.getHeight() / 2, 96, screenHeight - 3 - fireData[91], 0);
            this.drawPanel(g, 95, screenHeight - fireData[23] - 1, 81, fireData[23] - headerImage.getHeight() + 1, -1);
            ResourceUtil.drawTransformed(g, spriteSheet, fireData[88], fireData[89], fireData[90], fireData[91], 100 + borderImage.getWidth() - 5, screenHeight - headerImage.getHeight() - fireData[91] + 2, 0);
            // Action icons step right by fireData[6] plus one pixel each, starting after the icon
            // at 88–91. The shifts by 1 and by 2 are multiplications by 2 and by 4.
            ResourceUtil.drawTransformed(g, spriteSheet, fireData[0], fireData[1], fireData[2], fireData[3], 100 + borderImage.getWidth() + fireData[90] - 4, screenHeight - headerImage.getHeight() - fireData[91] + 4, 0);
            ResourceUtil.drawTransformed(g, spriteSheet, fireData[4], fireData[5], fireData[6], fireData[7], 100 + borderImage.getWidth() + fireData[6] + fireData[90] - 3, screenHeight - headerImage.getHeight() - fireData[91] + 4, 0);
            ResourceUtil.drawTransformed(g, spriteSheet, fireData[8], fireData[9], fireData[10], fireData[11], 100 + borderImage.getWidth() + (fireData[6] << 1) + fireData[90] - 2, screenHeight - headerImage.getHeight() - fireData[91] + 4, 0);

            // The fourth icon depends on battleMode: mode 0 uses rectangle 12–15 and any other
            // mode uses 100–103.
            if(game.battle.BattleScreen.getInstance().battleMode == 0)
            {
                ResourceUtil.drawTransformed(g, spriteSheet, fireData[12], fireData[13], fireData[14], fireData[15], 100 + borderImage.getWidth() + fireData[6] * 3 + fireData[90] - 1, screenHeight - headerImage.getHeight() - fireData[91] + 4, 0);
            }
            else
            {
                ResourceUtil.drawTransformed(g, spriteSheet, fireData[100], fireData[101], fireData[102], fireData[103], 100 + borderImage.getWidth() + fireData[6] * 3 + fireData[90] - 1, screenHeight - headerImage.getHeight() - fireData[91] + 4, 0);
            }
            ResourceUtil.drawTransformed(g, spriteSheet, fireData[92], fireData[93], fireData[94], fireData[95], 100 + borderImage.getWidth() + (fireData[6] << 2) + fireData[90], screenHeight - headerImage.getHeight() - fireData[91] + 2, 0);

            // The cursor frame is shown only while a unit is selected and the battle status is 2
            // or 15.
            if(game.battle.BattleScreen.getInstance().selectedIndex != -1 && (game.battle.BattleScreen.getStatus() == 2 || game.battle.BattleScreen.getStatus() == 15))
            {
                // blinking cursor frame around the selected action
                if(this.blinkCounter != 0 && this.blinkCounter != 1)
                {
                    this.blinkPhase2 = 0;
                }
                else
                {
                    this.blinkPhase2 = 1;
                }

                ++this.blinkCounter;
                if(this.blinkCounter > 3)
                {
                    this.blinkCounter = 0;
                }

                // The four lines form a square: top, left, bottom, right. Each slot advances
                // fireData[2] + 1 pixels along the bar, and the sides run from phase to 17 -
                // phase, so at phase 1 the frame is 15 pixels across instead of 17.
                g.setColor(65280);
                g.drawLine(95 + borderImage.getWidth() + fireData[94] - 1 + game.battle.BattleScreen.getInstance().menuCursor * fireData[2] + this.blinkPhase2 + game.battle.BattleScreen.getInstance().menuCursor, screenHeight - headerImage.getHeight() - fireData[3] - 2 + this.blinkPhase2, 95 + borderImage.getWidth() + fireData[94] - 1 + game.battle.BattleScreen.getInstance().menuCursor * fireData[2] + 17 - 1 * this.blinkPhase2 + game.battle.BattleScreen.getInstance().menuCursor, screenHeight - headerImage.getHeight() - fireData[3] - 2 + this.blinkPhase2);
                g.drawLine(95 + borderImage.getWidth() + fireData[94] - 1 + game.battle.BattleScreen.getInstance().menuCursor * fireData[2] + this.blinkPhase2 + game.battle.BattleScreen.getInstance().menuCursor, screenHeight - headerImage.getHeight() - fireData[3] - 2 + this.blinkPhase2, 95 + borderImage.getWidth() + fireData[94] - 1 + game.battle.BattleScreen.getInstance().menuCursor * fireData[2] + this.blinkPhase2 + game.battle.BattleScreen.getInstance().menuCursor, screenHeight - headerImage.getHeight() - fireData[3] - 2 + 17 - this.blinkPhase2);
                g.drawLine(95 + borderImage.getWidth() + fireData[94] - 1 + game.battle.BattleScreen.getInstance().menuCursor * fireData[2] + this.blinkPhase2 + game.battle.BattleScreen.getInstance().menuCursor, screenHeight - headerImage.getHeight() - fireData[3] - 2 + 17 - 1 * this.blinkPhase2, 95 + borderImage.getWidth() + fireData[94] - 1 + game.battle.BattleScreen.getInstance().menuCursor * fireData[2] + 17 - 1 * this.blinkPhase2 + game.battle.BattleScreen.getInstance().menuCursor, screenHeight - headerImage.getHeight() - fireData[3] - 2 + 17 - 1 * this.blinkPhase2);
                g.drawLine(95 + borderImage.getWidth() + fireData[94] - 1 + game.battle.BattleScreen.getInstance().menuCursor * fireData[2] + 17 - 1 * this.blinkPhase2 + game.battle.BattleScreen.getInstance().menuCursor, screenHeight - headerImage.getHeight() - fireData[3] - 2 + this.blinkPhase2, 95 + borderImage.getWidth() + fireData[94] - 1 + game.battle.BattleScreen.getInstance().menuCursor * fireData[2] + 17 - 1 * this.blinkPhase2 + game.battle.BattleScreen.getInstance().menuCursor, screenHeight - headerImage.getHeight() - fireData[3] - 2 + 17 - this.blinkPhase2);
            }
            this.drawSelectedUnit(g);
        } catch (Exception e) {
            // errors while drawing are ignored
        }

        // The block is labelled so that confirming with an empty material list can leave the item
        // menu with break. That skips the item use and the key clearing at the end.
        itemMenu:
        {
            // battleOver is the item menu's open flag here; confirming or cancelling sets it back
            // to false.
            if(game.battle.BattleScreen.battleOver) {
                try {
                    this.refreshIfDirty();

                    // If the list is empty but the selection is not at 0, the selection returns to
                    // 0 and the description is re-wrapped so it no longer describes a removed
                    // item.
                    if(this.selectedIndex != 0 && 0 >= this.itemCount2) {
                        this.selectedIndex = 0;
                        this.wrapDetailText();
                    }

                    g.setColor(2037253);
                    g.fillRect(110, 45, 62, 125);//物品背景
                    this.drawScrollBar(g, 110, 45, 62, 120, 100, 20);

                    ResourceUtil.drawTransformed(g, uiSheet, this.layout[140], this.layout[141], this.layout[142], this.layout[143], 143 - this.layout[142] / 2, 45 + headerImage.getHeight() + 1, 0);
                    ResourceUtil.drawTransformed(g, uiSheet, this.layout[144], this.layout[145], this.layout[146], this.layout[147], 143 - this.layout[146] / 2, 45 - headerImage.getHeight() - 1 + 120, 0);

                    // Rows fit between the bottom of the top arrow image and the top of the bottom
                    // arrow image.
                    int listTop = 45 + headerImage.getHeight() + 1 + this.layout[143] + 1;
                    int listBottom = 45 - headerImage.getHeight() - 1 + 120 - this.layout[147] - 1;
                    // Example: with a 70-pixel span and lineHeight 12, visibleRows = 70 / 13 = 5,
                    // and rowGap = (70 - 60) / 4 = 2 spreads the spare pixels between rows.
                    this.visibleRows = (listBottom - listTop) / (lineHeight + 1);
                    // The span must hold at least two rows. With one row the divisor is zero,
                    // which throws and ends this menu's frame in the catch.
                    int rowGap = (listBottom - listTop - lineHeight * this.visibleRows) / (this.visibleRows - 1);
                    int rowCount = this.visibleRows;
                    // When there are fewer items than rows, only as many rows as itemNames holds
                    // are drawn.
                    if(this.visibleRows > this.itemNames.length) {
                        rowCount = this.itemNames.length;
                    }

                    for(int row = this.rowScroll; row < rowCount + this.rowScroll; ++row) {
                        if(row == this.selectedIndex) {
                            // The highlight is drawn before the text so the row's text appears on
                            // top of it.
                            this.drawPanel(g, 111, listTop + (row - this.rowScroll) * (lineHeight + rowGap) - 1, 59, lineHeight);
                        }

                        g.setColor(7235412);

                        if(row == this.selectedIndex) {
                            g.setColor(16773578);
                        }

                        g.drawString(this.itemNames[row], 114, listTop + (row - this.rowScroll) * (lineHeight + rowGap), 0);
                        g.drawString(Integer.toString(this.itemCounts[row]), 172 - charWidth, listTop + (row - this.rowScroll) * (lineHeight + rowGap), 0);
                    }

                    g.setColor(2037253);
                    g.fillRect(2, 45, 108, 70);
                    this.drawPanel(g, 2, 45, 108, 70, -1);
                    g.setColor(16382113);

                    // The description panel is painted only when there are items, because it
                    // describes the selected one.
                    if(this.itemNames.length != 0)
                    {
                        this.paintLines(g, this.description, 6, 49, 106, 70, 90, 10321225);
                    }

                    // Keys 11 or 2 move the selection up one, clamped at 0. If it goes above the
                    // first visible row, the list scrolls so it becomes the top row.
                    if(GameState.isKeyPressed(11) || GameState.isKeyPressed(2)) {
                        --this.selectedIndex;

                        if(this.selectedIndex < 0) {
                            this.selectedIndex = 0;
                        }

                        if(this.selectedIndex < this.rowScroll) {
                            this.rowScroll = this.selectedIndex;
                        }

                        this.wrapDetailText();
                    }

                    // Keys 13 or 8 move the selection down one, clamped to itemCount2 - 1.
                    if(GameState.isKeyPressed(13) || GameState.isKeyPressed(8)) {
                        ++this.selectedIndex;

                        if(this.selectedIndex > this.itemCount2 - 1) {
                            this.selectedIndex = this.itemCount2 - 1;
                        }

                        // Once the selection is past the first page, every down press scrolls one
                        // row, capped at itemCount2 - visibleRows. Example: with 8 items and 5
                        // rows, moving from 4 to 5 gives scrollTop 1, and the cap is 3.
                        if(this.selectedIndex >= this.visibleRows) {
                            ++this.rowScroll;

                            if(this.rowScroll > this.itemCount2 - this.visibleRows) {
                                this.rowScroll = this.itemCount2 - this.visibleRows;
                            }
                        }

                        this.wrapDetailText();
                    }

                    // Confirm keys 14, 5 or 17 use the selected material on the unit chosen in
                    // BattleScreen.
                    if(GameState.isKeyPressed(14) || GameState.isKeyPressed(5) || GameState.isKeyPressed(17)) {
                        if(Inventory.getInstance().materialSlots.size() == 0) {
                            break itemMenu;
                        }

                        // Each material slot is a short array with the item id at 0 and the count
                        // at 1. The item's inventory row supplies two amounts, at 1 and at 2.
                        short itemId = ((short[])Inventory.getInstance().materialSlots.elementAt(this.selectedIndex))[0];
                        short primaryAmount = Inventory.getInstance().findRow(itemId)[1];
                        short secondaryAmount = Inventory.getInstance().findRow(itemId)[2];
                        // The selected actor's role type decides which battle singleton receives
                        // the two amounts, and each role applies them in its own order. Role types
                        // outside 0 to 4 apply nothing, but the item is still used up.
                        switch(((Actor)game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).getSubType()) {
                        case 0:
                            app.battle2.BattleScreen.getInstance().addHp(primaryAmount);
                            app.battle2.BattleScreen.getInstance().addMp(secondaryAmount);
                            break;
                        case 1:
                            SkillScreen.getInstance().addMp2(primaryAmount);
                            SkillScreen.getInstance().addHp2(secondaryAmount);
                            break;
                        case 2:
                            Hero.getInstance().addEnergy(primaryAmount);
                            Hero.getInstance().addMp(secondaryAmount);
                            break;
                        case 3:
                            SkillMenu.getInstance().addSp(primaryAmount);
                            SkillMenu.getInstance().addLife(secondaryAmount);
                            break;
                        case 4:
                            HeiChaoSkillScreen.getInstance().restoreHp(primaryAmount);
                            HeiChaoSkillScreen.getInstance().restoreMp(secondaryAmount);
                            break;
                        default:
                            break;
                        }

                        // The slot count drops by one and the slot is removed at zero. loadItems
                        // then rebuilds the list so the drawn rows match the inventory.
                        --((short[])Inventory.getInstance().materialSlots.elementAt(this.selectedIndex))[1];
                        if(((short[])Inventory.getInstance().materialSlots.elementAt(this.selectedIndex))[1] == 0) {
                            Inventory.getInstance();
                            Inventory.removeAt(Inventory.getInstance().materialSlots, (short) this.selectedIndex);
                        }

                        this.loadItems();

                        // A positive first amount is stored for the selected unit, and battle
                        // state 11 is entered with damage reset to 0. Otherwise the turn ends
                        // through finishAction.
                        if(primaryAmount > 0) {
                            game.battle.BattleScreen.getInstance().damageValues[game.battle.BattleScreen.getInstance().selectedIndex] = primaryAmount;
                            game.battle.BattleScreen.getInstance().setBattleState((byte)11);
                            game.battle.BattleScreen.getInstance().damage = 0;
                        } else {
                            game.battle.BattleScreen.getInstance().finishAction();
                        }
                        game.battle.BattleScreen.battleOver = false;
                        this.clearCaches();
                    }

                    // Cancel key 18 closes the menu and returns to battle state 2, except in
                    // battleMode 4, where the menu stays open and the keys are not cleared.
                    if(GameState.isKeyPressed(18)) {
                        if(game.battle.BattleScreen.getInstance().battleMode != 4) {
                            game.battle.BattleScreen.battleOver = false;
                            this.loadItems();
                            game.battle.BattleScreen.getInstance().setBattleState((byte)2);
                            this.clearCaches();
                            GameState.clearKeys();
                        }
                    } else {
                        // When key 18 is not pressed, all keys are cleared so each press acts on
                        // one frame only.
                        GameState.clearKeys();
                    }
                } catch (Exception e) {
                    // errors in the item menu are ignored
                }
            }
        }

        // active is the skill list's open flag. This part sits outside any try, so an exception
        // here leaves paintMenu.
        if(game.battle.BattleScreen.active) {
            if(musicOn) {
                // rebuild the list of usable skills
                this.indices = null;
                // Nine slots hold the usable skills; a tenth flagged skill would run past the
                // array.
                this.indices = new short[9];
                this.visibleCount = 0;

                short count = ((Actor)game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillCount;
                for(short skill = 0; skill < count; ++skill) {
                    if(((Actor)game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillTable[skill][10] == 1) {
                        this.indices[this.visibleCount] = skill;
                        ++this.visibleCount;
                    }
                }

                // Selection and scroll restart at the top, and itemCount2 takes the usable count,
                // which bounds the navigation below.
                this.visibleRows = 0;
                this.rowScroll = 0;
                this.selectedIndex = 0;
                this.itemCount2 = this.visibleCount;
                // With no usable skill the details stay blank and confirm does nothing.
                this.lines = new String[0];
                this.detailText = this.countText = this.creditText = "";

                if(this.visibleCount != 0) {
                    // Wraps column 1 of the first usable skill's text to a 100-pixel width for the
                    // description panel.
                    this.lines = wrapText2(((Actor)game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillText[this.indices[0]][1], 100, 0);
                    // Column 9 holds two values: its tens part goes into detailText and its ones
                    // digit into hintIndex. For example, 37 gives 3 and 7.
                    this.detailText = (new StringBuffer()).append(Integer.toString(((Actor)game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillTable[this.indices[this.selectedIndex]][9] / 10)).append("/").append(((Actor)game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillTable[this.indices[this.selectedIndex]][4]).toString();
                    this.hintIndex = (short)(((Actor)game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillTable[this.indices[this.selectedIndex]][9] % 10);
                    // Cost is column 5 plus column 6 times the tens part of column 9. Example: 10
                    // + 4 × 3 = 22 for a column 9 value of 37.
                    this.countText = Integer.toString(((Actor)game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillTable[this.indices[this.selectedIndex]][5] + ((Actor)game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillTable[this.indices[this.selectedIndex]][6] * (((Actor)game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillTable[this.indices[this.selectedIndex]][9] / 10));

                    // Column 7 picks creditText. -1 and 0 each have their own label, and other
                    // values fall into bands: up to 30, 31–60, 61–100, 101–130, 131–190, and above
                    // 190.
                    if(((Actor)game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillTable[this.indices[this.selectedIndex]][7] == -1) {
                        this.creditText = "\u6b66\u5668";
                    } else {
                        short cooldown;
                        if((cooldown = ((Actor)game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillTable[this.indices[this.selectedIndex]][7]) == 0) {
                            this.creditText = "\u65e0";
                        } else if(cooldown <= 30) {
                            this.creditText = "\u6781\u5feb";
                        } else if(cooldown > 30 && cooldown <= 60) {
                            this.creditText = "\u5feb";
                        } else if(cooldown > 60 && cooldown <= 100) {
                            this.creditText = "\u4e00\u822c";
                        } else if(cooldown > 100 && cooldown <= 130) {
                            this.creditText = "\u8f83\u6162";
                        } else if(cooldown > 130 && cooldown <= 190) {
                            this.creditText = "\u6162";
                        } else if(cooldown > 190) {
                            this.creditText = "\u6781\u6162";
                        }
                    }

                    // The flag is cleared only here, so with no usable skills the list is rebuilt
                    // on every frame.
                    musicOn = false;
                }
            }

            g.setColor(2037253);//背景，技能列表
            g.fillRect(110, 45, 62, 125);
            this.drawScrollBar(g, 110, 45, 62, 120, 100, 20);

            ResourceUtil.drawTransformed(g, uiSheet, this.layout[140], this.layout[141], this.layout[142], this.layout[143], 143 - this.layout[142] / 2, 45 + headerImage.getHeight() + 1, 0);
            ResourceUtil.drawTransformed(g, uiSheet, this.layout[144], this.layout[145], this.layout[146], this.layout[147], 143 - this.layout[146] / 2, 45 - headerImage.getHeight() - 1 + 120, 0);
            int listTop = 45 + headerImage.getHeight() + 1 + this.layout[143] + 1;
            int listBottom = 45 - headerImage.getHeight() - 1 + 120 - this.layout[147] - 1;
            // Same row geometry as the item list, bounded by the same two arrow images.
            this.visibleRows = (listBottom - listTop) / (lineHeight + 1);
            int rowGap = (listBottom - listTop - lineHeight * this.visibleRows) / (this.visibleRows - 1);

            int rowCount = this.visibleRows;

            // Rows are capped at visibleCount rather than at a name array.
            if(this.visibleRows > this.visibleCount) {
                rowCount = this.visibleCount;
            }

            for(int row = this.rowScroll; row < rowCount + this.rowScroll; ++row) {
                if(row == this.selectedIndex) {
                    this.drawPanel(g, 111, listTop + (row - this.rowScroll) * (lineHeight + rowGap) - 1, 59, lineHeight);
                }

                g.setColor(7235412);

                // the selected skill is highlighted only when there is enough MP
                if(row == this.selectedIndex && Integer.parseInt(this.countText) <= ((Actor)game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).currentMp) {
                    g.setColor(16773578);
                }

                // indices maps the drawn row to its skill-table row. Names are centred on x = 143
                // using charWidth per character, the same centre used for the arrow images.
                String skillName = ((Actor)game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillText[this.indices[row]][0];
                g.drawString(skillName, 143 - charWidth * skillName.length() / 2, listTop + (row - this.rowScroll) * (lineHeight + rowGap), 0);
            }

            g.setColor(2037253);//背景，技能介绍
            g.fillRect(2, 45, 108, 120);
            this.drawPanel(g, 2, 45, 108, 120, -1);
            // The wrapped description starts at y = 54, above the four detail rows that begin at
            // 102.
            this.paintLines(g, this.lines, 6, 54, 106, 70, 100, 10321225);
            g.setColor(10321225);

            // Four fixed captions, one per row at lineHeight + 1 spacing. Their values are drawn
            // with anchor 24, which is Graphics.TOP plus Graphics.RIGHT, so they end at x = 95.
            g.drawString("\u7b49\u7ea7", 9, 102, 0);
            g.drawString("\u719f\u7ec3\u5ea6", 9, 102 + lineHeight + 1, 0);
            g.drawString("\u6d88\u8017\u9b54\u6cd5\u503c", 9, 102 + (lineHeight + 1 << 1), 0);
            g.drawString("\u51b7\u5374\u65f6\u95f4", 9, 102 + (lineHeight + 1) * 3, 0);
            g.setColor(13619398);//字体颜色

            g.drawString(this.detailText, 95, 102, 24);
            g.setColor(6579038);
            // Three one-pixel lines form the empty track of the progress bar under the second row.
            g.drawLine(9 + charWidth * 3 + 2, 102 + lineHeight + 6, 94, 102 + lineHeight + 6);
            g.drawLine(9 + charWidth * 3 + 2, 102 + lineHeight + 7, 94, 102 + lineHeight + 7);
            g.drawLine(9 + charWidth * 3 + 2, 102 + lineHeight + 8, 94, 102 + lineHeight + 8);
            g.setColor(8554110);
            // The fill length is the track width times hintIndex tenths. Example with charWidth
            // 12: (95 - 46) × 7 / 10 = 34 pixels.
            int barLength = (95 - (8 + charWidth * 3 + 2)) * this.hintIndex / 10;
            // hintIndex is 0 to 9, so the fill is skipped only when it is 0.
            if(this.hintIndex % 10 != 0) {
                g.drawLine(9 + charWidth * 3 + 2, 102 + lineHeight + 6, 9 + charWidth * 3 + 2 + barLength, 102 + lineHeight + 6);
                g.setColor(16316658);
                g.drawLine(9 + charWidth * 3 + 2, 102 + lineHeight + 7, 9 + charWidth * 3 + 2 + barLength, 102 + lineHeight + 7);
                g.drawLine(9 + charWidth * 3 + 2, 102 + lineHeight + 8, 9 + charWidth * 3 + 2 + barLength, 102 + lineHeight + 8);
            }

            g.setColor(13619398);//字体颜色
            // A cost of -1 is shown as 0. The field itself is overwritten, so later MP checks
            // compare 0 against currentMp.
            if(this.countText.equals("-1")) {
                this.countText = "0";
            }
            g.drawString(this.countText, 95, 102 + (lineHeight + 1 << 1), 24);
            g.drawString(this.creditText, 95, 102 + (lineHeight + 1) * 3, 24);

            // Navigation works as in the item list, but each move refreshes the details through
            // loadUnitDetails.
            if(GameState.isKeyPressed(11) || GameState.isKeyPressed(2)) {
                --this.selectedIndex;
                if(this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }

                if(this.selectedIndex < this.rowScroll) {
                    this.rowScroll = this.selectedIndex;
                }

                this.loadUnitDetails();
            }

            if(GameState.isKeyPressed(13) || GameState.isKeyPressed(8)) {
                ++this.selectedIndex;
                if(this.selectedIndex > this.itemCount2 - 1) {
                    this.selectedIndex = this.itemCount2 - 1;
                }

                if(this.selectedIndex >= this.visibleRows) {
                    ++this.rowScroll;
                    if(this.rowScroll > this.itemCount2 - this.visibleRows) {
                        this.rowScroll = this.itemCount2 - this.visibleRows;
                    }
                }

                this.loadUnitDetails();
            }

            if(GameState.isKeyPressed(14) || GameState.isKeyPressed(5) || GameState.isKeyPressed(17)) {

                // Confirm acts only if the cost fits within the actor's currentMp; otherwise the
                // press is simply cleared at the end.
                if(this.visibleCount != 0 && Integer.parseInt(this.countText) <= ((Actor)game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).currentMp) {
                    // Closes the list and records the chosen skill's table row as actionIndex
                    // before prepareTurn runs.
                    game.battle.BattleScreen.active = false;
                    game.battle.BattleScreen.getInstance().actionStage = 0;

                    game.battle.BattleScreen.getInstance().actionIndex = this.indices[this.selectedIndex];

                    game.battle.BattleScreen.getInstance().prepareTurn();
                    game.battle.BattleScreen.getInstance().spawnY = 0;

                    // With canMove set, the tens digit of skill column 0 chooses the target side.
                    // Above 3 calls selectAlly with the caster's own index, and otherwise
                    // selectEnemy gets findActiveIndex; for example, 152 gives 5 (ally) and 123
                    // gives 2 (enemy). Either way, state 5 follows.
                    if(game.battle.BattleScreen.getInstance().canMove) {
                        if(((Actor)game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillTable[game.battle.BattleScreen.getInstance().actionIndex][0] % 100 / 10 > 3) {
                            game.battle.BattleScreen.getInstance().selectAlly(game.battle.BattleScreen.getInstance().selectedIndex);
                        } else {
                            game.battle.BattleScreen.getInstance().selectEnemy(game.battle.BattleScreen.findActiveIndex());
                        }

                        game.battle.BattleScreen.getInstance().setBattleState((byte)5);

                        this.clearDetails();
                        this.clearCaches();
                    } else {
                        // Without canMove, the action goes straight to battle state 10, with
                        // alpha, actionStage and display state reset to 0.
                        game.battle.BattleScreen.getInstance().alpha = 0;
                        game.battle.BattleScreen.getInstance().actionStage = 0;
                        game.battle.BattleScreen.getInstance().setDisplayState((byte)0);
                        game.battle.BattleScreen.getInstance().setBattleState((byte)10);
                        this.clearDetails();
                        this.clearCaches();
                    }
                }
            }

            // In battleMode 4 the method returns at once, leaving the list open and the keys
            // uncleared. Otherwise the list closes, both target indices become -1 so the header
            // disappears, and state 2 resumes.
            if(GameState.isKeyPressed(18)) {
                if(game.battle.BattleScreen.getInstance().battleMode == 4) {
                    return;
                }

                game.battle.BattleScreen.active = false;

                game.battle.BattleScreen.getInstance().targetIndex = -1;
                game.battle.BattleScreen.getInstance().targetIndex2 = -1;
                game.battle.BattleScreen.getInstance().setBattleState((byte)2);

                this.clearDetails();
                this.clearCaches();
            }

            // Clears the keys on every frame the list is open, so each press is used by a single
            // frame.
            GameState.clearKeys();
        }
    }

    /*
     * Draws the battle HUD for the party: a row of up to four unit slots with portraits, cooldown
     * overlays, two gauge bars and status icons, a detail area for the highlighted unit, looping
     * three-frame button animations and blinking bordered panels; it also builds the text shown for a
     * selected skill. Drawing reads live state from the BattleScreen singleton and its static
     * playerUnits, cooldowns and baseDelays, and places everything using the static fireData and
     * layout tables measured against screenHeight and screenWidth. drawUnitSlots draws four frames and
     * then calls drawUnitSlot once for each existing unit, while drawSelectedUnit keeps its chosen
     * unit in the static highlightIndex between frames. Skill text is rebuilt on demand: the static
     * paused flag makes refreshIfDirty reload and rewrap, and loadUnitDetails builds the cost, count
     * and speed labels from the selected skillTable row.
     */
    /**
     * The images, tables, screen size and animation counters are static, so every instance and every
     * static draw helper shares one loaded set and one frame counter per animation.
     */
    /**
     * Unit shown in the detail area. It is kept across frames, so when neither selection source is
     * set the previous unit stays shown.
     */
    public static short highlightIndex;

    // Draws the slot frames for up to four party units; the selected slot is raised by 5 pixels.
    private void drawUnitSlots(Graphics graphics) {
        try {
            // BattleScreen's paused value holds the selected slot index. The frame at that index
            // is drawn 5 pixels higher and the other three stay on the baseline. Frame k starts at
            // fireData[70] + k*fireData[22] - (k+1), so frames 0 and 1 start at fireData[70]-1 and
            // fireData[70]+fireData[22]-2. Each step is therefore one pixel less than a frame
            // width, and neighbouring frames share one column.
            if (game.battle.BattleScreen.getInstance().selectedIndex == 0) {
                ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[20], fireData[21], fireData[22],
                        fireData[23], fireData[70] - 1, screenHeight - fireData[23] - 5, 0);
            } else {
                ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[20], fireData[21], fireData[22],
                        fireData[23], fireData[70] - 1, screenHeight - fireData[23], 0);
            }
            if (game.battle.BattleScreen.getInstance().selectedIndex == 1) {
                ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[20], fireData[21], fireData[22],
                        fireData[23], fireData[70] + fireData[22] - 2, screenHeight - fireData[23] - 5, 0);
            } else {
                ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[20], fireData[21], fireData[22],
                        fireData[23], fireData[70] + fireData[22] - 2, screenHeight - fireData[23], 0);
            }
            if (game.battle.BattleScreen.getInstance().selectedIndex == 2) {
                ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[20], fireData[21], fireData[22],
                        fireData[23], fireData[70] + (fireData[22] << 1) - 3, screenHeight - fireData[23] - 5, 0);
            } else {
                ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[20], fireData[21], fireData[22],
                        fireData[23], fireData[70] + (fireData[22] << 1) - 3, screenHeight - fireData[23], 0);
            }
            if (game.battle.BattleScreen.getInstance().selectedIndex == 3) {
                ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[20], fireData[21], fireData[22],
                        fireData[23], fireData[70] + fireData[22] * 3 - 4, screenHeight - fireData[23] - 5, 0);
            } else {
                ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[20], fireData[21], fireData[22],
                        fireData[23], fireData[70] + fireData[22] * 3 - 4, screenHeight - fireData[23], 0);
            }
            // All four frames are always drawn, but slot contents are drawn only for existing
            // units. The early returns below stop after the last unit, so a party of two fills
            // slots 0 and 1 and leaves slots 2 and 3 as empty frames.
            short count = (short) game.battle.BattleScreen.playerUnits.size();
            if (game.battle.BattleScreen.getInstance().selectedIndex == 0) {
                drawUnitSlot(graphics, (short) 0, true);
            } else {
                drawUnitSlot(graphics, (short) 0, false);
            }
            if (count < 2) {
                return;
            }
            if (game.battle.BattleScreen.getInstance().selectedIndex == 1) {
                drawUnitSlot(graphics, (short) 1, true);
            } else {
                drawUnitSlot(graphics, (short) 1, false);
            }
            if (count < 3) {
                return;
            }
            if (game.battle.BattleScreen.getInstance().selectedIndex == 2) {
                drawUnitSlot(graphics, (short) 2, true);
            } else {
                drawUnitSlot(graphics, (short) 2, false);
            }
            if (count < 4) {
                return;
            }
            if (game.battle.BattleScreen.getInstance().selectedIndex == 3) {
                drawUnitSlot(graphics, (short) 3, true);
                return;
            } else {
                drawUnitSlot(graphics, (short) 3, false);
                return;
            }
        } catch (Exception e) {
            return;
        }
    }

    // Draws one unit slot: portrait, cooldown overlay, the two gauge bars and status icons.
    private void drawUnitSlot(Graphics graphics, short slot, boolean selected) {
        // The selected slot's contents move up by the same 5 pixels as its frame in drawUnitSlots,
        // so both stay lined up.
        int yShift = 0;
        if (selected) {
            yShift = 5;
        }
        try {
            graphics.setColor(2037253);
            // Every piece of the slot is placed from the same origin: 3 pixels right of the
            // frame's x (frame x fireData[70]+k*fireData[22]-(k+1), plus 3) and 2 pixels below the
            // frame top. The background box is a fixed 18 by 34 pixels.
            graphics.fillRect(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                    screenHeight - fireData[23] + 2 - yShift, 18, 34);
            graphics.setColor(9377314);
            // Both gauges get a full-width background line first, running fireData[26]-1 pixels,
            // at 1 and 3 pixels below the portrait height fireData[27]. The coloured fill lines
            // drawn later cover these from the left.
            graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                    screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift,
                    fireData[70] + fireData[22] * slot + 3 + fireData[26] - 1 - (slot + 1),
                    screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift);
            graphics.setColor(1533328);
            graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                    screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift,
                    fireData[70] + fireData[22] * slot + 3 + fireData[26] - 1 - (slot + 1),
                    screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift);
            // The unit type decides which subclass the unit is cast to and which fields fill the
            // two gauges. A type outside 0 to 4 gets only the frame box, background gauge lines
            // and status icons.
            switch ((((Actor) game.battle.BattleScreen.playerUnits.elementAt(slot)).getSubType())) {
                case 0:
                    // In battle modes 4 and 5 a type-0 unit takes its portrait and cooldown
                    // overlay from BattleScreen.teachImage instead of the shared sheet.
                    if ((game.battle.BattleScreen.getInstance().battleMode) != 4
                            && (game.battle.BattleScreen.getInstance().battleMode) != 5) {
                        ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[24],
                                fireData[25], fireData[26], fireData[27],
                                fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                                screenHeight - fireData[23] + 2 - yShift, 0);
                        // The cooldown overlay appears only on unselected slots. Its height is the
                        // full overlay height scaled by cooldowns/baseDelays: with height 24,
                        // cooldown 6 and base delay 12 it covers 24*6/12 = 12 rows. A zero base
                        // delay throws ArithmeticException, which the catch turns into skipping
                        // the rest of this slot.
                        if (!selected) {
                            ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[48],
                                    fireData[49], fireData[50],
                                    fireData[51] * game.battle.BattleScreen.cooldowns[slot]
                                            / game.battle.BattleScreen.baseDelays[slot],
                                    fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                                    screenHeight - fireData[23] + 2 - yShift, 0);
                        }
                    } else {
                        game.battle.BattleScreen.getInstance();
                        // Both teachImage regions share width fireData[26] and height
                        // fireData[27]. The portrait is cut from x = fireData[26] and the overlay
                        // from x = 0.
                        ResourceUtil.drawTransformed(graphics, game.battle.BattleScreen.teachImage, fireData[26], 0,
                                fireData[26], fireData[27], fireData[70] + 3 - (slot + 1),
                                screenHeight - fireData[23] + 2 - yShift, 0);
                        if (!selected) {
                            game.battle.BattleScreen.getInstance();
                            ResourceUtil.drawTransformed(graphics, game.battle.BattleScreen.teachImage, 0, 0, fireData[26],
                                    fireData[27] * game.battle.BattleScreen.cooldowns[slot] / game.battle.BattleScreen.baseDelays[slot],
                                    fireData[70] + 3 - (slot + 1), screenHeight - fireData[23] + 2 - yShift, 0);
                        }
                    }
                    graphics.setColor(16582914);
                    // Fill length is (fireData[26]-1)*current/maximum with integer division, so it
                    // rounds down. With a gauge width of 20 and 30 of 60 it draws 19*30/60 = 9
                    // pixels, and a full value reaches the background line's end. The upper gauge
                    // uses hp for this type and the lower one uses mp.
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift,
                            fireData[70] + fireData[22] * slot + 3
                                    + (fireData[26] - 1)
                                            * ((app.battle2.BattleScreen) game.battle.BattleScreen.playerUnits
                                                    .elementAt(slot)).currentHp
                                    / ((app.battle2.BattleScreen) game.battle.BattleScreen.playerUnits.elementAt(slot)).maxHp
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift);
                    graphics.setColor(45055);
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift,
                            fireData[70] + fireData[22] * slot + 3
                                    + (fireData[26] - 1)
                                            * ((app.battle2.BattleScreen) game.battle.BattleScreen.playerUnits
                                                    .elementAt(slot)).currentMp
                                    / ((app.battle2.BattleScreen) game.battle.BattleScreen.playerUnits.elementAt(slot)).maxMp
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift);
                    break;
                case 1:
                    // GameState.progress at or below 3407 picks the first portrait region
                    // (fireData 28 to 31), and any higher value picks the second (32 to 35).
                    if (GameState.progress <= 3407) {
                        ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[28], fireData[29],
                                fireData[30], fireData[31], fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                                screenHeight - fireData[23] + 2 - yShift, 0);
                    } else {
                        ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[32], fireData[33],
                                fireData[34], fireData[35], fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                                screenHeight - fireData[23] + 2 - yShift, 0);
                    }
                    if (!selected) {
                        ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[52], fireData[53],
                                fireData[54], fireData[55] * game.battle.BattleScreen.cooldowns[slot] / game.battle.BattleScreen.baseDelays[slot],
                                fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                                screenHeight - fireData[23] + 2 - yShift, 0);
                    }
                    // For this type the upper gauge is filled from mp/maxMp4 and the lower from
                    // hp/maxHp4. drawSelectedUnit lists the same pairs in the same order for its
                    // two numbers.
                    graphics.setColor(16582914);
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift, fireData[70]
                                    + fireData[22] * slot + 3
                                    + (fireData[26] - 1)
                                            * ((SkillScreen) game.battle.BattleScreen.playerUnits
                                                    .elementAt(slot)).currentHp
                                    / ((SkillScreen) game.battle.BattleScreen.playerUnits
                                            .elementAt(slot)).maxHp
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift);
                    graphics.setColor(45055);
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift, fireData[70]
                                    + fireData[22] * slot + 3
                                    + (fireData[26] - 1)
                                            * ((SkillScreen) game.battle.BattleScreen.playerUnits
                                                    .elementAt(slot)).currentMp
                                    / ((SkillScreen) game.battle.BattleScreen.playerUnits
                                            .elementAt(slot)).maxMp
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift);
                    break;
                case 2:
                    ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[36], fireData[37],
                            fireData[38], fireData[39], fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 - yShift, 0);
                    if (!selected) {
                        ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[56], fireData[57],
                                fireData[58],
                                fireData[59] * game.battle.BattleScreen.cooldowns[slot] / game.battle.BattleScreen.baseDelays[slot],
                                fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                                screenHeight - fireData[23] + 2 - yShift, 0);
                    }
                    // Type 2 fills the upper gauge from energy/maxEnergy and the lower from
                    // hp/maxHp5.
                    graphics.setColor(16582914);
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift, fireData[70]
                                    + fireData[22] * slot + 3
                                    + (fireData[26] - 1) * ((Hero) game.battle.BattleScreen.playerUnits.elementAt(slot)).currentHp
                                            / ((Hero) game.battle.BattleScreen.playerUnits.elementAt(slot)).maxHp
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift);
                    graphics.setColor(45055);
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift,
                            fireData[70] + fireData[22] * slot + 3
                                    + (fireData[26] - 1) * ((Hero) game.battle.BattleScreen.playerUnits.elementAt(slot)).currentMp
                                            / ((Hero) game.battle.BattleScreen.playerUnits.elementAt(slot)).maxMp
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift);
                    break;
                case 3:
                    ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[40], fireData[41],
                            fireData[42], fireData[43], fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 - yShift, 0);
                    if (!selected) {
                        // Type 3 takes its cooldown overlay from fireData 96 to 99, not the 60s
                        // block used by type 4. Its gauges use curSp/maxSp above and
                        // curLife/maxLife below.
                        ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[96], fireData[97],
                                fireData[98], fireData[99] * game.battle.BattleScreen.cooldowns[slot] / game.battle.BattleScreen.baseDelays[slot],
                                fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                                screenHeight - fireData[23] + 2 - yShift, 0);
                    }
                    graphics.setColor(16582914);
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift,
                            fireData[70] + fireData[22] * slot + 3
                                    + (fireData[26] - 1)
                                            * ((SkillMenu) game.battle.BattleScreen.playerUnits.elementAt(slot)).currentHp
                                    / ((SkillMenu) game.battle.BattleScreen.playerUnits.elementAt(slot)).maxHp
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift);
                    graphics.setColor(45055);
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift,
                            fireData[70] + fireData[22] * slot + 3
                                    + (fireData[26] - 1)
                                            * ((SkillMenu) game.battle.BattleScreen.playerUnits.elementAt(slot)).currentMp
                                    / ((SkillMenu) game.battle.BattleScreen.playerUnits.elementAt(slot)).maxMp
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift);
                    break;
                case 4:
                    ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[44], fireData[45],
                            fireData[46], fireData[47], fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 - yShift, 0);
                    if (!selected) {
                        ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[60], fireData[61],
                                fireData[62],
                                fireData[63] * game.battle.BattleScreen.cooldowns[slot] / game.battle.BattleScreen.baseDelays[slot],
                                fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                                screenHeight - fireData[23] + 2 - yShift, 0);
                    }
                    // Type 4 fills the upper gauge from curResource/maxResource and the lower from
                    // curSecond/maxSecond.
                    graphics.setColor(16582914);
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift,
                            fireData[70] + fireData[22] * slot + 3
                                    + (fireData[26] - 1)
                                            * ((HeiChaoSkillScreen) game.battle.BattleScreen.playerUnits.elementAt(slot)).currentHp
                                    / ((HeiChaoSkillScreen) game.battle.BattleScreen.playerUnits.elementAt(slot)).maxHp
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift);
                    graphics.setColor(45055);
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift,
                            fireData[70] + fireData[22] * slot + 3
                                    + (fireData[26] - 1)
                                            * ((HeiChaoSkillScreen) game.battle.BattleScreen.playerUnits.elementAt(slot)).currentMp
                                    / ((HeiChaoSkillScreen) game.battle.BattleScreen.playerUnits.elementAt(slot)).maxMp
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift);
                    break;
                default:
                    break;
            }
            // A non-zero value in either of the first two buffs entries shows the buff icon at
            // the slot's top-left corner. The icon drawn is the same whichever flag is set.
            if (((Actor) game.battle.BattleScreen.playerUnits.elementAt(slot)).buffs[0] != 0
                    || ((Actor) game.battle.BattleScreen.playerUnits.elementAt(slot)).buffs[1] != 0) {
                ResourceUtil.drawTransformed(graphics, uiSheet,
                                layout[112], layout[113], layout[114], layout[115],
                                fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                                screenHeight - fireData[23] + 2 - yShift, 0);
            }
            if (((Actor) game.battle.BattleScreen.playerUnits.elementAt(slot)).queueSkillIds[0] != 0
                    || ((Actor) game.battle.BattleScreen.playerUnits.elementAt(slot)).queueSkillIds[1] != 0) {
                // The debuff icon is right-aligned: its x is the slot origin plus the portrait
                // width fireData[26] minus the icon width layout[118], so its right edge meets the
                // portrait's right edge.
                ResourceUtil.drawTransformed(graphics, uiSheet, layout[116], layout[117], layout[118], layout[119],
                        fireData[70] + fireData[22] * slot + 3 - (slot + 1) + fireData[26] - layout[118],
                        screenHeight - fireData[23] + 2 - yShift, 0);
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    private void drawSelectedUnit(Graphics graphics) {
        try {
            // activeIndex is applied first and paused second. When both are set, paused wins. When
            // both are -1, highlightIndex keeps the unit from an earlier frame.
            if (game.battle.BattleScreen.getInstance().selectedIndex != -1 || game.battle.BattleScreen.getInstance().activeIndex != -1) {
                if (game.battle.BattleScreen.getInstance().activeIndex != -1) {
                    highlightIndex = game.battle.BattleScreen.getInstance().activeIndex;
                }
                if (game.battle.BattleScreen.getInstance().selectedIndex != -1) {
                    highlightIndex = game.battle.BattleScreen.getInstance().selectedIndex;
                }
            }
            graphics.setColor(16774091);
            // In battle modes 4 and 5 a fixed label replaces the unit's own name, matching the
            // teachImage portrait used in drawUnitSlot for those modes.
            if (((game.battle.BattleScreen.getInstance().battleMode)) != 4
                    && (game.battle.BattleScreen.getInstance().battleMode != 5)) {
                graphics.drawString(
                        ((Actor) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).name,
                        99, screenHeight - fireData[23] + 4, 0);
            } else {
                graphics.drawString("新兵", 99, screenHeight - fireData[23] + 4, 0);
            }
            short level = 0;
            int maxHp = 0;
            int curHp = 0;
            int maxMp = 0;
            int curMp = 0;
            // The locals are named hp and mp but hold whichever pair fills that type's upper and
            // lower gauges in drawUnitSlot. The two numbers therefore always match the bars, for
            // example energy and hp for type 2.
            switch (((Actor) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).getSubType()) {
                case 0:
                    level = ((app.battle2.BattleScreen) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).level;
                    maxHp = ((app.battle2.BattleScreen) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).maxHp;
                    curHp = ((app.battle2.BattleScreen) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).currentHp;
                    maxMp = ((app.battle2.BattleScreen) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).maxMp;
                    curMp = ((app.battle2.BattleScreen) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).currentMp;
                    break;
                case 1:
                    level = ((SkillScreen) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).rank;
                    maxHp = ((SkillScreen) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).maxHp;
                    curHp = ((SkillScreen) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).currentHp;
                    maxMp = ((SkillScreen) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).maxMp;
                    curMp = ((SkillScreen) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).currentMp;
                    break;
                case 2:
                    level = ((Hero) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).level;
                    maxHp = ((Hero) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).maxHp;
                    curHp = ((Hero) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).currentHp;
                    maxMp = ((Hero) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).maxMp;
                    curMp = ((Hero) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).currentMp;
                    break;
                case 3:
                    level = ((SkillMenu) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).level;
                    maxHp = ((SkillMenu) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).maxHp;
                    curHp = ((SkillMenu) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).currentHp;
                    maxMp = ((SkillMenu) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).maxMp;
                    curMp = ((SkillMenu) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).currentMp;
                    break;
                case 4:
                    level = ((HeiChaoSkillScreen) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).level;
                    maxHp = ((HeiChaoSkillScreen) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).maxHp;
                    curHp = ((HeiChaoSkillScreen) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).currentHp;
                    maxMp = ((HeiChaoSkillScreen) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).maxMp;
                    curMp = ((HeiChaoSkillScreen) game.battle.BattleScreen.playerUnits.elementAt(highlightIndex)).currentMp;
                    break;
                // For an unknown type all values stay 0, so level 0 and two zero pairs are drawn.
                default:
                    break;
            }
            // The level number's x is 99 plus two character widths plus three times layout[58],
            // minus 3. Its y is one text line below the top of the area, raised by layout[59] and
            // then lowered by 1.
            drawNumber(graphics, -1, level, 99 + (charWidth << 1) + layout[58] * 3 - 3,
                    screenHeight - fireData[23] + lineHeight - layout[59] + 1);

            // Two label images sit stacked at x 133 just under the header. The second is lowered
            // by the first one's height, fireData[83], so the two rows line up with the two
            // numbers drawn below.
            ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[80], fireData[81],
                    fireData[82], fireData[83], 133, screenHeight - fireData[23] + headerImage.getHeight() - 1, 0);
            ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[84], fireData[85],
                    fireData[86], fireData[87], 133, screenHeight - fireData[23] + headerImage.getHeight() + fireData[83],
                    0);

            // Both value pairs are drawn at the same x, one border-image width in from the right
            // edge. The second is lowered by fireData[83]+1, one pixel more than its label.
            drawNumber(graphics, curHp, maxHp, screenWidth - borderImage.getWidth(),
                    screenHeight - fireData[23] + headerImage.getHeight());
            drawNumber(graphics, curMp, maxMp, screenWidth - borderImage.getWidth(),
                    screenHeight - fireData[23] + headerImage.getHeight() + fireData[83] + 1);
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void drawFlameAnimation(Graphics graphics, int x, int y) {
        try {
            // The clip is reset to the whole screen first, so a narrower clip left by earlier
            // drawing cannot cut off the button.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // The three frames are 25 by 15 cells side by side in the top row of buttonImage2, at
            // x 0, 25 and 50. Any other counter value draws nothing and then wraps back to 0.
            switch (flameFrame) {
                case 0:
                    ResourceUtil.drawTransformed(graphics, buttonImage2, 0, 0, 25, 15, x, y, 0);
                    break;
                case 1:
                    ResourceUtil.drawTransformed(graphics, buttonImage2, 25, 0, 25, 15, x, y, 0);
                    break;
                case 2:
                    ResourceUtil.drawTransformed(graphics, buttonImage2, 50, 0, 25, 15, x, y, 0);
                    break;
                default:
                    break;
            }
            // The frame moves forward on every call, so drawing the button twice in one screen
            // refresh runs the animation twice as fast. Values above 2 reset to 0, giving the loop
            // 0, 1, 2, 0.
            if (++flameFrame > 2) {
                flameFrame = 0;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void drawArrowAnimation(Graphics graphics, int x, int y) {
        try {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            switch (arrowFrame) {
                case 0:
                    // The arrow uses the second row of buttonImage2 (y 15), with the same 25 by 15
                    // cells and the same wrap rule as the flame.
                    ResourceUtil.drawTransformed(graphics, buttonImage2, 0, 15, 25, 15, x, y, 0);
                    break;
                case 1:
                    ResourceUtil.drawTransformed(graphics, buttonImage2, 25, 15, 25, 15, x, y, 0);
                    break;
                case 2:
                    ResourceUtil.drawTransformed(graphics, buttonImage2, 50, 15, 25, 15, x, y, 0);
                    break;
                default:
                    break;
            }
            if (++arrowFrame > 2) {
                arrowFrame = 0;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    private void refreshIfDirty() {
        try {
            // wrapDetailText reads itemCount2, bitmapNames and selectedIndex, so it runs after
            // loadItems. The flag is cleared last: if either call throws, paused stays true and
            // the reload is tried again on the next call.
            if (paused) {
                loadItems();
                wrapDetailText();
                paused = false;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    private void wrapDetailText() {
        // With no items there is nothing to index, and description keeps its previous lines.
        if (itemCount2 == 0) {
            return;
        }
        // The wrapped lines of the selected item's entry replace description as a whole.
        description = wrapText2(bitmapNames[selectedIndex], 90, 0);
    }

    private void clearDetails() {
        // Only the skill-detail fields are cleared. description and hintIndex keep their values
        // until they are rebuilt.
        indices = null;
        lines = null;
        countText = null;
        detailText = null;
        creditText = null;
    }

    private void loadUnitDetails() {
        if (visibleCount == 0) {
            return;
        }
        // The unit is the one at BattleScreen's selected slot, and the row is
        // skillTable[indices[selectedIndex]]. Column 9 packs two numbers: tens and units. Column 9
        // = 37 with column 4 = 5 gives detailText "3/5", and hintIndex below gets 7.
        detailText = (Integer
                .toString(
                        ((Actor) game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillTable[indices[selectedIndex]][9]
                                / 10)
                + "/"
                + ((Actor) game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillTable[indices[selectedIndex]][4]);
        hintIndex = (short) (((Actor) game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillTable[indices[selectedIndex]][9]
                % 10);
        // Count is column 5 plus column 6 times the tens part of column 9. With 10, 4 and 37 it is
        // 10 + 4*3 = 22.
        countText = Integer.toString(
                (((Actor) game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillTable[indices[selectedIndex]][5]
                        + ((Actor) game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillTable[indices[selectedIndex]][6]
                                * (((Actor) game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillTable[indices[selectedIndex]][9]
                                        / 10)));
        // Column 7 picks the speed label: -1 and 0 each have their own label. Other values fall
        // into bands: up to 30, 31 to 60, 61 to 100, 101 to 130, 131 to 190, and above 190. Any
        // negative value other than -1 lands in the first band.
        if ((((Actor) game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillTable[indices[selectedIndex]][7]) == -1) {
            creditText = ("武器");
        } else if ((((Actor) game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillTable[indices[selectedIndex]][7]) == 0) {
            creditText = ("瞬发");
        } else {
            short speed;
            if ((speed = (((Actor) game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillTable[indices[selectedIndex]][7])) == 0) {
                creditText = ("无");
            } else if (speed <= 30) {
                creditText = ("极快");
            } else if (speed > 30 && speed <= 60) {
                creditText = ("快");
            } else if (speed > 60 && speed <= 100) {
                creditText = ("一般");
            } else if (speed > 100 && speed <= 130) {
                creditText = ("较慢");
            } else if (speed > 130 && speed <= 190) {
                creditText = ("慢");
            } else if (speed > 190) {
                creditText = ("极慢");
            }
        }
        // Nothing here catches exceptions. A null indices array or a bad slot index ends the
        // method early and leaves some fields from the previous skill. When itemCount2 is 0 the
        // labels are still updated, but lines keeps its old wrap.
        if (itemCount2 == 0) {
            return;
        }
        // Column 1 of the skill's text row is wrapped into lines, with the same argument pattern
        // wrapDetailText uses (here 100 and 0).
        lines = wrapText2(
                ((Actor) game.battle.BattleScreen.playerUnits.elementAt(game.battle.BattleScreen.getInstance().selectedIndex)).skillText[indices[selectedIndex]][1],
                100, 0);
    }

    // Fills a panel and draws its border, whose colour blinks over a five-frame cycle.
    private void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        // Shrinking height by one keeps the bottom border inside the requested box. For height 40
        // the fill covers 39 rows (y to y+38) and the bottom line lands on y+39. The right border
        // at x+width sits one column past the fill.
        height--;
        graphics.setColor(5244933);
        graphics.fillRect(x, y, width, height);
        // Phases 0 and 1 use the first border colour and phases 2 to 4 the second, so the bright
        // border shows for 2 of every 5 calls.
        if (blinkPhase < 2) {
            graphics.setColor(16312944);
        } else {
            graphics.setColor(11699503);
        }
        // The phase moves on every panel drawn, so several panels in one screen refresh make the
        // blink run faster and give each panel a different phase.
        blinkPhase++;
        if (blinkPhase > 4) {
            blinkPhase = 0;
        }
        // The four lines are the top, left, bottom and right edges, drawn over the fill.
        graphics.drawLine(x, y, x + width, y);
        graphics.drawLine(x, y, x, y + height);
        graphics.drawLine(x, y + height, x + width, y + height);
        graphics.drawLine(x + width, y, x + width, y + height);
    }

    /*
     * Draws the battle-result screens and the in-game HUD on a MIDP Canvas. These include experience
     * cards for up to four party members, level-up and loot dialogs, a learned-skill list, a fading
     * overlay, a portrait status bar with levels, corner softkey buttons and a text wrapper. Layout
     * comes from the static screen-size and font-metric fields, and sprites are cut from shared images
     * using the four-shorts-per-frame table in words. Party and result data are read from
     * GameData.party and GameData.battle. Several result methods also advance the sequence by writing
     * GameData.battle.state and timer, so they expect to be called once per frame with a rising
     * counter.
     */
    private static int LCDWIDTH;
    private static int LCDHEIGHT;
    private static byte LABEL_FONT;
    private short currentIndex;
    private static short sharedIndex;

    /**
     * Draws a pair of 42x22 buttons cut from columns 0 and 43 of buttonImage, 5px above vertical
     * centre. State 2 pushes each button 25px past its screen edge and state 3 sets them 5px
     * inside the edges. States 4 and 6+ centre the pair with a 2px gap (86px total), and state 5
     * centres it with an 8px gap (92px). States below 2 draw nothing. Example: screenWidth 176 and
     * state 4 give x 45 and 89.
     */
    public static void drawSideButtons(Graphics graphics, int state) {
        int srcX = 0;

        int y = (screenHeight - ResourceLoader.buttonImage.getHeight()) / 2 - 5;
        if(state == 2) {
            ResourceUtil.drawTransformed(graphics, ResourceLoader.buttonImage, srcX, 0, 42, 22, -25, y, 0);
            ResourceUtil.drawTransformed(graphics, ResourceLoader.buttonImage, 43, 0, 42, 22, screenWidth - 42 + 25, y, 0);
        }

        else if(state == 3) {
            ResourceUtil.drawTransformed(graphics, ResourceLoader.buttonImage, srcX, 0, 42, 22, 5, y, 0);
            ResourceUtil.drawTransformed(graphics, ResourceLoader.buttonImage, 43, 0, 42, 22, screenWidth - 42 - 5, y, 0);
        }

        else if(state == 4 || state >= 6) {
            int x = (screenWidth - 86) / 2;
            ResourceUtil.drawTransformed(graphics, ResourceLoader.buttonImage, srcX, 0, 42, 22, x, y, 0);
            ResourceUtil.drawTransformed(graphics, ResourceLoader.buttonImage, 43, 0, 42, 22, x + 42 + 2, y, 0);
        }

        else if(state == 5) {
            int x = (screenWidth - 92) / 2;
            ResourceUtil.drawTransformed(graphics, ResourceLoader.buttonImage, srcX, 0, 42, 22, x, y, 0);
            ResourceUtil.drawTransformed(graphics, ResourceLoader.buttonImage, 43, 0, 42, 22, x + 42 + 8, y, 0);
        }
    }

    /**
     * Reveals the experience cards one at a time as learnedCount rises: card 0 from 2, cards 1 to
     * 3 from 12, 22 and 32. When the next party row is empty, or once the count reaches 42, it
     * sets battle state 7 and restarts the timer, which ends this stage early or on time.
     */
    public final void drawSlots(Graphics graphics, int learnedCount) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        this.drawWindow(graphics, 0, 0, screenWidth, screenHeight - 4);
        // Four 33px cards take 132px, and the remaining height is split into five equal gaps.
        // Example: screenHeight 208 gives spacing 15 and card tops 15, 63, 111 and 159.
        int spacing = (screenHeight - 132) / 5;
        if(learnedCount >= 2) {
            // Card 0 always shows slot 0, passed directly rather than read from GameData.party.
            this.drawSlot(graphics, spacing, 0, GameState.battle.expResults[0][1]);
        }

        if(learnedCount >= 12) {
            if(GameState.party[1][0] > -1) {
                this.drawSlot(graphics, spacing + (spacing + 33), GameState.party[1][0], GameState.battle.expResults[1][1]);
            }

            else {
                GameState.battle.state = 7;
                GameState.battle.timer = 0;
            }
        }

        if(learnedCount >= 22) {
            if(GameState.party[2][0] > -1) {
                // Shift binds more loosely than plus, so this is spacing + (spacing + 33) * 2.
                this.drawSlot(graphics, spacing + (spacing + 33 << 1), GameState.party[2][0], GameState.battle.expResults[2][1]);
            }

            else {
                GameState.battle.state = 7;
                GameState.battle.timer = 0;
            }
        }

        if(learnedCount >= 32) {
            if(GameState.party[3][0] > -1) {
                this.drawSlot(graphics, spacing + (spacing + 33) * 3, GameState.party[3][0], GameState.battle.expResults[3][1]);
            }

            else {
                GameState.battle.state = 7;
                GameState.battle.timer = 0;
            }
        }

        if(learnedCount >= 42) {
            GameState.battle.state = 7;
            GameState.battle.timer = 0;
        }
    }

    /**
     * Sends slot indices 0 to 4 to a card with the matching name and portrait type; any other
     * index draws nothing. unsureExp is shown as the card's points.
     */
    private void drawSlot(Graphics graphics, int slotSpacing, int slotIndex, int unsureExp) {
        switch(slotIndex) {
        case 0: {
            this.drawSlotCard(graphics, slotSpacing, ResourceLoader.getSlotName(0), unsureExp, 0);
            return;
        }
        case 1: {
            this.drawSlotCard(graphics, slotSpacing, ResourceLoader.getSlotName(1), unsureExp, 1);
            return;
        }
        case 2: {
            this.drawSlotCard(graphics, slotSpacing, ResourceLoader.getSlotName(2), unsureExp, 2);
            return;
        }
        case 3: {
            this.drawSlotCard(graphics, slotSpacing, ResourceLoader.getSlotName(3), unsureExp, 3);
            return;
        }
        case 4: {
            this.drawSlotCard(graphics, slotSpacing, ResourceLoader.getSlotName(4), unsureExp, 4);
        }
        }
    }

    /**
     * Returns a fixed display name per slot index, or the empty string outside 0 to 4. Slot 1's
     * name changes once GameData.progress passes 3407, the same threshold drawSlotCard uses for
     * its portrait.
     */
    private static String getSlotName(int slotIndex) {
        String slotName = "";
        switch(slotIndex) {
        case 0: {
            slotName = "鲲吾";
            return slotName;
        }
        case 1: {
            if(GameState.progress <= 3407) {
                slotName = "琦乐";
                return slotName;
            }

            slotName = "姬乐";
            return slotName;
        }
        case 2: {
            slotName = "逍遥";
            return slotName;
        }
        case 3: {
            slotName = "孤影";
            return slotName;
        }
        case 4: {
            slotName = "黑潮";
        }
        }

        return slotName;
    }

    /**
     * Draws one card whose top is y: a portrait at x 14, a two-tone border, the name above the
     * experience label, and the points right-aligned at screenWidth-12. Anchors 36 and 40 are
     * BOTTOM|LEFT and BOTTOM|RIGHT, so the label and points rows end at y+33, the card's lower
     * edge, and the name row ends one lineHeight above.
     */
    private static void drawSlotCard(Graphics graphics, int y, String name, int points, int slotType) {
        int frameIndex = 0;
        // Portraits use frames 6 to 11; slot 1 picks frame 7 or 8 by the same progress threshold
        // as its name.
        switch(slotType) {
        case 0: {
            frameIndex = 6;
            break;
        }
        case 1: {
            if(GameState.progress <= 3407) {
                frameIndex = 7;
            }

            else {
                frameIndex = 8;
            }

            break;
        }
        case 2: {
            frameIndex = 9;
            break;
        }
        case 3: {
            frameIndex = 10;
            break;
        }
        case 4: {
            frameIndex = 11;
        }
        }

        // each sprite frame takes four entries: x, y, width, height
        ResourceUtil.drawTransformed(graphics, ResourceLoader.spriteSheet, ResourceLoader.fireData[frameIndex << 2], ResourceLoader.fireData[(frameIndex << 2) + 1], ResourceLoader.fireData[(frameIndex << 2) + 2], ResourceLoader.fireData[(frameIndex << 2) + 3], 14, y + 2, 0);

        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(8486783);
        graphics.drawRect(12, y, 20, 32);
        graphics.setColor(0);
        graphics.drawRect(13, y + 1, 18, 30);
        graphics.setColor(16642505);
        graphics.drawString(name, 38, y + 33 - ResourceLoader.lineHeight, 36);
        graphics.setColor(10320715);
        graphics.drawString("获得经验值", 38, y + 33, 36);
        graphics.setColor(16642505);
        graphics.drawString("" + points, ResourceLoader.screenWidth - 12, y + 33, 40);
    }

    /**
     * Redraws every card in its final state, then shows a centred level-up window for each
     * levelled member in turn, driven by frame. Windows show during frames 4 to 14, 18 to 28, 32
     * to 42 and 46 to 56, with three blank frames between. When a window's entry holds no member,
     * or after frame 56, battle state becomes 8 and the timer restarts.
     */
    public final void drawUpgradeDialog(Graphics graphics, int frame) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        this.drawWindow(graphics, 0, 0, screenWidth, screenHeight - 4);
        // Holds the gap between cards, computed exactly as spacing in drawSlots.
        int learnedCount = (screenHeight - 132) / 5;
        this.drawSlot(graphics, learnedCount, 0, GameState.battle.expResults[0][1]);
        if(GameState.party[1][0] > -1) {
            this.drawSlot(graphics, learnedCount + (learnedCount + 33), GameState.party[1][0], GameState.battle.expResults[1][1]);
        }

        if(GameState.party[2][0] > -1) {
            this.drawSlot(graphics, learnedCount + (learnedCount + 33 << 1), GameState.party[2][0], GameState.battle.expResults[2][1]);
        }

        if(GameState.party[3][0] > -1) {
            this.drawSlot(graphics, learnedCount + (learnedCount + 33) * 3, GameState.party[3][0], GameState.battle.expResults[3][1]);
        }

        byte count = 0;
        // Holds up to four member ids packed to the front; -1 marks an unused entry.
        byte[] storyStateCount = new byte[4];
        for(int i = 0; i < storyStateCount.length; ++i) {
            storyStateCount[i] = -1;
        }

        // collect the members flagged as levelled up
        for(int i = 0; i < GameState.battle.expResults.length; ++i) {
            // A row counts when column 0 holds a member id and column 2 equals 1; column 1 is the
            // experience shown on the cards.
            if(GameState.battle.expResults[i][0] > -1 && GameState.battle.expResults[i][2] == 1) {
                storyStateCount[count] = (byte)GameState.battle.expResults[i][0];
                count++;
            }
        }

        // The window is ten character widths wide and one text row plus 16px tall, centred on
        // screen.
        int dialogWidth = 10 * ResourceLoader.charWidth;
        int dialogHeight = ResourceLoader.lineHeight + 20 - 4;
        int dialogX = (ResourceLoader.screenWidth - dialogWidth) / 2;
        int dialogY = (ResourceLoader.screenHeight - dialogHeight) / 2;
        if(frame >= 4 && frame <= 14) {
            if(storyStateCount[0] > -1) {
                this.drawWindow(graphics, dialogX, dialogY, dialogWidth, dialogHeight);
                ResourceLoader.drawUpgradeTitle(graphics, dialogY + 10, ResourceLoader.getSlotName(storyStateCount[0]));
                return;
            }

            GameState.battle.state = 8;
            GameState.battle.timer = 0;
            return;
        }

        if(frame >= 18 && frame <= 28) {
            if(storyStateCount[1] > -1) {
                this.drawWindow(graphics, dialogX, dialogY, dialogWidth, dialogHeight);
                ResourceLoader.drawUpgradeTitle(graphics, dialogY + 10, ResourceLoader.getSlotName(storyStateCount[1]));
                return;
            }

            GameState.battle.state = 8;
            GameState.battle.timer = 0;
            return;
        }

        if(frame >= 32 && frame <= 42) {
            if(storyStateCount[2] > -1) {
                this.drawWindow(graphics, dialogX, dialogY, dialogWidth, dialogHeight);
                ResourceLoader.drawUpgradeTitle(graphics, dialogY + 10, ResourceLoader.getSlotName(storyStateCount[2]));
                return;
            }

            GameState.battle.state = 8;
            GameState.battle.timer = 0;
            return;
        }

        if(frame >= 46 && frame <= 56) {
            if(storyStateCount[3] > -1) {
                this.drawWindow(graphics, dialogX, dialogY, dialogWidth, dialogHeight);
                ResourceLoader.drawUpgradeTitle(graphics, dialogY + 10, ResourceLoader.getSlotName(storyStateCount[3]));
                return;
            }

            GameState.battle.state = 8;
            GameState.battle.timer = 0;
            return;
        }

        if(frame > 56) {
            GameState.battle.state = 8;
            GameState.battle.timer = 0;
        }
    }

    /**
     * Appends the upgrade suffix to the name and centres it on the screen; anchor 17 is
     * TOP|HCENTER, so dialogY is the text's top edge.
     */
    private static void drawUpgradeTitle(Graphics graphics, int dialogY, String slotName) {
        graphics.setColor(16642505);
        graphics.drawString(String.valueOf(new StringBuffer().append(slotName).append("    升级")), ResourceLoader.screenWidth / 2, dialogY, 17);
    }

    /**
     * Redraws the cards, then merges all members' drops into one list of money plus item counts
     * and shows it in a centred window. When there is neither money nor any item, nothing is drawn
     * over the cards.
     */
    public final void drawItemRewards(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        this.drawWindow(graphics, 0, 0, screenWidth, screenHeight - 4);
        int learnedCount = (screenHeight - 132) / 5;
        this.drawSlot(graphics, learnedCount, 0, GameState.battle.expResults[0][1]);
        if(GameState.party[1][0] > -1) {
            this.drawSlot(graphics, learnedCount + (learnedCount + 33), GameState.party[1][0], GameState.battle.expResults[1][1]);
        }

        if(GameState.party[2][0] > -1) {
            this.drawSlot(graphics, learnedCount + (learnedCount + 33 << 1), GameState.party[2][0], GameState.battle.expResults[2][1]);
        }

        if(GameState.party[3][0] > -1) {
            this.drawSlot(graphics, learnedCount + (learnedCount + 33) * 3, GameState.party[3][0], GameState.battle.expResults[3][1]);
        }

        int lineCount = 0;
        int i = 0;
        int entryCount = 13;
        // entry 0 holds the money total, the others an item id and how many were dropped
        int[][] entries = new int[entryCount][2];
        for(i = 0; i < entryCount; ++i) {
            entries[i][0] = -1;
            entries[i][1] = -1;
        }

        // Money is the sum of column 0 in the first four drop rows.
        entries[0][0] = GameState.battle.skillIds[0][0] + GameState.battle.skillIds[1][0] + GameState.battle.skillIds[2][0] + GameState.battle.skillIds[3][0];
        if(entries[0][0] > 0) {
            lineCount = 1;
        }

        // Columns 1 onward of each drop row hold item ids; ids of 0 or below are skipped.
        for(i = 0; i < GameState.battle.skillIds.length; ++i) {
            int j = 1;
            while(j < GameState.battle.skillIds[i].length) {
                int itemId = GameState.battle.skillIds[i][j];
                if(itemId > 0) {
                    int k = 1;
                    // Scans rows 1 to 12 in order: an empty row takes a new id with count 1, and a
                    // matching row has its count raised. Once all twelve rows hold other ids, a
                    // further new id is not listed.
                    while(k < entryCount) {
                        if(entries[k][0] == -1) {
                            ++lineCount;
                            entries[k][0] = itemId;
                            entries[k][1] = 1;
                            break;
                        }

                        if(entries[k][0] == itemId) {
                            ++entries[k][1];
                            break;
                        }

                        ++k;
                    }
                }

                ++j;
            }
        }

        if(lineCount > 0) {
            // Adds one row for the title. Example: money plus two distinct items gives lineCount
            // 3, then 4, and a height of 4*lineHeight+21.
            ++lineCount;
            int dialogWidth = 8 * ResourceLoader.charWidth;
            int dialogHeight = ResourceLoader.lineHeight * lineCount + 25 - 4;
            int dialogX = (ResourceLoader.screenWidth - dialogWidth) / 2;
            int y = (ResourceLoader.screenHeight - dialogHeight) / 2;
            this.drawWindow(graphics, dialogX, y, dialogWidth, dialogHeight);
            graphics.setColor(10320715);
            graphics.drawString("获得物品", ResourceLoader.screenWidth / 2, y + 10, 17);
            // The first entry row starts one line below the 10px title offset; shifting by 0
            // leaves lineHeight unchanged.
            y += 15 + (ResourceLoader.lineHeight << 0);
            if(entries[0][0] > 0) {
                graphics.setColor(16642505);
                graphics.drawString("金钱", dialogX + 10, y, 20);
                graphics.drawString("" + entries[0][0], dialogX + dialogWidth - 10, y, 24);
                y += ResourceLoader.lineHeight;
            }

            // Rows fill from 1 upward, so the first -1 ends the list. Item i sits (i-1) rows below
            // y, and y has already moved past the money row if one was drawn.
            i = 1;
            while(i < entries.length) {
                if(entries[i][0] == -1) {
                    break;
                }

                int itemId = entries[i][0];
                // info[0] is drawn as the item's name.
                String[] info = Inventory.getInstance().getItemInfo(((short)itemId));
                graphics.setColor(16642505);
                graphics.drawString(info[0], dialogX + 10, y + (i - 1) * ResourceLoader.lineHeight, 20);
                graphics.drawString("" + entries[i][1], dialogX + dialogWidth - 10, y + (i - 1) * ResourceLoader.lineHeight, 24);
                ++i;
            }
        }
    }

    /**
     * Redraws the cards, then lists newly learned skills in a centred window sized for their count
     * plus one title row. Entries of newSkills above -1 are copied, in order, to the front of
     * skillIds.
     */
    public final void drawSkillRewards(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        this.drawWindow(graphics, 0, 0, screenWidth, screenHeight - 4);
        int learnedCount = (screenHeight - 132) / 5;
        this.drawSlot(graphics, learnedCount, 0, GameState.battle.expResults[0][1]);
        if(GameState.party[1][0] > -1) {
            this.drawSlot(graphics, learnedCount + (learnedCount + 33), GameState.party[1][0], GameState.battle.expResults[1][1]);
        }

        if(GameState.party[2][0] > -1) {
            this.drawSlot(graphics, learnedCount + (learnedCount + 33 << 1), GameState.party[2][0], GameState.battle.expResults[2][1]);
        }

        if(GameState.party[3][0] > -1) {
            this.drawSlot(graphics, learnedCount + (learnedCount + 33) * 3, GameState.party[3][0], GameState.battle.expResults[3][1]);
        }

        int count = 0;
        int i = 0;
        int[] skillIds = new int[GameState.battle.newSkills.length];
        for(i = 0; i < skillIds.length; ++i) {
            skillIds[0] = -1;
        }

        for(i = 0; i < GameState.battle.newSkills.length; ++i) {
            if(GameState.battle.newSkills[i] > -1) {
                skillIds[count] = GameState.battle.newSkills[i];
                ++count;
            }
        }

        ++count;
        int dialogWidth = 8 * ResourceLoader.charWidth;
        int dialogHeight = ResourceLoader.lineHeight * count + 25 - 4;
        int dialogX = (ResourceLoader.screenWidth - dialogWidth) / 2;
        int dialogY = (ResourceLoader.screenHeight - dialogHeight) / 2;
        this.drawWindow(graphics, dialogX, dialogY, dialogWidth, dialogHeight);
        graphics.setColor(10320715);
        graphics.drawString("获得技能", ResourceLoader.screenWidth / 2, dialogY + 10, 17);
        graphics.setColor(16642505);
        i = 0;
        while(i < skillIds.length) {
            if(skillIds[i] > -1) {
                int skillId = skillIds[i];
                String skillName = "";
                // Known ids map to fixed names; any other id draws an empty string on its row.
                switch(skillId) {
                case 0x1772: {
                    skillName = "雷动九天";
                    break;
                }
                case 0x1808: {
                    skillName = "神魔轮回";
                    break;
                }
                case 0x181d: {
                    skillName = "黄帝内经";
                    break;
                }
                case 0x1843: {
                    skillName = "五雷轰顶";
                    break;
                }
                case 0x1846: {
                    skillName = "狂风之怒";
                    break;
                }
                case 0x18da: {
                    skillName = "凝神入定";
                }
                }

                // Row i sits (i+1) lines below dialogY+15, leaving the first row for the title.
                graphics.drawString(skillName, ResourceLoader.screenWidth / 2, dialogY + 15 + ResourceLoader.lineHeight * (i + 1), 17);
            }

            ++i;
        }
    }

    /**
     * Draws a full-screen overlay whose strength is set by phase, in two-phase steps. It darkens
     * to opaque for phases 8 to 11, then lightens back to clear by phase 20, and nothing is filled
     * from phase 22 on. backImage is drawn from phase 10, while the overlay is still opaque, so it
     * is revealed as the overlay fades. From phase 25 the return prompt blinks below the image.
     */
    public static void drawFadeTransition(Graphics graphics, int phase) {
        int[] xs = new int[4];
        int x = (ResourceLoader.screenWidth - ResourceLoader.backImage.getWidth()) / 2;
        int y = (ResourceLoader.screenHeight - ResourceLoader.backImage.getHeight()) / 2;
        xs[0] = 0;
        xs[1] = ResourceLoader.screenWidth;
        xs[2] = ResourceLoader.screenWidth;
        xs[3] = 0;
        int[] ys = new int[4];
        ys[0] = 0;
        ys[1] = 0;
        ys[2] = ResourceLoader.screenHeight;
        ys[3] = ResourceLoader.screenHeight;
        // The Nokia DirectGraphics fillPolygon accepts an ARGB colour, which plain Graphics lacks.
        // The four points are the screen corners.
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        // The image and prompt are drawn before the overlay so the overlay covers them.
        if(phase >= 10) {
            graphics.drawImage(ResourceLoader.backImage, x, y, 0);
        }

        // The prompt shows for phases ending in 0 to 4 and hides for 5 to 9, giving one blink per
        // ten phases, 40px below the image.
        if((phase >= 25) && (phase % 10 < 5)) {
            graphics.setColor(16642505);
            graphics.drawString("按5键返回主菜单", ResourceLoader.screenWidth / 2, y + ResourceLoader.backImage.getHeight() + 40, 17);
        }

        // full-screen black overlay: alpha rises to opaque, then falls back to clear
        if(phase < 2) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, 0);
            return;
        }

        if(phase < 4) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, 1073741824);
            return;
        }

        if(phase < 6) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, -2147483648);
            return;
        }

        if(phase < 8) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, -1073741824);
            return;
        }

        if(phase < 10) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, -16777216);
            return;
        }

        if(phase < 12) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, -16777216);
            return;
        }

        if(phase < 14) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, -872415232);
            return;
        }

        if(phase < 16) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, -1728053248);
            return;
        }

        if(phase < 18) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, 1711276032);
            return;
        }

        if(phase < 20) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, 855638016);
            return;
        }

        if(phase < 22) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, 0);
        }
    }

    /**
     * Draws an 8x29 strip from column 59 of uiSheet, flush with the bottom-left corner.
     */
    public static void drawBottomIcon(Graphics graphics) {
        ResourceUtil.drawTransformed(graphics, ResourceLoader.uiSheet, 59, 0, 8, 29, 0, ResourceLoader.screenHeight - 29, 0);
    }

    /**
     * Draws the portrait row: 20x20 icons at x 2, 27, 52 and 77, each cut from column index*20 of
     * iconImage, with a level tag from drawStatIcon. Slot 0 always uses portrait 0; the other
     * slots appear only when their party row holds an index.
     */
    public final void drawStatusBar(Graphics graphics) {
        ResourceUtil.drawTransformed(graphics, ResourceLoader.iconImage, 0, 0, 20, 20, 2, 2, 0);
        this.drawStatIcon(graphics, 0, 2, 2);
        if(GameState.party[1][0] > -1) {
            int icon1 = GameState.party[1][0];
            ResourceUtil.drawTransformed(graphics, ResourceLoader.iconImage, icon1 * 20, 0, 20, 20, 27, 2, 0);
            this.drawStatIcon(graphics, icon1, 27, 2);
        }

        if(GameState.party[2][0] > -1) {
            int icon2 = GameState.party[2][0];
            ResourceUtil.drawTransformed(graphics, ResourceLoader.iconImage, icon2 * 20, 0, 20, 20, 52, 2, 0);
            this.drawStatIcon(graphics, icon2, 52, 2);
        }

        if(GameState.party[3][0] > -1) {
            int icon3 = GameState.party[3][0];
            ResourceUtil.drawTransformed(graphics, ResourceLoader.iconImage, icon3 * 20, 0, 20, 20, 77, 2, 0);
            this.drawStatIcon(graphics, icon3, 77, 2);
        }

        // In chapter 17 at progress 2500, slots 1 to 3 are redrawn with fixed portraits 2, 1 and
        // 3, on top of whatever the party rows produced.
        if(GameState.mapId == 17 && GameState.progress == 2500) {
            int slot = 0;
            ResourceUtil.drawTransformed(graphics, ResourceLoader.iconImage, 40, 0, 20, 20, 27, 2, 0);
            this.drawStatIcon(graphics, 2, 27, 2);
            ResourceUtil.drawTransformed(graphics, ResourceLoader.iconImage, 20, 0, 20, 20, 52, 2, 0);
            this.drawStatIcon(graphics, 1, 52, 2);
            ResourceUtil.drawTransformed(graphics, ResourceLoader.iconImage, 60, 0, 20, 20, 77, 2, 0);
            this.drawStatIcon(graphics, 3, 77, 2);
        }

        int count;
        // When BattleState reports a positive count, a badge is drawn at the top-right with the
        // count right-aligned inside it; anchor 24 is TOP|RIGHT.
        if((count = BattleState.getInstance().countActive()) > 0) {
            graphics.drawImage(ResourceLoader.badgeImage, ResourceLoader.screenWidth - ResourceLoader.badgeImage.getWidth() - 2, 2, 0);
            graphics.setColor(255, 241, 202);
            graphics.drawString(String.valueOf(new StringBuffer().append("").append(count)), ResourceLoader.screenWidth - 6, 6, 24);
        }
    }

    /**
     * Reads the level for portrait index 0 to 4 from that index's own singleton; any other index
     * keeps level 1. Draws a dark box at screen row 17 and the number at x+21, row 18.
     */
    private void drawStatIcon(Graphics graphics, int index, int x, int y) {
        int numberWidth = 0;
        short level = 1;
        switch(index) {
        case 0: {
            level = BattleScreen.getInstance().getLevel();
            break;
        }

        case 1: {
            level = SkillScreen.getInstance().getLevel();
            break;
        }

        case 2: {
            level = Hero.getInstance().getLevel();
            break;
        }

        case 3: {
            level = SkillMenu.getInstance().getLevel();
            break;
        }

        case 4: {
            level = HeiChaoSkillScreen.getInstance().getLevel();
        }
        }

        // two-digit levels need a wider backing box
        if(level >= 10) {
            numberWidth = 1;
        }

        graphics.setColor(3021583);
        // Example: level 12 gives a 9px box from x+13, and level 5 a 5px box from x+17; the right
        // edge stays at x+22 either way.
        graphics.fillRect(x + 17 - (numberWidth << 2), 17, 5 + (numberWidth << 2), 7);
        this.drawNumber(graphics, -1, level, x + 21, 18);
    }

    /**
     * Indices 0, 1 and 2 draw sprite frames 1, 2 and 0, and index 3 draws a 14x13 region of
     * cornerImage. Any other index leaves iconIndex 0 and draws the same frame as index 2.
     */
    private static void drawIcon(Graphics graphics, int index, int x, int y) {
        int iconIndex = 0;
        switch(index) {
        case 0: {
            iconIndex = 1;
            break;
        }
        case 1: {
            iconIndex = 2;
            break;
        }

        case 2: {
            iconIndex = 0;
            break;
        }

        case 3: {
            iconIndex = 3;
        }
        }

        if(iconIndex == 3) {
            ResourceUtil.drawTransformed(graphics, ResourceLoader.cornerImage, 36, 0, 14, 13, x, y, 0);
            return;
        }

        ResourceUtil.drawTransformed(graphics, ResourceLoader.spriteSheet, ResourceLoader.fireData[iconIndex << 2], ResourceLoader.fireData[(iconIndex << 2) + 1], ResourceLoader.fireData[(iconIndex << 2) + 2], ResourceLoader.fireData[(iconIndex << 2) + 3], x, y, 0);
    }

    /**
     * Draws the 27x20 button base at x 10 on the bottom edge.
     */
    public static void drawLeftButton(Graphics graphics) {
        ResourceUtil.drawTransformed(graphics, ResourceLoader.cornerImage, 0, 0, 27, 20, 10, ResourceLoader.screenHeight - 20, 0);
    }

    /**
     * Places the same base 54px from the right edge and lays the 9x9 glyph at (27,0) of
     * cornerImage 9px right and 6px down on it.
     */
    public static void drawNextButton(Graphics graphics) {
        ResourceUtil.drawTransformed(graphics, ResourceLoader.cornerImage, 0, 0, 27, 20, ResourceLoader.screenWidth - 54, ResourceLoader.screenHeight - 20, 0);
        ResourceUtil.drawTransformed(graphics, ResourceLoader.cornerImage, 27, 0, 9, 9, ResourceLoader.screenWidth - 54 + 9, ResourceLoader.screenHeight - 20 + 6, 0);
    }

    /**
     * Places the base flush with the bottom-right corner, with the glyph taken from (27,9).
     */
    public static void drawCloseButton(Graphics graphics) {
        ResourceUtil.drawTransformed(graphics, ResourceLoader.cornerImage, 0, 0, 27, 20, ResourceLoader.screenWidth - 27, ResourceLoader.screenHeight - 20, 0);
        ResourceUtil.drawTransformed(graphics, ResourceLoader.cornerImage, 27, 9, 9, 9, ResourceLoader.screenWidth - 27 + 9, ResourceLoader.screenHeight - 20 + 6, 0);
    }

    /**
     * Splits text into pixel-measured lines and returns an array exactly as long as the lines
     * produced. maxWidth is first rounded down to a whole number of charWidth units. Example:
     * maxWidth 100 and charWidth 12 give 8 characters per line and 96px.
     */
    public static String[] wrapText(String text, int maxWidth, int lineCount) {
        int charWidth = ResourceLoader.charWidth;
        int charsPerLine;
        maxWidth = (charsPerLine = maxWidth / charWidth) * charWidth;
        int count = 0;
        String[] lines = null;
        try {
            count = 0;
            // The buffer allows one line per full row of characters plus 50 spare for newlines and
            // early breaks. If maxWidth is narrower than charWidth, charsPerLine is 0, this
            // division throws, and the catch leads to an empty result; null text ends the same
            // way.
            lines = new String[(text.length() / charsPerLine) + 50];
            String line = "";
            int lineWidth = 0;
            int pos = 0;
            while(pos < text.length()) {
                char c = text.charAt(pos);
                int charPixelWidth = GameState.font.charWidth(c);
                if(c != '\n') {
                    // Characters accepted by isAsciiTextChar, the ideographic space and the curly
                    // quotes keep the font's measured width; every other character counts as one
                    // fixed charWidth.
                    if(ResourceLoader.isAsciiTextChar(c) || c == '　' || c == '“' || c == '”') {
                    }

                    else {
                        charPixelWidth = ResourceLoader.charWidth;
                    }

                    // On overflow the current character is normally left unread, so the next pass
                    // takes it as the first character of a new line. Example: charWidth 12 and
                    // maxWidth 36 fit three full-width characters, and a fourth ends the line and
                    // starts the next.
                    if(lineWidth + charPixelWidth > maxWidth) {
                        lineWidth = 0;
                        // a following '^' keeps this character on the current line and is skipped
                        if((pos + 1 < text.length() && text.charAt(pos + 1) == '^')) {
                            line = "" + line + c;

                            pos += 2;
                        }

                        else if(isCjkPunctuation(c)) {
                            // CJK punctuation is kept at the end of the full line instead of
                            // opening the next one, even though it passes the width.
                            line = "" + line + c;

                            ++pos;
                        }

                        lines[count] = line;
                        ++count;
                        line = "";
                        // Skipping the width update means the new line starts from width 0.
                        continue;
                    }

                    line = "" + line + c;
                    lineWidth += charPixelWidth;


                    ++pos;
                } else {
                    if(lineWidth == 0) {
                        ++pos;
                        continue;
                    }

                    ++pos;
                    lineWidth = 0;
                    lines[count] = line;
                    ++count;
                    line = "";
                }
            }

            // Stores the final partial line.
            if(!line.equals("")) {
                lines[count] = line;
                ++count;
            }
        } catch(Exception e) {
            // Lines stored before a failure are still returned, since count is raised only after
            // each store.
            e.printStackTrace();
        }

        String[] result = new String[count];
        int i;
        for(i = 0; i < count; ++i) {
            result[i] = lines[i];
        }

        return result;
    }

    /*
     * A full-screen MIDP canvas decrypts a bundled payload when it is built, unpacks a table of
     * integers and a logo image from it, then shows the logo while a worker thread counts out a fixed
     * splash time. SHA-1 over a salt and a fixed key seeds an RC4 keystream, and a second SHA-1 over
     * the plain bytes must match the payload's last 20 bytes. Static state (runLevel, elapsedTime,
     * encodedStrings) is shared with public static helpers, which return null or zero until run()
     * raises runLevel after the splash. Callers construct the canvas and then call startThread();
     * paint() decodes table entries in the meantime.
     */
        /**
         * Total splash time in ms, set to 2048 by the constructor; each shown frame adds
         * frameDelay (64), so the splash lasts 32 frames.
         */
        private long splashDuration;

        /**
         * Stays 0 until run() finishes the splash; the public static helpers return 0 or null
         * while it is below 1.
         */
        private static int runLevel;
        /**
         * The payload's first byte must equal this, or decryptPayload rejects it.
         */
        private byte payloadVersion = 2;
        /**
         * Number of encodedStrings entries that paint has decoded so far; it stops at 20.
         */
        private int decodeCounter = 0;
        private int sha1H0;
        private int sha1H1;
        private int sha1H2;
        private int sha1H3;
        private int sha1H4;
        /**
         * Counts only whole 64-byte blocks; sha1Finish adds the bytes still buffered.
         */
        private long sha1BitCount;
        private int sha1BufferLength;
        private byte sha1Buffer[];
        private int sha1Words[];
        /**
         * RC4 permutation; together with rc4I and rc4J it carries the keystream position between
         * rc4Crypt calls.
         */
        private final byte[] rc4State = new byte[256];

        /**
         * Nulls every cached text and table field so their arrays can be collected.
         */
        private void clearCaches() {
            itemLabels = null;
            description = null;
            title = null;
            itemNames = null;
            bitmapNames = null;
            itemCounts = null;
            frameIndices = null;
            colorCodes = null;
            rowValues = null;
            itemCategories = null;
            cellData = null;
            deltas = null;
            buffNames = null;
            itemIds = null;
            armorIds = null;
            consumableIds = null;
            buttonLabels = null;
            bagNames = null;
            bagCounts = null;
            commandNames = null;
            indices = null;
            lines = null;
            detailText = null;
            countText = null;
            creditText = null;
        }
        private short rowValues[];
        private static long elapsedTime;

        private int rc4I;
        private int rc4J;

        /**
         * Standard RC4 key schedule; a 20-byte digest key repeats through index k % 20 to cover
         * all 256 slots, and an empty key would throw on the modulo.
         */
        private void initRc4Key(byte abyte0[]) {
            rc4I = 0;
            rc4J = 0;
            for (int i = 0; i < 256; i++)
                rc4State[i] = (byte) i;

            int j = 0;
            for (int k = 0; k < 256; k++) {
                // The + operators bind before &, so the whole sum, including negative signed
                // bytes, is masked back into 0..255.
                j = j + rc4State[k] + abyte0[k % abyte0.length] & 0xff;
                byte byte0 = rc4State[k];
                rc4State[k] = rc4State[j];
                rc4State[j] = byte0;
            }
        }

        /**
         * Walks the string's bytes from last to first with i = i * 147 ^ k, letting int overflow
         * wrap. Example for "A" (65): 147 * 147 = 21609, and 21609 ^ 65 = 21544. An empty string
         * returns 147.
         */
        private static final int hashString(String s) {
            byte Abyte0[] = s.getBytes();
            int i = 147;
            try {
                for (int j = Abyte0.length; j-- > 0;) {
                    int k = Abyte0[j];
                    i = i * 147 ^ k;
                }

            } catch (Exception exception) {
            }
            return i;
        }

        /**
         * Before the splash ends this returns 0 instead of the clock.
         */
        public static long currentTimeIfEnabled() {
            if (runLevel < 1)
                return 0L;
            return System.currentTimeMillis();
        }

        /**
         * With no class given, a leading slash is added so the lookup through the String class is
         * absolute; before the splash it returns null.
         */
        public static InputStream getResourceStream(Class class1, String s) {
            if (runLevel < 1)
                return null;
            // Callers pass a system class to reach the resource root, which a J2SE host only
            // reaches through a class of the game.
            if (class1 != null)
                return ResourceLoader.class.getResourceAsStream(s);
            if (!s.startsWith("/"))
                s = new StringBuffer().append("/").append(s).toString();
            return "".getClass().getResourceAsStream(s);
        }

        // shifts each char down by one and XORs it with its index
        private String decodeString(String s) {
            // The - binds before ^. Example: "bd" becomes 'a' ^ 0 = 'a' and 'c' ^ 1 = 'b', giving
            // "ab".
            char ac[] = new char[s.length()];
            s.getChars(0, s.length(), ac, 0);
            char c = '\0';
            for (int i = 0; i < ac.length; i++)
                ac[i] = (char) (ac[i] - 1 ^ c++);

            return new String(ac);
        }

        /**
         * XORs k bytes read from abyte0 at offset i into abyte1 at offset j. Starting from the
         * saved rc4I and rc4J makes consecutive calls one continuous stream, and the same call
         * both encrypts and decrypts.
         */
        private void rc4Crypt(byte abyte0[], int i, byte abyte1[], int j, int k) {
            int l = rc4I;
            int i1 = rc4J;
            for (int j1 = 0; j1 < k; j1++) {
                l = l + 1 & 0xff;
                i1 = i1 + rc4State[l] & 0xff;
                byte byte0 = rc4State[l];
                rc4State[l] = rc4State[i1];
                rc4State[i1] = byte0;
                int k1 = rc4State[l] + rc4State[i1] & 0xff;
                abyte1[j + j1] = (byte) (abyte0[i + j1] ^ rc4State[k1]);
            }

            rc4I = l;
            rc4J = i1;
        }

        // sha1
        private final void sha1Init() {
            // Must run before sha1Update, because sha1Finish frees the block buffer and the word
            // schedule that are allocated here.
            sha1H0 = 0x67452301;
            sha1H1 = 0xefcdab89;
            sha1H2 = 0x98badcfe;
            sha1H3 = 0x10325476;
            sha1H4 = 0xc3d2e1f0;
            sha1BitCount = 0L;
            sha1BufferLength = 0;
            sha1H4 = 0xc3d2e1f0;
            sha1Buffer = new byte[64];
            sha1Words = new int[80];
        }

        /**
         * Stores j as four bytes, most significant first, at abyte0[i..i+3].
         */
        private static void writeIntBigEndian(byte abyte0[], int i, int j) {
            abyte0[i] = (byte) (j >>> 24);
            abyte0[i + 1] = (byte) (j >>> 16);
            abyte0[i + 2] = (byte) (j >>> 8);
            abyte0[i + 3] = (byte) j;
        }

        /**
         * Compresses one 64-byte block starting at k. It expands the block to 80 words by rotating
         * XORs left one bit, then runs four 20-round stages using choose, parity, majority and
         * parity functions, and adds the result into the chaining values.
         */
        private void sha1Transform(byte abyte0[], int k) {
            int l = 0;
            int aint[] = sha1Words;
            while (l < 16) {
                // The first byte needs no mask, because its sign bits are shifted out past bit 31.
                aint[l] = abyte0[k] << 24 | (abyte0[k + 1] & 0xff) << 16
                        | (abyte0[k + 2] & 0xff) << 8 | abyte0[k + 3] & 0xff;
                l++;
                k += 4;
            }
            for (l = 16; l < 80; l++) {
                int i1 = aint[l - 3] ^ aint[l - 8] ^ aint[l - 14] ^ aint[l - 16];
                aint[l] = i1 << 1 | i1 >>> 31;
            }

            l = 0;
            int j = sha1H0;
            int k1 = sha1H1;
            int l1 = sha1H2;
            int i2 = sha1H3;
            int j2 = sha1H4;
            for (; l < 20; l++) {
                int j1 = (j << 5 | j >>> 27) + (k1 & l1 | ~k1 & i2) + j2 + aint[l] + 0x5a827999;
                j2 = i2;
                i2 = l1;
                l1 = k1 << 30 | k1 >>> 2;
                k1 = j;
                j = j1;
            }

            for (; l < 40; l++) {
                int k2 = (j << 5 | j >>> 27) + (k1 ^ l1 ^ i2) + j2 + aint[l] + 0x6ed9eba1;
                j2 = i2;
                i2 = l1;
                l1 = k1 << 30 | k1 >>> 2;
                k1 = j;
                j = k2;
            }

            for (; l < 60; l++) {
                // Subtracting these constants gives the same 32-bit result as adding the unsigned
                // round constants.
                int l2 = (j << 5 | j >>> 27) + (k1 & l1 | k1 & i2 | l1 & i2) + j2 + aint[l] - 0x70e44324;
                j2 = i2;
                i2 = l1;
                l1 = k1 << 30 | k1 >>> 2;
                k1 = j;
                j = l2;
            }

            for (; l < 80; l++) {
                int i3 = (j << 5 | j >>> 27) + (k1 ^ l1 ^ i2) + j2 + aint[l] - 0x359d3e2a;
                j2 = i2;
                i2 = l1;
                l1 = k1 << 30 | k1 >>> 2;
                k1 = j;
                j = i3;
            }

            sha1H0 += j;
            sha1H1 += k1;
            sha1H2 += l1;
            sha1H3 += i2;
            sha1H4 += j2;
            // The bit count advances only here, once per compressed block.
            sha1BitCount += 512L;
        }

        /**
         * Pads the message with 0x80, zeros up to byte 56 and the 64-bit bit length. Example: with
         * 60 bytes pending, j becomes 61, which is past 56, so one extra zero-filled block is
         * compressed first. Freeing the buffer means a second call only rewrites the same digest.
         */
        private final void sha1Finish(byte abyte0[], int i) {
            byte abyte1[] = sha1Buffer;
            if (abyte1 != null) {
                int j = sha1BufferLength;
                long l = sha1BitCount + (j << 3);
                abyte1[j++] = -128;
                if (j > 56) {
                    for (; j < 64; j++)
                        abyte1[j] = 0;

                    sha1Transform(abyte1, 0);
                    j = 0;
                }
                for (; j < 56; j++)
                    abyte1[j] = 0;

                writeIntBigEndian(abyte1, 56, (int) (l >> 32));
                writeIntBigEndian(abyte1, 60, (int) l);
                sha1Transform(abyte1, 0);
                sha1Buffer = null;
                sha1Words = null;
            }
            writeIntBigEndian(abyte0, i, sha1H0);
            writeIntBigEndian(abyte0, i + 4, sha1H1);
            writeIntBigEndian(abyte0, i + 8, sha1H2);
            writeIntBigEndian(abyte0, i + 12, sha1H3);
            writeIntBigEndian(abyte0, i + 16, sha1H4);
        }

        /**
         * Finishes the hash into a new 20-byte array; sha1Init must run again before the next
         * hash.
         */
        private final byte[] sha1Digest() {
            byte abyte0[] = new byte[20];
            sha1Finish(abyte0, 0);
            return abyte0;
        }

        /**
         * Tops up a partly filled buffer first, compresses whole blocks directly from the caller's
         * array, and buffers the rest. Example: with 10 bytes pending and 100 new, 54 complete the
         * block and the remaining 46 stay buffered.
         */
        private final void sha1Update(byte abyte0[], int i, int j) {
            int k = sha1BufferLength;
            if (k > 0) {
                int l = 64 - k;
                if (j >= l) {
                    System.arraycopy(abyte0, i, sha1Buffer, k, l);
                    sha1Transform(sha1Buffer, 0);
                    k = 0;
                    i += l;
                    j -= l;
                }
            }
            for (; j >= 64; j -= 64) {
                sha1Transform(abyte0, i);
                i += 64;
            }

            System.arraycopy(abyte0, i, sha1Buffer, k, j);
            sha1BufferLength = k + j;
        }

        /**
         * Returns null when nothing is current or the splash has not finished.
         */
        public static Displayable getCurrentDisplayable() {
            if (Display.getDisplay(midlet).getCurrent() == null)
                return null;
            if (runLevel < 1)
                return null;
            return Display.getDisplay(midlet).getCurrent();
        }

        private void incrementRunLevel() {
            runLevel++;
        }


        // big endian
        private static int readIntBigEndian(byte abyte0[], int i) {
            return (abyte0[i] & 0xff) << 24
                    | (abyte0[i + 1] & 0xff) << 16
                    | (abyte0[i + 2] & 0xff) << 8
                    | abyte0[i + 3] & 0xff;
        }

        // payload: version byte, 7 salt bytes, then RC4 data holding length, marker, body and a SHA-1 check
        private byte[] decryptPayload(byte abyte0[], byte abyte1[]) {
            // abyte0 is the key and abyte1 the payload. The 36-byte minimum is an 8-byte header,
            // an 8-byte length and marker, and a 20-byte digest. Example: a 100-byte payload gives
            // 92 decrypted bytes; the digest covers 8 + 72 bytes and is checked against bytes
            // 72..91, and 64 body bytes are copied from offset 8.
            int i = abyte1.length;
            byte abyte2[];
            byte abyte3[];
            byte abyte4[];
            int j;
            if (i < 36 || abyte1[0] != payloadVersion)
                throw new IllegalArgumentException();
            sha1Init();
            sha1Update(abyte1, 1, 7);
            sha1Update(abyte0, 0, abyte0.length);
            // The RC4 key is SHA-1 of the 7 salt bytes after the version byte, followed by the
            // fixed key.
            initRc4Key(sha1Digest());
            abyte2 = new byte[i - 8];
            rc4Crypt(abyte1, 8, abyte2, 0, i - 8);
            sha1Init();
            sha1Update(abyte1, 0, 8);
            sha1Update(abyte2, 0, i - 28);
            abyte3 = sha1Digest();
            abyte4 = abyte3;
            for (j = 0; j < 20; j++)
                if (abyte4[j] != abyte2[i - 28 + j])
                    throw new IllegalArgumentException();

            j = readIntBigEndian(abyte2, 0);
            int k = readIntBigEndian(abyte2, 4);
            abyte3 = new byte[j];
            // The second word must be all ones. The copy then needs the length word to be at least
            // i - 36, or arraycopy throws.
            if (k != -1)
                throw new IllegalArgumentException();
            System.arraycopy(abyte2, 8, abyte3, 0, i - 36);
            return abyte3;
        }

        /**
         * Two 8-character strings run through decodeString fill the two halves of the 16-byte key.
         * Any failure, including a missing payload, returns null.
         */
        private byte[] loadPayload() {
            try {
                byte abyte0[] = new byte[16];
                System.arraycopy(decodeString("288124cd").getBytes(), 0, abyte0, 0, 8);
                System.arraycopy(decodeString("f182b13f").getBytes(), 0, abyte0, 8, 8);
                return decryptPayload(abyte0, data);
            } catch (Exception exception) {
            }
            return null;
        }

        /**
         * Reads the front of the decrypted body as big-endian integers, one per table entry, and
         * builds the image from offset 80 onward. A null payload throws here, and both failure
         * paths end the MIDlet.
         */
        private void loadLogoImage() {
            try {
                data = loadPayload();
                int i = 0;
                for (int j = 0; j < encodedStrings.length; j++) {
                    encodedStrings[j] = (new StringBuffer()).append("")
                            .append((data[i] & 0xff) << 24 | (data[i + 1] & 0xff) << 16
                                    | (data[i + 2] & 0xff) << 8 | data[i + 3] & 0xff)
                            .toString();
                    i += 4;
                }

                splashImage = Image.createImage(data, 80, data.length - 80);
                data = null;
                if (splashImage == null)
                    midlet.notifyDestroyed();
            } catch (Exception exception) {
                data = null;
                midlet.notifyDestroyed();
            }
        }

        /**
         * Draws the text in black one pixel up, left, right and down, then in white on top, giving
         * an outline. Anchor 20 is TOP | LEFT.
         */
        private static final void DrawEffect(Graphics g, String s, int i, int j) {
            g.setColor(0);
            g.drawString(s, i, j - 1, 20);
            g.drawString(s, i - 1, j, 20);
            g.drawString(s, i + 1, j, 20);
            g.drawString(s, i, j + 1, 20);
            g.setColor(0xffffff);
            g.drawString(s, i, j, 20);
        }

        /**
         * Casts the MIDlet to unnamed.MidletMain; a different class throws ClassCastException,
         * which run() swallows.
         */
        public void runStartupSteps() throws Exception {
            ((unnamed.MidletMain) midlet).resetScreen();
            ((unnamed.MidletMain) midlet).resumeScreen();
        }

        /**
         * Per-frame hook called by run() before each repaint; it has no body.
         */
        private void update() {
        }

        /**
         * midlet is assigned before loadLogoImage because its failure path calls
         * midlet.notifyDestroyed(). The static elapsedTime is reset here, and the thread is not
         * started until startThread().
         */
        public ResourceLoader(MIDlet midlet1, int i, int j, int k, int l) {
            frameDelay = 64;
            splashDuration = 2048L;
            elapsedTime = 0L;
            midlet = midlet1;
            loadLogoImage();
            setFullScreenMode(true);
            Display.getDisplay(midlet).setCurrent(this);
        }

        // shows the splash for splashDuration ms, then hands control back to the MIDlet
        public void run() {
            // Time counts only while the canvas is shown, and it grows by frameDelay per frame
            // however long the frame really took.
            while (elapsedTime < splashDuration) {
                if (isShown()) {
                    long l = System.currentTimeMillis();
                    update();
                    repaint();
                    serviceRepaints();
                    int i = (int) (System.currentTimeMillis() - l);
                    // Sleeps off the rest of the 64 ms frame budget.
                    if (i < frameDelay) {
                        try {
                            Thread.sleep(frameDelay - i);
                        } catch (Exception exception) {
                        }
                    }
                    elapsedTime += frameDelay;
                }
            }

            // Raising runLevel enables the static helpers and ends paint's splash drawing.
            incrementRunLevel();
            try {
                runStartupSteps();
            } catch (Exception exception1) {

            }
        }

        public void startThread() {
            (new Thread(this)).start();
        }

        /**
         * Before the splash ends, each call decodes one more table entry, up to 20, clears the
         * screen to black and draws the logo with anchor 3 (HCENTER | VCENTER) at minus half the
         * screen size. Afterwards it paints nothing.
         */
        public void paint(Graphics g) {
            if (runLevel < 1) {
                if (decodeCounter < 20) {
                    encodedStrings[decodeCounter] = decodeString(encodedStrings[decodeCounter]);
                    decodeCounter++;
                }
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(0xffffff);
                if (splashImage != null)
                    g.drawImage(splashImage, -(getWidth() / 2), -(getHeight() / 2), 3);
                return;
            }
        }

        // true when the stored hash no longer matches entry 9
        public static boolean verifyChecksum9() {
            // After run() ends, elapsedTime is 2048, so the stored value must equal hashString of
            // the decoded entry minus 2048. A call made earlier, or before paint has decoded the
            // entry, uses different inputs.
            return checksum9 != hashString(encodedStrings[9]) - elapsedTime;
        }

        // true when the stored hash no longer matches entry 15
        public static boolean verifyChecksum15() {
            return checksum15 != hashString(encodedStrings[15]) - elapsedTime;
        }

        // true when the stored hash no longer matches entry 18
        public static boolean verifyChecksum18() {
            return checksum18 != hashString(encodedStrings[18]) - elapsedTime;
        }

        /*
         * The checks below guard the callers that skip their work or answer a default when they
         * hold. They are the same check as verifyChecksum9/15/18 on the other entries; which entry
         * each caller used is not shown by the code.
         */

        // true when the stored hash no longer matches entry 0
        public static boolean isPaused() {
            return checksum0 != hashString(encodedStrings[0]) - elapsedTime;
        }

        // true when the stored hash no longer matches entry 1
        public static boolean isLoading() {
            return checksum1 != hashString(encodedStrings[1]) - elapsedTime;
        }

        // true when the stored hash no longer matches entry 2
        public static boolean isLocked() {
            return checksum2 != hashString(encodedStrings[2]) - elapsedTime;
        }

        // true when the stored hash no longer matches entry 3
        public static boolean isLocked0() {
            return checksum3 != hashString(encodedStrings[3]) - elapsedTime;
        }

        // true when the stored hash no longer matches entry 4
        public static boolean isLocked1() {
            return checksum4 != hashString(encodedStrings[4]) - elapsedTime;
        }

        // true when the stored hash no longer matches entry 5
        public static boolean isUnlocked() {
            return checksum5 != hashString(encodedStrings[5]) - elapsedTime;
        }

        // true when the stored hash no longer matches entry 6
        public static boolean isBusy() {
            return checksum6 != hashString(encodedStrings[6]) - elapsedTime;
        }

        // true when the stored hash no longer matches entry 7
        public static boolean isReady() {
            return checksum7 != hashString(encodedStrings[7]) - elapsedTime;
        }

        // true when the stored hash no longer matches entry 8
        public static boolean isBlocked() {
            return checksum8 != hashString(encodedStrings[8]) - elapsedTime;
        }

        // true when the stored hash no longer matches entry 10
        public static boolean isSpriteLoadDisabled() {
            return checksum10 != hashString(encodedStrings[10]) - elapsedTime;
        }

        // true when the stored hash no longer matches entry 11
        public static boolean isRestricted() {
            return checksum11 != hashString(encodedStrings[11]) - elapsedTime;
        }
}
