/*
 * Android resource/AAR preparation for a Maven build, run by exec-maven-plugin as
 *   ${java.home}/bin/java build/android/AndroidPrep.java key=value ...
 * (a Java 17 single-file program: no dependencies, no compilation step, same on x86 and Arm).
 *
 * What it does, in order:
 *  1. unpacks every AAR listed in aarList (written by dependency:build-classpath) into work/aars/,
 *     and copies the classes of classes.jar and libs/*.jar into classesDir (target/classes), so Maven,
 *     kotlinc, javac and surefire see them without any class-path trick. testAarList -> testClassesDir.
 *  2. copies each AAR's res/ into work/res/ with fixes for aapt v1 (aapt2-only syntax):
 *     <id name=".."/> -> <item type="id" name=".."/>, duplicate <attr> in a declare-styleable removed,
 *     format="" dropped from android: attrs re-declared in a declare-styleable.
 *  3. builds work/android-stub.apk: an extra package "android" (id 0x01) with the framework resources that
 *     the AARs or the app use but framework-res.apk (API 29) lacks (e.g. android:lStar), at their real ids
 *     read from android.R$* in the android-all jar. aapt gets it as a second -I.
 *  4. generates work/app-res/values/public.xml (+ ids.xml) from the app's hand-written R.java so that aapt
 *     assigns exactly those ids; only resources that exist in src/main/res are pinned (aapt v1 rejects a
 *     public symbol that is not defined), except ids, which are defined here.
 *  5. runs aapt package -> resources APK + R.txt, checks that every pinned id came out as written in R.java.
 *  6. writes R.java for every library package (from the AAR's R.txt, values from the app's R.txt) into
 *     genDir; the app package's R is NOT generated (the hand-written one is used).
 * Steps 2-6 are skipped when no input changed since the last run.
 */

import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Builds the Android inputs for a Java build in one run of main: it parses key=value arguments
 * into the shared opt map, then either mirrors a source tree or runs the AAR and resource
 * pipeline. Static fields carry state between stages: work is the scratch root, macros and
 * enumOwners must be filled before any sanitizeRes call, and swapA is set by writePublicXml and
 * read after aapt package to rewrite the APK and the R.txt values. Marker files (.unpacked, .done,
 * res.stamp, the class list) let later runs skip unpacking, sanitizing and packaging whose inputs
 * did not change. Binary rewriting goes from swapTypeIdsInApk through patchTable, patchPackage and
 * patchXml down to patchValue.
 */
public class AndroidPrep {
    /**
     * Raw options in argument order; a key given twice keeps its last value. req, aapt(),
     * fingerprint and sanitizeRes all read it.
     */
    static Map<String, String> opt = new LinkedHashMap<>();
    /**
     * Scratch root, set only in resource mode; it stays null in sources mode, so unpack,
     * sanitizeRes and the other helpers that resolve paths under it must not run there.
     */
    static Path work;
    static boolean verbose;

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            // The split is at the first '=', so a value may itself contain '=': "appR=a=b" gives
            // key appR and value "a=b".
            int i = a.indexOf('=');
            if (i < 0) throw new IllegalArgumentException("expected key=value: " + a);
            opt.put(a.substring(0, i), a.substring(i + 1));
        }
        verbose = Boolean.parseBoolean(opt.getOrDefault("verbose", "false"));
        // Sources mode returns before work and framework are required, so it needs only src, dest
        // and excludes.
        if ("sources".equals(opt.get("mode"))) { mirrorSources(); return; }
        work = Paths.get(req("work"));
        Files.createDirectories(work);
        // Checked before any unpacking so a missing framework-res.apk fails fast rather than after
        // minutes of unzipping.
        if (!Files.isRegularFile(Paths.get(req("framework"))))
            throw new IllegalStateException(req("framework") + " not found: apt-get install -y android-framework-res");
        long t0 = System.currentTimeMillis();

        // Test AARs are unpacked only for their classes; they never feed aapt or the fingerprint.
        List<Path> aars = readList(req("aarList"));
        List<Path> testAars = opt.containsKey("testAarList") ? readList(opt.get("testAarList")) : List.of();
        List<Lib> libs = new ArrayList<>();
        for (Path aar : aars) libs.add(unpack(aar));
        List<Lib> testLibs = new ArrayList<>();
        for (Path aar : testAars) testLibs.add(unpack(aar));
        // Class copying runs on every invocation, before the resource stamp check, and relies on
        // its own list stamp inside classesDir to skip work.
        copyClasses(libs, Paths.get(req("classesDir")), "main");
        if (opt.containsKey("testClassesDir")) copyClasses(testLibs, Paths.get(opt.get("testClassesDir")), "test");

        // ---- resources ----
        Path manifest = Paths.get(req("manifest"));
        Path appRes = Paths.get(req("res"));
        // A comma-separated list; blanks are dropped, so an absent appR gives an empty list and
        // writePublicXml then pins nothing.
        List<Path> appR = Arrays.stream(opt.getOrDefault("appR", "").split(","))
                .filter(s -> !s.isBlank()).map(Paths::get).collect(Collectors.toList());
        Path apk = Paths.get(req("apk"));
        Path genDir = Paths.get(req("genDir"));
        // The raw argument string is part of the stamp, so changing any option, even verbose,
        // forces a full resource rebuild.
        String stamp = fingerprint(aars, manifest, appRes, appR) + "|" + String.join(",", args);
        Path stampFile = work.resolve("res.stamp");
        // All three outputs must exist as well as match; a deleted APK or genDir triggers a
        // rebuild even with an unchanged stamp.
        if (Files.exists(apk) && Files.exists(genDir) && Files.exists(stampFile)
                && Files.readString(stampFile).equals(stamp)) {
            log("resources up to date (" + (System.currentTimeMillis() - t0) + " ms)");
            return;
        }
        // Removed before any work, so a run that fails halfway leaves no stamp and the next run
        // redoes every step.
        Files.deleteIfExists(stampFile);
        String appPackage = manifestPackage(manifest);
        // Both maps are built across every library before any library is sanitized, because
        // sanitizeRes rewrites each file with them and puts them into its .done key.
        macros = collectMacros(libs);
        enumOwners = collectEnumAttrs(libs);
        for (Lib l : libs) sanitizeRes(l);

        // app resources defined in src/main/res
        Map<String, Set<String>> defined = definedResources(appRes);
        // Wiped on each rebuild so public.xml, ids.xml and placeholders from an earlier R.java do
        // not linger.
        Path appGen = work.resolve("app-res");
        deleteTree(appGen);
        Files.createDirectories(appGen.resolve("values"));
        Map<String, Map<String, Integer>> pinned = writePublicXml(appR, appPackage, defined, appGen.resolve("values"));

        // Ids already declared by ids.xml from R.java are left out so the generated values
        // directory declares no id twice; this must follow sanitizeRes, since it scans the
        // sanitized library trees.
        declareLayoutIds(libs, appRes, appGen.resolve("values"), pinned.getOrDefault("id", Map.of()).keySet());
        // Returns null when every framework resource used is already in framework-res.apk; then no
        // second -I is passed.
        Path stub = buildFrameworkStub(libs, appRes);

        // aapt package
        Path symDir = work.resolve("symbols");
        Path scratch = work.resolve("aapt-java");
        // Cleared so the R.txt read below is always the one written by this aapt run.
        deleteTree(symDir); deleteTree(scratch);
        Files.createDirectories(symDir); Files.createDirectories(scratch);
        Files.createDirectories(apk.getParent());
        // Directory order matters: aapt v1 gives earlier -S directories precedence, so generated
        // app values come first, then src/main/res, then the libraries; --auto-add-overlay lets
        // later directories add names the earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of(aapt(), "package", "-f", "--auto-add-overlay", "--no-crunch",
                "-M", manifest.toString(), "-S", appGen.toString()));
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Lib l : libs) if (l.sanRes != null) { cmd.add("-S"); cmd.add(l.sanRes.toString()); }
        // The real framework comes first and the stub second, so the stub only adds names the
        // framework lacks.
        cmd.addAll(List.of("-I", req("framework")));
        if (stub != null) { cmd.add("-I"); cmd.add(stub.toString()); }
        if (opt.containsKey("assets") && Files.isDirectory(Paths.get(opt.get("assets")))) {
            cmd.add("-A"); cmd.add(opt.get("assets"));
        }
        if (opt.containsKey("minSdk")) { cmd.add("--min-sdk-version"); cmd.add(opt.get("minSdk")); }
        if (opt.containsKey("targetSdk")) { cmd.add("--target-sdk-version"); cmd.add(opt.get("targetSdk")); }
        cmd.addAll(List.of("-F", apk.toString(), "-J", scratch.toString(), "--output-text-symbols", symDir.toString()));
        run(cmd, "aapt package");

        // When writePublicXml moved a non-attr type away from 0x01, the APK holds aapt's ids;
        // swapping 0x01 and swapA inside it restores R.java's type ids.
        if (swapA != 0) swapTypeIdsInApk(apk, 1, swapA);

        // R.txt of the app (all symbols, final values)
        Map<String, String> values = new HashMap<>();      // "type name" -> value text
        // R.txt lines look like "int anim fade 0x7f010000" or "int[] styleable Foo { 0x7f030001,
        // 0x7f030002 }"; a limit of 4 keeps the whole brace list in p[3].
        for (String line : Files.readAllLines(symDir.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            if (p.length != 4) continue;
            String v = p[3];
            if (swapA != 0) {
                // Each hex id in the value is swapped back; with swapA 3, 0x7f030001 becomes
                // 0x7f010001 and 0x7f010005 becomes 0x7f030005, while framework ids such as
                // 0x0101xxxx stay as they are.
                Matcher m = Pattern.compile("0x[0-9a-fA-F]{8}").matcher(v);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, String.format("0x%08x", swapTypeId((int) Long.parseLong(m.group().substring(2), 16), 1, swapA)));
                m.appendTail(sb);
                v = sb.toString();
                // Styleable arrays must be ascending, but aapt sorted them by the pre-swap ids, so
                // they are re-sorted after swapping.
                if (p[0].equals("int[]")) v = sortArray(v);
            }
            values.put(p[1] + " " + p[2], v);
        }
        // check pinned ids
        int bad = 0;
        // pinned keys are R.java field names and values are R.java's ids, so each is compared with
        // the swapped-back R.txt value; a symbol absent from R.txt also counts as a mismatch.
        for (var e : pinned.entrySet())
            for (var f : e.getValue().entrySet()) {
                String v = values.get(e.getKey() + " " + f.getKey());
                if (v == null || Integer.decode(v) != f.getValue().intValue()) {
                    // Only the first twenty mismatches are printed, but bad keeps counting so the
                    // final message gives the full number.
                    if (bad++ < 20) System.err.println("[android] id mismatch " + e.getKey() + "/" + f.getKey() + ": R.java "
                            + f.getValue() + " aapt " + v);
                }
            }
        if (bad > 0) throw new IllegalStateException(bad + " pinned ids did not come out as in R.java");

        // library R classes
        deleteTree(genDir);
        // TreeMaps give sorted, reproducible output; two AARs with the same package merge into one
        // R class.
        Map<String, Map<String, Map<String, String>>> byPkg = new TreeMap<>(); // pkg -> type -> name -> decl
        for (Lib l : libs) {
            Path rtxt = l.dir.resolve("R.txt");
            // Libraries without a package, with the app's package, or with an absent or empty
            // R.txt get no R class.
            if (l.pkg == null || l.pkg.equals(appPackage) || !Files.exists(rtxt) || Files.size(rtxt) == 0) continue;
            var types = byPkg.computeIfAbsent(l.pkg, k -> new TreeMap<>());
            for (String line : Files.readAllLines(rtxt)) {
                String[] p = line.split(" ", 4);
                if (p.length < 3) continue;
                // Field values come from the app's R.txt, not the library's, so library R classes
                // carry the ids of this APK; a library symbol that aapt did not emit is skipped.
                String v = values.get(p[1] + " " + p[2]);
                if (v == null) {
                    if (verbose) System.err.println("[android] " + l.name + ": " + p[1] + "/" + p[2] + " not in the resource table");
                    continue;
                }
                // Example: an R.txt line "int[] styleable Foo { 0x7f030001 }" yields the
                // declaration "int[] Foo = { 0x7f030001 }".
                String decl = p[0].equals("int[]") ? "int[] " + p[2] + " = " + v : "int " + p[2] + " = " + v;
                types.computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2], decl);
            }
        }
        int fields = 0;
        for (var pe : byPkg.entrySet()) {
            StringBuilder sb = new StringBuilder("/* generated by build/android/AndroidPrep.java */\npackage ")
                    .append(pe.getKey()).append(";\n\npublic final class R {\n    private R() {}\n");
            for (var te : pe.getValue().entrySet()) {
                sb.append("    public static final class ").append(te.getKey()).append(" {\n        private ")
                        .append(te.getKey()).append("() {}\n");
                for (String d : te.getValue().values()) { sb.append("        public static final ").append(d).append(";\n"); fields++; }
                sb.append("    }\n");
            }
            sb.append("}\n");
            // The package maps onto directories, so com.example.lib goes to
            // genDir/com/example/lib/R.java.
            Path out = genDir.resolve(pe.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.toString());
        }
        // Written last, only after packaging, the id check and all R classes succeeded.
        Files.writeString(stampFile, stamp);
        log("aapt: " + libs.stream().filter(l -> l.sanRes != null).count() + " AAR res dirs, "
                + pinned.values().stream().mapToInt(Map::size).sum() + " ids pinned from R.java, "
                + byPkg.size() + " library R classes (" + fields + " fields), "
                + (System.currentTimeMillis() - t0) + " ms");
    }

    // --------------------------------------------------------- source subset
    /**
     * mode=sources src=DIR dest=DIR excludes=FILE: mirrors DIR into dest as per-file symbolic links (a copy where
     * links are impossible), leaving out files matched by a line of FILE (java.nio glob relative to src, e.g.
     * com/foo/bar/** or com/foo/Baz.kt; '#' comments). Links keep compiler messages usable: the reported
     * dest/... path opens (and edits) the real file; its relative path and line numbers are those of src.
     */
    static void mirrorSources() throws Exception {
        // Both roots are made absolute so that relativize works and so that each link target f
        // compares equal to what readSymbolicLink returns on the next run.
        Path src = Paths.get(req("src")).toAbsolutePath().normalize(), dest = Paths.get(req("dest")).toAbsolutePath().normalize();
        List<PathMatcher> ex = new ArrayList<>();
        Path exFile = Paths.get(req("excludes"));
        if (Files.exists(exFile))
            for (String line : Files.readAllLines(exFile)) {
                String s = line.replaceAll("#.*", "").trim();
                if (s.isEmpty()) continue;
                if (s.endsWith("/")) s += "**";
                ex.add(FileSystems.getDefault().getPathMatcher("glob:" + s));
            }
        Set<Path> wanted = new HashSet<>();
        int excluded = 0, made = 0, removed = 0;
        try (Stream<Path> s = Files.walk(src)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path rel = src.relativize(f);
                // Excluded files never enter wanted, so a link or copy of them left from an
                // earlier run is deleted by the cleanup pass below.
                if (ex.stream().anyMatch(m -> m.matches(rel))) { excluded++; continue; }
                wanted.add(rel);
                Path d = dest.resolve(rel);
                // A link that already points at the source file is kept as is, which makes reruns
                // cheap.
                if (Files.isSymbolicLink(d) && Files.readSymbolicLink(d).equals(f)) continue;
                // A fallback copy is kept when its modification time equals the source's;
                // COPY_ATTRIBUTES preserves that time, so an unchanged copy matches on the next
                // run.
                if (!Files.isSymbolicLink(d) && Files.isRegularFile(d)
                        && Files.getLastModifiedTime(d).equals(Files.getLastModifiedTime(f))) continue;
                Files.createDirectories(d.getParent());
                // The old entry must go first because createSymbolicLink fails when the target
                // path exists.
                Files.deleteIfExists(d);
                try { Files.createSymbolicLink(d, f); }
                catch (UnsupportedOperationException | IOException e) {
                    // Copying is the fallback where the file system or platform refuses symbolic
                    // links.
                    Files.copy(f, d, StandardCopyOption.COPY_ATTRIBUTES);
                }
                made++;
            }
        }
        // Every non-directory under dest that was not produced from a wanted source is deleted,
        // including links to files since removed from src; emptied directories remain.
        if (Files.exists(dest))
            try (Stream<Path> s = Files.walk(dest)) {
                for (Path d : s.filter(p -> !Files.isDirectory(p)).collect(Collectors.toList()))
                    if (!wanted.contains(dest.relativize(d))) { Files.delete(d); removed++; }
            }
        log("sources: " + wanted.size() + " files in " + dest + " (" + excluded + " excluded by " + exFile.getFileName()
                + "; " + made + " linked, " + removed + " removed)");
    }

    // ------------------------------------------------------------------ AARs
    static class Lib { String name; Path aar, dir, sanRes; String pkg; }

    static Lib unpack(Path aar) throws Exception {
        Lib l = new Lib();
        l.aar = aar;
        String base = aar.getFileName().toString().replaceAll("\\.aar$", "");
        // The six hex chars of the SHA-256 of the absolute path keep AARs with the same file name
        // but different locations apart, e.g. core-1.2.aar becomes core-1.2- followed by six hex
        // chars.
        l.name = base + "-" + sha(aar.toAbsolutePath().toString()).substring(0, 6);
        l.dir = work.resolve("aars").resolve(l.name);
        Path done = l.dir.resolve(".unpacked");
        // Re-unpacks when the marker is missing or older than the AAR file.
        if (!Files.exists(done) || Files.getLastModifiedTime(done).compareTo(Files.getLastModifiedTime(aar)) < 0) {
            deleteTree(l.dir);
            unzip(aar, l.dir, null);
            // The marker is written only after unzip finished, so an interrupted unpack is redone
            // from scratch.
            Files.writeString(done, aar.toString());
        }
        Path m = l.dir.resolve("AndroidManifest.xml");
        if (Files.exists(m)) l.pkg = manifestPackage(m);
        return l;
    }

    static void copyClasses(List<Lib> libs, Path dest, String what) throws Exception {
        Files.createDirectories(dest);
        // Sorted so that the same set of AARs in another order yields the same stamp text.
        String list = libs.stream().map(l -> l.aar.toString()).sorted().collect(Collectors.joining("\n"));
        Path stamp = dest.resolve("META-INF/aar-classes-" + what + ".list");
        // The stamp lives under META-INF inside dest, so cleaning target/classes also forces a
        // recopy.
        if (Files.exists(stamp) && Files.readString(stamp).equals(list)) return;
        if (Files.exists(stamp))
            for (String old : Files.readString(stamp).split("\n")) if (!old.isEmpty()) deleteCopiedClasses(Paths.get(old), dest);
        int n = 0;
        for (Lib l : libs) {
            List<Path> jars = new ArrayList<>();
            if (Files.exists(l.dir.resolve("classes.jar"))) jars.add(l.dir.resolve("classes.jar"));
            Path libsDir = l.dir.resolve("libs");
            if (Files.isDirectory(libsDir))
                try (Stream<Path> s = Files.list(libsDir)) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
            // Copies class files plus Kotlin module metadata and service registrations;
            // multi-release versions and module-info.class are left out. A later jar overwrites an
            // equal name from an earlier one.
            for (Path j : jars) n += unzip(j, dest, name -> (name.endsWith(".class") || (name.startsWith("META-INF/")
                    && (name.endsWith(".kotlin_module") || name.startsWith("META-INF/services/"))))
                    && !name.startsWith("META-INF/versions/") && !name.equals("module-info.class"));
        }
        Files.createDirectories(stamp.getParent());
        Files.writeString(stamp, list);
        log("copied " + n + " files from " + libs.size() + " AARs into " + dest);
    }

    private static void deleteCopiedClasses(Path aar, Path dest) throws Exception {
        String base = aar.getFileName().toString().replaceAll("\\.aar$", "");
        // Rebuilds the directory name exactly as unpack does; deletion relies on that unpacked
        // directory still holding the old jars, and missing jars are skipped.
        Path dir = work.resolve("aars").resolve(base + "-" + sha(aar.toAbsolutePath().toString()).substring(0, 6));
        List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
        Path libsDir = dir.resolve("libs");
        if (Files.isDirectory(libsDir))
            try (Stream<Path> s = Files.list(libsDir)) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        for (Path j : jars) {
            if (!Files.exists(j)) continue;
            try (ZipFile z = new ZipFile(j.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String name = e.getName();
                    // The same selection as in copyClasses, so only files that copyClasses could
                    // have written are deleted.
                    if (e.isDirectory() || !(name.endsWith(".class") || (name.startsWith("META-INF/")
                            && (name.endsWith(".kotlin_module") || name.startsWith("META-INF/services/"))))
                            || name.startsWith("META-INF/versions/") || name.equals("module-info.class")) continue;
                    Path out = dest.resolve(name).normalize();
                    // The normalized path must stay under dest, so an entry such as ../x cannot
                    // delete a file outside it.
                    if (out.startsWith(dest.normalize())) Files.deleteIfExists(out);
                }
            }
        }
    }

    /** aapt v1: "Fraction types not allowed" in <dimen>N%</dimen>, but fine in <item type="dimen">. */
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
    /**
     * Matches both <id name="x"/> and <id name="x"></id>; group 1 is the name.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr((?:\\s+[a-zA-Z:]+=\"[^\"]*\")*?)\\s+format=\"[^\"]*\"((?:\\s+[a-zA-Z:]+=\"[^\"]*\")*)\\s*/>");
    /**
     * DOTALL with a lazy body matches each declare-styleable element separately, even across
     * lines; group 0 is the whole element.
     */
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable\\b[^>]*>(.*?)</declare-styleable>", Pattern.DOTALL);
    /**
     * Group 1 is the attr name; the element ends either self-closed or at its own </attr>, so an
     * enum or flag body is part of the match.
     */
    static final Pattern ATTR_IN_STYLEABLE = Pattern.compile("<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);

    /** aapt2's <macro name="x">value</macro> (e.g. material 1.12): aapt v1 has none, so @macro/x is inlined. */
    static Map<String, String> macros = new TreeMap<>();
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    /**
     * A reference ends at the first character outside letters, digits, '_' and '.'.
     */
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

    /**
     * Two libraries that both define the same enum/flag attr (exoplayer-ui 2.x and media3-ui): aapt v1 says
     * "already defined with incompatible format". The first library in class-path order keeps the definition;
     * the others' copies are dropped (top level) or turned into references (inside a declare-styleable).
     */
    static Map<String, String> enumOwners = new HashMap<>();
    /**
     * The name may not contain ':', so android: attrs never count; only attrs whose body starts
     * with an enum or flag child match.
     */
    static final Pattern ENUM_ATTR = Pattern.compile("<attr\\b[^>]*?name=\"([^\":]+)\"[^>/]*>\\s*<(?:enum|flag)\\b.*?</attr>", Pattern.DOTALL);

    static Map<String, String> collectEnumAttrs(List<Lib> libs) throws Exception {
        // putIfAbsent gives ownership to the first library in list order that defines the name;
        // only values* directories are scanned.
        Map<String, String> m = new HashMap<>();
        for (Lib l : libs) {
            Path res = l.dir.resolve("res");
            if (!Files.isDirectory(res)) continue;
            try (Stream<Path> s = Files.walk(res)) {
                for (Path p : s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                        && f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    Matcher x = ENUM_ATTR.matcher(Files.readString(p, StandardCharsets.UTF_8));
                    while (x.find()) m.putIfAbsent(x.group(1), l.name);
                }
            }
        }
        return m;
    }

    static String dropForeignEnumAttrs(String t, String lib) {
        // First pass: inside each declare-styleable, a foreign enum attr becomes the bare
        // reference <attr name="x"/>, which no longer matches ENUM_ATTR.
        Matcher st = STYLEABLE.matcher(t);
        StringBuilder out = new StringBuilder();
        while (st.find()) {
            Matcher x = ENUM_ATTR.matcher(st.group(0));
            StringBuilder nb = new StringBuilder();
            while (x.find())
                x.appendReplacement(nb, Matcher.quoteReplacement(lib.equals(enumOwners.get(x.group(1))) ? x.group(0) : "<attr name=\"" + x.group(1) + "\"/>"));
            x.appendTail(nb);
            st.appendReplacement(out, Matcher.quoteReplacement(nb.toString()));
        }
        st.appendTail(out);
        // Second pass over the whole text: what still matches is either this library's own
        // definition, kept, or a foreign top-level definition, removed.
        Matcher x = ENUM_ATTR.matcher(out.toString());
        StringBuilder res = new StringBuilder();
        while (x.find())
            x.appendReplacement(res, Matcher.quoteReplacement(lib.equals(enumOwners.get(x.group(1))) ? x.group(0) : ""));
        x.appendTail(res);
        return res.toString();
    }

    static Map<String, String> collectMacros(List<Lib> libs) throws Exception {
        // Unlike enum attrs, a later library's macro of the same name replaces an earlier one.
        Map<String, String> m = new TreeMap<>();
        for (Lib l : libs) {
            Path res = l.dir.resolve("res");
            if (!Files.isDirectory(res)) continue;
            try (Stream<Path> s = Files.walk(res)) {
                for (Path p : s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                        && f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    String t = Files.readString(p, StandardCharsets.UTF_8);
                    if (!t.contains("<macro")) continue;
                    Matcher x = MACRO.matcher(t);
                    while (x.find()) m.put(x.group(1), x.group(2).trim());
                }
            }
        }
        // Ten rounds resolve chains of macros up to ten deep; an undefined name throws at once.
        for (int i = 0; i < 10; i++)      // macros referring to macros
            for (var e : m.entrySet()) e.setValue(expandMacros(e.getValue(), m));
        return m;
    }

    static String expandMacros(String t, Map<String, String> m) {
        // Text without a reference is returned unchanged, which spares the regex on most files.
        if (m.isEmpty() || !t.contains("@macro/")) return t;
        Matcher x = MACRO_REF.matcher(t);
        StringBuilder sb = new StringBuilder();
        while (x.find()) {
            String v = m.get(x.group(1));
            if (v == null) throw new IllegalStateException("undefined @macro/" + x.group(1));
            // Quotes are escaped because an expansion may land inside an XML attribute value;
            // quoteReplacement keeps '$' and '\' literal.
            x.appendReplacement(sb, Matcher.quoteReplacement(v.replace("\"", "&quot;")));
        }
        x.appendTail(sb);
        return sb.toString();
    }

    static void sanitizeRes(Lib l) throws Exception {
        Path res = l.dir.resolve("res");
        if (!Files.isDirectory(res)) return;
        boolean any;
        // An empty res directory is treated like none: sanRes stays null and aapt gets no -S for
        // it.
        try (Stream<Path> s = Files.list(res)) { any = s.findAny().isPresent(); }
        if (!any) return;
        l.sanRes = work.resolve("res").resolve(l.name);
        // The marker sits beside the sanitized tree, as work/res/<name>.done, so deleteTree of
        // sanRes does not remove it.
        Path done = l.sanRes.resolve("../" + l.name + ".done").normalize();
        // The key changes with any macro, any enum ownership or the script itself, so such a
        // change re-sanitizes every library.
        String doneKey = sha(macros + "|" + enumOwners.hashCode() + "|" + (opt.containsKey("script") ? sha(Files.readString(Paths.get(opt.get("script")))) : ""));
        // Also redone when the AAR was unpacked again after the last sanitize, detected by
        // comparing with the .unpacked marker.
        if (Files.exists(done) && Files.readString(done).equals(doneKey)
                && Files.getLastModifiedTime(done).compareTo(Files.getLastModifiedTime(l.dir.resolve(".unpacked"))) >= 0)
            return;
        deleteTree(l.sanRes);
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path out = l.sanRes.resolve(res.relativize(p).toString());
                Files.createDirectories(out.getParent());
                String dir = p.getParent().getFileName().toString();
                if (dir.startsWith("values") && p.toString().endsWith(".xml")) {
                    String t = Files.readString(p, StandardCharsets.UTF_8);
                    // Order matters: macro definitions are removed before expansion so they do not
                    // reach aapt, and duplicate styleable attrs are dropped before enum ownership
                    // is applied.
                    t = ID_TAG.matcher(t).replaceAll("<item type=\"id\" name=\"$1\"/>");
                    t = MACRO.matcher(t).replaceAll("");
                    t = FRACTION_DIMEN.matcher(t).replaceAll("<item name=\"$1\" type=\"dimen\">$2</item>");
                    t = expandMacros(t, macros);
                    t = fixStyleables(t);
                    t = dropForeignEnumAttrs(t, l.name);
                    Files.writeString(out, t, StandardCharsets.UTF_8);
                } else if (p.toString().endsWith(".xml") && !macros.isEmpty()) {
                    String t = Files.readString(p, StandardCharsets.UTF_8);
                    Files.writeString(out, expandMacros(t, macros), StandardCharsets.UTF_8);
                } else {
                    Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Files.writeString(done, doneKey);
    }

    /** aapt v1: no attr twice in one declare-styleable; no format on an android: attr referenced there. */
    static String fixStyleables(String t) {
        // Each styleable is rebuilt separately, so the seen set is reset per element and an attr
        // may still occur in two different styleables.
        Matcher m = STYLEABLE.matcher(t);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String body = m.group(0);
            Set<String> seen = new HashSet<>();
            Matcher a = ATTR_IN_STYLEABLE.matcher(body);
            StringBuilder nb = new StringBuilder();
            while (a.find()) {
                String name = a.group(1), tag = a.group(0);
                // The first occurrence of a name wins; later ones are replaced by nothing.
                if (!seen.add(name)) { a.appendReplacement(nb, ""); continue; }
                // Only self-closing android: references lose their format; one with a body is
                // written unchanged.
                if (name.startsWith("android:") && tag.endsWith("/>"))
                    tag = tag.replaceAll("\\s+format=\"[^\"]*\"", "");
                a.appendReplacement(nb, Matcher.quoteReplacement(tag));
            }
            a.appendTail(nb);
            m.appendReplacement(out, Matcher.quoteReplacement(nb.toString()));
        }
        m.appendTail(out);
        return out.toString();
    }

    /**
     * aapt v1 creates an @+id/x id only when it compiles the file that holds it, so a layout that refers to
     * @id/x before (e.g. material's timepicker layouts) fails; aapt2 does not care. All @+id names of the AARs
     * and the app are therefore declared up front in values/ids-from-xml.xml.
     */
    static void declareLayoutIds(List<Lib> libs, Path appRes, Path valuesDir, Set<String> already) throws Exception {
        // A TreeSet removes duplicates across all trees and keeps the generated file sorted.
        Set<String> ids = new TreeSet<>();
        List<Path> roots = new ArrayList<>();
        // Sanitized library trees are scanned rather than raw ones, so this requires sanitizeRes
        // to have run.
        for (Lib l : libs) if (l.sanRes != null) roots.add(l.sanRes);
        if (Files.isDirectory(appRes)) roots.add(appRes);
        for (Path r : roots)
            try (Stream<Path> s = Files.walk(r)) {
                for (Path p : s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    Matcher m = PLUS_ID.matcher(Files.readString(p, StandardCharsets.UTF_8));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        ids.removeAll(already);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        // The file is rewritten on each run, even with no ids, so it is always a valid resources
        // document.
        Files.writeString(valuesDir.resolve("ids-from-xml.xml"), sb.append("</resources>\n").toString());
    }

    // ------------------------------------------------------- framework stub
    static final Pattern ANDROID_ATTR_USE = Pattern.compile("(?:name=\"android:([A-Za-z0-9_]+)\"|\\bandroid:([A-Za-z0-9_]+)=)");
    static final Pattern ANDROID_REF = Pattern.compile("@\\*?android:([a-z]+)/([A-Za-z0-9_.]+)");

    static Path buildFrameworkStub(List<Lib> libs, Path appRes) throws Exception {
        // names in framework-res.apk
        Path dumpCache = work.resolve("framework-names.txt");
        // The dump of framework names is cached in the work directory and reused whenever the
        // cache file exists.
        Set<String> fw;
        if (Files.exists(dumpCache)) fw = new HashSet<>(Files.readAllLines(dumpCache));
        else {
            fw = new HashSet<>();
            // Lines of aapt dump resources such as "spec resource 0x01010000 android:attr/theme:"
            // become "attr/theme".
            Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+)/(\\S+):");
            for (String line : runOut(List.of(aapt(), "dump", "resources", req("framework")))) {
                Matcher m = spec.matcher(line);
                if (m.find()) fw.add(m.group(1) + "/" + m.group(2));
            }
            Files.write(dumpCache, new TreeSet<>(fw));
        }
        // what the sources use
        Set<String> used = new TreeSet<>();
        // The app manifest is scanned too; Files.walk on a plain file yields just that file.
        List<Path> roots = new ArrayList<>();
        for (Lib l : libs) if (l.sanRes != null) roots.add(l.sanRes);
        if (Files.isDirectory(appRes)) roots.add(appRes);
        roots.add(Paths.get(req("manifest")));
        for (Path r : roots)
            try (Stream<Path> s = Files.walk(r)) {
                for (Path p : s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    String t = Files.readString(p, StandardCharsets.UTF_8);
                    Matcher m = ANDROID_ATTR_USE.matcher(t);
                    while (m.find()) used.add("attr/" + (m.group(1) != null ? m.group(1) : m.group(2)));
                    m = ANDROID_REF.matcher(t);
                    while (m.find()) used.add(m.group(1) + "/" + m.group(2));
                }
            }
        // What remains is used by the XML but absent from framework-res.apk.
        used.removeIf(fw::contains);
        if (used.isEmpty()) return null;
        // real ids from android.R$<type> of the android-all jar (the API the tests run on)
        URLClassLoader cl = new URLClassLoader(new URL[]{Paths.get(req("androidJar")).toUri().toURL()}, null);
        // A parent of null keeps the application class path out, so android.R is looked up in
        // androidJar only.
        StringBuilder pub = new StringBuilder("<resources>\n"), defs = new StringBuilder("<resources>\n");
        List<String> missing = new ArrayList<>();
        for (String u : used) {
            String type = u.substring(0, u.indexOf('/')), name = u.substring(u.indexOf('/') + 1);
            Integer id = null;
            try {
                // initialize=false only reads constants without running static initializers; a
                // missing class or field leaves id null and the name goes to missing.
                Class<?> c = Class.forName("android.R$" + type, false, cl);
                // R field names use '_' for '.', so style Theme.Material is read from field
                // Theme_Material.
                id = c.getField(name.replace('.', '_')).getInt(null);
            } catch (ReflectiveOperationException | LinkageError e) { /* not public in this API either */ }
            if (id == null) { missing.add(u); continue; }
            pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id));
            // The definitions only have to exist so aapt can resolve the names at the pinned ids;
            // their values are fixed placeholders.
            switch (type) {
                case "attr" -> defs.append("  <attr name=\"").append(name)
                        .append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n");
                case "style" -> defs.append("  <style name=\"").append(name).append("\"/>\n");
                case "color" -> defs.append("  <color name=\"").append(name).append("\">#00000000</color>\n");
                case "dimen" -> defs.append("  <dimen name=\"").append(name).append("\">0dp</dimen>\n");
                case "string" -> defs.append("  <string name=\"").append(name).append("\"></string>\n");
                case "integer" -> defs.append("  <integer name=\"").append(name).append("\">0</integer>\n");
                case "bool" -> defs.append("  <bool name=\"").append(name).append("\">false</bool>\n");
                case "id" -> defs.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                case "drawable" -> defs.append("  <drawable name=\"").append(name).append("\">#00000000</drawable>\n");
                // An unsupported type is missing too; its public entry, just appended, is cut off
                // by truncating at the last "  <public".
                default -> { missing.add(u); pub.setLength(pub.lastIndexOf("  <public")); }
            }
        }
        if (!missing.isEmpty()) System.err.println("[android] WARNING framework resources unknown to API 29 and android-all: " + missing);
        pub.append("</resources>\n"); defs.append("</resources>\n");
        Path dir = work.resolve("android-stub");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        // The manifest declares package "android" so the stub's names resolve as
        // android:type/name.
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/public.xml"), pub.toString());
        Files.writeString(dir.resolve("res/values/defs.xml"), defs.toString());
        Path apk = work.resolve("android-stub.apk");
        run(List.of(aapt(), "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()), "aapt (framework stub)");
        log("framework stub for resources newer than framework-res.apk: " + used);
        return apk;
    }

    // ----------------------------------------------------------- public.xml
    static final Pattern R_CLASS = Pattern.compile("^\\s*public\\s+static\\s+(?:final\\s+)?class\\s+(\\w+)");
    /**
     * Accepts decimal or hex values, with or without final; group 1 is the field, group 2 the
     * value text for Integer.decode.
     */
    static final Pattern R_FIELD = Pattern.compile("^\\s*public\\s+static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(-?(?:0x)?[0-9a-fA-F]+)\\s*;");

    static Map<String, Map<String, Integer>> writePublicXml(List<Path> rFiles, String appPackage,
            Map<String, Set<String>> defined, Path valuesDir) throws Exception {
        Map<String, Map<String, Integer>> pinned = new TreeMap<>();
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from the hand-written R.java by build/android/AndroidPrep.java -->\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        List<String> notYet = new ArrayList<>();
        int idsAdded = 0, reserved = 0;
        boolean reserveMissing = Boolean.parseBoolean(opt.getOrDefault("reserveMissing", "true"));
        StringBuilder placeholders = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // aapt v1 aborts ("First type is not attr!") unless type 0x01 is attr. If R.java puts another type
        // there (e.g. anim = 0x7f01....), that type is pinned at a free type id A for aapt, and the APK's
        // type ids 0x01 and A are swapped afterwards (swapTypeIds), so the final ids are R.java's.
        Map<String, Integer> typeIds = new TreeMap<>();
        // First pass records each type's type byte from its first field, e.g. anim = 0x7f010000
        // gives 1; styleable is skipped, its values being attr indexes, not resource ids.
        for (Path rf : rFiles) {
            String type = null;
            for (String line : Files.readAllLines(rf)) {
                Matcher c = R_CLASS.matcher(line);
                if (c.find()) { type = c.group(1); continue; }
                Matcher f = R_FIELD.matcher(line);
                if (f.find() && type != null && !type.equals("styleable"))
                    typeIds.putIfAbsent(type, (Integer.decode(f.group(2)) >> 16) & 0xff);
            }
        }
        // Only a type other than attr sitting at 0x01 needs the swap; attr already at 0x01 keeps
        // swapA at 0.
        String typeAtOne = typeIds.entrySet().stream().filter(e -> e.getValue() == 1 && !e.getKey().equals("attr"))
                .map(Map.Entry::getKey).findFirst().orElse(null);
        swapA = 0;
        if (typeAtOne != null) {
            // If R.java has attr elsewhere, attr's own type id is used, so the two types trade
            // places; otherwise the lowest type id from 2 up that R.java does not use.
            if (typeIds.containsKey("attr")) swapA = typeIds.get("attr");
            else for (int t = 2; t < 0xff && swapA == 0; t++) if (!typeIds.containsValue(t)) swapA = t;
            // Example: anim at 0x01 and attr at 0x03 give swapA 3; aapt is told anim lives at
            // 0x7f03.... and attr at 0x7f01...., and the swap afterwards restores R.java's
            // numbers.
            log("R.java has " + typeAtOne + " at type 0x01: aapt gets it at 0x" + Integer.toHexString(swapA)
                    + ", then types 0x01 and 0x" + Integer.toHexString(swapA) + " are swapped in the APK");
        }
        // Second pass over the same files, now with swapA known, writes public.xml and the pinned
        // map.
        for (Path rf : rFiles) {
            String type = null;
            for (String line : Files.readAllLines(rf)) {
                Matcher c = R_CLASS.matcher(line);
                if (c.find()) { type = c.group(1); continue; }
                Matcher f = R_FIELD.matcher(line);
                if (!f.find() || type == null || type.equals("styleable")) continue;
                int id = Integer.decode(f.group(2));
                String field = f.group(1);
                Set<String> names = defined.getOrDefault(type, Set.of());
                String name = null;
                // A field matches a resource name directly or after '.' becomes '_', so field
                // Theme_App finds style Theme.App.
                if (names.contains(field)) name = field;
                else for (String n : names) if (n.replace('.', '_').equals(field)) { name = n; break; }
                if (type.equals("id")) {
                    // ids from @+id in layouts are created after aapt v1 checks public.xml ("Public symbol
                    // id/x declared here is not defined"), so every pinned id is also declared in ids.xml
                    if (name == null) { name = field; idsAdded++; }
                    ids.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                }
                if (name == null) {
                    // R.java entry without a resource (yet): reserve its id with a placeholder, otherwise aapt
                    // fills the hole with a library resource and R.layout.x would silently inflate e.g. an abc_ layout.
                    // @null makes getString/inflate/getColor... throw Resources.NotFoundException (drawables: null).
                    notYet.add(type + "/" + field);
                    // attrs and plurals are never reserved; with reserveMissing=false nothing is,
                    // and such entries stay unpinned.
                    if (!reserveMissing || type.equals("attr") || type.equals("plurals")) continue;
                    name = field;
                    // Styles and arrays get their own empty element; other types use an item of
                    // that type with @null.
                    if (type.equals("style")) placeholders.append("  <style name=\"").append(name).append("\"/>\n");
                    else if (type.equals("array")) placeholders.append("  <array name=\"").append(name).append("\"/>\n");
                    else placeholders.append("  <item type=\"").append(type).append("\" name=\"").append(name).append("\">@null</item>\n");
                    reserved++;
                }
                // public.xml carries the id as aapt must assign it, swapped when swapA is set,
                // while pinned keeps R.java's value for the later check against swapped-back
                // R.txt.
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name,
                        swapA == 0 ? id : swapTypeId(id, 1, swapA)));
                // Keyed by field name, not resource name, because R.txt also reports underscored
                // names.
                pinned.computeIfAbsent(type, k -> new TreeMap<>()).put(field, id);
            }
        }
        pub.append("</resources>\n"); ids.append("</resources>\n");
        Files.writeString(valuesDir.resolve("public.xml"), pub.toString());
        Files.writeString(valuesDir.resolve("ids.xml"), ids.toString());
        placeholders.append("</resources>\n");
        Files.writeString(valuesDir.resolve("placeholders.xml"), placeholders.toString());
        // At most eight examples are listed so the log line stays short.
        if (!notYet.isEmpty())
            log(notYet.size() + " R.java entries have no resource in src/main/res yet; " + reserved
                    + " reserved with @null placeholders" + (reserved < notYet.size() ? ", the rest not pinned" : "")
                    + ", e.g. " + notYet.subList(0, Math.min(8, notYet.size())));
        if (idsAdded > 0) log(idsAdded + " R.id entries defined in generated ids.xml");
        return pinned;
    }

    /**
     * Group 1 is the element, group 2 its attribute text; only opening tags are matched.
     */
    static final Pattern VALUES_ELEM = Pattern.compile("<(string|color|dimen|integer|bool|style|attr|item|array|string-array|integer-array|plurals|fraction|drawable|declare-styleable)\\b([^>]*)>");
    static final Pattern NAME_ATTR = Pattern.compile("\\bname=\"([^\"]+)\"");
    static final Pattern TYPE_ATTR = Pattern.compile("\\btype=\"([^\"]+)\"");
    static final Pattern PLUS_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");

    static Map<String, Set<String>> definedResources(Path res) throws Exception {
        // No res directory yields an empty map, so nothing of the app counts as defined.
        Map<String, Set<String>> d = new HashMap<>();
        if (!Files.isDirectory(res)) return d;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String dir = p.getParent().getFileName().toString();
                // The type is the directory name before the first qualifier: drawable-hdpi gives
                // drawable, values-v21 gives values.
                String type = dir.contains("-") ? dir.substring(0, dir.indexOf('-')) : dir;
                String file = p.getFileName().toString();
                if (type.equals("values")) {
                    // Comments are removed first so commented-out resources do not count as
                    // defined.
                    String t = Files.readString(p, StandardCharsets.UTF_8).replaceAll("(?s)<!--.*?-->", "");
                    int depth = 0;
                    Matcher m = VALUES_ELEM.matcher(t);
                    while (m.find()) {
                        String el = m.group(1), attrs = m.group(2);
                        Matcher n = NAME_ATTR.matcher(attrs);
                        if (!n.find()) continue;
                        // string-array and integer-array count as array; an item counts under its
                        // type attribute.
                        String rtype = switch (el) {
                            case "string-array", "integer-array" -> "array";
                            case "declare-styleable" -> "styleable";
                            case "item" -> { Matcher ty = TYPE_ATTR.matcher(attrs); yield ty.find() ? ty.group(1) : null; }
                            default -> el;
                        };
                        // Elements with a name but no resource type are skipped, as are android:
                        // attr references, which define nothing.
                        if (rtype == null) continue;          // <item> inside a style or array
                        if (el.equals("attr") && n.group(1).startsWith("android:")) continue;
                        d.computeIfAbsent(rtype, k -> new HashSet<>()).add(n.group(1));
                    }
                } else {
                    // A nine-patch loses ".9.png", so btn.9.png gives btn; other files are cut at
                    // their first dot.
                    String name = file.endsWith(".9.png") ? file.substring(0, file.length() - 6)
                            : file.contains(".") ? file.substring(0, file.indexOf('.')) : file;
                    d.computeIfAbsent(type, k -> new HashSet<>()).add(name);
                }
                // Each XML file, values included, also defines the ids it creates with @+id/.
                if (file.endsWith(".xml")) {
                    Matcher m = PLUS_ID.matcher(Files.readString(p, StandardCharsets.UTF_8));
                    while (m.find()) d.computeIfAbsent("id", k -> new HashSet<>()).add(m.group(1));
                }
            }
        }
        return d;
    }

    // ------------------------------------------------ type id swap (arsc + binary XML)
    static int swapA;

    static int swapTypeId(int id, int a, int b) {
        // Only app package ids (0x7f) are swapped; framework ids pass through.
        if ((id >>> 24) != 0x7f) return id;
        int t = (id >> 16) & 0xff;
        // The mask clears the type byte; example: swapTypeId(0x7f010203, 1, 3) gives 0x7f030203,
        // and 0x7f030203 gives 0x7f010203.
        if (t == a) return (id & 0xff00ffff) | (b << 16);
        if (t == b) return (id & 0xff00ffff) | (a << 16);
        return id;
    }

    static String sortArray(String v) {   // "{ 0x.., 0x.. }" -> ascending (styleables must stay sorted)
        // Braces and spaces are removed first; an empty list such as "{ }" is returned unchanged.
        String inner = v.replaceAll("[{}\\s]", "");
        if (inner.isEmpty()) return v;
        // Example: "{ 0x7f030002, 0x7f010005 }" becomes "{ 0x7f010005, 0x7f030002 }".
        return "{ " + Arrays.stream(inner.split(",")).map(s -> Long.decode(s)).sorted()
                .map(x -> String.format("0x%08x", x)).collect(Collectors.joining(", ")) + " }";
    }

    static void swapTypeIdsInApk(Path apk, int a, int b) throws Exception {
        // The rewritten archive goes to a sibling file and replaces the APK only after every entry
        // was written.
        Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
        int arsc = 0, xml = 0;
        try (ZipFile in = new ZipFile(apk.toFile());
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(tmp)))) {
            for (ZipEntry e : Collections.list(in.entries())) {
                byte[] data;
                try (InputStream is = in.getInputStream(e)) { data = is.readAllBytes(); }
                java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) { patchTable(bb, a, b); arsc++; }
                else if (data.length > 8 && bb.getShort(0) == 0x0003) { patchXml(bb, 0, a, b); xml++; }
                ZipEntry ne = new ZipEntry(e.getName());
                // A stored entry must declare its size, compressed size and CRC before writing;
                // deflated entries are recompressed by the stream.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32(); crc.update(data);
                    ne.setMethod(ZipEntry.STORED); ne.setSize(data.length); ne.setCompressedSize(data.length); ne.setCrc(crc.getValue());
                }
                out.putNextEntry(ne); out.write(data); out.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
        // Exactly one resources.arsc is expected; none means the swap could not have happened.
        if (arsc != 1) throw new IllegalStateException("no resources.arsc in " + apk);
        log("swapped type ids 0x" + Integer.toHexString(a) + "/0x" + Integer.toHexString(b) + " in resources.arsc and " + xml + " binary XML files");
    }

    static void patchValue(java.nio.ByteBuffer bb, int at, int a, int b) {   // Res_value at 'at'
        // A Res_value is size (2), res0 (1), dataType (1), data (4); types 0x01 and 0x02 are
        // reference and attribute, 0x07 and 0x08 their dynamic forms, so only ids are swapped and
        // plain numbers are left alone.
        int dataType = bb.get(at + 3) & 0xff;
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08)
            bb.putInt(at + 4, swapTypeId(bb.getInt(at + 4), a, b));
    }

    static void patchTable(java.nio.ByteBuffer bb, int a, int b) {
        int headerSize = bb.getShort(2) & 0xffff, size = bb.getInt(4);
        // Walks the top-level chunks after the table header by each chunk's size; only the package
        // chunk with id 0x7f is patched.
        for (int pos = headerSize; pos < size; ) {
            int type = bb.getShort(pos) & 0xffff, csize = bb.getInt(pos + 4);
            if (type == 0x0200 && bb.getInt(pos + 8) == 0x7f) patchPackage(bb, pos, a, b);
            pos += csize;
        }
    }

    static void patchPackage(java.nio.ByteBuffer bb, int pkg, int a, int b) {
        int headerSize = bb.getShort(pkg + 2) & 0xffff, size = bb.getInt(pkg + 4);
        // The type strings offset follows the chunk header (8), the package id (4) and the
        // 256-byte UTF-16 name.
        int typeStrings = pkg + bb.getInt(pkg + 8 + 4 + 256);
        // type names: swap the offsets of entries a-1 and b-1 in the type string pool
        int count = bb.getInt(typeStrings + 8), poolHeader = bb.getShort(typeStrings + 2) & 0xffff;
        // Both ids must name existing types, otherwise the offset slots would lie past the pool's
        // offset array.
        if (Math.max(a, b) > count) throw new IllegalStateException("type string pool has only " + count + " types");
        int oa = typeStrings + poolHeader + 4 * (a - 1), ob = typeStrings + poolHeader + 4 * (b - 1);
        int t = bb.getInt(oa); bb.putInt(oa, bb.getInt(ob)); bb.putInt(ob, t);
        for (int pos = pkg + headerSize; pos < pkg + size; ) {
            int type = bb.getShort(pos) & 0xffff, hsize = bb.getShort(pos + 2) & 0xffff, csize = bb.getInt(pos + 4);
            // typeSpec (0x0202) and type (0x0201) chunks carry their type id in the byte right
            // after the chunk header.
            if (type == 0x0202 || type == 0x0201) {           // typeSpec / type: id byte
                int id = bb.get(pos + 8) & 0xff;
                if (id == a) bb.put(pos + 8, (byte) b); else if (id == b) bb.put(pos + 8, (byte) a);
            }
            if (type == 0x0201) {
                // A type chunk header holds id, flags, reserved, entryCount and entriesStart;
                // entry offsets follow the header, with -1 meaning no entry for that index.
                int flags = bb.get(pos + 9) & 0xff, entryCount = bb.getInt(pos + 12), entriesStart = bb.getInt(pos + 16);
                if ((flags & 0x01) != 0) throw new IllegalStateException("sparse type chunk: not produced by aapt v1");
                for (int i = 0; i < entryCount; i++) {
                    int off = bb.getInt(pos + hsize + 4 * i);
                    if (off == -1) continue;
                    int e = pos + entriesStart + off;
                    int esize = bb.getShort(e) & 0xffff, eflags = bb.getShort(e + 2) & 0xffff;
                    // A complex entry (a bag such as a style) has its parent id at +8 and a map
                    // count at +12; each 12-byte map is an attr id followed by a Res_value.
                    if ((eflags & 0x0001) != 0) {              // complex: ResTable_map_entry + ResTable_map[count]
                        bb.putInt(e + 8, swapTypeId(bb.getInt(e + 8), a, b));     // parent
                        int n = bb.getInt(e + 12);
                        for (int m = 0, mp = e + esize; m < n; m++, mp += 12) {
                            bb.putInt(mp, swapTypeId(bb.getInt(mp), a, b));     // name (attr id)
                            patchValue(bb, mp + 4, a, b);
                        }
                    } else {
                        // A simple entry is followed directly by its Res_value.
                        patchValue(bb, e + esize, a, b);
                    }
                }
            }
            pos += csize;
        }
    }

    static void patchXml(java.nio.ByteBuffer bb, int start, int a, int b) {
        int headerSize = bb.getShort(start + 2) & 0xffff, size = bb.getInt(start + 4);
        // Walks the chunks after the XML header by each chunk's size.
        for (int pos = start + headerSize; pos < start + size; ) {
            int type = bb.getShort(pos) & 0xffff, hsize = bb.getShort(pos + 2) & 0xffff, csize = bb.getInt(pos + 4);
            if (type == 0x0180) {                               // resource map: attr ids
                // The resource map lists the attr ids matched to the string pool, one 4-byte id
                // per entry.
                for (int i = pos + hsize; i < pos + csize; i += 4) bb.putInt(i, swapTypeId(bb.getInt(i), a, b));
            } else if (type == 0x0102) {                        // start element: attributes' typed values
                int ext = pos + hsize;
                // After the node header come ns and name (4 each), then the offset, size and count
                // of the attributes at +8, +10 and +12.
                int attrStart = bb.getShort(ext + 8) & 0xffff, attrSize = bb.getShort(ext + 10) & 0xffff, n = bb.getShort(ext + 12) & 0xffff;
                // In each attribute, ns, name and raw value (4 each) precede the typed Res_value,
                // hence +12.
                for (int i = 0; i < n; i++) patchValue(bb, ext + attrStart + i * attrSize + 12, a, b);
            } else if (type == 0x0104) {                        // CDATA
                // The CDATA extension holds a string reference (4) and then its typed value.
                patchValue(bb, pos + hsize + 4, a, b);
            }
            pos += csize;
        }
    }

    // ---------------------------------------------------------------- utils
    static String req(String k) {
        String v = opt.get(k);
        // A blank value counts as missing, so "key=" fails just like an absent key.
        if (v == null || v.isBlank()) throw new IllegalArgumentException("missing argument " + k + "=...");
        return v;
    }

    /**
     * Without an aapt option the aapt on the PATH is run.
     */
    static String aapt() { return opt.getOrDefault("aapt", "aapt"); }

    static void log(String s) { System.out.println("[android] " + s); }

    static List<Path> readList(String file) throws IOException {
        // The file holds one line of paths split by the platform path separator, ':' on Unix; an
        // empty file gives no AARs.
        String t = Files.readString(Paths.get(file)).trim();
        if (t.isEmpty()) return List.of();
        return Arrays.stream(t.split(File.pathSeparator)).map(String::trim).filter(s -> !s.isEmpty())
                .map(Paths::get).collect(Collectors.toList());
    }

    static final Pattern PKG = Pattern.compile("<manifest\\b[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL);

    static String manifestPackage(Path m) throws IOException {
        Matcher x = PKG.matcher(Files.readString(m, StandardCharsets.UTF_8));
        // The first package attribute of the manifest element is returned, or null when there is
        // none.
        return x.find() ? x.group(1) : null;
    }

    static int unzip(Path zip, Path dest, java.util.function.Predicate<String> filter) throws IOException {
        int n = 0;
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                // A null filter extracts every file entry; directory entries are never written,
                // their paths come from createDirectories.
                if (e.isDirectory() || (filter != null && !filter.test(e.getName()))) continue;
                Path out = dest.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dest, such as ../x, aborts the whole
                // extraction.
                if (!out.startsWith(dest.normalize())) throw new IOException("bad entry " + e.getName());
                Files.createDirectories(out.getParent());
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
                n++;
            }
        }
        return n;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when deleted.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }

    static String fingerprint(List<Path> aars, Path manifest, Path res, List<Path> rFiles) throws Exception {
        StringBuilder sb = new StringBuilder();
        List<Path> files = new ArrayList<>(aars);
        files.add(manifest);
        files.addAll(rFiles);
        files.add(Paths.get(req("framework")));
        if (opt.containsKey("script")) files.add(Paths.get(opt.get("script")));
        // Every file and directory of the res tree is listed, so adding, removing or renaming a
        // resource changes the fingerprint.
        if (Files.isDirectory(res)) try (Stream<Path> s = Files.walk(res)) { s.forEach(files::add); }
        if (opt.containsKey("assets") && Files.isDirectory(Paths.get(opt.get("assets"))))
            try (Stream<Path> s = Files.walk(Paths.get(opt.get("assets")))) { s.forEach(files::add); }
        for (Path f : files) {
            sb.append(f).append('@');
            // Each entry is path@mtime:size, with size 0 for directories; a missing file
            // contributes its path only.
            if (Files.exists(f)) sb.append(Files.getLastModifiedTime(f).toMillis()).append(':').append(Files.isDirectory(f) ? 0 : Files.size(f));
            sb.append('\n');
        }
        return sha(sb.toString());
    }

    static String sha(String s) throws Exception {
        // Returns the 64-character lower-case hex SHA-256 of the UTF-8 bytes.
        byte[] h = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : h) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static Process start(List<String> cmd) throws IOException {
        try {
            // stderr is merged into stdout so one reader sees all output and the child cannot
            // block on a full unread pipe.
            return new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new IOException("cannot run " + cmd.get(0) + ": install the Debian packages 'aapt' and "
                    + "'android-framework-res' (apt-get update && apt-get install -y aapt android-framework-res)", e);
        }
    }

    static void run(List<String> cmd, String what) throws Exception {
        if (verbose) log(String.join(" ", cmd));
        Process p = start(cmd);
        // All output is read before waitFor; otherwise a chatty aapt could fill the pipe and both
        // processes would wait forever.
        List<String> out = new BufferedReader(new InputStreamReader(p.getInputStream())).lines().collect(Collectors.toList());
        int rc = p.waitFor();
        int stubWarnings = 0;
        for (String l : out) {
            // ResTable warnings caused by the framework stub's larger attr table: harmless
            if (l.contains("entry count inconsistent") || l.contains("is beyond type entryCount")
                    || l.contains("is larger than entry count")) continue;
            // the stub's attr bags cannot be read by aapt, so it stores such values (e.g. android:lStar="50")
            // untyped; TypedArray.getFloat still parses them
            if (l.contains("Package not found for resource #0101")) { stubWarnings++; continue; }
            System.out.println("  " + l);
        }
        // The count is only logged with verbose; the suppressed lines themselves are never
        // printed.
        if (stubWarnings > 0 && verbose) log(stubWarnings + " values of framework-stub attributes stored untyped");
        // The exit code decides failure, so warnings printed above never stop the build by
        // themselves.
        if (rc != 0) throw new IllegalStateException(what + " failed with exit code " + rc);
    }

    static List<String> runOut(List<String> cmd) throws Exception {
        Process p = start(cmd);
        List<String> out = new BufferedReader(new InputStreamReader(p.getInputStream())).lines().collect(Collectors.toList());
        // Unlike run, output is returned instead of printed, and on failure it goes into the
        // exception message.
        if (p.waitFor() != 0) throw new IllegalStateException(cmd + " failed: " + out);
        return out;
    }
}
