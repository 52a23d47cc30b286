/*
 * Static helpers that sit between the Android screens and the native LexDic engine. afterCreate
 * reads the saved data directory, language, dictionary set and search options from shared
 * preferences and pushes them into LexDic. The other helpers render entries as HTML, look up
 * words, build the suggestion list and judge result arrays. They share one static FTX flag:
 * showEntry and showFtx check it to pick their rendering mode, and markFtx sets it. Because the
 * flag is static, it is one value for the whole process.
 */
package com.weldalio;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Dict {
  /**
   * Numeric identifiers. Dict.getString hands an id such as these to LexDic.getString. They are
   * not final, so any code can reassign them.
   */
  public static int ID_CHNG_LNG = 208;
  public static int IDOK = 1;
  public static int IDCANCEL = 2;
  public static int IDS_SDICT = 101;
  public static int IDS_SENTR = 102;
  public static int IDS_SSPEL = 103;
  public static int IDS_SNEIB = 104;
  public static int IDS_SFULL = 105;
  public static int IDS_HISTR = 106;
  public static int IDS_OPTIONS = 110;
  public static int IDS_DICTS = 111;
  public static int IDS_OPT_FIND = 112;
  public static int IDS_OPT_PHON = 113;
  public static int IDS_OPT_MORF = 114;
  public static int IDS_OPT_BOTH = 115;
  public static int IDS_OPT_FULL = 116;
  public static int IDS_OPT_LANG = 117;
  public static int IDS_OPT_BUY = 118;
  public static int IDS_OPT_AUTO = 121;
  public static int IDS_OPT_PLAYALL = 122;
  public static int IDS_OPT_HLPENTR = 123;
  public static int IDS_OPT_FONT = 126;
  public static int IDS_INF_WAIT = 141;
  public static int IDS_INF_LOAD = 142;
  public static int IDS_INF_INST = 143;
  public static int IDS_INF_DONE = 144;
  public static int IDS_DICT_INST = 131;
  public static int IDS_DICT_NEXT = 132;
  public static int IDS_DICT_LOAD = 133;
  public static int IDS_ABOUT = 204;
  public static int IDS_EXIT = 205;
  public static int IDS_RESULT = 206;
  public static int IDS_SAMPLES = 207;
  public static int IDS_SRELS = 203;
  public static int IDS_FAVOURITES = 62235;
  public static int IDS_MORF = 62233;
  public static int IDS_CLIPBOARD_ENABLE = 62232;
  public static int IDS_COLOR_SCHEME = 62242;

  /**
   * Each UPD_ flag is a distinct bit, so flags can be OR-ed together; UPD_ALL sets all eight low
   * bits and covers the other four.
   */
  public static final short UPD_RELS = 0x1;
  public static final short UPD_HIST = 0x2;
  public static final short UPD_CURR = 0x4;
  public static final short UPD_PLAY = 0x8;
  public static final short UPD_ALL = (short) 0xff;

  // full-text search mode flag
  private static boolean FTX = false;

  public static boolean isFTX() {
    return FTX;
  }

  public static void setFTX(boolean FTX) {
    Dict.FTX = FTX;
  }

  private Dict() {
  }

  /**
   * Returns without touching the native engine when no data directory has been saved. Otherwise
   * initSci runs first, then initDict, and only then are the dictionary set, localization and find
   * options applied from preferences.
   */
  public static void afterCreate(Context context) {
    // initialize
    SharedPreferences prefs = context.getSharedPreferences(Utils.PREFS, 0);
    String DataDirectory = prefs.getString(Utils.DATA_DIR, "");
    if(DataDirectory.isEmpty()){
      return;
    }
    // The trailing "/" means initSci receives a directory prefix that ends with a separator.
    String DirStorage = DataDirectory + "/";
    String hwk = Utils.getHWKey(context);
    String curLang = prefs.getString(Utils.DEFLANGS, "en");
    String info = Utils.getInfo(context);
    LexDic.initSci(DirStorage, hwk, curLang, info);
    LexDic.initDict();
    LexDic.isMono();

    LexDic.setActDictSet(prefs.getInt(Utils.DEFDIC, 0));
    LexDic.getAllLocalizations(LexDic.getActLocalizationString());
    LexDic.setActLocalization(prefs.getInt(Utils.DEFLANG, 0));
    // Saves the localization string as it stands after setActLocalization under "ACTL". commit
    // writes synchronously before afterCreate goes on.
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("ACTL", LexDic.getActLocalizationString());
    editor.commit();
    LexDic.setFindOptions(Utils.getFindOptions(context));
  }

  /**
   * Sets FTX only for this one render, then resets it to false rather than to whatever value it
   * held before.
   */
  public static String showEntry(long pos, int win, Boolean isFtx) {
    setFTX(isFtx);
    String v = showEntry(pos, win);
    setFTX(false);
    return v;
  }

  /**
   * Builds HTML from LexDic.redraw (showType 0, format on). When FTX is set, the render is
   * bracketed by setShow(1) and setShow(0). For Utils.HOME it produces two links separated by a
   * rule: goto param=1 labelled with redraw(pos), and goto param=80000001 labelled with redraw of
   * the fixed constant.
   */
  public static String showEntry(long pos, int win) {
    if (FTX) {
      LexDic.setShow(1);
    }
    StringBuilder url = new StringBuilder();
    if (pos == Utils.HOME) {
      url.append("<a href=\"call?cmd=goto&param=1\">")
              .append(LexDic.redraw(pos, 0, 1)).append("</a>")
              .append("<br/><hr/><br/>")
              .append("<a href=\"call?cmd=goto&param=80000001\">")
              .append(LexDic.redraw(-2139095041L, 0, 1)).append("</a>")
      ;
    } else {
      url.append(LexDic.redraw(pos, 0, 1));
    }
    if (FTX) {
      LexDic.setShow(0);
    }
    return url.toString();
  }

  public static String showFtx(long pos) {
    LexDic.setShow(1);
    // Rel mask 4 in full-text mode, otherwise 255, the same eight-bit value makeRels passes as
    // 0xff.
    String v = FTX ? LexDic.makeFtxSamp(pos, 4) : LexDic.makeFtxSamp(pos, 255);
    LexDic.setShow(0);
    return v;
  }

  /**
   * Drops the combining marks U+0301 and U+0323 and the characters " ( ) , . ? and keeps
   * everything else in order. For example, "(word?)" becomes "word".
   */
  public static String removeAccent(String word) {
    StringBuilder tmp = new StringBuilder();
    for (int i = 0; i < word.length(); i++) {
      if ((Character.codePointAt(word, i)) == 0x0301
              || Character.codePointAt(word, i) == 0x0323
              || Character.codePointAt(word, i) == '"'
              || Character.codePointAt(word, i) == '('
              || Character.codePointAt(word, i) == ')'
              || Character.codePointAt(word, i) == ','
              || Character.codePointAt(word, i) == '.'
              || Character.codePointAt(word, i) == '?'
      ) {
        continue;
      }
      tmp.append(word.charAt(i));
    }
    return tmp.toString();
  }

  /**
   * Sorts the caller's array in place with the default-locale Collator, with nulls last. It then
   * drops nulls and empty strings, and the LinkedHashSet removes exact duplicates while keeping
   * the sorted order. For example, {"b", null, "a", "", "b"} gives {"a", "b"}. Strings that the
   * collator ranks as equal but that differ in equals() are both kept. v must not be null, since
   * Arrays.sort is called on it directly.
   */
  public static String[] removeDuplicates(String[] v) {
    Arrays.sort(v, Comparator.nullsLast(Collator.getInstance()));
    List<String>fList = new ArrayList();
    for(String s:v){
      if(s==null)
        continue;
      if(s.length()>0)
        fList.add(s);
    }
    Set<String> s = new LinkedHashSet<String>(fList);
    return s.toArray(new String[0]);
  }

  public static String[] updateWhisper(String word) {
    String[] Neib = LexDic.fillNeib(word);
    return removeDuplicates(Neib);
  }

  /**
   * The word passes through removeAccent before the native lookup, so marks and punctuation never
   * reach LexDic.
   */
  public static long[] entrFind(String word, int size) {
    return LexDic.entrFind(removeAccent(word), 0);
  }

  public static long[] makeRels(long pos) {
    return LexDic.MkRels(pos, 0xff);
  }

  /**
   * Sets the native active localization from the current preference on every call, so the string
   * follows a language change. This also changes the global active localization.
   */
  public static String getString(Context context, int id) {
    int dictIdx = Utils.getActLang(context);
    LexDic.setActLocalization(dictIdx);
    return LexDic.getString(id);
  }

  /**
   * False for null, for length 2 or less, or when element 0 is 0x02000000 and element 2 is
   * 0x04000000. The length test runs first, so tmp[2] is only read when it exists. For example,
   * {0x02000000, 7, 0x04000000} gives false, and {1, 7, 0x04000000} gives true.
   */
  public static boolean showItems(long[] tmp) {
    return !(tmp == null || tmp.length <= 2
            ||
            (tmp[0] == 0x02000000 && tmp[2] == 0x04000000));
  }

  /**
   * FTX is cleared first, so no earlier value survives. The scan stops at whichever comes first:
   * the 0x04000000 marker, which sets FTX and returns true, or Rel, which returns false. For
   * example, with items {5, 0x04000000}, Rel 5 gives false and Rel 7 gives true.
   */
  public static boolean markFtx(long[] items, long Rel) {
    boolean Ret = false;
    FTX = false;
    for (long item : items) {
      if (item == 0x04000000) {
        Ret = true;
        FTX = true;
        break;
      }
      if (item == Rel)
        break;
    }
    return Ret;
  }
}
