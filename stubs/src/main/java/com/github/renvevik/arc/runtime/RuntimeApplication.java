// Stand-in for the maker's runtime library (com.github.renvevik.arc, not served): the client's arc.Application.
package com.github.renvevik.arc.runtime;

import arc.Application;

import java.util.concurrent.ConcurrentLinkedQueue;

public class RuntimeApplication implements Application {
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean ready;
    private String clipboard = "";

    public boolean ready() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /** Runs the tasks posted before this call; tasks they post run on the next call. */
    public void runTasks() {
        for (int i = tasks.size(); i > 0; i--) tasks.poll().run();
    }

    @Override
    public boolean isHeadless() {
        return false;
    }

    @Override
    public boolean isMobile() {
        return false;
    }

    @Override
    public void post(Runnable task) {
        tasks.add(task);
    }

    @Override
    public String getClipboardText() {
        return clipboard;
    }

    @Override
    public void setClipboardText(String text) {
        clipboard = text;
    }
}
