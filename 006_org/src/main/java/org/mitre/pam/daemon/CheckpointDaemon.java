package org.mitre.pam.daemon;

import org.mitre.pam.executive.Module;
import org.mitre.pam.interfaces.ExecToController;

/**
 * Daemon that periodically checkpoints the executive.
 *
 */
public class CheckpointDaemon extends DaemonBase {
    /**
     * Sets the period and delays the first checkpoint by five minutes.
     */
    public CheckpointDaemon() {
        // The implicit DaemonBase() has already created updateComputer, so setPeriod and
        // setLastUpdateTime are safe here.
        setPeriod(108059L);
        // Pushes the last update 5 * 60 * 1000 = 300000 ms into the future, overriding the "now"
        // set in initDaemonBase.
        updateComputer.setLastUpdateTime(System.currentTimeMillis() +
                (5 * 60 * 1000));
    }

    /**
     * Checkpoints the executive.
     */
    public void doDaemonTask() {
        ((ExecToController) Module.exec).checkPoint();
    }
}
