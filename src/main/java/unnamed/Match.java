package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One half of a match: two teams of ten and their goalkeepers on a pitch worldSize wide (x) and
 * deep (z), with y the height. Team 0 is the player's, who runs players[0]; players 10 to 19 are
 * the opponents. The ball is drawn with the rest by BoardScreen.
 */
public final class Match extends Actor {
    public static final int[] worldSize = new int[] { 4800, 9000 };
    /** Goal width, height and depth. */
    public static final int[] goalSize = new int[] { 800, 240, 300 };
    /** Where the goalkeepers stand: [0] at the bottom goal, [1] at the top one. */
    public static final int[][][] keeperPositions = new int[][][] { { { 2400, 0, 8850 } }, { { 2400, 0, 150 } } };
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

    public Ball[] players;
    private Ball[] keepers;
    public int[] kitColors;
    public int[] keeperColors;
    public int[] drawOrder;
    public Camera ball;
    /** Freezes the view and the play while a message shows. */
    public boolean locked;
    /** The player's man holds the ball. */
    public boolean ready;
    /** 0 while a kick may start; 2 and 3 ask for the player's pass in play or at a restart. */
    public int phase;
    /** 1 a pass to passTarget, 3 a shot. */
    public int shotCategory;
    /** The team-mate a pass of the player's goes to, or 0 for none. */
    public int focusPlayer;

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
    /** The man that touched the ball last, or 20 + end for a goalkeeper. */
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
        half = MainCanvas.secondHalf ? 1 : 0;
        if (half == 0) canvas.clearLog();
        canvas.setProgress(0);
        canvas.setDelay(20);
        teams = canvas.getOrientedPair();
        ratings = new int[][] { canvas.getWeightRow(teams[0]), canvas.getWeightRow(teams[1]) };
        shortNames = new String[] { canvas.getText("A" + teams[0]), canvas.getText("A" + teams[1]) };
        kitColors = new int[] { canvas.kitColors[0], canvas.kitColors[1] };
        keeperColors = new int[] { KEEPER_COLORS[keeperTeam(0)], KEEPER_COLORS[keeperTeam(1)] };
        players = new Ball[20];
        drawOrder = new int[20];
        for (int team = 0; team < 2; team++) {
            int[] shape = MainCanvas.shapeTable[canvas.getFormations()[team]];
            int style = canvas.getTactics()[team];
            int index = team * 10;
            for (int row = 0; row < 3; row++) {
                int count = shape[2 - row];
                for (int j = 0; j < count; j++) {
                    int depth = (ROW_DEPTHS[row] + STYLE_SHIFTS[style]) * worldSize[1] / 1000;
                    players[index] = new Ball(team, worldSize[0] * (2 * j + 1) / (2 * count), ownGoalZ(team) + forward(team) * depth);
                    drawOrder[index] = index;
                    index++;
                }
            }
        }
        progress = 40;
        keepers = new Ball[2];
        for (int end = 0; end < 2; end++) {
            keepers[end] = new Ball(keeperTeam(end), keeperPositions[end][0][0], keeperPositions[end][0][2]);
            keepers[end].direction = (byte) (end == 0 ? 0 : 1);
        }
        ball = new Camera(new int[] { worldSize[0] / 2, 0, worldSize[1] / 2 });
        ball.world = this;
        board = new BoardScreen(this);
        progress = 80;
        board.setPosition(ball.pos);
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

    public final Ball getKeeper(int end) {
        return keepers[end];
    }

    public final Ball getCarrier() {
        return ball.state == 6 && ball.target >= 0 ? players[ball.target] : players[0];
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
            ball.step(players);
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
        int before = ball.pos[2];
        steer();
        runPlayers();
        runKeepers();
        board.update();
        if (phase == 2 || phase == 3) {
            shotCategory = 1;
            passTarget = focusPlayer > 0 ? focusPlayer : nearestMate(0);
            takeShot(0);
            phase = 0;
        }
        ball.step(players);
        if (ball.moving && ball.state == 6) {
            // a pass that arrives where its man is not stays loose
            ball.moving = false;
            if (distance(players[ball.target], ball.pos) > 400) {
                players[ball.target].setPhase((byte) 0);
                ball.state = 8;
                ball.target = -1;
            }
        }
        if (ball.state == 6) {
            Ball carrier = players[ball.target];
            if ((carrier.getType() == 15 || carrier.getType() == 16) && carrier.timer == 0) carrier.timer = 4;
            ball.applyOffset(carrier.position, carrier.direction, carrier.getType());
        } else if (keeperHold >= 0) {
            ball.setPosition(keepers[keeperHold].position);
        }
        checkBall(before);
        ready = ball.state == 6 && ball.target == 0;
        focusPlayer = ready ? bestMate(0, players[0].direction) : 0;
        board.stepHighlight(0, ready ? 1 : 0);
        sortOrder();
        if (stateId != PLAY && ++restartTimer > 40) restart();
        clock++;
        canvas.setProgress(clock * 100 / HALF_FRAMES);
        if (canvas.progress >= 100 && ball.state != 2 && ball.state != 7 && !over) {
            over = true;
            show(canvas.getText(half == 0 ? "HT" : "FT"));
        }
    }

    // the player's keys move his man, unless he is kicking, tackling, falling or waiting at a restart
    private void steer() {
        Ball man = players[0];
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
        if (pos[0] != -5 || messageTimer > 0 || players[0].timer > 0) return;
        if (ready) {
            boolean shoot = stateId == PLAY && Math.abs(goalZ(0) - players[0].position[2]) < 3000;
            players[0].setPhase((byte) (shoot ? 19 : 3));
            players[0].timer = 10;
        } else if (ball.state == 6 && stateId == PLAY && players[ball.target].team == 1 && distance(players[0], players[ball.target].position) < 300) {
            tackle(0, ball.target);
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

    private int speed(Ball man) {
        return 36 + ratings[man.team][3] / 4;
    }

    private void step(Ball man, int dx, int dz, int speed) {
        if (dx != 0 && dz != 0) speed = speed * 7 / 10;
        man.position[0] = Math.max(0, Math.min(worldSize[0], man.position[0] + dx * speed));
        man.position[2] = Math.max(0, Math.min(worldSize[1], man.position[2] + dz * speed));
    }

    // runs toward a point and says whether he is there
    private boolean runTo(Ball man, int x, int z, int speed) {
        int dx = x - man.position[0];
        int dz = z - man.position[2];
        if (Math.abs(dx) <= speed && Math.abs(dz) <= speed) {
            man.position[0] = x;
            man.position[2] = z;
            return true;
        }
        int sx = Math.abs(dx) * 2 > Math.abs(dz) ? (dx > 0 ? 1 : -1) : 0;
        int sz = Math.abs(dz) * 2 > Math.abs(dx) ? (dz > 0 ? 1 : -1) : 0;
        for (byte d = 0; d < 8; d++) {
            if (DX[d] == sx && DZ[d] == sz) man.direction = d;
        }
        step(man, sx, sz, speed);
        return false;
    }

    private void runPlayers() {
        int holder = ball.state == 6 ? ball.target : -1;
        int[] chaser = new int[] { -1, -1 };
        boolean loose = holder < 0 && keeperHold < 0 && ball.state != 2 && ball.state != 7 && ball.state != 10 && stateId == PLAY;
        for (int team = 0; team < 2; team++) {
            if (loose || (holder >= 0 && players[holder].team != team && stateId == PLAY)) chaser[team] = nearest(team, ball.pos);
        }
        for (int i = 0; i < players.length; i++) {
            Ball man = players[i];
            if (man.timer > 0) {
                if (--man.timer == 0) man.setPhase((byte) 0);
                continue;
            }
            if (i == 0) {
                if (loose && reaches(man)) take(0);
                continue;
            }
            int type = man.getType();
            if (i == holder) {
                carry(i);
            } else if (i == chaser[man.team]) {
                man.setPhase((byte) 14);
                runTo(man, ball.pos[0], ball.pos[2], speed(man));
                if (loose && reaches(man)) {
                    take(i);
                } else if (holder >= 0 && distance(man, players[holder].position) < 180 && MainCanvas.randomInt(12) == 0) {
                    tackle(i, holder);
                }
            } else if (type == 10) {
                runTo(man, ball.goal[0], ball.goal[2], speed(man) / 2);
            } else {
                int x = man.home[0] + (ball.pos[0] - worldSize[0] / 2) * 3 / 10;
                int z = man.home[2] + (ball.pos[2] - worldSize[1] / 2) / 2;
                if (stateId == KICK_OFF) {
                    x = man.home[0];
                    z = kickOffZ(man);
                }
                x = Math.max(100, Math.min(worldSize[0] - 100, x));
                z = Math.max(300, Math.min(worldSize[1] - 300, z));
                man.setPhase((byte) (runTo(man, x, z, speed(man) * 3 / 4) ? 0 : 1));
            }
        }
        if (ball.state == 7) intercept();
    }

    // what a man that the match runs does with the ball: shoot near goal, pass under pressure, or run on
    private void carry(int i) {
        Ball man = players[i];
        if (stateId != PLAY) {
            man.setPhase((byte) 0);
            return;
        }
        int[] rating = ratings[man.team];
        int toGoal = Math.abs(goalZ(man.team) - man.position[2]);
        boolean pressed = distance(man, players[nearest(1 - man.team, man.position)].position) < 450;
        if (toGoal < 2500 + rating[0] * 10 && MainCanvas.randomInt(12) == 0) {
            shotCategory = 3;
            man.setPhase((byte) 19);
            man.timer = 10;
        } else if ((pressed && MainCanvas.randomInt(4) == 0) || MainCanvas.randomInt(60) == 0) {
            passTarget = bestMate(i, -1);
            shotCategory = 1;
            man.setPhase((byte) 3);
            man.timer = 10;
        } else {
            man.setPhase((byte) 1);
            int x = worldSize[0] / 2 + (man.position[0] - worldSize[0] / 2) / 2;
            runTo(man, x, goalZ(man.team), speed(man) * 85 / 100);
        }
    }

    /**
     * Kicks the ball that players[i] holds: at goal for shotCategory 3, or else to passTarget. A
     * poor kicker's ball goes further astray.
     */
    public final void takeShot(int i) {
        Ball man = players[i];
        int[] rating = ratings[man.team];
        lastTouch = i;
        if (shotCategory == 3) {
            int spread = 900 - rating[0] * 5;
            int aim = worldSize[0] / 2 + DX[man.direction] * goalSize[0] / 4 + MainCanvas.randomInt(2 * spread + 1) - spread;
            int z = forward(man.team) < 0 ? -goalSize[2] : worldSize[1] + goalSize[2];
            ball.startMove(new int[] { aim, 40 + MainCanvas.randomInt(goalSize[1] + 60), z }, -1, (byte) 17, 300);
            ball.state = 2;
            ball.mode = 0;
        } else {
            Ball mate = players[passTarget];
            int miss = MainCanvas.randomInt(100) < rating[1] ? 0 : 500;
            int[] to = new int[] { mate.position[0] + MainCanvas.randomInt(2 * miss + 1) - miss, 0, mate.position[2] + forward(mate.team) * 200 };
            to[2] = Math.max(0, Math.min(worldSize[1], to[2]));
            ball.startMove(to, passTarget, (byte) 10, 150 + rating[1]);
            ball.state = 7;
            mate.setPhase((byte) 10);
        }
        ball.target = -1;
        shotCategory = 0;
        man.timer = 4;
        if (stateId != PLAY) {
            stateId = PLAY;
            board.setPendingTarget(ball.pos, false);
        }
    }

    // an opponent near the pass takes it
    private void intercept() {
        for (int i = 0; i < players.length; i++) {
            Ball man = players[i];
            if (i != ball.ownerIndex && players[ball.ownerIndex].team != man.team && man.timer == 0 && near(man, ball.pos, 160) && MainCanvas.randomInt(5) == 0) {
                players[ball.ownerIndex].setPhase((byte) 0);
                take(i);
                return;
            }
        }
    }

    private void take(int i) {
        ball.state = 6;
        ball.target = (byte) i;
        ball.mode = 0;
        ball.pos[1] = 0;
        lastTouch = i;
        players[i].setPhase((byte) 16);
        players[i].timer = 3;
    }

    /**
     * A strong tackler wins the ball from a fast runner less often than from a slow one. A
     * tackle that fails puts the tackler down, and one that wins sometimes leaves the ball loose.
     */
    private void tackle(int tackler, int carrier) {
        Ball man = players[tackler];
        if (MainCanvas.randomInt(100) < 35 + (ratings[man.team][2] - ratings[players[carrier].team][3]) / 2) {
            players[carrier].setPhase((byte) 5);
            players[carrier].timer = 20;
            if (MainCanvas.randomInt(2) == 0) {
                take(tackler);
            } else {
                ball.state = 8;
                ball.target = -1;
                lastTouch = tackler;
            }
            man.setPhase((byte) 4);
            man.timer = 6;
        } else {
            man.setPhase((byte) 5);
            man.timer = 16;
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
            boolean shot = ball.state == 2 && ball.mode == 0 && (end == 0) == (ball.goal[2] > worldSize[1] / 2);
            int x = shot ? ball.goal[0] : ball.pos[0];
            x = Math.max((worldSize[0] - goalSize[0]) / 2 - 200, Math.min((worldSize[0] + goalSize[0]) / 2 + 200, x));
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
        int state = ball.state;
        int[] pos = ball.pos;
        if (state == 6 || state == 7 || state == 10 || keeperHold >= 0) return;
        for (int end = 0; end < 2 && state == 2 && ball.mode == 0; end++) {
            Ball keeper = keepers[end];
            int line = keeper.position[2];
            if ((before - line) * (pos[2] - line) <= 0 && before != line && Math.abs(pos[0] - keeper.position[0]) < 220 && pos[1] < 280) {
                int shooter = lastTouch < 20 ? ratings[players[lastTouch].team][0] : 50;
                if (MainCanvas.randomInt(100) < 55 + (ratings[keeperTeam(end)][2] - shooter) / 2) {
                    keeper.kind = 8;
                    if (MainCanvas.randomInt(2) == 0) {
                        hold(end);
                    } else {
                        ball.setPosition(new int[] { keeper.position[0] + MainCanvas.randomInt(1201) - 600, 300, line + (end == 0 ? -500 : 500) });
                        ball.state = 3;
                        ball.mode = 4;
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
            boolean mouth = pos[0] > (worldSize[0] - goalSize[0]) / 2 && pos[0] < (worldSize[0] + goalSize[0]) / 2 && pos[1] > 0 && pos[1] < goalSize[1];
            if (ball.mode == 0 && (state == 2 || state == 3) && mouth) {
                goal(1 - keeperTeam(end));
            } else {
                hold(end);
            }
        } else if (pos[0] <= 0 || pos[0] >= worldSize[0]) {
            int team = lastTouch >= 20 ? keeperTeam(lastTouch - 20) : players[lastTouch].team;
            int taker = team == 1 ? 0 : nearest(1, pos);
            ball.setPosition(new int[] { pos[0] <= 0 ? 0 : worldSize[0], 0, pos[2] });
            players[taker].position[0] = pos[0];
            players[taker].position[2] = pos[2];
            players[taker].direction = (byte) (pos[0] == 0 ? 2 : 3);
            take(taker);
            setRestart(THROW_IN);
        }
    }

    // the goalkeeper at an end takes the ball, for a goal kick
    private void hold(int end) {
        keeperHold = end;
        keepers[end].kind = 8;
        keepers[end].timer = 30;
        ball.state = 8;
        ball.mode = 0;
        ball.target = -1;
        ball.setPosition(keepers[end].position);
        lastTouch = 20 + end;
        setRestart(GOAL_KICK);
    }

    private void setRestart(int id) {
        stateId = id;
        restartTimer = 0;
        board.moveTo(ball.pos);
    }

    private void goal(int team) {
        Ball scorer = lastTouch < 20 ? players[lastTouch] : players[team * 10];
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
        for (int i = 0; i < players.length; i++) {
            Ball man = players[i];
            man.position[0] = man.home[0];
            man.position[2] = kickOffZ(man);
            man.direction = (byte) (forward(man.team) < 0 ? 0 : 1);
            man.setPhase((byte) 0);
            man.timer = 0;
        }
        keeperHold = -1;
        ball.setPosition(new int[] { worldSize[0] / 2, 0, worldSize[1] / 2 });
        int taker = team * 10;
        players[taker].position[0] = worldSize[0] / 2;
        players[taker].position[2] = worldSize[1] / 2 - forward(team) * 60;
        take(taker);
        players[taker].timer = 0;
        players[taker].setPhase((byte) 0);
        setRestart(KICK_OFF);
    }

    // at a kick-off a man stands where the formation puts him, but in his own half
    private int kickOffZ(Ball man) {
        return ownGoalZ(man.team) + forward(man.team) * Math.min(Math.abs(man.home[2] - ownGoalZ(man.team)), worldSize[1] / 2 - 300);
    }

    // a restart that has waited long enough is taken: the goalkeeper's throw, or the taker's pass
    private void restart() {
        if (keeperHold >= 0) {
            int end = keeperHold;
            int team = keeperTeam(end);
            keeperHold = -1;
            keepers[end].kind = 0;
            passTarget = nearest(team, keepers[end].position);
            ball.startMove(new int[] { players[passTarget].position[0], 0, players[passTarget].position[2] }, passTarget, (byte) 10, 200);
            ball.state = 7;
            players[passTarget].setPhase((byte) 10);
            stateId = PLAY;
            board.setPendingTarget(ball.pos, false);
        } else if (ball.state == 6 && players[ball.target].timer == 0 && restartTimer > (ball.target == 0 ? 100 : 60)) {
            passTarget = bestMate(ball.target, -1);
            shotCategory = 1;
            players[ball.target].setPhase((byte) 3);
            players[ball.target].timer = 10;
        }
    }

    // the man of a team nearest to a point
    private int nearest(int team, int[] point) {
        int best = team * 10;
        for (int i = best + 1; i < team * 10 + 10; i++) {
            if (distance(players[i], point) < distance(players[best], point)) best = i;
        }
        return best;
    }

    private int nearestMate(int i) {
        int best = -1;
        for (int j = players[i].team * 10; j < players[i].team * 10 + 10; j++) {
            if (j != i && (best < 0 || distance(players[j], players[i].position) < distance(players[best], players[i].position))) best = j;
        }
        return best;
    }

    /**
     * The team-mate in reach that a pass from players[i] suits best: far forward and with no
     * opponent close. With a direction, only mates on that side count. With none, the nearest.
     */
    private int bestMate(int i, int direction) {
        Ball from = players[i];
        int best = -1;
        int bestScore = Integer.MIN_VALUE;
        for (int j = from.team * 10; j < from.team * 10 + 10; j++) {
            Ball mate = players[j];
            int dx = mate.position[0] - from.position[0];
            int dz = mate.position[2] - from.position[2];
            if (j == i || distance(mate, from.position) > 3500 || mate.timer > 0) continue;
            if (direction >= 0 && dx * DX[direction] + dz * DZ[direction] <= 0) continue;
            int free = Math.min(1000, distance(mate, players[nearest(1 - from.team, mate.position)].position));
            int score = dz * forward(from.team) + free * 2 - distance(mate, from.position) / 2;
            if (score > bestScore) {
                best = j;
                bestScore = score;
            }
        }
        return best < 0 ? nearestMate(i) : best;
    }

    private int distance(Ball man, int[] point) {
        return Math.abs(man.position[0] - point[0]) + Math.abs(man.position[2] - point[2]);
    }

    // a loose ball low enough and close enough to be taken
    private boolean reaches(Ball man) {
        return near(man, ball.pos, 150) && ball.pos[1] < 150;
    }

    private boolean near(Ball man, int[] point, int reach) {
        return Math.abs(man.position[0] - point[0]) < reach && Math.abs(man.position[2] - point[2]) < reach;
    }

    // drawing order, from the top of the pitch down
    private void sortOrder() {
        for (int i = 1; i < drawOrder.length; i++) {
            int index = drawOrder[i];
            int j = i - 1;
            while (j >= 0 && players[drawOrder[j]].position[2] > players[index].position[2]) {
                drawOrder[j + 1] = drawOrder[j];
                j--;
            }
            drawOrder[j + 1] = index;
        }
    }

    /**
     * Half time leaves the score for the second half; full time puts a league result into the
     * table, plays the rest of the round and saves.
     */
    private void close() {
        if (half == 0) {
            MainCanvas.secondHalf = true;
        } else {
            MainCanvas.secondHalf = false;
            if (canvas.isLeagueMode()) {
                int[] styles = canvas.getTactics();
                if (canvas.fixtures[canvas.fixture][0] == teams[0]) {
                    canvas.recordResult(canvas.counts[0], canvas.counts[1], styles[0], styles[1]);
                } else {
                    canvas.recordResult(canvas.counts[1], canvas.counts[0], styles[1], styles[0]);
                }
                canvas.playRound();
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
        ball.clear();
        ball = null;
        MainCanvas.clearArrays(players);
        MainCanvas.clearArrays(keepers);
        MainCanvas.clearArrays(shortNames);
        players = null;
        keepers = null;
    }
}
