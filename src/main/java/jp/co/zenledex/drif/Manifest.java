/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package jp.co.zenledex.drif;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE="jp.co.zenledex.drif.permission.C2D_MESSAGE";
  };

};
