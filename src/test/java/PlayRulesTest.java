/*
 * Checks single play rules on chosen maps: a guard that leaves after talking, enemies pushed back
 * and removed after two hits, an enemy's touch costing one heart, and a heart raising max hp once
 * per map. Each test jumps with Phone.goTo and uses place to set the hero next to its target and
 * turn it with a key press.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Phone.class)
public class PlayRulesTest
{
    /**
     * Puts the current hero at x, y facing the way key walks.
     */
    private Actor place(GameState s, int x, int y, int key) throws Exception
    {
        Actor hero = s.heroes[GameState.currentHero];
        hero.x = x;
        hero.y = y;
        // No frame is painted for the press, so the hero keeps the given position.
        Phone.press(key);
        return hero;
    }

    private Actor firstEnemy(GameState s)
    {
        for (int i = 0; i < s.camera.actors.length; i++)
        {
            if (s.camera.actors[i].image == GameState.IMAGE_ENEMY)
            {
                return s.camera.actors[i];
            }
        }
        // Returns null when no camera actor carries IMAGE_ENEMY.
        return null;
    }

    @Test
    public void theSeventhActorOfMapTwelveWalksAwayAndOpensTheWayToTwentyOne() throws Exception
    {
        Phone.goTo(12, 0);
        GameState s = Phone.canvas().gameState;
        // The seventh camera actor of map 12 is the guard; the hero stands one tile above it,
        // facing down.
        Actor guard = s.camera.actors[6];
        place(s, guard.x, guard.y - 16, AtlantisCanvas.KEY_DOWN);
        Phone.hold(AtlantisCanvas.KEY_DOWN, 3);
        // Three held frames don't move the hero, because the guard blocks the tile below.
        assertEquals(guard.y - 16, s.heroes[0].y);
        Phone.press(AtlantisCanvas.KEY_5);
        assertEquals("42,", Phone.play());
        assertEquals(Actor.STATE_LEAVE, guard.state);
        Phone.frames(60);
        assertEquals(Actor.STATE_GONE, guard.state);
        // With the guard gone, 24 frames of walking down lead to map 21.
        Phone.hold(AtlantisCanvas.KEY_DOWN, 24);
        Phone.play();
        assertEquals(21, s.mapId);
    }

    @Test
    public void anEnemyHitIsPushedBackAndGoneAfterTwoHits() throws Exception
    {
        Phone.goTo(13, 0);
        GameState s = Phone.canvas().gameState;
        Actor enemy = firstEnemy(s);
        place(s, enemy.x - 16, enemy.y, AtlantisCanvas.KEY_RIGHT);
        int x = enemy.x;
        // The first hit puts the enemy in STATE_CHASE and pushes it one tile, 16 pixels, away.
        Phone.press(AtlantisCanvas.KEY_5);
        assertEquals(Actor.STATE_CHASE, enemy.state);
        assertEquals(x + 16, enemy.x);
        // After five frames a second hit removes the enemy.
        Phone.frames(5);
        Phone.press(AtlantisCanvas.KEY_5);
        assertEquals(Actor.STATE_GONE, enemy.state);
    }

    @Test
    public void anEnemyTouchingTheHeroTakesOneHeart() throws Exception
    {
        Phone.goTo(15, 0);
        GameState s = Phone.canvas().gameState;
        Actor enemy = firstEnemy(s);
        // One tile below the enemy, ten frames cost exactly one heart, not one per frame.
        Actor hero = place(s, enemy.x, enemy.y + 16, AtlantisCanvas.KEY_0);
        int hp = hero.hp;
        Phone.frames(10);
        assertEquals(hp - 1, hero.hp);
    }

    @Test
    public void aHeartRaisesMaxHpOncePerMap() throws Exception
    {
        Phone.goTo(13, 0);
        GameState s = Phone.canvas().gameState;
        int r = 2;
        // Finds the row of the heart tile 'H', starting at row 2.
        while (s.tiles[r].indexOf('H') < 0)
        {
            r++;
        }
        Actor hero = s.heroes[GameState.currentHero];
        int max = hero.maxHp;
        // Standing on the heart twice raises maxHp only the first time.
        for (int i = 0; i < 2; i++)
        {
            place(s, s.tiles[r].indexOf('H') * 16, (r - 1) * 16, AtlantisCanvas.KEY_0);
            Phone.frames(1);
            assertEquals(max + 1, hero.maxHp);
        }
        // The map's item flag, at index 13 - 11 = 2, records the taken heart.
        assertEquals(1, GameState.itemFlags[13 - 11]);
    }
}
