/*
 * Builds the skin APK the plugin tests load, by writing a manifest, resources and assets into a
 * temporary folder and running aapt, keytool and jarsigner on it. get caches the result in a
 * static field and is synchronized, so every caller in the process shares one APK and one
 * certificate hash. The manifest's versionCode 3 and versionName 3.0 and the resource entries here
 * are the values the skin tests assert against.
 */
package com.netease.ntunisdk.ngplugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/** Builds (once) a small signed skin APK with aapt, keytool and jarsigner. */
public final class SkinApk {
    /**
     * Set only after every build step succeeds, so a failed build leaves it null and the next get
     * tries again.
     */
    static File apk;
    /** MD5 of the signing certificate, lowercase hex. */
    static String certMd5;

    private SkinApk() {
    }

    public static synchronized File get() throws Exception {
        if (apk != null) {
            return apk;
        }
        // A new temporary folder per build; each tool runs with it as working directory and uses
        // relative names in it.
        File dir = Files.createTempDirectory("skin").toFile();
        write(dir, "AndroidManifest.xml", "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.netease.eve.en.skin\" android:versionCode=\"3\" android:versionName=\"3.0\">"
                // a manifest entry larger than one 2048-byte read
                + "<application><meta-data android:name=\"padding\" android:value=\"" + "x".repeat(3000) + "\"/></application></manifest>");
        write(dir, "res/values/skin.xml", "<resources><item type=\"id\" name=\"a_skin_only\"/><item type=\"id\" name=\"myet\"/>"
                + "<string name=\"app_name\">Skin Client</string>"
                + "<dimen name=\"compat_button_inset_horizontal_material\">24px</dimen>"
                + "<drawable name=\"ic_launcher\">#ffff0000</drawable>"
                // a string of its own at the id the host gives R.string.confirm
                + "<string name=\"skin_tip\">Skin tip</string><public type=\"string\" name=\"skin_tip\" id=\"0x7f0b0002\"/></resources>");
        // This French app_name is what lookups return once the plugin language is fr.
        write(dir, "res/values-fr/skin.xml", "<resources><string name=\"app_name\">Client habillé</string></resources>");
        // The font and sound assets hold a few bytes of text; the skin lookups only need them
        // present at these paths.
        write(dir, "assets/fonts/font.ttf", "font");
        write(dir, "assets/sounds/confirm.ogg", "OggS");
        String bin = System.getProperty("java.home") + "/bin/";
        // aapt resolves the android: attributes against the framework resources at this fixed
        // path, without which packaging fails.
        run(dir, "aapt", "package", "-f", "-M", "AndroidManifest.xml", "-S", "res", "-A", "assets",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", "unsigned.apk");
        // Store and key share one password, which the jarsigner and export steps repeat.
        run(dir, bin + "keytool", "-genkeypair", "-keystore", "ks", "-storepass", "skinpass", "-keypass", "skinpass",
                "-alias", "skin", "-dname", "CN=skin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365");
        run(dir, bin + "jarsigner", "-keystore", "ks", "-storepass", "skinpass", "-signedjar", "skin.apk", "unsigned.apk", "skin");
        StringBuilder md5 = new StringBuilder();
        // keytool -exportcert writes the certificate in binary DER form to stdout, which run
        // returns, and the MD5 is taken over those bytes.
        for (byte b : MessageDigest.getInstance("MD5").digest(run(dir, bin + "keytool", "-exportcert", "-keystore", "ks",
                "-storepass", "skinpass", "-alias", "skin"))) {
            // Two lowercase hex digits per byte, so a byte of 10 gives 0a and the 16-byte digest
            // gives 32 characters.
            md5.append(String.format("%02x", b));
        }
        certMd5 = md5.toString();
        apk = new File(dir, "skin.apk");
        return apk;
    }

    private static void write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        // Creates folders such as res/values-fr before writing into them.
        f.getParentFile().mkdirs();
        // UTF-8 keeps the accented French text intact for aapt.
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] run(File dir, String... cmd) throws Exception {
        // Standard error is discarded, so only stdout is collected.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            // Stdout is read to the end before waitFor, so a tool writing much output cannot stall
            // on a full pipe.
            in.transferTo(out);
        }
        // A nonzero exit ends the build with the failing command line in the message.
        if (p.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", cmd) + " failed");
        }
        return out.toByteArray();
    }
}
