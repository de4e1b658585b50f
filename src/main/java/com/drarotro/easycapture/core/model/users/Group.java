/*
 * Represents a named group that holds separate lists of page, buyer and action rights, and answers
 * whether it grants a given right. Page and action checks compare each stored right's identifier
 * with an enum constant's name, while buyer checks compare it with a plain string id. Every check
 * returns false when its list is null. Rights are appended through three add overloads, and only
 * the buyer overload creates its list on demand.
 */
package com.drarotro.easycapture.core.model.users;

import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;
import com.drarotro.easycapture.core.model.users.Rights.ACTION_RIGHT;
import com.drarotro.easycapture.core.model.users.Rights.ActionRight;
import com.drarotro.easycapture.core.model.users.Rights.BuyerRight;
import com.drarotro.easycapture.core.model.users.Rights.PAGE_RIGHT;
import com.drarotro.easycapture.core.model.users.Rights.PageRight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

@OBSpecialDAORegister
public class Group extends OBRecordableObject
{
    private String name;
    private boolean system;

    private List<PageRight> pageRights;

    private List<BuyerRight> buyerRights;

    private List<ActionRight> actionRights;

    /**
     * Takes the lists as given without copying them, so the caller's lists become this group's
     * lists.
     */
    public Group(ObjectId id, String name, boolean system, List<PageRight> pageRights, List<BuyerRight> buyerRights, List<ActionRight> actionRights)
    {
        super(id);
        this.name = name;
        this.system = system;
        this.pageRights = pageRights;
        this.buyerRights = buyerRights;
        this.actionRights = actionRights;
    }

    /**
     * Only this constructor creates the right lists; the other two may leave them null, and the
     * page and action add methods then throw.
     */
    public Group(String name, boolean system)
    {
        this.name = name;
        this.system = system;
        this.pageRights = new ArrayList<>();
        this.buyerRights = new ArrayList<>();
        this.actionRights = new ArrayList<>();
    }
    public Group()
    {
    }

    /**
     * Scans the list linearly using String equals, so the identifier and pID must match in exact
     * case.
     */
    public boolean containBuyerRight(String pID)
    {
        if(buyerRights!=null)
            return buyerRights.stream().anyMatch(x->x.getIdentifier().equals(pID));
        return false;
    }

    /**
     * For example, PAGE_RIGHT.MANAGE_USER matches a stored right whose identifier is the string
     * MANAGE_USER. A null pID throws from name() as soon as a stored right is compared.
     */
    public boolean containPageRight(PAGE_RIGHT pID)
    {
        if(pageRights!=null)
        {
            return pageRights.stream().anyMatch(x -> x.getIdentifier().equals(pID.name()));
        }
        return false;
    }

    public boolean containActionRight(ACTION_RIGHT pID)
    {
        if(actionRights!=null)
        {
            return actionRights.stream().anyMatch(x->x.getIdentifier().equals(pID.name()));
        }
        return false;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean getSystem()
    {
        return system;
    }

    public void setSystem(boolean system)
    {
        this.system = system;
    }

    public List<PageRight> getPageRights()
    {
        return pageRights;
    }

    public void setPageRights(List<PageRight> pageRights)
    {
        this.pageRights = pageRights;
    }

    /**
     * Nothing here checks for duplicates, so adding the same right twice stores it twice.
     */
    public boolean add(PageRight pageRight)
    {
        return getPageRights().add(pageRight);
    }

    public boolean add(ActionRight actionRight)
    {
        return getActionRights().add(actionRight);
    }

    public List<BuyerRight> getBuyerRights()
    {
        // Returns an immutable empty list when unset; add(BuyerRight) creates the list itself.
        if(buyerRights==null)
        {
            return Collections.emptyList();
        }
        return buyerRights;
    }

    public void setBuyerRights(List<BuyerRight> buyerRights)
    {
        this.buyerRights = buyerRights;
    }

    public boolean add(BuyerRight buyerRights)
    {
        // Creating the list first makes the getter below return this field, rather than the
        // immutable empty list it returns when the field is unset.
        if(this.buyerRights==null)
            this.buyerRights = new ArrayList<>();
        return getBuyerRights().add(buyerRights);
    }

    public List<ActionRight> getActionRights()
    {
        return actionRights;
    }

    public void setActionRights(List<ActionRight> actionRights)
    {
        this.actionRights = actionRights;
    }

    // System group: holds every action right, no page or buyer rights
    public static Group getSystemGroup()
    {
        // Builds a fresh instance on every call, with a null id and a null name; the action rights
        // are listed in ACTION_RIGHT declaration order.
        return new Group(null,null,true,null,null, Arrays.stream(ACTION_RIGHT.values()).map(ActionRight::new).collect(Collectors.toList()) );
    }
}
