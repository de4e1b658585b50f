package com.drarotro.easycapture.core.services.dms;

/**
 * What to do with a document's copies in the DMS when it is deleted here: keep them (BLOCK),
 * delete them whatever the DMS config says (FORCE), or leave it to the DMS config's deleteDMS
 * setting (NOT_MY_DECISION).
 */
public enum DMS_DELETE_OPTION { BLOCK, FORCE, NOT_MY_DECISION }
