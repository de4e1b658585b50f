/*
 * Buyer's set of third-party keywords, single or grouped, with a lookup that selects entries by
 * third-party type.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.drarotro.easycapture.core.model.part.keyword.interfaces.IThirdPartKeyword;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

@BsonDiscriminator(
        key = "type",
        value = ThirdPartKeywords.TYPE
)
public class ThirdPartKeywords extends AKeywords<IThirdPartKeyword> {

    public static final String TYPE = "ThirdPartKeywords";

    public ThirdPartKeywords(ObjectId id, String buyerId, List<IThirdPartKeyword> keywords) {
        super(id, ThirdPartKeywords.TYPE, keywords, buyerId);
    }

    public ThirdPartKeywords() {
        super(ThirdPartKeywords.TYPE);
    }

    /**
     * Calls equals on each entry's own type, so every entry needs a non-null third-party type, and
     * a null pType matches nothing. A null list gives a new, modifiable empty list.
     */
    public List<IThirdPartKeyword> keywordsByThirdPartType(String pType) {
        if (keywords != null) {
            return keywords.stream()
                    .filter(k -> k.getThirdPartType().equals(pType))
                    .collect(Collectors.toList());
        } else {
            return new ArrayList<IThirdPartKeyword>();
        }
    }
}
