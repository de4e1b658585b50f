/*
 * Fifteen values that a JSE_Consistency_Result can carry in its state field.
 */
package com.drarotro.easycapture.core.model.scripts.result;

public enum JSE_Consistency_State
{
	NONE, 
	VALID,
	ERROR,
	WARNING,
	CONSULT,
	LIST,
	FLASH,
	STAR_EMPTY,
	STAR_HALF,
	STAR_FULL,
	PLUS,
	MINUS,
	EMOJI_SAD,
	EMOJI_NEUTRAL,
	EMOJI_SMILE
}
