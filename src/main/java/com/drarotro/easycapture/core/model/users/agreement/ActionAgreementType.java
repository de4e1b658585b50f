/*
 * Kinds of action that need an agreement, each mapped to the message key, action and topic of a
 * log entry.
 */
package com.drarotro.easycapture.core.model.users.agreement;

import com.drarotro.easycapture.core.model.logs.Log;

public enum ActionAgreementType implements IAgreementType{
   DELETE_BUYER,
   UPDATE_TEMPLATE_SPLIT,
   IGNORE_SAVE_DB;

   /**
    * Each constant has its own case, so the empty-string default runs only for a constant added
    * without one.
    */
   @Override
   public String getLogMessageID(){
      final String res;
      switch (this){
         case DELETE_BUYER:
            res = "log.agreement.delete.buyer";
            break;
         case UPDATE_TEMPLATE_SPLIT:
            res = "log.agreement.update.template.split";
            break;
         case IGNORE_SAVE_DB:
            res = "log.agreement.ignore.save.db";
            break;
         default:
            res = "";
            break;
      }
      return res;
   }


   /**
    * DELETE_BUYER gives DELETE, UPDATE_TEMPLATE_SPLIT gives UPDATE, IGNORE_SAVE_DB gives VALIDATE;
    * a constant with no case here gets null.
    */
   public Log.ACTION getLogAction(){
      final Log.ACTION res;
      switch (this){
         case DELETE_BUYER:
            res = Log.ACTION.DELETE;
            break;
         case UPDATE_TEMPLATE_SPLIT:
            res = Log.ACTION.UPDATE;
            break;
         case IGNORE_SAVE_DB:
            res = Log.ACTION.VALIDATE;
            break;
         default:
            res = null;
            break;
      }
      return res;
   }

   /**
    * Same shape as the two switches above: a new constant needs a case in all three, or it gets an
    * empty key and a null action and topic.
    */
   public Log.TOPIC getLogTopic(){
      final Log.TOPIC res;
      switch (this){
         case DELETE_BUYER:
            res = Log.TOPIC.BUYERS;
            break;
         case UPDATE_TEMPLATE_SPLIT:
            res = Log.TOPIC.TEMPLATES;
            break;
         case IGNORE_SAVE_DB:
            res = Log.TOPIC.APPLICATION;
            break;
         default:
            res = null;
            break;
      }
      return res;
   }
}
