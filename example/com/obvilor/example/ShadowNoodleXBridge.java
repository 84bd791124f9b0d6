/*
 * Replaces NoodleXBridge's native callbacks when a Robolectric config lists this class among its
 * shadows. Each @Implementation runs in place of the bridge's static method with the same
 * signature and turns its arguments into one text line.
 */
package com.obvilor.example;

import com.obvilor.NoodleX.NoodleXBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The game's native side: receives NoodleXBridge's native callbacks, prints each one and keeps it
 * in calls.
 */
@Implements(NoodleXBridge.class)
public class ShadowNoodleXBridge {
    /**
     * Static, so it outlives any one activity or test. Tests compare its toString, and
     * GameTestBase clears it on each launch. Each add is synchronized, so callbacks on other
     * threads may add to it.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        System.out.println("native " + call);
        calls.add(call);
    }

    @Implementation
    public static void purchaseComplete(String sku, int result) {
        record("purchaseComplete(" + sku + ", " + result + ")");
    }

    @Implementation
    public static void nonConsumedListObtained(String[] nonConsumables) {
        record("nonConsumedListObtained(" + Arrays.toString(nonConsumables) + ")");
    }

    @Implementation
    public static void authenticationComplete(boolean success) {
        record("authenticationComplete(" + success + ")");
    }

    @Implementation
    public static void handleCreative(boolean noodlenewsHasCreative) {
        record("handleCreative(" + noodlenewsHasCreative + ")");
    }

    @Implementation
    public static void incentivizedComplete(int result) {
        record("incentivizedComplete(" + result + ")");
    }
}
