/*
 * Base type for OCR commands; it passes the host context and priority unchanged to the heavy-task
 * command it extends.
 */
package com.drarotro.easycapture.core.actors.heavytask.ocr.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;

public class OCRCommand extends HeavyTaskCommand {

        public OCRCommand(HostContext hostContext, HeavyTaskPriority priority) {

            super(hostContext, priority);

        }
}
