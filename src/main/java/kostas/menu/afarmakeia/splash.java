/*
 * Shows a splash screen with a custom font, then opens MainActivity after up to four seconds, or
 * sooner on a touch. A background thread sleeps in 100 ms steps while _active is true. The touch
 * handler clears _active to end the wait early. After the wait it finishes the splash, reads
 * settings.txt from app storage, and passes openSettings true to MainActivity only when that read
 * yields nothing.
 */
package kostas.menu.afarmakeia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class splash extends Activity {
	/**
	 * Volatile because the UI thread writes it in onTouchEvent while the splash thread reads it in
	 * its loop.
	 */
	protected volatile boolean _active = true;
	/**
	 * For example, at 4000 ms and 100 ms steps, the loop runs at most 40 times.
	 */
	protected int _splashTime = 4000; // time to display the splash screen in ms
	
	//INTERNAL FILES
	private static final String FILENAME2 = "settings.txt";

	Typeface PFE;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		//xwris titlebar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		// The font file must exist in assets under fonts/, or createFromAsset fails and the
		// activity does not start.
		PFE = Typeface.createFromAsset(getAssets(), "fonts/PFEphemera-Bold.otf");
		TextView t1 = (TextView)findViewById(R.id.splash_textView1);
		TextView t2 = (TextView)findViewById(R.id.splash_textView2);
		t1.setTypeface(PFE);
		t2.setTypeface(PFE);
		
		// thread for displaying the SplashScreen
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// waited only grows while _active is true, so a touch ends the loop at the
					// next check, within about 100 ms.
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					// The finally block runs on normal timeout and on interrupt alike, so the app
					// always moves on. Finishing first keeps the splash off the back stack.
					finish();
					

					String readFromFile_settings = SETTINGS_readFromFile(); 
    				Log.i("SPLASH:readFromFile_settings", readFromFile_settings);
    				
    				
    				// A missing file, an unreadable file and an empty file all read back as empty
    				// text, and all three send openSettings true.
    				if ("".equals(readFromFile_settings)){
    					//daladh: den iparxoyn oria stous settings kai prepei na anoiksei to activativity gia na ton diavastoun....
    					Intent intent = new Intent(splash.this, MainActivity.class);
    					intent.putExtra("openSettings", true);
    					startActivity(intent);
    					Log.i("SPLASH:readFromFile_settings", "OPEN SETTINGS TRUE");
    					
    				}
    				else{
    					Intent intent = new Intent(splash.this, MainActivity.class);
    					intent.putExtra("openSettings", false);
    					startActivity(intent);
    					Log.i("SPLASH:readFromFile_settings", "OPEN SETTINGS FALSE");
    				}
    			
					
				}
			}
		};
		splashTread.start();
	}
	
	
	// READ FROM INTERNAL MEMORY
	private String SETTINGS_readFromFile() {

		  // Lines are joined with no separators, so a multi-line file comes back as one string.
		  String ret = "";

		    try {
		    	File myFile = new File(getFilesDir(), FILENAME2);
				FileInputStream fIn = new FileInputStream(myFile);
				BufferedReader myReader = new BufferedReader(
						new InputStreamReader(fIn));
						String aDataRow = "";
						String aBuffer = "";
						while ((aDataRow = myReader.readLine()) != null) {
							aBuffer += aDataRow;
						}
						
						
						ret=aBuffer;
						myReader.close();
		        
		      
		    }
		     catch (Exception e) {
		    	 // A failed read is only logged, and the empty default is returned.
		    	 Log.e("error","Read file failed: " + e.toString());
		    }

		    return ret;
		 } 	
	
	//STOP TO APLO CLICK STO SPLASH ... yparxei toso xrono oso to splashtime
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the initial press ends the splash; the event is always reported as handled.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			_active = false;
		}
		return true;
	}
}
