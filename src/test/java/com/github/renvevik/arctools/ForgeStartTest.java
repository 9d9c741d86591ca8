/*
 * Starting under the forge loader must add an element named arctools-global-menu to the scene.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class ForgeStartTest {
    @Test
    void forgeStartsTheMenuOnTheRoot() {
        Ui.start("forge");
        assertNotNull(Ui.find("arctools-global-menu"));
    }
}
