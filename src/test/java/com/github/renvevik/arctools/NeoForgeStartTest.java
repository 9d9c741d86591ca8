/*
 * Checks that starting through the neoforge loader also places the global menu on the scene root.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class NeoForgeStartTest {
    @Test
    void neoForgeStartsTheMenuOnTheRoot() {
        Ui.start("neoforge");
        assertNotNull(Ui.find("arctools-global-menu"));
    }
}
