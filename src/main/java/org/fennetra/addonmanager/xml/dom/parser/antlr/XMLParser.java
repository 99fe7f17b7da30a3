package org.fennetra.addonmanager.xml.dom.parser.antlr;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.BaseRecognizer;
import org.antlr.runtime.BitSet;
import org.antlr.runtime.DFA;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.ParserRuleReturnScope;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.RuleReturnScope;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTreeAdaptor;
import org.antlr.runtime.tree.RewriteRuleSubtreeStream;
import org.antlr.runtime.tree.RewriteRuleTokenStream;
import org.antlr.runtime.tree.TreeAdaptor;

public class XMLParser extends Parser {
    public static final String[] tokenNames = new String[] { "<invalid>", "<EOR>", "<DOWN>", "<UP>", "BYTE_ORDER_MARK",
            "DOCTYPE", "S", "EQ", "QUOTED_ATTRVALUE", "DBLQUOTED_ATTRVALUE", "NAME_START_CHAR", "NAME_CHAR", "NAME",
            "COMMENT_CHAR", "COMMENT_TEXT", "CDATA_TEXT", "START_PI", "END_PI", "XML", "VERSION", "ENCODING",
            "STANDALONE", "LTSL", "SLGT", "LT", "GT", "CHARACTER_DATA", "CHAR", "XML_DECL", "DOCUMENT", "PI",
            "ELEMENT", "START_ELEMENT", "END_ELEMENT", "EMPTY_ELEMENT", "ATTRIBUTE" };
    public static final int NAME_START_CHAR = 10;

    public static final int BYTE_ORDER_MARK = 4;

    public static final int LT = 24;

    public static final int LTSL = 22;

    public static final int NAME_CHAR = 11;

    public static final int EMPTY_ELEMENT = 34;

    public static final int ATTRIBUTE = 35;

    public static final int START_ELEMENT = 32;

    public static final int CHAR = 27;

    public static final int ENCODING = 20;

    public static final int VERSION = 19;

    public static final int S = 6;

    public static final int COMMENT_TEXT = 14;

    public static final int EOF = -1;

    public static final int SLGT = 23;

    public static final int END_ELEMENT = 33;

    public static final int DBLQUOTED_ATTRVALUE = 9;

    public static final int CHARACTER_DATA = 26;

    public static final int END_PI = 17;

    public static final int COMMENT_CHAR = 13;

    public static final int NAME = 12;

    public static final int XML_DECL = 28;

    public static final int DOCUMENT = 29;

    public static final int CDATA_TEXT = 15;

    public static final int ELEMENT = 31;

    public static final int GT = 25;

    public static final int QUOTED_ATTRVALUE = 8;

    public static final int START_PI = 16;

    public static final int PI = 30;

    public static final int DOCTYPE = 5;

    public static final int EQ = 7;

    public static final int STANDALONE = 21;

    public static final int XML = 18;

    @Override
    public String[] getTokenNames() {
        return XMLParser.tokenNames;
    }

    @Override
    public String getGrammarFileName() {
        return "XMLParser.g";
    }

    public XMLParser(final TokenStream input) {
        this(input, new RecognizerSharedState());
    }

    public XMLParser(final TokenStream input, final RecognizerSharedState state) {
        super(input, state);
    }

    protected TreeAdaptor adaptor = new CommonTreeAdaptor();

    public void setTreeAdaptor(final TreeAdaptor adaptor) {
        this.adaptor = adaptor;
    }

    public TreeAdaptor getTreeAdaptor() {
        return adaptor;
    }

    public static class documentNode_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final documentNode_return documentNode() throws RecognitionException {
        documentNode_return retval = new documentNode_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token BYTE_ORDER_MARK1 = null;
        Token EOF5 = null;
        List list_premisc = null;
        List list_dtmisc = null;
        List list_postmisc = null;
        xmldecl_return xmldecl2 = null;

        doctypeNode_return doctypeNode3 = null;

        elementNode_return elementNode4 = null;

        RuleReturnScope premisc = null;
        RuleReturnScope dtmisc = null;
        RuleReturnScope postmisc = null;
        Object BYTE_ORDER_MARK1_tree = null;
        Object EOF5_tree = null;
        RewriteRuleTokenStream stream_BYTE_ORDER_MARK = new RewriteRuleTokenStream(adaptor, "token BYTE_ORDER_MARK");
        RewriteRuleTokenStream stream_EOF = new RewriteRuleTokenStream(adaptor, "token EOF");
        RewriteRuleSubtreeStream stream_xmldecl = new RewriteRuleSubtreeStream(adaptor, "rule xmldecl");
        RewriteRuleSubtreeStream stream_doctypeNode = new RewriteRuleSubtreeStream(adaptor, "rule doctypeNode");
        RewriteRuleSubtreeStream stream_elementNode = new RewriteRuleSubtreeStream(adaptor, "rule elementNode");
        RewriteRuleSubtreeStream stream_misc = new RewriteRuleSubtreeStream(adaptor, "rule misc");
        try {
            int alt1 = 2;
            int LA1_0 = input.LA(1);
            if (LA1_0 == 4) {
                alt1 = 1;
            }
            switch (alt1) {
            case 1:

            {
                BYTE_ORDER_MARK1 = (Token) match(input, 4, FOLLOW_BYTE_ORDER_MARK_in_documentNode119);
                stream_BYTE_ORDER_MARK.add(BYTE_ORDER_MARK1);
            }
                break;

            }

            int alt2 = 2;
            int LA2_0 = input.LA(1);
            if (LA2_0 == 16) {
                int LA2_1 = input.LA(2);
                if (LA2_1 == 18) {
                    alt2 = 1;
                }
            }
            switch (alt2) {
            case 1:

            {
                pushFollow(FOLLOW_xmldecl_in_documentNode122);
                xmldecl2 = xmldecl();

                state._fsp--;

                stream_xmldecl.add(xmldecl2.getTree());
            }
                break;

            }

            l2: do {
                int alt3 = 2;
                int LA3_0 = input.LA(1);
                if (LA3_0 == 6 || LA3_0 == 14 || LA3_0 == 16) {
                    alt3 = 1;
                }

                switch (alt3) {
                case 1:

                {
                    pushFollow(FOLLOW_misc_in_documentNode127);
                    premisc = misc();

                    state._fsp--;

                    stream_misc.add(premisc.getTree());
                    if (list_premisc == null) {
                        list_premisc = new ArrayList();
                    }
                    list_premisc.add(premisc.getTree());
                }
                    break;

                default:
                    break l2;
                }
            } while (true);

            int alt5 = 2;
            int LA5_0 = input.LA(1);
            if (LA5_0 == 5) {
                alt5 = 1;
            }
            switch (alt5) {
            case 1:

            {
                pushFollow(FOLLOW_doctypeNode_in_documentNode131);
                doctypeNode3 = doctypeNode();

                state._fsp--;

                stream_doctypeNode.add(doctypeNode3.getTree());

                l3: do {
                    int alt4 = 2;
                    int LA4_0 = input.LA(1);
                    if (LA4_0 == 6 || LA4_0 == 14 || LA4_0 == 16) {
                        alt4 = 1;
                    }

                    switch (alt4) {
                    case 1:

                    {
                        pushFollow(FOLLOW_misc_in_documentNode135);
                        dtmisc = misc();

                        state._fsp--;

                        stream_misc.add(dtmisc.getTree());
                        if (list_dtmisc == null) {
                            list_dtmisc = new ArrayList();
                        }
                        list_dtmisc.add(dtmisc.getTree());
                    }
                        break;

                    default:
                        break l3;
                    }
                } while (true);

            }
                break;

            }

            pushFollow(FOLLOW_elementNode_in_documentNode140);
            elementNode4 = elementNode();

            state._fsp--;

            stream_elementNode.add(elementNode4.getTree());

            l4: do {
                int alt6 = 2;
                int LA6_0 = input.LA(1);
                if (LA6_0 == 6 || LA6_0 == 14 || LA6_0 == 16) {
                    alt6 = 1;
                }

                switch (alt6) {
                case 1:

                {
                    pushFollow(FOLLOW_misc_in_documentNode144);
                    postmisc = misc();

                    state._fsp--;

                    stream_misc.add(postmisc.getTree());
                    if (list_postmisc == null) {
                        list_postmisc = new ArrayList();
                    }
                    list_postmisc.add(postmisc.getTree());
                }
                    break;

                default:
                    break l4;
                }
            } while (true);

            EOF5 = (Token) match(input, -1, FOLLOW_EOF_in_documentNode147);
            stream_EOF.add(EOF5);

            retval.tree = root_0;
            RewriteRuleSubtreeStream stream_retval = new RewriteRuleSubtreeStream(adaptor, "token retval",
                    retval != null ? retval.tree : null);
            RewriteRuleSubtreeStream stream_dtmisc = new RewriteRuleSubtreeStream(adaptor, "token dtmisc",
                    list_dtmisc);
            RewriteRuleSubtreeStream stream_premisc = new RewriteRuleSubtreeStream(adaptor, "token premisc",
                    list_premisc);
            RewriteRuleSubtreeStream stream_postmisc = new RewriteRuleSubtreeStream(adaptor, "token postmisc",
                    list_postmisc);

            root_0 = adaptor.nil();

            Object root_1 = adaptor.nil();
            root_1 = adaptor.becomeRoot(adaptor.create(XMLParser.DOCUMENT, "DOCUMENT"), root_1);

            if (stream_BYTE_ORDER_MARK.hasNext()) {
                adaptor.addChild(root_1, stream_BYTE_ORDER_MARK.nextNode());
            }
            stream_BYTE_ORDER_MARK.reset();
            if (stream_xmldecl.hasNext()) {
                adaptor.addChild(root_1, stream_xmldecl.nextTree());
            }
            stream_xmldecl.reset();
            while (stream_premisc.hasNext()) {
                adaptor.addChild(root_1, stream_premisc.nextTree());
            }
            stream_premisc.reset();
            if (stream_doctypeNode.hasNext()) {
                adaptor.addChild(root_1, stream_doctypeNode.nextTree());
            }
            stream_doctypeNode.reset();
            while (stream_dtmisc.hasNext()) {
                adaptor.addChild(root_1, stream_dtmisc.nextTree());
            }
            stream_dtmisc.reset();
            adaptor.addChild(root_1, stream_elementNode.nextTree());
            while (stream_postmisc.hasNext()) {
                adaptor.addChild(root_1, stream_postmisc.nextTree());
            }
            stream_postmisc.reset();

            adaptor.addChild(root_0, root_1);

            retval.tree = root_0;

            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    public static class misc_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final misc_return misc() throws RecognitionException {
        XMLParser.misc_return retval = new XMLParser.misc_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token S6 = null;
        piNode_return piNode7 = null;

        commentNode_return commentNode8 = null;

        Object S6_tree = null;

        try {
            int alt7 = 3;
            switch (input.LA(1)) {
            case 6:
                alt7 = 1;
                break;
            case 16:
                alt7 = 2;
                break;
            case 14:
                alt7 = 3;
                break;
            default:
                final NoViableAltException nvae = new NoViableAltException("", 7, 0, input);

                throw nvae;
            }

            switch (alt7) {
            case 1:

            {
                root_0 = adaptor.nil();

                S6 = (Token) match(input, 6, FOLLOW_S_in_misc183);
                S6_tree = adaptor.create(S6);
                adaptor.addChild(root_0, S6_tree);

            }
                break;
            case 2:

            {
                root_0 = adaptor.nil();

                pushFollow(FOLLOW_piNode_in_misc187);
                piNode7 = piNode();

                state._fsp--;

                adaptor.addChild(root_0, piNode7.getTree());

            }
                break;
            case 3:

            {
                root_0 = adaptor.nil();

                pushFollow(FOLLOW_commentNode_in_misc191);
                commentNode8 = commentNode();

                state._fsp--;

                adaptor.addChild(root_0, commentNode8.getTree());

            }
                break;

            }
            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    public static class xmldecl_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final xmldecl_return xmldecl() throws RecognitionException {
        xmldecl_return retval = new xmldecl_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token START_PI9 = null;
        Token XML10 = null;
        Token S14 = null;
        Token END_PI15 = null;
        versionAttrNode_return versionAttrNode11 = null;

        encodingAttrNode_return encodingAttrNode12 = null;

        standaloneAttrNode_return standaloneAttrNode13 = null;

        Object START_PI9_tree = null;
        Object XML10_tree = null;
        Object S14_tree = null;
        Object END_PI15_tree = null;
        RewriteRuleTokenStream stream_END_PI = new RewriteRuleTokenStream(adaptor, "token END_PI");
        RewriteRuleTokenStream stream_START_PI = new RewriteRuleTokenStream(adaptor, "token START_PI");
        RewriteRuleTokenStream stream_S = new RewriteRuleTokenStream(adaptor, "token S");
        RewriteRuleTokenStream stream_XML = new RewriteRuleTokenStream(adaptor, "token XML");
        RewriteRuleSubtreeStream stream_versionAttrNode = new RewriteRuleSubtreeStream(adaptor,
                "rule versionAttrNode");
        RewriteRuleSubtreeStream stream_encodingAttrNode = new RewriteRuleSubtreeStream(adaptor,
                "rule encodingAttrNode");
        RewriteRuleSubtreeStream stream_standaloneAttrNode = new RewriteRuleSubtreeStream(adaptor,
                "rule standaloneAttrNode");
        try {
            START_PI9 = (Token) match(input, 16, FOLLOW_START_PI_in_xmldecl198);
            stream_START_PI.add(START_PI9);

            XML10 = (Token) match(input, 18, FOLLOW_XML_in_xmldecl200);
            stream_XML.add(XML10);

            pushFollow(FOLLOW_versionAttrNode_in_xmldecl202);
            versionAttrNode11 = versionAttrNode();

            state._fsp--;

            stream_versionAttrNode.add(versionAttrNode11.getTree());
            int alt8 = 2;
            int LA8_0 = input.LA(1);
            if (LA8_0 == 6) {
                int LA8_1 = input.LA(2);
                if (LA8_1 == 20) {
                    alt8 = 1;
                }
            }
            switch (alt8) {
            case 1:

            {
                pushFollow(FOLLOW_encodingAttrNode_in_xmldecl204);
                encodingAttrNode12 = encodingAttrNode();

                state._fsp--;

                stream_encodingAttrNode.add(encodingAttrNode12.getTree());
            }
                break;

            }

            int alt9 = 2;
            int LA9_0 = input.LA(1);
            if (LA9_0 == 6) {
                int LA9_1 = input.LA(2);
                if (LA9_1 == 21) {
                    alt9 = 1;
                }
            }
            switch (alt9) {
            case 1:

            {
                pushFollow(FOLLOW_standaloneAttrNode_in_xmldecl207);
                standaloneAttrNode13 = standaloneAttrNode();

                state._fsp--;

                stream_standaloneAttrNode.add(standaloneAttrNode13.getTree());
            }
                break;

            }

            int alt10 = 2;
            int LA10_0 = input.LA(1);
            if (LA10_0 == 6) {
                alt10 = 1;
            }
            switch (alt10) {
            case 1:

            {
                S14 = (Token) match(input, 6, FOLLOW_S_in_xmldecl210);
                stream_S.add(S14);

            }
                break;

            }

            END_PI15 = (Token) match(input, 17, FOLLOW_END_PI_in_xmldecl213);
            stream_END_PI.add(END_PI15);

            retval.tree = root_0;
            final RewriteRuleSubtreeStream stream_retval = new RewriteRuleSubtreeStream(adaptor, "token retval",
                    retval != null ? retval.tree : null);

            root_0 = adaptor.nil();

            Object root_1 = adaptor.nil();
            root_1 = adaptor.becomeRoot(adaptor.create(XMLParser.XML_DECL, "XML_DECL"), root_1);

            adaptor.addChild(root_1, stream_versionAttrNode.nextTree());
            if (stream_encodingAttrNode.hasNext()) {
                adaptor.addChild(root_1, stream_encodingAttrNode.nextTree());
            }
            stream_encodingAttrNode.reset();
            if (stream_standaloneAttrNode.hasNext()) {
                adaptor.addChild(root_1, stream_standaloneAttrNode.nextTree());
            }
            stream_standaloneAttrNode.reset();
            if (stream_S.hasNext()) {
                adaptor.addChild(root_1, stream_S.nextNode());
            }
            stream_S.reset();

            adaptor.addChild(root_0, root_1);

            retval.tree = root_0;

            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    public static class doctypeNode_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final doctypeNode_return doctypeNode() throws RecognitionException {
        doctypeNode_return retval = new doctypeNode_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token DOCTYPE16 = null;
        Token S17 = null;
        Token NAME18 = null;
        Token GT20 = null;
        charDataNode_return charDataNode19 = null;

        Object DOCTYPE16_tree = null;
        Object S17_tree = null;
        Object NAME18_tree = null;
        Object GT20_tree = null;
        RewriteRuleTokenStream stream_GT = new RewriteRuleTokenStream(adaptor, "token GT");
        RewriteRuleTokenStream stream_NAME = new RewriteRuleTokenStream(adaptor, "token NAME");
        RewriteRuleTokenStream stream_DOCTYPE = new RewriteRuleTokenStream(adaptor, "token DOCTYPE");
        RewriteRuleTokenStream stream_S = new RewriteRuleTokenStream(adaptor, "token S");
        RewriteRuleSubtreeStream stream_charDataNode = new RewriteRuleSubtreeStream(adaptor, "rule charDataNode");
        try {
            DOCTYPE16 = (Token) match(input, 5, FOLLOW_DOCTYPE_in_doctypeNode237);
            stream_DOCTYPE.add(DOCTYPE16);

            int alt11 = 2;
            int LA11_0 = input.LA(1);
            if (LA11_0 == 6) {
                alt11 = 1;
            }
            switch (alt11) {
            case 1:

            {
                S17 = (Token) match(input, 6, FOLLOW_S_in_doctypeNode239);
                stream_S.add(S17);

            }
                break;

            }

            NAME18 = (Token) match(input, 12, FOLLOW_NAME_in_doctypeNode242);
            stream_NAME.add(NAME18);

            int alt12 = 2;
            int LA12_0 = input.LA(1);
            if (LA12_0 == 26) {
                alt12 = 1;
            }
            switch (alt12) {
            case 1:

            {
                pushFollow(FOLLOW_charDataNode_in_doctypeNode244);
                charDataNode19 = charDataNode();

                state._fsp--;

                stream_charDataNode.add(charDataNode19.getTree());
            }
                break;

            }

            GT20 = (Token) match(input, 25, FOLLOW_GT_in_doctypeNode247);
            stream_GT.add(GT20);

            retval.tree = root_0;
            RewriteRuleSubtreeStream stream_retval = new RewriteRuleSubtreeStream(adaptor, "token retval",
                    retval != null ? retval.tree : null);

            root_0 = adaptor.nil();

            Object root_1 = adaptor.nil();
            root_1 = adaptor.becomeRoot(stream_DOCTYPE.nextNode(), root_1);

            if (stream_S.hasNext()) {
                adaptor.addChild(root_1, stream_S.nextNode());
            }
            stream_S.reset();
            adaptor.addChild(root_1, stream_NAME.nextNode());
            // the character data is optional in the match above
            if (stream_charDataNode.hasNext()) {
                adaptor.addChild(root_1, stream_charDataNode.nextTree());
            }
            stream_charDataNode.reset();

            adaptor.addChild(root_0, root_1);

            retval.tree = root_0;

            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    public static class elementNode_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final elementNode_return elementNode() throws RecognitionException {
        elementNode_return retval = new elementNode_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        emptyElement_return emptyElement21 = null;

        startTag_return startTag22 = null;

        content_return content23 = null;

        endTag_return endTag24 = null;

        RewriteRuleSubtreeStream stream_content = new RewriteRuleSubtreeStream(adaptor, "rule content");
        RewriteRuleSubtreeStream stream_endTag = new RewriteRuleSubtreeStream(adaptor, "rule endTag");
        RewriteRuleSubtreeStream stream_startTag = new RewriteRuleSubtreeStream(adaptor, "rule startTag");
        try {
            int alt14 = 2;
            alt14 = dfa14.predict(input);
            switch (alt14) {
            case 1:

            {
                root_0 = adaptor.nil();

                pushFollow(FOLLOW_emptyElement_in_elementNode267);
                emptyElement21 = emptyElement();

                state._fsp--;

                adaptor.addChild(root_0, emptyElement21.getTree());

            }
                break;
            case 2:

            {
                pushFollow(FOLLOW_startTag_in_elementNode284);
                startTag22 = startTag();

                state._fsp--;

                stream_startTag.add(startTag22.getTree());

                l5: do {
                    int alt13 = 2;
                    int LA13_0 = input.LA(1);
                    if (LA13_0 >= 14 && LA13_0 <= 16 || LA13_0 == 24 || LA13_0 == 26) {
                        alt13 = 1;
                    }

                    switch (alt13) {
                    case 1:

                    {
                        pushFollow(FOLLOW_content_in_elementNode286);
                        content23 = content();

                        state._fsp--;

                        stream_content.add(content23.getTree());
                    }
                        break;

                    default:
                        break l5;
                    }
                } while (true);

                pushFollow(FOLLOW_endTag_in_elementNode289);
                endTag24 = endTag();

                state._fsp--;

                stream_endTag.add(endTag24.getTree());

                retval.tree = root_0;
                RewriteRuleSubtreeStream stream_retval = new RewriteRuleSubtreeStream(adaptor, "token retval",
                        retval != null ? retval.tree : null);

                root_0 = adaptor.nil();

                Object root_1 = adaptor.nil();
                root_1 = adaptor.becomeRoot(stream_startTag.nextNode(), root_1);

                while (stream_content.hasNext()) {
                    adaptor.addChild(root_1, stream_content.nextTree());
                }
                stream_content.reset();
                adaptor.addChild(root_1, stream_endTag.nextTree());

                adaptor.addChild(root_0, root_1);

                retval.tree = root_0;

            }
                break;

            }
            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    public static class emptyElement_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final emptyElement_return emptyElement() throws RecognitionException {
        emptyElement_return retval = new emptyElement_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token LT25 = null;
        Token S28 = null;
        Token SLGT29 = null;
        nameNode_return nameNode26 = null;

        attrList_return attrList27 = null;

        Object LT25_tree = null;
        Object S28_tree = null;
        Object SLGT29_tree = null;
        RewriteRuleTokenStream stream_LT = new RewriteRuleTokenStream(adaptor, "token LT");
        RewriteRuleTokenStream stream_S = new RewriteRuleTokenStream(adaptor, "token S");
        RewriteRuleTokenStream stream_SLGT = new RewriteRuleTokenStream(adaptor, "token SLGT");
        RewriteRuleSubtreeStream stream_nameNode = new RewriteRuleSubtreeStream(adaptor, "rule nameNode");
        RewriteRuleSubtreeStream stream_attrList = new RewriteRuleSubtreeStream(adaptor, "rule attrList");
        try {
            LT25 = (Token) match(input, 24, FOLLOW_LT_in_emptyElement306);
            stream_LT.add(LT25);

            pushFollow(FOLLOW_nameNode_in_emptyElement308);
            nameNode26 = nameNode();

            state._fsp--;

            stream_nameNode.add(nameNode26.getTree());
            int alt15 = 2;
            int LA15_0 = input.LA(1);
            if (LA15_0 == 6) {
                int LA15_1 = input.LA(2);
                if (LA15_1 == 12) {
                    alt15 = 1;
                }
            }
            switch (alt15) {
            case 1:

            {
                pushFollow(FOLLOW_attrList_in_emptyElement310);
                attrList27 = attrList();

                state._fsp--;

                stream_attrList.add(attrList27.getTree());
            }
                break;

            }

            int alt16 = 2;
            int LA16_0 = input.LA(1);
            if (LA16_0 == 6) {
                alt16 = 1;
            }
            switch (alt16) {
            case 1:

            {
                S28 = (Token) match(input, 6, FOLLOW_S_in_emptyElement313);
                stream_S.add(S28);

            }
                break;

            }

            SLGT29 = (Token) match(input, 23, FOLLOW_SLGT_in_emptyElement316);
            stream_SLGT.add(SLGT29);

            retval.tree = root_0;
            RewriteRuleSubtreeStream stream_retval = new RewriteRuleSubtreeStream(adaptor, "token retval",
                    retval != null ? retval.tree : null);

            root_0 = adaptor.nil();

            Object root_1 = adaptor.nil();
            root_1 = adaptor.becomeRoot(adaptor.create(XMLParser.EMPTY_ELEMENT, "EMPTY_ELEMENT"), root_1);

            adaptor.addChild(root_1, stream_nameNode.nextTree());
            if (stream_attrList.hasNext()) {
                adaptor.addChild(root_1, stream_attrList.nextTree());
            }
            stream_attrList.reset();
            if (stream_S.hasNext()) {
                adaptor.addChild(root_1, stream_S.nextNode());
            }
            stream_S.reset();

            adaptor.addChild(root_0, root_1);

            retval.tree = root_0;

            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    public static class startTag_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final startTag_return startTag() throws RecognitionException {
        startTag_return retval = new startTag_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token LT30 = null;
        Token S33 = null;
        Token GT34 = null;
        nameNode_return nameNode31 = null;

        attrList_return attrList32 = null;

        Object LT30_tree = null;
        Object S33_tree = null;
        Object GT34_tree = null;
        RewriteRuleTokenStream stream_GT = new RewriteRuleTokenStream(adaptor, "token GT");
        RewriteRuleTokenStream stream_LT = new RewriteRuleTokenStream(adaptor, "token LT");
        RewriteRuleTokenStream stream_S = new RewriteRuleTokenStream(adaptor, "token S");
        RewriteRuleSubtreeStream stream_nameNode = new RewriteRuleSubtreeStream(adaptor, "rule nameNode");
        RewriteRuleSubtreeStream stream_attrList = new RewriteRuleSubtreeStream(adaptor, "rule attrList");
        try {
            LT30 = (Token) match(input, 24, FOLLOW_LT_in_startTag336);
            stream_LT.add(LT30);

            pushFollow(FOLLOW_nameNode_in_startTag338);
            nameNode31 = nameNode();

            state._fsp--;

            stream_nameNode.add(nameNode31.getTree());
            int alt17 = 2;
            int LA17_0 = input.LA(1);
            if (LA17_0 == 6) {
                int LA17_1 = input.LA(2);
                if (LA17_1 == 12) {
                    alt17 = 1;
                }
            }
            switch (alt17) {
            case 1:

            {
                pushFollow(FOLLOW_attrList_in_startTag340);
                attrList32 = attrList();

                state._fsp--;

                stream_attrList.add(attrList32.getTree());
            }
                break;

            }

            int alt18 = 2;
            int LA18_0 = input.LA(1);
            if (LA18_0 == 6) {
                alt18 = 1;
            }
            switch (alt18) {
            case 1:

            {
                S33 = (Token) match(input, 6, FOLLOW_S_in_startTag343);
                stream_S.add(S33);

            }
                break;

            }

            GT34 = (Token) match(input, 25, FOLLOW_GT_in_startTag346);
            stream_GT.add(GT34);

            retval.tree = root_0;
            RewriteRuleSubtreeStream stream_retval = new RewriteRuleSubtreeStream(adaptor, "token retval",
                    retval != null ? retval.tree : null);

            root_0 = adaptor.nil();

            Object root_1 = adaptor.nil();
            root_1 = adaptor.becomeRoot(adaptor.create(XMLParser.START_ELEMENT, "START_ELEMENT"), root_1);

            adaptor.addChild(root_1, stream_nameNode.nextTree());
            if (stream_attrList.hasNext()) {
                adaptor.addChild(root_1, stream_attrList.nextTree());
            }
            stream_attrList.reset();
            if (stream_S.hasNext()) {
                adaptor.addChild(root_1, stream_S.nextNode());
            }
            stream_S.reset();

            adaptor.addChild(root_0, root_1);

            retval.tree = root_0;

            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    public static class endTag_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final endTag_return endTag() throws RecognitionException {
        endTag_return retval = new endTag_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token LTSL35 = null;
        Token S37 = null;
        Token GT38 = null;
        nameNode_return nameNode36 = null;

        Object LTSL35_tree = null;
        Object S37_tree = null;
        Object GT38_tree = null;
        RewriteRuleTokenStream stream_GT = new RewriteRuleTokenStream(adaptor, "token GT");
        RewriteRuleTokenStream stream_LTSL = new RewriteRuleTokenStream(adaptor, "token LTSL");
        RewriteRuleTokenStream stream_S = new RewriteRuleTokenStream(adaptor, "token S");
        RewriteRuleSubtreeStream stream_nameNode = new RewriteRuleSubtreeStream(adaptor, "rule nameNode");
        try {
            LTSL35 = (Token) match(input, 22, FOLLOW_LTSL_in_endTag366);
            stream_LTSL.add(LTSL35);

            pushFollow(FOLLOW_nameNode_in_endTag368);
            nameNode36 = nameNode();

            state._fsp--;

            stream_nameNode.add(nameNode36.getTree());
            int alt19 = 2;
            int LA19_0 = input.LA(1);
            if (LA19_0 == 6) {
                alt19 = 1;
            }
            switch (alt19) {
            case 1:

            {
                S37 = (Token) match(input, 6, FOLLOW_S_in_endTag370);
                stream_S.add(S37);

            }
                break;

            }

            GT38 = (Token) match(input, 25, FOLLOW_GT_in_endTag373);
            stream_GT.add(GT38);

            retval.tree = root_0;
            RewriteRuleSubtreeStream stream_retval = new RewriteRuleSubtreeStream(adaptor, "token retval",
                    retval != null ? retval.tree : null);

            root_0 = adaptor.nil();

            Object root_1 = adaptor.nil();
            root_1 = adaptor.becomeRoot(adaptor.create(XMLParser.END_ELEMENT, "END_ELEMENT"), root_1);

            adaptor.addChild(root_1, stream_nameNode.nextTree());
            if (stream_S.hasNext()) {
                adaptor.addChild(root_1, stream_S.nextNode());
            }
            stream_S.reset();

            adaptor.addChild(root_0, root_1);

            retval.tree = root_0;

            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    public static class content_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final content_return content() throws RecognitionException {
        content_return retval = new content_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        elementNode_return elementNode39 = null;

        cdataNode_return cdataNode40 = null;

        piNode_return piNode41 = null;

        commentNode_return commentNode42 = null;

        charDataNode_return charDataNode43 = null;

        try {
            int alt20 = 5;
            switch (input.LA(1)) {
            case 24:
                alt20 = 1;
                break;
            case 15:
                alt20 = 2;
                break;
            case 16:
                alt20 = 3;
                break;
            case 14:
                alt20 = 4;
                break;
            case 26:
                alt20 = 5;
                break;
            default:
                final NoViableAltException nvae = new NoViableAltException("", 20, 0, input);

                throw nvae;
            }

            switch (alt20) {
            case 1:

            {
                root_0 = adaptor.nil();

                pushFollow(FOLLOW_elementNode_in_content392);
                elementNode39 = elementNode();

                state._fsp--;

                adaptor.addChild(root_0, elementNode39.getTree());

            }
                break;
            case 2:

            {
                root_0 = adaptor.nil();

                pushFollow(FOLLOW_cdataNode_in_content396);
                cdataNode40 = cdataNode();

                state._fsp--;

                adaptor.addChild(root_0, cdataNode40.getTree());

            }
                break;
            case 3:

            {
                root_0 = adaptor.nil();

                pushFollow(FOLLOW_piNode_in_content400);
                piNode41 = piNode();

                state._fsp--;

                adaptor.addChild(root_0, piNode41.getTree());

            }
                break;
            case 4:

            {
                root_0 = adaptor.nil();

                pushFollow(FOLLOW_commentNode_in_content404);
                commentNode42 = commentNode();

                state._fsp--;

                adaptor.addChild(root_0, commentNode42.getTree());

            }
                break;
            case 5:

            {
                root_0 = adaptor.nil();

                pushFollow(FOLLOW_charDataNode_in_content408);
                charDataNode43 = charDataNode();

                state._fsp--;

                adaptor.addChild(root_0, charDataNode43.getTree());

            }
                break;

            }
            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    public static class charDataNode_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final charDataNode_return charDataNode() throws RecognitionException {
        charDataNode_return retval = new charDataNode_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token CHARACTER_DATA44 = null;

        Object CHARACTER_DATA44_tree = null;

        try {
            root_0 = adaptor.nil();

            CHARACTER_DATA44 = (Token) match(input, 26, FOLLOW_CHARACTER_DATA_in_charDataNode415);
            CHARACTER_DATA44_tree = adaptor.create(CHARACTER_DATA44);
            adaptor.addChild(root_0, CHARACTER_DATA44_tree);

            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    public static class attrList_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final attrList_return attrList() throws RecognitionException {
        attrList_return retval = new attrList_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        attrNode_return attrNode45 = null;

        try {
            root_0 = adaptor.nil();

            int cnt21 = 0;
            l6: do {
                int alt21 = 2;
                int LA21_0 = input.LA(1);
                if (LA21_0 == 6) {
                    int LA21_1 = input.LA(2);
                    if (LA21_1 == 12) {
                        alt21 = 1;
                    }
                }

                switch (alt21) {
                case 1:

                {
                    pushFollow(FOLLOW_attrNode_in_attrList422);
                    attrNode45 = attrNode();

                    state._fsp--;

                    adaptor.addChild(root_0, attrNode45.getTree());

                }
                    break;

                default:
                    if (cnt21 >= 1) {
                        break l6;
                    }
                    final EarlyExitException eee = new EarlyExitException(21, input);
                    throw eee;
                }
                cnt21++;
            } while (true);

            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    public static class attrNode_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final attrNode_return attrNode() throws RecognitionException {
        attrNode_return retval = new attrNode_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token S46 = null;
        Token EQ48 = null;
        nameNode_return nameNode47 = null;

        attrValue_return attrValue49 = null;

        Object S46_tree = null;
        Object EQ48_tree = null;
        RewriteRuleTokenStream stream_S = new RewriteRuleTokenStream(adaptor, "token S");
        RewriteRuleTokenStream stream_EQ = new RewriteRuleTokenStream(adaptor, "token EQ");
        RewriteRuleSubtreeStream stream_nameNode = new RewriteRuleSubtreeStream(adaptor, "rule nameNode");
        RewriteRuleSubtreeStream stream_attrValue = new RewriteRuleSubtreeStream(adaptor, "rule attrValue");
        try {
            S46 = (Token) match(input, 6, FOLLOW_S_in_attrNode429);
            stream_S.add(S46);

            pushFollow(FOLLOW_nameNode_in_attrNode431);
            nameNode47 = nameNode();

            state._fsp--;

            stream_nameNode.add(nameNode47.getTree());
            EQ48 = (Token) match(input, 7, FOLLOW_EQ_in_attrNode433);
            stream_EQ.add(EQ48);

            pushFollow(FOLLOW_attrValue_in_attrNode435);
            attrValue49 = attrValue();

            state._fsp--;

            stream_attrValue.add(attrValue49.getTree());

            retval.tree = root_0;
            RewriteRuleSubtreeStream stream_retval = new RewriteRuleSubtreeStream(adaptor, "token retval",
                    retval != null ? retval.tree : null);

            root_0 = adaptor.nil();

            Object root_1 = adaptor.nil();
            root_1 = adaptor.becomeRoot(adaptor.create(XMLParser.ATTRIBUTE, "ATTRIBUTE"), root_1);

            adaptor.addChild(root_1, stream_S.nextNode());
            adaptor.addChild(root_1, stream_nameNode.nextTree());
            adaptor.addChild(root_1, stream_EQ.nextNode());
            adaptor.addChild(root_1, stream_attrValue.nextTree());

            adaptor.addChild(root_0, root_1);

            retval.tree = root_0;

            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    public static class nameNode_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final nameNode_return nameNode() throws RecognitionException {
        nameNode_return retval = new nameNode_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token NAME50 = null;

        Object NAME50_tree = null;

        try {
            root_0 = adaptor.nil();

            NAME50 = (Token) match(input, 12, FOLLOW_NAME_in_nameNode455);
            NAME50_tree = adaptor.create(NAME50);
            adaptor.addChild(root_0, NAME50_tree);

            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    public static class versionAttrNode_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final versionAttrNode_return versionAttrNode() throws RecognitionException {
        versionAttrNode_return retval = new versionAttrNode_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token S51 = null;
        Token VERSION52 = null;
        Token EQ53 = null;
        attrValue_return attrValue54 = null;

        Object S51_tree = null;
        Object VERSION52_tree = null;
        Object EQ53_tree = null;
        RewriteRuleTokenStream stream_VERSION = new RewriteRuleTokenStream(adaptor, "token VERSION");
        RewriteRuleTokenStream stream_S = new RewriteRuleTokenStream(adaptor, "token S");
        RewriteRuleTokenStream stream_EQ = new RewriteRuleTokenStream(adaptor, "token EQ");
        RewriteRuleSubtreeStream stream_attrValue = new RewriteRuleSubtreeStream(adaptor, "rule attrValue");
        try {
            S51 = (Token) match(input, 6, FOLLOW_S_in_versionAttrNode461);
            stream_S.add(S51);

            VERSION52 = (Token) match(input, 19, FOLLOW_VERSION_in_versionAttrNode463);
            stream_VERSION.add(VERSION52);

            EQ53 = (Token) match(input, 7, FOLLOW_EQ_in_versionAttrNode465);
            stream_EQ.add(EQ53);

            pushFollow(FOLLOW_attrValue_in_versionAttrNode467);
            attrValue54 = attrValue();

            state._fsp--;

            stream_attrValue.add(attrValue54.getTree());

            retval.tree = root_0;
            RewriteRuleSubtreeStream stream_retval = new RewriteRuleSubtreeStream(adaptor, "token retval",
                    retval != null ? retval.tree : null);

            root_0 = adaptor.nil();

            Object root_1 = adaptor.nil();
            root_1 = adaptor.becomeRoot(adaptor.create(XMLParser.ATTRIBUTE, "ATTRIBUTE"), root_1);

            adaptor.addChild(root_1, stream_S.nextNode());
            adaptor.addChild(root_1, stream_VERSION.nextNode());
            adaptor.addChild(root_1, stream_EQ.nextNode());
            adaptor.addChild(root_1, stream_attrValue.nextTree());

            adaptor.addChild(root_0, root_1);

            retval.tree = root_0;

            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    public static class encodingAttrNode_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final encodingAttrNode_return encodingAttrNode() throws RecognitionException {
        encodingAttrNode_return retval = new encodingAttrNode_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token S55 = null;
        Token ENCODING56 = null;
        Token EQ57 = null;
        attrValue_return attrValue58 = null;

        Object S55_tree = null;
        Object ENCODING56_tree = null;
        Object EQ57_tree = null;
        RewriteRuleTokenStream stream_ENCODING = new RewriteRuleTokenStream(adaptor, "token ENCODING");
        RewriteRuleTokenStream stream_S = new RewriteRuleTokenStream(adaptor, "token S");
        RewriteRuleTokenStream stream_EQ = new RewriteRuleTokenStream(adaptor, "token EQ");
        RewriteRuleSubtreeStream stream_attrValue = new RewriteRuleSubtreeStream(adaptor, "rule attrValue");
        try {
            S55 = (Token) match(input, 6, FOLLOW_S_in_encodingAttrNode487);
            stream_S.add(S55);

            ENCODING56 = (Token) match(input, 20, FOLLOW_ENCODING_in_encodingAttrNode489);
            stream_ENCODING.add(ENCODING56);

            EQ57 = (Token) match(input, 7, FOLLOW_EQ_in_encodingAttrNode491);
            stream_EQ.add(EQ57);

            pushFollow(FOLLOW_attrValue_in_encodingAttrNode493);
            attrValue58 = attrValue();

            state._fsp--;

            stream_attrValue.add(attrValue58.getTree());

            retval.tree = root_0;
            RewriteRuleSubtreeStream stream_retval = new RewriteRuleSubtreeStream(adaptor, "token retval",
                    retval != null ? retval.tree : null);

            root_0 = adaptor.nil();

            Object root_1 = adaptor.nil();
            root_1 = adaptor.becomeRoot(adaptor.create(XMLParser.ATTRIBUTE, "ATTRIBUTE"), root_1);

            adaptor.addChild(root_1, stream_S.nextNode());
            adaptor.addChild(root_1, stream_ENCODING.nextNode());
            adaptor.addChild(root_1, stream_EQ.nextNode());
            adaptor.addChild(root_1, stream_attrValue.nextTree());

            adaptor.addChild(root_0, root_1);

            retval.tree = root_0;

            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    public static class standaloneAttrNode_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final standaloneAttrNode_return standaloneAttrNode() throws RecognitionException {
        standaloneAttrNode_return retval = new standaloneAttrNode_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token S59 = null;
        Token STANDALONE60 = null;
        Token EQ61 = null;
        attrValue_return attrValue62 = null;

        Object S59_tree = null;
        Object STANDALONE60_tree = null;
        Object EQ61_tree = null;
        RewriteRuleTokenStream stream_S = new RewriteRuleTokenStream(adaptor, "token S");
        RewriteRuleTokenStream stream_STANDALONE = new RewriteRuleTokenStream(adaptor, "token STANDALONE");
        RewriteRuleTokenStream stream_EQ = new RewriteRuleTokenStream(adaptor, "token EQ");
        RewriteRuleSubtreeStream stream_attrValue = new RewriteRuleSubtreeStream(adaptor, "rule attrValue");
        try {
            S59 = (Token) match(input, 6, FOLLOW_S_in_standaloneAttrNode513);
            stream_S.add(S59);

            STANDALONE60 = (Token) match(input, 21, FOLLOW_STANDALONE_in_standaloneAttrNode515);
            stream_STANDALONE.add(STANDALONE60);

            EQ61 = (Token) match(input, 7, FOLLOW_EQ_in_standaloneAttrNode517);
            stream_EQ.add(EQ61);

            pushFollow(FOLLOW_attrValue_in_standaloneAttrNode519);
            attrValue62 = attrValue();

            state._fsp--;

            stream_attrValue.add(attrValue62.getTree());

            retval.tree = root_0;
            RewriteRuleSubtreeStream stream_retval = new RewriteRuleSubtreeStream(adaptor, "token retval",
                    retval != null ? retval.tree : null);

            root_0 = adaptor.nil();

            Object root_1 = adaptor.nil();
            root_1 = adaptor.becomeRoot(adaptor.create(XMLParser.ATTRIBUTE, "ATTRIBUTE"), root_1);

            adaptor.addChild(root_1, stream_S.nextNode());
            adaptor.addChild(root_1, stream_STANDALONE.nextNode());
            adaptor.addChild(root_1, stream_EQ.nextNode());
            adaptor.addChild(root_1, stream_attrValue.nextTree());

            adaptor.addChild(root_0, root_1);

            retval.tree = root_0;

            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    public static class attrValue_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final attrValue_return attrValue() throws RecognitionException {
        attrValue_return retval = new attrValue_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token set63 = null;

        Object set63_tree = null;

        try {
            root_0 = adaptor.nil();

            set63 = input.LT(1);
            if (input.LA(1) >= 8 && input.LA(1) <= 9) {
                input.consume();
                adaptor.addChild(root_0, adaptor.create(set63));

                state.errorRecovery = false;
            } else {
                final MismatchedSetException mse = new MismatchedSetException(null, input);
                throw mse;
            }

            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    public static class piNode_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final piNode_return piNode() throws RecognitionException {
        piNode_return retval = new piNode_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token START_PI64 = null;
        Token NAME65 = null;
        Token S66 = null;
        Token END_PI67 = null;

        Object START_PI64_tree = null;
        Object NAME65_tree = null;
        Object S66_tree = null;
        Object END_PI67_tree = null;
        RewriteRuleTokenStream stream_END_PI = new RewriteRuleTokenStream(adaptor, "token END_PI");
        RewriteRuleTokenStream stream_NAME = new RewriteRuleTokenStream(adaptor, "token NAME");
        RewriteRuleTokenStream stream_START_PI = new RewriteRuleTokenStream(adaptor, "token START_PI");
        RewriteRuleTokenStream stream_S = new RewriteRuleTokenStream(adaptor, "token S");
        try {
            START_PI64 = (Token) match(input, 16, FOLLOW_START_PI_in_piNode553);
            stream_START_PI.add(START_PI64);

            NAME65 = (Token) match(input, 12, FOLLOW_NAME_in_piNode555);
            stream_NAME.add(NAME65);

            int alt22 = 2;
            int LA22_0 = input.LA(1);
            if (LA22_0 == 6) {
                alt22 = 1;
            }
            switch (alt22) {
            case 1:

            {
                S66 = (Token) match(input, 6, FOLLOW_S_in_piNode557);
                stream_S.add(S66);

            }
                break;

            }

            END_PI67 = (Token) match(input, 17, FOLLOW_END_PI_in_piNode560);
            stream_END_PI.add(END_PI67);

            retval.tree = root_0;
            RewriteRuleSubtreeStream stream_retval = new RewriteRuleSubtreeStream(adaptor, "token retval",
                    retval != null ? retval.tree : null);

            root_0 = adaptor.nil();

            Object root_1 = adaptor.nil();
            root_1 = adaptor.becomeRoot(adaptor.create(XMLParser.PI, "PI"), root_1);

            adaptor.addChild(root_1, stream_NAME.nextNode());
            if (stream_S.hasNext()) {
                adaptor.addChild(root_1, stream_S.nextNode());
            }
            stream_S.reset();

            adaptor.addChild(root_0, root_1);

            retval.tree = root_0;

            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    public static class commentNode_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final commentNode_return commentNode() throws RecognitionException {
        commentNode_return retval = new commentNode_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token COMMENT_TEXT68 = null;

        Object COMMENT_TEXT68_tree = null;

        try {
            root_0 = adaptor.nil();

            COMMENT_TEXT68 = (Token) match(input, 14, FOLLOW_COMMENT_TEXT_in_commentNode578);
            COMMENT_TEXT68_tree = adaptor.create(COMMENT_TEXT68);
            adaptor.addChild(root_0, COMMENT_TEXT68_tree);

            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    public static class cdataNode_return extends ParserRuleReturnScope {
        Object tree;

        @Override
        public Object getTree() {
            return tree;
        }
    }

    public final cdataNode_return cdataNode() throws RecognitionException {
        cdataNode_return retval = new cdataNode_return();
        retval.start = input.LT(1);

        Object root_0 = null;

        Token CDATA_TEXT69 = null;

        Object CDATA_TEXT69_tree = null;

        try {
            root_0 = adaptor.nil();

            CDATA_TEXT69 = (Token) match(input, 15, FOLLOW_CDATA_TEXT_in_cdataNode584);
            CDATA_TEXT69_tree = adaptor.create(CDATA_TEXT69);
            adaptor.addChild(root_0, CDATA_TEXT69_tree);

            retval.stop = input.LT(-1);

            retval.tree = adaptor.rulePostProcessing(root_0);
            adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        } catch (final RecognitionException re) {
            reportError(re);
            recover(input, re);
            retval.tree = adaptor.errorNode(input, retval.start, input.LT(-1), re);
        }
        return retval;
    }

    protected DFA14 dfa14 = new DFA14(this);

    class DFA14 extends DFA {
        public DFA14(final BaseRecognizer recognizer) {
            this.recognizer = recognizer;
            decisionNumber = 14;
            eot = XMLParser.DFA14_eot;
            eof = XMLParser.DFA14_eof;
            min = XMLParser.DFA14_min;
            max = XMLParser.DFA14_max;
            accept = XMLParser.DFA14_accept;
            special = XMLParser.DFA14_special;
            transition = XMLParser.DFA14_transition;
        }

        @Override
        public String getDescription() {
            return "50:1: elementNode : ( emptyElement | startTag ( content )* endTag -> ^( startTag ( content )* endTag ) );";
        }
    }

    static final String DFA14_eotS = "\t\uffff";

    static final String DFA14_eofS = "\t\uffff";

    static final String DFA14_minS = "\u0001\u0018\u0001\f\u0001\u0006\u0001\f\u0002\uffff\u0001\u0007\u0001\b\u0001\u0006";

    static final String DFA14_maxS = "\u0001\u0018\u0001\f\u0002\u0019\u0002\uffff\u0001\u0007\u0001\t\u0001\u0019";

    static final String DFA14_acceptS = "\u0004\uffff\u0001\u0002\u0001\u0001\u0003\uffff";

    static final String DFA14_specialS = "\t\uffff}>";

    static final String[] DFA14_transitionS = { "\u0001\u0001", "\u0001\u0002",
            "\u0001\u0003\u0010\uffff\u0001\u0005\u0001\uffff\u0001\u0004",
            "\u0001\u0006\n\uffff\u0001\u0005\u0001\uffff\u0001\u0004", "", "",
            "\u0001\u0007", "\u0002\b",
            "\u0001\u0003\u0010\uffff\u0001\u0005\u0001\uffff\u0001\u0004", };

    static final short[] DFA14_eot = DFA.unpackEncodedString(XMLParser.DFA14_eotS);

    static final short[] DFA14_eof = DFA.unpackEncodedString(XMLParser.DFA14_eofS);

    static final char[] DFA14_min = DFA
            .unpackEncodedStringToUnsignedChars(XMLParser.DFA14_minS);

    static final char[] DFA14_max = DFA
            .unpackEncodedStringToUnsignedChars(XMLParser.DFA14_maxS);

    static final short[] DFA14_accept = DFA.unpackEncodedString(XMLParser.DFA14_acceptS);

    static final short[] DFA14_special = DFA.unpackEncodedString(XMLParser.DFA14_specialS);

    static final short[][] DFA14_transition;

    static {
        final int numStates = XMLParser.DFA14_transitionS.length;
        DFA14_transition = new short[numStates][];
        for (int i = 0; i < numStates; i++) {
            XMLParser.DFA14_transition[i] = DFA.unpackEncodedString(XMLParser.DFA14_transitionS[i]);
        }
    }

    public static final BitSet FOLLOW_BYTE_ORDER_MARK_in_documentNode119 = new BitSet(new long[] { 16859232 });

    public static final BitSet FOLLOW_xmldecl_in_documentNode122 = new BitSet(new long[] { 16859232 });

    public static final BitSet FOLLOW_misc_in_documentNode127 = new BitSet(new long[] { 16859232 });

    public static final BitSet FOLLOW_doctypeNode_in_documentNode131 = new BitSet(new long[] { 16859232 });

    public static final BitSet FOLLOW_misc_in_documentNode135 = new BitSet(new long[] { 16859232 });

    public static final BitSet FOLLOW_elementNode_in_documentNode140 = new BitSet(new long[] { 81984 });

    public static final BitSet FOLLOW_misc_in_documentNode144 = new BitSet(new long[] { 81984 });

    public static final BitSet FOLLOW_EOF_in_documentNode147 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_S_in_misc183 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_piNode_in_misc187 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_commentNode_in_misc191 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_START_PI_in_xmldecl198 = new BitSet(new long[] { 262144 });

    public static final BitSet FOLLOW_XML_in_xmldecl200 = new BitSet(new long[] { 64 });

    public static final BitSet FOLLOW_versionAttrNode_in_xmldecl202 = new BitSet(new long[] { 131136 });

    public static final BitSet FOLLOW_encodingAttrNode_in_xmldecl204 = new BitSet(new long[] { 131136 });

    public static final BitSet FOLLOW_standaloneAttrNode_in_xmldecl207 = new BitSet(new long[] { 131136 });

    public static final BitSet FOLLOW_S_in_xmldecl210 = new BitSet(new long[] { 131072 });

    public static final BitSet FOLLOW_END_PI_in_xmldecl213 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_DOCTYPE_in_doctypeNode237 = new BitSet(new long[] { 4160 });

    public static final BitSet FOLLOW_S_in_doctypeNode239 = new BitSet(new long[] { 4096 });

    public static final BitSet FOLLOW_NAME_in_doctypeNode242 = new BitSet(new long[] { 100663296 });

    public static final BitSet FOLLOW_charDataNode_in_doctypeNode244 = new BitSet(new long[] { 33554432 });

    public static final BitSet FOLLOW_GT_in_doctypeNode247 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_emptyElement_in_elementNode267 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_startTag_in_elementNode284 = new BitSet(new long[] { 88195168 });

    public static final BitSet FOLLOW_content_in_elementNode286 = new BitSet(new long[] { 88195168 });

    public static final BitSet FOLLOW_endTag_in_elementNode289 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_LT_in_emptyElement306 = new BitSet(new long[] { 4096 });

    public static final BitSet FOLLOW_nameNode_in_emptyElement308 = new BitSet(new long[] { 8388672 });

    public static final BitSet FOLLOW_attrList_in_emptyElement310 = new BitSet(new long[] { 8388672 });

    public static final BitSet FOLLOW_S_in_emptyElement313 = new BitSet(new long[] { 8388608 });

    public static final BitSet FOLLOW_SLGT_in_emptyElement316 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_LT_in_startTag336 = new BitSet(new long[] { 4096 });

    public static final BitSet FOLLOW_nameNode_in_startTag338 = new BitSet(new long[] { 33554496 });

    public static final BitSet FOLLOW_attrList_in_startTag340 = new BitSet(new long[] { 33554496 });

    public static final BitSet FOLLOW_S_in_startTag343 = new BitSet(new long[] { 33554432 });

    public static final BitSet FOLLOW_GT_in_startTag346 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_LTSL_in_endTag366 = new BitSet(new long[] { 4096 });

    public static final BitSet FOLLOW_nameNode_in_endTag368 = new BitSet(new long[] { 33554496 });

    public static final BitSet FOLLOW_S_in_endTag370 = new BitSet(new long[] { 33554432 });

    public static final BitSet FOLLOW_GT_in_endTag373 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_elementNode_in_content392 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_cdataNode_in_content396 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_piNode_in_content400 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_commentNode_in_content404 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_charDataNode_in_content408 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_CHARACTER_DATA_in_charDataNode415 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_attrNode_in_attrList422 = new BitSet(new long[] { 66 });

    public static final BitSet FOLLOW_S_in_attrNode429 = new BitSet(new long[] { 4096 });

    public static final BitSet FOLLOW_nameNode_in_attrNode431 = new BitSet(new long[] { 128 });

    public static final BitSet FOLLOW_EQ_in_attrNode433 = new BitSet(new long[] { 768 });

    public static final BitSet FOLLOW_attrValue_in_attrNode435 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_NAME_in_nameNode455 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_S_in_versionAttrNode461 = new BitSet(new long[] { 524288 });

    public static final BitSet FOLLOW_VERSION_in_versionAttrNode463 = new BitSet(new long[] { 128 });

    public static final BitSet FOLLOW_EQ_in_versionAttrNode465 = new BitSet(new long[] { 768 });

    public static final BitSet FOLLOW_attrValue_in_versionAttrNode467 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_S_in_encodingAttrNode487 = new BitSet(new long[] { 1048576 });

    public static final BitSet FOLLOW_ENCODING_in_encodingAttrNode489 = new BitSet(new long[] { 128 });

    public static final BitSet FOLLOW_EQ_in_encodingAttrNode491 = new BitSet(new long[] { 768 });

    public static final BitSet FOLLOW_attrValue_in_encodingAttrNode493 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_S_in_standaloneAttrNode513 = new BitSet(new long[] { 2097152 });

    public static final BitSet FOLLOW_STANDALONE_in_standaloneAttrNode515 = new BitSet(new long[] { 128 });

    public static final BitSet FOLLOW_EQ_in_standaloneAttrNode517 = new BitSet(new long[] { 768 });

    public static final BitSet FOLLOW_attrValue_in_standaloneAttrNode519 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_set_in_attrValue0 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_START_PI_in_piNode553 = new BitSet(new long[] { 4096 });

    public static final BitSet FOLLOW_NAME_in_piNode555 = new BitSet(new long[] { 131136 });

    public static final BitSet FOLLOW_S_in_piNode557 = new BitSet(new long[] { 131072 });

    public static final BitSet FOLLOW_END_PI_in_piNode560 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_COMMENT_TEXT_in_commentNode578 = new BitSet(new long[] { 2 });

    public static final BitSet FOLLOW_CDATA_TEXT_in_cdataNode584 = new BitSet(new long[] { 2 });
}
