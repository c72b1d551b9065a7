/*
 * Builds one TextView per index from 0 to count-1, each 100 dp wide, as tall as its parent and
 * labelled with its index. Every getView call builds a new view and compares the index's text with
 * Crown.readPos. So selection and colours are worked out again each time the list is rebuilt.
 */
package com.jaltaren.pikachu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Adapter of count numbered items, each 100 dp wide. The item at pos.txt is selected and shown in
 * its own colour.
 */
public class colorlist extends BaseAdapter {

private Context context;
private int count;

public colorlist(Context context, int count) {
  this.context = context;
  this.count = count;
}

public int getCount() {
  return count;
}

public Object getItem(int position) {
  return Integer.valueOf(position);
}

public long getItemId(int position) {
  return position;
}

public View getView(int position, View convertView, ViewGroup parent) {
  TextView item = new TextView(context);
  item.setLayoutParams(new LinearLayout.LayoutParams(
      Math.round(Crown.dpToPx(context, 100)), ViewGroup.LayoutParams.MATCH_PARENT));
  item.setGravity(Gravity.CENTER);
  item.setText(String.valueOf(position));

  // A string comparison, so it is false for every index when readPos returns null.
  boolean atPos = String.valueOf(position).equals(Crown.readPos());
  item.setSelected(atPos);
  item.setTextColor(atPos ? Color.BLACK : Color.WHITE);
  item.setBackgroundColor(atPos ? Color.rgb(255, 204, 0) : Color.rgb(40, 60, 120));
  return item;
}

}
