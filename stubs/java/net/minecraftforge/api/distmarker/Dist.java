// Stand-in for Forge's net.minecraftforge.api.distmarker.Dist: the physical side a class is meant for.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
