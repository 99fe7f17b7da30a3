/*
 * Checked exception for parse errors. Its message is formatted from message and args and prefixed
 * with the parser's current line and column, as in "[3, 14] '>' expected". A Throwable given as
 * the last argument also becomes the cause.
 */
package org.fennetra.addonmanager.xml.dom.parser;

import java.util.Formatter;

public class XMLParserException extends Exception
{
	private static final long serialVersionUID = -1252527018001011234L;

	public XMLParserException(XMLParser parser, String message, Object... args)
	{
		super(formatMessage(parser, message, args), extractCause(args));
	}
	
	private static Throwable extractCause(Object... args)
	{
		if (args.length > 0)
		{
			Object lastArg = args[args.length - 1];
			if (lastArg instanceof Throwable)
			{
				return (Throwable) lastArg;
			}
			return null;
		}
		return null;
	}
	
	private static String formatMessage(XMLParser parser, String message, Object... args)
	{
		Formatter formatter = new Formatter();
		// The message always passes through Formatter, so a literal '%' in it must be written
		// "%%".
		String initialMsg = formatter.format(message, args).toString();
		formatter = new Formatter();
		formatter.format("[%d, %d] %s", parser.getReader().getCurrentLine(), parser.getReader().getCurrentColumn(), initialMsg);
		return formatter.toString();
	}
}
