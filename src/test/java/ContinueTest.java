/*
 * Plays through a save and a reset, then checks that Continue restores the saved run. Before any
 * save, Continue behaves like a new game on map 11. After a heart on map 19 and a walk into map
 * 12, a new-game reset shrinks the party to one. Continue must then bring back map 12 with its
 * previous map, party, current hero, flags and hearts.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class ContinueTest
{
    @Test
    public void continueResumesTheLastLevelLoadsSave() throws Exception
    {
        AtlantisCanvas c = Phone.canvas();
        GameState s = c.gameState;
        Phone.titleMenu();
        // No save yet: Continue starts on map 11.
        Phone.press(AtlantisCanvas.KEY_5);
        assertEquals("0,1,2,", Phone.play());
        assertEquals(11, s.mapId);

        Phone.goTo(19, 1);
        Phone.press(AtlantisCanvas.KEY_0);
        Actor hero = s.heroes[1];
        int r = 2;
        // Finds the first tile row from 2 that holds an 'H'; the hero is set on it at x column *
        // 16 and y (r - 1) * 16.
        while (s.tiles[r].indexOf('H') < 0)
        {
            r++;
        }
        hero.x = s.tiles[r].indexOf('H') * 16;
        hero.y = (r - 1) * 16;
        Phone.frames(1);
        hero.hp = 2;
        // With 2 hp left, the hero goes to x 240, and walking right for seven frames leaves map 19
        // for map 12; Continue later restores the state on arrival there.
        hero.x = 15 * 16;
        hero.y = 160;
        Phone.hold(AtlantisCanvas.KEY_RIGHT, 7);
        Phone.play();
        assertEquals(12, s.mapId);

        // A restart: the run is reset as a new game resets it.
        while (!s.loadNewGameStep())
        {
        }
        // The loop leaves loadProgress at its last step, so it is set back to 0 before the menus
        // are driven again.
        s.loadProgress = 0;
        Phone.press(AtlantisCanvas.KEY_SOFT_RIGHT);
        Phone.frames(6);
        // Three DOWN presses move the in-game menu to item 3, the entry that leaves to the main
        // menu.
        for (int i = 0; i < 3; i++)
        {
            Phone.press(AtlantisCanvas.KEY_DOWN);
        }
        Phone.press(AtlantisCanvas.KEY_5);
        Phone.until(AtlantisCanvas.STATE_MAIN_MENU, 20);
        assertEquals(1, s.partySize);

        Phone.press(AtlantisCanvas.KEY_5);
        Phone.play();
        assertEquals(12, s.mapId);
        assertEquals(19, s.previousMapId);
        assertEquals(3, s.partySize);
        assertEquals(1, GameState.currentHero);
        assertEquals(1, GameState.eventFlags[10][0]);
        // itemFlags is indexed by map id minus 11, so map 19 uses entry 8.
        assertEquals(1, GameState.itemFlags[19 - 11]);
        // maxHp 4 comes from the heart taken on map 19, and hp 2 is the value set before the map
        // change.
        assertEquals(4, s.heroes[1].maxHp);
        assertEquals(2, s.heroes[1].hp);
    }
}
