/*
 * Four int counts with getters only; a count missing from the reply stays 0.
 */
package com.milerex.fluidguy.model;

/** GET question/count: the company's questions by state and priority. */
public class QsCount {

    private int openCount;
    private int resolveCount;
    /**
     * The priority counts are kept apart from the open and resolved ones, and nothing here sums
     * them.
     */
    private int highPriorityCount;
    private int criticalPriorityCount;

    public int getOpenCount() {
        return openCount;
    }

    public int getResolveCount() {
        return resolveCount;
    }

    public int getHighPriorityCount() {
        return highPriorityCount;
    }

    public int getCriticalPriorityCount() {
        return criticalPriorityCount;
    }
}
