/*
 * Declares a Room batch insert for PaymentItem rows that replaces any row conflicting on a key.
 */
package com.dalravik.fidelity.models.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;

import com.dalravik.fidelity.models.PaymentItem;

import java.util.List;

@Dao
public interface PaymentItemDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<PaymentItem> paymentItems);

}
