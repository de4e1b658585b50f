/*
 * Holds one stored buyer record: contact and identity fields, the document types it handles,
 * accounting data (financial periods, ledgers, configuration, import and export templates), detail
 * templates keyed by parent ID, and input ways. Most list fields may stay null: some getters turn
 * null into an empty list, while others return the raw field. The add methods create their list
 * lazily and skip or replace duplicates, and an added period or ledger never becomes a second
 * default. Lookups by parent ID feed the template-ID and transcoding queries. Derived views carry
 * JsonIgnore and BsonIgnore so JSON and BSON mapping leaves them out.
 */
package com.drarotro.easycapture.core.model.part.buyer;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.configuration.AccountingConfiguration;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.VarcharIndexInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.input.InputWay;
import com.drarotro.easycapture.core.input.LocalFolderInputWay;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ITemplateOwner;
import com.drarotro.easycapture.core.model.part.STATUS_CORPORATE;
import com.drarotro.easycapture.core.services.template.transcod.TranscodExist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

/**
 * The ObjectId goes to OBRecordableObject through the full constructor, and ITemplateOwner is met
 * through getDetailTemplateFromParentID.
 */
@OBSpecialDAORegister
public class Buyer extends OBRecordableObject implements ITemplateOwner {


    private String city;

    private String zipCode;

    private String address;

    private String email;

    private String faxNumber;

    private String phoneNumber;

    private String tvaIntra;

    private String siret;

    /**
     * May be null; getDocTypes then returns an empty list, and addDocType keeps entries unique and
     * non-null.
     */
    private List<String> docTypes; //Type de documents avec lesquels l'acheteur travaille...

    /**
     * Only the full constructor turns a null status into ACTIVE; the no-argument constructor and
     * setStatus can leave it null.
     */
    private STATUS_CORPORATE status;

    private String name;

    private List<AdditionalInformation> additionalInformations;

    private List<FinancialPeriod> financialPeriods;

    private List<Ledger> ledgers;

    private AccountingConfiguration accountingConfiguration;

    /**
     * addAssociatedTemplate keeps at most one template per parent ID, but setDetailsTemplates
     * stores whatever list it gets.
     */
    private List<DetailTemplate> detailsTemplates;

    private List<InputWay> inputWays;

    private boolean thirdPartSharable; //Partageable avec des tierce parties...

    private String accountingExportTemplate;

    private String accountingImportTemplate;

    public Buyer() {
    }

    /**
     * The given lists are stored as they are, not copied, so the add and clean methods later
     * modify the caller's own lists.
     */
    public Buyer(ObjectId id, String name, String phoneNumber, String faxNumber, String tvaIntra, String siret, STATUS_CORPORATE status, String email, String city, String zipCode, String address, List<AdditionalInformation> additionalInformations, List<FinancialPeriod> financialPeriods, List<Ledger> ledgers, AccountingConfiguration accountingConfiguration, List<DetailTemplate> detailsTemplates, List<String> docTypes, List<InputWay> inputWays, boolean thirdPartSharable, String accountingExportTemplate, String accountingImportTemplate) {
        super(id);
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.faxNumber = faxNumber;
        this.tvaIntra = tvaIntra;
        this.siret = siret;
        this.status = Objects.requireNonNullElse(status, STATUS_CORPORATE.ACTIVE);
        this.email = email;
        this.additionalInformations = additionalInformations;
        this.city = city;
        this.zipCode = zipCode;
        this.address = address;
        this.financialPeriods = financialPeriods;
        this.ledgers = ledgers;
        this.accountingConfiguration = accountingConfiguration;
        this.detailsTemplates = detailsTemplates;
        this.docTypes = docTypes;
        this.inputWays = inputWays;
        this.thirdPartSharable = thirdPartSharable;
        this.accountingExportTemplate = accountingExportTemplate;
        this.accountingImportTemplate = accountingImportTemplate;
    }

    public List<InputWay> getInputWays() {
        return inputWays;
    }

    @JsonIgnore
    @BsonIgnore
    public List<LocalFolderInputWay> getLocalFolderInput() {
        if (inputWays == null) {
            return Collections.emptyList();
        }
        return ListOperationUtils.filterAndCastList(inputWays.stream(), LocalFolderInputWay.class).collect(Collectors.toList());
    }

    @JsonIgnore
    @BsonIgnore
    public List<DMSFolderInputWay> getDMSFolderInput() {
        if (inputWays == null) {
            return Collections.emptyList();
        }
        return ListOperationUtils.filterAndCastList(inputWays.stream(), DMSFolderInputWay.class).collect(Collectors.toList());
    }

    public void setInputWays(List<InputWay> inputWays) {
        this.inputWays = inputWays;
    }

    /**
     * Returns the live list when it is set, so callers can change it; when it is null they get an
     * immutable empty list instead.
     */
    public List<String> getDocTypes() {
        if (docTypes == null) {
            return Collections.emptyList();
        }
        return docTypes;
    }

    /**
     * Null or empty input is ignored. Otherwise the value moves to the end. Example: [null, "A",
     * "B"] plus "A" becomes ["B", "A"].
     */
    public void addDocType(String pDocumentType) {
        if (pDocumentType == null || pDocumentType.isEmpty()) {
            return;
        }
        if (docTypes == null) {
            docTypes = new ArrayList<>();
        }
        // Nulls must be removed first so the equals call on the next line never runs on a null
        // element.
        docTypes.removeIf(Objects::isNull);
        docTypes.removeIf(d -> d.equals(pDocumentType));
        docTypes.add(pDocumentType);
    }

    public String getAccountingExportTemplate() {
        return accountingExportTemplate;
    }

    public void setAccountingExportTemplate(String accountingExportTemplate) {
        this.accountingExportTemplate = accountingExportTemplate;
    }

    public String getAccountingImportTemplate() {
        return accountingImportTemplate;
    }

    public void setAccountingImportTemplate(String accountingImportTemplate) {
        this.accountingImportTemplate = accountingImportTemplate;
    }



    public void setDocTypes(List<String> docTypes) {
        this.docTypes = docTypes;
    }

    public List<AdditionalInformation> getAdditionalInformations() {
        return additionalInformations;
    }

    /**
     * Matches the id exactly and with case, without trimming; a null id, or no match, gives null.
     */
    public AdditionalInformation getAdditionalInformation(String id) {
        if (id == null) {
            return null;
        }
        return ListOperationUtils.firstOrDefault(additionalInformations, a -> id.equals(a.getId()));
    }

    public void setAdditionalInformations(List<AdditionalInformation> additionalInformations) {
        this.additionalInformations = additionalInformations;
    }

    public boolean getThirdPartSharable() {
        return thirdPartSharable;
    }

    public void setThirdPartSharable(boolean thirdPartSharable) {
        this.thirdPartSharable = thirdPartSharable;
    }

    public List<Ledger> getLedgers() {
        return ledgers;
    }

    public void setLedgers(List<Ledger> ledgers) {
        this.ledgers = ledgers;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getTvaIntra() {
        return tvaIntra;
    }

    public void setTvaIntra(String tvaIntra) {
        this.tvaIntra = tvaIntra;
    }

    public String getSiret() {
        return siret;
    }

    public void setSiret(String siret) {
        this.siret = siret;
    }

    public STATUS_CORPORATE getStatus() {
        return status;
    }

    public void setStatus(STATUS_CORPORATE status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<FinancialPeriod> getFinancialPeriods() {
        return financialPeriods;
    }

    public void setFinancialPeriods(List<FinancialPeriod> financialPeriods) {
        this.financialPeriods = financialPeriods;
    }

    /**
     * The default flag of the incoming period is cleared before the duplicate check, so it changes
     * even when the period is not added. Example: the list holds default P1, and adding P2 with
     * the flag set stores P2 as not default.
     */
    public void addFinancialPeriod(FinancialPeriod financialPeriod) {
        if (financialPeriods == null) {
            financialPeriods = new ArrayList<>();
        }

        // Both checks run before any change, so the incoming period cannot match itself.
        boolean noneMatch = financialPeriods.stream().noneMatch(f -> f.isEqualsValues(financialPeriod));
        boolean alreadyDefault = financialPeriods.stream().anyMatch(FinancialPeriod::getIsDefault);

        if (alreadyDefault) {
            // Si on a déjà une période par défaut alors celle qu'on ajout ne l'est pas...
            financialPeriod.setIsDefault(false);
        }

        if (noneMatch) {
            financialPeriods.add(financialPeriod);
        }
    }

    /**
     * Same rules as addFinancialPeriod: equal values are compared with isEqualsValues, and the
     * incoming ledger loses its default flag whenever any stored ledger is already default.
     */
    public void addLedger(Ledger ledger) {
        if (ledgers == null) {
            ledgers = new ArrayList<>();
        }

        boolean noneMatch = ledgers.stream().noneMatch(l -> l.isEqualsValues(ledger));
        boolean alreadyDefault = ledgers.stream().anyMatch(Ledger::getIsDefault);

        if (alreadyDefault) {
            ledger.setIsDefault(false);
        }

        if (noneMatch) {
            ledgers.add(ledger);
        }

    }

    public AccountingConfiguration getAccountingConfiguration() {
        return accountingConfiguration;
    }

    public void setAccountingConfiguration(AccountingConfiguration accountingConfiguration) {
        this.accountingConfiguration = accountingConfiguration;
    }

    public List<DetailTemplate> getDetailsTemplates() {
        if (detailsTemplates == null) {
            return Collections.emptyList();
        }
        return detailsTemplates;
    }

    public void setDetailsTemplates(List<DetailTemplate> templates) {
        this.detailsTemplates = templates;
    }

    /**
     * Replaces the template that has the same parent ID. It also drops every template whose parent
     * ID is null. Example: [A(p1), B(null), C(p2)] plus D(p1) becomes [C, D].
     */
    public void addAssociatedTemplate(DetailTemplate detailTemplate) {
        if (detailTemplate == null) {
            return;
        }
        if (detailsTemplates == null) {
            detailsTemplates = new ArrayList<>();
        }
        detailsTemplates.removeIf(t -> t.getParentID() == null || t.getParentID().equals(detailTemplate.getParentID()));
        detailsTemplates.add(detailTemplate);

    }

    /**
     * Searches in list order for a template with the same parent ID and a non-null list. A match
     * whose list is null does not end the search. It returns that template's own list, not a copy.
     */
    public List<TranscodExist> getTranscodExist(String parentTemplateID) {
        if (detailsTemplates == null || parentTemplateID == null || parentTemplateID.isEmpty()) {
            return Collections.emptyList();
        }
        for (DetailTemplate dt : detailsTemplates) {
            if (dt == null) {
                continue;
            }

            if (parentTemplateID.equals(dt.getParentID())) {
                if (dt.getTranscodExists() != null) {
                    return dt.getTranscodExists();
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * Retourne la liste des transcod a destination d'un enfant.
     *
     * @param parentTemplateID : le templateID du parent charger de convertir les données
     * @return Les listes de transcod assimilées au parent.
     */
    public List<TranscodExist> getTranscodExistForChild(String parentTemplateID) {
        // Builds new entries so the stored ones stay unchanged. ME becomes MYPARENT in both flags.
        // The first flag otherwise keeps its value, but any account flag other than ME becomes
        // NOBODY. Example: (ME, ME) gives (MYPARENT, MYPARENT), and (NOBODY, MYPARENT) gives
        // (NOBODY, NOBODY).
        return getTranscodExist(parentTemplateID).stream().filter(Objects::nonNull).map(t -> new TranscodExist(t.getIdExtractor(),
                t.getTranscodExist() == TranscodExist.FLAG_SOURCE.ME ? TranscodExist.FLAG_SOURCE.MYPARENT : t.getTranscodExist(),
                t.getAccountTranscodExist() == TranscodExist.FLAG_SOURCE.ME ? TranscodExist.FLAG_SOURCE.MYPARENT : TranscodExist.FLAG_SOURCE.NOBODY)).collect(Collectors.toList());

    }

    /**
     * Returns null when no template has this parent ID.
     */
    public String getTemplateID(String parentID) {
        DetailTemplate detailTemplate = getDetailTemplateFromParentID(parentID);
        if (detailTemplate != null) {
            return detailTemplate.getId();
        }
        return null;
    }

    @Override
    public DetailTemplate getDetailTemplateFromParentID(String parentID) {
        if (detailsTemplates == null || parentID == null) {
            return null;
        }
        for (DetailTemplate detailTemplate : detailsTemplates) {
            if (detailTemplate == null) {
                continue;
            }
            if (parentID.equals(detailTemplate.getParentID())) {
                return detailTemplate;
            }
        }
        return null;

    }

    @JsonIgnore
    @BsonIgnore
    public List<String> getTemplatesID() {
        if (detailsTemplates != null) {
            return detailsTemplates.stream().map(DetailTemplate::getId).filter(s -> s != null && !s.isEmpty()).collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }


    /**
     * @return Tout les informations pouvant être exclu de la détection des documents
     */
    @JsonIgnore
    @BsonIgnore
    public List<String> getInfosToExlude() {
        // The values are fax, phone, tvaIntra, email and siret, in that order. Null or empty ones
        // are dropped, so a buyer with only an email gives a one-element list.
        List<String> infosToExclude = new ArrayList<>();
        infosToExclude.add(getFaxNumber());
        infosToExclude.add(getPhoneNumber());
        infosToExclude.add(getTvaIntra());
        infosToExclude.add(getEmail());
        infosToExclude.add(getSiret());

        return infosToExclude.stream().filter(s -> s != null && !s.isEmpty()).collect(Collectors.toList());
    }

    public void cleanInputWay() {
        if (inputWays != null) {
            // A path made only of spaces is not empty, so it is kept.
            inputWays.removeIf(inputWay -> inputWay.getPath() == null || inputWay.getPath().isEmpty());
        }
    }

    public TranscodExist getExtractorTranscodExist(String parentTemplate, String indexID) {
        // Null when no template exists for the parent, as well as when the template has no entry
        // for the index.
        DetailTemplate detailTemplate = getDetailTemplateFromParentID(parentTemplate);
        return detailTemplate != null ? detailTemplate.getTranscodExistFromExtractor(indexID) : null;
    }

    @JsonIgnore
    public Ledger getDefaultLedger(String ledgertype) {
        // Among the ledgers of the given type, prefers the one flagged default, else the first in
        // list order. Example: [L1(A), L2(A, default)] gives L2 for type A; with no default flag
        // it gives L1.
        if (getLedgers() == null || ledgertype == null) {
            return null;
        }

        Ledger ledger = ListOperationUtils.firstOrDefault(getLedgers(), l -> ledgertype.equals(l.getLedgerType()) && l.getIsDefault());
        if (ledger == null) {
            // Pas de définit par défaut pour ce type de Ledger donc nous retournons le premier
            ledger = ListOperationUtils.firstOrDefault(getLedgers(), l -> ledgertype.equals(l.getLedgerType()));
        }

        return ledger;
    }

    /**
     * When periods overlap, list order decides which period is returned for the date.
     */
    public FinancialPeriod getFinancialPeriod(Date date) {
        if (date == null || getFinancialPeriods() == null) {
            return null;
        }
        return ListOperationUtils.firstOrDefault(getFinancialPeriods(), f -> f.isInPeriod(date));
    }

    /**
     * Nettoie les informations additionnelles de l'acheteur : l'ID et le libellé sont trimés, et les informations
     * dont l'ID ou le libellé est null, ou dont l'ID est vide, sont supprimées.
     */
    public void cleanAdditionalInformations() {
        if (additionalInformations == null) {
            return;
        }

        // Builds a new list and replaces the field, rather than removing in place. The kept
        // entries are the same objects, trimmed in place. Example: id " X " becomes "X" and is
        // kept, while id "  " trims to empty and is dropped. A label that trims to empty is still
        // kept.
        List<AdditionalInformation> newAdditionalInfo = new ArrayList<>();

        for (AdditionalInformation addInfo : additionalInformations) {
            if (addInfo.getId() == null || addInfo.getLabel() == null) {
                continue;
            }
            addInfo.setId(addInfo.getId().trim());
            addInfo.setLabel(addInfo.getLabel().trim());

            if (!addInfo.getId().isEmpty()) {
                // Les informations additionelle d'ID vide sont inutile...
                newAdditionalInfo.add(addInfo);
            }
        }

        additionalInformations = newAdditionalInfo;
    }

    /**
     * Permet de savoir si un ledger passe en paramètre existe déjà parmi les {@link com.drarotro.easycapture.core.model.part.buyer.Buyer#ledgers}
     * de l'acheteur.
     * Les comparaisons se font via la méthode {@link Ledger#isEqualsValues(Ledger)}
     * @param pLedger : Le ledger à testé.
     * @return Si le ledger existe déjà ou pas...
     */
    public boolean ledgerExist(Ledger pLedger) {
        // A null ledger or a null list gives false.
        return pLedger != null && ledgers != null && ledgers.stream().anyMatch(pLedger::isEqualsValues);
    }

    /**
     * @param templateID : TemplateID à tester si il existe ou pas pour les {@link DetailTemplate} de l'acheteur.
     * @return : True si le template existe, false sinon....
     */
    public boolean hasTemplateID(String templateID) {
        // Compares the template's own ID, not its parent ID as the other lookups do.
        if (templateID == null || templateID.isEmpty() || detailsTemplates == null) {
            return false;
        }

        return detailsTemplates.stream().anyMatch(d -> templateID.equals(d.getId()));

    }

    @BsonIgnore
    @JsonIgnore
    public FinancialPeriod getDefaultFinancialPeriod()
    {
        if(financialPeriods == null)
        {
            return null;
        }

        for(FinancialPeriod financialPeriod : financialPeriods)
        {
            if(financialPeriod.getIsDefault())
            {
                return financialPeriod;
            }
        }
        return null;
    }

    @JsonIgnore
    @BsonIgnore
    public List<? extends DocumentIndexInfo> getInfosAsIndexInfo() {
        ArrayList<DocumentIndexInfo> indexInfos = new ArrayList<>();

        if (additionalInformations != null) {
            List<VarcharIndexInfo> thirdpartInfos = additionalInformations.stream().map(v -> new VarcharIndexInfo(v.getId(), new DetectionUnitSource(v.getValue()))).collect(Collectors.toList());
            indexInfos.addAll(thirdpartInfos);
        }

        indexInfos.add(new VarcharIndexInfo("BUYER_INDEX", new DetectionUnitSource(getName())));
        return indexInfos;
    }

}
