/*
 * Easing curves over progress 0..1; sinodial gives 0.5 minus cos(πp)/2, slow at both ends.
 */
package jp.elvera.framework.ui.effect;

public final class Transitions {

    public static double sinodial(double process) {
       return  -(Math.cos(Math.PI * process) / 2) + .5;
    }

    public static double linear(double process) {
       return process;
    }


}
