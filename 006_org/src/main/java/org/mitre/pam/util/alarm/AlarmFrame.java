package org.mitre.pam.util.alarm;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import org.mitre.pam.interfaces.AdminTool;
import org.mitre.pam.interfaces.ExecToController;

/**
 * The log window: shows the log's entries as they are written. Closing it hides it; the tool
 * picker's "Log" entry shows it again.
 */
public class AlarmFrame extends Frame implements AdminTool
{
    static final int MAX_CHARS = 100000;
    private final TextArea text = new TextArea(20, 100);

    public AlarmFrame()
    {
        super("Log");
        text.setEditable(false);
        add(text, BorderLayout.CENTER);
        pack();
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                setVisible(false);
            }
        });
        Alarm.addFrame(this);
    }

    public void setExec(ExecToController exec)
    {
    }

    /** Adds an entry, dropping the oldest text past MAX_CHARS. */
    void append(String entry)
    {
        text.append(entry + "\n");
        int extra = text.getText().length() - MAX_CHARS;
        if (extra > 0) text.replaceRange("", 0, extra);
    }
}
