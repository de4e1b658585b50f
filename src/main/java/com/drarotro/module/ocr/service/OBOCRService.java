/*
 * Holds the typed receptionist service key under which actors that take OCR commands are
 * registered and found; the private constructor keeps the class from being instantiated.
 */
package com.drarotro.module.ocr.service;

import com.drarotro.module.ocr.command.IOCRCommand;

import org.apache.pekko.actor.typed.receptionist.ServiceKey;

public class OBOCRService {
    public static final ServiceKey<IOCRCommand> PROCESS_OCR = ServiceKey.create(IOCRCommand.class, "ProcessOCR");
    private OBOCRService() {}
}
