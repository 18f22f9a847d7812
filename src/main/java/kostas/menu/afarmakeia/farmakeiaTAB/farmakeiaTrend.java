/*
 * Plain record of one pharmacy in which every field is a String, lat, lon and times included, so
 * callers parse numbers themselves. With no setters or constructor, values are only ever read
 * through the getters.
 */
package kostas.menu.afarmakeia.farmakeiaTAB;

/** One on-duty pharmacy of get_efimeries.php (Gson model). */
public class farmakeiaTrend {

	private String onoma, odos1, perioxi, thlefono, anoixta1, anoixta2, time, lat, lon, omio;

	public String getOnoma() {
		return onoma;
	}

	public String getOdos1() {
		return odos1;
	}

	public String getPerioxi() {
		return perioxi;
	}

	public String getThlefono() {
		return thlefono;
	}

	public String getAnoixta1() {
		return anoixta1;
	}

	public String getAnoixta2() {
		return anoixta2;
	}

	public String getTime() {
		return time;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	public String getOmio() {
		return omio;
	}
}
