/*
 * Builds a two-level list from an array of entry indexes read through LexDic: entries whose mark
 * is 2 start a new group, and every other entry becomes a one-string child of the group before it,
 * with the first entry always a group. The flattened row arithmetic (sections, header cells, rows
 * within a section) counts only expanded groups, so it depends on the flags the owning view sets
 * through GroupExpand and GroupCollapse. Child clicks arrive as positions back in the index array
 * and go to the onRowItemClick hook, which subclasses of this abstract class fill in.
 */
package com.list.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.weldalio.LexDic;
import com.weldalio.handylex.R;

import java.util.ArrayList;

public abstract class MyExpandableListAdapter extends BaseExpandableListAdapter implements
        AdapterView.OnItemClickListener
{
    private Context context;
    /**
     * Entry indexes in display order, each group entry followed by its children, so a flat
     * position here matches what getCurrPosition returns.
     */
    private long[] idx;
    private LayoutInflater inflater;
    /**
     * One expansion flag per group, parallel to groups; each starts false until the view reports
     * an expand.
     */
    private ArrayList<Boolean> groups_expand = new ArrayList<Boolean>();
    private ArrayList<String> groups = new ArrayList<String>();
    /**
     * Per group, a list of children; each child is a list holding one string, read back with
     * get(0).
     */
    private ArrayList<ArrayList<ArrayList<String>>> children = new ArrayList<ArrayList<ArrayList<String>>>();

    public MyExpandableListAdapter(Context context, long[] idx)
    {
        this.context = context;
        this.idx = idx;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Boolean group_expand = false;
        int group_num = 1;
        int child_num = 0;

        // idx must hold at least one entry: idx[0] is read unconditionally and becomes the first
        // group whatever its mark.
        groups.add(LexDic.wordRead(idx[0], 1));
        children.add(new ArrayList<ArrayList<String>>());
        groups_expand.add(group_expand);

        // Index 0 is skipped in both branches since it was handled above. Example: marks 2, 0, 1,
        // 2, 0 give groups from idx[0] and idx[3], with children idx[1] and idx[2] in the first
        // and idx[4] in the second.
        for (int i = 0; i < idx.length; i++)
            if (LexDic.getMark(idx[i]) == 2 && i > 0)
            {
                groups.add(LexDic.wordRead(idx[i], 1));
                children.add(new ArrayList<ArrayList<String>>());
                groups_expand.add(group_expand);
                group_num++;
                // child_num tracks the slot of the next child, so it restarts at 0 for each new
                // group.
                child_num = 0;
            }
            else if (i > 0)
            {
                children.get(group_num - 1).add(new ArrayList<String>());
                children.get(group_num - 1).get(child_num).add(LexDic.wordRead(idx[i], 1));
                child_num++;
            }
    }

    /**
     * Walks sections until the cells before one exceed row, then steps back one. Example: group 0
     * expanded with 2 children and group 1 collapsed give 0, 3 and 4 cells before sections 0, 1
     * and 2, so row 3 stops at 2 and returns section 1. row must lie within the flattened list.
     */
    protected int getSection(final int row)
    {
        int section = 0;

        while (numberOfCellsBeforeSection(section) <= row) section++;

        section--;
        return section;
    }

    /**
     * Each earlier section adds its header cell plus its visible rows; the loop is capped at the
     * group count.
     */
    protected int numberOfCellsBeforeSection(final int section)
    {
        int cells = 0;

        for (int i = 0; i < Math.min(numberOfSections(), section); i++)
        {
            if (hasSectionHeaderView(i)) cells++;
            cells += numberOfRows(i);
        }
        return cells;
    }

    /**
     * A collapsed group contributes no rows, so the flattened layout changes with each expand or
     * collapse.
     */
    protected int numberOfRows(final int section)
    {
        int rows = 0;
        if (groups_expand.get(section))
        {
            rows = getChildrenCount(section);
        }
        return rows;
    }

    protected int numberOfSections()
    {
        return getGroupCount();
    }

    protected boolean hasSectionHeaderView(final int section)
    {
        return true;
    }

    /**
     * A row is a header when it is the first cell of its section.
     */
    protected boolean isSectionHeader(final int row)
    {
        int section = getSection(row);
        return (hasSectionHeaderView(section) && (numberOfCellsBeforeSection(section) == row));
    }

    /**
     * Offset of row among its section's rows with the header cell removed, so the header itself
     * gives -1. In the getSection example, row 2 gives 2 - 0 - 1 = 1.
     */
    protected int getRowInSection(final int row)
    {
        int section = getSection(row);
        int index = row - numberOfCellsBeforeSection(section);
        if (hasSectionHeaderView(section))
        {
            index--;
        }
        return index;
    }

    /**
     * Builds a fresh group view on each call, with no recycled view and no parent, for the pinned
     * header overlay.
     */
    protected View getSectionHeaderView(final int section)
    {
        return getGroupView(section, groups_expand.get(section), null, null);
    }

    protected void GroupExpand(final int row)
    {
        groups_expand.set(row, true);
    }

    protected void GroupCollapse(final int row)
    {
        groups_expand.set(row, false);
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public ArrayList<String> getChild(int groupPosition, int childPosition)
    {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, final ViewGroup parent)
    {
        // The mark of the child's own entry in idx picks the layout: 0 uses item_1, any other mark
        // item_2.
        final short mark = LexDic.getMark(idx[getCurrPosition(groupPosition, childPosition)]);
        ViewHolder holder;
        if (convertView == null)
        {
            if (mark == 0)
            {
                convertView = inflater.inflate(R.layout.expendablelist_item_1, null);
            }
            else
            {
                convertView = inflater.inflate(R.layout.expendablelist_item_2, null);
            }
            holder = new ViewHolder();
            holder.Text = convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        }
        else
        {
            // When a branch below matches, the recycled row takes the background and text colour
            // of a freshly inflated row of the layout its mark needs.
            holder = (ViewHolder) convertView.getTag();
            if (mark == 0 && convertView.getId() != R.layout.expendablelist_item_1)
            {
                holder.Text.setBackgroundDrawable(inflater.inflate(R.layout.expendablelist_item_1, null).findViewById(R.id.title)
                        .getBackground());
                holder.Text.setTextColor(((TextView) inflater.inflate(R.layout.expendablelist_item_1, null).findViewById(R.id.title))
                        .getCurrentTextColor());
            }
            else if (mark != 0 && convertView.getId() != R.layout.expendablelist_item_2)
            {
                holder.Text.setBackgroundDrawable(inflater.inflate(R.layout.expendablelist_item_2, null).findViewById(R.id.title)
                        .getBackground());
                holder.Text.setTextColor(((TextView) inflater.inflate(R.layout.expendablelist_item_2, null).findViewById(R.id.title))
                        .getCurrentTextColor());
            }
        }
        // Resetting the typeface clears any style left on a reused TextView.
        holder.Text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        holder.Text.setText(Html.fromHtml(getChild(groupPosition, childPosition).get(0)));

        return convertView;
    }

    /**
     * Maps a group and child back to the entry index in idx by counting one slot for each earlier
     * group header plus all of its children, expanded or not. Example: with 2 children in group 0,
     * group 1 child 0 gives 0 + 1 + (2 + 1) = 4, that is idx[4].
     */
    public int getCurrPosition(int groupPosition, int childPosition)
    {
        int curr_pos = childPosition + 1;
        for (int i = 0; i < groupPosition; i++)
        {
            curr_pos += getChildrenCount(i) + 1;
        }
        return curr_pos;
    }

    /**
     * Empty hook; position is an index into idx, as produced by getCurrPosition in the view's
     * child click listener.
     */
    public void onRowItemClick(final AdapterView<?> parent, final View v, int position)
    {
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return children.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.expendablelist_header, null);
        }

        TextView title = view.findViewById(R.id.title);
        // A collapsed group shows its child count after the title, so a group with 3 children
        // reads title (3).
        if (isExpanded)
            title.setText(Html.fromHtml(getGroup(groupPosition)));
        else
            title.setText(Html.fromHtml(getGroup(groupPosition) + " (" + getChildrenCount(groupPosition) + ")"));
        return view;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    /**
     * Final, so subclasses react to clicks only through onRowItemClick.
     */
    @Override
    final public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id)
    {
        onRowItemClick(parent, v, position);
    }

    /**
     * Caches the title TextView of a child row in the view's tag for reuse.
     */
    static class ViewHolder
    {
        TextView Text;
    }
}
