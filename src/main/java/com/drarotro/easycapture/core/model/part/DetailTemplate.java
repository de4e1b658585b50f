package com.drarotro.easycapture.core.model.part;

import com.drarotro.easycapture.core.services.template.transcod.TranscodExist;
import com.drarotro.easycapture.core.template.Template;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * The template a buyer or third part uses for a parent template, with, for each extractor, who owns
 * its transcodings. Stored embedded; its id (the template id) is written as "id".
 */
public class DetailTemplate {

    private String id;
    private String parentID;
    private List<TranscodExist> transcodExists;

    /**
     * Takes the template's string id and parent id; the list is kept as given, not copied.
     */
    public DetailTemplate(Template template, List<TranscodExist> transcodExists) {
        this(template.getIdString(), template.getParentID(), transcodExists);
    }

    public DetailTemplate(String id, String parentID, List<TranscodExist> transcodExists) {
        this.id = id;
        this.parentID = parentID;
        this.transcodExists = transcodExists;
    }

    public DetailTemplate() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public List<TranscodExist> getTranscodExists() {
        return transcodExists;
    }

    public void setTranscodExists(List<TranscodExist> transcodExists) {
        this.transcodExists = transcodExists;
    }

    /**
     * A null list or null id gives null; when one extractor has several entries, the first one
     * wins.
     */
    public TranscodExist getTranscodExistFromExtractor(String idExtractor) {
        if (transcodExists == null || idExtractor == null) {
            return null;
        }
        return transcodExists.stream().filter(t -> t != null && idExtractor.equals(t.getIdExtractor())).findFirst().orElse(null);
    }

    public void removeTranscodExist(String idExtractor) {
        if (transcodExists != null) {
            // Also drops null entries; a null idExtractor removes entries whose extractor id is
            // null.
            transcodExists.removeIf(t -> t == null || Objects.equals(idExtractor, t.getIdExtractor()));
        }
    }

    /**
     * Puts the flags of the extractor, replacing the entry it already has.
     */
    public void changeTranscodExist(TranscodExist transcodExist) {
        if (transcodExist == null) {
            return;
        }
        // The list may be immutable when it was built from an empty one.
        transcodExists = transcodExists == null ? new ArrayList<>() : new ArrayList<>(transcodExists);
        // Removing before adding keeps one entry per extractor, the new one at the end. The copy
        // above means the list given at construction is never changed.
        removeTranscodExist(transcodExist.getIdExtractor());
        transcodExists.add(transcodExist);
    }

    public void changeTranscodExist(String idExtractor, TranscodExist.FLAG_SOURCE transcodExist, TranscodExist.FLAG_SOURCE accountTranscodExist) {
        changeTranscodExist(new TranscodExist(idExtractor, transcodExist, accountTranscodExist));
    }

    /**
     * Takes the flags of every given extractor, keeping the entries of the other ones.
     */
    public void mergeTranscodExist(List<TranscodExist> others) {
        if (others != null) {
            // Applied in order, so when others holds the same extractor twice, the last one wins;
            // null entries are skipped.
            others.forEach(this::changeTranscodExist);
        }
    }

    /**
     * @return the extractors whose transcodings belong to this template's owner
     */
    public List<String> iGotMyOwnTranscod() {
        // Never returns null. Only the template flag counts here, not the account flag.
        if (transcodExists == null) {
            return new ArrayList<>();
        }
        return transcodExists.stream().filter(t -> t != null && t.getTranscodExist() == TranscodExist.FLAG_SOURCE.ME)
                .map(TranscodExist::getIdExtractor).collect(Collectors.toList());
    }

    @JsonIgnore
    @BsonIgnore
    public boolean hasAtLeastOneOwnTranscod() {
        // Reads the template flag. The next method reads the account flag. Neither is stored,
        // because of the ignore annotations.
        return transcodExists != null && transcodExists.stream().anyMatch(t -> t != null && t.getTranscodExist() == TranscodExist.FLAG_SOURCE.ME);
    }

    @JsonIgnore
    @BsonIgnore
    public boolean hasAtLeastOneOwnOverrideTranscod() {
        return transcodExists != null && transcodExists.stream().anyMatch(t -> t != null && t.getAccountTranscodExist() == TranscodExist.FLAG_SOURCE.ME);
    }
}
