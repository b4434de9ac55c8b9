/*
 * STAND-IN for Forge's mod list, which no registry serves. It holds only what SolnoTo's version
 * adapters call by reflection: get() and isLoaded(modId). The loaded mod ids are the
 * comma-separated list in the system property stub.mods, and none when it is unset. It is on the
 * classpath of the tests and the example host, and never in the mod's jar.
 */
package net.minecraftforge.fml;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        for (String id : System.getProperty("stub.mods", "").split(",")) {
            if (id.trim().equals(modId)) {
                return true;
            }
        }
        return false;
    }
}
