/*
 * Keeps the tester's data under one directory: timestamp-named history folders, bookmark files, a
 * tree of startup scripts, and two JSON objects that save writes back together. One holds
 * settings; the other holds entries keyed by bookmark name, which move or go away with their
 * bookmark. Recording code creates a history folder and then deletes the oldest folders beyond the
 * configured maximum.
 */
package com.github.renvevik.arctools.inspect;

import arc.files.Fi;
import arc.util.serialization.Jval;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class TesterFiles {
    final Fi directory, history, bookmarks, startup;
    final Jval settings, execution;
    private long lastRecord;
    TesterFiles(Fi directory) {
        this.directory = directory;
        history = directory.child("historical record");
        bookmarks = directory.child("bookmarks");
        startup = directory.child("startup");
        history.mkdirs();
        bookmarks.mkdirs();
        startup.mkdirs();
        // A missing file starts as an empty object; save writes both files back.
        settings = read(directory.child("settings.json"));
        execution = read(directory.child("execution_js.json"));
    }
    private static Jval read(Fi file) {
        return file.exists() ? Jval.read(file.readString()) : Jval.newObject();
    }
    boolean enabled(String key) {
        // Unset keys default to true only for wrap_ref and capture_logger.
        return settings.getBool(key, key.equals("wrap_ref") || key.equals("capture_logger"));
    }
    void setting(String key, boolean value) {
        settings.put(key, value);
        save();
    }
    int maxHistory() {
        return settings.getInt("max_history_size", 40);
    }
    void maxHistory(int size) {
        if (size < 0 || size > 100) throw new IllegalArgumentException("History size must be between 0 and 100");
        settings.put("max_history_size", size);
        trimHistory();
        save();
    }
    void save() {
        directory.child("settings.json").writeString(settings.toString(Jval.Jformat.formatted));
        directory.child("execution_js.json").writeString(execution.toString(Jval.Jformat.formatted));
    }
    Fi record(String code) {
        if (maxHistory() == 0) return null;
        // Names are millisecond timestamps forced to increase, so two records in one millisecond
        // still differ; e.g. a previous 1000 at current time 1000 gives 1001.
        lastRecord = Math.max(System.currentTimeMillis(), lastRecord + 1L);
        Fi entry = history.child(Long.toString(lastRecord));
        while (entry.exists()) entry = history.child(Long.toString(++lastRecord));
        entry.child("message.txt").writeString(code);
        trimHistory();
        return entry;
    }
    void result(Fi entry, String text) {
        if (entry != null && entry.exists()) entry.child("log.txt").writeString(text);
    }
    private void trimHistory() {
        List<Fi> entries = histories();
        // histories is newest first, so the entries from index maxHistory onward are the oldest
        // and get deleted.
        for (int i = Math.max(0, maxHistory()); i < entries.size(); i++) entries.get(i).deleteDirectory();
    }
    List<Fi> histories() {
        return list(history, true);
    }
    List<Fi> bookmarks() {
        return list(bookmarks, false);
    }
    private static List<Fi> list(Fi directory, boolean directories) {
        ArrayList<Fi> files = new ArrayList<>();
        // History entries must be folders holding message.txt, while bookmarks are plain files.
        for (Fi file : directory.list()) if (file.isDirectory() == directories && (!directories || file.child("message.txt").exists())) files.add(file);
        // Newest modification time first, with ties broken by name in descending order.
        files.sort(Comparator.comparingLong(Fi::lastModified).reversed().thenComparing(Fi::name, Comparator.reverseOrder()));
        return files;
    }
    Fi bookmark(String name, String code) {
        // Rejects blank names, names with a path separator or backslash, and the dot names, so the
        // file always lands directly inside the bookmarks folder.
        if (name.isBlank() || !name.equals(new File(name).getName()) || name.equals(".") || name.equals("..") || name.indexOf('\\') >= 0) throw new IllegalArgumentException("Invalid bookmark filename");
        Fi file = bookmarks.child(name);
        file.writeString(code);
        return file;
    }
    void deleteBookmark(Fi file) {
        file.delete();
        execution.remove(file.name());
        save();
    }
    void renameBookmark(Fi file, String name) {
        Fi target = bookmark(name, file.readString());
        // Renaming to the same name rewrote the file in place, so nothing is deleted.
        if (target.equals(file)) return;
        if (execution.has(file.name())) execution.put(name, execution.remove(file.name()));
        file.delete();
        save();
    }
    List<Fi> startupScripts() {
        ArrayList<Fi> files = new ArrayList<>();
        startup.walk(file -> {
            if (!file.isDirectory() && file.extEquals("js")) files.add(file);
        });
        // Sorted by path so startup scripts come back in a stable order.
        files.sort(Comparator.comparing(Fi::path));
        return files;
    }
}
