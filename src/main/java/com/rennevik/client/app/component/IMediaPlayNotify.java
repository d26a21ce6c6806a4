/*
 * Callbacks for visualizer wave and FFT data and for playback completion, progress, errors and
 * maximum progress.
 */
package com.rennevik.client.app.component;

public interface IMediaPlayNotify {
	void onWaveNotify(byte[] wave);

	void onFftNotify(byte[] fft);

	void onPlayCompletionNotify();

	void onPlayProgressNotify(int progress);

	void onPlayErrorNotify(String errorInfo);

	void onPlayMaxProgressNotify(int max);
}
