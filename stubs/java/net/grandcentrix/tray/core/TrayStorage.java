package net.grandcentrix.tray.core;

/**
 * Stand-in for the Tray library's storage kinds (net.grandcentrix.tray, not served by Maven Central).
 * AppConfig and UserConfig only name {@link Type#DEVICE}: data kept on this device alone.
 */
public class TrayStorage {

    public enum Type {
        DEVICE
    }
}
