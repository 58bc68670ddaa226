/**
 * The view on the map: its origin in map pixels, and the map's actors.
 */
public class Camera
{
    /**
     * Static, so every Camera shares one origin; GameState.draw translates by it and places the
     * HUD from it.
     */
    static int originX;
    static int originY;

    // Map size in pixels and the map's actors, handed over by GameState.loadLevelStep.
    int mapWidth;
    int mapHeight;
    /**
     * Starts empty so the draw and collision loops run zero times before a map is loaded.
     */
    Actor[] actors = new Actor[0];

    public static void setOrigin(int x, int y)
    {
        originX = x;
        originY = y;
    }

    /**
     * The origin that centres the 176-pixel view on x, kept inside the map.
     */
    public int clampX(int x)
    {
        // Example with a 320-pixel map: x = 20 gives 20 - 88 = -68, min with 144 keeps -68, max
        // gives 0. On a map narrower than the screen the upper bound is negative and the result is
        // always 0.
        return Math.max(0, Math.min(x - AtlantisCanvas.SCREEN_WIDTH / 2,
                                    mapWidth - AtlantisCanvas.SCREEN_WIDTH));
    }

    public int clampY(int y)
    {
        return Math.max(0, Math.min(y - AtlantisCanvas.SCREEN_HEIGHT / 2,
                                    mapHeight - AtlantisCanvas.SCREEN_HEIGHT));
    }

    /**
     * Centres the view on the current hero, as the level load does.
     */
    public void updateView()
    {
        Actor hero = AtlantisCanvas.instance.gameState.heroes[GameState.currentHero];
        // hero.x + 8 is the figure's centre column; since y is the bottom edge, hero.y - 4 lies in
        // the lower half of the figure.
        originX = clampX(hero.x + 8);
        originY = clampY(hero.y - 4);
    }

    public void drawObjects()
    {
        for (int i = 0; i < actors.length; i++)
        {
            // Gone actors keep their slot so indexes such as talkingNpc stay valid; they are only
            // skipped.
            if (actors[i].state != Actor.STATE_GONE)
            {
                SpriteRenderer.drawImage(actors[i].image, actors[i].x, actors[i].y, 36, (byte)0,
                                         200);
            }
        }
    }

    /**
     * 7 stands and can be talked to, 2 walks away until off the map. An index with no actor is
     * ignored.
     */
    public void setActorState(int i, byte state)
    {
        if (i >= 0 && i < actors.length)
        {
            actors[i].state = state;
        }
    }
}
