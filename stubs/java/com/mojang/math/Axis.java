// Stand-in for Mojang's com.mojang.math.Axis: rotation about the positive y axis.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /**
     * Only YP here; Minecraft defines all six axes.
     */
    Axis YP = radians -> new Quaternionf().rotationY(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation(degrees * ((float) Math.PI / 180.0F));
    }
}
