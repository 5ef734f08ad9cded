package unnamed;

/**
 * The handler of the CAD files of the extensions of {@link CadExchangePlugin#primaryGroupI}.
 */
public class DxfLoader extends CadExchangePlugin.CadLoader {

	public DxfLoader() {
		super(CadExchangePlugin.primaryGroupI);
	}
}
