// Stand-in for Anuke's Arc UI framework (not served by Maven Central): window size, written from how ArcTools calls it.
package arc;

public class Graphics {
    private int width, height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
