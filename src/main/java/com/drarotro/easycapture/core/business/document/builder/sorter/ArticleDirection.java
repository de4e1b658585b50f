/*
 * The two directions, Vertical and Horizontal, offered by the sorter package.
 */
package com.drarotro.easycapture.core.business.document.builder.sorter;

public enum ArticleDirection {
    Vertical, Horizontal
}
