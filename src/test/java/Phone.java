/*
 * Runs the game tests and drives the game by keys and frames. The constructor starts the emulator
 * and loads the test class through the MIDlet's loader. Every helper then goes through onDisplay,
 * which runs a press, paints on the shared screen image and releases in one callSerially call,
 * blocking the test thread until it ends. until, titleMenu, newGame, goTo and play build game
 * flows from those steps, reading AtlantisCanvas's static state after each frame.
 */
import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.log.Logger;

/**
 * Runs a test class inside the phone: starts GameMIDlet in headless MicroEmulator and loads the
 * test through the MIDlet's own class loader, so the test sees the very canvas the MIDlet shows.
 * The MIDlet's frame loop is stopped; the test paints frames on an off-screen Image and presses
 * keys itself, on the display's event thread.
 */
public class Phone extends BlockJUnit4ClassRunner
{
    public Phone(Class<?> test) throws Exception
    {
        // start() runs before the superclass sees the class, so JUnit reads the annotations of the
        // copy inside the MIDlet's loader.
        super(start().loadClass(test.getName()));
    }

    private static ClassLoader start() throws Exception
    {
        // Both main and test classes go on the application class path, so the MIDlet loader can
        // load the test classes as well.
        Headless.main(new String[] {"--appclasspath",
                                    "target/classes" + File.pathSeparator + "target/test-classes",
                                    "GameMIDlet"});
        // Polls 100 times at 50 ms, about five seconds, for GameMIDlet to become the current
        // MIDlet.
        for (int i = 0; i < 100; i++)
        {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && midlet.getClass().getName().equals("GameMIDlet"))
            {
                // The test's JUnit types come from JUnit's own loader, for JUnit to know them.
                MIDletClassLoader loader = (MIDletClassLoader)midlet.getClass().getClassLoader();
                // org.junit.Test$None is the default expected type of @Test, so it must be the
                // same class JUnit compares against.
                String[] shared = {"org.junit.Test", "org.junit.Test$None", "org.junit.Assert",
                                   "org.junit.runner.RunWith", "org.microemu.MIDletBridge"};
                for (int k = 0; k < shared.length; k++)
                {
                    loader.disableClassPreporcessing(shared[k]);
                }
                // The test paints the frames: the MIDlet's loop stops at once.
                Field running = loader.loadClass("AtlantisCanvas").getDeclaredField("isRunning");
                running.setAccessible(true);
                running.setBoolean(null, false);
                // Removing all appenders silences the emulator's logger during the tests.
                Logger.removeAllAppenders();
                return loader;
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("GameMIDlet did not start");
    }

    // Inside the MIDlet's class loader from here on.
    static Image screen;

    static AtlantisCanvas canvas() throws Exception
    {
        // Waits with no limit until both the canvas and the MIDlet have set their instance fields.
        while (AtlantisCanvas.instance == null || GameMIDlet.instance == null)
        {
            Thread.sleep(10);
        }
        if (screen == null)
        {
            screen = Image.createImage(AtlantisCanvas.SCREEN_WIDTH, AtlantisCanvas.SCREEN_HEIGHT);
        }
        return AtlantisCanvas.instance;
    }

    /**
     * Runs key presses and paints on the display's event thread, one at a time with the
     * display's own, as the phone does, and waits for them.
     */
    private static void onDisplay(final int key, final int frames, final int release)
        throws Exception
    {
        // key 0 means no press and release 0 means no release. Press, frames and release run in
        // that order inside one serial call, so no display event comes between them.
        final AtlantisCanvas c = canvas();
        // Failure and completion are passed back through one-element arrays, as the anonymous
        // class can only read final locals.
        final Throwable[] failure = {null};
        final boolean[] done = {false};
        Display.getDisplay(GameMIDlet.instance).callSerially(new Runnable()
        {
            public void run()
            {
                try
                {
                    if (key != 0)
                    {
                        c.keyPressed(key);
                    }
                    for (int i = 0; i < frames; i++)
                    {
                        c.paint(screen.getGraphics());
                    }
                    if (release != 0)
                    {
                        c.keyReleased(release);
                    }
                }
                catch (Throwable t)
                {
                    failure[0] = t;
                }
                synchronized (done)
                {
                    done[0] = true;
                    done.notify();
                }
            }
        });
        // The loop checks done after each wake-up, so a notify sent before the wait began is not
        // missed and spurious wake-ups are ignored.
        synchronized (done)
        {
            while (!done[0])
            {
                done.wait();
            }
        }
        // Errors, assertion failures among them, are thrown again as they are; anything else is
        // thrown as an Exception on the test thread.
        if (failure[0] instanceof Error)
        {
            throw (Error)failure[0];
        }
        if (failure[0] != null)
        {
            throw (Exception)failure[0];
        }
    }

    /**
     * The colour of the last frame painted at x, y.
     */
    static int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking drops the alpha byte, leaving 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    static void frames(int n) throws Exception
    {
        onDisplay(0, n, 0);
    }

    static void hold(int key, int n) throws Exception
    {
        // The key stays down for all n frames and is released after the last.
        onDisplay(key, n, key);
    }

    static void press(int key) throws Exception
    {
        // Press and release come with no frame between them, so only keyPressed and keyReleased
        // see the key.
        onDisplay(key, 0, key);
    }

    /**
     * Paints until the canvas reaches state, at most max frames.
     */
    static void until(int state, int max) throws Exception
    {
        // Stops as soon as the state is reached, so a canvas already there paints nothing; after
        // max frames without it, the assertion fails.
        for (int i = 0; i < max && AtlantisCanvas.currentState != state; i++)
        {
            frames(1);
        }
        org.junit.Assert.assertEquals(state, AtlantisCanvas.currentState);
    }

    /**
     * From the start through the logos, the translator screen and the intro to the title menu.
     */
    static void titleMenu() throws Exception
    {
        // The left soft key on the title opens the main menu.
        until(AtlantisCanvas.STATE_TITLE, 40);
        press(AtlantisCanvas.KEY_SOFT_LEFT);
    }

    /**
     * Title menu item 1, then on until play is free on map 11, each dialog line closed with 5.
     */
    static GameState newGame() throws Exception
    {
        titleMenu();
        // RIGHT moves the cursor from item 0 to item 1, the new game entry.
        press(AtlantisCanvas.KEY_RIGHT);
        press(AtlantisCanvas.KEY_5);
        play();
        return canvas().gameState;
    }

    /**
     * Loads map at entry point entry as a map change does, and plays on; returns the event lines
     * shown as play does.
     */
    static String goTo(int map, int entry) throws Exception
    {
        GameState s = canvas().gameState;
        // heroes[0] stays null until a game is loaded, so a new game is played first.
        if (s.heroes[0] == null)
        {
            newGame();
        }
        s.mapId = (byte)map;
        GameState.entryPoint = (byte)entry;
        // Entering level load with these values set loads that map, as a walk through an exit
        // does.
        AtlantisCanvas.setState(AtlantisCanvas.STATE_LEVEL_LOAD);
        return play();
    }

    /**
     * Paints, closing every dialog line with 5, until play runs with no event pending; returns
     * the content.dat entries of the lines shown, each followed by a comma.
     */
    static String play() throws Exception
    {
        String lines = "";
        for (int i = 0; i < 400; i++)
        {
            // stateFrame above 4 lets a dialog run five frames before 5 is pressed.
            if (AtlantisCanvas.currentState == AtlantisCanvas.STATE_DIALOG
                && AtlantisCanvas.stateFrame > 4)
            {
                // Several presses close one line. Only a press on page 0 with textPageTimer under
                // 18 records it, so each line is listed once.
                if (AtlantisCanvas.textPage == 0 && AtlantisCanvas.textPageTimer < 18)
                {
                    lines += AtlantisCanvas.textIndex + ",";
                }
                press(AtlantisCanvas.KEY_5);
            }
            else if (AtlantisCanvas.currentState == AtlantisCanvas.STATE_PLAY
                     && !canvas().gameState.eventPending)
            {
                return lines;
            }
            frames(1);
        }
        // After 400 frames without free play, the helper fails.
        throw new AssertionError("play did not begin");
    }
}
