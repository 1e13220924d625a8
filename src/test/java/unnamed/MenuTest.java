package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import org.junit.Test;

public class MenuTest {
    @Test
    public void introSkipsOnFire() {
        Game game = new Game();
        assertEquals("m", game.state());
        game.press(FIRE);
        assertEquals("l", game.state());
    }
}
