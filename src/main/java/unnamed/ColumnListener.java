package unnamed;

import java.util.EventListener;

/**
 * Listener for column events; implementers must provide all twenty-three callbacks, since none
 * have default bodies.
 */
public interface ColumnListener extends EventListener {
   void onA(ColumnEvent event);

   void onB(ColumnEvent event);

   void onC(ColumnEvent event);

   void onD(ColumnEvent event);

   void onE(ColumnEvent event);

   void onF(ColumnEvent event);

   void onG(ColumnEvent event);

   void onH(ColumnEvent event);

   void onI(ColumnEvent event);

   void onJ(ColumnEvent event);

   void onK(ColumnEvent event);

   void onL(ColumnEvent event);

   void onM(ColumnEvent event);

   void onN(ColumnEvent event);

   void onO(ColumnEvent event);

   void onP(ColumnEvent event);

   void onQ(ColumnEvent event);

   void onR(ColumnEvent event);

   void onS(ColumnEvent event);

   void onT(ColumnEvent event);

   void onU(ColumnEvent event);

   void onV(ColumnEvent event);

   void onW(ColumnEvent event);
}
