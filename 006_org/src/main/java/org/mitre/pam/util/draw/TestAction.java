/*
 * Implements DrawListener by printing each draw event to standard output: connect requests with
 * their two blocks, commands by id, and block moves.
 */
package org.mitre.pam.util.draw;

class TestAction implements DrawListener {

  public void blockConnectRequest(DrawEvent evt) {
    Block from = evt.getFromBlock();
    Block to   = evt.getToBlock();
    System.out.println("connect request from " + from + " ->to-> " + to);
  }

  public void doCommand(DrawEvent evt) {
    System.out.println("command request: " + evt.getId());
  }

  public void blockMoveTo(DrawEvent evt) {
    Block b = evt.getBlock();
    System.out.println("block move: " + b);
  }

}
