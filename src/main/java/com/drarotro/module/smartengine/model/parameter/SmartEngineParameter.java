/*
 * Stores how many source information parts exist and three limits, and exposes them through the
 * interface. hasEnoughInformation is computed from the part count rather than stored.
 */
package com.drarotro.module.smartengine.model.parameter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class SmartEngineParameter implements ISmartEngineParameter {

	private int nbSourceInformationPart;

	/**
	 * Each of the three limits starts at -1 and keeps that value unless a setter or a JSON
	 * property supplies another one.
	 */
	private int maxInformationPartToInterpretFromStart = -1;
	private int maxInformationPartToInterpretFromEnd = -1;
	private int maxArticleLineIteration = -1;

	/**
	 * Marked as the Jackson creator, so the part count arrives through this constructor and the
	 * three limits are applied through their setters afterwards.
	 */
	@JsonCreator
	public SmartEngineParameter(int nbSourceInformationPart) {
		this.nbSourceInformationPart = nbSourceInformationPart;
	}

	@Override
	public int getNbSourceInformationPart() {
		return nbSourceInformationPart;
	}

	public void setNbSourceInformationPart(int nbSourceInformationPart) {
		this.nbSourceInformationPart = nbSourceInformationPart;
	}

	@Override
	public int getMaxArticleLineIteration() {
		return maxArticleLineIteration;
	}

	public void setMaxArticleLineIteration(int maxArticleLineIteration) {
		this.maxArticleLineIteration = maxArticleLineIteration;
	}

	@Override
	public int getMaxInformationPartToInterpretFromStart() {
		return maxInformationPartToInterpretFromStart;
	}

	public void setMaxInformationPartToInterpretFromStart(int maxInformationPartToInterpretFromStart) {
		this.maxInformationPartToInterpretFromStart = maxInformationPartToInterpretFromStart;
	}

	@Override
	public int getMaxInformationPartToInterpretFromEnd() {
		return maxInformationPartToInterpretFromEnd;
	}

	public void setMaxInformationPartToInterpretFromEnd(int maxInformationPartToInterpretFromEnd) {
		this.maxInformationPartToInterpretFromEnd = maxInformationPartToInterpretFromEnd;
	}

	@Override
	@JsonIgnore
	public boolean hasEnoughInformation() {
		return nbSourceInformationPart > 0;
	}
}
