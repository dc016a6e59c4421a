/*
 * Plays MIDI resources through one shared Player array, with music in the first slots and sound
 * effects after them. loadTracks builds the array from resource names, and playMusic and
 * playEffect map their own indexes onto slots. startTrack stops whatever currentTrack names before
 * starting the new one, so each new track replaces the last. Constructing an instance sets the
 * static host used to find resources and turns sound on.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class MusicPlayer {
    private static MIDlet midlet;
    private static Player[] players;
    private static int musicCount;
    private static int effectCount;
    private static int currentTrack;
    private static boolean soundEnabled;

    /**
     * Must run before loadTracks: with no host, the resource lookup throws and the outer catch
     * leaves no players loaded.
     */
    public MusicPlayer(MIDlet host) {
        midlet = host;
        currentTrack = -1;
        musicCount = 0;
        effectCount = 0;
        soundEnabled = true;
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        if (!enabled) stopTrack();
    }

    public static void loadTracks(String[] musicNames, int musicTracks,
                                   String[] sfxNames, int sfxTracks) {
        // Counts larger than the name arrays are rejected outright, leaving any earlier players
        // and counts unchanged.
        if ((musicNames == null && musicTracks != 0) ||
            (sfxNames == null && sfxTracks != 0) ||
            (musicNames != null && musicNames.length < musicTracks) ||
            (sfxNames != null && sfxNames.length < sfxTracks))
            return;
        try {
            players = new Player[musicTracks + sfxTracks];
            try {
                for (int i = 0; i < musicTracks; i++) {
                    InputStream stream = midlet.getClass()
                            .getResourceAsStream("/" + musicNames[i] + ".mid");
                    players[i] = Manager.createPlayer(stream, "audio/midi");
                }
            } catch (Exception e) {
                // the players made before the failure are closed: effects take their slots
                for (int i = 0; i < musicTracks; i++)
                    if (players[i] != null) players[i].close();
                // Example: 1 music and 3 effects give an array of 4; after a music failure the
                // effects fill slots 0 to 2 and slot 3 stays empty.
                musicTracks = 0;
            }
            try {
                for (int i = 0; i < sfxTracks; i++) {
                    InputStream stream = midlet.getClass()
                            .getResourceAsStream("/" + sfxNames[i] + ".mid");
                    players[musicTracks + i] = Manager.createPlayer(stream, "audio/midi");
                }
            } catch (Exception e) {
                for (int i = musicTracks; i < players.length; i++)
                    if (players[i] != null) players[i].close();
                sfxTracks = 0;
            }
            musicCount = musicTracks;
            effectCount = sfxTracks;
        } catch (Exception e) {}
    }

    public static void playMusic(int index) {
        if (index >= 0 && index < musicCount) startTrack(index);
    }

    public static void playEffect(int index) {
        // Effects sit after the music, so with one music track effect 2 plays slot 3.
        if (index >= 0 && index < effectCount) startTrack(index + musicCount);
    }

    public static void stopTrack() {
        try {
            if (currentTrack >= 0) players[currentTrack].stop();
            // If stop throws, currentTrack keeps its old value.
            currentTrack = -1;
        } catch (Exception e) {}
    }

    public static void releaseAll() {
        try {
            // Bounded by the loaded counts rather than the array length.
            for (int i = 0; i < musicCount + effectCount; i++) {
                if (players[i] != null) {
                    players[i].stop();
                    players[i].close();
                }
            }
        } catch (Exception e) {}
    }

    private static void startTrack(int index) {
        // Requests made while sound is off are dropped, not queued.
        if (!soundEnabled) return;
        if (players[index] != null) {
            try {
                stopTrack();
                // Only reached with currentTrack set when stopTrack's stop threw, giving that
                // player a second stop attempt.
                if (currentTrack >= 0 &&
                    players[currentTrack].getState() == Player.STARTED)
                    players[currentTrack].stop();
                players[index].prefetch();
                players[index].start();
            } catch (Exception e) {}
            // Set even when prefetch or start failed.
            currentTrack = index;
        }
    }
}
