/*
 * Plays one video at a time on this view's surface with MediaPlayer. A play call for the loaded
 * path toggles between pause and play. Any other path releases the old player and, once a surface
 * exists, prepares a new one asynchronously and starts it when prepared. A path given before the
 * surface exists waits in pending until onSurfaceTextureAvailable. reset is the single teardown
 * path, used for a new path, on errors and when the surface is destroyed.
 */
package com.dorlelin.model.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * TextureView playing a video file or URL with MediaPlayer. play(path) starts the video, or
 * pauses / resumes it when that video is already loaded; each step is reported to the
 * MediaStateLitenser.
 */
public class VideoPlayTextureView extends TextureView implements TextureView.SurfaceTextureListener {
	private MediaPlayer player;
	private Surface surface;
	/**
	 * Path of the loaded player; pending holds a path that is waiting for a surface.
	 */
	private String path;
	private String pending;
	/**
	 * False while prepareAsync runs; play calls for the same path are ignored until it turns true.
	 */
	private boolean prepared;
	private MediaStateLitenser listener;

	public interface MediaStateLitenser {
		void OnCompletionListener();

		void OnPrepareListener();

		void OnPauseListener();

		void OnPlayListener();

		void OnDownLoadingListener();
	}

	public VideoPlayTextureView(Context context) {
		super(context);
		setSurfaceTextureListener(this);
	}

	public VideoPlayTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public void setMediaStateLitenser(MediaStateLitenser listener) {
		this.listener = listener;
	}

	/** Tells the listener the video must be downloaded first. */
	public void OnDownLoadingListener() {
		if (listener != null) {
			listener.OnDownLoadingListener();
		}
	}

	public void play(String path) {
		if (player != null && path.equals(this.path)) {
			if (!prepared) {
				return;
			}
			if (player.isPlaying()) {
				player.pause();
				if (listener != null) {
					listener.OnPauseListener();
				}
			} else {
				player.start();
				if (listener != null) {
					listener.OnPlayListener();
				}
			}
			return;
		}
		// Releases any previous player before the new path is loaded; this also clears pending,
		// which is set again just below if there is still no surface.
		reset();
		if (surface == null) {
			pending = path;
			return;
		}
		this.path = path;
		player = new MediaPlayer();
		player.setSurface(surface);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				if (listener != null) {
					listener.OnPrepareListener();
				}
				// Starts on its own once prepared, so one play call is enough to begin playback.
				mp.start();
				if (listener != null) {
					listener.OnPlayListener();
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (listener != null) {
					listener.OnCompletionListener();
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				reset();
				return true;
			}
		});
		try {
			player.setDataSource(path);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// setDataSource or prepareAsync can throw, for example for a bad path; the half-built
			// player is then released and the path forgotten.
			reset();
		}
	}

	/** Stops and releases the player. */
	public void reset() {
		pending = null;
		path = null;
		prepared = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
		surface = new Surface(texture);
		if (pending != null) {
			play(pending);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
		reset();
		// The player is released before the surface it draws to; returning true lets the view
		// release the texture itself.
		surface.release();
		surface = null;
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture texture) {
	}
}
