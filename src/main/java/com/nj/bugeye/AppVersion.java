package com.nj.bugeye;

/**
 * The program's version number, shown in the window title. These fields are not final, so they are not compile-time constants and cannot be used as case
 * labels.
 */
public class AppVersion
{
  public static int PATCH = 0;
  public static int MAJOR = 1;
  public static int MINOR = 3;
}
