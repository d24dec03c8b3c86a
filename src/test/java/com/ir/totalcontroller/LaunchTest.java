/*
 * Tests the app's first screen and its resource ids, each test through the helpers of AppTestBase.
 * Without a saved remote, TopBrandsActivity lists the top-brands string array and the brands
 * fetched from the server. With one, it forwards to RemoteControlActivity2 and finishes. A
 * reflection pass compares every generated R id with the id the resources resolve for the same
 * name.
 */
package com.ir.totalcontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ir.totalcontroller.activities.RemoteControlActivity2;
import com.ir.totalcontroller.activities.TopBrandsActivity;

import java.lang.reflect.Field;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

	@Test
	public void launchListsTopBrandsAndFetchesAllBrands() {
		TopBrandsActivity activity = start(TopBrandsActivity.class);
		ListView topBrands = (ListView) activity.findViewById(R.id.listViewTopBrands);
		String[] expected = app().getResources().getStringArray(R.array.topBrands);
		String[] shown = new String[topBrands.getAdapter().getCount()];
		for (int i = 0; i < shown.length; i++)
			shown[i] = (String) topBrands.getAdapter().getItem(i);
		assertArrayEquals(expected, shown);
		ListView all = (ListView) activity.findViewById(R.id.listViewSearchResults);
		// Six is the number of brands in the server's brand list, as NetworkTest also asserts.
		assertEquals(6, all.getAdapter().getCount());
	}

	@Test
	public void launchWithSavedCodesetGoesOnToSavedRemotes() {
		saved(codeset("1", "Living room", "Power"));
		TopBrandsActivity activity = start(TopBrandsActivity.class);
		assertEquals(RemoteControlActivity2.class.getName(), next(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void everyBuiltResourceHasRJavasId() throws Exception {
		int checked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			// The styleable fields hold attribute arrays and indexes rather than resource ids, so
			// they are skipped.
			if (type.getSimpleName().equals("styleable"))
				continue;
			for (Field field : type.getFields()) {
				int id = app().getResources().getIdentifier(field.getName(), type.getSimpleName(), app().getPackageName());
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
					checked++;
				}
			}
		}
		// An id of 0 is never counted, so this lower bound stops the test from passing when no
		// name resolves at all.
		assertTrue(checked > 150);
	}
}
