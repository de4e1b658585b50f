/*
 * Download outcome given to setDownloadDBState; only SUCCESS terminates normally.
 */
package com.drarotro.easycapture.core.services.db;

public enum DownloadDBState {
    SUCCESS,
    ERROR;
}
