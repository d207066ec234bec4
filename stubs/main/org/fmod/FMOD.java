/*
 * Stand-in for the FMOD audio engine's Java bridge, which the game engine ships and no registry serves.
 * The engine's native audio is not here, so there is nothing to hand the context to: init() only lets
 * Helper's constructor run as it does on a device.
 */
package org.fmod;

import android.content.Context;

public class FMOD {
    public static void init(Context context) {
    }
}
