package org.mitre.pam.util.pdifHashtables;

/**
 * Connection between nodes held in fixed-size parallel arrays. The node in slot i plays the role
 * in roleList[i].
 */
public class PDIFConn implements Cloneable
{
  public PDIFNode [] nodeList;

  public String [] roleList;  // "from", "to", or something else

  public static final int FROM = 0;
  public static final int TO = 1;

  Object peer;

  /**
   * Two slots, so that FROM and TO both have a place.
   */
  public PDIFConn() {
    this(2);
  }

  public PDIFConn(int numElts) {
    // Zero or negative sizes are rejected, so every connection has at least one slot.
    if (numElts <= 0)
      throw new IllegalArgumentException("can't create connection " +
	"with " + numElts  + " spots.");

    nodeList = new PDIFNode[numElts];
    roleList = new String[numElts];
  }

  public Object clone() {
    PDIFConn theClone;

    try { theClone = (PDIFConn) super.clone(); }
    catch (CloneNotSupportedException e) { throw new InternalError(); }

    // The arrays are copied so the clone can be rewired independently. The nodes, role strings and
    // peer are shared with the original.
    theClone.nodeList = (PDIFNode[])nodeList.clone();
    theClone.roleList = (String[])roleList.clone();
    return theClone;
  }

  public String toString()
  {
    String tmp = "[PDIFConn: ";

    for (int i = 0; i < nodeList.length; i++) {
      tmp += "(" + roleList[i] + ":" +
	     nodeList[i].getName() + ") ";
    }
  
    return tmp + "]";
  }

  /**
   * Returns the first slot whose role is equal in content, or -1 if none.
   */
  public int getIndexOfNodeWithEqualsRole(String role)
  {
    for (int i = 0; i < nodeList.length; i++) {
      if (roleList[i].equals(role))
	return i;
    }
    return -1;
  }

  /**
   * Matches only the same String instance, unlike getIndexOfNodeWithEqualsRole.
   */
  public int getIndexOfNodeWithExactRole(String role)
  {
    for (int i = 0; i < nodeList.length; i++) {
      if (roleList[i] == role)
	return i;
    }
    return -1;
  }


////////////////////////////////////////
// abstraction for 2 element connection
//
  public void setPeer(Object peer) { this.peer = peer; }
  public Object getPeer() { return peer; }

  /**
   * FROM and TO assume at least two slots; a one-slot connection throws
   * ArrayIndexOutOfBoundsException here.
   */
  public PDIFNode getFrom()
  {
    return nodeList[FROM];
  }
  
  public PDIFNode getTo()
  {
    return nodeList[TO];
  }

  public void setFrom(PDIFNode from)
  {
    nodeList[FROM] = from;
  }

  public void setTp(PDIFNode to)
  {
    nodeList[TO] = to;
  }


  /**
   * Tests whether both connections join nodes of the same names under the
   * same roles, in any order.  Names and roles are compared by reference.
   *
   * @param otherConn the connection to compare with
   * @return boolean - true if every end of this connection has a matching
   * name and role in otherConn
   */
  public boolean equalsBasedOnNameAndRole(PDIFConn otherConn)
  {
    if (this.nodeList.length != otherConn.nodeList.length) return false;
    if (this.nodeList.length == 0) return false;
    
    // Each end is looked up on its own, so several ends here may match the same end of otherConn.
    for (int i = this.nodeList.length - 1; i >= 0; i--) {
      String endName = this.nodeList[i].name;
      String endRole = this.roleList[i];

      boolean thisMatch = false;
      for (int j = otherConn.nodeList.length - 1; j >= 0; j--) {
	if ((endRole == otherConn.roleList[j]) &&
	    (endName == otherConn.nodeList[j].name)) {
	  thisMatch = true;
	  break;
	}
      }
      if (! thisMatch) return false;
    }
    return true;
  }
}
