// Build step run by the JDK's source launcher from the pom (generate-sources).
// 1. Unzips each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
//    target/test-classes), since Maven puts no AAR on a class path.
// 2. Rewrites the AARs' resources into a form Debian's aapt (v1) takes.
// 3. Runs aapt over src/main/res and those resources: R classes for the app and every library
//    package, and the resource package Robolectric reads (test_config.properties).
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Every method is static and works on paths under the project's target folder. main calls the
 * others in a fixed order, and the static FORMATTED set carries data from formatted to fixAttrs
 * within one run.
 */
public class AarTool {
    /**
     * Passed to aapt with -I, so references to framework resources and android: attributes resolve
     * against this APK instead of being compiled.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * aapt already generates an R class for the manifest package, so this name is kept out of
     * --extra-packages. It is also the package name written for Robolectric.
     */
    static final String APP_PACKAGE = "com.es.CEdev";
    /** R packages that first-commit code imports besides the manifest's. */
    static final List<String> EXTRA_APP_PACKAGES = List.of("com.es.CE", "app", "app.layout", "authmodule",
            "com.dalratro", "com.epapyrus.plugpdf", "common", "dalratro", "payments", "raldalix", "res", "resources");

    public static void main(String[] args) throws Exception {
        // args[0] is the project folder; every input and output path below is resolved against it.
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        List<Path> mainAars = list(target.resolve("aars/main"));
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // Test AARs are the ones in aars/all whose file name is not among the main ones, so a
        // library in both folders is unpacked only into classes. With all = {a.aar, b.aar} and
        // main = {a.aar}, testAars is {b.aar}.
        List<Path> testAars = list(target.resolve("aars/all")).stream()
                .filter(p -> !mainNames.contains(p.getFileName().toString())).collect(Collectors.toList());

        Path resRoot = target.resolve("aar-res");
        Path stamp = target.resolve("aar-res/.stamp");
        // The key changes whenever the set of main or test AARs changes. When it equals the stamp
        // from the last run, fresh is false and the unpacked, rewritten resources in aar-res are
        // reused.
        String key = String.join("\n", mainNames) + "|" + testAars;
        boolean fresh = !Files.exists(stamp) || !Files.readString(stamp).equals(key);
        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        if (fresh) deleteTree(resRoot);
        Files.createDirectories(resRoot);
        // Shared by all main AARs, so an attribute defined in one library counts as a duplicate in
        // every library handled after it. list sorts the AARs, so that order stays the same
        // between runs.
        Set<String> attrs = new HashSet<>();
        // Reads every main AAR before any is rewritten, because fixAttrs checks FORMATTED for
        // formats defined in any library, not only the current one.
        if (fresh) for (Path aar : mainAars) formatted(aar);
        for (Path aar : mainAars) {
            // The folder is the file name without .aar, e.g. core.aar unpacks to aar-res/core.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = resRoot.resolve(name);
            String pkg = unpack(aar, classes, out, fresh);
            if (pkg != null) packages.add(pkg);
            // Only a res folder holding at least one regular file goes to aapt. On a reused run
            // the rewrite is skipped, because the copies on disk were rewritten before.
            if (Files.isDirectory(out.resolve("res")) && hasFiles(out.resolve("res"))) {
                if (fresh) rewriteResources(out.resolve("res"), attrs);
                resDirs.add(out.resolve("res"));
            }
        }
        // Test AARs add classes only: their resources are unpacked under the full file name but
        // are never passed to aapt, and their packages get no R class.
        for (Path aar : testAars) unpack(aar, testClasses, resRoot.resolve(aar.getFileName().toString()), fresh);
        // Written after every AAR is unpacked, so the next run with the same AARs reuses this
        // output.
        Files.writeString(stamp, key);

        Path gen = target.resolve("generated-sources/r");
        // aapt writes the R sources again on every run, so clearing the old ones drops R classes
        // of packages that are gone.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path symbols = target.resolve("r-symbols");
        Files.createDirectories(symbols);
        List<String> extra = new ArrayList<>(EXTRA_APP_PACKAGES);
        // Each library package is added once, after the fixed list, and the manifest package is
        // skipped. Packages [x, x] add x a single time.
        for (String p : packages) if (!p.equals(APP_PACKAGE) && !extra.contains(p)) extra.add(p);
        // -m writes the R sources into package folders under -J, and -F writes the resource
        // package Robolectric loads. --auto-add-overlay lets a later -S folder add resources the
        // earlier ones lack instead of failing.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", symbols.toString(), "--extra-packages", String.join(":", extra)));
        Path appRes = base.resolve("src/main/res");
        // The app's res goes first. aapt gives earlier -S folders precedence, so an app resource
        // wins over a library resource of the same name.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO sends aapt's messages to the build log. A non-zero exit fails the step before
        // the test config is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Placed under test-classes so it is on the test class path. It points Robolectric at the
        // manifest, the resources.ap_ that aapt just wrote and the app package.
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing folder yields an empty list.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /**
     * True if a regular file exists at any depth below dir; empty subfolders do not count.
     */
    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    /** Unpacks classes and res of one AAR; returns its manifest package. */
    static String unpack(Path aar, Path classesOut, Path resOut, boolean fresh) throws IOException {
        // Stays null when the AAR has no AndroidManifest.xml or its manifest has no package
        // attribute.
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // Matches classes.jar and any .jar under libs/, at any depth. On a reused run,
                // jars are extracted again only when this AAR's .classes marker is missing.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    if (fresh || !Files.exists(resOut.resolve(".classes"))) {
                        try (InputStream in = zip.getInputStream(e)) { unzipJar(in, classesOut); }
                    }
                } else if (n.startsWith("res/") && fresh) {
                    // Resource files are copied only on a fresh run; otherwise the earlier,
                    // already rewritten copies stay.
                    Path f = resOut.resolve(n);
                    Files.createDirectories(f.getParent());
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING); }
                } else if (n.equals("AndroidManifest.xml")) {
                    String m = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    // The manifest is read as text, and the first package="..." value found is
                    // taken.
                    Matcher mm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                    if (mm.find()) pkg = mm.group(1);
                }
            }
        }
        Files.createDirectories(resOut);
        // The marker is written after all entries were read, so it exists only for a fully
        // unpacked AAR.
        Files.writeString(resOut.resolve(".classes"), "");
        return pkg;
    }

    static void unzipJar(InputStream in, Path out) throws IOException {
        // Each file is written under out at its path in the jar, replacing any existing file, so a
        // class found in two jars ends up as the copy unpacked last.
        ZipInputStream z = new ZipInputStream(in);
        ZipEntry e;
        while ((e = z.getNextEntry()) != null) {
            String n = e.getName();
            if (e.isDirectory()) continue;
            // META-INF is skipped except for .kotlin_module files, which the Kotlin compiler reads
            // to find a library's top-level declarations.
            if (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module")) continue;
            Path f = out.resolve(n);
            Files.createDirectories(f.getParent());
            Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static final Pattern ID_REF = Pattern.compile("@id/([A-Za-z0-9_.]+)");
    /**
     * Group 1 is the text between <attr and the tag end, and group 2 tells a self-closing tag from
     * an opening one. For <attr name="a" format="color"/>, group 1 is name="a" format="color" and
     * group 2 is />.
     */
    static final Pattern ATTR = Pattern.compile("<attr\\s+([^>]*?)(/>|>)");
    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");

    /** Makes an AAR's resources acceptable to aapt v1. */
    static void rewriteResources(Path res, Set<String> attrs) throws IOException {
        // @id references are collected from every XML file, layouts included, sorted and without
        // duplicates. Only files in values folders are rewritten.
        Set<String> ids = new TreeSet<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
        }
        for (Path f : files) {
            String t = Files.readString(f, StandardCharsets.UTF_8);
            String o = t;
            // Also covers qualified folders such as values-v21.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                // Both a self-closing <id name="x"/> and an empty <id name="x"></id> become <item
                // type="id" name="x"/>.
                t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                t = fixAttrs(t, attrs);
            }
            Matcher m = ID_REF.matcher(t);
            while (m.find()) ids.add(m.group(1));
            if (!t.equals(o)) Files.writeString(f, t, StandardCharsets.UTF_8);
        }
        if (!ids.isEmpty()) {
            // Each referenced id is declared once in this library's values folder, so aapt can
            // resolve every @id reference. The references @id/b, @id/a and @id/b give a file
            // listing a, then b.
            Path v = res.resolve("values/zz_declared_ids.xml");
            Files.createDirectories(v.getParent());
            StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String id : ids) b.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
            Files.writeString(v, b.append("</resources>\n"));
        }
    }

    /**
     * Static so that formatted can fill it from every AAR before fixAttrs reads it.
     */
    static final Set<String> FORMATTED = new HashSet<>();

    /** Collects the attributes that an AAR defines with a format. */
    static void formatted(Path aar) throws IOException {
        // Reads every res/values* entry, e.g. res/values-v21/attrs.xml.
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (!e.getName().startsWith("res/values") || !e.getName().endsWith(".xml")) continue;
                Matcher m = ATTR.matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                while (m.find()) {
                    Matcher nm = NAME.matcher(m.group(1));
                    // Counts when the tag has format= or is an opening tag, which can hold enum or
                    // flag values. name="a" format="dimension" adds a; a bare <attr name="c"/>
                    // adds nothing.
                    if (nm.find() && (m.group(1).contains("format=") || m.group(2).equals(">"))) FORMATTED.add(nm.group(1));
                }
            }
        }
    }

    /** android: attributes in a styleable lose their format; a second definition becomes a reference. */
    static String fixAttrs(String t, Set<String> attrs) {
        // Rebuilds the text tag by tag. Text between matches is copied as is, each <attr> tag is
        // rewritten, kept or dropped, and last marks how far the input has been copied.
        StringBuilder out = new StringBuilder();
        Matcher m = ATTR.matcher(t);
        int last = 0;
        while (m.find()) {
            out.append(t, last, m.start());
            Matcher nm = NAME.matcher(m.group(1));
            if (!nm.find()) { out.append(m.group()); last = m.end(); continue; }
            String name = nm.group(1), close = m.group(2);
            // rest holds the tag's other attributes with a leading space: name="x" format="color"
            // gives rest = ' format="color"'.
            String rest = " " + m.group(1).replace(nm.group(), "").trim();
            boolean defines = rest.contains("format=") || close.equals(">");
            // The tag counts as outside a styleable when the nearest <declare-styleable before it
            // is no later than the nearest closing tag. If neither is present, both are -1 and the
            // tag is top level.
            boolean topLevel = t.lastIndexOf("<declare-styleable", m.start()) <= t.lastIndexOf("</declare-styleable>", m.start());
            // A bare top-level reference to an attribute that some library defines with a format
            // is dropped, e.g. <attr name="c"/> outside a styleable when c is in FORMATTED.
            if (!defines && topLevel && !name.startsWith("android:") && FORMATTED.contains(name)) {
                last = m.end();
                continue;
            }
            // android: attributes keep their other attributes but lose format, since the framework
            // already defines them.
            if (name.startsWith("android:")) {
                rest = rest.replaceAll("\\s*format=\"[^\"]*\"", "");
            } else if (defines && !attrs.add(name)) {
                // Reached when attrs.add returned false, i.e. the name was defined before, in this
                // file or in an earlier one. A repeat at top level is removed, and for an opening
                // tag its body up to </attr> is removed too. region restarts the search after the
                // removed text.
                if (topLevel) {
                    last = close.equals(">") ? t.indexOf("</attr>", m.end()) + "</attr>".length() : m.end();
                    m.region(last, t.length());
                    continue;
                }
                // Inside a styleable, the repeat stays as a plain reference: format is dropped,
                // and an opening tag's body collapses into a self-closing tag.
                rest = rest.replaceAll("\\s*format=\"[^\"]*\"", "");
                if (close.equals(">")) {
                    int end = t.indexOf("</attr>", m.end());
                    out.append("<attr name=\"").append(name).append("\"").append(rest.stripTrailing()).append("/>");
                    last = end + "</attr>".length();
                    m.region(last, t.length());
                    continue;
                }
            }
            // Rebuilt with name first, followed by the other attributes in their original order.
            out.append("<attr name=\"").append(name).append("\"").append(rest.stripTrailing()).append(close);
            last = m.end();
        }
        out.append(t.substring(last));
        return out.toString();
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their folders, so each folder is empty when it is
            // deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
