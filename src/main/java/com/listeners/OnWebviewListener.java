package com.listeners;

/**
 * Links clicked in an entry page: a sound, another entry, or a word handed out of the page.
 */
public interface OnWebviewListener {
	void onSoundClick(long idx);
	void onWordClick(long idx);
	void onWordClick(String text);
}
