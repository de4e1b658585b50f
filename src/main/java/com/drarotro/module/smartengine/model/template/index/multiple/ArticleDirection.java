/*
 * Orientation in which article entries run: Vertical for a column, Horizontal for a line.
 */
package com.drarotro.module.smartengine.model.template.index.multiple;

public enum ArticleDirection {
    Vertical, Horizontal
}
