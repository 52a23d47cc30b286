/*
 * List adapter that shows dictionary entries stored as long positions. Each row reads its word
 * text through LexDic.wordRead when bound. Rows use the same layout as the expandable list's
 * children and always take the "gen" colour bar.
 */
package com.weldalio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldalio.LexDic;
import com.weldalio.handylex.R;

import java.util.List;

public class ListAdapter extends BaseAdapter {

  List<Long> data;
  Context context;

  public ListAdapter(List<Long> data, Context c) {
    super();
    this.data = data;
    this.context = c;
  }

  @Override
  public int getCount() {
    return data.size();
  }

  @Override
  public Object getItem(int position) {
    return data.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are plain positions, not the stored entry values.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.expendablelist_item_1,
              null);
    }

    TextView txtListChild = convertView
            .findViewById(R.id.lblListItem);
    View colorMark = convertView.findViewById(R.id.lineItem);
    Long item = (Long) getItem(position);
    int color = context.getResources().getColor(R.color.gen);
    // Reads the word text through LexDic each time a row is bound, using read type 0.
    txtListChild.setText(LexDic.wordRead(item, 0));
    colorMark.setBackgroundColor(color);

    return convertView;
  }
}
