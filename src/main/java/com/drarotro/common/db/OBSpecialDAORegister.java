package com.drarotro.common.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks entities to register with the special POJO codec provider.
 */
@Target(ElementType.TYPE)
public @interface OBSpecialDAORegister {
}
