package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text with a system font in the font's colour, or with a bitmap font cut out of an image
 * once loadBitmapFont has succeeded. The screens fill a button or a row and draw its text right
 * after, so the text keeps its own colour and the Graphics' colour is left as it was.
 */
public final class TextRenderer {
    /** Pixels between the glyphs of the bitmap font. */
    private final int spacing;
    private Font font;
    /** The text colour, then the others of the bitmap font's image. */
    private int[] colors;
    private Image glyphImage;
    /** One {x, y, width} per character from space on. */
    private int[][] regions;
    private int glyphHeight;

    private TextRenderer(int spacing) {
        this.spacing = spacing;
    }

    public static final TextRenderer create(int spacing) {
        return new TextRenderer(spacing);
    }

    public final void setFont(Font font, int[] colors) {
        this.font = font;
        this.colors = colors;
    }

    /**
     * Glyphs are rowHeight apart in the image, and the lowest lineGap rows of each are blank. An
     * image that is null is decoded from data, and a failure throws and keeps the system font.
     */
    public final void loadBitmapFont(Image image, boolean unusedFlag, byte[] data, int[][] regions, int rowHeight, int lineGap) {
        this.glyphImage = image != null ? image : Image.createImage(data, 0, data.length);
        this.regions = regions;
        this.glyphHeight = rowHeight - lineGap;
    }

    public final int getLineHeight() {
        return glyphImage != null ? glyphHeight : font.getHeight();
    }

    public final int getStringWidth(String text) {
        if (glyphImage == null) return font.stringWidth(text);
        int width = 0;
        for (int i = 0; i < text.length(); i++) width += regions[glyphIndex(text.charAt(i))][2] + spacing;
        return width;
    }

    /**
     * x and y are the top-left corner.
     */
    public final void drawString(Graphics g, String text, int x, int y) {
        if (glyphImage == null) {
            int color = g.getColor();
            g.setColor(colors[0]);
            g.setFont(font);
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(color);
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            int[] region = regions[glyphIndex(text.charAt(i))];
            g.drawRegion(glyphImage, region[0], region[1], region[2], glyphHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
            x += region[2] + spacing;
        }
    }

    /**
     * Breaks at spaces and at line breaks, and inside a word only when it is wider than width on
     * its own.
     */
    public final String[] wrapText(String text, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int at = 0;
        while (at <= text.length()) {
            int end = at;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') end++;
            String word = text.substring(at, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            if (getStringWidth(joined) <= width) {
                line.setLength(0);
                line.append(joined);
            } else {
                if (line.length() > 0) lines.addElement(line.toString());
                line.setLength(0);
                while (word.length() > 1 && getStringWidth(word) > width) {
                    int cut = word.length() - 1;
                    while (cut > 1 && getStringWidth(word.substring(0, cut)) > width) cut--;
                    lines.addElement(word.substring(0, cut));
                    word = word.substring(cut);
                }
                line.append(word);
            }
            if (end < text.length() && text.charAt(end) == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            at = end + 1;
        }
        if (line.length() > 0) lines.addElement(line.toString());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private int glyphIndex(char c) {
        int index = c - ' ';
        return index >= 0 && index < regions.length ? index : '?' - ' ';
    }

    public final String[] wrap(String text, int width) {
        return wrapText(text, width);
    }

    public final int lineHeight() {
        return getLineHeight();
    }

    public final int stringWidth(String text) {
        return getStringWidth(text);
    }

    public final int textWidth(String text) {
        return getStringWidth(text);
    }

    public final void drawText(Graphics g, String text, int x, int y) {
        drawString(g, text, x, y);
    }
}
