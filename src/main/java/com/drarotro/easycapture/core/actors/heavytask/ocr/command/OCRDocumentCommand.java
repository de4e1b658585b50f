/*
 * Bundles what an OCR worker receives for one document: the document bean, the input file, an
 * error-move callback, the actor to reply to, a free-form map of extra values, an optional OCR
 * configuration override and a flag for whether OCR runs. It also implements the document-message
 * interface used by the heavy-task queue. The priority is chosen by the caller rather than fixed.
 * Extra values are read through a typed lookup that returns null instead of throwing when an entry
 * is missing or has the wrong type.
 */
package com.drarotro.easycapture.core.actors.heavytask.ocr.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.ocr.response.OCRDocumentResponse;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.WrapperErrorParamAction;
import com.drarotro.easycapture.core.actors.heavytask.queue.IDocumentMessage;
import com.drarotro.easycapture.core.actors.messages.IOCRConfigurationAction;
import com.drarotro.easycapture.core.model.bean.DocumentBean;

import java.io.File;
import java.util.Map;
import java.util.function.Function;

import org.apache.pekko.actor.typed.ActorRef;

/** Content a set of data to start ocr action */
public class OCRDocumentCommand extends OCRCommand implements IDocumentMessage{

	/**
	 * Known key names for the additional-values map, for use with getAdditionalValue.
	 */
	public static final String KEY_SUBDOCUMENTID = "subDocumentID";
	public static final String KEY_ORIGINALPATH = "originalPath";
	public static final String KEY_COMMAND = "command";
	public static final String KEY_TOTALSUBDOCUMENT = "totalSubDocument";
	
	private final DocumentBean documentBean;
	private final File inputFile;
	/**
	 * Callback that takes a wrapper of error parameters and returns a Boolean; it is stored
	 * exactly as passed.
	 */
	private final Function<WrapperErrorParamAction,Boolean> moveToErrorAction;

	private final ActorRef<OCRDocumentResponse> replyTo;
	/**
	 * May be null; getAdditionalValue checks for this before any lookup.
	 */
	private final Map<String,Object> additionalValues;

	/**
	 * Null whenever the shorter constructor is used.
	 */
	private final IOCRConfigurationAction overrideOCRConfig;

	/**
	 * Read through shouldDoOCR, not a get-prefixed getter.
	 */
	private final boolean doOCR;

	public OCRDocumentCommand(HostContext hostContext,HeavyTaskPriority priority,DocumentBean documentBean,File pFile,Map<String,Object> additionalValues, Function<WrapperErrorParamAction, Boolean> pMoveToErrorAction,
			ActorRef<OCRDocumentResponse> replyTo,IOCRConfigurationAction overrideOCRConfig,boolean doOCR) {
		super(hostContext, priority);

		this.documentBean = documentBean;
		inputFile = pFile;
		moveToErrorAction = pMoveToErrorAction;
		this.replyTo = replyTo;
		this.additionalValues = additionalValues;
		this.overrideOCRConfig = overrideOCRConfig;
		this.doOCR = doOCR;
	}

	/**
	 * Convenience form that delegates to the full constructor with a null configuration override.
	 */
	public OCRDocumentCommand(HostContext hostContext,HeavyTaskPriority priority,DocumentBean documentBean,File pFile,Map<String,Object> additionalValues, Function<WrapperErrorParamAction, Boolean> pMoveToErrorAction,
			ActorRef<OCRDocumentResponse> replyTo,boolean doOCR) {
		this(hostContext,priority,documentBean,pFile, additionalValues, pMoveToErrorAction, replyTo, null,doOCR );
	}

	public IOCRConfigurationAction getOverrideOCRConfig() {
		return overrideOCRConfig;
	}

	@Override
	public DocumentBean getDocumentBean() {
		return documentBean;
	}

	public File getInputFile() {
		return inputFile;
	}

	public Function<WrapperErrorParamAction,Boolean> getMoveToErrorAction() {
		return moveToErrorAction;
	}

	public ActorRef<OCRDocumentResponse> getReplyTo() {
		return replyTo;
	}

	public Map<String, Object> getAdditionalValues() {
		return additionalValues;
	}

	public boolean shouldDoOCR() {
		return doOCR;
	}

	/**
	 * Returns the entry for pKey only when it is an instance of tClass, otherwise null. For
	 * example, with KEY_TOTALSUBDOCUMENT mapped to Integer 3, asking for Integer.class gives 3 and
	 * asking for String.class gives null. A null map or a null key also gives null. A null tClass
	 * throws, but only once both the map and the key are non-null.
	 */
	public <T> T getAdditionalValue(String pKey,Class<T> tClass) {
		if(this.additionalValues==null || pKey == null) {
			return null;
		}
		Object result = this.additionalValues.get(pKey);
		// isInstance is false for null, so a missing key, a stored null and a wrong type all end
		// in null and cannot be told apart.
		if(tClass.isInstance(result)){
			return tClass.cast(result);
		}
		return null;
	}


}
