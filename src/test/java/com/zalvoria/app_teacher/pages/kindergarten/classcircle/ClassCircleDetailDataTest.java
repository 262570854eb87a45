/*
 * Builds the class circle detail screen from an explicit intent with no server, then checks its
 * title and that the back button finishes it.
 */
package com.zalvoria.app_teacher.pages.kindergarten.classcircle;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClassCircleDetailDataTest {

	@Test
	public void showsItsTitleAndGoesBack() {
		// The intent carries no extras, and the title is still expected.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassCircleDetailDataActivity.class);
		Activity detail = Robolectric.buildActivity(ClassCircleDetailDataActivity.class, intent).setup().get();
		assertEquals("详细资料", ((TextView) detail.findViewById(R.id.top_title_text)).getText().toString());
		detail.findViewById(R.id.top_title_back).performClick();
		assertTrue(detail.isFinishing());
	}
}
