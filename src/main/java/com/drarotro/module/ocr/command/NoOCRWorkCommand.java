package com.drarotro.module.ocr.command;

import com.drarotro.module.command.NoWorkCommand;

/**
 * A new worker execution must wait some time.
 */
public class NoOCRWorkCommand extends NoWorkCommand implements IOCRCommand {}
