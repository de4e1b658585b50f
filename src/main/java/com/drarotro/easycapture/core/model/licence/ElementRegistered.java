/*
 * Registration keyed by a token, tied to a user and stamped with a registration time that expires
 * after a timeout. Each instance gets its own generated session id and an empty cache storage at
 * construction. resetRegisterDate stores a new current time, timeoutReached asks the Expirable
 * wrapper whether it has expired, and cleanCacheStorage empties the cache.
 */
package com.drarotro.easycapture.core.model.licence;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.model.expirables.Expirable;
import com.drarotro.easycapture.core.model.users.CacheStorage;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.bson.types.ObjectId;

public class ElementRegistered {

    private final String token;
    private Expirable<Calendar> registerDate;
    private OBUser user;
    private final String sessionID;
    private final CacheStorage cacheStorage;

    public ElementRegistered(String token, OBUser pUser, Duration timeout ) {
        this.token = token;
        this.registerDate = new Expirable<>( new GregorianCalendar(), timeout );
        this.user = pUser;
        // A new ObjectId per instance, in hex, so two registrations sharing one token still differ
        // by session id.
        this.sessionID = ObjectId.get().toHexString();
        this.cacheStorage = new CacheStorage();
    }

    public void resetRegisterDate(){
        this.registerDate.setValue( new GregorianCalendar());
    }


    public String getToken() {
        return token;
    }

    public Calendar getRegisterDate() {
        // Returns a clone so callers cannot shift the stored registration time.
        return (Calendar) registerDate.getValue().clone();
    }

    public boolean timeoutReached(){
        return this.registerDate.isWasted();
    }

    public OBUser getUser() {
        return user;
    }

    public String getSessionID() {
        return sessionID;
    }

    @JsonIgnore
    public CacheStorage getCacheStorage() {
        return cacheStorage;
    }

    @Override
    public String toString() {
        // Hand-built JSON-like text; a null user shows as the word null inside quotes.
        return "{\"registerDate\" : \"" + this.registerDate.getValue().getTime() + "\", \"user\" : \"" + ( this.user != null ? this.user.getLogin() : null ) + "\", \"sessionID\" : \"" + this.sessionID + "\"}";
    }

    public void updateUser(OBUser user) {
        // A null argument is ignored, and the current user is kept.
        if( user == null ){
            return;
        }

        this.user = user;
    }

    @JsonIgnore
    public void cleanCacheStorage() {
        this.cacheStorage.clean();
    }
}
