/*
 * Checks that a pending news creative is shown once with the game told to mute, and that More
 * Games leaves the screen immersive.
 */
package com.obvilor.example;

import static org.junit.Assert.*;

import com.obvilor.NoodleX.NoodleXBridge;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class NewsTest extends GameTestBase {
    @Test
    public void pendingCreativeShowsOnceAndTellsTheGameToMute() {
        NoodleXBridge.showCreative();
        NoodleXBridge.showCreative();
        assertEquals("[handleCreative(true), handleCreative(false)]", natives.toString());
        assertFalse(NoodleXBridge.noodlenewsMuteAudio());

        clearScreen();
        NoodleXBridge.showMoreGames();
        assertTrue(immersive());
    }

    @Test
    public void withJniOffTheCallableReadsTheMuteFlag() {
        NoodleXBridge.jni = false;
        List<Boolean> muted = new ArrayList<>();
        NoodleXBridge.setCreativesCallable(() -> {
            muted.add(NoodleXBridge.noodlenewsMuteAudio());
            return null;
        });
        NoodleXBridge.showCreative();
        // With jni off nothing reaches the native side, and the callable is expected to run twice,
        // reading true on its first run and false on its second.
        assertEquals("[true, false]", muted.toString());
        assertTrue(natives.isEmpty());
    }
}
