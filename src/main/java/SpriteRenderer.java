/*
 * Every draw routine reserves a slot through queue, which records its type, its layer and its own
 * index, then fills that slot's params row; renderCommand later reads the row back by slot index.
 * Text commands also keep their string in texts at the same slot. Rects and arcs share one layout,
 * with a rect passing zero angles. Nothing here lowers commandCount, so the queue grows until
 * whoever flushes it starts over.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Layered draw queue and image cache. Each draw call only queues a command with its layer;
 * AtlantisCanvas.flushDrawQueue sorts commandOrder by commandLayers and renders them through
 * renderCommand. Images are /<id>.png, loaded on first use and kept until released.
 */
public class SpriteRenderer
{
    // 命令类型
    static final byte TYPE_IMAGE = 0;
    static final byte TYPE_RECT = 1;
    static final byte TYPE_ARC = 2;
    static final byte TYPE_TEXT = 4;

    static final int MAX_COMMANDS = 1024;

    public static int commandCount = 0;
    /**
     * Starts in queue order; sorting permutes only this array, leaving the params rows where they
     * are.
     */
    public static int[] commandOrder = new int[MAX_COMMANDS];
    public static int[] commandLayers = new int[MAX_COMMANDS];

    // 命令参数
    static byte[] types = new byte[MAX_COMMANDS];
    // image id, x, y, width, height, source x, source y, anchor, transform or fill, colour,
    // arc start, arc angle
    static int[][] params = new int[MAX_COMMANDS][12];
    /**
     * Indexed by slot like params; only drawText fills it.
     */
    static String[] texts = new String[MAX_COMMANDS];

    /**
     * One cache slot per image id, so ids run from 0 to 127.
     */
    static Image[] images = new Image[128];

    private static int[] queue(byte type, int layer)
    {
        // A full queue drops the command for this frame.
        if (commandCount >= MAX_COMMANDS)
        {
            // The spare array takes the caller's writes and is thrown away, so callers need no
            // check of their own.
            return new int[12];
        }
        types[commandCount] = type;
        // The slot's own index, so a sort of commandOrder still leads to the right params row.
        commandOrder[commandCount] = commandCount;
        commandLayers[commandCount] = layer;
        return params[commandCount++];
    }

    public static void drawImage(int id, int x, int y, int anchor, byte transform, int layer)
    {
        // w = -1 tells renderCommand to use the whole image size.
        drawImageRect(id, x, y, 0, 0, -1, -1, anchor, transform, layer);
    }

    public static void drawRegion(int id, int x, int y, byte[] rect, int anchor, byte transform,
                                  int layer)
    {
        drawImageRect(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, layer);
    }

    public static void drawShortRegion(int id, int x, int y, short[] rect, int anchor,
                                       byte transform, int layer)
    {
        drawImageRect(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, layer);
    }

    /**
     * A width below 0 draws the whole image.
     */
    public static void drawImageRect(int id, int x, int y, int sx, int sy, int w, int h,
                                     int anchor, byte transform, int layer)
    {
        int[] p = queue(TYPE_IMAGE, layer);
        p[0] = id;
        p[1] = x;
        p[2] = y;
        p[3] = w;
        p[4] = h;
        p[5] = sx;
        p[6] = sy;
        p[7] = anchor;
        // renderCommand mirrors the image when transform is 1 and draws it as is for any other
        // value.
        p[8] = transform;
    }

    public static void drawText(byte type, String s, int x, int y, int anchor, int rgb, int layer)
    {
        // The string is stored only when queue will accept the command, keeping texts aligned with
        // the slot it returns.
        if (commandCount < MAX_COMMANDS)
        {
            texts[commandCount] = s;
        }
        // renderCommand draws text only for TYPE_TEXT, so callers pass that type.
        int[] p = queue(type, layer);
        p[1] = x;
        p[2] = y;
        p[7] = anchor;
        p[9] = rgb;
    }

    public static void drawRect(byte type, int x, int y, int w, int h, boolean fill, int anchor,
                                int rgb, int layer)
    {
        // A rect is an arc command with zero angles; renderCommand tells them apart by type.
        drawArc(type, x, y, w, h, 0, 0, fill, anchor, rgb, layer);
    }

    public static void drawArc(byte type, int x, int y, int w, int h, int start, int arc,
                               boolean fill, int anchor, int rgb, int layer)
    {
        int[] p = queue(type, layer);
        p[1] = x;
        p[2] = y;
        p[3] = w;
        p[4] = h;
        p[7] = anchor;
        p[8] = fill ? 1 : 0;
        p[9] = rgb;
        p[10] = start;
        p[11] = arc;
    }

    public static void renderCommand(Graphics g, int i)
    {
        int[] p = params[i];
        int x = p[1];
        int y = p[2];
        int w = p[3];
        int h = p[4];
        int anchor = p[7];
        if (types[i] == TYPE_TEXT)
        {
            g.setColor(p[9]);
            g.drawString(texts[i], x, y, anchor);
            return;
        }
        if (types[i] == TYPE_IMAGE)
        {
            // A missing image skips the command.
            Image img = getImage(p[0]);
            if (img == null)
            {
                return;
            }
            // Example: drawImage of a 16 x 24 image queues w = -1 and draws all 16 x 24 pixels
            // from source 0, 0.
            if (w < 0)
            {
                w = img.getWidth();
                h = img.getHeight();
            }
            // Graphics.drawRegion applies the anchor itself, unlike the rect and arc path below.
            g.drawRegion(img, p[5], p[6], w, h,
                         (p[8] == 1) ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor);
            return;
        }
        // Rects and arcs take the same anchors as images.
        if ((anchor & Graphics.BOTTOM) != 0)
        {
            // fillRect and the arc calls take a top-left corner, so the anchor is applied by hand:
            // a bottom anchor at y = 100 with h = 20 draws from y = 80.
            y -= h;
        }
        else if ((anchor & Graphics.VCENTER) != 0)
        {
            y -= h / 2;
        }
        if ((anchor & Graphics.RIGHT) != 0)
        {
            x -= w;
        }
        else if ((anchor & Graphics.HCENTER) != 0)
        {
            x -= w / 2;
        }
        g.setColor(p[9]);
        if (types[i] == TYPE_RECT)
        {
            if (p[8] == 1)
            {
                g.fillRect(x, y, w, h);
            }
            else
            {
                // In MIDP an outline drawRect covers w + 1 by h + 1 pixels.
                g.drawRect(x, y, w, h);
            }
        }
        else if (p[8] == 1)
        {
            g.fillArc(x, y, w, h, p[10], p[11]);
        }
        else
        {
            g.drawArc(x, y, w, h, p[10], p[11]);
        }
    }

    public static Image getImage(int id)
    {
        // Loaded on first use; a failed load leaves the slot null, so it is tried again on the
        // next call.
        if (images[id] == null)
        {
            try
            {
                images[id] = Image.createImage("/" + id + ".png");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return images[id];
    }

    public static void releaseImage(int id)
    {
        // The next getImage call reloads it from its resource.
        images[id] = null;
    }

    /**
     * Drops every cached image except those in keep.
     */
    public static void releaseImages(int[] keep)
    {
        for (int id = 0; id < images.length; id++)
        {
            boolean kept = false;
            for (int k = 0; k < keep.length; k++)
            {
                // Every entry of keep is checked; duplicate ids in keep do no harm.
                kept |= (keep[k] == id);
            }
            if (!kept)
            {
                images[id] = null;
            }
        }
    }
}
