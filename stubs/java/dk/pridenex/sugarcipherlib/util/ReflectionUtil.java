// Stands in for the ORM library's dk.pridenex.sugarcipherlib.util.ReflectionUtil (finds the app's record classes on its class path).
package dk.pridenex.sugarcipherlib.util;

import dk.pridenex.sugarcipherlib.SugarRecord;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class ReflectionUtil {
    private static List<Class> domainClasses;

    /** Concrete SugarRecord subclasses in the class-path entries holding SugarRecord and the application class. */
    public static synchronized List<Class> getDomainClasses() {
        if (domainClasses != null) return new ArrayList<>(domainClasses);
        // Classes are found by walking the jar or directory that holds each anchor class on the
        // JVM class path, whereas Sugar ORM reads the app's dex file and can limit the search to
        // the package named by DOMAIN_PACKAGE_NAME meta-data.
        Set<String> names = new LinkedHashSet<>();
        Set<Class<?>> anchors = new LinkedHashSet<>();
        anchors.add(SugarRecord.class);
        if (ContextUtil.getContext() != null) anchors.add(ContextUtil.getContext().getApplicationContext().getClass());
        try {
            for (Class<?> anchor : anchors) {
                String entry = anchor.getName().replace('.', '/') + ".class";
                URL url = anchor.getClassLoader().getResource(entry);
                if (url == null) continue;
                String location = URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8.name());
                if (url.getProtocol().equals("jar")) {
                    try (JarFile jar = new JarFile(location.substring("file:".length(), location.indexOf("!/")))) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) addName(names, e.nextElement().getName());
                    }
                } else {
                    Path root = Paths.get(location.substring(0, location.length() - entry.length()));
                    try (Stream<Path> files = Files.walk(root)) {
                        files.forEach(p -> addName(names, root.relativize(p).toString().replace(File.separatorChar, '/')));
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        List<Class> result = new ArrayList<>();
        for (String name : names) {
            try {
                Class<?> c = Class.forName(name, false, SugarRecord.class.getClassLoader());
                if (SugarRecord.class.isAssignableFrom(c) && c != SugarRecord.class && !Modifier.isAbstract(c.getModifiers())) result.add(c);
            } catch (Throwable ignored) {
                // a class whose dependencies are not on the class path is not a record class here
            }
        }
        domainClasses = result;
        return new ArrayList<>(result);
    }

    private static void addName(Set<String> names, String path) {
        if (path.endsWith(".class") && !path.contains("$") && !path.startsWith("META-INF"))
            names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
    }
}
