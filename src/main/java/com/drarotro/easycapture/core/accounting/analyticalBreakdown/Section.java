/*
 * Analytical section identified by a name and a code, with a copy constructor and a value
 * comparison that tolerates one of the two fields being absent on both sides.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class Section {
    public static final String TYPE="Section";
    private String name;
    private String code;

    public Section(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public Section(Section pSection) {
        this(pSection.getName(), pSection.getCode());
    }

    public Section() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Null compares unequal. If both codes are null, the names decide; if both names are null, the
     * codes decide; otherwise both fields must be non-null and match. So ("Sales", null) equals
     * ("Sales", null), ("Sales","S1") does not equal ("Sales", null), and two all-null sections
     * are unequal.
     */
    public boolean equalsValue (Section pSection) {
        if (pSection == null) return false;

        if (this.code == null && pSection.code == null)
            return this.name != null && pSection.name != null && this.name.equals(pSection.name);
        else if (this.name == null && pSection.name == null)
            return this.code != null && pSection.code != null && this.code.equals(pSection.code);

        return  this.code != null && pSection.code != null && this.code.equals(pSection.code) && this.name != null && pSection.name != null && this.name.equals(pSection.name);
    }


    @BsonIgnore
    @JsonIgnore
    public boolean isEmpty() {
        return (code == null || code.equals("")) && (name == null || name.equals(""));
    }
}
