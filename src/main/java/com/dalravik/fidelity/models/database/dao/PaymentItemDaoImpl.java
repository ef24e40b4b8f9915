/*
 * Saves lists of PaymentItem objects into the PaymentItem table through a RoomDatabase handle
 * passed in by the caller. The insertion adapter maps each item onto a seventeen-parameter INSERT
 * OR REPLACE. It turns the two booleans into 1 or 0 and absent text into NULL. insert runs the
 * whole list in one transaction, so it is stored entirely or not at all.
 */
package com.dalravik.fidelity.models.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

import com.dalravik.fidelity.models.PaymentItem;

import java.util.List;

public class PaymentItemDaoImpl implements PaymentItemDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PaymentItem> __insertionAdapterOfPaymentItem;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public PaymentItemDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPaymentItem = new EntityInsertionAdapter<PaymentItem>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL. Every other parameter is written as bound, in the
        // column order listed here.
        return "INSERT OR REPLACE INTO `PaymentItem`(`id`,`amount`,`amountFixed`,`billerType`,`billerId`,`categoryId`,`code`,`currencyCode`,`currencySymbol`,`isAmountFixed`,`itemCurrencySymbol`,`paymentCode`,`paymentItemId`,`name`,`pictureId`,`sortOrder`,`consumerIdField`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PaymentItem value) {
        stmt.bindLong(1, value.id);
        // amount is bound as a floating-point value, so 1500.5 is stored as 1500.5 rather than
        // rounded.
        stmt.bindDouble(2, value.amount);
        final int _tmp;
        // SQLite has no boolean storage class, so amountFixed true is bound as 1 and false as 0.
        _tmp = value.amountFixed ? 1 : 0;
        stmt.bindLong(3, _tmp);
        // Text fields from billerType onward become SQL NULL when absent. Their parameter numbers
        // must keep matching the column list.
        if (value.billerType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.billerType);
        }
        if (value.billerId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.billerId);
        }
        if (value.categoryId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.categoryId);
        }
        if (value.code == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.code);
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
        final int _tmp_1;
        // isAmountFixed is converted the same way and goes to parameter 10, separate from
        // amountFixed at parameter 3.
        _tmp_1 = value.isAmountFixed ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        if (value.itemCurrencySymbol == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.itemCurrencySymbol);
        }
        if (value.paymentCode == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.paymentCode);
        }
        if (value.paymentItemId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.paymentItemId);
        }
        if (value.name == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.name);
        }
        if (value.pictureId == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.pictureId);
        }
        if (value.sortOrder == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.sortOrder);
        }
        if (value.consumerIdField == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.consumerIdField);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PaymentItem";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<PaymentItem> paymentItems) {
    // If any item fails, setTransactionSuccessful is never reached and endTransaction rolls back
    // the items already inserted.
    __db.beginTransaction();
    try {
      // An empty list inserts nothing and still ends the transaction normally.
      __insertionAdapterOfPaymentItem.insert(paymentItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
