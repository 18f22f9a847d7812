package kostas.menu.afarmakeia.farmakeiaTAB;

import java.util.List;

/** Gson model of get_efimeries.php: {"FARMAKEIA":[...]} */
public class farmakeiaTrends {

	/**
	 * The name must stay FARMAKEIA, the key of the array.
	 */
	private List<farmakeiaTrend> FARMAKEIA;

	public List<farmakeiaTrend> getFARMAKEIA() {
		return FARMAKEIA;
	}
}
