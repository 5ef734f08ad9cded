package unnamed;

/**
 * The handler of the CAD files of the extensions of {@link CadExchangePlugin#primaryGroupF}.
 */
public class ParaLoader extends CadExchangePlugin.CadLoader {

	public ParaLoader() {
		super(CadExchangePlugin.primaryGroupF);
	}
}
