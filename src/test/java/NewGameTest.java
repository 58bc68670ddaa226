/*
 * Follows a new game from main menu item 1 to the three intro lines of map 11, checking the
 * counters and timing of each stage. The stages run through the load screen, level load, ring
 * burst and location banner. Leaving to map 12 and returning checks that the intro event is not
 * pending again.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class NewGameTest
{
    @Test
    public void newGameLoadsMapElevenAndPlaysTheIntroEventOnce() throws Exception
    {
        AtlantisCanvas c = Phone.canvas();
        GameState s = c.gameState;
        Phone.titleMenu();
        Phone.press(AtlantisCanvas.KEY_RIGHT);
        Phone.press(AtlantisCanvas.KEY_5);
        assertEquals(AtlantisCanvas.STATE_NEW_GAME, AtlantisCanvas.currentState);
        Phone.frames(4);
        // loadProgress rises by one per painted frame of the new-game screen: four frames give 4.
        assertEquals(4, s.loadProgress);
        // The green bar, 2 pixels high, stands on y = 180: anchor 36 puts its bottom there.
        assertEquals(0x00ff00, Phone.pixel(10, 179));
        assertEquals(0, Phone.pixel(10, 180));
        // The fifth frame ends the new-game load and switches to level load.
        Phone.frames(1);
        assertEquals(AtlantisCanvas.STATE_LEVEL_LOAD, AtlantisCanvas.currentState);
        Phone.frames(5);
        // levelLoadProgress counts the same way, and one frame after it reaches 5 the ring burst
        // starts.
        assertEquals(5, s.levelLoadProgress);
        Phone.frames(1);
        assertEquals(AtlantisCanvas.STATE_RING_BURST, AtlantisCanvas.currentState);
        Phone.until(AtlantisCanvas.STATE_LOCATION_BANNER, 11);
        assertEquals(11, s.mapId);
        // The banner lasts thirteen more frames, and the frame after that sets eventPending for
        // the intro.
        Phone.frames(13);
        assertEquals(AtlantisCanvas.STATE_LOCATION_BANNER, AtlantisCanvas.currentState);
        Phone.frames(1);
        assertTrue(s.eventPending);

        for (int line = 0; line < 3; line++)
        {
            // Each intro line, 0 to 2 in order, opens a dialog within two frames.
            Phone.until(AtlantisCanvas.STATE_DIALOG, 2);
            assertEquals(line, AtlantisCanvas.textIndex);
            Phone.frames(5);
            // The first 5 sets textPageTimer to 18, the second makes textPage 2, and two more
            // finish the line.
            Phone.press(AtlantisCanvas.KEY_5);
            assertEquals(18, AtlantisCanvas.textPageTimer);
            Phone.press(AtlantisCanvas.KEY_5);
            assertEquals(2, AtlantisCanvas.textPage);
            Phone.press(AtlantisCanvas.KEY_5);
            Phone.press(AtlantisCanvas.KEY_5);
            assertTrue(AtlantisCanvas.textFinished);
            Phone.until(AtlantisCanvas.STATE_PLAY, 6);
        }
        Phone.frames(1);
        assertFalse(s.eventPending);
        assertEquals(AtlantisCanvas.STATE_PLAY, AtlantisCanvas.currentState);

        // Out to map 12 and back: the intro does not play again.
        Phone.hold(AtlantisCanvas.KEY_RIGHT, 32);
        Phone.until(AtlantisCanvas.STATE_PLAY, 80);
        assertEquals(12, s.mapId);
        Phone.hold(AtlantisCanvas.KEY_LEFT, 8);
        Phone.until(AtlantisCanvas.STATE_PLAY, 80);
        assertEquals(11, s.mapId);
        assertFalse(s.eventPending);
    }
}
