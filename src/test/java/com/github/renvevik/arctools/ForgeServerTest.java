/*
 * With host.dist set to DEDICATED_SERVER, starting under forge must leave the scene root with no
 * children at all.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.Core;

import org.junit.jupiter.api.Test;

class ForgeServerTest {
    @Test
    void forgeOnADedicatedServerDoesNothing() {
        System.setProperty("host.dist", "DEDICATED_SERVER");
        Ui.start("forge");
        assertTrue(Core.scene.root.getChildren().isEmpty());
    }
}
