package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The full-screen canvas that every actor draws on. A frame loop on its own thread hands queued
 * messages on, updates and paints the actors, and closes the ones that goTo named.
 */
public abstract class Engine extends GameCanvas implements Runnable {
    public BaseMidlet midlet;
    /** The actor shown last. Keys go to it. */
    public Actor current;
    /** Set by the loop once the current actor's init has reached 100. */
    public volatile boolean done;
    private final Vector actors = new Vector();
    private final Vector messages = new Vector();
    private final Vector closing = new Vector();
    private volatile boolean running;
    private Thread thread;
    private int frameInterval = 50;
    /** Characters beyond ASCII that the bitmap font holds, and its glyph count from space on. */
    private String glyphs = "";
    private int glyphCount = 95;

    public Engine(int id, BaseMidlet midlet) {
        super(false);
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public abstract void handleMessage(Message message);

    public abstract void handleCommand(Message message);

    public abstract void drawLoading(Graphics graphics, int percent);

    /**
     * A message that names actors goes to their handleEvent, and one that names none to
     * handleCommand.
     */
    public final void dispatchMessage(Message message) {
        if (message.names == null) {
            handleCommand(message);
            return;
        }
        for (int i = 0; i < message.names.length; i++) {
            for (int j = 0; j < actors.size(); j++) {
                Actor actor = (Actor) actors.elementAt(j);
                if (actor.name.equals(message.names[i])) actor.handleEvent(message);
            }
        }
    }

    public final void send(Message message) {
        messages.addElement(message);
    }

    public final void showScreen(Actor actor, boolean syncInit) {
        done = false;
        actors.addElement(actor);
        actor.activate(syncInit);
    }

    /**
     * The actors that have the name now are closed after the frame, so a screen that sends the
     * message for its successor and then closes itself is gone before the successor is built.
     */
    public final void goTo(String name) {
        for (int i = 0; i < actors.size(); i++) {
            Actor actor = (Actor) actors.elementAt(i);
            if (actor.name.equals(name) && !closing.contains(actor)) {
                actor.nextState = Actor.STATE_CLOSED;
                closing.addElement(actor);
            }
        }
    }

    public final void start() {
        if (running) return;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public final void stop() {
        running = false;
        Thread t = thread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
            }
        }
        thread = null;
    }

    public final void run() {
        Graphics g = getGraphics();
        while (running) {
            long begin = System.currentTimeMillis();
            frame(g);
            long wait = frameInterval - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One step of the loop: messages, then update and paint (or the loading screen while the
     * current actor's init runs), then the actors that goTo closed.
     */
    public final synchronized void frame(Graphics g) {
        while (!messages.isEmpty()) {
            Message message = (Message) messages.elementAt(0);
            messages.removeElementAt(0);
            handleMessage(message);
        }
        if (current != null && current.progress < 101) {
            drawLoading(g, Math.min(current.progress, 100));
            if (current.progress >= 100) done = true;
        } else {
            for (int i = 0; i < actors.size(); i++) {
                Actor actor = (Actor) actors.elementAt(i);
                if (actor.state == Actor.STATE_RUNNING && actor.nextState != Actor.STATE_CLOSED) actor.update();
            }
            paintPanel(g, actors);
        }
        // repaint rather than flushGraphics: MicroEmulator's serviceRepaints, which flushGraphics
        // waits in, can miss its wake-up and stop the loop for good.
        repaint();
        while (!closing.isEmpty()) {
            Actor actor = (Actor) closing.elementAt(0);
            closing.removeElementAt(0);
            actors.removeElement(actor);
            actor.state = Actor.STATE_CLOSED;
            actor.load();
        }
        current = actors.isEmpty() ? null : (Actor) actors.lastElement();
    }

    public void paintPanel(Graphics g, Vector actors) {
        for (int i = 0; i < actors.size(); i++) {
            Actor actor = (Actor) actors.elementAt(i);
            if (actor.visible && actor.nextState != Actor.STATE_CLOSED) actor.paint(g);
        }
    }

    public final synchronized void pause() {
        if (current != null && current.state == Actor.STATE_RUNNING) current.pause();
    }

    public final synchronized void resume() {
        if (current != null) resetLevel(current.name);
    }

    /**
     * Brings the paused actors of that name back to running.
     */
    public void resetLevel(String level) {
        for (int i = 0; i < actors.size(); i++) {
            Actor actor = (Actor) actors.elementAt(i);
            if (actor.name.equals(level) && actor.state == Actor.STATE_PAUSED) {
                actor.state = Actor.STATE_RUNNING;
                actor.onShow();
            }
        }
    }

    public final void freeResources() {
        System.gc();
    }

    public final void destroy() {
        stop();
        synchronized (this) {
            for (int i = 0; i < actors.size(); i++) {
                ((Actor) actors.elementAt(i)).load();
            }
            actors.removeAllElements();
            current = null;
        }
    }

    // keys reach the current actor once it has loaded, and not while it is paused
    private boolean listening() {
        return current != null && current.progress >= 101 && current.state == Actor.STATE_RUNNING;
    }

    protected final synchronized void keyPressed(int key) {
        if (!listening()) return;
        if (key == -6) {
            current.showMessage(key, current.title);
        } else if (key == -7) {
            current.showMessage(key, current.subtitle);
        } else {
            current.setPosition(new int[] { key });
        }
    }

    protected final synchronized void keyReleased(int key) {
        if (listening()) current.moveBy(new int[] { key });
    }

    public final void setFrameInterval(int ms) {
        frameInterval = ms;
    }

    public final void registerGlyphs(String[] glyphs, int glyphCount) {
        this.glyphCount = glyphCount;
        for (int i = 0; i < glyphs.length; i++) this.glyphs += glyphs[i];
    }

    /**
     * Characters that the font holds neither in its printable ASCII run nor among the registered
     * glyphs become '?'. Line breaks stay.
     */
    public final String formatText(String text) {
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean held = c == '\n' || (c >= ' ' && c < ' ' + glyphCount) || glyphs.indexOf(c) >= 0;
            out.append(held ? c : '?');
        }
        return out.toString();
    }

    /**
     * Replaces every occurrence of token in text.
     */
    public final String replaceToken(String text, String token, String value) {
        StringBuffer out = new StringBuffer();
        int from = 0;
        int at;
        while ((at = text.indexOf(token, from)) >= 0) {
            out.append(text.substring(from, at)).append(value);
            from = at + token.length();
        }
        return out.append(text.substring(from)).toString();
    }
}
