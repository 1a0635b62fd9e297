/*
 * A field annotation kept at runtime, pairing string keys with classes for reflection to read.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldTypeMapping {
    TypeDefinition[] typeDefinitions();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface TypeDefinition {
        /**
         * Each key is matched with the class given in ref.
         */
        String key();

        Class<?> ref();
    }
}
