package net.java.melvarex;

import java.util.Locale;

/**
 * An operating system that an appcast item is meant for, such as
 * <code>windows</code>, <code>mac</code> or <code>linux</code>.
 *
 * @see ChannelItem#getPlatform()
 */
public class Platform
{
	private String name;

	/**
	 * Creates a platform of the given name; case does not matter.
	 *
	 * @param name Name of the platform.
	 */
	Platform(String name)
	{
		this.name = name.trim().toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Returns the platform this program runs on: <code>windows</code>,
	 * <code>mac</code>, or else the name of the operating system, such as
	 * <code>linux</code>.
	 */
	public static Platform getCurrentPlatform()
	{
		Platform os = new Platform(System.getProperty("os.name"));
		if (os.name.startsWith("windows"))
		{
			return new Platform("windows");
		}
		else if (os.name.startsWith("mac"))
		{
			return new Platform("mac");
		}
		return os;
	}

	/**
	 * Returns whether the given object is a platform of the same name.
	 */
	public boolean equals(Object o)
	{
		return o instanceof Platform && name.equals(((Platform) o).name);
	}

	/**
	 * Returns a hash code of the name.
	 */
	public int hashCode()
	{
		return name.hashCode();
	}

	/**
	 * Returns the name of the platform.
	 */
	public String toString()
	{
		return name;
	}
}
