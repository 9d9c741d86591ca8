// Stand-in for Anuke's Arc UI framework (not served by Maven Central): persistent key-value settings, written from how ArcTools calls it.
// Values live in <data directory>/settings.json, rewritten on every put, so they survive a restart.
package arc;

import arc.files.Fi;
import arc.struct.ObjectMap;
import arc.util.serialization.Jval;

public class Settings {
    private final Jval values = Jval.newObject();
    private Fi dataDirectory;

    public void setDataDirectory(Fi directory) {
        dataDirectory = directory;
    }

    public Fi getDataDirectory() {
        return dataDirectory;
    }

    /** Reads the values saved in the data directory, if any. */
    public void load() {
        Fi file = file();
        if (!file.exists()) return;
        for (ObjectMap.Entry<String, Jval> entry : Jval.read(file.readString()).asObject()) {
            values.put(entry.key, entry.value);
        }
    }

    /** Stores a Boolean or Integer as such, anything else by its toString, and saves the file. */
    public void put(String key, Object value) {
        if (value instanceof Boolean b) values.put(key, b);
        else if (value instanceof Integer i) values.put(key, i);
        else values.put(key, String.valueOf(value));
        file().writeString(values.toString(Jval.Jformat.formatted));
    }

    public boolean getBool(String key, boolean fallback) {
        return values.getBool(key, fallback);
    }

    public int getInt(String key, int fallback) {
        return values.getInt(key, fallback);
    }

    public String getString(String key, String fallback) {
        return values.has(key) ? values.getString(key) : fallback;
    }

    private Fi file() {
        if (dataDirectory == null) throw new IllegalStateException("Settings data directory is not set");
        return dataDirectory.child("settings.json");
    }
}
