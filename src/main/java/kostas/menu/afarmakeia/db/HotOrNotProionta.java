/*
 * Stores product rows in a local SQLite table and answers lookups by phone, category, description
 * text and area, with several of them sorted by nearness to a given point. Callers must call
 * open() before any insert or query, because every method uses the database handle that open()
 * sets, and they call close() when done. At insert time, each row's latitude and longitude strings
 * are turned into the cosine and sine of their radian values and stored beside the text.
 * buildDistanceQuery can then rank rows in plain SQL arithmetic without SQL trigonometric
 * functions, and convertPartialDistanceToKm turns such a score back into kilometres.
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

public class HotOrNotProionta {
	private Context ourContext;
	/**
	 * Set by open(); it stays null until then, so calling any query or insert first throws a
	 * NullPointerException.
	 */
	private SQLiteDatabase ourDatabase;
	private DBHelperProionta ourHelper;
	private LocationManager locationManager;
	private String provider;

	public HotOrNotProionta(Context c) {
		ourContext = c;
	}

	/**
	 * Getting a writable database runs onCreate when proionta.db does not exist yet, or onUpgrade
	 * when the stored version is lower than DATABASE_VERSION.
	 */
	public HotOrNotProionta open() throws SQLException {
		ourHelper = new DBHelperProionta(ourContext);
		ourDatabase = ourHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the helper's database; using this object again needs another open(), which builds a
	 * fresh helper.
	 */
	public void close() {
		ourHelper.close();
	}

	/**
	 * The column constants are also the keys createEntry fills; every column except _id and the
	 * four trigonometric ones is TEXT, so LAT and LONG keep the strings exactly as given.
	 */
	public static class DBHelperProionta extends SQLiteOpenHelper {
		public static final String ROWID = "_id";
		public static final String AREA = "area";
		public static final String EMAIL = "email";
		public static final String LAT = "lat";
		public static final String LONG = "long";
		public static final String NAME = "name";
		public static final String OMOIO = "omoio";
		public static final String PHONE = "phone";
		public static final String SITE = "site";
		public static final String STREET = "street";
		public static final String END = "end";
		public static final String KATIGORIA = "kathgoria";
		public static final String PERIGRAFH = "perigrafh";
		public static final String PHOTO = "photo";
		public static final String START = "start";
		public static final String SXOLIA = "sxolia";
		public static final String TIMI = "timh";
		public static final String WEB = "web";

		/**
		 * Cosine and sine of the row's latitude and longitude in radians, filled by createEntry
		 * and read by the expression from buildDistanceQuery.
		 */
		public static final String COSLAT = "COSLAT";
		public static final String SINLAT = "SINLAT";
		public static final String COSLNG = "COSLNG";
		public static final String SINLNG = "SINLNG";

		public static final String DATABASE_NAME = "proionta.db";
		public static final String DATABASE_TABLE = "proionta";
		/**
		 * Raising this makes open() call onUpgrade, which drops the table and all its rows.
		 */
		private static final int DATABASE_VERSION = 1;

		public DBHelperProionta(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (_id"
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "

					+ AREA + " TEXT , " + EMAIL + " TEXT , "

					+ LAT + " TEXT , " + LONG + " TEXT , " + NAME + " TEXT, "
					+ OMOIO + " TEXT, " + PHONE + " TEXT, " + SITE
					+ " TEXT, "+ STREET + " TEXT, " + END + " TEXT, "
					+ KATIGORIA + " TEXT, " + PERIGRAFH + " TEXT, "
					+ PHOTO + " TEXT, " + START + " TEXT, " + SXOLIA + " TEXT, "
					+ TIMI + " TEXT, " + WEB + " TEXT, " 
					+ COSLAT + " DOUBLE ," + SINLAT + " DOUBLE , "
					+ COSLNG + " DOUBLE ," + SINLNG + " DOUBLE"
					+ ");");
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
	 * All seventeen values go into one row. lat and lon must parse as decimal degrees: a null or
	 * non-numeric value throws before the insert, the catch only logs it, no row is written and
	 * the caller sees no error.
	 */
	public  void createEntry(String area, String email, String lat, String lon, String name, 
			String omoio, String phone, String site, String street, String end, String kathgoria,
			String perigrafh, String photo, String start, String sxolia, String timh, String web) {
		try {
			 
			ContentValues cv = new ContentValues();
			
			cv.put(DBHelperProionta.AREA, area);
			cv.put(DBHelperProionta.EMAIL, email);
			
			cv.put(DBHelperProionta.LAT, lat);
			cv.put(DBHelperProionta.LONG,  lon);
			
			cv.put(DBHelperProionta.NAME, name);
			cv.put(DBHelperProionta.OMOIO, omoio);
			
			cv.put(DBHelperProionta.PHONE, phone);
			cv.put(DBHelperProionta.SITE, site);
			
			cv.put(DBHelperProionta.STREET, street);
			cv.put(DBHelperProionta.END, end);
			
			cv.put(DBHelperProionta.KATIGORIA, kathgoria);
			cv.put(DBHelperProionta.PERIGRAFH, perigrafh);
			
			cv.put(DBHelperProionta.PHOTO, photo);
			cv.put(DBHelperProionta.START, start);
			
			cv.put(DBHelperProionta.SXOLIA, sxolia);
			cv.put(DBHelperProionta.TIMI, timh);
			
			cv.put(DBHelperProionta.WEB, web);
			
			// Example: lat "60" stores COSLAT 0.5 and SINLAT about 0.866.
			cv.put(DBHelperProionta.COSLAT, Math.cos(deg2rad(Double.parseDouble(lat))));
			cv.put(DBHelperProionta.SINLAT, Math.sin(deg2rad(Double.parseDouble(lat))));
			
			cv.put(DBHelperProionta.COSLNG, Math.cos(deg2rad(Double.parseDouble(lon))));
			cv.put(DBHelperProionta.SINLNG, Math.sin(deg2rad(Double.parseDouble(lon))));
			
			// insert reports a failed write by returning -1 rather than throwing, so such failures
			// never reach the catch.
			ourDatabase.insert(DBHelperProionta.DATABASE_TABLE, null, cv);
		} catch (Exception e) {
			Log.e("Exception in insert :", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Example: 180 gives π, and 90 gives about 1.5708.
	 */
	public static double deg2rad(double deg) {
		return (deg * Math.PI / 180);
		}

		/**
		 * Takes a score from buildDistanceQuery and returns the great-circle distance on a sphere
		 * of radius 6371 km. Example: a score of 1 gives 0 km, and 0 gives about 10007 km.
		 * Rounding can push the score just past 1, and then acos returns NaN.
		 */
		public static double convertPartialDistanceToKm(double result) {
		return 6371 * Math.acos(result);
		}

	// SQL expression for the cosine of the angular distance to the given point; larger means closer
	public static String buildDistanceQuery(double latitude, double longitude) {
		// The user's cosines and sines are computed here and inlined as numbers, giving
		// cos(a)·COSLAT·cos(Δlon) + sin(a)·SINLAT, where cos(Δlon) is expanded as COSLNG·cos(lon)
		// + SINLNG·sin(lon). Example: a row at the user's own point scores cos² + sin² = 1.
		return 	"(" + Math.cos(deg2rad(latitude)) + "*"
				+ DBHelperProionta.COSLAT + "*("
			    + DBHelperProionta.COSLNG + '*' + Math.cos(deg2rad(longitude))
				+ '+' + DBHelperProionta.SINLNG + '*' + Math.sin(deg2rad(longitude))
				+ ")+" + Math.sin(deg2rad(latitude))
				+ '*' + DBHelperProionta.SINLAT + ')';
	}

	/**
	 * Rows for the phone come newest first, because AUTOINCREMENT ids grow with each insert.
	 */
	public Cursor getDataByThl(String tilefono ) {
		Cursor c = ourDatabase.rawQuery("select * from " + DBHelperProionta.DATABASE_TABLE + " where " + DBHelperProionta.PHONE + "=? ORDER BY " + DBHelperProionta.ROWID + " DESC " , new String[] {tilefono});
	 
		return c;
	}

	/**
	 * Ordering the cosine score DESC puts the nearest rows first.
	 */
	public Cursor getDataByCat(String cat, double userLat, double userLon, double km ) {
		Cursor c = ourDatabase.rawQuery("select * from " + DBHelperProionta.DATABASE_TABLE + " where " + DBHelperProionta.KATIGORIA + "=? ORDER BY "  +  buildDistanceQuery( userLat, userLon) +  " DESC",	new String[] { cat });
	 
		return c;
	}

	public Cursor getDataByCatAndEdittext(String cat, String s, double userLat, double userLon) {
		 
		// The wildcards are added to the bound value, so s matches anywhere in the description;
		// any % or _ inside s also acts as a wildcard, and SQLite's LIKE ignores case only for
		// ASCII letters.
		Cursor c = ourDatabase.rawQuery("select * from " + DBHelperProionta.DATABASE_TABLE + " where " + DBHelperProionta.KATIGORIA + "=? AND " + DBHelperProionta.PERIGRAFH + " like ?" + " ORDER BY "  +  buildDistanceQuery( userLat, userLon) +  " DESC", new String[] { cat, "%" + s + "%" });
	 
		return c;
	}

	public Cursor getDataGroupBy( ) {
		// SELECT * with GROUP BY gives one row per category, and SQLite picks which row supplies
		// the other columns, so only the category value can be relied on.
		String buildSQL = "SELECT * FROM " + DBHelperProionta.DATABASE_TABLE + " GROUP BY " +  DBHelperProionta.KATIGORIA ;
		return ourDatabase.rawQuery(buildSQL, null);
	}

	public Cursor getDataGroupByFarmakeio(double userLat, double userLon) {
		
		// One row per phone, nearest first; the distance is computed from the columns of whichever
		// row SQLite kept for each group.
		String buildSQL = "SELECT * FROM " + DBHelperProionta.DATABASE_TABLE + " GROUP BY " 
				+  DBHelperProionta.PHONE + " ORDER BY "  +  buildDistanceQuery( userLat, userLon)+ " DESC" ;
		return ourDatabase.rawQuery(buildSQL, null);
	}

	/**
	 * Counts the groups of getDataGroupByFarmakeio, one per phone; an empty table gives 0.
	 */
	public long fetchPlacesCountGroupByFarmakeio() {
		// The inner query yields one row per distinct phone, with all NULL phones forming one
		// group, and the outer COUNT counts those rows.
		String sql = "SELECT COUNT(*) FROM (SELECT 1 FROM " + DBHelperProionta.DATABASE_TABLE + " GROUP BY " +  DBHelperProionta.PHONE + ")";
		// simpleQueryForLong reads the first column of the first row; closing the statement frees
		// its compiled program.
		SQLiteStatement statement = ourDatabase.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}

	public Cursor getDataBySearch(String text) {
		String buildSQL = "SELECT * FROM " + DBHelperProionta.DATABASE_TABLE + " where " +  DBHelperProionta.AREA
				+ " like ? GROUP BY " +  DBHelperProionta.PHONE;
		return ourDatabase.rawQuery(buildSQL, new String[] { "%" + text + "%" });
	}

	public boolean Exists(String thlefono) {
	    boolean exists = false;


	    // Selecting the constant 1 avoids reading row data; moveToFirst is true only when at least
	    // one row matched.
	    Cursor cursor = ourDatabase.rawQuery("select 1 from " + DBHelperProionta.DATABASE_TABLE + " where " + DBHelperProionta.PHONE + "=?", new String[] {thlefono});

	    if (cursor.moveToFirst())
	    {
	        exists = !(cursor.getCount() <= 0);
	    }
	    cursor.close();

	    return exists;
	}

	public void delete_by_thl(String thl) {
		ourDatabase.delete(DBHelperProionta.DATABASE_TABLE,
				DBHelperProionta.PHONE + " = ?", new String[] { thl });
	}

	/**
	 * Returns the number of rows removed; AUTOINCREMENT keeps counting from the highest id ever
	 * used, so later rows do not reuse old ids.
	 */
	public  int deleteAllall() {
		return ourDatabase.delete(DBHelperProionta.DATABASE_TABLE, null, null);// this will delete all rows from table
	}

	public long fetchPlacesCount() {
		String sql = "SELECT COUNT(*) FROM " + DBHelperProionta.DATABASE_TABLE;
		SQLiteStatement statement = ourDatabase.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}

	public long fetchPlacesCountByThl(String thl) {
		String sql = "SELECT COUNT(*) FROM " + DBHelperProionta.DATABASE_TABLE  + " WHERE " + DBHelperProionta.PHONE + " = ?";
		SQLiteStatement statement = ourDatabase.compileStatement(sql);
		// String.valueOf turns a null thl into the text "null", so the count is then for that
		// text, and bindString does not fail.
		statement.bindString(1, String.valueOf(thl));
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}

}
