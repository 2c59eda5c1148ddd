/*
 * Shows a sequence of panels in an AWT window, one at a time, with Previous and Next buttons, and
 * blocks the calling thread until the user finishes. buildScript must run before runScript,
 * because showScriptFrame reads the script array. runScript shows frame 0 and then waits on
 * finishFlag. finish, called from the button handler, wakes it, and the window is then disposed
 * and implementWizardResults runs on the caller's thread. Previous retraces a stack of earlier
 * steps, so it follows any jumps a WizardSequencer frame chose.
 */
package org.mitre.pam.wizard;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Stack;

import org.mitre.pam.interfaces.ExecToController;
import org.mitre.pam.interfaces.Wizard;

/** Generic wizard that handles the generation and display of wizard
  * steps.  The subclass needs to implement the buildScriptBody(...) method
  * to define the script (sequence of steps) of the wizard and method
  * implementWizardResults(...), which gets the data gathered by the
  * wizard screens and acts on it.
  */
public abstract class WizardBase1 extends Frame implements Wizard {
    Panel navigation;
    Button previousButton;
    Button nextButton;
    Panel currentFrame;
    
    /**
     * Index into script of the frame on screen.
     */
    private int step = 0;
    /**
     * Integer indexes of the frames that were left by moving forward; Previous pops them in
     * reverse order.
     */
    private Stack stepsSoFar = new Stack();
	/**
	 * Monitor used only to pass completion from the button handler to the thread blocked in
	 * runScript.
	 */
	private Object finishFlag = new Object();
	
    /**
     * Null until buildScript fills it.
     */
    private WizardFrame[] script;
    protected ExecToController   exec;

    /**
     * Routes both buttons' events to the matching handler by comparing the event source.
     */
    class SymAction implements ActionListener {
      public void actionPerformed(ActionEvent event) {
        Object object = event.getSource();
        if (object == previousButton)
          previousButton_ActionPerformed(event);
        else if (object == nextButton)
          nextButton_ActionPerformed(event);
      }
    }

    public WizardBase1(String displayName) {
      super(displayName);

      GridBagLayout gridBagLayout;

      gridBagLayout = new GridBagLayout();
      setLayout(gridBagLayout);
      setVisible(false);
      setSize(305,174);
      setFont(new Font("Dialog", Font.PLAIN, 12));
      setForeground(new Color(0));
      setBackground(new Color(16777215));
      navigation = new Panel();
      navigation.setLayout(new GridLayout(1,2,20,2));
      navigation.setBounds(55,132,194,25); // final bounds are set by the layout manager

GridBagConstraints gbc;

gbc = new GridBagConstraints();
gbc.gridx = 0;
gbc.gridy = 1;
gbc.weightx = 1.0;
gbc.weighty = 1.0;
gbc.fill = gbc.NONE;
gbc.insets = new Insets(0, 0, 10, 0);
gbc.ipady = 5;
((GridBagLayout)getLayout()).setConstraints(navigation, gbc);
      
      add(navigation);
      previousButton = new Button();
      previousButton.setLabel("<< Previous");
      previousButton.setBounds(0,0,87,25);
      navigation.add(previousButton);
      nextButton = new Button();
      nextButton.setLabel("Next >>");
      nextButton.setBounds(107,0,87,25);
      navigation.add(nextButton);
      currentFrame = new Panel();
      currentFrame.setLayout(new BorderLayout(0,0));
      currentFrame.setBounds(4,4,297,115);
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1.0;
      // A weighty of 10 against the navigation row's 1 gives most extra height to the content
      // panel.
      gbc.weighty = 10.0;
      gbc.anchor = gbc.NORTHWEST;
      gbc.fill = gbc.BOTH;
      gbc.insets = new Insets(4, 4, 8, 4);
      ((GridBagLayout)getLayout()).setConstraints(currentFrame, gbc);
      
      add(currentFrame);

      SymAction lSymAction = new SymAction();
      previousButton.addActionListener(lSymAction);
      nextButton.addActionListener(lSymAction);
	}

    public final void runScript(ExecToController exec)
    {
		this.exec = exec;
		
        //!! - show script frame 0
        this.showScriptFrame(0);


        //!! - show this frame           
        setVisible(true);

        //!! - wait for the end of the wizardflow, wizard is over the controller's gui task is over 
        synchronized (finishFlag)
        {
	        // An InterruptedException is ignored, so an interrupt also ends the wait and goes on
	        // to close the window and run the results.
	        try{ finishFlag.wait(); } catch(InterruptedException e){}
        }

        //!! - close this frame 
        this.setVisible(false);
        this.dispose();

        // Runs after the window is disposed and on the thread that called runScript, not on the
        // event thread.
        implementWizardResults(exec);
    }
    
    protected void showScriptFrame(int n) {
        
      currentFrame.removeAll();
        
      Panel newPanel = script[n].getPanel();
        
      // hide and re-show the panel so that it gets displayed
      newPanel.setVisible(false);
        
      // The BorderLayout center stretches the step's panel to fill currentFrame.
      currentFrame.add(newPanel,"Center");

      newPanel.setVisible(true);
    
      // Lays out the newly added panel so it appears.
      validate();
      
      previousButton.setEnabled(n > 0);
      // On the last frame the button reads Finish, and nextButton_ActionPerformed then calls
      // finish instead of advancing.
      if (n == script.length-1)
        nextButton.setLabel("Finish");
      else if (nextButton.getLabel() != "Next >>")
        nextButton.setLabel("Next >>");
      // Only forward moves push. For example, jumping from step 1 to 4 pushes 1, while moving back
      // pushes nothing.
      if (n > step)
        stepsSoFar.push(new Integer(step));
      step = n;
    }

    void previousButton_ActionPerformed(ActionEvent event) {
      // With nothing recorded, Previous stays on or returns to frame 0.
      if (stepsSoFar.empty())
        showScriptFrame(0);
      else {
        Integer i = (Integer)stepsSoFar.pop();
        showScriptFrame(i.intValue());
      }
    }

    void nextButton_ActionPerformed(ActionEvent e) 
    {
      if (step >= script.length-1)
      {
        finish();
      }
      else 
      {
        int next = step;
        // A frame can also be a WizardSequencer: a result of 0 or more picks the next index, and a
        // negative one means step + 1.
        if (script[step] instanceof WizardSequencer)
        {
          int maybeNext = ((WizardSequencer)script[step]).getNext();
          if (maybeNext >= 0)
            next = maybeNext;
          else
            next = step + 1;
        }
        else
          next = step + 1;
        
        // Clamps jumps past the end. With 5 frames, a getNext of 9 becomes 4.
        if (next > script.length-1)
          next = script.length-1;
          
        showScriptFrame(next);
      }
    }

    private void finish() 
    {
      synchronized (finishFlag)
      {
        finishFlag.notify();
      }
    }

    public final void buildScript(ExecToController exec)
    {
        // The array's order defines frame indexes, including those returned by getNext.
        script = buildScriptBody(exec);
    }
     
    protected abstract WizardFrame[] buildScriptBody(ExecToController exec);

    /** Uses the data gathered by the wizard frames once the wizard
      * has finished.
      */
    protected abstract void implementWizardResults(ExecToController exec);
}
