/*
 * Loads the UI images a game canvas needs in numbered steps and draws a two-line dialog box along
 * the bottom of the screen. A loading loop calls loadImagesForStage with even step numbers. Each
 * step fills a few static image fields, skipping those already set, then asks for garbage
 * collection. setTextPages takes a speaker id and a text index, picks one of three layouts from
 * the speaker's side, wraps the text to fit and marks inline @n^ and &n^ tags per character.
 * paintStatusBar reads that shared static state, so the constructor and the steps that set
 * uiSheet, headerImage and borderImage must run before it.
 */
package game.battle;

import game.story.StoryController;
import app.util.ResourceUtil;
import world.Actor;
import app.actor.SpriteBank;
import app.actor.TaskRegistry;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏画布：加载界面资源并绘制对话框
 */
public final class ResourceLoader extends Canvas implements Runnable {

    // UI.png
    public static Image uiSheet = null;
    // 横条
    public static Image headerImage = null;
    // 竖条
    private static Image borderImage = null;

    // kunwu.png
    private static Image iconImage2 = null;

    // jile.png
    private static Image background = null;
    /**
     * Loaded in step 16 from jile2.png, together with background; the next field comes from
     * jile3.png.
     */
    private static Image dancerImageRight = null;
    private static Image dancerImageCenter = null;

    // xiaoyao.png
    private static Image guardImage = null;

    // guying.png
    private static Image gamblerImage = null;

    // heichao.png
    private static Image frameImage = null;

    // wuxin.png
    public static Image maskImage = null;

    // haiwang.png
    public static Image logoImage = null;

    // shennong.png
    public static Image alchemistImage = null;

    // stuff.png
    private static Image selectorImage = null;

    // shanyao.png
    public static Image guardianImageA = null;
    /**
     * Filled from shanyao2.png by loadShanyaoImages, alongside guardianImageA.
     */
    public static Image bufferImage = null;

    // 地图图片
    private static Image dituImage = null;
    /**
     * Loaded in step 50 from ditu2.png; animFrames on the next line comes from ditu3.png.
     */
    private static Image cursorImage = null;
    private static Image animFrames = null;

    // win.png
    private static Image buttonImage = null;

    // over.png
    private static Image backImage = null;

    // select.png
    public static Image arrowImage = null;
    // tanhao.png
    private static Image cursorImage3 = null;
    /**
     * Loaded from tanhao2.png and tanhao3.png in step 42, and iconStrip from tanhao4.png in step
     * 44. These three and cursorImage3 have no null check, so repeating those steps loads them
     * again.
     */
    private static Image arrowImageOn = null;
    private static Image arrowImageOff = null;
    private static Image iconStrip = null;

    public static Image background2 = null;

    /**
     * Static, yet set by the constructor, so the most recently built instance decides the sizes
     * used by every static text method such as setTextPages.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static int charWidth = 0; // 单个字宽度
    private static int lineHeight = 0;

    // lv.png
    private static Image iconImage = null;
    // task.png
    private static Image badgeImage = null;
    // xing.png
    private static Image cornerImage = null;

    /**
     * Reset to 0 whenever parseTextLines lays out a new pair of lines.
     */
    public static byte pendingAction = 0;
    /**
     * Cleared by setTextPages once a new page has been wrapped and parsed.
     */
    private static boolean loadedFlag = false;
    /**
     * Reset to 0 at the start of setTextPages.
     */
    public static byte dialogStep;

    // 对话数据：[0] 说话者，[1] 文本索引
    private static short[] offsets;

    private static byte[] lineLengths = new byte[2]; // 两行当前的长度
    private static byte[] cursorPos = new byte[2]; // 两行当前的显示位置
    private static byte[][] actionTable = new byte[2][]; // 两行每个字的标记

    /**
     * Dialog layout chosen by setTextStyleForId. Mode 0 puts the text on the left with a separator
     * 46 pixels from the right edge, mode 1 puts the text right of a separator at x 43, and mode 2
     * has no separator. It keeps its old value when a listed speaker is not found among the
     * actors.
     */
    private static byte mode = 0;
    private static byte bootMode; // 每行多少个字
    static int lineIndex = 0; // 当前显示的首行
    private static String[] textLines = null; // 分行后的文本

    private int selectedIndex = -1;
    public static int pendingState = -1;
    public static byte pendingEvent = -1;
    private short menuCursor = 0;
    public byte menuPage = 0;
    private short[] uiData;
    private int frameTick = 0;
    public static Image overlayImage = null;
    public boolean paused = false;
    private int offsetX = 0;
    private int offsetY = 0;
    private boolean confirmShown = false;
    private byte tabIndex = 0;
    private byte subTabIndex = 0;
    public static byte sceneType = 0;
    public static byte sceneState = 0;
    private static byte blinkCounter = 0;
    private static byte blinkPhase = 0;
    private short[] statValues = new short[5];
    private short listTop = 0;
    private short listCursor = 0;
    private String[] itemNames;
    private int panelX = 0;
    private int panelY = 0;
    private int panelWidth = 0;
    private int panelHeight = 0;
    private int rowHeight = 0;
    private int visibleRows = 0;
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
    private int animFrame = 0;
    private int animTimer = 0;
    private int flashTimer = 0;
    private static String[] statusLabels = new String[]{"\u751f\u547d", "\u9b54\u6cd5", "\u5347\u7ea7\u6240\u9700\u7ecf\u9a8c"};
    private static String[] menuLabels = new String[]{"\u88c5\u5907", "\u9053\u5177", "\u6280\u80fd", "\u65e5\u5fd7", "\u5730\u56fe",
            "\u7cbe\u5143", "\u4efb\u52a1"};
    private static String[] attributeLabels = new String[]{"\u653b\u51fb", "\u9632\u5fa1", "\u56de\u907f", "\u547d\u4e2d",
            "\u654f\u6377", "\u7206\u51fb"};
    private static String[] equipSlotLabels = new String[]{"\u6b66\u5668", "\u5934\u76d4", "\u62a4\u7532", "\u62a4\u8db3",
            "\u9970\u7269"};
    private static String[] roleLabels = new String[]{"\u5251\u5ba2", "\u533b\u5e08", "\u9053\u58eb", "\u523a\u5ba2",
            "\u533b\u5e08"};
    private String message = null;
    private String[] messageLines = null;
    private short messageTimer = 0;
    private short messageType = 0;
    private String[] questNames;
    private String[] questTexts;
    private short[] questIds;
    private short[] itemIds;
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
    private String[] storeTabs = new String[]{"\u88c5\u5907", "\u9053\u5177", "\u7cbe\u5143"};
    private int[] equipBonus = new int[5];
    private short pageCount = 1;
    private String[] detailLines;
    private static Image fireUiImage = null;
    private static short[] fireUiData;
    private static Image fireSelectImage = null;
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
    private static String[] stringTable = new String[20];
    private static byte[] data = new byte[1083];
    private int stringIndex = 0;
    private int state;
    private long startTime;
    private static long lastTime;
    private static MIDlet midlet;
    private Image splashImage;
    private byte phase = 2;
    private final byte[] buffer = new byte[256];
    private int posX;
    private int posY;
    private int areaWidth;
    private int areaHeight;
    private int step;
    private int count;
    private int total;
    private long elapsed;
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
        // code for every caller. charWidth must be non-zero before setTextPages divides by it.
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
                    // field uiData every time step 18 runs.
                    uiData = ResourceUtil.loadShorts("/UI.pdat");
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
                    SpriteBank.getInstance();
                    SpriteBank.loadBaseSprites();
                    System.gc();
                    break;
                case 28:
                    SpriteBank.getInstance();
                    SpriteBank.loadUnitSprites();
                    System.gc();
                    break;
                case 30:
                    SpriteBank.getInstance();
                    SpriteBank.loadMapSprites();
                    System.gc();
                    break;
                case 32:
                    if (arrowImage == null) {
                        arrowImage = ResourceUtil.loadPackedImage("/ui.pkg", "select.png");
                    }
                    if (fireUiData == null) {
                        fireUiData = ResourceUtil.loadShorts("/fireUI.pdat");
                    }
                    System.gc();
                    break;
                case 34:
                    if (fireSelectImage == null) {
                        fireSelectImage = ResourceUtil.loadPackedImage("/fireui.pkg", "select.png");
                    }
                    if (fireUiImage == null) {
                        fireUiImage = ResourceUtil.loadPackedImage("/fireui.pkg", "fireui.png");
                    }
                    System.gc();
                    break;
                case 36:
                    SpriteBank.getInstance();
                    SpriteBank.loadEffectSprites();
                    System.gc();
                    break;
                case 38:
                    SpriteBank.getInstance();
                    SpriteBank.loadIconSprites();
                    System.gc();
                    break;
                case 40:
                    SpriteBank.getInstance();
                    SpriteBank.loadPortraitSprites();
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
                    System.gc();
                    break;
                case 48:
                    // Here the loader is called on the returned instance instead of statically.
                    SpriteBank.getInstance().loadExtraSprites();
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
                    ExtraLoader.loadMain();
                    System.gc();
                    break;
                case 56:
                    ExtraLoader.loadRest();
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
     * setTextPages left them, so a page must be set first. Any exception silently ends the rest of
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
                    if ((Game.tick % 3) == 0) {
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
                    if ((Game.tick % 3) == 0) {
                        ResourceUtil.drawTransformed(g, uiSheet, 59, 43, 12, 10, screenWidth - 16, dialogY + 35, 0);
                    } else {
                        ResourceUtil.drawTransformed(g, uiSheet, 59, 31, 12, 12, screenWidth - 16, dialogY + 33, 0);
                    }
                }

            } else if (mode == 2) { // 无分隔线

                if (mm) { // 提示闪烁
                    if ((Game.tick % 3) == 0) {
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
        // setTextPages must run again before paintStatusBar can draw text.
        offsets = null;
        textLines = null;
        actionTable = null;
        actionTable = new byte[2][]; // 重建数组（清除引用）
        System.gc();
    }

    /**
     * 设置对话数据并分行
     */
    public static void setTextPages(short[] pageVO) {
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
            if (targetId == 2405 && Game.storyProgress > 3700) {
                mode = 2;
                return;
            }

            if (targetId == 0 && Game.storyProgress <= 14) {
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
                    if (targetId == act.getId()) {
                        switch (act.side) {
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
            // setTextPages swallows them.
            e.printStackTrace();
        }
    }

}
