/*
 * Binds a service to the host context's progression indicator for one type, creating the indicator
 * by reflection when the context needs a new one. Subclasses fix the concrete indicator class, and
 * reset requests go straight to that indicator.
 */
package com.drarotro.common.services;

import com.drarotro.common.utils.progression.ProgressionIndicator;
import com.drarotro.common.utils.progression.ProgressionIndicatorType;
import com.drarotro.easycapture.context.HostContext;

import java.lang.reflect.InvocationTargetException;

public abstract class ProgressionIndicatorService<T extends ProgressionIndicator> implements IProgressionIndicatorService {

    private final T progressionIndicator;
    private final Class<T> expectedClass;

    public ProgressionIndicatorService(final HostContext pHostContext, final ProgressionIndicatorType pType, final Class<T> pClass) {
        this.expectedClass = pClass;
        // The host context receives a factory lambda for the type. Whatever it returns is cast to
        // the expected class, so a stored indicator of another class throws ClassCastException
        // here.
        this.progressionIndicator = expectedClass.cast(pHostContext.getProgressionIndicatorFromType(pType, indicatorType -> this.createNewProgressionIndicator()));
    }

    @Override
    public T getProgressionIndicator() {
        return this.progressionIndicator;
    }

    /**
     * Needs an accessible no-argument constructor; any reflection failure is rethrown as an
     * unchecked exception.
     */
    private T createNewProgressionIndicator() {
        try {
            return expectedClass.getDeclaredConstructor().newInstance();
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException pex) {
            throw new RuntimeException(pex);
        }
    }

    @Override
    public boolean forceProgressionToResetFromSession(final String pSessionID) {
        return this.progressionIndicator.resetFromSession(pSessionID);
    }
}
