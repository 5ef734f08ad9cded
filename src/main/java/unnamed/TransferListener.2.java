package unnamed;

import java.util.EventListener;

public interface TransferListener extends EventListener {
	void onTransfer(TransferEvent event);
}
