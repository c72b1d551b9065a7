/*
 * Lists the capture table's rows and adds new ones by name. One photoCapture helper is opened in
 * onCreate, used by addProfile and showRows, and closed in onDestroy. Every change ends in
 * showRows, which queries the whole table again and sets a new adapter, so the list shows the ids
 * the database assigned.
 */
package com.jaltaren.pikachu.cc;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.jaltaren.pikachu.R;
import com.jaltaren.pikachu.cc.dbView.photoCapture;
import com.jaltaren.pikachu.cc.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The database screen: the capture table's rows as "id: name", and a row added by name.
 */
public class Profiles extends ListActivity {

	private photoCapture tablePhotoCapture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profiles);
		tablePhotoCapture = new photoCapture(this);
		showRows();
	}

	@Override
	protected void onDestroy() {
		tablePhotoCapture.close();
		super.onDestroy();
	}

	/**
	 * An empty name adds nothing.
	 */
	public void addProfile(View v) {
		EditText etName = (EditText) findViewById(R.id.etName);
		// Trimmed first, so a name of only spaces counts as empty and adds nothing.
		String name = etName.getText().toString().trim();
		if (name.isEmpty()) {
			return;
		}
		Contact contact = new Contact();
		// Only the name is set: phone stays null and id is not written, so the database picks the
		// next id.
		contact.setName(name);
		tablePhotoCapture.insert(contact);
		etName.setText("");
		showRows();
	}

	private void showRows() {
		List<String> rows = new ArrayList<String>();
		Cursor cursor = tablePhotoCapture.retrieve();
		while (cursor.moveToNext()) {
			rows.add(new StringBuffer().append(cursor.getInt(0)).append(": ").append(cursor.getString(1)).toString());
		}
		// The rows are already copied into strings, so the cursor can close before the adapter is
		// built.
		cursor.close();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
