package net.java.melvarex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Downloads the update file of an item into a new temporary file. Its action
 * cancels the download.
 */
class DownloadTask extends Task
{
	private ChannelItem update;
	private File updateFile;

	/**
	 * Creates the task downloading the given item's update file.
	 *
	 * @param update The item whose enclosure is downloaded.
	 */
	DownloadTask(ChannelItem update)
	{
		this.update = update;
	}

	/**
	 * Cancels the download.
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
	 * Downloads the update file, reporting the bytes read against the
	 * enclosure's length, or else the length the connection reports. A
	 * cancelled or failed download removes the partial file.
	 */
	boolean execute() throws IOException
	{
		changeMessageKey("download");
		changeProgressTextKey("downloadProgress");
		URLConnection connection = update.getEnclosureURL().openConnection();
		InputStream in = connection.getInputStream();
		long length = update.getEnclosureLength();
		changeProgressLength((int) (length < 0 ? connection.getContentLengthLong() : length));
		changeInteractivity(true);

		updateFile = File.createTempFile("update", null);
		OutputStream out = new FileOutputStream(updateFile);
		boolean done = false;
		try
		{
			byte[] buffer = new byte[8192];
			int count = 0;
			int n;
			while (!isCanceled() && (n = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, n);
				count += n;
				changeProgressValue(count);
			}
			done = !isCanceled();
		}
		finally
		{
			in.close();
			out.close();
			if (!done)
			{
				updateFile.delete();
			}
		}
		return done;
	}

	/**
	 * Returns the downloaded file.
	 */
	File getUpdateFile()
	{
		return updateFile;
	}
}
