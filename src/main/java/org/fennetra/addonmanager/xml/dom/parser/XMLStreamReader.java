package org.fennetra.addonmanager.xml.dom.parser;

import java.io.EOFException;
import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides a XMLStreamReader which will push back the data read to the stream.
 */
public class XMLStreamReader extends FilterReader
{
    /**
     * Lines and columns are 1-based; the offset counts characters read from the start.
     */
    private int currentLine = 1;

    private int currentColumn = 1;

    /**
     * Remembers the column where the previous line ended, so unreading a newline can restore it;
     * only one line back is kept.
     */
    private int lastLineLastColumnIndex = 0;

    private int currentOffset = 0;

    /**
     * Set when a high surrogate was read with a low surrogate next, so that low half passes.
     */
    private boolean lowSurrogateNext = false;

    /**
     * Used as a stack: the last character unread is the first one read again.
     */
    private List<Character> pushbackBuffer = new ArrayList<Character>();

    public XMLStreamReader(Reader reader)
    {
        super(reader);
    }

    @Override
    public int read() throws IOException
    {
        int c = -1;

        // If there's data inside the push back buffer then use it
        if (this.pushbackBuffer.isEmpty()) {
            // At end of input c stays -1 and the counters stay where they are.
            c = super.read();
            if (c == -1) {
                return c;
            }
        } else {
            c = this.pushbackBuffer.remove(this.pushbackBuffer.size() - 1);
        }

        // Increment line and column counters

        if (c == 0x000A) {
            this.lastLineLastColumnIndex = this.currentColumn;
            ++this.currentLine;
            this.currentColumn = 1;
        } else if (c != 0x000D) {
            ++this.currentColumn;
        }

        ++this.currentOffset;

        return c;
    }

    public void unread(char c)
    {
        // Characters must be unread in reverse order of reading for the next reads to return them
        // in the original order.
        this.pushbackBuffer.add(c);

        // Update line and column counters

        if (c == '\n') {
            --this.currentLine;
            // Unreading two newlines in a row restores the wrong column, since only the last line
            // end is stored.
            this.currentColumn = this.lastLineLastColumnIndex;
        } else if (c != '\r') {
            --this.currentColumn;
        }

        --this.currentOffset;
    }

    public int getCurrentLine()
    {
        return this.currentLine;
    }

    public int getCurrentColumn()
    {
        return this.currentColumn;
    }

    public int getCurrentOffset()
    {
        return this.currentOffset;
    }

    public char readValidXmlCharacter() throws IOException
    {
        int c = read();

        if (c == -1) {
            throw new EOFException();
        }

        // A character outside the BMP arrives as a surrogate pair and passes one half at a time:
        // the high half when the low one follows, then that low half.
        if (c >= 0xD800 && c <= 0xDBFF) {
            int next = read();
            if (next != -1) {
                unread((char) next);
            }
            this.lowSurrogateNext = next >= 0xDC00 && next <= 0xDFFF;
            if (this.lowSurrogateNext) {
                return (char) c;
            }
        } else if (c >= 0xDC00 && c <= 0xDFFF && this.lowSurrogateNext) {
            this.lowSurrogateNext = false;
            return (char) c;
        }

        // NUL, unpaired surrogate halves, U+FFFE and U+FFFF are rejected.
        if (c == 0x0000 || (c >= 0xD800 && c <= 0xDFFF) | (c == 0xFFFE) | (c == 0xFFFF)) {
            throw new RuntimeException("Illegal character");
        }

        return (char) c;
    }

    /**
     * [4] NameChar ::= NameStartChar | "-" | "." | [0-9] | #xB7 | [#x0300-#x036F] | [#x203F-#x2040]
     */
    public static boolean isNameChar(char c)
    {
        // Checks go from common ASCII to rarer ranges so typical names return early.
        if (c >= 'a' && c <= 'z') return true; // a-z
        if (c >= 'A' && c <= 'Z') return true; // A-Z
        if (c >= '0' && c <= '9') return true; // 0-9
        if (c == ':') return true; // :
        if (c == '_') return true; // _
        if (c == '-') return true; // -
        if (c == '.') return true; // .
        if (c == 0xB7) return true; // ·
        if (c >= 0xC0 && c <= 0xD6) return true;
        if (c >= 0xD8 && c <= 0xF6) return true;
        if (c >= 0xF8 && c <= 0x2FF) return true;
        if (c >= 0x300 && c <= 0x36F) return true;
        if (c >= 0x370 && c <= 0x37D) return true;
        if (c >= 0x37F && c <= 0x1FFF) return true;
        if (c >= 0x200C && c <= 0x200D) return true;
        if (c >= 0x203F && c <= 0x2040) return true;
        if (c >= 0x2070 && c <= 0x218F) return true;
        if (c >= 0x2C00 && c <= 0x2FEF) return true;
        if (c >= 0x3001 && c <= 0xD7FF) return true;
        if (c >= 0xF900 && c <= 0xFDCF) return true;
        if (c >= 0xFDF0 && c <= 0xFFFD) return true;
        return false;
    }

    /**
     * [5] NameStartChar ::= ":" | [A-Z] | "_" | [a-z] | [#xC0-#xD6] | [#xD8-#xF6] | [#xF8-#x2FF] | [#x370-#x37D] |
     * [#x37F-#x1FFF] | [#x200C-#x200D] | [#x2070-#x218F] | [#x2C00-#x2FEF] | [#x3001-#xD7FF] | [#xF900-#xFDCF] |
     * [#xFDF0-#xFFFD] | [#x10000-#xEFFFF]
     */
    public static boolean isNameStartChar(char c)
    {
        // Every start character is also a name character, so the start rule is the name rule minus
        // the exclusions below.
        if (!isNameChar(c)) {
            return false;
        }

        // Make sure the character isn't one that is only allowed as a NameChar
        if (c == '-') return false; // -
        if (c == '.') return false; // .
        if (c == 0xB7) return false; // ·
        if (c >= '0' && c <= '9') return false; // 0-9
        if (c >= 0x300 && c <= 0x36F) return false;
        if (c >= 0x203F && c <= 0x2040) return false;

        return true;
    }
}
