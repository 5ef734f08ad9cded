package unnamed;

import annotations2.TypeUseAnnotation;

class SingletonHolder {
	private SingletonHolder() {
	}

	static final @TypeUseAnnotation SelectionManager instance = new SelectionManager(new SingletonHolder());
}
