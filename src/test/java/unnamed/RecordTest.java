/*
 * JUnit tests for a game canvas. They check that settings and progress survive a save and reload
 * through stored records. They check how a game screen reads a state name and arguments from
 * messages the canvas packs, and how text wraps to a pixel width. Each test builds a fresh Game
 * and works on its canvas fields directly.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class RecordTest {
    @Test
    public void missingOrUnreadableRecordsFallBackToDefaults() {
        Game game = new Game();
        MainCanvas canvas = game.canvas;
        canvas.vibrateOn = false;
        canvas.flags[1] = false;
        canvas.recordResult(2, 1, 0, 0);
        canvas.playRound();
        canvas.saveState();
        // Overwrites a record with a one-byte payload. The checks after the restart expect
        // defaults instead of the values set above.
        canvas.saveRecord("gr", "3".getBytes());
        canvas.flushRecords();
        // A new canvas on the same midlet acts as a restart that reads the stored records.
        MainCanvas restarted = new MainCanvas(0, game.midlet);
        assertTrue(restarted.vibrateOn);
        assertEquals(1, restarted.turn);
        assertEquals(0, restarted.fixture);
        assertEquals(999, restarted.results[0][0]);
        assertTrue(restarted.flags[1]);
        assertEquals(restarted.weightTables[0][3][2], restarted.weights[3][2]);
        restarted.vibrateOn = false;
        restarted.playRound();
        restarted.saveState();
        // After this record is spoiled, the fixture returns to 0 but the saved vibrate setting of
        // false survives.
        restarted.saveRecord("m", "x".getBytes());
        restarted.flushRecords();
        MainCanvas again = new MainCanvas(0, game.midlet);
        assertEquals(0, again.fixture);
        assertFalse(again.vibrateOn);
    }

    @Test
    public void gameScreenReadsStateAndArgumentsFromPackedMessages() {
        Game game = new Game();
        MainCanvas canvas = game.canvas;
        canvas.setLeagueMode(true);
        // The field is static and so shared across canvases, which is why the test sets it
        // explicitly.
        MainCanvas.secondHalf = false;
        GameScreen screen = new GameScreen(canvas, null);
        assertEquals("u", screen.readStateName(canvas.createMessage()));
        assertArrayEquals(new String[] { "t", "q" }, (String[]) Game.field(screen, "args"));
        assertEquals("a", screen.readStateName(new Message(2, "cup", "a".getBytes(), null)));
        assertNull(Game.field(screen, "args"));
        // Moving the fixture past the last index makes the packed message carry state "2" with
        // three arguments.
        canvas.fixture = canvas.fixtures.length;
        assertEquals("2", screen.readStateName(canvas.createMessage()));
        assertArrayEquals(new String[] { "u", "0", "q" }, (String[]) Game.field(screen, "args"));
    }

    @Test
    public void textIsWrappedToTheWidth() {
        TextRenderer font = new Game().canvas.font;
        String text = "A formation counts defenders, midfielders and forwards. Supercalifragilisticexpialidocious";
        String[] lines = font.wrapText(text, 60);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            // The long word can only satisfy this 60-pixel bound if it is split across lines.
            assertTrue(lines[i], font.getStringWidth(lines[i]) <= 60);
            joined.append(lines[i]);
        }
        assertTrue(lines.length > 3);
        // Comparing with spaces removed shows that wrapping loses or repeats no characters.
        assertEquals(text.replaceAll(" ", ""), joined.toString().replaceAll(" ", ""));
        // An embedded newline forces a break even when the width would fit both words.
        assertArrayEquals(new String[] { "one", "two" }, font.wrapText("one\ntwo", 200));
    }
}
