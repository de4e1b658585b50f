/*
 * Marks action commands as IOBFunction without adding any members of its own.
 */
package com.drarotro.easycapture.core.actors.commands;

import com.drarotro.common.utils.IOBFunction;

public interface IActionCommand extends IOBFunction {

}
