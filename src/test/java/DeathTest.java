/*
 * Checks the three choices of the continue screen shown after the current hero loses the last
 * heart. The default reloads the current map with a full hero, DOWN leads back to the main menu,
 * and UP goes to the thanks screen that ends the MIDlet. The die helper drives every death the
 * same way.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(Phone.class)
public class DeathTest
{
    /**
     * Lets an enemy take the current hero's last heart and waits for the continue screen.
     */
    private void die(GameState s) throws Exception
    {
        // The first camera actor is used as the enemy; standing one tile below it with 1 hp, the
        // hero loses the last heart within two frames.
        Actor enemy = s.camera.actors[0];
        Actor hero = s.heroes[GameState.currentHero];
        hero.hp = 1;
        hero.x = enemy.x;
        hero.y = enemy.y + 16;
        Phone.frames(2);
        assertEquals(0, hero.hp);
        assertEquals(AtlantisCanvas.STATE_CELL_TRANSITION, AtlantisCanvas.currentState);
        Phone.until(AtlantisCanvas.STATE_CONTINUE, 30);
    }

    @Test
    public void theContinueScreenReloadsLeavesOrQuits() throws Exception
    {
        AtlantisCanvas c = Phone.canvas();
        GameState s = c.gameState;
        Phone.goTo(13, 0);
        die(s);
        Phone.frames(6);
        // continueTimer counts the frames spent on the continue screen: six frames give 6.
        assertEquals(6, c.continueTimer);
        Phone.press(AtlantisCanvas.KEY_5);
        Phone.play();
        assertEquals(13, s.mapId);
        // The reload restores the hero to 3 hp on map 13.
        assertEquals(3, s.heroes[0].hp);

        die(s);
        Phone.press(AtlantisCanvas.KEY_DOWN);
        Phone.press(AtlantisCanvas.KEY_5);
        assertEquals(AtlantisCanvas.STATE_BACK_TO_OPTIONS, AtlantisCanvas.currentState);
        Phone.until(AtlantisCanvas.STATE_MAIN_MENU, 12);

        // Continue from the main menu resumes play, so a third death can be set up.
        Phone.press(AtlantisCanvas.KEY_5);
        Phone.play();
        die(s);
        Phone.press(AtlantisCanvas.KEY_UP);
        Phone.press(AtlantisCanvas.KEY_5);
        assertEquals(AtlantisCanvas.STATE_THANKS, AtlantisCanvas.currentState);
        // Eleven frames after the thanks screen opens, GameMIDlet is no longer the current MIDlet.
        Phone.frames(11);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
    }
}
