package com.drarotro.common.tools.cli;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data structure to build command line with dynamic values <br>
 * 
 */
public class OBCommandCLI {

	/**
	 * The first element is the command; arguments follow in call order and are joined with single
	 * spaces.
	 */
	List<String> cli = new ArrayList<String>();
	Map<String, Object> variables;
	
	public OBCommandCLI(String pCmd) {
		cli.add(pCmd);
		variables = new HashMap<String, Object>();
	}
	
	/**
	 * Add new arg to command line
	 * @param pArg arg to add to command line
	 * @param pHandleQuote true if args can be change before build command line, you have no more control on displayed args
	 */
	public void addArgument(String pArg, boolean pHandleQuote) {
		// do not add empty args to command line
		if (pArg == null || pArg.isEmpty()) {
			return;
		}
		// At most one leading and one trailing quote are removed, each checked on its own. For
		// example, 'a b" becomes a b, then "a b".
		if (pHandleQuote) {
			// automatically remove quote
			if (pArg.charAt(0) == '"' || pArg.charAt(0) == '\'') {
				pArg = pArg.substring(1);
			}
			if (pArg.charAt(pArg.length()-1) == '"' || pArg.charAt(pArg.length()-1) == '\'') {
				pArg = pArg.substring(0,pArg.length()-1);
			}
			
			// automatically add quote for string with white space
			if (pArg.contains(" ")) {
				// Only a space triggers quoting; tabs do not.
				pArg = "\"" + pArg + "\"";
			}
		}
		cli.add(pArg);
	}
	
	/**
	 * Add new arg to command line
	 * @param pArg arg to add to command line
	 */
	public void addArgument(String pArg) {
		addArgument(pArg, true);
	}

	/**
	 * Set variables which be to replaced in cli<br>
	 * Variables with null value are not replaced in command line<br>
	 * @param variables Map to use
	 */
	public void setVariables(Map<String, Object> variables) {
		// A null map is allowed; build then skips substitution.
		this.variables = variables;
	}
	
	/**
	 * Build command line with variables if are defined
	 * @return String of command line
	 */
	public String build() {
		if (cli == null || cli.isEmpty()) {
			return "";
		}
		
		if (variables != null) {
			for (Map.Entry<String, Object> v : variables.entrySet()) {
				// Ignore null value
				if (v.getValue() == null) {
					continue;
				}
				
				String vPattern = "${"+v.getKey()+"}";
				
				for (int i = 0;i < cli.size(); i++) {
					String c = cli.get(i);
					if (c.contains(vPattern)) {
						// Placeholders are replaced inside cli itself, so after a build they are
						// gone, and a later build with other values finds nothing to replace.
						cli.set(i, c.replace(vPattern, v.getValue().toString()));
					}
				}
			}
		}
		
		return String.join(" ", cli);
	}
}
