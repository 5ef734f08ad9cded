package unnamed;

/**
 * Receives the events of the report of a model (one callback per kind of event, A to W), each with the
 * properties of the report.
 */
public interface ReportListener {
	void onA(ReportPropertyHolder holder);

	void onB(ReportPropertyHolder holder);

	void onC(ReportPropertyHolder holder);

	void onD(ReportPropertyHolder holder);

	void onE(ReportPropertyHolder holder);

	void onF(ReportPropertyHolder holder);

	void onG(ReportPropertyHolder holder);

	void onH(ReportPropertyHolder holder);

	void onI(ReportPropertyHolder holder);

	void onJ(ReportPropertyHolder holder);

	void onK(ReportPropertyHolder holder);

	void onL(ReportPropertyHolder holder);

	void onM(ReportPropertyHolder holder);

	void onN(ReportPropertyHolder holder);

	void onO(ReportPropertyHolder holder);

	void onP(ReportPropertyHolder holder);

	void onQ(ReportPropertyHolder holder);

	void onR(ReportPropertyHolder holder);

	void onS(ReportPropertyHolder holder);

	void onT(ReportPropertyHolder holder);

	void onU(ReportPropertyHolder holder);

	void onV(ReportPropertyHolder holder);

	void onW(ReportPropertyHolder holder);
}
