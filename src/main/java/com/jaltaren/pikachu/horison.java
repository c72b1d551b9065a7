package com.jaltaren.pikachu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal list: one row of the adapter's views, scrolled sideways. A tap on an item is handed
 * to the registered listener with the item's index.
 */
public class horison extends HorizontalScrollView {

public interface OnListItemClickListener {
  void onClick(View v, int position);
}

private LinearLayout row;
private OnListItemClickListener listener = null;

public horison(Context context, AttributeSet attrs) {
  super(context, attrs);
  // A HorizontalScrollView takes exactly one child: this row, which holds the items.
  row = new LinearLayout(context);
  addView(row);
}

public void setAdapter(BaseAdapter adapter) {
  // Replaces every item. No views are reused, since each is built with a null convertView.
  row.removeAllViews();
  for (int i = 0; i < adapter.getCount(); i++) {
    View item = adapter.getView(i, null, row);
    // Each listener keeps its own index, so a tap reports the position the item had when built.
    item.setOnClickListener(new ItemClickListener(i));
    row.addView(item);
  }
}

public void registerListItemClickListener(OnListItemClickListener l) {
  listener = l;
}

class ItemClickListener implements View.OnClickListener {
  private int position;

  ItemClickListener(int position) {
    this.position = position;
  }

  public void onClick(View v) {
    if (listener != null) {
      listener.onClick(v, position);
    }
  }
}

}
