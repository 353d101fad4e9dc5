/** Stand-in for Fabric Loader's FabricLoader: folders of the run and the entrypoint objects. */
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** The run directory (system property "lansaza.runDir", default "run"), created on demand. */
    Path getGameDir();

    /** The "config" folder under the run directory, created on demand. */
    Path getConfigDir();

    /** The objects made for an entrypoint ("main", "client", "modmenu") by FabricLoaderImpl.boot(). */
    <T> List<T> getEntrypoints(String key, Class<T> type);
}
