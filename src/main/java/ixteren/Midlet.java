/*
 * Starts the game by creating a full-screen WorldCanvas and making it the current display when the
 * application starts.
 */
package ixteren;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

    Display display = Display.getDisplay(this);
    WorldCanvas gameScreen = new WorldCanvas(this);

    public Midlet() {
        gameScreen.setFullScreenMode(true);
    }

    public void startApp() {
        display.setCurrent(gameScreen);
    }

    public void pauseApp() {
    }

    /**
     * On exit the canvas is taken off the display and released, after its collision layer is
     * cleared and isSavingWorld is set.
     */
    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        gameScreen.collisionLayer = null;
        gameScreen.isSavingWorld = true;
        gameScreen = null;
        notifyDestroyed();
    }
}
