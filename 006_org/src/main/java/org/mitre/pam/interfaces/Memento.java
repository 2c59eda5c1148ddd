package org.mitre.pam.interfaces;

/**A persistable set of properties.
*/
public interface Memento extends HasKeyedProperties {
    public static final String MEMENTO_UID="mementoUid";
    public static final String MEMENTO_KIND="mementoKind";

    /**What it says*/
    public String getUid();
        
    /**How many elements are in the Memento? This is the number of properties.
     */
    public int size();

    public void addMementoListener(MementoListener ml);
    public void removeMementoListener(MementoListener ml);

    public String getParentKind();
    public String getParentId();
    public void setParentInfo(String parentKind, String parentId);
}
