/*
 * Supplies a MainCanvas as the app's screen, and exits by calling destroyApp and then
 * notifyDestroyed, ignoring destroyApp failures.
 */
package app;

import unnamed.BaseMidlet;
import unnamed.Engine;
import unnamed.MainCanvas;

public class MainMidlet extends BaseMidlet
{
    public final Engine createScreen() {
        return new MainCanvas(0, this);
    }

    public final void quit() {
        try {
            destroyApp(false);
        } catch (Exception e) {}
	notifyDestroyed();
    }
}
