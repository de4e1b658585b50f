/*
 * Carries the document bean, the loaded template, the source information, the duplicate-check flag
 * and the smart-engine index detections from preInterpretDocument to the post-smart-engine step.
 * The detection list starts empty rather than null. needIndexReinterpretation decides whether
 * indexes must be recomputed and, as a side effect, records the new template hash on the bean.
 */
package com.drarotro.easycapture.core.workflow.interpretation;

import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformation;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Wrapper containing everything relative to intermediary step between smartEngine and rest of interpretation.<br/>
 * It is returned by preInterpretDocument (pre Smart Engine step) and consumed by postSmartEngineInterpretation
 * (post Smart Engine step)
 * </p>
 */
public class InterpreterWrapper
{

    private DocumentBean bean;

    private Template template;

    private ISourceInformation sourceInformation;

    private boolean needCheckDuplicate;

    private List<AIndexInfo> indexInfosFromSmartEngine;

    private boolean forceIndexInterpretation;

    public InterpreterWrapper(final DocumentBean bean, final Template pTemplate,
        final ISourceInformation sourceInformation, final boolean needCheckDuplicate,
        final boolean pForceIndexInterpretation)
    {
        this.bean = bean;
        this.template = pTemplate;
        this.needCheckDuplicate = needCheckDuplicate;
        this.forceIndexInterpretation = pForceIndexInterpretation;
        this.sourceInformation = sourceInformation;
        // An empty list means no detections until the smart-engine step sets them.
        this.indexInfosFromSmartEngine = new ArrayList<>();
    }

    public Template getTemplate()
    {
        return this.template;
    }

    public void setTemplate(final Template template)
    {
        this.template = template;
    }

    public DocumentBean getBean()
    {
        return this.bean;
    }

    public void setBean(final DocumentBean bean)
    {
        this.bean = bean;
    }

    public boolean isNeedCheckDuplicate()
    {
        return this.needCheckDuplicate;
    }

    public void setNeedCheckDuplicate(final boolean needCheckDuplicate)
    {
        this.needCheckDuplicate = needCheckDuplicate;
    }

    public void setIndexInfosFromSmartEngine(final List<AIndexInfo> indexInfoList)
    {
        // The list is stored as given, including null.
        this.indexInfosFromSmartEngine = indexInfoList;
    }

    public List<AIndexInfo> getIndexInfosFromSmartEngine()
    {
        return this.indexInfosFromSmartEngine;
    }

    public ISourceInformation getSourceInformation()
    {
        return this.sourceInformation;
    }

    public void setSourceInformation(final ISourceInformation sourceInformation)
    {
        this.sourceInformation = sourceInformation;
    }

    /**
     * Forced gives true. A missing bean or template gives false. A saved bean gives true without
     * any hash check. An unsaved bean compares hashes: for example, bean hash 17 and template hash
     * 42 store 42 and give true, and a second call then gives false.
     */
    public boolean needIndexReinterpretation()
    {
        if (this.forceIndexInterpretation)
        {
            return true;
        }

        if ((this.bean != null) && (this.template != null))
        {
            if (!this.bean.isSaved())
            {

                final int newTemplateHash = this.template.calculHash();

                // Not need to reinterpret if the template has not changed
                if (newTemplateHash != this.bean.getHashTemplate())
                {
                    this.bean.setHashTemplate(newTemplateHash);
                }
                else
                {
                    return false;
                }
            }

            return true;
        }

        return false;
    }
}
