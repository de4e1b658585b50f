/*
 * Base type for the user action attached to a task, with a "type" property that Jackson uses to
 * pick the concrete subclass when reading JSON. The static builder instead reads a raw workflow
 * node and maps its taskActionInfo type to a comment or metadata action. Each subclass supplies
 * its own JSON rendering through buildJsonObject.
 */
package com.drarotro.easycapture.core.model.output.dms.workflow.userAction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.drarotro.common.utils.DataUtil;

/*
 *Oggetto di mapping del json con le informazioni sull'azione utente di una singola Task
 *
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
@JsonSubTypes({
        // These names must match the "type" value in incoming JSON, or Jackson cannot choose a
        // subclass.
        @JsonSubTypes.Type(value = UserActionComment.class, name = "UserActionComment"),
        @JsonSubTypes.Type(value = UserActionMetadata.class, name = "UserActionMetadata")
})
public abstract class DMSTaskUserAction {

    private String type;

    @JsonCreator
    public DMSTaskUserAction(
            @JsonProperty("type") String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    // findValue searches the whole tree and takes the first "taskActionInfo" field it meets. The
    // result is null when the node is null, that field or its type is missing, or the type is
    // neither COMMENT_INPUT nor METADATA_INPUT.
    public static DMSTaskUserAction dmsTaskUserActionBuilder(JsonNode node, String pDecimalFormat){
        if (node != null) {
            JsonNode taskActionInfoNode = node.findValue("taskActionInfo");
            if (taskActionInfoNode != null) {
                String type = DataUtil.getValueFromJson(taskActionInfoNode, "type");
                if (type != null){
                    switch (type){
                        case "COMMENT_INPUT":
                            JsonNode actionCommentNode = taskActionInfoNode.findValue("comment");
                            boolean bMandatoryComment = false;
                            if (actionCommentNode != null){
                                // parseBoolean is true only for "true" in any letter case, so a
                                // missing or other value leaves the comment optional.
                                bMandatoryComment = Boolean.parseBoolean(DataUtil.getValueFromJson(actionCommentNode, "mandatory"));
                            }
                            return new UserActionComment(bMandatoryComment, null);
                        case "METADATA_INPUT":
                            // If there is no "metadatas" field, findValue yields null and that
                            // null is passed on.
                            return new UserActionMetadata(taskActionInfoNode.findValue("metadatas"), pDecimalFormat);
                        // Unknown types fall out of the switch to the null return.
                        default:
                    }
                }
            }
        }
        return null;
    }

    public abstract ObjectNode buildJsonObject(String pDecimalFormat);

}
