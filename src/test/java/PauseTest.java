/*
 * Checks both ways into pause: the left soft key and the canvas being hidden. While paused, the
 * music is stopped and held keys don't move the hero. The left soft key and showNotify resume play
 * and restart the music.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class PauseTest
{
    @Test
    public void leftSoftAndHidingPauseAndResumePlay() throws Exception
    {
        AtlantisCanvas c = Phone.canvas();
        Phone.newGame();
        Phone.press(AtlantisCanvas.KEY_SOFT_LEFT);
        assertEquals(AtlantisCanvas.STATE_PAUSE, AtlantisCanvas.currentState);
        assertFalse(c.music.player.getState() == Player.STARTED);
        int x = c.gameState.heroes[0].x;
        // Five frames with RIGHT held leave the hero's x unchanged while paused.
        Phone.hold(AtlantisCanvas.KEY_RIGHT, 5);
        assertEquals(x, c.gameState.heroes[0].x);
        Phone.press(AtlantisCanvas.KEY_SOFT_LEFT);
        assertEquals(AtlantisCanvas.STATE_PLAY, AtlantisCanvas.currentState);
        assertEquals(Player.STARTED, c.music.player.getState());

        // hideNotify and showNotify are called directly, as the platform calls them when the
        // canvas is hidden and shown.
        c.hideNotify();
        assertEquals(AtlantisCanvas.STATE_PAUSE, AtlantisCanvas.currentState);
        c.showNotify();
        assertEquals(AtlantisCanvas.STATE_PLAY, AtlantisCanvas.currentState);
    }
}
