/*
 * Serves as the MIDlet entry point: builds the GameCanvas with itself as argument and makes it the
 * current display whenever the application starts.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class mid extends MIDlet {
    private GameCanvas canvas;

    public mid() {
        canvas = new GameCanvas(this);
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
