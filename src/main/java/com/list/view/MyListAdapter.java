package com.list.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldalio.LexDic;
import com.weldalio.handylex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * MyListAdapter is a ListAdapter that allows you to define cells grouped into sections. Each section can have
 * a header view.
 *
 * You may use different types of cells and headers. View type ids are kept separately
 * for cells and section headers.
 *
 * MyListAdapter maps global position of an item to a section and a position within that section.
 */
public abstract class MyListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final Context context;

    /** This stores the number of rows in each section, not counting the section header. */
    private Integer[] row;

    /** This is the id for each row.
     *  For the zero position in each section it should be 0.
     */
    private long[] ids = null;

    /** This is the text for each row. */
    private String[] words = null;

    /** This is the number of sections */
    private int section = 0;

    private int mCount = -1;

    /**
     *  The constructor: We need the context. The row ids and the words.
     *  A 0 in the row ids after the first position starts a new section.
     *
     * @param context the context
     * @param row the row
     * @param words the words
     */
    public MyListAdapter(Context context, List<Integer> row, List<String> words) {
        this.context = context;
        // Words are indexed by global list position in the view methods, so this list must line up
        // entry for entry with the row list.
        this.words = words.toArray(new String[words.size()]);

        // Create the array of ids from the list of row numbers.
        long[] rid = new long[row.size()];
        int ii = 0;
        for (int idS : row) {
            rid[ii] = idS;
            ii ++;
        }
        this.ids = rid;

        List<Integer> sectionRow = new ArrayList<Integer>();
        // This starts at 1 because index 0 always opens the first section, whatever its value. The
        // loop below skips index 0 for both counting branches.
        int count = 1;
        int ri = 0;

        // Crawl through all rows to count
        // the rows of each section.
        for (int ij = 0; ij < this.ids.length; ij++) {
            // A later zero id starts a new section. That entry becomes the section's header cell
            // and is not counted as a row.
            if (this.ids[ij] == 0 && ij > 0) {
                count ++;
                sectionRow.add(ri);
                ri = 0;
            } else if (ij > 0) {
                ri ++;
            }
        }
        // The last section's row count has to be added here. Inside the loop, a count is only
        // stored when a following section starts.
        sectionRow.add(ri);

        this.section = count;
        // For ids {0,5,6,0,7}, this gives two sections with rows {2,1}. With headers, that is
        // 1+2+1+1 = 5 cells, one per entry in ids.
        this.row = sectionRow.toArray(new Integer[sectionRow.size()]);
    }

    /**
     * @param context the context
     * @param ids the row ids
     */
    public MyListAdapter(Context context, long[] ids) {
        this.ids = ids;
        this.context = context;
        this.words = new String[ids.length];

        List<Integer> sectionRow = new ArrayList<Integer>();
        int count = 1;
        int ri = 0;

        for (int i = 0; i < ids.length; i++) {
            // Get the words for the list of ids
            this.words[i] = LexDic.wordRead(ids[i], 0);

            // IS there a section or a row?
            if (LexDic.getMark (ids[i]) == 2 && i > 0) {
                // Increase the number of sections and start counting rows anew
                count ++;
                sectionRow.add(ri);
                ri = 0;
            } else if (i > 0) {
                // Increase the number of rows.
                ri ++;
            }
        }
        // This stores the row count of the last section, which no later section start flushes.
        sectionRow.add(ri);

        // Store values in array
        this.section = count;
        this.row = sectionRow.toArray(new Integer[sectionRow.size()]);
    }

    /**
     * Get the number of section.
     *
     * @return the number of section
     */
    public int numberOfSections() {
        return section;
    }

    /**
     * Get the number of row in a section.
     *
     * @param section The section
     * @return the number of rows in the section
     */
    public int numberOfRows(int section) {
        return row[section];
    }

    /**
     * The callback for the clicks.
     *
     * @param av The adapter view
     * @param v  The view
     * @param section The section
     * @param position The row position
     * @param id The row id
     *
     */
    public void onRowItemClick(AdapterView<?> av, View v, int section, int position, long id) {

    }

    @Override
    public final void onItemClick(AdapterView<?> av, View v, int position, long id) {

        // A list header or footer view has the id -1.
        if (id != -1) {
            // The global list position is passed as the row position, not the row within its
            // section. The id is taken from ids at that same index.
            this.onRowItemClick(av, v, getSection(position), position, this.ids[position]);
        }
    }

    /**
     * Get the number cells. This returns the total number of cells in all sections, including possible section header views.
     */
    @Override
    public final int getCount() {
        // A value of -1 means the count has not been computed yet. The cached value is reused
        // until one of the notify methods recomputes it.
        if (mCount < 0) { mCount = numberOfCellsBeforeSection(numberOfSections()); }
        return mCount;
    }

    /**
     * Is the list empty?
     *
     * @return if the list is empty
     */
    @Override
    public boolean isEmpty(){
        return getCount() == 0;
    }

    /**
     * Get the item.
     *
     * @param position The current position
     * 
     */
    @Override
    public final Object getItem(int position){
        final int section = getSection(position);
        if(isSectionHeader(position)){
            if(hasSectionHeaderView(section)){
                return getSectionHeaderItem(section);
            }else{
                return null;
            }
        }else{
            final int row = getRowInSection(position);
            return getRowItem(section, row);
        }
    }

    /**
     * Note: id is actually the position.
     *
     * @param position The current position. Also the id. 
     */
    @Override
    public long getItemId(int position){
        return position;
    }

    /**
     * @param position The current position
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * @param position The current position
     * @param convertView The view
     * @param parent The parent view
     *
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent){
        // Positions past the end of ids get no view.
        if (position >= ids.length) {
            return null;
        }

        final int section = getSection(position);

        if (isSectionHeader(position)) {
            if(hasSectionHeaderView(section)){
                return getSectionHeaderView (position, convertView, parent);
            } else {
                return null;
            }

        } else {
            return getRowView (position, convertView, parent);
        }
    }

    /**
     * Render the section header view.
     *
     * @param section The current section.
     *
     * @return The view
     */
    public View getSectionHeaderView (int section) {
        // This turns a section index into the global position of its header. For rows {2,1},
        // section 1 maps to position 3. No convertView is passed, so a new view is inflated.
        return getSectionHeaderView (numberOfCellsBeforeSection (section),
                                     null, null);
    }

    /**
     * Render the section header view.
     *
     * @param position The current position.
     * @param convertView The view
     * @param parent The parent view
     *
     * @return The view
     */
    public View getSectionHeaderView (int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate (R.layout.expendablelist_header, null);
        }

        // Get the text
        TextView title = convertView.findViewById(R.id.title);
        // The word is parsed as HTML, so markup in it is rendered rather than shown literally.
        // Using the global position works because each header is itself an entry in ids.
        title.setText (Html.fromHtml (this.words != null ? this.words[position] : ""));
        
        return convertView;
    }

    /**
     * Get the row view.
     *
     * @param position The current position.
     * @param convertView The view
     * @param parent The parent view
     * 
     * @return The view
     */
    public View getRowView(int position, View convertView, ViewGroup parent){
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new view is inflated on every call, and the incoming convertView is replaced.
        convertView = layoutInflater.inflate (R.layout.expendablelist_item_2, null);
        TextView title = convertView.findViewById(R.id.title);
        title.setTypeface (Typeface.DEFAULT, Typeface.NORMAL);
        title.setText (Html.fromHtml (this.words != null ? this.words[position] : ""));
        
        return convertView;
    }

    /** Get the section according to the position */
    protected int getSection(int position){
        int section = 0;

        // The position must be below getCount(). numberOfCellsBeforeSection stops growing past the
        // last section, so a larger position never ends this loop. For rows {2,1}, position 3
        // passes sections 0 and 1 and stops at 2, giving section 1.
        while (numberOfCellsBeforeSection (section) <= position) {
            section++;
        }

        return section - 1;
    }

    /** Get the row within a section */
    protected int getRowInSection(int position){
        final int section = getSection(position);
        // For rows {2,1}, position 4 is in section 1. That gives 4-3 = 1, minus the header, which
        // is row 0.
        int row = position - numberOfCellsBeforeSection(section);
        if (hasSectionHeaderView(section)) {
            row--;
        }

        return row;
    }

    /** Is the current position a section header? */
    protected boolean isSectionHeader(int position){
        final int section = getSection(position);
        // Only the first cell of a section is its header, and only if that section has a header
        // view.
        return ((hasSectionHeaderView(section)) && (numberOfCellsBeforeSection(section) == position));
    }

    /**
     * Get the number of cells before this section.
     *
     * @param section The current section.
     *
     * @return the number of cells before this section.
     */
    protected int numberOfCellsBeforeSection(int section) {
        int count = 0;
        // The bound is clamped to the section count, so asking for more sections than exist
        // returns the total cell count.
        for (int i = 0; i < Math.min(numberOfSections(), section); i++) {
            if (hasSectionHeaderView(i)) {
                count ++;
            }
            count += numberOfRows(i);
        }
        return count;
    }

    /** Notify data set changes */
    @Override public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The count is recomputed because subclasses may override numberOfRows or
        // hasSectionHeaderView.
        mCount = numberOfCellsBeforeSection(numberOfSections());
    }
    
    /** Notify data set invalidated */
    @Override public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        mCount = numberOfCellsBeforeSection(numberOfSections());
    }
    
    /**
     * MyListAdapter maintains two distinct groups of view types. View
     * types for cells and view types for section headers (they don't have
     * to have the same id). The view types for cells always begin at index
     * 0. However, the section headers have ids counting on from the cell ids.
     *
     * For example, consider a MyListAdapter which has two sections with
     * two section header ids and two cell ids.
     *
     * 0 - Cell
     * 1 - Cell
     * 2 - Header
     * 3 - Header
     */
    @Override public final int getItemViewType(int position) {
        final int section = getSection(position);
        if(isSectionHeader(position)){
            // Header types are numbered after all row types. With the defaults, rows use type 0
            // and headers use type 1.
            return getRowViewTypeCount() + getSectionHeaderItemViewType(section);
        }else{
            return getRowItemViewType(section, getRowInSection(position));
        }
    }

    /**
     * Returns the sum of the row and section header view type counts.
     */
    @Override public final int getViewTypeCount() {
        // This must cover every value getItemViewType can return. Otherwise the list view's
        // recycling receives an out-of-range type.
        return getRowViewTypeCount() + getSectionHeaderViewTypeCount();
    }


    public int getRowViewTypeCount() {
        return 1;
    }

	/** 
     * Get the item
     *
     * @param section
     * @param row
     *
     * @return The row item
     */
    public Object getRowItem(int section, int row) {
    	return null;
    }

	/**
     * Get the item view type
     *
     * @param section
     * @param row
     *
     * @return the item view type
     */
    public int getRowItemViewType(int section, int row) {
    	return 0;
    }

	/**
     * Get the view type count for the header
     *
     * @return The view type count for the headers
     */
    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

	/**
     * The section header item
     *
     * @param section
     *
     * @return the section header item
     */
    public Object getSectionHeaderItem(int section){
    	return null;
    }

	/**
     * The section header view type
     *
     * @param section
     *
     * @return The section header view type
     */
    public int getSectionHeaderItemViewType(int section){
    	return 0;
    }

	/**
     * Does the section have a header view?
     *
     * @param section
     *
     * @return if the section has a header view
     */
    public boolean hasSectionHeaderView(int section){
    	return true;
    }
}
