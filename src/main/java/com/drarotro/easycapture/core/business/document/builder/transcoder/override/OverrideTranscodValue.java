/*
 * Extends a transcoding rule with the accounting result to apply when the rule is chosen: an
 * analytical breakdown grid and an account link. Both are optional and can be set after
 * construction. getDisplayAccount and hasGrid let callers read them without their own null checks,
 * and TranscodTransport uses the presence of either one to decide whether an accounting link
 * exists.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder.override;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodAccountLink;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

import play.libs.Json;

@OBSpecialDAORegister
public class OverrideTranscodValue extends ATranscodValue {

    private AVentilateGrid grid;
    private TranscodAccountLink transcodAccount;

    public OverrideTranscodValue(ObjectId id,
                                 String transcodedValue,
                                 String idExtractor,
                                 String parentIDTemplate,
                                 List<String> idSources,
                                 String previousValue,
                                 AVentilateGrid grid,
                                 TranscodAccountLink transcodAccount) {
        super(id, transcodedValue, idExtractor, parentIDTemplate, idSources, previousValue);
        this.grid = grid;
        this.transcodAccount = transcodAccount;
    }

    /**
     * Same as the full constructor, with previousValue set to null.
     */
    public OverrideTranscodValue(ObjectId id,
                                 String transcodedValue,
                                 String idExtractor,
                                 String parentIDTemplate,
                                 List<String> idSources,
                                 AVentilateGrid grid,
                                 TranscodAccountLink transcodAccount) {
        this(id, transcodedValue, idExtractor, parentIDTemplate, idSources, null, grid, transcodAccount);
    }

    /**
     * Leaves the grid, the account link and all inherited fields null.
     */
    public OverrideTranscodValue() {

    }

    public void setGrid(AVentilateGrid grid) {
        this.grid = grid;
    }

    public void setTranscodAccount(TranscodAccountLink transcodAccount) {
        this.transcodAccount = transcodAccount;
    }

    public AVentilateGrid getGrid() {
        return grid;
    }

    public TranscodAccountLink getTranscodAccount() {
        return transcodAccount;
    }

    /**
     * Returns null when there is no link or the link has no account; otherwise it returns the
     * account's displayed form.
     */
    public String getDisplayAccount() {
        if (transcodAccount != null && transcodAccount.getAccount() != null) {
            return transcodAccount.getAccount().getDisplayedAccount();
        }
        return null;
    }

    /**
     * Stricter than a null check: a grid that exists but reports itself empty gives false.
     */
    public boolean hasGrid() {
        return grid != null && !grid.isEmpty();
    }


    /**
     * Lists only the grid and the account link; the inherited rule fields are left out.
     */
    @Override
    @JsonIgnore
    @BsonIgnore
    public String toString() {
        return "OverrideTranscodValue{" +
                "grid=" + grid +
                ", transcodAccount=" + transcodAccount +
                '}';
    }

    /**
     * Serialises the grid and the account link with Play's Json.toJson, then places each result
     * inside double quotes.
     */
    @Override
    @JsonIgnore
    @BsonIgnore
    public String toStringLight() {
        return "{\"grid\":\"" + Json.toJson(getGrid()) + "\", \"transcodAccount\":\"" + Json.toJson(getTranscodAccount()) + "\"}";
    }
}
