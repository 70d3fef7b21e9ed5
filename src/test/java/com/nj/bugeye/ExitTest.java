/*
 * Checks exit end to end in a second JVM: main loads the fixture's project, leaves bug 2 changed,
 * resizes the window to 640×480, closes it and confirms the Exit dialog, while the test waits for
 * that process and then reads the settings file it wrote under a temporary APPDATA.
 */
package com.nj.bugeye;

import static com.nj.bugeye.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Exit: confirmed with uncommitted changes, the window layout and the settings are saved. */
class ExitTest
{
	/** The program in its own JVM, since closing the main window ends the process. */
	public static void main(String[] args) throws Exception
	{
		BugEye eye = Fixture.start();
		edt(() -> {
			node(eye, 2).resolve(1, "not committed");
			eye.setSize(640, 480);
			return null;
		});
		later(() -> eye.dispatchEvent(new WindowEvent(eye, WindowEvent.WINDOW_CLOSING)));
		press(dialog("Exit BugEye?"), "Yes");
		// If closing did not end the process within 30 seconds, exit code 3 makes the test's check
		// for 0 fail.
		pause(30000);
		System.exit(3);
	}

	@Test
	void exitAsksThenSavesTheLayoutAndSettings() throws Exception
	{
		File appdata = Files.createTempDirectory("bugeye").toFile();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), ExitTest.class.getName()).inheritIO();
		// Points the child's settings at an empty temporary directory, so the file read below
		// comes only from this run.
		builder.environment().put("APPDATA", appdata.getPath());
		Process program = builder.start();
		assertTrue(program.waitFor(90, TimeUnit.SECONDS));
		assertEquals(0, program.exitValue());
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(new File(appdata, "nj/BugEye/settings.ini")))
		{
			saved.load(in);
		}
		assertEquals("640", saved.getProperty("BugEye.Width"));
		assertTrue(saved.getProperty("BugTable.ColumnOrder").startsWith("Structure,Summary"));
		assertEquals("dev@example.com", saved.getProperty("Storage.UID"));
	}
}
