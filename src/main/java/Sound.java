/*
 * Plays sound effects and music through MIDP Media players, with one pending sound chosen by
 * priority. requestSound filters a request by the mute flag, GameCanvas.interrupted and
 * options[0], then stores its id in pendingSound if its priority is high enough. A later
 * playPending call starts that id and clears the slot. In array mode it reuses players built by
 * preload and loadPending; in per-request mode it builds a fresh player from a resource or from
 * midiData. The static fields playing, currentSound and currentPriority are shared by all methods,
 * and playerUpdate resets them when media ends so new requests can win again.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class Sound implements PlayerListener
{
  /**
   * Priority per sound id. requestSound replaces the pending sound only when the new priority is
   * at least currentPriority; with currentPriority 3, id 0 (priority 2) is dropped while id 11
   * (priority 5) becomes pending.
   */
  public static final byte[] soundPriority =
  {
    0x02, 0x02, 0x01, 0x02, 0x03, 0x02, 0x03, 0x02,
    0x02, 0x01, 0x02, 0x05, 0x02, 0x05, 0x03, 0x06,
    0x06, 0x06, 0x01, 0x01, 0x01, 0x06, 0x01
  };

  /**
   * Format flag per id: 1 loads "/<id>.wav" as audio/x-wav and 0 loads "/m<id>.mid" as audio/midi.
   * requestSound also compares it with options[0].
   */
  public static byte[] soundIsWav =
  {
    0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01,
    0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x00,
    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
  };

  /**
   * Only one sound can be pending; -1 means none, and playPending resets it to -1.
   */
  private static int pendingSound = -1;
  public static boolean playing = false;
  public static int currentSound;
  public static int lastSound;
  /**
   * Set to -1 on stop or end of media, so any request passes the check, since every table priority
   * is at least 1.
   */
  public static int currentPriority = 0;

  private Player[] players;
  private Player currentPlayer;
  /**
   * false plays from the preloaded players array; true creates, plays and closes one player per
   * request.
   */
  public boolean playerPerRequest = false;

  /**
   * Matches the 23 entries of each per-id table.
   */
  private static int playerSlots = 23;

  public static boolean requestAllowed = false;
  public static boolean muteSfx = false;

  /**
   * In midiMode an entry of 1 or less means the id has no data in midiData and plays nothing.
   */
  public static short[] trackLengths =
  {
    0x0146, 0x00A6, 0x0001, 0x0001, 0x009A, 0x0001, 0x00AA, 0x043A,
    0x0001, 0x00E9, 0x0418, 0x00A1, 0x0001, 0x00FB, 0x00C0, 0x00ED,
    0x01D3, 0x0172, 0x19A9, 0x1271, 0x1A63, 0x016B, 0x03CC
  };

  public static byte[][] midiData;
  public static boolean midiMode = false;

  public void playPending()
  {
    if (Layout.muted)
    {
      return;
    }

    // While options[0] is 2, no sound is started.
    if (GameCanvas.options[0] == 2)
    {
      return;
    }

    if (!playerPerRequest)
    {
      if (pendingSound >= 0)
      {
        // Playback restarts unless this same id is still STARTED. players[lastSound] is read
        // first, so preload(0, …) must have allocated the array.
        if (players[lastSound].getState() == Player.STARTED && pendingSound == currentSound)
        {
          // same sound still playing, do nothing
        }
        else
        {
          // stop current sound if playing
          if (playing)
          {
            try
            {
              if (players[lastSound] != null)
              {
                players[lastSound].stop();
                // Prefetching after stop keeps the stopped player ready for its next start.
                players[lastSound].prefetch();
              }
              playing = false;
              currentPriority = -1;
            }
            catch (Exception ex)
            {
            }
          }

          // start new sound
          try
          {
            // Rewinding makes a repeated request play from the beginning.
            players[pendingSound].setMediaTime(0);
            players[pendingSound].start();

            playing = true;
            currentSound = pendingSound;
            lastSound = pendingSound;
            currentPriority = soundPriority[pendingSound];
          }
          catch (Exception ex)
          {
          }
        }
      }
    }
    else
    {
      // create a player for each request
      if (pendingSound >= 0)
      {
        if (currentPlayer != null && currentPlayer.getState() == Player.STARTED && pendingSound == currentSound)
        {
          // do nothing
        }
        else
        {
          try
          {
            // stop current
            if (playing && currentPlayer != null)
            {
              currentPlayer.stop();
              // The old player is released and closed before the next is created, so at most one
              // per-request player exists.
              currentPlayer.deallocate();
              currentPlayer.removePlayerListener(this);
              currentPlayer.close();
              playing = false;
            }

            if (midiMode)
            {
              // create player from pre-extracted midi data
              if (trackLengths[pendingSound] > 1)
              {
                ByteArrayInputStream bin = new ByteArrayInputStream(midiData[pendingSound]);
                currentPlayer = Manager.createPlayer(bin, "audio/midi");
                currentPlayer.addPlayerListener(this);
                currentPlayer.realize();
                bin.close();
                bin = null;
              }
              else
              {
                // An id without extracted data stays silent.
                currentPriority = -1;
                // Cleared here because this return skips the reset at the end of the method.
                pendingSound = -1;
                return;
              }
            }
            else
            {
              InputStream in;

              // check if we should use midi or wav
              if (muteSfx || soundIsWav[pendingSound] == 0)
              {
                // use MIDI
                System.gc();
                in = getClass().getResourceAsStream("/m" + pendingSound + ".mid");
                currentPlayer = Manager.createPlayer(in, "audio/midi");
              }
              else
              {
                // use WAV
                System.gc();
                in = getClass().getResourceAsStream("/" + pendingSound + ".wav");
                currentPlayer = Manager.createPlayer(in, "audio/x-wav");
              }

              currentPlayer.addPlayerListener(this);
              currentPlayer.realize();
              in.close();
              in = null;
            }

            // start playback
            currentPlayer.prefetch();
            currentPlayer.start();

            playing = true;
            currentSound = pendingSound;
            currentPriority = soundPriority[pendingSound];
          }
          catch (Exception ex)
          {
            // A failure is only logged; pendingSound is still cleared below, so the request is not
            // retried.
            System.err.println("sound issue!!");
          }
        }
      }
    }

    // Cleared on every path that reaches here, including when the same sound was left playing.
    pendingSound = -1;
  }

  public void stopWav()
  {
    if (Layout.muted)
    {
      return;
    }

    // Acts only while sound 9 is current and options[0] is 0.
    if (currentSound != 9)
    {
      return;
    }

    if (GameCanvas.options[0] != 0)
    {
      return;
    }

    if (playing)
    {
      try
      {
        if (!playerPerRequest)
        {
          players[lastSound].stop();
        }
        else
        {
          // In per-request mode this stops the current player only if it is WAV-flagged.
          if (currentPlayer != null && soundIsWav[currentSound] == 1)
          {
            currentPlayer.stop();
            currentPlayer.deallocate();
            currentPlayer.close();
          }
        }
      }
      catch (Exception ex)
      {
      }

      // State is reset even when stop threw, so the next request is not blocked by a stale
      // priority.
      playing = false;
      currentPriority = -1;
      currentSound = -1;
    }
  }

  /**
   * The caller has to set GameCanvas.interrupted before calling; otherwise this returns early
   * unless options[0] is 1.
   */
  public void stopMidi()
  {
    if (Layout.muted)
    {
      return;
    }

    // Acts only when interrupted is set or options[0] is 1.
    if (!GameCanvas.interrupted && GameCanvas.options[0] != 1)
    {
      return;
    }

    if (playing)
    {
      try
      {
        if (!playerPerRequest)
        {
          players[lastSound].stop();
        }
        else
        {
          if (currentPlayer != null)
          {
            currentPlayer.stop();
            currentPlayer.deallocate();
            currentPlayer.close();
          }
        }
      }
      catch (Exception ex)
      {
      }

      playing = false;
      currentPriority = -1;
      currentSound = -1;
    }
  }

  public void requestSound(int soundId)
  {
    if (Layout.muted)
    {
      return;
    }

    // Requests made while interrupted is set are dropped, not queued.
    if (GameCanvas.interrupted)
    {
      return;
    }

    if (GameCanvas.options[0] == 2)
    {
      return;
    }

    // The request proceeds when the sound option differs from the sound's WAV flag, or the id is
    // one of 15, 16, 17, 21, 22.
    requestAllowed = GameCanvas.options[0] != soundIsWav[soundId];

    if (soundId == 15 || soundId == 16 || soundId == 17 || soundId == 21 || soundId == 22)
    {
      requestAllowed = true;
    }

    // Example: with options[0] 0, id 3 (flag 1) passes; with options[0] 1 it is dropped. Id 15
    // (flag 0) passes even with options[0] 0 because it is listed above.
    if (!requestAllowed)
    {
      return;
    }

    // check if new sound has equal or higher priority
    if (soundPriority[soundId] >= currentPriority)
    {
      currentPriority = soundPriority[soundId];
      // A request of equal priority also wins, so the latest of several same-priority requests is
      // the one played.
      pendingSound = soundId;
    }
  }

  public void playerUpdate(Player p, String event, Object data)
  {
    if (event.equals(PlayerListener.END_OF_MEDIA))
    {
      // reset priority when sound ends naturally
      currentPriority = -1;
      // Clearing currentSound means a new request for the same id is not treated as still playing.
      currentSound = -1;
    }
  }

  /**
   * Always builds a MIDI player from "/m<id>.mid", whatever soundIsWav says, and writes into the
   * players array allocated by preload.
   */
  public void loadPending() throws Exception
  {
    // soundToLoad is a sound id; -1 means nothing to load, and it is reset after
    // loading.
    if (GameCanvas.soundToLoad >= 0)
    {
      players[GameCanvas.soundToLoad] = Manager.createPlayer(getClass().getResourceAsStream("/m" + GameCanvas.soundToLoad + ".mid"), "audio/midi");
      players[GameCanvas.soundToLoad].addPlayerListener(this);
      players[GameCanvas.soundToLoad].realize();
      players[GameCanvas.soundToLoad].prefetch();
      GameCanvas.soundToLoad = -1;
    }
  }

  /**
   * Call with start 0 first, because that allocates a new array and drops earlier players. Later
   * ranges, such as (10, 23), fill the remaining slots. Does nothing in per-request mode.
   */
  public void preload(int start, int end)
  {
    if (Layout.muted)
    {
      return;
    }

    if (!playerPerRequest)
    {
      if (start == 0)
      {
        players = new Player[playerSlots];
      }

      InputStream in = null;

      for (int i = start; i < end; i++)
      {
        // these sounds are not preloaded
        if (i == 5 || i == 7 || i == 12)
        {
          // These slots stay null here; loadPending can fill them.
          continue;
        }

        try
        {
          if (soundIsWav[i] == 0)
          {
            in = getClass().getResourceAsStream("/m" + i + ".mid");
            players[i] = Manager.createPlayer(in, "audio/midi");
          }
          else
          {
            in = getClass().getResourceAsStream("/" + i + ".wav");
            players[i] = Manager.createPlayer(in, "audio/x-wav");
          }

          players[i].addPlayerListener(this);
          players[i].realize();
          players[i].prefetch();
          in.close();
          in = null;
        }
        catch (Exception ex)
        {
        }
      }

      in = null;
      System.gc();
    }
  }
}
