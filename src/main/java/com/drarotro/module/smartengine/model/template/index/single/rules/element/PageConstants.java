package com.drarotro.module.smartengine.model.template.index.single.rules.element;

/**
 * Which end of the document page counting starts from.
 */
public enum PageConstants
{
    /** Counting of pages starting at the back ending full book */
    LastPage,
    /** Counting of pages starting at the front of the book */
    FirstPage
}
