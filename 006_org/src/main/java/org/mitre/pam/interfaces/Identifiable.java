package org.mitre.pam.interfaces;

public interface Identifiable {

    /**
	 * This gives a <code>String</code> of the label or identifier used to
	 * refer to this.
	 * 
	 * @return <code>String</code> that is the name of the
	 */
	public String getId ();

	public String getKind ();

}
