/*
 * Opens pikachu.db at schema version 1 and reads and writes its capture table, creating the table
 * on first open. Both writes go through values, which carries only name and phone. So insert
 * leaves the id to AUTOINCREMENT, and update uses the Contact's id only to choose the row.
 */
package com.jaltaren.pikachu.cc.dbView;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltaren.pikachu.cc.model.Contact;

/**
 * The capture table: id, name, phone. The phone field holds a cover image as Base64 text.
 */
public class photoCapture extends SQLiteOpenHelper {

	public static final String TABLE = "capture";

	public photoCapture(Context context) {
		super(context, "pikachu.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE capture (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * All rows, ordered by id, as id, name, phone.
	 */
	public Cursor retrieve() {
		// Callers read columns by index (0 id, 1 name, 2 phone) and must close the cursor.
		return getReadableDatabase().query(TABLE, new String[] {"id", "name", "phone"}, null, null, null, null, "id");
	}

	public long insert(Contact contact) {
		return getWritableDatabase().insert(TABLE, null, values(contact));
	}

	public int update(Contact contact) {
		// Returns the number of rows changed, 0 when no row has that id.
		return getWritableDatabase().update(TABLE, values(contact), "id = ?", new String[] {String.valueOf(contact.getId())});
	}

	private static ContentValues values(Contact contact) {
		ContentValues values = new ContentValues();
		values.put("name", contact.getName());
		values.put("phone", contact.getPhone());
		return values;
	}
}
