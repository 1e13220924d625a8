/*
 * Base for objects shown in an Engine scene: subclasses supply loading, init, per-frame update,
 * painting, movement and message handling, while the base keeps texts, a lifecycle state byte and
 * a progress value. activate makes the actor the scene's current one and runs init inline or on a
 * new thread, reporting completion through progress.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor
{
    public String name;
    public String title;
    public String subtitle;
    
    public Engine scene;
    
    public static byte STATE_INIT = 1;
    public static byte STATE_RUNNING = 2;
    public static byte STATE_STOPPED = 3;
    public static byte STATE_DEAD = 4;
    public static byte STATE_PAUSED = 6;
    public static byte STATE_CLOSED = 8;
    
    public byte state;
    public byte nextState;
    
    public boolean visible = true;
    
    /**
     * Volatile because activate's init thread writes it; 100 means init has returned on that
     * thread, and 101 is set inline after a synchronous init, or by the thread once scene.done is
     * true.
     */
    volatile public int progress;
    
    public boolean busy;
    
    public boolean finished;
    
    public abstract void load();    
    public abstract void init();
    public abstract void update();
    public abstract void paint(Graphics g);
    public abstract void setPosition(int[] pos);
    public abstract void moveBy(int[] delta);
    public abstract void showMessage(int sourceTag, String msg);
    public abstract void handleEvent(Message event);
    
    public Actor(String name, String title, String subtitle, Engine scene) {
        this.name = name;
        this.title = title;
        this.subtitle = subtitle;
        this.scene = scene;
        this.state = STATE_INIT;
    }
    
    public final void setTexts(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
    
    public void onShow() {
    }

    public final void activate(boolean syncInit) {
        scene.current = this;
        state = STATE_RUNNING;
        if (syncInit) {
            init();
            progress = 101;
            return;
        }
        // The thread keeps yielding until scene.done is true, so it does not end before the scene
        // reports done.
        Thread initThread = new Thread() {
            private final Actor actor;

            {
                actor = Actor.this;
            }

            public final void run() {
                actor.init();
                actor.progress = 100;
                while (!actor.scene.done) Thread.yield();
                actor.progress = 101;
            }
        };
        initThread.start();
    }

    public void pause() {
        state = STATE_PAUSED;
    }
    
    public final void clearArrays(Object obj) {
        if (obj == null) return;
        if (obj.getClass().isArray()) {
            try {
                // Primitive arrays fail this cast and are left unchanged; nested Object arrays are
                // cleared before their slot is nulled.
                Object[] arr = (Object[])obj;
                for (int i = 0; i < arr.length; i++) {
                    // A null element fails instanceof, so clearing stops at the first null and
                    // later elements keep their values.
                    if (!(arr[i] instanceof Object)) break;
                    if (arr[i].getClass().isArray()) clearArrays(arr[i]);
                    arr[i] = null;
                }
            }
            catch (ClassCastException ex) {
                return;
            }
            return;
        }
    }
}
