package com.renratia.utils;

import com.unity3d.player.UnityPlayer;

/**
 * Sends a message to a game object in the Unity scene.
 */
public class UnityMessenger {

    public static void sendMessage(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
