package unnamed;

/**
 * The handler of the CAD files of the extensions of {@link CadExchangePlugin#primaryGroupD}.
 */
public class VrmlLoader extends CadExchangePlugin.CadLoader {

	public VrmlLoader() {
		super(CadExchangePlugin.primaryGroupD);
	}
}
