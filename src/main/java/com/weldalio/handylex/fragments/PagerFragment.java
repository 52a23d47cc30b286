/*
 * Shows a swipeable pager of dictionary entry pages built by PageAdapter around a starting entry,
 * with previous/next buttons on phones and none on tablets. The constructor stores the start
 * position, context and layout mode, casts the context to TaskCallback and builds the page-change
 * callback. onCreateView finds the pager and buttons, then calls setPager, which creates the
 * adapter, routes clicks inside pages back to the activity, registers the callback and jumps to
 * the starting page. On each page change the callback reports the new item id, may play that
 * page's sound and refreshes button visibility, so viewPager, prev, next and pageAdapter must all
 * be set before it runs.
 */
package com.weldalio.handylex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.weldalio.Dict;
import com.weldalio.SoundPlayer;
import com.weldalio.Utils;
import com.weldalio.adapters.PageAdapter;
import com.weldalio.handylex.R;
import com.listeners.OnWebviewListener;
import com.listeners.TaskCallback;

public class PagerFragment extends Fragment {
    private PageAdapter pageAdapter = null;
    private ViewPager2 viewPager = null;
    private ImageButton next;
    private ImageButton prev;

    private long pos;
    private Context ctx;
    private TaskCallback taskCallback;

    private int PAGE_NUM=100;//pocet stranek

    private ViewPager2.OnPageChangeCallback onPageChangeCallback;
    private boolean tablet;

    public PagerFragment() {}

    /**
     * The context must implement TaskCallback or the cast throws; the no-argument constructor
     * leaves ctx null, and onCreateView then returns the bare layout.
     */
    public PagerFragment(long pos, Context ctx, boolean tablet){
        this.pos = pos;
        this.ctx = ctx;
        this.tablet = tablet;
        taskCallback = (TaskCallback) ctx;


        onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The activity receives the adapter's id for the newly selected position, not the
                // position itself.
                taskCallback.pagerCallback(pageAdapter.getItemId(position));
                playActSound();
                if (!tablet) {
                    // getItem(0) is the current index, so prev shows only past index 0 and next
                    // only before the last index; with 5 items, index 4 hides next.
                    setCursorButtons(prev, getItem(0) > 0);
                    setCursorButtons(next, getItem(0) < pageAdapter.getItemCount() - 1);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { Dict.setFTX(false); }

            @Override
            public void onPageScrollStateChanged(int state) {}
        };
    }

    /**
     * Returns the current index shifted by i; prevPage and nextPage pass -1 and +1 and animate the
     * move.
     */
    private int getItem(int i){
        return viewPager.getCurrentItem()+i;
    }

    public void prevPage() {
        viewPager.setCurrentItem(getItem(-1), true);
    }

    public void nextPage() {
        viewPager.setCurrentItem(getItem(1), true);
    }

    /**
     * A hidden button gets GONE; a shown one fades from opaque to transparent over 3000 ms, and
     * onAnimationEnd leaves alpha at 0 so it stays invisible yet still takes clicks.
     */
    private void setCursorButtons(ImageButton btn, boolean visibility){
        if (!visibility) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
            btn.setAlpha(255);
            Animation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(3000);
            btn.setAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    btn.setAlpha(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_pager,
                container, false);

        // ctx is null when the no-argument constructor was used, and only the inflated layout is
        // returned.
        if (ctx != null) {
            viewPager = rootView.findViewById(R.id.pager);
            if (viewPager == null)
                return rootView;

            next = rootView.findViewById(R.id.Next);
            prev = rootView.findViewById(R.id.Prev);

            if (!tablet) {
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextPage();
                    }
                });

                prev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prevPage();
                    }
                });
            } else {
                    next.setVisibility(View.GONE);
                    prev.setVisibility(View.GONE);
            }

            setPager(pos);
        }

        return rootView;
    }

    public void setPager(long pos) {
        // Each call builds a new adapter from the starting entry and PAGE_NUM, replacing the
        // previous one.
        pageAdapter = new PageAdapter(this, pos, PAGE_NUM, ctx);
        pageAdapter.setOnWebviewListener(new OnWebviewListener() {
            @Override
            public void onSoundClick(long idx) {
                // A sound link plays the given index through a new SoundPlayer for each click.
                new SoundPlayer().execute(idx);
            }

            @Override
            public void onWordClick(long idx) {
                // A word link with an index asks the activity to search for that entry, while the
                // text variant below asks it to copy the text.
                taskCallback.searchCallback(idx);
            }

            @Override
            public void onWordClick(String text) {
                taskCallback.copyCallback(text);
            }
        });

        // Keeps three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.registerOnPageChangeCallback(onPageChangeCallback);
        viewPager.setAdapter(pageAdapter);
        // getLeftPages counts the pages before the start entry, so it is also the start entry's
        // index; with 3 left pages the pager opens at item 3 without animating.
        viewPager.setCurrentItem(pageAdapter.getLeftPages(), false);

        if (!tablet) {
            // Initial button state comes from the counts of pages before and after the start
            // entry.
            setCursorButtons(prev, pageAdapter.getLeftPages() != 0);
            setCursorButtons(next, pageAdapter.getRightPages() != 0);
        }
    }

    private void playActSound() {
        // Sound plays only when Utils.playSound returns a positive value.
        if (Utils.playSound(ctx) > 0) {
            if (viewPager!=null && pageAdapter!=null) {
                // Reads the sound index from the fragment the adapter gives for the current item;
                // 0 means the page has no sound.
                long sndIdx = ((HtmlFragment) pageAdapter.createFragment(viewPager.getCurrentItem())).getSoundIdx();
                if (sndIdx != 0)
                        new SoundPlayer().execute(sndIdx);
            }
        }
    }
}
