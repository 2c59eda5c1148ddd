package org.mitre.pam.bert;

/**
 * Things that need to happen after the editor is done.
 */
public interface EditorDone {
    void doEditorDone();
}
