/*
 * Presents an AWT administration window for a running executive, and keeps it current. setExec
 * stores the executive, builds the widgets in initMonitorFrame, subscribes the frame as an
 * Observer and opens the Exec view. Each view choice sets `showing`, flips the CardLayout cards
 * and calls RefreshBtn_Clicked, which asks the executive for module lists, queue contents or
 * status. Observer updates refresh the clock label and then either redraw the matching view or
 * update the exec status lights. The executive, reporter, open-frame list, first ("keeper") frame
 * and open property editors are static, so every frame opened from New Monitor shares them.
 * Selecting a module fills the attribute, input and output lists and enables toggling, activating
 * or editing it.
 */
package org.mitre.pam.monitor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.AdminTool;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.Daemon;
import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.ExecToController;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Juggler;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.interfaces.Schedulable;
import org.mitre.pam.util.PAMDate;
import org.mitre.pam.util.alarm.Alarm;
import org.mitre.pam.util.pdifHashtables.IpamPDIFNode;
import org.mitre.pam.util.pdifHashtables.NodeEditor;
import org.mitre.pam.util.pdifHashtables.ParentServices;

/**
 * The no-argument constructor builds nothing, so a frame has no widgets until setExec runs
 * initMonitorFrame.
 */
public class MonitorFrame extends Frame implements Observer, AdminTool {

  /**
   * One instance serves every button and list. It finds the source by comparing references with
   * the widget fields, so each widget wired to it must have a branch here. AWT Lists send an
   * ActionEvent on double-click, which is how the three List branches fire.
   */
  class SymAction implements java.awt.event.ActionListener {
    public void actionPerformed(java.awt.event.ActionEvent event) {
      Object object = event.getSource();
      if (object == stopBtn)
        stopBtn_Clicked(event);
      else if (object == refreshBtn)
        RefreshBtn_Clicked(event);
      else if (object == checkPointBtn)
        checkPointBtn_Clicked(event);
      else if (object == newMonitorBtn)
        newMonitorBtn_Clicked(event);
      else if (object == moduleList)
        DIMList_DblClicked(null);
      else if (object == btnActivateNow)
        btnActivateNow_Clicked(event);
      else if (object == showNetworkBtn)
        showNetworkBtn_ActionPerformed(event);
      else if (object == refreshBtn2)
        refreshBtn2_ActionPerformed(event);
      else if (object == inputList)
        inputList_DblClicked(event);
      else if (object == outputList)
        outputList_DblClicked(event);
      else if (object == dbgKeyBtn)
        dbgKeyBtn_ActionPerformed(event);
      else if (object == btnEditModule)
        btnEditModule_ActionPerformed(event);
    }
  }


  /**
   * Routes the close box to MonitorFrame_WindowClosing, which only hides the keeper frame but
   * disposes any other.
   */
  static class SymWindow extends java.awt.event.WindowAdapter {

    public void windowClosing(java.awt.event.WindowEvent event) {
      Object object = event.getSource();
      if (object == monitorFrame)
        monitorFrame.MonitorFrame_WindowClosing(event);
    }

    SymWindow(MonitorFrame aMonitorFrame) {
      monitorFrame = aMonitorFrame;
    }

    private final MonitorFrame monitorFrame;
  }

  /**
   * Frames that have run initMonitorFrame and not yet been closed or stopped. A hidden keeper
   * stays listed. update() uses membership here to decide whether a frame keeps observing.
   */
  static Vector monitorList = new Vector(10);
  /**
   * The first frame to initialize. Only its Stop button stays enabled, and closing it hides it
   * instead of disposing it.
   */
  static MonitorFrame keeper = null;

  /**
   * Attached to each per-key checkbox built by updateDebugKeys. The checkbox label is the debug
   * key name and its state is passed to Alarm.setDebug.
   */
  class MyItemListener implements ItemListener {
	public void itemStateChanged(ItemEvent e) {
      Object object = e.getSource();
      if (object instanceof Checkbox) {
        String name = ((Checkbox)object).getLabel();
        boolean state = ((Checkbox)object).getState();
        Alarm.setDebug(name, state);
      }
	}
  }

  MyItemListener myItemListener;
  /**
   * A single click in moduleList also routes to DIMList_DblClicked, so selecting a module shows
   * its properties without a double-click.
   */
  class SymItem implements java.awt.event.ItemListener {
    public void itemStateChanged(java.awt.event.ItemEvent event) {
      Object object = event.getSource();
      if (object == moduleList)
        DIMList_DblClicked(null);
      else if (object == displayChoice)
        displayChoice_Action(event);
      else if (object == checkboxModuleEnabled)
        checkboxModuleEnabled_Action(event);
      else if (object == dbgKeyBox)
        dbgKeyBox_ItemStateChanged(event);
    }
  }

  /**
   * Maps an agent id to its open NodeEditor, so Edit reopens an existing editor instead of making
   * a second one. It is created once in setExec. EditorCloser removes entries under the closing
   * window's title.
   */
  static Hashtable outstandingEditors;

  /**
   * Holds an explicit frame reference because the class is static. It forwards mouse exits from
   * modulePanel only.
   */
  static class SymMouse extends java.awt.event.MouseAdapter {

    public void mouseExited(java.awt.event.MouseEvent event) {
      Object object = event.getSource();
      if (object == monitorFrame.modulePanel)
        monitorFrame.modulePanel_Exited(event);
    }

    SymMouse(MonitorFrame aMonitorFrame) {
      monitorFrame = aMonitorFrame;
    }

    private final MonitorFrame monitorFrame;
  }

  /**
   * Forwards focus loss on modulePanel, which disables the module action controls.
   */
  static class SymFocus extends java.awt.event.FocusAdapter {

    public void focusLost(java.awt.event.FocusEvent event) {
      Object object = event.getSource();
      if (object == monitorFrame.modulePanel)
        monitorFrame.modulePanel_FocusLost(event);
    }

    SymFocus(MonitorFrame aMonitorFrame) {
      monitorFrame = aMonitorFrame;
    }

    private final MonitorFrame monitorFrame;
  }

  /**
   * Only the first call with exec still null sets the shared static fields. Later calls, such as
   * the one from newMonitorBtn_Clicked, reuse them and subscribe to the stored exec, not to the
   * argument. initMonitorFrame must follow the reporter assignment because it reads reporter.
   * doShowExec must follow initMonitorFrame because it uses the widgets.
   */
  public void setExec(ExecToController executive) {
    if (exec == null) {
      exec = executive;
      // The executive must also implement ExecCallbacks, and ExecToMonitor for the casts used
      // elsewhere in this class.
      reporter = ((ExecCallbacks) exec).getExecAsAgent().getReporter();
      outstandingEditors = new Hashtable();
      parentServer = new ParentServer();
      editorCloser = new EditorCloser();
    }
    initMonitorFrame();
    ((ExecToMonitor) exec).addObserver(this);
    doShowExec();
  }

  /**
   * These four fields are static, so every frame shares one executive, one reporter, one
   * ParentServer and one EditorCloser.
   */
  static Reporter reporter;
  static ExecToController exec;
  static ParentServer parentServer;
  static EditorCloser editorCloser;

  /**
   * Supplies NodeEditor with node lookup and fixed session flags: admin session, no debug session
   * and no renaming.
   */
  class ParentServer implements ParentServices {

    ParentServer() {
      super();
    }

    public HasProperties getPDIFNode(String id) {
      // Looks among available agents first and falls back to active agents. It returns null when
      // the id is in neither.
      HasProperties atn = ((ExecToMonitor) exec).getAvailableAgent(id);
      return (atn != null) ? atn : ((ExecToMonitor) exec).getActiveAgent(id);
    }

    /**
     * isRenameSupported reports false, so there is nothing to do here.
     */
    public void renamePDIFNode(String oldId, String newId) {}

    public boolean isAdminSession() {
      return true;
    }

    public boolean isDebugSession() {
      return false;
    }

    public boolean isRenameSupported() {
      return false;
    }

    public String getUserID() {
      HasProperties execAgent = (HasProperties) ((ExecCallbacks) MonitorFrame.exec).getExecAsAgent();
      // Reads the name from the executive's own agent properties, and uses "Administrator" when
      // the property is absent.
      return execAgent.getStringProperty("bertAdministratorName", "Administrator");
    }
  }

  /**
   * One shared listener for all editors. Only windowClosed acts: it detaches this listener and
   * drops the editor's table entry, keyed by the window title.
   */
  class EditorCloser implements WindowListener {
    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {
      Frame c = (Frame) e.getSource();
      String tit = c.getTitle();
      c.removeWindowListener(this);
      outstandingEditors.remove(tit);
    }
    public void windowClosing(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
  }

  public MonitorFrame() {
  }

  /**
   * Sets up the frame in this order: a top bar (view Choice and clock) in grid row 0, a card panel
   * in rows 1 to 8, and a command bar in row 9. The "split" card puts layerPanel (cards EXEC,
   * MODULE and "Q") beside attributePanel. The "single" card holds the debug-key scroll pane.
   * Debug, keeper and listener setup come last, after every widget exists. The setBounds calls
   * throughout are overridden by the layout managers.
   */
  public void initMonitorFrame() {

    // Joining monitorList first is what lets update() accept events for this frame.
    monitorList.addElement(this);

    GridBagConstraints gbc;
    GridBagLayout gridBagLayout;
    setLayout(gridBagLayout = new GridBagLayout());
    setSize(460,296);
    setFont(new Font("Dialog", Font.PLAIN, 12));
    setForeground(new Color(0x000000));
    setBackground(new Color(0xc0c0c0));
    viewPanelTop = new Panel();
    viewPanelTop.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
    viewPanelTop.setBounds(0,1,451,45);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 2;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = gbc.HORIZONTAL;
    gbc.insets = new Insets(0,0,0,0);
    gbc.ipady = 10;
    ((GridBagLayout)getLayout()).setConstraints(viewPanelTop, gbc);
    add(viewPanelTop);
    // The item order must match the switch indices in displayChoice_Action (0 Exec through 8 Debug
    // Keys). Debug Keys is last, so removing it later shifts no other index.
    displayChoice = new Choice();
    displayChoice.addItem("Exec");
    displayChoice.addItem("Daemons");
    displayChoice.addItem("Inputs");
    displayChoice.addItem("Handlers");
    displayChoice.addItem("Outputs");
    displayChoice.addItem("Input Queue");
    displayChoice.addItem("Handler Queue");
    displayChoice.addItem("Output Queue");
    displayChoice.addItem("Debug Keys");
    displayChoice.setBounds(27,8,138,19);
    viewPanelTop.add(displayChoice);
    // The thirty-character placeholder sets the label's preferred width under FlowLayout, leaving
    // room for the date text that update() writes.
    labelTime = new Label("012345678901234567890123456789");
    labelTime.setBounds(170,5,254,25);
    viewPanelTop.add(labelTime);

    commandPanelBottom = new Panel();
    commandPanelBottom.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
    commandPanelBottom.setBounds(0,253,451,40);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 9;
    gbc.gridwidth = 2;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = gbc.HORIZONTAL;
    gbc.insets = new Insets(0,0,0,0);
    gbc.ipady = 5;
    ((GridBagLayout)getLayout()).setConstraints(commandPanelBottom, gbc);
    add(commandPanelBottom);

    checkPointBtn = new Button();
    checkPointBtn.setLabel("Ckpt");
    checkPointBtn.setBounds(70,5,44,20);
    commandPanelBottom.add(checkPointBtn);

    showNetworkBtn = new Button();
    showNetworkBtn.setLabel("Show Network");
    showNetworkBtn.setBounds(119,5,110,20);
    commandPanelBottom.add(showNetworkBtn);
    // Stays disabled until addNetworkTool supplies a non-null tool.
    showNetworkBtn.setEnabled(false);
    newMonitorBtn = new Button();
    newMonitorBtn.setLabel("New Monitor");
    newMonitorBtn.setBounds(234,5,99,20);
    commandPanelBottom.add(newMonitorBtn);
    stopBtn = new Button();
    stopBtn.setLabel("Stop");
    stopBtn.setBounds(338,5,43,20);
    stopBtn.setBackground(new Color(0xfb4a52));
    commandPanelBottom.add(stopBtn);

    middlePanel = new Panel();
    // Holds the cards "split" and "single", switched by the doShow methods.
    middlePanel.setLayout(new CardLayout(0, 0));
    middlePanel.setBounds(0,0,20,40);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 2;
    // Spans rows 1 to 8 with weighty 8 against 1 for each bar, so it takes most of any extra
    // height.
    gbc.gridheight = 8;
    gbc.weightx = 1.0;
    gbc.weighty = 8.0;
    gbc.fill = gbc.BOTH;
    gbc.insets = new Insets(0,0,0,0);
    ((GridBagLayout)getLayout()).setConstraints(middlePanel, gbc);
    add(middlePanel);

    splitPanel = new Panel();
    gridBagLayout = new GridBagLayout();
    splitPanel.setLayout(gridBagLayout);
    splitPanel.setBounds(0,0,20,40);
    splitPanel.setFont(new Font("SansSerif", Font.PLAIN, 12));
    middlePanel.add("split",splitPanel);

    // Column 1 weight 10 against layerPanel's 5, so this right-hand panel gets about two thirds of
    // the extra width.
    attributePanel = new Panel();
    gridBagLayout = new GridBagLayout();
    attributePanel.setLayout(gridBagLayout);
    attributePanel.setBounds(225,48,226,204);
    attributePanel.setFont(new Font("SansSerif", Font.PLAIN, 10));
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridheight = 8;
    gbc.weightx = 10.0;
    gbc.weighty = 5.0;
    gbc.anchor = gbc.EAST;
    gbc.fill = gbc.BOTH;
    gbc.insets = new Insets(0,3,0,0);
    ((GridBagLayout)splitPanel.getLayout()).setConstraints(attributePanel, gbc);
    splitPanel.add(attributePanel);
    // Holds the id whose properties are shown. checkboxModuleEnabled_Action and
    // btnEditModule_ActionPerformed read it back as their target.
    fieldModuleShown = new TextField();
    fieldModuleShown.setEditable(false);
    fieldModuleShown.setBounds(0,0,226,17);
    fieldModuleShown.setFont(new Font("Dialog", Font.PLAIN, 12));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 2;
    gbc.fill = gbc.HORIZONTAL;
    gbc.insets = new Insets(0,0,0,0);
    ((GridBagLayout)attributePanel.getLayout()).setConstraints(fieldModuleShown, gbc);
    attributePanel.add(fieldModuleShown);
    // Shows name: value properties in module views. In queue views it shows the pending tasks
    // instead.
    attributesList = new List(0);
    attributesList.setBounds(0,17,226,86);
    attributesList.setBackground(new Color(0xffffff));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 2;
    gbc.weightx = 1.0;
    gbc.weighty = 5.0;
    gbc.fill = gbc.BOTH;
    gbc.insets = new Insets(0,0,0,0);
    ((GridBagLayout)attributePanel.getLayout()).setConstraints(attributesList, gbc);
    attributePanel.add(attributesList);
    labelInputs = new Label("Inputs",Label.CENTER);
    labelInputs.setBounds(28,103,57,25);
    labelInputs.setFont(new Font("Dialog", Font.PLAIN, 12));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets(0,0,0,0);
    ((GridBagLayout)attributePanel.getLayout()).setConstraints(labelInputs, gbc);
    attributePanel.add(labelInputs);
    labelOutputs = new Label("Outputs",Label.CENTER);
    labelOutputs.setBounds(137,103,65,25);
    labelOutputs.setFont(new Font("Dialog", Font.PLAIN, 12));
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets(0,0,0,0);
    ((GridBagLayout)attributePanel.getLayout()).setConstraints(labelOutputs, gbc);
    attributePanel.add(labelOutputs);
    // Double-clicking an entry in either list shows that connected agent's properties.
    inputList = new List(0);
    inputList.setBounds(0,128,113,75);
    inputList.setBackground(new Color(0xffffff));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = gbc.BOTH;
    gbc.insets = new Insets(0,0,0,0);
    ((GridBagLayout)attributePanel.getLayout()).setConstraints(inputList, gbc);
    attributePanel.add(inputList);
    outputList = new List(0);
    outputList.setBounds(113,128,113,75);
    outputList.setBackground(new Color(0xffffff));
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 3;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = gbc.BOTH;
    gbc.insets = new Insets(0,0,0,0);
    ((GridBagLayout)attributePanel.getLayout()).setConstraints(outputList, gbc);
    attributePanel.add(outputList);

    // Its cards EXEC, MODULE and "Q" pick the exec lights, a module list or a queue list.
    layerPanel = new Panel();
    layerPanel.setLayout(new CardLayout(1, 0));
    layerPanel.setBounds(0,48,222,204);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridheight = 8;
    gbc.weightx = 5.0;
    gbc.weighty = 5.0;
    gbc.anchor = gbc.WEST;
    gbc.fill = gbc.BOTH;
    gbc.insets = new Insets(0,0,0,0);
    ((GridBagLayout)splitPanel.getLayout()).setConstraints(layerPanel, gbc);
    splitPanel.add(layerPanel);
    execPanel = new Panel();
    gridBagLayout = new GridBagLayout();
    execPanel.setLayout(gridBagLayout);
    execPanel.setBounds(1,0,220,204);
    layerPanel.add(EXEC,execPanel);
    lExec = new Label("Exec");
    lExec.setBounds(0,13,54,30);
    lExec.setFont(new Font("Dialog", Font.PLAIN, 16));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 2;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = gbc.WEST;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets(0,0,0,0);
    ((GridBagLayout)execPanel.getLayout()).setConstraints(lExec, gbc);
    execPanel.add(lExec);

    checkpointingLabel = new Label("checkpointing");
    checkpointingLabel.setBounds(31,70,189,21);
    checkpointingLabel.setFont(new Font("Courier", Font.PLAIN, 12));
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.weightx = 10.0;
    gbc.weighty = 1.0;
    gbc.anchor = gbc.WEST;
    gbc.fill = gbc.HORIZONTAL;
    gbc.insets = new Insets(0,0,0,0);
    ((GridBagLayout)execPanel.getLayout()).setConstraints(checkpointingLabel, gbc);
    execPanel.add(checkpointingLabel);

    stateLabel = new Label("runState");
    stateLabel.setBounds(31,119,189,21);
    stateLabel.setFont(new Font("Courier", Font.PLAIN, 12));
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.weightx = 10.0;
    gbc.weighty = 1.0;
    gbc.anchor = gbc.WEST;
    gbc.fill = gbc.HORIZONTAL;
    gbc.insets = new Insets(0,0,0,0);
    ((GridBagLayout)execPanel.getLayout()).setConstraints(stateLabel, gbc);
    execPanel.add(stateLabel);

    // Used as status lights. They start yellow, and drawExecLights recolors them.
    checkpointCanvas = new Canvas();
    checkpointCanvas.setBounds(5,70,20,20);
    checkpointCanvas.setBackground(new Color(0xffff00));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets(2,2,2,2);
    ((GridBagLayout)execPanel.getLayout()).setConstraints(checkpointCanvas, gbc);
    execPanel.add(checkpointCanvas);
    runStateCanvas = new Canvas();
    runStateCanvas.setBounds(5,119,20,20);
    runStateCanvas.setBackground(new Color(0xffff00));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets(2,2,2,2);
    ((GridBagLayout)execPanel.getLayout()).setConstraints(runStateCanvas, gbc);
    execPanel.add(runStateCanvas);

    lGarbageCollect = new Label("Garbage collect");
    lGarbageCollect.setBounds(31,168,189,21);
    lGarbageCollect.setFont(new Font("Courier", Font.PLAIN, 12));
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 3;
    gbc.weightx = 10.0;
    gbc.weighty = 1.0;
    gbc.anchor = gbc.WEST;
    gbc.fill = gbc.HORIZONTAL;
    gbc.insets = new Insets(0,0,0,0);
    ((GridBagLayout)execPanel.getLayout()).setConstraints(lGarbageCollect, gbc);
    execPanel.add(lGarbageCollect);
    gcCanvas = new Canvas();
    gcCanvas.setBounds(5,168,20,20);
    gcCanvas.setBackground(new Color(0xffff00));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets(2,2,2,2);
    ((GridBagLayout)execPanel.getLayout()).setConstraints(gcCanvas, gbc);
    execPanel.add(gcCanvas);


    // Shared by the Daemons, Inputs, Handlers and Outputs views, each of which retitles
    // moduleLabel.
    modulePanel = new Panel();
    modulePanel.setLayout(new BorderLayout(0, 0));
    modulePanel.setBounds(1,0,220,204);
    layerPanel.add(MODULE,modulePanel);
    moduleLabel = new Label("DIM");
    moduleLabel.setBounds(0,0,220,30);
    moduleLabel.setFont(new Font("Dialog", Font.PLAIN, 16));
    modulePanel.add("North",moduleLabel);
    moduleList = new List(0);
    moduleList.setBounds(0,30,220,143);
    moduleList.setFont(new Font("SansSerif", Font.PLAIN, 12));
    moduleList.setBackground(new Color(0xffffff));
    modulePanel.add("Center",moduleList);
    modActPanel = new Panel();
    modActPanel.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
    modActPanel.setBounds(0,173,220,31);
    modulePanel.add("South",modActPanel);
    checkboxModuleEnabled = new Checkbox("Enabled");
    checkboxModuleEnabled.setBounds(4,5,68,21);
    checkboxModuleEnabled.setFont(new Font("Dialog", Font.PLAIN, 9));
    modActPanel.add(checkboxModuleEnabled);
    // Disabled until displayProperties finds an active agent for the selected id.
    checkboxModuleEnabled.setEnabled(false);
    btnActivateNow = new Button();
    btnActivateNow.setLabel("Activate Now");
    btnActivateNow.setBounds(77,7,78,16);
    btnActivateNow.setFont(new Font("Dialog", Font.PLAIN, 9));
    modActPanel.add(btnActivateNow);
    btnActivateNow.setEnabled(false);
    btnEditModule = new Button();
    btnEditModule.setLabel("Edit");
    btnEditModule.setVisible(true);
    btnEditModule.setBounds(0,0,60,23);
    btnEditModule.setFont(new Font("Dialog", Font.PLAIN, 9));
    modActPanel.add(btnEditModule);
    refreshBtn2 = new Button();
    refreshBtn2.setLabel("Refresh");
    refreshBtn2.setBounds(160,7,57,17);
    refreshBtn2.setFont(new Font("Dialog", Font.PLAIN, 10));
    modActPanel.add(refreshBtn2);

    // The running tasks go to executingTaskList here, and the pending tasks go to attributesList
    // on the right.
    queuePanel = new Panel();
    gridBagLayout = new GridBagLayout();
    queuePanel.setLayout(gridBagLayout);
    queuePanel.setBounds(1,0,201,210);
    layerPanel.add("Q",queuePanel);
    queueLabel = new Label("DIM Queue");
    queueLabel.setBounds(0,0,109,30);
    queueLabel.setFont(new Font("Dialog", Font.PLAIN, 16));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 2;
    gbc.weightx = 1.0;
    gbc.weighty = 10.0;
    gbc.anchor = gbc.WEST;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets(0,0,0,0);
    ((GridBagLayout)queuePanel.getLayout()).setConstraints(queueLabel, gbc);
    queuePanel.add(queueLabel);
    lexecutingTasks = new Label("Executing");
    lexecutingTasks.setBounds(4,30,62,21);
    lexecutingTasks.setFont(new Font("Dialog", Font.PLAIN, 9));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = gbc.WEST;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets(0,4,0,0);
    ((GridBagLayout)queuePanel.getLayout()).setConstraints(lexecutingTasks, gbc);
    queuePanel.add(lexecutingTasks);
    refreshBtn = new Button();
    refreshBtn.setLabel("Refresh");
    refreshBtn.setBounds(144,32,57,17);
    refreshBtn.setFont(new Font("Dialog", Font.PLAIN, 10));
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = gbc.EAST;
    gbc.fill = gbc.NONE;
    gbc.insets = new Insets(0,0,0,0);
    ((GridBagLayout)queuePanel.getLayout()).setConstraints(refreshBtn, gbc);
    queuePanel.add(refreshBtn);

    executingTaskList = new List(0);
    executingTaskList.setBounds(4,51,197,158);
    executingTaskList.setFont(new Font("Helvetica", Font.PLAIN, 9));
    executingTaskList.setBackground(new Color(0xd1ffd8));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 2;
    gbc.gridheight = 4;
    gbc.weightx = 1.0;
    gbc.weighty = 50.0;
    gbc.fill = gbc.BOTH;
    gbc.insets = new Insets(0,4,0,0);
    ((GridBagLayout)queuePanel.getLayout()).setConstraints(executingTaskList, gbc);
    queuePanel.add(executingTaskList);

    ((CardLayout)layerPanel.getLayout()).show(layerPanel,EXEC);

    // The button and the "Show Debug Keys" checkbox stay at indices 0 and 1 of dbgPanel.
    // updateDebugKeys keeps them and rebuilds everything after them.
    singlePanel = new Panel();
    singlePanel.setLayout(new BorderLayout(0, 0));
    singlePanel.setBounds(0,0,20,40);
    middlePanel.add("single",singlePanel);
    dbgBtnPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
    dbgBtnPane.setBounds(0,0,150,120);
    singlePanel.add("Center",dbgBtnPane);
    dbgPanel = new Panel();
    dbgPanel.setLayout(new GridLayout(4, 1, 0, 2));
    dbgPanel.setBounds(0,0,20,40);
    dbgBtnPane.add(dbgPanel);
    dbgKeyBtn = new Button();
    dbgKeyBtn.setLabel("Update List");
    dbgKeyBtn.setBounds(0,0,60,23);
    dbgPanel.add(dbgKeyBtn);
    dbgKeyBox = new Checkbox("Show Debug Keys");
    dbgKeyBox.setBounds(0,0,100,40);
    dbgPanel.add(dbgKeyBox);
    ((CardLayout)middlePanel.getLayout()).show(middlePanel,"split");

    // Passes through the overridden setTitle, so the title becomes the prefixed "Untitled" even
    // when a title was given to the constructor.
    setTitle("Untitled");

    // Hides the Debug Keys view unless the reporter has the showDebugKeys key on. This is why
    // reporter must be set before this method runs.
    if (!reporter.isDebugKey("showDebugKeys"))
      displayChoice.remove("Debug Keys");

    // Module controls stay off until a module is selected.
    checkboxModuleEnabled.setEnabled(false);
    btnActivateNow.setEnabled(false);
    btnEditModule.setEnabled(false);

    // The first frame initialized becomes keeper. Any later frame gets a disabled, uncolored Stop
    // button.
    if (keeper == null)
      keeper = this;
    else {
      stopBtn.setEnabled(false);
      stopBtn.setBackground(getBackground());
    }
    // Wiring happens only after every widget exists, because the listeners compare against these
    // fields.
    SymAction lSymAction = new MonitorFrame.SymAction();
    stopBtn.addActionListener(lSymAction);
    refreshBtn.addActionListener(lSymAction);
    checkPointBtn.addActionListener(lSymAction);
    newMonitorBtn.addActionListener(lSymAction);
    SymWindow aSymWindow = new MonitorFrame.SymWindow(this);
    addWindowListener(aSymWindow);
    moduleList.addActionListener(lSymAction);
    SymItem lSymItem = new MonitorFrame.SymItem();
    moduleList.addItemListener(lSymItem);
    SymMouse aSymMouse = new MonitorFrame.SymMouse(this);
    modulePanel.addMouseListener(aSymMouse);
    displayChoice.addItemListener(lSymItem);
    btnActivateNow.addActionListener(lSymAction);
    checkboxModuleEnabled.addItemListener(lSymItem);
    SymFocus aSymFocus = new MonitorFrame.SymFocus(this);
    modulePanel.addFocusListener(aSymFocus);
    showNetworkBtn.addActionListener(lSymAction);
    refreshBtn2.addActionListener(lSymAction);
    inputList.addActionListener(lSymAction);
    outputList.addActionListener(lSymAction);
    dbgKeyBtn.addActionListener(lSymAction);
    dbgKeyBox.addItemListener(lSymItem);
    btnEditModule.addActionListener(lSymAction);

    // Created last. updateDebugKeys uses it, and that method is reachable only after
    // initialization.
    myItemListener = new MyItemListener();
  }

  /**
   * Does not build widgets either. initMonitorFrame later overwrites this title with "Untitled".
   */
  public MonitorFrame(String aTitle) {
    this();
    setTitle(aTitle);
  }



  /**
   * `showing` holds one of these references, and it is compared with == here, in update() and in
   * RefreshBtn_Clicked. The three queue names are the executive's own constants, so an update
   * whose argument is that same object refreshes the matching queue view.
   */
  static String JUGGLER = "Juggler";
  static String PIM = "PIM";
  static String DIM = "DIM";
  static String DAEMON = "Daemon";
  static String DIMQ = ExecGlobal.DIM_EXECUTER;
  static String PIMQ = ExecGlobal.PIM_EXECUTER;
  static String CHANQ = ExecGlobal.JUGGLER_SCHEDULER;
  static String EXEC = "Exec";
  static String MODULE = "Module";
  static String DEBUG_KEYS = "Debug Keys";
  /**
   * First set by doShowExec during setExec.
   */
  String showing; // one of the view names above

  Panel viewPanelTop;
  Choice displayChoice;
  Label labelTime;
  Panel commandPanelBottom;
  Button checkPointBtn;
  Button showNetworkBtn;
  Button newMonitorBtn;
  Button stopBtn;
  Panel middlePanel;
  Panel splitPanel;
  Panel attributePanel;
  TextField fieldModuleShown;
  List attributesList;
  Label labelInputs;
  Label labelOutputs;
  List inputList;
  List outputList;
  Panel layerPanel;
  Panel execPanel;
  Label lExec;
  Label checkpointingLabel;
  Label stateLabel;
  Canvas checkpointCanvas;
  Canvas runStateCanvas;
  Label lGarbageCollect;
  Canvas gcCanvas;
  Panel modulePanel;
  Label moduleLabel;
  List moduleList;
  Panel modActPanel;
  Checkbox checkboxModuleEnabled;
  Button btnActivateNow;
  Button btnEditModule;
  Button refreshBtn2;
  Panel queuePanel;
  Label queueLabel;
  Label lexecutingTasks;
  Button refreshBtn;
  List executingTaskList;
  Panel singlePanel;
  ScrollPane dbgBtnPane;
  Panel dbgPanel;
  Button dbgKeyBtn;
  Checkbox dbgKeyBox;


  // Exec status flags, set from the observed update events and shown
  // by drawExecLights().  The reset flags remember which lights to
  // clear at the next tick.

  long updateDisplayBeat = 0;
  boolean checkpointing = false;
  boolean garbageCollecting = false;
  /**
   * Replaced by any update string starting with "executive.". drawExecLights matches it by
   * reference against the ExecGlobal constants.
   */
  String execState = ExecGlobal.WORKING;


  /**
   * The network tool enabled by the Show Network button.
   */
  AdminTool netTool;

  private boolean resetGarbageCollecting;
  private boolean resetCheckpointing;

  /**
   * Unlike the other views, this one does not go through RefreshBtn_Clicked. It rebuilds the
   * checkboxes itself and switches to the "single" card.
   */
  void doShowDebugKeys() {
    showing = DEBUG_KEYS;
    updateDebugKeys();
    ((CardLayout)middlePanel.getLayout()).show(middlePanel,"single");
  }

  /**
   * `showing` is set before the refresh because RefreshBtn_Clicked picks its branch from it.
   */
  void doShowJugglers() {

    showing = JUGGLER;
    moduleLabel.setText("Handlers");
    ((CardLayout)layerPanel.getLayout()).show(layerPanel,MODULE);
    ((CardLayout)middlePanel.getLayout()).show(middlePanel,"split");
    RefreshBtn_Clicked(null);
  }

  void doShowPIMs() {

    showing = PIM;
    moduleLabel.setText("Inputs");
    ((CardLayout)layerPanel.getLayout()).show(layerPanel,MODULE);
    ((CardLayout)middlePanel.getLayout()).show(middlePanel,"split");
    RefreshBtn_Clicked(null);
  }

  void doShowDIMs() {

    showing = DIM;
    moduleLabel.setText("Outputs");
    ((CardLayout)layerPanel.getLayout()).show(layerPanel,MODULE);
    ((CardLayout)middlePanel.getLayout()).show(middlePanel,"split");
    RefreshBtn_Clicked(null);
  }

  void doShowExec() {

    showing = EXEC;
    ((CardLayout)layerPanel.getLayout()).show(layerPanel,EXEC);
    ((CardLayout)middlePanel.getLayout()).show(middlePanel,"split");
    RefreshBtn_Clicked(null);
  }

  void doShowDaemons() {

    showing = DAEMON;
    moduleLabel.setText("Daemons");
    ((CardLayout)layerPanel.getLayout()).show(layerPanel,MODULE);
    ((CardLayout)middlePanel.getLayout()).show(middlePanel,"split");
    RefreshBtn_Clicked(null);
  }

  /**
   * Halts the executive and then closes every listed frame. The keeper is only hidden there, so
   * this frame removes and disposes itself afterward. Each closed frame drops its subscription on
   * its next update.
   */
  void stopBtn_Clicked(java.awt.event.ActionEvent event) {
    exec.halt();
    killNonkeepers();
    monitorList.removeElement(this);
    setVisible(false);
    dispose();
  }

  /**
   * Disables the module controls first. Only displayProperties turns them back on, after a module
   * is chosen. The Exec branch shows the lights and the properties of the item id "exec".
   */
  void RefreshBtn_Clicked(java.awt.event.ActionEvent event) {
    checkboxModuleEnabled.setEnabled(false);
    btnActivateNow.setEnabled(false);
    btnEditModule.setEnabled(false);
    if (showing == EXEC) {
      drawExecLights();
      displayProperties("exec");
    }
    else if (showing == PIM || showing == DIM || showing == JUGGLER || showing == DAEMON) {

      moduleList.removeAll();
      Enumeration modules = null;
      // The selectors are 2 for PIM, 1 for DIM, 3 for JUGGLER and 0 for daemons. The queue branch
      // below uses the same 1, 2 and 3.
      if (showing == PIM)
        modules = ((ExecToMonitor)exec).getListOfActiveModules(2);
      else if (showing == DIM)
        modules = ((ExecToMonitor)exec).getListOfActiveModules(1);
      else if (showing == JUGGLER)
        modules = ((ExecToMonitor)exec).getListOfActiveModules(3);
      else
        modules = ((ExecToMonitor)exec).getListOfActiveModules(0);

      // Each element must be Identifiable. Only its id is listed.
      while (modules.hasMoreElements()) {
        Identifiable module = (Identifiable) modules.nextElement();
        moduleList.add(module.getId());
      }

    } else if (showing == DIMQ || showing == PIMQ || showing == CHANQ) {
      // Both vectors are out-parameters that getQueState fills with task strings. Each list is
      // disabled while cleared and refilled, then enabled again.
      Vector running = new Vector(10);
      Vector pending = new Vector(50);
      int selector = 1;
      if (showing == PIMQ) selector = 2;
      if (showing == CHANQ) selector = 3;
      ((ExecToMonitor)exec).getQueState(selector,running,pending);
      String rstr, pstr;
      attributesList.setEnabled(false);
      attributesList.removeAll();
      executingTaskList.setEnabled(false);
      executingTaskList.removeAll();
      for (int i=0; i<pending.size(); i++) {
        pstr = (String) pending.elementAt(i);
        attributesList.add(pstr);
      }
      for (int i=0; i<running.size(); i++) {
        rstr = (String) running.elementAt(i);
        executingTaskList.add(rstr);
      }
      attributesList.setEnabled(true);
      executingTaskList.setEnabled(true);
    }
  }

  /**
   * Draws the exec lights. A GC or checkpoint light turns green while its flag is set and stays
   * green until a TICK draw clears it. Example: START_GC turns the light green and sets
   * resetGarbageCollecting; END_GC clears the flag but leaves the light green; the next draw with
   * execState == TICK restores the background. A TICK draw leaves the run-state light and label
   * untouched. An unrecognized state shows yellow with its own text.
   */
  private void drawExecLights() {
    if (garbageCollecting) {
      gcCanvas.setBackground(Color.green);
      gcCanvas.repaint(1L);
      resetGarbageCollecting = true;
    }
    if (checkpointing) {
      checkpointCanvas.setBackground(Color.green);
      checkpointCanvas.repaint(1L);
      resetCheckpointing = true;
    }
    if (execState == ExecGlobal.TICK) {
      if (resetGarbageCollecting) {
        gcCanvas.setBackground(getBackground());
        gcCanvas.repaint();
        resetGarbageCollecting = false;
      }
      if (resetCheckpointing) {
        checkpointCanvas.setBackground(getBackground());
        checkpointCanvas.repaint();
        resetCheckpointing = false;
      }
    }
    else if (execState == ExecGlobal.STARTING) {
      runStateCanvas.setBackground(Color.yellow);
      stateLabel.setText(execState);
      runStateCanvas.repaint(1L);
    }
    else if (execState == ExecGlobal.WORKING) {
      runStateCanvas.setBackground(Color.green);
      stateLabel.setText(execState);
      runStateCanvas.repaint();
    }
    else if (execState == ExecGlobal.SHUTTING_DOWN) {
      runStateCanvas.setBackground(Color.magenta);
      stateLabel.setText(execState);
      runStateCanvas.repaint(1L);
    }
    else {
      runStateCanvas.setBackground(Color.yellow);
      stateLabel.setText(execState);
      runStateCanvas.repaint(1L);
    }
  }


  /**
   * Ignores updates, and unsubscribes, once this frame has left monitorList. The clock label
   * changes at most once a second. Example: at now=5000 with the beat at 0 it writes and moves the
   * beat to 6000; a call at 5500 skips; a call at 6001 writes again.
   */
  public void update(Observable o, Object arg) {

    // A frame that has left monitorList is closed and stops observing.
    if (!monitorList.contains(this)) {
      o.deleteObserver(this);
      return;
    }

    String updateEvent = null;
    if (arg instanceof String) updateEvent = (String) arg;

    long now = System.currentTimeMillis();
    if (now > updateDisplayBeat) {
      updateDisplayBeat = now + 1000L;
      labelTime.setText((new PAMDate()).toString());
    }

    // Compares by reference. It refreshes only when the executive passes the same object that
    // `showing` holds, such as the DIM_EXECUTER constant while the output queue is shown.
    if (showing == arg)
      RefreshBtn_Clicked(null);
    else if (updateEvent != null && showing == EXEC) {
      if (updateEvent == ExecGlobal.START_GC)
        garbageCollecting = true;
      else if (updateEvent == ExecGlobal.END_GC)
        garbageCollecting = false;
      else if (updateEvent == ExecGlobal.START_CHECKPOINT)
        checkpointing = true;
      else if (updateEvent == ExecGlobal.END_CHECKPOINT)
        checkpointing = false;
      else if (updateEvent.startsWith("executive."))
        execState = updateEvent;
      drawExecLights();
    }
  }

  /**
   * Reached through displayChoice index 7, whose item reads "Output Queue".
   */
  void doShowDIMQueue() {

    showing = DIMQ;
    queueLabel.setText("Output Queue");
    ((CardLayout)layerPanel.getLayout()).show(layerPanel,"Q");
    ((CardLayout)middlePanel.getLayout()).show(middlePanel,"split");
    RefreshBtn_Clicked(null);
  }

  void doShowPIMQueue() {

    showing = PIMQ;
    queueLabel.setText("Input Queue");
    ((CardLayout)layerPanel.getLayout()).show(layerPanel,"Q");
    ((CardLayout)middlePanel.getLayout()).show(middlePanel,"split");
    RefreshBtn_Clicked(null);
  }

  void doShowJugglerQueue() {

    showing = CHANQ;
    queueLabel.setText("Handler Queue");
    ((CardLayout)layerPanel.getLayout()).show(layerPanel,"Q");
    ((CardLayout)middlePanel.getLayout()).show(middlePanel,"split");
    RefreshBtn_Clicked(null);
  }

  /**
   * The new frame reuses the shared executive. Because keeper is already set, its Stop button is
   * disabled.
   */
  void newMonitorBtn_Clicked(java.awt.event.ActionEvent event) {
    MonitorFrame f = new MonitorFrame();
    f.setExec(exec);
    f.setVisible(true);
  }

  /**
   * The checkpoint light changes only when START_CHECKPOINT or END_CHECKPOINT updates arrive while
   * the Exec view is shown.
   */
  void checkPointBtn_Clicked(java.awt.event.ActionEvent event) {
    exec.checkPoint();
  }

  /**
   * A null argument leaves the button's current state unchanged.
   */
  public void addNetworkTool(AdminTool network) {
    netTool = network;
    if (netTool != null)
      showNetworkBtn.setEnabled(true);
  }

  void showNetworkBtn_ActionPerformed(java.awt.event.ActionEvent event) {
    if (netTool != null)
      netTool.setEnabled(true);
  }

  /**
   * Closes every frame, including this one. Closing hides the keeper and disposes the rest.
   */
  void killNonkeepers() {
    // iterate over a copy, closing a frame removes it from monitorList
    Enumeration e = ((Vector) monitorList.clone()).elements();
    while (e.hasMoreElements()) {
      MonitorFrame otherFrame = (MonitorFrame) e.nextElement();
      otherFrame.MonitorFrame_WindowClosing(null);
    }
  }

  /**
   * The event is unused, and both callers pass null. A null selection is returned early by
   * displayProperties.
   */
  void DIMList_DblClicked(ItemEvent event) {

    String itemId = moduleList.getSelectedItem();
    displayProperties(itemId);
  }

  /**
   * Fills the attribute list, outputs and inputs for one id, then enables the controls only for an
   * active agent. Runs of "cache." and "meta_" properties are counted, and a summary is written
   * only when an ordinary property follows. Example: cache.a, cache.b, meta_x, name gives "cache.
   * items not listed (2)", "meta_ items not listed (1)", "name: v". Counts still open after the
   * last ordinary property are not written.
   */
  void displayProperties(String itemId) {
    if (itemId == null) return;

    fieldModuleShown.setText(itemId);
    attributesList.removeAll();

    //get the attributes of module
    Vector properties = new Vector(20);
    Vector values = new Vector(20);
    ((ExecToMonitor)exec).getItemStateList(itemId, properties, values);
    int cacheItemCount = 0;
    int metaItemCount = 0;
    if (properties.size() > 0)
      for (int i = 0; i < properties.size(); i++) {
        String p = (String) properties.elementAt(i);
        if (p.startsWith("cache."))
          cacheItemCount++;
        else if (p.startsWith("meta_"))
          metaItemCount++;
        else {
          if (cacheItemCount > 0) {
            attributesList.add("cache. items not listed (" + cacheItemCount + ")");
            cacheItemCount = 0;
          }
          if (metaItemCount > 0) {
            attributesList.add("meta_ items not listed (" + metaItemCount + ")");
            metaItemCount = 0;
          }
          // values is indexed in step with properties, as filled by getItemStateList.
          attributesList.add(p + ": " + values.elementAt(i).toString());
        }
      }

    //get the outputs of the module.
    Enumeration sinks = ((ExecToMonitor)exec).getListOfAgentSinks(itemId);
    outputList.removeAll();
    while (sinks.hasMoreElements())
      outputList.addItem(((Agent) sinks.nextElement()).getId());

    //get the inputs of the module.
    Enumeration sources = ((ExecToMonitor)exec).getListOfAgentSources(itemId);
    inputList.removeAll();
    while (sources.hasMoreElements())
      inputList.addItem(((Agent) sources.nextElement()).getId());

    // The module counts as enabled only when its memento property "enabled" is exactly "true".
    // Activate Now additionally needs a Juggler or Daemon. Edit needs only an active agent.
    Agent module = ((ExecToMonitor)exec).getActiveAgent(itemId);
    if (module == null) {
      checkboxModuleEnabled.setEnabled(false);
      btnActivateNow.setEnabled(false);
      btnEditModule.setEnabled(false);
    } else {
      Memento mem = module.getMemento();
      String enabledString = ((HasProperties) mem).getProperty("enabled");
      boolean enabled = enabledString != null && enabledString.equals("true");
      checkboxModuleEnabled.setEnabled(true);
      checkboxModuleEnabled.setState(enabled);
      boolean canActivate = enabled && (module instanceof Juggler || module instanceof Daemon);
      btnActivateNow.setEnabled(canActivate);
      btnEditModule.setEnabled(true);
    }
  }

  /**
   * Releases the window's native resources if a frame is collected without having been disposed.
   */
  protected void finalize() {
    dispose();
  }

  /**
   * The indices follow the item order added in initMonitorFrame.
   */
  void displayChoice_Action(java.awt.event.ItemEvent event) {
    int n = displayChoice.getSelectedIndex();
    switch (n) {
      case 0 : doShowExec();break;
      case 1 : doShowDaemons(); break;
      case 2 : doShowPIMs(); break;
      case 3 : doShowJugglers(); break;
      case 4 : doShowDIMs(); break;
      case 5 : doShowPIMQueue(); break;
      case 6 : doShowJugglerQueue(); break;
      case 7 : doShowDIMQueue(); break;
      case 8 : doShowDebugKeys(); break;
      default : break;
    }
  }

  /**
   * Takes its target from the moduleList selection, not from fieldModuleShown. Only Schedulable
   * agents are activated.
   */
  void btnActivateNow_Clicked(java.awt.event.ActionEvent event) {
    String module = (String)moduleList.getSelectedItem();
    if (module == null)
      btnActivateNow.setEnabled(false);
    else {
      Agent agent = ((ExecToMonitor)exec).getActiveAgent(module);
      if (agent != null && agent instanceof Schedulable)
        ((Schedulable)agent).activateASAP();
    }
  }

  /**
   * Writes "true" or "false" to the agent's "enabled" property for the id in fieldModuleShown. If
   * that agent is no longer active, the box is cleared and disabled instead. Activate Now is
   * recomputed with the same rule as in displayProperties.
   */
  void checkboxModuleEnabled_Action(java.awt.event.ItemEvent event) {

    boolean state = checkboxModuleEnabled.getState();
    String itemId = fieldModuleShown.getText();
    if (itemId != null) {
      Agent module = ((ExecToMonitor)exec).getActiveAgent(itemId);
      if (module == null) {
        checkboxModuleEnabled.setEnabled(false);
        checkboxModuleEnabled.setState(false);
      } else {
        Agent agent = ((ExecToMonitor)exec).getActiveAgent(itemId);
        if (agent != null)
          ((HasProperties)agent).setProperty("enabled",state ? "true" : "false");
        boolean canActivate = state && (module instanceof Juggler || module instanceof Daemon);
        btnActivateNow.setEnabled(canActivate);
      }
    }
  }


  /**
   * The keeper is only hidden, so it stays in monitorList and keeps observing. Any other frame
   * leaves the list, which makes its next update unsubscribe it.
   */
  void MonitorFrame_WindowClosing(java.awt.event.WindowEvent event) {
    if (this == keeper)
      setVisible(false);
    else {
      monitorList.removeElement(this);
      setVisible(false);
      dispose();
    }
  }

  void modulePanel_Exited(java.awt.event.MouseEvent event) {
  }

  /**
   * The controls come back when displayProperties runs for the next selection.
   */
  void modulePanel_FocusLost(java.awt.event.FocusEvent event) {
    checkboxModuleEnabled.setEnabled(false);
    btnActivateNow.setEnabled(false);
    btnEditModule.setEnabled(false);
  }

  public void setEnabled(boolean b) {
    super.setEnabled(b);
  }

  /**
   * Shows the agent's properties in the attribute panel without changing the current view.
   */
  public void displayAgent(String itemId) {
    displayProperties(itemId);
  }

  /**
   * Removes components from the top index down to 2, which keeps indices valid and preserves the
   * fixed button and checkbox. It then adds one checkbox per available key, with its state read
   * from the reporter. With rows set to (items+1)/2 the grid forms two columns; for example, 2
   * fixed items plus 5 keys gives 7 components and 4 rows. invalidate and validate re-lay out the
   * panel inside its scroll pane.
   */
  void updateDebugKeys() {
    for (int i = dbgPanel.getComponentCount()-1; i > 1; i--) {
      Checkbox cb = (Checkbox) dbgPanel.getComponent(i);
      cb.removeItemListener(myItemListener);
      dbgPanel.remove(i);
    }
    Enumeration eKey = Alarm.getAvailableDebugKeyList();
    while (eKey.hasMoreElements()) {
      String keyName = (String) eKey.nextElement();
      boolean keyState = reporter.isDebugKey(keyName);
      Checkbox newKeyBox = new Checkbox(keyName);
      newKeyBox.setState(keyState);
      newKeyBox.setBounds(dbgKeyBox.getBounds());
      dbgPanel.add(newKeyBox);
      newKeyBox.addItemListener(myItemListener);
    }
    int items = dbgPanel.getComponentCount();
    ((GridLayout)dbgPanel.getLayout()).setColumns(2);
	((GridLayout)dbgPanel.getLayout()).setRows((items+1)/2);
	dbgPanel.invalidate();
	dbgBtnPane.validate();
  }

  void refreshBtn2_ActionPerformed(java.awt.event.ActionEvent event) {
    RefreshBtn_Clicked(null);
  }

  /**
   * Lets the user walk from a module to one of its sources. A null selection is ignored by
   * displayProperties.
   */
  void inputList_DblClicked(java.awt.event.ActionEvent event) {
    displayAgent(inputList.getSelectedItem());
  }

  /**
   * Likewise walks to one of the module's sinks.
   */
  void outputList_DblClicked(java.awt.event.ActionEvent event) {
    displayAgent(outputList.getSelectedItem());
  }

  void dbgKeyBtn_ActionPerformed(java.awt.event.ActionEvent event) {
    updateDebugKeys();
  }

  void dbgKeyBox_ItemStateChanged(java.awt.event.ItemEvent event) {

  }

  /**
   * Every title, including the "Untitled" set in initMonitorFrame, gets this prefix.
   */
  public void setTitle(String aTitle) {
    super.setTitle("iPAM Admin., " + aTitle);
  }

  /**
   * Opens at most one NodeEditor per agent id. A new one wraps the agent in an IpamPDIFNode with
   * metadata built from its attributes, uses the shared ParentServer, and gets EditorCloser so its
   * table entry goes away on close. An existing editor is only made visible again.
   */
  void btnEditModule_ActionPerformed(java.awt.event.ActionEvent event) {
    String module = fieldModuleShown.getText();
    if (module == null)
      btnEditModule.setEnabled(false);
    else {
      Agent agent = ((ExecToMonitor)exec).getActiveAgent(module);
      if (agent != null ) {
        // The table key is the agent's own id. The field text is used only to look up the agent.
        NodeEditor editor = (NodeEditor) outstandingEditors.get(((Identifiable)agent).getId());
        if (editor == null) {
          IpamPDIFNode pn = new IpamPDIFNode(((Identifiable)agent).getKind(),
                                        ((Identifiable)agent).getId(),
                                        agent);
          pn.buildMetaDataFromExistingAttributes();
          editor = new NodeEditor(pn, parentServer);
          outstandingEditors.put(((Identifiable)agent).getId(), editor);
          editor.addWindowListener(editorCloser);
        }
        editor.setVisible(true);
      }
    }
  }

}
