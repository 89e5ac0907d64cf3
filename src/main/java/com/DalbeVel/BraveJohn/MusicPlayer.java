/*
 * Plays one background track at a time through a single MediaPlayer, keyed by its path. A path
 * starting with / is opened directly. Otherwise a file of that name under the external file
 * directory is used if it exists, and the bundled asset of the same name if not. From Lollipop on,
 * preparation is asynchronous and playback starts in the prepared callback, which sets the
 * prepared flag; earlier versions prepare synchronously. The stored volume is applied to each new
 * player, and end releases the player and restores the defaults.
 */
package com.DalbeVel.BraveJohn;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;

class MusicPlayer {
    private MediaPlayer player;

    // set when the music was paused by pauseMusic
    private boolean paused;

    // set once the current player has been prepared asynchronously (Lollipop and later)
    private boolean prepared;

    private String currentPath;
    private float leftVolume;
    private float rightVolume;

    private Context context;

    /**
     * Returns null if the source can't be opened or prepared, so callers must check for null
     * before using the player.
     */
    private MediaPlayer createMediaplayerFromAssets(final String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        // The flag is reset because the new player has not been prepared yet; on Lollipop and
        // later only the prepared callback sets it again.
        prepared = false;
        boolean isLollipopNewApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if(isLollipopNewApi) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        try {
            if (path.startsWith("/")) {
    			mediaPlayer.setDataSource(path);
            } else {
            	// For example, "bgm/a.mp3" is looked up first as that path under the external file
            	// directory.
            	String originPath = MainActivity.GetExternalFileDirectory() + "/" + path;
                File webFile = new File(originPath);
                if(webFile.exists()) {
            	FileInputStream fis = new FileInputStream(webFile);
                try {
                    mediaPlayer.setDataSource(fis.getFD());// 獲取FileDescriptor
                } finally {
                    fis.close();
                }
                } else {
                // The asset is opened with its offset and length, because an asset descriptor can
                // point into a larger file.
                AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(path);
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
                        assetFileDescriptor.getLength());
                assetFileDescriptor.close();
                }
            }
            // Before Lollipop the player is prepared here; later versions leave it unprepared
            // until playMusic calls prepareAsync.
            if(!isLollipopNewApi) {
            	mediaPlayer.prepare();
            }
            mediaPlayer.setVolume(leftVolume, rightVolume);
        } catch (Exception e) {
            mediaPlayer.release();
            mediaPlayer = null;
            System.out.println("error: " + e.getMessage());
        }

        return mediaPlayer;
    }

    private void initData() {
        // Both channels start at half volume.
        leftVolume = rightVolume = 0.5f;
        player = null;
        paused = false;
        currentPath = null;
    }

    public MusicPlayer(Context context) {
        this.context = context;
        initData();
    }

    public void preloadMusic(final String path) {
        // if the music is different or the player is not initialized
        // we should re-create the player
        if ((this.currentPath == null) || (!this.currentPath.equals(path))) {
            if (player != null) {
                player.release();
            }
            // A failed load leaves player null, but currentPath is still set, so a later play of
            // the same path won't retry loading it.
            player = createMediaplayerFromAssets(path);

            currentPath = path;
        }
    }

    public void playMusic(final String path, boolean loop) {
        // lazy init
        if (currentPath == null) {
            player = createMediaplayerFromAssets(path);
            currentPath = path;
        } else {
            // A request for the current path reuses the existing player and only restarts it.
            if (!currentPath.equals(path)) {
                if (player != null) {
                    player.release();
                }
                player = createMediaplayerFromAssets(path);
                currentPath = path;
            }
        }

        if (player == null) {
            System.out.println("playMusic: background media player is null");
            return;
        }
        boolean isLollipopNewApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if(isLollipopNewApi) {
            // From Lollipop on, stop is called only once the player has been prepared, since a
            // new player cannot be stopped. A paused or completed track must be stopped before
            // it is prepared again.
            if (prepared) {
                player.stop();
            }
        } else {
        	player.stop();
        }

        player.setLooping(loop);

        try {
            if (isLollipopNewApi) {
            	// The listener is set again on every call; it marks the player prepared and starts
            	// playback once async preparation finishes.
            	player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer player) {
						prepared = true;
						player.start();
					}
            	});
                player.prepareAsync();
            } else {
                player.prepare();
                // After stop and prepare, seeking to 0 starts the track from the beginning.
                player.seekTo(0);
                player.start();
            }
            paused = false;
        } catch (Exception e) {
            System.out.println("playMusic: error state");
        }
    }

    public void stopMusic() {
        if (player != null) {
            player.stop();
            // paused is cleared so that resumeMusic won't restart a stopped track.
            paused = false;
        }
    }

    public void pauseMusic() {
        if (player != null) {
            // Only a playing track is paused, so resumeMusic resumes only tracks that this method
            // paused.
            if (player.isPlaying()) {
                player.pause();
                paused = true;
            }
        }
    }

    public void resumeMusic() {
        if (player != null) {
            if (paused) {
                player.start();
                paused = false;
            }
        }

    }

    public void rewindMusic() {
        if (player != null) {
            try {
                player.stop();
                // This always prepares synchronously, whatever the Android version.
                player.prepare();
                player.seekTo(0);
                player.start();
                paused = false;
            } catch (Exception e) {
                System.out.println("rewindMusic: error state");
            }
        }
    }

    public boolean isMusicPlaying() {
        boolean ret = false;
        if (player == null) {
            ret = false;
        } else {
            ret = player.isPlaying();
        }

        return ret;
    }

    public float getBackgroundVolume() {
        float ret = 0.0f;
        if (player != null) {
            // setVolume keeps both channels equal, so this is the last volume set. It returns 0
            // while no player exists, even if a volume was set.
            ret = (leftVolume + rightVolume) / 2.0f;
        }

        return ret;
    }

    public void setVolume(float volume) {
        // Out-of-range values are clamped, so -0.2 becomes 0 and 1.5 becomes 1.
        if (volume < 0.0f) {
            volume = 0.0f;
        }

        if (volume > 1.0f) {
            volume = 1.0f;
        }

        leftVolume = rightVolume = volume;
        if (player != null) {
            player.setVolume(leftVolume, rightVolume);
        }
    }

    public void end() {
        if (player != null) {
            player.release();
        }
        // initData also resets the volume to 0.5, so a player created later starts at half volume.
        initData();

    }
}
