package com.drarotro.easycapture.core.model.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;
import com.drarotro.easycapture.core.input.InputWay;
import com.drarotro.easycapture.core.model.bean.output.DMSTaskValidation;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputData;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputFile;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputFolder;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputScript;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputs;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTask;
import com.drarotro.easycapture.core.model.part.DetectedThirdPart;
import com.drarotro.easycapture.core.model.part.SharedThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.Template;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

import play.libs.Json;

/**
 * Classe permettant la définition d'un document.
 */
@OBSpecialDAORegister
public class DocumentBean extends OBRecordableObject
{
    /**
     * toMap treats a documentNumber of 0 as unset and reports it as an empty string rather than 0.
     */
    private long documentNumber; //numéro du document interne
    private int nbPage; //nombre de page du document
    /**
     * Index of this document's first page among the batch's images, set together with nbPage by
     * the numeric constructors.
     */
    private int pageOffset; //offset pour la première page dans la collection des images de la cédule
    private String filename; //nom du document = nom du fichier dans le store
    /**
     * Marked for both BSON and JSON exclusion, so the File exists only in memory and is lost once
     * the bean is stored or serialized; only the File constructors and setResultFile fill it.
     */
    @BsonIgnore @JsonIgnore
    private File resultFile;

    /**
     * These two start empty rather than null, so toMap's lock-owner entries are never null unless
     * a setter passes null.
     */
    private String userEditingName = "";
    private String userEditingIDUser = "";

    private DocumentState state = DocumentState.TODO; //état d'avancement du document
    private String documentType;
    /**
     * Both dates default to the moment of construction, but the file-name/input-way/state
     * constructor clears creation, and then toMap reports BEAN_HANDLINGDATE as "" and
     * toMapLongByKey returns 0.
     */
    private Date creation = Calendar.getInstance().getTime(); //date de création du document
    private Date lastStageDone =  Calendar.getInstance().getTime(); //dernière étape de traitement du document
    private boolean locked = false;
    private boolean duplicated = false;
    private boolean saved = false;
    private boolean alreadyInLicenceCount = false;

    /**
     * Starts as an empty mutable list, independent of the duplicated flag, which is set
     * separately.
     */
    private List<String> duplicatedId = new ArrayList<>();
    private String userEditingID = "";
    private String templateID = "";
    private RDocument rdocument;
    private DocumentOutputs documentOutputs;

    private ThirdPart thirdPart;
    private SharedThirdPart sharedThirdPart;
    private Buyer buyer;
    private DetectedThirdPart detectedThirdPart;
    private FlatDocumentIndexes flatDocumentIndexes;
    private int hashTemplate;
    private DocStatesManager docStatesManager;
    private List<SuggestedIndexTemplate> suggestedIndexTemplate;
    private InputWay inputWay;

    /**
     * Left null until setLockedObjects is called; the keyed getter treats a null map or an absent
     * key as not locked.
     */
    private HashMap<LockableObject, Boolean> lockedObjects;
    /**
     * identifiant du document dans le store.
     */
    private String fileId;

    /**
     * Creates the outputs collection here so the File constructors, which chain to this one, also
     * get one.
     */
    public DocumentBean() {
        super();
        documentOutputs = new DocumentOutputs();
    }
    
    public DocumentBean(int nbPage, int pageOffset) {
    	super();
        this.nbPage = nbPage;
        this.pageOffset = pageOffset;
        documentOutputs = new DocumentOutputs();
    }

    public DocumentBean(ObjectId id, long documentNumber, int nbPage, int pageOffset) {
    	super(id);
    	this.nbPage = nbPage;
    	this.pageOffset = pageOffset;
    	this.documentNumber = documentNumber;
        documentOutputs = new DocumentOutputs();
    }

    /**
     * Sets creation to null, unlike the other constructors, so the handling date stays empty until
     * setCreation is called.
     */
    public DocumentBean(String pFileName, InputWay inputWay, DocumentState pState) {
    	super();
        filename = pFileName;
        this.inputWay = inputWay;
        state = pState;
        creation =  null;
        documentOutputs = new DocumentOutputs();
    }
    
    /**
     * Records idDMS in a DMS output already marked SENT, so getIDDMS and the DMS config helpers
     * can report the document as present in the DMS.
     */
    public DocumentBean(String pFileName, InputWay inputWay, String idDMS, DocumentState pState) {
        this(pFileName, inputWay, pState);
        DocumentOutputDMS out = new DocumentOutputDMS(DocumentOutput.STATE.SENT, null, idDMS, null, null);
        documentOutputs.putOutputs(out);
    }

    /**
     * A null file gives an empty file name rather than null, while resultFile is still set to that
     * null.
     */
    public DocumentBean(File file, InputWay inputWay)
    {
        this();
        setFilename(file != null ? file.getName() : "");
        setResultFile(file);
        setInputWay(inputWay);
    }

    /**
     * The stored name comes from newFileName rather than from the file, so the two can differ.
     */
    public DocumentBean(File file, String newFileName, InputWay inputWay)
    {
        this();
        setFilename(newFileName);
        setResultFile(file);
        setInputWay(inputWay);
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean stateLock) {
        locked = stateLock;
    }
    
    public boolean isDuplicated() {
        return duplicated;
    }

    public void setDuplicated(boolean pDuplicate) {
        duplicated = pDuplicate;
    }

    public long getDocumentNumber() {
        return documentNumber;
    }

    public int getNbPage() {
        return nbPage;
    }

    public void setNbPage(int nbPage) {
        this.nbPage = nbPage;
    }

    public int getPageOffset() {
        return pageOffset;
    }

    public void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public DocumentState getState() {
        return state;
    }

    public void setState(DocumentState state) {
        this.state = state;
    }

    /**
     * Excluded from BSON and JSON so the mappers do not treat it as a property setter; use it for
     * real stage transitions because it refreshes lastStageDone.
     */
    @BsonIgnore
    @JsonIgnore
    public void changeState(DocumentState state) {
        lastStageDone = Calendar.getInstance().getTime();
        this.state = state;
    }

    public String getDocumentType() {
        return documentType;
    }
    
    public void setDocumentType(String docType) {
        documentType = docType;
    }

    public Date getCreation() {
        return creation;
    }

    public Date getLastStageDone() {
        return lastStageDone;
    }

    public String getUserEditingID() {
        return userEditingID;
    }

    public String getUserEditingName() {
        return userEditingName;
    }

    public void setUserEditingName(String userEditingName) {
        this.userEditingName = userEditingName;
    }

    public String getUserEditingIDUser() {
        return userEditingIDUser;
    }

    public void setUserEditingIDUser(String userEditingIDUser) {
        this.userEditingIDUser = userEditingIDUser;
    }

    public void setUserEditingID(String userEditingID)
    {
        this.userEditingID = userEditingID;
    }

    public RDocument getRdocument()
    {
        return rdocument;
    }

    public void setRdocument(RDocument rdocument)
    {
        this.rdocument = rdocument;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setDocumentNumber(long documentNumber)
    {
        this.documentNumber = documentNumber;
    }

    public List<String> getDuplicatedId() {
        return duplicatedId;
    }
    public void setDuplicatedId(List<String> duplicatedId) {
        this.duplicatedId = duplicatedId;
    }

    public SharedThirdPart getSharedThirdPart() {
        return sharedThirdPart;
    }
    public void setSharedThirdPart(SharedThirdPart sharedThirdPart) {
        this.sharedThirdPart = sharedThirdPart;
    }

    public InputWay getInputWay() {
        return inputWay;
    }

    public void setInputWay(InputWay inputWay) {
        this.inputWay = inputWay;
    }

    /**
     * Returns false when the map is null, the argument is null or the key is absent, so callers
     * need no null checks for those cases.
     */
    public boolean getLockedObjects(LockableObject lockableObject) {
        if (lockedObjects == null || lockableObject == null || !lockedObjects.containsKey(lockableObject)) {
            return false;
        }
        return lockedObjects.get(lockableObject);
    }

    public HashMap<LockableObject, Boolean> getLockedObjects() {
        return lockedObjects;
    }

    public void setLockedObjects(HashMap<LockableObject, Boolean> lockedObjets) {
        this.lockedObjects = lockedObjets;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public boolean getAlreadyInLicenceCount()
    {
        return alreadyInLicenceCount;
    }

    public void setAlreadyInLicenceCount(boolean alreadyInLicenceCount)
    {
        this.alreadyInLicenceCount = alreadyInLicenceCount;
    }

    /**
     * Gives an empty list when documentOutputs is null, so getIDDMSFirst can test isEmpty safely.
     */
    @BsonIgnore
    @JsonIgnore
    public List<String> getIDDMS() {
        if (documentOutputs == null) return Collections.emptyList();
        return documentOutputs.getIDDMS();
    }

    /**
     * Combines the id and the listed fields with the usual 31-multiplier scheme. Because state,
     * lastStageDone and other setter-controlled fields take part, the value changes after
     * changeState or any of those setters.
     */
    @Override
    public int hashCode()
    {
        int result = getId() != null ? getId().hashCode() : 0;
        result = 31 * result + nbPage;
        result = 31 * result + pageOffset;
        result = 31 * result + (filename != null ? filename.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (documentType != null ? documentType.hashCode() : 0);
        result = 31 * result + (creation != null ? creation.hashCode() : 0);
        result = 31 * result + (lastStageDone != null ? lastStageDone.hashCode() : 0);
        result = 31 * result + (userEditingID != null ? userEditingID.hashCode() : 0);
        result = 31 * result + (rdocument != null ? rdocument.hashCode() : 0);
        result = 31 * result + (fileId != null ? fileId.hashCode() : 0);
        return result;
    }

    @Override
	public String toString() {
    	return "DocumentBean{" +
        "id='" + getIdString() + '\'' +
        ", nbPage=" + nbPage +
        ", pageOffset=" + pageOffset +
        ", fileId=" + fileId +
        ", filename=" + filename +
        ", state=" + state +
        ", isLocked=" + locked +
        ", isDuplicated=" + duplicated +
        ", documentType=" + documentType +
        ", creation=" + creation +
        ", lastStageDone=" + lastStageDone +
        ", userEditing='" + userEditingID + '\'' +
        ", rdocument=" + rdocument +
        '}';
    }

    /**
     * Maps a display key to its string value and returns "" for unknown keys and for null values,
     * so callers never receive null. BEAN_DISPLAY_STATE yields the enum's name.
     */
    public String toMapStringByKey(String Key) {
        if ("BEAN_THIRDPARTNAME".equals(Key)) {
            return (thirdPart != null && thirdPart.getName() != null) ? thirdPart.getName() : "";
        }
        if ("BEAN_BUYERNAME".equals(Key)) {
            return (buyer != null && buyer.getName() != null) ? buyer.getName() : "";
        }
        if ("BEAN_DOCUMENTTYPE".equals(Key)) {
            return (getDocumentType() != null) ? getDocumentType() : "";
        }
        if ("BEAN_FILENAME".equals(Key)) {
            return (getFilename() != null) ? getFilename() : "";
        }
        if ("BEAN_DISPLAY_STATE".equals(Key)) {
            return (getDocumentDisplayState() != null) ? getDocumentDisplayState().name() : "";
        }

        return "";
    }

    /**
     * Only BEAN_NBPAGE is recognised; any other key yields 0.
     */
    public int toMapIntByKey(String Key) {
        if ("BEAN_NBPAGE".equals(Key)) {
            return nbPage;
        }
        return 0;
    }

    /**
     * BEAN_HANDLINGDATE is the creation time in epoch milliseconds, or 0 when creation is null;
     * unknown keys also give 0.
     */
    public long toMapLongByKey(String Key) {
        if ("BEAN_HANDLINGDATE".equals(Key)) {
            return (creation != null) ? creation.getTime() : 0;
        }
        if ("BEAN_DOCUMENTNUMBER".equals(Key)) {
            return documentNumber;
        }
        return 0;
    }

    /**
     * Builds a flat map of display values keyed by BEAN_* names, plus one entry per filtered
     * document index.
     */
    public Map<String, Object> toMap(Template template, OBUser user, ThirdPartType pThirdPartType)
    {
        Map<String, Object> resMap = new HashMap<>();
        resMap.put("BEAN_ID", getIdString());
        // A documentNumber of 0 becomes "", so a number not yet assigned shows as blank.
        resMap.put("BEAN_DOCUMENTNUMBER", documentNumber == 0 ? "" : documentNumber);
        resMap.put("BEAN_NBPAGE", toMapIntByKey("BEAN_NBPAGE"));
        
        if(inputWay != null) {
        	resMap.put("BEAN_INPUT_WAY", Json.toJson(inputWay));
        }

        Map<String, Object> resState = new HashMap<>();
        // Calls state.name() directly, so unlike getDocumentDisplayState this needs a non-null
        // state.
        resState.put("BEAN_STATE", state.name());

        // The folder flag is true only when isNotFailed holds for all three of the folder, file
        // and data output classes, so one failing kind makes the whole flag false.
        boolean isSendSuccessFolder = documentOutputs.isNotFailed(DocumentOutputFolder.class)
                && documentOutputs.isNotFailed(DocumentOutputFile.class)
                && documentOutputs.isNotFailed(DocumentOutputData.class);
        resState.put("BEAN_IS_SEND_SUCCESS_DMS", documentOutputs.isNotFailed(DocumentOutputDMS.class));
        resState.put("BEAN_IS_SEND_SUCCESS_FOLDER", isSendSuccessFolder );
        resState.put("BEAN_IS_SEND_SUCCESS_SCRIPT", documentOutputs.isNotFailed(DocumentOutputScript.class));
        resState.put("BEAN_LOCKED", locked);
        resState.put("BEAN_SAVED", saved);
        resState.put("BEAN_ALREADY_LICENCE_COUNT", alreadyInLicenceCount);
        resState.put("BEAN_LOCK_OWNER", userEditingID);
        resState.put("BEAN_LOCK_OWNER_NAME", userEditingName);
        resState.put("BEAN_LOCK_OWNER_ID", userEditingIDUser);
        resMap.put("BEAN_GENERAL_STATE", resState);

        resMap.put("BEAN_DUPLICATED", duplicated);
        resMap.put("BEAN_FILENAME", toMapStringByKey("BEAN_FILENAME"));
        resMap.put("BEAN_DOCUMENTTYPE", toMapStringByKey("BEAN_DOCUMENTTYPE"));
        // Stores the enum itself here, whereas toMapStringByKey would give its name as a string.
        resMap.put("BEAN_DISPLAY_STATE", getDocumentDisplayState());
        resMap.put("BEAN_THIRDPARTTYPE_NAME", pThirdPartType != null ? pThirdPartType.getName() : "");
        resMap.put("BEAN_TASK_NAME", getTaskName(user));

        resMap.put("BEAN_SELECTED", false);

        // Same rule as toMapLongByKey, except the missing case is "" instead of 0.
        if (creation != null) {
            resMap.put("BEAN_HANDLINGDATE", creation.getTime());
        } else {
            resMap.put("BEAN_HANDLINGDATE", "");
        }

        resMap.put("BEAN_THIRDPARTNAME", toMapStringByKey("BEAN_THIRDPARTNAME"));
        resMap.put("BEAN_BUYERNAME", toMapStringByKey("BEAN_BUYERNAME"));

        if (template != null) {
            resMap.put("BEAN_TEMPLATE_NAME", template.getName());
        } else {
            resMap.put("BEAN_TEMPLATE_NAME", "");
        }

        // Only indexes with a non-empty id and a value whose text is not null are added. When a
        // key already exists the result values are joined: two indexes with id AMOUNT and results
        // 10 and 20 give "10; 20". An index id equal to a BEAN_ key is joined onto that entry the
        // same way.
        if(flatDocumentIndexes != null) {
            for(DocumentIndexInfo index : flatDocumentIndexes.getIndexInfosFilter()) {
                if (index.getId() != null && !index.getId().isEmpty() && index.getValue() != null && index.getValue().getText() != null) {
                    if(resMap.containsKey(index.getId())) {
                        resMap.merge(index.getId(), index.getResultValue(), (v1, v2) -> v1 + "; " + v2);
                    } else {
                        resMap.put(index.getId(), index.getResultValue());
                    }
                }
            }
        }

        return resMap;
    }

    /**
     * Only a DMSUser can yield a task name, taken from the first external task the outputs return
     * for that user; any other user, or a task with no name, gives "".
     */
    public String getTaskName(OBUser user) {
        if( user instanceof DMSUser) {
            DMSTask task = documentOutputs.getFirstExternalTask((DMSUser) user);
            if(task != null && task.getTaskName() != null) {
                return task.getTaskName();
            }
        }
        return "";
    }

    /**
     * Picks one display state by fixed precedence. A null state gives NONE, then SEND_IN_PROGRESS,
     * then any failed output (SEND_FAILED), then REINTERPRETATION, then the lock,
     * VIDEOCODAGE_DONE, the saved flag and the remaining states. For example, state ENTRY_DONE
     * with locked true and no failed output gives LOCKED, while the same bean with a failed output
     * gives SEND_FAILED.
     */
    @BsonIgnore @JsonIgnore
	public DocumentDisplayState getDocumentDisplayState()
	{
        if(state == null) return DocumentDisplayState.NONE;
        if (state == DocumentState.SEND_IN_PROGRESS) return DocumentDisplayState.SEND_IN_PROGRESS;
        if (! documentOutputs.isNotFailed()) return DocumentDisplayState.SEND_FAILED;

        if (state == DocumentState.REINTERPRETATION) return DocumentDisplayState.REINTERPRETATION;
	    
        if (locked) return DocumentDisplayState.LOCKED;
	    if(state == DocumentState.VIDEOCODAGE_DONE) return DocumentDisplayState.VIDEOCODAGE_DONE;
	    if(saved) return DocumentDisplayState.INFO_SAVED;
	    if(state == DocumentState.ENTRY_DONE) return DocumentDisplayState.ENTRY_DONE;
	    if(state == DocumentState.ANALYTICAL_BREAKDOWN_DONE) return DocumentDisplayState.ANALYTICAL_BREAKDOWN_DONE;
        if(state == DocumentState.DOCUMENT_FINAL) return DocumentDisplayState.DOCUMENT_FINAL;

        return DocumentDisplayState.NONE;
	}

	/**
	 * Wraps the same map toMap builds, so both carry identical keys.
	 */
	public DocumentInformation toDocumentInformation(Template template, OBUser user, ThirdPartType pThirdPartType) {
		return new DocumentInformation(toMap(template, user, pThirdPartType));
	}

	/**
	 * Keys are zero-based while RDocument pages are read one-based. With 3 pages and page 2
	 * missing, the result is {0: page 1's rectangle, 1: an empty Rectangle, 2: page 3's
	 * rectangle}. A null rdocument gives an empty map. It carries only the BSON exclusion, not the
	 * JSON one.
	 */
	@BsonIgnore
	public Map<Integer, Rectangle> getDocumentPagesRectangles() {
        HashMap<Integer, Rectangle> hashMap = new HashMap<Integer, Rectangle>();

        if(rdocument != null) {
            for (int i = 1; i <= rdocument.getNbPage(); i++) {
                RPage rPage = rdocument.getPage(i);
                if (rPage != null) {
                	hashMap.put(i-1, rPage.getRectangle());
                } else {
                	hashMap.put(i-1, new Rectangle());
                }
            }
        }

        return hashMap;
	}

    public void setCreation(Date creation) {
        this.creation = creation;
    }
    public void setLastStageDone(Date lastStageDone) {
        this.lastStageDone = lastStageDone;
    }

    // =======  les différents tiers possibles pour un document
    
    public ThirdPart getThirdPart() {
		return thirdPart;
	}

	public void setThirdPart(ThirdPart thirdPart) {
		this.thirdPart = thirdPart;
	}
	
    public Buyer getBuyer() {
		return buyer;
	}

	public void setBuyer(Buyer buyer) {
		this.buyer = buyer;
	}

	public DetectedThirdPart getDetectedThirdPart() {
		return detectedThirdPart;
	}

	public void setDetectedThirdPart(DetectedThirdPart detectedThirdPart) {
		this.detectedThirdPart = detectedThirdPart;
	}

    // =======  les différents index

    public FlatDocumentIndexes getFlatDocumentIndexes() {
        return flatDocumentIndexes;
    }
    public void setFlatDocumentIndexes(FlatDocumentIndexes flatDocumentIndexes) {
        this.flatDocumentIndexes = flatDocumentIndexes;
    }

    public int getHashTemplate() {
        return hashTemplate;
    }

    public void setHashTemplate(int hashTemplate) {
        this.hashTemplate = hashTemplate;
    }

    /**
     * Created on first access, so this getter never returns null even after
     * setDocStatesManager(null).
     */
    public DocStatesManager getDocStatesManager() {
        if (docStatesManager == null) {
            docStatesManager = new DocStatesManager();
        }
        return docStatesManager;
    }

    public void setDocStatesManager(DocStatesManager docStatesManager) {
        this.docStatesManager = docStatesManager;
    }

    public List<SuggestedIndexTemplate> getSuggestedIndexTemplate() {
        return suggestedIndexTemplate;
    }

    public void setSuggestedIndexTemplate(List<SuggestedIndexTemplate> suggestedIndexTemplate) {
        this.suggestedIndexTemplate = suggestedIndexTemplate;
    }

    /**
     * Creates the list on the first add, so the getter may still return null for a bean that never
     * had a suggestion.
     */
    public void addSuggestedIndexTemplate(SuggestedIndexTemplate pSuggestedIndexTemplate) {
        if(suggestedIndexTemplate == null) {
            suggestedIndexTemplate = new ArrayList<>();
        }
        suggestedIndexTemplate.add(pSuggestedIndexTemplate);
    }

    /**
     * Replaces a null collection with a new empty one and keeps it, so later direct reads of the
     * field also see it.
     */
    public DocumentOutputs getDocumentOutputs() {
        if (documentOutputs==null)
            documentOutputs = new DocumentOutputs();
        return documentOutputs;
    }

    public void setDocumentOutputs(DocumentOutputs documentOutputs) {
        this.documentOutputs = documentOutputs;
    }

    @BsonIgnore
    @JsonIgnore
    public File getResultFile() {
        return resultFile;
    }

    @BsonIgnore
    @JsonIgnore
    public void setResultFile(File resultFile) {
        this.resultFile = resultFile;
    }

    /**
     * Does nothing when documentOutputs is null, so the task is silently dropped in that case.
     */
    public void addDMSValidationTask(DMSTaskValidation validationTask, DMSUser dmsUser) {
        if (documentOutputs == null) return;
        documentOutputs.addDMSValidationTask(validationTask, dmsUser);
    }

    /**
     * Returns the first id from getIDDMS, or null when there is none.
     */
    @BsonIgnore @JsonIgnore
    public String getIDDMSFirst() {
        List<String> idDMS = getIDDMS();
        return idDMS.isEmpty() ? null : idDMS.get(0);
    }

    /**
     * Only a DMSFolderInputWay input holds an id for a created DMS document; any other input way,
     * or none, gives null.
     */
    @BsonIgnore @JsonIgnore
    public String getInputIDDMS() {
        return getInputWay() instanceof DMSFolderInputWay ? ((DMSFolderInputWay)getInputWay()).getCreatedDocumentIDDMS() : null;
    }

    /**
     * Calls the restricted form with null, which means no filtering by config id.
     */
    @BsonIgnore @JsonIgnore
     public List<OBPairValue<String,String>> getDMSConfigsWithIDDMS() {
        return getDMSConfigsWithIDDMS(null);
     }

    /**
     * Collects (config id, document id) pairs from DMS outputs that have a non-empty document id.
     * It then appends the input folder's created document if that exact pair is absent, and
     * finally keeps only pairs whose config id equals restrictToIDDMSConfig when one is given.
     */
    public List<OBPairValue<String,String>> getDMSConfigsWithIDDMS(String restrictToIDDMSConfig) {
        List<OBPairValue<String,String>> ll = getDocumentOutputs().getOutputByClass(DocumentOutputDMS.class)
                .stream()
                .filter(out -> out.getIdDMSDocument() != null && !out.getIdDMSDocument().isEmpty())
                .map((DocumentOutputDMS documentOutputDMS) -> new OBPairValue<>(documentOutputDMS.getIdDMSConfig(), documentOutputDMS.getIdDMSDocument()))
                .collect(Collectors.toList());
        // Example: outputs give (A, d1) and the input folder has config B with created id d2,
        // giving [(A, d1), (B, d2)], and a restriction to B leaves [(B, d2)]. If the folder's pair
        // were (A, d1) it would not be added twice.
        if (getInputWay() instanceof DMSFolderInputWay) {
            String dmsConfigID = ((DMSFolderInputWay) getInputWay()).getDmsConfigID();
            String iddms = ((DMSFolderInputWay) getInputWay()).getCreatedDocumentIDDMS();
            if (iddms != null && !iddms.isEmpty() && (ll.stream().noneMatch(l -> Objects.equals(dmsConfigID, l.getKey()) && Objects.equals(iddms, l.getValue()) ))) {
                ll.add(new OBPairValue<>(dmsConfigID, iddms));
            }
        }

        // Objects.equals is used, so a null config id on a pair never matches a non-null
        // restriction and is removed.
        if (restrictToIDDMSConfig != null)
            ll.removeIf(o -> !Objects.equals(o.getKey(), restrictToIDDMSConfig));
        return ll;
     }

}
