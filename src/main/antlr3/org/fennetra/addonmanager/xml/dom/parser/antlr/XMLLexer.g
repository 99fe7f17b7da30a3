/*
 * Lexer for antlr/XMLParser. The tokens section gives the token numbers the parser hard-codes
 * (4 BYTE_ORDER_MARK ... 27 CHAR): keep it in this order. NAME_START_CHAR, NAME_CHAR and
 * COMMENT_CHAR are fragments and CHAR has no rule, so these are never emitted; XML, VERSION,
 * ENCODING and STANDALONE are emitted by the NAME rule.
 *
 * The lexer is context dependent: the mode says where it stands and gates the rules.
 *   MISC         prolog and after the root element: S, comments, PIs, DOCTYPE, '<'
 *   TAG          in a start or end tag: names, S, EQ, attribute values, '>', "/>"
 *   CONTENT      in element content: CHARACTER_DATA, comments, CDATA, PIs, '<', "</"
 *   PI           after "<?": the target NAME
 *   PI_SPACE     after the target: S or "?>"
 *   PI_DATA      after that space: the data, on the hidden channel, up to "?>"
 *   DECL_TARGET  after the "<?" of an XML declaration: "xml"
 *   DECL         in the declaration: S, VERSION, ENCODING, STANDALONE, EQ, values, "?>"
 *   DOCTYPE_NAME after "<!DOCTYPE": S and the name
 *   DOCTYPE_REST after the DOCTYPE name: the rest up to '>' (past an internal subset's ']') as
 *                CHARACTER_DATA, then '>'
 */
lexer grammar XMLLexer;

tokens {
	BYTE_ORDER_MARK; DOCTYPE; S; EQ; QUOTED_ATTRVALUE; DBLQUOTED_ATTRVALUE; NAME_START_CHAR; NAME_CHAR;
	NAME; COMMENT_CHAR; COMMENT_TEXT; CDATA_TEXT; START_PI; END_PI; XML; VERSION; ENCODING; STANDALONE;
	LTSL; SLGT; LT; GT; CHARACTER_DATA; CHAR;
}

@header {
package org.fennetra.addonmanager.xml.dom.parser.antlr;
}

@members {
private static final int MISC = 0;
private static final int TAG = 1;
private static final int CONTENT = 2;
private static final int PI = 3;
private static final int PI_SPACE = 4;
private static final int PI_DATA = 5;
private static final int DECL_TARGET = 6;
private static final int DECL = 7;
private static final int DOCTYPE_NAME = 8;
private static final int DOCTYPE_REST = 9;

private int mode = MISC;

/** Number of elements open. */
private int depth = 0;

/** Whether the current tag is an end tag. */
private boolean endTag = false;

/** The mode after a tag or a PI has ended. */
private int afterMarkup() {
	return depth == 0 ? MISC : CONTENT;
}

private static boolean isSpace(int c) {
	return c == ' ' || c == '\t' || c == '\r' || c == '\n';
}

/** The type of a name in the XML declaration; any other name than its three keywords stays a NAME. */
private static int declKeyword(String name) {
	if (name.equals("version")) {
		return VERSION;
	} else if (name.equals("encoding")) {
		return ENCODING;
	} else if (name.equals("standalone")) {
		return STANDALONE;
	}
	return NAME;
}

/** Consumes the rest of a PI's data, up to its "?>" or the end of the input. */
private void consumePiData() {
	while (input.LA(1) != EOF && !(input.LA(1) == '?' && input.LA(2) == '>')) {
		input.consume();
	}
}

/** Called right after "<?": an XML declaration goes on with "xml" and a space. */
private boolean isXmlDeclAhead() {
	return input.LA(1) == 'x' && input.LA(2) == 'm' && input.LA(3) == 'l' && isSpace(input.LA(4));
}
}

BYTE_ORDER_MARK
	:	{getCharIndex() == 0}?=> '\uFEFF'
	;

DOCTYPE
	:	{mode == MISC}?=> '<!DOCTYPE' { mode = DOCTYPE_NAME; }
	;

S
	:	{mode == MISC || mode == TAG || mode == DECL || mode == DOCTYPE_NAME || mode == PI_SPACE}?=>
		(' ' | '\t' | '\r' | '\n')+
		{ if (mode == PI_SPACE) mode = PI_DATA; }
	;

/** The spaces on either side of the '=' belong to the token. */
EQ
	:	{mode == TAG || mode == DECL}?=> (' ' | '\t' | '\r' | '\n')* '=' (' ' | '\t' | '\r' | '\n')*
	;

/** The text of an attribute value is the value without its quotes. */
QUOTED_ATTRVALUE
	:	{mode == TAG || mode == DECL}?=> '\'' ~('\'' | '<')* '\''
		{ setText(getText().substring(1, getText().length() - 1)); }
	;

DBLQUOTED_ATTRVALUE
	:	{mode == TAG || mode == DECL}?=> '"' ~('"' | '<')* '"'
		{ setText(getText().substring(1, getText().length() - 1)); }
	;

fragment
NAME_START_CHAR
	:	':' | 'A'..'Z' | '_' | 'a'..'z' | '\u00C0'..'\u00D6' | '\u00D8'..'\u00F6' | '\u00F8'..'\u02FF'
	|	'\u0370'..'\u037D' | '\u037F'..'\u1FFF' | '\u200C'..'\u200D' | '\u2070'..'\u218F'
	|	'\u2C00'..'\u2FEF' | '\u3001'..'\uD7FF' | '\uF900'..'\uFDCF' | '\uFDF0'..'\uFFFD'
	;

fragment
NAME_CHAR
	:	NAME_START_CHAR | '-' | '.' | '0'..'9' | '\u00B7' | '\u0300'..'\u036F' | '\u203F'..'\u2040'
	;

/** In the XML declaration the names are its keywords. */
NAME
	:	{mode == TAG || mode == PI || mode == DOCTYPE_NAME || mode == DECL_TARGET || mode == DECL}?=>
		NAME_START_CHAR NAME_CHAR*
		{
			if (mode == PI) {
				mode = PI_SPACE;
			} else if (mode == DOCTYPE_NAME) {
				mode = DOCTYPE_REST;
			} else if (mode == DECL_TARGET) {
				$type = XML;
				mode = DECL;
			} else if (mode == DECL) {
				$type = declKeyword(getText());
			}
		}
	;

/** A comment may not hold "--". */
fragment
COMMENT_CHAR
	:	~'-' | '-' ~'-'
	;

/** The text of a comment is what stands between "<!--" and "-->". */
COMMENT_TEXT
	:	{mode == MISC || mode == CONTENT}?=> '<!--' COMMENT_CHAR* '-->'
		{ setText(getText().substring(4, getText().length() - 3)); }
	;

/** The text of a CDATA section is what stands between "<![CDATA[" and "]]>". */
CDATA_TEXT
	:	{mode == CONTENT}?=> '<![CDATA[' (options {greedy=false;} : .)* ']]>'
		{ setText(getText().substring(9, getText().length() - 3)); }
	;

START_PI
	:	{mode == MISC || mode == CONTENT}?=> '<?' { mode = isXmlDeclAhead() ? DECL_TARGET : PI; }
	;

END_PI
	:	{mode == PI_SPACE || mode == PI_DATA || mode == DECL}?=> '?>' { mode = afterMarkup(); }
	;

LTSL
	:	{mode == CONTENT}?=> '</' { mode = TAG; endTag = true; }
	;

SLGT
	:	{mode == TAG}?=> '/>' { mode = afterMarkup(); }
	;

LT
	:	{mode == MISC || mode == CONTENT}?=> '<' { mode = TAG; endTag = false; }
	;

GT
	:	{mode == TAG || mode == DOCTYPE_REST}?=> '>'
		{
			if (mode == DOCTYPE_REST) {
				mode = MISC;
			} else {
				depth += endTag ? -1 : 1;
				mode = afterMarkup();
			}
		}
	;

/**
 * Element content, the rest of a DOCTYPE, or the data of a PI (hidden: the parser has no use for
 * it). The PI data is matched by its first character and consumePiData takes the rest: a
 * predicate looking for "?>" in a loop here would be hoisted into the choice between all tokens
 * and spoil it.
 */
CHARACTER_DATA
	:	{mode == CONTENT}?=> ~'<'+
	|	{mode == DOCTYPE_REST}?=> (~('>' | '[') | '[' ~']'* ']')+
	|	{mode == PI_DATA}?=> . { consumePiData(); $channel = HIDDEN; }
	;
