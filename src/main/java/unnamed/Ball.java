package unnamed;

/**
 * A man on the pitch, an outfield player or a goalkeeper. position is {x, y, z} in world units.
 * An outfield player's phase is also his animation type (see BoardScreen.setupSprite); a
 * goalkeeper's animation is his kind (see BoardScreen.configureKeeperSprite).
 */
public final class Ball {
    public final int[] position = new int[3];
    /** 0 up, 1 down, 2 right, 3 left, 4 up-left, 5 up-right, 6 down-left, 7 down-right. */
    public byte direction;
    public byte colorIndex;
    public boolean moving;
    public byte kind;
    /** 0 or 1, the team in Match's numbering: 0 is the player's. */
    public final int team;
    /** Where the formation puts him, before the shift with the ball. */
    public final int[] home = new int[3];
    /** Frames left in a kick, tackle or fall. */
    public int timer;
    private byte phase;

    public Ball(int team, int x, int z) {
        this.team = team;
        this.colorIndex = (byte) team;
        home[0] = position[0] = x;
        home[2] = position[2] = z;
    }

    public final byte getType() {
        return phase;
    }

    public final byte getPhase() {
        return phase;
    }

    public final void setPhase(byte phase) {
        this.phase = phase;
    }

    public final void setDirection(byte direction) {
        this.direction = direction;
    }
}
