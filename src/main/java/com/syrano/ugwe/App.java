/*
 * Sets process-wide state at start-up: AppCompat vector resources, Crashlytics collection turned
 * on, and Realm initialised with the default configuration used by later Realm calls.
 */
package com.syrano.ugwe;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class App extends Application
{

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        Realm.init(getApplicationContext());

        // With schema version 1 and deleteRealmIfMigrationNeeded, a schema change deletes the
        // stored database instead of migrating it.
        RealmConfiguration config = new RealmConfiguration.Builder()
            .name("database.realm")
            .schemaVersion(1)
            .deleteRealmIfMigrationNeeded()
            .build();

        Realm.setDefaultConfiguration(config);
    }
}
