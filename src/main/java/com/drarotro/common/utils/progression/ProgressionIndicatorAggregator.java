/*
 * Combines several progression indicators into one. Status, item counts and error details are
 * computed from the sub-indicators on each call instead of stored, while terminate and
 * terminateOnError are pushed down to each of them. Any reset drops all the sub-indicators.
 */
package com.drarotro.common.utils.progression;

import com.drarotro.common.utils.PROGRESSION_STATUS;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Object used to aggregate several progress indicators
 *
 */
public class ProgressionIndicatorAggregator extends ProgressionIndicator {

    public static final String TYPE = "ProgressionIndicatorAggregator";

    private List<ProgressionIndicator> subIndicators;

    public ProgressionIndicatorAggregator() {
        super(TYPE);
        subIndicators = new ArrayList<>();
    }

    public void addIndicator(ProgressionIndicator indicator) {
        subIndicators.add(indicator);
    }

    @Override
    public PROGRESSION_STATUS getStatus() {
        // An empty list or all FINISH gives FINISH. Otherwise any ERROR wins, else IN_PROGRESS:
        // [FINISH, ERROR] gives ERROR and [FINISH, INIT] gives IN_PROGRESS. canStart reads the
        // stored status field, not this result.
        if (!subIndicators.isEmpty() && !subIndicators.stream().allMatch(s -> s.getStatus() == PROGRESSION_STATUS.FINISH)) {
            if (subIndicators.stream().anyMatch(s -> s.getStatus() == PROGRESSION_STATUS.ERROR)) {
                return PROGRESSION_STATUS.ERROR;
            }
            return PROGRESSION_STATUS.IN_PROGRESS;
        } else {
            return PROGRESSION_STATUS.FINISH;
        }
    }

    @Override
    public long getCurrentItem() {
        // Sums across sub-indicators, so 3 of 10 and 5 of 5 report 8 of 15.
        return subIndicators.stream().mapToLong(ProgressionIndicator::getCurrentItem).sum();
    }

    @Override
    public long getMaxItems() {
        return subIndicators.stream().mapToLong(ProgressionIndicator::getMaxItems).sum();
    }

    @Override
    public Integer getErrorCode() {
        // Takes the first non-null code in the order the indicators were added.
        return subIndicators.stream().map(ProgressionIndicator::getErrorCode).filter(Objects::nonNull).findFirst().orElse(null);
    }

    @Override
    public String getErrorMessage() {
        return subIndicators.stream().map(ProgressionIndicator::getErrorMessage).filter(Objects::nonNull).findFirst().orElse(null);
    }

    @Override
    protected void baseReset() {
        super.baseReset();
        // The superclass constructor calls reset before this class assigns subIndicators, so the
        // list is still null on that first call.
        if (subIndicators == null) {
            this.subIndicators = new ArrayList<>();
        }
        subIndicators.clear();
    }

    @Override
    public void terminate() {
        super.terminate();
        // Each sub-indicator applies its own rule, so those already in ERROR stay in ERROR.
        this.subIndicators.forEach(ProgressionIndicator::terminate);
    }

    @Override
    public void terminateOnError(ProgressionError pErrorCode, String pErrorMessage) {
        // The superclass call dispatches to this class's terminate, so each sub-indicator is first
        // terminated and then set to ERROR with the same code and message.
        super.terminateOnError(pErrorCode, pErrorMessage);
        this.subIndicators.forEach(s -> s.terminateOnError(pErrorCode, pErrorMessage));
    }
}
