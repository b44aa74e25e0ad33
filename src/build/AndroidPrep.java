/*
 * Prepares Android resources and classes so Kotlin code and Robolectric tests can build on a plain
 * JVM, driven by key=value arguments. main fills the static args map. It skips all work when a
 * SHA-256 fingerprint of the inputs matches the saved stamp. Otherwise it unpacks every AAR,
 * merges the main AARs' manifests into the app's, runs aapt to generate R sources and a resource
 * apk, compiles those sources with the in-process javac, and writes Robolectric's properties. The
 * stamp is written last, so any run that throws leaves the old stamp and the next run redoes
 * everything.
 */
import java.io.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;
import org.w3c.dom.*;

/**
 * Build step run by the pom before kotlinc: unpacks the AARs Maven resolved (classes onto the class path, resources
 * aside), merges the library manifests into the app's, runs Debian's aapt to make R for the app and every library
 * package plus the resource apk, compiles the R classes, and writes the config Robolectric reads.
 */
public class AndroidPrep {
    /**
     * Filled once by main and read again by fingerprint, which hashes its text, so changing any
     * argument forces a full rebuild.
     */
    static Map<String, String> args = new HashMap<>();

    public static void main(String[] argv) throws Exception {
        // Each argument is split at its first '=', so "a=b=c" gives key "a" and value "b=c". An
        // argument with no '=' makes indexOf return -1, and substring then throws. A repeated key
        // keeps its last value.
        for (String a : argv) args.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
        Path out = Paths.get(args.get("out"));
        Path classes = Paths.get(args.get("classes")), testClasses = Paths.get(args.get("testClasses"));
        List<Path> mainAars = readList(args.get("mainAars")), allAars = readList(args.get("allAars"));
        Path manifest = Paths.get(args.get("manifest")), res = Paths.get(args.get("res")), assets = Paths.get(args.get("assets"));

        // The skip needs two things: the stamp must match, and the app's R.class must exist. For
        // package "com.example.app" the check looks for classes/com/example/app/R.class.
        String stamp = fingerprint(mainAars, allAars, manifest, res, assets);
        Path stampFile = out.resolve("prep.stamp");
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(classes.resolve(args.get("package").replace('.', '/') + "/R.class"))) {
            System.out.println("AndroidPrep: up to date");
            return;
        }

        // 1. unpack
        Path aarDir = out.resolve("aar");
        // Only this per-AAR tree is wiped, so files of AARs no longer listed cannot linger; jars
        // already copied into classes and testClasses are not removed.
        deleteTree(aarDir);
        List<Path> libDirs = new ArrayList<>();
        int n = 0;
        for (Path aar : allAars) {
            // Path equality is used here, so a main AAR must be written the same way in both list
            // files.
            boolean main = mainAars.contains(aar);
            // The running index keeps AARs with the same file name apart. For example, the third
            // AAR "foo-1.0.aar" unpacks to "02-foo-1.0".
            Path dir = aarDir.resolve(String.format("%02d-%s", n++, aar.getFileName().toString().replaceAll("\\.aar$", "")));
            // Jars of main AARs go to classes and all others to testClasses. Only main AARs take
            // part in the manifest merge and in aapt.
            unpackAar(aar, dir, main ? classes : testClasses);
            if (main) libDirs.add(dir);
        }

        // 2. merge manifests
        Path merged = out.resolve("AndroidManifest.xml");
        // Returns the package attribute of the app manifest; later steps use it for the R check,
        // extra packages and Robolectric.
        String appPackage = mergeManifests(manifest, libDirs, merged);

        // 3. aapt, then compile R
        Path rGen = Paths.get(args.get("rGen"));
        // Cleared so that R sources from packages that are no longer present are not compiled
        // again below.
        deleteTree(rGen);
        Files.createDirectories(rGen);
        List<String> extra = new ArrayList<>();
        for (Path dir : libDirs) {
            Path rTxt = dir.resolve("R.txt"), man = dir.resolve("AndroidManifest.xml");
            // A library gets its own R only if it has a non-empty R.txt and a manifest; its
            // package is skipped when it equals the app's or is already listed.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0 && Files.exists(man)) {
                String pkg = parse(man).getDocumentElement().getAttribute("package");
                if (!pkg.equals(appPackage) && !extra.contains(pkg)) extra.add(pkg);
            }
        }
        Path apk = out.resolve("resources.ap_");
        // -m makes aapt write sources into package directories under -J. --auto-add-overlay lets
        // later -S directories add resources that the earlier ones lack.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", merged.toString(), "-I", args.get("framework"), "-J", rGen.toString(), "-F", apk.toString()));
        // The app's res and assets are listed before the libraries'. Libraries follow in allAars
        // order.
        if (Files.isDirectory(res)) cmd.addAll(Arrays.asList("-S", res.toString()));
        for (Path dir : libDirs) if (Files.isDirectory(dir.resolve("res"))) cmd.addAll(Arrays.asList("-S", dir.resolve("res").toString()));
        if (Files.isDirectory(assets)) cmd.addAll(Arrays.asList("-A", assets.toString()));
        for (Path dir : libDirs) if (Files.isDirectory(dir.resolve("assets"))) cmd.addAll(Arrays.asList("-A", dir.resolve("assets").toString()));
        // The packages are joined with ':', for example "com.a:com.b", so aapt writes an R class
        // in each of them as well.
        if (!extra.isEmpty()) cmd.addAll(Arrays.asList("--extra-packages", String.join(":", extra)));
        System.out.println("AndroidPrep: " + String.join(" ", cmd));
        // inheritIO sends aapt's output to the build log. A nonzero exit throws before the stamp
        // is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        List<File> rFiles;
        try (Stream<Path> s = Files.walk(rGen)) {
            // Every .java file under rGen is compiled, in whatever packages aapt put them.
            rFiles = s.filter(f -> f.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList());
        }
        // Returns null when running without a JDK's compiler, and the next call then fails.
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, null)) {
            Files.createDirectories(classes);
            // The R classes are written into the same classes directory as the unpacked library
            // classes. With no diagnostic listener, errors go to standard error.
            boolean ok = javac.getTask(null, fm, null, Arrays.asList("--release", "8", "-nowarn", "-d", classes.toString()),
                    null, fm.getJavaFileObjectsFromFiles(rFiles)).call();
            if (!ok) throw new IllegalStateException("compiling R failed");
        }

        // 4. Robolectric's config
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Properties props = new Properties();
        // The paths are made absolute so the test run does not depend on its working directory.
        props.setProperty("android_merged_manifest", merged.toAbsolutePath().toString());
        props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        props.setProperty("android_custom_package", appPackage);
        try (Writer w = Files.newBufferedWriter(config)) { props.store(w, null); }
        Files.writeString(stampFile, stamp);
    }

    /**
     * A blank file gives an empty list. Otherwise entries are split on the platform path separator
     * and trimmed, so "a.aar:b.aar" on Unix gives two paths.
     */
    static List<Path> readList(String file) throws IOException {
        String text = Files.readString(Paths.get(file)).trim();
        List<Path> list = new ArrayList<>();
        if (text.isEmpty()) return list;
        for (String s : text.split(File.pathSeparator)) list.add(Paths.get(s.trim()));
        return list;
    }

    /**
     * Hashes the list texts and the args, then, for each existing tree, every path in sorted order
     * with its modified time and size. Directories count as size 0. A content change that keeps
     * both time and size goes unseen. A missing tree adds nothing.
     */
    static String fingerprint(List<Path> mainAars, List<Path> allAars, Path... trees) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update((mainAars + "|" + allAars + "|" + args).getBytes());
        for (Path tree : trees) {
            if (!Files.exists(tree)) continue;
            try (Stream<Path> s = Files.walk(tree)) {
                for (Path f : s.sorted().collect(Collectors.toList()))
                    md.update((f + ":" + Files.getLastModifiedTime(f).toMillis() + ":" + (Files.isRegularFile(f) ? Files.size(f) : 0)).getBytes());
            }
        }
        // A 32-byte SHA-256 digest encodes to a 44-character Base64 string.
        return Base64.getEncoder().encodeToString(md.digest());
    }

    /**
     * classes.jar and any jar under libs/ are flattened into classesDir, so a later AAR overwrites
     * same-named classes. Only res/, assets/, AndroidManifest.xml and R.txt are kept in dir; every
     * other entry is ignored.
     */
    static void unpackAar(Path aar, Path dir, Path classesDir) throws IOException {
        Files.createDirectories(dir);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unzipClasses(in, classesDir); }
                } else if (name.startsWith("res/") || name.startsWith("assets/") || name.equals("AndroidManifest.xml") || name.equals("R.txt")) {
                    Path target = dir.resolve(name);
                    Files.createDirectories(target.getParent());
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING); }
                }
            }
        }
    }

    /**
     * META-INF entries are skipped, so signature and manifest files from many jars are not piled
     * together.
     */
    static void unzipClasses(InputStream jar, Path classesDir) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path target = classesDir.resolve(e.getName());
            Files.createDirectories(target.getParent());
            // Copies only the current entry, because the stream reports end of input at the end of
            // each entry.
            Files.copy(zin, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Namespace awareness is needed for the getAttributeNS lookups on android:name in
     * mergeManifests.
     */
    static Document parse(Path file) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(file.toFile());
    }

    /** Adds the libraries' application children and permissions that the app doesn't already name. */
    static String mergeManifests(Path appManifest, List<Path> libDirs, Path merged) throws Exception {
        // Elements are keyed as tag plus android:name, for example "activity|com.lib.Foo". The
        // seed set holds every element of the app manifest at any depth. An element with no
        // android:name gets the key "tag|", so after the first such tag, later ones are skipped.
        String ns = "http://schemas.android.com/apk/res/android";
        Document app = parse(appManifest);
        Element root = app.getDocumentElement();
        String appPackage = root.getAttribute("package");
        // The first application element. Permissions are inserted before it, and all other
        // elements are appended inside it.
        Element application = (Element) root.getElementsByTagName("application").item(0);
        Set<String> names = new HashSet<>();
        NodeList all = root.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) names.add(((Element) all.item(i)).getTagName() + "|" + ((Element) all.item(i)).getAttributeNS(ns, "name"));
        for (Path dir : libDirs) {
            Path man = dir.resolve("AndroidManifest.xml");
            if (!Files.exists(man)) continue;
            Element lib = parse(man).getDocumentElement();
            List<Element> add = new ArrayList<>();
            // Only uses-permission elements that are direct children of the library root are
            // taken; other top-level elements are not merged.
            for (Node c = lib.getFirstChild(); c != null; c = c.getNextSibling())
                if (c instanceof Element && ((Element) c).getTagName().equals("uses-permission")) add.add((Element) c);
            NodeList apps = lib.getElementsByTagName("application");
            if (apps.getLength() > 0)
                for (Node c = apps.item(0).getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof Element) add.add((Element) c);
            for (Element e : add) {
                String key = e.getTagName() + "|" + e.getAttributeNS(ns, "name");
                // Set.add returns false for a key already seen. Across libraries, the first one in
                // libDirs order wins.
                if (!names.add(key)) continue;
                // A deep copy owned by the app document; the library's own tree is left unchanged.
                Node copy = app.importNode(e, true);
                replacePlaceholders(copy, appPackage);
                if (e.getTagName().equals("uses-permission")) root.insertBefore(copy, application);
                else application.appendChild(copy);
            }
        }
        Files.createDirectories(merged.getParent());
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.transform(new DOMSource(app), new StreamResult(merged.toFile()));
        return appPackage;
    }

    /**
     * Walks the node and all its descendants, rewriting attribute values only. For example,
     * "${applicationId}.provider" with package "com.x" becomes "com.x.provider".
     */
    static void replacePlaceholders(Node node, String appPackage) {
        NamedNodeMap attrs = node.getAttributes();
        if (attrs != null)
            for (int i = 0; i < attrs.getLength(); i++)
                attrs.item(i).setNodeValue(attrs.item(i).getNodeValue().replace("${applicationId}", appPackage));
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) replacePlaceholders(c, appPackage);
    }

    /**
     * Reverse path order visits children before their parent directory, so each directory is
     * already empty when it is deleted. A missing directory is a no-op.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
