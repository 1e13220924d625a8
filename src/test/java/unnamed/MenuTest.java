/*
 * Walks the menus of the headless game by key presses. It checks each screen's state letter, the
 * cursor and text fields read by reflection, and the sound, vibration, difficulty, formation and
 * kit values on MainCanvas. Settings that must last are checked by building a second MainCanvas on
 * the same midlet after changing them.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import org.junit.Test;

public class MenuTest {
    /** From the intro, without sound, to the main menu. */
    static Game mainMenu() {
        // Three FIRE presses from a new game end at state "a", which most tests start from.
        Game game = new Game().press(FIRE, FIRE, FIRE);
        assertEquals("a", game.state());
        return game;
    }

    @Test
    public void introSkipsOnFire() {
        Game game = new Game();
        // A new game settles at "m", and one FIRE moves on to "l".
        assertEquals("m", game.state());
        game.press(FIRE);
        assertEquals("l", game.state());
    }

    @Test
    public void soundPromptTurnsMusicOnAndTitleLeadsToMainMenu() {
        // The DOWN between the presses changes the choice on the second screen, so soundOn ends up
        // true on the way to "c".
        Game game = new Game().press(FIRE, DOWN, FIRE);
        assertTrue(game.canvas.soundOn);
        assertEquals("c", game.state());
        game.press(RIGHT);
        assertEquals("a", game.state());
    }

    @Test
    public void mainMenuWrapsAndOpensEachItem() {
        Game game = mainMenu();
        // The cursor wraps both ways: UP from 0 gives 5 and DOWN from 5 gives 0. Items 0 to 4 open
        // the listed states and SOFT_LEFT returns to "a"; item 5 is the one exitQuits picks.
        game.press(UP);
        assertEquals(5, field(game.canvas.current, "cursor"));
        game.press(DOWN);
        assertEquals(0, field(game.canvas.current, "cursor"));
        String[] opens = { "p", "o", "i", "e", "d" };
        for (int i = 0; i < opens.length; i++) {
            game.press(FIRE);
            assertEquals(opens[i], game.state());
            game.press(SOFT_LEFT);
            assertEquals("a", game.state());
            game.press(DOWN);
        }
    }

    @Test
    public void optionsToggleSoundAndVibrationThatStaySetAfterRestart() {
        Game game = mainMenu().press(DOWN, DOWN, FIRE);
        assertEquals("i", game.state());
        game.press(LEFT, DOWN, RIGHT, SOFT_LEFT);
        assertTrue(game.canvas.soundOn);
        assertFalse(game.canvas.vibrateOn);
        // The restarted canvas reads the same sound and vibration settings, so they were stored
        // and not only held in fields.
        MainCanvas restarted = new MainCanvas(0, game.midlet);
        assertTrue(restarted.soundOn);
        assertFalse(restarted.vibrateOn);
    }

    @Test
    public void resetAsksThenResets() {
        // Vibration is turned off before the reset prompt and stays off while "k" shows. Seeing it
        // back on after FIRE shows the reset ran.
        Game game = mainMenu().press(DOWN, DOWN, FIRE, DOWN, RIGHT, DOWN, FIRE);
        assertFalse(game.canvas.vibrateOn);
        assertEquals("k", game.state());
        game.press(FIRE);
        assertEquals("i", game.state());
        assertTrue(game.canvas.vibrateOn);
    }

    @Test
    public void helpListsThreeTopicsThatScrollAndGoBack() {
        Game game = mainMenu().press(DOWN, DOWN, DOWN, FIRE);
        assertEquals("e", game.state());
        String[] topics = { "f", "g", "h" };
        for (int i = 0; i < topics.length; i++) {
            // DOWN is pressed i times counting from the top, so the list is expected back at its
            // first topic after each return.
            for (int j = 0; j < i; j++) game.press(DOWN);
            game.press(FIRE);
            assertEquals(topics[i], game.state());
            game.press(DOWN);
            // One DOWN scrolls the toolbar text by a line, and setContent with null text keeps the
            // wrapped lines it already had.
            assertEquals(1, field(game.canvas.toolbar, "topIndex"));
            Object lines = field(game.canvas.toolbar, "lines");
            game.canvas.toolbar.setContent(null, null, null, false);
            assertSame(lines, field(game.canvas.toolbar, "lines"));
            game.press(SOFT_RIGHT);
            assertEquals("e", game.state());
        }
    }

    @Test
    public void aboutShowsTheVersion() {
        Game game = mainMenu().press(UP, UP, FIRE);
        assertEquals("d", game.state());
        assertTrue(((String) field(game.canvas.current, "aboutText")).endsWith(" 1.0.0"));
    }

    @Test
    public void friendlySetUpChoosesDifficultyOpponentFormationAndKit() {
        // FIRE, RIGHT, FIRE picks difficulty 1 outside league mode; RIGHT, FIRE then sets the
        // current value to 3.
        Game game = mainMenu().press(FIRE, RIGHT, FIRE);
        assertEquals("y", game.state());
        assertEquals(1, game.canvas.getDifficulty());
        assertFalse(game.canvas.isLeagueMode());
        game.press(RIGHT, FIRE);
        assertEquals("3", game.state());
        assertEquals(3, game.canvas.getCurrentValue());
        game.press(DOWN, FIRE);
        assertEquals("s", game.state());
        // On "s", RIGHT, DOWN, LEFT leave team 0 with formation 1 and tactic 2, and SOFT_RIGHT
        // returns to "3".
        game.press(RIGHT, DOWN, LEFT, SOFT_RIGHT);
        assertEquals("3", game.state());
        assertEquals(1, game.canvas.getFormations()[0]);
        assertEquals(2, game.canvas.getTactics()[0]);
        game.press(DOWN, DOWN, FIRE);
        assertEquals("w", game.state());
        game.press(RIGHT, FIRE);
        assertEquals("3", game.state());
        // RIGHT, FIRE on the kit screen set team 0's kit colour to palette[1].
        assertEquals(MainCanvas.palette[1], game.canvas.kitColors[0]);
    }

    @Test
    public void leagueSetUpLeadsToItsMenuResultsTableAndFormation() {
        Game game = mainMenu().press(DOWN, FIRE);
        assertEquals("o", game.state());
        game.press(RIGHT, FIRE);
        assertEquals("q", game.state());
        assertTrue(game.canvas.isLeagueMode());
        assertEquals(1, game.canvas.getDifficulty());
        // Difficulty 1 fills weights from weightTables[1].
        assertEquals(game.canvas.weightTables[1][0][0], game.canvas.weights[0][0]);
        game.press(DOWN, DOWN, FIRE);
        assertEquals("t", game.state());
        game.press(SOFT_LEFT, DOWN, FIRE);
        assertEquals("u", game.state());
        game.press(SOFT_LEFT, UP, UP, FIRE);
        assertEquals("r", game.state());
        game.press(RIGHT, RIGHT, DOWN, RIGHT, SOFT_RIGHT);
        assertEquals("q", game.state());
        game.canvas.setLeagueMode(false);
        // formations[1][0] is set to 0 before the restart, so reading 2 afterwards shows the new
        // canvas loaded the value the formation screen left.
        MainCanvas.formations[1][0] = 0;
        MainCanvas restarted = new MainCanvas(0, game.midlet);
        assertEquals(2, MainCanvas.formations[1][0]);
        assertEquals(1, restarted.tactics[1][0]);
        game.canvas.setLeagueMode(true);
        // Two more league menu items: "n" returns to "q" on FIRE, and "j" returns to "o".
        game.press(UP, FIRE, DOWN, FIRE);
        assertEquals("n", game.state());
        game.press(FIRE);
        assertEquals("q", game.state());
        game.press(UP, FIRE, DOWN, FIRE, DOWN, FIRE);
        assertEquals("j", game.state());
        game.press(FIRE);
        assertEquals("o", game.state());
    }

    @Test
    public void exitQuits() {
        Game game = mainMenu().press(UP, FIRE);
        assertNull(game.canvas.current);
    }

    @Test
    public void pauseFreezesTheScreenAndResumeBringsItBack() throws Exception {
        Game game = new Game().press(FIRE, FIRE);
        assertEquals("c", game.state());
        // While paused, the screen's blinkTick doesn't move over 10 frames.
        game.midlet.pauseApp();
        assertEquals(Actor.STATE_PAUSED, game.canvas.current.state);
        Object ticks = field(game.canvas.current, "blinkTick");
        game.frames(10);
        assertEquals(ticks, field(game.canvas.current, "blinkTick"));
        game.midlet.startApp();
        // Calling stop again leaves the test stepping the frames, as Game's constructor arranges;
        // after resuming, 10 frames add exactly 10 to blinkTick.
        game.canvas.stop();
        assertEquals(Actor.STATE_RUNNING, game.canvas.current.state);
        int resumed = ((Integer) field(game.canvas.current, "blinkTick")).intValue();
        game.frames(10);
        assertEquals(resumed + 10, field(game.canvas.current, "blinkTick"));
        assertEquals("c", game.state());
    }
}
