/*
 * Carries the OCR worker actor references reported as alive as a HIGH-priority OCR command with no
 * host context.
 */
package com.drarotro.easycapture.core.actors.heavytask.ocr.command;

import org.apache.pekko.actor.typed.ActorRef;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.module.ocr.command.IOCRCommand;

import java.util.Collection;

public class OCRWorkersAlive extends OCRCommand{

    private final Collection<ActorRef<IOCRCommand>> ocrWorkerNodes;

    public OCRWorkersAlive(Collection<ActorRef<IOCRCommand>> ocrWorkerNodes) {
        // No host context is attached, so receivers get only the worker references and the
        // priority.
        super(null, HeavyTaskPriority.HIGH);
        this.ocrWorkerNodes = ocrWorkerNodes;
    }

    /**
     * Returns the collection reference given to the constructor, not a copy made here.
     */
    public Collection<ActorRef<IOCRCommand>> getOCRWorkerNodes() {
        return ocrWorkerNodes;
    }
}
