package unnamed;

/**
 * The handler of the CAD files of the extensions of {@link CadExchangePlugin#primaryGroupE}.
 */
public class ColladaLoader extends CadExchangePlugin.CadLoader {

	public ColladaLoader() {
		super(CadExchangePlugin.primaryGroupE);
	}
}
