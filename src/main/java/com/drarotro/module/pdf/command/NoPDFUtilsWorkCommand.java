/*
 * Inherits all behavior from NoWorkCommand and adds IPDFUtilsCommand typing, with no members.
 */
package com.drarotro.module.pdf.command;

import com.drarotro.module.command.NoWorkCommand;

public class NoPDFUtilsWorkCommand extends NoWorkCommand implements IPDFUtilsCommand {

}
