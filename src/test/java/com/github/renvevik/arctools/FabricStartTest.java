/*
 * Starting under the fabric loader must add an element named arctools-global-menu to the scene.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class FabricStartTest {
    @Test
    void fabricStartsTheMenuOnTheRoot() {
        Ui.start("fabric");
        assertNotNull(Ui.find("arctools-global-menu"));
    }
}
