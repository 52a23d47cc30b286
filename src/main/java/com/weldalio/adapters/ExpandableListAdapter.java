/*
 * Two-level list adapter for grouped topics. Group rows come from a list of header titles. Child
 * rows come from a map keyed by those same titles, so every header must be a key in the map. Group
 * positions 0 to 7 each have a colour that marks both the header bar and the bars of its children.
 * Group 7 hides its header bar, and positions beyond 7 use the home colour.
 */
package com.weldalio.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.weldalio.handylex.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

  private Context _context;
  /**
   * Order defines group positions. Duplicate titles would share one child list.
   */
  private List<String> _listDataHeader; // header titles
  // child data in format of header title, child title
  private HashMap<String, List<String>> _listDataChild;

  public ExpandableListAdapter(Context context, List<String> listDataHeader,
                               HashMap<String, List<String>> listChildData) {
    this._context = context;
    this._listDataHeader = listDataHeader;
    this._listDataChild = listChildData;
  }

  @Override
  public Object getChild(int groupPosition, int childPosititon) {
    // The header title is the map key; a title missing from the map makes get return null and the
    // chained call throw.
    return this._listDataChild.get(this._listDataHeader.get(groupPosition))
            .get(childPosititon);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Ids are plain positions, which matches hasStableIds returning false.
    return childPosition;
  }

  @Override
  public View getChildView(int groupPosition, final int childPosition,
                           boolean isLastChild, View convertView, ViewGroup parent) {

    final String childText = (String) getChild(groupPosition, childPosition);

    if (convertView == null) {
      LayoutInflater infalInflater = (LayoutInflater) this._context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = infalInflater.inflate(R.layout.expendablelist_item_1,
              null);
    }

    TextView txtListChild = convertView
            .findViewById(R.id.lblListItem);
    View colorMark = convertView.findViewById(R.id.lineItem);
    // Default for any group position outside 0 to 7.
    int color = _context.getResources().getColor(R.color.home);
    switch (groupPosition) {
      case 0:
        color = _context.getResources().getColor(R.color.home);
        break;
      case 1:
        color = _context.getResources().getColor(R.color.gen);
        break;
      case 2:
        color = _context.getResources().getColor(R.color.trv);
        break;
      case 3:
        color = _context.getResources().getColor(R.color.hol);
        break;
      case 4:
        color = _context.getResources().getColor(R.color.oth);
        break;
      case 5:
        color = _context.getResources().getColor(R.color.nat);
        break;
      case 6:
        color = _context.getResources().getColor(R.color.grm);
        break;
      case 7:
        color = _context.getResources().getColor(R.color.inf);
        break;
    }
    txtListChild.setText(childText);
    colorMark.setBackgroundColor(color);
    return convertView;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    return this._listDataChild.get(this._listDataHeader.get(groupPosition))
            .size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return this._listDataHeader.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return this._listDataHeader.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded,
                           View convertView, ViewGroup parent) {
    String headerTitle = (String) getGroup(groupPosition);
    if (convertView == null) {
      LayoutInflater infalInflater = (LayoutInflater) this._context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = infalInflater.inflate(R.layout.list_group, null);
    }
    TextView lblListHeader = convertView
            .findViewById(R.id.lblListHeader);
    View colorMark = convertView.findViewById(R.id.lineHeader);
    // Reset on every bind, because a recycled view may come from group 7, where the bar was set to
    // GONE.
    colorMark.setVisibility(View.VISIBLE);
    int color = _context.getResources().getColor(R.color.home);
    switch (groupPosition) {
      case 0:
        color = _context.getResources().getColor(R.color.home);
        break;
      case 1:
        color = _context.getResources().getColor(R.color.gen);
        break;
      case 2:
        color = _context.getResources().getColor(R.color.trv);
        break;
      case 3:
        color = _context.getResources().getColor(R.color.hol);
        break;
      case 4:
        color = _context.getResources().getColor(R.color.oth);
        break;
      case 5:
        color = _context.getResources().getColor(R.color.nat);
        break;
      case 6:
        color = _context.getResources().getColor(R.color.grm);
        break;
      case 7:
        color = _context.getResources().getColor(R.color.inf);
        colorMark.setVisibility(View.GONE);
        break;
    }
    lblListHeader.setTypeface(null, Typeface.BOLD);
    lblListHeader.setText(headerTitle);
    colorMark.setBackgroundColor(color);
    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }
}
