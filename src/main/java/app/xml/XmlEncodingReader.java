package app.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * A Reader class that detects and decodes the encodings XML
 * supports using the BOM (Byte Order Mark) that may or may not be there.
 *
 * 00 00 FE FF means UTF-32BE
 * FF FE 00 00 means UTF-32LE
 * EF BB BF means UTF-8
 * FE FF means UTF-16BE
 * FF FE means UTF-16LE
 * anything else means to use the encoding given to the constructor,
 * or the platform default if that is null.
 */
public class XmlEncodingReader
    extends Reader
{
    String fallbackEncoding;
    PushbackInputStream stream;
    InputStreamReader delegate = null;

    public XmlEncodingReader(InputStream stream, String encoding)
    {
        this.stream = new PushbackInputStream(stream, 4);
        this.fallbackEncoding = encoding;
    }

    /**
     * Examines the first few bytes that might be a BOM,
     * determines the encoding and number of bytes used and
     * creates the decoding reader.
     */
    protected final void detectEncoding()
        throws IOException
    {
        // Detection runs once, on the first read or close.
        if (delegate != null)
        {
            return;
        }
        
        String name = null;
        int skipped = 0;
        byte[] pushback = new byte[4];
        // Reads 4 bytes, the pushback buffer's size, however few each read of the stream returns;
        // only a shorter stream leaves slots at 0, and count is 0 on an empty stream.
        int count = stream.readNBytes(pushback, 0, pushback.length);

        // Determine what encoding it is based on the first few bytes.
        if (pushback[0] == 0
            && pushback[1] == 0
            && pushback[2] == (byte)0xFE
            && pushback[3] == (byte)0xFF)
        {
            name = "UTF-32BE";
            skipped = 4;
        }
        else if (pushback[0] == (byte)0xFF
                 && pushback[1] == (byte)0xFE
                 && pushback[2] == 0
                 && pushback[3] == 0)
        {
            // Tested before UTF-16LE because this mark starts with the same FF FE.
            name = "UTF-32LE";
            skipped = 4;
        }
        else if (pushback[0] == (byte)0xef
                 && pushback[1] == (byte)0xbb
                 && pushback[2] == (byte)0xbf)
        {
            name = "UTF-8";
            skipped = 3;
        }
        else if (pushback[0] == (byte)0xfe
                 && pushback[1] == (byte)0xff)
        {
            name = "UTF-16BE";
            skipped = 2;
        }
        else if (pushback[0] == (byte)0xff
                 && pushback[1] == (byte)0xfe)
        {
            name = "UTF-16LE";
            skipped = 2;
        }
        else
        {
            name = this.fallbackEncoding;
            skipped = 0;
        }

        // The bytes after the mark go back into the stream, so the decoder sees the content but
        // not the BOM.
        if (count - skipped > 0)
        {
            stream.unread(pushback, skipped, count - skipped);
        }

        if (name == null)
        {
            // No BOM and no fallback: the platform default charset.
            delegate = new InputStreamReader(stream);
        }
        else
        {
            delegate = new InputStreamReader(stream, name);
        }
    }

    @Override
    public final void close()
        throws IOException
    {
        // Makes sure delegate exists before it is closed.
        detectEncoding();
        delegate.close();
        stream.close();
    }
    
    @Override
    public final int read(char[] buf, int off, int len)
        throws IOException
    {
        detectEncoding();
        return delegate.read(buf, off, len);
    }
}
