/*
 * Shows an AWT window in which an operator picks a running agent and one of its properties, then
 * edits or deletes them or deletes the agent through the executive. setExec must be called first:
 * it stores the executive, obtains a reporter from it and fills the agent list, and the handlers
 * after that use both. The executive object is cast to ExecToMonitor for lookups, ExecToEditor for
 * deleting nodes and ExecCallbacks for the reporter, so it has to implement all three. Three inner
 * listener classes route AWT events by source to the handler methods. Each choice begins with a
 * NONE entry that stands for no selection, and that entry decides which buttons are enabled.
 */
package org.mitre.pam.monitor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.interfaces.AdminTool;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.ExecToController;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.store.IntegrityException;
import org.mitre.pdif.eventParser.ValueList;

/**
 <b>Frame for viewing, changing and deleting agent properties.</b>
*/
final
public
class SimpleAdminFrame
	extends		Frame
	implements	AdminTool
{
	/** Properties of the current agent. */
	Vector			currentAgentProperties;

	/** The current agent. */
	Agent			currentAgent;

	/** Executive controller */
	ExecToController	exec;

	/**
	 * Logger obtained in setExec; it is null until then, so the handlers that log or assert need
	 * setExec to have run.
	 */
	Reporter		reporter;

/**
 * Set by addNotify after the first inset adjustment, so that a later peer creation does not shift
 * the components a second time.
 */
boolean fComponentsAdjusted = false;
/**
 * Builds a three-column grid with the labels on row 0, the agent choice, property choice and value
 * field on row 1, the delete and change buttons on row 2, and refresh on row 3. The three action
 * buttons start disabled, and both lists hold only NONE until setExec fills the agent list.
 */
public SimpleAdminFrame()
{
	//{{INIT_CONTROLS
	setLayout(new BorderLayout(0,0));
	setVisible(false);
	setSize(400,100);
	SimpleAdminPanel = new java.awt.Panel();
	GridBagLayout gbLayout;
	gbLayout = new GridBagLayout();
	SimpleAdminPanel.setLayout(gbLayout);
	SimpleAdminPanel.setBounds(0,0,400,100);
	SimpleAdminPanel.setFont(new Font("Dialog", Font.PLAIN, 10));
	add("Center", SimpleAdminPanel);
	label1Agent = new Label("Agent");
	label1Agent.setBounds(39,5,48,22);
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0; gbc.gridy = 0;
	gbc.weightx = 1.0;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(5,0,2,0);
	gbLayout.setConstraints(label1Agent, gbc);
	SimpleAdminPanel.add(label1Agent);
	labelProperty = new Label("Property");
	labelProperty.setBounds(161,5,65,22);
	gbc = new GridBagConstraints();
	gbc.gridx = 1; gbc.gridy = 0;
	gbc.weightx = 1.0;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(5,0,2,0);
	gbLayout.setConstraints(labelProperty, gbc);
	SimpleAdminPanel.add(labelProperty);
	labelValue = new Label("Value");
	labelValue.setBounds(307,5,46,22);
	gbc = new GridBagConstraints();
	gbc.gridx = 2; gbc.gridy = 0;
	gbc.weightx = 1.0;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(5,0,2,0);
	gbLayout.setConstraints(labelValue, gbc);
	SimpleAdminPanel.add(labelValue);
	choiceForAgent = new java.awt.Choice();
	choiceForAgent.addItem(NONE);
	choiceForAgent.setBounds(3,32,121,16);
	gbc = new GridBagConstraints();
	gbc.gridx = 0; gbc.gridy = 1;
	gbc.weightx = 2.0; /* 2/6 */
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(0,3,0,3);
	gbLayout.setConstraints(choiceForAgent, gbc);
	SimpleAdminPanel.add(choiceForAgent);
	choiceForProperty = new java.awt.Choice();
	choiceForProperty.addItem(NONE);
	choiceForProperty.setBounds(130,32,128,16);
	gbc = new GridBagConstraints();
	gbc.gridx = 1; gbc.gridy = 1;
	gbc.weightx = 1.0; /* 1/6 */
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(0,3,0,3);
	gbLayout.setConstraints(choiceForProperty, gbc);
	SimpleAdminPanel.add(choiceForProperty);
	textFieldForValue = new TextField();
	textFieldForValue.setBounds(264,33,132,14);
	gbc = new GridBagConstraints();
	gbc.gridx = 2; gbc.gridy = 1;
	gbc.weightx = 3.0; /* 3/6 */
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(0,3,0,3);
	gbLayout.setConstraints(textFieldForValue, gbc);
	SimpleAdminPanel.add(textFieldForValue);
	buttonDeleteAgent = new java.awt.Button();
	buttonDeleteAgent.setLabel("Delete Agent");
	buttonDeleteAgent.setBounds(10,55,107,17);
	gbc = new GridBagConstraints();
	gbc.gridx = 0; gbc.gridy = 2;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(0,10,0,10);
	gbLayout.setConstraints(buttonDeleteAgent, gbc);
	SimpleAdminPanel.add(buttonDeleteAgent);
	buttonDeleteAgent.setEnabled(false);
	buttonDeleteProperty = new java.awt.Button();
	buttonDeleteProperty.setLabel("Delete Property");
	buttonDeleteProperty.setBounds(137,55,114,17);
	gbc = new GridBagConstraints();
	gbc.gridx = 1; gbc.gridy = 2;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(0,10,0,10);
	gbLayout.setConstraints(buttonDeleteProperty, gbc);
	SimpleAdminPanel.add(buttonDeleteProperty);
	buttonDeleteProperty.setEnabled(false);
	buttonChangeProperty = new java.awt.Button();
	buttonChangeProperty.setLabel("Change Property");
	buttonChangeProperty.setBounds(276,55,108,17);
	gbc = new GridBagConstraints();
	gbc.gridx = 2; gbc.gridy = 2;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0,0,0,0);
	gbLayout.setConstraints(buttonChangeProperty, gbc);
	SimpleAdminPanel.add(buttonChangeProperty);
	buttonChangeProperty.setEnabled(false);
	buttonRefresh = new java.awt.Button();
	buttonRefresh.setLabel("Refresh");
	buttonRefresh.setBounds(10,79,107,17);
	gbc = new GridBagConstraints();
	gbc.gridx = 0; gbc.gridy = 3;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(0,10,0,10);
	gbLayout.setConstraints(buttonRefresh, gbc);
	SimpleAdminPanel.add(buttonRefresh);
	//}}

	setTitle("Admin Changes");

	//{{REGISTER_LISTENERS
	SymWindow aSymWindow = new SymWindow(this);
	this.addWindowListener(aSymWindow);
	SymItem lSymItem = new SymItem();
	choiceForAgent.addItemListener(lSymItem);
	choiceForProperty.addItemListener(lSymItem);
	SymAction lSymAction = new SymAction();
	buttonDeleteAgent.addActionListener(lSymAction);
	buttonDeleteProperty.addActionListener(lSymAction);
	buttonChangeProperty.addActionListener(lSymAction);
	SymText lSymText = new SymText();
	textFieldForValue.addTextListener(lSymText);
	buttonRefresh.addActionListener(lSymAction);
	//}}

	setListsToUnknown();
}

/**
 * Goes through the overridden setTitle, so a title of "Lab" yields "Properties, Property Change,
 * Lab". This replaces the "Properties, Admin Changes" title that the no-argument constructor set
 * first.
 */
public
SimpleAdminFrame(
  String title )
{
	this();
	//Set the title
	setTitle(new StringBuffer("Property Change, ").append(title).toString());
}

public
void
setVisible(
  boolean b )
{
	// Every show, not only the first, moves the frame back to (50,50) on screen.
	if ( b )
	    setLocation(50, 50);
	/* <No other activation activity> */
	super.setVisible(b);
}

public
void
addNotify()
	// Once the peer exists, grow the frame by its insets and shift
	// every component by the top-left inset, so the hand-set bounds
	// keep their place inside the decorations.  Done only once.

{
  Dimension d = getSize();	// Size before the peer is created

  super.addNotify();	// Actually create the graphical objects

  // The guard means calls after the first only create the peer. With insets of 4 left, 4 right, 23
  // top and 4 bottom, the first call grows 400x100 to 408x127 and moves each component right 4 and
  // down 23.
  if (fComponentsAdjusted)
    return;

  // Adjust size of frame
  setSize( insets().left + insets().right + d.width
         , insets().top + insets().bottom + d.height
         );
  // Adjust position of each component

  Component comp[] = getComponents();
  // getComponents returns only the frame's direct children, which here is just the panel, so only
  // the panel's position shifts; the controls inside keep their GridBagLayout placement.
  for ( int i = 0; i < comp.length; i++ )
    {
      Point p = comp[i].getLocation();
      p.translate( insets().left, insets().top );
      comp[i].setLocation(p);
    }

  fComponentsAdjusted = true;
}

void
SimpleAdminFrame_WindowClosing(
  WindowEvent event )
{
	this.setVisible(false);
}

/**
 * Sentinel entry placed first in both choices to mean that nothing is selected; the handlers and
 * updateButtonEnables test for it.
 */
private static final String NONE = "<none>";

//{{DECLARE_CONTROLS
java.awt.Panel SimpleAdminPanel;
java.awt.Label label1Agent;
java.awt.Label labelProperty;
java.awt.Label labelValue;
java.awt.Choice choiceForAgent;
java.awt.Choice choiceForProperty;
java.awt.TextField textFieldForValue;
java.awt.Button buttonDeleteAgent;
java.awt.Button buttonDeleteProperty;
java.awt.Button buttonChangeProperty;
java.awt.Button buttonRefresh;
//}}

static
class SymWindow
  extends WindowAdapter
{
	public void windowClosing(WindowEvent event)
	{
		Object object = event.getSource();
		if (object == frame)
			frame.SimpleAdminFrame_WindowClosing(event);
	}

/**
 * Nested class is static, so it keeps its own reference to the frame whose closing it handles.
 */
private final SimpleAdminFrame frame;
	SymWindow(SimpleAdminFrame frame)
	{
		this.frame = frame;
	}
}

/**
 * Picking NONE clears both lists back to their single NONE entry, which also drops every agent
 * name until the next refresh. Any other pick loads that agent's properties.
 */
void choiceForAgent_ItemStateChanged(ItemEvent event)
{
	String selection = choiceForAgent.getSelectedItem();
	if ( selection == NONE )
	    {
	    setListsToUnknown();
	    }
	else
	    {
	    displayAgent(selection);
	    updateButtonEnables();
	    }
}

/**
 * Shows the chosen property's current value read from currentAgent, which displayAgent set when
 * the agent was picked; that agent must implement HasProperties.
 */
void choiceForProperty_ItemStateChanged(ItemEvent event)
{
	String selection = choiceForProperty.getSelectedItem();

	if ( selection == NONE || selection == null )
	    {
	    setPropertyToUnknown();
	    }
	else
	    {
	    /* Refresh value shown for this property */
	    textFieldForValue.setText( ((HasProperties)currentAgent).getProperty(selection) );
	    updateButtonEnables();
	    }
}

/**
 * Asks the executive to delete the selected node and only logs an IntegrityException. Either way
 * the agent list is rebuilt, leaving NONE selected and all three action buttons off.
 */
void buttonDeleteAgent_ActionPerformed(ActionEvent event)
{
	String nodeId = choiceForAgent.getSelectedItem();
	if (nodeId == null || nodeId == NONE)
	    return;
	try
	    {
	    ((ExecToEditor)exec).deleteNode(nodeId);
	    }
	catch (IntegrityException e)
	    {
	    reporter.log(new StringBuffer("Can't delete").append(nodeId).toString());
	    }
	refreshAgentList();
}

/**
 * Looks the agent up again by name rather than using currentAgent, and reports and stops if the
 * agent is gone. It then removes the property and redraws through displayAgent, so the removed
 * name leaves the property list.
 */
void buttonDeleteProperty_ActionPerformed(ActionEvent event)
{
	String nodeId = choiceForAgent.getSelectedItem();
	Agent agent = ((ExecToMonitor)exec).getActiveAgent( nodeId );
	if ( agent == null )
	    {
	    reporter.assert_( false, "No agent named", choiceForAgent.getSelectedItem(), null, null );
	    return;
	    }

	String propertyName = choiceForProperty.getSelectedItem();
	if ( propertyName == null || propertyName == NONE )
	    return;

	((HasProperties)agent).removeProperty(propertyName);
	displayAgent(nodeId);
}

/**
 * Parses the text field into a list of values and chooses the update by how many come back. None
 * removes the property, one is stored as a single string, and three, for example, are wrapped in a
 * ValueList and stored together. The lists are not redrawn afterwards.
 */
void buttonChangeProperty_ActionPerformed(ActionEvent event)
{
	String nodeId = choiceForAgent.getSelectedItem();
	if (nodeId == null || nodeId == NONE)
	    return;
	String propertyName = choiceForProperty.getSelectedItem();
	if (propertyName == null || propertyName == NONE)
	    return;
	Agent agent = ((ExecToMonitor)exec).getActiveAgent( nodeId );
	if ( agent == null )
	    return;
	Vector values = ValueList.parseValues(textFieldForValue.getText());
	if (values.size() == 0)
	    {
	    ((HasProperties)agent).removeProperty(propertyName);
	    }
	else if (values.size() == 1)
	    {
	    ((HasProperties)agent).setProperty(propertyName, (String)values.elementAt(0));
	    }
	else
	    {
	    ((HasProperties)agent).setPropertyValues(propertyName, new ValueList(values));
	    }
}

public
void
displayAgent(
  String aName )
{
	// Null, empty and NONE names are all rejected before the executive is touched.
	if (aName == null)				// Deleted off list!
		return;
	if (aName.length() == 0)		// List may return empty string
		return;
	if (aName == NONE)
		return;

	if (currentAgent != null && currentAgent.getId() == aName)
	    {
	    /* Same agent as before. */
	    }

	// getItemStateList fills these two empty vectors in place with the agent's property names and,
	// in the same order, their values.
	currentAgentProperties	= new Vector();
	Vector currentAgentValues	= new Vector();
	currentAgent = ((ExecToMonitor)exec).getActiveAgent( aName );
	// The report is made before the null check, so a missing agent is recorded; the method then
	// returns and leaves both choices as they were.
	reporter.assert_( this.currentAgent != null, "No agent ", aName.toString(), null, null );
	if (this.currentAgent == null)
		return;

	((ExecToMonitor)exec).getItemStateList( aName, currentAgentProperties, currentAgentValues );

	// Rebuilding with NONE first and selected means no property is chosen, so the
	// updateButtonEnables call at the end turns the property buttons and the value field off until
	// a property is picked.
	choiceForProperty.removeAll();
	choiceForProperty.add(NONE);
	choiceForProperty.select(NONE);
	textFieldForValue.setText("");

	if (currentAgentProperties.size() > 0)
	    for (int i = 0; i < currentAgentProperties.size(); ++i)
		choiceForProperty.add((String)currentAgentProperties.elementAt(i));

	updateButtonEnables();
}

/**
 * Clears the selection and currentAgent, then asks the executive for the active modules of types 0
 * through 3 in turn and appends each agent's id. The agent choice then holds NONE followed by the
 * agents, grouped by type.
 */
void
refreshAgentList()
{
	choiceForAgent.removeAll();
	choiceForAgent.add(NONE);
	choiceForAgent.select(NONE);
	currentAgent = null;
	choiceForProperty.removeAll();
	choiceForProperty.add(NONE);
	setPropertyToUnknown();
	updateButtonEnables();
	for (int mType = 0; mType <= 3; mType++)
	    {
	    for ( Enumeration agentList = ((ExecToMonitor)exec).getListOfActiveModules( mType )
	    	; agentList.hasMoreElements()
	    	; )
		{
		Agent ag = (Agent)agentList.nextElement();
		choiceForAgent.add( ag.getId() );
		}
	}
}

/**
 * Unlike refreshAgentList, this neither consults the executive nor resets currentAgent or the
 * buttons; the constructor calls it before any executive is set.
 */
void setListsToUnknown()
{
	choiceForAgent.removeAll();
	choiceForAgent.add(NONE);
	choiceForAgent.select(NONE);
	choiceForProperty.removeAll();
	choiceForProperty.add(NONE);
	choiceForProperty.select(NONE);
	textFieldForValue.setText("");
}

/**
 * Delete Agent follows the agent choice, while the property buttons and the value field follow the
 * property choice.
 */
void updateButtonEnables()
{
	buttonDeleteAgent.setEnabled( choiceForAgent.getSelectedItem() != NONE );
	boolean propSelected = choiceForProperty.getSelectedItem() != NONE;
	buttonDeleteProperty.setEnabled( propSelected );
	textFieldForValue.setEnabled( propSelected );
	buttonChangeProperty.setEnabled( propSelected );
}

/**
 * Keeps the current property entries and only selects NONE, clears the value and turns off
 * everything tied to a property; Delete Agent is left as it is.
 */
void setPropertyToUnknown()
{
	choiceForProperty.select(NONE);
	textFieldForValue.setText("");
	buttonDeleteProperty.setEnabled(false);
	textFieldForValue.setEnabled(false);
	buttonChangeProperty.setEnabled(false);
}

public
void
setExec(
  ExecToController	exec )
{
	// The reporter is created here from the same executive before the agent list is filled, so
	// this is the call that makes the frame usable.
	this.exec	= exec;
	this.reporter = ((ExecCallbacks)exec).makeReporter("SimpleAdminFrame");
	refreshAgentList();
}

/**
 * Any edit to the value enables Change Property, even when the text ends up matching the stored
 * value.
 */
void textFieldForValue_TextValueChanged(TextEvent event)
{
	buttonChangeProperty.setEnabled(true);
}

/**
 * Rebuilds the agent list from the executive, which also drops the current agent and property
 * selection.
 */
void buttonRefresh_ActionPerformed(ActionEvent event)
{
	refreshAgentList();
}

/**
 * Inner class, so it can compare event sources directly with the frame's choice fields; a single
 * instance serves both choices.
 */
class SymItem
	implements ItemListener
{
	public void itemStateChanged(ItemEvent event)
	{
		Object object = event.getSource();
		if (object == choiceForAgent)
			choiceForAgent_ItemStateChanged(event);
		else if (object == choiceForProperty)
			choiceForProperty_ItemStateChanged(event);
	}
}

/**
 * A single instance is registered on all four buttons and dispatches by comparing the event source
 * with each button field.
 */
class SymAction
	implements ActionListener
{
	public void actionPerformed(ActionEvent event)
	{
		Object object = event.getSource();
		if (object == buttonDeleteAgent)
			buttonDeleteAgent_ActionPerformed(event);
		else if (object == buttonDeleteProperty)
			buttonDeleteProperty_ActionPerformed(event);
		else if (object == buttonChangeProperty)
			buttonChangeProperty_ActionPerformed(event);
		else if (object == buttonRefresh)
			buttonRefresh_ActionPerformed(event);
	}
}

/**
 * Dispatches only events from the value field to its handler.
 */
class SymText
	implements TextListener
{
	public void textValueChanged(TextEvent event)
	{
		Object object = event.getSource();
		if (object == textFieldForValue)
			textFieldForValue_TextValueChanged(event);
	}
}

/**
 * Every title, including those set by the constructors, gets the "Properties, " prefix. Calling
 * setTitle("X") twice still yields "Properties, X", because the prefix is added to the argument
 * and not to the current title.
 */
public
void
setTitle(
  String titleAug )
{
	super.setTitle(
	  new StringBuffer("Properties, ").append( titleAug ).toString()
	  );
}

}
