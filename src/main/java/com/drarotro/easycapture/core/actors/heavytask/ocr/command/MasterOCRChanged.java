/*
 * Wraps a list of actor references in a high-priority OCR command that carries no host context;
 * receivers read the list through the getter.
 */
package com.drarotro.easycapture.core.actors.heavytask.ocr.command;

import org.apache.pekko.actor.typed.ActorRef;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.module.command.ICommand;

import java.util.List;

public class MasterOCRChanged extends OCRCommand{


     List<ActorRef<ICommand>> masterList;

    public MasterOCRChanged(List<ActorRef<ICommand>> masterList) {
        // The host context is null, so only the list and the HIGH priority describe this command.
        super(null, HeavyTaskPriority.HIGH);
        this.masterList = masterList;
    }

    public List<ActorRef<ICommand>> getMasterList(){
        return masterList;
    }
}
