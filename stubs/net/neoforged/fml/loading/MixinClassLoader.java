package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.ClassInfo;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Stand-in for the host's launcher, the part that applies mixins; installed with
 * -Djava.system.class.loader. It defines the mod's, the tests' and the stand-in host's classes
 * itself, through Mixin's transformer; all else comes from the parent. On its first such class it
 * boots Mixin for the client side with each config that a neoforge.mods.toml names under [[mixins]].
 */
public class MixinClassLoader extends ClassLoader {
    private static final List<String> OWN_PACKAGES = List.of("com.example.", "net.minecraft.", "com.mojang.", "net.neoforged.neoforge.");
    private static final Pattern MIXIN_CONFIG = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"");

    // Mixin 0.17.0 copies a mixin's nested classes to generated ones, but leaves their references
    // to each other under the mixin's name: "$<Name>" to the generated class, to map "<mixin>$<Name>".
    private final Map<String, String> nestedNames = new HashMap<>();
    private IMixinTransformer transformer;

    public MixinClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (OWN_PACKAGES.stream().noneMatch(name::startsWith)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            return loaded != null ? loaded : define(name);
        }
    }

    private Class<?> define(String name) throws ClassNotFoundException {
        byte[] original = classBytes(name);
        // With no class file the transformer is asked for a class that Mixin generates.
        byte[] bytes = transformer().transformClassBytes(name, name, original);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        if (original != null) {
            learnNestedNames(name, bytes);
        } else {
            ClassWriter writer = new ClassWriter(0);
            new ClassReader(bytes).accept(new ClassRemapper(writer, new Remapper() {
                @Override
                public String map(String internalName) {
                    int split = internalName.lastIndexOf('$');
                    String generated = split < 0 ? null : nestedNames.get(internalName.substring(split));
                    return generated != null && ClassInfo.isMixin(internalName.substring(0, split)) ? generated : internalName;
                }
            }), 0);
            bytes = writer.toByteArray();
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** Learns the generated nest members "<target>$<Name>$<id>" of a class that mixins were applied to. */
    private void learnNestedNames(String name, byte[] bytes) {
        String target = name.replace('.', '/');
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visitNestMember(String member) {
                int split = member.lastIndexOf('$');
                if (member.startsWith(target + "$") && split > target.length()) {
                    nestedNames.put(member.substring(target.length(), split), member);
                }
            }
        }, ClassReader.SKIP_CODE);
    }

    private byte[] classBytes(String name) {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private synchronized IMixinTransformer transformer() {
        if (transformer == null) {
            MixinBootstrap.init();
            // Always the client side, where NeoForge takes the side from the running distribution.
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            for (String config : mixinConfigs()) {
                Mixins.addConfiguration(config);
            }
            transformer = ((StandInMixinService) MixinService.getService()).createTransformer();
        }
        return transformer;
    }

    /** The configs named under [[mixins]] in every neoforge.mods.toml on the class path. */
    private List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        try {
            for (URL toml : Collections.list(getParent().getResources("META-INF/neoforge.mods.toml"))) {
                try (InputStream in = toml.openStream()) {
                    boolean inMixins = false;
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        line = line.trim();
                        if (line.startsWith("[")) {
                            inMixins = line.equals("[[mixins]]");
                        }
                        // Only a whole line of the form config = "..." counts here, while NeoForge
                        // parses the file as TOML, so single-quoted values or inline tables are
                        // missed.
                        Matcher config = MIXIN_CONFIG.matcher(line);
                        if (inMixins && config.matches()) {
                            configs.add(config.group(1));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configs;
    }
}
