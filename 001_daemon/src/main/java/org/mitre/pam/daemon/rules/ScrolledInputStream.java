/*
 * An InputStream fed from a small AWT window. Pressing Enter queues the typed text, File > Load
 * queues a whole file, and File > EOF ends the stream for good. The reader polls for data every
 * half second without holding the lock. Swaps of the current source happen under the object's
 * lock. A history list of past lines lets an earlier line be copied back into the editor.
 */
package org.mitre.pam.daemon.rules;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.StringBufferInputStream;
import java.util.StringTokenizer;

public class ScrolledInputStream extends InputStream
                 implements ActionListener, KeyListener {
    /**
     * Shared empty source. When a loaded file runs dry, ins falls back to this, so reads wait
     * again.
     */
    InputStream empty = new StringBufferInputStream("");
    InputStream ins = empty;
    Frame frame;
    List history;
    TextArea input;
    MenuBar menuBar = new MenuBar();
    Menu file = new Menu("File");
    MenuItem loadMenuItem = new MenuItem("Load");
    MenuItem eofMenuItem = new MenuItem("EOF");
    /**
     * Set from the AWT thread by the EOF item and read by the reading thread; once set it is never
     * cleared.
     */
    boolean eofFlag;
    Label promptLabel = new Label(">");
    Panel southPanel = new Panel();
    String prompt = ">";
    /**
     * History cap; appendHistoryLine drops the oldest entries beyond this count.
     */
    int numberHistoryLines = 50;

    public ScrolledInputStream(String title) {
        Font stdFont = new Font("Monospaced", Font.PLAIN, 12);

        history = new List();
        history.addActionListener(this);
        history.setFont(stdFont);

        // Starts as "()" as a template; appendHistoryLine resets it to this and puts the caret
        // between the parentheses.
        input = new TextArea("()", 2, 60, TextArea.SCROLLBARS_NONE);
        input.addKeyListener(this);

        southPanel.setLayout( new BorderLayout() );
        promptLabel.setFont(stdFont);
        southPanel.add("West", promptLabel);
        input.setFont(stdFont);
        southPanel.add("Center", input);

        frame = new Frame(title);
        frame.reshape(20, 20, 400, 300);
        frame.setLayout( new BorderLayout() );
        frame.add("Center", history);
        frame.add("South", southPanel);

        file.add(loadMenuItem);
        file.add(eofMenuItem);
        menuBar.add(file);
        frame.setMenuBar(menuBar);
	// Listening on the menu means actionPerformed sees the menu as source and tells the items
	// apart by their action command.
	file.addActionListener(this);
 
    }

    public int available() throws IOException {
        // After EOF, reports 1 without waiting, so a caller goes on to read and gets -1.
        if (eofFlag) return 1;  // at EOF report data so readers don't block
	waitForLine();
	synchronized (this) {
	    return ins.available();
	}
    }

    /**
     * Waits in waitForLine until the current source has bytes or EOF is chosen. The exception is
     * thrown only if the source is empty once the lock is taken.
     */
    public int read() throws IOException {
	waitForLine();
        // EOF may be chosen while the read waits for a line.
        if (eofFlag) return -1;

	synchronized (this) {
	    if (ins.available() > 0) 
		return ins.read();
	    else throw new IOException("ScrolledInputStream.read() - shouldn't be here");
	}
    }

    public void setPrompt(String prompt) {
	this.prompt = prompt;
	promptLabel.setText(prompt);
	promptLabel.invalidate();
        frame.validate();
    }

    /**
     * A loaded file with no bytes left is closed and replaced by the empty stream, then checked
     * again at once. Otherwise the loop sleeps 500 ms and retries, so typed text is seen within
     * about half a second.
     */
    private void waitForLine() throws IOException {
	while (!eofFlag) {
	    // See if we should pop, then sleep with no lock.
	    synchronized (this) {
	    if (ins instanceof FileInputStream) {
		FileInputStream fis = (FileInputStream)ins;

		if (fis.available() > 0) return;

		//  Probably EOF.
		try {
		    fis.close();
		    ins = empty;
		} catch (Exception e2) {}
		continue;
	    } else {
		if (ins.available() > 0) return;

		}
	    }
	    try {
		// Polls without holding any lock; an interrupt ends the wait.
		Thread.sleep(500);
	    } catch (InterruptedException e3) {
		// Turns an interrupt into InterruptedIOException; this is how Infer's disableService ends
		// a console parse.
		throw new InterruptedIOException();
	    }

	    }
    }

    public void keyTyped(KeyEvent e){
    }
    public void keyPressed(KeyEvent e){
    }
    public void keyReleased(KeyEvent e){
        char c = e.getKeyChar();
        if (c == '\r' || c == '\n' ) {
	    String newLine = input.getText();
	    // Tokenizing on CR and LF joins the lines with no separator and adds one final newline:
	    // "(a\n b)" becomes "(a b)\n".
	    StringTokenizer st = new StringTokenizer(newLine);
	    String toadd = "";
	    while (st.hasMoreTokens()) toadd += st.nextToken("\r\n");
            // Replaces any pending source, so unread text from an earlier line or file is dropped.
            setInput(new StringBufferInputStream(toadd + "\n"));
            appendHistoryLine(newLine);
	    history.select(history.getItemCount()-1);
	}
    }
    public void actionPerformed(ActionEvent e){
    	Object source = e.getSource();
	if (source == history){
	    // An action on a history entry, such as a double-click, copies it back into the editor; it
	    // is sent only on Enter.
	    input.setText( history.getSelectedItem());
	} else if (source == this.file){
	    String com = e.getActionCommand();
	    if (com.equals("EOF")) {
		eofFlag = true;
	    } else if (com.equals("Load")) {
		FileDialog fd = new FileDialog(frame, "Select input file",
					       FileDialog.LOAD);
		fd.show();
		String dirname = fd.getDirectory();
		String fname = fd.getFile();
		// Cancelling the dialog leaves fname null, so the source is left as it was.
		if (fname != null && !fname.equals("")) {
		    try {
			    File file = new File(new File(dirname), fname);
			    // The file becomes the source; waitForLine closes it when it runs dry, or the next
			    // setInput closes it.
			    setInput(new FileInputStream(file));
			    appendHistoryLine("[input from " + file.getPath() + "]");
		    } catch (Exception e2) {
			e2.printStackTrace();
		    }
		}
	    }
	}
    }
	

    /**
     * Closes only file sources before the swap; string sources are just dropped.
     */
    private synchronized void setInput(InputStream next) {
	if (ins instanceof FileInputStream) {
	    try {
		ins.close();
	    } catch (IOException e) {}
	}
	ins = next;
    }

    private void appendHistoryLine(String line) {
        history.addItem(line);
	// Removes from the front, so the newest 50 lines stay.
	while (history.getItemCount() > numberHistoryLines) {
	    history.remove(0); 
	}
        input.setText("()");
        input.select(1,1);
    }


    /**
     * Echoes typed input to standard output until EOF is chosen, to try the window on its own.
     */
    public static void main(String [] args) {
	ScrolledInputStream sin = new ScrolledInputStream("test input");
	sin.setVisible(true);
	try {
	    for (;;) {
		int c = sin.read();
		if (c == -1) {
		    System.out.println("[EOF]");
		    break;
		} else {
		    System.out.print((char) c);
		}
	    }
	} catch (IOException e) {}
    }

    public void setVisible(boolean vis) {
        frame.setVisible(vis);
    }

    public boolean isVisible() {
	return frame.isVisible();
    }
}
