// Stand-in for Anuke's Arc UI framework (not served by Maven Central): file handle over java.io.File, written from how ArcTools calls it.
package arc.files;

import arc.func.Cons;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Fi {
    public final File file;

    public Fi(String path) {
        this(new File(path));
    }

    public Fi(File file) {
        this.file = file;
    }

    public Fi child(String name) {
        return new Fi(new File(file, name));
    }

    public String name() {
        return file.getName();
    }

    public String path() {
        return file.getPath().replace('\\', '/');
    }

    /** Text after the last '.', or "" when there is none. */
    public String extension() {
        String name = name();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public boolean extEquals(String extension) {
        return extension().equalsIgnoreCase(extension);
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public long lastModified() {
        return file.lastModified();
    }

    /** The children of a directory; empty for a plain or missing file. */
    public Fi[] list() {
        File[] children = file.listFiles();
        if (children == null) return new Fi[0];
        Fi[] out = new Fi[children.length];
        for (int i = 0; i < children.length; i++) out[i] = new Fi(children[i]);
        return out;
    }

    /** Calls cons for every plain file in this directory tree, or for this file itself. */
    public void walk(Cons<Fi> cons) {
        if (isDirectory()) {
            for (Fi child : list()) child.walk(cons);
        } else if (exists()) {
            cons.get(this);
        }
    }

    public boolean mkdirs() {
        return file.mkdirs();
    }

    public String readString() {
        try {
            return Files.readString(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Error reading file: " + this, e);
        }
    }

    /** Replaces the file's contents, creating missing parent directories. */
    public void writeString(String text) {
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Error writing file: " + this, e);
        }
    }

    public boolean delete() {
        return file.delete();
    }

    /** Deletes this file or directory with everything inside it. */
    public boolean deleteDirectory() {
        // A link is removed itself; what it points to is left alone.
        if (!Files.isSymbolicLink(file.toPath())) {
            for (Fi child : list()) child.deleteDirectory();
        }
        return file.delete();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Fi other && file.getAbsoluteFile().toPath().normalize().equals(other.file.getAbsoluteFile().toPath().normalize());
    }

    @Override
    public int hashCode() {
        return file.getAbsoluteFile().toPath().normalize().hashCode();
    }

    @Override
    public String toString() {
        return path();
    }
}
