package org.mitre.pam.monitor.watcher;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.MementoEvent;
import org.mitre.pam.interfaces.MementoListener;
import org.mitre.pam.util.draw.Block;
import org.mitre.pam.util.draw.BlockGroup;

/**
 * An extended block that can display the various
 * states of interest for Watcher.
 * Special flavor:
 * - changes background color in response to state
 *   change messages.
 */
final class WatchBlock extends Block implements MementoListener {
	/**
	 * Static fields initialise in textual order: defaultBlockGroup, then the colours, then
	 * basicColor and the static block. Reordering them makes later ones read null.
	 */
	static BlockGroup defaultBlockGroup = new BlockGroup();
	
	// The real color definitions, shared by all instances.
	private static Color idleColor = defaultBlockGroup.normalBackgroundColor;
	private static Color waitColor = Color.yellow.brighter();
	private static Color runColor = Color.green.brighter();
	
	// state designators
	private static final int IDLE = 0;
	private static final int WAIT = 1;
	private static final int RUN = 2;
	
	private static final int NSTEPS = 4; // four steps; 0,1,2,3
	private static final int NCOLORS = 3; // idle,wait,run are the standard
	/**
	 * Indexed by IDLE, WAIT, RUN, so the entries must stay in that order.
	 */
	private static Color basicColor [] = {
		idleColor, waitColor, runColor};
		
		
	// The transition variable is the index within the table,
	// current state as illustrated in the appearance
	private int transitionIndex = 0; // start with idle
	 
	// The change state message tells us which state is the target
	// state. We must insert however many steps are necessary to
	// alter the appearance. These will alter the transition index.
	// Therefore a particular state change may require more than one
	// appearance change. When we initiate a new sequence, keep the
	// target there so we know what transitions to make next.
	private int targetIndex = 0;
	
	// The current sequence is a list of colors matching
	// the sequence of transitions in the table. 
	// These colors are interpreted based on the position
	// in the current list and the target index.
	Color activeTransition [];
	private int transitionStep;
	
	// The transition matrix is a set of color sequences.
	// Each sequence represents a potential blending into or out of
	// a color.
	private static Color transitionMatrix[] [] [] = new Color [NCOLORS] [NCOLORS] [];
	
	static {
		for (int irow = 0; irow < NCOLORS; irow++) {
			for (int icol = 0; icol < NCOLORS; icol++) {
				transitionMatrix[irow][icol] = makeTransitionSequence(irow,icol);
			}
		}	
	}
		
	static Color[] makeTransitionSequence(int itrans, int ifinal) {
		Color [] result = new Color[4];
		for (int i = 0; i< 4; i++)
			result[i] = blend(itrans,ifinal,i);
		return result;
	}
	
	// blend this sequence as a step from itrans to ifinal
	// from=0 --> 0,1,2,3; final=1-->.25,.5,.75 final
	// If itrans=ifinal the result is just that color
	static Color blend(int itrans, int ifinal, int fromX) {
		if (itrans == ifinal)
			return basicColor[ifinal];
		// fromX 0..3 becomes steps 1..4, so a sequence never repeats the starting colour and its
		// last entry is exactly the final colour. A channel going from 0 to 200 gives 50, 100,
		// 150, 200. Division truncates toward zero.
		int steps = ++fromX;
		if (steps == NSTEPS)
			return basicColor[ifinal];
		Color fromC = basicColor [itrans];
		int fr = fromC.getRed();
		int fg = fromC.getGreen();
		int fb = fromC.getBlue();
		Color toC = basicColor [ifinal];
		int tr = toC.getRed();
		int tg = toC.getGreen();
		int tb = toC.getBlue();
		
		tr = fr + ((tr-fr) * steps) / NSTEPS;
		tg = fg + ((tg-fg) * steps) / NSTEPS;
		tb = fb + ((tb-fb) * steps) / NSTEPS;
		
		return new Color(tr,tg,tb);
	}			

	// CONSTRUCTOR nothing unique
	
    /**
     * return background color according to sequence table
     */
    protected Color getBackgroundColor() {
    	if (activeTransition == null) {
    		// nominal case, modified by idle state
    		return basicColor[transitionIndex];
    	} else {
    		// have command from setState
    		Color returnColor = activeTransition[transitionStep++];
    		// Each call uses up one step, so a sequence lasts four background fetches. If the
    		// target changed meanwhile, a new sequence starts from the state just reached.
    		if (transitionStep >= NSTEPS) {
   				if (transitionIndex == targetIndex) {
   					doneTransition(); // that's all there is
   				}
   				else {
   					setTransition(targetIndex); // keep going to completion
   				}
    		}
    		return returnColor;
    	}
    }
    
    /**
     * to index and cause that transition to run
     */
    private void setTransition(int to) {
    	// The matrix must be read before transitionIndex is overwritten. Afterwards
    	// transitionIndex names the state being moved to, not the one shown.
    	activeTransition = transitionMatrix[transitionIndex][to];
    	transitionStep = 0;
    	transitionIndex = to;
    }
    
    /**
     * final color is the toIndex itself
     */
    private void doneTransition() {
    	activeTransition = null;
    }
    
    /**
     * initiate a transition to the new state if not
     * already requested
     */
    void setTargetState(int to) {
    	if (targetIndex == to) // nothing has changed
    		return;
    	// While a sequence runs, only the target is recorded. getBackgroundColor moves on to it
    	// when the current sequence ends.
    	if (activeTransition == null)
    		setTransition(to); // first step
    	targetIndex = to;
    }
    
    boolean okToPaint = true; // allows us to counter-measure.
    	
    /**
     * trigger transition by force; normally a no-op
     * since painting will run the transition.
     * Call only if painting has been suppressed.
     */
    void morph() {
    	// NodeData.slide calls this every frame; with no active sequence it does nothing.
    	if (activeTransition == null)
    		return;
    	refresh();
    }
    
//   ***** Memento Listener method

    /**
     * message interceptor. 
     * Appearance change triggered by state message.
     */
    public void propertyChange(MementoEvent evt) {
    	String p = ((PropertyChangeEvent) evt).getPropertyName();
    	if (p == ExecGlobal.STATE) {
    		Object v = ((PropertyChangeEvent) evt).getNewValue();
    		// Both "dims outstanding" and WORKING show as RUN, and any unlisted value shows as
    		// WAIT. Other property names are ignored.
    		if (v == ExecGlobal.IDLE) {
        		setTargetState(IDLE);
    		}
    		else if (v == "pims outstanding") {
        		setTargetState(WAIT);
    		}
    		else if (v == "dims outstanding") {
        		setTargetState(RUN);
    		}
    		else if (v == ExecGlobal.WORKING) {
        		setTargetState(RUN);
    		}
    		else {	// assume anything else is some kind of wait
    				// like "waiting on time" 
        		setTargetState(WAIT);
    		}
    	}
    }
	
	public void paint(Graphics g) {
	if (okToPaint)
	    	super.paint(g);
	}
}
