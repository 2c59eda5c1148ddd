/*
 * Shows one agent's connections in an AWT window and lets the user switch them on and off. The
 * "Agents" menu lists every active input, juggler and output module; picking one calls
 * displayAgent. displayAgent records the agent in curagent and fills the top list with the modules
 * feeding it and the bottom list with the modules it feeds. It also keeps matching Module vectors
 * in sources and sinks. MultiEventListener turns list toggles, button presses, the Refresh item
 * and configuration events into setEnabled calls or redisplays. Until setExec supplies a
 * controller, buildMenus does nothing, so the menus stay empty.
 */
package org.mitre.pam.monitor;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.executive.Module;
import org.mitre.pam.interfaces.AdminTool;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ConfigurationEvent;
import org.mitre.pam.interfaces.ConfigurationListener;
import org.mitre.pam.interfaces.ConnectedAgent;
import org.mitre.pam.interfaces.DIM;
import org.mitre.pam.interfaces.ExecToController;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Juggler;
import org.mitre.pam.interfaces.PIM;
import org.mitre.pam.monitor.utils.ImageCanvas;
import org.mitre.pam.monitor.utils.ItemScroller;
import org.mitre.pam.util.EnabledTable;

public class AgentStateFrame extends Frame implements AdminTool
{
    /**
     * Folder holding right.gif and down.gif. It is resolved against the working directory when
     * there is no exec, otherwise through ExecGlobal.getSupportDir.
     */
    static String IMAGEPATH = "Gui";
    
    /**
     * Set by setExec and cast to ExecToEditor and ExecToMonitor elsewhere, so the object passed in
     * must implement both.
     */
    ExecToController exec;
    /**
     * Top list, holding the ids and enabled flags of the current agent's sources, kept in the same
     * order as the sources vector.
     */
    ItemScroller is1;
    /**
     * Bottom list, holding the current agent's sinks, kept in the same order as the sinks vector.
     */
    ItemScroller is2;
    /**
     * Set after the first addNotify so components are shifted by the insets only once.
     */
    boolean fComponentsAdjusted=false;
    ImageCanvas imagecanvas1;
    ImageCanvas imagecanvas2;
    Checkbox curAgentCheckbox;
    Label outputsLabel, inputsLabel;
    Button activateSourcesButton, deactivateSourcesButton, activateSinksButton,
	deactivateSinksButton, stopButton, refreshButton;
    MenuBar mainMenuBar;
    MenuItem refresh;
    Menu menu2, pimm, jugglerm, dimm;
    Checkbox inputs[], outputs[];
    Panel inPanel, outPanel, buttonpan1, buttonpan2, middlepan, botpan;

    /**
     * Agents gathered by buildMenus; index i of each vector matches index i of the matching
     * checkbox-item array.
     */
    Vector pims, dims, jugglers;
    CheckboxMenuItem pimboxes[], dimboxes[], jugglerboxes[];
    /**
     * Agent last shown by displayAgent; stays null until a lookup succeeds for a PIM, DIM or
     * Juggler.
     */
    Agent curagent;
    /**
     * Modules behind the entries of is1 and is2, walked by the activate/deactivate buttons; null
     * until the first display.
     */
    Vector sources, sinks;

    /**
     * One listener instance serves both lists, the current-agent checkbox, the four buttons, the
     * Refresh item and configuration events.
     */
    MultiEventListener multilistener = new MultiEventListener();

    /**
     * exec is assigned before buildMenus runs because buildMenus returns at once while exec is
     * null.
     */
    public void setExec(ExecToController exec)
    {
	this.exec = exec;
	((ExecToEditor)exec).addConfigurationListener(multilistener);
	buildMenus();
    }

    /**
     * Lays out three grid rows: the top list in columns 0–1 with the input buttons in column 2;
     * the arrow, checkbox and arrow panel; then the output buttons in column 0 with the bottom
     * list in columns 1–2. The frame is created hidden.
     */
    public AgentStateFrame()
    {
	GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        setVisible(false);
	setSize(getInsets().left + getInsets().right + 350,
		getInsets().top + getInsets().bottom + 225);
	setFont(new Font("Dialog", Font.PLAIN, 12));
	setBackground(new Color(12632256));
	setForeground(Color.black);

	// components for the top list
        is1 = new ItemScroller();	
	is1.setBounds(getInsets().left + 12,getInsets().top + 12,250,90);
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 2;
	gbc.weightx = 1; gbc.weighty = 1;
	gbc.fill = GridBagConstraints.BOTH;
	gbl.setConstraints(is1, gbc);
        add(is1);
	is1.addItemListener(multilistener);

	// components for the middle panel
	middlepan = new Panel();
	middlepan.setBounds(getInsets().left,getInsets().top + 102,
			    350,42);
	// With no layout manager, the bounds set below are the final positions. The checkbox starts at
	// x 66, just after the left arrow spanning 26 to 65, and ends at 269, before the right arrow
	// at 276.
	middlepan.setLayout(null);

	// Started from main there is no exec, and so no support directory: the arrows are looked for in
	// ./Gui.
	File dir = ExecGlobal.getExec() == null ? new File(IMAGEPATH) : ExecGlobal.getSupportDir (IMAGEPATH);
	String fname1 = (new File (dir, "right.gif")).getAbsolutePath();	
	Image arrow1 = Toolkit.getDefaultToolkit().getImage(fname1);
	imagecanvas1 = new ImageCanvas(arrow1);
	imagecanvas1.setBounds(middlepan.insets().left + 26,
				  middlepan.insets().top,39,30); 
	middlepan.add(imagecanvas1);
	
	curAgentCheckbox = new Checkbox("");
	curAgentCheckbox.setBounds(middlepan.insets().left + 66,
				      middlepan.insets().top + 4,203,36);
	curAgentCheckbox.setFont(new Font("Dialog", Font.PLAIN, 14));
	curAgentCheckbox.setForeground(new Color(255));
	curAgentCheckbox.setBackground(new Color(12632256));
	middlepan.add(curAgentCheckbox);
	curAgentCheckbox.addItemListener(multilistener);

	String fname2 = (new File (dir, "down.gif")).getAbsolutePath();	
	Image arrow2 = Toolkit.getDefaultToolkit().getImage(fname2);
	imagecanvas2 = new ImageCanvas(arrow2);
	imagecanvas2.setBounds(middlepan.insets().left + 276,
				  middlepan.insets().top + 12,39,30); 
	middlepan.add(imagecanvas2);

	// place the middle panel
	gbc = new GridBagConstraints();
	// Spans all three columns so the arrows and the agent name sit between the two lists.
	gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 3; gbc.gridheight = 1;
	gbc.weightx = 1; gbc.weighty = 0;
	gbc.fill = GridBagConstraints.VERTICAL;
	gbl.setConstraints(middlepan,gbc);
	add(middlepan);

	// components for the bottom list
        is2 = new ItemScroller();	
	is2.setBounds(getInsets().left + 88,getInsets().top + 148,250,90);
	gbc = new GridBagConstraints();
	gbc.gridx = 1; gbc.gridy = 2; gbc.gridwidth = 2; gbc.gridheight = 1;
	gbc.weightx = 1; gbc.weighty = 1;
	gbc.fill = GridBagConstraints.BOTH;
	gbl.setConstraints(is2, gbc);
        add(is2);
	is2.addItemListener(multilistener);

	// components for the buttons.
	buttonpan1 = new Panel();
	GridBagLayout gridbag = new GridBagLayout();
	buttonpan1.setLayout(gridbag);
	inputsLabel = new Label("Inputs:", Label.CENTER);
	gbc = new GridBagConstraints();
	gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
	gbc.weightx = 1; gbc.weighty = 1;
	gridbag.setConstraints(inputsLabel, gbc);
	buttonpan1.add(inputsLabel);

	activateSourcesButton = new Button();
	activateSourcesButton.setLabel("Activate all.");
	activateSourcesButton.setBackground(new Color(65535));
	activateSourcesButton.addActionListener(multilistener);
	gbc = new GridBagConstraints();
	gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
	gbc.ipadx = 13;
	gbc.weightx = 1; gbc.weighty = 1;
	gbc.anchor = GridBagConstraints.NORTH;
	gridbag.setConstraints(activateSourcesButton, gbc);
	buttonpan1.add(activateSourcesButton);

	deactivateSourcesButton = new Button();
	deactivateSourcesButton.setLabel("Deactivate all.");
	deactivateSourcesButton.setBackground(new Color(65280));
	deactivateSourcesButton.addActionListener(multilistener);
	gbc = new GridBagConstraints();
	gbc.gridx = 0; gbc.gridy = 2; gbc.gridwidth = 1; gbc.gridheight = 1;
	gbc.weightx = 1; gbc.weighty = 1;
	gridbag.setConstraints(deactivateSourcesButton, gbc);
	buttonpan1.add(deactivateSourcesButton);

	// place panel of buttons.
	gbc = new GridBagConstraints();
	gbc.gridx = 2; gbc.gridy = 0; gbc.ipadx = 10; gbc.ipady = 10;
	gbc.gridwidth = 1; gbc.gridheight = 1;
	gbc.weightx = 0; gbc.weighty = 0;
	gbl.setConstraints(buttonpan1, gbc);
	add(buttonpan1);

	// components for the buttons
	buttonpan2 = new Panel();
	gridbag = new GridBagLayout();
	buttonpan2.setLayout(gridbag);
	outputsLabel = new Label("Outputs:", Label.CENTER);
	gbc = new GridBagConstraints();
	gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
	gbc.weightx = 1; gbc.weighty = 1;
	gridbag.setConstraints(outputsLabel, gbc);
	buttonpan2.add(outputsLabel);

	activateSinksButton = new Button();
	activateSinksButton.setLabel("Activate all.");
	activateSinksButton.setBackground(new Color(65535));
	activateSinksButton.addActionListener(multilistener);
	gbc = new GridBagConstraints();
	gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
	gbc.ipadx = 13;
	gbc.weightx = 1; gbc.weighty = 1;
	gridbag.setConstraints(activateSinksButton, gbc);
	buttonpan2.add(activateSinksButton);

	deactivateSinksButton = new Button();
	deactivateSinksButton.setLabel("Deactivate all.");
	deactivateSinksButton.setBackground(new Color(65280));
	deactivateSinksButton.addActionListener(multilistener);
	gbc = new GridBagConstraints();
	gbc.gridx = 0; gbc.gridy = 2; gbc.gridwidth = 1; gbc.gridheight = 1;
	gbc.weightx = 1; gbc.weighty = 1;
	gridbag.setConstraints(deactivateSinksButton, gbc);
	buttonpan2.add(deactivateSinksButton);

	// place panel of buttons.
	gbc = new GridBagConstraints();
	gbc.gridx = 0; gbc.gridy = 2; gbc.ipadx = 10; gbc.ipady = 10;
	gbc.weightx = 0; gbc.weighty = 0;
	gbc.gridwidth = 1; gbc.gridheight = 1;
	gbl.setConstraints(buttonpan2, gbc);
	add(buttonpan2);

	// the menu bar
	mainMenuBar = new MenuBar();
	menu2 = new Menu("Agents");
	pimm = new Menu("Inputs");
	jugglerm = new Menu("Jugglers");
	dimm = new Menu("Outputs");
	menu2.add(pimm);
	menu2.add(jugglerm);
	menu2.add(dimm);		
	menu2.addSeparator();
	refresh = new MenuItem("Refresh"); menu2.add(refresh); 
	refresh.addActionListener(multilistener);
	mainMenuBar.add(menu2);
	setMenuBar(mainMenuBar);
        // Closing the window only hides it, so the frame and its listener registrations stay alive
        // for a later show.
        SymWindow aSymWindow = new SymWindow(this);
        this.addWindowListener(aSymWindow);	
    } // AgentStateFrame();

    /**
     * setTitle is overridden below, so the final title is "Connections, Agent enables, " followed
     * by the given title.
     */
    public AgentStateFrame(String title)
    {
	this();
	setTitle("Agent enables, " + title);
    } // AgentStateFrame(title);

    /**
     * Repositions the frame to (50, 50) every time it is shown.
     */
    public synchronized void show()
    {
	move(50, 50);
	super.show();
    } // show()
  
    /**
     * Runs without an exec, so arrow images come from ./Gui and the agent menus stay empty.
     */
    public static void main(String args[])
    {
	(new AgentStateFrame()).show();
    } // main()

    /**
     * The size is read before super.addNotify because the insets are only known once the peer
     * exists. The frame is then grown by the insets and each component shifted by them. For
     * example, with insets left 4 and top 23, a component at (12, 12) moves to (16, 35).
     */
    public void addNotify()
    {
	// Record the size of the window prior to calling parents addNotify.
	Dimension d = getSize();
	super.addNotify();
	if (fComponentsAdjusted)
	    return;
	// Adjust components according to the insets
	setSize(getInsets().left + getInsets().right + d.width,
		getInsets().top + getInsets().bottom + d.height);
	Component components[] = getComponents();
	for (int i = 0; i < components.length; i++) {
	    Point p = components[i].getLocation();
	    p.translate(getInsets().left, getInsets().top);
	    components[i].setLocation(p);
	} // for i
	fComponentsAdjusted = true;
    } // addNotify()
    
    /**
     * Rebuilds the three submenus from scratch, labelling each item with an agent id. New items
     * start unchecked; displayAgent later checks the current agent's item. An empty enumeration
     * leaves that submenu and its array empty.
     */
    public void buildMenus()
    {
	if (exec == null)
	    return;
	pimm.removeAll();
	pims = new Vector(10);
	// module type 2: inputs
	for(Enumeration e = ((ExecToMonitor)exec).getListOfActiveModules(2);
	    e.hasMoreElements();) {
	    Agent a = (Agent)e.nextElement();
	    pims.addElement(a);
	}
	// Shared by all three submenus; it identifies the chosen agent only by the item's label.
	CheckboxItemListener cil = new CheckboxItemListener();
	pimboxes = new CheckboxMenuItem[pims.size()];
	for (int i = 0; i < pims.size(); i++) {
	    pimboxes[i] = new CheckboxMenuItem(((Agent)pims.elementAt(i)).getId());
	    pimm.add(pimboxes[i]);
	    pimboxes[i].addItemListener(cil);
	}

	dimm.removeAll();
	dims = new Vector(10);
	// module type 1: outputs
	for(Enumeration e = ((ExecToMonitor)exec).getListOfActiveModules(1);
	    e.hasMoreElements();) {
	    Agent a = (Agent)e.nextElement();
	    dims.addElement(a);
	}
	dimboxes = new CheckboxMenuItem[dims.size()];
	for (int i = 0; i < dims.size(); i++) {
	    dimboxes[i] = new CheckboxMenuItem(((Agent)dims.elementAt(i)).getId());
	    dimm.add(dimboxes[i]);
	    dimboxes[i].addItemListener(cil);
	}

	jugglerm.removeAll();
	jugglers = new Vector(10);
	// module type 3: jugglers
	for(Enumeration e = ((ExecToMonitor)exec).getListOfActiveModules(3);
	    e.hasMoreElements();) {
	    Agent a = (Agent)e.nextElement();
	    jugglers.addElement(a);
	}
	jugglerboxes = new CheckboxMenuItem[jugglers.size()];
	for (int i = 0; i < jugglers.size(); i++) {
	    jugglerboxes[i] = new CheckboxMenuItem(((Agent)jugglers.elementAt(i)).getId());
	    jugglerm.add(jugglerboxes[i]);
	    jugglerboxes[i].addItemListener(cil);
	}
    } // buildMenus()

    /**
     * Looks the agent up by id; an unknown id returns with nothing changed. It then unchecks the
     * previous agent's menu item, fills the lists for the new agent's kind and checks its item.
     * Last, it sets the checkbox from the agent's "enabled" property. An agent of none of the
     * three kinds returns after the uncheck, leaving curagent unchanged.
     */
    public void displayAgent(String agent)
    {
	Agent a = ((ExecToMonitor)exec).getActiveAgent(agent);
	if (a == null)
	    return;
	// When the same agent is redisplayed its menu item is left alone; only the first item whose
	// label equals the old id is unchecked.
	if (curagent != null && !((Identifiable)curagent).getId().equals(((Identifiable)a).getId())) {
	    String id = ((Identifiable)curagent).getId();
	    if (curagent instanceof PIM) {
		for (int i = 0; i < pimboxes.length; i++)
		    if (pimboxes[i].getLabel().equals(id)) {
			pimboxes[i].setState(false);
			break;
		    }
	    }
	    else if (curagent instanceof DIM) {
		for (int i = 0; i < dimboxes.length; i++)
		    if (dimboxes[i].getLabel().equals(id)) {
			dimboxes[i].setState(false);
			break;
		    }
	    }
	    else if (curagent instanceof Juggler) {
		for (int i = 0; i < jugglerboxes.length; i++)
		    if (jugglerboxes[i].getLabel().equals(id)) {
			jugglerboxes[i].setState(false);
			break;
		    }
	    }
	}
	// An input module has only sinks, so sources stays empty and the input-side buttons do
	// nothing.
	if (a instanceof PIM) {
	    sources = new Vector();
	    sinks = new Vector();
	    Vector v = new Vector();
	    Vector b = new Vector();
	    is1.setItems(v,b);
	    for (Enumeration elems = ((EnabledTable)((ConnectedAgent)a).getSinkList()).allElements(); elems.hasMoreElements(); ) {
		Module m = (Module)elems.nextElement();
		sinks.addElement(m);
		v.addElement(m.getId());
		b.addElement(new Boolean(m.isEnabled()));
	    }
	    is2.setItems(v,b);
	    for (int i = 0; i < pimboxes.length; i++)
		if (pimboxes[i].getLabel().equals(((Identifiable)a).getId())) {
		    pimboxes[i].setState(true);
		    break;
		}
	}
	else if (a instanceof DIM) {
	    // An output module has only sources, so sinks stays empty and the output-side buttons do
	    // nothing.
	    sources = new Vector();
	    sinks = new Vector();
	    Vector v = new Vector();
	    Vector b = new Vector();
	    is2.setItems(v,b);
	    for (Enumeration elems = ((ConnectedAgent)a).getFullSourceElementEnumeration(); elems.hasMoreElements(); ) {
		Module m = (Module)elems.nextElement();
		sources.addElement(m);
		v.addElement(m.getId());
		b.addElement(new Boolean(m.isEnabled()));
	    }
	    is1.setItems(v,b);
	    for (int i = 0; i < dimboxes.length; i++)
		if (dimboxes[i].getLabel().equals(((Identifiable)a).getId())) {
		    dimboxes[i].setState(true);
		    break;
		}
	}
	else if (a instanceof Juggler) {
	    // A juggler fills both lists; sinks go to the bottom list first, then sources to the top.
	    sources = new Vector();
	    sinks = new Vector();
	    Vector v = new Vector();
	    Vector b = new Vector();
	    for (Enumeration elems = ((EnabledTable)((ConnectedAgent)a).getSinkList()).allElements(); elems.hasMoreElements(); ) {
		Module m = (Module)elems.nextElement();
		sinks.addElement(m);
		v.addElement(m.getId());
		b.addElement(new Boolean(m.isEnabled()));
	    }
	    is2.setItems(v,b);
	    // Fresh vectors keep the source entries from being appended to the vectors already handed
	    // to is2.
	    v = new Vector();
	    b = new Vector();
	    for (Enumeration elems = ((ConnectedAgent)a).getFullSourceElementEnumeration(); elems.hasMoreElements(); ) {
		Module m = (Module)elems.nextElement();
		sources.addElement(m);
		v.addElement(m.getId());
		b.addElement(new Boolean(m.isEnabled()));
	    }
	    is1.setItems(v,b);
	    for (int i = 0; i < jugglerboxes.length; i++)
		if (jugglerboxes[i].getLabel().equals(((Identifiable)a).getId())) {
		    jugglerboxes[i].setState(true);
		    break;
		}
	}
	else
	    return;
	curAgentCheckbox.setLabel(((Identifiable)a).getId());
	// new Boolean(String) is true only for "true" ignoring case, so a missing or other property
	// shows the agent as disabled.
	curAgentCheckbox.setState((new Boolean(((HasProperties)a).getProperty("enabled"))).booleanValue());
	curagent = a;
	// The new label may change the checkbox's preferred size, so the frame is laid out again.
	curAgentCheckbox.invalidate();
	validate();
    } // displayAgent()

    /**
     * Menus are rebuilt first because that replaces every item with an unchecked one. The
     * redisplay then re-checks the current agent's item and reloads both lists. If the lookup
     * fails, curagent and the lists stay as they were.
     */
    public void refreshState()
    {
	buildMenus();
	if (curagent != null) 
	    displayAgent(((Identifiable)curagent).getId());
    } // refreshState()

    // AgentStateFrame() Window Event Handler
    void AgentStateFrame_WindowClosing(WindowEvent event)
    {
	// Hide the Window
	setVisible(false);
    } // AgentStateFrame_WindowClosing()

    /**
     * Every title gets the "Connections, " prefix, including the one built by the titled
     * constructor.
     */
    public void setTitle(String title)
    {
	super.setTitle("Connections, " + title);
    } // setTitle()

    /**
     * Reacts only when the closing window is the frame it was built with.
     */
    static class SymWindow extends WindowAdapter
    {
	private final AgentStateFrame frame;
	public void windowClosing(WindowEvent event)
	{
	    Object object = event.getSource();
	    if (object == frame)
		frame.AgentStateFrame_WindowClosing(event);
	} // windowClosing()
	SymWindow(AgentStateFrame frame)
	{
	    this.frame = frame;
	} // SymWindow()
    } // static class SymWindow

    /**
     * Fires on both checking and unchecking. Unchecking the current agent's item therefore calls
     * displayAgent with the same id, which skips the uncheck and sets the item back to checked.
     */
    class CheckboxItemListener implements ItemListener
    {
	public void itemStateChanged(ItemEvent event)
	{
	    String name = ((CheckboxMenuItem)event.getSource()).getLabel();
	    displayAgent(name);
	} // itemStateChanged()
    } // class CheckboxItemListener

    class MultiEventListener implements ItemListener, ActionListener, ConfigurationListener
    {
	public void itemStateChanged(ItemEvent event)
	{
	    // The agent-name checkbox toggles the current agent itself; with no agent shown yet the
	    // click changes nothing else.
	    if (event.getSource() == curAgentCheckbox) {
		if (curagent != null) {
		    if (event.getStateChange() == ItemEvent.SELECTED) {
			curagent.setEnabled(true);
		    }
		    else {
			curagent.setEnabled(false);
		    }
		}
		return;
	    }
	    // Any other item event comes from is1 or is2, whose items are module id strings looked up
	    // again through exec.
	    String name = (String)event.getItem();
	    Agent a = ((ExecToMonitor)exec).getActiveAgent(name);
	    if (event.getStateChange() == ItemEvent.SELECTED) {
		a.setEnabled(true);
	    }
	    else {
		a.setEnabled(false);
	    }
	} // itemStateChanged()

	/**
	 * Adding or removing a node changes the set of active modules, so the menus and the current
	 * display are rebuilt.
	 */
	public void nodeCreated(ConfigurationEvent e)
	{
	    refreshState();
	} // nodeCreated()
	
	public void nodeDeleted(ConfigurationEvent e)
	{
	    refreshState();
	} // nodeDeleted()

	/**
	 * Redisplays only when the current agent is an endpoint of the new connection, compared by
	 * object identity.
	 */
	public void connectionMade(ConfigurationEvent e)
	{
	    if (curagent == null)
		return;
	    if (e.getAgentFrom() == curagent || e.getAgentTo() == curagent)
		displayAgent(((Identifiable)curagent).getId());
	}
	
	/**
	 * Same rule as connectionMade: only a broken link touching the current agent refreshes the
	 * lists.
	 */
	public void connectionBroken(ConfigurationEvent e)
	{
	    if (curagent == null)
		return;
	    if (e.getAgentFrom() == curagent || e.getAgentTo() == curagent) {
		displayAgent(((Identifiable)curagent).getId());
	    }
	}

	/**
	 * Each activate/deactivate button changes only modules whose state differs from the target and
	 * updates their list entry by id. Nothing happens before an agent has been displayed.
	 */
	public void actionPerformed(ActionEvent event)
	{
	    Object o = event.getSource();
	    if (o == activateSourcesButton) {
		if (curagent == null || sources == null)
		    return;
		for (int i = 0; i < sources.size(); i++) {
		    Module m = (Module)sources.elementAt(i);
		    if (!m.isEnabled()) {
			m.setEnabled(true);
			is1.turnOnItem(m.getId());
		    }
		}
	    }
	    else if (o == deactivateSourcesButton) {
		if (curagent == null || sources == null)
		    return;
		for (int i = 0; i < sources.size(); i++) {
		    Module m = (Module)sources.elementAt(i);
		    if (m.isEnabled()) {
			m.setEnabled(false);
			is1.turnOffItem(m.getId());
		    }
		}
	    }
	    else if (o == activateSinksButton) {
		if (curagent == null || sinks == null)
		    return;
		for (int i = 0; i < sinks.size(); i++) {
		    Module m = (Module)sinks.elementAt(i);
		    if (!m.isEnabled()) {
			m.setEnabled(true);
			is2.turnOnItem(m.getId());
		    }
		}
	    }
	    else if (o == deactivateSinksButton) {
		if (curagent == null || sinks == null)
		    return;
		for (int i = 0; i < sinks.size(); i++) {
		    Module m = (Module)sinks.elementAt(i);
		    if (m.isEnabled()) {
			m.setEnabled(false);
			is2.turnOffItem(m.getId());
		    }
		}
	    }
	    else if (o == refresh) {
		refreshState();
	    }
		
	} // actionPerformed()

    } // class MultiEventListener

} // class AgentStateFrame
