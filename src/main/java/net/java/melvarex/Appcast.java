package net.java.melvarex;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An appcast: an RSS 2.0 feed whose items are the releases of an application.
 * Beside the RSS elements, each &lt;item&gt; holds a &lt;version&gt; and may
 * hold a &lt;platform&gt;, an &lt;executable&gt; and an &lt;updateType&gt;;
 * these may carry a namespace prefix.
 *
 * @see ChannelItem
 */
public class Appcast
{
	private List<ChannelItem> items = new ArrayList<ChannelItem>();

	/**
	 * Reads the items of an RSS 2.0 appcast.
	 *
	 * @param doc The appcast document.
	 * @return The appcast.
	 * @throws ParseException If the document is not an appcast, an item has
	 *                        no version or a date is not an RFC 822 date.
	 * @throws MalformedURLException If an enclosure URL is not a URL.
	 * @throws NumberFormatException If a version or length is not a number.
	 */
	public static Appcast parse(Document doc)
		throws ParseException, MalformedURLException
	{
		Element rss = doc.getDocumentElement();
		Element channel = child(rss, "channel");
		if (!"rss".equals(rss.getNodeName()) || channel == null)
		{
			throw new ParseException("Not an RSS appcast: " + rss.getNodeName(), 0);
		}

		Appcast appcast = new Appcast();
		for (Node n = channel.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (isElement(n, "item"))
			{
				appcast.items.add(parseItem((Element) n));
			}
		}
		return appcast;
	}

	/**
	 * Reads one &lt;item&gt; of the appcast.
	 */
	private static ChannelItem parseItem(Element e)
		throws ParseException, MalformedURLException
	{
		ChannelItem item = new ChannelItem(text(e, "title"), text(e, "description"));
		String pubDate = text(e, "pubDate");
		if (pubDate != null)
		{
			item.setPubDate(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z",
				Locale.US).parse(pubDate));
		}

		Element enclosure = child(e, "enclosure");
		if (enclosure != null)
		{
			item.setEnclosureURL(new URL(enclosure.getAttribute("url")));
			if (enclosure.hasAttribute("length"))
			{
				item.setEnclosureLength(Long.parseLong(enclosure.getAttribute("length")));
			}
			item.setEnclosureType(enclosure.getAttribute("type"));
		}

		String version = text(e, "version");
		if (version == null)
		{
			throw new ParseException("Item without a version: " + item.getTitle(), 0);
		}
		item.setVersion(new Version(version));
		String platform = text(e, "platform");
		if (platform != null)
		{
			item.setPlatform(new Platform(platform));
		}
		item.setExecutable(text(e, "executable"));
		item.setUpdateType(text(e, "updateType"));
		return item;
	}

	/**
	 * Returns whether the node is an element of the given name, with or
	 * without a namespace prefix.
	 */
	private static boolean isElement(Node n, String name)
	{
		String nodeName = n.getNodeName();
		return n.getNodeType() == Node.ELEMENT_NODE &&
			nodeName.substring(nodeName.indexOf(':') + 1).equals(name);
	}

	/**
	 * Returns the first child element of the given name, or <code>null</code>.
	 */
	private static Element child(Element e, String name)
	{
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (isElement(n, name))
			{
				return (Element) n;
			}
		}
		return null;
	}

	/**
	 * Returns the trimmed text of the first child element of the given name,
	 * or <code>null</code>.
	 */
	private static String text(Element e, String name)
	{
		Element c = child(e, name);
		return c == null ? null : c.getTextContent().trim();
	}

	/**
	 * Returns the number of items.
	 */
	public int getChannelItemCount()
	{
		return items.size();
	}

	/**
	 * Returns the item at the given index, in the appcast's order.
	 *
	 * @param index Index of the item.
	 */
	public ChannelItem getChannelItem(int index)
	{
		return items.get(index);
	}
}
