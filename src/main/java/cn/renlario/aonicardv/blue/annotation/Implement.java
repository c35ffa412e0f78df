/*
 * Annotation kept at run time on classes and interfaces, carrying one Class value that reflection
 * can read.
 */
package cn.renlario.aonicardv.blue.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Implement {
    Class value();
}
