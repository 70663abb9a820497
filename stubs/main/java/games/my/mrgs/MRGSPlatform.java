/*
 * Stand-in for MRGS's MRGSPlatform (games.my.mrgs, MRGS core).
 */
package games.my.mrgs;

public enum MRGSPlatform {
    ANDROID
}
