/*
 * Exercises DatabaseHelper on the app database: a full create, read, rename and delete cycle, bulk
 * removal of blaster codesets by lgeId, and opening a version 1 file whose table has no lgeId
 * column.
 */
package com.ir.totalcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.ir.totalcontroller.db.DatabaseHelper;
import com.ir.totalcontroller.types.CodesetInfo;

import java.util.ArrayList;

import org.junit.Test;

public class DatabaseHelperTest extends AppTestBase {

	@Test
	public void createReadRenameDelete() {
		CodesetInfo codeset = saved(codeset("7", "Kitchen", "Power"));
		DatabaseHelper db = new DatabaseHelper(app());
		CodesetInfo read = db.getCodesetByNumber("7");
		assertEquals(codeset.id, read.id);
		assertEquals("Kitchen", read.name);
		assertEquals(codeset.jsonAsString, read.jsonAsString);
		// Codesets built here keep the default lgeId of -1 through a save and read.
		assertEquals(-1, read.lgeId);
		// saveCodesetName returns the number of rows changed: 1 for an existing id, 0 for an id
		// that is not there.
		assertEquals(1, db.saveCodesetName(codeset.id, "Bedroom"));
		assertEquals("Bedroom", db.getCodesetByNumber("7").name);
		assertEquals(0, db.saveCodesetName(codeset.id + 100, "Nobody"));
		db.deleteCodeset(codeset.id);
		assertEquals(0, db.getCodesetsCount());
		// An unknown number reads back as null.
		assertNull(db.getCodesetByNumber("8"));
		db.close();
	}

	@Test
	public void deleteAllLGECodesetsKeepsOtherCodesets() {
		saved(codeset("1", "Own"));
		CodesetInfo lg = codeset("", "LG");
		// lgeId 0 still marks a blaster codeset; only -1 marks the others.
		lg.lgeId = 0;
		saved(lg);
		DatabaseHelper db = new DatabaseHelper(app());
		db.deleteAllLGECodesets();
		ArrayList<CodesetInfo> left = db.getAllCodesets();
		db.close();
		assertEquals(1, left.size());
		assertEquals("Own", left.get(0).name);
	}

	@Test
	public void upgradeFromVersionOneAddsLgeIdAndKeepsRows() {
		// Builds the old schema by hand under the helper's file name and marks it version 1, so
		// the helper's next open upgrades it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("TC_Codeset_DB"), null);
		old.execSQL("CREATE TABLE Codesets(id INTEGER PRIMARY KEY, number TEXT, brand TEXT, device TEXT, name TEXT, data TEXT, created_at DATETIME)");
		old.execSQL("INSERT INTO Codesets(number, brand, device, name, data) VALUES ('3', 'Sony', 'tv', 'Old', '{}')");
		old.setVersion(1);
		old.close();
		ArrayList<CodesetInfo> rows = savedCodesets();
		assertEquals(1, rows.size());
		assertEquals("Old", rows.get(0).name);
		CodesetInfo lg = codeset("", "LG");
		lg.lgeId = 4;
		saved(lg);
		DatabaseHelper db = new DatabaseHelper(app());
		// After the upgrade, the table stores and returns lgeId.
		assertEquals(4, db.getCodesetByNumber("").lgeId);
		db.close();
	}
}
