package net.java.melvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Downloading, unpacking and installing an update, with the progress window
 * following each task as Updater's install thread joins them.
 */
public class InstallTest
{
	/**
	 * Returns an item whose enclosure is the given file, a zip archive whose
	 * install script writes its argument to installed.txt.
	 */
	private static ChannelItem update(File zip) throws Exception
	{
		// The archive holds only the script. It writes its first argument, plus echo's newline, to
		// installed.txt in the working folder.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("bin/install.sh"));
		out.write("echo \"$1\" > installed.txt\n".getBytes("UTF-8"));
		out.close();
		ChannelItem item = new ChannelItem("Update", null);
		item.setEnclosureURL(zip.toURI().toURL());
		item.setExecutable("sh bin/install.sh");
		return item;
	}

	/**
	 * Executes the installation on its own thread once the frame follows it,
	 * and waits until its button is offered.
	 */
	private static FutureTask<Boolean> offer(ProgressFrame f, InstallationTask task) throws Exception
	{
		f.setTask(task);
		// An empty run on the event thread waits until the frame has taken in the task, before the
		// task executes.
		SwingUtilities.invokeAndWait(() -> { });
		FutureTask<Boolean> install = new FutureTask<Boolean>(task::execute);
		new Thread(install).start();
		// Waits up to 100 × 50 ms = 5 s for the button to be enabled before the caller acts on it.
		for (int i = 0; i < 100 && !UpdaterTest.find(f, AbstractButton.class, "Install and Restart").isEnabled(); i++)
		{
			Thread.sleep(50);
		}
		return install;
	}

	@Test
	public void installRunsCommandInUnpackedFolder() throws Exception
	{
		ChannelItem item = update(File.createTempFile("update", ".zip"));
		ProgressFrame f = new ProgressFrame("App", null);
		DownloadTask dtsk = new DownloadTask(item);
		f.setTask(dtsk);
		assertTrue(dtsk.execute());
		ExpansionTask etsk = new ExpansionTask(dtsk.getUpdateFile());
		f.setTask(etsk);
		assertTrue(etsk.execute());
		FutureTask<Boolean> install = offer(f, new InstallationTask(item, etsk.getFolder(), "Target"));
		SwingUtilities.invokeAndWait(UpdaterTest.find(f, AbstractButton.class, "Install and Restart")::doClick);
		assertTrue(install.get(5, TimeUnit.SECONDS));

		File installed = new File(etsk.getFolder(), "installed.txt");
		// The script's output may land after execute returns, so wait up to 5 s for it.
		for (int i = 0; i < 100 && installed.length() == 0; i++)
		{
			Thread.sleep(50);
		}
		assertEquals("Target\n", new String(Files.readAllBytes(installed.toPath()), "UTF-8"));
		f.dispose();
	}

	@Test
	public void cancelledOrFailedStepsStopTheInstall() throws Exception
	{
		File zip = File.createTempFile("update", ".zip");
		ChannelItem item = update(zip);
		DownloadTask dtsk = new DownloadTask(item);
		// A download cancelled before it starts reports failure and leaves no file.
		dtsk.cancel();
		assertFalse(dtsk.execute());
		assertFalse(dtsk.getUpdateFile().exists());

		ProgressFrame f = new ProgressFrame("App", null);
		FutureTask<Boolean> install = offer(f, new InstallationTask(item, zip.getParentFile(), null));
		// Closing the window instead of clicking declines the install.
		SwingUtilities.invokeAndWait(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
		assertFalse(install.get(5, TimeUnit.SECONDS));
		f.dispose();

		// With the archive gone, the install fails and an Installation Error dialog appears later,
		// so all windows are polled for up to 5 s. If none shows, error stays null and dispose
		// fails the test.
		zip.delete();
		new Updater("Target", "App", new Version("1.0"), null).installUpdate(item);
		JDialog error = null;
		for (int i = 0; i < 100 && error == null; i++)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows())
			{
				error = w instanceof JDialog && w.isShowing() &&
					"Installation Error".equals(((JDialog) w).getTitle()) ? (JDialog) w : error;
			}
		}
		error.dispose();
	}
}
