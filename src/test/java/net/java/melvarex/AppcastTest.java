/*
 * Checks that Version compares its parts as numbers, and checks its equality. Also checks
 * Appcast.parse on documents built from XML strings: one appcast whose first item sets every
 * field, some through a namespace prefix, and documents that parse must reject.
 */
package net.java.melvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.text.ParseException;
import java.time.Instant;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Versions, and the reading of appcasts.
 */
public class AppcastTest
{
	/**
	 * Parses the given appcast text.
	 */
	private static Appcast parse(String xml) throws Exception
	{
		// A default DocumentBuilderFactory is not namespace-aware, so prefixed names such as
		// m:version reach Appcast as plain node names, and Appcast's isElement strips the prefix.
		return Appcast.parse(DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new InputSource(new StringReader(xml))));
	}

	@Test
	public void versionsCompareByNumberParts()
	{
		// Parts compare as integers, not as text: at the second part 10 beats 9, though "10" sorts
		// before "9" as strings.
		assertTrue(new Version("1.10").isGreaterThan(new Version("1.9")));
		// At the third part, 2 meets a missing part counted as 0, so the longer version is newer.
		assertTrue(new Version("1.10.2").isGreaterThan(new Version("1.10")));
		assertFalse(new Version("1.9").isGreaterThan(new Version("1.10")));
		// The last step compares 0 with a missing part counted as 0, finds no difference, and
		// returns false.
		assertFalse(new Version("1.10").isGreaterThan(new Version("1.10.0")));
		assertEquals(new Version("1.10"), new Version("1.10"));
		assertEquals(new Version("1.10").hashCode(), new Version("1.10").hashCode());
		// Version.equals returns false for null because instanceof is false for null.
		assertFalse(new Version("1.10").equals(null));
		assertEquals("1.10.2", new Version("1.10.2").toString());
	}

	@Test
	public void parseReadsEveryField() throws Exception
	{
		// The first item uses prefixed extension elements and an escaped HTML description. The
		// second has only a title and an unprefixed version, so it covers the optional fields left
		// out.
		Appcast a = parse("<rss version='2.0' xmlns:m='urn:net.java.melvarex'><channel>" +
			"<item><title>Two</title><description>&lt;b&gt;New&lt;/b&gt;</description>" +
			"<pubDate>Tue, 01 Dec 2026 10:00:00 GMT</pubDate>" +
			"<enclosure url='file:/updates/two.zip' length='1234' type='application/zip'/>" +
			"<m:version>2.0</m:version><m:platform>Linux</m:platform>" +
			"<m:executable>sh install.sh</m:executable><m:updateType>full</m:updateType></item>" +
			"<item><title>One</title><version>1.0</version></item></channel></rss>");
		assertEquals(2, a.getChannelItemCount());
		ChannelItem item = a.getChannelItem(0);
		assertEquals("Two", item.getTitle());
		// getTextContent yields the unescaped text, so the entity-encoded markup comes back as raw
		// HTML.
		assertEquals("<b>New</b>", item.getDescription());
		assertEquals(Instant.parse("2026-12-01T10:00:00Z").toEpochMilli(), item.getPubDate().getTime());
		assertEquals("file:/updates/two.zip", item.getEnclosureURL().toString());
		assertEquals(1234, item.getEnclosureLength());
		assertEquals("application/zip", item.getEnclosureType());
		assertEquals(new Version("2.0"), item.getVersion());
		// Platform lowercases its name, so "Linux" in the feed equals a platform made from
		// "linux".
		assertEquals(new Platform("linux"), item.getPlatform());
		assertEquals("sh install.sh", item.getExecutable());
		assertEquals("full", item.getUpdateType());
		assertNull(a.getChannelItem(1).getPlatform());
		// An item without an enclosure is expected to report -1, which DownloadTask treats as an
		// unknown length.
		assertEquals(-1, a.getChannelItem(1).getEnclosureLength());
	}

	@Test
	public void parseRejectsWhatIsNoAppcast() throws Exception
	{
		// Each case fails differently: the root is not rss, an item has no version, or a version
		// part is "x", which Integer.parseInt rejects with NumberFormatException.
		String[] broken = {"<html><channel/></html>", "<rss><channel><item><title>T</title></item></channel></rss>",
			"<rss><channel><item><version>1.x</version></item></channel></rss>"};
		for (String xml : broken)
		{
			try
			{
				parse(xml);
				// This runs only if parse returned; the AssertionError from fail is not caught by
				// the multi-catch.
				fail(xml);
			}
			catch (ParseException | NumberFormatException expected)
			{
			}
		}
	}
}
