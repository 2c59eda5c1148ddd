package org.mitre.pam.monitor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import org.mitre.pam.interfaces.AdminTool;
import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.ExecToController;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.util.WindowUtil;

/**
 * The window that lists the administration tools. Picking one shows it, creating it by its class
 * name the first time. Its bounds are kept in the executive's properties across checkpoints.
 */
public class ToolPicker extends Frame
{
    static final String BOUNDS = "toolPickerBounds";

    private ExecToController exec;
    private String versionString = "";
    private String commonTitle = "";
    private final List list = new List(8);
    private final Vector classNames = new Vector(); // a class name, or the AdminTool itself
    private final Vector tools = new Vector();      // the AdminTool once made, else null

    public ToolPicker()
    {
        super("iPAM");
        Button show = new Button("Show");
        add(list, BorderLayout.CENTER);
        add(show, BorderLayout.SOUTH);
        list.addActionListener(e -> showTool(list.getSelectedIndex()));
        show.addActionListener(e -> showTool(list.getSelectedIndex()));
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                setVisible(false);
            }
        });
        setSize(220, 200);
    }

    public void setExec(ExecToController exec)
    {
        this.exec = exec;
        Rectangle bounds = WindowUtil.restoreWindowBoundsFromMemento(BOUNDS, memento());
        if (bounds != null) setBounds(bounds);
    }

    public void setVersionString(String versionString)
    {
        this.versionString = versionString;
    }

    public void setCommonTitle(String commonTitle)
    {
        this.commonTitle = commonTitle;
    }

    public void updateTitle()
    {
        setTitle(commonTitle.length() == 0 ? versionString : commonTitle + " - " + versionString);
    }

    /** Lists a tool that already exists, such as the log window. */
    public void addAdminToolRef(AdminTool tool, String label)
    {
        addEntry(tool, tool, label);
    }

    /** Lists a tool to be made by its class name when it is first picked. */
    public void addTool(String className, String label)
    {
        addEntry(className, null, label);
    }

    private void addEntry(Object classNameOrTool, AdminTool tool, String label)
    {
        classNames.addElement(classNameOrTool);
        tools.addElement(tool);
        list.add(label);
    }

    /** Shows the picked tool, making it first if needed; a tool that fails to load is reported. */
    void showTool(int index)
    {
        if (index < 0) return;
        AdminTool tool = (AdminTool) tools.elementAt(index);
        try
        {
            if (tool == null)
            {
                tool = (AdminTool) Class.forName((String) classNames.elementAt(index)).getDeclaredConstructor().newInstance();
                tool.setExec(exec);
                tools.setElementAt(tool, index);
            }
            tool.setVisible(true);
        }
        catch (Exception e)
        {
            ((ExecCallbacks) exec).getExecAsAgent().getReporter().reportException(e);
        }
    }

    /** Keeps this window's bounds in the executive's properties. */
    public void saveStateTo()
    {
        WindowUtil.storeWindowBoundsToMemento(BOUNDS, getBounds(), memento());
    }

    private Memento memento()
    {
        return ((ExecCallbacks) exec).getExecAsAgent().getMemento();
    }
}
