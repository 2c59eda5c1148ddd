/*
 * Interface with two methods, each receiving a connected agent and the task that concerns it.
 */
package org.mitre.pam.executive;

import org.mitre.pam.interfaces.ConnectedAgent;
import org.mitre.pam.interfaces.Task;

public interface FlowDispatcher {
	public void notifyMyClients(ConnectedAgent agent, Task command);

	public void executeMySources(ConnectedAgent agent, Task command);

}
