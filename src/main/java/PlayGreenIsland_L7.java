/*
 * MIDlet entry point that builds the GameCanvas at construction and shows it on the display each
 * time the application manager starts or resumes the app.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PlayGreenIsland_L7 extends MIDlet {

    public GameCanvas canvas = new GameCanvas(this);
    public Display display = null;

    public PlayGreenIsland_L7() {
        this.display = Display.getDisplay(this);
    }

    public void startApp() {
        display.setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean conditional) {
        notifyDestroyed();
    }
}
