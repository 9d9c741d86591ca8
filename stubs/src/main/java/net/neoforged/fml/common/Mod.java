// Stand-in for the NeoForge loader API (not served by Maven Central): marks the class the loader constructs for a mod id.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();

    /** Sides the class is loaded on. */
    Dist[] dist() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}
