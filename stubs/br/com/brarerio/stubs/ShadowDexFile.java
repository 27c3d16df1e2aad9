/*
 * Host stand-in, not part of Sarue: a Robolectric shadow of dalvik.system.DexFile. Robolectric
 * cannot list the classes of a dex, so entries() lists the classes found under the class-path
 * directories instead (target/classes and target/test-classes under Maven).
 */
package br.com.brarerio.stubs;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected Enumeration<String> entries() {
        List<String> classNames = new ArrayList<>();
        // Unlike DexFile, which lists the classes of its own file, every instance here gives the
        // same names, and jars on the class path are skipped.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File directory = new File(entry);
            if (directory.isDirectory()) {
                collect(directory, "", classNames);
            }
        }
        return Collections.enumeration(classNames);
    }

    private static void collect(File directory, String packagePrefix, List<String> classNames) {
        for (File file : directory.listFiles()) {
            String name = file.getName();
            if (file.isDirectory()) {
                collect(file, packagePrefix + name + ".", classNames);
            } else if (name.endsWith(".class")) {
                classNames.add(packagePrefix + name.substring(0, name.length() - ".class".length()));
            }
        }
    }
}
