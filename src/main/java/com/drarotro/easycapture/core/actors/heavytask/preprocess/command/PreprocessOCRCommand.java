/*
 * Carries one document to be preprocessed with OCR, at a caller-chosen priority. It bundles the
 * document bean, its file, an error callback, a post-absorption action and an optional OCR
 * configuration override. Implementing `IDocumentMessage` exposes the bean to code that handles
 * document messages generically, such as the heavy-task queue package.
 */
package com.drarotro.easycapture.core.actors.heavytask.preprocess.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.queue.IDocumentMessage;
import com.drarotro.easycapture.core.actors.messages.IAfterSuccessfulAbsorptionAction;
import com.drarotro.easycapture.core.actors.messages.IOCRConfigurationAction;
import com.drarotro.easycapture.core.model.bean.DocumentBean;

import java.io.File;
import java.util.function.Function;

public class PreprocessOCRCommand extends PreprocessCommand implements IDocumentMessage {
    private final DocumentBean documentBean;
    private final File file;
    /**
     * Error callback that receives the bean, a `DocumentState` and a file packed in a
     * `WrapperErrorParamAction`, and returns a `Boolean`.
     */
    private final Function<WrapperErrorParamAction, Boolean> moveToErrorAction;
    private final IAfterSuccessfulAbsorptionAction afterSuccessfulAbsorptionAction;
    private final IOCRConfigurationAction overrideOCRConfig;

    public PreprocessOCRCommand(HostContext hostContext, HeavyTaskPriority priority, DocumentBean documentBean, File file, Function<WrapperErrorParamAction, Boolean> moveToErrorAction, IAfterSuccessfulAbsorptionAction afterSuccessfulAbsorptionAction, IOCRConfigurationAction overrideOCRConfig) {
        super(hostContext, priority);
        this.documentBean = documentBean;
        this.file = file;
        this.moveToErrorAction = moveToErrorAction;
        this.afterSuccessfulAbsorptionAction = afterSuccessfulAbsorptionAction;
        this.overrideOCRConfig = overrideOCRConfig;
    }

    /**
     * Convenience form without an OCR override: it delegates with `overrideOCRConfig` set to null,
     * so `getOverrideOCRConfig` returns null for messages built this way.
     */
    public PreprocessOCRCommand(HostContext hostContext, HeavyTaskPriority priority, DocumentBean documentBean, File file, Function<WrapperErrorParamAction, Boolean> moveToErrorAction, IAfterSuccessfulAbsorptionAction afterSuccessfulAbsorptionAction) {
        this(hostContext, priority, documentBean, file, moveToErrorAction, afterSuccessfulAbsorptionAction, null);
    }

    @Override
    public DocumentBean getDocumentBean() {
        return documentBean;
    }

    public File getFile() {
        return file;
    }

    public Function<WrapperErrorParamAction, Boolean> getMoveToErrorAction() {
        return moveToErrorAction;
    }

    public IAfterSuccessfulAbsorptionAction getAfterSuccessfulAbsorptionAction() {
        return afterSuccessfulAbsorptionAction;
    }

    /**
     * Null unless the seven-argument constructor was given an override.
     */
    public IOCRConfigurationAction getOverrideOCRConfig() {
        return overrideOCRConfig;
    }
}
