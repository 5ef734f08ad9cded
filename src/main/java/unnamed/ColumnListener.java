/*
 * Listener contract of twenty-three callbacks, onA through onW, each taking a
 * ReportPropertyHolder. The interface declares no default methods, so every implementer must
 * define all twenty-three, and adding a callback here forces a change in each existing
 * implementation.
 */
package unnamed;

import java.util.EventListener;

public interface ColumnListener extends EventListener {
   void onA(ReportPropertyHolder event);

   void onB(ReportPropertyHolder event);

   void onC(ReportPropertyHolder event);

   void onD(ReportPropertyHolder event);

   void onE(ReportPropertyHolder event);

   void onF(ReportPropertyHolder event);

   void onG(ReportPropertyHolder event);

   void onH(ReportPropertyHolder event);

   void onI(ReportPropertyHolder event);

   void onJ(ReportPropertyHolder event);

   void onK(ReportPropertyHolder event);

   void onL(ReportPropertyHolder event);

   void onM(ReportPropertyHolder event);

   void onN(ReportPropertyHolder event);

   void onO(ReportPropertyHolder event);

   void onP(ReportPropertyHolder event);

   void onQ(ReportPropertyHolder event);

   void onR(ReportPropertyHolder event);

   void onS(ReportPropertyHolder event);

   void onT(ReportPropertyHolder event);

   void onU(ReportPropertyHolder event);

   void onV(ReportPropertyHolder event);

   void onW(ReportPropertyHolder event);
}
