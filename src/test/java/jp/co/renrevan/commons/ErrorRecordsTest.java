/*
 * Checks that app errors are kept as rows of the errhandling table, read through SQLiteHelper, and
 * that a settings error is sent to ClinicServer as a bug report. The errors() helper reads the
 * rows in id order, so positional assertions depend on the order in which errors were logged.
 */
package jp.co.renrevan.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.renrevan.AppTest;
import jp.co.renrevan.dbhelpers.DBHelper;
import jp.co.renrevan.dbhelpers.KineticDataAccess;
import jp.co.renrevan.kineticforumapp.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standins.ClinicServer;

public class ErrorRecordsTest extends AppTest {

	@Test
	public void anErrorOfTheAppIsKeptAsARow() {
		registerDevice();
		signIn();
		// With the server stopped, opening drawer item 3 fails to connect, and that failure must
		// show up as a row that begins with the exception text.
		ClinicServer.stop();
		drawer(3);
		assertTrue(errors().stream().anyMatch(row -> row.startsWith("java.net.ConnectException: Connection refused")));
	}

	@Test
	public void bothDatabasesWorkInEitherOpeningOrder() {
		Application app = RuntimeEnvironment.getApplication();
		Logger.LogServer("first");
		assertEquals(1, saveMeasurement());
		assertEquals(Arrays.asList("first"), errors());

		// The measurement database is deleted, which resets saveMeasurement's row id to 1, while
		// the error rows must survive.
		app.deleteDatabase("IVPKF");
		// Clearing the cached static instance makes DBHelper open the database again instead of
		// reusing a handle to the deleted file.
		ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
		assertEquals(1, saveMeasurement());
		Logger.LogServer("second", new IllegalStateException("broken"));
		List<String> rows = errors();
		assertEquals(2, rows.size());
		// A message logged with a throwable is stored as the message, a newline, then the
		// exception's own text.
		assertTrue(rows.get(1).startsWith("second\njava.lang.IllegalStateException: broken"));
	}

	@Test
	public void aSettingsErrorIsReportedToTheServer() {
		signIn();
		// The leading space is expected to make the serial fail to parse, so the report body names
		// NumberFormatException.
		type(R.id.txtSettingsDeviceSerial, " " + DEVICE_SERIAL);
		type(R.id.txtSettingsSensorSerial, SENSOR_SERIAL);
		click(R.id.btnOkSettings);
		// Reports arrive asynchronously, so the test waits. Each entry is read as a subject at
		// index 0 and a body at index 1.
		assertTrue(phone.waitUntil(() -> ClinicServer.bugReports.size() == 1));
		assertTrue(ClinicServer.bugReports.get(0)[0].startsWith("[Kinetic Forum App-Settings Error] "));
		assertTrue(ClinicServer.bugReports.get(0)[1].contains("NumberFormatException"));
	}

	private static long saveMeasurement() {
		// Returns the new row id for a date followed by ten part values.
		return new KineticDataAccess(RuntimeEnvironment.getApplication()).saveMeasurement(
				new ArrayList<String>(Arrays.asList("2026/12/01", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10")));
	}

	private static List<String> errors() {
		List<String> rows = new ArrayList<String>();
		// try-with-resources closes the cursor even when an assertion later fails.
		try (Cursor c = new SQLiteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT activity FROM errhandling ORDER BY id", null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0));
			}
		}
		return rows;
	}
}
