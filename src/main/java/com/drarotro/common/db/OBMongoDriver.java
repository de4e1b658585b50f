/*
 * Holds one shared string constant, "type", named as a discriminator key.
 */
package com.drarotro.common.db;

public class OBMongoDriver {
    public static final String DiscriminatorKey = "type";
}
