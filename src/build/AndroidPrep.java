import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper, run by exec-maven-plugin with the JDK's single-file source launcher (java AndroidPrep.java ...).
 * Maven resolves the AARs (maven-dependency-plugin:copy-dependencies); it can neither unpack them (no "aar"
 * unarchiver) nor put them on a class path, so this:
 *  1. explodes every AAR (res/, AndroidManifest.xml, R.txt) into --work/<artifact>/,
 *  2. extracts each AAR's classes.jar (and libs/*.jar) into --classes (main AARs) or --test-classes (test AARs),
 *     i.e. into Maven's own output directories, which every compile/test class path already contains,
 *  3. runs Debian's aapt once over the app res + all AAR res, linking against framework-res.apk (API 29):
 *     R.java for the manifest package, for --extra-packages and for every AAR package that has resources,
 *     and the binary resource APK that Robolectric loads (test_config.properties: android_resource_apk).
 * Options are --key value pairs (see the pom). A non-zero exit fails the Maven build.
 */
public class AndroidPrep {
  static final Pattern PACKAGE = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL);

  public static void main(String[] args) throws Exception {
    Map<String, String> o = new HashMap<>();
    for (int i = 0; i + 1 < args.length; i += 2) o.put(args[i].replaceFirst("^--", ""), args[i + 1]);
    Path work = Paths.get(o.get("work"));
    Path gen = Paths.get(o.get("gen"));
    Path apk = Paths.get(o.get("apk"));

    List<String> resArgs = new ArrayList<>();
    Set<String> packages = new LinkedHashSet<>();
    for (String p : o.getOrDefault("extra-packages", "").split("[:,]")) if (!p.isBlank()) packages.add(p.trim());

    List<Path> mainAars = listAars(Paths.get(o.get("aars")));
    for (Path aar : mainAars) {
      Path dir = work.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
      explode(aar, dir, Paths.get(o.get("classes")));
      Path res = dir.resolve("res");
      Path rtxt = dir.resolve("R.txt");
      boolean hasRes = Files.isDirectory(res) && Files.list(res).findAny().isPresent();
      boolean hasSymbols = Files.exists(rtxt) && Files.size(rtxt) > 0;
      if (hasRes) { resArgs.add("-S"); resArgs.add(res.toString()); }
      if (hasRes || hasSymbols) {            // its classes may use its own R class (e.g. androidx.appcompat.R$styleable)
        Matcher m = PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
        if (m.find()) packages.add(m.group(1));
      }
    }
    List<Path> testAars = o.containsKey("test-aars") ? listAars(Paths.get(o.get("test-aars"))) : List.of();
    for (Path aar : testAars) {
      explode(aar, work.resolve("test").resolve(aar.getFileName().toString().replaceFirst("\\.aar$", "")),
          Paths.get(o.get("test-classes")));
    }
    System.out.println("[android-prep] unpacked " + mainAars.size() + " main + " + testAars.size() + " test AARs");

    Files.createDirectories(gen);
    Files.createDirectories(apk.toAbsolutePath().getParent());
    List<String> cmd = new ArrayList<>(List.of(o.getOrDefault("aapt", "aapt"), "package", "-f", "-m", "--auto-add-overlay",
        "-M", o.get("manifest"), "-I", o.get("framework"), "-J", gen.toString(), "-F", apk.toString()));
    // app res first = highest priority (':'-separated: the app's, then the stand-ins'), then the AARs' (overlays)
    for (String r : o.get("res").split(":")) if (Files.isDirectory(Paths.get(r))) { cmd.add("-S"); cmd.add(r); }
    cmd.addAll(resArgs);
    if (o.containsKey("assets") && Files.isDirectory(Paths.get(o.get("assets")))) { cmd.add("-A"); cmd.add(o.get("assets")); }
    if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
    System.out.println("[android-prep] aapt: " + resArgs.size() / 2 + " AAR res dirs; R classes also for " + packages);
    if (Boolean.parseBoolean(o.getOrDefault("verbose", "false"))) System.out.println("[android-prep] " + String.join(" ", cmd));
    Process p;
    try {
      p = new ProcessBuilder(cmd).inheritIO().start();
    } catch (IOException e) {
      System.err.println("[android-prep] cannot run " + cmd.get(0) + " (Debian: apt-get install -y aapt android-framework-res): " + e.getMessage());
      System.exit(127);
      return;
    }
    int rc = p.waitFor();
    if (rc != 0) { System.err.println("[android-prep] aapt failed (exit " + rc + "): " + String.join(" ", cmd)); System.exit(rc); }
  }

  static List<Path> listAars(Path root) throws IOException {
    if (!Files.isDirectory(root)) return List.of();
    try (Stream<Path> s = Files.walk(root)) {
      return s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
    }
  }

  /** res/**, AndroidManifest.xml, R.txt -> dir (cleaned first); classes.jar and libs/*.jar contents -> classesOut. */
  static void explode(Path aar, Path dir, Path classesOut) throws IOException {
    deleteTree(dir);
    try (ZipFile zip = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(zip.entries())) {
        String n = e.getName();
        if (e.isDirectory()) continue;
        if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
          try (InputStream in = zip.getInputStream(e)) { copy(in, safe(dir, n)); }
        } else if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
          try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
            for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
              String cn = c.getName();
              if (c.isDirectory() || cn.equals("META-INF/MANIFEST.MF") || cn.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
              copy(jar, safe(classesOut, cn));
            }
          }
        }
      }
    }
  }

  static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (Stream<Path> s = Files.walk(dir)) {
      for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
  }

  static Path safe(Path root, String name) {
    Path p = root.resolve(name).normalize();
    if (!p.startsWith(root.normalize())) throw new IllegalArgumentException("bad zip entry " + name);
    return p;
  }

  static void copy(InputStream in, Path to) throws IOException {
    Files.createDirectories(to.getParent());
    Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
  }
}
