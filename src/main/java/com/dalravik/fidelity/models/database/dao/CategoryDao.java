/*
 * Declares Room access for Category rows: a batch insert that replaces conflicting rows, and a
 * read of every row that is deferred until the returned Single is subscribed.
 */
package com.dalravik.fidelity.models.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.dalravik.fidelity.models.Category;

import io.reactivex.Single;

import java.util.List;

@Dao
public interface CategoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Category> categories);

    @Query("SELECT * FROM Category")
    Single<List<Category>> loadAll();

}
