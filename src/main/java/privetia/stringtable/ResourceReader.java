package privetia.stringtable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ResourceReader {

    /**
     * Obtains an InputStream for the specified resource, relative to the
     * class in which it resides.
     *
     * @param   c
     *          The base Class from which to load resources.
     * @param   resource
     *          Resource name relative to the provided Class.  Can include
     *          subpath.
     * @return
     *          An InputStream with which to read the resource's contents,
     *          or null if the resource could not be found.
     */
    static final InputStream openResource(Class c, String resource) {
        // A name without a leading '/' is resolved against the package of c, so the bundle files
        // sit beside that class.
        return c.getResourceAsStream(resource);
    }

    /**
     * Wrapper for openResource which returns an InputStreamReader.
     *
     * @param   c
     *          The base Class from which to load resources.
     * @param   resource
     *          Resource name relative to the provided Class.  Can include
     *          subpath.
     * @return  An InputStreamReader suitable for char-oriented IO, or null
     *          if the resource could not be found.
     */
    static final InputStreamReader openReader(Class c, String resource) {
        InputStream stream = openResource(c, resource);
        if (null == stream) {
            return null;
        }
        // A null from the wrapper is passed on, and callers treat it like a missing resource.
        return wrapUtf8Reader(stream);
    }

    /**
     * Takes InputStream from an opened resource and wraps it to read
     * UTF-8 text.
     *
     * @param   stream
     *          InputStream resulting from calls to our resource-open
     *          methods, such as <i>openResource()</i>.
     * @return  An InputStreamReader suitable for char-oriented IO, or null
     *          if UTF-8 is not supported.
     */
    static final InputStreamReader wrapUtf8Reader(InputStream stream) {
        try {
            // The charset is fixed, so the platform default encoding is never used.
            return new InputStreamReader(stream, "UTF-8");
 
        } catch (UnsupportedEncodingException e) {
        }

        return null;
    }

    /**
     * Reads a single line from a reader into the buffer, skipping '\r'.
     *
     * @param   reader
     *          The reader to read from.
     * @param   buffer
     *          Buffer that receives the line.
     * @return  Value of <i>buffer.length()</i> on exit.
     * @throws  IOException if there is a read error on the stream.
     */
    static int readLine(InputStreamReader reader, StringBuffer buffer) throws IOException {
        int c;
        buffer.setLength(0);
        // A '\r' is dropped wherever it appears, so both "\n" and "\r\n" endings work. An empty
        // line and end of stream both return 0.
        while (-1 != (c = reader.read()) && '\n' != c) {
            if ('\r' == c) {
                continue;
            }
            buffer.append((char)c);
        }
        return buffer.length();
    }

    /**
     * Reads a single line from a reader into the buffer, skipping '\r' and
     * translating the escapes \n, \" and \\. An empty line is returned as a
     * single space so it can be told apart from the end of the stream.
     *
     * @param   reader
     *          The reader to read from.
     * @param   buffer
     *          Buffer that receives the line.
     * @return  Value of <i>buffer.length()</i> on exit.
     * @throws  IOException if there is a read error on the stream.
     */
    static int readEscapedLine(InputStreamReader reader, StringBuffer buffer) throws IOException {
        int c;
        // Position of a pending backslash in the buffer, or -1 if none.
        int escape = -1;

        buffer.setLength(0);
        while (-1 != (c = reader.read()) && '\n' != c) {
            if ('\r' == c) {
                continue;
            }
            // The pending backslash is already in the buffer. \n and \" overwrite it in place and
            // drop the second character, \\ keeps one backslash, and any other character leaves
            // both as read. For example, a\nb becomes "a", a newline, then "b".
            if (escape != -1) {
                if ('n' == c) {
                    buffer.setCharAt(escape, '\n');
                    escape = -1;
                    continue;
                } else if('\\' == c) {
                    escape = -1;
                    continue;
                } else if ('\"' == c) {
                    buffer.setCharAt(escape, '\"');
                    escape = -1;
                    continue;
                }
                escape = -1;
            }

            if ('\\' == c) {
                // The second backslash of \\ never reaches here, so \\n gives a backslash followed
                // by 'n'. A backslash that ends the line stays literal.
                escape = buffer.length();
            }
            buffer.append((char)c);
        }

        // Special case to distinguish between a true blank line and EOF.
        if (0 == buffer.length() && '\n' == c) {
            buffer.append(' ');
        }

        return buffer.length();
    }

}
