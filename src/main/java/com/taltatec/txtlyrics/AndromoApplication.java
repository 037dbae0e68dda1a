/*
 * Holds the running Application in a static field set in onCreate, so getInstance returns null if
 * it is called before the application is created.
 */
package com.taltatec.txtlyrics;

import android.app.Application;

/**
 * The application. Code with no Context of its own, such as static helpers, takes this instance.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
