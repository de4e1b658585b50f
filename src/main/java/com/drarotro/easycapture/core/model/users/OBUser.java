package com.drarotro.easycapture.core.model.users;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.crypto.CryptoUtil;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableTypedObject;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.users.Rights.ACTION_RIGHT;
import com.drarotro.easycapture.core.model.users.Rights.BuyerRight;
import com.drarotro.easycapture.core.model.users.Rights.PAGE_RIGHT;
import com.drarotro.easycapture.core.model.users.profil.UserProfil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

/**
 * Abstract user class saved in database with all common fields
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
    // These names are the "type" values Jackson reads to pick the subclass; renaming one breaks
    // reading JSON already written with the old name.
    @JsonSubTypes.Type(value = CaptureUser.class, name = "CaptureUser"),
    @JsonSubTypes.Type(value = DMSUser.class, name = "DMSUser")
})
public abstract class OBUser extends OBRecordableTypedObject{
    // Login used for the built-in user that getSystemUser creates.
    public static final String USER_SYSTEM = "CAPTURE_SYSTEM";
    /** User identifier for connection*/
    private String login;

    /** User password for connection*/
    private String password;
    
    /** List of the groups the user is part of*/
    private List<Group> groups;

    /** Default information manually entered by the user for entry*/
    private UserProfil profil;

    /**
     * Default Constructor
     * @param id
     * @param login User identifier for connection
     * @param password User password for connection
     * @param groups List of the groups the user is part of
     * @param profil Default information manually entered by the user for entry
     * @param pType the type of user
     */
    public OBUser(ObjectId id, String login, String password, List<Group> groups, UserProfil profil, String pType){
        // pType is the discriminator stored with the record.
        super(id, pType);
        this.login = login;
        this.password = password;
        this.groups = groups;
        this.profil = profil;
    }

    public OBUser(String pType) {
        super(pType);
    }

    /**
     * @return a new user system
     */
    @BsonIgnore
    public static OBUser getSystemUser(){
        // A new instance is built on every call, so compare system users by login or isSameUser,
        // not by identity.
        return new CaptureUser(USER_SYSTEM, USER_SYSTEM);
    }


    /**
     * @param pBuyerID the buyer to check access on
     * @return true if the user is allowed to access the buyer by at least one of the user groups
     */
    public boolean canAccessBuyer(String pBuyerID) {
        // A group that lists a buyer denies it. Access is granted when at least one group does not
        // list it. With no groups, anyMatch is false, so access is refused.
        return getGroups().stream().anyMatch(g->!g.containBuyerRight(pBuyerID));
    }
    
    /**
     * @return the identifier of the buyers forbidden for the user
     */
    @BsonIgnore
    @JsonIgnore
    public List<String> getForbiddenBuyerIDs() {
        // A buyer counts as forbidden only when every group lists it, so it must be in the first
        // group's list too. That list is enough to find the candidates.
        if(getGroups() !=null && !getGroups().isEmpty()) {
            Group firstGroup = getGroups().get(0); 
            return firstGroup.getBuyerRights().stream().filter(this::isForbiddenBuyer).map(b->b.getIdentifier()).collect(Collectors.toList());
        }else {
            // no forbidden buyer if no group on the user 
            return Collections.emptyList();
        }
    }
    
    
    private boolean isForbiddenBuyer(BuyerRight buyerRight) {
        // Forbidden only if every group lists this identifier. With no groups, nothing is
        // forbidden.
        return groups!=null && !groups.isEmpty() && getGroups().stream().allMatch(g-> g.containBuyerRight(buyerRight.getIdentifier()));
    }

    /**
     * Add a group to the list of groups the user is part of
     * @param group the group to add
     */
    public void addGroup(Group group) {
        // Created lazily; duplicates are not checked, so the same group can be added twice.
        if (groups == null){
            groups = new ArrayList<>();
        }
        groups.add(group);
    }

    /**
     * Users identifier to login
     * @return Users identifier to login
     */
    public String getLogin(){
        return login;
    }

    /**
     * Users identifier to login
     * @param login Users identifier to login
     */
    public void setLogin(String login) {
        this.login = login;
    }
    
    // Computed, so kept out of both Bson and JSON. Example: groups A{b1,b2} and B{b2} give [b2],
    // because b1 is missing from B.
    @JsonIgnore
    @BsonIgnore
    public List<BuyerRight> getNotAccessibleBuyerRights(){
        List<BuyerRight> buyers = new ArrayList<>();
        // First pass keeps one BuyerRight per identifier, taken from the first group that lists
        // it.
        for(Group group : getGroups()) {
            for(BuyerRight buyerR : group.getBuyerRights()) {
                if(buyers.stream().noneMatch(e -> e.getIdentifier().equals(buyerR.getIdentifier()))) {
                    buyers.add(buyerR);
                }
            }
        }
        
        // Second pass drops any identifier that some group does not list. This leaves the
        // identifiers denied by all groups, and none when there are no groups.
        List<BuyerRight> toRemove = new ArrayList<>();
        for(BuyerRight buyerR : buyers) {
            for(Group group : getGroups()) {
                if(group.getBuyerRights().stream().noneMatch(e -> e.getIdentifier().equals(buyerR.getIdentifier()))) {
                    toRemove.add(buyerR);
                    break;
                }
            }
        }
        buyers.removeAll(toRemove);
        return buyers;
    }
    /**
     * @param pPage the pPage to check if the user has access to 
     * @return true if the user can access the page.
     * Must be allowed by at least one group.
     */
    @JsonIgnore
    @BsonIgnore
    public boolean canAccessPage(PAGE_RIGHT pPage) {
        // Same rule as buyers: a group that lists the page denies it. Allowed when at least one
        // group does not list it. False with no groups.
        return getGroups().stream().anyMatch(g->!g.containPageRight(pPage));
    }
    
    /**
     * @param pAction the action to check if the user is allowed to do 
     * @return true if the user is allowed by at least one group on this action
     */
    @JsonIgnore
    @BsonIgnore
    public boolean canMakeAction(ACTION_RIGHT pAction) {
        // A group that lists the action denies it. Allowed when at least one group does not list
        // it. False with no groups.
        return getGroups().stream().anyMatch(g->!g.containActionRight(pAction));
    }
    
    /**
     * @param pState the pState to check the validator can access
     * @return true is the user can acess the document if it is on this target pState 
     */
    @JsonIgnore
    @BsonIgnore
    public boolean canAccessState(DocumentState pState) {
        // Delete states are open to everyone. Any state not listed here is refused, and a null
        // state throws NullPointerException from the switch.
        switch (pState) {
        case WORKFLOW_DONE : 
            return canAccessPage(PAGE_RIGHT.VIDEOCODAGE);
        case VIDEOCODAGE_DONE: 
        case ENTRY_DONE: 
            return canAccessPage(PAGE_RIGHT.ACCOUNTS_ENTRY);
        case DELETE_CAPTURE_OPERATION: 
        case DELETE_MANUAL: 
        case DELETE_END_OF_PROCESS: 
            return true;
        default:
            return false;
        }
    }

    /**
     * Check if the given password matches the SHA1 of the hashed password in memory
     * @param pPassword the password to check
     * @return true if the generated sha1 from manual pPassword is the same as the one in memory
     */
    public boolean checkPassword(String pPassword) {
        // The stored value must be the output of generateSHA1. A plain-text value set through
        // setPassword never matches.
        String cryptedPass = generateSHA1(pPassword);
        return password.equals(cryptedPass);
    }

    /**
     * @param pPassword the string to generate the password from
     * @return the sha1 of a manual password with a salt appended to the initial password
     */
    public static String generateSHA1(String pPassword) {
        // Stored hashes were made with this exact suffix. Changing it makes every existing
        // password fail checkPassword.
        return CryptoUtil.generateSHA1String(pPassword + "PASSWORD_SALT_PLACEHOLDER");
    }

    /**
     * Changes the hashed password with a new one
     * @param password the new password in non-encrypted form
     */
    public void changePassword(String password) {
        this.password = generateSHA1(password);
    }

    // Stores the value unchanged, so it must already be hashed. Use changePassword for plain text.
    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    /**
     * @return true is the user has a password for connection
     */
    public boolean hasPassword() {
        return password != null;
    }

    public boolean removeGroupById(ObjectId groupID){
        // getGroups() is called first so the list exists before groups is read directly. Only the
        // first group with a matching id is removed.
        for (int i = 0 ; i < getGroups().size() ; i++){
            if (groups.get(i).getId().equals(groupID)){
                groups.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * List of the groups the user is part of
     * @return List of the groups the user is part of
     */
    public List<Group> getGroups() {
        // Never returns null: a null list, including one set through setGroups, is replaced by an
        // empty list.
        if(groups == null) {
            groups = new ArrayList<>();
        }
        return groups;
    }

    /**
     * Set the list of the groups the user is part of
     * @param groups the list of the groups the user is part of
     */
    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }


    /**
     * Only compare id login and pasword for the same user (Group list is not compared)
     * @param pUser the user to compare with
     * @return true if id, login and pasword are exactly the same 
     */
    public boolean isSameUser(OBUser pUser) {
        if (this == pUser) { return true;}
        if (pUser == null) {return false;}

        if (!Objects.equals(getId(), pUser.getId()))  {
            // different ids
            return false;
        }
        
        if (!Objects.equals(login, pUser.login)) {
            // different logins
            return false;
        }
        // Compares the stored hashed values. Groups and profil are ignored.
        if (!Objects.equals(password, pUser.password)) {
            // different passwords
            return false;
        }
        return true;
    }

    public UserProfil getProfil() {
        return profil;
    }

    public void setProfil(UserProfil profil) {
        this.profil = profil;
    }
}
