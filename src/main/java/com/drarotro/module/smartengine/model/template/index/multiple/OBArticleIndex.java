/*
 * Article index: a multiple index whose type is always Article, plus a direction and the
 * identifier of a reference index. The constructor fixes the type, while the direction and the
 * reference identifier stay mutable through setters.
 */
package com.drarotro.module.smartengine.model.template.index.multiple;

import com.drarotro.module.smartengine.model.template.index.indextype.MultipleIndexType;
import com.drarotro.module.smartengine.model.template.index.single.IAOBSingleIndex;

import java.util.List;

public class OBArticleIndex extends AOBMultipleIndex implements IOBArticleIndex {

    private ArticleDirection articleDirection;
    private String referenceIndexID;

    /**
     * Callers pass no type. super always receives MultipleIndexType.Article, so getIndexType
     * returns Article for every instance, including those made by the no-argument constructor.
     */
    public OBArticleIndex(String indexID, List<IAOBSingleIndex<?, ?>> indexes, ArticleDirection articleDirection,
                          String referenceIndexID, boolean pIsMandatory) {
        // Fix the MultipleIndexType to Article
        super(indexID, MultipleIndexType.Article, indexes, pIsMandatory);
        this.articleDirection = articleDirection;
        this.referenceIndexID = referenceIndexID;
    }

    /**
     * Leaves the identifier, the nested list, the direction and the reference identifier null,
     * with mandatory false.
     */
    public OBArticleIndex() {
        this(null, null, null, null, false);
    }

    @Override
    public ArticleDirection getArticleDirection() {
        return articleDirection;
    }

    public void setArticleDirection(ArticleDirection articleDirection) {
        this.articleDirection = articleDirection;
    }

    @Override
    public String getReferenceIndexID() {
        return referenceIndexID;
    }

    public void setReferenceIndexID(String referenceIndexID) {
        this.referenceIndexID = referenceIndexID;
    }
}
