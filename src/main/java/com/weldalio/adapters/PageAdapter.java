/*
 * Collects the ids of a run of neighbouring entries around one start entry, in dictionary order,
 * and serves one HtmlFragment per id to a ViewPager2. The constructor walks backwards and then
 * forwards through the engine's hasPrev/drawPrev and hasNext/drawNext, so the adapter's content is
 * fixed once it is built. Item ids are the entry ids themselves, so the pager keys its fragments
 * by entry.
 */
package com.weldalio.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.weldalio.Dict;
import com.weldalio.LexDic;
import com.weldalio.handylex.fragments.HtmlFragment;
import com.listeners.OnWebviewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to pageNum entry pages around pos, in the engine's order: the left pages, the entry, the
 * right pages. Only the entry's own page is shown in full-text mode, when the search set it.
 */
public class PageAdapter extends FragmentStateAdapter {
    private final List<Long> ids = new ArrayList<>();
    private final int leftPages;
    private final long pos;
    private final boolean ftx;
    private OnWebviewListener listener;

    public PageAdapter(Fragment fragment, long pos, int pageNum, Context ctx) {
        super(fragment);
        this.pos = pos;
        this.ftx = Dict.isFTX();
        ids.add(pos);
        long p = pos;
        // The left side takes at most pageNum / 2 pages, and each drawn id feeds the next hasPrev
        // check; with pageNum 5 the loop stops at size 3, giving two left pages.
        while (ids.size() <= pageNum / 2 && LexDic.hasPrev(p))
            ids.add(0, p = LexDic.drawPrev());
        leftPages = ids.size() - 1;
        p = pos;
        // Starting again from pos, the right side fills whatever room remains, so a short left
        // side leaves more: pageNum 5 with no previous entry gives four right pages. With pageNum
        // 0 or 1 only pos itself is kept.
        while (ids.size() < pageNum && LexDic.hasNext(p))
            ids.add(p = LexDic.drawNext());
    }

    public void setOnWebviewListener(OnWebviewListener listener) {
        this.listener = listener;
    }

    public int getLeftPages() {
        return leftPages;
    }

    public int getRightPages() {
        return ids.size() - leftPages - 1;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        long id = ids.get(position);
        return new HtmlFragment(id, ftx && id == pos, listener);
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }

    @Override
    public long getItemId(int position) {
        return ids.get(position);
    }

    @Override
    public boolean containsItem(long itemId) {
        return ids.contains(itemId);
    }
}
