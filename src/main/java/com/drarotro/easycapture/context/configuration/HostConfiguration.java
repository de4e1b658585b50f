/*
 * Holds the persisted settings of one host: branding, application mode, accepted file extensions,
 * numeric limits, the thumbnail flag, and one object per functional area (engine, log, OCR, trash,
 * gateway, outputs, display, accounting, watchers). The full constructor stores whatever it is
 * given. The InstanceConfiguration constructor, also reached by the no-argument one, fills every
 * field with defaults. Watchers sit in a map keyed by a SubClass constant that must share the
 * watcher class's name, because getHostConfigurationWatcher derives the key from the requested
 * class's simple name.
 */
package com.drarotro.easycapture.context.configuration;

import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.easycapture.context.configuration.accounting.HostConfigurationAccounting;
import com.drarotro.easycapture.context.configuration.display.HostConfigurationDisplay;
import com.drarotro.easycapture.context.configuration.engine.HostConfigurationOBEngine;
import com.drarotro.easycapture.context.configuration.gateway.HostConfigurationGateway;
import com.drarotro.easycapture.context.configuration.ocr.HostConfigurationOCR;
import com.drarotro.easycapture.context.configuration.output.HostConfigurationOutputs;
import com.drarotro.easycapture.context.configuration.trash.HostConfigurationTrash;
import com.drarotro.easycapture.context.configuration.watcher.HostConfigurationWatcher;
import com.drarotro.easycapture.context.configuration.watcher.HostConfigurationWatcherDMS;
import com.drarotro.easycapture.context.configuration.watcher.HostConfigurationWatcherFolder;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.model.instanceconfiguration.InstanceConfiguration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bson.types.ObjectId;

@OBSpecialDAORegister
public class HostConfiguration extends OBRecordableObject {

    /**
     * Default DPI that the default constructor stores in pdfToImageTiffDpi; the full constructor
     * accepts any value.
     */
    public static final int PDF_TO_IMAGE_TIFF_DPI = 200;

    private ApplicationBranding branding;
    private ApplicationMode applicationMode;
    private List<String> extensions;
    private int priorFileLimitation;
    private int pdfToImageTiffDpi;
    /**
     * This initializer is overwritten in every constructor, since each one calls
     * setClientRegisteredTimeoutInMinutes.
     */
    private int clientRegisteredTimeoutInMinutes = 30;
    private boolean needThumbnail;

    /**
     * Keys must equal the stored watcher's class simple name, or getHostConfigurationWatcher
     * cannot find the entry.
     */
    private HashMap<HostConfigurationWatcher.SubClass, HostConfigurationWatcher> hostConfigurationWatchers;
    private HostConfigurationOBEngine hostConfigurationOBEngine;
    /**
     * This field and the next share their type's name; in their setters the assignment target
     * resolves to the field, not the type.
     */
    private HostConfigurationLog HostConfigurationLog;
    private HostConfigurationOCR HostConfigurationOCR;
    private HostConfigurationTrash hostConfigurationTrash;
    private HostConfigurationGateway hostConfigurationGateway;
    private HostConfigurationOutputs hostConfigurationOutputs;
    private HostConfigurationDisplay hostConfigurationDisplay;
    private HostConfigurationAccounting hostConfigurationAccounting;

    /**
     * Stores each argument through its setter with no null checks or defaults, so null
     * sub-configurations stay null. The order of the setter calls has no effect, because each
     * setter only assigns its own field.
     */
    public HostConfiguration(ObjectId pId, ApplicationBranding pBranding, ApplicationMode pApplicationMode, List<String> pExtensions, int pPriorFileLimitation, int pPdfToImageTiffDpi, int clientRegisteredTimeout, boolean pNeedThumbnail,
            HostConfigurationDisplay pHostConfigurationDisplay, HashMap<HostConfigurationWatcher.SubClass, HostConfigurationWatcher> pHostConfigurationWatchers, HostConfigurationOBEngine pHostConfigurationOBEngine, HostConfigurationLog pHostConfigurationLog, HostConfigurationOCR pHostConfigurationOCR, HostConfigurationTrash hostConfigurationTrash, HostConfigurationGateway hostConfigurationGateway,
            HostConfigurationOutputs hostConfigurationOutputs, HostConfigurationAccounting hostConfigurationAccounting) {
        // The id goes to the record superclass; the default constructor relies on the superclass
        // no-argument constructor instead.
        super(pId);
        setBranding(pBranding);
        setApplicationMode(pApplicationMode);
        setExtensions(pExtensions);
        setPriorFileLimitation(pPriorFileLimitation);
        setPdfToImageTiffDpi(pPdfToImageTiffDpi);
        setNeedThumbnail(pNeedThumbnail);
        setHostConfigurationDisplay(pHostConfigurationDisplay);
        setHostConfigurationWatchers(pHostConfigurationWatchers);
        setHostConfigurationOBEngine(pHostConfigurationOBEngine);
        setHostConfigurationLog(pHostConfigurationLog);
        setHostConfigurationOCR(pHostConfigurationOCR);
        setClientRegisteredTimeoutInMinutes(clientRegisteredTimeout);
        setHostConfigurationTrash(hostConfigurationTrash);
        setHostConfigurationGateway(hostConfigurationGateway);
        setHostConfigurationOutputs(hostConfigurationOutputs);
        setHostConfigurationAccouting(hostConfigurationAccounting);
    }

    /**
     * Builds a default configuration. Branding and mode fall back to DRAROTRO and ACCOUNTING when
     * instanceConfiguration or its values are null. Sub-configurations that take the instance
     * configuration receive it even when it is null.
     */
    public HostConfiguration(InstanceConfiguration instanceConfiguration) {
        setBranding(instanceConfiguration != null && instanceConfiguration.getDefaultBranding() != null ? instanceConfiguration.getDefaultBranding() : ApplicationBranding.DRAROTRO);
        setApplicationMode(instanceConfiguration != null && instanceConfiguration.getDefaultApplicationMode() != null ? instanceConfiguration.getDefaultApplicationMode() : ApplicationMode.ACCOUNTING);
        setNeedThumbnail(true);
        // Arrays.asList gives a fixed-size list, so add or remove on the list from getExtensions()
        // throws UnsupportedOperationException, while set works.
        setExtensions(Arrays.asList("pdf", "tiff", "tif"));
        setPriorFileLimitation(1);
        setPdfToImageTiffDpi(PDF_TO_IMAGE_TIFF_DPI);
        // Same value as the field initializer, so both paths give 30 minutes.
        setClientRegisteredTimeoutInMinutes(30);
        setHostConfigurationOBEngine(new HostConfigurationOBEngine(instanceConfiguration));
        setHostConfigurationLog(new HostConfigurationLog());
        setHostConfigurationOCR(new HostConfigurationOCR());
        setHostConfigurationTrash(new HostConfigurationTrash());
        setHostConfigurationGateway(new HostConfigurationGateway());
        setHostConfigurationOutputs(new HostConfigurationOutputs(instanceConfiguration));
        setHostConfigurationDisplay(new HostConfigurationDisplay(instanceConfiguration));
        setHostConfigurationAccouting(new HostConfigurationAccounting());
        // One folder watcher and one DMS watcher, each stored under the SubClass constant named
        // after its class.
        HashMap<HostConfigurationWatcher.SubClass, HostConfigurationWatcher> watcherHashMap = new HashMap<>();
        watcherHashMap.put(HostConfigurationWatcher.SubClass.HostConfigurationWatcherFolder, new HostConfigurationWatcherFolder());
        watcherHashMap.put(HostConfigurationWatcher.SubClass.HostConfigurationWatcherDMS, new HostConfigurationWatcherDMS());
        setHostConfigurationWatchers(watcherHashMap);
    }

    public HostConfigurationDisplay getHostConfigurationDisplay() {
        return hostConfigurationDisplay;
    }

    public void setHostConfigurationDisplay(HostConfigurationDisplay hostConfigurationDisplay) {
        this.hostConfigurationDisplay = hostConfigurationDisplay;
    }

    public HostConfigurationOutputs getHostConfigurationOutputs() {
        return hostConfigurationOutputs;
    }

    public void setHostConfigurationOutputs(HostConfigurationOutputs hostConfigurationOutputs) {
        this.hostConfigurationOutputs = hostConfigurationOutputs;
    }

    /**
     * Delegates with null, giving DRAROTRO branding, ACCOUNTING mode and default
     * sub-configurations.
     */
    public HostConfiguration() {
        this(null);
    }

    public HostConfigurationLog getHostConfigurationLog() {
        return HostConfigurationLog;
    }

    public void setHostConfigurationLog(HostConfigurationLog hostConfigurationLog) {
        HostConfigurationLog = hostConfigurationLog;
    }

    public HostConfigurationOBEngine getHostConfigurationOBEngine() {
        return hostConfigurationOBEngine;
    }

    public void setHostConfigurationOBEngine(HostConfigurationOBEngine hostConfigurationOBEngine) {
        this.hostConfigurationOBEngine = hostConfigurationOBEngine;
    }

    /**
     * Turns the class's simple name into a SubClass constant. For example,
     * HostConfigurationWatcherFolder.class maps to SubClass.HostConfigurationWatcherFolder and
     * returns the stored folder watcher. A null class, or a name with no matching constant, throws
     * inside the try and yields null; so does a null map or a missing key.
     */
    public <T extends HostConfigurationWatcher> T getHostConfigurationWatcher(Class<T> confWatcher) {
        try {
            HostConfigurationWatcher.SubClass subC = HostConfigurationWatcher.SubClass.valueOf(confWatcher.getSimpleName());
            if (hostConfigurationWatchers == null || !hostConfigurationWatchers.containsKey(subC)) {
                return null;
            }
            // The cast to T is unchecked, so the stored instance is returned as is; a value of
            // another type under the key would fail only where the caller uses the result.
            return (T) hostConfigurationWatchers.get(subC);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean getNeedThumbnail() {
        return needThumbnail;
    }

    public void setNeedThumbnail(boolean needThumbnail) {
        this.needThumbnail = needThumbnail;
    }

    public int getPdfToImageTiffDpi() {
        return pdfToImageTiffDpi;
    }

    /**
     * Any int is accepted here; the only range applied is the default from PDF_TO_IMAGE_TIFF_DPI.
     */
    public void setPdfToImageTiffDpi(int pdfToImageTiffDpi) {
        this.pdfToImageTiffDpi = pdfToImageTiffDpi;
    }

    public int getPriorFileLimitation() {
        return priorFileLimitation;
    }

    public void setPriorFileLimitation(int priorFileLimitation) {
        this.priorFileLimitation = priorFileLimitation;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by this object.
     */
    public List<String> getExtensions() {
        return extensions;
    }

    public void setExtensions(List<String> extensions) {
        this.extensions = extensions;
    }

    public ApplicationMode getApplicationMode() {
        return applicationMode;
    }

    public void setApplicationMode(ApplicationMode applicationMode) {
        this.applicationMode = applicationMode;
    }

    public ApplicationBranding getBranding() {
        return branding;
    }

    public void setBranding(ApplicationBranding branding) {
        this.branding = branding;
    }

    /**
     * Returns the live map; entries put into it are found by getHostConfigurationWatcher as long
     * as their keys follow the naming rule.
     */
    public HashMap<HostConfigurationWatcher.SubClass, HostConfigurationWatcher> getHostConfigurationWatchers() {
        return hostConfigurationWatchers;
    }

    public void setHostConfigurationWatchers(HashMap<HostConfigurationWatcher.SubClass, HostConfigurationWatcher> hostConfigurationWatchers) {
        this.hostConfigurationWatchers = hostConfigurationWatchers;
    }

    public int getClientRegisteredTimeoutInMinutes() {
        return clientRegisteredTimeoutInMinutes;
    }

    /**
     * No range check is made, so zero or negative minutes are stored as given.
     */
    public void setClientRegisteredTimeoutInMinutes(int clientRegisteredTimeoutInMinutes) {
        this.clientRegisteredTimeoutInMinutes = clientRegisteredTimeoutInMinutes;
    }

    public HostConfigurationOCR getHostConfigurationOCR() {
        return HostConfigurationOCR;
    }

    public void setHostConfigurationOCR(HostConfigurationOCR hostConfigurationOCR) {
        HostConfigurationOCR = hostConfigurationOCR;
    }

    public HostConfigurationTrash getHostConfigurationTrash() {
        return hostConfigurationTrash;
    }

    public void setHostConfigurationTrash(HostConfigurationTrash hostConfigurationTrash) {
        this.hostConfigurationTrash = hostConfigurationTrash;
    }

    public HostConfigurationGateway getHostConfigurationGateway() {
        return hostConfigurationGateway;
    }

    public void setHostConfigurationGateway(HostConfigurationGateway hostConfigurationGateway) {
        this.hostConfigurationGateway = hostConfigurationGateway;
    }

    public HostConfigurationAccounting getHostConfigurationAccouting() {
        return hostConfigurationAccounting;
    }

    public void setHostConfigurationAccouting(HostConfigurationAccounting hostConfigurationAccounting) {
        this.hostConfigurationAccounting = hostConfigurationAccounting;
    }
}
