// Stand-in for Anuke's Arc UI framework (not served by Maven Central): application backend, written from how ArcTools calls it.
package arc;

public interface Application {
    boolean isHeadless();

    boolean isMobile();

    /** Queues a task to run on the main thread at the start of the next frame. */
    void post(Runnable runnable);

    String getClipboardText();

    void setClipboardText(String text);
}
