/*
 * Checks that main menu item 5, reached by LEFT wrapping from 0, closes the music at once. The
 * thanks screen follows ten frames later, and the MIDlet ends one frame after that.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(Phone.class)
public class ExitTest
{
    @Test
    public void exitClosesTheMusicThanksAndDestroysTheMIDlet() throws Exception
    {
        AtlantisCanvas c = Phone.canvas();
        Phone.titleMenu();
        Phone.frames(1);
        Phone.press(AtlantisCanvas.KEY_LEFT);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
        Phone.press(AtlantisCanvas.KEY_5);
        // music.player is already null right after the press, before any frame is painted.
        assertNull(c.music.player);
        Phone.frames(10);
        assertEquals(AtlantisCanvas.STATE_THANKS, AtlantisCanvas.currentState);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
        Phone.frames(1);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
    }
}
