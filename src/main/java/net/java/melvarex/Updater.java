package net.java.melvarex;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * The automatic update manager. Manages the checking and downloading of
 * appcasts.
 *
 * <p><img src="doc-files/graph-1.png" alt="Automatic updates interface usage">
 *
 * <p>{@link #monitorUpdates(int)} is used to check for updates periodically.
 * Updates can also be manually checked with {@link #checkUpdates()}.
 */
public class Updater
{
	/**
	 * This converts the seconds-based monitoring period to the milliseconds Timer expects.
	 */
	private static final int MILLISECONDS = 1000;

	/**
	 * Property indicating the ignored version of the application. This value
	 * is set whenever the "skip update" button is pressed. "skip update" is
	 * only an option for automatic checking of updates.
	 *
	 * <p>Listeners of this property  are fired instances of {@link Version}.
	 *
	 * @see #getIgnoredVersion()
	 * @see #addPropertyChangeListener(String, PropertyChangeListener)
	 */
	public static final String IGNORED_VERSION_PROPERTY = "ignoredVersion";

	/**
	 * Property indicating whether updates are being monitored.
	 *
	 * @see #isMonitoring()
	 * @see #addPropertyChangeListener(String, PropertyChangeListener)
	 */
	public static final String MONITORING_PROPERTY = "monitoring";

	/**
	 * Property indicating whether monitoring is paused.
	 *
	 * @see #isMonitoringPaused()
	 * @see #addPropertyChangeListener(String, PropertyChangeListener)
	 */
	public static final String MONITORING_PAUSED_PROPERTY = "monitoringPaused";

	private String appcastURL;
	private String target;
	private String applicationName;
	private Version currentVersion;
	private Icon applicationIcon;
	private Version ignoredVersion;

	private EventListenerList listenerList = new EventListenerList();
	private PropertyChangeSupport propertyChangeSupport = 
		new PropertyChangeSupport(this);

	/**
	 * This is a daemon timer, so its thread never keeps the JVM alive. It is also the lock
	 * guarding all monitoring state, and its single thread runs every check one after another.
	 */
	private Timer timer = new Timer(true);
	private TimerTask monitorTask;
	/**
	 * "Monitoring" means enabled. Enabled with monitorTask null is the paused state.
	 */
	private boolean monitoring = false;
	/**
	 * Period and showUpdates are kept so that resuming can rebuild the task with the same
	 * settings.
	 */
	private boolean monitoringShowUpdates;
	private int monitoringPeriod;

	/**
	 * Creates an automatic updater with the given appcast URL, application name and
	 * current version.
	 * <p>
	 * Note: this method is provided to allow applications which have previously
	 * used the Updater API to update to the newer API. The primary difference
	 * is the introduction of the concept of a target representing whatever is 
	 * being updated. Existing applications should move to the other 
	 * constructor at their earliest opportunity and not use this constructor.
	 * </p>
	 *
	 * @param appcastURL        URL of the appcast.
	 * @param applicationName   Name of the application.
	 * @param currentVersion    Version of the application.
	 *
	 * @deprecated  Use {@link #Updater(String,String,Version,Icon)} instead. 
	 * {@link #setAppcastURL(String)} can be used to override the appcast
	 * URL specified by <code>target</code> if needed.
	 */
	@Deprecated
	public Updater(String appcastURL, String applicationName,
		Version currentVersion)
	{
		// Target and icon are null here, so getIcon falls back to the bundled icon.
		this(null, applicationName, currentVersion, null);
		setAppcastURL(appcastURL);
	}

	/**
	 * Creates an automatic updater for the given target, application name, 
	 * current version and application icon.
	 * <p>
	 * The target parameter specifies the overall thing being updated. For 
	 * example, this might be an application called "My Application" that has
	 * three subcomponents called "Image Window", "Text Window" and "Equation 
	 * Window". Each of those components might be able to be downloaded
	 * individually or the whole thing might be downloaded. In NetBeans a target
	 * would be the name of one of the modules, such as <code>"org-mycompany-mymodule"</code>.
	 * </p>
	 * <p>
	 * The target may be more than a single word and should be formatted in a 
	 * way that makes sense to users of the target. During the update process,
	 * user interface text will be displayed to the user that incorporates this
	 * target name. Implementers that present user interface to users that don't
	 * understand the concept of a project target, such as a module name, may 
	 * wish to present something equivalently appropriate. For example, the 
	 * target parameter could be "My Application".
	 * </p>
	 *
	 * @param target            Name of the target.
	 * @param applicationName   Name of the application.
	 * @param currentVersion    Version of the application.
	 * @param applicationIcon   Icon to display in header of window.
	 */
	public Updater(String target, String applicationName, Version currentVersion,
		Icon applicationIcon)
	{
		this.target = target;
		this.applicationName = applicationName;
		this.currentVersion = currentVersion;
		this.applicationIcon = applicationIcon;
	}

	/**
	 * Returns the set application appcast URL.
	 * @return The URL of the appcast XML file.
	 * @see #setAppcastURL(String)
	 */
	public String getAppcastURL()
	{
		return appcastURL;
	}

	/**
	 * Sets the appcast URL.
	 *
	 * @param appcastURL The URL of the appcast XML file.
	 */
	public void setAppcastURL(String appcastURL)
	{
		this.appcastURL = appcastURL;
	}

	/**
	 * Returns the name of the target
	 *
	 * @return Name of the target
	 */
	public String getTarget()
	{
		return target;
	}

	/**
	 * Returns the name of the application
	 *
	 * @return Name of the application
	 */
	public String getApplicationName()
	{
		return applicationName;
	}

	/**
	 * Returns the current application version.
	 *
	 * @return Current application version.
	 */
	public Version getCurrentVersion()
	{
		return currentVersion;
	}

	/**
	 * Sets the icon to display in the header of the window.
	 *
	 * @param   icon  Image to display in window.
	 *
	 * @deprecated  May optionally be passed to {@link #Updater} instead.
	 */
	@Deprecated
	public void setApplicationIcon(Icon icon)
	{
		applicationIcon = icon;
	}

	/**
	 * Returns the icon displayed in the header of the window.
	 */
	public Icon getApplicationIcon()
	{
		return applicationIcon;
	}

	/**
	 * Returns the icon displayed in the header of the window.
	 */
	private Icon getIcon()
	{
		// Get application icon, or use default
		if (applicationIcon != null)
		{
			return applicationIcon;
		}
		else
		{
			// The fallback icon is loaded from the classpath. If the resource is missing, the
			// window gets no icon at all.
			URL url = Updater.class.getResource("/net/java/melvarex/UpdaterIcon.png");
			if (url != null)
			{
				Image im = Toolkit.getDefaultToolkit().getImage(url);
				// MediaTracker needs a component, so a throwaway panel serves. waitForAll blocks
				// until the image has loaded so the ImageIcon knows its size, and an interrupt
				// just ends the wait early.
				MediaTracker t = new MediaTracker(new JPanel());
				t.addImage(im, 0);
				try {t.waitForAll();} catch (InterruptedException e) {}

				return new ImageIcon(im);
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * Sets a version that is to be ignored for purposes of update notification.
	 * An update is ignored based on the update's version. If the update's
	 * version number matches the ignored version, the update is ignored.
	 *
	 * @param version Version to ignore; <code>null</code> for no ignored
	 *                version.
	 */
	public void setIgnoredVersion(Version version)
	{
		Version oldIgnoredVersion = ignoredVersion;
		ignoredVersion = version;
		// PropertyChangeSupport would still fire for null to null, so that case is skipped here.
		// Equal non-null versions are filtered by PropertyChangeSupport itself.
		if (oldIgnoredVersion != null || ignoredVersion != null)
		{
			propertyChangeSupport.firePropertyChange(IGNORED_VERSION_PROPERTY,
				oldIgnoredVersion, ignoredVersion);
		}
	}

	/**
	 * Gets the version to ignore for purposes of update notification, or
	 * <code>null</code> if no version is being ignored.
	 */
	public Version getIgnoredVersion()
	{
		return ignoredVersion;
	}

	/**
	 * Checks for updates. Equivalent to calling {@link #checkUpdates(boolean)}
	 * with <code>true</code>.
	 *
	 * @see #checkUpdates(boolean)
	 */
	public void checkUpdates()
	{
		checkUpdates(true);
	}

	/**
	 * Checks for updates. If an update is available, an update window will be
	 * shown. If no updates are available, a dialog will appear stating such.
	 * This method can safely be called from any thread. Equivalent to calling
	 * {@link #checkUpdates(boolean, boolean)} with <code>true</code>.
	 *
	 * @param showMessages Whether to show informational messages for up-to-date
	 *                     and no updates found
	 *
	 * @see #checkUpdates(boolean, boolean)
	 */
	public void checkUpdates(boolean showMessages)
	{
		checkUpdates(showMessages, true);
	}

	/**
	 * Checks for updates. If an update is available, an update window will be
	 * shown. If no updates are available, a dialog will appear stating such.
	 * This method can safely be called from any thread.
	 *
	 * @param   showMessages  Whether to show informational messages for
	 *                        up-to-date and no updates found.
	 * @param   showUpdates   Whether to show the update window if an update is
	 *                        available.
	 *
	 * @see #checkUpdates(boolean)
	 */
	public void checkUpdates(boolean showMessages, boolean showUpdates)
	{
		synchronized (timer)
		{
			// A delay of 0 runs the check at once on the timer thread, so the caller never waits
			// on the network. It queues behind any check already running.
			timer.schedule(new CheckUpdateTask(showMessages, showUpdates), 0);
		}
	}

	/**
	 * Returns whether the updater is monitoring for new updates.
	 *
	 * @return true, if monitoring for updates and false otherwise
	 *
	 * @see #isMonitoringPaused()
	 * @see #monitorUpdates(int)
	 * @see #monitorUpdates(int, boolean)
	 * @see #pauseMonitoring()
	 * @see #resumeMonitoring()
	 * @see #stopMonitoring()
	 */
	public boolean isMonitoring()
	{
		return monitoring;
	}

	/**
	 * Returns whether the monitoring for new updates is paused.
	 * 
	 * @return true, if the monitoring for new updates is paused
	 *
	 * @see #isMonitoring() 
	 * @see #monitorUpdates(int)
	 * @see #monitorUpdates(int, boolean)
	 * @see #pauseMonitoring()
	 * @see #resumeMonitoring()
	 * @see #stopMonitoring() 
	 */
	public boolean isMonitoringPaused()
	{
		// Paused means enabled but with no scheduled task. A stopped updater is never reported as
		// paused.
		return monitoring && monitorTask == null;
	}

	/**
	 * Monitors for updates at the given period in seconds, showing an update
	 * window if an update is available. Equivalent to calling
	 * {@link #monitorUpdates(int, boolean)} with <code>period</code> and
	 * <code>true</code>.
	 *
	 * @param period          Period in seconds for checking updates.
	 *
	 * @see #isMonitoring() 
	 * @see #isMonitoringPaused()
	 * @see #monitorUpdates(int, boolean)
	 * @see #pauseMonitoring()
	 * @see #resumeMonitoring()
	 * @see #stopMonitoring() 
	 */
	public void monitorUpdates(int period)
	{
		monitorUpdates(period, true);
	}

	/**
	 * Monitors for updates at the given period in seconds; the first check
	 * happens after one period.
	 * 
	 * @param period          Period in seconds for checking updates. For
	 *                        example, for checking every hours, <code>period</code>
	 *                        is 60 * 60.
	 * @param showUpdates     Whether to show the update window if an update
	 *                        is available.
	 *
	 * @see #isMonitoring()
	 * @see #isMonitoringPaused() 
	 * @see #monitorUpdates(int)
	 * @see #pauseMonitoring()
	 * @see #resumeMonitoring()
	 * @see #stopMonitoring() 
	 */
	public void monitorUpdates(int period, boolean showUpdates)
	{
		synchronized (timer)
		{
			// Stop monitoring, if already in progress
			stopMonitoring();

			// Schedule timer
			monitoringPeriod = period;
			monitoringShowUpdates = showUpdates;
			// This must be set before startMonitoringTask, which schedules nothing while
			// monitoring is false.
			monitoring = true;
			startMonitoringTask();
			// This always fires false to true, because stopMonitoring has just cleared the flag.
			propertyChangeSupport.firePropertyChange(MONITORING_PROPERTY,
				false, true);
		}
	}

	/**
	 * Pauses monitoring for updates.
	 *
	 * @see #monitorUpdates(int)
	 * @see #monitorUpdates(int, boolean)
	 * @see #resumeMonitoring()
	 * @see #stopMonitoring() 
	 */
	public void pauseMonitoring()
	{
		// Events fire only when a task was actually cancelled, so pausing while stopped or already
		// paused is silent.
		if (stopMonitoringTask())
		{
			propertyChangeSupport.firePropertyChange(MONITORING_PAUSED_PROPERTY,
				false, true);
		}
	}

	/**
	 * Resumes monitoring for updates.
	 *
	 * @see #monitorUpdates(int)
	 * @see #monitorUpdates(int, boolean)
	 * @see #pauseMonitoring()
	 * @see #stopMonitoring()
	 */
	public void resumeMonitoring()
	{
		// Events fire only when monitoring is on and was paused. Resuming a stopped updater does
		// nothing.
		if (startMonitoringTask())
		{
			propertyChangeSupport.firePropertyChange(MONITORING_PAUSED_PROPERTY,
				true, false);
		}
	}

	/**
	 * Stops monitoring for updates.
	 *
	 * @see #monitorUpdates(int)
	 * @see #monitorUpdates(int, boolean)
	 * @see #pauseMonitoring()
	 * @see #resumeMonitoring()
	 */
	public void stopMonitoring()
	{
		synchronized (timer)
		{
			// The paused state is read before the task is cancelled. Afterwards monitoring is
			// still true with no task, so isMonitoringPaused would report true.
			boolean oldPaused = isMonitoringPaused();
			stopMonitoringTask();
			boolean oldMonitoring = monitoring;
			monitoring = false;
			propertyChangeSupport.firePropertyChange(MONITORING_PROPERTY,
				oldMonitoring, monitoring);
			// Once stopped, listeners always see paused end as false.
			propertyChangeSupport.firePropertyChange(MONITORING_PAUSED_PROPERTY,
				oldPaused, false);
		}
	}

	/**
	 * Starts the monitoring Timer task.
	 *
	 * @return  <code>true</code> if the task was started; <code>false</code> otherwise.
	 */
	private boolean startMonitoringTask()
	{
		synchronized (timer)
		{
			// This guard makes the call a no-op when monitoring is off or a task already exists.
			// The resume calls after each dialog therefore never add a second task or restart a
			// stopped monitor.
			if (monitoring && monitorTask == null)
			{
				// Periodic checks pass showMessages false. Errors, up-to-date and not-found
				// results stay silent, and the ignored version is honoured only on this path.
				monitorTask = new CheckUpdateTask(false, monitoringShowUpdates);
				// The first run comes after one full period. The product is int arithmetic, so the
				// period must be positive and at most 2147483 seconds, e.g. 3600 gives 3600000 ms.
				// Timer rejects a zero or negative period.
				timer.schedule(monitorTask, monitoringPeriod * MILLISECONDS,
					monitoringPeriod * MILLISECONDS);

				return true;
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Stops the monitoring Timer task.
	 *
	 * @return  <code>true</code> if the task was stopped; <code>false</code> otherwise.
	 */
	private boolean stopMonitoringTask()
	{
		synchronized (timer)
		{
			if (monitoring && monitorTask != null)
			{
				// A cancelled TimerTask cannot be scheduled again, which is why
				// startMonitoringTask always builds a new one.
				monitorTask.cancel();
				monitorTask = null;
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Performs the update check with the given behavior.
	 *
	 * @param showMessages    Whether to show informational messages for
	 *                        up-to-date and no updates found.
	 * @param showUpdates     Whether to show the update window if an update
	 *                        is available.
	 */
	private void performCheck(boolean showMessages, boolean showUpdates)
	{
		Appcast appcast = null;

		// Retrieve appcast XML file from the server
		try
		{
			// Any failure while opening, reading or parsing, including in Appcast.parse, ends the
			// check as CHECK_FAILED.
			InputStream in = new URL(appcastURL).openStream();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs from the remote document
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder b = factory.newDocumentBuilder();
			Document doc = b.parse(in);
			appcast = Appcast.parse(doc);
		}
		catch (Exception ex)
		{
			// Listeners are told before the modal message, so they are not held up by it.
			fireUpdateEvent(UpdateEvent.CHECK_FAILED, null, ex);
			if (showMessages)
			{
				showError(ex);
			}
			return;
		}

		// Find latest update for this platform, and latest update for other
		// platforms
		Platform currentPlatform = Platform.getCurrentPlatform();
		// latestForAny holds the newest item without a platform, and latestForThis the newest item
		// for the running platform. Items for other platforms are skipped.
		ChannelItem latestForAny = null;
		ChannelItem latestForThis = null;
		for (int i = 0; i < appcast.getChannelItemCount(); i++)
		{
			ChannelItem item = appcast.getChannelItem(i);
			Platform plat = item.getPlatform();
			// The version is used without a null check, so every appcast item is expected to carry
			// one.
			Version vers = item.getVersion();
			if (plat == null)
			{
				if (latestForAny == null || vers.isGreaterThan(latestForAny.getVersion()))
				{
					latestForAny = item;
				}
			}
			else
			{
				if (currentPlatform.equals(plat) &&
					(latestForThis == null || vers.isGreaterThan(latestForThis.getVersion())))
				{
					latestForThis = item;
				}
			}
		}

		// Get latest update within acceptable platforms
		ChannelItem latest = null;
		// A platform-specific item wins even over a newer generic one, e.g. 2.0 for this platform
		// beats 3.0 for any platform.
		if (latestForThis != null)
		{
			latest = latestForThis;
		}
		else if (latestForAny != null)
		{
			latest = latestForAny;
		}

		// If there is no latest update, say no updates were found
		if (latest == null)
		{
			fireUpdateEvent(UpdateEvent.UPDATE_NOT_FOUND, null, null);
			if (showMessages)
			{
				showUpdateNotFound();
			}

			return;
		}

		// If the latest version is not greater than the current version,
		// there are no updates, say we're up to date
		Version latestVersion = latest.getVersion();
		if (!latestVersion.isGreaterThan(currentVersion))
		{
			// The latest item is passed along so listeners can see what the appcast offered.
			fireUpdateEvent(UpdateEvent.UP_TO_DATE, latest, null);
			if (showMessages)
			{
				showUpToDate(latest);
			}

			return;
		}

		// If the version was ignored and we're not showing user messages, don't
		// show the updates
		if (!showMessages && latestVersion.equals(ignoredVersion))
		{
			// Ignoring applies only to silent checks. A check that shows messages offers the
			// update even if it was skipped before.
			fireUpdateEvent(UpdateEvent.UPDATE_IGNORED, latest, null);
			return;
		}

		// Otherwise, show update available and the form as necessary
		fireUpdateEvent(UpdateEvent.UPDATE_AVAILABLE, latest, null);
		// UPDATE_AVAILABLE fires even when showUpdates is false, so listeners can present the
		// update themselves.
		if (showUpdates)
		{
			showUpdateAvailable(latest);
		}
	}

	/**
	 * Shows a message to the user about the updater failing.
	 *
	 * @param   ex            The exception that occurred.
	 */
	private void showError(Exception ex)
	{
		// Stop monitoring while the message is shown so more messages aren't
		// shown
		stopMonitoringTask();

		// This blocks the timer thread until dismissed, so any queued check waits as well.
		JOptionPane.showMessageDialog(null,
			"An error occurred in retrieving update information; are you " +
			"connected to the internet? Please try again later.",
			"Update Error", JOptionPane.ERROR_MESSAGE);

		// Resume monitoring
		startMonitoringTask();
	}

	/**
	 * Shows a message to the user about the absence of updates.
	 */
	private void showUpdateNotFound()
	{
		// Stop monitoring while the message is shown so more messages aren't
		// shown
		stopMonitoringTask();

		JOptionPane.showMessageDialog(null, "No updates found.",
			"No Updates Found", JOptionPane.ERROR_MESSAGE);

		// Resume monitoring
		startMonitoringTask();
	}

	/**
	 * Shows a message to the user telling the user the application is
	 * up-to-date.
	 */
	private void showUpToDate(ChannelItem update)
	{
		// Stop monitoring while the message is shown so more messages aren't
		// shown
		stopMonitoringTask();

		// The update argument is not used in the text, which names only the current version.
		JOptionPane.showMessageDialog(null,
			applicationName + " " + currentVersion + " is currently the " +
			"newest version available.", "Up-To-Date",
			JOptionPane.INFORMATION_MESSAGE);

		// Resume monitoring
		startMonitoringTask();
	}

	/**
	 * Shows a message to the user asking if the update should be performed.
	 */
	private void showUpdateAvailable(final ChannelItem update)
	{
		JFrame f;

		// Stop monitoring while the message is shown so more messages aren't
		// shown
		stopMonitoringTask();

		// Create update form
		f = new UpdateFrame(this, applicationName, getIcon(), currentVersion,
			update);
		// Unlike the dialogs, this method returns without waiting. Monitoring resumes only in
		// windowClosed, which fires when the frame is disposed, not merely hidden.
		f.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				// Resume monitoring, if enabled, when the update form is
				// closed
				startMonitoringTask();
			}
		});

		// Make the update form visible
		SwingUtilities.invokeLater(new ShowWindowRunner(f));
	}

	/**
	 * Installs the given update.
	 *
	 * @param   update  The update to download, unpack and install.
	 */
	void installUpdate(final ChannelItem update)
	{
		// Install the update in a new thread
		new InstallThread(update).start();
	}

	/**
	 * Adds a property change listener to this updater.
	 *
	 * @param l The property change listener to add.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		propertyChangeSupport.addPropertyChangeListener(l);
	}

	/**
	 * Adds a property change listener to this updater.
	 *
	 * @param property  The property to listen to.
	 * @param l The property change listener to add.
	 */
	public void addPropertyChangeListener(String property,
		PropertyChangeListener l)
	{
		propertyChangeSupport.addPropertyChangeListener(property, l);
	}

	/**
	 * Removes a property change listener from this updater.
	 *
	 * @param l The property change listener to remove.
	 */
	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		propertyChangeSupport.removePropertyChangeListener(l);
	}

	/**
	 * Removes a property change listener from this updater.
	 *
	 * @param property  The property to listen to.
	 * @param l The property change listener to remove.
	 */
	public void removePropertyChangeListener(String property,
		PropertyChangeListener l)
	{
		propertyChangeSupport.removePropertyChangeListener(property, l);
	}

	/**
	 * Adds an update listener.
	 *
	 * @param   l  The update listener to add.
	 */
	public void addUpdateListener(UpdateListener l)
	{
		listenerList.add(UpdateListener.class, l);
	}

	/**
	 * Removes an update listener.
	 *
	 * @param   l  The update listener to remove.
	 */
	public void removeUpdateListener(UpdateListener l)
	{
		listenerList.remove(UpdateListener.class, l);
	}

	/**
	 * Fires an update event.
	 *
	 * @param   eventID   Update event ID.
	 * @param   item      Item related to the event, or <code>null</code>.
	 * @param   exception Exception related to the event, or <code>null</code>.
	 */
	private void fireUpdateEvent(int eventID, ChannelItem item, Exception exception)
	{
		// One event object is shared by all listeners.
		UpdateEvent e = 
			new UpdateEvent(this, eventID, item, exception);
		Object[] ls = listenerList.getListenerList();
		// Entries come in class and listener pairs. Walking backwards from the last pair notifies
		// the most recently added listener first.
		for (int i = ls.length - 2; i >= 0; i -= 2)
		{
			if (ls[i] == UpdateListener.class)
			{
				// An ID outside the six constants notifies nobody.
				switch (eventID)
				{
					case UpdateEvent.CHECK_FAILED:
						((UpdateListener) ls[i + 1]).checkFailed(e);
						break;
					case UpdateEvent.UPDATE_NOT_FOUND:
						((UpdateListener) ls[i + 1]).updateNotFound(e);
						break;
					case UpdateEvent.UP_TO_DATE:
						((UpdateListener) ls[i + 1]).upToDate(e);
						break;
					case UpdateEvent.UPDATE_IGNORED:
						((UpdateListener) ls[i + 1]).updateIgnored(e);
						break;
					case UpdateEvent.UPDATE_AVAILABLE:
						((UpdateListener) ls[i + 1]).updateAvailable(e);
						break;
					case UpdateEvent.APPLICATION_RESTARTING:
						((UpdateListener) ls[i + 1]).applicationRestarting(e);
						break;
				}
			}
		}
	}

	/**
	 * TimerTask for checking updates.
	 */
	private class CheckUpdateTask extends TimerTask
	{
		private boolean showMessages;
		private boolean showUpdates;

		/**
		 * Creates the check update task.
		 *
		 * @param   showMessages  Whether to show informational messages for
		 *                        up-to-date and no updates found.
		 * @param   showUpdates   Whether to show the update window if an update
		 *                        is available.
		 */
		public CheckUpdateTask(boolean showMessages, boolean showUpdates)
		{
			this.showMessages = showMessages;
			this.showUpdates = showUpdates;
		}

		/**
		 * This runs on the single timer thread, so manual and periodic checks never overlap.
		 */
		public void run()
		{
			performCheck(showMessages, showUpdates);
		}
	}

	/**
	 * Class to download and install updates.
	 */
	private class InstallThread extends Thread
	{
		private ChannelItem update;

		/**
		 * Creates install thread for the given update.
		 *
		 * @param   update  The item to download and install.
		 */
		public InstallThread(ChannelItem update)
		{
			super("install");
			this.update = update;
		}
	
		public void run()
		{
			ProgressFrame f = null;

			try
			{
				f = new ProgressFrame(applicationName, getIcon());
				SwingUtilities.invokeLater(new ShowWindowRunner(f));
					
				// Download update
				DownloadTask dtsk = new DownloadTask(update);
				f.setTask(dtsk);
				// A false return, whether cancelled or failed, ends the install without a message.
				// The finally block still hides and disposes the window.
				if (!dtsk.execute())
				{
					return;
				}

				// Unpack
				ExpansionTask etsk = new ExpansionTask(dtsk.getUpdateFile());
				f.setTask(etsk);
				if (!etsk.execute())
				{
					return;
				}

				// Install
				InstallationTask itsk = new InstallationTask(update, etsk.getFolder(), target);
				f.setTask(itsk);
				// APPLICATION_RESTARTING fires only after all three steps succeed. The JVM then
				// exits with status 0, so the finally block does not run on that path.
				if (!itsk.execute())
				{
					return;
				}

				// Indicate that the application is restarting
				fireUpdateEvent(UpdateEvent.APPLICATION_RESTARTING, null, null);

				// Exit application
				System.exit(0);
			}
			catch (IOException ex)
			{
				// The progress window is hidden before the error dialog so it does not sit over
				// it.
				f.setVisible(false);
				JOptionPane.showMessageDialog(null,
					"An error occurred: " + ex.getMessage(), "Installation Error",
					JOptionPane.ERROR_MESSAGE);
			}
			finally
			{
				f.setVisible(false);
				f.dispose();
			}
		}
	}

	/**
	 * Little Runnable for showing windows.
	 */
	private class ShowWindowRunner implements Runnable
	{
		private Window window;

		/**
		 * Creates a runner to show the given window.
		 *
		 * @param   window  Window to show.
		 */
		public ShowWindowRunner(Window window)
		{
			this.window = window;
		}

		public void run()
		{
			// This runs on the event dispatch thread, since it is always passed to invokeLater.
			window.setVisible(true);
		}
	}
}
