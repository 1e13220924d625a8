package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One half of a match: two teams of ten and their goalkeepers on a pitch worldSize wide (x) and
 * deep (z), with y the height. Team 0 is the player's, who runs balls[0]; balls 10 to 19 are the
 * opponents. The ball is table, drawn with the rest by BoardScreen.
 */
public final class Match extends Actor {
    public static final int[] worldSize = new int[] { 4800, 9000 };
    /** Goal width, height and depth. */
    public static final int[] powerSteps = new int[] { 800, 240, 300 };
    /** Where the goalkeepers stand: [0] at the bottom goal, [1] at the top one. */
    public static final int[][][] cuePositionsTable = new int[][][] { { { 2400, 0, 8850 } }, { { 2400, 0, 150 } } };
    /** Highlight colours under the player's man: without the ball, with it, and the pass mark. */
    public static final int[][] highlightColors = new int[][] { { 0xffff00, 0xffcc00, 0xff9900 }, { 0xffffff, 0xccccff, 0x9999ff }, { 0x00ffff } };

    /** Frames in a half: three minutes at 20 frames a second. */
    public static final int HALF_FRAMES = 3600;
    /** getStateId values: open play, then the restarts. */
    public static final int PLAY = 10;
    public static final int KICK_OFF = 11;
    public static final int THROW_IN = 12;
    public static final int GOAL_KICK = 13;

    /** Direction by the arrows held: bit 1 up, 2 down, 4 left, 8 right. */
    private static final int[] DIRS = new int[] { -1, 0, 1, -1, 3, 4, 6, 3, 2, 5, 7, 2, -1, 0, 1, -1 };
    private static final int[] DX = new int[] { 0, 0, 1, -1, -1, 1, -1, 1 };
    private static final int[] DZ = new int[] { -1, 1, 0, 0, -1, -1, 1, 1 };
    /** Rows of a formation from the own goal line, in thousandths of the pitch: forwards, midfield, defence. */
    private static final int[] ROW_DEPTHS = new int[] { 560, 380, 190 };
    /** Rows move forward for style 2 and back for style 1. */
    private static final int[] STYLE_SHIFTS = new int[] { 0, -60, 60 };
    private static final int[] KEEPER_COLORS = new int[] { 16763904, 1536581 };

    public Ball[] balls;
    private Ball[] keepers;
    public int[] ballColors;
    public int[] cueColors;
    public int[] ballOrder;
    public Camera table;
    /** Freezes the view and the play while a message shows. */
    public boolean locked;
    /** The player's man holds the ball. */
    public boolean ready;
    /** 0 while a kick may start; 2 and 3 ask for the player's pass in play or at a restart. */
    public int phase;
    /** 1 a pass to passTarget, 3 a shot. */
    public int shotCategory;
    /** The team-mate a pass of the player's goes to, or 0 for none. */
    public int focusBall;

    private MainCanvas canvas;
    private BoardScreen board;
    /** Team numbers, the player's first, their short names, and each team's four ratings. */
    private int[] teams;
    private String[] shortNames;
    private int[][] ratings;
    /** 0 in the first half, 1 in the second, when the teams have changed ends. */
    private int half;
    private int clock;
    private int stateId;
    private int restartTimer;
    private int kickOffTeam;
    private int passTarget;
    /** The ball that touched the ball last, or 20 + end for a goalkeeper. */
    private int lastTouch;
    /** The end whose goalkeeper holds the ball, or -1. */
    private int keeperHold = -1;
    private int keyMask;
    private String message;
    private int messageTimer;
    /** The half is over and closes when the message has gone. */
    private boolean over;

    public Match(String name, MainCanvas canvas) {
        super(name, null, null, canvas);
        this.canvas = canvas;
    }

    public final void init() {
        half = MainCanvas.finished ? 1 : 0;
        if (half == 0) canvas.clearLog();
        canvas.setProgress(0);
        canvas.setDelay(20);
        teams = canvas.getOrientedPair();
        ratings = new int[][] { canvas.getWeightRow(teams[0]), canvas.getWeightRow(teams[1]) };
        shortNames = new String[] { canvas.getText("A" + teams[0]), canvas.getText("A" + teams[1]) };
        ballColors = new int[] { canvas.pieceCodes[0], canvas.pieceCodes[1] };
        cueColors = new int[] { KEEPER_COLORS[keeperTeam(0)], KEEPER_COLORS[keeperTeam(1)] };
        balls = new Ball[20];
        ballOrder = new int[20];
        for (int team = 0; team < 2; team++) {
            int[] shape = MainCanvas.shapeTable[canvas.getIndexPair()[team]];
            int style = canvas.getValuePair()[team];
            int index = team * 10;
            for (int row = 0; row < 3; row++) {
                int count = shape[2 - row];
                for (int j = 0; j < count; j++) {
                    int depth = (ROW_DEPTHS[row] + STYLE_SHIFTS[style]) * worldSize[1] / 1000;
                    balls[index] = new Ball(team, worldSize[0] * (2 * j + 1) / (2 * count), ownGoalZ(team) + forward(team) * depth);
                    ballOrder[index] = index;
                    index++;
                }
            }
        }
        progress = 40;
        keepers = new Ball[2];
        for (int end = 0; end < 2; end++) {
            keepers[end] = new Ball(keeperTeam(end), cuePositionsTable[end][0][0], cuePositionsTable[end][0][2]);
            keepers[end].direction = (byte) (end == 0 ? 0 : 1);
        }
        table = new Camera(new int[] { worldSize[0] / 2, 0, worldSize[1] / 2 });
        table.world = this;
        board = new BoardScreen(this);
        progress = 80;
        board.setPosition(table.pos);
        kickOff(half);
    }

    // the team whose goalkeeper stands at an end: 0 the bottom, 1 the top
    private int keeperTeam(int end) {
        return (end + half) % 2;
    }

    private int forward(int team) {
        return keeperTeam(0) == team ? -1 : 1;
    }

    private int ownGoalZ(int team) {
        return forward(team) < 0 ? worldSize[1] : 0;
    }

    public final Ball getCueStick(int end) {
        return keepers[end];
    }

    public final Ball getCueBall() {
        return table.state == 6 && table.target >= 0 ? balls[table.target] : balls[0];
    }

    public final int getStateId() {
        return stateId;
    }

    public final void setPhase(byte phase) {
        this.phase = phase;
    }

    public final void update() {
        if (messageTimer > 0) {
            // the ball goes on into the net while the message shows
            table.step(balls);
            if (--messageTimer == 0) {
                locked = false;
                if (over) {
                    close();
                } else {
                    kickOff(kickOffTeam);
                }
            }
            return;
        }
        int before = table.pos[2];
        steer();
        runPlayers();
        runKeepers();
        board.update();
        if (phase == 2 || phase == 3) {
            shotCategory = 1;
            passTarget = focusBall > 0 ? focusBall : nearestMate(0);
            takeShot(0);
            phase = 0;
        }
        table.step(balls);
        if (table.moving && table.state == 6) {
            // a pass that arrives where its man is not stays loose
            table.moving = false;
            if (distance(balls[table.target], table.pos) > 400) {
                balls[table.target].setPhase((byte) 0);
                table.state = 8;
                table.target = -1;
            }
        }
        if (table.state == 6) {
            Ball carrier = balls[table.target];
            if ((carrier.getType() == 15 || carrier.getType() == 16) && carrier.timer == 0) carrier.timer = 4;
            table.applyOffset(carrier.position, carrier.direction, carrier.getType());
        } else if (keeperHold >= 0) {
            table.setPosition(keepers[keeperHold].position);
        }
        checkBall(before);
        ready = table.state == 6 && table.target == 0;
        focusBall = ready ? bestMate(0, balls[0].direction) : 0;
        board.stepHighlight(0, ready ? 1 : 0);
        sortOrder();
        if (stateId != PLAY && ++restartTimer > 40) restart();
        clock++;
        canvas.setProgress(clock * 100 / HALF_FRAMES);
        if (canvas.progress >= 100 && table.state != 2 && table.state != 7 && !over) {
            over = true;
            show(canvas.getText(half == 0 ? "HT" : "FT"));
        }
    }

    // the player's keys move his man, unless he is kicking, tackling, falling or waiting at a restart
    private void steer() {
        Ball man = balls[0];
        if (man.timer > 0 || (stateId != PLAY && ready)) return;
        int dir = DIRS[keyMask & 15];
        if (dir < 0) {
            man.setPhase((byte) 0);
            return;
        }
        man.direction = (byte) dir;
        man.setPhase((byte) 1);
        step(man, DX[dir], DZ[dir], speed(man) * (ready ? 85 : 100) / 100);
    }

    public final void setPosition(int[] pos) {
        int bit = keyBit(pos[0]);
        keyMask |= bit;
        if (pos[0] != -5 || messageTimer > 0 || balls[0].timer > 0) return;
        if (ready) {
            boolean shoot = stateId == PLAY && Math.abs(goalZ(0) - balls[0].position[2]) < 3000;
            balls[0].setPhase((byte) (shoot ? 19 : 3));
            balls[0].timer = 10;
        } else if (table.state == 6 && stateId == PLAY && balls[table.target].team == 1 && distance(balls[0], balls[table.target].position) < 300) {
            tackle(0, table.target);
        }
    }

    public final void moveBy(int[] delta) {
        keyMask &= ~keyBit(delta[0]);
    }

    private int keyBit(int key) {
        return key == -1 ? 1 : key == -2 ? 2 : key == -3 ? 4 : key == -4 ? 8 : 0;
    }

    private int goalZ(int team) {
        return worldSize[1] - ownGoalZ(team);
    }

    private int speed(Ball ball) {
        return 36 + ratings[ball.team][3] / 4;
    }

    private void step(Ball ball, int dx, int dz, int speed) {
        if (dx != 0 && dz != 0) speed = speed * 7 / 10;
        ball.position[0] = Math.max(0, Math.min(worldSize[0], ball.position[0] + dx * speed));
        ball.position[2] = Math.max(0, Math.min(worldSize[1], ball.position[2] + dz * speed));
    }

    // runs toward a point and says whether he is there
    private boolean runTo(Ball ball, int x, int z, int speed) {
        int dx = x - ball.position[0];
        int dz = z - ball.position[2];
        if (Math.abs(dx) <= speed && Math.abs(dz) <= speed) {
            ball.position[0] = x;
            ball.position[2] = z;
            return true;
        }
        int sx = Math.abs(dx) * 2 > Math.abs(dz) ? (dx > 0 ? 1 : -1) : 0;
        int sz = Math.abs(dz) * 2 > Math.abs(dx) ? (dz > 0 ? 1 : -1) : 0;
        for (byte d = 0; d < 8; d++) {
            if (DX[d] == sx && DZ[d] == sz) ball.direction = d;
        }
        step(ball, sx, sz, speed);
        return false;
    }

    private void runPlayers() {
        int holder = table.state == 6 ? table.target : -1;
        int[] chaser = new int[] { -1, -1 };
        boolean loose = holder < 0 && keeperHold < 0 && table.state != 2 && table.state != 7 && table.state != 10 && stateId == PLAY;
        for (int team = 0; team < 2; team++) {
            if (loose || (holder >= 0 && balls[holder].team != team && stateId == PLAY)) chaser[team] = nearest(team, table.pos);
        }
        for (int i = 0; i < balls.length; i++) {
            Ball ball = balls[i];
            if (ball.timer > 0) {
                if (--ball.timer == 0) ball.setPhase((byte) 0);
                continue;
            }
            if (i == 0) {
                if (loose && reaches(ball)) take(0);
                continue;
            }
            int type = ball.getType();
            if (i == holder) {
                carry(i);
            } else if (i == chaser[ball.team]) {
                ball.setPhase((byte) 14);
                runTo(ball, table.pos[0], table.pos[2], speed(ball));
                if (loose && reaches(ball)) {
                    take(i);
                } else if (holder >= 0 && distance(ball, balls[holder].position) < 180 && MainCanvas.randomInt(12) == 0) {
                    tackle(i, holder);
                }
            } else if (type == 10) {
                runTo(ball, table.goal[0], table.goal[2], speed(ball) / 2);
            } else {
                int x = ball.home[0] + (table.pos[0] - worldSize[0] / 2) * 3 / 10;
                int z = ball.home[2] + (table.pos[2] - worldSize[1] / 2) / 2;
                if (stateId == KICK_OFF) {
                    x = ball.home[0];
                    z = kickOffZ(ball);
                }
                x = Math.max(100, Math.min(worldSize[0] - 100, x));
                z = Math.max(300, Math.min(worldSize[1] - 300, z));
                ball.setPhase((byte) (runTo(ball, x, z, speed(ball) * 3 / 4) ? 0 : 1));
            }
        }
        if (table.state == 7) intercept();
    }

    // what a man that the match runs does with the ball: shoot near goal, pass under pressure, or run on
    private void carry(int i) {
        Ball ball = balls[i];
        if (stateId != PLAY) {
            ball.setPhase((byte) 0);
            return;
        }
        int[] rating = ratings[ball.team];
        int toGoal = Math.abs(goalZ(ball.team) - ball.position[2]);
        boolean pressed = distance(ball, balls[nearest(1 - ball.team, ball.position)].position) < 450;
        if (toGoal < 2500 + rating[0] * 10 && MainCanvas.randomInt(12) == 0) {
            shotCategory = 3;
            ball.setPhase((byte) 19);
            ball.timer = 10;
        } else if ((pressed && MainCanvas.randomInt(4) == 0) || MainCanvas.randomInt(60) == 0) {
            passTarget = bestMate(i, -1);
            shotCategory = 1;
            ball.setPhase((byte) 3);
            ball.timer = 10;
        } else {
            ball.setPhase((byte) 1);
            int x = worldSize[0] / 2 + (ball.position[0] - worldSize[0] / 2) / 2;
            runTo(ball, x, goalZ(ball.team), speed(ball) * 85 / 100);
        }
    }

    /**
     * Kicks the ball that balls[i] holds: at goal for shotCategory 3, or else to passTarget. A
     * poor kicker's ball goes further astray.
     */
    public final void takeShot(int i) {
        Ball ball = balls[i];
        int[] rating = ratings[ball.team];
        lastTouch = i;
        if (shotCategory == 3) {
            int spread = 900 - rating[0] * 5;
            int aim = worldSize[0] / 2 + DX[ball.direction] * powerSteps[0] / 4 + MainCanvas.randomInt(2 * spread + 1) - spread;
            int z = forward(ball.team) < 0 ? -powerSteps[2] : worldSize[1] + powerSteps[2];
            table.startMove(new int[] { aim, 40 + MainCanvas.randomInt(powerSteps[1] + 60), z }, -1, (byte) 17, 300);
            table.state = 2;
            table.mode = 0;
        } else {
            Ball mate = balls[passTarget];
            int miss = MainCanvas.randomInt(100) < rating[1] ? 0 : 500;
            int[] to = new int[] { mate.position[0] + MainCanvas.randomInt(2 * miss + 1) - miss, 0, mate.position[2] + forward(mate.team) * 200 };
            to[2] = Math.max(0, Math.min(worldSize[1], to[2]));
            table.startMove(to, passTarget, (byte) 10, 150 + rating[1]);
            table.state = 7;
            mate.setPhase((byte) 10);
        }
        table.target = -1;
        shotCategory = 0;
        ball.timer = 4;
        if (stateId != PLAY) {
            stateId = PLAY;
            board.setPendingTarget(table.pos, false);
        }
    }

    // an opponent near the pass takes it
    private void intercept() {
        for (int i = 0; i < balls.length; i++) {
            Ball ball = balls[i];
            if (i != table.ownerIndex && balls[table.ownerIndex].team != ball.team && ball.timer == 0 && near(ball, table.pos, 160) && MainCanvas.randomInt(5) == 0) {
                balls[table.ownerIndex].setPhase((byte) 0);
                take(i);
                return;
            }
        }
    }

    private void take(int i) {
        table.state = 6;
        table.target = (byte) i;
        table.mode = 0;
        table.pos[1] = 0;
        lastTouch = i;
        balls[i].setPhase((byte) 16);
        balls[i].timer = 3;
    }

    /**
     * A strong tackler wins the ball from a fast runner less often than from a slow one. A
     * tackle that fails puts the tackler down, and one that wins sometimes leaves the ball loose.
     */
    private void tackle(int tackler, int carrier) {
        Ball ball = balls[tackler];
        if (MainCanvas.randomInt(100) < 35 + (ratings[ball.team][2] - ratings[balls[carrier].team][3]) / 2) {
            balls[carrier].setPhase((byte) 5);
            balls[carrier].timer = 20;
            if (MainCanvas.randomInt(2) == 0) {
                take(tackler);
            } else {
                table.state = 8;
                table.target = -1;
                lastTouch = tackler;
            }
            ball.setPhase((byte) 4);
            ball.timer = 6;
        } else {
            ball.setPhase((byte) 5);
            ball.timer = 16;
        }
    }

    // goalkeepers follow the ball across their goal and go after a shot at it
    private void runKeepers() {
        for (int end = 0; end < 2; end++) {
            Ball keeper = keepers[end];
            if (keeper.timer > 0) {
                if (--keeper.timer == 0 && keeperHold != end) keeper.kind = 0;
                continue;
            }
            if (keeperHold == end) continue;
            boolean shot = table.state == 2 && table.mode == 0 && (end == 0) == (table.goal[2] > worldSize[1] / 2);
            int x = shot ? table.goal[0] : table.pos[0];
            x = Math.max((worldSize[0] - powerSteps[0]) / 2 - 200, Math.min((worldSize[0] + powerSteps[0]) / 2 + 200, x));
            int dx = x - keeper.position[0];
            int move = shot ? 60 : 30;
            if (Math.abs(dx) <= move) {
                keeper.position[0] = x;
                keeper.kind = 0;
            } else {
                keeper.position[0] += dx > 0 ? move : -move;
                keeper.kind = (byte) (shot ? (dx < 0 ? 3 : 5) : (dx < 0 ? 1 : 2));
            }
        }
    }

    /**
     * Saves, goals and the ball out of play, from where the ball was before this frame's step.
     * A goal counts only inside the goal mouth: between the posts and under the bar.
     */
    private void checkBall(int before) {
        int state = table.state;
        int[] pos = table.pos;
        if (state == 6 || state == 7 || state == 10 || keeperHold >= 0) return;
        for (int end = 0; end < 2 && state == 2 && table.mode == 0; end++) {
            Ball keeper = keepers[end];
            int line = keeper.position[2];
            if ((before - line) * (pos[2] - line) <= 0 && before != line && Math.abs(pos[0] - keeper.position[0]) < 220 && pos[1] < 280) {
                int shooter = lastTouch < 20 ? ratings[balls[lastTouch].team][0] : 50;
                if (MainCanvas.randomInt(100) < 55 + (ratings[keeperTeam(end)][2] - shooter) / 2) {
                    keeper.kind = 8;
                    if (MainCanvas.randomInt(2) == 0) {
                        hold(end);
                    } else {
                        table.setPosition(new int[] { keeper.position[0] + MainCanvas.randomInt(1201) - 600, 300, line + (end == 0 ? -500 : 500) });
                        table.state = 3;
                        table.mode = 4;
                        lastTouch = 20 + end;
                        keeper.timer = 12;
                    }
                    return;
                }
                keeper.kind = (byte) (keeper.kind == 3 ? 9 : 10);
                keeper.timer = 20;
            }
        }
        if (pos[2] <= 0 || pos[2] >= worldSize[1]) {
            int end = pos[2] <= 0 ? 1 : 0;
            boolean mouth = pos[0] > (worldSize[0] - powerSteps[0]) / 2 && pos[0] < (worldSize[0] + powerSteps[0]) / 2 && pos[1] > 0 && pos[1] < powerSteps[1];
            if (table.mode == 0 && (state == 2 || state == 3) && mouth) {
                goal(1 - keeperTeam(end));
            } else {
                hold(end);
            }
        } else if (pos[0] <= 0 || pos[0] >= worldSize[0]) {
            int team = lastTouch >= 20 ? keeperTeam(lastTouch - 20) : balls[lastTouch].team;
            int taker = team == 1 ? 0 : nearest(1, pos);
            table.setPosition(new int[] { pos[0] <= 0 ? 0 : worldSize[0], 0, pos[2] });
            balls[taker].position[0] = pos[0];
            balls[taker].position[2] = pos[2];
            balls[taker].direction = (byte) (pos[0] == 0 ? 2 : 3);
            take(taker);
            setRestart(THROW_IN);
        }
    }

    // the goalkeeper at an end takes the ball, for a goal kick
    private void hold(int end) {
        keeperHold = end;
        keepers[end].kind = 8;
        keepers[end].timer = 30;
        table.state = 8;
        table.mode = 0;
        table.target = -1;
        table.setPosition(keepers[end].position);
        lastTouch = 20 + end;
        setRestart(GOAL_KICK);
    }

    private void setRestart(int id) {
        stateId = id;
        restartTimer = 0;
        board.moveTo(table.pos);
    }

    private void goal(int team) {
        Ball scorer = lastTouch < 20 ? balls[lastTouch] : balls[team * 10];
        int number = (lastTouch < 20 ? lastTouch % 10 : 0) + 2;
        canvas.logEntry(team, minute(), MainCanvas.tileNames[teams[scorer.team]] + " " + number);
        stateId = KICK_OFF;
        kickOffTeam = 1 - team;
        show(canvas.getText("GO"));
    }

    private void show(String text) {
        message = text;
        messageTimer = 50;
        locked = true;
    }

    private int minute() {
        return half * 45 + clock * 45 / HALF_FRAMES;
    }

    /**
     * Both teams line up in their own halves and the ball goes to the centre spot, for team to
     * kick off.
     */
    private void kickOff(int team) {
        for (int i = 0; i < balls.length; i++) {
            Ball ball = balls[i];
            ball.position[0] = ball.home[0];
            ball.position[2] = kickOffZ(ball);
            ball.direction = (byte) (forward(ball.team) < 0 ? 0 : 1);
            ball.setPhase((byte) 0);
            ball.timer = 0;
        }
        keeperHold = -1;
        table.setPosition(new int[] { worldSize[0] / 2, 0, worldSize[1] / 2 });
        int taker = team * 10;
        balls[taker].position[0] = worldSize[0] / 2;
        balls[taker].position[2] = worldSize[1] / 2 - forward(team) * 60;
        take(taker);
        balls[taker].timer = 0;
        balls[taker].setPhase((byte) 0);
        setRestart(KICK_OFF);
    }

    // at a kick-off a man stands where the formation puts him, but in his own half
    private int kickOffZ(Ball ball) {
        return ownGoalZ(ball.team) + forward(ball.team) * Math.min(Math.abs(ball.home[2] - ownGoalZ(ball.team)), worldSize[1] / 2 - 300);
    }

    // a restart that has waited long enough is taken: the goalkeeper's throw, or the taker's pass
    private void restart() {
        if (keeperHold >= 0) {
            int end = keeperHold;
            int team = keeperTeam(end);
            keeperHold = -1;
            keepers[end].kind = 0;
            passTarget = nearest(team, keepers[end].position);
            table.startMove(new int[] { balls[passTarget].position[0], 0, balls[passTarget].position[2] }, passTarget, (byte) 10, 200);
            table.state = 7;
            balls[passTarget].setPhase((byte) 10);
            stateId = PLAY;
            board.setPendingTarget(table.pos, false);
        } else if (table.state == 6 && balls[table.target].timer == 0 && restartTimer > (table.target == 0 ? 100 : 60)) {
            passTarget = bestMate(table.target, -1);
            shotCategory = 1;
            balls[table.target].setPhase((byte) 3);
            balls[table.target].timer = 10;
        }
    }

    // the man of a team nearest to a point
    private int nearest(int team, int[] point) {
        int best = team * 10;
        for (int i = best + 1; i < team * 10 + 10; i++) {
            if (distance(balls[i], point) < distance(balls[best], point)) best = i;
        }
        return best;
    }

    private int nearestMate(int i) {
        int best = -1;
        for (int j = balls[i].team * 10; j < balls[i].team * 10 + 10; j++) {
            if (j != i && (best < 0 || distance(balls[j], balls[i].position) < distance(balls[best], balls[i].position))) best = j;
        }
        return best;
    }

    /**
     * The team-mate in reach that a pass from balls[i] suits best: far forward and with no
     * opponent close. With a direction, only mates on that side count. With none, the nearest.
     */
    private int bestMate(int i, int direction) {
        Ball from = balls[i];
        int best = -1;
        int bestScore = Integer.MIN_VALUE;
        for (int j = from.team * 10; j < from.team * 10 + 10; j++) {
            Ball mate = balls[j];
            int dx = mate.position[0] - from.position[0];
            int dz = mate.position[2] - from.position[2];
            if (j == i || distance(mate, from.position) > 3500 || mate.timer > 0) continue;
            if (direction >= 0 && dx * DX[direction] + dz * DZ[direction] <= 0) continue;
            int free = Math.min(1000, distance(mate, balls[nearest(1 - from.team, mate.position)].position));
            int score = dz * forward(from.team) + free * 2 - distance(mate, from.position) / 2;
            if (score > bestScore) {
                best = j;
                bestScore = score;
            }
        }
        return best < 0 ? nearestMate(i) : best;
    }

    private int distance(Ball ball, int[] point) {
        return Math.abs(ball.position[0] - point[0]) + Math.abs(ball.position[2] - point[2]);
    }

    // a loose ball low enough and close enough to be taken
    private boolean reaches(Ball ball) {
        return near(ball, table.pos, 150) && table.pos[1] < 150;
    }

    private boolean near(Ball ball, int[] point, int reach) {
        return Math.abs(ball.position[0] - point[0]) < reach && Math.abs(ball.position[2] - point[2]) < reach;
    }

    // drawing order, from the top of the pitch down
    private void sortOrder() {
        for (int i = 1; i < ballOrder.length; i++) {
            int index = ballOrder[i];
            int j = i - 1;
            while (j >= 0 && balls[ballOrder[j]].position[2] > balls[index].position[2]) {
                ballOrder[j + 1] = ballOrder[j];
                j--;
            }
            ballOrder[j + 1] = index;
        }
    }

    /**
     * Half time leaves the score for the second half; full time puts a league result into the
     * table, plays the rest of the round and saves.
     */
    private void close() {
        if (half == 0) {
            MainCanvas.finished = true;
        } else {
            MainCanvas.finished = false;
            if (canvas.isSecondPlayer()) {
                int[] styles = canvas.getValuePair();
                if (canvas.moveTable[canvas.stage][0] == teams[0]) {
                    canvas.recordMove(canvas.counts[0], canvas.counts[1], styles[0], styles[1]);
                } else {
                    canvas.recordMove(canvas.counts[1], canvas.counts[0], styles[1], styles[0]);
                }
                canvas.computeMoves();
                canvas.saveState();
            }
        }
        canvas.send(canvas.createMessage());
        canvas.goTo(name);
    }

    public final void paint(Graphics g) {
        board.draw(g);
        TextRenderer font = canvas.font;
        int height = font.getLineHeight() + 2;
        g.setColor(0);
        g.fillRect(0, 0, canvas.getWidth(), height);
        String score = shortNames[0] + " " + canvas.counts[0] + " - " + canvas.counts[1] + " " + shortNames[1];
        font.drawString(g, score, 2, 1);
        String time = minute() + "'";
        font.drawString(g, time, canvas.getWidth() - font.getStringWidth(time) - 2, 1);
        if (messageTimer > 0) {
            String[][] goals = canvas.getLogEntries();
            String[] lines = new String[goals.length + 1];
            lines[0] = message;
            for (int i = 0; i < goals.length; i++) lines[i + 1] = goals[i][0] + "' " + goals[i][1];
            int top = (canvas.getHeight() - lines.length * height) / 2;
            MenuPanel.drawFrame(g, 10, top, canvas.getWidth() - 20, lines.length * height);
            for (int i = 0; i < lines.length; i++) {
                font.drawString(g, lines[i], (canvas.getWidth() - font.getStringWidth(lines[i])) / 2, top + i * height);
            }
        }
    }

    public final void showMessage(int sourceTag, String msg) {
    }

    public final void handleEvent(Message event) {
    }

    public final void load() {
        board.dispose();
        board = null;
        table.clear();
        table = null;
        MainCanvas.clearArrays(balls);
        MainCanvas.clearArrays(keepers);
        MainCanvas.clearArrays(shortNames);
        balls = null;
        keepers = null;
    }
}
