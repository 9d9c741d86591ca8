// Stand-in for the maker's runtime library (com.github.renvevik.arc, not served): lifecycle triggers fired through arc.Events.
package com.github.renvevik.arc;

public enum Trigger {
    init, ready, update, draw, dispose, scaleChanged, fontsChanged
}
