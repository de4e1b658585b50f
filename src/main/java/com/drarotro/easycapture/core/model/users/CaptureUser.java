/*
 * Defines a user kind that adds a system flag to the shared OBUser base and tags its stored
 * documents with type CaptureUser. The constructors differ in how they fill groups: the full one
 * takes them as given, the three-argument one starts with an empty mutable list, and the
 * two-argument one uses a fixed-size singleton list holding the system group.
 */
package com.drarotro.easycapture.core.model.users;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.model.users.profil.UserProfil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

@BsonDiscriminator(key = "type", value = "CaptureUser")
public class CaptureUser extends OBUser {

  public final static String TYPE = "CaptureUser";
  private boolean system;


  public CaptureUser(ObjectId id, String login, String password, boolean system, List<Group> groups, UserProfil profil) {
    super(id, login, password, groups, profil, TYPE);
    this.system = system;
  }

  public CaptureUser() {
    super(TYPE);
  }


  public CaptureUser(String login, String password, boolean system) {
    this(null, login, password, system, new ArrayList<Group>(), null);
    // Only this constructor passes the password through changePassword, after the full constructor
    // has already stored it unchanged.
    changePassword(password);

  }

  public CaptureUser(String login, String password) {
    this(null, login, password, false, Collections.singletonList(Group.getSystemGroup()),null);
  }

  public boolean getSystem() {
    return system;
  }

  public void setSystem(boolean system) {
    this.system = system;
  }

  @JsonIgnore
  @BsonIgnore
  public static CaptureUser SystemUser() {
    // Builds a new instance on every call, with an empty password and the system flag false.
    return new CaptureUser("CAPTURE_SYSTEM", "", false);
  }
}
