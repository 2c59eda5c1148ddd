/*
 * Keeps a fixed-length sliding history of byte grants for one agent and turns it into a
 * bytes-per-minute rate and a send delay measured against a budget. Slot 0 is the oldest grant and
 * slot histLen-1 the newest; updateHistory rotates the oldest Slot object to the newest position.
 * A cached byte total is invalidated by setting it to -1. Each recalculation writes the rate and
 * overage back to the owner through superSetProperty, which bypasses the owner's own setProperty
 * handling.
 */
package org.mitre.pam.service.resource;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.Reporter;

class RateConsumer {

    // property names - for config and stats file
    public final static String BUDGET = "bytesPerMinuteBudget";

    public final static String HISTORICAL_LEVEL = "bytesPerMinuteConsumption";

    public final static String USE_POOL_WEIGHT = "useBytesPerMinutePoolWeight";

    public final static String POOL_WEIGHT = "bytesPerMinutePoolWeight";

    public final static String OVERAGE = "bytesPerMinuteBidOverBudget";

    double budget = 1.0;

    double consumption; // calculated from history

    /**
     * Treated as invalid when 1.0 or less, so a near-empty history is summed again on every call.
     */
    double totalByteCount; // cached sum of history counts

    long timeSpan; // span covered by history

    /**
     * The array may be longer than histLen after shrinking; only the first histLen slots are used.
     */
    private int histLen; // number of history rows

    private int theHead; // top slot

    private static final int THE_TAIL = 0; // bottom slot

    private Slot[] history;

    protected AccessibleAgent agent;

    private String debugKey; // used for roll up debug calls

    boolean usePoolWeight;

    double poolWeight = 1.0;

    /**
     * One minute in milliseconds; spans shorter than this are not scaled.
     */
    private static final double MIN_TIME = 1000.0 * 60.0;

    private long lastTimeHack = 0L;

    class Slot {
        AccessibleAgent requestor; // who requested

        long time; // when perm was granted

        double count; // how many bytes were permitted

    }

    /**
     * setHistorySize calls back into the owner's getReporter and superSetProperty, so the owner
     * receives these calls while this object is still being built.
     */
    RateConsumer(AccessibleAgent agent, String debugKey) {
        this.agent = agent; // owning agent
        this.debugKey = debugKey; // debug rollup key

        setHistorySize(8);
    }

    void setBudget(String value) {
        try {
            setBudget(Double.valueOf(value).doubleValue());
        } catch (NumberFormatException e) {
            setBudget(100000);
        }
    }

    /**
     * Values of 1.0 or less become 1.0 (for example 0 or -5 become 1.0), so delay calculations
     * never divide by zero.
     */
    synchronized void setBudget(double budgetAmount) {
        if (budgetAmount > 1.0)
            budget = budgetAmount;
        else
            budget = 1.0;

        agent.superSetProperty(BUDGET, Double.toString(budget));
    }

    /**
     * Example: budget 1000 and consumption 1500 with pool weighting report a level of 1000 and an
     * overage of 500; without pool weighting they report 1500 and an overage of 0.
     */
    synchronized void setConsumption(double value) {
        consumption = value;

        // calculate bid over budget (overage)
        if (consumption > budget && usePoolWeight) {
            agent.superSetProperty(HISTORICAL_LEVEL, Double.toString(budget)); // lop
                                                                               // at
                                                                               // budget
                                                                               // for
                                                                               // stats
            agent.superSetProperty(OVERAGE, Double
                    .toString(consumption - budget));
        } else {
            agent.superSetProperty(HISTORICAL_LEVEL, Double
                    .toString(consumption));
            agent.superSetProperty(OVERAGE, "0");
        }
    }

    void fudgeConsumptionHistory(String value) {
        try {
            fudgeConsumptionHistory(Double.valueOf(value).doubleValue());
        } catch (NumberFormatException e) {
            fudgeConsumptionHistory(0);
        }
    }

    /**
     * Anything below 0.00001, including zero and negatives, is replaced by 1.0 with a warning; the
     * property is written before the field.
     */
    void setPoolWeight(double value) {
        String stringValue = Double.toString(value);
        if (value < 0.00001) {
            agent.getReporter().warning(
                    "specified pool weight of " + stringValue
                            + " is too small; pool weight set to 1.0");
            value = 1.0;
        }

        agent.superSetProperty(POOL_WEIGHT, Double.toString(value)); // this could recurse
                                                          // if
                                                          // agent.setPoolWeight
                                                          // calls
                                                          // rs.setPoolWeight
        poolWeight = value;
    }

    void setPoolWeight(String value) {
        try {
            setPoolWeight(Double.valueOf(value).doubleValue());
        } catch (NumberFormatException e) {
            setPoolWeight(1.0);
        }
    }

    void setUsePoolWeight(boolean value) {
        usePoolWeight = value;
        agent.superSetProperty(USE_POOL_WEIGHT, (value) ? "true" : "false"); // persist
                                                                             // option
    }

    /**
     * Replaces the history with a single entry of value bytes, stamped 1 ms after the other slots,
     * so the span is 1 ms and calcConsumption returns value unscaled as the rate.
     */
    synchronized void fudgeConsumptionHistory(double value) {
        long t = System.currentTimeMillis();
        for (int i = 0; i < histLen; i++) {
            history[i].time = t - 1;
            history[i].count = 0.0;
        }
        history[theHead].count = value;
        history[theHead].time = t;
        totalByteCount = -1.0; // invalidates invariant instance getCumByteCount
        calculateMetrics(t);
    }

    /**
     * Requires length of at least 1, since the newest index is length-1. The array is replaced
     * only when it must grow. The history is always reset to the current budget, so recorded
     * grants are lost.
     */
    synchronized void setHistorySize(int length) {
        histLen = length;
        theHead = histLen - 1;

        // allocate a new history
        if (null == history || length > history.length) {
            history = new Slot[length];
            for (int i = 0; i < length; i++)
                history[i] = new Slot();
        }

        fudgeConsumptionHistory(budget);
    }

    synchronized int getHistorySize() {
        return histLen;
    }

    /**
     * Not synchronized itself; every caller reaches it from a synchronized method.
     */
    private double getCumByteCount() {
        if (totalByteCount > 1.0)
            return totalByteCount;
        totalByteCount = 0.0;
        for (int i = 0; i < histLen; i++)
            totalByteCount += history[i].count;
        return totalByteCount;
    }

    private void calculateMetrics(long currentTime) {
        // invariant menbers used as side-effect
        double bc = getCumByteCount();
        // The span runs from the oldest slot's time to now.
        timeSpan = currentTime - history[THE_TAIL].time;
        consumption = calcConsumption(timeSpan, bc);

        Reporter reporter = agent.getReporter();
        if (reporter.isDebugKey(debugKey)) {
            reporter.debugMsg("timeSpan (msec) = ", Double.toString(timeSpan), "   bytes = ",
                    Double.toString(bc), debugKey);
            reporter.debugMsg("bpm = ", Double.toString(consumption), null, null, debugKey);
        }
        setConsumption(consumption);
    }

    private double calcConsumption(long timeSpan, double byteCount) {
        // Example: 120000 bytes over 120000 ms gives 60000 * 120000 / 120000 = 60000 bytes per
        // minute.
        return (timeSpan > MIN_TIME) ? MIN_TIME * byteCount / timeSpan // spans
                                                                        // one
                                                                        // minute
                : byteCount; // spans time < min time
    }

    synchronized long calculateDelay(long time) {
        return calcDelay(getCumByteCount(), time - history[THE_TAIL].time);
    }

    private synchronized long calcDelay(double byteCount, long timeSpan) {
        if (budget <= 0.0)
            budget = 1.0; // avoid divide by zero
        // budget/60000 is the allowed bytes per millisecond, so this is the time needed to send
        // the recorded bytes minus the time already elapsed. Example: budget 60000 (1 byte/ms),
        // 90000 bytes, oldest slot 30000 ms ago gives a delay of 60000 ms.
        long delayTime = (long) (byteCount / (budget / 60000.0) - timeSpan);
        if (delayTime < 0)
            delayTime = 0;
        return delayTime;
    }

    synchronized long updateAndCalculateDelay(AccessibleAgent requestor,
            long time, double byteCount) {
        // The delay is computed before this grant is recorded, so the requested bytes only delay
        // later requests.
        long delay = calcDelay(getCumByteCount(), time - history[THE_TAIL].time);
        updateHistory(requestor, time, byteCount);
        return delay;
    }

    /**
     * add this permission to history
     */
    synchronized void updateHistory(AccessibleAgent requestor, long time,
            double byteCount) {
        // shift tail-ward
        Slot head = history[THE_TAIL];
        // With a histLen of 1 nothing shifts and the same slot is reused.
        for (int i = 0; i < histLen - 1; i++) {
            history[i] = history[i + 1];
        }
        history[theHead] = head;
        head.time = time;
        head.requestor = requestor;
        head.count = byteCount;

        // update psuedo-instance vars
        totalByteCount = -1.0; // invalidates invariant instance getCumByteCount
        calculateMetrics(time);
    }

    // force recalc, at most once every 500 ms
    synchronized void timeHack() {
        long time = System.currentTimeMillis();
        // Throttled to at most one recalculation per 500 ms.
        if (time > lastTimeHack + 500) {
            calculateMetrics(System.currentTimeMillis());
            lastTimeHack = time;
        }
    }

    synchronized void retractUpdate(AccessibleAgent requestor) {
        agent.getReporter().debugMsg("retract requestor ", requestor, null, null, debugKey);
        // find the requestor
        int pos = -1;
        // Scans from newest to oldest, so only the requestor's most recent grant is removed.
        for (int i = histLen - 1; i >= THE_TAIL; i--) {
            if (history[i].requestor == requestor) {
                pos = i;
                break;
            }
        }
        if (pos == -1) {
            agent.getReporter().debugMsg(" * requestor not in history", null, null, null, debugKey);
            return; // nothing to do since not in history
        }

        // zero out the grant
        for (int i = pos; i >= THE_TAIL + 1; i--) {
            history[i] = history[i - 1];
        }
        history[THE_TAIL] = new Slot();
        // The new empty slot is stamped 1 ms before its neighbour, so the span barely changes.
        // Consumption is not recalculated here; it updates on the next calculateMetrics.
        history[THE_TAIL].time = history[THE_TAIL + 1].time - 1;
        history[THE_TAIL].requestor = null;
        history[THE_TAIL].count = 0.0;
        totalByteCount = -1.0; // invalids invariant instance getCumByteCount
    }

}
