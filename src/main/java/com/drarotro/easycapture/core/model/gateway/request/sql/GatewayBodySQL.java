/*
 * Request body for an SQL call through the gateway. It carries the query text and a connection
 * string beside the inherited result rows, error and part counters. Null fields are left out when
 * it is written to JSON.
 */
package com.drarotro.easycapture.core.model.gateway.request.sql;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.drarotro.easycapture.core.model.gateway.request.AGatewayBodyJsonNode;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GatewayBodySQL extends AGatewayBodyJsonNode {

    private String sql;
    private String connection_string;

    /**
     * The argument order differs from the OM import body: results come first, then query and
     * connection string, then error and counters.
     */
    @JsonCreator
    public GatewayBodySQL(List<ObjectNode> pResult, String pSql, String pConnection_string, String pError, Integer nbTotalPart, Integer partNumber) {
        super(pResult, pError, nbTotalPart, partNumber);
        this.sql = pSql;
        this.connection_string = pConnection_string;
    }

    /**
     * Makes a fresh request by passing null for the result, the error and both counters.
     */
    public GatewayBodySQL(String pSQL, String pConnectionString) {
        this(null, pSQL, pConnectionString, null, null, null);
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getConnection_string() {
        return connection_string;
    }

    public void setConnection_string(String connection_string) {
        this.connection_string = connection_string;
    }

}
