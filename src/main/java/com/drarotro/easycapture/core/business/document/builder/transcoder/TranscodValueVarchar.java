/*
 * Concrete transcoding rule for text, registered under the TYPE name for both BSON and Jackson. A
 * value is accepted when it equals the transcoded value exactly, or when any regular expression in
 * the semicolon-separated condition finds a match in it.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder;

import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

@BsonDiscriminator(value=TranscodValueVarchar.TYPE, key="type")
public class TranscodValueVarchar extends TranscodValue {

    public static final String TYPE = "TranscodValueVarchar";

    public TranscodValueVarchar(ObjectId id,
                                String idExtractor,
                                String parentIDTemplate,
                                String transcodValue,
                                String condition,
                                List<String> idSources,
                                String previousValue) {
        super(id, TYPE, transcodValue, condition, idExtractor, parentIDTemplate, idSources, previousValue);
    }

    public TranscodValueVarchar(ObjectId id,
                                String idExtractor,
                                String parentIDTemplate,
                                String transcodValue,
                                String condition,
                                List<String> idSources) {
        this(id, idExtractor, parentIDTemplate, transcodValue, condition, idSources, null);
    }

    public TranscodValueVarchar() {
        super(TYPE);
    }

    /**
     * Checks exact equality first, then each condition segment in order, and stops at the first
     * match. For example, the condition "^FR; ^BE" tested against " BE42" splits into "^FR" and "
     * ^BE", and each segment is trimmed. The value is trimmed to "BE42", so the second pattern
     * matches and the result is true. A null condition with no exact match gives false.
     */
    @Override
    public boolean isTranscodeValid(String pValue) {
        if (getTranscodedValue() != null && getTranscodedValue().equals(pValue)) {
            return true;
        }
        if (getCondition() == null) {
            return false;
        }
        String[] conditions = getCondition().split(";");
        for (String wordCondition : conditions) {
            if (isTranscodConditionValid(pValue, wordCondition)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty segments, such as the one between ";;", are rejected before compiling. Because find is
     * used, an unanchored pattern may match anywhere in the value.
     */
    private boolean isTranscodConditionValid(String pValue, String wordCondition) {
        if (wordCondition == null || wordCondition.isEmpty()) {
            return false;
        }
        try {
            Pattern pattern = Pattern.compile(wordCondition.trim());
            if (pattern.matcher(pValue.trim()).find()) {
                return true;
            }
        } catch (PatternSyntaxException e) {
            // an invalid regex never matches
        }
        return false;
    }
}
