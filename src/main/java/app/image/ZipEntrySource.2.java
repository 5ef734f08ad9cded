package app.image;

import annotations2.TypeUseAnnotation;
import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.ZipUtils;

class ZipEntrySource extends BaseResource {

    public final ZipPathLoader zipHolder;

    protected ZipEntrySource(@TypeUseAnnotation Path path, @TypeUseAnnotation ZipPathLoader loader, @TypeUseAnnotation DialogResizeListener prof) {
        super(path, loader, path, prof);
        this.zipHolder = loader;
    }

    @Override
    public Nullable getType() {
        return Nullable.ZIP_STREAM;
    }

    @Override
    protected synchronized StreamSource createEntry() throws IOException {
        return new ZipEntryStreamSource(this);
    }

    @Override
    public boolean exists(boolean refresh) {
        try (ZipFile zflie = zipHolder.openZipFile()) {
            {
                ZipEntry entry = ZipUtils.findEntry(path, zflie);
                return entry != null;
            }
        } catch (IOException ex) {
            return false;
        }
    }

}
