/*
 * Runs the game's canvas. It loads the resource atlas, the bitmap font, the text strings and the
 * board image, and it draws the shared footer, loading bar and separator bands. It also holds the
 * state of eight teams playing through a 112-entry fixture list. The static leagueMode flag
 * decides which slot of difficulty, formations and tactics the getters and setters touch, and
 * whether the current pair comes from fixtures or from currentPair. Matches run through playRound,
 * then scoreMatch, recordResult and applyWeights, and buildRanking turns results into a sorted
 * table through getHistoryColumn. State is kept in three records, "gr", "m" and "z", and each
 * failed load writes defaults back at once.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Engine {
    public static String titleText;
    public static String subtitleText;
    public static String hintText;
    public static String optionsText;
    public static String helpText;
    public static String exitText;
    public static String creditsText;
    public static final int[] barBounds      = { 15, 20, 90, 100 };
    public static final int[] panelBounds    = { 110, 20, 2, 100 };
    /**
     * Both entries are passed to the toolbar as its first two highlight colours in loadResources.
     */
    public final int[]   progressColors = { 65280, 0 };
    public SpriteImage   board;
    /**
     * Entry 1 is overwritten with the font's line height once loadResources has built the font.
     */
    public int[]         sizeParams     = { 90, 10 };
    /**
     * margins[0] is the board's x and the side margin that the L0 text is wrapped inside;
     * margins[1] is the board's y.
     */
    public int[]         margins        = { 10, 10 };
    public MenuPanel     toolbar;
    public RecordStore   store;
    public GameScreen    screen;
    public boolean       vibrateOn = true;
    public boolean       soundOn;
    public boolean       hintsOn;
    /**
     * Index of the next unplayed entry in fixtures and results, from 0 to 112. clearHistory sets
     * it to 0, loadHistory sets it to the first unplayed row, and playRound moves it on by 8.
     */
    public int           fixture;
    /**
     * Parallel to fixtures: row i holds the two scores of fixtures[i], or 999 for both while the
     * match is unplayed.
     */
    public int[][]       results;
    /**
     * Each block of 8 entries lists four pairings twice, and slot k of every block holds a pairing
     * that includes team k. Stepping by 8 from k therefore visits team k's 14 matches (8 × 14 =
     * 112 entries, the row count results is given).
     */
    public int[][]       fixtures       = { { 0, 5 }, { 1, 6 }, { 2, 7 }, { 4, 3 }, { 4, 3 }, { 0, 5 }, { 1, 6 }, { 2, 7 }, { 0, 7 }, { 3, 1 }, { 2, 4 }, { 3, 1 }, { 2, 4 }, { 6, 5 }, { 6, 5 }, { 0, 7 }, { 4, 0 }, { 2, 1 }, { 2, 1 }, { 3, 5 }, { 4, 0 }, { 3, 5 }, { 6, 7 }, { 6, 7 }, { 0, 3 }, { 1, 4 }, { 6, 2 }, { 0, 3 }, { 1, 4 }, { 7, 5 }, { 6, 2 }, { 7, 5 }, { 2, 0 }, { 1, 5 }, { 2, 0 }, { 7, 3 }, { 4, 6 }, { 1, 5 }, { 4, 6 }, { 7, 3 }, { 6, 0 }, { 7, 1 }, { 2, 3 }, { 2, 3 }, { 5, 4 }, { 5, 4 }, { 6, 0 }, { 7, 1 }, { 0, 1 }, { 0, 1 }, { 5, 2 }, { 6, 3 }, { 7, 4 }, { 5, 2 }, { 6, 3 }, { 7, 4 }, { 5, 0 }, { 6, 1 }, { 7, 2 }, { 3, 4 }, { 3, 4 }, { 5, 0 }, { 6, 1 }, { 7, 2 }, { 7, 0 }, { 1, 3 }, { 4, 2 }, { 1, 3 }, { 4, 2 }, { 5, 6 }, { 5, 6 }, { 7, 0 }, { 0, 4 }, { 1, 2 }, { 1, 2 }, { 5, 3 }, { 0, 4 }, { 5, 3 }, { 7, 6 }, { 7, 6 }, { 3, 0 }, { 4, 1 }, { 2, 6 }, { 3, 0 }, { 4, 1 }, { 5, 7 }, { 2, 6 }, { 5, 7 }, { 0, 2 }, { 5, 1 }, { 0, 2 }, { 3, 7 }, { 6, 4 }, { 5, 1 }, { 6, 4 }, { 3, 7 }, { 0, 6 }, { 1, 7 }, { 3, 2 }, { 3, 2 }, { 4, 5 }, { 4, 5 }, { 0, 6 }, { 1, 7 }, { 1, 0 }, { 1, 0 }, { 2, 5 }, { 3, 6 }, { 4, 7 }, { 2, 5 }, { 3, 6 }, { 4, 7 } };
    /**
     * Colour list handed to the font together with the small system font.
     */
    public final int[] colors = { 16711422, 0, 65280 };
    /**
     * Each triple is passed to loadBitmapFont with the "a" image. The second values step by 15,
     * which matches the 15 passed alongside, and the array's length goes to registerGlyphs.
     */
    public final int[][] regions = { { 0, 0, 3 }, { 3, 0, 5 }, { 8, 0, 7 }, { 15, 0, 7 }, { 22, 0, 9 }, { 31, 0, 8 }, { 39, 0, 3 }, { 42, 0, 5 }, { 47, 0, 5 }, { 52, 0, 5 }, { 57, 0, 7 }, { 64, 0, 4 }, { 68, 0, 7 }, { 75, 0, 3 }, { 78, 0, 6 }, { 0, 15, 7 }, { 7, 15, 4 }, { 11, 15, 7 }, { 18, 15, 7 }, { 25, 15, 7 }, { 32, 15, 7 }, { 39, 15, 7 }, { 46, 15, 7 }, { 53, 15, 7 }, { 60, 15, 7 }, { 67, 15, 3 }, { 70, 15, 4 }, { 74, 15, 5 }, { 79, 15, 7 }, { 86, 15, 5 }, { 91, 15, 7 }, { 0, 30, 9 }, { 9, 30, 7 }, { 16, 30, 7 }, { 23, 30, 7 }, { 30, 30, 7 }, { 37, 30, 7 }, { 44, 30, 7 }, { 51, 30, 7 }, { 58, 30, 7 }, { 65, 30, 3 }, { 68, 30, 7 }, { 75, 30, 7 }, { 82, 30, 6 }, { 88, 30, 9 }, { 97, 30, 7 }, { 104, 30, 7 }, { 0, 45, 7 }, { 7, 45, 7 }, { 14, 45, 7 }, { 21, 45, 7 }, { 28, 45, 7 }, { 35, 45, 7 }, { 42, 45, 6 }, { 48, 45, 9 }, { 57, 45, 7 }, { 64, 45, 7 }, { 71, 45, 7 }, { 78, 45, 4 }, { 82, 45, 6 }, { 88, 45, 4 }, { 92, 45, 7 }, { 99, 45, 8 }, { 0, 60, 4 }, { 4, 60, 7 }, { 11, 60, 7 }, { 18, 60, 7 }, { 25, 60, 7 }, { 32, 60, 7 }, { 39, 60, 5 }, { 44, 60, 7 }, { 51, 60, 7 }, { 58, 60, 3 }, { 61, 60, 4 }, { 65, 60, 6 }, { 71, 60, 3 }, { 74, 60, 9 }, { 83, 60, 7 }, { 90, 60, 7 }, { 0, 75, 7 }, { 7, 75, 7 }, { 14, 75, 6 }, { 20, 75, 6 }, { 26, 75, 5 }, { 31, 75, 7 }, { 38, 75, 6 }, { 44, 75, 9 }, { 53, 75, 7 }, { 60, 75, 7 }, { 67, 75, 7 }, { 74, 75, 5 }, { 79, 75, 3 }, { 82, 75, 5 }, { 87, 75, 6 }, { 89, 75, 5 }, { 93, 75, 9 } };
    public ImageAtlas     resources;
    public TextRenderer   font;
    /**
     * Registered with registerGlyphs, together with the region count, before the font is built.
     */
    public final String[] copyright      = { "©" };
    /**
     * Static, so setLeagueMode redirects every mode-dependent getter and setter of every instance
     * at once.
     */
    public static boolean leagueMode;
    /**
     * Picks the payload in createMessage. Only a full resetState clears it.
     */
    public static boolean secondHalf;
    /**
     * Only difficulty[1] is saved by saveState; difficulty[0] starts at 0 on each launch.
     */
    public byte[]         difficulty     = new byte[2];
    /**
     * One counter per log index. logEntry adds to it and clearLog zeroes both, so an index other
     * than 0 or 1 throws.
     */
    public int[]          counts         = { 0, 0 };
    /**
     * Empty until buildCrcTable runs in loadResources; patchPaletteChunk reads it.
     */
    public long[]         crcTable       = new long[256];
    public static Random  random         = new Random( System.currentTimeMillis() );
    /**
     * Each element is a String[3] of {value, text, index}, all stored as strings.
     */
    public Vector         log            = new Vector();
    /**
     * Starts at 1, grows by one in nextTurn, and is the first field saved.
     */
    public int            turn           = 1;
    public int            points;
    public boolean        pendingReset;
    /**
     * Ten pairs saved in "gr". A full reset sets every value to -1. This is separate from results.
     */
    public int[][]        history        = new int[10][2];
    /**
     * Kept at or below 9999 by setMaxScore.
     */
    public int            maxScore;
    /**
     * The pair used outside league mode. getCurrentPair and getOrientedPair return this array
     * itself.
     */
    public int[]          currentPair    = new int[2];
    /**
     * A reset gives palette[0] and palette[2]; both values are saved.
     */
    public int[]          kitColors      = new int[2];
    /**
     * Static, so shared by every instance, unlike tactics.
     */
    public static int[][] formations     = new int[2][2];                                                        // [0] the friendly's, [1] the league's
    public int[][]        tactics        = new int[2][2];                                                        // [0] the friendly's, [1] the league's
    /**
     * Indexed [difficulty][team][column]. The three tables differ only in team 0's row (60, 50,
     * then 40 in each column), so a higher difficulty only lowers team 0's starting values.
     */
    public final int[][][] weightTables = { { { 60, 60, 60, 60 }, { 70, 65, 60, 65 }, { 55, 60, 60, 60 }, { 55, 55, 70, 40 }, { 50, 50, 50, 50 }, { 30, 30, 30, 35 }, { 60, 55, 55, 55 }, { 40, 40, 45, 40 } }, { { 50, 50, 50, 50 }, { 70, 65, 60, 65 }, { 55, 60, 60, 60 }, { 55, 55, 70, 40 }, { 50, 50, 50, 50 }, { 30, 30, 30, 35 }, { 60, 55, 55, 55 }, { 40, 40, 45, 40 } }, { { 40, 40, 40, 40 }, { 70, 65, 60, 65 }, { 55, 60, 60, 60 }, { 55, 55, 70, 40 }, { 50, 50, 50, 50 }, { 30, 30, 30, 35 }, { 60, 55, 55, 55 }, { 40, 40, 45, 40 } } };
    /**
     * The league's live per-team values. They are copied from weightTables[difficulty[1]], raised
     * by applyWeights up to 100, and saved as 32 fields.
     */
    public int[][]        weights        = new int[8][4];
    /**
     * Seven shapes, and each row's three numbers add up to 10. getShapeCode reads column 2, and a
     * shape index also selects a row of ratingTable, which has seven rows as well.
     */
    public static final int[][] shapeTable = { { 5, 4, 1 }, { 5, 3, 2 }, { 4, 5, 1 }, { 4, 4, 2 }, { 4, 3, 3 }, { 3, 5, 2 }, { 3, 4, 3 } };
    /**
     * Percent multipliers per shape for the four weight columns. scoreMatch uses columns 0 and 3
     * for attack and columns 2 and 1 for defence.
     */
    public static final int[][] ratingTable = { { 66, 100, 133, 83 }, { 83, 83, 116, 83 }, { 66, 116, 116, 100 }, { 83, 100, 100, 100 }, { 116, 83, 83, 100 }, { 83, 116, 83, 116 }, { 116, 100, 66, 116 } };
    /**
     * Percent scalings: scoreMatch applies [2] to attack and [1] to defence, so 116 adds 16%.
     */
    public static final int[] bonusPercents = { 100, 116, 116 };
    /**
     * resetState takes the kit colours from entries 0 and 2.
     */
    public static final int[] palette    = { 3394815, 599129, 16763904, 13209, 16777215, 15477547, 26300, 16777215, 8324, 16777215, 16777215, 1536581, 10749967, 13545029, 12979248, 16777215 };
    /**
     * The constructor allocates one row; loadResources fills labels[0] with the wrapped lines of
     * L0.
     */
    public String[][]     labels;
    /**
     * Filled from the strings T0 to T7 in loadResources.
     */
    public static String[] tileNames;
    public int            extraCount;
    public int            progress;
    public int            penalty;
    /**
     * One row per tactic 0 to 2: the percent of the result factor that applyWeights adds to each
     * of the four columns.
     */
    public final int[][] weightFactors = new int[][] { { 100, 50, 100, 100 }, { 50, 50, 150, 100 }, { 150, 50, 50, 100 } };
    public static byte MODE_NONE    = 0;
    public static byte MODE_ONE     = 1;
    public static byte MODE_TWO     = 2;
    /**
     * Three booleans saved as the "z" record. The constructor creates them before loadResources,
     * because loadFlags reads flags.length.
     */
    public boolean[] flags;

    /**
     * The interval is 1000 / fps milliseconds in integer division, so 30 gives 33. An fps of 0
     * throws ArithmeticException.
     */
    public final void setDelay(final int fps) {
        super.setFrameInterval(1000 / fps);
    }

    public final void clearLog() {
        this.counts[0] = 0;
        this.counts[1] = 0;
        this.log.removeAllElements();
    }

    /**
     * The row is stored as strings, so getLogEntries returns the value as decimal text, e.g. 7
     * becomes "7".
     */
    public final void logEntry(final int index, final int value, final String text) {
        ++this.counts[index];
        this.log.addElement(new String[] { "" + value, text, "" + index });
    }

    /**
     * Only the upper end is capped: 150 becomes 100, but a negative value is kept.
     */
    public final void setProgress(final int value) {
        this.progress = Math.min(value, 100);
    }

    /**
     * Builds a fresh array of rows, so changing the result leaves log untouched; the strings
     * themselves are shared.
     */
    public final String[][] getLogEntries() {
        String[][] result = new String[this.log.size()][3];
        for (int i = 0; i < result.length; i++) {
            for (int j = 0; j < result[i].length; j++) {
                result[i][j] = ((String[]) this.log.elementAt(i))[j];
            }
        }
        return result;
    }

    /**
     * The remainder lies strictly between -bound and bound, so its absolute value is in
     * 0..bound-1, e.g. -7 % 3 = -1 gives 1. A bound of 0 throws.
     */
    public static final int randomInt(final int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    public final boolean isLeagueMode() {
        return MainCanvas.leagueMode;
    }

    public final void setLeagueMode(final boolean value) {
        MainCanvas.leagueMode = value;
    }

    public final void setDifficulty(final byte mode) {
        // difficulty[0] belongs to the friendly and [1] to the league. Values index
        // weightTables, so they must be 0..2.
        this.difficulty[isLeagueMode() ? 1 : 0] = mode;
    }

    public final byte getDifficulty() {
        return this.difficulty[isLeagueMode() ? 1 : 0];
    }

    /**
     * Only type 2 messages reach the engine's dispatcher; every other type is dropped.
     */
    public final void handleMessage(Message message) {
        switch(message.type) {
            case 2:
                super.dispatchMessage(message);
            default:
        }
    }

    /**
     * "cup" drops the old GameScreen and builds a new one from the message. "le" shows a Match
     * that isn't kept in any field.
     */
    public final void handleCommand(Message message) {
        if (message.name.equals("cup")) {
            this.screen = null;
            this.screen = new GameScreen(this, message);
            super.showScreen(this.screen, false);
        } else if (message.name.equals("le")) {
            super.showScreen(new Match("m", this), false);
        }
    }

    /**
     * The order matters: the atlas comes first because the font, texts and board all read from it,
     * the font must exist before sizeParams and the toolbar, and the store must be open before
     * loadState.
     */
    public final void loadResources() {
        this.resources = new ImageAtlas("/zz.dat");
        super.registerGlyphs(this.copyright, this.regions.length);
        this.font = TextRenderer.create(1);
        this.font.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), this.colors);
        try {
            // If the bitmap font fails to load, the exception is swallowed and loading carries on
            // with the font as configured by setFont.
            this.font.loadBitmapFont(null, false, this.resources.getResource("a"), this.regions, 15, 3);
        } catch (Exception ignored) {
        }
        this.sizeParams[1] = this.font.getLineHeight();
        this.toolbar = MenuPanel.getInstance(this.font, getWidth());
        toolbar.setHighlightColor(progressColors[0], progressColors[1], 65280);
        toolbar.setLineGap(1);
        this.store = RecordStore.getInstance((byte) 0);
        // Needs store from the line above and flags from the constructor. On a failed read it
        // resets and writes defaults through saveState.
        loadState();
        SpriteImage.setClipLimits(getWidth(), getHeight());
        // Must run before any loadBoardWithCrc call patches a palette.
        buildCrcTable();
        getText("C0");
        titleText = getText("S0");
        subtitleText = getText("S1");
        hintText = getText("S2");
        optionsText = getText("S3");
        helpText = getText("S4");
        exitText = getText("S5");
        creditsText = getText("S6");
        getText("S7");
        // The wrap width is the screen width minus both side margins, e.g. 176 - 2 × 10 = 156
        // pixels; drawLoading shows only the first line.
        labels[0] = this.font.wrapText(getText("L0"), getWidth() - margins[0] * 2);
        tileNames = new String[8];
        for (int i = 0; i < tileNames.length; i++)
            tileNames[i] = getText("T" + i);
        board = loadBoardFile("l");
        board.setPosition(margins[0], margins[1]);
    }

    @Override
    public final void resetLevel(String level) {
        // Releases the old board before replacing it, then repositions the new one, because a
        // freshly loaded sprite isn't placed at the margins.
        this.board.release();
        this.board = loadBoardFile("l");
        this.board.setPosition(margins[0], margins[1]);
        super.resetLevel(level);
    }

    public final void saveRecord(String key, byte[] data) {
        this.store.write(key, data);
    }

    public final void flushRecords() {
        this.store.commit();
    }

    /**
     * Keeps the field, which saveState stores, and SoundManager in step.
     */
    public final void setSoundEnabled(final boolean enabled) {
        this.soundOn = enabled;
        SoundManager.setEnabled(enabled);
    }

    /**
     * Either text may be null. The band is drawn when at least one text is present, and both texts
     * sit on the bottom line, the right one aligned by subtracting its width.
     */
    public final void drawFooter(Graphics graphics, String leftText, String rightText) {
        if (leftText != null || rightText != null) {
            // The band is one line high and starts two pixels above the text line.
            drawSeparator(graphics, this.font.getLineHeight(), getHeight() - this.font.getLineHeight() - 2);
        }

        if (leftText != null) {
            this.font.drawString(graphics, leftText, 0, getHeight() - this.font.getLineHeight());
        }

        if (rightText != null) {
            this.font.drawString(graphics, rightText, getWidth() - this.font.getStringWidth(rightText), getHeight() - this.font.getLineHeight());
        }
    }

    /**
     * Clears to black, then draws the board and the first line of L0 one line height below the
     * board's bottom edge.
     */
    public final void drawLoading(Graphics graphics, final int percent) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        this.board.draw(graphics);
        this.font.drawString(graphics, this.labels[0][0], this.margins[0], this.board.y + this.board.height + this.font.getLineHeight());
        drawSeparator(graphics, 9, getHeight() - 9 - MenuPanel.gradientColors.length);
        graphics.setColor(16359169);
        // The bar starts one pixel below the separator's y and is width × percent / 100 wide, e.g.
        // 120 pixels at 50 on a 240-pixel screen. percent isn't clamped here.
        graphics.fillRect(0, getHeight() - MenuPanel.gradientColors.length - 9 + 1, getWidth() * percent / 100, 10);
    }

    /**
     * The top fade is drawn first, then the solid band, then the bottom fade, which lies over the
     * band's lower part.
     */
    public final void drawSeparator(final Graphics graphics, final int height, final int y) {
        MenuPanel.drawFadedEdge(graphics, 0, y + 3, getWidth(), 3, (byte) -1);
        graphics.setColor(6235);
        graphics.fillRect(0, y + 3, getWidth(), height);
        MenuPanel.drawFadedEdge(graphics, 0, y + height, getWidth(), 2, (byte) 1);
    }

    public final String getText(String key) {
        byte[] data = null;
        String text = "";
        String encoding = "UTF-8";
        // The lookup name is the key plus "#", so getText("S0") reads "S0#". A missing resource
        // returns the key itself.
        if ((data = this.resources.getResource(key + "#")) == null) {
            return key;
        } else {
            try {
                // If decoding throws, text keeps its initial literal.
                text = new String(data, encoding);
            } catch (Exception ignored) {
            }

            // the untouched literal means decoding failed
            return text != "" ? super.formatText(text) : key;
        }
    }

    public final SpriteImage loadBoard(String name, int x, int y) {
        return SpriteImage.loadSprite(this.resources.getResource(name), x, y);
    }

    public final SpriteImage loadBoardFile(String name) {
        return SpriteImage.loadImage(this.resources.getResource(name));
    }

    // CRC-32 lookup table
    public final void buildCrcTable() {
        // Builds the reflected table. Entry 0 stays 0 because no bit is ever set, and every value
        // stays within 32 bits because it is only shifted right and XORed with a 32-bit constant.
        for (int i = 0; i < 256; i++) {
            this.crcTable[i] = (long) i;
            for (int bit = 0; bit < 8; bit++) {
                if ((this.crcTable[i] & 1L) == 1L) {
                    // >> binds tighter than ^, so this shifts first and then XORs with the
                    // polynomial.
                    this.crcTable[i] = 0xedb88320L ^ this.crcTable[i] >> 1;
                } else {
                    this.crcTable[i] >>= 1;
                }
            }
        }
    }

    /**
     * The resource bytes are patched in place before the sprite is built, so crcTable must already
     * be filled.
     */
    public final SpriteImage loadBoardWithCrc(String name, int x, int y, int color) {
        return SpriteImage.loadSprite(this.patchPaletteChunk(this.resources.getResource(name), this.crcTable, color), x, y);
    }

    // Tints the grey entries of the PNG PLTE chunk and rewrites the chunk CRC
    public final byte[] patchPaletteChunk(byte[] data, long[] table, int color) {
        int length = 0;
        // Splits the tint into its red, green and blue bytes.
        int red = (color & 16711680) >> 16;
        int green = (color & '\uff00') >> 8;
        int blue = (color & 255);
        int pos = 0;

        // Stops at the first PLTE chunk found. If none is found, the data comes back unchanged.
        while (pos < data.length - 4) {
            if (data[pos] == 80 && data[pos + 1] == 76 && data[pos + 2] == 84 && data[pos + 3] == 69) {
                // Takes only the byte just before the type, the low byte of the big-endian length
                // field, as the chunk length.
                length = this.unsignedByte(data[pos - 1]);

                for (int entry = 0; entry < length / 3; ++entry) {
                    // Only entries whose three channels are equal, the greys, are tinted.
                    if (data[pos + 4 + entry * 3] == data[pos + 5 + entry * 3] && data[pos + 4 + entry * 3] == data[pos + 6 + entry * 3]) {
                        // Each channel becomes grey × tint / 110, capped at the tint. With red
                        // 200, a grey of 55 becomes 100 and a grey of 220 becomes 400, which is
                        // capped to 200.
                        data[pos + 4 + entry * 3] = (byte) this.min(this.unsignedByte(data[pos + 4 + entry * 3]) * red / 110, red);
                        data[pos + 5 + entry * 3] = (byte) this.min(this.unsignedByte(data[pos + 5 + entry * 3]) * green / 110, green);
                        data[pos + 6 + entry * 3] = (byte) this.min(this.unsignedByte(data[pos + 6 + entry * 3]) * blue / 110, blue);
                    }
                }

                long crc = 4294967295L;

                // The CRC covers the four type bytes and the data, length + 4 bytes starting at
                // pos.
                for (int i = 0; i < length + 4; ++i) {
                    // The byte is sign-extended, but masking the XOR to 8 bits makes the table
                    // index 0 to 255.
                    crc = table[(int) ((crc ^ (long) data[pos + i]) & 255L)] ^ crc >> 8;
                }

                // The final inversion completes CRC-32 before the value is written.
                crc ^= 4294967295L;
                // Writes the CRC big-endian into the four bytes that follow the chunk data.
                data[pos + 4 + length] = (byte) ((int) ((crc & -16777216L) >> 24));
                data[pos + 5 + length] = (byte) ((int) ((crc & 16711680L) >> 16));
                data[pos + 6 + length] = (byte) ((int) ((crc & 65280L) >> 8));
                data[pos + 7 + length] = (byte) ((int) (crc & 255L));
                break;
            }

            ++pos;
        }

        return data;
    }

    /**
     * Same result as Math.min for ints.
     */
    public final int min(final int value, final int limit) {
        if (value > limit) {
            return limit;
        } else {
            return value;
        }
    }

    /**
     * Turns a signed byte into 0..255, e.g. -1 becomes 255.
     */
    public final int unsignedByte(final byte value) {
        if (value < 0) {
            return value + 256;
        } else {
            return value;
        }
    }

    /**
     * Nulls the elements of an Object array, after emptying any nested arrays first. A primitive
     * array fails the cast and is left alone, and a null element ends the pass, so the elements
     * after it stay in place.
     */
    public static final void clearArrays(Object target) {
        if (target == null) {
            return;
        }
        if (target.getClass().isArray()) {
            try {
                Object[] items = (Object[]) target;

                for (int i = 0; i < items.length; ++i) {
                    if (!(items[i] instanceof Object)) {
                        return;
                    }

                    if (items[i].getClass().isArray()) {
                        clearArrays(items[i]);
                    }

                    items[i] = null;
                }
            } catch (ClassCastException ignored) {
                return;
            }
        }
    }

    /**
     * Releases every SpriteImage reachable through nested arrays, skipping nulls. Any other
     * element type, or a primitive array, fails its cast and only prints a stack trace, and the
     * arrays themselves are not cleared.
     */
    public static final void disposeAll(Object target) {
        if (target == null) return;
        try {
            if (target.getClass().isArray()) {
                Object[] arr = (Object[]) target;
                for (int i = 0; i < arr.length; i++) {
                    disposeAll(arr[i]);
                }
            } else {
                ((SpriteImage) target).release();
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caps at 9999, e.g. 12000 is stored as 9999; there is no lower bound.
     */
    public final void setMaxScore(final int value) {
        this.maxScore = Math.min(value, 9999);
    }

    public final void addPoints(final int value) {
        this.points += value;
    }

    public final void setPairSecond(final int value) {
        this.currentPair[1] = value;
    }

    /**
     * Returns the team paired with team 0, or the first team when team 0 isn't first: {0, 5} gives
     * 5, {4, 0} gives 4 and {2, 1} gives 2.
     */
    public final int getCurrentValue() {
        if (this.getCurrentPair()[0] == 0) {
            return this.getCurrentPair()[1];
        } else {
            return this.getCurrentPair()[0];
        }
    }

    /**
     * In league mode this reads fixtures[fixture], so fixture must be below 112.
     */
    public final int[] getCurrentPair() {
        if (MainCanvas.leagueMode) {
            return this.fixtures[this.fixture];
        } else {
            return this.currentPair;
        }
    }

    /**
     * Any row whose first entry isn't 0 comes back swapped in a new array, so {4, 0} gives {0, 4},
     * but {2, 1} also gives {1, 2}.
     */
    public final int[] getOrientedPair() {
        if (MainCanvas.leagueMode) {
            int[] pair = new int[2];
            if (this.fixtures[this.fixture][0] == 0) {
                // When no swap is needed this returns the fixtures row itself, so writes through
                // it change the table.
                pair = this.fixtures[this.fixture];
            } else {
                pair[0] = this.fixtures[this.fixture][1];
                pair[1] = this.fixtures[this.fixture][0];
            }

            return pair;
        } else {
            return this.currentPair;
        }
    }

    /**
     * Changes only slot 1 of the current mode: a random shape from 0 to 6 and a random tactic from
     * 0 to 2.
     */
    public final void shuffleState() {
        this.setFormation(randomInt(shapeTable.length), 1);
        this.setTactic(MainCanvas.randomInt(3), 1);
    }

    /**
     * slot must be 0 or 1. The rows are static, so the change is seen by every instance.
     */
    public final void setFormation(int value, int slot) {
        if (MainCanvas.leagueMode) {
            MainCanvas.formations[1][slot] = value;
        } else {
            MainCanvas.formations[0][slot] = value;
        }
    }

    /**
     * Returns the live row, so writes through it change the stored formations.
     */
    public final int[] getFormations() {
        return MainCanvas.leagueMode ? MainCanvas.formations[1] : MainCanvas.formations[0];
    }

    /**
     * Column 2 of the shape in slot 1, e.g. formation 4 is {4, 3, 3} and gives 3.
     */
    public static final int getShapeCode() {
        if (MainCanvas.leagueMode) {
            return MainCanvas.shapeTable[MainCanvas.formations[1][1]][2];
        } else {
            return MainCanvas.shapeTable[MainCanvas.formations[0][1]][2];
        }
    }

    public final void setTactic(int value, int slot) {
        if (MainCanvas.leagueMode) {
            this.tactics[1][slot] = value;
        } else {
            this.tactics[0][slot] = value;
        }
    }

    public final int[] getTactics() {
        return MainCanvas.leagueMode ? this.tactics[1] : this.tactics[0];
    }

    /**
     * In league mode the live row is returned, so callers can change the weights through it.
     */
    public final int[] getWeightRow(int team) {
        if (MainCanvas.leagueMode) {
            return this.weights[team];
        } else {
            // The friendly reads fixed table rows for difficulty[0]. Only the league's weights
            // change with results.
            return this.weightTables[this.difficulty[0]][team];
        }
    }

    /**
     * The result factor is 4 for a win, 2 for a draw and 1 for a loss, and tactic must be 0 to 2.
     * Weights only grow: nothing here lowers them.
     */
    public final void applyWeights(int team, int scored, int conceded, int tactic) {
        int factor = 4;
        if (scored - conceded == 0) {
            factor = 2;
        } else if (scored - conceded < 0) {
            factor = 1;
        }

        for (int i = 0; i < 4; i++) {
            if (i == 1) {
                // Column 1 also gains the goals scored, but its total step is capped at 10. A 3-1
                // win with tactic 1 adds 2, 5, 6 and 4 to the four columns.
                this.weights[team][i] += Math.min(factor * this.weightFactors[tactic][i] / 100 + scored, 10);
            } else {
                this.weights[team][i] += factor * this.weightFactors[tactic][i] / 100;
            }
            // Keeps every weight at or below 100.
            this.weights[team][i] = Math.min(this.weights[team][i], 100);
        }
    }

    /**
     * Copies values instead of sharing rows, so applyWeights never alters weightTables.
     */
    public final void resetWeights() {
        for (int i = 0; i < this.weights.length; ++i) {
            for (int j = 0; j < this.weights[i].length; ++j) {
                this.weights[i][j] = this.weightTables[this.difficulty[1]][i][j];
            }
        }
    }

    public final void recordResult(int firstScore, int secondScore, int firstTactic, int secondTactic) {
        // fixture must be below results.length, or these writes throw.
        this.results[this.fixture][0] = firstScore;
        this.results[this.fixture][1] = secondScore;
        // Both teams of fixtures[fixture] are updated, each taking the other's score as conceded.
        this.applyWeights(this.fixtures[this.fixture][0], firstScore, secondScore, firstTactic);
        this.applyWeights(this.fixtures[this.fixture][1], secondScore, firstScore, secondTactic);
    }

    public final void playRound() {
        // Plays out the other 7 entries after fixture with random shapes (0..6) and tactics
        // (0..2). fixture ends 8 past where it started.
        int end = this.fixture + 8;

        // Starts one entry past fixture, so the entry at the starting fixture must already have a
        // result from the caller; the copy search below can pick its scores up.
        for (++this.fixture; this.fixture < end; ++this.fixture) {
            int[] shapes = new int[] { randomInt(MainCanvas.shapeTable.length), randomInt(MainCanvas.shapeTable.length) };
            int[] tactics = new int[] { randomInt(3), randomInt(3) };
            boolean copied = false;

            // The second listing of a pairing copies the earlier scores and skips recordResult, so
            // weights aren't adjusted twice for one match.
            for (int i = end - 8; i < this.fixture; ++i) {
                // Within every block each first team belongs to a single pairing, so matching on
                // the first team alone finds the earlier listing of the same match.
                if (this.fixtures[i][0] == this.fixtures[this.fixture][0]) {
                    this.results[this.fixture][0] = this.results[i][0];
                    this.results[this.fixture][1] = this.results[i][1];
                    copied = true;
                    break;
                }
            }

            if (!copied) {
                // Goals are 4 × score / 100. Team 1 in shape 0 against team 5 in shape 3 with
                // tactic 0, both at starting weights, scores 99 - 40 = 59 and so gets 2 goals.
                int firstScore = 4 * this.scoreMatch(this.fixtures[this.fixture][0], this.fixtures[this.fixture][1], shapes[0], tactics[0], shapes[1], tactics[1]) / 100;
                int secondScore = 4 * this.scoreMatch(this.fixtures[this.fixture][1], this.fixtures[this.fixture][0], shapes[1], tactics[1], shapes[0], tactics[0]) / 100;
                this.recordResult(firstScore, secondScore, tactics[0], tactics[1]);
            }
        }
    }

    /**
     * Higher means the team's attack beats the opponent's defence by more; the result is never
     * below 0.
     */
    public final int scoreMatch(int team, int opponent, int shape, int tactic, int opponentShape, int opponentTactic) {
        // Each of the two parts is capped at 100, so attack is at most 200.
        int attack = Math.min(100, this.weights[team][0] * MainCanvas.ratingTable[shape][0] / 100) + Math.min(100, this.weights[team][3] * MainCanvas.ratingTable[shape][3] / 100);
        if (opponentShape == 2) {
            attack = attack * MainCanvas.bonusPercents[2] / 100;
        }

        // Built the same way as attack, but from the opponent's columns 2 and 1.
        int defence = Math.min(100, this.weights[opponent][2] * MainCanvas.ratingTable[opponentShape][2] / 100) + Math.min(100, this.weights[opponent][1] * MainCanvas.ratingTable[opponentShape][1] / 100);
        if (opponentTactic == 2) {
            defence = defence * MainCanvas.bonusPercents[1] / 100;
        }

        // Only two thirds of the defence counts. With attack 88 and defence 125 the result is 88 -
        // 83 = 5, which gives 0 goals in playRound.
        return Math.max(0, attack - defence * 2 / 3);
    }

    public final Message createMessage() {
        if (this.isLeagueMode()) {
            // In league mode with secondHalf set, the payload is the single byte string "4" and no
            // fixture data.
            if (MainCanvas.secondHalf) {
                return new Message(2, "cup", "4".getBytes(), null);
            } else {
                String[] commands;
                // fixture at or beyond 112 means every listed match has been played.
                if (this.fixture >= this.fixtures.length) {
                    commands = new String[] { "u", "0", "q" };
                } else if (this.pendingReset) {
                    this.pendingReset = false;
                    commands = new String[] { "t", "q" };
                } else {
                    commands = new String[] { "t", "q" };
                }

                // The layout is a header, a count and then the commands, e.g. {"2", "3", "u", "0",
                // "q"} once every fixture is played.
                byte[][] parts = new byte[2 + commands.length][];
                if (this.fixture >= this.fixtures.length) {
                    parts[0] = "2".getBytes();
                } else {
                    parts[0] = "u".getBytes();
                }

                parts[1] = String.valueOf(commands.length).getBytes();

                for (int i = 0; i < commands.length; ++i) {
                    parts[2 + i] = commands[i].getBytes();
                }

                return new Message(2, "cup", Message.pack(parts), null);
            }
        } else if (MainCanvas.secondHalf) {
            return new Message(2, "cup", "s".getBytes(), null);
        } else {
            return new Message(2, "cup", "a".getBytes(), null);
        }
    }

    /**
     * A partial reset keeps settings and history but clears results, weights, points and kits, and
     * then saves.
     */
    public final void nextTurn() {
        ++this.turn;
        this.resetState(false);
    }

    public final void saveState() {
        // 6 settings + 2 kit colours + 4 league pair values + (points + 20 history values +
        // maxScore) + 32 weights = 66 fields. loadState reads them back in this exact order, so
        // both must change together.
        byte[][] fields = new byte[6 + this.kitColors.length + 4 + (1 + this.history.length * this.history[0].length + 1) + 32][];
        int count = 0;
        // Only the league's difficulty, formations and tactics are written; the friendly's slots
        // aren't kept.
        fields[count++] = String.valueOf(this.turn).getBytes();
        fields[count++] = Message.toBytes(this.hintsOn);
        fields[count++] = String.valueOf(this.difficulty[1]).getBytes();
        fields[count++] = Message.toBytes(this.soundOn);
        fields[count++] = Message.toBytes(this.vibrateOn);
        fields[count++] = String.valueOf(this.penalty).getBytes();

        int i;
        for (i = 0; i < this.kitColors.length; ++i) {
            fields[count++] = String.valueOf(this.kitColors[i]).getBytes();
        }

        for (i = 0; i < 2; ++i) {
            fields[count++] = String.valueOf(MainCanvas.formations[1][i]).getBytes();
            fields[count++] = String.valueOf(this.tactics[1][i]).getBytes();
        }

        fields[count++] = String.valueOf(this.points).getBytes();

        for (i = 0; i < this.history.length; ++i) {
            for (int j = 0; j < this.history[i].length; ++j) {
                fields[count++] = String.valueOf(this.history[i][j]).getBytes();
            }
        }

        fields[count++] = String.valueOf(this.maxScore).getBytes();

        for (i = 0; i < this.weights.length; ++i) {
            for (int j = 0; j < this.weights[i].length; ++j) {
                fields[count++] = String.valueOf(this.weights[i][j]).getBytes();
            }
        }

        // Also writes "m" and "z"; each of those commits separately before this final commit.
        this.saveRecord("gr", Message.pack(fields));
        this.saveHistory();
        this.saveFlags();
        this.flushRecords();
    }

    public final void loadState() {
        // Flags live in their own record, so they load even when "gr" is missing.
        this.loadFlags();
        Message record = null;

        try {
            // Any read past the end or a missing record throws and lands in the catch below.
            record = new Message(2, "", this.store.read("gr", false), null);
            this.turn = record.readInt();
            this.hintsOn = record.readBoolean();
            this.difficulty[1] = (byte) record.readInt();
            this.soundOn = record.readBoolean();
            this.vibrateOn = record.readBoolean();
            this.penalty = record.readInt();

            int i;
            for (i = 0; i < this.kitColors.length; ++i) {
                this.kitColors[i] = record.readInt();
            }

            for (i = 0; i < 2; ++i) {
                MainCanvas.formations[1][i] = record.readInt();
                this.tactics[1][i] = record.readInt();
            }

            this.points = record.readInt();

            for (i = 0; i < this.history.length; ++i) {
                for (int j = 0; j < this.history[i].length; ++j) {
                    this.history[i][j] = record.readInt();
                }
            }

            this.maxScore = record.readInt();

            for (i = 0; i < this.weights.length; ++i) {
                for (int j = 0; j < this.weights[i].length; ++j) {
                    this.weights[i][j] = record.readInt();
                }
            }

            this.loadHistory();
        } catch (Exception e) {
            // The full reset also sets every flag back to true, overriding what loadFlags just
            // read, and saves all three records.
            this.resetState(true);
        }

    }

    /**
     * When full is false, turn, hints, difficulty, sound, vibration, flags, history and secondHalf
     * are kept.
     */
    public final void resetState(final boolean full) {
        if (full) {
            this.turn = 1;
            this.hintsOn = true;
            // difficulty[1] must be set before resetWeights below, which copies
            // weightTables[difficulty[1]].
            this.difficulty[1] = 0;
            this.soundOn = false;
            this.vibrateOn = true;

            for (int i = 0; i < this.flags.length; ++i) {
                this.flags[i] = true;
            }

            for (int i = 0; i < this.history.length; ++i) {
                this.history[i][0] = -1;
                this.history[i][1] = -1;
            }

            MainCanvas.secondHalf = false;
        }

        this.kitColors[0] = MainCanvas.palette[0];
        this.kitColors[1] = MainCanvas.palette[2];

        // Goes through setFormation and setTactic, so only the current mode's row is zeroed.
        for (int i = 0; i < 2; ++i) {
            this.setFormation(0, i);
            this.setTactic(0, i);
        }

        this.points = 0;
        this.maxScore = 0;
        this.penalty = 0;
        this.resetWeights();
        this.clearHistory();
        // Saves at once, so a reset is never left only in memory.
        this.saveState();
    }

    public final void clearHistory() {
        // One row per fixtures entry. 999 marks a match as unplayed, and loadHistory and
        // buildRanking test for it.
        this.results = new int[112][2];

        for (int i = 0; i < this.results.length; ++i) {
            this.results[i][0] = 999;
            this.results[i][1] = 999;
        }

        this.fixture = 0;
    }

    public final void saveHistory() {
        byte[][] fields = new byte[1 + this.results.length * 2][];
        // The first field holds the row count, then come the scores row by row; 112 rows make 225
        // fields.
        fields[0] = String.valueOf(this.results.length).getBytes();

        for (int i = 0; i < this.results.length; ++i) {
            for (int j = 0; j < 2; ++j) {
                fields[1 + i * 2 + j] = String.valueOf(this.results[i][j]).getBytes();
            }
        }

        this.saveRecord("m", Message.pack(fields));
        this.flushRecords();
    }

    public final void loadHistory() {
        Message record = null;

        try {
            record = new Message(2, "", this.store.read("m", false), null);
            // The row count comes from the record. fixture becomes the first 999 row, or the row
            // count when every row is filled.
            this.results = new int[record.readInt()][2];

            int i;
            for (i = 0; i < this.results.length * 2; ++i) {
                this.results[i / 2][i % 2] = record.readInt();
            }

            this.fixture = this.results.length;

            // 999 marks the first unplayed move
            for (i = 0; i < this.results.length; ++i) {
                if (this.results[i][0] == 999) {
                    this.fixture = i;
                    break;
                }
            }

            // Once every listed match has a result, the next turn starts with cleared results,
            // which are saved at once.
            if (this.fixture >= this.fixtures.length) {
                this.nextTurn();
            }
        } catch (Exception e) {
            // A missing or short "m" record is replaced by a fresh unplayed table that is written
            // back.
            this.clearHistory();
            this.saveHistory();
        }

    }

    /**
     * One "1" or "0" field per flag, in array order.
     */
    public final void saveFlags() {
        int count = flags.length;
        byte[][] fields = new byte[count][];

        for (int i = 0; i < flags.length; ++i) {
            fields[i] = String.valueOf(flags[i] ? 1 : 0).getBytes();
        }

        this.saveRecord("z", Message.pack(fields));
        this.flushRecords();
    }

    public final void loadFlags() {
        Message record = null;

        try {
            record = new Message(2, "", this.store.read("z", false), null);

            // Reads exactly flags.length values; extra fields in the record are ignored.
            for (int i = 0; i < this.flags.length; ++i) {
                this.flags[i] = record.readInt() != 0;
            }
        } catch (Exception e) {
            // On a failed read the current flags, all true from the constructor, are written as
            // the record.
            this.saveFlags();
        }

    }

    public final int[][] getHistoryColumn(int team) {
        // Rows are fixtures slots team, team+8, ..., team+104 (for team 3: 3, 11, ..., 107). Each
        // row is {first team, second team, first score, second score}.
        int[][] column = new int[14][4];

        // team must be 0 to 7, and results needs at least 112 rows, because team + 104 is read.
        for (int i = 0; i < column.length; ++i) {
            column[i][0] = this.fixtures[team + i * 8][0];
            column[i][1] = this.fixtures[team + i * 8][1];
            column[i][2] = this.results[team + i * 8][0];
            column[i][3] = this.results[team + i * 8][1];
        }

        return column;
    }

    /**
     * Each row is {team, played, won, drawn, lost, points, goal difference}, with 3 points for a
     * win and 1 for a draw. Rows are sorted by points descending, then goal difference descending,
     * then team number ascending.
     */
    public final int[][] buildRanking() {
        int[] sortKeys = new int[]{5, 6, 0};
        boolean[] descending = new boolean[]{true, true, false};
        Vector ranking = new Vector();

        for (int team = 0; team < 8; ++team) {
            // Only column entries whose score isn't 999 count, so unplayed matches add nothing.
            int[] row = new int[7];
            row[0] = team;
            int[][] column = this.getHistoryColumn(team);

            int i;
            for (i = 0; i < column.length; ++i) {
                if (column[i][2] != 999) {
                    ++row[1];
                    // The goal difference is seen from this team's side: it is added when the team
                    // is listed first and subtracted when it is listed second.
                    if (column[i][0] == team) {
                        row[6] += column[i][2] - column[i][3];
                    } else {
                        row[6] -= column[i][2] - column[i][3];
                    }

                    // A win is a positive difference as the first team or a negative one as the
                    // second, so two wins and a draw make 7 points.
                    if (column[i][2] == column[i][3]) {
                        ++row[3];
                        ++row[5];
                    } else if (column[i][0] == team && column[i][2] - column[i][3] > 0 || column[i][1] == team && column[i][2] - column[i][3] < 0) {
                        ++row[2];
                        row[5] += 3;
                    } else {
                        ++row[4];
                    }
                }
            }

            boolean inserted = false;
            int key = 0;

            // Insertion sort: the new row goes in before the first existing row it beats on the
            // first key that differs.
            for (i = 0; i < ranking.size(); ++i) {
                int[] other = (int[]) ranking.elementAt(i);

                for (key = 0; key < sortKeys.length; ++key) {
                    int difference;
                    // The -1 for the team key makes a lower team number count as ahead.
                    if ((difference = (row[sortKeys[key]] - other[sortKeys[key]]) * (descending[key] ? 1 : -1)) > 0) {
                        ranking.insertElementAt(row, i);
                        inserted = true;
                        break;
                    }

                    // A non-zero difference here means the new row ranks behind this one, so the
                    // later keys aren't checked.
                    if (difference != 0) {
                        break;
                    }
                }

                if (inserted) {
                    break;
                }
            }

            // A row that beats nobody goes to the end, which also places the first team on an
            // empty list.
            if (!inserted) {
                ranking.addElement(row);
            }
        }

        // The rows are copied into an array, and the vector is then emptied.
        int[][] result = new int[ranking.size()][];
        ranking.copyInto(result);
        ranking.removeAllElements();
        return result;
    }

    public final void addPenalty(final int value) {
        this.penalty += value;
    }

    public final int getScreenWidth() {
        return this.getWidth();
    }

    public final int getScreenHeight() {
        return this.getHeight();
    }

    @Override
    public final void paintPanel(final Graphics graphics, final Vector items) {
        super.paintPanel(graphics, items);
    }

    public final int getWidth() {
        return super.getWidth();
    }

    public final int getHeight() {
        return super.getHeight();
    }

    /**
     * labels and flags must exist before loadResources, which fills labels[0] and has loadFlags
     * read flags.length.
     */
    public MainCanvas(int id, final BaseMidlet midlet) {
        super(id, midlet);
        this.labels = new String[1][];
        this.flags = new boolean[] { true, true, true };
        this.loadResources();
        // The first GameScreen is built with a null message, unlike the ones handleCommand builds
        // from a "cup" message.
        this.screen = new GameScreen(this, (Message) null);
        super.showScreen(this.screen, false);
    }
}
