package com.drarotro.easycapture.core.model.output.dms.grammar;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a DMS rule path ("grammarTree"/"grammarName", e.g. "idFolder<42>/Invoices/") into its
 * elements: each "name<value>" reference is one element, the text between references another, so
 * joining the elements gives the path back.
 */
public class DMSParser {

    private final String path;

    public DMSParser(String path) {
        this.path = path;
    }

    /**
     * An empty path gives an empty list; a path without '<' gives one element, the whole path.
     */
    public List<String> parse() {
        List<String> elements = new ArrayList<>();
        int i = 0;
        while (i < path.length()) {
            int open = path.indexOf('<', i);
            if (open < 0) {
                elements.add(path.substring(i));
                break;
            }
            int close = path.indexOf('>', open);
            if (close < 0) {
                throw new IllegalArgumentException("Unclosed '<' at " + open + " in " + path);
            }
            // the reference starts after the last '/' before its '<'
            int start = Math.max(i, path.lastIndexOf('/', open) + 1);
            // The max keeps the reference from reaching back before i. E.g. "a/b<1>c": start is 2,
            // so the elements are "a/", "b<1>", "c".
            if (start > i) {
                elements.add(path.substring(i, start));
            }
            elements.add(path.substring(start, close + 1));
            i = close + 1;
        }
        return elements;
    }
}
