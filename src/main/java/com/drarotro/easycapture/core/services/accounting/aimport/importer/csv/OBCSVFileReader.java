/*
 * Reads a file through a commons-io LineIterator: startReadLines opens the iterator, hasNextLine
 * and nextLineSplitted then walk it, and deleteFile closes it before removing the file. With a
 * null file, the count is zero and no lines are read.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer.csv;

import com.drarotro.common.utils.file.OBFileUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.LineIterator;

public class OBCSVFileReader implements IAccountFileReader {
	private final File file;
	private LineIterator lineIterator;
	
	public OBCSVFileReader(File pFile) {
		this.file = pFile;
	}

	@Override
	public long getNBLines() {
		if(this.file == null) {
			return 0;
		}
		return OBFileUtil.getNBLines(file);
	}

	@Override
	public void startReadLines() {
		if(this.file == null) {
			return;
		}
		try {
			this.lineIterator = OBFileUtil.getLineIterator(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean hasNextLine() {
		return this.lineIterator != null && this.lineIterator.hasNext();
	}

	@Override
	public String[] nextLineSplitted(String parsedSeparator) {
		if(!hasNextLine()) {
			return new String[0];
		}
		
		// split takes the separator as a regular expression, so a literal pipe must arrive
		// escaped.
		return lineIterator.next().split(parsedSeparator);
	}

	@Override
	public void close() {
		//Nothing to do for csv
	}

	@Override
	public void deleteFile() {
		try {
			if(this.lineIterator != null) {
				this.lineIterator.close();
			}
			if(this.file != null) {
				this.file.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
