/*
 * Checks that the global menu is pulled back inside the scene with an 8 pixel margin when the
 * scene shrinks. When the scene is smaller than the menu, it pins to the bottom-left margin.
 */
package com.github.renvevik.arctools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import arc.Core;
import arc.scene.ui.layout.Table;

import org.junit.jupiter.api.Test;

class MenuClampTest {
    @Test
    void menuIsKeptInsideTheSceneAndPinnedWhenLarger() {
        Ui.start("fabric");
        Table menu = Ui.find("arctools-global-menu");
        Ui.drag(Ui.text("Arc Tools"), -400f, 0f);
        float x = menu.x;

        Core.graphics.setSize(1000, 500);
        Ui.frames(1);
        // At 1000 wide the dragged x still fits, so only y moves, keeping the top edge 8 below the
        // new height.
        assertEquals(x, menu.x, 0.01f);
        assertEquals(500f - 8f - menu.getHeight(), menu.y, 0.01f);

        Core.graphics.setSize(400, 360);
        Ui.frames(1);
        assertEquals(400f - 8f - menu.getWidth(), menu.x, 0.01f);
        assertEquals(360f - 8f - menu.getHeight(), menu.y, 0.01f);

        // At 100 by 60 the menu cannot fit, so both coordinates fall to the 8 pixel margin.
        Core.graphics.setSize(100, 60);
        Ui.frames(1);
        assertEquals(8f, menu.x, 0.01f);
        assertEquals(8f, menu.y, 0.01f);
    }
}
