package app.database;

import android.content.Context;

import androidx.room.Room;

import com.calvomex.insights.localrespository.AppDatabase;

/**
 * Hands out the process's one local database (AppDatabase.provider). Its file is named
 * "calvomex-database" followed directly by the app's package name, the name that ClickOrInitTask
 * logs and saves.
 */
public final class DatabaseProvider {
    public AppDatabase getInstance(Context context) {
        AppDatabase instance = AppDatabase.INSTANCE;
        if (instance != null) {
            return instance;
        }
        synchronized (AppDatabase.initLock) {
            if (AppDatabase.INSTANCE == null) {
                AppDatabase.INSTANCE = Room.databaseBuilder(context, AppDatabase.class, "calvomex-database" + context.getPackageName()).build();
            }
            return AppDatabase.INSTANCE;
        }
    }
}
