/**
 * A hero or one of a map's actors: a 16 x 16 figure whose x, y is its bottom-left corner, drawn
 * with anchor 36.
 */
public class Actor
{
    // 角色状态
    static final byte STATE_GONE = 0;
    /**
     * Only chasing actors hurt the hero and take hits; gone actors stay in the array but are
     * skipped by drawing, collision and attacks.
     */
    static final byte STATE_CHASE = 1;
    static final byte STATE_LEAVE = 2;
    static final byte STATE_STAND = 7;

    int x;
    int y;
    /**
     * Heroes load hp and maxHp from GameState.actorData and write them back; enemies use hp alone,
     * as hits left.
     */
    int hp;
    int maxHp;
    int image;
    byte state;
    // The way an actor sent away walks: 0 up, 1 down, 2 left, 3 right.
    int facing;

    // NPC 对话: content.dat entry, speaker icon and portrait
    int text;
    int icon;
    int portrait;

    public Actor(int image, int x, int y)
    {
        this.image = image;
        this.x = x;
        this.y = y;
    }

    /**
     * The figure on the continue screen; frame 1..4 lifts it into place 2 pixels a frame.
     */
    public void drawPortrait(int x, int y, int frame)
    {
        // With anchor 36, y is the bottom edge, so frame 1 draws 6 pixels below y and frame 4
        // draws at y.
        SpriteRenderer.drawImage(image, x, y + 8 - frame * 2, 36, (byte)0, 105);
    }

    /**
     * Example: x = 32 and bx = 47 differ by 15 and overlap; bx = 48 only shares an edge and does
     * not.
     */
    public boolean overlaps(int bx, int by)
    {
        // Both boxes are 16 x 16 with their bottom-left corners at x, y and bx, by.
        return Math.abs(x - bx) < 16 && Math.abs(y - by) < 16;
    }
}
