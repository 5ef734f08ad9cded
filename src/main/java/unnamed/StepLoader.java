package unnamed;

/**
 * The handler of the CAD files of the extensions of {@link CadExchangePlugin#primaryGroupA}.
 */
public class StepLoader extends CadExchangePlugin.CadLoader {

	public StepLoader() {
		super(CadExchangePlugin.primaryGroupA);
	}
}
