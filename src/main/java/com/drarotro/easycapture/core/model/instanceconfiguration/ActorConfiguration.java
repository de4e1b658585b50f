/*
 * Holds per-instance counts of interpret, OCR, PDF-action and preprocess actors plus two timeouts,
 * as a mutable value with getters and setters. Both constructors always end with positive
 * timeouts, while the counts are stored as given.
 */
package com.drarotro.easycapture.core.model.instanceconfiguration;

public class ActorConfiguration {

	private int nbInterpretActor;
	private int nbOCRActor;
	private int nbPDFActionActor;
	private int nbPreprocessActor;
	
	private long timeOutReceivedFile;
	private long timeOutPreprocess;

	public ActorConfiguration(int nbInterpretActor, int nbOCRActor, int nbPDFActionActor, int nbPreprocessActor, long timeOutReceivedFile, long timeOutPreprocess) {
		this.nbInterpretActor = nbInterpretActor;
		this.nbOCRActor = nbOCRActor;
		this.nbPDFActionActor = nbPDFActionActor;
		this.nbPreprocessActor = nbPreprocessActor;
		
		// A zero or negative timeout falls back to a default: passing 0 here stores 10000, and
		// passing -5 for the preprocess timeout stores 12000. The actor counts get no such check.
		this.timeOutReceivedFile = timeOutReceivedFile <= 0 ? 10*1000 : timeOutReceivedFile;
		this.timeOutPreprocess = timeOutPreprocess <= 0 ? 12*1000 : timeOutPreprocess;
	}

	/**
	 * Uses 10 of each actor kind and the same timeout defaults that the other constructor falls
	 * back to.
	 */
	public ActorConfiguration() {
		this.nbInterpretActor = 10;
		this.nbOCRActor = 10;
		this.nbPDFActionActor = 10;
		this.nbPreprocessActor = 10;
		this.timeOutReceivedFile = 10*1000;
		this.timeOutPreprocess = 12*1000;
	}

	public int getNbInterpretActor() {
		return nbInterpretActor;
	}

	public void setNbInterpretActor(int nbInterpretActor) {
		this.nbInterpretActor = nbInterpretActor;
	}

	public int getNbOCRActor() {
		return nbOCRActor;
	}

	public void setNbOCRActor(int nbOCRActor) {
		this.nbOCRActor = nbOCRActor;
	}

	public int getNbPDFActionActor() {
		return nbPDFActionActor;
	}

	public void setNbPDFActionActor(int nbPDFActionActor) {
		this.nbPDFActionActor = nbPDFActionActor;
	}

	public long getTimeOutReceivedFile() {
		return timeOutReceivedFile;
	}

	/**
	 * Unlike the constructor, the setters store any value, including zero or negative.
	 */
	public void setTimeOutReceivedFile(long timeOutReceivedFile) {
		this.timeOutReceivedFile = timeOutReceivedFile;
	}

	public int getNbPreprocessActor() {
		return nbPreprocessActor;
	}

	public void setNbPreprocessActor(int nbPreprocessActor) {
		this.nbPreprocessActor = nbPreprocessActor;
	}

	public long getTimeOutPreprocess() {
		return timeOutPreprocess;
	}

	public void setTimeOutPreprocess(long timeOutPreprocess) {
		this.timeOutPreprocess = timeOutPreprocess;
	}
}
