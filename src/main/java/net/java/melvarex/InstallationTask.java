package net.java.melvarex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Installs an unpacked update: once the user chooses its action, install and
 * restart, it runs the item's executable command in the update's folder,
 * handing it the target as its last argument.
 */
class InstallationTask extends Task
{
	private ChannelItem update;
	private File folder;
	private String target;
	private boolean installed = false;
	private IOException error;

	/**
	 * Creates the task installing the given update.
	 *
	 * @param update The item whose executable is run.
	 * @param folder The folder the update was unpacked into.
	 * @param target Name of the target being updated, or <code>null</code>.
	 */
	InstallationTask(ChannelItem update, File folder, String target)
	{
		this.update = update;
		this.folder = folder;
		this.target = target;
	}

	/**
	 * Starts the item's executable command in the folder; its words are
	 * separated by white space.
	 */
	public synchronized void action()
	{
		List<String> command = new ArrayList<String>(
			Arrays.asList(update.getExecutable().trim().split("\\s+")));
		if (target != null)
		{
			command.add(target);
		}
		try
		{
			new ProcessBuilder(command).directory(folder).inheritIO().start();
		}
		catch (IOException ex)
		{
			error = ex;
		}
		installed = true;
		notifyAll();
	}

	/**
	 * Returns the key of the action's name, "install".
	 */
	public String getActionNameKey()
	{
		return "install";
	}

	/**
	 * Returns <code>true</code>: installing is the default.
	 */
	public boolean isActionDefault()
	{
		return true;
	}

	/**
	 * Cancels the installation.
	 */
	public synchronized void cancel()
	{
		super.cancel();
		notifyAll();
	}

	/**
	 * Offers the installation and waits until the user installs or cancels.
	 *
	 * @return <code>true</code> once the command runs; <code>false</code> if
	 *         cancelled.
	 * @throws IOException If the command could not be started.
	 */
	synchronized boolean execute() throws IOException
	{
		changeMessageKey("installReady");
		changeInteractivity(true);
		while (!installed && !isCanceled())
		{
			try
			{
				wait();
			}
			catch (InterruptedException ex)
			{
				return false;
			}
		}
		if (error != null)
		{
			throw error;
		}
		return installed;
	}
}
