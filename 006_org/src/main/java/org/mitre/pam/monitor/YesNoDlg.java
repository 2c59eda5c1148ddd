package org.mitre.pam.monitor;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A modal dialog that asks a question and answers true for "Yes", false for "No".
 */
public class YesNoDlg extends Dialog implements ActionListener
{
    private Label messageLabel = new Label();
    private Button yesButton = new Button("Yes");
    private Button noButton = new Button("No");
    private boolean answer;

    // This DLG is only created from the static showYesNoDlg method.
    private YesNoDlg(Frame parent)
    {
        super(parent, "?", true);
        setLayout(new GridLayout(2, 1));
        add(messageLabel);
        Panel buttons = new Panel();
        buttons.add(yesButton);
        buttons.add(noButton);
        add(buttons);
        yesButton.addActionListener(this);
        noButton.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e)
    {
        answer = (e.getSource() == yesButton);
        setVisible(false);
    }

    // shows the question centered on the target frame and waits for the answer
    public static boolean showYesNoDlg(Frame targetComp, String msg)
    {
        YesNoDlg dlg = new YesNoDlg(targetComp);
        dlg.messageLabel.setText(msg);
        dlg.pack();
        dlg.setResizable(false);
        dlg.setLocation(targetComp.getLocation().x + (targetComp.getSize().width - dlg.getSize().width) / 2,
                        targetComp.getLocation().y + (targetComp.getSize().height - dlg.getSize().height) / 2);
        dlg.yesButton.requestFocus();
        dlg.setVisible(true);
        dlg.dispose();
        return dlg.answer;
    }
}
