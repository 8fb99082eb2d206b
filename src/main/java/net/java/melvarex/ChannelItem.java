package net.java.melvarex;

import java.net.URL;
import java.util.Date;

/**
 * An entry in an appcast (&lt;item&gt; tag).
 *
 * @see Appcast
 */
public class ChannelItem
{
	private String title;
	private String description;
	private Date pubDate;
	private URL enclosureURL;
	/**
	 * Starting at -1 keeps "length not set" apart from a real zero-byte enclosure.
	 */
	private long enclosureLength = -1;
	private String enclosureType;
	private Version version;
	private Platform platform;
	private String executable;
	private String type;

	/**
	 * Creates a channel item.
	 *
	 * @param itemTitle       Item title.
	 * @param itemDescription Item description.
	 */
	ChannelItem(String itemTitle, String itemDescription)
	{
		// Only title and description are fixed here. Every other field is filled later through the
		// package-private setters, so each may still be null, or -1 for the length.
		title = itemTitle;
		description = itemDescription;
	}

	/**
	 * Returns the item's title.
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Returns the item's description.
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Sets item's publication date.
	 */
	void setPubDate(Date publicationDate)
	{
		pubDate = publicationDate;
	}

	/**
	 * Returns the publication date of the item.
	 */
	public Date getPubDate()
	{
		return pubDate;
	}

	/**
	 * Sets the item's update file URL.
	 */
	void setEnclosureURL(URL enclosureURL)
	{
		this.enclosureURL = enclosureURL;
	}

	/**
	 * Returns the URL of the item's update file.
	 */
	public URL getEnclosureURL()
	{
		return enclosureURL;
	}

	/**
	 * Sets the length of the item's update file.
	 */
	void setEnclosureLength(long enclosureLength)
	{
		this.enclosureLength = enclosureLength;
	}

	/**
	 * Returns the length of the item's update file.
	 *
	 * @return Length of the update file, or -1 if not set.
	 */
	public long getEnclosureLength()
	{
		return enclosureLength;
	}

	/**
	 * Sets the MIME type of the item's update file.
	 */
	void setEnclosureType(String enclosureType)
	{
		this.enclosureType = enclosureType;
	}

	/**
	 * Returns the MIME type of the item's update file.
	 */
	public String getEnclosureType()
	{
		return enclosureType;
	}

	/**
	 * Sets the version of the item.
	 */
	void setVersion(Version version)
	{
		this.version = version;
	}

	/**
	 * Returns the version of the item.
	 */
	public Version getVersion()
	{
		return version;
	}

	/**
	 * Sets the intended platform for the item.
	 */
	void setPlatform(Platform platform)
	{
		this.platform = platform;
	}

	/**
	 * Returns the intended platform for the item.
	 */
	public Platform getPlatform()
	{
		return platform;
	}

	/**
	 * Sets the command used to launch the updater.
	 */
	void setExecutable(String executable)
	{
		this.executable = executable;
	}

	/**
	 * Returns the command used to launch the updater.
	 */
	public String getExecutable()
	{
		return executable;
	}

	/**
	 * Sets the update type.
	 */
	void setUpdateType(String type)
	{
		this.type = type;
	}

	/**
	 * Returns the update type.
	 */
	public String getUpdateType()
	{
		return type;
	}

	public String toString()
	{
		StringBuffer b = new StringBuffer();

		b.append(getClass().getName());
		b.append(" [");
		b.append("title=");
		b.append(title);
		b.append(",version=");
		b.append(version);
		// A null platform marks an item the update search treats as usable on any platform, so it
		// is left out of the text. Title and version are printed even when null.
		if (platform != null)
		{
			b.append(",platform=");
			b.append(platform);
		}
		b.append("]");

		return b.toString();
	}
}
