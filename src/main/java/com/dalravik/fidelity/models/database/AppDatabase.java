/*
 * Declares the Room database over six entity tables at schema version 1 and hands out one shared
 * instance, built on the first request, whose abstract getters supply the DAOs for banks,
 * categories, billers and payment items.
 */
package com.dalravik.fidelity.models.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.dalravik.fidelity.models.Account;
import com.dalravik.fidelity.models.Bank;
import com.dalravik.fidelity.models.Beneficiary;
import com.dalravik.fidelity.models.Biller;
import com.dalravik.fidelity.models.Category;
import com.dalravik.fidelity.models.PaymentItem;
import com.dalravik.fidelity.models.database.dao.BankDao;
import com.dalravik.fidelity.models.database.dao.BillerDao;
import com.dalravik.fidelity.models.database.dao.CategoryDao;
import com.dalravik.fidelity.models.database.dao.PaymentItemDao;

@Database(entities = {Bank.class, Beneficiary.class, Account.class, Category.class, Biller.class, PaymentItem.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // Volatile so that a thread taking the unlocked null check sees the instance only after
    // another thread has fully built and assigned it.
    private static volatile AppDatabase instance;

    // Lazily builds the single shared database instance (double-checked locking).
    public static AppDatabase getInstance(Context context) {

        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context is used so the singleton does not keep the Activity
                    // or Service context of whichever caller came first; contexts passed by later
                    // callers are ignored.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "dalravik.db")
                            .build();
                }
            }
        }

        return instance;
    }
    public abstract BankDao getBankDao();
    public abstract CategoryDao getCategoryDao();
    public abstract BillerDao getBillerDao();
    public abstract PaymentItemDao getPaymentItemDao();
}
