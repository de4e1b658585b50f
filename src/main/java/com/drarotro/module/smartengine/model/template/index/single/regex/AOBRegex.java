/*
 * Base for a regular expression that carries a priority level and an optional group replacement
 * string, and caches its compiled Pattern. Setting the pattern recompiles the cache at once, while
 * the getter recompiles lazily whenever the cache is empty. Equality and hashing use only the
 * pattern text, so priority and replacement do not affect them.
 */
package com.drarotro.module.smartengine.model.template.index.single.regex;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;
import java.util.regex.Pattern;

public abstract class AOBRegex implements IAOBRegex{
    private String pattern;
    private int priorityLevel;
    private Pattern patternCompiled;
    private String groupsReplacement;

    public AOBRegex(String pattern, int priorityLevel, String groupsReplacement) {
        this.pattern = pattern;
        this.priorityLevel = priorityLevel;
        this.groupsReplacement = groupsReplacement;
        this.resetPatternCompiled();
    }

    public AOBRegex(String pattern) {
        this(pattern, 0, null);
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
        this.resetPatternCompiled();
    }

    public String getGroupsReplacement() {
        return groupsReplacement;
    }

    public void setGroupsReplacement(String groupReplacement) {
        this.groupsReplacement = groupReplacement;
    }

    public int getPriorityLevel() {
        return priorityLevel;
    }

    public void setPriorityLevel(int priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    private void resetPatternCompiled(){
        this.patternCompiled = null;
        try {
            // A null or empty pattern, or one that fails to compile, leaves the cache null, and no
            // exception reaches the caller.
            if(this.pattern != null && !this.pattern.isEmpty()) {
                this.patternCompiled = Pattern.compile(this.pattern);
            }
        } catch (Exception e) {
            this.patternCompiled = null;
        }
    }

    @JsonIgnore
    public Pattern getPatternCompiled() {
        // While the cache is null, compiling is retried on every call; for an invalid or empty
        // pattern this keeps returning null.
        if(this.patternCompiled == null) {
            this.resetPatternCompiled();
        }
        return this.patternCompiled;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof AOBRegex && Objects.equals(this.pattern, ((AOBRegex)obj).pattern));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.pattern);
    }
}
