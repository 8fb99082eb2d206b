/*
 * Callback interface for update-check outcomes; Updater calls the one method matching each fired
 * event's ID.
 */
package net.java.melvarex;

import java.util.EventListener;

/**
 * Interface for listeners of update information.
 *
 * @see Updater
 */
public interface UpdateListener extends EventListener
{
	public void checkFailed(UpdateEvent e);

	public void updateNotFound(UpdateEvent e);

	public void upToDate(UpdateEvent e);

	public void updateIgnored(UpdateEvent e);

	public void updateAvailable(UpdateEvent e);

	/**
	 * Fired with a null update just before the updater exits the application.
	 */
	public void applicationRestarting(UpdateEvent e);
}
