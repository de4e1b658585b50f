/*
 * Represents one metadata field a user fills in on a DMS task, with its value, declared type and
 * mandatory flag. On read, Jackson picks the concrete subclass from the "type" property.
 * metadataActionBuilder turns a raw DMS node into a list, date, boolean or text action and formats
 * the value on the way in. formatValue normalizes decimal and date values with the caller's
 * decimal pattern, and buildJsonObject writes the field back out with the value formatted again.
 */
package com.drarotro.easycapture.core.model.output.dms.workflow.userAction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.DateUtil;

import java.text.DecimalFormat;
import java.util.Date;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = MetadataActionList.class, name = "MetadataActionList"),
        @JsonSubTypes.Type(value = MetadataActionText.class, name = "MetadataActionText"),
        @JsonSubTypes.Type(value = MetadataActionDate.class, name = "MetadataActionDate"),
        @JsonSubTypes.Type(value = MetadataActionBool.class, name = "MetadataActionBool")
})
public abstract class MetadataAction
{
    private String type;
    private String idMetadata;
    private String nameMetadata;
    private String typeMetadata;
    private String valueMetadata;
    private boolean mandatoryMetadata;

    @JsonCreator
    public MetadataAction(@JsonProperty("type") String type, @JsonProperty("idMetadata") String idMetadata,
                          @JsonProperty("nameMetadata") String nameMetadata, @JsonProperty("typeMetadata") String typeMetadata,
                          @JsonProperty("valueMetadata") String valueMetadata, @JsonProperty("mandatoryMetadata") boolean mandatoryMetadata)
    {
        super();
        this.type = type;
        this.idMetadata = idMetadata;
        this.nameMetadata = nameMetadata;
        this.typeMetadata = typeMetadata;
        this.valueMetadata = valueMetadata;
        this.mandatoryMetadata = mandatoryMetadata;
    }

    // formatValue reads valueMetadata and typeMetadata, so it must run after this(...) has set
    // them. The stored value is then overwritten with the formatted one. For instance, with type
    // "decimal", a value that parses to 1234.5 and pattern "0.00" stores "1234.50" in a locale
    // that uses a dot separator.
    public MetadataAction(String pType, String pIdMetadata, String pNameMetadata, String pTypeMetadata,
                          String pValueMetadata, boolean pMandatoryMetadata, String pDecimalFormat)
    {
        this(pType, pIdMetadata, pNameMetadata, pTypeMetadata, pValueMetadata, pMandatoryMetadata);
        this.valueMetadata = formatValue(pDecimalFormat);
    }

    // Returns null for a null node. findValue searches the whole subtree depth first, so a "list"
    // or "values" key nested deeper than the top level still counts.
    public static MetadataAction metadataActionBuilder(JsonNode pMetadataNode, String pDecimalFormat)
    {
        if (pMetadataNode != null) {
            JsonNode listNode = pMetadataNode.findValue("list");
            var idMetadata = DataUtil.getValueFromJson(pMetadataNode, "id");
            var nameMetadata = DataUtil.getValueFromJson(pMetadataNode, "name");
            var typeMetadata = DataUtil.getValueFromJson(pMetadataNode, "type");
            var valueMetadata = DataUtil.getValueFromJson(pMetadataNode, "value");
            // parseBoolean is true only for "true" in any case. A missing or other value makes the
            // field optional.
            var mandatoryMetadata = Boolean.parseBoolean(DataUtil.getValueFromJson(pMetadataNode, "mandatory"));

            // A present, non-null "list" node makes this a list action whatever typeMetadata says.
            if (listNode != null && !listNode.isNull()) {
                JsonNode valuesNode = listNode.findValue("values");
                var metadataList = new MetadataActionList(idMetadata, nameMetadata, typeMetadata , valueMetadata, mandatoryMetadata, null, pDecimalFormat);
                // If "values" is missing, not an array or empty, the list is returned with no
                // options added.
                if(valuesNode instanceof ArrayNode valuesNodeN && valuesNodeN.size() > 0) {
                    // An optional list gets a leading empty option before the real ones. Values
                    // ["A","B"] with mandatory false give "", "A", "B".
                    if (!metadataList.getMandatoryMetadata())
                        metadataList.addValue("");
                    valuesNodeN.forEach(v-> metadataList.addValue(v.asText()));
                }
                return metadataList;
            }
            else if (typeMetadata != null && typeMetadata.equals("date"))
                return new MetadataActionDate(idMetadata, nameMetadata, typeMetadata , valueMetadata, mandatoryMetadata, pDecimalFormat);
            else if (typeMetadata != null && typeMetadata.equals("boolean"))
                return new MetadataActionBool(idMetadata, nameMetadata, typeMetadata , valueMetadata, mandatoryMetadata, pDecimalFormat);
            else
                return new MetadataActionText(idMetadata, nameMetadata, typeMetadata , valueMetadata, mandatoryMetadata, pDecimalFormat);
        } else {
            return null;
        }
    }

    public String getIdMetadata() { return idMetadata; }

    public void setIdMetadata(String idMetadata) { this.idMetadata = idMetadata; }

    public String getNameMetadata() { return nameMetadata; }

    public void setNameMetadata(String nameMetadata) { this.nameMetadata = nameMetadata; }

    public String getTypeMetadata() { return typeMetadata; }

    public void setTypeMetadata(String typeMetadata) { this.typeMetadata = typeMetadata; }

    public String getValueMetadata() { return valueMetadata; }

    // Excluded from JSON because it takes an argument. It formats on each call and leaves the
    // stored value unchanged.
    @JsonIgnore
    public String getFormatValueMetadata(String pDecimalFormat)
    {
      return this.formatValue(pDecimalFormat);
    }

    public void setValueMetadata(String valueMetadata) { this.valueMetadata = valueMetadata; }

    public boolean getMandatoryMetadata() { return mandatoryMetadata; }

    public void setMandatoryMetadata(boolean mandatoryMetadata) { this.mandatoryMetadata = mandatoryMetadata; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    // If either the value or the type is null, the value is returned as is, null included.
    private String formatValue(String pDecimalFormat) {
        if (valueMetadata == null || typeMetadata == null)
          return valueMetadata;
        else {
            try {
				return switch (typeMetadata) {
				case "decimal" -> {
					Double formatValue = DataUtil.parseStringAmountToDouble(valueMetadata);
					// The pattern comes from the caller. A null or malformed pattern throws here
					// and ends in the catch below.
					DecimalFormat df = new DecimalFormat(pDecimalFormat);
					yield df.format(formatValue);
				}
				case "date" -> {
					// First tries the strict yyyy-MM-dd form, then falls back to DateUtil's
					// default parsing.
					Date date = DateUtil.formatStringToDate(valueMetadata, "yyyy-MM-dd");
					if (date == null)
						date = DateUtil.formatStringToDate(valueMetadata);
					yield DateUtil.format(date, false);
				}
				default -> "null".equals(valueMetadata) ? "" : valueMetadata;
				};
			} catch (Exception e) {
				return "null".equals(valueMetadata) ? "" : valueMetadata;
			}
        }
    }
    
    // Writes the same keys that metadataActionBuilder reads, except "list". The "value" key holds
    // the formatted value, and "type" holds typeMetadata, not the subtype name.
    public JsonNode buildJsonObject(String pDecimalFormat) {
    	ObjectNode metadataNode = JsonNodeFactory.instance.objectNode();
        metadataNode.put("mandatory", this.getMandatoryMetadata());
        metadataNode.put("id", this.getIdMetadata());
        metadataNode.put("name", this.getNameMetadata());
        metadataNode.put("value", this.getFormatValueMetadata(pDecimalFormat));
        metadataNode.put("type", this.getTypeMetadata());
        return metadataNode;
    }
}
