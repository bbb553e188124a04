// Stand-in for Fabric Loader's ModInitializer: a mod's main entrypoint, which the loader creates and initializes.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
