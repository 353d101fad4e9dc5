/**
 * Stand-in for Fabric Loader's Mixin service (MixinServiceKnot): classes come from the class
 * path, class files are read from it as ClassNodes, and Mixin's log shows warnings and errors
 * only (system property "lansaza.mixinLog" sets another level, e.g. INFO or DEBUG). An error that
 * Mixin logs counts as a failure that makes FabricLoaderImpl.boot() throw.
 */
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

public final class MixinServiceImpl extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    private final ClassLoader loader = MixinServiceImpl.class.getClassLoader();
    private IConsumer<MixinEnvironment.Phase> phases;
    private IMixinTransformerFactory transformerFactory;

    @Override
    public String getName() {
        return "LansaZa stand-in loader";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
        super.wire(phase, phaseConsumer);
        phases = phaseConsumer;
    }

    /** Moves Mixin to the given phase, through the hook Mixin hands its service at start. */
    void gotoPhase(MixinEnvironment.Phase phase) {
        phases.accept(phase);
    }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) {
            transformerFactory = factory;
        }
        super.offer(internal);
    }

    IMixinTransformer createTransformer() {
        return transformerFactory.createTransformer();
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        // Gives a virtual container with no location, whereas Fabric Loader's Mixin service gives
        // one for the loader's own code source.
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return loader.getResourceAsStream(name);
    }

    @Override
    protected ILogger createLogger(String name) {
        return new Log(name);
    }

    @Override
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, loader);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader);
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /** The class file as it is on the class path (no other transformer runs here). */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, readerFlags);
            return node;
        }
    }

    /** Prints to stderr the messages at or above the level set by "lansaza.mixinLog" (WARN). */
    private static final class Log extends LoggerAdapterAbstract {
        /**
         * Read once, when Log is first loaded; a name that Level does not define makes
         * Level.valueOf throw at that point.
         */
        private static final Level SHOWN = Level.valueOf(System.getProperty("lansaza.mixinLog", "WARN"));

        Log(String name) {
            super(name);
        }

        @Override
        public String getType() {
            return "stand-in";
        }

        @Override
        public void catching(Level level, Throwable t) {
            log(level, "Catching " + t, t);
        }

        @Override
        public void log(Level level, String message, Object... params) {
            FormattedMessage m = new FormattedMessage(message, params);
            log(level, m.getMessage(), m.hasThrowable() ? m.getThrowable() : null);
        }

        @Override
        public void log(Level level, String message, Throwable t) {
            // Level lists FATAL before ERROR, so this check holds for ERROR and FATAL, and such a
            // message fails the boot even when SHOWN hides it below.
            if (level.compareTo(Level.ERROR) <= 0) {
                // Mixin only logs some errors (e.g. a mixin class missing from a config that is not "required").
                MixinAgent.fail(new IllegalStateException(message, t));
            }
            // Skips every level less severe than SHOWN, so with the default WARN, INFO, DEBUG and
            // TRACE messages are not printed.
            if (level.compareTo(SHOWN) > 0) {
                return;
            }
            System.err.println("[" + getId() + "/" + level + "] " + message);
            if (t != null) {
                t.printStackTrace();
            }
        }

        @Override
        public <T extends Throwable> T throwing(T t) {
            return t;
        }
    }
}
