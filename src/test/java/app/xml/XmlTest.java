/*
 * JUnit tests of XmlNode parsing, XmlEscaper escaping and XmlDocumentReader charset detection.
 * Parsing is checked for the choice of root, entity decoding and the error on an unclosed tag.
 * Escaping is checked by a round trip through the parser, and the reader by byte-order marks and
 * by reads split into small chunks. The helpers bom and read build the byte input and wrap the
 * reader's IOException in an unchecked one.
 */
package app.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The parse rules every server reply goes through, the escaping of what is sent, and decoding. */
class XmlTest
{
	@Test
	void parseGivesTheSingleRootOrTheDocumentNode()
	{
		// With a single root element, parse returns that element and skips the declaration and the
		// comment around it.
		XmlNode root = XmlNode.parse("<?xml version='1.0'?>\n<!-- reply -->\n<r a=\"1\"><b>x</b><b>y</b><c/></r>");
		assertEquals("r", root.getName());
		assertEquals(List.of("b", "b", "c"), root.getChildNames());
		assertEquals("y", ((XmlNode) root.getChildrenNamed("b").get(1)).getText());

		// Two top-level elements give a document node with a null name that holds both; with no
		// element at all, parse returns null.
		XmlNode document = XmlNode.parse("<a></a>\n<b></b>");
		assertNull(document.getName());
		assertEquals(List.of("a", "b"), document.getChildNames());
		assertNull(XmlNode.parse("<?xml version='1.0'?><!-- nothing -->"));

		// Declarations, comments and processing instructions are no elements, wherever they stand.
		XmlNode page = XmlNode.parse("<!DOCTYPE html>\n<!--top--><html><body><!-- note --><p>a</p><?pi x?></body></html>");
		assertEquals("html", page.getName());
		assertEquals("a", page.getChild("body").getChild("p").getText());
	}

	@Test
	void textAndAttributeValuesAreDecoded()
	{
		// Named and numeric references decode in both text and attributes. getText returns the
		// element's whole content with nested tags as text, while getChild still sees them as
		// elements. An unquoted value such as u=v is accepted.
		XmlNode node = XmlNode.parse("<a k=\"x &amp; &quot;y&quot; &gt; z\" n=\"42\" u=v>1 &lt; 2 &amp;&amp; caf&#233; &#35;5 <i>it</i></a>");
		assertEquals("1 < 2 && café #5 <i>it</i>", node.getText());
		// A hex reference decodes too, and the literal # in the text stays as it is.
		assertEquals("Bug #12: A", XmlNode.parse("<t>Bug #12: &#x41;</t>").getText());
		assertEquals("x & \"y\" > z", node.getAttribute("k"));
		assertEquals(42, node.getInt("n"));
		assertEquals("v", node.getAttribute("u"));
		assertNull(node.getAttribute("missing"));
		assertEquals("it", node.getChild("i").getText());
	}

	@Test
	void anUnclosedTagIsAnError()
	{
		// The input tag is never closed, so the parser meets the closing form tag while it still
		// expects an end tag, and it throws with this message prefix.
		RuntimeException e = assertThrows(RuntimeException.class, () -> XmlNode.parse("<form><input type=\"hidden\"><p>t</p></form>"));
		assertTrue(e.getMessage().startsWith("Error parsing XML document: End tag expected"), e.getMessage());
	}

	@Test
	void escapedTextIsAsciiAndParsesBackUnchanged()
	{
		String text = "a<b> & \"c\" 'd' café – €";
		// Markup characters become named entities and the non-ASCII characters here become decimal
		// references, so the result is plain ASCII.
		String escaped = XmlEscaper.escape(text);
		assertEquals("a&lt;b&gt; &amp; &quot;c&quot; &apos;d&apos; caf&#233; &#8211; &#8364;", escaped);
		// The escaped text parses back to the input both as element text and as an attribute
		// value.
		assertEquals(text, XmlNode.parse("<v t=\"" + escaped + "\">" + escaped + "</v>").getText());
		assertEquals(text, XmlNode.parse("<v t=\"" + escaped + "\"></v>").getAttribute("t"));
	}

	@Test
	void documentReaderDecodesByTheByteOrderMarkElseUtf8()
	{
		String text = "<a>café</a>";
		// The BOMs FF FE and FE FF select UTF-16 little and big endian, and EF BB BF selects
		// UTF-8; without a mark the bytes are read as UTF-8, and empty input gives an empty
		// string.
		assertEquals(text, read(bom(new byte[] { (byte) 0xFF, (byte) 0xFE }, text.getBytes(StandardCharsets.UTF_16LE))));
		assertEquals(text, read(bom(new byte[] { (byte) 0xFE, (byte) 0xFF }, text.getBytes(StandardCharsets.UTF_16BE))));
		assertEquals(text, read(bom(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, text.getBytes(StandardCharsets.UTF_8))));
		assertEquals(text, read(text.getBytes(StandardCharsets.UTF_8)));
		assertEquals("é", read("é".getBytes(StandardCharsets.UTF_8)));
		assertEquals("", read(new byte[0]));
		// A stream may hand out its first bytes in small reads.
		byte[] utf16 = bom(new byte[] { (byte) 0xFF, (byte) 0xFE }, text.getBytes(StandardCharsets.UTF_16LE));
		// The override returns at most 2 bytes per call, which checks that the reader does not
		// expect a single read to bring the whole mark.
		assertEquals(text, read(new ByteArrayInputStream(utf16)
		{
			@Override
			public synchronized int read(byte[] b, int off, int len)
			{
				return super.read(b, off, Math.min(len, 2));
			}
		}));
	}

	static byte[] bom(byte[] mark, byte[] body)
	{
		byte[] all = new byte[mark.length + body.length];
		System.arraycopy(mark, 0, all, 0, mark.length);
		System.arraycopy(body, 0, all, mark.length, body.length);
		return all;
	}

	static String read(byte[] bytes)
	{
		return read(new ByteArrayInputStream(bytes));
	}

	/**
	 * Wraps the reader's checked IOException in an IllegalStateException, so the assertions can
	 * call read inside expressions.
	 */
	static String read(java.io.InputStream in)
	{
		try
		{
			return XmlDocumentReader.read(in);
		}
		catch (java.io.IOException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
