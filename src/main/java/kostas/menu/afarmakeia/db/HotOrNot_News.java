/*
 * Keeps entries in a SQLite table (title, link, description, image, a read flag and two text forms
 * of one date) and lets callers insert, update by title, look up, delete and count them. Each
 * entry's Date is written twice: DATE uses FORMATTER's display form, and DELETE_DATE uses
 * FORMATTER2's year-first form, whose text order matches time order. getAllData and deleteItems
 * sort on DELETE_DATE, while Exists, getDataByTitleAndDate and deleteIt match on DATE text. open()
 * must come before any other call, because it sets the database handle, and close() releases it.
 */
package kostas.menu.afarmakeia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HotOrNot_News {
	private SQLiteDatabase ourDatabase;
	private DBHelper ourHelper;
	private Context ourContext;
	/**
	 * A year-first pattern with zero-padded fields and a 24-hour clock, so sorting DELETE_DATE as
	 * text sorts the rows by time.
	 */
	static SimpleDateFormat FORMATTER2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * MMM uses the default locale's month names, so a DATE lookup only matches rows that were
	 * formatted under the same locale.
	 */
	static SimpleDateFormat FORMATTER = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

	public HotOrNot_News(Context c) {
		ourContext = c;
	}

	public HotOrNot_News open() throws SQLException {
		ourHelper = new DBHelper(ourContext);
		ourDatabase = ourHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		ourHelper.close();
	}

	public static class DBHelper extends SQLiteOpenHelper {

		public static final String IMAGE = "image";
		public static final String DATE = "date";
		public static final String DESCRIPTION = "description";
		public static final String DELETE_DATE = "delete_date";
		public static final String LINK = "link";
		public static final String READEN = "readen";
		public static final String TITLE = "title";
		public static final String ROWID = "_id";

		public static final String DATABASE_NAME = "all.db";
		static final String DATABASE_TABLE = "all_t";
		/**
		 * Raising this makes open() call onUpgrade, which drops all_t and every stored entry.
		 */
		private static final int DATABASE_VERSION = 1;

		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (_id"
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + TITLE
					+ " TEXT , " + LINK + " TEXT ,  " + DATE + " TEXT , "
					+ DESCRIPTION + " TEXT ," + DELETE_DATE + " TEXT , "
					+ READEN + " TEXT , " + IMAGE + " TEXT" + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("Constants",
					"Upgrading database, which will destroy all data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}


	/**
	 * A null date throws inside format, and the catch only logs it, so no row is stored; readen is
	 * stored as the given text.
	 */
	public void createEntryall(String title, String desc, String link, Date date, String image, String readen) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(DBHelper.TITLE, title);
			cv.put(DBHelper.DESCRIPTION, desc);
			cv.put(DBHelper.LINK, link);
			cv.put(DBHelper.DATE, FORMATTER.format(date));
			cv.put(DBHelper.IMAGE, image);
			cv.put(DBHelper.DELETE_DATE, FORMATTER2.format(date));
			cv.put(DBHelper.READEN, readen);

			ourDatabase.insert(DBHelper.DATABASE_TABLE, null, cv);
		} catch (Exception e) {
			Log.e("Exception in insert :", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Every row whose title matches is rewritten, whatever its date; READEN is not in the values,
	 * so it keeps its stored value.
	 */
	public void updateEntry(String title, String desc, String link,
			Date date, String image) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(DBHelper.TITLE, title);
			cv.put(DBHelper.DESCRIPTION, desc);
			cv.put(DBHelper.LINK, link);
			cv.put(DBHelper.DATE, FORMATTER.format(date));
			cv.put(DBHelper.IMAGE, image);
			cv.put(DBHelper.DELETE_DATE, FORMATTER2.format(date));

			ourDatabase.update(DBHelper.DATABASE_TABLE, cv, DBHelper.TITLE
					+ "=?", new String[] { title });// table ,value, conditon

		} catch (Exception e) {
			Log.e("Exception in update :", e.toString());
			e.printStackTrace();
		}
	}

	public void updateEntryReaden(String title, String readen) {
		try {
			ContentValues cv = new ContentValues();
			// The title is written back unchanged, so only READEN changes, on every row with this
			// title.
			cv.put(DBHelper.TITLE, title);
			cv.put(DBHelper.READEN, readen);

			ourDatabase.update(DBHelper.DATABASE_TABLE, cv, DBHelper.TITLE
					+ "=?", new String[] { title });// table ,value, conditon

		} catch (Exception e) {
			Log.e("Exception in update :", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * date must be in FORMATTER's form, since that is the text the DATE column holds.
	 */
	public Cursor getDataByTitleAndDate(String title, String date) {
		Cursor c = ourDatabase.rawQuery("select * from "
				+ DBHelper.DATABASE_TABLE + " where " + DBHelper.TITLE
				+ "=? AND " + DBHelper.DATE + " =?", new String[] { title,
				date });
		return c;

	}
	 
	public Cursor getDataByID(String id) {
		// id is bound as text, and _id's integer affinity makes SQLite compare it as a number, so
		// "5" finds row 5.
		Cursor c = ourDatabase.rawQuery("select * from " + DBHelper.DATABASE_TABLE  + " where " + DBHelper.ROWID + "=?",
				new String[] { id });
		return c;
	}

	public Cursor getAllData() {
		// Newest first, relying on DELETE_DATE's year-first text ordering.
		String buildSQL = "SELECT * FROM " + DBHelper.DATABASE_TABLE + " ORDER BY " + DBHelper.DELETE_DATE + " DESC";
		return ourDatabase.rawQuery(buildSQL, null);
	}

	public void deleteIt(String title, String date) {
		// The column names are written out literally here and equal DBHelper.TITLE and
		// DBHelper.DATE; date must be in FORMATTER's form.
		ourDatabase.delete(DBHelper.DATABASE_TABLE, "title=? AND date=?",
				new String[] { title, date });
	}

	// Deletes the given number of oldest entries
	public void deleteItems(int giadiagrafi) {
		// The subquery picks the ids with the earliest DELETE_DATE. Example: giadiagrafi 3 removes
		// the three oldest rows, and 0 removes none. A negative LIMIT means no limit in SQLite, so
		// a negative value removes every row.
		ourDatabase.delete(DBHelper.DATABASE_TABLE, DBHelper.ROWID + " "
				+ "IN (SELECT " + DBHelper.ROWID + " FROM "
				+ DBHelper.DATABASE_TABLE + " ORDER BY " + DBHelper.DELETE_DATE + " ASC LIMIT " + giadiagrafi + ")", null);
	}

	public int deleteAllall() {
		return ourDatabase
				.delete(DBHelper.DATABASE_TABLE, null, null);
	}

	public boolean Exists(String title, Date date) {

		boolean exists = false;
		// A null title returns false without querying; a null date makes format throw, and nothing
		// in this method catches it.
		if((title != null) && (FORMATTER.format(date) != null)){
		Cursor cursor = ourDatabase
				.rawQuery("select 1 from " + DBHelper.DATABASE_TABLE + " where "
						+ DBHelper.TITLE + "=?" + " AND " + DBHelper.DATE + "=?",
						new String[] { title, FORMATTER.format(date) });

		// moveToFirst is true only when at least one row matched, and the cursor is closed before
		// returning.
		if (cursor.moveToFirst()) {
			exists = !(cursor.getCount() <= 0);
		}
		cursor.close();
		 
		}
		return exists;
		 
	}

	/**
	 * Counts all rows, and returns 0 for an empty table.
	 */
	public long fetchPlacesCount() {
		String sql = "SELECT COUNT(*) FROM " + DBHelper.DATABASE_TABLE;
		SQLiteStatement statement = ourDatabase.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}

}
