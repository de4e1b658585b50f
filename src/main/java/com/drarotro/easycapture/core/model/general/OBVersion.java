/*
 * Version number kept as a list of integers, built from a list, from varargs or from a dotted
 * string, with comparison and dotted printing. String parsing strips brackets, braces and quotes,
 * splits on dots and hyphens and turns each non-numeric piece into 0. isEmpty decides the edge
 * cases: a null or empty list prints as an empty string and compares lower than anything.
 */
package com.drarotro.easycapture.core.model.general;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class OBVersion {

    private List<Integer> numbers;

    @JsonCreator
    public OBVersion(@JsonProperty("numbers") List<Integer> numbers) {
        this.numbers = numbers;
    }

    public OBVersion(String pVersion) {
        this.numbers = new ArrayList<>();
        parseStringVersion(pVersion);
    }

    /**
     * Arrays.asList gives a fixed-size list, so adding to numbers after this constructor throws
     * UnsupportedOperationException.
     */
    public OBVersion(Integer... versionNumbers) {
        this.numbers = Arrays.asList(versionNumbers);
    }

    public OBVersion() {
        this(new ArrayList<>());
    }

    /**
     * Gives 0.0.0. It has three numbers, so it is not empty in the isEmpty sense.
     */
    public static OBVersion empty() {
        return new OBVersion(Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
    }

    public List<Integer> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<Integer> numbers) {
        this.numbers = numbers;
    }

    /**
     * Convert String version to list Integers
     *
     * @param pVersion
     */
    private void parseStringVersion(String pVersion) {
        if (pVersion != null) {
            // Example: "[1.2-beta]" loses its brackets, splits into 1, 2 and beta, and gives [1,
            // 2, 0]. An empty piece, as in "1..2", also fails to parse and becomes 0.
            String[] vNumbers = pVersion.replaceAll("(\\[|\\]|\\{|\\}|\")", "").split("(\\.|\\-)");
            for (String vNumber : vNumbers) {
                try {
                    this.numbers.add(Integer.parseInt(vNumber));
                } catch (NumberFormatException pException) {
                    this.numbers.add(0);
                }
            }
        }
    }

    /**
     * Compares the version number
     *
     * @param pVersion
     * @return positive: if pVersion is lower, negative: if pVersion is higher, 0: All the numbers are the same
     */
    public int isHigherThan(OBVersion pVersion) {
        return isHigherThan(pVersion, 0);
    }

    /**
     * Compares the version number
     *
     * @param pVersion
     * @return positive: if pVersion is lower, negative: if pVersion is higher, 0: All the numbers are the same
     */
    public int isHigherThan(OBVersion pVersion, int significantNumberToCompare) {
        // An empty this returns -1 even when pVersion is empty too, so two empty versions never
        // compare as equal.
        if (this.isEmpty()) {
            return -1;
        }
        if (pVersion == null || pVersion.isEmpty()) {
            return 1;
        }
        // Numbers are compared position by position up to the shorter length, or up to
        // significantNumberToCompare when that is positive and smaller.
        int minNumbers = Math.min(this.numbers.size(), pVersion.getNumbers().size());
        int loopNumber = significantNumberToCompare > 0 ? Math.min(minNumbers, significantNumberToCompare) : minNumbers;
        for (int i = 0; i < loopNumber; i++) {
            if (this.numbers.get(i) > pVersion.getNumbers().get(i)) {
                return 1;
            } else if (this.numbers.get(i) < pVersion.getNumbers().get(i)) {
                return -1;
            }
        }
        // When a positive limit fits inside both lists, unequal tails are ignored: 1.2.3 against
        // 1.2 with limit 2 gives 0. With limit 3, the minimum length is 2, so the code falls
        // through to the length check.
        if (significantNumberToCompare > 0 && significantNumberToCompare <= minNumbers) {
            return 0;
        }
        // Equal prefixes fall back to the length difference, so 1.2.0 against 1.2 gives 1. The
        // result can exceed 1 in magnitude: 1 against 1.0.0 gives -2.
        return this.numbers.size() - pVersion.getNumbers().size();
    }

    @Override
    public String toString() {
        if (this.isEmpty()) {
            return "";
        }
        final StringBuilder strB = new StringBuilder();
        boolean first = true;
        // Joins the numbers with dots without a trailing dot, so [1, 2, 0] prints as 1.2.0.
        for (Integer i : this.numbers) {
            if (first) {
                first = false;
            } else {
                strB.append(".");
            }
            strB.append(i);
        }
        return strB.toString();
    }

    @JsonIgnore
    @BsonIgnore
    public boolean isEmpty() {
        return numbers == null || numbers.isEmpty();
    }


}
