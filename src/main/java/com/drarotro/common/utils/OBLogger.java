/*
 * Wraps a Play logger bound to one class so that each message can carry a domain prefix taken from
 * a HostContext. Every logging overload first builds its text through getMessageWithHostContext,
 * then hands it, with any format arguments or exception, to a Play logger call. The context stored
 * at construction is the default; overloads that take a HostContext use that one instead for a
 * single call. With no context, messages pass through unchanged.
 */
package com.drarotro.common.utils;

import com.drarotro.easycapture.context.HostContext;

import play.Logger;

/**
 * Le logger spécifique OB permet d'ajouter automatiquement certaines métadata
 * Comme le domain
 *
 */
public class OBLogger {

    /**
     * May be null, since the one-argument constructor and init store null here; every message then
     * stays unprefixed. Read by the one-argument getMessageWithHostContext.
     */
    private final HostContext hostContext;
    private final Logger.ALogger logger;

    /**
     * Static shorthand for the one-argument constructor, so the result has no host context.
     */
    public static OBLogger init(Class<?> loggingClass){
        return new OBLogger(loggingClass);
    }

    public OBLogger(Class<?> loggingClass){
        this(loggingClass, null);
    }

    /**
     * Play names the underlying logger after the given class; the context is kept as passed, with
     * no null check.
     */
    public OBLogger(Class<?> loggingClass, HostContext pHostContext){
        this.logger = Logger.of(loggingClass);
        this.hostContext = pHostContext;
    }

    /**
     * Writes a large multi-line text picture at error level in a single call; one of its rows
     * carries "KO", prefixed with the stored context's domain when there is one.
     */
    public void printAngryBee(){

        this.logger.error(
                "                                                                             \n" +
                "                                                                                          \n" +
                "                `:+yhdmmmmdyo/.                                                           \n" +
                "             `+hMMMMMMMMMMMMMMMms-                                                        \n" +
                "           `sNMMMMMMMMMMMMMMMMMMMMh-                                                      \n" +
                "          /NMMMMMMMMMMMMMMMMMMMMMMMMs`                                                    \n" +
                "         oMMMMMMMMMMMMMMMMMMMMMMMMMMMd`                                                   \n" +
                "        /MMMMMMMMMMMMMMMMMMMMMMMMMMMMMh                                                   \n" +
                "        mMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM:                                                  \n" +
                "       -MMMMohMMMMMMMMMMMMMMMMMMMmodMMMs                                                  \n" +
                "       :MMMN  -dMMMMMMMMMMMMMMMN+  oMMMy                                   `..`           \n" +
                "       .MMMM.   +mMMMMMMMMMMMMs`   dMMMo           hMMN+    `yNMMm`   -ohNMMMMMMNho.      \n" +
                "        hMMMh    +MMMMMMMMMMMM`   /MMMN.           mMMMs   -mMMMd.  .dMMMMmhyhdMMMMMy`    \n" +
                "        .NMMMy   -NMMMMydMMMMd   /NMMM+           +mMMMs  oMMMN+   -NMMMh-      +MMMMh    \n" +
                "`:`      .mMMMm/   -/:`  -//-  .yMMMM+       `:`  smMMMs`hMMMh.    mMMMd         +MMMM:   \n" +
                " +Mms/.   `yMMMMmo-         .+hMMMMm-    ./ymM/    mMMMdNMMM+     .MMMM+         `MMMMo   " + getMessageWithHostContext("KO") + "\n" +
                "  +N//shy+- -yMMMMMMmhyyyhdNMMMMMd/  -+ydy//N/    omMMMdNMMMy`    -MMMM/          MMMMo   \n" +
                "   +N.  `:ohho/oyNMMMMMMMMMMMNdo::ohho:`  .N/      mMMMs.mMMMm.   `MMMMo         -MMMM/   \n" +
                "    +N.      -+yddMMMMMMMMMMMNydy+-      .N+       mMMMs `yMMMN/   hMMMN.       `dMMMm    \n" +
                "     +N-       .NMMMMMMMMMMMMMM+        .N+        mMMMs   +MMMMy` .mMMMNs:-..:sNMMMm.    \n" +
                "      +N.      sMMMMMMMMMMMMMMMN       .N+         mMMMs    -NMMMm. `oNMMMMMMMMMMMm+      \n" +
                "       +dhhhyhymMMMMMMMMMMMMMMMMhhhhhyyd+          /ooo-     `+ooo.    -/osyyyso/.        \n" +
                "               -MMMMMMMMMMMMMMMs                                                          \n" +
                "                :NMMMMMMMMMMMMs                                                           \n" +
                "                 `+dMMMMMMMNy-                                                            \n" +
                "                    `dMMMM+                                                               \n" +
                "                     .MMMh                                                                \n" +
                "                      +MN.                                                                \n" +
                "                       d/                                                                 \n" +
                "                       `                                                                  \n" +
                "                                                                                          \n");
    }

    public void debug(String content){
        this.logger.debug(this.getMessageWithHostContext(content));
    }

    /**
     * The prefix is added only to the pattern; args are handed on for the Play logger to fill into
     * the pattern's placeholders.
     */
    public void debug(String content, Object ... args){
        this.logger.debug(this.getMessageWithHostContext(content), args);
    }

    /**
     * A caught Exception selects this fixed-arity form over the varargs one, so it reaches the
     * Play logger as the throwable to print.
     */
    public void debug(String content, Exception e){
        this.logger.debug(this.getMessageWithHostContext(content), e);
    }

    /**
     * The given context replaces the stored one for this call only; a null here gives no prefix
     * even if the instance holds a context.
     */
    public void debug(HostContext pHostContext, String content){
        this.logger.debug(this.getMessageWithHostContext(content, pHostContext));
    }

    public void error(HostContext pHostContext, String content){
        this.logger.error(this.getMessageWithHostContext(content, pHostContext));
    }

    public void error(String content, Exception e){
        this.logger.error(this.getMessageWithHostContext(content), e);
    }
    public void error(HostContext pHostContext, String content, Exception e){
        this.logger.error(this.getMessageWithHostContext(content, pHostContext), e);
    }

    /**
     * Same as the varargs debug form, at error level.
     */
    public void error(String content, Object ... args){
        this.logger.error(this.getMessageWithHostContext(content), args);
    }

    public void error(String content){
        this.logger.error(this.getMessageWithHostContext(content));
    }

    public void info(String content){
        this.logger.info(getMessageWithHostContext(content));
    }

    public void info(HostContext pHostContext, String content){
        this.logger.info(this.getMessageWithHostContext(content, pHostContext));
    }

    public void info(String content, Object ... args){
        this.logger.info(getMessageWithHostContext(content), args);
    }

    public void warn(String content, Exception e){
        this.logger.error(this.getMessageWithHostContext(content), e);
    }
    /**
     * Like the other HostContext overloads, this takes its prefix from the passed context rather
     * than the stored one.
     */
    public void warn(HostContext pHostContext, String content, Exception e){
        this.logger.error(this.getMessageWithHostContext(content, pHostContext), e);
    }

    public void warn(String content){
        this.logger.error(this.getMessageWithHostContext(content));
    }

    /**
     * Falls back to the context stored at construction.
     */
    private String getMessageWithHostContext(String content){
        return this.getMessageWithHostContext(content, this.hostContext);
    }

    /**
     * A context whose getDomain returns "alpha" turns "saved" into "[alpha] saved"; a null context
     * returns "saved" as is. A non-null context with a null domain still gets concatenated, giving
     * "[null] saved".
     */
    private String getMessageWithHostContext(String content, HostContext pHostContext){
        if(pHostContext == null) return content;
        return "[" + pHostContext.getDomain() + "] " + content;
    }




}
