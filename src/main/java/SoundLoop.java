/*
 * Plays one audio resource in an endless loop through the MIDP media API: the constructor creates,
 * realizes and prefetches the player, play starts it and stop tears it down. After stop, or if the
 * player could not be created, player is null and play and stop do nothing.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundLoop {
    private Player player;
    private VolumeControl volumeControl;

    public SoundLoop(String path, String format) {
        try {
            if (this.player == null) {
                this.player = Manager.createPlayer(this.getClass().getResourceAsStream(path), format);
            }
            this.player.realize();
            // -1 makes the player loop without end.
            this.player.setLoopCount(-1);
            this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
            this.player.prefetch();
        } catch (IOException e) {
            System.out.println("IO Exception!");
        } catch (MediaException e) {
            System.out.println("Media Exception!");
        }

    }

    public final void setVolume(int level) {
        // Values outside 1..100, including 0, are ignored, so this cannot mute. Without a volume
        // control (the player could not be made) nothing is set.
        if (this.volumeControl != null && level > 0 && level <= 100) {
            this.volumeControl.setLevel(level);
        }
    }

    public final void play() {
        try {
            if (this.player != null) {
                this.player.start();
            }
        } catch (MediaException e) {
        }

    }

    public final void stop() {
        try {
            // A player that could not be made leaves nothing to stop.
            if (this.player == null) {
                return;
            }
            this.player.stop();
            this.player.deallocate();
            this.player.close();
            // Dropping the reference makes later play calls do nothing; a new instance is needed
            // to play again.
            this.player = null;
        } catch (MediaException e) {
            e.printStackTrace();
        }

    }
}
