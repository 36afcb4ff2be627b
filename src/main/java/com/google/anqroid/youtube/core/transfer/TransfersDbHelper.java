/*
 * Stores transfers in one SQLite table keyed by file path, with one shared helper per database
 * file. getInstance and close keep the instance map under the class lock. insert, update and
 * remove change single rows matched by file path, and restore reads every row in rowid order and
 * hands the list to a Handler. Extras Bundles are turned into BLOBs and back through a Parcel.
 */
package com.google.anqroid.youtube.core.transfer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;

import com.google.anqroid.youtube.core.utils.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a transfer service's transfers in SQLite, one row per file path, so they survive the
 * service. Extras are stored as parcelled Bundles. One instance per database file until closed.
 */
public final class TransfersDbHelper extends SQLiteOpenHelper {

  /**
   * Raising this runs onUpgrade, which drops the table and every stored transfer with it.
   */
  private static final int VERSION = 1;
  private static final String TABLE = "transfers";
  /**
   * The order fixes the cursor indices 0 to 6 read in restore and the columns written in toValues.
   */
  private static final String[] COLUMNS = {"file_path", "network_uri", "status",
      "bytes_transfered", "bytes_total", "input_extras", "output_extras"};

  private static final Map<String, TransfersDbHelper> instances =
      new HashMap<String, TransfersDbHelper>();

  /** The database file's path: one helper per file. */
  private final String path;

  private TransfersDbHelper(Context context, String name, String path) {
    super(context, name, null, VERSION);
    this.path = path;
  }

  public static synchronized TransfersDbHelper getInstance(Context context, String dbName) {
    Preconditions.checkNotEmpty(dbName, "dbName may not be empty");
    // Keyed by the full file path, so every call that names the same file gets the same helper.
    String path = context.getDatabasePath(dbName).getPath();
    TransfersDbHelper helper = instances.get(path);
    if (helper == null) {
      helper = new TransfersDbHelper(context.getApplicationContext(), dbName, path);
      instances.put(path, helper);
    }
    return helper;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE " + TABLE + " (file_path TEXT PRIMARY KEY, network_uri TEXT,"
        + " status TEXT, bytes_transfered INTEGER, bytes_total INTEGER, input_extras BLOB,"
        + " output_extras BLOB)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS " + TABLE);
    onCreate(db);
  }

  /** Reads every stored transfer and sends them to handler as the obj of a message what. */
  public void restore(Handler handler, int what) {
    List<Transfer> transfers = new ArrayList<Transfer>();
    Cursor cursor =
        getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "rowid");
    try {
      while (cursor.moveToNext()) {
        // The status text was written with name() in toValues; a name outside Status makes valueOf
        // throw.
        transfers.add(new Transfer(cursor.getString(0), cursor.getString(1),
            Transfer.Status.valueOf(cursor.getString(2)), cursor.getLong(3), cursor.getLong(4),
            toBundle(cursor.getBlob(5)), toBundle(cursor.getBlob(6))));
      }
    } finally {
      cursor.close();
    }
    // The message is sent from the calling thread and handled on the Handler's own thread, with
    // the List as obj.
    handler.sendMessage(Message.obtain(handler, what, transfers));
  }

  /** Adds the transfer, in place of a stored one for the same file. */
  public void insert(Transfer transfer) {
    getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(transfer),
        SQLiteDatabase.CONFLICT_REPLACE);
  }

  public void update(Transfer transfer) {
    // Changes nothing if no row for the file path is stored, unlike insert.
    getWritableDatabase().update(TABLE, toValues(transfer), "file_path = ?",
        new String[] {transfer.filePath});
  }

  public void remove(Transfer transfer) {
    getWritableDatabase().delete(TABLE, "file_path = ?", new String[] {transfer.filePath});
  }

  /** Closes the database; the next getInstance for this file opens a new helper. */
  @Override
  public void close() {
    synchronized (TransfersDbHelper.class) {
      // Removed first, so a getInstance after this builds a fresh helper instead of returning the
      // closed one.
      instances.remove(path);
    }
    super.close();
  }

  private static ContentValues toValues(Transfer transfer) {
    ContentValues values = new ContentValues();
    values.put(COLUMNS[0], transfer.filePath);
    values.put(COLUMNS[1], transfer.networkUri);
    values.put(COLUMNS[2], transfer.status.name());
    values.put(COLUMNS[3], transfer.bytesTransfered);
    values.put(COLUMNS[4], transfer.bytesTotal);
    values.put(COLUMNS[5], toBytes(transfer.inputExtras));
    values.put(COLUMNS[6], toBytes(transfer.outputExtras));
    return values;
  }

  private static byte[] toBytes(Bundle bundle) {
    Parcel parcel = Parcel.obtain();
    try {
      parcel.writeBundle(bundle);
      // marshall copies the parcel's bytes out before the parcel is recycled.
      return parcel.marshall();
    } finally {
      parcel.recycle();
    }
  }

  private static Bundle toBundle(byte[] bytes) {
    Parcel parcel = Parcel.obtain();
    try {
      parcel.unmarshall(bytes, 0, bytes.length);
      // unmarshall leaves the read position at the end, so it is moved back to 0 before reading.
      parcel.setDataPosition(0);
      Bundle bundle = parcel.readBundle(TransfersDbHelper.class.getClassLoader());
      // A Bundle stored as null reads back as null and is returned as an empty Bundle.
      return bundle != null ? bundle : new Bundle();
    } finally {
      parcel.recycle();
    }
  }
}
