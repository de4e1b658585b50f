/*
 * Holds a stored API key that belongs to a user, and can be read from either JSON or a MongoDB
 * document through one shared constructor. The owner ID, the key value and the creation date are
 * final once built. The name, the expiration date and the last-used date can be changed through
 * setters after loading. A new key is made through the short constructor, which leaves the id null
 * and fills in both dates itself.
 */
package com.drarotro.easycapture.core.model.users;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;

import java.util.Date;

import org.bson.codecs.pojo.annotations.BsonCreator;
import org.bson.codecs.pojo.annotations.BsonProperty;
import org.bson.types.ObjectId;

@OBSpecialDAORegister
public class OBAPIKey extends OBRecordableObject {
    private final String userID;
    private String name;
    private final String value;
    private final Date creationDate;
    private Date expirationDate;
    private Date lastUsedDate;

    /**
     * Jackson and the BSON codec both rebuild a key through this constructor, so each annotated
     * name has to match the stored field name. The "id" value goes straight to the parent record
     * class.
     */
    @JsonCreator
    @BsonCreator
    public OBAPIKey(
            @BsonProperty("id") @JsonProperty("id") ObjectId id,
            @BsonProperty("userID") @JsonProperty("userID") String pUserID,
            @BsonProperty("name") @JsonProperty("name") String pName,
            @BsonProperty("value") @JsonProperty("value") String pValue,
            @BsonProperty("creationDate") @JsonProperty("creationDate") Date pCreationDate,
            @BsonProperty("expirationDate") @JsonProperty("expirationDate") Date pExpirationDate,
            @BsonProperty("lastUsedDate") @JsonProperty("lastUsedDate") Date pLastUsedDate) {
        super(id);
        this.userID = pUserID;
        this.name = pName;
        this.value = pValue;
        this.creationDate = pCreationDate;
        this.expirationDate = pExpirationDate;
        this.lastUsedDate = pLastUsedDate;
    }

    /**
     * Passes a null id to the parent class. The creation and last-used dates each come from their
     * own new Date() call, so the two can differ by a few milliseconds.
     */
    public OBAPIKey(String pUserID, String pName, String pValue, Date pExpirationDate) {
        this(null, pUserID, pName, pValue, new Date(), pExpirationDate, new Date());
    }

    public String getUserID() {
        return userID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Date getLastUsedDate() {
        return lastUsedDate;
    }

    public void setLastUsedDate(Date lastUsedDate) {
        this.lastUsedDate = lastUsedDate;
    }

}
