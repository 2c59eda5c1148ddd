package org.mitre.pdif.eventParser;

import java.io.IOException;
import java.io.Reader;

/**
 *  ParseEvent3 translates a stream of PDIF characters into a pull model for
 *  events used to read information about Nodes and Connections.
 *<p>
 *  This class is a pull model parser.  After a ParseEvent object is
 *  created, the method next() must be called to get the first
 *  event, and next must be called again each time the next event is
 *  required.  The eventType field of the object will be set when
 *  next() returns to indicate what kind of event occured.
 *
 * @invariant eventType contains the constant value for the latest event
 */
public class ParseEvent3 {
    /**
     *  Indication that the end of the document has been reached.
     *  Returned by next() and stored in eventType.
     */
    public static final int EOF = 19;

    /**
     *  Indication that a node has been parsed.  An event of this type
     *  means that the node field describes the Node that was found.
     */
    public static final int NODE_ENTER = 20;

    /**
     *  Indication that the end of a node has been reached.
     *  The attribute field is null.
     */
    public static final int NODE_LEAVE = 21;

    /**
     *  Indication that another attribute on a node has been parsed.
     *  The attribute field contains all of the attribute.
     */
    public static final int NODE_ATTRIBUTE = 22;

    /**
     *  Indication that a connector has been parsed.  An event of this type
     *  means that the connectorEnds field describes the connector that was
     *  found.
     */
    public static final int CONNECTOR = 23;

    /**
     *  Indication that a nonnode has been parsed.
     *  The node field describes it.
     */
    public static final int NON_NODE = 24;

    /**
     *  Indication that a nonconnector has been parsed.
     *  The connectorEnds field describes it.
     */
    public static final int NON_CONNECTOR = 25;

    /**
     *  Indication that an attribute on the PDIF header has been parsed.
     *  The attribute field contains all of the attribute.
     */
    public static final int HEADER_ATTRIBUTE = 26;

    /**
     *  Indication that the end of a PDIF block has been reached.
     */
    public static final int END_OF_PDIF_BLOCK = 27;

    /**
     *This field is set each time next() is called.  It
     *  indicates what type of token was the one parsed.
     */
    public int eventType;

    /**
     *  This is the Node found in the latest event.  If eventType == NODE_ENTER
     * or NON_NODE then node will describe the node. After a header block
     * starts, node describes the header of the current PDIF document.
     */
    public Node node;

    /**
     * This is the Attribute found in the latest event.  If eventType == NODE_ATTRIBUTE
     * or HEADER_ATTRIBUTE then attribute will describe the attribute. It is reset
     * to null when a node starts and when a node ends.
     */
    public Attribute attribute;

    /**
     * These are the ConnectorEnds found in the latest event.  If eventType == CONNECTOR
     * or NON_CONNECTOR then connectorEnds will describe the connector.
     */
    public ConnectorEnd[] connectorEnds;

    /** PDIF document block currently in. */
    private static final int IN_PDIF = 9;
    /**
     * Shares the value 9 with IN_PDIF, so being inside the PDIF block and being inside its header
     * are one state. next() restores IN_HEADER after every depth-2 block closes, and tests for it
     * at the closing root.
     */
    private static final int IN_HEADER = 9;
    private static final int IN_NODE = 10;
    private static final int IN_CONNECTOR = 12;
    private static final int IN_NON_NODE = 13;
    private static final int IN_NON_CONNECTOR = 14;
    private static final int IN_META = 15;

    /**
     * Entered when a depth-1 element closes. In this state, starts at depth 3 fall to the default
     * branch and are skipped.
     */
    private static final int NOWHERE = 0;

    /** Block currently in. */
    private int inWhere = NOWHERE;

    /** Store first argument of a connector until we know it is a connector */
    private ConnectorEnd outerMost = null;

    /** embedded in a ParseEvent2 to do most of the work */
    ParseEvent2 parse2;


    //======================== CONSTRUCTOR ================================

    /**
     * Create a new parser event object. This needs to be passed a
     * Reader containing a single PDIF Collection Document.
     */
    public ParseEvent3 (Reader inStream)
        {
        parse2 = new ParseEvent2 (inStream);
        // Start in the PDIF-block state, which is the same value as IN_HEADER.
        inWhere = IN_PDIF;
        }



    //======================== PUBLIC METHODS ============================

    /**
     * The next() method finds the next data token in the PDIF
     * document and returns its event type, which is also stored in
     * eventType. At the end of the document EOF is returned.
     */
    public int next()
        throws BadPDIFException, IOException
        {
        int parse2Event, commentLevel = 0;

      // Keeps pulling parse2 events until one maps to an event of this class. parse2 events other
      // than 1, 2 and 3 are ignored.
      loop: do {
            parse2Event = parse2.next ();

            switch (parse2Event)
                {
                default:
                    continue loop;

                case 1: // end of input
                    return eventType = EOF;

                case 2: // start of an element
                    // Depth 1 is the root, 2 a block such as node or connector, 3 an item inside a
                    // block, and 4 an item's attribute or a connector's second end. Starts deeper
                    // than 5 are ignored without being skipped.
                    switch (parse2.depth)
                        {
                        default:
                            continue loop;

                        // Any root element other than pdif is skipped whole, and inWhere keeps its
                        // previous value.
                        case 1:
                            // <pdif version=... signals the start of a document
                            if (parse2.arg1.equals ("pdif"))
                                inWhere = IN_HEADER;
                            else
                                skipThisLevel();
                            continue loop;

                        // Names not listed here leave inWhere unchanged, so their children are
                        // handled by the previous state, normally IN_HEADER after a closed block.
                        // A header block starts a fresh Node named "header", which stays in node
                        // until a node or nonnode item replaces it.
                        case 2:
                            // check for <node ..., <connector ..., <nonnode ..., <nonconnector ...,
                            // <meta> or <header ...>
                            if (parse2.arg1.equals ("node"))
                                { inWhere = IN_NODE;  attribute = null; }
                            else if (parse2.arg1.equals ("connector"))
                                { inWhere = IN_CONNECTOR; }
                            else if (parse2.arg1.equals ("meta"))
                                { inWhere = IN_META; }
                            else if (parse2.arg1.equals ("nonnode"))
                                { inWhere = IN_NON_NODE; }
                            else if (parse2.arg1.equals ("nonconnector"))
                                { inWhere = IN_NON_CONNECTOR; }
                            else if (parse2.arg1.equals ("header"))
                                { node = new Node ("header", ""); inWhere = IN_HEADER; }
                            continue loop;

                        // IN_META has no case here, so every item of a meta block falls to default
                        // and is skipped.
                        case 3:
                            // check for nodes, connectors, etc.
                            // arg1 = name, arg2 = any second arg
                            switch (inWhere)
                                {
                                default:
                                    skipThisLevel();
                                    continue loop;

                                case IN_HEADER:
                                    // <header ...><foo>val</foo> ...
                                    attribute = new Attribute (parse2.arg1, parse2.multiValues);
                                    // Header attributes take every value parse2 collected, not
                                    // just arg2.
                                    return eventType = HEADER_ATTRIBUTE;

                                case IN_NODE:
                                    // <node ...><foo>val</foo> ...
                                    node = new Node (parse2.arg1, parse2.arg2);
                                    // node is replaced for each item. attribute keeps its last
                                    // value until a node block starts or NODE_LEAVE is raised.
                                    eventType = NODE_ENTER;
                                    return NODE_ENTER;

                                case IN_NON_NODE:
                                    // <nonnode idType><foo>val</foo> ...
                                    node = new Node (parse2.arg1, parse2.arg2);
                                    eventType = NON_NODE;
                                    return NON_NODE;

                                case IN_CONNECTOR:
                                case IN_NON_CONNECTOR:
                                    // <connector kindRole><eitherEndKindRole container=id>
                                    connectorEnds = new ConnectorEnd[2];
                                    // The first end is held until a depth-4 child arrives. An item
                                    // with no such child produces no event and leaves
                                    // connectorEnds unfilled.
                                    outerMost = new ConnectorEnd (parse2.arg1, parse2.arg2, "container");
                                    continue loop;
                                }

                        case 4:
                            // check for a node attribute
                            switch (inWhere)
                                {
                                case IN_NODE:
                                    // <node ...><foo>val</foo> ... or <foo container=id>
                                    attribute = new Attribute (parse2.arg1, parse2.multiValues);
                                    eventType = NODE_ATTRIBUTE;
                                    return NODE_ATTRIBUTE;

                                case IN_CONNECTOR:
                                    // <connector kindRole><eitherEndKindRole container=id><contained ...
                                    {
                                    ConnectorEnd ce = new ConnectorEnd (parse2.arg1, parse2.arg2, "contained");
                                    // Ends are ordered by kindRole so that slot 0 holds the
                                    // smaller one: outer "b" and contained "a" give [a, b]. On a
                                    // tie the contained end takes slot 0.
                                    if (ce.kindRole.compareTo (outerMost.kindRole) > 0)
                                        { connectorEnds[0] = outerMost; connectorEnds[1] = ce; }
                                    else
                                        { connectorEnds[1] = outerMost; connectorEnds[0] = ce; }
                                    // A further depth-4 child in the same item refills this same
                                    // array. Callers that keep connectorEnds across calls to
                                    // next() must copy it.
                                    eventType = CONNECTOR;
                                    return CONNECTOR;
                                    }

                                case IN_NON_CONNECTOR:
                                    // <nonconnector kindRole><eitherEndKindRole container=id><contained ...
                                    {
                                    ConnectorEnd cd = new ConnectorEnd (parse2.arg1, parse2.arg2, "contained");
                                    // Same ordering rule as for connectors.
                                    if (cd.kindRole.compareTo (outerMost.kindRole) > 0)
                                        { connectorEnds[0] = outerMost; connectorEnds[1] = cd;  }
                                    else
                                        { connectorEnds[1] = outerMost; connectorEnds[0] = cd;  }
                                    eventType = NON_CONNECTOR;
                                    return NON_CONNECTOR;
                                    }

                                // Depth-4 children of header, nonnode and meta items, and of
                                // unlisted blocks, are skipped.
                                default:
                                    // comment out the rest of the node or connector
                                    skipThisLevel();
                                    continue loop;
                                }

                        // Starts at depth 5 are skipped along with their contents.
                        case 5:
                            // anything nested this deep is skipped
                            skipThisLevel();
                            continue loop;
                        }

                case 3: // end of an element
                    switch (parse2.depth)
                        {
                        default:
                            continue loop;

                        // Only a closing root seen in the PDIF/header state raises
                        // END_OF_PDIF_BLOCK. Either way the state drops to NOWHERE, so later
                        // content is not read as PDIF until another pdif root starts.
                        case 1:
                            // </pdif> signals the end of the document
                            if (inWhere == IN_HEADER)
                                { inWhere = NOWHERE; eventType = END_OF_PDIF_BLOCK; return END_OF_PDIF_BLOCK; }
                            inWhere = NOWHERE;
                            continue loop;

                        // Closing any depth-2 block returns to the PDIF/header state. node is not
                        // cleared.
                        case 2:
                            // <node ...><foo>val</foo> ...</node>
                            inWhere = IN_HEADER;
                            continue loop;

                        // NODE_LEAVE fires when the depth-3 item inside a node block closes,
                        // pairing with its NODE_ENTER. Other depth-3 ends raise no event.
                        case 3:
                            // <node ...><foo>val</foo> ... </node>
                            if (inWhere == IN_NODE)
                                { attribute = null; eventType = NODE_LEAVE; return NODE_LEAVE; }
                            continue loop;
                        }
                }

              } while (true);
        }


    // ParseEvent3.throwError
    //
    //     Throws a BadPDIFException with the given message.
    //
    private void throwError (String msg)
        throws BadPDIFException
        {
        // Always throws; never returns normally.
        throw new BadPDIFException (msg);
        }


    // ParseEvent3.skipThisLevel
    //
    //     Called when we discover that we are parsing information that we
    // don't need to parse, we say that we are in a comment so the Level 2 parser
    // will ignore the text up to the end of the block.
    //
    private void skipThisLevel()
        {
        // Puts parse2 in comment mode so that it ignores input to the end of this block. Both of
        // its depth counters also drop by one, so the skipped start no longer counts toward depth.
        parse2.commentLevel = 1;
        parse2.depth--;
        parse2.currentDepth--;
        }

    } // class ParseEvent3
