/*
 * Walks through the options menu, main menu item 2, and its four screens: a story that scrolls by
 * frame, hero pages, skill pages and the controls. The open helper moves the cursor down until
 * stateFrame equals the wanted item, confirms with 5 and requires the target state within six
 * frames. The right soft key returns to options and, from options, to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class OptionsTest
{
    /**
     * Opens options item item from the open options menu and checks the screen it leads to.
     */
    private void open(int item, int state) throws Exception
    {
        // Inside the options menu stateFrame holds the cursor item, so the loop stops on the
        // wanted entry.
        while (AtlantisCanvas.stateFrame != item)
        {
            Phone.press(AtlantisCanvas.KEY_DOWN);
        }
        Phone.press(AtlantisCanvas.KEY_5);
        Phone.until(state, 6);
    }

    @Test
    public void optionsOpenTheStoryCharactersSkillsAndControls() throws Exception
    {
        AtlantisCanvas c = Phone.canvas();
        Phone.titleMenu();
        Phone.press(AtlantisCanvas.KEY_RIGHT);
        Phone.press(AtlantisCanvas.KEY_RIGHT);
        Phone.press(AtlantisCanvas.KEY_5);
        assertEquals(AtlantisCanvas.STATE_OPTIONS, AtlantisCanvas.currentState);
        // Six frames of opening animation bring menuStep past 5 before any item is chosen.
        Phone.frames(6);
        assertTrue(c.menuStep > 5);

        open(0, AtlantisCanvas.STATE_STORY);
        Phone.frames(30);
        // storyScroll advances by one per frame: thirty frames give 30.
        assertEquals(30, c.storyScroll);
        Phone.press(AtlantisCanvas.KEY_SOFT_RIGHT);
        assertEquals(AtlantisCanvas.STATE_OPTIONS, AtlantisCanvas.currentState);

        // After each return to options, six frames are painted before the next item is opened.
        Phone.frames(6);
        open(1, AtlantisCanvas.STATE_HEROES);
        // LEFT on the first hero page wraps to page 2, the last of three.
        Phone.press(AtlantisCanvas.KEY_LEFT);
        assertEquals(2, AtlantisCanvas.stateFrame);
        Phone.press(AtlantisCanvas.KEY_UP);
        // UP sets showSecondText on the hero screen.
        assertTrue(c.showSecondText);
        Phone.frames(2);
        Phone.press(AtlantisCanvas.KEY_SOFT_RIGHT);

        Phone.frames(6);
        open(2, AtlantisCanvas.STATE_SKILLS);
        for (int page = 1; page <= 5; page++)
        {
            Phone.press(AtlantisCanvas.KEY_RIGHT);
            Phone.frames(1);
            // RIGHT steps through the five skill pages and wraps: pages 1 to 4, then 5 % 5 = 0.
            assertEquals(page % 5, AtlantisCanvas.stateFrame);
        }
        Phone.press(AtlantisCanvas.KEY_SOFT_RIGHT);

        Phone.frames(6);
        open(3, AtlantisCanvas.STATE_CONTROLS);
        Phone.frames(2);
        Phone.press(AtlantisCanvas.KEY_SOFT_RIGHT);
        assertEquals(AtlantisCanvas.STATE_OPTIONS, AtlantisCanvas.currentState);

        Phone.press(AtlantisCanvas.KEY_SOFT_RIGHT);
        Phone.until(AtlantisCanvas.STATE_MAIN_MENU, 6);
    }
}
