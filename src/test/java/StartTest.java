/*
 * Follows start-up from the first logo through the translator screen to the title, which waits for
 * the left soft key. It then checks that the main menu cursor wraps both ways.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class StartTest
{
    @Test
    public void logosTranslatorAndIntroLeadToTheTitleMenu() throws Exception
    {
        Phone.canvas();
        assertEquals(AtlantisCanvas.STATE_LOGO_1, AtlantisCanvas.currentState);
        // After '1' and then UP, the canvas is already on the third logo without a painted frame.
        Phone.press('1');
        Phone.press(AtlantisCanvas.KEY_UP);
        assertEquals(AtlantisCanvas.STATE_LOGO_3, AtlantisCanvas.currentState);
        Phone.until(AtlantisCanvas.STATE_TRANSLATOR, 10);
        Phone.until(AtlantisCanvas.STATE_TITLE, 10);
        // By the time the title shows, textBuffer holds 226 entries.
        assertEquals(226, AtlantisCanvas.textBuffer.length);
        Phone.frames(5);
        // Five idle frames leave the title in place.
        assertEquals(AtlantisCanvas.STATE_TITLE, AtlantisCanvas.currentState);
        Phone.press(AtlantisCanvas.KEY_SOFT_LEFT);
        assertEquals(AtlantisCanvas.STATE_MAIN_MENU, AtlantisCanvas.currentState);
        Phone.press(AtlantisCanvas.KEY_LEFT);
        // LEFT from item 0 wraps to 5; after three frames, KEY_6 wraps from 5 back to 0, and
        // animStep starts again at 0.
        assertEquals(5, AtlantisCanvas.stateFrame);
        Phone.frames(3);
        Phone.press(AtlantisCanvas.KEY_6);
        assertEquals(0, AtlantisCanvas.stateFrame);
        assertEquals(0, Phone.canvas().animStep);
    }
}
