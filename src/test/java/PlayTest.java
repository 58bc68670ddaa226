/*
 * Checks walking, blocking, talking and camera scrolling, first on map 11 after a new game and
 * then on map 12.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class PlayTest
{
    @Test
    public void theHeroWalksWhileHeldIsStoppedAndTalks() throws Exception
    {
        GameState s = Phone.newGame();
        Actor hero = s.heroes[0];
        assertEquals(48, hero.x);
        assertEquals(128, hero.y);
        Phone.hold(AtlantisCanvas.KEY_6, 4);
        // Four held frames move the hero from 48 to 64, four pixels a frame; three more frames
        // after the release leave it at 64.
        assertEquals(64, hero.x);
        Phone.frames(3);
        assertEquals(64, hero.x);
        Phone.hold(AtlantisCanvas.KEY_UP, 30);
        // Thirty frames up end at y 32 and forty frames down at y 160, so the hero stops before
        // the frames run out both times.
        assertEquals(32, hero.y);
        Phone.hold(AtlantisCanvas.KEY_8, 40);
        assertEquals(160, hero.y);

        Phone.press(AtlantisCanvas.KEY_5);
        assertEquals(AtlantisCanvas.STATE_DIALOG, AtlantisCanvas.currentState);
        assertEquals("40,", Phone.play());
        assertEquals(Actor.STATE_STAND, s.camera.actors[0].state);

        Phone.goTo(12, 0);
        assertEquals(0, Camera.originX);
        Phone.hold(AtlantisCanvas.KEY_RIGHT, 30);
        assertEquals(152, s.heroes[0].x);
        // At hero x 152 the camera origin is 72, 80 pixels behind the hero; ten more frames bring
        // the origin only to 80.
        assertEquals(72, Camera.originX);
        Phone.hold(AtlantisCanvas.KEY_RIGHT, 10);
        assertEquals(80, Camera.originX);
    }
}
