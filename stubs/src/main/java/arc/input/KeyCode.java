// Stand-in for Anuke's Arc UI framework (not served by Maven Central): keyboard keys and mouse buttons, written from how ArcTools calls it.
package arc.input;

public enum KeyCode {
    mouseLeft, mouseRight, mouseMiddle,
    a, c, d, f, i, p, r, v, x,
    f3, f4,
    controlLeft, controlRight, shiftLeft, shiftRight, altLeft, altRight,
    // del is the Delete key; back is the Android back button
    escape, enter, tab, space, del, back, home, end, up, down, left, right, slash,
    // matches any held key or button in Input.keyDown
    anyKey
}
