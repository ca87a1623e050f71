// Stands in for the ORM library's dk.pridenex.sugarcipherlib.annotation.Ignore (field not stored).
package dk.pridenex.sugarcipherlib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
