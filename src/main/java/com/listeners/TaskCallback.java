/*
 * Declares the callbacks an implementer must provide, with no state or code of its own.
 */
package com.listeners;

public interface TaskCallback {
	void callDirection();
	void callReview();
	void findCallback(String text);
	void searchCallback(long id, boolean direction);
	void restartDictionary();
	/**
	 * Overloads the two-argument searchCallback without the boolean flag, so implementers must
	 * define both versions.
	 */
	void searchCallback(long id);
	void closeDictionary();
	void changeFavorite();
	void sendEmail(String emailAddress);
	void pagerCallback(long id);
	void morfCallback(String morf);
	void restartApplication();
	void downloadCallback();
	void callOpenGPStorePage();
	void changeSearchText(long value);
	void changeLocale();
	void openWeb(String url);
	void menuCallback(int position);
	void copyCallback(String text);
	
	
}
