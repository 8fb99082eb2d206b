package net.java.melvarex;

import java.util.Arrays;

/**
 * A version of an application, such as <code>1.10.2</code>: numbers
 * separated by dots, compared part by part.
 *
 * @see Updater
 */
public class Version
{
	private String version;
	private int[] parts;

	/**
	 * Creates a version from its string form.
	 *
	 * @param version Version string, such as <code>1.10.2</code>.
	 * @throws NumberFormatException If a part is not a number.
	 */
	public Version(String version)
	{
		this.version = version.trim();
		String[] s = this.version.split("\\.");
		parts = new int[s.length];
		for (int i = 0; i < s.length; i++)
		{
			parts[i] = Integer.parseInt(s[i]);
		}
	}

	/**
	 * Returns whether this version is newer than the given one. The parts are
	 * compared as numbers from the left, a missing part counting as 0; so
	 * <code>1.10</code> is newer than <code>1.9</code>.
	 *
	 * @param other The version to compare with.
	 * @return <code>true</code> if this version is newer.
	 */
	public boolean isGreaterThan(Version other)
	{
		for (int i = 0; i < Math.max(parts.length, other.parts.length); i++)
		{
			int a = i < parts.length ? parts[i] : 0;
			int b = i < other.parts.length ? other.parts[i] : 0;
			if (a != b)
			{
				return a > b;
			}
		}
		return false;
	}

	/**
	 * Returns whether the given object is a version with the same parts.
	 */
	public boolean equals(Object o)
	{
		return o instanceof Version && Arrays.equals(parts, ((Version) o).parts);
	}

	/**
	 * Returns a hash code of the parts.
	 */
	public int hashCode()
	{
		return Arrays.hashCode(parts);
	}

	/**
	 * Returns the version string.
	 */
	public String toString()
	{
		return version;
	}
}
