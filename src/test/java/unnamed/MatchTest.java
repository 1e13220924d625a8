/*
 * Plays matches in the headless game. friendly and league reach a kick-off or the league menu by
 * key presses, and play runs frames until the match screen gives way. The tests check the score,
 * log, ball fields and fixture counters on MainCanvas, and they set ball fields directly to stage
 * a goal, a throw-in and a shot. A second MainCanvas built on the same midlet shows what lasts
 * across a restart.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import java.util.Random;

import org.junit.Test;

public class MatchTest {
    /** From the main menu to a friendly's kick-off. */
    static Game friendly() {
        Game game = MenuTest.mainMenu().press(FIRE, FIRE, FIRE);
        assertEquals("3", game.state());
        game.press(FIRE);
        assertTrue(game.canvas.current instanceof Match);
        return game;
    }

    /** From the main menu through a new league's difficulty to the league menu. */
    static Game league() {
        Game game = MenuTest.mainMenu().press(DOWN, FIRE, FIRE);
        assertEquals("q", game.state());
        return game;
    }

    /** Plays the current half, frame by frame, until it closes. */
    static Game play(Game game) {
        Match match = (Match) game.canvas.current;
        // The loop stops at 20000 frames, so a half that never ends fails the later asserts
        // instead of hanging; it ends once canvas.current is no longer this Match object.
        for (int i = 0; i < 20000 && game.canvas.current == match; i++) game.frames(1);
        return game.settle();
    }

    @Test
    public void friendlyIsPlayedToFullTime() {
        Game game = play(friendly());
        assertEquals("s", game.state());
        game.press(SOFT_RIGHT);
        assertTrue(game.canvas.current instanceof Match);
        play(game);
        // After the second half secondHalf is false again, and results[0][0] still holds 999, the
        // value the league test expects each played fixture to replace.
        assertFalse(MainCanvas.secondHalf);
        assertEquals("a", game.state());
        assertEquals(999, game.canvas.results[0][0]);
    }

    @Test
    public void halfTimeResumesWithScoreKeptAndEndsChanged() {
        Game game = friendly();
        Match match = (Match) game.canvas.current;
        // Player 5's third coordinate is past half of worldSize[1] at kick-off and below it after
        // the restart, so the teams have changed ends.
        assertTrue(match.players[5].position[2] > Match.worldSize[1] / 2);
        // An extra log entry keeps the log from being empty, so comparing its size across the
        // restart tests something.
        game.canvas.logEntry(1, 20, "x");
        play(game);
        assertTrue(MainCanvas.secondHalf);
        int[] score = { game.canvas.counts[0], game.canvas.counts[1] };
        int goals = game.canvas.log.size();
        game.press(SOFT_RIGHT);
        match = (Match) game.canvas.current;
        assertTrue(match.players[5].position[2] < Match.worldSize[1] / 2);
        assertEquals(score[1], game.canvas.counts[1]);
        assertEquals(score[0], game.canvas.counts[0]);
        assertEquals(goals, game.canvas.log.size());
        assertEquals(0, game.canvas.progress);
    }

    @Test
    public void goalCountsOnlyInsideTheGoalMouth() {
        Game game = friendly();
        Match match = (Match) game.canvas.current;
        // Each shot moves the ball's third coordinate from 100 to -goalSize[2] and keeps the
        // listed first two coordinates. Only the first shot lands inside the goal mouth, so the
        // score stays at 1. The second (x 3400) and the third (second coordinate 400) both end in
        // GOAL_KICK.
        int[][] shots = { { 2400, 100 }, { 3400, 100 }, { 2400, 400 } };
        int[] counts = { 1, 1, 1 };
        for (int i = 0; i < shots.length; i++) {
            match.ball.setPosition(new int[] { shots[i][0], shots[i][1], 100 });
            match.ball.startMove(new int[] { shots[i][0], shots[i][1], -Match.goalSize[2] }, -1, (byte) 17, 300);
            // The ball is put in state 2, mode 0, with no target, the same state and mode a kicked
            // shot reaches in playersManRunsPassesAndShoots.
            match.ball.state = 2;
            match.ball.mode = 0;
            match.ball.target = -1;
            match.update();
            assertEquals(counts[i], game.canvas.counts[0]);
            if (i > 0) assertEquals(Match.GOAL_KICK, match.getStateId());
            // Sixty updates let the restart play out before the next shot is staged.
            for (int j = 0; j < 60; j++) match.update();
        }
        assertEquals(1, game.canvas.getLogEntries().length);
        assertEquals("0", game.canvas.getLogEntries()[0][0]);
    }

    @Test
    public void ballOutOverTheSideLineIsThrownInByTheOtherTeam() {
        Game game = friendly();
        Match match = (Match) game.canvas.current;
        // The ball is placed at x -20 in state 8 with no target. One update must call a THROW_IN
        // and give the ball, now in state 6, to a player with team 1. It also brings x back to 0.
        match.ball.setPosition(new int[] { -20, 0, 3000 });
        match.ball.state = 8;
        match.ball.target = -1;
        match.update();
        assertEquals(Match.THROW_IN, match.getStateId());
        assertEquals(6, match.ball.state);
        assertEquals(1, match.players[match.ball.target].team);
        assertEquals(0, match.ball.pos[0]);
        for (int j = 0; j < 80 && match.getStateId() != Match.PLAY; j++) match.update();
        assertEquals(Match.PLAY, match.getStateId());
    }

    @Test
    public void playersManRunsPassesAndShoots() {
        // A fixed seed makes every run that reads MainCanvas.random make the same choices.
        MainCanvas.random = new Random(7);
        Game game = friendly();
        Match match = (Match) game.canvas.current;
        Ball man = match.players[0];
        assertTrue(match.ready);
        int mate = match.focusPlayer;
        assertTrue(mate > 0 && mate < 10);
        // After FIRE and three frames, the ball is in state 7 and owned by focusPlayer, which the
        // test checks lies between 1 and 9.
        game.canvas.keyPressed(FIRE);
        game.frames(3);
        assertEquals(7, match.ball.state);
        assertEquals(mate, match.ball.ownerIndex);
        int x = man.position[0];
        game.canvas.keyPressed(RIGHT);
        game.frames(5);
        game.canvas.keyReleased(RIGHT);
        assertTrue(man.position[0] > x);
        // Player 0 is moved to 1500 on the third coordinate and made the target of a state-6 ball,
        // so that the next FIRE leaves the ball in state 2, mode 0.
        man.position[2] = 1500;
        match.ball.state = 6;
        match.ball.target = 0;
        game.frames(1);
        game.canvas.keyPressed(FIRE);
        game.frames(3);
        assertEquals(2, match.ball.state);
        assertEquals(0, match.ball.mode);
    }

    @Test
    public void leagueMatchResultReachesTableAndResultsAfterRestart() {
        // Two FIRE-and-play passes take one league match through both halves, from "x" via "4" to
        // "u".
        Game game = league().press(FIRE);
        assertEquals("x", game.state());
        game.press(FIRE);
        play(game);
        assertEquals("4", game.state());
        game.press(FIRE);
        play(game);
        assertEquals("u", game.state());
        MainCanvas canvas = game.canvas;
        // The match moves fixture to 8 and fills results for fixtures 0 to 7; results[5] matches
        // results[0], and every table row holds 1 in column 1.
        assertEquals(8, canvas.fixture);
        for (int i = 0; i < 8; i++) assertTrue(canvas.results[i][0] != 999);
        assertArrayEquals(canvas.results[0], canvas.results[5]);
        int[][] table = (int[][]) field(canvas.current, "records");
        for (int i = 0; i < table.length; i++) assertEquals(1, table[i][1]);
        game.press(SOFT_RIGHT);
        assertEquals("t", game.state());
        int[][] results = (int[][]) field(canvas.current, "records");
        assertEquals(canvas.counts[0], results[0][2]);
        assertEquals(canvas.counts[1], results[0][3]);
        game.press(SOFT_RIGHT);
        assertEquals("q", game.state());
        // A new MainCanvas sees fixture, results and weights as the first one left them.
        MainCanvas restarted = new MainCanvas(0, game.midlet);
        assertEquals(8, restarted.fixture);
        assertArrayEquals(canvas.results[0], restarted.results[0]);
        assertArrayEquals(canvas.weights[3], restarted.weights[3]);
    }

    @Test
    public void lastRoundEndsTheSeasonAndStartsANewOne() {
        Game game = league();
        MainCanvas canvas = game.canvas;
        // Results are recorded and rounds played without matches until fixture reaches 104. The
        // one match left then takes it to 112.
        while (canvas.fixture < 104) {
            canvas.recordResult(1, 0, 0, 0);
            canvas.playRound();
        }
        game.press(FIRE, FIRE);
        play(game).press(FIRE);
        play(game);
        assertEquals(112, canvas.fixture);
        assertEquals("2", game.state());
        game.press(SOFT_RIGHT);
        assertEquals("u", game.state());
        game.press(SOFT_RIGHT);
        assertEquals("0", game.state());
        // The new season has turn 2 and fixture back at 0.
        assertEquals(2, canvas.turn);
        assertEquals(0, canvas.fixture);
        game.press(SOFT_RIGHT);
        assertEquals("q", game.state());
    }
}
