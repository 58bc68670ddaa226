/*
 * Checks that the about screen keeps showing through ten frames and a press of 5, and that only
 * the right soft key takes it back to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class AboutTest
{
    @Test
    public void aboutShowsTheCreditsUntilRightSoft() throws Exception
    {
        Phone.titleMenu();
        // From item 0 the first LEFT wraps the cursor to item 5, and the second lands on item 4,
        // the about entry.
        Phone.press(AtlantisCanvas.KEY_LEFT);
        Phone.press(AtlantisCanvas.KEY_LEFT);
        Phone.press(AtlantisCanvas.KEY_5);
        assertEquals(AtlantisCanvas.STATE_ABOUT, AtlantisCanvas.currentState);
        Phone.frames(10);
        Phone.press(AtlantisCanvas.KEY_5);
        assertEquals(AtlantisCanvas.STATE_ABOUT, AtlantisCanvas.currentState);
        Phone.press(AtlantisCanvas.KEY_SOFT_RIGHT);
        assertEquals(AtlantisCanvas.STATE_MAIN_MENU, AtlantisCanvas.currentState);
    }
}
