package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Animation effect with frame sequencing
 */
public final class FrameAnimation {
    /** The base sprite image used for drawing. */
    private SpriteImage sprite;
    /** Optional secondary sprite image. */
    private SpriteImage tipSprite;
    /** Whether the sprite is drawn mirrored (flipped horizontally). */
    private boolean flipped;
    /** Array defining the order of frame indices to display. */
    private int[] frameOrder;
    /** The position of the animation. */
    private int[] positions = new int[3];
    /** The current frame index within the frame order sequence. */
    public int frameIndex;
    /** The current animation mode identifier (used for reset checks). */
    public byte mode;
    /** The anchor placement mode (used for reset checks and anchor point calculation). */
    private byte placement;
    /** Minimum number of ticks between frame advances. */
    private byte frameDelay;
    /** Counter tracking how many ticks have passed since the last frame advance. */
    private byte tickCounter;
    /** Loop mode: 0 = restart from beginning on finish, non-zero = hold on last frame. */
    public byte loopMode = 0;

    /**
     * Creates a FrameAnimation with explicit frame count and initial mode/placement.
     */
    public FrameAnimation(SpriteImage sprite, int frameCount, byte mode, byte placement, SpriteImage tipSprite) {
        // Frames play in natural order 0..frameCount-1. frameDelay starts at 0, so every advance
        // call moves one frame.
        this.sprite = sprite;
        this.tipSprite = tipSprite;
        this.mode = mode;
        this.placement = placement;
        this.frameOrder = new int[frameCount];

        for(int frame = 0; frame < frameCount; ++frame) {
            this.frameOrder[frame] = frame;
        }

    }

    /**
     * Resets the animation if the mode or placement changes; no-op otherwise.
     */
    public final void reset(byte mode, byte placement, SpriteImage sprite, int frameCount, boolean flipped) {
        // With the same mode and placement, the new sprite, frame count and flip are all ignored.
        // tipSprite is never replaced here.
        if (this.mode != mode || this.placement != placement) {
            this.sprite = sprite;
            this.mode = mode;
            this.placement = placement;
            this.flipped = flipped;
            this.frameOrder = new int[frameCount];

            for(int frame = 0; frame < frameCount; ++frame) {
                this.frameOrder[frame] = frame;
            }

            this.tickCounter = 0;
            this.frameIndex = 0;
        }

    }

    /**
     * Sets the frame order. If the new order differs from the old, the animation resets to frame zero.
     */
    public final void setFrameOrder(int[] order) {
        // The order is always copied, so the caller may reuse its array. The frame restarts only
        // when the length or any entry differs; an identical order keeps the current frame.
        if (this.frameOrder != null) {
            if (this.frameOrder.length == order.length) {
                for(int index = 0; index < this.frameOrder.length; ++index) {
                    if (this.frameOrder[index] != order[index]) {
                        this.frameIndex = 0;
                        this.tickCounter = 0;
                        this.frameOrder = new int[order.length];
                        System.arraycopy(order, 0, this.frameOrder, 0, this.frameOrder.length);
                        return;
                    }
                }

                this.frameOrder = new int[order.length];
                System.arraycopy(order, 0, this.frameOrder, 0, this.frameOrder.length);
            } else {
                this.tickCounter = 0;
                this.frameIndex = 0;
                this.frameOrder = new int[order.length];
                System.arraycopy(order, 0, this.frameOrder, 0, this.frameOrder.length);
            }
        } else {
            this.tickCounter = 0;
            this.frameIndex = 0;
            this.frameOrder = new int[order.length];
            System.arraycopy(order, 0, this.frameOrder, 0, this.frameOrder.length);
        }
    }

    /**
     * Returns the number of frames in the frame order.
     */
    public final int getFrameCount() {
        return this.frameOrder.length;
    }

    /**
     * Advances the animation by one frame if the tick counter has reached frameDelay.
     */
    public final void advance() {
        // A frame advances once every frameDelay + 1 calls, so a delay of 2 moves on the third
        // call.
        if (this.tickCounter++ >= this.frameDelay) {
            this.tickCounter = 0;
            if (this.frameIndex + 1 > this.frameOrder.length - 1) {
                if (this.loopMode == 0) {
                    this.frameIndex = 0;
                } else {
                    // Holding on the last frame sets the counter to frameDelay, so each later call
                    // re-enters here without moving.
                    this.tickCounter = this.frameDelay;
                }
            } else {
                ++this.frameIndex;
            }

        }
    }

    /**
     * Returns the height of the sprite image.
     */
    public final int getHeight() {
        return this.sprite.height;
    }

    /**
     * Returns the anchor point of the animation in screen coordinates.
     * Placements 2 and 3 shift it horizontally by a quarter of the tip sprite's width.
     */
    public final int[] getAnchorPoint() {
        // Without a tip sprite a width of 10 is assumed, which gives a 2 px shift.
        int tipWidth = 10;
        if (this.tipSprite != null) {
            tipWidth = this.tipSprite.width;
        }

        // The point is the sprite's bottom centre when positions[1] is 0, since positions[1] lifts
        // only the drawn sprite. Example: x 100, width 40, no tip and placement 2 give x 122.
        if (this.placement == 2) {
            return new int[]{this.positions[0] + this.sprite.width / 2 + tipWidth / 4, this.positions[2] + this.sprite.height};
        } else {
            return this.placement == 3 ? new int[]{this.positions[0] + this.sprite.width / 2 - tipWidth / 4, this.positions[2] + this.sprite.height} : new int[]{this.positions[0] + this.sprite.width / 2, this.positions[2] + this.sprite.height};
        }
    }

    /**
     * Returns the width of the sprite image.
     */
    public final int getWidth() {
        return this.sprite.width;
    }

    /**
     * Sets a coordinate value in the positions array.
     */
    public final void setCoordinate(int index, int value) {
        this.positions[index] = value;
    }

    /**
     * Returns a coordinate value from the positions array.
     */
    public final int getCoordinate(int index) {
        return this.positions[index];
    }

    /**
     * Sets the delay in ticks between frame advances.
     */
    public final void setFrameDelay(byte delay) {
        this.frameDelay = delay;
        this.tickCounter = 0;
    }

    /**
     * Draws the animation at the current position with the current frame and mirror state.
     */
    public final void draw(Graphics g) {
        // Mirror, position and frame are reapplied each time because SpriteImage keeps only the
        // values last set on it.
        this.sprite.setMirrored(this.flipped);
        this.sprite.setPosition(this.positions[0], this.positions[2] - this.positions[1]);
        this.sprite.setFrame(this.frameOrder[this.frameIndex]);
        this.sprite.draw(g);
    }

    /**
     * Releases references to images and arrays for garbage collection.
     */
    public final void dispose() {
        // The object must not be drawn or advanced after this.
        this.sprite = null;
        this.tipSprite = null;
        this.frameOrder = null;
        this.positions = null;
    }
}
