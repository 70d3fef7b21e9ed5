/*
 * JUnit tests of the static Settings store. Each test initialises it for nj/BugEye, deletes the
 * settings file and initialises it again, so both tests start from an empty file.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The settings file: defaults kept, empty values removed, and the save and load round trip. */
class SettingsTest
{
	@BeforeEach
	void freshFile()
	{
		Settings.init("nj", "BugEye");
		Settings.getSettingsFile().delete();
		Settings.init("nj", "BugEye");
	}

	@Test
	void defaultsAreWrittenBackAndAnEmptyValueRemovesTheKey()
	{
		// A getter whose key is missing stores its default and returns it, so a later call with
		// another default still returns the first value; a null default stores nothing.
		assertEquals("STATE", Settings.getString("AutoCommit", "STATE"));
		assertEquals("STATE", Settings.getString("AutoCommit", "ALL"));
		assertNull(Settings.getString("WIKI.URL", null));
		assertEquals("http://w/", Settings.getString("WIKI.URL", "http://w/"));
		assertTrue(Settings.getBoolean("WIKI.ScanPages", true));
		assertTrue(Settings.getBoolean("WIKI.ScanPages", false));
		assertEquals(7, Settings.getInt("AutoReload", 7));
		assertEquals(7, Settings.getInt("AutoReload", 0));
		// Setting an empty string removes the key, so the next get falls back to its default.
		Settings.setString("AutoCommit", "");
		assertNull(Settings.getString("AutoCommit", null));
		// Upper-case TRUE reads as true, while yes reads as false even with default true.
		Settings.setString("ZILLA.IgnoreWarnings", "TRUE");
		assertTrue(Settings.getBoolean("ZILLA.IgnoreWarnings", false));
		Settings.setString("ZILLA.IgnoreWarnings", "yes");
		assertFalse(Settings.getBoolean("ZILLA.IgnoreWarnings", true));
	}

	@Test
	void saveStoresTheListenersStateAndInitReadsItBack()
	{
		// The registered listener writes Main.Width during save, which is why the reload finds it.
		Settings.register(() -> Settings.setInt("Main.Width", 640));
		Settings.setString("Storage.UID", "dev@example.com");
		Settings.setString("Storage.PWD", "secret");
		// Setting null removes the password before the save, so the reload finds none.
		Settings.setString("Storage.PWD", null);
		Settings.save();
		// Changed after the save and never saved, so the reload brings back the saved value.
		Settings.setString("Storage.UID", "qa@example.com");
		Settings.init("nj", "BugEye");
		assertEquals("dev@example.com", Settings.getString("Storage.UID", null));
		assertEquals(640, Settings.getInt("Main.Width", 0));
		assertNull(Settings.getString("Storage.PWD", null));
	}
}
