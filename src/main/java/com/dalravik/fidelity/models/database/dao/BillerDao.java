/*
 * Declares a single Room batch insert for Biller rows, replacing any existing row that conflicts
 * on a key.
 */
package com.dalravik.fidelity.models.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;

import com.dalravik.fidelity.models.Biller;

import java.util.List;

@Dao
public interface BillerDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Biller> billers);

}
