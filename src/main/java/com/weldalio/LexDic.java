/*
 * Java bindings to the native LexDic library. Every method except the constants is native, so all
 * dictionary lookup, rendering, sound, localization and package work happens in native code. The
 * library is loaded once, when the class is first initialized. Dict calls initSci and initDict
 * during afterCreate before it applies dictionary-set, localization and find options. Callers
 * elsewhere in this document use these bindings to render entries, build suggestion and relation
 * lists, read words for list rows, and fetch audio buffers.
 */
package com.weldalio;

public class LexDic {
	static {

		// Runs once, at class initialization. If the library cannot be loaded, System.loadLibrary
		// throws UnsatisfiedLinkError and the first use of LexDic fails.
		System.loadLibrary("LexDic");
	}

	/**
	 * ListAdapter calls this with type 0 to get the text for each list row.
	 */
	public native static String wordRead(long pos, int type);

	public native static long[] MkFirst();

	public native static long[] SwitchDict();

	/**
	 * Dict.entrFind calls this with an accent-free word; showItems and markFtx inspect the
	 * returned array.
	 */
	public native static long[] entrFind(String word, int size);

	public native static long[] MkRels(long pos, int flag);

	/**
	 * Dict.showEntry calls this with showType 0 and doFormat 1 and concatenates the result into
	 * HTML.
	 */
	public native static String redraw(long pos, int showType, int doFormat);

	public native static void initDict();

	/**
	 * Dict brackets redraw and makeFtxSamp with setShow(1) and setShow(0) when producing full-text
	 * output.
	 */
	public native static void setShow(int i);

	public native static boolean getSound(int lang, String file_name);

	/**
	 * SoundPlayer plays the returned bytes as 16-bit mono PCM after skipping the first 44 bytes.
	 */
	public native static byte[] getSoundBuffer(long lng);

	/**
	 * Supplies the raw suggestion array; Dict.updateWhisper sorts it and removes empties and
	 * duplicates.
	 */
	public native static String[] fillNeib(String word);

	public native static String getString(int id);

	public native static String getStringActDictSet();

	public native static void ChangeLng();

	public native static boolean isMono();

	public native static String getActLocalizationString();

	public native static String[] getAllDictSet();

	public native static void setActDictSet(int d);

	public native static void setFindOptions(int flag);

	public native static void setActLocalization(int lang);

	public native static String makeFtxSamp(long user_pos, int rel_mask);

	public native static int existMrf(long lexx);

	public native static int getActDictSet();

	public native static int getActLocalization();

	public native static String[] getAllLocalizations(String val);

	public native static boolean hasPrev(long lexx);

	public native static boolean hasNext(long lexx);

	public native static long drawPrev();

	public native static long drawNext();

	public native static boolean isPrev();

	public native static boolean isNext();

	public native static short getMark(long lexx);

	public native static String[] showMrf(long lexx, String word);

	/**
	 * Dict.afterCreate passes the saved data directory with a trailing "/", a hardware key, the
	 * preferred language and Utils.getInfo.
	 */
	public native static void initSci(String workDir, String key,
			String preferredLang, String server);

	public native static String getRequest(int action, String param1,
			String param2, String param3, String param4);

	public native static int verify();

	public native static int getSetCapabs();

	public static final int ACTION_DOWNLOAD = 0;

	public static final int ACTION_PRODUCTS = 1;

	public static final int ACTION_VERIFY = 2;

	public native static int extractPackage(String param1, String param2,
			String param3, String param4);

	public native static void update(String param1, String param2, String param3);

	public native static long getSoundIndx();

	public native static byte[] toSpeex(byte[] buffer, int byteArray);

}
