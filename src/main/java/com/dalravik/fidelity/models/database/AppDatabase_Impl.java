/*
 * Supplies the concrete Room database behind AppDatabase: it writes the version 1 schema for six
 * tables, checks an existing database against that schema, and hands out one DAO object per type.
 * createOpenHelper wraps a RoomOpenHelper delegate whose callbacks create, drop, validate and open
 * the tables, then lets the configured SQLite helper factory build the open helper from it. The
 * table names in the CREATE statements, the expected TableInfo maps and the invalidation tracker
 * list must all agree, as must the two copies of the identity hash. Each DAO getter builds its
 * object lazily under a lock on this database and caches it in a volatile field.
 */
package com.dalravik.fidelity.models.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.dalravik.fidelity.models.database.dao.BankDao;
import com.dalravik.fidelity.models.database.dao.BankDaoImpl;
import com.dalravik.fidelity.models.database.dao.BillerDao;
import com.dalravik.fidelity.models.database.dao.BillerDaoImpl;
import com.dalravik.fidelity.models.database.dao.CategoryDao;
import com.dalravik.fidelity.models.database.dao.CategoryDaoImpl;
import com.dalravik.fidelity.models.database.dao.PaymentItemDao;
import com.dalravik.fidelity.models.database.dao.PaymentItemDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO instances, one per getter; volatile so the unlocked null check in each getter sees
   * an object only after it has been fully constructed and assigned.
   */
  private volatile BankDao bankDao;

  private volatile CategoryDao categoryDao;

  private volatile BillerDao billerDao;

  private volatile PaymentItemDao paymentItemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with version 1, matching the version in the @Database annotation on
    // AppDatabase; RoomOpenHelper calls its methods as the database is created, migrated and
    // opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each statement uses IF NOT EXISTS, so running creation against a file that already holds
        // a table does not fail; only the columns marked NOT NULL here (every id,
        // onlineBankingEligible, billerId, amount, amountFixed and isAmountFixed) reject null on
        // insert, and every TEXT column accepts null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Bank` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bankName` TEXT, `bankCode` TEXT, `bankNumericCode` TEXT, `bankAlphabeticCode` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Beneficiary` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `beneficiaryId` TEXT, `beneficiaryFullName` TEXT, `beneficiaryEmail` TEXT, `beneficiaryBankName` TEXT, `beneficiaryBankCode` TEXT, `beneficiaryUserName` TEXT, `beneficiaryAccountNumber` TEXT, `beneficiaryPhoneNumber` TEXT, `transactionType` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Account` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `onlineBankingEligible` INTEGER NOT NULL, `lienBalance` TEXT, `currency` TEXT, `balance` TEXT, `bookBalance` TEXT, `status` TEXT, `accountName` TEXT, `accountNo` TEXT, `accountType` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Category` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryId` TEXT, `name` TEXT, `description` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Biller` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `billerId` INTEGER NOT NULL, `amountType` TEXT, `name` TEXT, `categorydescription` TEXT, `categoryId` TEXT, `categoryName` TEXT, `currencyCode` TEXT, `currencySymbol` TEXT, `customSectionUrl` TEXT, `customerfield1` TEXT, `customerfield2` TEXT, `logoUrl` TEXT, `mediumImageId` TEXT, `narration` TEXT, `paydirectInstituteId` TEXT, `paydirectProductId` TEXT, `shortName` TEXT, `type` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PaymentItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `amount` REAL NOT NULL, `amountFixed` INTEGER NOT NULL, `billerType` TEXT, `billerId` TEXT, `categoryId` TEXT, `code` TEXT, `currencyCode` TEXT, `currencySymbol` TEXT, `isAmountFixed` INTEGER NOT NULL, `itemCurrencySymbol` TEXT, `paymentCode` TEXT, `paymentItemId` TEXT, `name` TEXT, `pictureId` TEXT, `sortOrder` TEXT, `consumerIdField` TEXT)");
        // room_master_table holds the schema identity hash; it is created alongside the entity
        // tables but dropAllTables leaves it alone, so its row survives a drop and is rewritten on
        // the next create.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id combined with INSERT OR REPLACE keeps a single row however often creation
        // runs; this hash text must stay identical to the second argument passed to RoomOpenHelper
        // below, which is compared with the stored row when the database opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b38246294650288b3c5921766ef54cec\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Removes the six entity tables in the order they were created; none of them declares
        // foreign keys, so the order breaks no constraint.
        _db.execSQL("DROP TABLE IF EXISTS `Bank`");
        _db.execSQL("DROP TABLE IF EXISTS `Beneficiary`");
        _db.execSQL("DROP TABLE IF EXISTS `Account`");
        _db.execSQL("DROP TABLE IF EXISTS `Category`");
        _db.execSQL("DROP TABLE IF EXISTS `Biller`");
        _db.execSQL("DROP TABLE IF EXISTS `PaymentItem`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The loop runs only when mCallbacks is not null, so the null check must stay; the size is
        // read once before the loop rather than on each pass.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the invalidation tracker is set up and before any callback
        // runs, so both already see the open database.
        mDatabase = _db;
        // Prepares the change tracking that lets the InvalidationTracker from
        // createInvalidationTracker report writes to the six tables.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // For each table, builds the schema the entities expect, reads the schema actually present
        // and throws IllegalStateException on any difference, so a migration that leaves a
        // column's name, type, nullability or key wrong fails here rather than at query time. In
        // each TableInfo.Column the third argument is NOT NULL and the fourth is the primary key
        // position: id is (true, 1), while bankName is (false, 0). The map capacity equals the
        // column count, five for Bank.
        final HashMap<String, TableInfo.Column> _columnsBank = new HashMap<String, TableInfo.Column>(5);
        _columnsBank.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBank.put("bankName", new TableInfo.Column("bankName", "TEXT", false, 0));
        _columnsBank.put("bankCode", new TableInfo.Column("bankCode", "TEXT", false, 0));
        _columnsBank.put("bankNumericCode", new TableInfo.Column("bankNumericCode", "TEXT", false, 0));
        _columnsBank.put("bankAlphabeticCode", new TableInfo.Column("bankAlphabeticCode", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBank = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBank = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBank = new TableInfo("Bank", _columnsBank, _foreignKeysBank, _indicesBank);
        // TableInfo.read queries the live database for this table's columns and keys; if the table
        // is missing, the result has no columns, so the equals check fails and the exception is
        // thrown.
        final TableInfo _existingBank = TableInfo.read(_db, "Bank");
        if (! _infoBank.equals(_existingBank)) {
          // The message prints both the expected and the found TableInfo, so the mismatching
          // column can be spotted from the exception alone.
          throw new IllegalStateException("Migration didn't properly handle Bank(com.dalravik.fidelity.models.Bank).\n"
                  + " Expected:\n" + _infoBank + "\n"
                  + " Found:\n" + _existingBank);
        }
        final HashMap<String, TableInfo.Column> _columnsBeneficiary = new HashMap<String, TableInfo.Column>(10);
        _columnsBeneficiary.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBeneficiary.put("beneficiaryId", new TableInfo.Column("beneficiaryId", "TEXT", false, 0));
        _columnsBeneficiary.put("beneficiaryFullName", new TableInfo.Column("beneficiaryFullName", "TEXT", false, 0));
        _columnsBeneficiary.put("beneficiaryEmail", new TableInfo.Column("beneficiaryEmail", "TEXT", false, 0));
        _columnsBeneficiary.put("beneficiaryBankName", new TableInfo.Column("beneficiaryBankName", "TEXT", false, 0));
        _columnsBeneficiary.put("beneficiaryBankCode", new TableInfo.Column("beneficiaryBankCode", "TEXT", false, 0));
        _columnsBeneficiary.put("beneficiaryUserName", new TableInfo.Column("beneficiaryUserName", "TEXT", false, 0));
        _columnsBeneficiary.put("beneficiaryAccountNumber", new TableInfo.Column("beneficiaryAccountNumber", "TEXT", false, 0));
        _columnsBeneficiary.put("beneficiaryPhoneNumber", new TableInfo.Column("beneficiaryPhoneNumber", "TEXT", false, 0));
        _columnsBeneficiary.put("transactionType", new TableInfo.Column("transactionType", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBeneficiary = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBeneficiary = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBeneficiary = new TableInfo("Beneficiary", _columnsBeneficiary, _foreignKeysBeneficiary, _indicesBeneficiary);
        final TableInfo _existingBeneficiary = TableInfo.read(_db, "Beneficiary");
        if (! _infoBeneficiary.equals(_existingBeneficiary)) {
          throw new IllegalStateException("Migration didn't properly handle Beneficiary(com.dalravik.fidelity.models.Beneficiary).\n"
                  + " Expected:\n" + _infoBeneficiary + "\n"
                  + " Found:\n" + _existingBeneficiary);
        }
        final HashMap<String, TableInfo.Column> _columnsAccount = new HashMap<String, TableInfo.Column>(10);
        _columnsAccount.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // Must read INTEGER with notNull true to match the CREATE statement for Account, or
        // validation after a migration throws.
        _columnsAccount.put("onlineBankingEligible", new TableInfo.Column("onlineBankingEligible", "INTEGER", true, 0));
        _columnsAccount.put("lienBalance", new TableInfo.Column("lienBalance", "TEXT", false, 0));
        _columnsAccount.put("currency", new TableInfo.Column("currency", "TEXT", false, 0));
        _columnsAccount.put("balance", new TableInfo.Column("balance", "TEXT", false, 0));
        _columnsAccount.put("bookBalance", new TableInfo.Column("bookBalance", "TEXT", false, 0));
        _columnsAccount.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsAccount.put("accountName", new TableInfo.Column("accountName", "TEXT", false, 0));
        _columnsAccount.put("accountNo", new TableInfo.Column("accountNo", "TEXT", false, 0));
        _columnsAccount.put("accountType", new TableInfo.Column("accountType", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccount = new TableInfo("Account", _columnsAccount, _foreignKeysAccount, _indicesAccount);
        final TableInfo _existingAccount = TableInfo.read(_db, "Account");
        if (! _infoAccount.equals(_existingAccount)) {
          throw new IllegalStateException("Migration didn't properly handle Account(com.dalravik.fidelity.models.Account).\n"
                  + " Expected:\n" + _infoAccount + "\n"
                  + " Found:\n" + _existingAccount);
        }
        final HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(4);
        _columnsCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCategory.put("categoryId", new TableInfo.Column("categoryId", "TEXT", false, 0));
        _columnsCategory.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsCategory.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategory = new TableInfo("Category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final TableInfo _existingCategory = TableInfo.read(_db, "Category");
        if (! _infoCategory.equals(_existingCategory)) {
          throw new IllegalStateException("Migration didn't properly handle Category(com.dalravik.fidelity.models.Category).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        final HashMap<String, TableInfo.Column> _columnsBiller = new HashMap<String, TableInfo.Column>(19);
        _columnsBiller.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // billerId is INTEGER NOT NULL in Biller but nullable TEXT in PaymentItem; each expected
        // map must follow its own table's CREATE statement.
        _columnsBiller.put("billerId", new TableInfo.Column("billerId", "INTEGER", true, 0));
        _columnsBiller.put("amountType", new TableInfo.Column("amountType", "TEXT", false, 0));
        _columnsBiller.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsBiller.put("categorydescription", new TableInfo.Column("categorydescription", "TEXT", false, 0));
        _columnsBiller.put("categoryId", new TableInfo.Column("categoryId", "TEXT", false, 0));
        _columnsBiller.put("categoryName", new TableInfo.Column("categoryName", "TEXT", false, 0));
        _columnsBiller.put("currencyCode", new TableInfo.Column("currencyCode", "TEXT", false, 0));
        _columnsBiller.put("currencySymbol", new TableInfo.Column("currencySymbol", "TEXT", false, 0));
        _columnsBiller.put("customSectionUrl", new TableInfo.Column("customSectionUrl", "TEXT", false, 0));
        _columnsBiller.put("customerfield1", new TableInfo.Column("customerfield1", "TEXT", false, 0));
        _columnsBiller.put("customerfield2", new TableInfo.Column("customerfield2", "TEXT", false, 0));
        _columnsBiller.put("logoUrl", new TableInfo.Column("logoUrl", "TEXT", false, 0));
        _columnsBiller.put("mediumImageId", new TableInfo.Column("mediumImageId", "TEXT", false, 0));
        _columnsBiller.put("narration", new TableInfo.Column("narration", "TEXT", false, 0));
        _columnsBiller.put("paydirectInstituteId", new TableInfo.Column("paydirectInstituteId", "TEXT", false, 0));
        _columnsBiller.put("paydirectProductId", new TableInfo.Column("paydirectProductId", "TEXT", false, 0));
        _columnsBiller.put("shortName", new TableInfo.Column("shortName", "TEXT", false, 0));
        _columnsBiller.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBiller = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBiller = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBiller = new TableInfo("Biller", _columnsBiller, _foreignKeysBiller, _indicesBiller);
        final TableInfo _existingBiller = TableInfo.read(_db, "Biller");
        if (! _infoBiller.equals(_existingBiller)) {
          throw new IllegalStateException("Migration didn't properly handle Biller(com.dalravik.fidelity.models.Biller).\n"
                  + " Expected:\n" + _infoBiller + "\n"
                  + " Found:\n" + _existingBiller);
        }
        final HashMap<String, TableInfo.Column> _columnsPaymentItem = new HashMap<String, TableInfo.Column>(17);
        _columnsPaymentItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // amount is the only REAL column in the schema; amountFixed and isAmountFixed are separate
        // INTEGER NOT NULL columns, and both must be present for the comparison to pass.
        _columnsPaymentItem.put("amount", new TableInfo.Column("amount", "REAL", true, 0));
        _columnsPaymentItem.put("amountFixed", new TableInfo.Column("amountFixed", "INTEGER", true, 0));
        _columnsPaymentItem.put("billerType", new TableInfo.Column("billerType", "TEXT", false, 0));
        _columnsPaymentItem.put("billerId", new TableInfo.Column("billerId", "TEXT", false, 0));
        _columnsPaymentItem.put("categoryId", new TableInfo.Column("categoryId", "TEXT", false, 0));
        _columnsPaymentItem.put("code", new TableInfo.Column("code", "TEXT", false, 0));
        _columnsPaymentItem.put("currencyCode", new TableInfo.Column("currencyCode", "TEXT", false, 0));
        _columnsPaymentItem.put("currencySymbol", new TableInfo.Column("currencySymbol", "TEXT", false, 0));
        _columnsPaymentItem.put("isAmountFixed", new TableInfo.Column("isAmountFixed", "INTEGER", true, 0));
        _columnsPaymentItem.put("itemCurrencySymbol", new TableInfo.Column("itemCurrencySymbol", "TEXT", false, 0));
        _columnsPaymentItem.put("paymentCode", new TableInfo.Column("paymentCode", "TEXT", false, 0));
        _columnsPaymentItem.put("paymentItemId", new TableInfo.Column("paymentItemId", "TEXT", false, 0));
        _columnsPaymentItem.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsPaymentItem.put("pictureId", new TableInfo.Column("pictureId", "TEXT", false, 0));
        _columnsPaymentItem.put("sortOrder", new TableInfo.Column("sortOrder", "TEXT", false, 0));
        _columnsPaymentItem.put("consumerIdField", new TableInfo.Column("consumerIdField", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPaymentItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPaymentItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPaymentItem = new TableInfo("PaymentItem", _columnsPaymentItem, _foreignKeysPaymentItem, _indicesPaymentItem);
        final TableInfo _existingPaymentItem = TableInfo.read(_db, "PaymentItem");
        if (! _infoPaymentItem.equals(_existingPaymentItem)) {
          throw new IllegalStateException("Migration didn't properly handle PaymentItem(com.dalravik.fidelity.models.PaymentItem).\n"
                  + " Expected:\n" + _infoPaymentItem + "\n"
                  + " Found:\n" + _existingPaymentItem);
        }
      }
    }, "b38246294650288b3c5921766ef54cec");
    // configuration.name is the file name given to the database builder, and configuration.context
    // supplies the Context; the callback is the RoomOpenHelper built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The helper factory carried in the configuration decides which SQLite implementation opens
    // the file; every later database access goes through the returned helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists every entity table so that observers registered on any of them are told when writes
    // change it; a table missing from this list would never report changes.
    return new InvalidationTracker(this, "Bank","Beneficiary","Account","Category","Biller","PaymentItem");
  }

  /**
   * Returns the cached BankDaoImpl without locking once the field is set; otherwise it locks this
   * database and checks the field again, so two racing threads build only one instance, and it
   * hands the DAO this database.
   */
  @Override
  public BankDao getBankDao() {
    if (bankDao != null) {
      return bankDao;
    } else {
      synchronized(this) {
        if(bankDao == null) {
          bankDao = new BankDaoImpl(this);
        }
        return bankDao;
      }
    }
  }

  /**
   * Same lazy, single-instance pattern as getBankDao, here returning one CategoryDaoImpl.
   */
  @Override
  public CategoryDao getCategoryDao() {
    if (categoryDao != null) {
      return categoryDao;
    } else {
      synchronized(this) {
        if(categoryDao == null) {
          categoryDao = new CategoryDaoImpl(this);
        }
        return categoryDao;
      }
    }
  }

  /**
   * Same double-checked pattern as getBankDao, building a single BillerDaoImpl bound to this
   * database.
   */
  @Override
  public BillerDao getBillerDao() {
    if (billerDao != null) {
      return billerDao;
    } else {
      synchronized(this) {
        if(billerDao == null) {
          billerDao = new BillerDaoImpl(this);
        }
        return billerDao;
      }
    }
  }

  /**
   * Same double-checked pattern, caching a single PaymentItemDaoImpl; all four getters lock on the
   * same object, so building one DAO briefly blocks the first call to any other getter.
   */
  @Override
  public PaymentItemDao getPaymentItemDao() {
    if (paymentItemDao != null) {
      return paymentItemDao;
    } else {
      synchronized(this) {
        if(paymentItemDao == null) {
          paymentItemDao = new PaymentItemDaoImpl(this);
        }
        return paymentItemDao;
      }
    }
  }
}
