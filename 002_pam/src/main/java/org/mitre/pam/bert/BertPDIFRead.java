package org.mitre.pam.bert;

import java.io.Reader;

import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.util.pdifHashtables.PDIFNode;
import org.mitre.pam.util.pdifHashtables.PDIFRead;

class BertPDIFRead extends PDIFRead {

    String layoutId;
    public static String FROM = "from";
    public static String TO = "to";
    Reporter reporter;
    int inputBuildNumber;
    private boolean headersChecked;
    /** Indicates whether metadata is being used or not
     * for ALL the other objects in the tree.
     */
    private boolean useMetaData;

    
    /** Makes a new PDIF Reader for the given layout. */
    BertPDIFRead(Reader inStream, String layoutId, Reporter reporter) {
        super(inStream);
        this.reporter = reporter;
        this.layoutId = layoutId;
    }

    /** Makes a new BertPDIFNode together with its graphic block */
    public PDIFNode makeNewNode(String type, String id) {
        if (!headersChecked) {
            checkHeaderData();
        }
        if (type == null) {
            throw new IllegalArgumentException("type == null");
        }
        if (id == null) {
            throw new IllegalArgumentException("id == null");
        }
        BertPDIFNode bp = new BertPDIFNode(type, id, reporter);
        bp.setUseMetadata(useMetaData);
        bp.setLayoutId(layoutId);
        // the block registers itself with the node
        new BertGraphicBlock(bp);
        return bp;
    }

    /** Makes a new BertPDIFNode without a graphic block */
    public PDIFNode makeNewBaseNode(String type, String id) {
        if (!headersChecked) {
            checkHeaderData();
        }
        if (type == null) {
            throw new IllegalArgumentException("type == null");
        }
        if (id == null) {
            throw new IllegalArgumentException("id == null");
        }
        BertPDIFNode bp = new BertPDIFNode(type, id, reporter);
        bp.setUseMetadata(useMetaData);
        return bp;
    }
    
    private void checkHeaderData() {
        headersChecked = true;
        String buildVers = (String)headerAttributes.get("psvsnb");
        if (buildVers != null) {
            inputBuildNumber = 0;
            try {
                inputBuildNumber = Integer.parseInt(buildVers);
            } catch (Exception e) {
            }
        }
        //build 64 or newer has metadata
        if (inputBuildNumber >= 64) {
            useMetaData = true; //meta data saved
        }
    }
}
