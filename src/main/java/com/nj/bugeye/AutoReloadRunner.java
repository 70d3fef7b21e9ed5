/*
 * Loops forever, sleeping one minute per pass and printing "reload" when the AutoReload setting is
 * positive and divides the elapsed minute count; any exception, such as an interrupt during sleep,
 * ends the loop.
 */
package com.nj.bugeye;

import app.ui.Settings;

public class AutoReloadRunner implements Runnable {

    public final void run() {
        // counts elapsed minutes across iterations
        int i = 0;
        try {
            do {
                int j = Settings.getInt("AutoReload", 0);
                // The setting is reread every pass, so with 5 it prints at minutes 0, 5 and 10,
                // and 0 skips the check, which also avoids dividing by zero.
                if (j > 0 && i % j == 0)
                    System.out.println("reload");
                Thread.sleep(60000L);
                i++;
            } while (true);
        } catch (Exception exception) {
            System.out.println("Exception in AutoRunner - quitting!");
            exception.printStackTrace();
        }
    }

    public AutoReloadRunner() {
    }
}
