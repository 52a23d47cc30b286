/*
 * Static helpers for an Android dictionary app. Most of them read and write one SharedPreferences
 * file: the data directory path, the active dictionary and options, theme and layout sizes, and
 * pipe-joined lists of history and favourites. Storage lookup runs through InstalledData, which
 * finds a directory with installed data and stores it under DATA_DIR; getDataPath, getInstalledLVL
 * and removeData later read that stored path. Favourite and numeric history keys get a suffix from
 * getSetSubstring, so each dictionary set keeps its own lists, while setLocale and hasFtx read
 * LexDic state directly.
 */
package com.weldalio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.weldalio.handylex.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members; the private constructor stops instances from being made.
 */
public class Utils {

    /**
     * Fallback returned by getFontSize when no size has been saved.
     */
    public static final int DEFAULT_FONT_SIZE = 14;
    public static final int MAX_FONT_SIZE = 34;
    /**
     * Name of the preferences file that every method here opens with mode 0, the private mode.
     */
    public static final String PREFS = "WeldalioHandyLexPrefs";
    /**
     * getActDict and setActDict read and write the dictionary string under this key, while
     * setActDict also writes the int under DEFDIC, which setActDicSet and getActDicSet share.
     */
    public static final String DEFLANGS = "defaultlangString";
    public static final String DEFLANG = "defaultlang";
    public static final String DEFDIC = "defaultdict";
    public static final String ACTDIC = "actDict";
    public static final String DEFOPT = "defaultOptions";
    /**
     * Absolute path of the data directory; an empty string means none is stored, and removeData
     * writes it back to empty after deleting everything.
     */
    public static final String DATA_DIR = "dataDir";
    public static final String SCALE = "webScale";
    public static final String FONT_SIZE = "fontSize";
    /**
     * Used on its own for the typed-search history and with the set suffix from getSetSubstring
     * for the numeric entry history, so the two lists sit under different keys.
     */
    public static final String HISTORY = "history";
    public static final String FAVORITE = "favorite";
    public static final String CLIPBOARD = "clipboard";
    /**
     * Layout size keys read through getIntPref, where -1 means nothing was saved and
     * setLayoutWidth/setLayoutHeight then leave the layout alone.
     */
    public static final String FTX_SIZE = "ftxSize";
    public static final String LEFT_SIZE = "leftSize";
    public static final String RELS_SIZE = "relsSize";
    /**
     * When this key is absent, getIntPref returns -1 and getStartWithKeyboard treats that as true.
     */
    public static final String START_WITH_KEYBOARD = "SWK";
    public static final String ACT_THEME = "themes";
    public static final String HW_KEY = "hwKey";
    public static final String MAKE_FTX = "makeFtx";
    public static final String DOWNLOAD_BASE = "http://downloads.example/dct/action.aspx";
    /**
     * saveHistoryNum returns early for this entry number, so it never enters the numeric history.
     */
    public static final long HOME = 8388607;

    public static final String HELP = "whisper";

    /**
     * Theme tables indexed by the number from getActTheme; every array has four entries in the
     * same order, so a new theme needs an entry in each one.
     */
    public static final int[] THEMES = {R.style.AppThemeLight, R.style.AppThemeDark, R.style.AppThemeGreen, R.style.AppThemeBlue};
    public static final int[] WEBVIEW_BG = {R.color.white, R.color.gray, R.color.gray, R.color.gray};
    public static final int[] SEARCH_HINT_COLOR = {R.color.gray, R.color.black, R.color.white, R.color.white};
    public static final String[] STYLES = {"style.css", "style-dark.css", "style.css", "style.css"};
    public static final int[] BTN = {R.color.btn_light, R.color.btn_dark, R.color.btn_green, R.color.btn_blue};
    public static final int[] BTN_ENABLE = {R.color.btnFilter1_light, R.color.btnFilter1_dark, R.color.btnFilter1_green, R.color.btnFilter1_blue};
    public static final int[] BTN_DISABLE = {R.color.btnFilter2_light, R.color.btnFilter2_dark, R.color.btnFilter2_green, R.color.btnFilter2_blue};
    public static final int[] FAVORITE_BTN = {R.drawable.ic_action_important_light, R.drawable.ic_action_important_black, R.drawable.ic_action_important_green, R.drawable.ic_action_important_blue};
    public static final int[] NOT_FAVORITE_BTN = {R.drawable.ic_action_not_important_light, R.drawable.ic_action_not_important_black, R.drawable.ic_action_not_important_green, R.drawable.ic_action_not_important_blue};
    public static final int[] CLEAR_BTN = {R.drawable.ic_action_cancel_light, R.drawable.ic_action_cancel_black, R.drawable.ic_action_cancel_green, R.drawable.ic_action_cancel_blue};
    public static final int[] ADD_BTN = {R.drawable.ic_action_new_light, R.drawable.ic_action_new_black, R.drawable.ic_action_new_green, R.drawable.ic_action_new_blue};
    public static final int[] REMOVE_BTN = {R.drawable.ic_action_remove_light, R.drawable.ic_action_remove_black, R.drawable.ic_action_remove_green, R.drawable.ic_action_remove_blue};
    public static final int[] DIVIDER_BG = {R.color.divider_light, R.color.divider_dark, R.color.divider_green, R.color.divider_blue};

    /**
     * Option bits stored together under DEFOPT: BOTH=1, MORF=2, FONETIC=4, FULLTEXT=8, SOUND=256,
     * WHISPER=512. The low four are the search options kept by getFindOptions.
     */
    public static int BOTH = 1;
    public static int MORF = 1 << 1;
    public static int FONETIC = 1 << 2;
    public static int FULLTEXT = 1 << 3;
    public static int SOUND = 1 << 8;
    public static int WHISPER = 1 << 9;


    private Utils() {
    }

    /**
     * Builds an identifier from the app's first signing certificate. It parses that certificate as
     * X.509 and returns its serial number in decimal followed by text taken from the printed
     * public key.
     */
    public static String getInfo(Context context) {

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        byte[] rawCert = packageInfo.signatures[0].toByteArray();
        ByteArrayInputStream certStream = new ByteArrayInputStream(rawCert);
        CertificateFactory certFactory = null;
        try {
            certFactory = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate x509Cert = null;
        try {
            x509Cert = (X509Certificate) certFactory.generateCertificate(certStream);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        String keyString = x509Cert.getPublicKey().toString();

        // Matches "modulus", optional spaces, any single character, optional spaces, then lazily
        // captures up to the first non-word character. The loop keeps only the last match; with no
        // match, s stays empty and the result is the serial number alone.
        String regex = "modulus\\s*.\\s*(.*?)[\\W]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(keyString);
        String s = "";
        while (m.find()) {
            s = m.group(1);
        }
        keyString = x509Cert.getSerialNumber().toString() + s;
        return keyString;
    }

    /**
     * True only when some external files directory exists, is not emulated, can be written and
     * reports MEDIA_MOUNTED. The loop stops at the first such directory.
     */
    public static boolean isSdAvail(Context context) {
        boolean isSD = false;
        try {
            String state = "";
            File[] sdDirs = context.getExternalFilesDirs(null);
            if (sdDirs.length == 0) return isSD;
            for (File f : sdDirs) {
                if (f.exists() && !Environment.isExternalStorageEmulated(f))
                    if (f.canWrite() && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(f))) {
                        state = Environment.getExternalStorageState(f);
                        break;
                    }
            }
            // state is only assigned inside the mounted branch, so a non-empty state means the
            // check passed; any exception from the storage calls is swallowed and the method
            // returns false.
            if (state.isEmpty())
                return false;
            else
                isSD = Environment.MEDIA_MOUNTED.equals(state);
        } catch (Exception e) {
        }
        return isSD;
    }

    /**
     * Picks the first non-emulated, mounted external files directory without checking that it
     * exists or can be written, unlike isSdAvail. Otherwise it falls back to the primary external
     * files directory, which can be null when that storage is unavailable.
     */
    public static File getSdDir(Context context) {
        File SdDir = null;
        File[] sdDirs = context.getExternalFilesDirs(null);
        for(File f : sdDirs) {
            if (!Environment.isExternalStorageEmulated(f))
                if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(f))) {
                    SdDir = f;
                    break;
                }
        }
        if (SdDir == null) SdDir = context.getExternalFilesDir(null);
        return SdDir;
    }

    public static String getAppName(Context context) {
        return context.getPackageName();
    }


    /**
     * Scans DATA_DIR/data for file names containing name and returns the highest level found: 3, 2
     * or 1, or 0 if there is none. For example, with files "x-en-ah2.lld" and "x-en-ah1.lld" and
     * name "en", the result is 2.
     */
    public static int getInstalledLVL(Context ctx, String name) {
        int level = 0;
        String dataDir = getDataPath(ctx);
        File sd = new File(dataDir);
        if (sd.exists()) {
            File data = new File(sd + "/data");
            // requireNonNull throws if the directory listing fails; name is pasted into the
            // patterns as regex text, so any metacharacters in it act as regex.
            if (data.exists() && data.isDirectory() && Objects.requireNonNull(data.listFiles()).length > 0) {
                for (File f : Objects.requireNonNull(data.listFiles())) {
                    // String.matches needs the whole name to match, and (.)+ requires at least one
                    // character before and after name.
                    if (f.getName().matches("(.)+" + name + "(.)+h3\\.lld"))
                        level = 3;
                    // The level <= 2 and level <= 1 guards keep a higher level already found, so
                    // the file order does not change the result.
                    if (f.getName().matches("(.)+" + name + "(.)+h2\\.lld"))
                        if (level <= 2)
                            level = 2;
                    // The second form is name, any one character, "m2.", then exactly one more
                    // character, which also counts as level 1.
                    if ((f.getName().matches("(.)+" + name + "(.)+h1\\.lld") || f.getName().matches("(.)+" + name + ".m2\\..")))
                        if (level <= 1)
                            level = 1;
                }
            }
        }
        return level;
    }

    /**
     * Finds a directory whose data folder passes hasData and stores its path under DATA_DIR. It
     * tries the stored path first, then non-emulated mounted external directories, then one final
     * candidate.
     */
    public static boolean InstalledData(Context ctx) {
        SharedPreferences p = ctx.getSharedPreferences(PREFS, 0);
        String dataDir = p.getString(DATA_DIR, "");
        File Sd = null;
        if (dataDir != null && !dataDir.isEmpty()) {
            Sd = new File(dataDir);
            // If this check fails, Sd keeps the stored path. When the loop below matches no
            // volume, that path, not the primary external directory, is the one checked again at
            // the end.
            if (hasData(Sd, ctx))
                return true;
        }

        if (isSdAvail(ctx)) {
            for (File f : ctx.getExternalFilesDirs(null)) {
                if (!Environment.isExternalStorageEmulated(f))
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(f))) {
                        if (hasData(f, ctx)) {
                            SharedPreferences.Editor editor = p.edit();
                            editor.putString(DATA_DIR, f.getAbsolutePath());
                            editor.apply();
                            return true;
                        }
                        // Overwritten on each mounted volume, so after the loop Sd is the last
                        // mounted volume seen; all of them have already failed hasData here.
                        Sd = f;
                    }
            }
            if (Sd == null) Sd = ctx.getExternalFilesDir(null);
        } else {
            // Without a usable removable volume, the internal files directory is the only other
            // candidate.
            Sd = ctx.getFilesDir();
        }

        if (Sd != null && hasData(Sd, ctx)) {
            SharedPreferences.Editor editor = p.edit();
            editor.putString(DATA_DIR, Sd.getAbsolutePath());
            editor.apply();
            return true;
        }
        return false;
    }


    /**
     * Deletes the files of the install described by the metadata file named key inside DATA_DIR,
     * and returns false if that file does not exist.
     */
    public static boolean removeData(Context ctx, String key) {

        boolean result = false;
        SharedPreferences p = ctx.getSharedPreferences(PREFS, 0);
        String weldalioPath = p.getString(DATA_DIR, "");

        File metaFile = new File(weldalioPath + "/" + key);
        if (metaFile.exists()) {
            File metaDir = new File(weldalioPath);
            // Counts entries whose names are exactly two characters. When there is just one, the
            // whole data directory and then its parent are deleted. File.delete removes the parent
            // only if it is then empty.
            if (metaDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.matches("..")) return true;
                    return false;
                }
            }).length == 1) {
                File parent = metaDir.getParentFile();
                recursiveDelete(metaDir);
                parent.delete();
                SharedPreferences.Editor editor = p.edit();
                // Clearing the path makes InstalledData search again on its next call.
                editor.putString(DATA_DIR, "");
                editor.apply();
                result = true;
            } else {
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader(metaFile));
                    String line;
                    // Each line is taken as an absolute path. A file is deleted only when the line
                    // contains the stored directory followed by one of the listed subpaths, and
                    // only the morf and lang entries also need key in the name.
                    while ((line = br.readLine()) != null) {
                        // shared "hlx-" data files are kept
                        if (!line.contains(weldalioPath + "/data/hlx-") && (line.contains(weldalioPath + "/data/") || line.contains(weldalioPath + "/audio/") ||
                                line.contains(weldalioPath + "/morf/lgmf_" + key) || line.contains(weldalioPath + "/morf/morf-" + key) ||
                                line.contains(weldalioPath + "/lang/mlx-" + key))) {
                            File f = new File(line);
                            if (f.exists()) f.delete();
                        }
                    }
                    br.close();
                    // The metadata file is removed after its listed files, so a read error leaves
                    // it in place; that case still returns true.
                    metaFile.delete();
                    result = true;
                } catch (IOException e) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Deletes children depth-first so each directory is empty before its own delete. Delete
     * results are ignored, and requireNonNull throws if a listing fails.
     */
    private static void recursiveDelete(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : Objects.requireNonNull(fileOrDirectory.listFiles()))
                recursiveDelete(child);

        fileOrDirectory.delete();
    }

    /**
     * Counts as installed data only when Sd/data is a directory with more than three entries; for
     * example, 3 entries gives false and 4 gives true.
     */
    public static boolean hasData(File Sd, Context ctx) {
        if (Sd.exists()) {
            File data = new File(Sd.getAbsolutePath() + "/data");
            return data.isDirectory() && Objects.requireNonNull(data.listFiles()).length > 3;
        } else
            return false;
    }

    /**
     * Checks only that the file "passwdFile" exists in internal storage; its content is not read.
     */
    public static boolean isSigned(Context context) {
        return new File(context.getFilesDir(), "passwdFile").exists();
    }


    /**
     * Returns an empty string until InstalledData has stored a path.
     */
    public static String getDataPath(Context ctx) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        return Prefs.getString(DATA_DIR, "");
    }

    public static String getActDict(Context ctx) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        return Prefs.getString(DEFLANGS, "");
    }


    /**
     * Writes both values in one apply, and DEFDIC here is the same key that setActDicSet writes.
     */
    public static void setActDict(Context ctx, String actDictionary, int actDict) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = Prefs.edit();
        editor.putString(DEFLANGS, actDictionary);
        editor.putInt(DEFDIC, actDict);
        editor.apply();
    }

    public static int getActLang(Context ctx) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        return Prefs.getInt(DEFLANG, 0);
    }


    /**
     * setLocale takes its language code from LexDic, not from the int just stored here.
     */
    public static void setActLang(Context ctx, int actLocalization) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = Prefs.edit();
        editor.putInt(DEFLANG, actLocalization);
        editor.apply();
        setLocale(ctx);
    }

    /**
     * Turns three codes into ISO language codes (cz to cs, ge to de, sp to es) and passes all
     * others through unchanged. It then updates the app's Resources configuration in place.
     */
    public static void setLocale(Context ctx) {
        String s = LexDic.getActLocalizationString();
        if (s.compareTo("cz") == 0) s = "cs";
        if (s.compareTo("ge") == 0) s = "de";
        if (s.compareTo("sp") == 0) s = "es";
        Locale locale = new Locale(s);
        Resources res = ctx.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, dm);
    }



    public static int getActDicSet(Context ctx) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        return Prefs.getInt(DEFDIC, 0);
    }

    public static void setActDicSet(Context ctx, int actDictSet) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = Prefs.edit();
        editor.putInt(DEFDIC, actDictSet);
        editor.apply();
    }

    /**
     * Default is BOTH|MORF|FONETIC|FULLTEXT|WHISPER = 1+2+4+8+512 = 527, with SOUND off.
     */
    public static int getActOptions(Context ctx) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        return Prefs.getInt(DEFOPT, BOTH | MORF | FONETIC | FULLTEXT | WHISPER);
    }

    public static void setActOptions(Context ctx, int options) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = Prefs.edit();
        editor.putInt(Utils.DEFOPT, options);
        editor.apply();
    }

    public static int getFindOptions(Context ctx) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        // Keeps only the four search bits; for example, a stored 783 (SOUND, WHISPER and all four
        // search bits) becomes 15.
        return Prefs.getInt(DEFOPT, BOTH | MORF | FONETIC | FULLTEXT | WHISPER) & (BOTH | MORF | FONETIC | FULLTEXT);
    }

    public static int showWhisper(Context ctx) {
        // Returns the inverse of the stored flag: 0 when WHISPER is set and 512 when it is clear.
        return (getActOptions(ctx) & WHISPER) != 0 ? 0 : WHISPER;
    }

    public static Float getScale(Context ctx) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        // -1 means no scale has been saved.
        return Prefs.getFloat(SCALE, -1f);
    }

    public static void saveScale(Context ctx, float scale) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = Prefs.edit();
        editor.putFloat(SCALE, scale);
        editor.apply();
    }

    /**
     * Both the hide and the focus clearing are skipped when e is null; HIDE_NOT_ALWAYS does not
     * hide a keyboard the user opened explicitly.
     */
    public static void hideSoftKeyboard(Context ctx, EditText e) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && e != null) {
            imm.hideSoftInputFromWindow(e.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (e != null) {
            e.clearFocus();
        }
    }

    public static void showSoftKeyboard(Context ctx, EditText e) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput switches the keyboard state, so calling this while the keyboard is
            // showing can hide it.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
        if (e != null) {
            e.requestFocus();
        }
    }

    /**
     * Treats the large and xlarge screen size classes as tablets.
     */
    public static boolean isTablet(Context ctx) {
        int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static int getFontSize(Context ctx) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        return Prefs.getInt(FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    public static void saveFontSize(Context ctx, int size) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = Prefs.edit();
        editor.putInt(FONT_SIZE, size);
        editor.apply();
    }

    /**
     * Returns 256 when SOUND is set and 0 otherwise, not a boolean.
     */
    public static int playSound(Context ctx) {
        return Utils.getActOptions(ctx) & Utils.SOUND;

    }

    /**
     * Returns null for an empty history; entries are split on '|', so an entry must not contain
     * that character.
     */
    public static String[] getHistory(Context ctx) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        String hst = Prefs.getString(HISTORY, "");
        if (hst == null || hst.isEmpty()) return null;
        return hst.split("\\|");
    }

    /**
     * Puts the trimmed input first and drops an earlier copy of it; there is no length limit. For
     * example, with "cat|dog" stored and input " dog ", the result is "dog|cat".
     */
    public static void saveHistory(Context ctx, String input) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = Prefs.edit();
        String hst = input.trim();
        String[] his = getHistory(ctx);

        StringBuilder s = new StringBuilder();
        s.append(hst);

        if (his != null)

            for (String h : his) {
                if (hst.compareTo(h) != 0) {
                    s.append("|");
                    s.append(h);
                }
            }
        editor.putString(HISTORY, s.toString());
        editor.apply();
    }

    public static void clearHistory(Context ctx) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = Prefs.edit();
        editor.putString(HISTORY, "");
        editor.apply();
    }


    /**
     * Takes the text from the last "lg_" up to the final character, which is dropped; for example,
     * "a/lg_en/" gives "lg_en". A non-empty set string must contain "lg_" or substring throws, and
     * an empty one gives no suffix.
     */
    private static String getSetSubstring() {
        String s = LexDic.getStringActDictSet();
        return s.length() > 0 ? s.substring(s.lastIndexOf("lg_"), s.length() - 1) : "";
    }


    /**
     * Parses the pipe-joined favourites of the current set. Empty segments stay 0, and a
     * non-numeric segment makes parseLong throw.
     */
    public static long[] getFavorite(Context ctx) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        String key = FAVORITE + Utils.getSetSubstring();
        String fav = Prefs.getString(key, "");
        if (fav == null || fav.length() <= 0) return null;
        String[] s = fav.split("\\|");
        long[] favorite = new long[s.length];
        for (int i = 0; i < s.length; i++) {
            if (s[i].length() > 0)
                favorite[i] = Long.parseLong(s[i]);
        }
        return favorite;
    }

    /**
     * Moves num to the front and removes its earlier position, so it appears once, and
     * getFavoritePos then reports it at 0.
     */
    public static void saveFavorite(Context ctx, long num) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = Prefs.edit();
        long[] fav = getFavorite(ctx);
        StringBuilder s = new StringBuilder();
        s.append(num);
        if (fav != null)
            for (long f : fav) {
                if (f != num) {
                    s.append("|");
                    s.append(f);
                }
            }
        String key = FAVORITE + Utils.getSetSubstring();
        editor.putString(key, s.toString());
        editor.apply();
    }

    public static void clearFavorite(Context ctx) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = Prefs.edit();
        String key = FAVORITE + Utils.getSetSubstring();
        editor.putString(key, "");
        editor.apply();
    }

    public static boolean isFavorite(Context ctx, long num) {
        long[] fav = getFavorite(ctx);
        if (fav != null) {
            for (long f : fav)
                if (f == num)
                    return true;
        }
        return false;
    }

    /**
     * Returns the index in stored order, or -1 when num is absent or no favourites exist.
     */
    public static int getFavoritePos(Context ctx, long num) {
        long[] fav = getFavorite(ctx);
        if (fav != null) {
            for (int i = 0; i < fav.length; i++)
                if (fav[i] == num)
                    return i;
        }
        return -1;
    }

    /**
     * Replaces the whole list in the given order; an empty array stores "", which getFavorite
     * reads back as null.
     */
    public static void saveFavorites(Context ctx, long[] fav) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = Prefs.edit();

        StringBuilder s = new StringBuilder();
        for (long f : fav) {
            s.append(f);
            s.append("|");
        }
        if (s.length() > 0) s.deleteCharAt(s.length() - 1);
        String key = FAVORITE + Utils.getSetSubstring();
        editor.putString(key, s.toString());
        editor.apply();
    }

    /**
     * Same format and parsing as getFavorite, under HISTORY plus the set suffix.
     */
    public static long[] getHistoryNum(Context ctx) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        String key = HISTORY + Utils.getSetSubstring();
        String fav = Prefs.getString(key, "");
        if (fav == null || fav.length() <= 0) return null;
        String[] s = fav.split("\\|");
        long[] favorite = new long[s.length];
        for (int i = 0; i < s.length; i++) {
            if (s[i].length() > 0)
                favorite[i] = Long.parseLong(s[i]);
        }
        return favorite;
    }

    /**
     * Same move-to-front update as saveFavorite, with HOME excluded.
     */
    public static void saveHistoryNum(Context ctx, long num) {
        if (num == HOME) return;

        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = Prefs.edit();
        long[] fav = getHistoryNum(ctx);
        StringBuilder s = new StringBuilder();

        s.append(num);
        if (fav != null)
            for (long f : fav) {
                if (f != num) {
                    s.append("|");
                    s.append(f);
                }
            }
        String key = HISTORY + Utils.getSetSubstring();
        editor.putString(key, s.toString());
        editor.apply();
    }

    public static void clearHistoryNum(Context ctx) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = Prefs.edit();
        String key = HISTORY + Utils.getSetSubstring();
        editor.putString(key, "");
        editor.apply();
    }

    public static void saveIntPref(Context ctx, String key, int i) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = Prefs.edit();
        editor.putInt(key, i);
        editor.apply();
    }

    /**
     * -1 stands for "not saved" in every caller here.
     */
    public static int getIntPref(Context ctx, String key) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        return Prefs.getInt(key, -1);
    }

    /**
     * The layout's parameters must be RelativeLayout.LayoutParams, or the cast throws; a saved
     * size of 0 or -1 leaves the layout as it is.
     */
    public static void setLayoutWidth(Context ctx, String name, RelativeLayout layout) {
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            int width = getIntPref(ctx, name);
            if (width > 0) {
                llp.width = width;
                layout.setLayoutParams(llp);
            }
    }

    public static void setLayoutHeight(Context ctx, String name, RelativeLayout layout) {
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        int height = getIntPref(ctx, name);
        if (height > 0) {
            llp.height = height;
            layout.setLayoutParams(llp);
        }
    }

    /**
     * Scales by the screen density; for example, 14dp at density 2.0 gives 28px.
     */
    public static float dipToPixels(Context ctx, float dipValue) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    public static void setActTheme(Context ctx, int theme) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = Prefs.edit();

        editor.putInt(ACT_THEME, theme);
        editor.apply();
    }

    public static int getActTheme(Context ctx) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        // Default 2 selects the third entry of each theme table, AppThemeGreen with style.css.
        return  Prefs.getInt(ACT_THEME, 2);
    }

    public static boolean hasFtx() {
        // Tests the FULLTEXT bit (8) in the capabilities reported by LexDic for the current set.
        return (LexDic.getSetCapabs() & Utils.FULLTEXT) == Utils.FULLTEXT;
    }

    public static void hideKeyboard(Context ctx, SearchView searchView) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && searchView != null) {
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (searchView != null) {
            searchView.clearFocus();
        }
    }


    /**
     * Formats the last six characters of the package name as three dotted pairs; for example, a
     * name ending in "123456" gives "12.34.56". A package name shorter than six characters throws
     * StringIndexOutOfBoundsException.
     */
    public static String getBase(Context ctx) {
        String appName = ctx.getPackageName();
        StringBuilder appName_ID = new StringBuilder();
        appName_ID
                .append(appName.charAt(appName.length() - 6))
                .append(appName.charAt(appName.length() - 5))
                .append(".")
                .append(appName.charAt(appName.length() - 4))
                .append(appName.charAt(appName.length() - 3))
                .append(".")
                .append(appName.charAt(appName.length() - 2))
                .append(appName.charAt(appName.length() - 1));
        return appName_ID.toString();
    }

    public static int getDataSize(Context ctx) {
        String appName = ctx.getPackageName();

        StringBuilder appName_ID = new StringBuilder();
        appName_ID
                .append(appName.charAt(appName.length() - 6))
                .append(appName.charAt(appName.length() - 5))
                .append(appName.charAt(appName.length() - 4))
                .append(appName.charAt(appName.length() - 3))
                .append(appName.charAt(appName.length() - 2))
                .append(appName.charAt(appName.length() - 1));

        // The same six characters, without dots, name an integer resource. getIdentifier returns 0
        // when no such resource exists, and getInteger then throws Resources.NotFoundException.
        return ctx.getResources().getInteger(ctx.getResources().getIdentifier(appName_ID.toString(), "integer", ctx.getPackageName()));
    }

    public static boolean getStartWithKeyboard(Context ctx) {
        int swk = getIntPref(ctx, START_WITH_KEYBOARD);
        // -1 means the key was never saved, so the keyboard shows by default; 0 turns it off and
        // any positive value turns it on.
        if (swk == -1) return true;
        return swk > 0;
    }

    public static void setStartWithKeyboard(Context ctx, int i) {
        SharedPreferences Prefs = ctx.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = Prefs.edit();
        editor.putInt(START_WITH_KEYBOARD, i);
        editor.apply();
    }

    public static void transferLangsFromAssets(Context ctx, String name) {
        try {
            // Lists the asset entries under "/lang/" and logs each name; any exception is rethrown
            // as a RuntimeException.
            String[] ll = ctx.getAssets().list("/lang/");
            for (String l: ll)
                Log.d("TRANSFER", l);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    public static String getHWKey(Context ctx) {
        // Returns a fixed string literal for every context.
        return  "HW_KEY_PLACEHOLDER";
    }
}
