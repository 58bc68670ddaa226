/*
 * Keeps at most one media Player, for the current tune. play reuses it when the same tune is asked
 * for, and otherwise closes it and builds a new endlessly looping one from the MIDI resource; stop
 * halts it, and close releases it so the next play starts afresh.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music: plays /<id>.mid in a loop through the phone's media Manager.
 */
public class MusicPlayer
{
    Player player;
    /**
     * -1 before any tune is chosen, so the first play always builds a player.
     */
    int tune = -1;

    public void play(int id)
    {
        // Called on every frame of some screens, so a tune that already plays is left alone.
        if (player != null && tune == id && player.getState() == Player.STARTED)
        {
            return;
        }
        try
        {
            if (player == null || tune != id)
            {
                // The old player is released before the new one is made.
                close();
                tune = id;
                InputStream is = "".getClass().getResourceAsStream("/" + id + ".mid");
                player = Manager.createPlayer(is, "audio/midi");
                // A loop count of -1 repeats without end.
                player.setLoopCount(-1);
            }
            // Also resumes a stopped player of the same tune, since the branch above is skipped
            // for it.
            player.start();
        }
        catch (Exception e)
        {
            // No sound device: the game goes on silently.
            e.printStackTrace();
        }
    }

    public void stop()
    {
        try
        {
            if (player != null)
            {
                player.stop();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void close()
    {
        if (player != null)
        {
            player.close();
            player = null;
        }
    }
}
