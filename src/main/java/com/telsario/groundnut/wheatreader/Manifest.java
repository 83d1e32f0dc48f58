/*
 * Holds the custom permission name constant declared for the app.
 */
package com.telsario.groundnut.wheatreader;

public final class Manifest {
  public static final class permission {
    public static final String wheatreader = "getui.permission.GetuiService.com.hzpz.groundnut.wheatreader";
  }
}
