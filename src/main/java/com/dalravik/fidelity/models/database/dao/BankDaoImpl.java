/*
 * Stores and reads Bank rows through a RoomDatabase handle passed in by the caller. insert binds
 * each Bank's five fields into one INSERT OR REPLACE statement and runs the whole list inside one
 * transaction, so a failure leaves the table unchanged. loadAll prepares a SELECT that runs only
 * once the returned Single is subscribed. It turns each cursor row into a new Bank, then closes
 * the cursor and releases the query.
 */
package com.dalravik.fidelity.models.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.dalravik.fidelity.models.Bank;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BankDaoImpl implements BankDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Bank> __insertionAdapterOfBank;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public BankDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binding is by position, so parameters 1 to 5 must follow the column order in the INSERT
    // text: id, bankName, bankCode, bankNumericCode, bankAlphabeticCode.
    this.__insertionAdapterOfBank = new EntityInsertionAdapter<Bank>(__db) {
      @Override
      public String createQuery() {
        // nullif binds NULL in place of an id of 0. Any other id is written as given, and an
        // existing row with the same key is replaced.
        return "INSERT OR REPLACE INTO `Bank`(`id`,`bankName`,`bankCode`,`bankNumericCode`,`bankAlphabeticCode`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Bank value) {
        stmt.bindLong(1, value.id);
        // Each nullable text field is bound as SQL NULL when absent and as text otherwise.
        if (value.bankName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.bankName);
        }
        if (value.bankCode == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.bankCode);
        }
        if (value.bankNumericCode == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.bankNumericCode);
        }
        if (value.bankAlphabeticCode == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.bankAlphabeticCode);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Bank";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<Bank> banks) {
    // If any row throws, setTransactionSuccessful is skipped and endTransaction rolls back, so
    // either every Bank in the list is stored or none is.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBank.insert(banks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<Bank>> loadAll() {
    final String _sql = "SELECT * FROM Bank";
    // The query has 0 bind arguments. It is acquired now but executed only inside call(), on the
    // thread that subscribes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<Bank>>() {
      @Override
      public List<Bank> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up once, before the loop. A missing column throws, and the
          // Single then signals that error.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfBankName = _cursor.getColumnIndexOrThrow("bankName");
          final int _cursorIndexOfBankCode = _cursor.getColumnIndexOrThrow("bankCode");
          final int _cursorIndexOfBankNumericCode = _cursor.getColumnIndexOrThrow("bankNumericCode");
          final int _cursorIndexOfBankAlphabeticCode = _cursor.getColumnIndexOrThrow("bankAlphabeticCode");
          // An empty table yields an empty list, not an error. The list is presized from the row
          // count, e.g. 3 rows give capacity 3.
          final List<Bank> _result = new ArrayList<Bank>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Bank _item;
            _item = new Bank();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.bankName = _cursor.getString(_cursorIndexOfBankName);
            _item.bankCode = _cursor.getString(_cursorIndexOfBankCode);
            _item.bankNumericCode = _cursor.getString(_cursorIndexOfBankNumericCode);
            _item.bankAlphabeticCode = _cursor.getString(_cursorIndexOfBankAlphabeticCode);
            _result.add(_item);
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // These run in finally, so the cursor and query are freed even when mapping a row
          // throws.
          _cursor.close();
          _statement.release();
        }
      }
    });
  }
}
