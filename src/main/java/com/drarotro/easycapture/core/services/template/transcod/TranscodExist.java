/*
 * A mutable bean that records, for one extractor id, where its transcoding and its account
 * transcoding come from. Jackson and the BSON POJO codec serialise it, and isNotExist combines the
 * two flags into one derived answer.
 */
package com.drarotro.easycapture.core.services.template.transcod;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Porte, pour un extracteur, l'information de l'existence d'un transcodage
 * (propre, hérité du parent ou absent), pour le transcodage et pour le compte.
 */
public class TranscodExist {
 /**
  * NOBODY marks the case where there is no transcoding; ME and MYPARENT name its source.
  */
 public enum FLAG_SOURCE {
        ME, MYPARENT,NOBODY
    }
    private String idExtractor;

    private FLAG_SOURCE transcodExist;

    private FLAG_SOURCE accountTranscodExist;

    public TranscodExist(String idExtractor,FLAG_SOURCE transcodExist, FLAG_SOURCE accountTranscodExist ) {
        this.idExtractor = idExtractor;
        this.transcodExist = transcodExist;
        this.accountTranscodExist = accountTranscodExist;
    }

    /**
     * Both flags start at NOBODY, so a new instance reports isNotExist true, while idExtractor
     * stays null.
     */
    public TranscodExist() {
        transcodExist = FLAG_SOURCE.NOBODY;
        accountTranscodExist = FLAG_SOURCE.NOBODY;
    }

    public String getIdExtractor() {
        return idExtractor;
    }

    public void setIdExtractor(String idExtractor) {
        this.idExtractor = idExtractor;
    }

    public FLAG_SOURCE getTranscodExist() {
        return transcodExist;
    }

    public void setTranscodExist(FLAG_SOURCE transcodExist) {
        this.transcodExist = transcodExist;
    }

    public FLAG_SOURCE getAccountTranscodExist() {
        return accountTranscodExist;
    }

    public void setAccountTranscodExist(FLAG_SOURCE accountTranscodExist) {
        this.accountTranscodExist = accountTranscodExist;
    }

    /**
     * The value is derived from the two flags, so both annotations keep it out of JSON and BSON
     * documents.
     */
    @JsonIgnore
    @BsonIgnore
    public boolean isNotExist() {
        // Null counts as NOBODY. For example, MYPARENT with a null account flag gives false.
        return ((accountTranscodExist == null || accountTranscodExist == FLAG_SOURCE.NOBODY) &&
                (transcodExist == null || transcodExist == FLAG_SOURCE.NOBODY) );
    }

}
