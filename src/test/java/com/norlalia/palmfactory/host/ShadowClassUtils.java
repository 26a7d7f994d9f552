/*
 * Lists the classes directly inside a package by asking the class loader for every class path root
 * holding the package's path. For each root it reads jar entries or lists directory files, turning
 * each class file found into a fully qualified name. All roots feed one set, so a name found under
 * several roots appears once. The Context argument is not read.
 */
package com.norlalia.palmfactory.host;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The host's part of ARouter under Robolectric. On a device ARouter lists its generated classes
 * (route groups, providers, interceptors) by scanning the app's dex files; here the same classes
 * are listed from the class path, directories and jars alike.
 */
@Implements(ClassUtils.class)
public class ShadowClassUtils {

    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws IOException {
        Set<String> names = new HashSet<>();
        String path = packageName.replace('.', '/');
        // Each root is one place the package lives, so a package split between a classes directory
        // and a jar yields two URLs.
        Enumeration<URL> roots = ShadowClassUtils.class.getClassLoader().getResources(path);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("jar".equals(root.getProtocol())) {
                JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    String name = e.nextElement().getName();
                    // Only direct members count: for path a/b, "a/b/C.class" passes, but
                    // "a/b/c/D.class" has a slash after "a/b/" and is skipped.
                    if (name.startsWith(path + "/") && name.endsWith(".class") && name.indexOf('/', path.length() + 1) < 0) {
                        // Drops the six characters of ".class" and turns slashes into dots, so
                        // "a/b/C.class" becomes "a.b.C".
                        names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                    }
                }
            } else {
                File[] files;
                try {
                    files = new File(root.toURI()).listFiles();
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
                // listFiles returns null for a root that is not a readable directory, and that
                // root then adds nothing; subdirectories are not entered, matching the jar branch.
                for (File f : files == null ? new File[0] : files) {
                    if (f.getName().endsWith(".class")) {
                        names.add(packageName + "." + f.getName().substring(0, f.getName().length() - 6));
                    }
                }
            }
        }
        return names;
    }
}
