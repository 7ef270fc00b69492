/*
 * Lists the shikigami with a stable numeric index (the form that is saved and synced), a display
 * name and an implemented flag. It also converts an index back to a type and steps through the
 * selectable types in a loop.
 */
package com.mivedex.tenshadows.common.util;

public enum ShikigamiType {
    /**
     * NONE uses index -1 to mean no selection and is left out of cycling.
     */
    NONE(-1, "None", false),
    DIVINE_WOLVES(0, "Divine Wolves", true),
    RABBIT_ESCAPE(1, "Rabbit Escape", true),
    ELECTRIC_PHANTOM(2, "Electric Phantom", true),
    TOAD(3, "Toad", true),
    RESTORATION_HORSE(4, "Restoration Steed", true),
    RAGING_HOGLIN(5, "Raging Hoglin", true),
    MAX_RAVAGER(6, "Max Ravager", false),
    KURAYAMI(7, "Kurayami", true);

    private final int index;
    private final String displayName;
    private final boolean implemented;

    ShikigamiType(int index, String displayName, boolean implemented) {
        this.index = index;
        this.displayName = displayName;
        this.implemented = implemented;
    }

    public int getIndex() {
        return this.index;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public boolean isImplemented() {
        return this.implemented;
    }

    /**
     * Any index with no match, such as 8, falls back to DIVINE_WOLVES rather than NONE; -1 still
     * finds NONE.
     */
    public static ShikigamiType byIndex(int index) {
        for (ShikigamiType type : values()) {
            if (type.index == index) {
                return type;
            }
        }
        return DIVINE_WOLVES;
    }

    /**
     * Cycles through every type except NONE, wrapping at both ends; MAX_RAVAGER is included even
     * though it is flagged as not implemented.
     */
    public static ShikigamiType cycle(ShikigamiType current, int direction) {
        ShikigamiType[] selectable = {DIVINE_WOLVES, RABBIT_ESCAPE, ELECTRIC_PHANTOM, TOAD, RESTORATION_HORSE, RAGING_HOGLIN, MAX_RAVAGER, KURAYAMI};
        // A current type not in the list (NONE) counts as position 0, so direction 1 gives
        // RABBIT_ESCAPE.
        int idx = 0;
        for (int i = 0; i < selectable.length; i++) {
            if (selectable[i] == current) {
                idx = i;
                break;
            }
        }
        idx = (idx + direction) % selectable.length;
        // Java's % can return a negative number: from DIVINE_WOLVES with direction -1, -1 % 8 is
        // -1, and adding 8 gives 7, which is KURAYAMI.
        if (idx < 0) {
            idx += selectable.length;
        }
        return selectable[idx];
    }
}
