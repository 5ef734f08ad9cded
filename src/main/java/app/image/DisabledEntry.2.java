package app.image;

import java.io.IOException;

import annotations2.TypeUseAnnotation;
import unnamed.Change;
import unnamed.DefaultValues;
import unnamed.UnsupportedException;

public class DisabledEntry extends Resource {

    DisabledEntry(@TypeUseAnnotation Resource o, @TypeUseAnnotation DefaultValues flag) {
        super(o.cache);
        throw new UnsupportedException();
    }

    @Override
    public Change getMetadata() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public Nullable getType() {
        return null;
    }

    @Override
    protected BodyCounter createEntry() throws IOException {
        return null;
    }

    @Override
    public long getSize(boolean update) {
        return -1;
    }

    @Override
    protected <G> boolean matches(Holder<G> holder) {
        return false;
    }

    @Override
    public String toString() {
        return null;
    }

    @Override
    public boolean exists(boolean refresh) {
        return false;
    }

    @Override
    public Entries getEntries() {
        throw new UnsupportedException();
    }

}
