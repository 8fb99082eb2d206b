package net.java.melvarex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded zip archive into a new temporary folder. Its action
 * cancels the unpacking.
 */
class ExpansionTask extends Task
{
	private File file;
	private File folder;

	/**
	 * Creates the task unpacking the given zip archive.
	 *
	 * @param file The downloaded archive.
	 */
	ExpansionTask(File file)
	{
		this.file = file;
	}

	/**
	 * Cancels the unpacking.
	 */
	public void action()
	{
		cancel();
	}

	/**
	 * Returns the key of the action's name, "cancel".
	 */
	public String getActionNameKey()
	{
		return "cancel";
	}

	/**
	 * Returns <code>false</code>: cancelling is not the default.
	 */
	public boolean isActionDefault()
	{
		return false;
	}

	/**
	 * Unpacks the archive, reporting the entries unpacked against their
	 * number.
	 *
	 * @throws IOException If the file is not a zip archive, or an entry would
	 *                     lie outside the folder.
	 */
	boolean execute() throws IOException
	{
		changeMessageKey("expand");
		changeProgressTextKey("expandProgress");
		ZipFile zip = new ZipFile(file);
		try
		{
			changeProgressLength(zip.size());
			changeInteractivity(true);
			folder = Files.createTempDirectory("update").toFile();
			int count = 0;
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (!isCanceled() && entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				File f = new File(folder, entry.getName());
				if (!f.toPath().normalize().startsWith(folder.toPath()))
				{
					throw new IOException("Entry outside the folder: " + entry.getName());
				}
				if (entry.isDirectory())
				{
					f.mkdirs();
				}
				else
				{
					f.getParentFile().mkdirs();
					Files.copy(zip.getInputStream(entry), f.toPath());
				}
				changeProgressValue(++count);
			}
		}
		finally
		{
			zip.close();
		}
		return !isCanceled();
	}

	/**
	 * Returns the folder the archive was unpacked into.
	 */
	File getFolder()
	{
		return folder;
	}
}
