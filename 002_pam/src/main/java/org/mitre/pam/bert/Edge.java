/*
 * Pairs a BlockConnector drawn between two blocks with the PDIFConn it stands for; setData lets
 * the same drawn edge point at another connection.
 */
package org.mitre.pam.bert;

import org.mitre.pam.util.draw.Block;
import org.mitre.pam.util.draw.BlockConnector;
import org.mitre.pam.util.pdifHashtables.PDIFConn;

class Edge extends  BlockConnector {
    private PDIFConn data = null;
    
    public Edge(Block from, Block to, PDIFConn data) {
        super(from, to);
        this.data = data;
    }
    
    public PDIFConn getData() {
        return data;
    }
    
    public void setData(PDIFConn data) {
        this.data = data;
    }
}
