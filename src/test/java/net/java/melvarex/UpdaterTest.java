/*
 * Runs Updater end to end against appcasts that are written to temporary files and read through
 * file: URLs. A proxy listener pushes each UpdateEvent into a blocking queue, and a property
 * listener records each change as name=value. Tests can therefore wait with a timeout for results
 * that may arrive on other threads, and can compare the recorded order. The checks cover choosing
 * the item to offer, the up-to-date, not-found and failure cases, and timed monitoring past an
 * ignored version. They also cover the update window, found among the open frames and driven by a
 * button click on the event thread.
 */
package net.java.melvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Checks for updates by hand and on a timer, and the update window, through
 * Updater against appcast files.
 */
public class UpdaterTest
{
	/**
	 * Every test shares this queue, and poll lets a test block until another thread delivers an
	 * event.
	 */
	private BlockingQueue<UpdateEvent> events = new LinkedBlockingQueue<UpdateEvent>();
	/**
	 * The list is synchronized because listener calls may come from threads other than the test's.
	 */
	private List<String> changes = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Writes an appcast holding the given items; returns its file: URL.
	 */
	static String appcast(String items) throws Exception
	{
		// deleteOnExit removes each file when the JVM ends, since every test writes new appcasts.
		File f = File.createTempFile("appcast", ".xml");
		f.deleteOnExit();
		Files.write(f.toPath(), ("<rss version=\"2.0\"><channel><title>App</title>" +
			items + "</channel></rss>").getBytes("UTF-8"));
		return f.toURI().toString();
	}

	/**
	 * Returns an appcast item of the given version and platform, or none.
	 */
	static String item(String version, String platform)
	{
		// A null platform leaves out the platform element, giving an item with no platform.
		return "<item><title>Version " + version + "</title><version>" + version +
			"</version>" + (platform == null ? "" : "<platform>" + platform + "</platform>") +
			"</item>";
	}

	/**
	 * Returns the first component of the given class showing the given text.
	 */
	static <T extends Component> T find(Container c, Class<T> type, String text)
	{
		// The search is depth-first, and a null text matches any component of the type. When text
		// is given, any match that is not a JLabel is read as an AbstractButton.
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child) && (text == null ||
				text.equals(child instanceof JLabel ? ((JLabel) child).getText() :
					((AbstractButton) child).getText())))
			{
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/**
	 * Creates an updater of the given appcast and version that records its
	 * events and property changes.
	 */
	private Updater updater(String url, String current)
	{
		Updater u = new Updater("Target", "App", new Version(current), null);
		u.setAppcastURL(url);
		// The proxy handles every UpdateListener method the same way, by queueing its event
		// argument, so each callback is covered.
		u.addUpdateListener((UpdateListener) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] {UpdateListener.class},
			(proxy, method, args) -> events.add((UpdateEvent) args[0])));
		u.addPropertyChangeListener(e -> changes.add(e.getPropertyName() + "=" + e.getNewValue()));
		return u;
	}

	/**
	 * Checks by hand without messages and returns the event fired.
	 */
	private UpdateEvent check(String url, String current) throws Exception
	{
		updater(url, current).checkUpdates(false, false);
		// poll returns null after five seconds without an event, and the caller then fails when it
		// calls getID.
		return events.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void checkPicksNewestItemForThisPlatform() throws Exception
	{
		// The name is upper-cased so the feed's platform names are matched regardless of case,
		// since Platform lowercases them.
		String here = Platform.getCurrentPlatform().toString().toUpperCase();
		// The expected choice is 2.10: the item for this platform wins over the newer 3.0 that has
		// no platform, 9.0 for another platform is skipped, and 2.10 beats 2.9 numerically. In the
		// second feed no item names this platform, so the newest item without a platform, 3.0, is
		// expected.
		UpdateEvent e = check(appcast(item("9.0", "elsewhere") + item("3.0", null) +
			item("2.10", here) + item("2.9", here)), "1.0");
		assertEquals(UpdateEvent.UPDATE_AVAILABLE, e.getID());
		assertEquals(new Version("2.10"), e.getUpdate().getVersion());

		e = check(appcast(item("9.0", "elsewhere") + item("3.0", null) + item("2.0", null)), "1.0");
		assertEquals(UpdateEvent.UPDATE_AVAILABLE, e.getID());
		assertEquals(new Version("3.0"), e.getUpdate().getVersion());
	}

	@Test
	public void checkReportsUpToDateNotFoundAndFailure() throws Exception
	{
		// The cases are equal versions, an empty channel, a file that does not exist (which must
		// carry its exception), and an unclosed item that makes the XML malformed.
		assertEquals(UpdateEvent.UP_TO_DATE, check(appcast(item("1.0", null)), "1.0").getID());
		assertEquals(UpdateEvent.UPDATE_NOT_FOUND, check(appcast(""), "1.0").getID());
		UpdateEvent e = check(new File("missing-appcast.xml").toURI().toString(), "1.0");
		assertEquals(UpdateEvent.CHECK_FAILED, e.getID());
		assertNotNull(e.getException());
		assertEquals(UpdateEvent.CHECK_FAILED, check(appcast("<item>"), "1.0").getID());
	}

	@Test
	public void monitoringPassesOverIgnoredVersion() throws Exception
	{
		Updater u = updater(appcast(item("2.0", null)), "1.0");
		u.setIgnoredVersion(new Version("2.0"));
		// The monitor's check is expected to report the ignored 2.0 as UPDATE_IGNORED rather than
		// as available.
		u.monitorUpdates(1, false);
		assertTrue(u.isMonitoring());
		assertEquals(UpdateEvent.UPDATE_IGNORED, events.poll(5, TimeUnit.SECONDS).getID());
		u.pauseMonitoring();
		assertTrue(u.isMonitoringPaused());
		u.resumeMonitoring();
		u.stopMonitoring();
		assertFalse(u.isMonitoring());
		// The expected list records the exact order of property changes, with each new value in
		// the form name=value.
		assertEquals(Arrays.asList("ignoredVersion=2.0", "monitoring=true",
			"monitoringPaused=true", "monitoringPaused=false", "monitoring=false"), changes);
	}

	@Test
	public void updateWindowSkipsVersionAndResumesMonitoring() throws Exception
	{
		Updater u = updater(appcast(item("2.0", null)), "1.0");
		u.monitorUpdates(3600, false);
		// With its second flag true, this check is expected to open the update window, and
		// monitoring is expected to pause while the window shows.
		u.checkUpdates(false, true);
		assertEquals(UpdateEvent.UPDATE_AVAILABLE, events.poll(5, TimeUnit.SECONDS).getID());
		UpdateFrame f = null;
		// The loop polls up to 100 times, 50 ms apart, about five seconds, for a showing
		// UpdateFrame.
		for (int i = 0; i < 100 && f == null; i++)
		{
			Thread.sleep(50);
			for (Frame frame : Frame.getFrames())
			{
				f = frame instanceof UpdateFrame && frame.isShowing() ? (UpdateFrame) frame : f;
			}
		}
		assertTrue(u.isMonitoringPaused());
		// The first JLabel in depth-first order is the icon label that setContent adds before the
		// panel. It is expected to carry an icon although the updater was given null.
		assertNotNull(find(f, JLabel.class, null).getIcon());
		assertNotNull(find(f, JLabel.class, "App 2.0 is now available; you have 1.0."));

		// The click runs on the event thread; its listener sets the ignored version and disposes
		// the window.
		SwingUtilities.invokeAndWait(find(f, AbstractButton.class, "Skip This Version")::doClick);
		// An empty task queued behind the click waits for any follow-up work the click posted to
		// the event queue.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(new Version("2.0"), u.getIgnoredVersion());
		assertFalse(f.isDisplayable());
		// Disposing the window is expected to resume monitoring.
		assertFalse(u.isMonitoringPaused());
		// This stops the monitor so that it does not keep running past the test.
		u.stopMonitoring();
	}
}
