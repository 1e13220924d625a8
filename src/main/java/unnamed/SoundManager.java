/*
 * Keeps one prefetched media Player per sound name and starts playback on short-lived threads. One
 * name can be marked current: it plays at a dimmed volume and is spared when the others are
 * stopped and rewound, so pause and resume can hold its position while other sounds restart from
 * the beginning. A static enabled flag shared by all instances gates play and resume, and failures
 * in media calls are caught rather than rethrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{
    private Hashtable players;
    private String currentSound;
    
    private static String WAV_TYPE;
    private static String MP3_TYPE;
    private static String MIDI_TYPE;    
    private static int FULL_VOLUME;
    private static int DIM_VOLUME;

    /**
     * Static, so setEnabled affects every instance; it only gates play and resume and does not
     * stop sounds already playing.
     */
    private static boolean enabled;
    
    /**
     * Set when play is called with the current sound's name, and cleared by stopAll(true) or by
     * releasing the current sound; resume restarts the current sound only while it is set.
     */
    private boolean wasPlaying;

    public SoundManager() {
        this.players = new Hashtable();
        this.currentSound = null;
        this.wasPlaying = false;
    }

    /**
     * Does nothing for a null or already loaded name. Without data, the sound is read from the
     * resource path, with a leading slash added if missing, and a missing resource is skipped
     * silently; the MIME type comes from the extension, and setCurrent marks the sound as current.
     */
    public final void load(String name, byte[] data, boolean setCurrent) {
        if ((name != null) && !players.containsKey(name)) {
            Player player = null;
            ByteArrayInputStream byteStream = null;
            InputStream sound = null;
            try {
                if (data == null) {
                    sound = this.getClass().
                        getResourceAsStream(name.charAt(0) == '/' ? name : '/' + name);
                    if (sound == null) return;
                } else {
                    byteStream = new ByteArrayInputStream(data);
                }
                player = Manager.createPlayer(data == null ? sound : byteStream, mimeType(name));
                player.prefetch();
                player.realize();
                
                this.players.put(name, player);
                if (setCurrent) this.currentSound = this.currentSound == null ? new String(name) : name;
            }  catch (Exception e) {
                if (player != null) player.close();
                try {
                    if (sound != null) sound.close();
                }
                catch (IOException io) {}
            }
        }
    }

    private String mimeType(String name) {
        if (name == null) return null;
        // Takes the text after the last dot, or the whole name if there is no dot; an unknown
        // extension gives null.
        final String ext = name.substring(name.lastIndexOf('.') + 1);

        if (ext.equals("wav")) return WAV_TYPE;
        if (ext.equals("mp3")) return MP3_TYPE;
        if (ext.equals("mid")) return MIDI_TYPE;
        if (ext.equals("midi")) return MIDI_TYPE;
        return null;
    }

    public final void play(final String name, final int loops) {
        if (!enabled || name == null) return;
        
        if (name.equals(currentSound)) {
            wasPlaying = true;
        }
        // Stops and rewinds every other player first, but leaves the current sound where it is.
        stopAll(false);
        
        // Playback starts on its own thread; a name that was never loaded gives a null lookup, and
        // the resulting exception is swallowed.
        Thread playerThread = new Thread() {
            private final String soundName;
            private final int loopCount;
            private final SoundManager outer;
            
            {
                outer = SoundManager.this;
                soundName = name;
                loopCount = loops;
            }
            
            public final void run() {
                Hashtable hash = getPlayers(outer);
                try {
                    Player player = (Player)hash.get(soundName);
                    VolumeControl vol = (VolumeControl) player.getControl("VolumeControl");
                    if (vol != null) {                        
                        // The current sound plays at DIM_VOLUME (80) and any other sound at
                        // FULL_VOLUME (100).
                        vol.setLevel(getCurrentSound(outer) == null ?
                            getFullVolume() : (getCurrentSound(outer).equals(soundName) ?
                                getDimVolume() : getFullVolume()));
                    }
                    player.setLoopCount(loopCount);
                    player.start();
                } catch (Exception e) {}
            }
        };
        
        playerThread.start();
    }

    /**
     * Unlike the others, the current sound is stopped without rewinding, so resume continues it
     * from the same point.
     */
    public final void pause() {
        stopAll(false);
        if (currentSound != null) {
            try {
                Player player = (Player)players.get(currentSound);
                player.stop();
            } catch (Exception e) {}
        }
    }

    public final void resume() {
        if (currentSound != null && enabled && wasPlaying) {
            try {
                Player player;
                if ((player = (Player)players.get(currentSound)) != null) {
                    player.start();
                }
            } catch (Exception e) {}
        }
    }

    public final void release(String name) {
        if (name != null) {
            try {
                Player player = (Player)players.get(name);
                player.deallocate();
                player.close();
                players.remove(name);
                if (name.equals(currentSound)) {
                    currentSound = null;
                    wasPlaying = false;
                }
            } catch (Exception e) {}
        }
    }

    public final void releaseAll() {
        stopAll(true);
        String[] keys = new String[players.size()];
        int index = 0;
        // The keys are copied out first so that release does not remove entries from the table
        // while it is being enumerated.
        for (Enumeration en = players.keys(); en.hasMoreElements(); index++) {
            keys[index] = (String) en.nextElement();
        }
        for (index = 0; index < keys.length; index++) {
            release(keys[index]);
        }
        players.clear();
    }

    public static final void setEnabled(boolean enabled) {
        SoundManager.enabled = enabled;
    }

    /**
     * Must be the last call: players becomes null, so later calls to load or stopAll throw
     * NullPointerException.
     */
    public final void dispose() {
        players.clear();
        players = null;
    }

    /**
     * With resetCurrent true, every player is stopped and rewound and wasPlaying is cleared; with
     * false, the current sound is spared.
     */
    public final void stopAll(boolean resetCurrent) {
        if (resetCurrent) wasPlaying = false;
        for (Enumeration en = players.keys(); en.hasMoreElements(); ) {
            final String next = (String)en.nextElement();
            try {
                if (resetCurrent || (currentSound == null) || !next.equals(currentSound)) {
                    Player player = (Player)players.get(next);
                    player.stop();
                    player.setMediaTime(0L);
                }
            } catch (Exception e) {}
        }
    }
    
    /**
     * Static accessors used by the playback thread in play.
     */
    public static final Hashtable getPlayers(SoundManager mgr) {
        return mgr.players;
    }
    
    public static final String getCurrentSound(SoundManager mgr) {
        return mgr.currentSound;
    }
    
    public static final int getFullVolume() {
        return FULL_VOLUME;
    }
    
    public static final int getDimVolume() {
        return DIM_VOLUME;
    }
    
	static {
        WAV_TYPE = "audio/x-wav";
        MP3_TYPE = "audio/mp3";
        MIDI_TYPE = "audio/midi";
        FULL_VOLUME = 100;
        DIM_VOLUME = 80;
        enabled = true;
	}

}
