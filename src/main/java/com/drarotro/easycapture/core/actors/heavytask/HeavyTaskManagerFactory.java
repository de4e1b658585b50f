/*
 * Builds the heavy task manager actor. Its job is to keep one reference to each sub-manager
 * factory and shared service it is given, then pass them all to HeavyTaskManager.create together
 * with the capture actor manager reference. It spawns the resulting behavior as a child of the
 * caller's actor context.
 */
package com.drarotro.easycapture.core.actors.heavytask;

import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.interpret.InterpretActorManagerFactory;
import com.drarotro.easycapture.core.actors.heavytask.ocr.OCRActorManagerFactory;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.PDFToolsActorManagerFactory;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.PreprocessActorManagerFactory;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.SmartEngineActorManagerFactory;
import com.drarotro.easycapture.core.services.document.IDocumentErrorServiceFactory;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public class HeavyTaskManagerFactory {

	private final InterpretActorManagerFactory interpretActorManagerFactory;
	private final OCRActorManagerFactory ocrActorManagerFactory;
	private final SmartEngineActorManagerFactory smartEngineActorManagerFactory;
	private final PDFToolsActorManagerFactory pdfToolsActorManagerFactory;
	private final PreprocessActorManagerFactory preprocessActorManagerFactory;
	private final OBConfiguration obConfiguration;
	private final OBContextManager obContextManager;
	private final IDocumentErrorServiceFactory documentErrorServiceFactory;

	/**
	 * The injection container fills these parameters by type. Their order differs from the field
	 * order and from the argument order of HeavyTaskManager.create, so keep each assignment
	 * matched by name when adding a dependency.
	 */
	@Inject
	public HeavyTaskManagerFactory(InterpretActorManagerFactory interpretActorManagerFactory,
			PreprocessActorManagerFactory preprocessActorManagerFactory,
			OCRActorManagerFactory ocrActorManagerFactory,
            PDFToolsActorManagerFactory pdfToolsActorManagerFactory,
			SmartEngineActorManagerFactory smartEngineActorManagerFactory,
			OBConfiguration obConfiguration, OBContextManager obContextManager, IDocumentErrorServiceFactory documentErrorServiceFactory) {
		super();
		this.interpretActorManagerFactory = interpretActorManagerFactory;
		this.preprocessActorManagerFactory = preprocessActorManagerFactory;
		this.ocrActorManagerFactory = ocrActorManagerFactory;
		this.pdfToolsActorManagerFactory = pdfToolsActorManagerFactory;
		this.smartEngineActorManagerFactory = smartEngineActorManagerFactory;
		this.obConfiguration = obConfiguration;
		this.obContextManager = obContextManager;
		this.documentErrorServiceFactory = documentErrorServiceFactory;
	}

	/**
	 * Spawns under the fixed name "HeavyTaskManager". Pekko needs child names to be unique among
	 * the live children of a context, so a second call on the same context while the first child
	 * is still alive fails with an invalid actor name error.
	 */
	public ActorRef<HeavyTaskCommand> get(ActorContext<OBCommand> pContext, final ActorRef<OBCommand> pCaptureActorManager) {
		// The arguments follow the parameter order of HeavyTaskManager.create, with the smart
		// engine factory before the interpret, preprocess, OCR and PDF factories. This is not the
		// order used in the constructor.
		return pContext
				.spawn(HeavyTaskManager.create(pCaptureActorManager, smartEngineActorManagerFactory,
						interpretActorManagerFactory, preprocessActorManagerFactory, ocrActorManagerFactory,
						pdfToolsActorManagerFactory, obConfiguration, obContextManager, documentErrorServiceFactory), "HeavyTaskManager");
	}
}
