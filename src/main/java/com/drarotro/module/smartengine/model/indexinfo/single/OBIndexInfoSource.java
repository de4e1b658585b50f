/*
 * Lists the possible origins of a single index entry's value, as held in OBSingleIndexInfo's
 * source field.
 */
package com.drarotro.module.smartengine.model.indexinfo.single;

public enum OBIndexInfoSource {
	DOCUMENT,
	DEDUCED,
	NONE,
	DEFAULT_VALUE
}
