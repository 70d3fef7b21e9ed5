package com.nj.bugeye;

/**
 * These fields are not final, so they are not compile-time constants and cannot be used as case
 * labels.
 */
public class LevelConstants
{
  public static int LEVEL_ZERO = 0;
  public static int LEVEL_ONE = 1;
  public static int LEVEL_THREE = 3;
}
