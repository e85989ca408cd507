/*
 * Stand-in for the iDEN handset's vibrator, a device the emulator does not have.
 * It only prints a line, so a run shows when the phone would vibrate.
 */
package com.mot.iden.multimedia;

public class Vibrator {

    public static void vibratorOn() {
        System.out.println("[vibrator] on");
    }

    public static void vibratorOff() {
        System.out.println("[vibrator] off");
    }
}
