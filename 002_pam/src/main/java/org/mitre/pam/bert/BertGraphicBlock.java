package org.mitre.pam.bert;

import java.awt.MenuItem;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import org.mitre.pam.util.draw.Block;
import org.mitre.pam.util.draw.BlockGroup;
import org.mitre.pam.util.pdifHashtables.NodeEditor;
import org.mitre.pam.util.pdifHashtables.ParentServices;

final class BertGraphicBlock extends Block implements WindowListener {
    private BertPDIFNode pNode = null;
    private NodeEditor nodeEditor;
    private boolean onScreen;

    
    /** A menu item for this block, enabled while the block is off the screen.
     */
    private MenuItem menuItem;
    
    private static ParentServices parentServices;
    /** All graphic nodes share the same BlockGroup */
    static BlockGroup blockGroup = new BlockGroup();

    public BertGraphicBlock(BertPDIFNode pNode) {
        super();
        setBlockGroup(blockGroup);
        this.pNode = pNode;
        pNode.setGraphicNode(this);
        setKind(pNode.getType());
        setEnabled(pNode.isEnabled());
        //set the original x and y values
        if (pNode.hasPos()) {
            setOnce(pNode.xPos(), pNode.yPos(), pNode.getName());
        } else {
            //if layout hasn't been loaded, no positions are set
            //just put them in the upper left
            setOnce(5, 5, pNode.getName());
        }
        menuItem = new MenuItem(pNode.getName());
        menuItem.setEnabled(false);
    }
    
    public static void setParentServices(ParentServices parentServices) {
        BertGraphicBlock.parentServices = parentServices;
    }
    
    public MenuItem getMenuItem() {
        return menuItem;
    }
    
    public boolean disabled() {
        return !pNode.isEnabled();
    }
    
    public void updatePresentation() {
        setEnabled(pNode.isEnabled());
        setName(pNode.getName());
        menuItem.setLabel(pNode.getName());
        setKind(pNode.getType());
        setHasInputs(pNode.hasInputs());
        setHasOutputs(pNode.hasOutputs());
    }

    public BertPDIFNode getData() {
        return pNode;
    }

    public void setData(BertPDIFNode pNode) {
        this.pNode = pNode;
    }

    public String toString() {
        return new StringBuffer("BertGraphicBlock ").append(getName()).toString();
    }
    
    public synchronized void editProperties() {
        if (nodeEditor == null) {
            nodeEditor = new NodeEditor(getData(), parentServices);
            nodeEditor.addWindowListener(this);
        } else {
            nodeEditor.show();
            nodeEditor.toFront();
        }
    }
    
    public void windowOpened(WindowEvent e) {
    }
    
    public void windowClosing(WindowEvent e) {
    }
    
    public void windowClosed(WindowEvent e) {
        nodeEditor.removeWindowListener(this);
        nodeEditor = null;
    }
    
    public void windowIconified(WindowEvent e) {
    }
    
    public void windowDeiconified(WindowEvent e) {
    }
    
    public void windowActivated(WindowEvent e) {
    }
    
    public void windowDeactivated(WindowEvent e) {
    }

    public boolean isOwnedBy(String testOwner) {
        return pNode.isOwnedBy(testOwner);
    }
    
    public boolean isOwned() {
        return pNode.isOwned();
    }
    
    /** Whether this node is placed on the screen. */
    public boolean isOnScreen() {
        return onScreen;
    }
    
    /** Tell the block if it is on the screen.
     * If this is false, the node's layout position is withdrawn.
     */
    public void setOnScreen(boolean onScreen) {
        this.onScreen = onScreen;
        if (!onScreen) {
            //drop its position from the layout
            pNode.withdrawFromLayout();
        }
        menuItem.setEnabled(!onScreen);
    }
    
    public void setPos(int x, int y) {
        super.setPos(x, y);
        pNode.setPos(x, y);
    }
    
    public void setPosFromPDIF() {
        super.setPos(pNode.xPos(), pNode.yPos());
    }
}
