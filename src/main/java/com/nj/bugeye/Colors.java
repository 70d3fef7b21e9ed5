/*
 * Shared static colours for row highlighting, each built from a packed RGB int, one byte per
 * channel.
 */
package com.nj.bugeye;

import java.awt.Color;

public class Colors {
    public Colors() {
    }

    public static Color paleColor = new Color(15786112);
    public static Color grayColor = new Color(6316150);
    public static Color greenColor = new Color(4232800);
    public static Color blueColor = new Color(4219030);
    public static Color redColor = new Color(13652032);

}
