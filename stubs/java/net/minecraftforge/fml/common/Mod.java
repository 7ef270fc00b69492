// Stand-in for Forge's net.minecraftforge.fml.common.Mod: marks the mod's entry class and its event subscribers.
package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.minecraftforge.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** The mod id. */
    String value();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        String modid() default "";

        Bus bus() default Bus.FORGE;

        Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

        enum Bus {
            FORGE,
            MOD
        }
    }
}
