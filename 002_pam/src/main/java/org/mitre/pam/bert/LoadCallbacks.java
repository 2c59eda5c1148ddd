/*
 * Calls that a background load or save thread makes to lock user controls, report status, and read
 * or replace the state structure.
 */
package org.mitre.pam.bert;

interface LoadCallbacks {
    void setUserControls(boolean b);
    void readLayout();
    void autoLayout(boolean b);
    void createAvailableList();
    void cleanSlate();
    void setStatus(String string);
    void setNewStateStructure(BertPDIFRead tempStateStructure);
    BertPDIFRead getStateStructure();
    void showMessageDlg(String string);
    boolean isDebugSession();
}
