/*
 * Contract for counting, reading line by line, splitting and deleting an account import file.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer.csv;

public interface IAccountFileReader {
	public long getNBLines();
	public void startReadLines();
	public boolean hasNextLine();
	public String[] nextLineSplitted(String parsedSeparator);
	public void close();
	public void deleteFile();
}
