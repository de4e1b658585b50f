package com.drarotro.module.smartengine.model.template.index.multiple;

/**
 * Multiple-Index Article Interface with all the generic functions.
 * An Article multiple-index is an Index defining the articles, this means the elements placed next to another index.
 */
public interface IOBArticleIndex extends IOBMultipleIndex {

    /**
     * Article Direction : Vertical or Horizontal.
     * Essential in order to know the way to explore layout and define rules / conditions of reference index.
     * @return Vertical for articles on column, Horizontal for articles of line.
     */
    ArticleDirection getArticleDirection();

    /**
     * Index used as reference.
     * The Index other index is used as a reference to valid the ways of the articles.
     * The indexReference index is in the same way that the Index Article : vertical or horizontal.
     * @return ID of the other Index
     */
    String getReferenceIndexID();
}
