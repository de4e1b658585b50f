/*
 * Named path templates, each containing one %s placeholder; toString returns the raw template.
 */
package com.drarotro.common.utils.file;

public enum FileResource {
	secureFile ("application/sy.%s.cptr"),
	ftpKnowHost ("application/known_hosts/%s/known_hosts");
	
	private String path;
	
	FileResource(String path){
		this.path = path;
	}

	
	public String toString(){
		return path;
	}
}
