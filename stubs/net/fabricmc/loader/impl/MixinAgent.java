/**
 * Stand-in for the class loading part of Fabric Loader's Knot launcher, as a Java agent: before
 * the program's main runs it starts Mixin on the CLIENT side with every config the mods list,
 * then hands each net/minecraft class to the Mixin transformer as the class loads.
 */
package net.fabricmc.loader.impl;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent implements ClassFileTransformer {
    private static boolean started;
    private static IMixinTransformer transformer;
    private static List<Config> configs = List.of();
    private static final List<Throwable> failures = new ArrayList<>();

    public static void premain(String args, Instrumentation inst) {
        started = true;
        try {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            Mixins.registerErrorHandlerClass(Strict.class.getName());
            for (String config : FabricLoaderImpl.mixinConfigs()) {
                Mixins.addConfiguration(config);
            }
            // Kept now: Mixin drains its queue of configs when it selects them at the first class load.
            configs = new ArrayList<>(Mixins.getConfigs());
            MixinServiceImpl service = (MixinServiceImpl) MixinService.getService();
            service.gotoPhase(MixinEnvironment.Phase.INIT);
            service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
            transformer = service.createTransformer();
            inst.addTransformer(new MixinAgent());
        } catch (Throwable t) {
            // Thrown out of premain it would abort the JVM with no clear message: boot() reports it.
            fail(t);
            System.err.println("[mixin] cannot start: " + t);
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (name == null || redefined != null || !name.startsWith("net/minecraft/")) {
            return null;
        }
        try {
            String dotted = name.replace('/', '.');
            byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            // The JVM drops what a transformer throws and loads the class unchanged: keep it for boot.
            fail(t);
            System.err.println("[mixin] cannot transform " + name + ": " + t);
            return null;
        }
    }

    /** Loads every mixin target, so each mixin applies now; throws if one did not. */
    static void applyAll() {
        if (!started) {
            throw new IllegalStateException("Mixin is not running: start the JVM with -javaagent:<the lansaza agent jar>");
        }
        if (transformer != null) {
            // Selects and prepares every config (if no class did yet), so their targets are known;
            // a config or mixin that cannot be read throws here.
            transformer.couldTransformClass(MixinEnvironment.getCurrentEnvironment(), "net.minecraft.Boot");
            for (Config config : configs) {
                for (String target : config.getConfig().getTargets()) {
                    try {
                        Class.forName(target.replace('/', '.'), false, MixinAgent.class.getClassLoader());
                    } catch (ClassNotFoundException e) {
                        fail(e);
                    }
                }
            }
        }
        synchronized (failures) {
            if (!failures.isEmpty()) {
                IllegalStateException e = new IllegalStateException("a mixin did not apply", failures.get(0));
                failures.stream().skip(1).forEach(e::addSuppressed);
                throw e;
            }
        }
    }

    /** Records a Mixin failure, which makes boot() throw. */
    static void fail(Throwable t) {
        synchronized (failures) {
            failures.add(t);
        }
    }

    /** Makes any mixin error fatal, whether its config is "required" or not. */
    public static final class Strict implements IMixinErrorHandler {
        @Override
        public ErrorAction onPrepareError(IMixinConfig config, Throwable th, IMixinInfo mixin, ErrorAction action) {
            return ErrorAction.ERROR;
        }

        @Override
        public ErrorAction onApplyError(String target, Throwable th, IMixinInfo mixin, ErrorAction action) {
            return ErrorAction.ERROR;
        }
    }
}
