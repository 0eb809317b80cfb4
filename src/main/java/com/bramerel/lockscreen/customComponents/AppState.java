package com.bramerel.lockscreen.customComponents;

/**
 * Keeps whether one of the app's screens is in front. The screens clear it in onUserLeaveHint and
 * set it again in onResume.
 */
public class AppState {

    private static AppState _appStateInstance = null;

    public static AppState getInstance() {
        if (_appStateInstance == null) {
            _appStateInstance = new AppState();
        }
        return _appStateInstance;
    }

    boolean visible;

    public void SetVisible(boolean visible) {
        this.visible = visible;
    }
}
