package com.nj.bugeye;

/**
 * Registers the splash as the shared context before showing it, so getContext already returns it.
 * Touching Icons here loads every icon.
 */
class SplashThread extends Thread
{
  @Override
  public final void run()
  {
    BugEye.setContext(new SplashImage(Icons.SPLASH_ICON.getImage()));
    BugEye.getContext().setVisible(true);
  }
}
