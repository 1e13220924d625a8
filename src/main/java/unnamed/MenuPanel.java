/*
 * Draws a scrollable text panel in one of three layouts, and holds static helpers that draw a
 * gradient frame, a mirrored slider image with point markers, and a compass rhombus with four
 * labels. The panel is one shared instance from getInstance. setContent wraps text into rows for
 * layout 0, moveSelection changes the scroll position or the highlighted row, and paintContent
 * draws the visible window with optional scroll arrows. The static helpers keep their own static
 * state. loadSliderPoints must run before drawSlider, and initLabels before drawCompass.
 * releaseResources and releaseLabels drop that state so the next load call rebuilds it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Прокручиваемая текстовая панель и вспомогательные процедуры рисования.
 */
public final class MenuPanel {
    /**
     * Layout 0 rows, produced by wrapping the text to the bounds width; null entries are skipped
     * when drawn.
     */
    private String[] lines;
    /**
     * Layout 1 rows, each a pair: entry 0 is drawn left-aligned and entry 1 right-aligned.
     */
    private String[][] cells;
    /**
     * Layout 2 rows; each row is a group of wrapped lines that scrolls and highlights as one item,
     * so row lengths count lines.
     */
    private String[][] wrappedLines;
    /**
     * Row count used as the scroll total in layouts 0 and 1.
     */
    private int itemCount;
    /**
     * Scroll total passed to the layout 2 arrows, counted in lines.
     */
    private int wrappedRowCount;
    /**
     * Rows that fit: bounds height divided by line height plus gap, capped at itemCount.
     */
    private int visibleCount;
    /**
     * Line capacity of the layout 2 window; moveSelection drops whole rows until no more can go
     * without falling below it, and the arrows use it as the visible count.
     */
    private int windowStart;
    /**
     * First drawn row in layouts 0 and 1; moveSelection keeps it between 0 and itemCount minus
     * visibleCount.
     */
    private int topIndex;
    /**
     * First row of wrappedLines in the layout 2 window; lastRow is the last one, inclusive.
     */
    private int firstRow;
    /**
     * Layout 0 and 1 area as x, y, width, height.
     */
    private int[] bounds;
    /**
     * Layout 2 area as x, y, width, height.
     */
    private int[] contentRect;
    /**
     * Lines held by rows firstRow through lastRow; any amount above windowStart becomes
     * cursorOffset.
     */
    private int cursorPos;
    /**
     * Lines in all rows above firstRow, added to the hidden top lines to form the arrow scroll
     * offset.
     */
    private int cursorRowBase;
    private int lastRow;
    /**
     * Row drawn with the highlight bar.
     */
    private int cursorRow;
    /**
     * A value of -2 hides cursorOffset lines from the top of firstRow, and -1 hides them from the
     * bottom of lastRow, so a partly fitting row is cut on the side away from the cursor.
     */
    private int cursorAnchor;
    private int cursorOffset;
    /**
     * Highlight bar width and height.
     */
    private int[] highlightSize;
    private int highlightColor = 11184810;
    private int lineGap = 2;
    private boolean centered;
    private static MenuPanel instance;
    private TextRenderer renderer;
    private byte mode;
    /**
     * Width that layout 0 centers text on, instead of the bounds width.
     */
    private int areaWidth;
    /**
     * Scroll arrow width and height in pixels.
     */
    public static final int[] arrowSize = {10, 6};
    /**
     * Edge colors from outermost to innermost; the length sets the edge thickness and the frame
     * margin.
     */
    public static final int[] gradientColors = {8574193, 4950226, 2451639, 198950, 198950};
    private static SpriteImage[] sprites = null;
    /**
     * Slider trapezoid: entries 0 to 3 are the top width, bottom width, upper-half height and
     * lower-half height.
     */
    public static final int[] barMetrics = {50, 70, 22, 32, 54, 54};
    /**
     * Mapped points as x, y and a copied third value, relative to the slider image's top left.
     */
    public static int[][] sliderPoints = (int[][])null;
    /**
     * Shift that puts a marker triangle's tip on its point: minus half the marker width and minus
     * the marker height.
     */
    private static int[] sliderOffset = null;
    private static int[][] spareBuffer = (int[][])null;
    /**
     * Marker triangle width and height; the highlight ellipse is twice as wide.
     */
    private static final int[] markerSize = {8, 12};
    private static String[] labels = null;
    /**
     * Compass rhombus tips from the center: top y, right x, bottom y and left x.
     */
    private static int[] rhombusOffsets = null;

    private MenuPanel(TextRenderer renderer, int areaWidth) {
        this.renderer = renderer;
        this.areaWidth = areaWidth;
    }

    /**
     * Arrows centered under rect, the form paintContent uses.
     */
    private void drawCenteredScrollArrows(Graphics g, int[] rect, int total, int visible, int offset) {
        drawScrollArrows(g, rect, total, visible, offset, true);
    }

    /**
     * Draws nothing when everything fits. With rect {10, 20, 100, 50} centered and a 10 by 6 arrow
     * size, arrowX is 55 and arrowY is 70. The up arrow then spans x 45 to 55 and the down arrow
     * 55 to 65. The up arrow shows only when offset is above zero, and the down arrow only when
     * offset is below total minus visible.
     */
    private void drawScrollArrows(Graphics g, int[] rect, int total, int visible, int offset, boolean centerAligned) {
        if (visible < total) {
            int arrowX;
            if (centerAligned) {
                arrowX = rect[0] + (rect[2] - arrowSize[0]) / 2;
            } else {
                arrowX = rect[0] + rect[2] - arrowSize[0];
            }
            int arrowY = rect[1] + rect[3];
            int baseX = arrowX;
            int x;
            if (offset > 0) {
                x = baseX - arrowSize[0];
                g.setColor(196864);
                // Outline color first, then white inset by one pixel, leaving a one-pixel border.
                g.fillTriangle(x + arrowSize[0] / 2, arrowY, x + arrowSize[0], arrowY + arrowSize[1], x, arrowY + arrowSize[1]);
                g.setColor(16777215);
                g.fillTriangle(x + arrowSize[0] / 2, arrowY + 1, x + arrowSize[0] - 1, arrowY + arrowSize[1] - 1, x + 1, arrowY + arrowSize[1] - 1);
            }

            if (offset < total - visible) {
                x = baseX;
                g.setColor(196864);
                g.fillTriangle(x, arrowY, x + arrowSize[0], arrowY, x + arrowSize[0] / 2, arrowY + arrowSize[1]);
                g.setColor(16777215);
                g.fillTriangle(x + 1, arrowY + 1, x + arrowSize[0] - 1, arrowY + 1, x + arrowSize[0] / 2, arrowY + arrowSize[1] - 1);
            }

        }
    }

    public final void paintContent(Graphics g, boolean showArrows) {
        if (this.mode == 0) {
            // Each row sits lineHeight plus lineGap below the previous one, at slot index minus
            // topIndex.
            int end = this.topIndex + this.visibleCount;

            for (int index = this.topIndex; index < end; ++index) {
                if (this.lines[index] != null) {
                    if (this.centered) {
                        // Centered text is centered on half of areaWidth, not on the bounds.
                        this.renderer.drawString(g, this.lines[index], this.areaWidth / 2 - this.renderer.stringWidth(this.lines[index]) / 2, this.bounds[1] + (index - this.topIndex) * (this.renderer.getLineHeight() + this.lineGap));
                    } else {
                        this.renderer.drawString(g, this.lines[index], this.bounds[0], this.bounds[1] + (index - this.topIndex) * (this.renderer.getLineHeight() + this.lineGap));
                    }
                }
            }

            if (showArrows) {
                this.drawCenteredScrollArrows(g, this.bounds, this.itemCount, this.visibleCount, this.topIndex);
            }
        } else if (this.mode == 1) {
            int end = this.topIndex + this.visibleCount;
            // With cells null, only the arrows are drawn.
            if (this.cells != null) {
                for (int index = this.topIndex; index < end; ++index) {
                    this.renderer.drawString(g, this.cells[index][0], this.bounds[0], this.bounds[1] + (index - this.topIndex) * (this.renderer.getLineHeight() + this.lineGap));
                    // The right cell's x is the bounds' right edge minus the string width.
                    this.renderer.drawString(g, this.cells[index][1], this.bounds[0] + this.bounds[2] - this.renderer.stringWidth(this.cells[index][1]), this.bounds[1] + (index - this.topIndex) * (this.renderer.getLineHeight() + this.lineGap));
                }
            }

            if (showArrows) {
                this.drawCenteredScrollArrows(g, this.bounds, this.itemCount, this.visibleCount, this.topIndex);
            }
        } else if (this.mode == 2) {
            // Counts only lines actually drawn, so lines hidden at the top of firstRow leave no
            // gap.
            int lineIndex = 0;
            // The current color is kept so text returns to it after each highlight bar.
            int color = g.getColor();
            for (int row = this.firstRow; row <= this.lastRow; ++row) {
                int start;
                int end;
                // Example: a 3-line firstRow with anchor -2 and offset 2 draws only its last line.
                if (row == this.firstRow && this.cursorAnchor == -2) {
                    start = this.cursorOffset;
                    end = this.wrappedLines[row].length;
                } else if (row == this.lastRow && this.cursorAnchor == -1) {
                    start = 0;
                    end = this.wrappedLines[row].length - this.cursorOffset;
                } else {
                    start = 0;
                    end = this.wrappedLines[row].length;
                }

                for (int item = start; item < end; ++item) {
                    // The bar is painted under each line of the cursor row, before its text,
                    // raised by half the bar-to-line height difference plus one pixel.
                    if (row == this.cursorRow) {
                        g.setColor(this.highlightColor);
                        if (this.centered) {
                            g.fillRect(this.contentRect[0] + (this.contentRect[2] - this.highlightSize[0]) / 2, this.contentRect[1] + lineIndex * (this.renderer.getLineHeight() + this.lineGap) - (this.highlightSize[1] - this.renderer.getLineHeight()) / 2 - 1, this.highlightSize[0], this.highlightSize[1]);
                        } else {
                            // Left-aligned: the bar is shifted left by half the width difference
                            // between bar and contentRect.
                            g.fillRect(this.contentRect[0] - Math.abs(this.highlightSize[0] - this.contentRect[2]) / 2, this.contentRect[1] + lineIndex * (this.renderer.getLineHeight() + this.lineGap) - (this.highlightSize[1] - this.renderer.getLineHeight()) / 2 - 1, this.highlightSize[0], this.highlightSize[1]);
                        }

                        g.setColor(color);
                    }

                    if (this.centered) {
                        this.renderer.drawString(g, this.wrappedLines[row][item], this.contentRect[0] + this.contentRect[2] / 2 - this.renderer.stringWidth(this.wrappedLines[row][item]) / 2, this.contentRect[1] + lineIndex * (this.renderer.getLineHeight() + this.lineGap));
                    } else {
                        this.renderer.drawString(g, this.wrappedLines[row][item], this.contentRect[0], this.contentRect[1] + lineIndex * (this.renderer.getLineHeight() + this.lineGap));
                    }

                    ++lineIndex;
                }
            }

            if (showArrows) {
                // The arrow offset is the lines above the first drawn line: all lines above
                // firstRow plus any hidden at its top.
                this.drawCenteredScrollArrows(g, this.contentRect, this.wrappedRowCount, this.windowStart, this.cursorRowBase + (this.cursorAnchor == -2 ? this.cursorOffset : 0));
            }
        }

    }

    /**
     * keys[0] decides the move: -1 goes up, -2 goes down, and other values do nothing. Layouts 0
     * and 1 scroll one row within their range. Layout 2 moves the highlighted row. At a window
     * edge, the window gains the next row on that side and drops whole rows from the other side
     * while windowStart lines would remain. The leftover excess becomes cursorOffset.
     */
    public final void moveSelection(int[] keys) {
        if (this.mode == 0 || this.mode == 1) {
            if (keys[0] == -1) {
                if (this.topIndex > 0) {
                    --this.topIndex;
                }
            } else if (keys[0] == -2 && this.topIndex < this.itemCount - this.visibleCount) {
                ++this.topIndex;
            }
        } else if (this.mode == 2) {
            if (keys[0] == -1) {
                if (this.cursorRow > this.firstRow) {
                    --this.cursorRow;
                    // The cursor has reached the top row, so the excess must now be hidden at the
                    // bottom.
                    if (this.cursorRow == this.firstRow) {
                        while(this.cursorPos > this.windowStart && this.cursorPos - this.wrappedLines[this.lastRow].length >= this.windowStart) {
                            this.cursorPos -= this.wrappedLines[this.lastRow].length;
                            --this.lastRow;
                        }

                        // A bottom anchor keeps the highlighted top row fully visible.
                        this.cursorAnchor = -1;
                        this.cursorOffset = this.cursorPos - this.windowStart;
                    }
                } else if (this.cursorRow == this.firstRow && this.firstRow > 0) {
                    // Scroll up: the row above becomes both firstRow and the cursor row, and its
                    // lines leave cursorRowBase.
                    --this.firstRow;
                    --this.cursorRow;
                    this.cursorPos += this.wrappedLines[this.firstRow].length;
                    this.cursorRowBase -= this.wrappedLines[this.firstRow].length;
                    while(this.cursorPos > this.windowStart && this.cursorPos - this.wrappedLines[this.lastRow].length >= this.windowStart) {
                        this.cursorPos -= this.wrappedLines[this.lastRow].length;
                        --this.lastRow;
                    }

                    this.cursorAnchor = -1;
                    this.cursorOffset = this.cursorPos - this.windowStart;
                }
            } else if (keys[0] == -2) {
                if (this.cursorRow < this.lastRow) {
                    ++this.cursorRow;
                    if (this.cursorRow == this.lastRow) {
                        while(this.cursorPos > this.windowStart && this.cursorPos - this.wrappedLines[this.firstRow].length >= this.windowStart) {
                            this.cursorPos -= this.wrappedLines[this.firstRow].length;
                            this.cursorRowBase += this.wrappedLines[this.firstRow].length;
                            ++this.firstRow;
                        }

                        // A top anchor keeps the highlighted bottom row fully visible.
                        this.cursorAnchor = -2;
                        this.cursorOffset = this.cursorPos - this.windowStart;
                    }
                } else if (this.cursorRow == this.lastRow && this.lastRow < this.wrappedLines.length - 1) {
                    // Example: windowStart 4, row lengths 1, 3, 3, and a window of rows 0 to 1
                    // holding 4 lines. Moving down adds row 2, giving 7 lines, then drops row 0,
                    // giving 6 lines and cursorRowBase 1. Row 1 stays because 6 minus 3 is below
                    // 4, so cursorOffset 2 hides two of row 1's lines.
                    ++this.lastRow;
                    ++this.cursorRow;
                    this.cursorPos += this.wrappedLines[this.lastRow].length;

                    while(this.cursorPos > this.windowStart && this.cursorPos - this.wrappedLines[this.firstRow].length >= this.windowStart) {
                        this.cursorPos -= this.wrappedLines[this.firstRow].length;
                        this.cursorRowBase += this.wrappedLines[this.firstRow].length;
                        ++this.firstRow;
                    }

                    this.cursorAnchor = -2;
                    this.cursorOffset = this.cursorPos - this.windowStart;
                }
            }
        }

    }

    /**
     * Only the first call's arguments take effect; later calls return the same panel.
     */
    public static final MenuPanel getInstance(TextRenderer renderer, int areaWidth) {
        if (instance == null) {
            instance = new MenuPanel(renderer, areaWidth);
        }

        return instance;
    }

    /**
     * Only the third argument is stored.
     */
    public final void setHighlightColor(int unusedFirst, int unusedSecond, int color) {
        this.highlightColor = color;
    }

    /**
     * Recomputes visibleCount when bounds exist; for example, height 100 with line height 14 and
     * gap 2 fits 6 rows. In layout 2 it trims trailing rows against visibleCount and hides the
     * excess at the bottom.
     */
    public final void setLineGap(int gap) {
        this.lineGap = gap;
        if (this.bounds != null) {
            this.visibleCount = Math.min(this.bounds[3] / (this.renderer.getLineHeight() + gap), this.itemCount);
            if (this.mode == 2) {
                while(this.cursorPos > this.visibleCount && this.cursorPos - this.wrappedLines[this.lastRow].length >= this.visibleCount) {
                    this.cursorPos -= this.wrappedLines[this.lastRow].length;
                    --this.lastRow;
                }

                this.cursorAnchor = -1;
                this.cursorOffset = this.cursorPos - this.visibleCount;
            }
        }

    }

    /**
     * Resets to mode 0 with the first line at the top, and unusedRect is ignored. Lines and bounds
     * are replaced only when rect is non-null.
     */
    public final void setContent(String text, int[] rect, int[] unusedRect, boolean centered) {
        this.centered = centered;
        this.topIndex = 0;
        if (rect != null) {
            this.bounds = rect;
            this.lines = this.renderer.wrap(text, rect[2]);
        }

        // rect may be null only if an earlier call supplied one and clear has not run since,
        // because lines and bounds are read here.
        this.itemCount = this.lines.length;
        this.visibleCount = Math.min(this.bounds[3] / (this.renderer.getLineHeight() + this.lineGap), this.itemCount);
        this.mode = 0;
    }

    /**
     * Empties each row before dropping the arrays, so setContent needs a rect again afterward.
     */
    public final void clear() {
        int index;
        if (this.wrappedLines != null) {
            for(index = 0; index < this.wrappedLines.length; ++index) {
                this.wrappedLines[index] = null;
            }

            this.wrappedLines = (String[][])null;
        }

        this.lines = null;
        this.bounds = null;
        this.contentRect = null;
        this.highlightSize = null;
    }

    /**
     * The margin is 6 minus the 5 colors, so 1, and the fill covers the rectangle plus 2 pixels on
     * every side before the four faded edges are drawn over it.
     */
    public static final void drawFrame(Graphics g, int x, int y, int width, int height) {
        int[] margin = new int[]{6 - gradientColors.length, 6 - gradientColors.length};
        g.setColor(6235);
        g.fillRect(x - margin[0] - 1, y - margin[1] - 1, width + 2 * margin[0] + 2, height + 2 * margin[1] + 2);
        drawFadedEdge(g, x, y, width, 0, (byte)-1);
        drawFadedEdge(g, x, y, 0, height, (byte)-2);
        drawFadedEdge(g, x + width, y, 0, height, (byte)2);
        drawFadedEdge(g, x, y + height, width, 0, (byte)1);
    }

    /**
     * side -1 is the top, 1 the bottom, -2 the left and 2 the right; side / 2 is 0 only for the
     * horizontal edges. For the top edge, step 0 draws at y minus 5 with the first color and step
     * 4 at y minus 1. The bottom and right edges first move in by one, so the bottom runs from y
     * plus 4 inward to y, again outermost first.
     */
    public static final void drawFadedEdge(Graphics g, int x, int y, int width, int height, byte side) {
        if (side == 2) {
            --x;
        } else if (side == 1) {
            --y;
        }

        for(int step = 0; step < gradientColors.length; ++step) {
            g.setColor(gradientColors[step]);
            if (side / 2 == 0) {
                g.drawLine(x, y - (step - gradientColors.length) * side, x + width, y - (step - gradientColors.length) * side);
            } else {
                g.drawLine(x - (step - gradientColors.length) * side / 2, y, x - (step - gradientColors.length) * side / 2, y + height);
            }
        }

    }

    /**
     * Passes showMarker through, with the unused flag fixed to true.
     */
    public static final void drawSlider(Graphics g, int x, int y, boolean showMarker) {
        drawSliderTrack(g, x, y, true, showMarker);
    }

    /**
     * Requires loadSliderPoints first. The sprite is drawn plain and then mirrored directly to its
     * right, forming a symmetric track twice the sprite width that the points are placed on.
     */
    public static final void drawSliderTrack(Graphics g, int x, int y, boolean unusedFlag, boolean showMarker) {
        sprites[0].setMirrored(false);
        sprites[0].setPosition(x, y);
        sprites[0].draw(g);
        sprites[0].setMirrored(true);
        sprites[0].setPosition(x + sprites[0].width, y);
        sprites[0].draw(g);

        for(int point = 0; point < sliderPoints.length; ++point) {
            // Only the second-to-last point can get the ellipse. With sliderOffset applied, the 16
            // by 12 ellipse is centered on the point and drawn before its triangle.
            if (point == sliderPoints.length - 2 && showMarker) {
                g.setColor(16571203);
                g.fillArc(x + sliderPoints[point][0] + sliderOffset[0] - markerSize[0] / 2, y + sliderPoints[point][1] + sliderOffset[1] + markerSize[1] / 2, markerSize[0] * 2, markerSize[1], 0, 360);
            }

            g.setColor(2800883);
            // With sliderOffset, the base spans 4 pixels on each side of the point, 12 above it,
            // and the tip lands on the point.
            g.fillTriangle(x + sliderPoints[point][0] + sliderOffset[0], y + sliderPoints[point][1] + sliderOffset[1], x + sliderPoints[point][0] + sliderOffset[0] + markerSize[0], y + sliderPoints[point][1] + sliderOffset[1], x + sliderPoints[point][0] + sliderOffset[0] + markerSize[0] / 2, y + sliderPoints[point][1] + sliderOffset[1] + markerSize[1]);
        }

    }

    /**
     * The sprite and sliderOffset load only while sprites is null, so after releaseResources the
     * next call reloads them. Each point needs three entries, fieldSize[0] must be nonzero, and
     * fieldSize[1] must be at least 2.
     */
    public static final void loadSliderPoints(MainCanvas source, int[][] points, int[] fieldSize, int unusedIndex, boolean unusedFlag) {
        int point;
        if (sprites == null) {
            sprites = new SpriteImage[1];
            sprites[0] = source.loadBoard("q", 1, 1);
            sliderOffset = new int[]{-markerSize[0] / 2, -markerSize[1]};
        }

        if (points != null && fieldSize != null) {
            sliderPoints = (int[][])null;
            sliderPoints = new int[points.length][3];

            // Map field coordinates onto a trapezoid that widens towards the bottom
            for(point = 0; point < points.length; ++point) {
                // Example with fieldSize 100 by 200 and point (50, 50, 7): span is 20 and depth is
                // 250 per mille. x is 35, scaled by 55/70 to 27, plus a 7 shift, giving 34. y lies
                // in the upper half, so 22 times 50 over 100 gives 11.
                int span = barMetrics[1] - barMetrics[0];
                int depth = 1000 * points[point][1] / fieldSize[1];
                sliderPoints[point][0] = barMetrics[1] * points[point][0] / fieldSize[0];
                sliderPoints[point][0] = sliderPoints[point][0] * (barMetrics[0] + span * depth / 1000) / barMetrics[1];
                sliderPoints[point][0] += span / 2 * (1000 - depth) / 1000;
                // The upper half maps onto 0 to barMetrics[2], and the lower half onto the next
                // barMetrics[3] pixels.
                if (points[point][1] < fieldSize[1] / 2) {
                    sliderPoints[point][1] = barMetrics[2] * points[point][1] / (fieldSize[1] / 2);
                } else {
                    sliderPoints[point][1] = barMetrics[2] + barMetrics[3] * (points[point][1] - fieldSize[1] / 2) / (fieldSize[1] / 2);
                }

                sliderPoints[point][2] = points[point][2];
            }
        }

    }

    public static final void releaseResources() {
        int index;
        try {
            // Pauses one second before releasing; an interruption is ignored.
            Thread.sleep(1000L);
        } catch (Exception e) {
        }

        if (sprites != null) {
            for(index = 0; index < sprites.length; ++index) {
                if (sprites[index] != null) {
                    sprites[index].release();
                    sprites[index] = null;
                }
            }

            sprites = null;
        }

        MainCanvas.clearArrays(sliderPoints);
        sliderPoints = (int[][])null;
        sliderOffset = null;
        MainCanvas.clearArrays(spareBuffer);
        spareBuffer = (int[][])null;
    }

    /**
     * Labels load once, as texts AB0 to AB3, and stay until releaseLabels. rhombusOffsets are
     * rebuilt on every call, and offsets needs at least four entries. Each entry becomes 12
     * percent of itself, truncated, and entries 0 and 3 are negated so the top tip lies above and
     * the left tip left of the center. Example: 100, 50, 100, 50 gives -12, 6, 12, -6.
     */
    public static final void initLabels(MainCanvas source, int[] offsets) {
        if (labels == null) {
            labels = new String[4];

            for(int index = 0; index < labels.length; ++index) {
                labels[index] = source.getText("AB" + index);
            }
        }

        rhombusOffsets = new int[offsets.length];

        for(int index = 0; index < rhombusOffsets.length; ++index) {
            rhombusOffsets[index] = 12 * offsets[index] / 100;
        }

        rhombusOffsets[0] = -rhombusOffsets[0];
        rhombusOffsets[3] = -rhombusOffsets[3];
    }

    public static final void releaseLabels() {
        MainCanvas.clearArrays(labels);
        labels = null;
    }

    /**
     * Requires initLabels first. Draws the filled and outlined rhombus, then a fixed white diamond
     * of radius 13, then labels 0 to 3 above, right, below and left, each 4 pixels beyond the
     * diamond.
     */
    public static final void drawCompass(Graphics g, TextRenderer renderer, int x, int y) {
        int radius = 13;
        g.setColor(7978751);
        g.fillTriangle(x, y + rhombusOffsets[0], x + rhombusOffsets[1], y, x + rhombusOffsets[3], y);
        g.fillTriangle(x + rhombusOffsets[1], y, x, y + rhombusOffsets[2], x + rhombusOffsets[3], y);
        g.setColor(1336754);
        g.drawLine(x, y + rhombusOffsets[0], x + rhombusOffsets[1], y);
        g.drawLine(x + rhombusOffsets[1], y, x, y + rhombusOffsets[2]);
        g.drawLine(x, y + rhombusOffsets[2], x + rhombusOffsets[3], y);
        g.drawLine(x + rhombusOffsets[3], y, x, y + rhombusOffsets[0]);
        g.setColor(16777215);
        g.drawLine(x, y - radius, x - radius, y);
        g.drawLine(x, y - radius, x + radius, y);
        g.drawLine(x - radius, y, x, y + radius);
        g.drawLine(x + radius, y, x, y + radius);
        renderer.drawString(g, labels[0], x - renderer.stringWidth(labels[0]) / 2, y - radius - 4 - renderer.getLineHeight());
        renderer.drawString(g, labels[1], x + radius + 4, y - renderer.getLineHeight() / 2);
        renderer.drawString(g, labels[2], x - renderer.stringWidth(labels[2]) / 2, y + radius + 4);
        renderer.drawString(g, labels[3], x - radius - 4 - renderer.stringWidth(labels[3]), y - renderer.getLineHeight() / 2);
    }
}
