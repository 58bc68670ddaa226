/*
 * Starts the game once and keeps it drawn. startApp creates the canvas, shows it and starts a
 * thread whose run loop repaints it, waits for the paint, then sleeps 80 ms. destroyApp and quit
 * both stop that loop through the shared AtlantisCanvas.isRunning flag, and quit also ends the
 * MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: shows one AtlantisCanvas and repaints it about 12 times a second
 * while AtlantisCanvas.isRunning.
 */
public class GameMIDlet extends MIDlet implements Runnable
{
    /**
     * Set in startApp; quit reads it, so quit needs startApp to have run first.
     */
    static GameMIDlet instance;
    AtlantisCanvas canvas;

    protected void startApp()
    {
        // startApp runs again after a pause; the canvas and its loop are made only once.
        if (canvas == null)
        {
            instance = this;
            canvas = new AtlantisCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(this).start();
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        // The run loop sees the cleared flag and ends after its current frame.
        AtlantisCanvas.isRunning = false;
    }

    public void run()
    {
        while (AtlantisCanvas.isRunning)
        {
            canvas.repaint();
            // Waits for the queued paint to finish, so repaint requests never pile up faster than
            // frames are drawn.
            canvas.serviceRepaints();
            try
            {
                Thread.sleep(80);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    public static void quit()
    {
        AtlantisCanvas.isRunning = false;
        // The flag is cleared first so the repaint thread stops along with the app.
        instance.notifyDestroyed();
    }
}
