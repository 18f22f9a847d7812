/*
 * Stores entries in their own SQLite database, where one id can have several rows, each with its
 * own clinics text, time text and end instant. createEntry parses end into epoch milliseconds, and
 * the time-filtered queries keep only rows whose end lies after a given now in the same unit. open
 * must run before the other instance methods, since it sets ourDatabase from the nested helper.
 * Most queries GROUP BY id so each id appears once, then sort in descending order by
 * buildDistanceQuery's expression over the stored trig columns. The lookups by name and phone
 * return ungrouped rows instead.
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
import java.util.Locale;

public class HotOrNotNosokomeia_Efimeries {

	/**
	 * Replaced on each open call, and close needs a prior open or it throws NullPointerException.
	 */
	private DBHelperNosokomeia_Efimeries ourHelper;
	private Context ourContext;
	private SQLiteDatabase ourDatabase;

	//constructor
	public HotOrNotNosokomeia_Efimeries(Context c) {
		ourContext = c;
	}

	//create database when they open db
	public HotOrNotNosokomeia_Efimeries open() throws SQLException {
		ourHelper = new DBHelperNosokomeia_Efimeries(ourContext);
		ourDatabase = ourHelper.getWritableDatabase();
		return this;
	}

	//when we close
	public void close() {
		ourHelper.close();
	}

	//To create an entry
	public void createEntry(String id, String name, String name2, String addr,
			String area, String tk, String phone, String lat, String lon,
			String phone_2, String email, String fax, String site, String clinics,
			String time, String end) {
		// An exception from the date parse, the coordinate parse or a null text field stops the
		// method before the insert, so the table stays unchanged and the error is only logged.
		try{
			// The pattern "HH" reads "24:00" as the end of that day (midnight of the next), where
			// "kk" would read it as the start. The parse uses the device's default time zone. An end
			// that does not match the pattern throws ParseException, and the row is skipped by the catch.
			SimpleDateFormat s2 = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
			// The end instant is stored as epoch milliseconds, so the queries can compare it with
			// a now value given in the same unit.
			Long dbEND = s2.parse(end).getTime();
			
			ContentValues cv = new ContentValues();
			cv.put(DBHelperNosokomeia_Efimeries.ID, id);
			cv.put(DBHelperNosokomeia_Efimeries.NAME, name);
			cv.put(DBHelperNosokomeia_Efimeries.NAME2, name2);
			cv.put(DBHelperNosokomeia_Efimeries.ADDR, addr);
			cv.put(DBHelperNosokomeia_Efimeries.AREA, area);
			cv.put(DBHelperNosokomeia_Efimeries.TK, tk);
			cv.put(DBHelperNosokomeia_Efimeries.PHONE, phone);
			cv.put(DBHelperNosokomeia_Efimeries.LAT, lat);
			cv.put(DBHelperNosokomeia_Efimeries.LONG, lon);
			cv.put(DBHelperNosokomeia_Efimeries.PHONE_2, phone_2);
			cv.put(DBHelperNosokomeia_Efimeries.EMAIL, email);
			cv.put(DBHelperNosokomeia_Efimeries.FAX, fax);
			cv.put(DBHelperNosokomeia_Efimeries.SITE, site);
			
			// The cosine and sine of the coordinates in radians feed the SQL sort expression,
			// which refers to these columns by their literal names.
			Double cosLat = Math.cos(deg2rad(Double.parseDouble(lat)));
			Double sinLat = Math.sin(deg2rad(Double.parseDouble(lat)));
			Double cosLng = Math.cos(deg2rad(Double.parseDouble(lon)));
			Double sinLng = Math.sin(deg2rad(Double.parseDouble(lon)));
			cv.put(DBHelperNosokomeia_Efimeries.COSLAT, cosLat);
			cv.put(DBHelperNosokomeia_Efimeries.SINLAT, sinLat);
			cv.put(DBHelperNosokomeia_Efimeries.COSLNG, cosLng);
			cv.put(DBHelperNosokomeia_Efimeries.SINLNG, sinLng);
			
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
			// Example: "ΆΓΙΟΣ" becomes "άγιος" and then "αγιος". The search methods match their
			// text patterns against these lowered columns.
			cv.put(DBHelperNosokomeia_Efimeries.NAME_GR, nameGr);
			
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
			cv.put(DBHelperNosokomeia_Efimeries.NAME2_GR, name2Gr);
			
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
			cv.put(DBHelperNosokomeia_Efimeries.ADDR_GR, addrGr);
			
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
			cv.put(DBHelperNosokomeia_Efimeries.AREA_GR, areaGr);
			
			
			// clinics is kept as one text and later matched with LIKE on %clinic%, so a clinic
			// name contained in a longer one matches both. time is stored as given and never
			// parsed here.
			cv.put(DBHelperNosokomeia_Efimeries.CLINICS, clinics);
			cv.put(DBHelperNosokomeia_Efimeries.TIME, time);
			cv.put(DBHelperNosokomeia_Efimeries.END, dbEND);
			
			ourDatabase.insert(DBHelperNosokomeia_Efimeries.DATABASE_TABLE, null, cv);
		} catch (Exception e) {
			Log.e("Exception in insert :", e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * acos gives the central angle, which is scaled by a radius of 6371 km. Example: a cosine of
	 * 0.5 is an angle of about 1.047 rad, which is about 6672 km.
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
		// Expanding cos(lng1−lng2) as COSLNG·cosLng + SINLNG·sinLng keeps each term a stored
		// column times a constant. Example: a caller at lat 0, lon 0 and a row at lat 0, lon 90
		// give 1·1·(0·1 + 1·0) + 0 = 0, a quarter circle of about 10008 km.
		double cosLat = Math.cos(deg2rad(latitude));
		double sinLat = Math.sin(deg2rad(latitude));
		double cosLng = Math.cos(deg2rad(longitude));
		double sinLng = Math.sin(deg2rad(longitude));
		
		return "("+cosLat+"*COSLAT*(COSLNG*"+cosLng+"+SINLNG*"+sinLng+")+"+sinLat+"*SINLAT)";
	}
	
	//searches
	public Cursor getData(double userlat, double userlng, Long now) {
		
		// Rows whose end is after now are kept, then GROUP BY id folds each id's remaining rows
		// into one. With select *, SQLite takes the other columns from one row of each group that
		// it picks. An id whose rows all ended before now drops out.
		Cursor c = ourDatabase.rawQuery( "select * from "+DBHelperNosokomeia_Efimeries.DATABASE_TABLE 
                + " where "+DBHelperNosokomeia_Efimeries.END+" > ? "
                + " GROUP BY "+DBHelperNosokomeia_Efimeries.ID
                + " ORDER BY  "+buildDistanceQuery(userlat, userlng)+" DESC  ",					
				new String[] { Long.toString(now) });
		return  c;

	}
	
	/**
	 * Uses the same grouping and order as getData but has no end filter, so rows whose end has
	 * passed are included.
	 */
	public Cursor getDataAurio(double userlat, double userlng) {
		
		Cursor c = ourDatabase.rawQuery( "select * from "+DBHelperNosokomeia_Efimeries.DATABASE_TABLE 
                + " GROUP BY "+DBHelperNosokomeia_Efimeries.ID
                + " ORDER BY  "+buildDistanceQuery(userlat, userlng)+" DESC  ",					
				new String[] { });
		return  c;

	}
	
	/**
	 * The clinic filter is in WHERE, before grouping, so every shift row of a hospital is tested
	 * and a hospital is kept when any of its shifts lists the clinic.
	 */
	public Cursor getDataGroupByClinicAurio(double userlat, double userlng, String clinic) {
		
		// The clinic is bound inside % wildcards, so an empty clinic matches every row whose
		// clinics is not null.
		Cursor c = ourDatabase.rawQuery( "select * from "+DBHelperNosokomeia_Efimeries.DATABASE_TABLE
                + " where "+DBHelperNosokomeia_Efimeries.CLINICS+" like ? "
                + " GROUP BY "+DBHelperNosokomeia_Efimeries.ID
                + " ORDER BY  "
                + buildDistanceQuery(userlat, userlng)+" DESC ",  
				new String[] { "%" + clinic + "%" });
		return  c;

	}
	
	/**
	 * Both tests sit in WHERE, so an id is kept only if one single row both ends after now and
	 * lists the clinic.
	 */
	public Cursor getDataGroupByClinic(double userlat, double userlng, Long now, String clinic) {
		
		Cursor c = ourDatabase.rawQuery( "select * from "+DBHelperNosokomeia_Efimeries.DATABASE_TABLE 
                + " where "+DBHelperNosokomeia_Efimeries.END+" > ? "
                + "and "+DBHelperNosokomeia_Efimeries.CLINICS+" like ? "
                + " GROUP BY "+DBHelperNosokomeia_Efimeries.ID
                + " ORDER BY  "
                + buildDistanceQuery(userlat, userlng)+" DESC ",  
				new String[] { Long.toString(now), "%" + clinic + "%" });
		return  c;

	}
	
	/**
	 * clinic must be non-null, and when it equals the fixed label compared here, no clinic test is
	 * added. Name and area are tested in HAVING after grouping, so they are checked against each
	 * group's output row. The end and clinic tests in WHERE are checked on every row. Example:
	 * text "αγ" becomes the pattern "%αγ%".
	 */
	public Cursor getDataSearchGroupByName(double userlat, double userlng, Long now, String text, String clinic) {
		Cursor c;
		String pattern = "%" + text + "%";
		if (clinic.equals("Όλες οι Κλινικές")){
			c = ourDatabase.rawQuery( "select * from "+DBHelperNosokomeia_Efimeries.DATABASE_TABLE 
				                + " where "+DBHelperNosokomeia_Efimeries.END+" > ? "
				                + " GROUP BY "+DBHelperNosokomeia_Efimeries.ID
				                + " HAVING "+DBHelperNosokomeia_Efimeries.NAME_GR+" like ? "
				                		+ "OR "+DBHelperNosokomeia_Efimeries.AREA_GR+" like ? "
						        + "ORDER BY "+buildDistanceQuery(userlat, userlng)+" DESC",					
						new String[] { Long.toString(now), pattern, pattern });
		}else {
			c = ourDatabase.rawQuery( "select * from "+DBHelperNosokomeia_Efimeries.DATABASE_TABLE 
					+ " where " +DBHelperNosokomeia_Efimeries.END +" > ? "
					+ "and "+DBHelperNosokomeia_Efimeries.CLINICS+" like ? "
					+ "GROUP BY "+DBHelperNosokomeia_Efimeries.ID
			                + " having "+DBHelperNosokomeia_Efimeries.NAME_GR+" like ? "
			                + "OR "+DBHelperNosokomeia_Efimeries.AREA_GR+" like ? "
					        + "ORDER BY "+buildDistanceQuery(userlat, userlng)+" DESC",					
							new String[] { Long.toString(now), "%" + clinic + "%", pattern, pattern });
		}
		return  c;

	}
	
	/**
	 * Splits into the same two branches as getDataSearchGroupByName but without the end filter.
	 * The fixed label gives two parameters; any other clinic adds a third.
	 */
	public Cursor getDataSearchAurioGroupByName(double userlat, double userlng, String text, String clinic) {
		Cursor c;
		String pattern = "%" + text + "%";
		if (clinic.equals("Όλες οι Κλινικές")){
			c = ourDatabase.rawQuery( "select * from "+DBHelperNosokomeia_Efimeries.DATABASE_TABLE 
				                + " GROUP BY "+DBHelperNosokomeia_Efimeries.ID
				                + " HAVING "+DBHelperNosokomeia_Efimeries.NAME_GR+" like ? "
				                		+ "OR "+DBHelperNosokomeia_Efimeries.AREA_GR+" like ? "
						        + "ORDER BY "+buildDistanceQuery(userlat, userlng)+" DESC",					
						new String[] { pattern, pattern });
		}else {
			c = ourDatabase.rawQuery( "select * from "+DBHelperNosokomeia_Efimeries.DATABASE_TABLE 
					+ " where "+DBHelperNosokomeia_Efimeries.CLINICS+" like ? "
					+ "GROUP BY "+DBHelperNosokomeia_Efimeries.ID
			                + " having "+DBHelperNosokomeia_Efimeries.NAME_GR+" like ? "
			                + "OR "+DBHelperNosokomeia_Efimeries.AREA_GR+" like ? "
					        + "ORDER BY "+buildDistanceQuery(userlat, userlng)+" DESC",					
							new String[] { "%" + clinic + "%", pattern, pattern });
		}
		return  c;

	}

	
	/**
	 * Returns every row that has exactly this original name and an end after now, ungrouped and
	 * with no ORDER BY. An id with two such rows therefore appears twice.
	 */
	public Cursor getDatabyName(double userlat, double userlng, Long now, String text) {

		Cursor c = ourDatabase.rawQuery("select * from "+DBHelperNosokomeia_Efimeries.DATABASE_TABLE+
				" where "+DBHelperNosokomeia_Efimeries.END+" > ? "
				+ "and "+DBHelperNosokomeia_Efimeries.NAME+" = ?", new String[]{Long.toString(now), text});

		return  c;
	}
	
	/**
	 * Matches the phone exactly among rows ending after now, without grouping.
	 */
	public Cursor getDatabyTil(Long now, String text) {

		Cursor c = ourDatabase.rawQuery("select * from "+DBHelperNosokomeia_Efimeries.DATABASE_TABLE+
				" where "+DBHelperNosokomeia_Efimeries.END+" > ? "
				+ "and "+DBHelperNosokomeia_Efimeries.PHONE+" = ?", new String[]{Long.toString(now), text});

		return  c;
	}
	
	/**
	 * Deletes every row of this table only, because the other database class keeps its own file.
	 */
	public int deleteAllall() {
		return ourDatabase.delete(DBHelperNosokomeia_Efimeries.DATABASE_TABLE, null, null);

	}
	
	/**
	 * Returns true when some row with this phone has an end later than mill, so a phone whose rows
	 * have all ended counts as absent.
	 */
	public boolean Exists(String thlefono, Long mill){

        String Query = "select 1 from "+DBHelperNosokomeia_Efimeries.DATABASE_TABLE+
        		" where "+DBHelperNosokomeia_Efimeries.END+" > ? and "+DBHelperNosokomeia_Efimeries.PHONE+"=?";
        Cursor cursor = ourDatabase.rawQuery(Query, new String[]{Long.toString(mill), thlefono});
        if(cursor.moveToFirst()){
                boolean exists = cursor.getCount() > 0;
                cursor.close();
                return exists; 
        }

        cursor.close();
        return false;
	}
	
	/**
	 * Counts rows, not distinct ids, so an id stored several times is counted once per row.
	 */
	public long fetchPlacesCount() {
		String sql = "SELECT COUNT(*) FROM " + DBHelperNosokomeia_Efimeries.DATABASE_TABLE;
		SQLiteStatement statement = ourDatabase.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	} 
	
	
	
	
	//SQL helper class
	public static class DBHelperNosokomeia_Efimeries  extends SQLiteOpenHelper {

		/**
		 * This database file is separate from the other class's, so the two tables are created and
		 * upgraded independently.
		 */
		public static final String DATABASE_NAME = "nosokomeia_efimeries.db";
		public static final String DATABASE_TABLE = "nosokomeia_efimeries";
		private static final int VERSION = 1;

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
		public static final String CLINICS = "clinics";
		public static final String TIME = "time";
		public static final String END = "end";
		

		public DBHelperNosokomeia_Efimeries(Context context) {
			super(context, DATABASE_NAME, null, VERSION);

		}

		//SQL STATEMENTS
		@Override
		public void onCreate(SQLiteDatabase db) {
			// The column order here need not match createEntry, since ContentValues inserts by
			// name. The upper-case trig names must stay as buildDistanceQuery spells them.
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ ID + " TEXT , " + NAME + " TEXT , " + NAME2 + " TEXT , " + ADDR + " TEXT , " 
					+ AREA + " TEXT, " + TK + " TEXT, " 
					+ PHONE + " TEXT, " + LAT + " TEXT, " + LONG + " TEXT, " 
					+ PHONE_2 + " TEXT, " + EMAIL + " TEXT, "
					+ FAX + " TEXT, " + SITE + " TEXT, "
					+ COSLAT + " DOUBLE ,"
					+ SINLAT + " DOUBLE , "
					+ COSLNG + " DOUBLE ,"
					+ SINLNG + " DOUBLE,"
					+ CLINICS + " TEXT, "
					+ TIME + " TEXT, "
					+ END + " TEXT, "
					+ NAME_GR + " TEXT, "
					+ NAME2_GR + " TEXT, "
					+ ADDR_GR + " TEXT, "
					+ AREA_GR + " TEXT);"
					);

		}

		/**
		 * Raising VERSION drops and rebuilds this table, losing every stored row until createEntry
		 * refills it.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("Constants", "Upgrading database, which will destroy all data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);

		}

	}
}
