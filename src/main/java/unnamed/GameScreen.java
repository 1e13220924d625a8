/*
 * Runs a family of menu screens as a single actor. The screens are the intro animation, a sound
 * prompt, a title screen, the main and in-game menus, settings, text pages, difficulty and confirm
 * prompts, a palette choice, an icon carousel, a two-row formation choice and record tables, each
 * chosen by a one-character state name held in currentState. The starting state comes from a
 * Message read by readStateName, and init loads the texts and sprites that state group needs
 * before calling enterState. Keys arrive in setPosition as negative codes, update advances
 * animations and runs deferred menu actions once the side slider has slid away, and paint draws
 * the current state and then the footer. Other screens are requested by sending "cup" messages
 * that name a state; choices are written into the shared MainCanvas and saved through saveState
 * when dirty is set, either on the next setState or in load.
 */
package unnamed;

import app.MainMidlet;
import javax.microedition.lcdui.Graphics;

/**
 * GameScreen 主界面
 */
public final class GameScreen extends Actor {
    // 声音提示文本行
    private String[] promptLines;
    // 关于文本（含版本号）
    private String aboutText;
    // 帮助菜单项
    private String[] helpItems;
    // 帮助菜单内容
    private String[] helpContents;
    // 按键提示文本
    private String statusText;
    // 声音提示的选项
    private String[] promptOptions;
    // 设置项名称
    private String[] optionLabels;
    // 开关文本
    private String[] onOffLabels;
    // 确认选项文本
    private String[] confirmLabels;
    // 新游戏提示文本行
    private String[] newGameLines;
    // 排行表头
    private String[] columnHeaders;
    // 模式选择文本
    private String[] modeLabels;
    // 图标名称
    private String[] pieceTitles;
    /**
     * Three texts keyed C19 to C21, loaded together with the piece titles in the in-game group and
     * cleared again by load.
     */
    private String[] extraLabels;
    // 成绩表头
    private String[] scoreHeaders;
    // 变体选项文本
    private String[] variantLabels;
    // 重置提示文本行
    private String[] resetLines;
    // 图标简称
    private String[] pieceShortNames;
    // 各菜单的操作列表
    private final byte[][] menuActions = {
            {1, 2, 4, 5, 3, 6},
            {0, 1, 2, 3, 6},
            {0, 1, 2, 3},
            {0, 1, 6}
    };
    // 各菜单显示的文本索引，和 menuActions 相对应
    private final byte[][] menuLabels = {
            {0, 1, 6, 8, 5, 7},
            {9, 10, 11, 12, 13},
            {9, 10, 14, 13},
            {9, 10, 13}
    };
    // 标题文本
    private String[] screenTitles = new String[13];
    // 菜单按钮文本
    private String[] menuTexts = new String[15];
    // 按钮颜色：选中 / 未选中
    private final int[] buttonColors = {16359169, 8420728};
    // 确认选项的动作
    private final byte[][] confirmActions = {
            {1},
            {0, 1}
    };
    // 设置项编号
    private final byte[] optionIds = {0, 1, 2};
    // 入口状态
    private final String[] entryStates = {"m", "l", "c"};
    // 当前状态
    private String currentState;
    /**
     * Extra strings that follow the state name in the last incoming message. A null message leaves
     * them as they were. Otherwise they are reset to null before each read. When present,
     * enterState switches the footer to the subtitle text and sendResponse forwards them.
     */
    private String[] args;
    /**
     * 0 when MainCanvas.hintsOn is set, else 1, and used as the row of confirmActions. The confirm
     * screen therefore offers one choice (action 1) or two (actions 0 and 1). enterState
     * recomputes it each time state "n" is entered, so a change to hintsOn in between is picked
     * up.
     */
    private byte variant;
    // 菜单光标
    private int cursor;
    // 菜单顶部索引
    private int scrollTop;
    // 确认选项光标
    private int subCursor;
    // 当前选择
    private int selected;
    // 弹窗
    private MenuPanel panel;
    // 音频管理
    private SoundManager music;
    // 字体
    private TextRenderer textRenderer;
    /**
     * Sprite from file "k", loaded for the intro state and placed centred 2 pixels above the
     * bottom edge. Entering "c" uses its height to place titleSprite, so the intro's init must
     * have run before the title screen is entered.
     */
    private SpriteImage keyBar;
    /**
     * Frame sheet from loadBoard("n", 4, 2), loaded for the in-game state group. Frames are picked
     * with setFrame from record columns, getCurrentValue and levelIds. Its width and height set
     * row heights, the carousel gap and the side box size.
     */
    private SpriteImage iconSprite;
    // 滑块
    private SpriteImage slider;
    /**
     * Sheet cut into the introFrames rectangles by drawClipped during the intro animation.
     */
    private SpriteImage logoSprite;
    /**
     * Loaded on entering "c" and centred horizontally, with its bottom edge at screen height minus
     * keyBar's height.
     */
    private SpriteImage titleSprite;
    // 开场动画各阶段的时间点
    private final int[] introTimes = {4, 7, 13, 40, 46, 50};
    // 开场动画绘制的图层
    private final int[] introLayers = {0, 0, 0};
    // 开场动画图层 (x, y, w, h, xDest, yDest)
    private final int[][] introFrames = {
            {0, 0, 56, 56, 0, 0},
            {0, 56, 12, 56, 0, 0},
            {12, 56, 12, 56, 12, 0},
            {24, 56, 20, 56, 16, 0},
            {44, 56, 12, 56, 32, 0},
            {56, 56, 12, 56, 36, 0},
            {68, 56, 12, 56, 44, 0},
            {0, 112, 76, 10, -6, 62}
    };
    // 动画播放时间
    private int animTick;
    // 播放速度
    private int speed = 20;
    private int[] bannerPos = {
            -4, 156
    };
    /**
     * Index 0 is the width used to wrap the prompt, new-game and reset texts and to size
     * drawList's frame, so wrapped lines fit inside the frame they are drawn in.
     */
    private final int[] panelSize = {150, 70};
    /**
     * Bounds handed to panel.setContent for the about text and the three text pages.
     */
    private final int[] dialogRect = {30, 30, 88, 70};
    /**
     * Top y (index 0) and width (index 1) of the record tables of "u" and "t". Both tables are
     * centred horizontally.
     */
    private final int[] pageRect = {26, 115};
    // 按钮框大小
    private int[] buttonSize = {100, 18}; // 长，高
    /**
     * Frame counter for the title screen; paint shows the key text while blinkTick % 20 is below
     * 10, so the text is 10 frames on and 10 off.
     */
    private int blinkTick;
    /**
     * Set when a menu or dialog state is entered so update slides the slider in and reveals rows.
     * Cleared on confirm or close, which makes update slide the slider out and then act.
     */
    private boolean animating;
    /**
     * Has two roles. In the carousel state "y" it marks a scroll in progress and blocks further
     * left or right keys. Elsewhere showMessage sets it when a page closes, so the next finished
     * slide-out sends "a" instead of running a menu action.
     */
    private boolean moving;
    /**
     * Pixels of the current row reveal; update raises it by 10 up to lineHeight + 5 and restarts
     * it for each further row.
     */
    private int slideCount;
    /**
     * resetCursor copies entry 0 of each row into cursorPos, which gives 0 and 5.
     */
    private final int[][] cursorMap = {{0, 1, 2, 3, 4, 5}, {5, 4, 3, 2, 1}};
    private int[] cursorPos = new int[2];
    private int[] cursorIndex = new int[2];
    // 菜单可见数量
    private int visibleCount;
    // 箭头抖动偏移
    private int arrowOffset;
    // 箭头大小
    public static final int[] arrowSize = {10, 6};
    // 行高
    private int rowHeight = 0;
    // 列表高度
    private int listHeight;
    //  每页可见行数
    private int visibleRows;
    // 列偏移
    private int pageOffset;
    // 记录
    private int[][] records;
    // 当前菜单编号
    private int modeIndex;
    /**
     * Row k holds the palette indices 2k and 2k + 1. init picks one member of row
     * getCurrentValue() at random as highlightColor. The colour screens use row 0 as their two
     * choices, so selected 0 or 1 maps to palette[0] or palette[1].
     */
    private final int[][] indexPairs = {
            {0, 1},
            {2, 3},
            {4, 5},
            {6, 7},
            {8, 9},
            {10, 11},
            {12, 13},
            {14, 15}
    };
    /**
     * Origin passed to MenuPanel.drawSliderTrack on the formation screens.
     */
    private final int[] buttonPos = {54, 50};
    /**
     * Indices 0 and 1 are the top y of the two button rows on the formation screens; index 2 is
     * the base y that buildLayout measures the point levels from.
     */
    private final int[] rowY = {14, 30, 50};
    /**
     * Top-left of the selected icon on the colour screens; its title is drawn one pixel below the
     * icon.
     */
    private final int[] infoPos = {68, 34};
    /**
     * Top-left of the 30 by 30 swatch filled with highlightColor on the colour screens.
     */
    private final int[] iconPos = {73, 72};
    // 滚动偏移
    private int scrollX;
    /**
     * Call counter for tickArrow, reset together with arrowOffset at the end of each cycle.
     */
    private int animCounter;
    // 滚动方向
    private int scrollDir;
    /**
     * Carousel index the view is drawn from. It catches up with selected when a scroll ends, and
     * showMessage stores it as the confirmed choice.
     */
    private int lastSelected;
    /**
     * Frame numbers 1 to 7 shown in the carousel. Entry (selected + 1) % 7 is the framed middle
     * icon, and its weights are loaded through getWeightRow.
     */
    private final int[] levelIds = {1, 2, 3, 4, 5, 6, 7};
    // 列坐标
    private final int[] columnX = {3, 60, 85, 100};
    // 间距
    private int gap;
    /**
     * Top offset (index 0) and the gap between buttons (index 1) for the list of state "e". Button
     * i starts at 21 + (18 + 15) * i, that is 21, 54 and 87 with 18-pixel buttons.
     */
    private final int[] listTop = {21, 15};
    /**
     * Points built by buildLayout for the current shape row and variant, also stored in
     * MenuPanel.sliderPoints for drawing.
     */
    private int[][] pieceRects;
    /**
     * Bar width and height read from MenuPanel.barMetrics entries 1 and 5 and handed to
     * MenuPanel.loadSliderPoints.
     */
    private int[] boardSize;
    /**
     * Fixed at 8 by 12. Half the height, 6, is the vertical shift layoutRect applies for variants
     * 1 and 2, and the full height sets the level-3 point.
     */
    private int[] pieceSize;
    // 选择索引
    private int[] indices = new int[2];
    /**
     * Second colour saved into kitColors on the colour screens. It is drawn as the swatch and
     * chosen at random in init from indexPairs.
     */
    private int highlightColor;
    // 需要保存
    private boolean dirty;
    // 背景条带单位高度
    private int rowUnit;
    // 背景条带 (颜色, 高度份数)
    private final int[][] bands = {
            {72254, 7},
            {796744, 1},
            {1062492, 1},
            {2378615, 2},
            {2108462, 2},
            {6253909, 1},
            {6782762, 2},
            {5468697, 5},
            {4020241, 3},
            {2042631, 11}
    };
    // 菜单背景颜色
    private final int[] backgroundColors = {
            16353024, 16336388, 16341253, 16353026, 16359169, 16353026, 16340740, 16336388
    };

    /**
     * The engine must be a MainCanvas. The starting state is parsed from the message here, before
     * init, and the shared toolbar panel and font are kept for all states.
     */
    public GameScreen(Engine engine, Message message) {
        super("c", null, null, engine);
        currentState = readStateName(message);
        variant = ((MainCanvas) engine).hintsOn ? (byte) 0 : (byte) 1;
        panel = ((MainCanvas) engine).toolbar;
        music = new SoundManager();
        textRenderer = ((MainCanvas) engine).font;
    }

    /**
     * Parses a message laid out as header, state name, count, then that many strings, which become
     * args. A null message yields the first entry state "m" and leaves args untouched.
     */
    public final String readStateName(Message message) {
        String stateName = entryStates[0];
        if (message != null) {
            message.skipHeader();
            stateName = message.readString();
            // args is cleared first, so a failure while reading the count leaves it null. A
            // failure part way through the strings keeps the array with its earlier entries and
            // nulls for the rest. Either exception is swallowed.
            args = null;
            try {
                args = new String[message.readCount()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = message.readString();
                }
            } catch (Exception e) {
            }
        }
        return stateName;
    }

    /**
     * Loads what the starting state group needs while raising progress. The intro state "m" gets
     * its band sizes, key bar, logo and prompt text. The listed menu states get titles, button
     * texts, a slider and per-group assets, then a.mid is loaded and started. enterState runs last
     * so it can rely on everything loaded here.
     */
    public final void init() {
        promptOptions = new String[2];
        promptOptions[0] = MainCanvas.helpText;
        promptOptions[1] = MainCanvas.optionsText;
        if (currentState.equals(entryStates[0])) {
            progress = 20;
            int i = 0;
            // The band weights add up to 7+1+1+2+2+1+2+5+3+11 = 35, so one unit is height / 35. A
            // 208-pixel screen gives 5, and the bands then cover the top 175 pixels.
            for (int j = 0; j < bands.length; j++) {
                i += bands[j][1];
            }
            rowUnit = scene.getHeight() / i;
            keyBar = ((MainCanvas) scene).loadBoardFile("k");
            keyBar.setPosition((scene.getWidth() - keyBar.width) / 2, scene.getHeight() - 2 - keyBar.height);
            statusText = ((MainCanvas) scene).getText("SP");
            progress = 40;
            logoSprite = ((MainCanvas) scene).loadBoardFile("logo");
            bannerPos[0] += scene.getWidth();
            // The prompt is wrapped to the dialog width so drawList can give each wrapped line its
            // own row.
            promptLines = textRenderer.wrap(((MainCanvas) scene).getText("C1"), panelSize[0]);
        } else if (currentState.equals("a") || currentState.equals("q") || currentState.equals("4") || currentState.equals("3") || currentState.equals("w") || currentState.equals("x") || currentState.equals("y") || currentState.equals("r") || currentState.equals("s") || currentState.equals("u") || currentState.equals("2")) {
            // Indices 2 to 4 are skipped and stay null; paint only reads titles 0, 1 and 5 to 12,
            // and no menuLabels entry names buttons 2 to 4.
            for (int i = 0; i < screenTitles.length; i++) {
                if (i < 2 || i > 4) {
                    screenTitles[i] = ((MainCanvas) scene).getText("MT" + i);
                }
            }
            for (int i = 0; i < menuTexts.length; i++) {
                if (i < 2 || i > 4) {
                    menuTexts[i] = ((MainCanvas) scene).getText("MW" + i);
                }
            }
            progress = 30;
            if (currentState.equals("a") || currentState.equals("q") || currentState.equals("4") || currentState.equals("3") || currentState.equals("y") || currentState.equals("u") || currentState.equals("2")) {
                // 加载滑块
                slider = ((MainCanvas) scene).loadBoardFile("l");
                // Starts the slider just off the left edge, bottom aligned, so update's atTop can
                // slide it in a third of its width per frame.
                slider.setPosition(-slider.width, scene.getHeight() - slider.height);
            } else if (currentState.equals("w") || currentState.equals("x") || currentState.equals("r") || currentState.equals("s")) {
                if (currentState.equals("w") || currentState.equals("x")) {
                    // randomInt(2) serves as index 0 or 1 into the pair for the current value. A
                    // value of 3 picks palette[6] or palette[7].
                    highlightColor = MainCanvas.palette[indexPairs[((MainCanvas) scene).getCurrentValue()][MainCanvas.randomInt(2)]];
                    selected = 0;
                } else {
                    // Three variant names from texts C28 to C30. Their count bounds the variant
                    // index that setPosition cycles on the formation screens.
                    variantLabels = new String[3];
                    for (int i = 0; i < variantLabels.length; i++) {
                        variantLabels[i] = ((MainCanvas) scene).getText("C" + (28 + i));
                    }
                }
            }

            progress = 40;
            // Main menu group. Any exception inside is swallowed, so a failed text lookup leaves
            // the fields after it null, and states that later read them would fail.
            if (currentState.equals("a")) {
                modeIndex = 0;
                try {
                    // Appends the MIDlet-Version attribute. If the attribute is absent, the text
                    // "null" is appended.
                    aboutText = ((MainCanvas) scene).getText("AC") + " " + scene.midlet.getAppProperty("MIDlet-Version");
                    helpItems = new String[3];
                    helpContents = new String[3];
                    helpItems[0] = ((MainCanvas) scene).getText("G");
                    helpItems[1] = ((MainCanvas) scene).getText("HTP");
                    helpItems[2] = ((MainCanvas) scene).getText("FH");
                    helpContents[0] = ((MainCanvas) scene).getText("GC");
                    helpContents[1] = ((MainCanvas) scene).getText("HTPC");
                    helpContents[2] = ((MainCanvas) scene).getText("FHC");
                    progress = 50;
                    newGameLines = textRenderer.wrap(((MainCanvas) scene).getText("C8"), panelSize[0]);
                    resetLines = textRenderer.wrap(((MainCanvas) scene).getText("C34"), panelSize[0]);

                    // Labels are filled by id rather than position, so reordering optionIds
                    // reorders the settings rows without changing this switch.
                    optionLabels = new String[optionIds.length];
                    for (int i = 0; i < optionIds.length; i++) {
                        switch (optionIds[i]) {
                            case 0: // 音频选项
                                optionLabels[i] = ((MainCanvas) scene).getText("C2");
                                break;
                            case 1: // 震动选项
                                optionLabels[i] = ((MainCanvas) scene).getText("C3");
                                break;
                            case 2:
                                optionLabels[i] = ((MainCanvas) scene).getText("C31");
                                break;
                            default:
                                break;
                        }
                    }

                    // Index 0 (C4) is shown for a setting that is on and index 1 (C5) for one that
                    // is off.
                    onOffLabels = new String[2];
                    for (int i = 0; i < onOffLabels.length; i++) {
                        onOffLabels[i] = ((MainCanvas) scene).getText("C" + (4 + i));
                    }
                } catch (Exception e) {
                }
            } else if (currentState.equals("q") || currentState.equals("4") || currentState.equals("w") || currentState.equals("y") || currentState.equals("x") || currentState.equals("u") || currentState.equals("2")) {
                modeIndex = 1;
                iconSprite = ((MainCanvas) scene).loadBoard("n", 4, 2);
                if (currentState.equals("q") || currentState.equals("u") || currentState.equals("2")) {
                    columnHeaders = new String[6];
                    for (int i = 0; i < columnHeaders.length; i++) {
                        columnHeaders[i] = ((MainCanvas) scene).getText("C" + (9 + i));
                    }
                }
                pieceTitles = new String[8];
                for (int i = 0; i < pieceTitles.length; i++) {
                    pieceTitles[i] = ((MainCanvas) scene).getText("T" + i);
                }
                if (currentState.equals("q") || currentState.equals("u") || currentState.equals("2")) {
                    pieceShortNames = new String[8];
                    for (int i = 0; i < pieceShortNames.length; i++) {
                        pieceShortNames[i] = ((MainCanvas) scene).getText("A" + i);
                    }
                }
                extraLabels = new String[3];
                for (int i = 0; i < extraLabels.length; i++) {
                    extraLabels[i] = ((MainCanvas) scene).getText("C" + (19 + i));
                }

                progress = 50;
                scoreHeaders = new String[2];
                for (int i = 0; i < scoreHeaders.length; i++) {
                    scoreHeaders[i] = ((MainCanvas) scene).getText("C" + (22 + i));
                }

                progress = 50;
                // The carousel starts at 0, so the first weights loaded belong to levelIds[1]. The
                // slider is placed one pixel above the handle line that paint draws under the side
                // box: icon height + 3 + line height + 20 + gradient length.
                if (currentState.equals("y")) {
                    lastSelected = 0;
                    selected = 0;
                    MenuPanel.initLabels((MainCanvas) scene, ((MainCanvas) scene).getWeightRow(levelIds[(selected + 1) % levelIds.length]));
                    slider.setPosition(0, iconSprite.height + 3 + textRenderer.lineHeight() + 20 + MenuPanel.gradientColors.length);
                }
            }
            // Loaded once per screen; the settings screen later starts or stops the same tune
            // without loading it again.
            music.load("a.mid", null, true);
            music.play("a.mid", -1);
        }
        progress = 70;
        // Runs after all loading so the entry steps of the starting state can use the sprites and
        // texts above.
        enterState(currentState);
        progress = 80;
        progress = 100;
    }

    // 根据状态加载资源
    private void enterState(String stateName) {
        // Each branch resets the cursor and prepares the text, panel or layout that one state
        // shows. Exceptions are printed and swallowed, so a missing resource leaves the state half
        // prepared rather than stopping the switch.
        try {
            if (stateName.equals(entryStates[1])) {
                selected = 0;
            } else if (stateName.equals(entryStates[2])) {
                // The title screen needs keyBar from the intro to place titleSprite. The slider
                // goes above the title and overlaps its top fifth: y = title y - slider height +
                // title height / 5.
                titleSprite = ((MainCanvas) scene).loadBoardFile("z");
                titleSprite.setPosition((scene.getWidth() - titleSprite.width) / 2, (scene.getHeight() - titleSprite.height - keyBar.height));
                slider = ((MainCanvas) scene).loadBoardFile("l");
                slider.setPosition((scene.getWidth() - slider.width) / 2, (titleSprite.y - slider.height) + titleSprite.height / 5);
            } else if (stateName.equals("a") || stateName.equals("q") || stateName.equals("4") || stateName.equals("3")) {
                animating = true;
                if (stateName.equals("a")) {
                    modeIndex = 0;
                } else if (stateName.equals("3")) {
                    modeIndex = 2;
                } else if (stateName.equals("q")) {
                    modeIndex = 1;
                } else {
                    modeIndex = 3;
                }
            } else if (stateName.equals("j")) {
                selected = 0;
            } else if (stateName.equals("k")) {
                selected = 0;
            } else if (stateName.equals("d")) {
                animating = true;
                panel.setContent(aboutText, dialogRect, MainCanvas.panelBounds, false);
                setTexts(MainCanvas.titleText, null);
            } else if (stateName.equals("e")) {
                selected = 0;
                animating = true;
                setTexts(MainCanvas.titleText, null);
            } else if (stateName.equals("f")) {
                panel.setContent(helpContents[0], dialogRect, MainCanvas.panelBounds, false);
                setTexts(MainCanvas.titleText, MainCanvas.hintText);
            } else if (stateName.equals("g")) {
                panel.setContent(helpContents[1], dialogRect, MainCanvas.panelBounds, false);
                setTexts(MainCanvas.titleText, MainCanvas.hintText);
            } else if (stateName.equals("h")) {
                panel.setContent(helpContents[2], dialogRect, MainCanvas.panelBounds, false);
                setTexts(MainCanvas.titleText, MainCanvas.hintText);
            } else if (stateName.equals("i")) {
                animating = true;
                selected = 0;
                setTexts(MainCanvas.titleText, null);
            } else if (stateName.equals("n")) {
                // confirmLabels is sized to match confirmActions[variant] entry for entry. With
                // hints on there is one label, C6, for action 1; with hints off, C7 maps to action
                // 0 and C6 to action 1.
                selected = 0;
                variant = ((MainCanvas) scene).hintsOn ? (byte) 0 : (byte) 1;
                setTexts(MainCanvas.titleText, null);
                confirmLabels = new String[variant == 0 ? 1 : 2];
                if (confirmLabels.length > 1) {
                    confirmLabels[0] = ((MainCanvas) scene).getText("C7");
                    confirmLabels[1] = ((MainCanvas) scene).getText("C6");
                } else {
                    confirmLabels[0] = ((MainCanvas) scene).getText("C6");
                }
            } else if (stateName.equals("o") || stateName.equals("p")) {
                selected = 0;
                setTexts(MainCanvas.titleText, MainCanvas.subtitleText);
                // Label 0 is the heading drawn above the choice; labels 1 to 3 are the three
                // choices that selected 0 to 2 cycles through.
                modeLabels = new String[4];
                for (int i = 0; i < modeLabels.length; i++) {
                    modeLabels[i] = ((MainCanvas) scene).getText("C" + (15 + i));
                }
            } else if (stateName.equals("u") || stateName.equals("t")) {
                selected = 0;
                if (stateName.equals("t")) {
                    rowHeight = iconSprite.height + 12 + textRenderer.lineHeight();
                } else {
                    rowHeight = iconSprite.height + 8;
                }
                // The expression is evaluated left to right as 98 - lineHeight. With a 12-pixel
                // line and a 16-pixel icon, "u" rows are 24 high, which gives 86 / 24 = 3 rows and
                // listHeight 12 + 8 + 72 = 92. "t" rows are 40 high, which gives 2 rows and
                // listHeight 100.
                visibleRows = (90 - textRenderer.lineHeight() + 8) / rowHeight;
                listHeight = textRenderer.lineHeight() + 8 + visibleRows * rowHeight;
                setTexts(MainCanvas.titleText, null);
                if (!stateName.equals("u")) {
                    // Opens scrolled so the first record without a score appears one row below the
                    // top, clamped to the last full page. With 7 records, 2 visible rows and the
                    // first 999 at index 4, selected becomes min(3, 5) = 3. At index 0 it stays 0.
                    records = ((MainCanvas) scene).getHistoryColumn(0);
                    for (int i = 0; i < records.length; i++) {
                        // 999 表示没有成绩
                        if (records[i][2] == 999) {
                            selected = Math.max(0, Math.min(i - 1, records.length - visibleRows));
                            break;
                        }
                    }
                } else {
                    records = ((MainCanvas) scene).buildRanking();
                }
            } else if (stateName.equals("r") || stateName.equals("s")) {
                selected = 0;
                if (stateName.equals("r")) {
                    setTexts(null, MainCanvas.creditsText);
                } else {
                    setTexts(null, MainCanvas.creditsText);
                }
                boardSize = new int[2];
                boardSize[0] = MenuPanel.barMetrics[1]; // 宽
                boardSize[1] = MenuPanel.barMetrics[5]; // 高
                pieceSize = new int[2];
                pieceSize[0] = 8; // 宽
                pieceSize[1] = 12; // 高
                pieceRects = new int[11][3];
                // The stored formation and tactic seed both indices. The layout is built from
                // shape row indices[0] with variant indices[1] and assigned to
                // MenuPanel.sliderPoints after loadSliderPoints has run.
                indices[0] = ((MainCanvas) scene).getFormations()[0];
                indices[1] = ((MainCanvas) scene).getTactics()[0];
                pieceRects = buildLayout(MainCanvas.shapeTable[indices[0]], new int[]{30 + (scene.getWidth() - 30 - MenuPanel.barMetrics[1]), rowY[2]}, indices[1]);
                MenuPanel.loadSliderPoints((MainCanvas) scene, null, boardSize, indices[1], true);
                MenuPanel.sliderPoints = pieceRects;
            } else if (stateName.equals("y")) {
                // A gap of half an icon separates carousel icons, so one scroll step covers icon
                // width + gap.
                gap = iconSprite.width / 2;
                setTexts(null, MainCanvas.subtitleText);
            } else if (stateName.equals("w") || stateName.equals("x")) {
                gap = iconSprite.width / 2;
                selected = 0;
                // 根据已保存的颜色定位当前选择
                for (int i = 0; i < MainCanvas.palette.length; i++) {
                    if (MainCanvas.palette[i] == ((MainCanvas) scene).kitColors[0]) {
                        for (int j = 0; j < indexPairs[0].length; j++) {
                            if (indexPairs[0][j] == i) {
                                selected = j;
                                break;
                            }
                        }
                        break;
                    }
                }
                if (stateName.equals("w")) {
                    setTexts(null, MainCanvas.creditsText);
                } else {
                    setTexts(null, MainCanvas.subtitleText);
                }
            } else if (stateName.equals("0")) {
                ((MainCanvas) scene).nextTurn();
                // Advances the turn before the NSL text is shown, so the panel opens on the next
                // turn's state.
                panel.setContent(((MainCanvas) scene).getText("NSL"), MainCanvas.barBounds, MainCanvas.panelBounds, true);
            } else if (stateName.equals("2")) {
                // 名次和成绩
                int[] result = new int[2];
                // Takes the last row whose column 0 is 0; its index is the place and column 5 its
                // value, and with no match both stay 0. Place 0 uses E1 with the value for (2).
                // Otherwise E2 gets the 1-based place plus suffix text V1 to V3, or V4 from fourth
                // on, for (1). It also gets the value for (2) and the first row's column 5 for
                // (3). Index 2 yields "3" followed by V3.
                records = ((MainCanvas) scene).buildRanking();
                for (int i = 0; i < records.length; i++) {
                    if (records[i][0] == 0) {
                        result[0] = i;
                        result[1] = records[i][5];
                    }
                }
                String text;
                if (result[0] == 0) {
                    text = ((MainCanvas) scene).replaceToken(((MainCanvas) scene).getText("E1"), "(2)", "" + result[1]);
                } else {
                    String place = ((MainCanvas) scene).replaceToken(((MainCanvas) scene).getText("E2"), "(1)",
                            (result[0] + 1) + (result[0] + 1 < 4
                                    ? ((MainCanvas) scene).getText("V" + (result[0] + 1))
                                    : ((MainCanvas) scene).getText("V4")));
                    String score = ((MainCanvas) scene).replaceToken(place, "(2)", "" + result[1]);
                    text = ((MainCanvas) scene).replaceToken(score, "(3)", "" + records[0][5]);
                }
                panel.setContent(text, MainCanvas.barBounds, MainCanvas.panelBounds, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Extra args switch the footer to the subtitle text. In "0", "2", "u" and "t", showMessage
        // answers that text with sendResponse, which forwards the args.
        if (args != null) {
            setTexts(null, MainCanvas.subtitleText);
        }
    }

    /**
     * Advances one frame. That means the intro tick, the title blink, the carousel scroll and, for
     * menu and page states, the slider slide-in and row reveal. Once the slider has slid fully
     * out, it also runs the pending action. A confirmed menu choice therefore takes effect a few
     * frames later, only after atBottom returns true.
     */
    public final void update() {
        if (currentState.equals(entryStates[0])) {
            // Wraps at 1000; paint sends the intro's exit message from tick 100, so the wrap is
            // never reached in normal play.
            animTick = (animTick + 1) % 1000;
        } else if (currentState.equals(entryStates[2])) {
            blinkTick++;
        } else if (currentState.equals("y")) {
            if (moving) {
                // 滚动动画
                if (scrollDir == 1) {
                    // Steps a third of an icon toward plus or minus (width + gap), then snaps back
                    // to 0 once the limit has been reached. With width 24 and gap 12, a right
                    // scroll runs -8, -16, -24, -32, -36 and then 0, six frames in all.
                    scrollX = (scrollX <= -(iconSprite.width + gap)) ? 0 : Math.max(scrollX - iconSprite.width / 3, -(iconSprite.width + gap));
                } else if (scrollDir == -1) {
                    scrollX = (scrollX >= iconSprite.width + gap) ? 0 : Math.min(scrollX + iconSprite.width / 3, iconSprite.width + gap);
                }
                // Back at 0 the scroll has ended: lastSelected catches up and the weights for the
                // new middle entry are loaded.
                if (scrollX == 0) {
                    moving = false;
                    lastSelected = selected;
                    MenuPanel.initLabels((MainCanvas) scene, ((MainCanvas) scene).getWeightRow(levelIds[(selected + 1) % levelIds.length]));
                }
            }
        } else if (!currentState.equals("l") && !currentState.equals("w") && !currentState.equals("x") && !currentState.equals("r") && !currentState.equals("s")) {
            if (animating) {
                if (atTop()) {
                    // The slider must finish sliding in first. A 17-pixel target (12-pixel line +
                    // 5) is reached in steps of 10 and 7; each time it is reached while fewer than
                    // min(2, items) rows are visible, the count grows and the reveal restarts.
                    if (slideCount < textRenderer.lineHeight() + 5) {
                        slideCount = Math.min(textRenderer.lineHeight() + 5, slideCount + 10);
                        if (slideCount == textRenderer.lineHeight() + 5) {
                            if (visibleCount < Math.min(2, menuActions[modeIndex].length)) {
                                slideCount = 0;
                            }
                            visibleCount = Math.min(Math.min(2, menuActions[modeIndex].length), ++visibleCount);
                        }
                    }
                }
            } else if (atBottom()) {
                // A page closed through showMessage sets moving, so once the slider is out the
                // actor returns to "a". Otherwise the action at the cursor in menuActions runs.
                if (moving) {
                    scene.send(new Message(2, "cup", "a".getBytes(), new String[]{name}));
                    moving = false;
                } else if (currentState.equals("a")) {
                    // 1 clears secondHalf and opens "p". 2 turns league mode on, opens "o" when
                    // hintsOn is set or "n" otherwise, clears secondHalf and marks the state for
                    // saving. 3 opens "d", 4 "i" and 5 "e"; 6 quits through the MIDlet.
                    switch (menuActions[modeIndex][cursor]) {
                        case 1:
                            MainCanvas.secondHalf = false;
                            scene.send(new Message(2, "cup", "p".getBytes(), new String[]{name}));
                            break;
                        case 2:
                            ((MainCanvas) scene).setLeagueMode(true);
                            if (((MainCanvas) scene).hintsOn) {
                                scene.send(new Message(2, "cup", "o".getBytes(), new String[]{name}));
                            } else {
                                scene.send(new Message(2, "cup", "n".getBytes(), new String[]{name}));
                            }
                            MainCanvas.secondHalf = false;
                            dirty = true;
                            break;
                        case 3:
                            scene.send(new Message(2, "cup", "d".getBytes(), new String[]{name}));
                            break;
                        case 4:
                            scene.send(new Message(2, "cup", "i".getBytes(), new String[]{name}));
                            break;
                        case 5:
                            scene.send(new Message(2, "cup", "e".getBytes(), new String[]{name}));
                            break;
                        case 6: // 退出
                            ((MainMidlet) scene.midlet).quit();
                            break;
                        default:
                            break;
                    }
                } else if (currentState.equals("q") || currentState.equals("4")) {
                    // 0 sends "x" in the first half and calls confirmChoice in the second. 1 sends
                    // "r", 6 sends "a", and both are followed by goTo(name). 2 opens the results
                    // table "t" and 3 the ranking "u".
                    switch (menuActions[modeIndex][cursor]) {
                        case 0:
                            if (!MainCanvas.secondHalf) {
                                scene.send(Message.create("cup", new byte[][]{"x".getBytes()}));
                                scene.goTo(name);
                            } else {
                                confirmChoice();
                            }
                            break;
                        case 1:
                            scene.send(Message.create("cup", new byte[][]{"r".getBytes()}));
                            scene.goTo(name);
                            break;
                        case 2:
                            scene.send(new Message(2, "cup", "t".getBytes(), new String[]{name}));
                            break;
                        case 3:
                            scene.send(new Message(2, "cup", "u".getBytes(), new String[]{name}));
                            break;
                        case 6:
                            scene.send(Message.create("cup", new byte[][]{"a".getBytes()}));
                            scene.goTo(name);
                            break;
                        default:
                            break;
                    }
                } else if (currentState.equals("3")) {
                    // 0 always calls confirmChoice. 1, 2 and 3 send "s", "w" and "a" followed by
                    // goTo(name).
                    switch (menuActions[modeIndex][cursor]) {
                        case 0:
                            confirmChoice();
                            break;
                        case 1:
                            scene.send(Message.create("cup", new byte[][]{"s".getBytes()}));
                            scene.goTo(name);
                            break;
                        case 2:
                            scene.send(Message.create("cup", new byte[][]{"w".getBytes()}));
                            scene.goTo(name);
                            break;
                        case 3:
                            scene.send(Message.create("cup", new byte[][]{"a".getBytes()}));
                            scene.goTo(name);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Any formation changes are written to MainCanvas before the "le" message, which carries no
     * payload, and the goTo(name) that follows.
     */
    private void confirmChoice() {
        // In the first half, the state is shuffled. Otherwise a random index is set only if
        // counts[0] exceeds counts[1] by at least two: for example, {3,1} qualifies and {2,1} does
        // not.
        if (!MainCanvas.secondHalf) {
            ((MainCanvas) scene).shuffleState();
        } else if (((MainCanvas) scene).counts[0] > ((MainCanvas) scene).counts[1] + 1) {
            ((MainCanvas) scene).setFormation(MainCanvas.randomInt(2), 1);
            ((MainCanvas) scene).setTactic(1, 1);
            dirty = true;
        }
        scene.send(new Message(2, "le", null, null));
        scene.goTo(name);
    }

    // 滑块是否已滑入
    private boolean atTop() {
        // Each call moves the slider a third of its width to the right, capped at 0, and keeps it
        // bottom aligned. It returns false until a call finds x already at 0. A 60-pixel slider
        // starting at -60 goes -40, -20, 0, and the fourth call returns true.
        if (slider.x < 0) {
            int i = Math.min(0, slider.x + slider.width / 3);
            slider.setPosition(i, scene.getHeight() - slider.height);
            return false;
        }
        return true;
    }

    // 滑块是否已滑出
    private boolean atBottom() {
        // Mirror of atTop that steps left to -width. For a 60-pixel slider at 0 the calls go -20,
        // -40, -60, and the fourth returns true, which is when update runs the pending action.
        if (slider.x > -slider.width) {
            int i = Math.max(-slider.width, slider.x - slider.width / 3);
            slider.setPosition(i, scene.getHeight() - slider.height);
            return false;
        }
        return true;
    }

    /**
     * Handles a key for the current state. Codes as used here: -1 and -2 step up and down, -3 and
     * -4 step left and right, -5 confirms. Changes go into selected, cursor or subCursor. A
     * confirmation either sends a "cup" message naming the next state or writes into MainCanvas
     * and sets dirty so the next setState or load saves it.
     */
    public final void setPosition(int[] pos) {
        if (currentState.equals(entryStates[0])) {
            // The intro can be skipped with -5, which jumps straight to the prompt state "l".
            if (pos[0] == -5) {
                scene.send(new Message(2, "cup", entryStates[1].getBytes(), new String[]{name}));
            }
        } else if (currentState.equals(entryStates[2])) {
            // Any key on the title screen leaves for the main menu "a".
            scene.send(Message.create("cup", new byte[][]{"a".getBytes()}));
            scene.goTo(name);
        } else if (currentState.equals(entryStates[1])) {
            // Two choices: confirming turns sound on for choice 1 and off for choice 0, then opens
            // the title screen "c" and marks the setting for saving.
            moveCursor(pos[0], 1, -1, -2, false);
            if (pos[0] == -5) {
                ((MainCanvas) scene).setSoundEnabled(selected == 1);
                scene.send(new Message(2, "cup", "c".getBytes(), new String[]{name}));
                dirty = true;
            }
        } else if (currentState.equals("k")) {
            // Choice 0 resets MainCanvas and stops the music; either choice returns to the
            // settings state "i".
            moveCursor(pos[0], 1, -1, -2, false);
            if (pos[0] == -5) {
                if (selected == 0) {
                    ((MainCanvas) scene).resetState(true);
                    music.stopAll(true);
                }
                scene.send(new Message(2, "cup", "i".getBytes(), new String[]{name}));
            }
        } else if (currentState.equals("j")) {
            // Choice 0 opens "o" and turns hints on; choice 1 opens "n" and leaves hints as they
            // are.
            moveCursor(pos[0], 1, -1, -2, false);
            if (pos[0] == -5) {
                if (selected == 0) {
                    scene.send(new Message(2, "cup", "o".getBytes(), new String[]{name}));
                    ((MainCanvas) scene).hintsOn = true;
                } else {
                    scene.send(new Message(2, "cup", "n".getBytes(), new String[]{name}));
                }
            }
        } else if (currentState.equals("a") || currentState.equals("q") || currentState.equals("4") || currentState.equals("3")) { // 主菜单
            if (pos[0] == -1) {
                // Wraps from the first item to the last.
                cursor = cursor == 0 ? menuActions[modeIndex].length - 1 : cursor - 1;
                // When the cursor falls outside the window [scrollTop, scrollTop + visibleCount),
                // the window moves. From the top it jumps to the wrapped end, at the cursor capped
                // at length - 2 (4 for six items); otherwise it moves up one.
                scrollTop = (cursor < scrollTop || cursor >= scrollTop + visibleCount) ? (scrollTop == 0 ? (menuActions[modeIndex].length - 2 <= 0 ? 0 : Math.min(menuActions[modeIndex].length - 2, cursor)) : scrollTop - 1) : scrollTop;
                resetCursor();
            } else if (pos[0] == -2) {
                cursor = cursor == menuActions[modeIndex].length - 1 ? 0 : cursor + 1;
                // Leaving the window sets scrollTop to the cursor capped at length - 2. With six
                // items, two visible and the top at 0, going from cursor 1 to 2 gives top 2, and
                // wrapping from 5 to 0 gives top 0.
                scrollTop = (cursor < scrollTop || cursor >= scrollTop + visibleCount) ? (menuActions[modeIndex].length - 2 <= 0 ? 0 : Math.min(menuActions[modeIndex].length - 2, cursor)) : scrollTop;
                resetCursor();
            } else if (pos[0] == -5) {
                // Only clears animating. update then slides the slider out and runs
                // menuActions[modeIndex][cursor] once atBottom returns true.
                animating = false;
            }
        } else if (currentState.equals("n")) {
            if (pos[0] == -1) {
                // Wraps within confirmActions[variant]; with the one-entry row used when hints are
                // on, subCursor stays 0.
                subCursor = subCursor == 0 ? confirmActions[variant].length - 1 : subCursor - 1;
            } else if (pos[0] == -2) {
                subCursor = subCursor == confirmActions[variant].length - 1 ? 0 : subCursor + 1;
            } else if (pos[0] == -5) {
                // Action 0 sends "q" and calls goTo; action 1 opens the new-game prompt "j".
                switch (confirmActions[variant][subCursor]) {
                    case 0:
                        scene.send(Message.create("cup", new byte[][]{"q".getBytes()}));
                        scene.goTo(name);
                        break;
                    case 1:
                        scene.send(new Message(2, "cup", "j".getBytes(), new String[]{name}));
                        break;
                    default:
                        break;
                }
            }
        } else if (currentState.equals("i")) {
            // Up and down walk all option rows. Left and right toggle sound, starting or stopping
            // the tune, or toggle vibration, and mark the change for saving. Confirm acts only on
            // option id 2, which opens the reset prompt "k".
            moveCursor(pos[0], optionIds.length - 1, -1, -2, false);
            if (pos[0] == -3 || pos[0] == -4) {
                if (optionIds[selected] == 0) { // 音频选项
                    ((MainCanvas) scene).setSoundEnabled(!((MainCanvas) scene).soundOn);
                    if (((MainCanvas) scene).soundOn) {
                        music.play("a.mid", -1);
                    } else {
                        music.stopAll(true); // 关闭背景音乐
                    }
                    dirty = true;
                } else if (optionIds[selected] == 1) { // 震动选项
                    ((MainCanvas) scene).vibrateOn = !((MainCanvas) scene).vibrateOn;
                    dirty = true;
                }
            } else if (pos[0] == -5 && optionIds[selected] == 2) {
                scene.send(new Message(2, "cup", "k".getBytes(), new String[]{name}));
            }
        } else if (currentState.equals("d") || currentState.equals("f") || currentState.equals("g") || currentState.equals("h")) {
            // On the about and text pages all keys go to the shared panel.
            panel.moveSelection(pos);
        } else if (currentState.equals("e")) {
            // Items 0 to 2 open the pages "f", "g" and "h", matching helpContents 0 to 2 set by
            // enterState.
            moveCursor(pos[0], helpItems.length - 1, -1, -2, false);
            if (pos[0] == -5) {
                if (selected == 0) {
                    scene.send(new Message(2, "cup", "f".getBytes(), new String[]{name}));
                } else if (selected == 1) {
                    scene.send(new Message(2, "cup", "g".getBytes(), new String[]{name}));
                } else if (selected == 2) {
                    scene.send(new Message(2, "cup", "h".getBytes(), new String[]{name}));
                }
            }
        } else if (currentState.equals("o") || currentState.equals("p")) {
            // Left and right cycle the choice 0 to 2 with wrap. Confirm sets that difficulty. "o"
            // also resets state and weights, turns league mode on, clears hints, marks dirty and
            // sends "q". "p" turns league mode off and sends "y". Both then call goTo.
            moveCursor(pos[0], 2, -3, -4, true);
            if (pos[0] == -5) {
                if (currentState.equals("o")) {
                    ((MainCanvas) scene).resetState(false);
                    ((MainCanvas) scene).setDifficulty((byte) selected);
                    ((MainCanvas) scene).resetWeights();
                    ((MainCanvas) scene).setLeagueMode(true);
                    ((MainCanvas) scene).hintsOn = false;
                    dirty = true;
                    scene.send(Message.create("cup", new byte[][]{"q".getBytes()}));
                } else {
                    ((MainCanvas) scene).setDifficulty((byte) selected);
                    ((MainCanvas) scene).setLeagueMode(false);
                    scene.send(Message.create("cup", new byte[][]{"y".getBytes()}));
                }
                scene.goTo(name);
            }
        } else if (currentState.equals("u") || currentState.equals("t")) {
            // The tables scroll one row at a time within 0 to records.length - visibleRows. Left
            // and right switch pageOffset between 0 and 2 when there are more than two headers.
            if (pos[0] == -1) {
                if (selected > 0)
                    selected--;
            } else if (pos[0] == -2) {
                if (selected < records.length - visibleRows)
                    selected++;
            } else if (pos[0] == -3) {
                pageOffset = 0;
            } else if (pos[0] == -4 && 2 < columnHeaders.length) {
                pageOffset = 2;
            }
        } else if (currentState.equals("w") || currentState.equals("x")) {
            // Confirm goes through showMessage with the same text that enterState set as this
            // state's footer, so saving the colours follows one path.
            if (pos[0] == -5) {
                if (currentState.equals("w")) {
                    showMessage(-4, MainCanvas.creditsText);
                } else {
                    showMessage(-4, MainCanvas.subtitleText);
                }
            } else {
                // Left and right cycle between the two palette choices of indexPairs[0].
                moveCursor(pos[0], indexPairs[0].length - 1, -3, -4, true);
            }
        } else if (currentState.equals("y")) {
            // New scrolls are ignored until the current one ends. selected changes at once, while
            // lastSelected follows in update when scrollX returns to 0.
            if (!moving) {
                if (pos[0] == -3) {
                    selected = selected == 0 ? levelIds.length - 1 : selected - 1;
                    scrollDir = -1;
                    moving = true;
                } else if (pos[0] == -4) {
                    selected = selected == levelIds.length - 1 ? 0 : selected + 1;
                    scrollDir = 1;
                    moving = true;
                }
            }
            if (pos[0] == -5) {
                // Confirm stores the carousel choice through showMessage's subtitle path.
                showMessage(-7, MainCanvas.subtitleText);
            }
        } else if (currentState.equals("r") || currentState.equals("s")) {
            // Up picks row 0, the shape, and down picks row 1, the variant.
            if (pos[0] == -1) {
                selected = 0;
            } else if (pos[0] == -2) {
                selected = 1;
            } else if (pos[0] == -3) {
                // Left steps the chosen index down, wrapping to the last shape row or to the last
                // variant, 2. The points are then rebuilt so the preview matches at once.
                int i = selected == 0 ? MainCanvas.shapeTable.length - 1 : variantLabels.length - 1;
                indices[selected] = indices[selected] > 0 ? indices[selected] - 1 : i;
                pieceRects = buildLayout(MainCanvas.shapeTable[indices[0]], new int[]{30 + (scene.getWidth() - 30 - MenuPanel.barMetrics[1]), rowY[2]}, indices[1]);
                MenuPanel.sliderPoints = pieceRects;
            } else if (pos[0] == -4) {
                int i = selected == 0 ? MainCanvas.shapeTable.length - 1 : variantLabels.length - 1;
                // Right steps up with the same bounds and wraps to 0.
                indices[selected] = indices[selected] < i ? indices[selected] + 1 : 0;
                pieceRects = buildLayout(MainCanvas.shapeTable[indices[0]], new int[]{30 + (scene.getWidth() - 30 - MenuPanel.barMetrics[1]), rowY[2]}, indices[1]);
                MenuPanel.sliderPoints = pieceRects;
            } else if (pos[0] == -5) {
                // Confirm passes creditsText, which makes showMessage write the formation and
                // tactic and move on.
                showMessage(-4, MainCanvas.creditsText);
            }
        }
    }

    /**
     * Lays out points row by row. counts[0] points go to level 2, counts[1] to level 1 and every
     * later count to level 0, filling slots from 0 upward. Slot 10 then gets the single level-3
     * point. Relies on the counts adding up to at most 10: for {4, 4, 2}, slots 0 to 3, 4 to 7 and
     * 8 to 9 are filled.
     */
    private int[][] buildLayout(int[] counts, int[] base, int mode) {
        int[][] arrays = new int[11][3];
        int index = 0;
        for (int i = 0; i < counts.length; i++) {
            byte level;
            if (i == 0) {
                level = 2;
            } else if (i == 1) {
                level = 1;
            } else {
                level = 0;
            }
            for (int j = 0; j < counts[i]; j++) {
                arrays[index] = layoutRect(level, j, counts[i], base, mode);
                index++;
            }
        }
        arrays[10] = layoutRect((byte) 3, 1, 1, base, mode);
        return arrays;
    }

    /**
     * Returns {x, y, 0}. x is the centre of slice index among total equal slices of the bar width:
     * width 100, total 4 and index 1 give 100 / 8 + 100 * 1 / 4 = 12 + 25 = 37. y is base[1]
     * raised by a fraction of the bar height that depends on the level.
     */
    private int[] layoutRect(byte level, int index, int total, int[] base, int mode) {
        int[] result = new int[3];
        result[0] = MenuPanel.barMetrics[1] / (total * 2) + MenuPanel.barMetrics[1] * index / total;
        result[1] = base[1];
        result[2] = 0;
        // Mode 2 lifts points by half a piece height, 6 pixels; mode 1 lowers them by 6; any other
        // mode adds no shift.
        int offset = 0;
        if (mode == 2) {
            offset = pieceSize[1] / 2;
        } else if (mode == 1) {
            offset = -pieceSize[1] / 2;
        }
        // Levels 0, 1 and 2 sit 5/7, 1/2 and 1/7 of the bar height above base[1]. With height 70,
        // base 50 and mode 0 they land at 0, 15 and 40. Level 3 ignores base and index: it sits at
        // the bar's horizontal middle, one piece height above the bar's bottom.
        switch (level) {
            case 0:
                result[1] -= MenuPanel.barMetrics[5] / 7 * 5 + offset;
                break;
            case 1:
                result[1] -= MenuPanel.barMetrics[5] / 2 + offset;
                break;
            case 2:
                result[1] -= MenuPanel.barMetrics[5] / 7 + offset;
                break;
            case 3:
                result[0] = MenuPanel.barMetrics[1] / 2;
                result[1] = MenuPanel.barMetrics[5] - pieceSize[1];
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Moves selected within 0 to start for the given left and right codes; other keys change
     * nothing. With loop set it wraps: for start 2, 0 moving left becomes 2 and 2 moving right
     * becomes 0. Without loop it stops at either end.
     */
    private void moveCursor(int key, int start, int left, int right, boolean loop) {
        if (key == left) {
            if (loop) {
                selected = selected == 0 ? start : selected - 1;
            } else {
                selected = Math.max(0, --selected);
            }
        } else if (key == right) {
            if (loop) {
                selected = selected == start ? 0 : selected + 1;
            } else {
                selected = Math.min(start, ++selected);
            }
        }
    }

    // 重置光标
    private void resetCursor() {
        cursorIndex[0] = 0;
        cursorIndex[1] = 0;
        cursorPos[0] = cursorMap[0][cursorIndex[0]];
        cursorPos[1] = cursorMap[1][cursorIndex[1]];
    }

    public final void moveBy(int[] delta) {
    }

    /**
     * Reacts to a text in content by comparing it with the shared MainCanvas texts. On a page, the
     * hint text returns to the list. The title text usually closes the screen or goes back. The
     * subtitle or credits text commits the current choice.
     */
    public final void showMessage(int state, String content) {
        if (currentState.equals("f") || currentState.equals("g") || currentState.equals("h")) {
            if (MainCanvas.hintText.equals(content)) {
                scene.send(new Message(2, "cup", "e".getBytes(), new String[]{name}));
            } else if (MainCanvas.titleText.equals(content)) {
                // Closing a page sets moving and restarts the reveal, so update slides the slider
                // out and then sends "a".
                animating = false;
                moving = true;
                resetCursor();
                visibleCount = 0;
                slideCount = 0;
            }
        } else if (currentState.equals("o") || currentState.equals("p")) {
            if (MainCanvas.subtitleText.equals(content)) {
                // Routes through the confirm key so the text and key -5 do exactly the same thing.
                setPosition(new int[]{-5});
            } else if (MainCanvas.titleText.equals(content)) {
                scene.send(new Message(2, "cup", "a".getBytes(), new String[]{name}));
            }
        } else if (currentState.equals("w") || currentState.equals("x")) {
            if (MainCanvas.subtitleText.equals(content) || MainCanvas.creditsText.equals(content)) {
                ((MainCanvas) scene).kitColors = new int[]{MainCanvas.palette[indexPairs[0][selected]], highlightColor};
                if (currentState.equals("x")) {
                    confirmChoice();
                } else {
                    scene.send(Message.create("cup", new byte[][]{"3".getBytes()}));
                    scene.goTo(name);
                }
            }
        } else if (currentState.equals("y")) {
            if (MainCanvas.subtitleText.equals(content)) {
                ((MainCanvas) scene).setPairSecond(lastSelected + 2 > 7 ? 1 : lastSelected + 2);
                scene.send(Message.create("cup", new byte[][]{"3".getBytes()}));
                scene.goTo(name);
            }
        } else if (currentState.equals("r") || currentState.equals("s")) {
            // The title text backs out without saving, to "4" in the second half or "q" otherwise.
            // Any other text writes formation and tactic and marks them for saving first.
            if (MainCanvas.titleText.equals(content)) {
                if (MainCanvas.secondHalf) {
                    scene.send(Message.create("cup", new byte[][]{"4".getBytes()}));
                } else {
                    scene.send(Message.create("cup", new byte[][]{"q".getBytes()}));
                }
                scene.goTo(name);
            } else {
                ((MainCanvas) scene).setFormation(indices[0], 0);
                ((MainCanvas) scene).setTactic(indices[1], 0);
                dirty = true;

                // Only creditsText moves on. "s" in the second half goes through confirmChoice and
                // otherwise to "3"; "r" goes to "4" or "q" by half.
                if (currentState.equals("s") && MainCanvas.creditsText.equals(content)) {
                    if (MainCanvas.secondHalf) {
                        confirmChoice();
                    } else {
                        scene.send(Message.create("cup", new byte[][]{"3".getBytes()}));
                        scene.goTo(name);
                    }
                } else if (currentState.equals("r") && MainCanvas.creditsText.equals(content)) {
                    if (MainCanvas.secondHalf) {
                        scene.send(Message.create("cup", new byte[][]{"4".getBytes()}));
                    } else {
                        scene.send(Message.create("cup", new byte[][]{"q".getBytes()}));
                    }
                    scene.goTo(name);
                }
            }
        } else if (currentState.equals("u") || currentState.equals("t")) {
            // The title text returns to the in-game menu "q"; the subtitle text forwards any args.
            if (MainCanvas.titleText.equals(content)) {
                scene.send(new Message(2, "cup", "q".getBytes(), new String[]{name}));
            } else if (MainCanvas.subtitleText.equals(content)) {
                sendResponse();
            }
        } else if ((currentState.equals("0") || currentState.equals("2")) && MainCanvas.subtitleText.equals(content)) {
            sendResponse();
        }
        // Close path shared by the about, settings, help-list and confirm screens. It runs after
        // the branches above and restarts the slide-out exactly as the page close does.
        if ((currentState.equals("d") || currentState.equals("i") || currentState.equals("e") || currentState.equals("n")) && MainCanvas.titleText.equals(content)) {
            animating = false;
            moving = true;
            resetCursor();
            visibleCount = 0;
            slideCount = 0;
        }
    }

    private void sendResponse() {
        if (args != null && args.length > 0) {
            byte[][] items = null;
            // Several args are packed as the first one, then the count of the rest, then the rest:
            // {"q", "x", "y"} becomes {"q", "2", "x", "y"}. A single arg goes alone, and null or
            // empty args send nothing.
            if (args.length > 1) {
                items = new byte[2 + args.length - 1][];
                items[0] = args[0].getBytes();
                items[1] = String.valueOf(args.length - 1).getBytes(); // 其余参数的个数
                for (int i = 0; i < args.length - 1; i++) {
                    items[2 + i] = args[i + 1].getBytes();
                }
            } else {
                items = new byte[][]{(args[0].getBytes())};
            }
            scene.send(new Message(2, "cup", Message.pack(items), new String[]{name}));
        }
    }

    /**
     * Draws the current state and then the footer with this actor's title and subtitle. The intro
     * and title screens draw their own full-screen content. Every other state starts from a
     * striped background with a 30-pixel left strip, adds a title where it has one and then its
     * own body.
     */
    public final void paint(Graphics g) {
        if (currentState.equals(entryStates[0])) { // 开场动画
            if (introFrames != null) {
                g.setColor(0x000000);
                g.fillRect(0, 0, scene.getWidth(), scene.getHeight());
                // speed / 10 is 2, so one phase unit lasts two ticks. The logo plays until tick
                // 92, the screen then stays black, and from tick 100 on paint sends the message
                // for the prompt state "l".
                if (animTick / (speed / 10) >= introTimes[4]) {
                    if (animTick / (speed / 10) >= introTimes[5]) {
                        scene.send(new Message(2, "cup", entryStates[1].getBytes(), new String[]{name}));
                    }
                } else {
                    // Centres the 56-pixel-wide logo horizontally and the 72-pixel block
                    // vertically; frame 7 ends at 62 + 10.
                    int[] origin = {(scene.getWidth() - introFrames[0][2]) / 2, (scene.getHeight() - introFrames[7][5] - introFrames[7][3]) / 2};
                    // Draws the three layers named by introLayers, each at the origin plus that
                    // frame's destination offset.
                    for (int i = 0; i < introLayers.length; i++) {
                        logoSprite.setPosition(origin[0] + introFrames[introLayers[i]][4], origin[1] + introFrames[introLayers[i]][5]);
                        logoSprite.drawClipped(g, introFrames[introLayers[i]][0], introFrames[introLayers[i]][1], introFrames[introLayers[i]][2], introFrames[introLayers[i]][3]);
                    }
                    int s = 0;
                    // Phase 1, ticks 0 to 7: s = 28 * (8 - t) / 8 shrinks from 28 to 3, so black
                    // bars covering the logo open from the middle; at tick 4, s is 14.
                    if (animTick / (speed / 10) < introTimes[0]) {
                        s = introFrames[0][3] / 2 * (introTimes[0] * (speed / 10) - animTick) / (introTimes[0] * (speed / 10));
                    } else if (animTick / (speed / 10) < introTimes[1]) {
                        // Phase 2, ticks 8 to 13: frame 7, the 76 by 10 strip below the logo, is
                        // added. A black box over it shrinks downward with height = 10 * (t - 8) /
                        // 6, so tick 11 reveals the top half.
                        introLayers[2] = 7;
                        int height = introFrames[7][3] * (animTick - introTimes[0] * (speed / 10)) / ((introTimes[1] - introTimes[0]) * (speed / 10));
                        g.setColor(0x000000);
                        g.fillRect(0, origin[1] + introFrames[7][5] + height, scene.getWidth(), introFrames[7][3] - height);
                        s = 0;
                    } else if (animTick / (speed / 10) < introTimes[2]) {
                        // Phase 3, ticks 14 to 25: layer 1 steps through frames 1 to 6 every two
                        // ticks as 1 + t / 2 - 7, so tick 20 shows frame 4.
                        introLayers[1] = 1 + animTick / (speed / 10) - introTimes[1];
                    } else if (animTick / (speed / 10) < introTimes[3]) {
                        // Phase 4, ticks 26 to 79: layer 1 returns to frame 0 and the full logo
                        // holds.
                        introLayers[1] = 0;
                    } else if (animTick / (speed / 10) < introTimes[4]) {
                        // Phase 5, ticks 80 to 91: the strip is covered again from the bottom up
                        // and the bars close with s = 28 * (t - 80) / 12, reaching 25 at tick 91.
                        int height = introFrames[7][3] * (introTimes[4] * (speed / 10) - animTick) / ((introTimes[4] - introTimes[3]) * (speed / 10));
                        g.setColor(0x000000);
                        g.fillRect(0, origin[1] + introFrames[7][5] + height, scene.getWidth(), introFrames[7][3] - height);
                        s = introFrames[0][3] / 2 * (animTick - introTimes[3] * (speed / 10)) / ((introTimes[4] - introTimes[3]) * (speed / 10));
                    }
                    // The bars of height s cover the top and bottom edges of the 56-pixel logo
                    // area, full width.
                    if (s > 0) {
                        g.setColor(0x000000);
                        g.fillRect(0, origin[1], scene.getWidth(), s);
                        g.fillRect(0, origin[1] + introFrames[0][3] - s, scene.getWidth(), s);
                    }
                }
            }
        } else if (currentState.equals(entryStates[1])) {
            drawList(g, selected, promptLines, promptOptions);
        } else if (currentState.equals(entryStates[2])) {
            // Bands are stacked from the top, each rowUnit times its weight tall.
            int i = 0;
            for (int j = 0; j < bands.length; j++) {
                g.setColor(bands[j][0]); // 背景
                g.fillRect(0, i, scene.getWidth(), rowUnit * bands[j][1]);
                i += rowUnit * bands[j][1];
            }
            slider.draw(g);
            titleSprite.draw(g);
            g.setColor(0x000000);
            // The key bar's row is cleared to black first so the bar sits on a solid strip over
            // the bands.
            g.fillRect(0, keyBar.y, scene.getWidth(), keyBar.height);
            keyBar.draw(g);
            if (blinkTick % 20 < 10) {
                g.setColor(0x000000);
                // A black box slightly wider than the text sits behind it, just above the key bar.
                g.fillRect((scene.getWidth() - textRenderer.textWidth(statusText)) / 2 - 2, keyBar.y - textRenderer.lineHeight() - 2, textRenderer.textWidth(statusText) + 2, textRenderer.lineHeight());
                g.setColor(0xFFFFFF);
                textRenderer.drawText(g, statusText, (scene.getWidth() - textRenderer.textWidth(statusText)) / 2, keyBar.y - textRenderer.lineHeight() - 2);
            }
        } else { // 绘制菜单背景
            // Each colour fills from i / 8 of the height down to the bottom, so later colours
            // cover earlier ones and eight stripes remain. The area right of the 30-pixel strip is
            // then painted over with one colour.
            for (int i = 0; i < backgroundColors.length; i++) {
                g.setColor(backgroundColors[i]);
                g.fillRect(0, i * scene.getHeight() / backgroundColors.length, scene.getWidth(), scene.getHeight());
            }
            g.setColor(266305);
            g.fillRect(30, 0, scene.getWidth() - 30, scene.getHeight());

            if (currentState.equals("a") || currentState.equals("q") || currentState.equals("4") || currentState.equals("3")) {
                g.setColor(5022168);
                // The title bar spans H / 16 to 3H / 16, which is 13 to 39 on a 208-pixel screen,
                // exactly where the menu rows begin. Titles are right aligned 30 pixels from the
                // edge.
                g.fillRect(0, scene.getHeight() / (backgroundColors.length * 2), scene.getWidth(), scene.getHeight() / backgroundColors.length);
                g.setColor(0xffffff);
                if (currentState.equals("q") || currentState.equals("4")) {
                    textRenderer.drawText(g, screenTitles[1], scene.getWidth() - 30 - textRenderer.textWidth(screenTitles[1]), scene.getHeight() / (backgroundColors.length * 2) + (scene.getHeight() / backgroundColors.length - textRenderer.lineHeight()) / 2);
                } else if (currentState.equals("3")) {
                    textRenderer.drawText(g, screenTitles[0], scene.getWidth() - 30 - textRenderer.textWidth(screenTitles[0]), scene.getHeight() / (backgroundColors.length * 2) + (scene.getHeight() / backgroundColors.length - textRenderer.lineHeight()) / 2);
                } else {
                    textRenderer.drawText(g, screenTitles[7], scene.getWidth() - 30 - textRenderer.textWidth(screenTitles[7]), scene.getHeight() / (backgroundColors.length * 2) + (scene.getHeight() / backgroundColors.length - textRenderer.lineHeight()) / 2);
                }
                // 绘制操作栏
                if (slideCount >= 0) {
                    // Rows share the height below the bar: on a 208-pixel screen y is 39 and six
                    // rows get (208 - 39) / 6 = 28 pixels each. Every paint sets visibleCount back
                    // to the row count, which setPosition uses as its scroll window.
                    int y = scene.getHeight() * 3 / (backgroundColors.length * 2);
                    int h = (scene.getHeight() - y) / menuLabels[modeIndex].length;
                    visibleCount = menuLabels[modeIndex].length;
                    for (int i = 0; i < menuLabels[modeIndex].length; i++) {
                        // A row is highlighted when its index shifted by scrollTop lands on the
                        // cursor.
                        if (i + scrollTop == cursor) { // 选中项绘制背景
                            g.setColor(buttonColors[0]);
                            g.fillRoundRect(scene.getWidth() - buttonSize[0], y + h * i + (h - buttonSize[1]) / 2, buttonSize[0], buttonSize[1], 5, 5);
                        }
                        g.setColor(0xffffff);
                        textRenderer.drawText(g, menuTexts[menuLabels[modeIndex][i]], scene.getWidth() - textRenderer.textWidth(menuTexts[menuLabels[modeIndex][i]]) - 15, y + h * i + (h - textRenderer.lineHeight()) / 2);
                    }
                }
            } else if (currentState.equals("d")) {
                textRenderer.drawText(g, screenTitles[5], scene.getWidth() - 30 - textRenderer.textWidth(screenTitles[5]), scene.getHeight() / (backgroundColors.length * 2) + (scene.getHeight() / backgroundColors.length - textRenderer.lineHeight()) / 2);
                panel.paintContent(g, true);
            } else if (currentState.equals("e")) {
                textRenderer.drawText(g, screenTitles[12], scene.getWidth() - 30 - textRenderer.textWidth(screenTitles[12]), scene.getHeight() / (backgroundColors.length * 2) + (scene.getHeight() / backgroundColors.length - textRenderer.lineHeight()) / 2);
                // Help items are centred in the area right of the left strip, spaced by listTop,
                // with the selected one in the first button colour.
                for (int i = 0; i < helpItems.length; i++) {
                    if (i == selected) {
                        g.setColor(buttonColors[0]);
                    } else {
                        g.setColor(buttonColors[1]);
                    }
                    g.fillRoundRect(30 + (scene.getWidth() - 30 - buttonSize[0]) / 2, listTop[0] + (buttonSize[1] + listTop[1]) * i, buttonSize[0], buttonSize[1], 5, 5);
                    textRenderer.drawText(g, helpItems[i], 30 + (scene.getWidth() - 30 - textRenderer.textWidth(helpItems[i])) / 2, listTop[0] + (buttonSize[1] + listTop[1]) * i + (buttonSize[1] - textRenderer.lineHeight()) / 2);
                }
            } else if (currentState.equals("j")) {
                textRenderer.drawText(g, screenTitles[7], scene.getWidth() - 30 - textRenderer.textWidth(screenTitles[7]), scene.getHeight() / (backgroundColors.length * 2) + (scene.getHeight() / backgroundColors.length - textRenderer.lineHeight()) / 2);
                drawList(g, selected, newGameLines, new String[]{MainCanvas.optionsText, MainCanvas.helpText});
            } else if (currentState.equals("f") || currentState.equals("g") || currentState.equals("h")) {
                textRenderer.drawText(g, screenTitles[12], scene.getWidth() - 30 - textRenderer.textWidth(screenTitles[12]), scene.getHeight() / (backgroundColors.length * 2) + (scene.getHeight() / backgroundColors.length - textRenderer.lineHeight()) / 2);
                panel.paintContent(g, true);
            } else if (currentState.equals("i")) { // 设置
                // The settings title sits at the top edge rather than in the title bar.
                textRenderer.drawText(g, screenTitles[6], scene.getWidth() - 30 - textRenderer.textWidth(screenTitles[6]), 0);
                tickArrow();

                for (int i = 0; i < optionIds.length; i++) {
                    // Each option takes 30 pixels, with its name at 10 + 30i and its button one
                    // line lower. The reset option, id 2, is a plain button. The others show on or
                    // off text between arrows that jiggle only on the selected row.
                    int y = 10 + i * 30 + textRenderer.lineHeight(); // 一行高度30
                    if (optionIds[i] == 2) {
                        // draw button
                        if (i == selected) {
                            g.setColor(buttonColors[0]);
                        } else {
                            g.setColor(buttonColors[1]);
                        }
                        g.fillRoundRect(30 + (scene.getWidth() - 30 - buttonSize[0]) / 2, y, buttonSize[0], buttonSize[1], 5, 5);
                        // draw string
                        textRenderer.drawText(g, optionLabels[i], 30 + (scene.getWidth() - 30 - textRenderer.textWidth(optionLabels[i])) / 2, y - (textRenderer.lineHeight() - buttonSize[1]) / 2);
                    } else {
                        // draw title
                        textRenderer.drawText(g, optionLabels[i], 30 + (scene.getWidth() - 30 - textRenderer.textWidth(optionLabels[i])) / 2, 10 + i * 30);
                        // draw button
                        if (i == selected) {
                            g.setColor(buttonColors[0]);
                        } else {
                            g.setColor(buttonColors[1]);
                        }
                        g.fillRoundRect(30 + (scene.getWidth() - 30 - buttonSize[0]) / 2, y, buttonSize[0], buttonSize[1], 5, 5);
                        // draw string
                        String s = "";
                        if (optionIds[i] == 0) {
                            s = onOffLabels[((MainCanvas) scene).soundOn ? 0 : 1];
                        } else if (optionIds[i] == 1) {
                            s = onOffLabels[((MainCanvas) scene).vibrateOn ? 0 : 1];
                        }
                        textRenderer.drawText(g, s, 30 + (scene.getWidth() - 30 - textRenderer.textWidth(s)) / 2, y - (textRenderer.lineHeight() - buttonSize[1]) / 2);
                        // draw arrow
                        int offset = arrowOffset;
                        if (i != selected) {
                            offset = 0;
                        }
                        drawArrow(g, 2, 30 + (scene.getWidth() - 30 - buttonSize[0]) / 2 - 2 - arrowSize[1] - offset, y + (buttonSize[1] - arrowSize[0]) / 2, arrowSize[0], arrowSize[1]); // 左箭头
                        drawArrow(g, 3, 30 + (scene.getWidth() - 30 - buttonSize[0]) / 2 + buttonSize[0] + 2 + offset, y + (buttonSize[1] - arrowSize[0]) / 2, arrowSize[0], arrowSize[1]); // 右箭头
                    }
                }
            } else if (currentState.equals("k")) {
                textRenderer.drawText(g, screenTitles[7], scene.getWidth() - 30 - textRenderer.textWidth(screenTitles[7]), scene.getHeight() / (backgroundColors.length * 2) + (scene.getHeight() / backgroundColors.length - textRenderer.lineHeight()) / 2);
                drawList(g, selected, resetLines, new String[]{MainCanvas.optionsText, MainCanvas.helpText});
            } else if (currentState.equals("o") || currentState.equals("p")) {
                textRenderer.drawText(g, screenTitles[7], scene.getWidth() - 30 - textRenderer.textWidth(screenTitles[7]), scene.getHeight() / (backgroundColors.length * 2) + (scene.getHeight() / backgroundColors.length - textRenderer.lineHeight()) / 2);
                // Reuses drawList with the heading as the only text line and the current choice as
                // the single button. The arrows are placed on drawList's row 1 of a two-row list,
                // beside that button.
                drawList(g, 0, new String[]{modeLabels[0]}, new String[]{modeLabels[selected + 1]});
                // draw arrow
                drawArrow(g, 2, (scene.getWidth() - buttonSize[0]) / 2 - 2 - arrowSize[1], (scene.getHeight() - textRenderer.lineHeight() * 2 - 3 * 3) / 2 + 3 + 1 * (textRenderer.lineHeight() + 3) + (textRenderer.lineHeight() - buttonSize[1]) / 2 + (buttonSize[1] - arrowSize[0]) / 2, arrowSize[0], arrowSize[1]); // 左箭头
                drawArrow(g, 3, (scene.getWidth() - buttonSize[0]) / 2 + buttonSize[0] + 2, (scene.getHeight() - textRenderer.lineHeight() * 2 - 3 * 3) / 2 + 3 + 1 * (textRenderer.lineHeight() + 3) + (textRenderer.lineHeight() - buttonSize[1]) / 2 + (buttonSize[1] - arrowSize[0]) / 2, arrowSize[0], arrowSize[1]); // 右箭头
            } else if (currentState.equals("n")) {
                textRenderer.drawText(g, screenTitles[7], scene.getWidth() - 30 - textRenderer.textWidth(screenTitles[7]), scene.getHeight() / (backgroundColors.length * 2) + (scene.getHeight() / backgroundColors.length - textRenderer.lineHeight()) / 2);
                // With no text lines, the confirm choices fill every row and subCursor picks the
                // highlighted one.
                drawList(g, subCursor, null, confirmLabels);
            } else if (currentState.equals("u")) {
                textRenderer.drawText(g, screenTitles[11], scene.getWidth() - 30 - textRenderer.textWidth(screenTitles[11]), scene.getHeight() / (backgroundColors.length * 2) + (scene.getHeight() / backgroundColors.length - textRenderer.lineHeight()) / 2);
                // The table is centred at pageRect's top; the rank column and the icon column each
                // take half the width.
                int x = (scene.getWidth() - pageRect[1]) / 2;
                int y = pageRect[0];
                int w = pageRect[1];
                int h = listHeight;
                MenuPanel.drawFrame(g, x, y, w, h); // 记录背景
                int itemWidth = w / 2;
                for (int j = 0; j < 1; j++) {
                    if (j + pageOffset < columnHeaders.length) {
                        int column = j == 0 ? j : j + 1;
                        textRenderer.drawText(g, columnHeaders[j == 0 ? j : j + pageOffset], x + column * itemWidth + (itemWidth - textRenderer.textWidth(columnHeaders[j])) / 2, y + 4);
                    }
                }
                // paint the rows.
                int py = pageRect[0] + textRenderer.lineHeight() + 8;
                int index = 0;
                // Draws visibleRows records from selected on, alternating two row colours by
                // record index. Each row shows its 1-based rank and the icon frame from column 0,
                // so records must hold at least selected + visibleRows rows.
                for (int i = selected; i < visibleRows + selected; i++) {
                    int row = py + rowHeight * index;
                    if (i % 2 == 0) {
                        g.setColor(2451639);
                    } else {
                        g.setColor(10393);
                    }
                    g.fillRect(x, row, w, rowHeight);
                    textRenderer.drawText(g, (i + 1) + ".", x + (itemWidth - textRenderer.textWidth((i + 1) + ".")) / 2, row + (rowHeight - textRenderer.lineHeight()) / 2);
                    iconSprite.setFrame(records[i][0]);
                    iconSprite.setPosition(x + itemWidth + (itemWidth - iconSprite.width) / 2, row + (rowHeight - iconSprite.height) / 2);
                    iconSprite.draw(g);
                    for (int column = pageOffset; column < Math.min(pageOffset + 2 - 2, columnHeaders.length - 1); column++) {
                        textRenderer.drawText(g, records[i][column + 1] + "", x + itemWidth * ((column - pageOffset) + 2) + (itemWidth - textRenderer.textWidth(records[i][column + 1] + "")) / 2, row + (rowHeight - textRenderer.lineHeight()) / 2);
                    }
                    index++;
                }
                if (visibleRows + selected < 8) {
                    drawArrow(g, 1, x + w / 2, y + h + MenuPanel.gradientColors.length + 2, arrowSize[0], arrowSize[1]);
                }
                // Arrows show rows hidden above and below and, on the right edge, which column
                // page can be reached with left or right.
                if (selected > 0) {
                    drawArrow(g, 0, x + w / 2 - arrowSize[0], y + h + MenuPanel.gradientColors.length + 2, arrowSize[0], arrowSize[1]);
                }
                if (pageOffset == 0 && 2 < columnHeaders.length) {
                    drawArrow(g, 3, x + w, y + h / 2 + MenuPanel.gradientColors.length + 2, arrowSize[0], arrowSize[1]);
                }
                if (pageOffset > 0) {
                    drawArrow(g, 2, x + w, y + h / 2 + MenuPanel.gradientColors.length + 2, arrowSize[0], arrowSize[1]);
                }
            } else if (currentState.equals("w") || currentState.equals("y") || currentState.equals("x")) {
                // draw label
                if (currentState.equals("y")) {
                    textRenderer.drawText(g, screenTitles[0], scene.getWidth() - 15 - textRenderer.textWidth(screenTitles[0]), 0);
                } else {
                    textRenderer.drawText(g, screenTitles[10], scene.getWidth() - 30 - textRenderer.textWidth(screenTitles[10]), scene.getHeight() / (backgroundColors.length * 2) + (scene.getHeight() / backgroundColors.length - textRenderer.lineHeight()) / 2);
                }
                // The side box is icon height + 3 + a line of text tall, between faded edges above
                // and below at y 20.
                int sbHeight = iconSprite.height + 3 + textRenderer.lineHeight();
                // 顶部渐变
                MenuPanel.drawFadedEdge(g, 0, 20, 30, 0, (byte) -1);
                g.setColor(6235);
                g.fillRect(0, 20, 30, sbHeight);

                // 绘制图标
                iconSprite.setFrame(0);
                iconSprite.setPosition((30 - iconSprite.width) / 2, 21);
                iconSprite.draw(g);
                g.setColor(buttonColors[0]);
                if (currentState.equals("w") || currentState.equals("x")) {
                    // The colour screens show the icon for getCurrentValue at infoPos with its
                    // title underneath.
                    int selectedWeight = ((MainCanvas) scene).getCurrentValue();
                    iconSprite.setFrame(selectedWeight);
                    iconSprite.setPosition(infoPos[0], infoPos[1]);
                    g.setColor(0xffffff);
                    textRenderer.drawText(g, pieceTitles[selectedWeight], iconSprite.x + (iconSprite.width - textRenderer.textWidth(pieceTitles[selectedWeight])) / 2, iconSprite.y + 1 + iconSprite.height);
                    iconSprite.draw(g);
                }
                // 底部渐变
                MenuPanel.drawFadedEdge(g, -1, 20 + sbHeight, 30, 0, (byte) 1);
                // A 2-pixel handle line sits one pixel below the bottom fade.
                int handleY = 20 + sbHeight + MenuPanel.gradientColors.length + 1;
                g.setColor(19345);
                g.fillRect(0, handleY, 30, 2);

                tickArrow();

                if (!currentState.equals("w") && !currentState.equals("x")) {
                    MenuPanel.drawCompass(g, textRenderer, 30 + (scene.getWidth() - 30) / 2, 55);
                    // The carousel is three icons and two gaps wide, centred right of the strip
                    // and clipped to that box plus 2 pixels. A fourth icon is drawn so that it
                    // slides into view during a scroll.
                    int sliderWidth = iconSprite.width * 3 + gap * 2;
                    int sliderX = 30 + (scene.getWidth() - 30 - sliderWidth) / 2;
                    g.setClip(sliderX - 2, 83, sliderWidth + 4, iconSprite.height + 4);
                    int visibleOffset = 0;
                    for (int i = 0; i < 4; i++) {
                        int levelIndex;
                        // Four consecutive entries are drawn, wrapping past index 6 back to 0.
                        // During a left scroll they start at the new selected and the row is
                        // shifted one slot left; otherwise they start at lastSelected. Once both
                        // indices match, the left-scroll flag is cleared.
                        if (scrollDir == -1) {
                            if (selected + visibleOffset > 6) {
                                visibleOffset = -selected;
                            }
                            levelIndex = selected + visibleOffset;
                            visibleOffset++;
                            if (selected == lastSelected) {
                                scrollDir = 0;
                            }
                        } else {
                            if (lastSelected + visibleOffset > 6) {
                                visibleOffset = -lastSelected;
                            }
                            levelIndex = lastSelected + visibleOffset;
                            visibleOffset++;
                        }

                        iconSprite.setFrame(levelIds[levelIndex]);
                        iconSprite.setPosition((i + 1) * iconSprite.width / 4 + iconSprite.width * i + sliderX + scrollX, 85);
                        iconSprite.setPosition(sliderX + (iconSprite.width + gap) * i + scrollX + (scrollDir == -1 ? (iconSprite.width + gap) * scrollDir : 0), 85);
                        iconSprite.draw(g);
                        // When idle, the second slot, which holds levelIds[(lastSelected + 1) %
                        // 7], is framed.
                        if (i == 1 && selected == lastSelected) {
                            g.setColor(16353025);
                            g.drawRect(sliderX + (iconSprite.width + gap) * i - 1, iconSprite.y - 1, iconSprite.width + 2, iconSprite.height + 2);
                        }
                    }
                    // The clip is restored to the full screen before the arrows, which lie outside
                    // the carousel box.
                    g.setClip(0, 0, ((MainCanvas) scene).getScreenWidth(), ((MainCanvas) scene).getScreenHeight());
                    drawArrow(g, 2, sliderX - arrowSize[1] - arrowOffset, 85 + (iconSprite.height - arrowSize[0]) / 2, arrowSize[0], arrowSize[1]); // 左箭头
                    drawArrow(g, 3, sliderX + sliderWidth + arrowOffset, 85 + (iconSprite.height - arrowSize[0]) / 2, arrowSize[0], arrowSize[1]); // 右箭头
                } else {
                    g.setColor(highlightColor);
                    g.fillRect(iconPos[0], iconPos[1], 30, 30);
                }
            } else if (currentState.equals("r") || currentState.equals("s")) {
                textRenderer.drawText(g, screenTitles[9], scene.getWidth() - 30 - textRenderer.textWidth(screenTitles[9]), 0);
                tickArrow();
                // Two button rows: row 0 shows the shape's first three counts joined by dashes,
                // row 1 the variant name. 1 - |i - selected| is 1 only on the selected row, so
                // only its arrows jiggle.
                for (int i = 0; i < 2; i++) {
                    // 绘制按钮
                    if (i == selected) {
                        g.setColor(buttonColors[0]);
                    } else {
                        g.setColor(buttonColors[1]);
                    }
                    g.fillRoundRect(30 + (scene.getWidth() - 30 - buttonSize[0]) / 2, rowY[i], buttonSize[0], buttonSize[1], 5, 5);
                    // 绘制左右箭头
                    drawArrow(g, 2, 30 + (scene.getWidth() - 30 - buttonSize[0]) / 2 - arrowSize[1] - 2 - (1 - Math.abs(i - selected)) * arrowOffset, rowY[i] + (buttonSize[1] - arrowSize[0]) / 2, arrowSize[0], arrowSize[1]);
                    drawArrow(g, 3, 30 + (scene.getWidth() - 30 - buttonSize[0]) / 2 + buttonSize[0] + 2 + (1 - Math.abs(i - selected)) * arrowOffset, rowY[i] + (buttonSize[1] - arrowSize[0]) / 2, arrowSize[0], arrowSize[1]);
                    if (i == 0) {
                        String s = MainCanvas.shapeTable[indices[0]][0] + "-" + MainCanvas.shapeTable[indices[0]][1] + "-" + MainCanvas.shapeTable[indices[0]][2];
                        textRenderer.drawText(g, s, 30 + (scene.getWidth() - 30 - textRenderer.textWidth(s)) / 2, rowY[i] + (buttonSize[1] - textRenderer.lineHeight()) / 2);
                    } else {
                        textRenderer.drawText(g, variantLabels[indices[1]], 30 + (scene.getWidth() - 30 - textRenderer.textWidth(variantLabels[indices[1]])) / 2, rowY[i] + (buttonSize[1] - textRenderer.lineHeight()) / 2);
                    }
                }
                MenuPanel.drawSliderTrack(g, buttonPos[0], buttonPos[1], selected != 0, true);
            } else if (currentState.equals("t")) { // 成绩
                textRenderer.drawText(g, screenTitles[8], scene.getWidth() - 30 - textRenderer.textWidth(screenTitles[8]), scene.getHeight() / (backgroundColors.length * 2) + (scene.getHeight() / backgroundColors.length - textRenderer.lineHeight()) / 2);
                int w = pageRect[1];
                int x = (scene.getWidth() - w) / 2;
                int y = pageRect[0];
                int h = listHeight;
                // 绘制记录背景
                MenuPanel.drawFrame(g, x, y, w, h);

                // The rank column is a seventh of the width. The rest uses fixed columnX
                // positions: the two icons at x 60 and 100, with the score separator at 85.
                int itemWidth = w / 7;
                textRenderer.drawText(g, scoreHeaders[0], this.columnX[0], y + 4);
                textRenderer.drawText(g, scoreHeaders[1], this.columnX[2] - textRenderer.textWidth(scoreHeaders[1]) / 2, y + 4);

                // paint the rows.
                int px = x;
                int py = pageRect[0] + textRenderer.lineHeight() + 8;
                int startY = 0;
                int startX = 0;
                int endIndex = visibleRows + selected;
                int index = 0;
                for (int i = selected; i < endIndex; i++) {

                    int row = py + rowHeight * index;
                    if (i % 2 == 0) {
                        g.setColor(2451639);
                    } else {
                        g.setColor(10393);
                    }
                    g.fillRect(px, row, w, rowHeight);
                    textRenderer.drawText(g, (i + 1) + ".", px + (itemWidth - textRenderer.textWidth((i + 1) + ".")) / 2, row + (rowHeight - textRenderer.lineHeight()) / 2);
                    startX = this.columnX[1];
                    startY = row + 4;
                    iconSprite.setFrame(records[i][0]);
                    iconSprite.setPosition(startX, startY);
                    iconSprite.draw(g);
                    // Each short name ends at the icon's right edge, one text gap below the icon.
                    textRenderer.drawText(g, pieceShortNames[records[i][0]], iconSprite.x + (iconSprite.width - textRenderer.textWidth(pieceShortNames[records[i][0]])), iconSprite.y + iconSprite.height + 4);

                    startX = this.columnX[3];
                    iconSprite.setFrame(records[i][1]);
                    iconSprite.setPosition(startX, startY);
                    iconSprite.draw(g);
                    textRenderer.drawText(g, pieceShortNames[records[i][1]], iconSprite.x + (iconSprite.width - textRenderer.textWidth(pieceShortNames[records[i][1]])), iconSprite.y + iconSprite.height + 4);
                    startX = this.columnX[2];
                    startY = row + (rowHeight - textRenderer.lineHeight()) / 2;
                    textRenderer.drawText(g, " : ", startX, startY);
                    // The two scores sit on both sides of " : ", the first right aligned against
                    // it; a record with 999 in column 2 keeps only the separator.
                    if (records[i][2] != 999) {
                        textRenderer.drawText(g, records[i][2] + "", startX - textRenderer.textWidth(records[i][2] + ""), startY);
                        textRenderer.drawText(g, records[i][3] + "", startX + textRenderer.textWidth(" : "), startY);
                    }
                    index++;
                }
                // Arrows appear when records lie below or above the visible page.
                if (visibleRows + selected < records.length) {
                    drawArrow(g, 1, x + w / 2, y + h + MenuPanel.gradientColors.length + 2, arrowSize[0], arrowSize[1]);
                }
                if (selected > 0) {
                    drawArrow(g, 0, x + w / 2 - arrowSize[0], y + h + MenuPanel.gradientColors.length + 2, arrowSize[0], arrowSize[1]);
                }
            } else if (currentState.equals("0") || currentState.equals("2")) {
                // Result screens draw a frame at barBounds behind the panel text set on entering
                // the state.
                MenuPanel.drawFrame(g, MainCanvas.barBounds[0], MainCanvas.barBounds[1], MainCanvas.barBounds[2], MainCanvas.barBounds[3]);
                panel.paintContent(g, true);
            }
        }

        ((MainCanvas) scene).drawFooter(g, this.title, this.subtitle);
    }

    /**
     * Adds 2 to arrowOffset on every second call and resets it at 6, so the offset cycles 0, 2, 4
     * over six calls. Screens that call it once per paint get a steady jiggle.
     */
    private void tickArrow() {
        animCounter++;
        if (animCounter % 2 == 0) {
            arrowOffset += 2;
            if (arrowOffset == 6) { // 轻微抖动
                arrowOffset = 0;
                animCounter = 0;
            }
        }
    }

    /**
     * Pending changes are saved first, then the old state is left and the new one entered, in that
     * order so leaveState still sees the old name. A request with the same String instance as the
     * current state is ignored.
     */
    public final void setState(String stateName) {
        if (currentState == stateName) return;
        if (dirty) {
            ((MainCanvas) scene).saveState();
            dirty = false;
        }
        leaveState(currentState);
        currentState = stateName;
        enterState(currentState);
    }

    /**
     * Pauses the actor and the music together; onShow resumes only the music.
     */
    public final void pause() {
        super.pause();
        music.pause();
    }

    public final void onShow() {
        music.resume();
    }

    /**
     * Incoming messages carry the next state name and optional args in the layout readStateName
     * parses.
     */
    public final void handleEvent(Message message) {
        setState(readStateName(message));
    }

    /**
     * Tears the actor down. It first drops the data held for the current state, then the sprites,
     * texts, panel and music every state may hold, saves if dirty and finally nulls the remaining
     * references.
     */
    public final void load() {
        setTexts(null, null);
        // The last entry state is "c", the title screen, which still holds keyBar and the intro's
        // logo and texts.
        if (currentState.equals(entryStates[entryStates.length - 1])) {
            leaveState(currentState);
            keyBar.release();
            keyBar = null;
            if (logoSprite != null) {
                logoSprite.release();
                logoSprite = null;
            }
            for (int i = 0; i < introFrames.length; i++) {
                introFrames[i] = null;
            }
            bannerPos = null;
            statusText = null;
        } else if (currentState.equals("a")) {
            leaveState(currentState);
            aboutText = null;
            releaseObject(helpItems);
            releaseObject(helpContents);
            releaseObject(optionLabels);
            releaseObject(confirmLabels);
            releaseObject(newGameLines);
            releaseObject(modeLabels);
        } else if (currentState.equals("q") || currentState.equals("4")) {
            releaseObject(pieceShortNames);
            releaseObject(newGameLines);
            releaseObject(confirmLabels);
            releaseObject(columnHeaders);
        } else if (currentState.equals("r") || currentState.equals("s")) {
            MenuPanel.releaseResources();
            releaseObject(variantLabels);
            releaseObject(modeLabels);
        } else if (currentState.equals("x") || currentState.equals("w")) {
        } else if (currentState.equals("y")) {
            MenuPanel.releaseLabels();
        } else if (currentState.equals("p") || currentState.equals("o")) {
            releaseObject(modeLabels);
        }
        // These are released whatever the state, because init and enterState may have loaded them
        // along several paths.
        releaseSprite(iconSprite);
        releaseSprite(slider);
        releaseSprite(titleSprite);
        promptOptions = null;
        releaseObject(onOffLabels);
        releaseObject(pieceTitles);
        releaseObject(extraLabels);
        releaseObject(resetLines);
        releaseObject(scoreHeaders);
        panel.clear();
        panel = null;
        music.releaseAll();
        music = null;
        // Saving happens after panel and music are gone. Every field cleared here makes the actor
        // unusable: currentState is null, so nothing may call update, paint or setState afterwards.
        if (dirty) {
            ((MainCanvas) scene).saveState();
        }
        currentState = null;
        releaseObject(args);
        textRenderer = null;
        cursorPos = null;
        cursorIndex = null;
        records = null;
        pieceRects = null;
        boardSize = null;
        pieceSize = null;
        indices = null;
    }

    /**
     * Clears the footer texts. The prompt state also drops its wrapped lines, and the page states
     * clear the shared panel so the next state starts with an empty panel.
     */
    private void leaveState(String state) {
        setTexts(null, null);
        if (state.equals(entryStates[1])) {
            promptLines = null;
        } else if (state.equals("d") || state.equals("f") || state.equals("g") || state.equals("h") || state.equals("j") || state.equals("j")) {
            panel.clear();
        }
    }

    /**
     * Draws a centred, framed list: labels1 lines first as plain text, then the labels2 choices,
     * with the highlight on labels2 entry select; labels2 must not be null. Each row is a line
     * plus 3 pixels, with 3 more at the top. Four 12-pixel rows make a 48 + 15 = 63-pixel block,
     * so on a 208-pixel screen topY is 72.
     */
    private void drawList(Graphics graphics, int select, String[] labels1, String[] labels2) {
        int total = labels2.length + (labels1 == null ? 0 : labels1.length);
        // 计算顶点
        int topY = (scene.getHeight() - textRenderer.lineHeight() * total - 3 * (total + 1)) / 2;
        // 绘制背景
        MenuPanel.drawFrame(graphics, (scene.getWidth() - panelSize[0]) / 2, topY, panelSize[0], textRenderer.lineHeight() * total + 3 * (total + 1));
        // 绘制选择
        graphics.setColor(buttonColors[0]);
        // The highlight row is select shifted by the number of labels1 lines. With three wrapped
        // prompt lines and select 1 it lands on row index 4.
        graphics.fillRoundRect((scene.getWidth() - buttonSize[0]) / 2, topY + 3 + (select + (labels1 == null ? 0 : labels1.length)) * (textRenderer.lineHeight() + 3) + (textRenderer.lineHeight() - buttonSize[1]) / 2, buttonSize[0], buttonSize[1], 6, 6);
        for (int i = 0; i < total; i++) {
            // 绘制按钮文字
            graphics.setColor(0x0FFFFF);
            if (labels1 != null) {
                if (i < labels1.length) {
                    textRenderer.drawText(graphics, labels1[i], (scene.getWidth() - textRenderer.textWidth(labels1[i])) / 2, topY + 3 + i * (textRenderer.lineHeight() + 3));
                } else {
                    textRenderer.drawText(graphics, labels2[i - labels1.length], (scene.getWidth() - textRenderer.textWidth(labels2[i - labels1.length])) / 2, topY + 3 + i * (textRenderer.lineHeight() + 3));
                }
            } else {
                textRenderer.drawText(graphics, labels2[i], (scene.getWidth() - textRenderer.textWidth(labels2[i])) / 2, topY + 3 + i * (textRenderer.lineHeight() + 3));
            }
        }
    }

    /**
     * Draws a dark triangle with a white triangle inset one pixel inside it; unknown types draw
     * nothing. width is the base length and height the depth. For left and right arrows the base
     * runs vertically, so arrowSize {10, 6} gives arrows 6 wide and 10 tall.
     */
    public static final void drawArrow(Graphics g, int type, int x, int y, int width, int height) {
        switch (type) {
            case 3: // pointing right.
                g.setColor(0x030100);
                g.fillTriangle(x, y, x + height, y + width / 2, x, y + width);
                g.setColor(0xffffff);
                g.fillTriangle(x + 1, y + 1, x + height - 1, y + width / 2, x + 1, y + width - 1);
                break;

            case 2: // pointing left.
                g.setColor(0x030100);
                g.fillTriangle(x + height, y, x + height, y + width, x, y + width / 2);
                g.setColor(0xffffff);
                g.fillTriangle(x + height - 1, y + 1, x + height - 1, y + width - 1, x + 1, y + width / 2);
                break;

            case 1: // pointing down.
                g.setColor(0x030100);
                g.fillTriangle(x, y, x + width, y, x + width / 2, y + height);
                g.setColor(0xffffff);
                g.fillTriangle(x + 1, y + 1, x + width - 1, y + 1, x + width / 2, y + height - 1);
                break;

            case 0: // pointing up.
                g.setColor(0x030100);
                g.fillTriangle(x + width / 2, y, x + width, y + height, x, y + height);
                g.setColor(0xffffff);
                g.fillTriangle(x + width / 2, y + 1, x + width - 1, y + height - 1, x + 1, y + height - 1);
                break;

            default:
                break;
        }
    }

    /**
     * Null sprites are skipped, so load can release sprites that the current state never loaded.
     */
    private void releaseSprite(SpriteImage image) {
        if (image != null) {
            image.release();
        }
    }

    private void releaseObject(Object objects) {
        clearArrays(objects);
    }


}
