/*
 * A marker type that extends ICommand and adds no members.
 */
package com.drarotro.module.command;

public interface IWrongCommand extends ICommand {
}
