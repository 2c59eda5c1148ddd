/*
 * Shares one bytes-per-minute budget among member agents and tells each member how long to wait
 * before sending. Each member owns a RateConsumer, and the pool owns one for the whole pool.
 * requestToSend records every grant in both histories and returns the member's delay or the
 * pool-wide delay. Budget, weight or membership changes only raise a flag, and recomputeDelegation
 * splits the budget by pool weight the next time a delay is requested. A budget change also makes
 * members retract and then recalculate any pending delay.
 */
package org.mitre.pam.service.resource;

import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.daemon.DaemonBase;
import org.mitre.pam.executive.Module;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ConnectedAgent;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.interfaces.WantsConnectionChanges;
import org.mitre.pdif.eventParser.ValueList;

/**
 * A resource pool that limits bytes per minute, splitting its budget
 * among member agents in proportion to their pool weights.
 */

public final class BytesPerMinuteRscPool extends DaemonBase
        implements
            WantsConnectionChanges,
            ResourcePool,
            AccessibleAgent {

    private final static String DEBUG = "BytesPerMinuteResourcePool";

    /**
     * Property name for the budget algorithm; its value picks the history length used by
     * setManager.
     */
    public final static String MANAGER = "bytesPerMinuteManager";

    public final static String MANAGER_SLOW = "eightProductAverage";

    public final static String MANAGER_MEDIUM = "thirtyProductAverage";

    public final static String[] MANAGER_OPTIONS = {
            MANAGER_SLOW,
            MANAGER_MEDIUM};

    /**
     * Members added through addConsumer; each must be an AccessibleAgent, since
     * recomputeDelegation and the wake-up loops cast every element to that type.
     */
    private Vector agentList = new Vector(20);

    /**
     * Pool-wide model; its history holds every member's grants, and its budget is the total that
     * recomputeDelegation divides.
     */
    private RateConsumer rateConsumer = new RateConsumer(this, DEBUG);

    /**
     * Starts true so the first delay request triggers a delegation pass.
     */
    private boolean needDelegationRecomputeFlag = true;

    /** creates a new resource pool */
    public BytesPerMinuteRscPool() {
        // Marks the pool's own model as delegating, so setConsumption caps the reported level at
        // the budget and reports the excess as overage.
        rateConsumer.usePoolWeight = true; // a pool rscPool uses its delegates
                                            // to consume resources

        setDescription("A resource pool whose budget allows you to limit the number of bytes per minute moved by individual throttleBytesPerMinute agents");

        // These calls go through the overridden setProperty, so each one reaches the rate model
        // (history reset, manager choice, budget) and is not just stored as text.
        setProperty(RateConsumer.HISTORICAL_LEVEL, "0");
        setProperty(MANAGER, MANAGER_SLOW);
        setProperty(RateConsumer.BUDGET, "100000");

        metaEnumerationInfo(MANAGER, MANAGER_SLOW,
                "the name of the budget algorithm", MANAGER_OPTIONS);

        metaDoubleInfo(RateConsumer.BUDGET, 100000,
                "total budget for byte-per-minute throughput for this pool instance");

        metaDoubleInfo(RateConsumer.HISTORICAL_LEVEL, 0,
                "Moving average of usage");

        // Calls the superclass directly because the override drops any "schedule" setting.
        super.setProperty("schedule", "none");
    }

    /**
     * set configurable parameters
     */
    public void setProperty(String parameter, String value) {

        // Property names are matched ignoring case, but the "schedule" test is exact.
        if (parameter.equalsIgnoreCase(MANAGER))
            setManager(value);

        else if (parameter.equalsIgnoreCase(RateConsumer.BUDGET)) { // handle
                                                                    // budget
                                                                    // specially
            try {
                // A budget that fails to parse falls back to 100000; RateConsumer.setBudget then
                // raises any value of 1.0 or less to 1.0.
                setBudget(Double.valueOf(value).doubleValue());
            } catch (NumberFormatException e) {
                setBudget(100000);
            }
        } else if (parameter.equalsIgnoreCase(RateConsumer.HISTORICAL_LEVEL)) { // handle
                                                                                //
                                                                                // specially
                                                                                // also
            rateConsumer.fudgeConsumptionHistory(value);
        }

        // Do not let users change scheduling on bytesPerMinuteSharedRscPool
        // nodes
        else if (parameter.equals("schedule"))
            ; // dont pass through to super
        else
            super.setProperty(parameter, value);
    }

    /**
     * Any name other than the medium option, including an unknown one, selects the 8-slot history;
     * the medium option selects 30 slots. setHistorySize also wipes the pool history and refills
     * it with one entry equal to the budget, and the recompute flag passes the new length on to
     * members.
     */
    public synchronized void setManager(String name) {
        if (name.equals(MANAGER_MEDIUM)) {
            rateConsumer.setHistorySize(30);
            super.setProperty(MANAGER, MANAGER_MEDIUM);
        } else {
            rateConsumer.setHistorySize(8);
            super.setProperty(MANAGER, MANAGER_SLOW);
        }

        needDelegationRecompute();
    }

    /**
     * this method is currently a no-op
     * 
     * @param constraintName a constraint name
     * @param constaintValue and its value
     */
    public void setConsumerConstraint(String constraintName, Object constaintValue) {
    }

    /**
     * Returns a delay in milliseconds for sending sizeRequested bytes. Delegation is brought up to
     * date first, so the member's budget reflects current weights before its delay is computed.
     */
    synchronized long requestToSend(AccessibleAgent requestor, long time,
            double sizeRequested) {
        recomputeDelegation();

        RateConsumer requestorModel = requestor.getModel();
        // Both models always record the grant, so the pool history counts member traffic whichever
        // delay is returned; each delay is computed before that model records this grant.
        long requestorTime = requestorModel.updateAndCalculateDelay(requestor,
                time, sizeRequested);
        long poolTime = rateConsumer.updateAndCalculateDelay(requestor, time,
                sizeRequested);
        // A member that takes a weighted share of the pool is limited by its own share; any other
        // member is limited by the pool total.
        if (requestorModel.usePoolWeight) {
            reporter.debugMsg("requestToSend using requestor model - ",
                    requestor, null, null, DEBUG);
            return requestorTime;
        }
        reporter.debugMsg("requestToSend using pool model - ", requestor, null,
                null, DEBUG);
        return poolTime;
    }

    /**
     * Removes the requestor's most recent grant from its own history and from the pool history,
     * undoing one requestToSend.
     */
    synchronized void retractRequestToSend(AccessibleAgent requestor) {
        requestor.getModel().retractUpdate(requestor);
        rateConsumer.retractUpdate(requestor);
    }

    /**
     * Looks only at the pool-wide history and records nothing; the requestor does not affect the
     * result.
     */
    synchronized long estimateDelayToSend(AccessibleAgent requestor, long time) {
        recomputeDelegation();

        return rateConsumer.calculateDelay(time);
    }

    /**
     * Duplicates are ignored, so a member is counted once in the weight sum.
     */
    void addConsumer(Agent consumer) {
        if (agentList.contains(consumer))
            return;
        agentList.addElement(consumer);

        needDelegationRecompute();
        reporter.debugMsg("added pool member - ", consumer, null, null, DEBUG);
    }

    /**
     * The recompute flag is raised even if the agent was not a member.
     */
    void removeConsumer(Agent consumer) {
        agentList.removeElement(consumer);

        needDelegationRecompute();
        reporter.debugMsg("removed pool member - ", consumer, null, null, DEBUG);
    }

    /**
     * retrieve the budget
     * @param resourceDimension a resource dimension
     */
    public Number getBudget(String resourceDimension) {
        // Returns the pool total whatever dimension is asked for.
        return new Double(rateConsumer.budget);
    }

    /**
     * set the budget
     * @param resourceDimension a resource dimension
     * @param newBudget a budget
     */
    public void setBudget(String resourceDimension, Number newBudget) {
        // Only the exact (case-sensitive) budget property name is acted on; other dimensions are
        // ignored.
        if (resourceDimension.equals(RateConsumer.BUDGET)) {
            setBudget(newBudget.doubleValue());
        }
    }

    /**
     * Order matters: the new total is stored, member shares are marked stale and are recomputed on
     * the next request, then sleeping members are woken so their delays are recalculated against
     * the new budget.
     */
    void setBudget(double budget) {
        rateConsumer.setBudget(budget);
        needDelegationRecompute();
        wakeupSleepingPoolMembers();
    }

    /**
     * retrieve the historical level
     * @param resourceDimension a resource dimension
     */
    public Number getConsumption(String resourceDimension) {
        return new Double(rateConsumer.consumption);
    }

    /**
     * set historical level - used to inject history
     * @param resourceDimension a resource dimension
     * @param value a historical level
     */
    public void setConsumption(String resourceDimension, Number value) {
        rateConsumer.fudgeConsumptionHistory(value.doubleValue());
    }

    public void superSetProperty(String p, String v) {
        super.setProperty(p, v);
    }

    /**
     * Reading the consumption refreshes the moving average first, so the stored value reflects the
     * time that has passed, at most once every 500 ms.
     */
    public String getProperty(String propertyName) {
        // get stock reading only if needed
        if (propertyName.equals(RateConsumer.HISTORICAL_LEVEL)) {
            rateConsumer.timeHack();
        }
        return super.getProperty(propertyName);
    }

    public ValueList getPropertyValues(String propertyName) {
        // get stock reading only if needed
        if (propertyName.equals(RateConsumer.HISTORICAL_LEVEL)) {
            rateConsumer.timeHack();
        }
        return super.getPropertyValues(propertyName);
    }

    public Enumeration getProperties() {
        rateConsumer.timeHack();
        return super.getProperties();
    }

    /**
     * The memento captures current consumption properties because timeHack rewrites them first.
     */
    public Memento getMemento() {
        rateConsumer.timeHack(); // change mutable data in agent
        return super.getMemento();
    }

    public RateConsumer getModel() {
        return rateConsumer;
    }

    /**
     * The agent argument is not used; any member budget change only marks the split as stale.
     */
    void consumerBudgetChange(AccessibleAgent agent) {
        needDelegationRecomputeFlag = true;
    }

    void needDelegationRecompute() {
        needDelegationRecomputeFlag = true;
    }

    /**
     * Divides the pool budget among members that use pool weight, in proportion to their weights.
     * Example: budget 100000, weights 1 and 3: cumWeight 4, unitPortion 25000, budgets 25000 and
     * 75000. The flag is cleared before the work, so a return with no weighted members still skips
     * recomputation until the next change.
     */
    private synchronized void recomputeDelegation() {
        if (!needDelegationRecomputeFlag)
            return;
        reporter.debugMsg("delegation recomputed", null, null, null, DEBUG);

        needDelegationRecomputeFlag = false;

        // determine sum weights; count number of enrolled consumers
        int nTotal = 0;
        double cumWeight = 0;
        for (Enumeration e = agentList.elements(); e.hasMoreElements();) {
            AccessibleAgent agent = (AccessibleAgent) e.nextElement();
            RateConsumer rc = agent.getModel();
            if (rc.usePoolWeight) {
                cumWeight += rc.poolWeight;
                nTotal++;
            }
        }
        // With no weighted members, history lengths are not synced either.
        if (nTotal == 0)
            return; // avoid divide by zero - no delegation

        // set weight contribution
        double unitPortion = rateConsumer.budget / cumWeight;

        int desiredHistorySize = rateConsumer.getHistorySize();
        // Every member, weighted or not, gets the pool's history length; setHistorySize is called
        // only when the length differs because it wipes that member's history.
        for (Enumeration e = agentList.elements(); e.hasMoreElements();) {
            AccessibleAgent agent = (AccessibleAgent) e.nextElement();
            RateConsumer rc = agent.getModel();
            if (rc.usePoolWeight) { 
            	// The field is set directly rather than through setBudget, so neither the 1.0
            	// floor nor the stored budget property is applied to the member.
            	rc.budget = unitPortion * rc.poolWeight;
                reporter.debugMsg("new budget for", ((Identifiable) agent).getId(), " = ", Double
                        .toString(rc.budget), DEBUG);
            }
            // attributes derived from budget
            if (rc.getHistorySize() != desiredHistorySize)
                rc.setHistorySize(desiredHistorySize);
        }
    }

    private void wakeupSleepingPoolMembers() {
        reporter.debugMsg("wake up sleeping pool members", null, null, null, DEBUG);
        Enumeration e;
        // break out delays
        // force out retractable items
        for (e = agentList.elements(); e.hasMoreElements();) {
            // Every member retracts before any member is interrupted, so each recalculated delay
            // sees the state left by all retractions.
            AccessibleAgent agent = (AccessibleAgent) e.nextElement();
            agent.retractIfNeeded();
        }

        // wake up others
        for (e = agentList.elements(); e.hasMoreElements();) {
            AccessibleAgent agent = (AccessibleAgent) e.nextElement();
            agent.interruptAndRecalculateDelay();
        }
    }

    /**
     * The pool's own AccessibleAgent callbacks are empty because the pool never waits on another
     * pool; it implements the interface so its RateConsumer can call back into it.
     */
    public void poolWasDiscarded() {
    }

    /**
     * Passes the discard on to every current member; the member list itself is not cleared.
     */
    public void youHaveBeenDiscarded() { // notification from owning agent
        for (Enumeration e = agentList.elements(); e.hasMoreElements();) {
            AccessibleAgent agent = (AccessibleAgent) e.nextElement();
            agent.poolWasDiscarded();
        }
    }

    public void interruptAndRecalculateDelay() {
    }

    public void retractIfNeeded() {
    }

    /**
     * The pool never sleeps waiting for budget.
     */
    public boolean isInDelay() {
        return false;
    }

    /**
     * Connection changes are ignored; membership changes only through addConsumer and
     * removeConsumer.
     */
    public void aSourceWasRemoved(ConnectedAgent source) {
    }

    public void aSourceWasAdded(ConnectedAgent source) {
    }

    public void aSinkWasRemoved(ConnectedAgent sink) {
    }

    public void aSinkWasAdded(ConnectedAgent sink) {
    }

}
