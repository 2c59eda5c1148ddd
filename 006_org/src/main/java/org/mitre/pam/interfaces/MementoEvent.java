package org.mitre.pam.interfaces;

import java.beans.PropertyChangeEvent;

/**For properties that change or virtual objects that update, this is the object thrown.
 * {@link PropertyChangeEvent} has the key, old object and new object
*
*/
public class MementoEvent extends PropertyChangeEvent {

    public MementoEvent(Object source, String key, Object o, Object newValue) { 
	super (source, key, o, newValue);
    }
    public String toString() {
        StringBuffer mement = new StringBuffer("MementoEvent [");
        mement.append("source=").append(source).append("]");
        return mement.toString();
    }
}
