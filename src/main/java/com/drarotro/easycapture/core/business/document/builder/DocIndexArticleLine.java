/*
 * Grouped index extractor for article lines that adds a layout direction and the ID of a reference
 * index. It is stored with a BSON type discriminator. When merging from another article-line
 * extractor it copies both fields and then delegates to the parent. Update messages for direction
 * and reference are handled here before falling back to the parent's handling. Removing the index
 * whose ID is the reference clears the reference before the parent removes it.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.drarotro.easycapture.core.business.document.builder.sorter.ArticleDirection;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = DocIndexArticleLine.TYPE)
public class DocIndexArticleLine extends DocIndexGroupedExtractor {

	public static final String TYPE = "DocIndexArticleLine";
	private ArticleDirection articleDirection;
	private String referenceIndex;

	public DocIndexArticleLine(String id, String docIndexName, boolean isActivated, boolean isMandatory,
			DocIndexType docIndexType, boolean isCaptured, List<SimpleDocIndexExtractor> pDocIndexExtractors,
			ArticleDirection pArticleDirection, String referenceIndex) {
		super(id, docIndexName, isActivated, isMandatory, docIndexType, isCaptured, pDocIndexExtractors, TYPE);
		// A null direction defaults to Vertical; the no-arg constructor leaves it null.
		this.articleDirection = pArticleDirection == null ? ArticleDirection.Vertical : pArticleDirection;
		this.referenceIndex = referenceIndex;
	}

	public DocIndexArticleLine() {
		super(TYPE);
	}

	public ArticleDirection getArticleDirection() {
		return articleDirection;
	}

	public void setArticleDirection(ArticleDirection articleDirection) {
		this.articleDirection = articleDirection;
	}

	public ArticleLineInfo toArticleLineInfo(int numPage) {
		// Creates a new info for the given page that carries this extractor's id, name and type
		// and an empty list.
		return new ArticleLineInfo(this.getId(), -1, getDocIndexName(), numPage, getDocIndexType(), false,
				new ArrayList<>());
	}

	public String getReferenceIndex() {
		return referenceIndex;
	}

	public void setReferenceIndex(String referenceIndex) {
		this.referenceIndex = referenceIndex;
	}

	@Override
	public void updateFromOtherExtractor(DocIndexExtractor pOther) {
		if (!(pOther instanceof DocIndexArticleLine)) {
			return;
		}
		DocIndexArticleLine other = (DocIndexArticleLine) pOther;
		this.articleDirection = other.getArticleDirection();
		this.referenceIndex = other.getReferenceIndex();

		super.updateFromOtherExtractor(pOther);
	}

	@Override
	protected boolean updateMe(IndexUpdateMessage pMessage, DocIndexGroupedExtractor parent) {

		// Each branch returns false when the value is unchanged, so callers can tell a real change
		// from a no-op; only unmatched messages reach the parent.
		if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_ARTICLE_DIRECTION, ArticleDirection.class)) {
			if (Objects.equals(this.articleDirection, pMessage.value)) {
				return false;
			}
			this.articleDirection = (ArticleDirection) pMessage.value;
			return true;
		}

		// This key is matched without a value type, and the value is cast straight to String.
		if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_REFERENCE_INDEX)) {
			if (Objects.equals(this.referenceIndex, pMessage.value)) {
				return false;
			}
			this.referenceIndex = (String) pMessage.value;
			return true;
		}

		if (super.updateMe(pMessage, parent)) {
			return true;
		}

		return false;

	}

	@Override
	public boolean removeIndexByID(String indexID) {
		if (Objects.equals(indexID, this.referenceIndex)) {
			this.referenceIndex = null;
		}
		return super.removeIndexByID(indexID);
	}

}
