/*
 * Exposes a shared progression indicator and a way to reset the progress held for one session.
 */
package com.drarotro.common.services;

import com.drarotro.common.utils.progression.ProgressionIndicator;

public interface IProgressionIndicatorService {

    ProgressionIndicator getProgressionIndicator();

    boolean forceProgressionToResetFromSession(String pSessionID);
}
