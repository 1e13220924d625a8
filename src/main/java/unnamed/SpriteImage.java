/*
 * Holds one decoded image and draws it either whole or, when split into a grid of equal frames,
 * through a Sprite that can select a frame and mirror it. Instances come from loadImage or
 * loadSprite. Callers then set position, frame and mirroring before draw or drawClipped.
 * setClipLimits sets a shared width beyond which drawClipped does not draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Wraps an image that is drawn either whole or as frames of a Sprite.
 */
public final class SpriteImage {
    /**
     * 0 draws image whole and 1 draws through sprite; the constructor sets only the matching one.
     */
    private byte kind = 0;
    public int x;
    public int y;
    public int width;
    public int height;
    private boolean mirrored = false;
    /**
     * Shared limits set by setClipLimits; drawClipped cuts its width at clipLimitWidth.
     */
    private static int clipLimitWidth;
    private static int clipLimitHeight;
    private Image image;
    private Sprite sprite;
    private int savedClipX = 0;
    private int savedClipY = 0;
    /**
     * Takes the limits current at construction; drawClipped overwrites these with the live clip.
     */
    private int savedClipWidth = clipLimitWidth;
    private int savedClipHeight = clipLimitHeight;

    /**
     * Positive counts split the image into equal frames, so 96 by 32 with 3 columns and 1 row
     * gives 32 by 32 frames; otherwise the whole image is used.
     */
    private SpriteImage(Image image, int cols, int rows) throws Exception {
        if (cols > 0 && rows > 0) {
            this.width = image.getWidth() / cols;
            this.height = image.getHeight() / rows;
            this.sprite = new Sprite(image, this.width, this.height);
            this.kind = 1;
        } else {
            this.kind = 0;
            this.image = image;
            this.width = image.getWidth();
            this.height = image.getHeight();
        }

    }

    public static final SpriteImage loadImage(byte[] data) {
        return loadSprite(data, 0, 0);
    }

    /**
     * Returns null if decoding or splitting throws.
     */
    public static final SpriteImage loadSprite(byte[] data, int cols, int rows) {
        SpriteImage result = null;

        try {
            result = new SpriteImage(Image.createImage(data, 0, data.length), cols, rows);
        } catch (Exception e) {
        }

        return result;
    }

    public static final void setClipLimits(int width, int height) {
        clipLimitWidth = width;
        clipLimitHeight = height;
    }

    public final void draw(Graphics g) {
        if (this.kind == 1) {
            this.sprite.paint(g);
        } else {
            g.drawImage(this.image, this.x, this.y, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * The clip width is cut at clipLimitWidth, so x 200, width 60 and limit 240 leave 40. The
     * offsets move the image up and left under the window, and a mirrored frame takes offsetX from
     * the other side. The caller's clip is restored at the end.
     */
    public final void drawClipped(Graphics g, int offsetX, int offsetY, int clipWidth, int clipHeight) {
        this.savedClipX = g.getClipX();
        this.savedClipY = g.getClipY();
        this.savedClipWidth = g.getClipWidth();
        this.savedClipHeight = g.getClipHeight();
        int visibleWidth = clipWidth;
        if (this.x + clipWidth > clipLimitWidth) {
            visibleWidth = clipLimitWidth - this.x;
        }

        g.clipRect(this.x, this.y, visibleWidth, clipHeight);
        if (this.kind == 0) {
            g.drawImage(this.image, this.x - offsetX, this.y - offsetY, Graphics.TOP | Graphics.LEFT);
        } else {
            if (this.mirrored) {
                this.sprite.setPosition(this.x - this.sprite.getWidth() + offsetX + clipWidth, this.y - offsetY);
            } else {
                this.sprite.setPosition(this.x - offsetX, this.y - offsetY);
            }

            this.sprite.paint(g);
        }

        g.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
    }

    /**
     * Plain images ignore the frame.
     */
    public final void setFrame(int frame) {
        if (this.kind == 1) {
            this.sprite.setFrame(frame);
        }

    }

    public final void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        if (this.kind == 1) {
            // A plain image only records the flag and is still drawn unflipped.
            this.sprite.setTransform(mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
        }

    }

    /**
     * x and y also drive plain draws and the drawClipped window, so they are stored for both
     * kinds.
     */
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        if (this.kind == 1) {
            this.sprite.setPosition(x, y);
        }

    }

    public final void release() {
        this.image = null;
        this.sprite = null;
    }
}
