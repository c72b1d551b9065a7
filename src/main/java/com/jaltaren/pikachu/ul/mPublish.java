package com.jaltaren.pikachu.ul;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file manager: the files in the app's files folder, by name, with their sizes.
 */
public class mPublish extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File[] files = getFilesDir().listFiles();
		// File compares by path. Within one folder that is name order.
		Arrays.sort(files);
		List<String> rows = new ArrayList<String>();
		for (File file : files) {
			// A 300000-byte Movieku.mp4 shows as "Movieku.mp4  300000 bytes".
			rows.add(new StringBuffer().append(file.getName()).append("  ").append(file.length()).append(" bytes").toString());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
