/*
 * Stores IR codesets in one SQLite table through SQLiteOpenHelper. SQLiteOpenHelper calls onCreate
 * on the first open and onUpgrade when the stored version is lower than DATABASE_VERSION. Every
 * public method opens the database, runs a single insert, update, delete or query, and closes it
 * before returning, so callers need no open or close order. Reads copy each row into a CodesetInfo
 * by column name, and writes build ContentValues from the same fields. created_at is set only on
 * insert.
 */
package com.ir.totalcontroller.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ir.totalcontroller.types.CodesetInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the old and new numbers on the next
	 * open. onUpgrade only handles the step from 1 to 2.
	 */
	private static final int DATABASE_VERSION = 2;

	private static final String DATABASE_NAME = "TC_Codeset_DB";

	private static final String TABLE_CODESETS = "Codesets";

	private static final String KEY_ID = "id";
	private static final String KEY_NUMBER = "number";
	private static final String KEY_BRAND = "brand";
	private static final String KEY_DEVICE = "device";
	private static final String KEY_NAME = "name";
	private static final String KEY_DATA = "data";
	private static final String KEY_LGE_ID = "lgeId";
	private static final String KEY_CREATED_AT = "created_at";

	/**
	 * Version 1 lacked the lgeId column, as onUpgrade shows. A fresh onCreate and an upgraded
	 * table must therefore end with the same columns.
	 */
	private static final String CREATE_TABLE_CODESETS = "CREATE TABLE " + TABLE_CODESETS
			+"("+KEY_ID +" INTEGER PRIMARY KEY,"
			+KEY_NUMBER + " TEXT," + KEY_BRAND	+ " TEXT,"
			+KEY_DEVICE	+ " TEXT,"+KEY_NAME + " TEXT,"
			+KEY_DATA + " TEXT,"+KEY_LGE_ID + " INTEGER," 
			+KEY_CREATED_AT + " DATETIME)";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_CODESETS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


		String query = "ALTER TABLE "+TABLE_CODESETS+" ADD COLUMN "+KEY_LGE_ID+" INTEGER";

		// Any other pair of versions falls through with the table left unchanged.
		if (oldVersion == 1 && newVersion == 2) {
			try {
				db.execSQL(query);
			} catch (SQLiteException e) {
				// If the ALTER fails, the table is dropped and rebuilt empty, so every stored
				// codeset is lost instead of the upgrade throwing.
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_CODESETS);
				onCreate(db);
			}
		}
	}

	/**
	 * SQLite assigns the id because the column is INTEGER PRIMARY KEY. Returns that new row id, or
	 * -1 when insert rejects the row.
	 */
	public long createCodeset(CodesetInfo codeset){
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NUMBER, codeset.codesetNumber);
		values.put(KEY_NAME, codeset.name);
		values.put(KEY_BRAND, codeset.brand);
		values.put(KEY_DEVICE, codeset.deviceType);
		values.put(KEY_DATA, codeset.jsonAsString);
		values.put(KEY_LGE_ID, codeset.lgeId);
		values.put(KEY_CREATED_AT, getDateTime());

		long codesetID = db.insert(TABLE_CODESETS, null, values);
		db.close();
		return codesetID;
	}

	/**
	 * Returns the number of rows renamed: 1 when the id exists, 0 when no row matches.
	 */
	public int saveCodesetName(long codesetID, String name){
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);

		int updatedRecords = db.update(TABLE_CODESETS, values, KEY_ID + " = ?",
				new String[] { String.valueOf(codesetID) });
		db.close();
		return updatedRecords;
	}

	/**
	 * Returns null when no row has this number. If several rows match, only the first row the
	 * cursor yields is used.
	 */
	public CodesetInfo getCodesetByNumber(String number) {
		CodesetInfo codeset = null;
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT  * FROM " + TABLE_CODESETS + " WHERE "
				+ KEY_NUMBER + " = ?";

		Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(number) });

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			codeset = new CodesetInfo();
			codeset.id = c.getInt(c.getColumnIndex(KEY_ID));
			codeset.codesetNumber = c.getString(c.getColumnIndex(KEY_NUMBER));
			codeset.name = c.getString(c.getColumnIndex(KEY_NAME));
			codeset.brand = c.getString(c.getColumnIndex(KEY_BRAND));
			codeset.deviceType = c.getString(c.getColumnIndex(KEY_DEVICE));
			codeset.jsonAsString = c.getString(c.getColumnIndex(KEY_DATA));
			codeset.lgeId = c.getInt(c.getColumnIndex(KEY_LGE_ID));
			codeset.createdAt = c.getString(c.getColumnIndex(KEY_CREATED_AT));
		}
		c.close();
		db.close();
		return codeset;
	}

	/**
	 * An empty table gives an empty list, not null, because moveToFirst returns false and the loop
	 * is skipped.
	 */
	public ArrayList<CodesetInfo> getAllCodesets(){
		ArrayList<CodesetInfo> codesets = new ArrayList<CodesetInfo>();
		String selectQuery = "SELECT * FROM " + TABLE_CODESETS;
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				CodesetInfo codeset = new CodesetInfo();
				codeset.id = c.getInt(c.getColumnIndex(KEY_ID));
				codeset.codesetNumber = c.getString(c.getColumnIndex(KEY_NUMBER));
				codeset.name = c.getString(c.getColumnIndex(KEY_NAME));
				codeset.brand = c.getString(c.getColumnIndex(KEY_BRAND));
				codeset.deviceType = c.getString(c.getColumnIndex(KEY_DEVICE));
				codeset.jsonAsString = c.getString(c.getColumnIndex(KEY_DATA));
				codeset.lgeId = c.getInt(c.getColumnIndex(KEY_LGE_ID));
				codeset.createdAt = c.getString(c.getColumnIndex(KEY_CREATED_AT));

				codesets.add(codeset);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return codesets;
	}

	/**
	 * Counts by fetching every row and reading the cursor's size.
	 */
	public int getCodesetsCount(){
		String countQuery = "SELECT  * FROM " + TABLE_CODESETS;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}
	
	/**
	 * Matches on codeset.id and leaves created_at as it was. Returns the rows changed, 0 if that
	 * id is absent.
	 */
	public int updateCodeset(CodesetInfo codeset){
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NUMBER, codeset.codesetNumber);
		values.put(KEY_NAME, codeset.name);
		values.put(KEY_BRAND, codeset.brand);
		values.put(KEY_DEVICE, codeset.deviceType);
		values.put(KEY_DATA, codeset.jsonAsString);
		values.put(KEY_LGE_ID, codeset.lgeId);

		int updateRecord= db.update(TABLE_CODESETS, values, KEY_ID + " = ?",
				new String[] { String.valueOf(codeset.id) });
		
		db.close();
		return updateRecord;
	}

	public void deleteCodeset(long codesetID){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_CODESETS, KEY_ID + " = ?",
				new String[] { String.valueOf(codesetID) });
		db.close();
	}
	
	public void deleteAllLGECodesets() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes every row whose lgeId is zero or more. Rows with a negative lgeId stay, and so
		// do rows where it is NULL, because a comparison with NULL is never true in SQL.
		db.delete(TABLE_CODESETS, KEY_LGE_ID + " >=0 ", null);
		db.close();
	}

	/**
	 * Formats the current time in the default time zone as text in the yyyy-MM-dd HH:mm:ss
	 * pattern.
	 */
	private String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}
}
