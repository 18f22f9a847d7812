/*
 * Holds the five tab titles as public static strings; they are not final, so any code may reassign
 * them.
 */
package kostas.menu.afarmakeia;

public class Const {

	
	//TABS
		public static String TAB_FIRST = "Φαρμακεία";

		public static String TAB_SECOND = "Γιατροί";
		
		public static String TAB_THIRD = "Νοσοκομεία";
		
		
		public static String TAB_FORTH = "Προϊόντα";
		
		public static String TAB_FIFTH = "RSS";
		




 


}
