/*
 * Wraps an enumeration of PDIFNode values and yields only those whose type field equals the given
 * type, looking ahead one node at a time.
 */
package org.mitre.pam.util.pdifHashtables;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class NodeHashtableEnumerator implements Enumeration
{
  private String type;
  private Enumeration hashEnum;
  private PDIFNode node = null;

  NodeHashtableEnumerator(Enumeration hashEnum, String type)
  {
    this.hashEnum = hashEnum;
    this.type = type;
  }

  public boolean hasMoreElements()
  {
    // A node already found by an earlier call is kept until nextElement takes it, so repeated
    // hasMoreElements calls don't skip nodes.
    if (node != null)
    {
      return true;
    }

    while (hashEnum.hasMoreElements())
    {
      node = (PDIFNode) hashEnum.nextElement();
      if (type.equals(node.type))
      {
        return true;
      }
    }
    node = null;
    return false;
  }

  public Object nextElement()
  {
    if (hasMoreElements())
    {
      PDIFNode tmpNode = node;
      node = null;

      return tmpNode;
    }
    else
    {
      throw new NoSuchElementException("NodeHashtableEnumerator");
    }
  }
}
