// Stand-in for the typing-label add-on of Anuke's Arc (not served by Maven Central), written from how ArcTools uses it.
package arc.flabel;

/** Settings of the typing label; ArcTools only hands the class to scripts, and the stand-in has none to read. */
public final class FConfig {
    private FConfig() {
    }
}
