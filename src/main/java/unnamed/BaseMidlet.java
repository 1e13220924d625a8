package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Abstract base class for MIDlets with standard lifecycle management.
 */
public abstract class BaseMidlet extends MIDlet {
    /** The game screen. */
    private Engine screen;
    /** Whether the MIDlet is currently paused (as opposed to first launch). */
    private boolean paused = false;

    /**
     * Constructor that creates the screen via the factory method.
     */
    public BaseMidlet() {
        // This runs during the superclass constructor, so createScreen runs before the subclass's
        // own field initialisers.
        this.screen = createScreen();
    }

    /**
     * Factory method called by the constructor.
     * @return the Engine instance to use as this MIDlet's screen
     */
    public abstract Engine createScreen();

    public final void startApp() throws MIDletStateChangeException {
        // A first start shows the screen, and a start after a pause resumes it. start() runs in
        // both cases.
        if (paused) {
            paused = false;
            screen.resume();
        } else {
            synchronized (this) {
                Display.getDisplay(this).setCurrent(screen);
            }
        }
        screen.start();
    }

    public final void pauseApp() {
        // The flag makes the next startApp resume the screen rather than set the display again.
        if (!paused) {
            paused = true;
        }
        synchronized (this) {
            try {
                // The order is stop, then pause, then free resources. Any error is swallowed so
                // pausing always completes.
                if (this.screen != null) {
                    this.screen.stop();
                    this.screen.pause();
                    this.screen.freeResources();
                }
            } catch (Throwable t) {
                // suppress all errors during pause
            }
        }
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        synchronized (this) {
            try {
                // Errors from the screen are swallowed so destroyApp does not throw them.
                this.screen.destroy();
            } catch (Throwable t) {
                // suppress all errors during destroy
            }
        }
    }
}
