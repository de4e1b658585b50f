/*
 * Adds no members; it only tags NoWorkCommand as a smart-engine command.
 */
package com.drarotro.module.smartengine.command;

import com.drarotro.module.command.NoWorkCommand;

public class NoSmartEngineWorkCommand extends NoWorkCommand
		implements ISmartEngineCommand
{

}
