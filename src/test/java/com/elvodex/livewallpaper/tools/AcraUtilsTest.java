package com.elvodex.livewallpaper.tools;

import android.content.pm.ApplicationInfo;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AcraUtilsTest {

	/** Keeps the reports instead of sending them anywhere. */
	private final List<CrashReportData> reports = new CopyOnWriteArrayList<CrashReportData>();

	private ErrorReporter reporterKeepingReports() {
		ErrorReporter reporter = ACRA.getErrorReporter();
		// Reports arrive asynchronously, so the list is copy-on-write and the test polls it.
		reporter.setReportSender(new ReportSender() {
			public void send(CrashReportData report) {
				reports.add(report);
			}
		});
		return reporter;
	}

	@Test
	public void customDataIsKeptAndRemovedByCategoryAndSilentExceptionsAreReported() throws Exception {
		ErrorReporter reporter = reporterKeepingReports();
		AcraUtils.putCustomData(AcraUtils.CAT_TEMP, "screen", "settings");
		AcraUtils.putCustomData(AcraUtils.CAT_TEMP, "clouds", 3);
		AcraUtils.putCustomData(AcraUtils.CAT_TEMP, "upgraded", true);
		// Category 1 is not CAT_TEMP. A null value is stored as the text "null".
		AcraUtils.putCustomData(1, "sku", (String) null);
		assertEquals("3", reporter.getCustomData("clouds"));
		// Booleans are stored upper-cased: true becomes "TRUE".
		assertEquals("TRUE", reporter.getCustomData("upgraded"));
		assertEquals("null", reporter.getCustomData("sku"));

		AcraUtils.handleSilentException(new IllegalStateException("a harmless mistake"));
		// Waits up to 100 × 50 ms = 5 s for the report.
		for (int i = 0; i < 100 && reports.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(1, reports.size());
		assertTrue(reports.get(0).get(ReportField.STACK_TRACE).contains("a harmless mistake"));
		assertEquals("true", reports.get(0).get(ReportField.IS_SILENT));

		// Only this category's keys are removed. sku, in category 1, stays.
		AcraUtils.removeAllCustomDataFromCategory(AcraUtils.CAT_TEMP);
		assertNull(reporter.getCustomData("screen"));
		assertNull(reporter.getCustomData("clouds"));
		assertEquals("null", reporter.getCustomData("sku"));
	}

	@Test
	public void debuggableBuildsReportNothing() {
		ErrorReporter reporter = reporterKeepingReports();
		// With FLAG_DEBUGGABLE set, putCustomData stores nothing.
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		AcraUtils.putCustomData(AcraUtils.CAT_TEMP, "debug", 1);
		assertNull(reporter.getCustomData("debug"));
	}
}
