/*
 * Reads every capture row's name once in onCreate, closing the helper straight after, and shows
 * the names in id order. A click writes the clicked index and its name to two files in the files
 * folder, then finishes, returning to whatever started this screen.
 */
package com.jaltaren.pikachu;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaltaren.pikachu.cc.dbView.photoCapture;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The video picker: lists the capture rows. Picking one makes it the current video, its index in
 * pos.txt and its name in info.txt, then closes.
 */
public class videoStartup extends ListActivity {

	/**
	 * Kept in the adapter's order, so a clicked position indexes its own name.
	 */
	private List<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photoCapture table = new photoCapture(this);
		Cursor cursor = table.retrieve();
		while (cursor.moveToNext()) {
			names.add(cursor.getString(1));
		}
		cursor.close();
		table.close();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The list index is stored, not the row id: the first row gives 0 whatever its id.
		writeValue("pos.txt", String.valueOf(position));
		writeValue("info.txt", names.get(position));
		finish();
	}

	private void writeValue(String name, String text) {
		try {
			// FileWriter replaces the file's whole content. On an IOException nothing is reported,
			// and the click still finishes.
			FileWriter fw = new FileWriter(new File(getFilesDir(), name));
			fw.write(text);
			fw.close();
		} catch (IOException e) { }
	}
}
