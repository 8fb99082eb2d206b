package net.java.melvarex;

import java.util.EventObject;

/**
 * Represents information about events fired by the Updater.
 *
 * @see Updater
 * @see UpdateListener
 */
public class UpdateEvent extends EventObject
{
	/**
	 * ID indicating the update check failed.
	 *
	 * @see UpdateEvent#getID()
	 */
	public static final int CHECK_FAILED = 1;

	/**
	 * ID indicating no update information was found.
	 *
	 * @see UpdateEvent#getID()
	 */
	public static final int UPDATE_NOT_FOUND = 2;

	/**
	 * ID indicating the application is up to date.
	 *
	 * @see UpdateEvent#getID()
	 */
	public static final int UP_TO_DATE = 3;

	/**
	 * ID indicating an update was ignored. Ignored updates are ones the user
	 * has previously indicated not to notify of.
	 *
	 * @see UpdateEvent#getID()
	 */
	public static final int UPDATE_IGNORED = 4;

	/**
	 * ID indicating an update for the application is available.
	 *
	 * @see UpdateEvent#getID()
	 */
	public static final int UPDATE_AVAILABLE = 5;

	/**
	 * Application is restarting due to updater.
	 *
	 * @see UpdateEvent#getID()
	 */
	public static final int APPLICATION_RESTARTING = 6;

	/**
	 * This is expected to be one of the six ID constants above. Nothing checks it, and getUpdate
	 * and getException may be null depending on it.
	 */
	private int id;
	private ChannelItem update;
	private Exception exception;

	/**
	 * Creates an update event.
	 */
	public UpdateEvent(Updater source, int id, ChannelItem update,
		Exception exception)
	{
		// EventObject keeps the updater as getSource() and rejects a null source with
		// IllegalArgumentException.
		super(source);

		this.id = id;
		this.update = update;
		this.exception = exception;
	}

	/**
	 * Returns the event ID.
	 *
	 * @see #CHECK_FAILED
	 * @see #UPDATE_NOT_FOUND
	 * @see #UP_TO_DATE
	 * @see #UPDATE_IGNORED
	 * @see #UPDATE_AVAILABLE
	 * @see #APPLICATION_RESTARTING
	 */
	public int getID()
	{
		return id;
	}

	/**
	 * Returns update item corresponding to this event. Only applicable for
	 * CHECK_FAILED, UPDATE_NOT_FOUND, UP_TO_DATE, UPDATE_IGNORED and
	 * UPDATE_AVAILBLE.
	 *
	 * @see #CHECK_FAILED
	 * @see #UPDATE_NOT_FOUND
	 * @see #UP_TO_DATE
	 * @see #UPDATE_IGNORED
	 * @see #UPDATE_AVAILABLE
	 */
	public ChannelItem getUpdate()
	{
		return update;
	}

	/**
	 * Returns exception, if any, causing the event. Only applicable for
	 * CHECK_FAILED.
	 *
	 * @see #CHECK_FAILED
	 */
	public Exception getException()
	{
		return exception;
	}

	public String toString()
	{
		StringBuffer b = new StringBuffer();

		b.append(getClass().getName());
		b.append(" [");
		// An ID outside the constants appends no name, leaving only the brackets and any update or
		// exception.
		switch (id)
		{
			case CHECK_FAILED:
				b.append("CHECK_FAILED");
				break;
			case UPDATE_NOT_FOUND:
				b.append("UPDATE_NOT_FOUND");
				break;
			case UP_TO_DATE:
				b.append("UP_TO_DATE");
				break;
			case UPDATE_IGNORED:
				b.append("UPDATE_IGNORED");
				break;
			case UPDATE_AVAILABLE:
				b.append("UPDATE_AVAILABLE");
				break;
			case APPLICATION_RESTARTING:
				b.append("APPLICATION_RESTARTING");
				break;
		}

		// The update and the exception are optional and are appended only when present.
		if (update != null)
		{
			b.append(",update=");
			b.append(update.toString());
		}

		if (exception != null)
		{
			b.append(",exception=");
			b.append(exception.toString());
		}
		b.append("]");

		return b.toString();
	}
}
