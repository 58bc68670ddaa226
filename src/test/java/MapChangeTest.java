/*
 * Walks across map exits and checks that each change loads the target map, records the previous
 * map and fires the target's events only once, growing the party. walkOut holds a direction and
 * expects a cell transition. It then waits for the location banner and returns the event lines
 * that Phone.play collects.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class MapChangeTest
{
    /**
     * Walks with key until the next map is loaded and returns the event lines shown there.
     */
    private String walkOut(int key, int frames) throws Exception
    {
        Phone.hold(key, frames);
        assertEquals(AtlantisCanvas.STATE_CELL_TRANSITION, AtlantisCanvas.currentState);
        Phone.until(AtlantisCanvas.STATE_LOCATION_BANNER, 60);
        return Phone.play();
    }

    @Test
    public void exitsLoadTheTargetAndFireTheEventsThatGrowTheParty() throws Exception
    {
        Phone.goTo(16, 1);
        GameState s = Phone.canvas().gameState;
        assertEquals("5,6,", walkOut(AtlantisCanvas.KEY_RIGHT, 7));
        assertEquals(14, s.mapId);
        assertEquals(16, s.previousMapId);
        assertEquals(2, s.partySize);
        // Back on map 16 no line shows, and the hero starts at x 304, tile 19.
        assertEquals("", walkOut(AtlantisCanvas.KEY_LEFT, 7));
        assertEquals(16, s.mapId);
        assertEquals(19 * 16, s.heroes[0].x);
        assertEquals("3,", walkOut(AtlantisCanvas.KEY_RIGHT, 7));
        assertEquals(2, s.partySize);

        assertEquals("10,11,", Phone.goTo(19, 1));
        assertEquals(3, s.partySize);
        assertEquals("17,18,", walkOut(AtlantisCanvas.KEY_RIGHT, 7));
        assertEquals(12, s.mapId);
        // Reaching map 12 sets eventFlags[28][1].
        assertEquals(1, GameState.eventFlags[28][1]);
        assertEquals("24,25,", Phone.goTo(29, 0));

        s.heroes[0].hp = 1;
        // KEY_0 switches the current hero. With three heroes, one press goes from 0 to 1 and two
        // more wrap back to 0, and each hero keeps its own hp.
        Phone.press(AtlantisCanvas.KEY_0);
        assertEquals(1, GameState.currentHero);
        assertEquals(3, s.heroes[1].hp);
        Phone.press(AtlantisCanvas.KEY_0);
        Phone.press(AtlantisCanvas.KEY_0);
        assertEquals(0, GameState.currentHero);
        assertEquals(1, s.heroes[0].hp);
    }
}
