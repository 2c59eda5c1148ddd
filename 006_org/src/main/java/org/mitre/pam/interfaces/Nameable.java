package org.mitre.pam.interfaces;

public interface Nameable {
	
   /** An agent needs a way to be renamed (say, if another of the same type already exists).
    *
    */
    public void setId (String name);
}
