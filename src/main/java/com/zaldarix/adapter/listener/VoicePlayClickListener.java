/*
 * Plays a local voice file with MediaPlayer on the voice-call stream and animates the item's image
 * while it plays. playVoice builds a new player, sets the static isPlaying flag and records itself
 * as currentPlayListener. Completion or stopPlayVoice stops the animation, clears the flag and
 * refreshes the adapter. onClick is empty, so playback starts only when playVoice is called
 * directly.
 */
package com.zaldarix.adapter.listener;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zaldarix.model.IMMessage;
import com.zaldarix.model.Upload;

import java.io.File;

public class VoicePlayClickListener implements View.OnClickListener {

	IMMessage message;
	ImageView imageView, iv_read_status;
	Upload upload;
	Activity activity;
	private BaseAdapter baseAdapter;
	MediaPlayer mediaPlayer;
	/**
	 * Static, so every instance shares one flag and the last start or stop sets its value.
	 */
	public static boolean isPlaying = false;
	private AnimationDrawable voiceAnimation = null;
	private static VoicePlayClickListener currentPlayListener = null;

	public VoicePlayClickListener(IMMessage message, ImageView imageView, ImageView iv_read_status, Activity activity, BaseAdapter baseAdapter) {
		this.message = message;
		this.imageView = imageView;
		this.iv_read_status = iv_read_status;
		this.activity = activity;
		this.baseAdapter = baseAdapter;
		upload = message.getUpload();
	}

	// stop playing voice
	public void stopPlayVoice() {
		try {
			if (voiceAnimation != null) {
				voiceAnimation.stop();
			}
			// stop play voice
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			isPlaying = false;
			// The adapter refresh lets rows redraw now that playback has ended. Any exception in
			// this method is silently ignored.
			baseAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}

	}

	// play voice
	public void playVoice(String filePath) {
		// A missing file returns before any player or flag is touched.
		if (!(new File(filePath).exists())) {
			return;
		}
		try {
			mediaPlayer = new MediaPlayer();

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			mediaPlayer.setDataSource(filePath);
			// prepare runs synchronously; a bad source or a failed prepare jumps to the catch
			// before the flags are set.
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player is released and nulled before stopPlayVoice, so that method skips
					// the player and only stops the animation, clears the flag and refreshes the
					// list.
					mediaPlayer.release();
					mediaPlayer = null;
					stopPlayVoice();
				}
			});
			isPlaying = true;
			currentPlayListener = this;
			mediaPlayer.start();
			showAnimation();
		} catch (Exception e) {
			// A recording that cannot be prepared or played releases its player.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	// show the image view animation
	private void showAnimation() {
		try {
			// The animation runs only when the image's drawable is an AnimationDrawable. Otherwise
			// the cast or null error is ignored and playback goes on without it.
			voiceAnimation = (AnimationDrawable) imageView.getDrawable();
			voiceAnimation.start();
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
	}
}
