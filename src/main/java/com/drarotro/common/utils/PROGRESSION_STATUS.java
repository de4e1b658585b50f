package com.drarotro.common.utils;

/**
 * ordinal() and compareTo() follow the order declared here.
 */
public enum PROGRESSION_STATUS {
    NONE, INIT, IN_PROGRESS, FINISH, ERROR
}
