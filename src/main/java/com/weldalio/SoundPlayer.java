/*
 * Plays one pronunciation on a background thread. The caller runs the task with an index, and
 * doInBackground fetches that buffer from LexDic and streams it as mono 16-bit PCM. The AudioTrack
 * is released when the run ends, so each instance plays at most once.
 */
package com.weldalio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;

public class SoundPlayer extends AsyncTask<Long, Void, Void> {
	private AudioTrack at = null;
	/**
	 * 0x7d00 is passed as the AudioTrack sample rate, 32000 Hz. 0x2c (44) is the byte offset where
	 * playback starts.
	 */
	private int FREQ = 0x7d00;
	private int wavHeader = 0x2c;

	public SoundPlayer() {
		// The track buffer is the minimum size the platform reports for this rate and format.
		int fbBytes = AudioTrack.getMinBufferSize(FREQ,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		at = new AudioTrack(AudioManager.STREAM_MUSIC, FREQ,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, fbBytes, AudioTrack.MODE_STREAM);
	}

	@Override
	protected Void doInBackground(Long... params) {
		try {
			byte[] data = LexDic.getSoundBuffer(params[0]);
			if (data != null && data.length > 0 && at != null) {
				// skip the WAV header and play the raw PCM data
				at.play();
				at.write(data, wavHeader, data.length - wavHeader);
				at.flush();
				at.stop();
			}

		} catch (Exception e) {
		} finally {
			// Runs even after an exception, so the track is freed whatever happened during
			// playback.
			at.release();
		}
		return null;

	}

}
