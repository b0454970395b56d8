// Build step: rewrites a jar's classes from the old support-library names to the AndroidX ones
// (what Android's Jetifier does at build time), for AARs still built against android.support.
// Usage: java tools/Jetify.java <jar> (rewritten in place).

import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

public class Jetify {
    /**
     * Pairs run in order, so a specific prefix must come before its package prefix:
     * "android/support/v4/view/ViewPager" becomes "androidx/viewpager/widget/ViewPager" first, and
     * the later "v4/view/" pair no longer matches it.
     */
    static final String[][] NAMES = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/app/", "androidx/fragment/app/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    public static void main(String[] args) throws IOException {
        Path jar = Paths.get(args[0]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            // Each entry is written as a new entry that keeps only the name, so time, size and
            // method of the old entry are not carried over.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                zip.putNextEntry(new ZipEntry(e.getName()));
                zip.write(e.getName().endsWith(".class") ? rewrite(bytes) : bytes);
            }
        }
        // The new jar is built fully in memory and written only after the input is closed, since
        // the same path is both read and overwritten.
        Files.write(jar, out.toByteArray());
    }

    /** Copies a class file, renaming inside its constant pool's UTF-8 entries (names, descriptors, strings). */
    static byte[] rewrite(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // The magic number and the minor and major versions are copied unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The count is one more than the number of entries, because the pool is indexed from 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // The data streams read and write the same length-prefixed modified UTF-8 that
                // class files use.
                case 1: out.writeUTF(rename(in.readUTF())); break;
                // Long and double constants take two pool slots, so the index skips one.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                default: out.writeShort(in.readUnsignedShort()); break; // 7, 8, 16, 19, 20
            }
        }
        // The remainder of the class refers to the pool only by index, and the entry count is
        // unchanged, so it is copied byte for byte.
        in.transferTo(out);
        return buffer.toByteArray();
    }

    static String rename(String s) {
        for (String[] n : NAMES) {
            // Each pair is applied to slash names (internal names, descriptors) and to dotted
            // names (string constants), e.g. "Landroid/support/v4/app/Fragment;" becomes
            // "Landroidx/fragment/app/Fragment;".
            s = s.replace(n[0], n[1]).replace(n[0].replace('/', '.'), n[1].replace('/', '.'));
        }
        return s;
    }
}
