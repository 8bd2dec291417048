// Stand-in for the delegate of the Bangcle app-hardening SDK, which no registry serves: it hardens
// nothing and only lets the start run.
package com.zalvidor.sdklib.bangcle;

public class BangcleDelegate {
  private static final BangcleDelegate instance = new BangcleDelegate();

  public static BangcleDelegate getInstance() {
    return instance;
  }

  public void attachBaseContext() {
  }

  public void onCreate() {
  }
}
