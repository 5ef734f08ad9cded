package unnamed;

/**
 * The handler of the CAD files of the extensions of {@link CadExchangePlugin#primaryGroupH}.
 */
public class FbxLoader extends CadExchangePlugin.CadLoader {

	public FbxLoader() {
		super(CadExchangePlugin.primaryGroupH);
	}
}
