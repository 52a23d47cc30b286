/*
 * Spinner adapter that paints each row with one of four background colours chosen by row position.
 * The given resource id is inflated as the row layout, and both the closed view and the dropdown
 * rows go through getCustomView. Because colours are indexed by position, the adapter can hold at
 * most four entries.
 */
package com.weldalio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldalio.handylex.R;

public class ColorAdapter extends ArrayAdapter<String> {

  /**
   * Position order: light, dark, green, blue.
   */
  private int[] BACKGROUNDS = {R.color.background_light,
          R.color.background_dark,
          R.color.background_green,
          R.color.background_blue};
  private int textViewResourceId;
  private Context context;

  public ColorAdapter(Context context, int textViewResourceId,
                      String[] objects) {
    super(context, textViewResourceId, objects);
    this.context = context;
    this.textViewResourceId = textViewResourceId;

  }

  @Override
  public View getDropDownView(int position, View convertView,
                              ViewGroup parent) {
    return getCustomView(position, convertView, parent, true);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return getCustomView(position, convertView, parent, false);

  }

  public View getCustomView(int position, View convertView,
                            ViewGroup parent, Boolean isDropDown) {
    // Reuses a recycled row when given one and inflates a new one only otherwise.
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(textViewResourceId, null);
    }
    RelativeLayout rl = convertView
            .findViewById(R.id.spinnerTarget);
    TextView tv = convertView.findViewById(R.id.spinnerText);
    // Rows without spinnerText are returned uncoloured. When the text view exists in a dropdown
    // row, spinnerTarget must exist too.
    if (tv != null) {
      tv.setBackgroundColor(context.getResources().getColor(BACKGROUNDS[position]));

      // Dropdown rows also colour the whole row container; the closed spinner colours only the
      // text view.
      if (isDropDown) {
        rl.setBackgroundColor(context.getResources().getColor(BACKGROUNDS[position]));
      }
    }

    return convertView;
  }
}
