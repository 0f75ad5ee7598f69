package com.obvezo.xmldata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Copyright notice carried by the classes of the extension.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Copyright {
    /**
     * Each entry is one line of the notice; kept in the class file but not visible through
     * reflection.
     */
    String[] value();
}
