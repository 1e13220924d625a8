package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.MainMidlet;

/**
 * The game as MicroEmulator runs it headless, with its frame loop stopped so that a test steps
 * the frames and presses the keys itself.
 */
final class Game {
    final MainMidlet midlet;
    final MainCanvas canvas;
    private final Graphics graphics;

    Game() {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", "src/main/jad/football.jad", "app.MainMidlet" });
        midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 1000 && Display.getDisplay(midlet).getCurrent() == null; i++) pause(10);
        canvas = (MainCanvas) Display.getDisplay(midlet).getCurrent();
        canvas.stop();
        graphics = Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics();
        settle();
    }

    /** Runs a few frames, then frames until the screen they lead to has loaded, and a few more. */
    Game settle() {
        frames(12);
        for (int i = 0; i < 5000 && (canvas.current == null || canvas.current.progress < 101); i++) {
            frames(1);
            pause(2);
        }
        return frames(12);
    }

    Game frames(int count) {
        for (int i = 0; i < count; i++) {
            canvas.frame(graphics);
        }
        return this;
    }

    /** Presses and releases each key, and lets the screen it leads to settle. */
    Game press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
            canvas.keyReleased(keys[i]);
            settle();
        }
        return this;
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    String state() {
        return (String) field(canvas.current, "currentState");
    }

    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
}
