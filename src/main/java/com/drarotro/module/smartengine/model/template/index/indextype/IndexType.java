/*
 * Implemented by SingleIndexType and MultipleIndexType, whose getValue returns the label given to
 * each constant.
 */
package com.drarotro.module.smartengine.model.template.index.indextype;

public interface IndexType {
    String getValue();
}
