/*
 * Names each kind of per-domain actor. ActorTypeFactory builds every kind except SCHEDULED, which
 * it maps to null.
 */
package com.drarotro.easycapture.core.actors.context;

public enum ActorTypeID {
    LOG,
    TEMPLATE,
    FEC,
    DOCTYPE,
    THIRDPART_TYPE,
    THIRDPART_IMPORT,
    DMS,
    DB,
    OUTPUT,
    INPUT,
    ACCOUNTING_IMPORT,
    ACCOUNTING_SCHEDULED_IMPORT,
    SCHEDULED,
    GATEWAY,
    INTERPRET_ORCHESTRATOR,
    ACCOUNTING_SCHEDULED_EXPORT;
}
