package org.mitre.pam.interfaces;

/**A schedulable Agent.
 */
public interface Daemon extends Agent, Schedulable{
}
