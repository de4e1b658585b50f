/*
 * Tracks the progress of a long-running job as a status, a current item count and a maximum, plus
 * an owner token built from a session id and a user login. start() moves to INIT only from NONE or
 * FINISH. Callers then set the maximum, advance the count, and call terminate(), which marks
 * FINISH and drops the owner. resetFromUser clears everything only for the owning token, when no
 * owner is recorded, or for the reset-all token.
 */
package com.drarotro.common.utils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.model.users.OBUser;

public class ProgressionIndicator {

  /**
   * Passing this token to resetFromUser resets the indicator whatever owner is recorded.
   */
  public static final String TOKEN_ALL_USER = "rm-rf/T0talR3set";
  
  private static String TOKEN_USER_SEPARATOR = "14$pG!.07";
  
  private PROGRESSION_STATUS status;
  
  private long currentItem;

  private long maxItems;

  private String tokenUserID;

  public ProgressionIndicator() {
    reset();
  }

  public PROGRESSION_STATUS getStatus() {
    return status;
  }

  public void setStatus(PROGRESSION_STATUS status) {
    this.status = status;
  }

  public long getCurrentItem() {
    return currentItem;
  }

  public void setCurrentItem(long currentItem) {
    this.currentItem = currentItem;
  }

  public long getMaxItems() {
    return maxItems;
  }

  public void setMaxItems(long maxItems) {
    this.maxItems = maxItems;
  }

  @JsonIgnore
  public void setTokenUserID(OBUser pUser, String pSessionID) {
    if (pUser != null)
      tokenUserID = generateTokenUserID(pSessionID, pUser.getLogin());
  }

  public void reset() {
    this.status = PROGRESSION_STATUS.NONE;
    this.currentItem = 0;
    this.maxItems = 0;
    this.tokenUserID = null;
  }

  public boolean resetFromUser(String pTokenUserID) {
    // Reset is allowed when no owner is recorded, when the tokens are equal, or when the reset-all
    // token is given; a token from another session or login returns false and keeps the state.
    if (tokenUserID == null || tokenUserID.equals(pTokenUserID) || (pTokenUserID != null && pTokenUserID.equals(TOKEN_ALL_USER))) {
      reset();
      return true;
    }
    return false;
  }
  
  public boolean canStart() {
    // A run in INIT or any other status must reach FINISH through terminate() before it can be
    // started again.
    return status == PROGRESSION_STATUS.NONE || status == PROGRESSION_STATUS.FINISH;
  }

  public synchronized boolean start() {
    if (canStart()) {
      status = PROGRESSION_STATUS.INIT;
      // maxItems is not cleared here, so the caller sets it for the new run.
      currentItem = 0;
      return true;
    } else
      return false;
  }

  public void incrementCurrent(long incrementCount) {
    currentItem += incrementCount;
    // The count is capped at maxItems: with max 10 and current 9, an increment of 3 gives 10;
    // after reset(), max is 0 and the count stays 0.
    if (currentItem > maxItems)
      currentItem = maxItems;
  }

  public void incrementCurrent() {
    incrementCurrent(1);
  }

  public void terminate() {
    status = PROGRESSION_STATUS.FINISH;
    // Clearing the owner lets any caller's resetFromUser succeed afterwards.
    tokenUserID = null;
  }

  public static String generateTokenUserID(String pSessionID, String pUserLogin) {
    // String concatenation turns a null session id or login into the text "null".
    return pSessionID + TOKEN_USER_SEPARATOR + pUserLogin;
  }

  @Override
  public String toString() {
    return "{"
        + "\"status\" : \"" + status.name()
        + "\", \"currentItem\" : " + currentItem
        + ", \"maxItems\" :" + maxItems
        + ", \"tokenUserID\" : \"" + tokenUserID
        + "\""
        + '}';
  }
}
