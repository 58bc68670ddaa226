/*
 * Drives the in-game menu, opened with the right soft key from play, through its four items. Item
 * 0 resumes play, 1 opens paged help, 2 opens the sound switch and 3 leaves to the main menu. The
 * choose helper opens the menu, waits for its opening animation, moves the cursor and confirms,
 * then paints six more frames.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class InGameMenuTest
{
    /**
     * Opens the in-game menu from play, chooses item and lets the menu close.
     */
    private void choose(int item) throws Exception
    {
        Phone.press(AtlantisCanvas.KEY_SOFT_RIGHT);
        assertEquals(AtlantisCanvas.STATE_GAME_MENU, AtlantisCanvas.currentState);
        // Six frames carry menuAnimStep past 5, which the assertion requires before the cursor is
        // moved.
        Phone.frames(6);
        assertTrue(Phone.canvas().menuAnimStep > 5);
        for (int i = 0; i < item; i++)
        {
            Phone.press(AtlantisCanvas.KEY_DOWN);
        }
        Phone.press(AtlantisCanvas.KEY_5);
        // The six frames after the choice let the menu close, so the caller sees the state the
        // item leads to.
        Phone.frames(6);
    }

    @Test
    public void theMenuResumesShowsHelpTogglesSoundAndLeaves() throws Exception
    {
        Phone.newGame();
        choose(0);
        assertEquals(AtlantisCanvas.STATE_PLAY, AtlantisCanvas.currentState);

        choose(1);
        assertEquals(AtlantisCanvas.STATE_GAME_HELP, AtlantisCanvas.currentState);
        Phone.frames(1);
        // LEFT on the first help page stays at page 0, and five RIGHT presses stop at page 3: the
        // pages are clamped, not wrapped.
        Phone.press(AtlantisCanvas.KEY_LEFT);
        assertEquals(0, AtlantisCanvas.stateFrame);
        for (int i = 0; i < 5; i++)
        {
            Phone.press(AtlantisCanvas.KEY_RIGHT);
        }
        assertEquals(3, AtlantisCanvas.stateFrame);
        // The right soft key returns from help to the in-game menu, where 5 leads back to play
        // within six frames.
        Phone.press(AtlantisCanvas.KEY_SOFT_RIGHT);
        assertEquals(AtlantisCanvas.STATE_GAME_MENU, AtlantisCanvas.currentState);
        Phone.frames(6);
        Phone.press(AtlantisCanvas.KEY_5);
        Phone.until(AtlantisCanvas.STATE_PLAY, 6);

        choose(2);
        assertEquals(AtlantisCanvas.STATE_GAME_SOUND, AtlantisCanvas.currentState);
        // RIGHT on the sound screen switches the sound off.
        Phone.press(AtlantisCanvas.KEY_RIGHT);
        assertFalse(AtlantisCanvas.soundOn);
        Phone.press(AtlantisCanvas.KEY_SOFT_RIGHT);
        assertEquals(AtlantisCanvas.STATE_GAME_MENU, AtlantisCanvas.currentState);
        Phone.frames(6);
        Phone.press(AtlantisCanvas.KEY_5);
        Phone.until(AtlantisCanvas.STATE_PLAY, 6);

        choose(3);
        Phone.until(AtlantisCanvas.STATE_MAIN_MENU, 12);
    }
}
