/*
 * Holds dictionary items in two shared static collections, an ordered list and a map keyed by id,
 * which addItem fills together so that any listed item can be found by its id. DictionaryItem is
 * an immutable value of id, title, position and two level numbers, which toString joins with
 * colons.
 */
package com.weldalio.handylex.fragments.dummy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An example model class for dictionary items.
 */
public class DictionaryItemContent {

    /**
     * A list of sample (dummy) items.
     */
    public static final List<DictionaryItem> ITEMS = new ArrayList<>();

    /**
     * A map of sample (dummy) items, by ID.
     */
    public static final Map<String, DictionaryItem> ITEM_MAP = new HashMap<>();

    private static void addItem(DictionaryItem item) {
        ITEMS.add(item);
        // Both collections take the item, so a duplicate id leaves two entries in the list but
        // only the newest one in the map.
        ITEM_MAP.put(item.id, item);
    }

    public static class DictionaryItem {
        public final String id;
        public final String title;
        public final int position;
        public final int ownershipLVL;
        public final int installedLVL;



        public DictionaryItem(String id, String title, int position, int ownershipLVL, int installedLVL) {
            this.id = id;
            this.title = title;
            this.position = position;
            this.ownershipLVL =ownershipLVL;
            this.installedLVL =installedLVL;
        }

        @Override
        public String toString() {
            // For example, an item ("en", "English", 3, 1, 0) prints as en:English:3:1:0.
            return id+":"+title+":"+position+":"+ownershipLVL+":"+ installedLVL;
        }
    }
}
