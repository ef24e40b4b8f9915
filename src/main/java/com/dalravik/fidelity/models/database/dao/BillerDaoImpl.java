/*
 * Writes lists of Biller objects into the Biller table through a RoomDatabase handle passed in by
 * the caller. The insertion adapter holds one INSERT OR REPLACE statement with nineteen
 * parameters. For each Biller it binds every field by position and then executes the statement.
 * insert wraps the whole list in one transaction, so the rows are committed together or not at
 * all.
 */
package com.dalravik.fidelity.models.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

import com.dalravik.fidelity.models.Biller;

import java.util.List;

public class BillerDaoImpl implements BillerDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Biller> __insertionAdapterOfBiller;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public BillerDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // For one insert call, the adapter compiles the statement once and rebinds it for each Biller
    // in the list.
    this.__insertionAdapterOfBiller = new EntityInsertionAdapter<Biller>(__db) {
      @Override
      public String createQuery() {
        // nullif sends NULL in place of an id of 0, while other ids are written as given and
        // replace any row with the same key. The column order here fixes the parameter numbers
        // used in bind.
        return "INSERT OR REPLACE INTO `Biller`(`id`,`billerId`,`amountType`,`name`,`categorydescription`,`categoryId`,`categoryName`,`currencyCode`,`currencySymbol`,`customSectionUrl`,`customerfield1`,`customerfield2`,`logoUrl`,`mediumImageId`,`narration`,`paydirectInstituteId`,`paydirectProductId`,`shortName`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Biller value) {
        // Only parameter 1 passes through nullif, so a billerId of 0 is stored as 0 while an id of
        // 0 becomes NULL.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.billerId);
        // Each text field from parameter 3 to 19 becomes SQL NULL when absent and text otherwise.
        // Each parameter number must match the field's place in the column list.
        if (value.amountType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.amountType);
        }
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        if (value.categorydescription == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.categorydescription);
        }
        if (value.categoryId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.categoryId);
        }
        if (value.categoryName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.categoryName);
        }
        if (value.currencyCode == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.currencyCode);
        }
        if (value.currencySymbol == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.currencySymbol);
        }
        if (value.customSectionUrl == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.customSectionUrl);
        }
        if (value.customerfield1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.customerfield1);
        }
        if (value.customerfield2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.customerfield2);
        }
        if (value.logoUrl == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.logoUrl);
        }
        if (value.mediumImageId == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.mediumImageId);
        }
        if (value.narration == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.narration);
        }
        if (value.paydirectInstituteId == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.paydirectInstituteId);
        }
        if (value.paydirectProductId == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.paydirectProductId);
        }
        if (value.shortName == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.shortName);
        }
        if (value.type == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.type);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Biller";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<Biller> billers) {
    // After an exception, setTransactionSuccessful is skipped, so endTransaction rolls back every
    // row already inserted from this list.
    __db.beginTransaction();
    try {
      // An empty list executes nothing and commits an empty transaction.
      __insertionAdapterOfBiller.insert(billers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
