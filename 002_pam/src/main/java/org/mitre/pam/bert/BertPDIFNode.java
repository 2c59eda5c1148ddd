package org.mitre.pam.bert;

import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.util.pdifHashtables.IpamPDIFNode;

class BertPDIFNode extends IpamPDIFNode {
    
    /** the pointer to the related graphic object */
    BertGraphicBlock graphicNode;

    /** The layout id and the position property tags built from it. */
    String layoutId = "bertUnassigned";
    String xTag = "bertUnassigned_x";
    String yTag = "bertUnassigned_y";
    
    
    int autoPlaced;
    
    /** Tags built for the last layout id, reused while it stays the same. */
    static String lastLayoutId;
    static String lastMassagedId;
    static String lastXTag;
    static String lastYTag;
    

    /** Makes a new PDIF Node */
    BertPDIFNode(String type, String id, Reporter reporter) {
        super(type, id, reporter);
    }
    
    /** Makes a string without % or spaces.
     */
    private String massageName(String name) {
        if (name == null) {
            return null;
        }
        StringBuffer betterName = new StringBuffer(80);
        char c;
        int len = name.length();
        for (int i = 0; i < len; ++i) {
            c = name.charAt(i);
            if (c == ' ') {
                c = '_';
            } else if (c == '%') {
                c = '_';
            }
            betterName.append(c);
        }
        return betterName.toString();
    }
    
    /** Sets the layoutId. This is used to build the
     * x and y position tags for this node.
     */
    void setLayoutId(String layoutId) {
        //if this is the same as last time, reuse stuff
        if (lastLayoutId != layoutId) {
            //make new tags
            lastLayoutId = layoutId;
            lastMassagedId = massageName(layoutId);
            lastXTag = new StringBuffer("bert_")
                    .append(lastMassagedId).append("_x").toString();
            lastYTag = new StringBuffer("bert_")
                    .append(lastMassagedId).append("_y").toString();
        }
        this.layoutId = lastMassagedId;
        xTag = lastXTag;
        yTag = lastYTag;
    }


    void withdrawFromLayout() {
        removePropertyAndRemoteCopies(xTag);
        removePropertyAndRemoteCopies(yTag);
    }
    
    /** Put in the values for the layout as properties.
     */
    void setPos(int x, int y) {
        setProperty(xTag, Integer.toString(x));
        setProperty(yTag, Integer.toString(y));
    }


    int xPos() {
        return getIntegerProperty(xTag, 5);
    }

    int yPos() {
        return getIntegerProperty(yTag, 5);
    }
    
    /** Has layout information in pdif. */
    public boolean hasPos() {
        return super.getStringProperty(xTag, "") != "";
    }
    
    /** Removes layout information in pdif. */
    public void removePos() {
        removePropertyAndRemoteCopies(xTag);
        removePropertyAndRemoteCopies(yTag);
    }
    
    public void setGraphicNode(BertGraphicBlock graphicNode) {
        this.graphicNode = graphicNode;
    }
    
    public BertGraphicBlock getGraphicNode() {
        return graphicNode;
    }

    public void setName(String name) {
        super.setName(name);
        if (graphicNode == null) {
            throw new RuntimeException("got graphicNode==null");
        }
        graphicNode.updatePresentation();
    }
    
    public void copyAttributesNotConnections(BertPDIFNode otherNode) {
        super.copyAttributesNotConnections(otherNode);
        layoutId = otherNode.layoutId;
        xTag = otherNode.xTag;
        yTag = otherNode.yTag;
        super.metaData = otherNode.metaData;
    }

    public void touch() {
        super.touch();
        getGraphicNode().updatePresentation();
    }

}
