package org.mitre.pam.util.draw;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.interfaces.Reporter;

/**
 * The DrawParent class is a Canvas that other DrawPanel classes extend.
 * DrawParent establishes a double-buffered object (to prevent the annoying
 * flicker that occurs painting over an un-cleared area).  Subclasses actually
 * draw on this buffered image.  DrawParent also has a separate thread which
 * does repaints every so often.
 */
public class DrawParent extends Canvas implements MouseMotionListener, MouseListener, Runnable {
    Reporter reporter;
    /**
     * Lines whose highlighted value equals this number get a second paint pass on top. Bumping the
     * number drops every earlier highlight at once, without touching those lines.
     */
    int highlightMagicNumber = 1;
    /**
     * Scratch list that paintImpl empties and refills on every paint.
     */
    Vector highlightLines = new Vector(20);
    boolean wasDragging;
    /**
     * mouseMoved acts at most once per 100 ms.
     */
    long nextUpdateTime;
    /**
     * Keyed and valued by the connector itself, so add() detects a duplicate through the key's
     * equals.
     */
    Hashtable lines = new Hashtable(500);
    /**
     * Keyed by block name, so a second block with the same name replaces the first.
     */
    Hashtable blocks = new Hashtable(500);
    /**
     * Union of the areas dirtied since the last repaint. Null means nothing is pending. Guarded by
     * lockCumulative.
     */
    Rectangle cumulativeRect;
    Label statusLine;
    /**
     * Blocks dropped after a drag, keyed by name. run() moves them, notifies listeners, then
     * clears the table.
     */
    Hashtable componentMoves = new Hashtable();
    boolean running = true;
    Block mousePressedOnBlock;
    boolean mouseIsDown;
    Block hilitedBlock;
    Thread refreshThread;
    private RubberBand rubberBand;
    private GhostBlock ghostBlock;
    private boolean inPaint;
    PopupMenu blockPopup;   // popup on block
    Block blockThatIsPoped;

    PopupMenu connectorPopup; // popup when user clicks right on a line
    BlockConnector connectorThatIsPoped;

    PopupMenu openAreaPopup; // no block or connector popped on
    int openAreaClickX;
    int openAreaClickY;

    Vector subscribers = new Vector();  // DrawListener objects

    private volatile Image offScreenImageArea;
    private boolean useOffScreen = true;
    private MediaTracker mediaTracker;
    Object lockCumulative = new Object();


    /**
     * Held while lines and the blocks' sources and sinks are walked or changed.
     */
    public Object manipulateLines = new Object();

    boolean processingMove;
    boolean processingMousePressed;
    boolean processingMouseClick;



    /**
     * If the canvas is not yet displayable, createImage returns null and paint draws straight to
     * the screen.
     */
    DrawParent() {
	setBackground(Color.white);
	addMouseMotionListener(this);
	addMouseListener(this);
	offScreenImageArea = createImage(400, 400);

	refreshThread = new Thread(this, "drawRefresh");
	// Daemon, so the refresh thread never keeps the VM alive; priority 4 is just below normal.
	refreshThread.setDaemon(true);
	refreshThread.setPriority(4);
	refreshThread.start();
    }


    void setReporter(Reporter reporter) {
	this.reporter = reporter;
    }


    void setStatusLine(Label statusLine) {
	this.statusLine = statusLine;
    }


    protected void needsRefresh(Rectangle rect) {
	synchronized(lockCumulative) {
	    if (cumulativeRect == null) {
		// A copy, because callers pass a block's own boundingRect, which later moves change in
		// place.
		cumulativeRect = new Rectangle(rect.x, rect.y, rect.width, rect.height);
	    }
	    else {
		cumulativeRect = cumulativeRect.union(rect);
	    }
	}
    }


    /**
     * cause the entire drawpanel to repaint
     */
    public void needsRefresh() {
	synchronized(lockCumulative) {
	    // This covers any canvas size; repaint clips the area to the component.
	    cumulativeRect = new Rectangle(0,
					   0,
					   Integer.MAX_VALUE - 1, 
					   Integer.MAX_VALUE - 1);
	}
    }

    /**
     * cause the block to repaint when you return from this routine
     * this would be used if you programatically changed a property 
     * of a block, such as the color.
     */
    protected void needsRefresh(Block block) {
	needsRefresh(block.boundingRect);
    }


    /**
     * cause this line to repaint when you return from this routine
     */
    protected void needsRefresh(BlockConnector bc) {
	needsRefresh(bc.boundingRect);
    }


    Rectangle getAndClearCumulativeRect() {
	// Read and reset under one lock, so an area added in between is never lost.
	synchronized(lockCumulative) {
	    Rectangle retRect = cumulativeRect;
	    cumulativeRect = null;
	    return retRect;
	}
    }


    /**
     * add a block to the drawpanel
     */
    public synchronized void add(Block block) {
	block.setParent(this);
	blocks.put(block.getName(), block);
	block.adjustSizeForName();
    }


    /**
     * add a line to the drawpanel.  The line's <from> and <to> must 
     * already be part of the drawpanel.
     * @see DrawParent#add(Block)
     */
    public synchronized void add(BlockConnector line) {
	// A line already present, by equals, is reported and ignored.
	if (lines.containsKey(line)) {
	    System.err.println("DrawParent.add already contains line: " + line);
	    return;
	}
	line.setParent(this);
	lines.put(line, line);
	needsRefresh(line.boundingRect);
    }


    /**
     * indicate if this block is in the drawpanel
     */
    public boolean containsBlock(Block block) {
	// Hashtable.contains searches the values, not the name keys.
	return blocks.contains(block);
    }


    /**
     * indicate if a block with name <name> is in the drawpanel
     */
    public boolean containsBlock(String name) {
	return blocks.containsKey(name);
    }


    /**
     * remove a block (and all of the lines connecting to it) from the 
     * drawpanel
     */
    public void remove(Block block) {
	if (!blocks.contains(block)) return;
	blocks.remove(block.getName());
	Rectangle refreshArea = block.boundingRect;
	int i;
	BlockConnector line;
	synchronized(manipulateLines) {
	    // Walk backwards because each pass removes element i. The far end is updated through
	    // line.from before the references are cleared.
	    for (i = block.sources.size() - 1; i >= 0; i--) {
		line = (BlockConnector) block.sources.elementAt(i);
		block.sources.removeElementAt(i);
		lines.remove(line);
		refreshArea = refreshArea.union(line.boundingRect);
		line.from.sinks.removeElement(line);
		line.to = null;
		line.from = null;
	    }
	    for (i = block.sinks.size() - 1; i >= 0; i--) {
		line = (BlockConnector) block.sinks.elementAt(i);
		block.sinks.removeElementAt(i);
		lines.remove(line);
		refreshArea = refreshArea.union(line.boundingRect);
		line.to.sources.removeElement(line);
		line.from = null;
		line.to = null;
	    }
	}
	// removing the block requires a repaint over the whole area of the block
	// (because that's been removed) as well as all the lines connecting to
	// that block
	needsRefresh(refreshArea);
    }


    /**
     * remove a line from the drawpanel.  This doesn't remove any blocks
     * from the drawpanel, it simply removes the line, including all
     * references from the line's to & from blocks
     */
    public void remove(BlockConnector requestedLine) {
	synchronized(manipulateLines) {
	    BlockConnector line;
	    // The stored instance is used, which may differ from the argument; a line that is not
	    // present is ignored.
	    line = (BlockConnector) lines.remove(requestedLine);
	    if (line != null) {
		needsRefresh(line.boundingRect);
		line.to.sources.removeElement(line);
		line.from.sinks.removeElement(line);
		line.to = null;
		line.from = null;
	    }
	}
    }


    private void hiliteBlock(Block b) {
	// Clicking the highlighted block keeps it; a null block only clears the current highlight.
	if (hilitedBlock != b)
	    unhiliteBlock(hilitedBlock);
	if (b == null || b == hilitedBlock)
	    return;
	BlockConnector bc;
	Enumeration e;
	Block bcp;
	synchronized(manipulateLines) {
	    highlightMagicNumber++;
	    // never use zero as the highlight number
	    if (highlightMagicNumber == 0) highlightMagicNumber++;
	    for (e = b.sources.elements(); e.hasMoreElements(); ) {
		bc = (BlockConnector) e.nextElement();
		bc.setColor(Color.green);
		bc.setHighlighted(highlightMagicNumber);
		needsRefresh(bc);
		bcp = bc.from;
		bcp.setOutlineColor(Color.green);
		needsRefresh(bcp);
	    }
	    for (e = b.sinks.elements(); e.hasMoreElements(); ) {
		bc = (BlockConnector) e.nextElement();
		bc.setColor(Color.green);
		bc.setHighlighted(highlightMagicNumber);
		needsRefresh(bc);
		bcp = bc.to;
		bcp.setOutlineColor(Color.green);
		needsRefresh(bcp);
	    }
	    hilitedBlock = b;
	    hilitedBlock.setOutlineColor(Color.green);
	    needsRefresh(hilitedBlock);
	}
    }


    private void unhiliteBlock(Block b) {
	if (b == null)
	    return;
	BlockConnector bc;
	Enumeration e;
	Block bcp;
	hilitedBlock.setOutlineColor(Color.black);
	needsRefresh(hilitedBlock);
	// Lines keep their old highlight number; it stops matching once the number is bumped.
	for (e = b.sources.elements(); e.hasMoreElements(); ) {
	    bc = (BlockConnector) e.nextElement();
	    bc.setColor(Color.black);
	    needsRefresh(bc);
	    bcp = bc.from;
	    bcp.setOutlineColor(Color.black);
	    needsRefresh(bcp);
	}
	for (e = b.sinks.elements(); e.hasMoreElements(); ) {
	    bc = (BlockConnector) e.nextElement();
	    bc.setColor(Color.black);
	    needsRefresh(bc);
	    bcp = bc.to;
	    bcp.setOutlineColor(Color.black);
	    needsRefresh(bcp);
	}
	hilitedBlock = null;
    }


    /**
     * return an Enumeration of the blocks in the drawpanel
     */
    public Enumeration getListOfNodes() {
	return blocks.elements();
    }


    /**
     * remove all blocks (and all lines) from the drawpanel
     */
    public void removeAll() {
	blocks.clear();
	lines.clear();
	needsRefresh(getBounds());
    }


    /**
     * this method is an override of the java.awt.Component method. It calls
     * paint directly without clearing the background first, which avoids
     * flashing caused by static regions of the screen being erased and
     * subsequently painted.
     * @param g the graphics context for the component.
     */
    public void update(Graphics g) {
	paint(g);
   }


    public void paint(Graphics g) {
	// Guards against a nested paint. run() also waits while this is set.
	if (inPaint) {
	    System.err.println("already in paint");
	    return;
	}
	inPaint = true;

	// The buffer only grows, with 50 pixels of slack. Example: a 420x300 clip on a 400x400 buffer
	// gives 470x400.
	if (offScreenImageArea != null) {
	    Rectangle updateRect = g.getClipBounds();
	    int updateX = 0;
	    int updateY = 0;
	    int currentWidth = offScreenImageArea.getWidth(null);
	    int currentHeight = offScreenImageArea.getHeight(null);
	    if (updateRect.width > currentWidth || updateRect.height > currentHeight) {
		int newWidth;
		int newHeight;
		newWidth = Math.max(currentWidth, updateRect.width + 50);
		newHeight = Math.max(currentHeight, updateRect.height + 50);
		offScreenImageArea = createImage(newWidth, newHeight);
	    }
	    updateX = updateRect.x;
	    updateY = updateRect.y;
	    Graphics gOffscreen = offScreenImageArea.getGraphics();
	    gOffscreen.translate(-updateX, -updateY);
	    // set clipping rectangle
	    gOffscreen.setClip(updateRect);

	    paintImpl(gOffscreen);
	    g.drawImage(offScreenImageArea,
			updateX, updateY,
			null);
	    gOffscreen.dispose();
	}
	else {
	    // paint directly on the screen
	    paintImpl(g);
	}

	// The ghost and the rubber band go straight onto the screen graphics, over the buffered
	// picture, so they never enter the buffer.
	if (ghostBlock != null)
	    ghostBlock.paint(g);

	if (rubberBand != null)
	    rubberBand.paint(g);
	inPaint = false;
    }

	    


    /**
     * do the actual painting of the drawing.
     */
    public void paintImpl(Graphics g) {
	Block ablock;
	BlockConnector aline;
	Enumeration enumOfLines;
	Rectangle clipRect = g.getClipBounds();
	g.setColor(Color.white);
	g.fillRect(0, 0, 8, 2);
	g.setColor(Color.black);
	g.drawLine(1, 1, 5, 1);
	g.setColor(Color.white);
	// Since update no longer clears the background, the clip must be filled white here.
	g.fillRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
	synchronized(manipulateLines) {
	    // draw the lines (all in the same color, to reduce the number of times
	    // we call setColor)
	    Color lineColor = Color.black;
	    highlightLines.setSize(0);
	    // Every line gets its first pass in black; a line's own color is used only in the
	    // highlighted pass below.
	    g.setColor(lineColor);
	    for (enumOfLines = lines.elements(); enumOfLines.hasMoreElements(); ) {
		aline = (BlockConnector) enumOfLines.nextElement();
		if (clipRect.intersects(aline.boundingRect)) {
		    aline.paint(g);
		    // highlighted lines are drawn again afterwards
		    if (aline.highlighted == highlightMagicNumber)
			highlightLines.addElement(aline);
		}
	    }
    
	    // now draw the highlighted lines on top of the other lines
	    int lineLen = highlightLines.size();
	    for (int i = 0; i < lineLen; i++) {
		aline = (BlockConnector) highlightLines.elementAt(i);
		if (lineColor != aline.color) {
		    lineColor = aline.color;
		    g.setColor(lineColor);
		}
		aline.paint(g);
	    }
	}

	// draw the block(s)
	synchronized(blocks) {
	    for (Enumeration e = blocks.elements(); e.hasMoreElements(); ) {
		ablock = (Block) e.nextElement();
		if (clipRect.intersects(ablock.boundingRect)) {
		    ablock.paint(g);
		}
	    }
	}
    }

    void setStatus(String status) {
	if (statusLine != null)
	    statusLine.setText(status);
    }


    public void mouseMoved(MouseEvent e) {
	if (processingMove) return;
	processingMove = true;
	long time = System.currentTimeMillis();
	// Example: events at 0, 50 and 120 ms update at 0 and 120. The rubber band end also lags by up
	// to 100 ms.
	if (time > nextUpdateTime) {
	    nextUpdateTime = time + 100;
	    Block theBlock = findContainingBlock(e.getX(), e.getY());
	    if (theBlock != null) {
		if (theBlock.hasOutputs && theBlock.isRubberbandLoc(e.getX(), e.getY()))
		    setStatus("Click to connect to another block");
		else
		    setStatus(theBlock.getInfoString());
	    }
	    else {
		BlockConnector theLine = findContainingLine(e.getX(), e.getY());
		if (theLine != null)
		    setStatus(theLine.from.getName() + " to " + theLine.to.getName());
	    }
	    if (rubberBand != null)
		rubberBand.setPos(e.getX(), e.getY());
	}
	processingMove = false;
    }


    /**
     * indicate which block the point x,y is located 'on'
     */
    private Block findContainingBlock(int x, int y) {
	Block b;
	// Overlapping blocks give whichever one the table yields first.
	for (Enumeration e = blocks.elements(); e.hasMoreElements(); ) {
	    b = (Block) e.nextElement();
	    if (b.boundingRect.contains(x, y))
		return b;
	}
	return null;
    }


    /**
     * indicate which line the point x,y is nearest (less than 20 pixels away)
     */
    private BlockConnector findContainingLine(int x, int y) {
	Enumeration e = lines.elements();
	double dist;
	double shortestDist = Double.MAX_VALUE;
	BlockConnector shortestLine = null;
	BlockConnector l;
	while (e.hasMoreElements()) {
	    l = (BlockConnector) e.nextElement();
	    // Only lines whose bounding box holds the point are measured, and the nearest one must be
	    // under 20 pixels away.
	    if (l.boundingRect.contains(x, y) &&
		(dist = l.distanceTo(x, y)) < shortestDist) {
		shortestLine = l;
		shortestDist = dist;
	    }
	}
	return (shortestDist < 20 ? shortestLine : null);
    }


    public void mouseDragged(MouseEvent e) {
	if (mousePressedOnBlock == null) return;
	// if we already have a rubberband, don't do anything
	if (rubberBand != null) return;
	mousePressedOnBlock.moveToX = e.getX();
	mousePressedOnBlock.moveToY = e.getY();
	// The real block stays put while the ghost exists. run() skips componentMoves until
	// mouseReleased drops the ghost.
	if (ghostBlock == null) {
	    ghostBlock = new GhostBlock(this, mousePressedOnBlock);
	    componentMoves.put(mousePressedOnBlock.getName(), mousePressedOnBlock);
	    mousePressedOnBlock.select();
	}
	else {
	    ghostBlock.moveToX = e.getX();
	    ghostBlock.moveToY = e.getY();
	}
    }


    /** 
     * here, x and y are in coordinates of image relative position
     */
    public void mouseReleased(MouseEvent e) {
	mouseIsDown = false;
	// The end of a drag returns here, so it is never also taken as a click.
	if (ghostBlock != null) {
	    needsRefresh(ghostBlock.boundingRect);
	    ghostBlock = null;
	    return;
	}
	if (rubberBand != null) {
	    rubberBand.setPos(e.getX(), e.getY());
	    rubberBand.delete();
	    Block startBlock = rubberBand.getStartBlock();
	    Block endBlock = findContainingBlock(e.getX(), e.getY());
	    if (endBlock != null) {
		if (!endBlock.hasInputs)
		    setStatus("Can't connect");
		else if (startBlock.hasOutputs && !connectionExists(startBlock, endBlock))
		    reportNewConnection(startBlock, endBlock);
	    }
	    rubberBand = null;
	}
	else if (e.isPopupTrigger()) {
	    doMousePopupTrigger(e);
	}
	else if (e.getClickCount() == 2) {
	    Block block = findContainingBlock(e.getX(), e.getY());
	    if (block != null) {
		if (block.isRubberbandLoc(e.getX(), e.getY()))
		    rubberbandFrom(block);
		else {
		    // the user indicated they want to edit properties of the block
		    block.editProperties();   // display properties pop up
		}
	    }
	    else {
		// the user is double clicking on a line
		// this is typically used to change line properties from the default
		BlockConnector line = findContainingLine(e.getX(), e.getY());
		if (line != null) {
		    line.editProperties(); // for dealing with line properties dialog box
		}
	    }
	}
	else if (e.getClickCount() == 1) {
	    Block block = findContainingBlock(e.getX(), e.getY());
	    if (block != null && block.isRubberbandLoc(e.getX(), e.getY())) {
		rubberbandFrom(block);
	    }
	    else {
		// A click on open space passes null and so clears the highlight.
		hiliteBlock(block);
	    }
	}
    }


    /** 
     * here, x and y are in relative position
     */
    public void mousePressed(MouseEvent e) {
	if (e.isPopupTrigger ()) { 
	    doMousePopupTrigger(e);			    
	    return;
	}	
	if (processingMousePressed)
	    return;
	processingMousePressed = true;
	mouseIsDown = true;
	mousePressedOnBlock = findContainingBlock(e.getX(), e.getY());
	if (mousePressedOnBlock != null) {
	    // Records the grab offset that later relative moves use.
	    mousePressedOnBlock.markForMoveRelative(e.getX(), e.getY());
	}
	processingMousePressed = false;
    }


    public void mouseExited(MouseEvent e) {
    }


    public void mouseEntered(MouseEvent e) {
    }


    private void doMousePopupTrigger(MouseEvent e) {
	Block block;
	if (blockPopup != null && ((block = findContainingBlock(e.getX(), e.getY())) != null)) {
	    blockThatIsPoped = block;
	    connectorThatIsPoped = null;
	    blockPopup.show(this, e.getX(), e.getY());
	}
	else {
	    BlockConnector line;
	    if (connectorPopup != null && (line = findContainingLine(e.getX(), e.getY())) != null) {
		blockThatIsPoped = null;
		connectorThatIsPoped = line;
		connectorPopup.show(this, e.getX(), e.getY());
	    }
	    else {
		blockThatIsPoped = null;
		connectorThatIsPoped = null;
		if (openAreaPopup != null) {
		    openAreaClickX = e.getX();
		    openAreaClickY = e.getY();
		    openAreaPopup.show(this, openAreaClickX, openAreaClickY);
		}
	    }
	}
    }


    /**
     * this does nothing at the moment, clicks are handled in mouseReleased
     */
    public void mouseClicked(MouseEvent e) {
	if (processingMouseClick)
	    return;
	processingMouseClick = true;
	processingMouseClick = false;
    }


    private void rubberbandFrom(Block startBlock) {
	// Only one rubber band at a time.
	if (rubberBand != null) return;
	rubberBand = new RubberBand(startBlock, this);
    }


    public void run() {
	Thread.yield();
	while (running) {
	    try {
		// At least 80 ms between passes, and never while a paint is running.
		do {
		    Thread.sleep(80);
		} while (inPaint);
		Block gb = ghostBlock;
		RubberBand band = rubberBand;
		// While dragging or banding, only that is advanced; pending block moves wait for a later
		// pass.
		if (gb != null) {
		    gb.moveRelative();
		    Rectangle rect = getAndClearCumulativeRect();
		    repaint(rect.x, rect.y, rect.width+1, rect.height);
		    continue;
		}
		else if (band != null) {
		    band.moveTo();
		    Rectangle rect = getAndClearCumulativeRect();
		    repaint(rect.x, rect.y, rect.width+1, rect.height);
		    continue;
		}
		// now move any components that need to be moved
		if (componentMoves.size() > 0) {
		    Hashtable moves;
		    synchronized(componentMoves) {
			moves = (Hashtable) componentMoves.clone();
			componentMoves.clear();
		    }
		    Enumeration e = moves.elements();
		    while (e.hasMoreElements()) {
			Block b = (Block) e.nextElement();
			b.moveRelative();
			// Runs on the refresh thread, so listeners get blockMoveTo off the event-dispatch
			// thread.
			notifyOfMove(new DrawEvent(b));
		    }
		}
		Rectangle rect = getAndClearCumulativeRect();
		if (rect != null) {
		    // we add one wide in order to clear any remnant of a vertical
		    // line that we are attempting to draw over
		    repaint(rect.x, rect.y, rect.width + 1, rect.height);
		}
	    } catch (InterruptedException e) {
	    } catch (Error e) {
		// stop the refresh thread and report the error
		running = false;
		if (reporter != null)
		    reporter.reportException(e);
		else
		    e.printStackTrace();
	    }
	}
	refreshThread = null;
	subscribers = null;
    }


    public void finish() {
	// The loop stops after its current sleep.
	running = false;
	removeMouseMotionListener(this);
	removeMouseListener(this);
    }


    public void setOpenAreaPopup(PopupMenu pm) {
	if (openAreaPopup != null)
	    remove(openAreaPopup);
	if (pm != null) {
	    openAreaPopup = pm;
	    add(pm);
	}
    }


    /**
     * indicate which popup menu is to be used if the user right-clicks 
     * directly on top of one of the blocks
     * @param popup the PopupMenu (or subclass thereof)
     */
    public void setBlockPopup(PopupMenu popup) {
	if (blockPopup != null)
	    remove(blockPopup);
	if (popup != null) {
	    blockPopup = popup;
	    add(blockPopup);
	}
    }


    /**
     * indicate which popup menu is to be used if the user right-clicks 
     * directly on top of any of the connectors.
     * @param popup the PopupMenu (or subclass thereof)
     */
    public void setConnectorPopup(PopupMenu popup) {
	if (connectorPopup != null)
	    remove(connectorPopup);
	if (popup != null) {
	    connectorPopup = popup;
	    add(connectorPopup);
	}
    }


    /**
     * this returns {@link #blockThatIsPoped} (surprise)
     */
    public Block getBlockThatIsPoped() {
       // Set only when the last popup trigger hit a block; null otherwise.
       return blockThatIsPoped;
    }
    

    /**
     * this returns {@link #connectorThatIsPoped} (surprise again)
     */
    public BlockConnector getConnectorThatIsPoped() {
       return connectorThatIsPoped;
    }
    

    /**
     * return the x pixel of a click that hit nowhere in particular, 
     * indicating where the blank popup should be popped up
     */
    public int getOpenAreaClickX() {
	// Updated only when an open-area popup exists.
	return openAreaClickX;
    }


    /**
     * return the y pixel of a click that hit nowhere in particular, 
     * indicating where the blank popup should be popped up
     */
    public int getOpenAreaClickY() {
	return openAreaClickY;
    }


    /**
     * pass a command on to all DrawListeners.
     */
    synchronized void notifyOfCommand(DrawEvent evt) {
	DrawListener dl;
	Enumeration e = subscribers.elements();
	while (e.hasMoreElements()) {
	    dl = (DrawListener) e.nextElement();
	    // Listeners are called in registration order on the caller's thread.
	    dl.doCommand(evt);
	}
    }


    private void notifyOfMove(DrawEvent evt) {
	DrawListener dl;
	Enumeration e = subscribers.elements();
	while (e.hasMoreElements()) {
	    dl = (DrawListener) e.nextElement();
	    dl.blockMoveTo(evt);
	}
    }


    private boolean connectionExists(Block from, Block to) {
	// Checks one direction only: an existing to-from line does not count.
	for (int i = 0; i < from.sinks.size(); i++) {
	    if (((BlockConnector) from.sinks.elementAt(i)).to == to)
		return true;
	}
	return false;
    }


    private void reportNewConnection(Block from, Block to) {
	// A band released on its own start block requests nothing.
	if (from == to) return;
	DrawEvent de = new DrawEvent(from, to);
	DrawListener dl;
	Enumeration e = subscribers.elements();
	while (e.hasMoreElements()) {
	    dl = (DrawListener) e.nextElement();
	    dl.blockConnectRequest(de);
	}
    }


    /**
     * add a DrawListener, this class will be notified of all connection requests, commands, 
     * and block moves
     */
    public synchronized void addDrawListener(DrawListener dl) {
	// A listener is registered once.
	if (subscribers.contains(dl)) return;
	subscribers.addElement(dl);
    }


    /**
     * remove a drawlistener
     */
    public synchronized void removeDrawListener(DrawListener dl) {
	subscribers.removeElement(dl);
    }


    /**
     * return the width in pixels of the string in the group's enabled font
     */
    public int getBlockWidth(String str, BlockGroup group) {
	return getFontMetrics(group.enabledFont).stringWidth(str);
    }

}
