/*
 * Keeps pharmacy rows in one local SQLite table and answers the list, search, map and count
 * queries over it. open() sets the database handle that every other instance method uses, so it
 * must run first. Each row stores its time as the text 0 or as milliseconds parsed from kk:mm,
 * plus the sine and cosine of latitude and longitude in radians. The time-filtered queries share
 * one rule: from midnight to 08:00 only rows with time 0 qualify, and otherwise rows whose stored
 * time is later than nowTime qualify too. Distance ordering reads the stored trig columns through
 * buildDistanceQuery.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class HotOrNotFarmakeia {
	

	
	/**
	 * Creates the single table on first use and rebuilds it empty when the version changes; the
	 * column constants are shared with the outer class's queries.
	 */
	public static class DBHelper extends SQLiteOpenHelper{

		//stoixeia database
		public static final String ROWID = "_id";
		public static final String ONOMA = "onoma";
		public static final String ODOS1 = "odos1";
		public static final String PERIOXI = "perioxi";
		public static final String THLEFONO = "thlefono";
		public static final String ANOIXTA1 = "anoixta1";
		public static final String ANOIXTA2 = "anoixta2";
		public static final String TIME = "time";
		public static final String LAT = "lat";
		public static final String LON = "lon";
		public static final String OMIO = "omio";
		/**
		 * These four columns hold precomputed trig values so buildDistanceQuery can rank by
		 * distance in plain SQL, since core SQLite has no trig functions.
		 */
		public static final String COSLAT = "COSLAT";
		public static final String SINLAT = "SINLAT";
		public static final String COSLNG = "COSLNG";
		public static final String SINLNG = "SINLNG";
		
		

		
		//premetra database
		public static final String DATABASE_NAME = "farmakeia.db";
		public static final String DATABASE_TABLE = "farmakeia";
		/**
		 * Raising this makes onUpgrade drop every stored row.
		 */
		private static final int DATABASE_VERSION = 1;

		//dimioyrgia database-table
		private static final String DATABASE_CREATE =
		"CREATE TABLE "+ DATABASE_TABLE +" ("+
		ROWID +" INTEGER PRIMARY KEY AUTOINCREMENT, "+ 
		ONOMA +" TEXT , "+ 
		ODOS1 +" TEXT , "+ 
		PERIOXI +" TEXT , "+ 
		THLEFONO +" TEXT , "+
		ANOIXTA1 +" TEXT, "+
		ANOIXTA2 +" TEXT, "+
		TIME +" TEXT, "+
		LAT +" TEXT, "+
		LON +" TEXT, "+
		OMIO +" TEXT, "+
		COSLAT +" DOUBLE ,"+
		SINLAT +" DOUBLE , "+
		COSLNG +" DOUBLE ,"+
		SINLNG  +" DOUBLE"+      
		
		");";
		

		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
	    public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);	        
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			Log.w("Constants",
			"Upgrading database, which will destroy all data");
			// Nothing is migrated: the table is dropped and recreated with the current schema.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
		
	}
	
	/**
	 * All three are set by the constructor and open(); until open() runs, ourDatabase is null and
	 * every query method throws.
	 */
	private DBHelper ourHelper;
	private SQLiteDatabase ourDatabase;
	private Context ourContext;

	public HotOrNotFarmakeia(Context c){
		ourContext = c;		
	}

	/**
	 * Each call builds a new helper and handle, and it returns this so calls can be chained after
	 * the constructor.
	 */
	public HotOrNotFarmakeia open() throws SQLException
	{
		ourHelper = new DBHelper(ourContext);
		ourDatabase = ourHelper.getWritableDatabase();
		return this;		
	}
	
	/**
	 * Closing the helper also closes the database it handed out, so later queries need another
	 * open().
	 */
	public void close() {
		ourHelper.close();
	}
	
	//INSERTS --------------------------------------------------------------------------------------------------

	public void createEntry(String onoma, String odos1, String perioxi, String thlefono, String anoixta1, 
			String anoixta2, String time, String lat,String lon,String omio){
		
		  try{
			  // One ContentValues is built per call; any exception (a null time, an unparsable
			  // time, or non-numeric lat or lon) is caught below and no row is inserted.
			  ContentValues cv = new ContentValues();
			  
			  SimpleDateFormat s2 = new SimpleDateFormat("kk:mm", Locale.US);
			  
			  if (time.equals("0")){
				  
				    // A time of 0 is stored as the text 0, which is the marker the time-filtered
				    // queries match with TIME = 0.
				    cv.put(DBHelper.ONOMA, onoma);
					cv.put(DBHelper.ODOS1, odos1);
					cv.put(DBHelper.PERIOXI, perioxi);
					cv.put(DBHelper.THLEFONO, thlefono);
					cv.put(DBHelper.ANOIXTA1, anoixta1);
					cv.put(DBHelper.ANOIXTA2, anoixta2);
					cv.put(DBHelper.TIME, time);
					cv.put(DBHelper.LAT, lat);
					cv.put(DBHelper.LON, lon);
					cv.put(DBHelper.OMIO, omio);
					cv.put(DBHelper.COSLAT, Math.cos(deg2rad(Double.parseDouble(lat))));
					cv.put(DBHelper.SINLAT, Math.sin(deg2rad(Double.parseDouble(lat))));
					cv.put(DBHelper.COSLNG, Math.cos(deg2rad(Double.parseDouble(lon))));
					cv.put(DBHelper.SINLNG , Math.sin(deg2rad(Double.parseDouble(lon))));
			  }
			  else{
					// The kk:mm value is parsed against the 1970 epoch date in the default time
					// zone. For example 21:30 becomes the milliseconds for 21:30 on that day, so
					// it compares correctly only with a nowTime built the same way.
					Long dbTime = s2.parse(time).getTime();
					cv.put(DBHelper.ONOMA, onoma);
					cv.put(DBHelper.ODOS1, odos1);
					cv.put(DBHelper.PERIOXI, perioxi);
					cv.put(DBHelper.THLEFONO, thlefono);
					cv.put(DBHelper.ANOIXTA1, anoixta1);
					cv.put(DBHelper.ANOIXTA2, anoixta2);
					// The Long is put into a TEXT column, so SQLite stores it as text. This is why
					// the queries compare it with CAST(time AS INTEGER) and not as a string.
					cv.put(DBHelper.TIME, dbTime);
					cv.put(DBHelper.LAT, lat);
					cv.put(DBHelper.LON, lon);
					cv.put(DBHelper.OMIO, omio);
					// Latitude and longitude are converted to radians once here. For example, lat
					// 90 gives COSLAT near 0 and SINLAT 1.
					cv.put(DBHelper.COSLAT, Math.cos(deg2rad(Double.parseDouble(lat))));
					cv.put(DBHelper.SINLAT, Math.sin(deg2rad(Double.parseDouble(lat))));
					cv.put(DBHelper.COSLNG, Math.cos(deg2rad(Double.parseDouble(lon))));
					cv.put(DBHelper.SINLNG , Math.sin(deg2rad(Double.parseDouble(lon))));
		  		}
			  
			  
			  ourDatabase.insert(DBHelper.DATABASE_TABLE, null, cv);
					  }	
			  
	          catch (Exception e){
	    	   Log.e("Exception in insert :",e.toString());
	    	   e.printStackTrace(); 	    	                                      	   
	        }
	}
	
	
	//queries 
	
	public Cursor getDataByOnoma(String onoma){
	
		// Only the ten data columns and the id are returned; the trig columns are left out. The
		// caller owns the cursor and must close it.
		String[] columns = new String[] {DBHelper.ROWID, DBHelper.ONOMA,DBHelper.ODOS1,DBHelper.PERIOXI,
				DBHelper.THLEFONO, DBHelper.ANOIXTA1,DBHelper.ANOIXTA2,DBHelper.TIME ,DBHelper.LAT,DBHelper.LON
				,DBHelper.OMIO};
		
		Cursor c = ourDatabase.query(DBHelper.DATABASE_TABLE, columns, DBHelper.ONOMA + " = ?", new String[]{onoma}, null, null, null);
		
		return c;
	}
	
	public Cursor getDataByTil(String til){
		 
		String[] columns = new String[] { DBHelper.ROWID,DBHelper.ONOMA,DBHelper.ODOS1,DBHelper.PERIOXI,
				DBHelper.THLEFONO, DBHelper.ANOIXTA1,DBHelper.ANOIXTA2,DBHelper.TIME ,DBHelper.LAT,DBHelper.LON
				,DBHelper.OMIO};
		
		Cursor c = ourDatabase.query(DBHelper.DATABASE_TABLE, columns, DBHelper.THLEFONO+ " = ?", new String[]{til}, null, null, null);
		
		return c;
	}
	
	
	public Cursor getDataByOdos_onClickListFarmakeia(String perioxi, String odos){
		 
		String[] columns = new String[] { DBHelper.ROWID,DBHelper.ONOMA,DBHelper.ODOS1,DBHelper.PERIOXI,
				DBHelper.THLEFONO, DBHelper.ANOIXTA1,DBHelper.ANOIXTA2,DBHelper.TIME ,DBHelper.LAT,DBHelper.LON
				,DBHelper.OMIO};
		
		// The selection puts odos first, so the arguments are passed as odos then perioxi even
		// though the parameters come in the other order.
		Cursor c = ourDatabase.query(DBHelper.DATABASE_TABLE, columns, DBHelper.ODOS1+ " = ? AND "+DBHelper.PERIOXI+" = ?", new String[]{odos,perioxi}, null, null, null);
		
		return c;
	}
	
	//QUERY gia search epi texts
	public Cursor getDataSearch(Long nowTime, String text,double userLat,double userLon){
		
		//gia na kserw ean isoymai apo 8 to proi h meta apo 24
		SimpleDateFormat s2 = new SimpleDateFormat("kk:mm", Locale.US);
		// If parsing fails, both bounds stay 0, the first branch can never match, and the query
		// falls through to the else branch.
		Long dwdekaTime = (long) 0 ;
		Long oktoTime= (long) 0;
		try {
			// With the kk pattern, 24 parses as hour 0, so this is midnight of the epoch day and
			// the first branch covers 00:00 up to 08:00.
			dwdekaTime = s2.parse("24:00").getTime();
			oktoTime = s2.parse("08:00").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
			
		
		//ean einai proi h meta ta merikopoihmena
		Cursor c;
		if(nowTime < oktoTime &&  dwdekaTime < nowTime){
			 // The area filter is a LIKE with % on both sides, so the text matches anywhere in
			 // perioxi; % or _ typed in the text act as wildcards.
			 c =ourDatabase.rawQuery("select * from "+ DBHelper.DATABASE_TABLE +
					 						" where "+DBHelper.TIME + "=? AND " + DBHelper.PERIOXI+" like ?"+" ORDER BY  "+buildDistanceQuery(userLat, userLon)+
					 		" DESC",new String[]{"0","%"+text+"%"});
			 Log.i("DATABASE","search 1 ");
		}
			
		else{
			// The parentheses keep the time OR together, so the area filter applies to both the
			// always-open rows and the still-open rows.
			c = ourDatabase.rawQuery("select * from "+ DBHelper.DATABASE_TABLE + " where " + DBHelper.PERIOXI+" like ?"+" AND " +
					"("+ DBHelper.TIME +"=? or CAST("+ DBHelper.TIME + " AS INTEGER) > ?" +" ) ORDER BY  "+buildDistanceQuery(userLat, userLon)+
 		" DESC",new String[]{"%"+text+"%","0",Long.toString(nowTime)});
			Log.i("DATABASE","search 2 ---> else");}
	
		return c;
}	
	
	//QUERY gia search epi dialoga
	public Cursor getData(Long nowTime, double userLat, double userLon){
		
		//gia na kserw ean isoymai apo 8 to proi h meta apo 24
		SimpleDateFormat s2 = new SimpleDateFormat("kk:mm", Locale.US);
		Long dwdekaTime = (long) 0 ;
		Long oktoTime= (long) 0;
		try {
			dwdekaTime = s2.parse("24:00").getTime();
			oktoTime = s2.parse("08:00").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
							
		
		//ean einai proi h meta ta merikopoihmena
		Cursor c;
		if(nowTime < oktoTime &&  dwdekaTime < nowTime){			
			
			// A coordinate of exactly 0 on either axis is taken as no known location, and the rows
			// are then ordered by area name.
			if (userLat !=0 && userLon!=0){
				 c =ourDatabase.rawQuery("select * from "+ DBHelper.DATABASE_TABLE +
						 						" where "+DBHelper.TIME + "=? ORDER BY "+buildDistanceQuery(userLat, userLon)+
						 		" DESC",new String[]{"0"});				 
				
				Log.i("DATABASE","1---> nowTime<oktoTime&&dwdekaTime<nowTime");
			}else{
				c =ourDatabase.rawQuery("select * from "+ DBHelper.DATABASE_TABLE +
						" where "+DBHelper.TIME + "=? ORDER BY "+DBHelper.PERIOXI,new String[]{"0"});
				Log.i("DATABASE","1---> nowTime<oktoTime&&dwdekaTime<nowTime---lat/lon-->0");
			}
		}else{
				
				if (userLat !=0 && userLon!=0){
					// Without parentheses only the two time conditions are combined with OR, which
					// is the whole filter here, and the ORDER BY then applies to the result.
					c = ourDatabase.rawQuery("select * from "+ DBHelper.DATABASE_TABLE + " where " +
							DBHelper.TIME +"=? or CAST("+ DBHelper.TIME + " AS INTEGER) > ? "+" ORDER BY "+buildDistanceQuery(userLat, userLon)+
		 		" DESC",new String[]{"0",Long.toString(nowTime)});
					Log.i("DATABASE","2 ---> else");}
					
					else{
						c = ourDatabase.rawQuery("select * from "+ DBHelper.DATABASE_TABLE + " where " +
							DBHelper.TIME +"=? or CAST("+ DBHelper.TIME + " AS INTEGER) > ? "+" ORDER BY "+DBHelper.PERIOXI,new String[]{"0",Long.toString(nowTime)});
						Log.i("DATABASE","2 ---> else lat/lon-->");}
							
					}
		
			return c;
	}
	
	
	//-------------------------- get distance --------------------------
	public static double convertPartialDistanceToKm(double result) {
		// Turns the cosine of the central angle into kilometres along the Earth's surface. For
		// example, 1 gives 0 km, and cos(0.001) gives about 6.371 km.
		double R_EARTH = 6371; // kilometer
		return Math.acos(result) * R_EARTH;
	}

	public static double deg2rad(double deg) {
		// For example, 180 degrees gives pi and 90 degrees gives pi/2.
		return (Math.PI * deg / 180);
	}
	
	public static String buildDistanceQuery(double latitude, double longitude) {
		double coslat = Math.cos(deg2rad(latitude));
		double sinlat = Math.sin(deg2rad(latitude));
		double coslng = Math.cos(deg2rad(longitude));
		double sinlng = Math.sin(deg2rad(longitude));

		// The SQL expression gives cos(lat1)cos(lat2)cos(lng1-lng2) + sin(lat1)sin(lat2), the
		// cosine of the angle between the user and each row. A larger value means closer, so
		// callers sort DESC to list the nearest first. The user's values are formatted as Java
		// double text and inlined into the SQL.
		String query = "(" + coslat + "*" + DBHelper.COSLAT + "*(" + DBHelper.COSLNG + "*"
				+ coslng + "+" + DBHelper.SINLNG + "*" + sinlng + 
				")+"+ sinlat + "*" + DBHelper.SINLAT + ")";

		return query;
	}
	
	
	
	//gia na emfanistoyn ta merikopoihmena stous markers tou xarth
	public Cursor getDataForMap(Long nowTime){
		
		//gia na kserw ean isoymai apo 8 to proi h meta apo 24
		SimpleDateFormat s2 = new SimpleDateFormat("kk:mm", Locale.US);
		Long dwdekaTime = (long) 0 ;
		Long oktoTime= (long) 0;
		try {
			dwdekaTime = s2.parse("24:00").getTime();
			oktoTime = s2.parse("08:00").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
			
		
		Cursor c;
		// Rows are not ordered here, since the map only needs the set of matching rows.
		if(nowTime < oktoTime &&  dwdekaTime < nowTime){				
				c =ourDatabase.rawQuery("select * from "+ DBHelper.DATABASE_TABLE +
						 						" where "+DBHelper.TIME + "=? ",new String[]{"0"});
				Log.i("DATABASE","1---> nowTime<oktoTime&&dwdekaTime<nowTime");
		}
			
		else{
			c = ourDatabase.rawQuery("select * from "+ DBHelper.DATABASE_TABLE +
					" where "+ DBHelper.TIME +"=? or CAST("+ DBHelper.TIME + " AS INTEGER) > ? ",new String[]{"0",Long.toString(nowTime)});
			Log.i("DATABASE","2 ---> else");}
			
		return c;
	}

	
	//---------------------------gia na emfanisoume ta farmakeia me xrisi paradosis me vasi oniaomasma, perioxi, odo
	public Cursor getDataAZ(Long nowTime){
		
		//gia na kserw ean isoymai apo 8 to proi h meta apo 24
		SimpleDateFormat s2 = new SimpleDateFormat("kk:mm", Locale.US);
		Long dwdekaTime = (long) 0 ;
		Long oktoTime= (long) 0;
		try {
			dwdekaTime = s2.parse("24:00").getTime();
			oktoTime = s2.parse("08:00").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Cursor c;
		
			// Rows are sorted by area and then street, both ascending, for an alphabetical
			// listing.
			if(nowTime < oktoTime &&  dwdekaTime < nowTime){				
				c =ourDatabase.rawQuery("select * from "+ DBHelper.DATABASE_TABLE +
						 					   " where "+DBHelper.TIME + "=? ORDER BY "+DBHelper.PERIOXI+","+DBHelper.ODOS1+ " ASC",new String[]{"0"});
				Log.i("DATABASE","1---> nowTime<oktoTime&&dwdekaTime<nowTime");
				}
			
			else{
				c = ourDatabase.rawQuery("select * from "+ DBHelper.DATABASE_TABLE +
					" where "+ DBHelper.TIME +"=? or CAST("+ DBHelper.TIME + " AS INTEGER) > ? "+" ORDER BY "+DBHelper.PERIOXI+","+DBHelper.ODOS1+ " ASC",new String[]{"0",Long.toString(nowTime)});
				Log.i("DATABASE","2 ---> else");}
		
		return c;
	}

	//kanei cursor. getCount() gia na doyme ean yparxei thlefono toy farmakeioy hdh
	public boolean Exists(String thlefono) {
	    boolean exist = true;
		// The table name is literal here, not DATABASE_TABLE, so the two must stay in step.
		Cursor cursor = ourDatabase.rawQuery("select 1 from farmakeia where thlefono=?", new String[] { thlefono });
	    // moveToFirst succeeds only if a row exists, so the inner else is never reached. Both
	    // paths close the cursor before returning.
	    if (cursor.moveToFirst()) {
	        if (cursor.getCount() > 0) {
	            exist = true;
	        } else {
	            exist = false;
	        }
	        cursor.close();
	    }
	        else{

	            exist = false;
	            cursor.close();
	        }  
	    return exist;
	}

	//DELETES ---------------------------------------------------------------------------------------------

	
	public void delete_by_thl(String thl) {
		
		// a null number matches no row
		if (thl == null) {
			return;
		}
		ourDatabase.delete(DBHelper.DATABASE_TABLE,  "thlefono = ?", new String[]{thl}); 		
		
	 }
	
	//delete for all records
	public int deleteAllall(){
		
		// Rows are removed but the table and its AUTOINCREMENT counter remain.
		return ourDatabase.delete(DBHelper.DATABASE_TABLE, null, null);
	}
	

	
	//UPDATES -------------------------------------------------------------------------------------------
	
	public void updateEntry(String onoma, String odos1, String perioxi, String thlefono, String anoixta1, 
			String anoixta2, String time, String lat,String lon,String omio){
		
		  try{
			  ContentValues cv = new ContentValues();
			  
			  // The update writes every column and the recomputed trig values, following the same
			  // time rule as createEntry.
			  SimpleDateFormat s2 = new SimpleDateFormat("kk:mm", Locale.US);
			  
			  
			  // ean to time einai 0 den prepei na diaxwristei se hr & min
			  if (time.equals("0")){
				  
				    cv.put(DBHelper.ONOMA, onoma);
					cv.put(DBHelper.ODOS1, odos1);
					cv.put(DBHelper.PERIOXI, perioxi);
					cv.put(DBHelper.THLEFONO, thlefono);
					cv.put(DBHelper.ANOIXTA1, anoixta1);
					cv.put(DBHelper.ANOIXTA2, anoixta2);
					cv.put(DBHelper.TIME, time);
					cv.put(DBHelper.LAT, lat);
					cv.put(DBHelper.LON, lon);
					cv.put(DBHelper.OMIO, omio);
					
					cv.put(DBHelper.COSLAT, Math.cos(deg2rad(Double.parseDouble(lat))));
					cv.put(DBHelper.SINLAT, Math.sin(deg2rad(Double.parseDouble(lat))));
					cv.put(DBHelper.COSLNG, Math.cos(deg2rad(Double.parseDouble(lon))));
					cv.put(DBHelper.SINLNG , Math.sin(deg2rad(Double.parseDouble(lon))));
			  }
			  else{
					Long dbTime = s2.parse(time).getTime();
					cv.put(DBHelper.ONOMA, onoma);
					cv.put(DBHelper.ODOS1, odos1);
					cv.put(DBHelper.PERIOXI, perioxi);
					cv.put(DBHelper.THLEFONO, thlefono);
					cv.put(DBHelper.ANOIXTA1, anoixta1);
					cv.put(DBHelper.ANOIXTA2, anoixta2);
					cv.put(DBHelper.TIME, dbTime);
					cv.put(DBHelper.LAT, lat);
					cv.put(DBHelper.LON, lon);
					cv.put(DBHelper.OMIO, omio);
					
					cv.put(DBHelper.COSLAT, Math.cos(deg2rad(Double.parseDouble(lat))));
					cv.put(DBHelper.SINLAT, Math.sin(deg2rad(Double.parseDouble(lat))));
					cv.put(DBHelper.COSLNG, Math.cos(deg2rad(Double.parseDouble(lon))));
					cv.put(DBHelper.SINLNG , Math.sin(deg2rad(Double.parseDouble(lon))));
		  			}
			  
			  // Rows are matched by phone number, so every row sharing that number gets the same
			  // values, and a number not present updates nothing.
			  ourDatabase.update(DBHelper.DATABASE_TABLE, cv, DBHelper.THLEFONO+"=?",new String[]{thlefono});
			  
					  }	
			  
	        
	        catch (Exception e){
	    	   Log.e("Exception in update :",e.toString());
	    	   e.printStackTrace(); 	    	                                      	   
	     }
	}  

	
	//gia na matakseroyme posa exeis entoles
	public long fetchPlacesCount() {
		
		// The table name is literal here as well.
		String sql = "SELECT COUNT(*) FROM farmakeia";
		SQLiteStatement statement = ourDatabase.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}
	
	
	//gia na kratame count twn farmakeion poy einia anoixta
	public long fetchPlacesCount_BYTIME(Long nowTime){
		
		//gia na kserw ean isoymai apo 8 to proi h meta apo 24
		SimpleDateFormat s2 = new SimpleDateFormat("kk:mm", Locale.US);
		Long dwdekaTime = (long) 0 ;
		Long oktoTime= (long) 0;
		try {
			dwdekaTime = s2.parse("24:00").getTime();
			oktoTime = s2.parse("08:00").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		//ean einai proi h meta ta merikopoihmena
		String sql;
				
			// The same midnight-to-08:00 test as the queries, so the count agrees with what
			// getData returns for the same nowTime.
			if(nowTime < oktoTime &&  dwdekaTime < nowTime){				
				// Comparing the TEXT column with the number 0 gives the literal text affinity, so
				// it matches the stored text 0.
				sql = "SELECT COUNT(*) FROM  farmakeia where time= 0";
				}
			
			else{
				
				// nowTime is concatenated straight into the SQL here, not bound as a parameter.
				sql = "SELECT COUNT(*) FROM  farmakeia where time= 0 or CAST(time AS INTEGER) > "+ Long.toString(nowTime);
				}
		
		
		// simpleQueryForLong reads the first column of the single COUNT row.
		SQLiteStatement statement = ourDatabase.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}


	}
