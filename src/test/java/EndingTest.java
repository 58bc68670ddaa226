/*
 * Fights the boss of map 34 to the end and follows the ending. storyFinished is set, and a cell
 * transition leads to the end scene and its dialog at text 223. Closing that dialog returns to the
 * main menu with storyFinished cleared.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class EndingTest
{
    @Test
    public void beatingTheBossShowsTextTwoTwentyThreeThenTheTitleMenu() throws Exception
    {
        Phone.goTo(34, 0);
        GameState s = Phone.canvas().gameState;
        Actor boss = null;
        // Scans every camera actor; if several carry IMAGE_BOSS, the last one is used.
        for (int i = 0; i < s.camera.actors.length; i++)
        {
            if (s.camera.actors[i].image == GameState.IMAGE_BOSS)
            {
                boss = s.camera.actors[i];
            }
        }
        // With the hero one tile left of the boss, the RIGHT press turns it to face the boss.
        s.heroes[0].x = boss.x - 16;
        s.heroes[0].y = boss.y;
        Phone.press(AtlantisCanvas.KEY_RIGHT);
        // Hit whenever the boss stands in the tile faced; each hit pushes it back.
        for (int i = 0; i < 300 && !GameState.storyFinished; i++)
        {
            assertEquals(AtlantisCanvas.STATE_PLAY, AtlantisCanvas.currentState);
            // boss.x below hero x + 32 means the boss's left edge lies in the tile the hero faces.
            // With the hero at 100, a boss at 116 is hit and one at 132 is not; while the boss is
            // out of range, the loop only paints frames.
            if (boss.x < s.heroes[0].x + 32)
            {
                Phone.press(AtlantisCanvas.KEY_5);
            }
            Phone.frames(1);
        }
        assertTrue(GameState.storyFinished);
        assertEquals(AtlantisCanvas.STATE_CELL_TRANSITION, AtlantisCanvas.currentState);
        Phone.until(AtlantisCanvas.STATE_END_SCENE, 30);
        Phone.frames(1);
        assertEquals(AtlantisCanvas.STATE_DIALOG, AtlantisCanvas.currentState);
        assertEquals(223, AtlantisCanvas.textIndex);
        // Each line is closed with 5, at most 40 presses, until the dialog state ends.
        for (int i = 0; i < 40 && AtlantisCanvas.currentState == AtlantisCanvas.STATE_DIALOG; i++)
        {
            Phone.press(AtlantisCanvas.KEY_5);
            Phone.frames(1);
        }
        assertEquals(AtlantisCanvas.STATE_MAIN_MENU, AtlantisCanvas.currentState);
        assertFalse(GameState.storyFinished);
    }
}
