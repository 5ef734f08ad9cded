package unnamed;

/**
 * The handler of the CAD files of the extensions of {@link CadExchangePlugin#primaryGroupC}.
 */
public class StlLoader extends CadExchangePlugin.CadLoader {

	public StlLoader() {
		super(CadExchangePlugin.primaryGroupC);
	}
}
