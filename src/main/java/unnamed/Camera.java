/*
 * Moves a point (x, y, z) along straight routes and advances it once per step call through a
 * numeric state machine. setRoute fixes a start, a goal and per-axis deltas; nextPosition walks a
 * working point along that line, and step or constrain copies it into pos. constrain holds the
 * point within Match bounds chosen by mode, while applyOffset pins it to a holder's position
 * through OFFSETS with brief random shifts. clear nulls the arrays, after which no method that
 * uses them may run.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class Camera
{
    /**
     * Selects the branch in step: 7 and 9 follow the route, 2 follows it through constrain, 3, 4
     * and 5 bounce pos[1] down to rest, 10 clears active, and 6 is the state in which applyOffset
     * acts.
     */
    public int state;
    
    public byte mode;
    
    public int[] pos;    
    private int[] prevPos;
    
    public final int[] size;
    
    private int[] startPos;
    public int[] goal;
    
    public byte speed;
    
    private int[] current;
    
    public boolean ready;
    
    private int cooldown;
    
    public boolean moving;
    
    public byte target;
    public byte moveDir;
    
    public int ownerIndex;
    
    public Match world;
    
    public boolean active;
    
    public boolean snap;
    
    private int maxStep;
    
    private int dx;
    private int dy;
    private int dz;
    
    private int sign;
    
    private int targetY;
    
    private int frames;
    
    /**
     * The row is chosen by moveDir, which must be 0 to 7; applyOffset adds it to the holder's
     * position.
     */
    public static final int[][] OFFSETS = new int[][] {
        { 0, 0, -45 },
        { 0, 0, 20 },
        { 125, 0, -30 },
        { -125, 0, -30 }, 
        { 0, 0, -45 }, 
        { 0, 0, -20 }, 
        { 0, 0, -20 }, 
        { 0, 0, -45 } 
    };
    
    private boolean dodging;
    
    /**
     * Mode 4 margins in constrain: 200 beyond either x edge, and 350 beyond either z end.
     */
    private final int[] limits = new int[] { 200, 350 };

    private int calls;
    
    public Camera(int[] start) {
        this.state = 0;
        this.pos = new int[3];
        this.prevPos = new int[3];
        this.moveDir = -1;
        this.target = -1;
        this.ready = true;
        this.size = new int[] { 50, 50 };
        this.speed = 1;
        this.world = null;
        this.active = true;
        this.startPos = new int[] { 0, 0, 0 };
        this.goal = new int[] { 0, 0, 0 };
        this.current = new int[] { 0, 0, 0 };
        this.calls = 0;
        setPosition(start);
    }

    /**
     * Copies values so pos never shares the caller's array, which matters because nextPosition
     * returns its internal arrays; a shorter array updates only the leading coordinates.
     */
    public final void setPosition(int[] newPos) {
        for (int i = 0; i < newPos.length; i++) {
            pos[i] = newPos[i];
        }
    }

    /**
     * Type 10 routes from pos at stepSpeed and type 17 at a fixed 300, both snapping; any other
     * type keeps the previous route.
     */
    public final void startMove(int[] destination, int owner, byte movementType, int stepSpeed) {
        System.arraycopy(pos, 0, prevPos, 0, prevPos.length);
        ownerIndex = owner;
        if (movementType == 10) {
            setRoute(pos, destination, stepSpeed, true);
        } else if (movementType == 17) {
            setRoute(pos, destination, 300, true);
        }
        moving = false;
    }

    /**
     * A z strictly between the keepers' z-values is always accepted. Outside that band, modes 0 and
     * 3 clamp z to the world depth plus a margin, mode 4 clamps to limits, and both set state 3.
     * Mode 1 ends the move through state 9, and any other mode ends it through state 8.
     */
    public final void constrain(int[] nextPosition) {
        // camera limits check
        if ((nextPosition[2] > Match.keeperPositions[1][0][2]) && (nextPosition[2] < Match.keeperPositions[0][0][2])) {
            setPosition(nextPosition);
        }
        else if ((mode == 0) || (mode == 3)) {
            // While snap is off, leaving the x band of width goalSize[0] centred in worldSize[0],
            // or having y outside 0 to goalSize[1], reroutes at speed 600 to just past one z end
            // while keeping goal x and y. That reroute sets snap, so later calls clamp below
            // instead.
            if ((!snap) &&
                ((nextPosition[0] <= (Match.worldSize[0] - Match.goalSize[0]) / 2) || (nextPosition[0] >= (Match.worldSize[0] + Match.goalSize[0]) / 2) || (nextPosition[1] >= Match.goalSize[1]) || (nextPosition[1] <= 0))) {
                if (nextPosition[2] <= Match.keeperPositions[1][0][2]) {
                    setRoute(nextPosition, new int[] { goal[0], goal[1], -Match.goalSize[2] }, 600, true);
                    return;
                }
                setRoute(nextPosition, new int[] { goal[0], goal[1], Match.worldSize[1] + Match.goalSize[2] }, 600, true);
                return;
            }
            if (nextPosition[2] > -Match.goalSize[2]) {
                if (nextPosition[2] >= Match.worldSize[1] + Match.goalSize[2]) {
                    state = 3;
                    setPosition(positionAtZ(Match.worldSize[1] + Match.goalSize[2]));
                    return;
                }
            } else {
                // Only this low-end clamp vibrates, for 500 ms when vibrateOn is set; world must
                // be assigned by then, because the constructor leaves it null.
                state = 3;
                setPosition(positionAtZ(-Match.goalSize[2]));
                if (((MainCanvas)world.scene).vibrateOn)
                    Display.getDisplay(world.scene.midlet).vibrate(500);
                return;
            }
            setPosition(nextPosition);
        } else if (mode == 4) {
            // The first matching check wins, so z is clamped before x; positionAtZ and positionAtX
            // keep the point on the current route.
            if (nextPosition[2] <= -limits[1]) {
                state = 3;
                setPosition(positionAtZ(-limits[1]));
                return;
            }            
            if (nextPosition[2] >= Match.worldSize[1] + limits[1]) {
                state = 3;
                setPosition(positionAtZ(Match.worldSize[1] + limits[1]));
                return;
            }            
            if (nextPosition[0] <= -limits[0]) {
                state = 3;
                setPosition(positionAtX(-limits[0]));
                return;
            }
            if (nextPosition[0] >= Match.worldSize[0] + limits[0]) {
                state = 3;
                setPosition(positionAtX(Match.worldSize[0] + limits[0]));
                return;
            }
            setPosition(nextPosition);
        } else if (mode == 1) {
            state = 9;
        } else {
            state = 8;
        }
    }
    
    /**
     * Acts only in state 6: pos becomes basePos plus the OFFSETS row for the moveDir argument,
     * which shadows the field.
     */
    public final void applyOffset(int[] basePos, byte moveDir, byte mode) {
        if (state != 6) return;
        
        for (int i = 0; i < basePos.length; i++) {
            pos[i] = basePos[i] + OFFSETS[moveDir][i];
        }
        
        // Modes 0 and 13 never dodge. Otherwise, every fifth call while not dodging starts a dodge
        // when MainCanvas.randomInt(3) gives at most 1, and a dodge shifts pos by 80 for five
        // calls, including the one that ends it.
        if ((mode == 0) || (mode == 13)) {
            return;
        } else if (dodging) {
            if (frames++ > 3) {
                frames = 0;
                dodging = false;
            }
            switch (moveDir) {
                case 0:
                case 4:
                case 5:
                pos[2] -= 80;
                return;
                
                case 1:
                case 6:
                case 7:
                pos[2] += 80;
                return;
                
                case 2:
                pos[0] += 80;
                return;
                
                case 3:
                pos[0] -= 80;
                return;
                
            }
        } else if (frames++ > 3) {
            frames = 0;
            dodging = MainCanvas.randomInt(3) <= 1;
        }
    }
    
    public final void step(Ball[] players) {
        // wait until cooldown is over
        if (!ready) {
            // After ready is cleared, it returns on the thirteenth step if cooldown was 0.
            if (cooldown >= 12) {
                ready = true;
                cooldown = 0;
            } else {
                cooldown++;
            }
        }
        
        switch (state) {
            
            case 7:
                setPosition(nextPosition()); // move to next position until destination is reached
                if ((pos[0] == goal[0]) && (pos[1] == goal[1]) && (pos[2] == goal[2])) {
                    // ownerIndex -1 means no man owns the move, and state 10 deactivates the
                    // ball on the next step. Otherwise a man in phase 10 moves to 15, and a man
                    // in any other phase moves to 16.
                    if (ownerIndex == -1) {
                        state = 10;
                    } else {
                        state = 6; // arrived at destination
                        target = (byte)ownerIndex;
                    }
                    moving = true;
                    if (ownerIndex != -1) {
                        if (players[ownerIndex].getPhase() == 10) {
                            players[ownerIndex].setPhase((byte)15);
                            break;
                        }
                    } else {
                        return;
                    }
                    players[ownerIndex].setPhase((byte)16);
                }
            break;
            
            case 9:
                setPosition(nextPosition());
                if ((pos[0] == goal[0]) && (pos[1] == goal[1]) && (pos[2] == goal[2]))
                {
                    state = 8;
                    break;
                }
            break;
            
            case 2:
                constrain(nextPosition());
            break;
            
            case 3:
                state = 5;
                // Each bounce rises to a third of the height. From y 900 the point falls by 100
                // per step to 0, then rises to 300, then to 100, 33, 11, 3 and 1. At that point
                // targetY is 0, so state 5 ends in state 8 with pos[1] left at 1.
                targetY = pos[1] / 3;
            break;
   
            case 4:
                if (pos[1] + 100 < targetY) pos[1] += 100; else {
                    state = 3;
                    pos[1] = targetY;
                }
            break;
            
            case 5:
                if (pos[1] - 100 > 0) {
                    pos[1] -= 100;
                    return;
                }
                if (targetY > 0) {
                    state = 4;
                    pos[1] = 0;
                    return;
                }
                state = 8;
            break;
            
            case 10:
                active = false;
            break;
            
        }
    }
    
    public final void clear() {
        pos = null;
        prevPos = null; 
        startPos = null;
        goal = null;
        current = null;
    }
    
    public final int nonZero(int val) {
        if (val == 0) return 1;
        return val;
    }
    
    /**
     * A z gap of 19 or less sets goal z, and the caller's destination[2], to the start z, so the
     * route runs along x. dx and dy go through nonZeroStep, so only dz can be 0. sign follows z,
     * or x when dz is 0, and is -1 when the source value is larger.
     */
    public final void setRoute(int[] source, int[] destination, int speed, boolean snapTo) {
        calls++;
        maxStep = speed;
        snap = snapTo;
        System.arraycopy(source, 0, current, 0, source.length);
        System.arraycopy(source, 0, startPos, 0, source.length);
        System.arraycopy(destination, 0, goal, 0, destination.length);
        
        if (Math.abs(source[2] - destination[2]) <= 19) {
            goal[2] = startPos[2];
            destination[2] = source[2];
        }
        dx = nonZeroStep(source[0] - destination[0]);
        dy = nonZeroStep(source[1] - destination[1]);
        dz = source[2] - destination[2];
        if (dz != 0) {
            if (source[2] > destination[2]) {
                sign = -1;
                return;
            }
            sign = 1;
        } else {
            // moving only in x
            if (source[0] > destination[0]) {
                sign = -1;
                return;
            }
            sign = 1;
        }
    }
    
    /**
     * Splits maxStep over the axes by their share of the deltas and derives the other axes from
     * the line through startPos. Example: (0,0,0) to (300,0,400) at speed 100 gives dx -300, dy 1
     * and dz -400; z moves 100*400/701 = 57, x becomes 57*-300/-400 = 42, and y stays 0. With
     * snap, goal is returned once z is within one step of it. The array returned is goal or
     * current itself.
     */
    public final int[] nextPosition() {
        calls++;
        if (dz != 0) {
            if (snap && (Math.abs(goal[2] - current[2]) <= ((maxStep * Math.abs(dz)) / ((Math.abs(dx) + Math.abs(dy) + Math.abs(dz)))))) {
                return goal;
            }
            current[2] += (maxStep * sign * Math.abs(dz)) / (Math.abs(dx) + Math.abs(dy) + Math.abs(dz));
            current[1] = ((current[2] - startPos[2]) * dy / dz) + startPos[1];
            current[0] = ((current[2] - startPos[2]) * dx / dz) + startPos[0];
            
        } else {
            // moving only on x
            if (dx == 0) return goal;
            if (snap && (Math.abs(goal[0] - current[0]) <= (maxStep * Math.abs(dx) / (Math.abs(dx) + Math.abs(dy))))) {
                return goal;
            }
            current[0] += (maxStep * sign * Math.abs(dx)) / (Math.abs(dx) + Math.abs(dy));
            current[1] = ((current[0] - startPos[0]) * dy / dx) + startPos[1];
        }
        return current;
    }
    
    public final int[] positionAtX(int x) {
        current[0] = x;
        current[1] = (dy * (current[0] - startPos[0]) / dx) + startPos[1];
        current[2] = (dz * (current[0] - startPos[0]) / dx) + startPos[2];
        return current;
    }
    
    /**
     * When the route has no z change, x and y shift by the same amount as z.
     */
    public final int[] positionAtZ(int z) {
        current[2] = z;
        if (dz != 0) {
            current[0] = ((current[2] - startPos[2]) * dx / dz) + startPos[0];
            current[1] = ((current[2] - startPos[2]) * dy / dz) + startPos[1];
        } else {
            current[0] = (current[2] - startPos[2]) + startPos[0];
            // if x = z, y = z
            current[1] = (current[2] - startPos[2]) + startPos[1];
        }
        return current;
    }
    
    /**
     * Keeps dx and dy off zero for the divisions in nextPosition and positionAtX.
     */
    public final int nonZeroStep(int val) {
        if (val == 0) return 1;
        return val;
    }
}
