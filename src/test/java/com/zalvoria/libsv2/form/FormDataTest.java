/*
 * Checks how FormData builds its post item from the keys bound with bindSaveKey, how it tracks
 * edits, refuses empty required values and keeps its values across saved instance state. Only
 * bound keys reach the post item, each filled from its source key by initSourceData, while any
 * source key can still be read with getFormValue.
 */
package com.zalvoria.libsv2.form;

import android.os.Bundle;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.data.model.DataItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FormDataTest {

	@Test
	public void postItemHoldsTheBoundKeysFilledFromTheirSourceKeys() {
		FormData form = new FormData();
		// Post key image is filled from source key headImgUrl. With a single name, as for
		// childName, the post key and source key are the same.
		form.bindSaveKey("image", "headImgUrl", 0);
		form.bindSaveKey("childName", 0);
		DataItem source = new DataItem();
		source.setString("headImgUrl", "http://x/a.png");
		source.setString("childName", "张小明");
		source.setString("schoolName", "阳光幼儿园");
		form.initSourceData(source);

		assertEquals("{\"image\":\"http:\\/\\/x\\/a.png\",\"childName\":\"张小明\"}", form.getPostItem().toJSON().toString());
		assertEquals("阳光幼儿园", form.getFormValue("schoolName"));
		// Filling from the source does not count as an edit.
		assertFalse(form.dataHasChanged());

		// syncString is no edit; a value set on an unbound key stays out of the post item
		form.syncString("childName", "张晓明");
		form.syncString("idTypeStr", "身份证");
		assertFalse(form.dataHasChanged());
		assertEquals("身份证", form.getSourceString("idTypeStr"));
		assertEquals("张晓明", form.getPostItem().getString("childName"));
		assertEquals("", form.getPostItem().getString("idTypeStr"));
		// Unlike syncString, setString marks the form as changed.
		form.setString("image", "/sdcard/b.jpg");
		assertTrue(form.dataHasChanged());
		// the post item is live: what a screen sets on it is the form's value
		form.getPostItem().setString("image", "http://x/c.png");
		assertEquals("http://x/c.png", form.getFormValue("image"));
	}

	@Test
	public void requiredValuesRefuseInBindOrderAndStateComesBack() {
		FormData form = new FormData("step");
		form.bindSaveKey("sex", 0);
		form.bindSaveKey("childName", R.string.student_file_tips_not_null_name);
		form.initSourceData(new DataItem());
		// sex, bound with 0, raises no toast, so the refusal shown is childName's string.
		assertTrue(form.hasErrorValue());
		assertEquals("请填写学生姓名", ShadowToast.getTextOfLatestToast());

		// Whitespace alone counts as empty.
		form.setString("childName", "  ");
		assertTrue(form.hasEmptyValue());
		form.setString("childName", "李小红");
		assertFalse(form.hasErrorValue());

		Bundle state = new Bundle();
		form.onSaveInstanceState(state);
		FormData again = new FormData("step");
		again.bindSaveKey("childName", R.string.student_file_tips_not_null_name);
		// A null or empty bundle leaves the value empty. Only the bundle saved by the first form
		// brings back 李小红, and the changed flag with it.
		again.onRestoreInstanceState(null);
		again.onRestoreInstanceState(new Bundle());
		assertEquals("", again.getFormValue("childName"));
		again.onRestoreInstanceState(state);
		assertEquals("李小红", again.getFormValue("childName"));
		assertTrue(again.dataHasChanged());
		// find looks a form up by name and returns null for an unknown one.
		assertNull(FormData.find("no such form"));
	}
}
