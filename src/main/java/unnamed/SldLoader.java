package unnamed;

/**
 * The handler of the CAD files of the extensions of {@link CadExchangePlugin#primaryGroupG}.
 */
public class SldLoader extends CadExchangePlugin.CadLoader {

	public SldLoader() {
		super(CadExchangePlugin.primaryGroupG);
	}
}
