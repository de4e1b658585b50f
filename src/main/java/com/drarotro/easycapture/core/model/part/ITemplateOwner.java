/*
 * Declares a lookup of a detail template by its parent id.
 */
package com.drarotro.easycapture.core.model.part;

public interface ITemplateOwner {
    DetailTemplate getDetailTemplateFromParentID(String parentID);
}
