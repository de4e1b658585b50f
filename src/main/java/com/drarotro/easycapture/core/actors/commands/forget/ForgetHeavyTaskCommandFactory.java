/*
 * Picks the concrete forget command for a heavy-task forget request by testing the command
 * returned by getToCast() against five heavy-task families: OCR, PDF tools, smart engine,
 * preprocess and interpret. The chosen command carries only the request's host context and
 * recipient path, not the tested command itself. A command of none of these kinds yields null.
 */
package com.drarotro.easycapture.core.actors.commands.forget;

import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretCommand;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFToolsCommand;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessCommand;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineForgetActorCommand;

public class ForgetHeavyTaskCommandFactory {

    public static HeavyTaskCommand create(HeavyTaskForgetActorCommand pCommand) {
        // The first matching instanceof wins, so if a command class belonged to two of these
        // families, the earlier branch decides which forget command is built.
        if (pCommand.getToCast() instanceof OCRCommand) {
            return new OCRForgetActorCommand(pCommand.getHostContext(), pCommand.getRecipientPath());
        } else if (pCommand.getToCast() instanceof PDFToolsCommand) {
            return new PDFForgetActorCommand(pCommand.getHostContext(), pCommand.getRecipientPath());
        } else if (pCommand.getToCast() instanceof SmartEngineCommand) {
            return new SmartEngineForgetActorCommand(pCommand.getHostContext(), pCommand.getRecipientPath());
        } else if (pCommand.getToCast() instanceof PreprocessCommand) {
            return new PreprocessForgetActorCommand(pCommand.getHostContext(), pCommand.getRecipientPath());
        } else if (pCommand.getToCast() instanceof InterpretCommand) {
            return new InterpretForgetActorCommand(pCommand.getHostContext(), pCommand.getRecipientPath());
        }

        // Also reached when getToCast() returns null, since instanceof is false for null.
        return null;
    }

}
