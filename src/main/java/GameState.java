/*
 * Holds all play state and drives it in small steps. loadNewGameStep resets the static flags and
 * hero data over five calls; loadLevelStep then reads the map file, builds its actors, rebuilds
 * the heroes from actorData, places the current hero and saves. Each update either steps a pending
 * event's dialog lines or moves the hero, actors and hit effect, then checks pickups, exits and
 * death, handing screen changes to AtlantisCanvas. The static flags and actorData outlive each map
 * load, so syncHeroData must copy hero hp back before leaving a map.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The game world: the map, the party, the map's actors, pickups, exits and the story events.
 * Maps are /map<id>.txt: a line of exits (target map and entry point per exit), a line of NPCs
 * (content.dat entry, icon and portrait per NPC in reading order), then one character per 16-pixel
 * tile.
 */
public class GameState
{
    // 地图图块
    static final int TILE = 16;
    static final char TILE_WALL = '#';
    static final char TILE_HEART = 'H';
    static final char TILE_NPC = 'N';
    static final char TILE_ENEMY = 'E';
    static final char TILE_BOSS = 'B';
    // Exits are 'a', 'b', 'c': exit 0, 1 and 2 of the map's first line.
    static final char TILE_EXIT = 'a';

    // 图像编号
    static final int IMAGE_FLOOR = 10;
    static final int IMAGE_WALL = 11;
    static final int IMAGE_EXIT = 12;
    static final int IMAGE_HERO = 30;
    static final int IMAGE_NPC = 33;
    static final int IMAGE_ENEMY = 34;
    static final int IMAGE_BOSS = 35;
    // The heart of image 112, as the skills page shows it: pickups and the HUD.
    static final byte[] HEART = {45, 42, 13, 12};

    static final int HERO_HP = 3;
    static final int MAX_HP = 6;
    static final int ENEMY_HP = 2;
    static final int BOSS_HP = 6;

    /**
     * mapId indexes itemFlags as mapId - 11, so it must stay within 11..34.
     */
    byte mapId = 11;
    byte previousMapId = 11;
    byte partySize = 1;
    /**
     * placeHero looks for the digit tile '0' plus this value.
     */
    static byte entryPoint = 0;
    /**
     * Must stay below partySize; the KEY_0 switch wraps it modulo partySize.
     */
    static byte currentHero = 0;

    // One byte per map from 11 to 34: its heart is taken.
    static byte[] itemFlags = new byte[24];
    /**
     * The first index is an event id; runEvent sets columns here when an event ends.
     */
    static byte[][] eventFlags = new byte[29][2];
    // A row per hero: column 10 is max hp, column 12 is hp.
    static short[][] actorData = new short[3][13];
    static boolean storyFinished = false;

    Camera camera = new Camera();
    Actor[] heroes = new Actor[3];

    /**
     * While eventPending is true, update does nothing but run the EVENT_LINES rows of eventId.
     */
    int eventId;
    boolean eventPending;
    // The line of the running event reached.
    int eventLine;
    /**
     * Index in camera.actors of the NPC being talked to, or -1 when none.
     */
    int talkingNpc = -1;
    /**
     * Steps already taken by each loader; both loaders pre-increment them.
     */
    int loadProgress;
    int levelLoadProgress;

    /**
     * The lines of each event in order: event id, content.dat entry, icon, portrait.
     */
    static final short[][] EVENT_LINES =
        {
        {0, 0, 10, 0},
        {0, 1, 0, 1},
        {0, 2, 10, 0},
        {2, 3, 1, 2},
        {5, 5, 1, 2},
        {5, 6, 0, 1},
        {10, 10, 2, 3},
        {10, 11, 0, 1},
        {17, 17, 10, 0},
        {17, 18, 0, 1},
        {24, 24, 3, 4},
        {24, 25, 0, 1}};

    /**
     * Lines of the map file: row 0 exits, row 1 NPC entries, rows 2 on the tile grid, so grid line
     * r has its top at (r - 2) * 16 and its bottom at (r - 1) * 16.
     */
    String[] tiles;
    /**
     * Target map and entry point pairs: exit k reads indexes 2k and 2k + 1.
     */
    int[] exits;
    /**
     * Three numbers per NPC, in the reading order of the N tiles.
     */
    int[] npcLines;

    // 主角行走: facing 0 up, 1 down, 2 left, 3 right
    static final int[][] DIRECTIONS = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
    int facing = 1;
    boolean walking;
    /**
     * Frames left in which touching enemies do no harm; set to 20 after each hit.
     */
    int hurtTimer;

    // 攻击效果
    int effectX;
    int effectY;
    /**
     * Index into the effect's frame list, or -1 when no hit effect shows.
     */
    int effectTimer = -1;

    Random random = new Random();

    /**
     * Gives the heroes full starting hp before any loader step runs.
     */
    static
    {
        resetHeroData();
    }

    private static void resetHeroData()
    {
        for (int i = 0; i < actorData.length; i++)
        {
            // A fresh row leaves every other column at 0.
            actorData[i] = new short[13];
            actorData[i][10] = HERO_HP;
            actorData[i][12] = HERO_HP;
        }
    }

    /**
     * One step of a new game a call, so the canvas can draw its bar between them; true at 5.
     */
    public boolean loadNewGameStep()
    {
        // Pre-increment: the first call runs case 1, and calls past 5 repeat the default case and
        // keep returning true.
        switch (++loadProgress)
        {
            case 1:
                itemFlags = new byte[24];
                eventFlags = new byte[29][2];
                break;
            case 2:
                resetHeroData();
                break;
            case 3:
                partySize = 1;
                currentHero = 0;
                break;
            case 4:
                mapId = 11;
                previousMapId = 11;
                entryPoint = 0;
                break;
            default:
                storyFinished = false;
                break;
        }
        return loadProgress >= 5;
    }

    /**
     * One step of loading map mapId a call; true at 6, once the game is saved.
     */
    public boolean loadLevelStep()
    {
        switch (++levelLoadProgress)
        {
            case 1:
                // Must come first: every later step reads tiles.
                tiles = readLines("/map" + mapId + ".txt");
                break;
            case 2:
                buildActors();
                break;
            case 3:
                for (int i = 0; i < heroes.length; i++)
                {
                    // All three heroes are rebuilt even when outside the party, so switching
                    // heroes finds each one with its saved hp.
                    heroes[i] = new Actor(IMAGE_HERO + i, 0, 0);
                    heroes[i].maxHp = actorData[i][10];
                    heroes[i].hp = actorData[i][12];
                }
                break;
            case 4:
                // Needs the heroes built in step 3; only the current hero is moved, and KEY_0
                // later moves the others onto him.
                placeHero();
                break;
            case 5:
                // Width comes from the first grid line, so grid lines are taken to be of equal
                // length; height counts grid lines, e.g. 22 file lines give 20 rows, 320 pixels.
                camera.mapWidth = tiles[2].length() * TILE;
                camera.mapHeight = (tiles.length - 2) * TILE;
                walking = false;
                hurtTimer = 0;
                talkingNpc = -1;
                eventLine = 0;
                effectTimer = -1;
                break;
            default:
                try
                {
                    // Saving is the last step, so the game is saved on entry to every map; a
                    // failure is only printed and loading still completes.
                    AtlantisCanvas.instance.saveGame();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
        return levelLoadProgress >= 6;
    }

    private static String[] readLines(String name)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
        {
            // The resource is looked up through the String class with an absolute path.
            InputStream is = "".getClass().getResourceAsStream(name);
            int b;
            while ((b = is.read()) != -1)
            {
                // Carriage returns are dropped so CRLF files split on newlines just like LF files.
                if (b != '\r')
                {
                    bytes.write(b);
                }
            }
            is.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // trim drops trailing newlines, so no empty last line is counted.
        String text = bytes.toString().trim();
        // Lines are one more than the newlines: "a\nb" gives 2.
        int count = 1;
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) == '\n')
            {
                count++;
            }
        }
        String[] lines = new String[count];
        for (int i = 0; i < count; i++)
        {
            int end = text.indexOf('\n');
            // On the last line indexOf gives -1, so the rest is taken whole; end + 1 is then 0,
            // leaving text unchanged as the loop ends.
            lines[i] = (end < 0) ? text : text.substring(0, end);
            text = text.substring(end + 1);
        }
        return lines;
    }

    /**
     * The whole numbers of a line, in order; the array may hold unused zeros at its end.
     */
    private static int[] numbers(String line)
    {
        // A line of n characters holds at most n numbers, so the array cannot overflow.
        int[] values = new int[line.length()];
        int count = 0;
        // -1 marks "no number in progress", so the first digit starts a fresh number and a
        // non-digit ends it.
        int value = -1;
        for (int i = 0; i <= line.length(); i++)
        {
            // A space past the end closes a number that ends the line.
            char c = (i < line.length()) ? line.charAt(i) : ' ';
            if (c >= '0' && c <= '9')
            {
                // Example for "12 3": '1' gives 1, '2' gives 12, the space stores 12, then '3'
                // gives 3 and the trailing space stores it.
                value = ((value < 0) ? 0 : value * 10) + c - '0';
            }
            else if (value >= 0)
            {
                values[count++] = value;
                value = -1;
            }
        }
        return values;
    }

    private void buildActors()
    {
        exits = numbers(tiles[0]);
        npcLines = numbers(tiles[1]);
        int count = 0;
        // The first pass counts actors to size camera.actors; the second fills it in the same scan
        // order, so n ends equal to count.
        for (int pass = 0; pass < 2; pass++)
        {
            int npc = 0;
            int n = 0;
            for (int r = 2; r < tiles.length; r++)
            {
                for (int c = 0; c < tiles[r].length(); c++)
                {
                    char t = tiles[r].charAt(c);
                    if (t != TILE_NPC && t != TILE_ENEMY && t != TILE_BOSS)
                    {
                        continue;
                    }
                    if (pass == 0)
                    {
                        count++;
                        continue;
                    }
                    // The actor's y is its tile's bottom edge: grid line r ends at (r - 1) * 16.
                    Actor a = new Actor((t == TILE_NPC) ? IMAGE_NPC
                                        : (t == TILE_ENEMY) ? IMAGE_ENEMY : IMAGE_BOSS,
                                        c * TILE, (r - 1) * TILE);
                    if (t == TILE_NPC)
                    {
                        a.state = Actor.STATE_STAND;
                        a.text = npcLines[npc * 3];
                        a.icon = npcLines[npc * 3 + 1];
                        a.portrait = npcLines[npc * 3 + 2];
                        npc++;
                    }
                    else
                    {
                        a.state = Actor.STATE_CHASE;
                        a.hp = (t == TILE_ENEMY) ? ENEMY_HP : BOSS_HP;
                    }
                    camera.actors[n++] = a;
                }
            }
            if (pass == 0)
            {
                camera.actors = new Actor[count];
            }
        }
    }

    private void placeHero()
    {
        Actor hero = heroes[currentHero];
        for (int r = 2; r < tiles.length; r++)
        {
            // '0' + entryPoint is an int holding that digit's character code, which indexOf
            // searches for; when several lines hold the digit, the last one found wins.
            int c = tiles[r].indexOf('0' + entryPoint);
            if (c >= 0)
            {
                hero.x = c * TILE;
                hero.y = (r - 1) * TILE;
            }
        }
    }

    /**
     * The tile under the map pixel x, y; outside the map is wall.
     */
    char tileAt(int x, int y)
    {
        // The two header lines come before the grid, hence + 2: y = 40 is grid row 2, tiles[4].
        int r = y / TILE + 2;
        // Negative x and y are tested first, because integer division rounds -5 / 16 to 0, which
        // would land inside the map.
        if (x < 0 || y < 0 || r >= tiles.length || x / TILE >= tiles[r].length())
        {
            return TILE_WALL;
        }
        return tiles[r].charAt(x / TILE);
    }

    /**
     * Whether actor a may stand with its bottom-left corner at x, y: no wall under its box and no
     * other hero or actor in the way.
     */
    boolean isFree(Actor a, int x, int y)
    {
        // The box spans y - 16 to y - 1 above its bottom edge; a 16 x 16 box touches at most four
        // tiles and each holds one corner, so testing the corners finds every wall.
        if (tileAt(x, y - TILE) == TILE_WALL || tileAt(x + TILE - 1, y - TILE) == TILE_WALL
            || tileAt(x, y - 1) == TILE_WALL || tileAt(x + TILE - 1, y - 1) == TILE_WALL)
        {
            return false;
        }
        Actor hero = heroes[currentHero];
        // Only the current hero blocks, and never himself.
        if (a != hero && hero.overlaps(x, y))
        {
            return false;
        }
        for (int i = 0; i < camera.actors.length; i++)
        {
            Actor b = camera.actors[i];
            // Gone actors no longer block.
            if (b != a && b.state != Actor.STATE_GONE && b.overlaps(x, y))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * One frame of play: a pending event first, else the hero, the actors, the effect, pickups,
     * exits and death.
     */
    public void update()
    {
        // A pending event freezes play: nothing else moves while its lines run.
        if (eventPending)
        {
            runEvent();
            return;
        }
        Actor hero = heroes[currentHero];
        if (walking)
        {
            // The hero moves 4 pixels a frame while a direction key is held; a blocked step is
            // skipped whole, not shortened.
            int x = hero.x + DIRECTIONS[facing][0] * 4;
            int y = hero.y + DIRECTIONS[facing][1] * 4;
            if (isFree(hero, x, y))
            {
                hero.x = x;
                hero.y = y;
            }
        }
        camera.updateView();
        updateActors();
        updateEffects();

        // The tile under the hero's centre.
        char t = tileAt(hero.x + TILE / 2, hero.y - TILE / 2);
        // itemFlags holds one flag per map, so once any heart is taken every H tile of that map is
        // empty; at MAX_HP the heart is used up but gives nothing.
        if (t == TILE_HEART && itemFlags[mapId - 11] == 0)
        {
            itemFlags[mapId - 11] = 1;
            if (hero.maxHp < MAX_HP)
            {
                hero.maxHp++;
                hero.hp++;
            }
        }
        // Example: 'b' on a map whose first line is "12 0 13 1" reads exits[2] and exits[3], going
        // to map 13 at entry 1.
        if (t >= TILE_EXIT && t < TILE_EXIT + 3)
        {
            // The next level load builds the heroes from actorData.
            syncHeroData();
            previousMapId = mapId;
            mapId = (byte)exits[(t - TILE_EXIT) * 2];
            entryPoint = (byte)exits[(t - TILE_EXIT) * 2 + 1];
            AtlantisCanvas.setState(AtlantisCanvas.STATE_CELL_TRANSITION);
        }
        else if (hero.hp <= 0)
        {
            // Death also goes to the transition state; an exit reached on the same frame takes
            // precedence.
            AtlantisCanvas.setState(AtlantisCanvas.STATE_CELL_TRANSITION);
        }
    }

    /**
     * Shows the event's next line, or, past its last line, applies its effect and ends it.
     */
    private void runEvent()
    {
        // line counts the rows of this event seen so far, and the row where it equals eventLine is
        // shown next. Example: eventId 5 with eventLine 1 passes {5, 5, 1, 2} and shows {5, 6, 0,
        // 1}.
        int line = 0;
        for (int i = 0; i < EVENT_LINES.length; i++)
        {
            if (EVENT_LINES[i][0] == eventId && line++ == eventLine)
            {
                // eventPending stays true, so the next runEvent shows the following line.
                talkingNpc = -1;
                eventLine++;
                startScene(EVENT_LINES[i][1], EVENT_LINES[i][2], EVENT_LINES[i][3]);
                return;
            }
        }
        // Reached once every row is shown; the effect applies only once because eventPending is
        // cleared below.
        switch (eventId)
        {
            case 0:
                eventFlags[0][1] = 1;
                break;
            case 5:
                // A larger partySize widens the KEY_0 rotation to the second and third hero.
                partySize = 2;
                break;
            case 10:
                partySize = 3;
                eventFlags[10][0] = 1;
                break;
            case 17:
                eventFlags[10][1] = 1;
                eventFlags[28][1] = 1;
                break;
            default:
                break;
        }
        eventPending = false;
        eventLine = 0;
    }

    public void draw(Graphics g)
    {
        // After this, every call below works in map pixels.
        g.translate(-Camera.originX, -Camera.originY);
        // Black behind maps smaller than the screen.
        SpriteRenderer.drawRect((byte)1, Camera.originX, Camera.originY,
                                AtlantisCanvas.SCREEN_WIDTH, AtlantisCanvas.SCREEN_HEIGHT, true, 20,
                                0, 0);
        // Starts at the tile holding the origin: 37 / 16 * 16 = 32, so a partly visible tile is
        // still drawn.
        for (int y = Camera.originY / TILE * TILE; y < Camera.originY + AtlantisCanvas.SCREEN_HEIGHT
             && y < camera.mapHeight; y += TILE)
        {
            for (int x = Camera.originX / TILE * TILE;
                 x < Camera.originX + AtlantisCanvas.SCREEN_WIDTH && x < camera.mapWidth; x += TILE)
            {
                char t = tileAt(x, y);
                SpriteRenderer.drawImage((t == TILE_WALL) ? IMAGE_WALL
                                         : (t >= TILE_EXIT && t < TILE_EXIT + 3) ? IMAGE_EXIT
                                         : IMAGE_FLOOR, x, y, 20, (byte)0, 1);
                // Uses the same per-map flag as the pickup in update, so a taken heart disappears
                // from the map.
                if (t == TILE_HEART && itemFlags[mapId - 11] == 0)
                {
                    SpriteRenderer.drawRegion(112, x + 1, y + 14, HEART, 36, (byte)0, 2);
                }
            }
        }
        camera.drawObjects();
        Actor hero = heroes[currentHero];
        SpriteRenderer.drawImage(hero.image, hero.x, hero.y, 36, (byte)0, 210);
        // HUD: one heart per hp.
        for (int i = 0; i < hero.hp; i++)
        {
            // Placed from the origin so the hearts stay fixed on screen, each 14 pixels right of
            // the previous one.
            SpriteRenderer.drawRegion(112, Camera.originX + 4 + i * 14, Camera.originY + 16, HEART,
                                      36, (byte)0, 4000);
        }
    }

    /**
     * Enemies and the boss close in on a hero within three tiles and take a heart when they touch
     * him; an actor walking away leaves the map.
     */
    public void updateActors()
    {
        Actor hero = heroes[currentHero];
        // Ticks once per frame before any enemy can strike, so after a hit the next one comes at
        // least 20 frames later.
        if (hurtTimer > 0)
        {
            hurtTimer--;
        }
        for (int i = 0; i < camera.actors.length; i++)
        {
            Actor a = camera.actors[i];
            // dx and dy point from the actor to the hero.
            int dx = hero.x - a.x;
            int dy = hero.y - a.y;
            if (a.state == Actor.STATE_LEAVE)
            {
                // A leaving actor ignores walls and others, moving 2 pixels a frame until it is
                // past a map edge.
                a.x += DIRECTIONS[a.facing][0] * 2;
                a.y += DIRECTIONS[a.facing][1] * 2;
                if (a.x < -TILE || a.y < 0 || a.x > camera.mapWidth
                    || a.y > camera.mapHeight + TILE)
                {
                    a.state = Actor.STATE_GONE;
                }
            }
            else if (a.state == Actor.STATE_CHASE && Math.abs(dx) <= 3 * TILE
                     && Math.abs(dy) <= 3 * TILE)
            {
                // Touching is side by side, where the hero can hit back.
                if (Math.abs(dx) <= TILE && Math.abs(dy) <= TILE
                    && Math.min(Math.abs(dx), Math.abs(dy)) < TILE)
                {
                    // The timer is shared, so all enemies together take at most one heart per 20
                    // frames.
                    if (hurtTimer == 0)
                    {
                        hero.hp--;
                        hurtTimer = 20;
                    }
                }
                else if ((AtlantisCanvas.playTicks & 1) == 0)
                {
                    // A pixel every other frame, along the longer way to the hero.
                    int sx = (Math.abs(dx) > Math.abs(dy)) ? ((dx > 0) ? 1 : -1) : 0;
                    // Example: dx = 30, dy = -10 gives sx = 1, sy = 0; when |dx| equals |dy|, the
                    // actor moves vertically.
                    int sy = (sx == 0) ? ((dy > 0) ? 1 : -1) : 0;
                    // A blocked step is skipped; the other axis is not tried.
                    if (isFree(a, a.x + sx, a.y + sy))
                    {
                        a.x += sx;
                        a.y += sy;
                    }
                }
            }
        }
    }

    /**
     * Queues the hit effect, six frames from image 100 where the last attack landed.
     */
    public void updateEffects()
    {
        // Each shape is a source rect in image 100; frames picks one shape per frame, playing the
        // sequence forward and then back.
        byte[][] shapes = {{0, 18, 5, 5}, {0, 0, 16, 16}, {16, 0, 23, 23}};
        byte[] frames = {0, 1, 2, 2, 1, 0};
        // Runs from 0, set by act, one frame per update, and ends after the sixth frame.
        if (effectTimer >= 0)
        {
            byte[] s = shapes[frames[effectTimer]];
            // Half the width centres it on effectX; adding half the height puts its middle on
            // effectY, since anchor 36 takes y as the bottom edge.
            SpriteRenderer.drawRegion(100, effectX - s[2] / 2, effectY + s[3] / 2, s, 36, (byte)0,
                                      220);
            if (++effectTimer >= frames.length)
            {
                effectTimer = -1;
            }
        }
    }

    public void handleKeyPress(int key)
    {
        Actor hero = heroes[currentHero];
        switch (key)
        {
            // Direction keys only set facing and walking; the step itself happens in update.
            case AtlantisCanvas.KEY_UP:
            case AtlantisCanvas.KEY_2:
                facing = 0;
                walking = true;
                break;
            case AtlantisCanvas.KEY_DOWN:
            case AtlantisCanvas.KEY_8:
                facing = 1;
                walking = true;
                break;
            case AtlantisCanvas.KEY_LEFT:
            case AtlantisCanvas.KEY_4:
                facing = 2;
                walking = true;
                break;
            case AtlantisCanvas.KEY_RIGHT:
            case AtlantisCanvas.KEY_6:
                facing = 3;
                walking = true;
                break;
            case AtlantisCanvas.KEY_FIRE:
            case AtlantisCanvas.KEY_5:
                // The target is the neighbouring tile in the facing direction: facing right from
                // 32, 48 targets 48, 48.
                act(hero.x + DIRECTIONS[facing][0] * TILE, hero.y + DIRECTIONS[facing][1] * TILE);
                break;
            case AtlantisCanvas.KEY_0:
                // The next hero of the party takes the current one's place.
                Actor next = heroes[(currentHero + 1) % partySize];
                // With partySize 1 the modulo picks the current hero again, so nothing changes.
                next.x = hero.x;
                next.y = hero.y;
                // The new hero keeps his own hp; only the position is copied.
                currentHero = (byte)((currentHero + 1) % partySize);
                break;
            default:
                break;
        }
    }

    public void handleKeyRelease()
    {
        // Any key release stops walking, even a key other than the one held.
        walking = false;
    }

    /**
     * Talks to the NPC in the tile faced, whose bottom-left corner is x, y, or else attacks it.
     */
    private void act(int x, int y)
    {
        for (int i = 0; i < camera.actors.length; i++)
        {
            Actor a = camera.actors[i];
            // NPCs come first: facing one starts a talk and no attack is made.
            if (a.state == Actor.STATE_STAND && a.overlaps(x, y))
            {
                talkingNpc = i;
                // An NPC sent away leaves the way the hero faces.
                a.facing = facing;
                startScene(a.text, a.icon, a.portrait);
                return;
            }
        }
        // Half a tile right of and up from the bottom-left corner is the faced tile's centre.
        effectX = x + TILE / 2;
        effectY = y - TILE / 2;
        effectTimer = 0;
        // Every chasing actor overlapping the target is hit, not just the first.
        for (int i = 0; i < camera.actors.length; i++)
        {
            Actor a = camera.actors[i];
            if (a.state != Actor.STATE_CHASE || !a.overlaps(x, y))
            {
                continue;
            }
            // A hit pushes the actor a tile back where there is room.
            int bx = a.x + DIRECTIONS[facing][0] * TILE;
            int by = a.y + DIRECTIONS[facing][1] * TILE;
            // The push happens only if the whole destination is free.
            if (isFree(a, bx, by))
            {
                a.x = bx;
                a.y = by;
            }
            // Enemies start at 2 hp and the boss at 6, so they fall after two and six hits.
            if (--a.hp <= 0)
            {
                a.state = Actor.STATE_GONE;
                if (a.image == IMAGE_BOSS)
                {
                    // Beating the boss ends the story and goes to the transition state.
                    storyFinished = true;
                    AtlantisCanvas.setState(AtlantisCanvas.STATE_CELL_TRANSITION);
                }
            }
        }
    }

    /**
     * Opens the dialog box on content.dat entry text with a speaker icon and a portrait.
     */
    public void startScene(int text, int icon, int portrait)
    {
        // The dialog reads these statics; values beyond short and byte range wrap when cast.
        AtlantisCanvas.textIndex = (short)text;
        AtlantisCanvas.iconIndex = (byte)icon;
        AtlantisCanvas.portraitIndex = (byte)portrait;
        AtlantisCanvas.setState(AtlantisCanvas.STATE_DIALOG);
    }

    public void syncHeroData()
    {
        for (int i = 0; i < heroes.length; i++)
        {
            // Must run before the next level load rebuilds the heroes, or hp changes since the
            // last sync are lost.
            actorData[i][10] = (short)heroes[i].maxHp;
            actorData[i][12] = (short)heroes[i].hp;
        }
    }

    /**
     * A random value from 0 to n - 1.
     */
    public int randomValue(int n)
    {
        // n must be positive; Random.nextInt throws otherwise.
        return random.nextInt(n);
    }
}
