/*
 * Buyer's set of template keywords, single or grouped, with two lookups that select entries by
 * template ID or by document type. Both return an immutable empty list when the set or the
 * criterion is missing, and a freshly collected list otherwise.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

@BsonDiscriminator(
        key = "type",
        value = TemplateKeywords.TYPE
)
public class TemplateKeywords extends AKeywords<ITemplateKeyword> {

    public static final String TYPE = "TemplateKeywords";

    public TemplateKeywords(ObjectId id, String pBuyerId, List<ITemplateKeyword> keywords) {
        super(id, TemplateKeywords.TYPE, keywords, pBuyerId);
    }

    public TemplateKeywords() {
        super(TemplateKeywords.TYPE);
    }

    /**
     * Matches by calling equals on the requested ID, so an entry with a null template ID never
     * matches. For entries with IDs A, B, A and pTemplateID A, two entries come back in list
     * order.
     */
    public List<ITemplateKeyword> getKeywordsForTemplate(String pTemplateID) {
        if (pTemplateID == null || this.getKeywords() == null) {
            return Collections.emptyList();
        }
        return this.getKeywords().stream()
                .filter(keyword -> pTemplateID.equals(keyword.getTemplateID()))
                .collect(Collectors.toList());
    }

    public List<ITemplateKeyword> getKeywordsFromDocTypes(List<String> pDocTypes) {
        // An empty document-type list yields nothing rather than everything.
        if (pDocTypes == null || pDocTypes.isEmpty() || this.getKeywords() == null) {
            return Collections.emptyList();
        }
        return this.getKeywords().stream()
                .filter(keyword -> pDocTypes.contains(keyword.getDocumentType()))
                .collect(Collectors.toList());
    }
}
