package com.jalvalix;

/**
 * The test JVM's system class loader. android-all is on the test class path only for compiling and
 * for Robolectric, which runs it instrumented in its sandbox. Libraries that probe for Android
 * through the system class loader (RxJava's PlatformDependent asks it for android.os.Build$VERSION)
 * would get the uninstrumented class, whose static init calls a native method that isn't there and
 * fails; here, as on a plain JVM, that probe finds no Android.
 */
public class HostClassLoader extends ClassLoader {

    public HostClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.startsWith("android.os.Build")) {
            throw new ClassNotFoundException(name);
        }
        return super.loadClass(name, resolve);
    }
}
