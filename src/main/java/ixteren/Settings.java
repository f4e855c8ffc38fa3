/*
 * Holds three integer offsets whose starting values are 160, 52 and 20.
 */
package ixteren;

public final class Settings {

    int offsetX = 160;
    int offsetY = 52;
    int offsetZ = 20;
}
