/*
 * Wraps a Play ALogger and prefixes log text with the domain of a HostContext, passing most calls
 * a default SLF4J marker as well. The constructor builds the marker once from the instance context
 * and an optional marker parameter. The per-call HostContext overloads change only the text
 * prefix, never the marker. Each level method builds its text through getMessageWithHostContext,
 * then forwards it with any arguments or exception to the wrapped logger.
 */
package com.drarotro.common.utils.log;

import com.drarotro.easycapture.context.HostContext;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import play.Logger;

/*
 * OBLogger
 * This class can be used in place of the play ALogger class  ( ALogger --> Abstract Logger )
 * It adds a marker parameter with the HostContext, to be use on the log system
 *
 */
public class OBLogger {

    /**
     * Instance-wide context: when it is null, messages are logged without a prefix and markers
     * carry an empty HostContext value.
     */
    private final HostContext hostContext;

    private final Logger.ALogger logger;

    /**
     * Null when no marker parameter was given, and that null is then handed straight to the
     * wrapped logger on each call.
     */
    private final Marker defaultMarker;

    /**
     * Creates a logger with no host context and no marker, so messages pass through without a
     * prefix.
     */
    public static OBLogger init(Class<?> loggingClass) {
        return new OBLogger(loggingClass);
    }

    public OBLogger(Class<?> loggingClass) {
        this(loggingClass, null);
    }

    public OBLogger(Class<?> loggingClass,
                    HostContext pHostContext) {
        this(loggingClass, pHostContext, null);
    }

    public OBLogger(Class<?> loggingClass,
                    HostContext pHostContext,
                    IOBMarkerParameter markerParameter) {
        logger = Logger.of(loggingClass);
        hostContext = pHostContext;
        // Must run after hostContext is assigned, because generateMarker reads that field to fill
        // the HostContext part of the marker name.
        defaultMarker = generateMarker(markerParameter);
    }

    /**
     * Logs a fixed multi-line text banner at error level with no marker. One line embeds "KO",
     * prefixed with the instance domain when a host context is set.
     */
    public void printAngryBee() {
        logger.error("                                                                             \n" +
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
                " +Mms/.   `yMMMMmo-         .+hMMMMm-    ./ymM/    mMMMdNMMM+     .MMMM+         `MMMMo   " +
                getMessageWithHostContext("KO") + "\n" +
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
                "                                                                                          \n" +
                "");
    }

    /*
     * Method DEBUG implementations
     *
     */
    public void debug(String content) {
        logger.debug(defaultMarker, getMessageWithHostContext(content));
    }

    /**
     * The args fill the placeholders in content after the domain prefix has been added to it.
     */
    public void debug(String content, Object... args) {
        logger.debug(defaultMarker, getMessageWithHostContext(content), args);
    }

    public void debug(String content, Exception e) {
        logger.debug(defaultMarker, getMessageWithHostContext(content), e);
    }

    /**
     * Uses the given context only for the text prefix, while the marker still comes from the
     * instance context.
     */
    public void debug(HostContext pHostContext, String content) {
        logger.debug(defaultMarker, getMessageWithHostContext(content, pHostContext));
    }

    /*
     * Method ERROR implementations
     *
     */
    public void error(HostContext pHostContext, String content) {
        logger.error(defaultMarker, getMessageWithHostContext(content, pHostContext));
    }

    /**
     * Prefixes the text and passes the exception as the trailing throwable, so its stack trace is
     * logged with the error entry.
     */
    public void error(String content, Exception e) {
        logger.error(defaultMarker, getMessageWithHostContext(content), e);
    }

    public void error(HostContext pHostContext, String content, Exception e) {
        logger.error(defaultMarker, getMessageWithHostContext(content, pHostContext), e);
    }

    /**
     * A call with a single Exception argument resolves to the (String, Exception) overload rather
     * than this varargs one.
     */
    public void error(String content, Object... args) {
        logger.error(defaultMarker, getMessageWithHostContext(content), args);
    }

    public void error(String content) {
        logger.error(defaultMarker, getMessageWithHostContext(content));
    }

    /*
     * Method INFO implementations
     *
     */
    public void info(String content) {
        logger.info(defaultMarker, getMessageWithHostContext(content));
    }

    public void info(HostContext pHostContext, String content) {
        logger.info(defaultMarker, getMessageWithHostContext(content, pHostContext));
    }

    public void info(String content, Object... args) {
        logger.info(defaultMarker, getMessageWithHostContext(content), args);
    }

    /*
     * Method WARN implementations
     *
     */
    public void warn(String content, Exception e) {
        logger.warn(defaultMarker, getMessageWithHostContext(content), e);
    }

    public void warn(HostContext pHostContext, String content, Exception e) {
        logger.warn(getMessageWithHostContext(content, pHostContext), e);
    }

    public void warn(String content) {
        logger.warn(defaultMarker, getMessageWithHostContext(content));
    }

    /*
     * Marker management
     * use this to generate a custom marker, based on HostContext and the specified markerParameter
     *
     */

    public Marker generateMarker(IOBMarkerParameter markerParameter) {
        // Uses the instance context, so a custom marker built here names the same domain this
        // logger prefixes by default.
        return generateMarker(hostContext, markerParameter);
    }

    /**
     * Returns null when there is no parameter, otherwise a marker named from the context domain
     * and the parameter's key and value. For example, domain "shop" with
     * OBMarkerContext.Authentication gives "HostContext=shop;Context=Authentication". A null
     * context leaves the domain part empty, as in "HostContext=;Context=Authentication".
     */
    public Marker generateMarker(HostContext hostContext, IOBMarkerParameter markerParameter) {
        if (markerParameter == null) {
            return null;
        }
        String context = hostContext == null ? "" : hostContext.getDomain();
        return MarkerFactory.getMarker("HostContext=" + context + ";" + markerParameter.getKey() + "=" + markerParameter.getValue());
    }

    /*
     * Message management
     * use this to generate a formated message with the HostContext informations
     *
     */
    private String getMessageWithHostContext(final String content) {
        return getMessageWithHostContext(content, hostContext);
    }

    /**
     * Returns content unchanged when there is no context, otherwise prepends the domain in
     * brackets: domain "shop" and "done" give "[shop] done".
     */
    private String getMessageWithHostContext(final String content,
                                             HostContext pHostContext) {
        if (pHostContext == null) {
            return content;
        }

        return "[" + pHostContext.getDomain() + "] " + content;
    }
}
