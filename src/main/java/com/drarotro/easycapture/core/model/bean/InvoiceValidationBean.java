/*
 * Immutable carrier for one invoice validation request that Jackson builds from JSON through the
 * annotated constructor. Each value is stored once and read back through a getter. The lists and
 * the map are kept as the same references that were passed in, so changing a returned collection
 * also changes what this bean holds. getValidAccountEntries is the only derived view: it builds a
 * filtered list from accountEntries on each call.
 */
package com.drarotro.easycapture.core.model.bean;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.model.bean.output.DMSTaskValidation;
import com.drarotro.easycapture.core.model.output.dms.DMSComment;
import com.drarotro.easycapture.core.model.part.ThirdPart;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class InvoiceValidationBean {
    private final FlatDocumentIndexes flatDocumentIndexes;
    private final List<AccountEntry> accountEntries;
    private final String templateParentID;
    private final ThirdPart thirdPart;
    private final String idBuyer;
    private final TemplateAccountEntry templateAccountEntry;
    private final boolean saveTemplateAccountEntry;
    private final boolean sendOutputSynchrone;

    private final List<DMSComment> waitingDmsComments;
    /**
     * Declared as HashMap rather than Map, so Jackson fills a HashMap when it binds this property.
     */
    private final HashMap<LockableObject, Boolean> lockedObjects;
    private final long validationDuration;
    private final DMSTaskValidation validationTask;

    @JsonCreator
    public InvoiceValidationBean(
            @JsonProperty("thirdPart") ThirdPart thirdPart,
            @JsonProperty("idBuyer") String idBuyer,
            @JsonProperty("flatDocumentIndexes") FlatDocumentIndexes flatDocumentIndexes,
            @JsonProperty("accountEntries") List<AccountEntry> accountEntries,
            @JsonProperty("templateParentID") String templateParentID,
            @JsonProperty("templateAccountEntry") TemplateAccountEntry templateAccountEntry,
            @JsonProperty("saveTemplateAccountEntry") boolean saveTemplateAccountEntry,
            @JsonProperty("sendOutputSynchrone") boolean sendOutputSynchrone,
            @JsonProperty("waitingDmsComments") List<DMSComment> waitingDmsComments,
            @JsonProperty("lockedObjects") HashMap<LockableObject, Boolean> lockedObjects,
            @JsonProperty("validationDuration") long validationDuration,
            @JsonProperty("validationTask") DMSTaskValidation validationTask
    ) {
        this.flatDocumentIndexes = flatDocumentIndexes;
        this.idBuyer = idBuyer;
        this.thirdPart = thirdPart;
        this.accountEntries = accountEntries;
        this.templateParentID = templateParentID;
        this.templateAccountEntry = templateAccountEntry;
        this.saveTemplateAccountEntry = saveTemplateAccountEntry;
        this.sendOutputSynchrone = sendOutputSynchrone;

        this.waitingDmsComments = waitingDmsComments;
        this.lockedObjects = lockedObjects;
        this.validationDuration = validationDuration;
        this.validationTask = validationTask;
    }

    public ThirdPart getThirdPart() { return thirdPart; }

    public TemplateAccountEntry getTemplateAccountEntry() { return templateAccountEntry; }

    public String getTemplateParentID() { return templateParentID;}

    public String getIdBuyer() { return idBuyer; }

    public FlatDocumentIndexes getFlatDocumentIndexes() {return flatDocumentIndexes;}

    public List<AccountEntry> getAccountEntries() {
        return accountEntries;
    }

    /**
     * Named get rather than is, so Jackson writes this as the property saveTemplateAccountEntry,
     * the same name the constructor reads. Serialized output therefore binds back to the same
     * field.
     */
    public boolean getSaveTemplateAccountEntry() {return saveTemplateAccountEntry;}

    public boolean getSendOutputSynchrone() {return sendOutputSynchrone;}

    /**
     * Keeps only the non-null entries whose line-entry list is non-null and non-empty, in their
     * original order. For example, [A with 2 lines, null, B with an empty list, C with a null
     * list] gives [A]. A null accountEntries yields an immutable empty list, and Collectors.toList
     * gives no promise that its list can be changed, so callers should not add to the result.
     */
    public List<AccountEntry> getValidAccountEntries() {
        if (getAccountEntries() == null) {
            return Collections.emptyList();
        }
        return getAccountEntries().stream().
                filter(a-> a!=null && a.getLineAccountEntries() != null && !a.getLineAccountEntries().isEmpty()).
                collect(Collectors.toList());
    }

    public List<DMSComment> getWaitingDmsComments() {
        return waitingDmsComments;
    }

    public HashMap<LockableObject, Boolean> getLockedObjects() {
        return lockedObjects;
    }

    public long getValidationDuration() {
        return validationDuration;
    }

    public DMSTaskValidation getValidationTask() {
        return validationTask;
    }
}
