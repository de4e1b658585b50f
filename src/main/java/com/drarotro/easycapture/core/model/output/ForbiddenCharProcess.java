/*
 * Stores one rule for swapping forbidden characters in output text and applies it per output
 * target. The action, the characters to replace, the replacement text and a list of
 * output-name/enabled pairs live on the instance. replaceForbiddenChar rewrites text only when the
 * action is REPLACE and the named output is enabled; otherwise it returns the input unchanged.
 */
package com.drarotro.easycapture.core.model.output;

import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;

import java.util.ArrayList;
import java.util.List;

@OBSpecialDAORegister
public class ForbiddenCharProcess {
    /**
     * Output names looked up against the keys of outputList.
     */
    public static final String DMS_OUTPUT = "DMS_OUTPUT";
    public static final String WINDOWS_OUTPUT = "WINDOWS_OUTPUT";

    private ForbiddenCharAction action = ForbiddenCharAction.NONE;
    /**
     * Each pair maps an output name to whether replacement is enabled for it.
     */
    private List<OBPairValue<String, Boolean>> outputList;
    private String charToChange;
    private String finalChar;

    public ForbiddenCharProcess(ForbiddenCharAction action, List<OBPairValue<String, Boolean>> outputList, String charToChange, String finalChar) {
        this.action = action;
        this.outputList = outputList;
        this.charToChange = charToChange;
        this.finalChar = finalChar;
    }

    public ForbiddenCharProcess(){
        this.action = ForbiddenCharAction.NONE;
        this.outputList = new ArrayList<OBPairValue<String,Boolean>>();
        // Default set is backslash, slash, ampersand, dollar and percent.
        this.charToChange = "\\/&$%";
        this.finalChar = "_";
    }

    public ForbiddenCharAction getAction() {
        return action;
    }

    public void setAction(ForbiddenCharAction action) {
        this.action = action;
    }

    public List<OBPairValue<String,Boolean>> getOutputList() {
        return outputList;
    }

    public void setOutputList(List<OBPairValue<String,Boolean>> outputList) {
        this.outputList = outputList;
    }

    public String getCharToChange() {
        return charToChange;
    }

    public void setCharToChange(String charToChange) {
        this.charToChange = charToChange;
    }

    public String getFinalChar() {
        return finalChar;
    }

    public void setFinalChar(String finalChar) {
        this.finalChar = finalChar;
    }

    public String replaceForbiddenCharDMS(String source){
        return replaceForbiddenChar(source,DMS_OUTPUT);
    }

    public String replaceForbiddenCharWindows(String source){
        return replaceForbiddenChar(source,WINDOWS_OUTPUT);
    }

    public String replaceForbiddenChar(String source,String output){
        // Any enabled pair whose key matches output is enough, even if other pairs with the same
        // key are disabled.
        if(ForbiddenCharAction.REPLACE.equals(this.action) && this.charToChange != null && !this.charToChange.isEmpty()
            && this.finalChar != null && source != null && this.outputList != null
            && !this.outputList.stream().noneMatch(o -> o.getKey().equals(output) && o.getValue())){

            // Each escaped character goes into one regex class, so every single occurrence is
            // replaced; with the defaults, "a/b&c" becomes "a_b_c".
            return source.replaceAll("["+DataUtil.escapeForRegex(this.charToChange)+"]",this.finalChar);
        }else{
            // A null source comes back as null.
            return source;
        }
    }

}
