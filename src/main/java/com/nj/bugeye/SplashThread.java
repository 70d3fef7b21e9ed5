package com.nj.bugeye;

import app.ui.SplashDialog;

/**
 * Registers the splash as the shared dialog before showing it, so getSplashDialog already returns it.
 * Touching Icons here loads every icon.
 */
class SplashThread extends Thread
{
  @Override
  public final void run()
  {
    BugEye.setSplashDialog(new SplashDialog(Icons.SPLASH_ICON.getImage()));
    BugEye.getSplashDialog().setVisible(true);
  }
}
