package unnamed;

import annotations2.TypeUseAnnotation;

public class TransferEvent {
	private ConstraintState source;

	public ConstraintState getSource() {
		return source;
	}

	public TransferEvent(@TypeUseAnnotation ConstraintHelper ep, 
			@TypeUseAnnotation ConstraintState src) { 
		source = src;
	}
}
