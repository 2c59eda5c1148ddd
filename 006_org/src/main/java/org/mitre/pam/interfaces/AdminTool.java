package org.mitre.pam.interfaces;

import java.awt.Rectangle;
import java.awt.event.ComponentListener;

/** Implemented by administrative GUI tools that are attached to the executive.
 *
 */
public interface AdminTool {

	void setEnabled(boolean enable);
	void setExec(ExecToController exec);
	void setLocation(int x,int y);
	void setVisible(boolean vis);
 	void addComponentListener(ComponentListener l);
 	void setTitle(String string);
	boolean isVisible();
	Rectangle getBounds();
	void setBounds(Rectangle r);
}
