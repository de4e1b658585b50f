/*
 * Data holder for one item in the document management store, built by Jackson through the
 * annotated constructor, which maps the JSON keys type, IDDMS, name, dmsConfigID and breadCrumb
 * onto fields. Setters let callers change any field later. The subtype list names DMSFolder and
 * DMSDocument under those exact strings.
 */
package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;

import java.util.List;

@JsonSubTypes({
        @JsonSubTypes.Type(value = DMSFolder.class, name = "DMSFolder"),
        @JsonSubTypes.Type(value = DMSDocument.class, name = "DMSDocument")
})
public class DMSItem {

    private String type;
    private String IDDMS;
    private String name;
    private String dmsConfigID;
    private List<String> breadCrumb;

    // The JSON key "dmsConfigID" arrives as parameter configDMSID and is stored in dmsConfigID;
    // the breadCrumb list reference is kept as passed.
    @JsonCreator
    public DMSItem(@JsonProperty("type")String type,@JsonProperty("IDDMS")String IDDMS,@JsonProperty("name")String name,@JsonProperty("dmsConfigID")String configDMSID,@JsonProperty("breadCrumb")List<String> breadCrumb) {
        this.type = type;
        this.IDDMS = IDDMS;
        this.name = name;
        this.breadCrumb = breadCrumb;
        this.dmsConfigID = configDMSID;
    }

    public String getType() {
        return type;
    }
    public void setType(String type) {this.type = type;}
    public String getIDDMS() {
        return IDDMS;
    }
    public void setIDDMS(String IDDMS) {this.IDDMS = IDDMS;}
    public String getName() {
        return name;
    }
    public void setName(String name) {this.name = name;}
    // Returns the stored list itself, so a caller's edits change this item.
    public List<String> getBreadCrumb() {
        return breadCrumb;
    }
    public void setBreadCrumb(List<String> breadCrumb) {
        this.breadCrumb = breadCrumb;
    }
    public String getDmsConfigID() {
        return dmsConfigID;
    }
    public void setDmsConfigID(String dmsConfigID) {
        this.dmsConfigID = dmsConfigID;
    }
}
