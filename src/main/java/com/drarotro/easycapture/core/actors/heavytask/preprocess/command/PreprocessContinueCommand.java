package com.drarotro.easycapture.core.actors.heavytask.preprocess.command;

/**
 * Hands the end of an asynchronous step of a preprocess command back to the actor, so that the
 * continuation runs on the actor's own thread. It is run only while that command is still the
 * current one.
 */
public class PreprocessContinueCommand extends PreprocessCommand {
    private final PreprocessOCRCommand command;
    private final Runnable continuation;

    public PreprocessContinueCommand(PreprocessOCRCommand command, Runnable continuation) {
        super(command != null ? command.getHostContext() : null, command != null ? command.getPriority() : null);
        this.command = command;
        this.continuation = continuation;
    }

    public PreprocessOCRCommand getCommand() {
        return command;
    }

    public Runnable getContinuation() {
        return continuation;
    }
}
