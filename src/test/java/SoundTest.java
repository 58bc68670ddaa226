/*
 * Checks the sound screen of main menu item 3. Music plays on it, and KEY_8 switches sound off,
 * stops the player and sets yesNoChoice to 1. LEFT switches sound on and restarts the music, and 5
 * returns to the main menu.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class SoundTest
{
    @Test
    public void directionKeysFlipTheSoundAndFiveReturns() throws Exception
    {
        AtlantisCanvas c = Phone.canvas();
        Phone.titleMenu();
        for (int i = 0; i < 3; i++)
        {
            Phone.press(AtlantisCanvas.KEY_RIGHT);
        }
        Phone.press(AtlantisCanvas.KEY_5);
        assertEquals(AtlantisCanvas.STATE_TITLE_SOUND, AtlantisCanvas.currentState);
        Phone.frames(2);
        assertEquals(Player.STARTED, c.music.player.getState());
        // Played on every frame, the tune that already plays is left alone.
        Player tune = c.music.player;
        Phone.frames(2);
        assertSame(tune, c.music.player);
        Phone.press(AtlantisCanvas.KEY_8);
        Phone.frames(2);
        assertFalse(AtlantisCanvas.soundOn);
        assertEquals(1, c.yesNoChoice);
        assertFalse(c.music.player.getState() == Player.STARTED);
        Phone.press(AtlantisCanvas.KEY_LEFT);
        Phone.frames(2);
        assertTrue(AtlantisCanvas.soundOn);
        assertEquals(Player.STARTED, c.music.player.getState());
        Phone.press(AtlantisCanvas.KEY_5);
        assertEquals(AtlantisCanvas.STATE_MAIN_MENU, AtlantisCanvas.currentState);
    }
}
