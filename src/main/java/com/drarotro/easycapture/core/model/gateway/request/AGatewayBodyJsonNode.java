/*
 * Carries a list of JSON object nodes and an error string as one part of a response that may
 * arrive in several parts. The raw part counters go to JSON as they are, and
 * IGatewayResponseByPart sees them normalised.
 */
package com.drarotro.easycapture.core.model.gateway.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

/**
 * Null properties, such as absent part counters, are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AGatewayBodyJsonNode extends AGatewayBody<List<ObjectNode>> implements IGatewayResponseByPart {
    private Integer nb_total_part;
    private Integer part_number;

    public AGatewayBodyJsonNode(List<ObjectNode> pResult, String pError, Integer nb_total_part,
                                Integer part_number) {
        super(pResult, pError);
        this.nb_total_part = nb_total_part;
        this.part_number = part_number;
    }

    public void setNb_total_part(Integer nb_total_part) {
        this.nb_total_part = nb_total_part;
    }

    public void setPart_number(Integer part_number) {
        this.part_number = part_number;
    }

    public Integer getNb_total_part() {
        return nb_total_part;
    }

    public Integer getPart_number() {
        return part_number;
    }

    @Override
    @JsonIgnore
    public int getNbTotalPart() {
        // Falls back to 1 when the counter is null or below 1, so a body without part data reads
        // as a single part; 0 or -3 both give 1.
        return (nb_total_part == null || nb_total_part < 1) ? 1 : nb_total_part;
    }

    @Override
    @JsonIgnore
    public int getPartNumber() {
        return (part_number == null || part_number < 1) ? 1 : part_number;
    }
}
