/*
 * Declares Room access for Bank rows: a batch insert that replaces any row conflicting on a key,
 * and a read of the whole table returned as a Single.
 */
package com.dalravik.fidelity.models.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.dalravik.fidelity.models.Bank;

import io.reactivex.Single;

import java.util.List;

@Dao
public interface BankDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Bank> banks);

    @Query("SELECT * FROM Bank")
    Single<List<Bank>> loadAll();

}
