/*
 * Keeps a local SQLite table of places and answers lookups on it, with the list and search results
 * ordered by nearness to a given point. open builds the nested SQLiteOpenHelper and stores its
 * writable database in ourDatabase, which the insert, query, count and delete methods then use, so
 * open must run before them. createEntry stores each record with four precomputed trig values of
 * its coordinates and lower-case, accent-free copies of four text fields. buildDistanceQuery turns
 * the caller's position into an SQL expression over those trig columns, and the list and search
 * queries sort by it. The nested helper defines the column names and creates the table.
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

public class HotOrNotNosokomeia {

	/**
	 * A new helper is made by each open call, and close closes the one from the last open, so
	 * calling close before any open throws NullPointerException.
	 */
	private DBHelperNosokomeia ourHelper;
	private Context ourContext;
	/**
	 * Null until open runs, and close does not reset it.
	 */
	private SQLiteDatabase ourDatabase;

	//constructor
	public HotOrNotNosokomeia(Context c) {
		ourContext = c;
	}

	//create database when they open db
	public HotOrNotNosokomeia open() throws SQLException {
		ourHelper = new DBHelperNosokomeia(ourContext);
		// getWritableDatabase creates the file and runs onCreate on first use, or runs onUpgrade
		// when VERSION is higher than the stored version.
		ourDatabase = ourHelper.getWritableDatabase();
		// Returning this lets a caller chain open() onto the constructor.
		return this;
	}

	//when we close
	public void close() {
		ourHelper.close();
	}

	//To create an entry
	public void createEntry(String id, String name, String name2, String addr,
			String area, String tk, String phone, String lat, String lon,
			String phone_2, String email, String fax, String site) {
		// The insert is the last step, so any exception before it leaves the table unchanged and
		// is only logged. Such exceptions include a lat or lon that Double.parseDouble rejects and
		// a null name, name2, addr or area.
		try{
			ContentValues cv = new ContentValues();
			cv.put(DBHelperNosokomeia.ID, id);
			cv.put(DBHelperNosokomeia.NAME, name);
			cv.put(DBHelperNosokomeia.NAME2, name2);
			cv.put(DBHelperNosokomeia.ADDR, addr);
			cv.put(DBHelperNosokomeia.AREA, area);
			cv.put(DBHelperNosokomeia.TK, tk);
			cv.put(DBHelperNosokomeia.PHONE, phone);
			cv.put(DBHelperNosokomeia.LAT, lat);
			cv.put(DBHelperNosokomeia.LONG, lon);
			cv.put(DBHelperNosokomeia.PHONE_2, phone_2);
			cv.put(DBHelperNosokomeia.EMAIL, email);
			cv.put(DBHelperNosokomeia.FAX, fax);
			cv.put(DBHelperNosokomeia.SITE, site);
			
			// Storing cos and sin of both coordinates in radians lets the distance expression run
			// inside SQLite. Example: lat 0 and lon 90 give cosLat 1, sinLat 0, cosLng about 0 and
			// sinLng 1.
			Double cosLat = Math.cos(deg2rad(Double.parseDouble(lat)));
			Double sinLat = Math.sin(deg2rad(Double.parseDouble(lat)));
			Double cosLng = Math.cos(deg2rad(Double.parseDouble(lon)));
			Double sinLng = Math.sin(deg2rad(Double.parseDouble(lon)));
				cv.put(DBHelperNosokomeia.COSLAT, cosLat);
				cv.put(DBHelperNosokomeia.SINLAT, sinLat);
				cv.put(DBHelperNosokomeia.COSLNG, cosLng);
				cv.put(DBHelperNosokomeia.SINLNG, sinLng);
				
				// lower case without accents, used for searching
				String nameGr = name.toLowerCase()
						.replace("ά", "α")
						.replace("έ", "ε")
						.replace("ή", "η")
						.replace("ί", "ι")
						.replace("ϊ", "ι")
						.replace("ΐ", "ι")
						.replace("ό", "ο")
						.replace("ύ", "υ")
						.replace("ώ", "ω");
				// Lowering runs before the accent swap, so capital accented letters are covered
				// too. Example: "ΆΓΙΟΣ" becomes "άγιος" and then "αγιος". Only the listed vowel
				// forms are replaced, and the same chain is repeated for name2, addr and area.
				cv.put(DBHelperNosokomeia.NAME_GR, nameGr);
				
				String name2Gr = name2.toLowerCase()
						.replace("ά", "α")
						.replace("έ", "ε")
						.replace("ή", "η")
						.replace("ί", "ι")
						.replace("ϊ", "ι")
						.replace("ΐ", "ι")
						.replace("ό", "ο")
						.replace("ύ", "υ")
						.replace("ώ", "ω");
				cv.put(DBHelperNosokomeia.NAME2_GR, name2Gr);
				
				String addrGr = addr.toLowerCase()
						.replace("ά", "α")
						.replace("έ", "ε")
						.replace("ή", "η")
						.replace("ί", "ι")
						.replace("ϊ", "ι")
						.replace("ΐ", "ι")
						.replace("ό", "ο")
						.replace("ύ", "υ")
						.replace("ώ", "ω");
				cv.put(DBHelperNosokomeia.ADDR_GR, addrGr);
				
				String areaGr = area.toLowerCase()
						.replace("ά", "α")
						.replace("έ", "ε")
						.replace("ή", "η")
						.replace("ί", "ι")
						.replace("ϊ", "ι")
						.replace("ΐ", "ι")
						.replace("ό", "ο")
						.replace("ύ", "υ")
						.replace("ώ", "ω");
				cv.put(DBHelperNosokomeia.AREA_GR, areaGr);
				
			ourDatabase.insert(DBHelperNosokomeia.DATABASE_TABLE, null, cv);
		} catch (Exception e) {
			Log.e("Exception in insert :", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Math.acos turns the cosine from buildDistanceQuery into the central angle in radians, and
	 * multiplying by 6371 gives kilometres. Example: 1 gives 0 km, and cos(0.01) ≈ 0.99995 gives
	 * 0.01 × 6371 ≈ 63.7 km.
	 */
	public static double convertPartialDistanceToKm(double result) {
		double earthRadius = 6371;
		return Math.acos(result) * earthRadius;
	}

	public static double deg2rad(double deg) {
		return (deg * Math.PI )/(180);
	}
	
	// cosine of the angular distance to the given point; larger values are closer
	public static String buildDistanceQuery(double latitude, double longitude) {
		// The string is the spherical law of cosines, sinLat1·sinLat2 +
		// cosLat1·cosLat2·cos(lng1−lng2). It expands cos(lng1−lng2) into COSLNG·cosLng +
		// SINLNG·sinLng, so each term is one stored column times a constant. A row at the caller's
		// own point gives 1.
		double cosLat = Math.cos(deg2rad(latitude));
		double sinLat = Math.sin(deg2rad(latitude));
		double cosLng = Math.cos(deg2rad(longitude));
		double sinLng = Math.sin(deg2rad(longitude));
		
		return "("+cosLat+"*COSLAT*(COSLNG*"+cosLng+"+SINLNG*"+sinLng+")+"+sinLat+"*SINLAT)";
	}
	
	//searches
	public Cursor getDataById(String text) {

		// Rows sharing the id come back in descending name order, and the bound ? keeps text out
		// of the SQL itself.
		Cursor c = ourDatabase.rawQuery( "select * from "+DBHelperNosokomeia.DATABASE_TABLE  
                + " where "+DBHelperNosokomeia.ID+"=?" +" "
                + "ORDER BY "+DBHelperNosokomeia.NAME+" DESC ",
				new String[] {text});
		
		return  c;
	}

	public Cursor getDataByName(String text) {

		// This is an exact, case-sensitive match on the original name, not on the accent-free
		// copy.
		Cursor c = ourDatabase.rawQuery("select * from "+DBHelperNosokomeia.DATABASE_TABLE+" where "+DBHelperNosokomeia.NAME+"=?", new String[]{text});

		return  c;
	}
	public Cursor getDataByTil(String text) {

		// Only the phone column is matched exactly; phone_2 is not searched.
		Cursor c = ourDatabase.rawQuery("select * from "+DBHelperNosokomeia.DATABASE_TABLE+" where "+DBHelperNosokomeia.PHONE+"=?", new String[]{text});

		return  c;
	}
	
	public Cursor getDataNosokomeiaAll(double userlat, double userlng) {

	    // Returns every row, nearest first; the argument array is empty because the query has no
	    // placeholders.
	    Cursor c = ourDatabase.rawQuery("select * from "+DBHelperNosokomeia.DATABASE_TABLE+" ORDER BY "+buildDistanceQuery(userlat, userlng)+" DESC",
        new String[]{});

		return  c;
	}
	
	public Cursor getDataNosokomeiaSearch(double userlat, double userlng, String text) {

		Cursor c;
		// text must be non-null, since equals is called on it.
		if (text.equals("")){
			// an empty search matches against a value no name has
			c = ourDatabase.rawQuery("select * from "+DBHelperNosokomeia.DATABASE_TABLE+" WHERE "+DBHelperNosokomeia.NAME_GR+" =? ORDER BY "+buildDistanceQuery(userlat, userlng)+" DESC",
			        new String[]{"δσδσδσδσδσδσ"});
		}else{
			// This is a substring match on the accent-free name and area. SQLite's LIKE folds case
			// only for ASCII letters, so Greek text matches only if the caller has already lowered
			// it and stripped its accents as createEntry does. A % or _ inside text acts as a
			// wildcard.
			String pattern = "%" + text + "%";
			c = ourDatabase.rawQuery("select * from "+DBHelperNosokomeia.DATABASE_TABLE+" WHERE "+
				DBHelperNosokomeia.NAME_GR+" like ? OR " +DBHelperNosokomeia.AREA_GR+" like ? ORDER BY "+buildDistanceQuery(userlat, userlng)+" DESC",
				new String[]{pattern, pattern});
		}
		return  c;
	}
	
	
	/**
	 * A null id binds NULL, and because id = NULL is never true in SQL, the count is then 0.
	 */
	public long fetchPlacesCountById(String id) {
		// Get count of the rows with the given id
		String sql = "SELECT COUNT(*) FROM " + DBHelperNosokomeia.DATABASE_TABLE + " WHERE id = ?";
		SQLiteStatement statement = ourDatabase.compileStatement(sql);
		if (id == null) {
			statement.bindNull(1);
		} else {
			statement.bindString(1, id);
		}
		long count = statement.simpleQueryForLong();
		// Closing the statement before returning frees its compiled resources.
		statement.close();
		return count;
	}
	
	/**
	 * Returns true when at least one row has this phone, and select 1 avoids reading whole rows.
	 * The cursor is closed on both return paths.
	 */
	public boolean Exists(String thlefono){

        String Query = "select 1 from "+DBHelperNosokomeia.DATABASE_TABLE+" where "+DBHelperNosokomeia.PHONE+"=?";
        Cursor cursor = ourDatabase.rawQuery(Query, new String[]{thlefono});
        if(cursor.moveToFirst()){
                boolean exists = cursor.getCount() > 0;
                cursor.close();
                return exists; 
        }

        cursor.close();
        return false;
	}
	
	/**
	 * Removes every row but keeps the table, so createEntry can refill it without reopening.
	 */
	public int deleteAllall() {
		return ourDatabase.delete(DBHelperNosokomeia.DATABASE_TABLE, null, null);

	}
	
	/**
	 * Counts all rows with one compiled statement and no cursor.
	 */
	public long fetchPlacesCount() {
		// Get count of all rows in the DB table
		String sql = "SELECT COUNT(*) FROM " + DBHelperNosokomeia.DATABASE_TABLE;
		SQLiteStatement statement = ourDatabase.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}
	
	
	//SQL helper class
	public static class DBHelperNosokomeia  extends SQLiteOpenHelper {

		public static final String DATABASE_NAME = "nosokomeia.db";
		public static final String DATABASE_TABLE = "nosokomeia";
		private static final int VERSION = 1;

		/**
		 * Android's CursorAdapter requires a column named _id, and this autoincrement key provides
		 * it.
		 */
		public static final String ROWID = "_id";
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String NAME2 = "name2";
		public static final String ADDR = "addr";
		public static final String AREA = "area";
		public static final String TK = "tk";
		public static final String PHONE = "phone";
		public static final String LAT = "lat";
		public static final String LONG = "long";
		public static final String PHONE_2 = "phone_2";
		public static final String EMAIL = "email";
		public static final String FAX = "fax";
		public static final String SITE = "site";
		public static final String COSLAT = "COSLAT";
		public static final String SINLAT = "SINLAT";
		public static final String COSLNG = "COSLNG";
		public static final String SINLNG = "SINLNG";
		public static final String NAME_GR = "name_GR";
		public static final String NAME2_GR = "name2_GR";
		public static final String ADDR_GR = "addr_GR";
		public static final String AREA_GR = "area_GR";
		

		public DBHelperNosokomeia(Context context) {
			// A null factory uses the default cursor. The framework compares VERSION with the
			// version stored in the file to decide whether to call onCreate or onUpgrade.
			super(context, DATABASE_NAME, null, VERSION);

		}

		//SQL STATEMENTS
		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLite gives the columns declared DOUBLE REAL affinity, while lat and long stay
			// TEXT. The upper-case names COSLAT, SINLAT, COSLNG and SINLNG must stay as
			// buildDistanceQuery spells them in its string.
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ ID + " TEXT , " + NAME + " TEXT , " + NAME2 + " TEXT , " + ADDR + " TEXT , " 
					+ AREA + " TEXT, " + TK + " TEXT, " 
					+ PHONE + " TEXT, " + LAT + " TEXT, " + LONG + " TEXT, " 
					+ PHONE_2 + " TEXT, " + EMAIL + " TEXT, "
					+ FAX + " TEXT, " + SITE + " TEXT, "
					+ COSLAT + " DOUBLE ,"
					+ SINLAT + " DOUBLE , "
					+ COSLNG + " DOUBLE ,"
					+ SINLNG + " DOUBLE ,"
					+ NAME_GR + " TEXT, "
					+ NAME2_GR + " TEXT, "
					+ ADDR_GR + " TEXT, "
					+ AREA_GR + " TEXT);"
					);

		}

		/**
		 * Raising VERSION makes the framework call this on existing databases. It drops and
		 * rebuilds the table, so every stored row is lost until createEntry runs again.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("Constants", "Upgrading database, which will destroy all data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);

		}

	}
}
