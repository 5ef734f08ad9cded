package unnamed;

/**
 * The handler of the CAD files of the extensions of {@link CadExchangePlugin#primaryGroupB}.
 */
public class IfcLoader extends CadExchangePlugin.CadLoader {

	public IfcLoader() {
		super(CadExchangePlugin.primaryGroupB);
	}
}
