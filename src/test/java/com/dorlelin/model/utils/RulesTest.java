/*
 * Checks the small rules the screens depend on, none of which touch the Backend: phone and length
 * checks, tag joining, index lookup, the triple MD5 and the server address override. It also
 * checks when PullableListView fires its load listener, and how BaseDialog places its text.
 */
package com.dorlelin.model.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorlelin.model.MApp;
import com.dorlelin.model.R;
import com.dorlelin.model.widget.BaseDialog;
import com.dorlelin.model.widget.PullableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules the screens rest on: input checks, tag lists, passwords, the server address, the load-more trigger, the generic dialog. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Builds a tag the way getStringCollection reads it, with a name and a boolean status.
	 */
	private static Map<String, Object> tag(String name, boolean status) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("status", status);
		return map;
	}

	@Test
	public void inputChecksAndTagLists() {
		// Accepted: 11 digits starting with 1. Refused: 10 digits, or a leading 2.
		assertTrue(Common.phoneNumsLegal("13812345678"));
		assertFalse(Common.phoneNumsLegal("1381234567"));
		assertFalse(Common.phoneNumsLegal("23812345678"));
		// Returns true for 6 characters but false for 5 or empty, so with these arguments the
		// minimum length of 6 is inclusive.
		assertTrue(StringValidate.isNullWithLength("123456", 20, 6));
		assertFalse(StringValidate.isNullWithLength("12345", 20, 6));
		assertFalse(StringValidate.isNullWithLength("", 20, 6));
		// Keeps only the tags whose status is true, comma-joined in list order; with none kept,
		// the result is empty.
		assertEquals("模特,演员", StringValidate.getStringCollection(
				Arrays.asList(tag("模特", true), tag("歌手", false), tag("演员", true))).toString());
		assertEquals("", StringValidate.getStringCollection(Arrays.asList(tag("歌手", false))).toString());
		String[] degrees = { "高中", "大专", "本科" };
		assertEquals(1, StringValidate.findIndex(degrees, "大专"));
		// An unknown value gives 0, the same index as the first entry.
		assertEquals(0, StringValidate.findIndex(degrees, "博士"));
	}

	@Test
	public void loginPasswordAndServerAddress() {
		// md5_3 is md5 applied three times in a row.
		assertEquals(Common.md5(Common.md5(Common.md5("secret"))), MD5Util.md5_3("secret"));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Common.md5("123456"));
		// The property overrides the base address and the path is appended; finally clears it so
		// other tests see the default.
		System.setProperty("model.server", "http://127.0.0.1:9/api/");
		try {
			assertEquals("http://127.0.0.1:9/api/d/login", Common.domains("d/login"));
		} finally {
			System.clearProperty("model.server");
		}
	}

	@Test
	public void pullListLoadsMoreOnceAtTheEndWhileThereIsMore() {
		PullableListView list = new PullableListView(MApp.getContext());
		final int[] loads = { 0 };
		list.setOnLoadListener(() -> loads[0]++);
		List<String> rows = new ArrayList<String>(Arrays.asList("a", "b", "c"));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MApp.getContext(), android.R.layout.simple_list_item_1, rows);
		list.setAdapter(adapter);
		list.setLoadmoreVisible(true);
		list.setHasMoreData(true);
		list.layout(0, 0, 300, 2000);
		// Three rows plus the footer make a total of 4, with all of them visible, so the end is
		// reached; the repeated scroll does not load again while loading.
		list.onScroll(list, 0, 4, 4);
		list.onScroll(list, 0, 4, 4);
		assertEquals(1, loads[0]);

		// finishLoading allows the next load, so reaching the end again at a total of 5 fires a
		// second one.
		list.finishLoading();
		rows.add("d");
		list.onScroll(list, 0, 5, 5);
		assertEquals(2, loads[0]);

		list.finishLoading();
		// With no more data, reaching the end fires nothing.
		list.setHasMoreData(false);
		rows.add("e");
		list.onScroll(list, 0, 6, 6);
		assertEquals(2, loads[0]);
	}

	/** The generic dialog shows its message; a code dialog takes it in its input field instead. */
	@Test
	public void genericDialogShowsMessageOrInput() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		BaseDialog tip = BaseDialog.getDialog(a, "已保存", null);
		assertEquals("已保存", ((TextView) tip.findViewById(R.id.dialog_generic_htv_message)).getText().toString());
		// The CODE type puts the text into the input field, where getCodeText reads it.
		assertEquals("1234", BaseDialog.getDialog(a, "1234", null, null, BaseDialog.ShowType.CODE).getCodeText());
	}
}
