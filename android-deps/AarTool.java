// Build helper: Maven cannot put an AAR's classes on a class path, and has no aapt step.
// "unpack": extracts classes.jar and libs/*.jar of each AAR into one class folder, and each
// AAR's res/ (with its package name) for aapt.
// "aapt": runs Debian's aapt over the library's res/ and the AARs' res/ to make R and the
// resource APK, and writes Robolectric's test_config.properties.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Each piece of this helper talks to the others through the file system: "unpack" writes folders
 * and a packages.txt, and "aapt" later reads them back.
 */
public class AarTool {
    public static void main(String[] args) throws Exception {
        // Anything other than "unpack" runs aapt(), which reads its paths from args[1] onward
        // because args[0] still holds the mode word.
        if (args[0].equals("unpack")) unpack(args[1], Paths.get(args[2]), Paths.get(args[3]));
        else aapt(args);
    }

    static void unpack(String classpath, Path classes, Path resOut) throws Exception {
        Files.createDirectories(classes);
        Files.createDirectories(resOut);
        // Service files with the same name from different jars are merged here instead of
        // overwriting each other, and the TreeMap writes them out in sorted name order.
        Map<String, StringBuilder> services = new TreeMap<>();
        List<String> packages = new ArrayList<>();
        for (String aar : classpath.split(File.pathSeparator)) {
            // Only AAR entries of the class path are opened; every other entry is skipped.
            if (!aar.endsWith(".aar")) continue;
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                            extractJar(jar, classes, services);
                        }
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        // Resources land in resOut/<aar name>/res/..., the exact folder that
                        // aapt() rebuilds from the first word of each packages.txt line.
                        Path out = resOut.resolve(name).resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        // Only files under values folders (res/values, res/values-de, ...) are
                        // rewritten; other resources are copied byte for byte.
                        if (n.startsWith("res/values")) data = fixValues(new String(data, "UTF-8")).getBytes("UTF-8");
                        Files.write(out, data);
                    } else if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                        // An AAR is listed only if its manifest has a package attribute and it
                        // holds at least one resource file, so aapt() never gets an -S folder that
                        // was not written.
                        if (m.find() && hasRes(zip)) packages.add(name + " " + m.group(1));
                    }
                }
            }
        }
        // Merged service files are written only after every AAR is read, so each one holds the
        // lines from all jars.
        for (Map.Entry<String, StringBuilder> s : services.entrySet()) {
            Path out = classes.resolve(s.getKey());
            Files.createDirectories(out.getParent());
            Files.writeString(out, s.getValue());
        }
        // Each line is "<aar name> <package>", split on the space by aapt().
        Files.write(resOut.resolve("packages.txt"), packages);
    }

    static boolean hasRes(ZipFile zip) {
        return Collections.list(zip.entries()).stream().anyMatch(e -> e.getName().startsWith("res/") && !e.isDirectory());
    }

    static void extractJar(ZipInputStream jar, Path classes, Map<String, StringBuilder> services) throws IOException {
        // A ZipInputStream read returns end of stream at the end of the current entry, so
        // readAllBytes takes only this entry.
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory()) continue;
            String n = e.getName();
            byte[] data = jar.readAllBytes();
            if (n.startsWith("META-INF/services/")) {
                // The added newline keeps the last line of one jar's file from joining the first
                // line of the next.
                services.computeIfAbsent(n, k -> new StringBuilder()).append(new String(data, "UTF-8")).append('\n');
                continue;
            }
            // Signatures and other META-INF files are dropped; .kotlin_module files are kept
            // because the Kotlin compiler reads them from the class path.
            if (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module")) continue;
            Path out = classes.resolve(n);
            Files.createDirectories(out.getParent());
            // A class at the same path in a later jar overwrites the earlier copy.
            Files.write(out, data);
        }
    }

    // aapt1 rejects the AAR shorthand <id name="x"/>; a style "A.B" whose "A" is not defined
    // here gets an explicit empty parent.
    static String fixValues(String xml) {
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // The greedy group stops at the last dot, so a style named "Widget.Foo.Bar" with no parent
        // attribute gets group 1 "Widget.Foo".
        Matcher m = Pattern.compile("<style name=\"([^\"]+)\\.[^\".]+\"(?![^>]*parent=)").matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // The parent is looked for only as text in this same file, so a parent defined in
            // another values file still gets parent="".
            boolean parentHere = xml.contains("<style name=\"" + m.group(1) + "\"");
            // quoteReplacement keeps a "$" or "\" in the matched tag from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(0) + (parentHere ? "" : " parent=\"\"")));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // aapt <aapt-res dir> <manifest> <res dir> <platform jar> <gen dir> <apk> <test config dir>
    static void aapt(String[] a) throws Exception {
        Path resOut = Paths.get(a[1]);
        // The library's own res folder is passed first, and the AAR folders are added after it.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "-M", a[2], "-I", a[4], "-J", a[5], "-F", a[6], "-S", a[3]));
        List<String> pkgs = new ArrayList<>();
        for (String line : Files.readAllLines(resOut.resolve("packages.txt"))) {
            String[] p = line.split(" ");
            cmd.add("-S");
            cmd.add(resOut.resolve(p[0]).resolve("res").toString());
            // Two AARs with the same package add both res folders but only one package name.
            if (!pkgs.contains(p[1])) pkgs.add(p[1]);
        }
        cmd.add("--extra-packages");
        // --extra-packages asks aapt for an R class in each AAR package as well as in the
        // manifest's package.
        cmd.add(String.join(":", pkgs));
        Files.createDirectories(Paths.get(a[5]));
        Files.createDirectories(Paths.get(a[6]).getParent());
        // inheritIO sends aapt's messages straight to the build's console.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Path cfg = Paths.get(a[7], "com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // Robolectric reads com/android/tools/test_config.properties from the class path. Absolute
        // paths keep it working whatever the working directory is.
        Files.writeString(cfg, "android_merged_manifest=" + Paths.get(a[2]).toAbsolutePath()
                + "\nandroid_resource_apk=" + Paths.get(a[6]).toAbsolutePath()
                + "\nandroid_custom_package=cz.zendavan.sdk\n");
    }
}
