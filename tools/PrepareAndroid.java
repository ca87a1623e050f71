// Build step (run by exec-maven-plugin at generate-sources): what the Android Gradle plugin would do for this
// Maven build. Jetifies the pre-AndroidX AARs, puts every AAR's classes on the class path, runs Debian's aapt 1
// over the app's and the AARs' resources, writes R for the app, the survey builder and each library package,
// zips each folder of res/raw-src into res/raw/<folder>.zip, and writes the test_config.properties that Robolectric reads.
// Usage: java -cp 'target/jetifier-lib/*' tools/PrepareAndroid.java <basedir> <targetdir>
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class PrepareAndroid {
    /**
     * The R.java that aapt writes lands under this package's folder. The survey builder's R is a
     * copy of it with only the package line changed, and this package is also the custom package
     * named in the Robolectric config.
     */
    static final String APP_PACKAGE = "dk.pridenex.mitforloeb";
    static final String SURVEY_PACKAGE = "pridenex.dk.mwsurveybuilder";
    /**
     * File name prefixes: any AAR in aars/all whose file name starts with one of these goes
     * through the jetifier, and every other AAR is used as it is.
     */
    static final List<String> SUPPORT_LIBRARY_AARS = List.of("mvp-", "ahbottomnavigation-", "material-calendarview-", "multislider-", "acra-");
    // Libraries that the graph pages in assets load by bare name, brought from the npm registry by the build.
    static final Map<String, String> GRAPH_PAGE_LIBRARIES = Map.of("jquery.min.js", "jquery/dist/jquery.min.js",
            "highstock.js", "highcharts/highstock.js", "highcharts.js", "highcharts/highcharts.js",
            "bootstrap.min.css", "bootstrap/dist/css/bootstrap.min.css");
    /**
     * Passed to aapt with -I so that the app's references to android: resources resolve.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * main sets these before it calls anything else, and jetify, fingerprint, writeLibraryRs and
     * the rest read them, so the helpers only work after main has set them.
     */
    static Path base, target, work;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        work = target.resolve("android");
        // The stamp holds the fingerprint of the last run that finished. The step is skipped only
        // when the stamp matches and the generated R folder still exists, so deleting
        // generated-sources/r forces a rerun.
        Path stamp = work.resolve("stamp");
        String print = fingerprint();
        if (Files.exists(stamp) && Files.readString(stamp).equals(print) && Files.exists(target.resolve("generated-sources/r"))) {
            System.out.println("PrepareAndroid: inputs unchanged, skipped");
            return;
        }
        // Wiping the whole work folder removes old AAR extracts, old jetified copies and the
        // stamp. A run that then fails leaves no stamp, so the next run starts over.
        deleteTree(work);
        Files.createDirectories(work);

        // File names of the AARs the main code needs. Any AAR in aars/all whose name is not in
        // this set counts as test-only.
        Set<String> mainNames = names(target.resolve("aars/main"));
        List<Path> aars = new ArrayList<>();
        // Sorting keeps the extraction order the same on every run. That matters because a later
        // archive overwrites files of the same path from an earlier one.
        try (Stream<Path> s = Files.list(target.resolve("aars/all"))) { s.sorted().forEach(aars::add); }
        List<Path> ready = jetify(aars);

        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> libraryRTxt = new TreeMap<>();
        Path assets = work.resolve("assets");
        Files.createDirectories(assets);
        copyTree(base.resolve("src/main/assets"), assets);
        // Later copies replace earlier ones: the app's assets go first, then these npm files, then
        // each main AAR's assets in sorted order.
        for (Map.Entry<String, String> e : GRAPH_PAGE_LIBRARIES.entrySet())
            Files.copy(target.resolve("npm/node_modules/" + e.getValue()), assets.resolve(e.getKey()), StandardCopyOption.REPLACE_EXISTING);
        for (Path aar : ready) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            // A jetified AAR keeps its original file name, so it still matches the names taken
            // from aars/main.
            boolean main = mainNames.contains(aar.getFileName().toString());
            Path dir = work.resolve("aar/" + name);
            unzip(aar, dir);
            // Classes from test-only AARs go to test-classes, so they reach only the test class
            // path.
            Path classesOut = target.resolve(main ? "classes" : "test-classes");
            if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), classesOut);
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    for (Path jar : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) unzip(jar, classesOut);
                }
            }
            // Only main AARs supply resources, assets and library R classes.
            if (!main) continue;
            if (Files.isDirectory(dir.resolve("res"))) {
                // Changes the extracted copy in place, before aapt reads it.
                rewriteRes(dir.resolve("res"));
                resDirs.add(dir.resolve("res"));
            }
            copyTree(dir.resolve("assets"), assets);
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // The key is package#name, so two AARs with the same manifest package are both kept;
            // writeLibraryRs merges them on the part before '#'.
            if (pkg != null && Files.exists(dir.resolve("R.txt"))) libraryRTxt.put(pkg + "#" + name, dir.resolve("R.txt"));
        }

        Path generatedRes = work.resolve("gen-res");
        Path rawSrc = base.resolve("src/main/res/raw-src");
        // Each direct subfolder of raw-src becomes one zip under gen-res/raw, which is passed to
        // aapt as a resource folder. For example, raw-src/forms becomes raw/forms.zip. Loose files
        // directly in raw-src are not zipped.
        if (Files.isDirectory(rawSrc)) {
            Files.createDirectories(generatedRes.resolve("raw"));
            try (Stream<Path> s = Files.list(rawSrc)) {
                for (Path folder : s.filter(Files::isDirectory).collect(Collectors.toList()))
                    zipFolder(folder, generatedRes.resolve("raw/" + folder.getFileName() + ".zip"));
            }
        }

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -m makes aapt create package folders under -J. --output-text-symbols writes R.txt into
        // the work folder, where readRTxt reads it later. The ignore pattern names raw-src so that
        // the source folder inside src/main/res is not packaged.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "--ignore-assets", "<dir>raw-src:!.svn:!.git:.*:<dir>_*:!CVS:!thumbs.db:!picasa.ini:!*.scc:*~",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK_RES,
                "-J", gen.toString(), "--output-text-symbols", work.toString(), "-F", work.resolve("resources.ap_").toString()));
        // The -S folders are given in this order: app resources, the generated raw zips, then each
        // main AAR's res in sorted order.
        for (Path res : List.of(base.resolve("src/main/res"), generatedRes))
            if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
        for (Path res : resDirs) { cmd.add("-S"); cmd.add(res.toString()); }
        cmd.add("-A"); cmd.add(assets.toString());
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            // With PREPARE_ANDROID_LENIENT set, a failure ends the step quietly with no R classes,
            // no config and no stamp, so the next run tries again.
            if (System.getenv("PREPARE_ANDROID_LENIENT") != null) return;
            throw new IllegalStateException("aapt failed");
        }

        Path appR = gen.resolve(APP_PACKAGE.replace('.', '/') + "/R.java");
        // The survey builder's R gets the same ids as the app's R because it is an exact copy
        // apart from the package.
        String appRSource = Files.readString(appR);
        write(gen.resolve(SURVEY_PACKAGE.replace('.', '/') + "/R.java"),
                appRSource.replace("package " + APP_PACKAGE + ";", "package " + SURVEY_PACKAGE + ";"));
        // Library R classes take their values from the app's R.txt, so their ids match the
        // resources that aapt packaged.
        writeLibraryRs(gen, libraryRTxt, readRTxt(work.resolve("R.txt")));

        // Written into test-classes so that it sits on the test class path at this resource path.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        write(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_resources=" + base.resolve("src/main/res") + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_resource_apk=" + work.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
        // Written last, so the stamp exists only after every earlier step has succeeded.
        Files.writeString(stamp, print);
        System.out.println("PrepareAndroid: " + ready.size() + " AARs, " + resDirs.size() + " res folders, R written");
    }

    /**
     * Returns a list in the same order as the input. Each matching AAR is replaced by its output
     * path under work/jetified, which keeps the same file name, and all matching AARs are
     * transformed in one call.
     */
    static List<Path> jetify(List<Path> aars) throws IOException {
        Set<FileMapping> mappings = new LinkedHashSet<>();
        List<Path> ready = new ArrayList<>();
        Path out = work.resolve("jetified");
        Files.createDirectories(out);
        for (Path aar : aars) {
            String file = aar.getFileName().toString();
            if (SUPPORT_LIBRARY_AARS.stream().anyMatch(file::startsWith)) {
                Path to = out.resolve(file);
                mappings.add(new FileMapping(aar.toFile(), to.toFile()));
                ready.add(to);
            } else {
                ready.add(aar);
            }
        }
        // No processor is created when no AAR matches.
        if (!mappings.isEmpty()) {
            Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                    false, false, true, false, true, null);
            processor.transform2(mappings, true, false);
        }
        return ready;
    }

    // aapt 1 does not take three forms that newer AARs use.
    static void rewriteRes(Path res) throws IOException {
        // In values* folders, <id name="x"/> becomes <item type="id" name="x"/>, and the format
        // attribute is dropped from android: attrs in either attribute order. For example, <attr
        // name="android:textSize" format="dimension"/> becomes <attr name="android:textSize"/>. In
        // other folders, "@id/ becomes "@+id/.
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String text = Files.readString(f);
                String changed;
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    changed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
                } else {
                    changed = text.replace("\"@id/", "\"@+id/");
                }
                // A file is written only when its text changed.
                if (!changed.equals(text)) Files.writeString(f, changed);
            }
        }
    }

    // R.txt lines: "int type name 0x7f..." or "int[] styleable name { 0x.., 0x.. }".
    static Map<String, String> readRTxt(Path file) throws IOException {
        Map<String, String> entries = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file)) {
            // Splitting into at most four parts keeps an int[] value such as "{ 0x1, 0x2 }" whole
            // in parts[3]. For example, "int string title 0x7f0b0001" gives the key "string title"
            // and the value "int 0x7f0b0001". Shorter lines are skipped, and a later duplicate key
            // replaces the earlier one.
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) entries.put(parts[1] + " " + parts[2], parts[0] + " " + parts[3]);
        }
        return entries;
    }

    /**
     * For each library package, takes the union of symbol keys across its AARs and writes an R
     * with only the keys also found in the app's table, using the app's values. No R is written
     * here for the app package or androidx.cardview.
     */
    static void writeLibraryRs(Path gen, Map<String, Path> libraryRTxt, Map<String, String> app) throws IOException {
        Map<String, Set<String>> keysByPackage = new TreeMap<>();
        for (Map.Entry<String, Path> e : libraryRTxt.entrySet()) {
            String pkg = e.getKey().split("#")[0];
            if (pkg.equals(APP_PACKAGE) || pkg.equals("androidx.cardview")) continue;
            Set<String> keys = keysByPackage.computeIfAbsent(pkg, k -> new TreeSet<>());
            keys.addAll(readRTxt(e.getValue()).keySet());
        }
        for (Map.Entry<String, Set<String>> e : keysByPackage.entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String key : e.getValue()) {
                String value = app.get(key);
                if (value == null) continue;
                String[] typeName = key.split(" ");
                // The kind is "int" or "int[]". The rest is pasted as the Java initializer, and a
                // brace list is a valid array initializer.
                String[] kindValue = value.split(" ", 2);
                String decl = kindValue[0].equals("int[]")
                        ? "        public static final int[] " + typeName[1] + " = " + kindValue[1] + ";\n"
                        : "        public static final int " + typeName[1] + " = " + kindValue[1] + ";\n";
                // The sorted maps and sets make nested classes and fields come out in the same
                // order on every run.
                types.computeIfAbsent(typeName[0], k -> new StringBuilder()).append(decl);
            }
            StringBuilder source = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            types.forEach((type, body) -> source.append("    public static final class ").append(type).append(" {\n")
                    .append(body).append("    }\n"));
            write(gen.resolve(e.getKey().replace('.', '/') + "/R.java"), source.append("}\n").toString());
        }
    }

    /**
     * Returns the first package attribute found in the manifest text. It returns null when there
     * is no manifest or no match, and main then writes no R for that AAR.
     */
    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /**
     * Hashes each file's path, size and modification time but not its contents. A touched but
     * unchanged file therefore causes a rerun. Files are sorted so the order is stable, and inputs
     * that do not exist are skipped.
     */
    static String fingerprint() throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (String input : List.of("tools/PrepareAndroid.java", "src/main/AndroidManifest.xml", "src/main/res",
                "src/main/assets", "target/aars")) {
            Path p = base.resolve(input);
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    md.update(f.toString().getBytes(StandardCharsets.UTF_8));
                    md.update(Long.toString(Files.size(f)).getBytes(StandardCharsets.UTF_8));
                    md.update(Long.toString(Files.getLastModifiedTime(f).toMillis()).getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return HexFormat.of().formatHex(md.digest());
    }

    static Set<String> names(Path dir) throws IOException {
        // With no aars/main folder, the set is empty and every AAR counts as test-only.
        if (!Files.isDirectory(dir)) return Set.of();
        try (Stream<Path> s = Files.list(dir)) { return s.map(p -> p.getFileName().toString()).collect(Collectors.toSet()); }
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Skips directories, module-info.class and the jar signature files under META-INF.
                if (e.isDirectory() || n.endsWith("module-info.class") || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
                Path out = to.resolve(n).normalize();
                // Skips any entry whose normalized path leaves the target folder, such as "../x".
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void zipFolder(Path folder, Path zip) throws IOException {
        Files.createDirectories(zip.getParent());
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip)); Stream<Path> s = Files.walk(folder)) {
            for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                // Entry names are relative to the folder and use forward slashes. Sorting the
                // files fixes the entry order.
                out.putNextEntry(new ZipEntry(folder.relativize(f).toString().replace('\\', '/')));
                Files.copy(f, out);
                out.closeEntry();
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Keeps the subfolder layout and replaces files that already exist.
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
