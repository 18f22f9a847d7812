/*
 * Keeps a small SQLite table of image strings tagged with a category, with an insert, reads of all
 * rows or of one category, a row count and a wipe. open() must run before any other call, because
 * it sets the database handle that each method uses, and close() releases it.
 */
package kostas.menu.afarmakeia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.LocationManager;
import android.util.Log;

public class HotOrNotProiontaImages {
	private Context ourContext;
	private SQLiteDatabase ourDatabase;
	private DBHelperProiontaImages ourHelper;
	private LocationManager locationManager;
	private String provider;

	public HotOrNotProiontaImages(Context c) {
		ourContext = c;
	}

	public HotOrNotProiontaImages open() throws SQLException {
		ourHelper = new DBHelperProiontaImages(ourContext);
		ourDatabase = ourHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		ourHelper.close();
	}

	public static class DBHelperProiontaImages extends SQLiteOpenHelper {
		public static final String ROWID = "_id";
		public static final String IMAGE = "image";
		/**
		 * Inserts and queries read this value at call time, while the table keeps the column name
		 * that was in place when onCreate ran.
		 */
		public static String CATEGORY = "cateogory";

		public static final String DATABASE_NAME = "proiontaImages.db";
		public static final String DATABASE_TABLE = "proiontaImages";
		private static final int DATABASE_VERSION = 1;

		public DBHelperProiontaImages(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override 
		public void onCreate(SQLiteDatabase db) { 
			// Creates a table with only _id, IMAGE and CATEGORY; both data columns are TEXT.
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (_id"
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "

					+ IMAGE + " TEXT , " + CATEGORY + " TEXT "
					+ ");"); 		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("Constants",
					"Upgrading database, which will destroy all data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	/**
	 * An exception here is only logged, and insert returns -1 instead of throwing on a failed
	 * write, so the caller never learns whether the row was stored.
	 */
	public  void createEntry(String image, String category) {
		try {
			 
			ContentValues cv = new ContentValues();
			
			cv.put(DBHelperProiontaImages.IMAGE, image);
			cv.put(DBHelperProiontaImages.CATEGORY, category);
			ourDatabase.insert(DBHelperProiontaImages.DATABASE_TABLE, null, cv);
		} catch (Exception e) {
			Log.e("Exception in insert :", e.toString());
			e.printStackTrace();
		}
	}

	public Cursor getAllData() {
		String buildSQL = "SELECT * FROM " + DBHelperProiontaImages.DATABASE_TABLE ;
		return ourDatabase.rawQuery(buildSQL, null);
	}

	public  int deleteAllall() {
		return ourDatabase.delete(DBHelperProiontaImages.DATABASE_TABLE, null, null);// this will delete all rows from table
	}

	/**
	 * Returns every column of the rows whose category equals cat exactly; when nothing matches,
	 * the cursor is empty rather than null.
	 */
	public Cursor getImageByCat(String cat) {
		Cursor c = ourDatabase.rawQuery("select * from " + DBHelperProiontaImages.DATABASE_TABLE
				+ " where " + DBHelperProiontaImages.CATEGORY + "=?",
				new String[] {cat});
		return c;
	}

	public Cursor getDataByCat2(String cat ) {
		String[] columns = new String[] { DBHelperProiontaImages.CATEGORY, DBHelperProiontaImages.IMAGE};
		// Gives the same rows as getImageByCat but only the CATEGORY and IMAGE columns, so this
		// cursor has no _id column, which CursorAdapter requires.
		Cursor c = ourDatabase.query(DBHelperProiontaImages.DATABASE_TABLE, columns, DBHelperProiontaImages.CATEGORY
				+ " = ?", new String[] {cat}, null, null, null);
		return c;
	}


	/**
	 * Counts all rows, and returns 0 for an empty table.
	 */
	public long fetchPlacesCount() {
		String sql = "SELECT COUNT(*) FROM " + DBHelperProiontaImages.DATABASE_TABLE;
		SQLiteStatement statement = ourDatabase.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}

}
