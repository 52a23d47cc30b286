/*
 * Turns the flat string array returned by a native call into a list of typed items. Each group of
 * four strings becomes one DictListItem, with its index offset by a base Id.
 */
package com.weldalio;

import java.util.ArrayList;

public class DictList {
  /**
   * A null Mtx gives an empty list. Otherwise the length must be a multiple of four and the first
   * two fields of each group must parse as numbers. For example, {"1", "10", "cat", "n"} with Id
   * 100 gives level 1, index 110.
   */
  public DictList(String[] Mtx, long Id) {
    item = new ArrayList<DictListItem>();
    for (int i = 0; Mtx != null && i < Mtx.length; i += 4) {
      int lev = Integer.parseInt(Mtx[i]);
      long indx = Long.parseLong(Mtx[i + 1]) + Id;
      String word = Mtx[i + 2];
      String info = Mtx[i + 3];
      item.add(new DictListItem(lev, indx, word, info));
    }
  }

  public ArrayList<DictListItem> item = null;

  public class DictListItem {
    /**
     * The third string of a group (the word) is stored as info and the fourth as content.
     */
    private DictListItem(int level, long index, String info, String content) {
      this.level = level;
      this.index = index;
      this.info = info;
      this.content = content;
    }

    private int level;
    private long index;
    private String info;
    private String content;

    public int getLevel() {
      return level;
    }

    public void setLevel(int level) {
      this.level = level;
    }

    public long getIndex() {
      return index;
    }

    public void setIndex(int index) {
      this.index = index;
    }

    public String getInfo() {
      return info;
    }

    public void setInfo(String info) {
      this.info = info;
    }

    public String getContent() {
      return content;
    }

    public void setContent(String content) {
      this.content = content;
    }
  }
}
