package net.velberio.plugins.PlatformUtils;

import android.content.Context;

/**
 * Utility per accedere alle risorse del pacchetto principale dell'app
 */
public final class PlatformUtils {

    private PlatformUtils() { }

    /**
     * Returns the id of the resource with the given type and name in the app's own package, or 0
     * when there is none.
     */
    public static int getResourceIdentifierFromMainPackage(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
