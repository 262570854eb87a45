/*
 * Checks the rules that put year title rows into pages of growth records and split a date into its
 * year. addYearTitles takes a page and the year title carried over from the previous page, null
 * for the first. It returns the last year title seen, which the next page's call must pass on so
 * that a year running across pages is not titled twice.
 */
package com.zalvoria.libsv2.page.log;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv2.page.log.cell.BabyGrowDateCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BabyGrowLogRulesTest {

	@Test
	public void yearTitlesGoBeforeEachNewYearAcrossPages() {
		DataResult page1 = records("2016-05-20", "2016-03-05", "", "2015-12-01");
		assertEquals("2015年", BabyGrowLogActivity.addYearTitles(page1, null));
		// Traced: 2016-05-20 opens 2016年 and 2016-03-05 shares it. The empty date gives no year,
		// so it adds no title and stays under 2016年. 2015-12-01 opens 2015年, which is what the
		// call returned.
		assertEquals("[2016年, 2016-05-20, 2016-03-05, , 2015年, 2015-12-01]", rows(page1));

		DataResult page2 = records("2015-06-01", "2014-01-02");
		assertEquals("2014年", BabyGrowLogActivity.addYearTitles(page2, "2015年"));
		// Because 2015年 came from page 1, 2015-06-01 gets no second 2015 title; only 2014-01-02
		// starts a new year.
		assertEquals("[2015-06-01, 2014年, 2014-01-02]", rows(page2));
	}

	@Test
	public void dateSplitsIntoYearOnlyWhenItIsYearMonthDay() {
		assertEquals("2016年", BabyGrowDateCell.getYear("2016-03-05"));
		// Only the year-month-day form gives a year; another order or an empty string gives null.
		assertNull(BabyGrowDateCell.getYear("03/05/2016"));
		assertNull(BabyGrowDateCell.getYear(""));
	}

	private static DataResult records(String... dates) {
		DataResult result = new DataResult();
		for (String date : dates) {
			DataItem record = new DataItem();
			// Each record carries only its date string, under the key that rows() reads back for
			// non-title rows.
			record.setString("recordDateStr", date);
			result.addItem(record);
		}
		return result;
	}

	/** Title rows as their year, records as their date. */
	private static String rows(DataResult result) {
		StringBuilder rows = new StringBuilder("[");
		for (int i = 0; i < result.getItemsCount(); i++) {
			DataItem row = result.getItem(i);
			rows.append(i > 0 ? ", " : "")
					.append(row.getBool("isTitleYear") ? row.getString("titleYear") : row.getString("recordDateStr"));
		}
		return rows.append("]").toString();
	}
}
