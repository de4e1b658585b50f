/*
 * Holds a stored third-party record: on top of the name, type and values it inherits, it keeps an
 * id, a status, a buyer id, a sharing flag, detail templates keyed by parent id and a list of
 * account entry templates. Most methods keep the account entry list tidy: entries are swapped by
 * isSameTemplate, pruned against a new list, added by id when missing and flagged as default.
 * Lookups resolve templates by parent id, entry id or entry part id. Keywords are built from the
 * inherited keyword values, and the personal account is read lazily from the entries.
 */
package com.drarotro.easycapture.core.model.part;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBRecordableObject;
import com.drarotro.easycapture.core.model.part.keyword.Keyword;
import com.drarotro.easycapture.core.model.part.keyword.KeywordGroup;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeyword;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeywordGroup;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IThirdPartKeyword;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.part.value.KeywordValueInfo;
import com.drarotro.easycapture.core.services.template.transcod.TranscodExist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonId;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

@OBSpecialDAORegister
public class ThirdPart extends AThirdPart implements ITemplateOwner, IOBRecordableObject {
    @BsonId
    private ObjectId id;
    /**
     * Kept to at most one entry per parent id by addAssociatedTemplate; left null until the first
     * template is added.
     */
    private List<DetailTemplate> detailsTemplates;
    private STATUS_CORPORATE status;
    private List<TemplateAccountEntry> templateAccountEntry;
    private String buyerID;
    private boolean sharable;
    /**
     * Not written to BSON; getPersonalAccount fills it from the first account entry that carries
     * one.
     */
    @BsonIgnore
    private PersonalAccount personalAccount;


    /**
     * Starts with an empty name and an empty buyer id, not null ones.
     */
    public ThirdPart(String thirdPartTypeID) {
        this(thirdPartTypeID, "", "");
    }

    /**
     * Both template lists stay null until something is added, and the status starts as ACTIVE.
     */
    public ThirdPart(String thirdPartTypeID, String pName, String pBuyerID) {
        super(pName, thirdPartTypeID, new ArrayList<>());
        detailsTemplates = null;
        status = STATUS_CORPORATE.ACTIVE;
        templateAccountEntry = null;
        buyerID = pBuyerID;
        sharable = false;
    }

    public ThirdPart(ObjectId id, String name, List<DetailTemplate> detailsTemplates, String thirdPartTypeID, List<AValueInfo> values, List<TemplateAccountEntry> templateAccountEntry, STATUS_CORPORATE status, String buyerID, boolean sharable) {
        super(name, thirdPartTypeID, values);
        this.id = id;
        // A null status falls back to ACTIVE, so this constructor never leaves status null.
        this.status = Objects.requireNonNullElse(status, STATUS_CORPORATE.ACTIVE);
        this.detailsTemplates = detailsTemplates;
        this.templateAccountEntry = templateAccountEntry;
        this.buyerID = buyerID;
        this.sharable = sharable;
    }

    /**
     * Leaves every field at its default, so status is null here and not ACTIVE.
     */
    public ThirdPart() {
    }


    public String getBuyerID() {
        return buyerID;
    }

    public void setBuyerID(String buyerID) {
        this.buyerID = buyerID;
    }

    @Override
    public ObjectId getId() {
        return id;
    }

    @Override
    public void setId(ObjectId id) {
        this.id = id;
    }

    @BsonIgnore
    @JsonIgnore
    public String getIdString() {
        // Null while the record has no id, so keywords built before saving carry a null owner id.
        return id != null ? id.toString() : null;
    }

    public STATUS_CORPORATE getStatus() {
        return status;
    }

    public void setStatus(STATUS_CORPORATE status) {
        this.status = status;
    }

    public boolean getSharable() {
        return sharable;
    }

    public void setSharable(boolean sharable) {
        this.sharable = sharable;
    }

    public List<TemplateAccountEntry> getTemplateAccountEntry() {
        return templateAccountEntry;
    }

    public void setTemplateAccountEntry(List<TemplateAccountEntry> templateAccountEntry) {
        this.templateAccountEntry = templateAccountEntry;
    }

    public List<DetailTemplate> getDetailsTemplates() {
        return detailsTemplates;
    }

    public void setDetailsTemplates(List<DetailTemplate> templates) {
        detailsTemplates = templates;
    }

    public void addTemplateAccountEntry(TemplateAccountEntry pTemplateAccountEntry) {
        if (pTemplateAccountEntry == null) {
            return;
        }
        if (templateAccountEntry == null) {  // un peu bizarre mais permet de ne pas forcer ce champ à une liste vide
            templateAccountEntry = new ArrayList<>();
        }
        // Any entry of the same template is dropped first, so the new one replaces it and ends up
        // last in the list.
        templateAccountEntry.removeIf(t -> t.isSameTemplate(pTemplateAccountEntry));
        templateAccountEntry.add(pTemplateAccountEntry);
    }

    public void keepTemplateAccountEntry(List<TemplateAccountEntry> newTemplateAccountEntry) {
        if (newTemplateAccountEntry == null || templateAccountEntry == null) {
            return;
        }
        // Keeps only entries whose template matches one in the given list; an empty list removes
        // them all, while a null list on either side changes nothing.
        templateAccountEntry.removeIf(t -> newTemplateAccountEntry.stream().noneMatch(tt -> tt.isSameTemplate(t)));
    }

    /**
     * Does the same as addTemplateAccountEntry: drop entries of the same template, then append.
     */
    public void replaceOrAddTemplateAccountEntry(TemplateAccountEntry newTemplateAccountEntry) {
        if (newTemplateAccountEntry == null) {
            return;
        }
        if (templateAccountEntry == null) {  // un peu bizarre mais permet de ne pas forcer ce champ à une liste vide
            templateAccountEntry = new ArrayList<>();
        }
        templateAccountEntry.removeIf(t -> t.isSameTemplate(newTemplateAccountEntry));
        templateAccountEntry.add(newTemplateAccountEntry);
    }

    public void updateDefaultTemplate(TemplateAccountEntry pDefaultTemplateAccountEntry) {
        if (templateAccountEntry == null) {
            return;
        }
        // Flags entries of the given template as default and clears the flag on every other entry,
        // so at most the matching template stays default.
        templateAccountEntry.forEach(t -> t.setDefaultTemplate(t.isSameTemplate(pDefaultTemplateAccountEntry)));
    }

    public void addMissingTemplateAccountEntry(List<TemplateAccountEntry> newTemplateAccountEntry) {
        if (newTemplateAccountEntry == null) {
            return;
        }
        if (templateAccountEntry == null) {  // un peu bizarre mais permet de ne pas forcer ce champ à une liste vide
            templateAccountEntry = new ArrayList<>();
        }
        newTemplateAccountEntry.forEach(t -> {
            // The lookup sees entries added earlier in this loop, so if two incoming entries share
            // an id only the first is added; an entry with a null id never matches, so it is
            // always added.
            if (getTemplateAccountEntryByID(t.getId()) == null) {
                templateAccountEntry.add(t);
            }
        });
    }



    public void updateTemplateAccountEntryAccount(Account oldAccount, Account newAccount) {
        if (templateAccountEntry == null) {
            return;
        }
        // Each entry decides for itself whether it refers to the old account and swaps it.
        templateAccountEntry.forEach(t -> t.updateAccountTemplate(oldAccount, newAccount));
    }

    public TemplateAccountEntry getTemplateAccountEntryByID(String pID) {
        if (templateAccountEntry == null) {
            return null;
        }
        for (TemplateAccountEntry templateAccountEntry : this.templateAccountEntry) {
            // Entries with a null id are skipped, so looking up a null id returns null.
            if (templateAccountEntry.getId() != null && templateAccountEntry.getId().equals(pID)) {
                return templateAccountEntry;
            }
        }
        return null;
    }

    public TemplateAccountEntry getTemplateAccountEntryByAEPartID(String pAEPartID) {
        if (templateAccountEntry == null) {
            return null;
        }
        // Returns the first entry that holds a part with that id, or null if none does.
        return templateAccountEntry.stream().filter(t -> t.getTemplateAEPartsByID(pAEPartID) != null).findFirst().orElse(null);
    }

    public boolean thereIsNoRelevantTemplateAccountEntry() {
        // True when there are no entries at all or when none of them reports itself relevant.
        return templateAccountEntry == null || templateAccountEntry.isEmpty() ||
                templateAccountEntry.stream().noneMatch(TemplateAccountEntry::templateIsRelevant);
    }

    public boolean alreadyExistDefaultAccountTemplate() {
        if (templateAccountEntry != null) {
            return templateAccountEntry.stream().anyMatch(TemplateAccountEntry::getDefaultTemplate);
        } else {
            return false;
        }
    }


    @JsonIgnore
    @BsonIgnore
    public TemplateAccountEntry getDefaultAccountTemplate() {
        if (templateAccountEntry != null) {
            for (TemplateAccountEntry templateAccountEntry : this.templateAccountEntry) {
                if (templateAccountEntry.getDefaultTemplate()) {
                    return templateAccountEntry;
                }
            }
            // When no entry is flagged default, the first entry stands in; null only when the list
            // is null or empty. For example, entries A, B with B flagged give B, and with neither
            // flagged give A.
            if (this.templateAccountEntry.size() > 0) {
                return this.templateAccountEntry.get(0);
            }
        }
        return null;
    }

    public void createTemplateIDIfNecessary() {
        if (templateAccountEntry != null) {
            templateAccountEntry.forEach(TemplateAccountEntry::createIdIfNecessary);
        }
    }

    public boolean knowIfEmpty() {
        // Also true for a named record that has no id yet, so this also reports records that were
        // never saved.
        return getName() == null || getName().trim().isEmpty() || getId() == null;
    }


    public AValueInfo getValueInfo(String id) {
        if (this.getValues() != null) {
            for (AValueInfo v : this.getValues()) {
                // Uses Objects.equals, so a null id matches a value whose id is null.
                if (Objects.equals(v.getId(), id))
                    return v;
            }
        }
        return null;
    }

    public void addAssociatedTemplate(DetailTemplate detailTemplate) {
        if (detailTemplate == null) {
            return;
        }
        if (detailsTemplates == null) {  // un peu bizarre mais permet de ne pas forcer ce champ à une liste vide
            detailsTemplates = new ArrayList<>();
        }
        // Removes every entry with a null parent id as well as any with the same parent id as the
        // new one, so after the add no other template shares its parent id.
        detailsTemplates.removeIf(t -> t.getParentID() == null || t.getParentID().equals(detailTemplate.getParentID()));
        detailsTemplates.add(detailTemplate);
    }


    public String getTemplateID(String parentID) {
        DetailTemplate detailTemplate = this.getDetailTemplateFromParentID(parentID);
        if (detailTemplate != null) {
            return detailTemplate.getId();
        } else {
            return null;
        }
    }


    @Override
    public DetailTemplate getDetailTemplateFromParentID(String parentID) {
        // A null parent id or no templates gives null; otherwise the first template with that
        // parent id wins.
        if (this.detailsTemplates == null || parentID == null) {
            return null;
        }
        for (DetailTemplate detailTemplate : this.detailsTemplates) {
            if (detailTemplate.getParentID().equals(parentID))
                return detailTemplate;
        }
        return null;
    }


    @JsonIgnore
    @BsonIgnore
    public List<String> getTemplatesID() {
        if (detailsTemplates != null) {
            return detailsTemplates.stream().map(DetailTemplate::getId).collect(Collectors.toList());
        } else {
            // When there are no detail templates the result is an empty immutable list, not null.
            return Collections.emptyList();
        }
    }


    public TranscodExist getExtractorTranscodExist(String parentTemplate, String indexID) {
        DetailTemplate detailTemplate = getDetailTemplateFromParentID(parentTemplate);
        // Null when this record has no detail template for that parent.
        return detailTemplate != null ? detailTemplate.getTranscodExistFromExtractor(indexID) : null;
    }


    @JsonIgnore
    @BsonIgnore
    public boolean hasTemplateAccountEntry() {
        return templateAccountEntry != null && !templateAccountEntry.isEmpty();
    }

    @JsonIgnore
    @BsonIgnore
    public List<IThirdPartKeyword> listKeywords() {
        // Null or empty values give an empty immutable list; otherwise a new mutable list is
        // built.
        if (this.getValues() != null && !this.getValues().isEmpty()) {
            List<IThirdPartKeyword> thirdPartKeywords = new ArrayList<>();
            List<KeywordValueInfo> keywords = ListOperationUtils.filterAndCastList(this.getValues(), KeywordValueInfo.class);
            keywords.forEach(keywordValueInfo -> {
                // Keyword values that are null or hold an empty list add nothing.
                if (keywordValueInfo != null && keywordValueInfo.getValue() != null && !keywordValueInfo.getValue().isEmpty()) {
                    keywordValueInfo.getValue().forEach(aKeyword -> {
                        if (aKeyword instanceof Keyword kValue){
                            // A single keyword becomes an entry tagged with this record's id
                            // string and part type, keeping its zone and favourite flag.
                            thirdPartKeywords.add(new ThirdPartKeyword(kValue.getKeyword(), this.getIdString(), this.getPartType(), kValue.concreteZone(), kValue.getFavorite()));
                        }
                        if (aKeyword instanceof KeywordGroup kValue){
                            // A group becomes one entry that holds all its keywords.
                            thirdPartKeywords.add(new ThirdPartKeywordGroup(this.getIdString(), this.getPartType(), kValue.getKeywords()));
                        }
                    });
                }
            });
            return thirdPartKeywords;
        } else {
            return Collections.emptyList();
        }
    }

    @BsonIgnore
    public PersonalAccount getPersonalAccount() {
        // The lookup runs only while the field is null, so an account set directly or found
        // earlier is returned as is.
        if (personalAccount == null && templateAccountEntry != null) {
            for (TemplateAccountEntry templateAccountEntry : this.templateAccountEntry) {
                // The field is overwritten on each pass; if no entry has an account it ends null,
                // and later calls search again.
                personalAccount = templateAccountEntry.getPersonnalAccount();
                if (personalAccount != null){
                    return personalAccount;
                }
            }
        }
        return personalAccount;
    }

    @BsonIgnore
    public void setPersonalAccount(PersonalAccount personalAccount) {
        this.personalAccount = personalAccount;
    }
}
