/*
 * Stacks an expandable list, a pinned header overlay drawn above it and a custom scroll bar handle
 * inside one relative layout. A scroll listener turns the first list row not under the overlay
 * into a section of the adapter's flattened layout, puts that section's header view into the
 * overlay, and while one section gives way to the next it scrolls and resizes the overlay so the
 * incoming header pushes the old one out. Tapping the overlay toggles the group it shows, and the
 * list's expand and collapse listeners copy each change into the adapter, whose row arithmetic
 * depends on those flags. setAdapter must be called before the list scrolls or is tapped, since
 * the listeners read mAdapter.
 */
package com.list.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.weldalio.Utils;
import com.weldalio.handylex.R;

public class MyExpandableListView extends RelativeLayout
{

    /**
     * The overrides only widen access: scroll metrics redeclared here become reachable from this
     * package, which updateScrollBar relies on.
     */
    protected class InternalListView extends ExpandableListView
    {

        public InternalListView(Context context)
        {
            super(context);
        }

        @Override
        protected int computeVerticalScrollExtent()
        {
            return super.computeVerticalScrollExtent();
        }

        @Override
        protected int computeVerticalScrollOffset()
        {
            return super.computeVerticalScrollOffset();
        }

        @Override
        protected int computeVerticalScrollRange()
        {
            return super.computeVerticalScrollRange();
        }
    }

    /**
     * Keeps the overlay in step with scrolling; its fields carry state from one onScroll call to
     * the next.
     */
    private class HeaderListViewOnScrollListener implements AbsListView.OnScrollListener
    {

        /**
         * Starts at -1 so the first scroll with items counts as a change of first row.
         */
        private int previousFirstVisibleItem = -1;
        private View previous, next;
        /**
         * Heights of the outgoing and incoming headers, used to interpolate the overlay height
         * during a handover.
         */
        private int prevH, nextH;
        /**
         * Change in first row since the last change; its sign gives the scroll direction.
         */
        private int direction = 0;
        private int actualSection = 0;
        private boolean scrollingStart = false;
        private boolean scrollingChange = false;
        private boolean doneMeasuring = false;
        /**
         * Section last loaded by a reset, so the same header is not added again on every scroll
         * call.
         */
        private int lastResetSection = -1;
        private AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        private boolean noHeaderUpToHeader = false;

        @Override
        public void onScrollStateChanged(AbsListView view, final int scrollState)
        {
            scrollingChange = true;
        }

        @Override
        public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
        {
            // Positions are shifted past list header views; a negative value means those views are
            // still at the top, so the overlay is emptied.
            final int realfirstVisibleItem = firstVisibleItem - mListView.getHeaderViewsCount();
            if (realfirstVisibleItem < 0)
            {
                mHeader.removeAllViews();
                return;
            }

            updateScrollBar();

            if (totalItemCount > 0 && realfirstVisibleItem == 0)
            {
                addSectionHeader(0);
            }

            // First row not hidden under the overlay, in the adapter's flattened numbering.
            final int firstVisibleItemGlobalPostion = getRealFirstVisibleItem(realfirstVisibleItem, visibleItemCount);

            // Section choice runs only when that row changes; pixel-level movement is handled
            // further down.
            if (totalItemCount > 0 && previousFirstVisibleItem != firstVisibleItemGlobalPostion)
            {
                direction = (firstVisibleItemGlobalPostion - previousFirstVisibleItem);
                actualSection = mAdapter.getSection(firstVisibleItemGlobalPostion);
                final boolean actualSectionHeader = mAdapter.isSectionHeader(firstVisibleItemGlobalPostion);
                final boolean previousSectionHeader = mAdapter.hasSectionHeaderView(actualSection - 1);
                final boolean nextSectionHeader = mAdapter.hasSectionHeaderView(actualSection + 1);
                final boolean isNowSectionHeader = mAdapter.hasSectionHeaderView(actualSection);
                final boolean lastRow = mAdapter.getRowInSection(firstVisibleItemGlobalPostion) == mAdapter.numberOfRows(actualSection) - 1;
                final boolean firstRow = mAdapter.getRowInSection(firstVisibleItemGlobalPostion) == 0;
                // First row of a section without a header that follows one with a header, while
                // the overlay covers part of the list.
                final boolean firstNoHeaderRow = firstRow && !isNowSectionHeader && previousSectionHeader
                        && firstVisibleItemGlobalPostion != realfirstVisibleItem;

                // Last row of a headed section followed by one without a header, with at least
                // half of the top child scrolled off.
                final boolean lastNoHeaderRow = lastRow && isNowSectionHeader && !nextSectionHeader
                        && firstVisibleItemGlobalPostion == realfirstVisibleItem
                        && Math.abs(mListView.getChildAt(0).getTop()) >= mListView.getChildAt(0).getHeight() / 2;

                noHeaderUpToHeader = false;

                // The branches either snap the overlay to a section (resetHeader), start an
                // animated handover (startScrolling, keeping the section before when moving
                // forward and the current one when moving back), or let the header slide away with
                // the last row.
                if (actualSectionHeader && !previousSectionHeader && realfirstVisibleItem >= 0)
                {

                    resetHeader(direction < 0 ? actualSection - 1 : actualSection);

                }
                else if ((actualSectionHeader && realfirstVisibleItem > 0) || (firstNoHeaderRow) || (scrollingChange && actualSectionHeader))
                {

                    startScrolling(direction < 0 ? actualSection : actualSection - 1);

                }
                else if (lastNoHeaderRow)
                {

                    noHeaderUpToHeader = true;

                }
                else
                {

                    resetHeader(actualSection);

                }
                previousFirstVisibleItem = firstVisibleItemGlobalPostion;
            }

            if (scrollingStart)
            {

                // top stays 0 when the first row is off screen, since the child index would be
                // negative.
                int top = 0;
                if (firstVisibleItemGlobalPostion >= realfirstVisibleItem)
                {
                    View first = mListView.getChildAt(firstVisibleItemGlobalPostion - realfirstVisibleItem);
                    top = first.getTop();
                }
                if (!doneMeasuring)
                {

                    // Measuring is retried on each scroll call until all heights are known.
                    setMeasurements(firstVisibleItemGlobalPostion, realfirstVisibleItem);

                }
                // Overlay height is interpolated between the two headers by how far the row has
                // moved. Example: direction 1, prevH 60, nextH 40 and top -30 give 40 + 30 * 20 /
                // 60 = 50; before measuring it is 0.
                final int nextHeaderneeded = doneMeasuring ? ((direction > 0 ? nextH : prevH) + (direction * Math.abs(top) * (prevH - nextH) / (direction < 0 ? nextH : prevH))) : 0;

                // When the row's top minus the needed height is negative, the overlay is scrolled
                // up by that overlap; otherwise it stays at 0.
                mHeader.scrollTo(0, -Math.min(0, top - nextHeaderneeded));

                if (doneMeasuring && nextHeaderneeded != mHeader.getLayoutParams().height)
                {
                    // The top margin aligns the header child with the resized overlay; which child
                    // is moved depends on the direction.
                    final LayoutParams lp = (LayoutParams) (direction < 0 ? next : previous).getLayoutParams();
                    final int margin = nextHeaderneeded - lp.height;
                    lp.topMargin = margin;
                    (mHeader.getLayoutParams()).height = nextHeaderneeded;
                    mHeader.requestLayout();
                }
            }

            // Lets the header slide up with the last row: diff is that row's bottom edge, so with
            // an overlay 60 high and a bottom at 20 the overlay scrolls by 40.
            if (noHeaderUpToHeader)
            {
                if (lastResetSection != actualSection)
                {
                    addSectionHeader(actualSection);
                    lastResetSection = actualSection + 1;
                }
                final int diff = (mListView.getChildAt(0).getTop() + mListView.getChildAt(0).getHeight());
                int y = mHeader.getLayoutParams().height - diff;
                mHeader.scrollTo(0, y);
            }
        }

        /**
         * Loads the outgoing header, clears doneMeasuring so heights are taken afresh, and clears
         * lastResetSection so a later reset reloads; sectionHeader is what the overlay click
         * toggles.
         */
        private void startScrolling(final int section)
        {
            scrollingStart = true;
            doneMeasuring = false;
            addSectionHeader(section);
            mHeader.requestLayout();
            lastResetSection = -1;
            sectionHeader = section;
        }

        /**
         * Snaps the overlay to one section with no handover.
         */
        private void resetHeader(final int section)
        {
            scrollingStart = false;
            addSectionHeader(section);
            mHeader.requestLayout();
            lastResetSection = section;
            sectionHeader = section;
        }

        /**
         * Moving forward, nextH is the measured height of the row entering under the overlay;
         * prevH is the current overlay child, or the overlay height when it is empty.
         */
        private void setMeasurements(final int firstVisibleItemGlobalPostion, final int realfirstVisibleItem)
        {
            if (direction > 0)
            {
                nextH = (firstVisibleItemGlobalPostion >= realfirstVisibleItem)
                        ? mListView.getChildAt(firstVisibleItemGlobalPostion - realfirstVisibleItem).getMeasuredHeight()
                        : 0;
            }
            previous = mHeader.getChildAt(0);
            prevH = previous != null ? previous.getMeasuredHeight() : mHeader.getHeight();

            // Moving back, the previous section's header is loaded and scrolled up by prevH so it
            // can slide in from above.
            if (direction < 0)
            {
                if (lastResetSection != actualSection - 1)
                {
                    addSectionHeader(Math.max(0, (actualSection - 1)));
                    next = mHeader.getChildAt(0);
                }
                nextH = mHeader.getChildCount() > 0 ? mHeader.getChildAt(0).getMeasuredHeight() : 0;
                mHeader.scrollTo(0, prevH);
            }

            // Any zero height leaves doneMeasuring false, which also keeps the interpolation from
            // dividing by zero.
            doneMeasuring = previous != null && prevH > 0 && nextH > 0;
        }

        /**
         * Positions the handle by padding its frame: top padding maps the scroll offset, bottom
         * padding maps the end of the visible extent onto the list height. Example: height 1000,
         * range 4000, offset 1000 and extent 1000 give paddings 250 and 500, so the handle spans
         * 250 to 500.
         */
        private void updateScrollBar()
        {

            if (mHeader != null && mListView != null && mScrollView != null)
            {

                final int offset = mListView.computeVerticalScrollOffset();
                final int range = mListView.computeVerticalScrollRange();
                final int extent = mListView.computeVerticalScrollExtent();
                // Content that fits on screen hides the handle.
                mScrollView.setVisibility(extent >= range ? View.INVISIBLE : View.VISIBLE);
                if (extent >= range)
                {
                    return;
                }
                final int paddingtop = range != 0 ? mListView.getHeight() * offset / range : mListView.getHeight();
                final int paddingbottom = range != 0 ? (mListView.getHeight() - (mListView.getHeight() * (offset + extent)) / range) : 0;
                mScrollView.setPadding(0, paddingtop, 0, paddingbottom);

                // Restarting the fade on each call keeps the handle shown while scrolling; it
                // holds for FADE_DELAY, fades over FADE_DURATION and stays hidden afterwards.
                fadeOut.reset();
                fadeOut.setFillBefore(true);
                fadeOut.setFillAfter(true);
                fadeOut.setStartOffset(FADE_DELAY);
                fadeOut.setDuration(FADE_DURATION);

                mScrollView.clearAnimation();
                mScrollView.startAnimation(fadeOut);
            }
        }

        /**
         * Replaces the overlay content with one section's header, measured at the overlay width
         * with unbounded height so the overlay takes exactly that height; a section without a
         * header collapses the overlay to 0.
         */
        private void addSectionHeader(final int section)
        {
            if (mHeader.getChildAt(0) != null)
            {

                mHeader.removeAllViews();
            }

            if (mAdapter.hasSectionHeaderView(section))
            {

                View sectiontHeader = mAdapter.getSectionHeaderView(section);
                sectiontHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                sectiontHeader.measure(MeasureSpec.makeMeasureSpec(mHeader.getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mHeader.getLayoutParams().height = sectiontHeader.getMeasuredHeight();
                sectiontHeader.scrollTo(0, 0);
                mHeader.scrollTo(0, 0);

                mHeader.addView(sectiontHeader, 0);

            }
            else
            {
                mHeader.getLayoutParams().height = 0;
                mHeader.scrollTo(0, 0);
            }
        }

        /**
         * Counts visible rows whose top is above the overlay's bottom and returns the last of
         * them, never earlier than firstVisibleItem; -1 when nothing is visible. Example: overlay
         * 60 high and rows 50 high from 0: tops 0 and 50 count, 100 stops, so the result is
         * firstVisibleItem + 1.
         */
        private int getRealFirstVisibleItem(final int firstVisibleItem, final int visibleItemCount)
        {
            if (visibleItemCount == 0)
            {
                return -1;
            }
            int row = 0;
            // count the visible rows that start above the bottom of the header
            for (int tmp = mListView.getChildAt(0).getTop(); row < visibleItemCount
                    && tmp < mHeader.getHeight(); tmp += mListView.getChildAt(row).getHeight(), row++)
            {
            }
            return Math.max(firstVisibleItem, row + firstVisibleItem - 1);
        }
    }

    /**
     * Milliseconds, for the scroll bar fade.
     */
    private static final int FADE_DURATION = 2000;
    private static final int FADE_DELAY = 1000;

    private MyExpandableListAdapter mAdapter;

    private InternalListView mListView;

    private RelativeLayout mHeader;
    private FrameLayout mScrollView;

    /**
     * Section shown in the overlay, set by resetHeader and startScrolling; the overlay click
     * toggles this group.
     */
    private int sectionHeader = 0;

    public MyExpandableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    public MyExpandableListView(Context context)
    {
        super(context);

        init(context);
    }

    /**
     * Children are added as list, overlay, then scroll bar, so each later one draws on top.
     */
    private void init(Context context)
    {
        mListView = new InternalListView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mListView.setLayoutParams(lp);
        mListView.setOnScrollListener(new HeaderListViewOnScrollListener());
        // The built-in scroll bar is off because the custom handle replaces it.
        mListView.setVerticalScrollBarEnabled(false);
        final int bgcolor = getResources().getColor(Utils.DIVIDER_BG[Utils.getActTheme(context)]);
        mListView.setBackgroundColor(bgcolor);
        // Dividers take the background colour and are 1 px high.
        mListView.setDivider(new ColorDrawable(bgcolor));

        mListView.setDividerHeight(1);

        // Child clicks reach the adapter as the entry index from getCurrPosition and are reported
        // as handled.
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id)
            {
                mAdapter.onItemClick(parent, v,
                        mAdapter.getCurrPosition(groupPosition, childPosition), id);
                return true;
            }
        });

        // This and the collapse listener keep the adapter's flags in step with the list; without
        // them its section arithmetic would miss expanded rows.
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            public void onGroupExpand(int groupPosition)
            {
                mAdapter.GroupExpand(groupPosition);
            }
        });

        mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
        {
            public void onGroupCollapse(int groupPosition)
            {
                mAdapter.GroupCollapse(groupPosition);
            }
        });
        // Hides the default expand indicator.
        mListView.setGroupIndicator(null);

        addView(mListView);

        mHeader = new RelativeLayout(getContext());

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mHeader.setLayoutParams(lp);
        mHeader.setGravity(Gravity.TOP);
        mHeader.bringToFront();
        mHeader.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // No rows means a collapsed or empty group, which is expanded; otherwise the group
                // is collapsed.
                if (mAdapter.numberOfRows(sectionHeader) == 0)
                {
                    mListView.expandGroup(sectionHeader);
                }
                else
                {
                    mListView.collapseGroup(sectionHeader);
                }
            }
        });

        addView(mHeader);

        Drawable dr = getResources().getDrawable(R.drawable.scrollbar_handle_holo_light);
        mScrollView = new FrameLayout(getContext());
        // The handle is as wide as the drawable's intrinsic width and sits on the right edge, 2 dp
        // in.
        lp = new LayoutParams(dr.getIntrinsicWidth(), LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.rightMargin = (int) dpToPx(2);
        mScrollView.setLayoutParams(lp);
        ImageView iv = new ImageView(context);
        iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        iv.setImageDrawable(dr);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        mScrollView.addView(iv);

        addView(mScrollView);
    }

    /**
     * Group 0 is expanded at once; mAdapter is assigned first because the expand listener reads
     * it.
     */
    public void setAdapter(MyExpandableListAdapter mAdapter)
    {
        this.mAdapter = mAdapter;
        mListView.setAdapter(mAdapter);
        mListView.expandGroup(0);
    }

    public ListView getListView()
    {
        return mListView;
    }

    /**
     * List header views are skipped by onScroll through getHeaderViewsCount.
     */
    public void addHeaderView(View v)
    {
        mListView.addHeaderView(v);
    }

    private float dpToPx(float dp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

}
